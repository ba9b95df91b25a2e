package uz.yt.eimzo.dsv.server.spi.plugin.json;

/**
 * Base of the JSON replies of a function that succeeded.
 */
public class JsonSuccessfulResponse {

    private final boolean success = true;

}
