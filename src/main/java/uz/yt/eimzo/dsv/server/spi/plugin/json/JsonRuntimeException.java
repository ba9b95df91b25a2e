package uz.yt.eimzo.dsv.server.spi.plugin.json;

/**
 * JSON reply of a function that failed with an error.
 */
public class JsonRuntimeException {

    private final boolean success = false;
    private final String name;
    private final String message;

    public JsonRuntimeException(String name, String message) {
        this.name = name;
        this.message = message;
    }

}
