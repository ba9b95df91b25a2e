package uz.yt.eimzo.dsv.server.plugin.pkcs7.v1.json;

import uz.yt.eimzo.dsv.server.spi.plugin.json.JsonSuccessfulResponse;

/**
 * Successful JSON reply that carries the view of a verified PKCS#7 document.
 */
public class JsonVerifyPkcs7Response extends JsonSuccessfulResponse {

    private final Object pkcs7Info;

    public JsonVerifyPkcs7Response(Object pkcs7Info) {
        this.pkcs7Info = pkcs7Info;
    }

}
