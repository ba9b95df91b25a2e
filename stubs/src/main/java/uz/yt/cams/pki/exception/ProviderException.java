/*
 * Stand-in for the maker's library (not to be had here).
 */
package uz.yt.cams.pki.exception;

public class ProviderException extends Exception {

    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }

}
