/*
 * Acts as a SOAP-exposed intermediary to a time-stamp service: a hex-encoded signature value comes
 * in, is decoded to bytes and passed to the serviceProvider's time-stamp token provider, and the
 * returned token bytes go back Base64-encoded inside a JSON response. Missing input and all
 * exceptions are turned into JSON responses, with exceptions also logged at SEVERE.
 */
package uz.yt.eimzo.dsv.server.plugin.tsaproxy.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import uz.yt.eimzo.dsv.server.plugin.tsaproxy.v1.json.JsonGetTimeStampTokenResponse;
import uz.yt.eimzo.dsv.server.spi.plugin.AbstractEndpointPlugin;
import uz.yt.eimzo.dsv.server.spi.plugin.annotation.Arg;
import uz.yt.eimzo.dsv.server.spi.plugin.annotation.Func;
import uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException;
import uz.yt.eimzo.dsv.server.spi.plugin.json.JsonFailResponse;
import uz.yt.eimzo.dsv.server.spi.plugin.json.JsonRuntimeException;

@WebService
@SOAPBinding(
    style = SOAPBinding.Style.DOCUMENT,
    use = SOAPBinding.Use.LITERAL)
public class TsaProxy extends AbstractEndpointPlugin {
    private static final Logger LOG = Logger.getLogger(TsaProxy.class.getName());

    private final Gson gson;
    /**
     * Read only by the Gson builder in the constructor.
     */
    protected String dateFormat = "yyyy.MM.dd HH:mm:ss";

    public TsaProxy() {
        super(
            "TsaProxy",
            "v1",
            "Плагин предоставляет функции посредника Службы штампов времени",
            "/dsvs/tsaproxy/v1");
        // Built once per instance and shared by every call; output is pretty-printed and leaves
        // characters such as '<' unescaped.
        gson = new GsonBuilder()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .setDateFormat(dateFormat)
            .create();
    }

    @Func(desc = "Формировать токен штампа времени для электронной цифровой подписи с алгоритмом хеширования УзДСт 1106:2009")
    @WebMethod
    public String getTimeStampTokenForSignature(
        @WebParam(name = "signatureHex") @Arg(name = "signatureHex", desc = "Значение электронной цифровой подписи в формате HEX") final String signatureHex) {
        if (!isDefined(signatureHex)) {
            return gson.toJson(new JsonFailResponse("Аргумент 'signatureHex' не определен"));
        }
        try {
            // Hex.decode turns e.g. "0a1b" into the two bytes 0x0a, 0x1b; the token bytes returned
            // by the provider are then re-encoded as Base64 for the response.
            final byte[] tst = serviceProvider.getTimeStampTokenProvider().get(Hex.decode(signatureHex));
            return gson.toJson(new JsonGetTimeStampTokenResponse(
                Base64.toBase64String(tst)));
        } catch (ProviderException ex) {
            LOG.log(Level.SEVERE, "", ex);
            return gson.toJson(new JsonRuntimeException(ex.getClass().getSimpleName(), ex.getMessage()));
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "", t);
            return gson.toJson(new JsonRuntimeException(t.getClass().getSimpleName(), t.getMessage()));
        }
    }
}
