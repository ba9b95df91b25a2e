package uz.yt.eimzo.dsv.server.spi.plugin.json;

/**
 * JSON reply of a function that refused its arguments.
 */
public class JsonFailResponse {

    private final boolean success = false;
    private final String reason;

    public JsonFailResponse(String reason) {
        this.reason = reason;
    }

}
