package uz.yt.eimzo.dsv.server.spi.plugin.provider;

/**
 * Checks the API key that a caller gives.
 */
public interface ApiKeyValidator {

    boolean isValid(String apiKey);

}
