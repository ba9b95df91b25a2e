/*
 * Successful JSON response that carries one time-stamp token as a Base64 string, set in the
 * constructor and read through the getter.
 */
package uz.yt.eimzo.dsv.server.plugin.tsaproxy.v1.json;

import uz.yt.eimzo.dsv.server.spi.plugin.json.JsonSuccessfulResponse;

public class JsonGetTimeStampTokenResponse extends JsonSuccessfulResponse {

    private String timeStampTokenB64;

    public JsonGetTimeStampTokenResponse(String timeStampTokenB64) {
        this.timeStampTokenB64 = timeStampTokenB64;
    }

    public String getTimeStampTokenB64() {
        return timeStampTokenB64;
    }
}
