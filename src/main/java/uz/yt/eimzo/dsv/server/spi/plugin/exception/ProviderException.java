package uz.yt.eimzo.dsv.server.spi.plugin.exception;

/**
 * A failure of a service that the server provides to plugins.
 */
public class ProviderException extends Exception {

    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }

}
