/*
 * Exposes PKCS#7 operations as a SOAP web service whose methods return pretty-printed JSON strings
 * instead of throwing. createPkcs7 performs no signing and answers every call with the same
 * warning object. Both verify methods follow one path: check arguments with isDefined, build a
 * DocumentOnlineVerifier from the three serviceProvider providers, decode Base64 input, verify
 * with timestamp, convert the Pkcs7Info through ModelViewConverter using dateFormat, and wrap it
 * in JsonVerifyPkcs7Response. Every failure is logged at SEVERE and returned as the exception's
 * simple class name and message.
 */
package uz.yt.eimzo.dsv.server.plugin.pkcs7.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.util.encoders.Base64;

import uz.yt.cams.pki.DocumentOnlineVerifier;
import uz.yt.cams.pki.converter.ModelViewConverter;
import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.eimzo.dsv.server.plugin.pkcs7.v1.json.JsonVerifyPkcs7Response;
import uz.yt.eimzo.dsv.server.spi.plugin.AbstractEndpointPlugin;
import uz.yt.eimzo.dsv.server.spi.plugin.annotation.Arg;
import uz.yt.eimzo.dsv.server.spi.plugin.annotation.Func;
import uz.yt.eimzo.dsv.server.spi.plugin.json.JsonFailResponse;
import uz.yt.eimzo.dsv.server.spi.plugin.json.JsonRuntimeException;

@WebService
@SOAPBinding(
    style = SOAPBinding.Style.DOCUMENT,
    use = SOAPBinding.Use.LITERAL)
public class Pkcs7 extends AbstractEndpointPlugin {
    private static final Logger LOG = Logger.getLogger(Pkcs7.class.getName());

    private final Gson gson;
    /**
     * Field initializers run after super() and before the constructor body, so this value is
     * already set when the Gson builder reads it; reassigning it later changes the converter's
     * format in the verify methods but not the already-built Gson.
     */
    protected String dateFormat = "yyyy.MM.dd HH:mm:ss";

    public Pkcs7() {
        // Hands the base class the identifying strings 'Pkcs7', 'v1', a description and the path
        // '/dsvs/pkcs7/v1'.
        super(
            "Pkcs7",
            "v1",
            "Плагин предоставляет криптографические функции для подписи и верификации PKCS#7",
            "/dsvs/pkcs7/v1");
        gson = new GsonBuilder()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .setDateFormat(dateFormat)
            .create();
    }

    @Func(desc = "Создание PKCS#7 документа")
    @WebMethod
    public String createPkcs7(
        @WebParam(name = "document") @Arg(name = "document", desc = "Документ для подписания") final byte[] document,
        @WebParam(name = "apikey") @Arg(name = "apikey", desc = "API-ключ") final String apikey) {
        // Both parameters are ignored, so any input, including null, yields this warning response.
        return gson.toJson(new JsonRuntimeException("Внимание", "Создание PKCS#7 документа возможно только в E-IMZO модуле"));
    }

    @Func(desc = "Верификация PKCS#7 документа")
    @WebMethod
    public String verifyPkcs7(
        @WebParam(name = "pkcs7B64") @Arg(name = "pkcs7B64", desc = "Документ PKCS#7 в формате BASE64") final String pkcs7B64) {
        // A failed check returns a fail response before any decoding or verifier construction
        // happens.
        if (!isDefined(pkcs7B64)) {
            return gson.toJson(new JsonFailResponse("Аргумент 'pkcs7B64' не определен"));
        }
        try {
            // A new verifier is built per request from the providers current in serviceProvider,
            // so nothing verifier-related is cached between calls.
            final DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(
                serviceProvider.getProvider(),
                serviceProvider.getTrustedCertificateProvider(),
                serviceProvider.getCertificateStatusProvder());
            final Pkcs7Info info = verifier.verifyPkcs7WithTimeStampAttached(Base64.decode(pkcs7B64));
            // SimpleDateFormat is not thread-safe, so each request gets its own instance rather
            // than sharing one across concurrent calls.
            final ModelViewConverter mvc = new ModelViewConverter(new SimpleDateFormat(dateFormat));
            return gson.toJson(new JsonVerifyPkcs7Response(mvc.get(info)));
        } catch (CMSException | IOException | OperatorCreationException | TSPException ex) {
            LOG.log(Level.SEVERE, "", ex);
            return gson.toJson(new JsonRuntimeException(ex.getClass().getSimpleName(), ex.getMessage()));
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "", t);
            return gson.toJson(new JsonRuntimeException(t.getClass().getSimpleName(), t.getMessage()));
        }
    }

    @Func(desc = "Верификация PKCS#7 документа отделенного от данных")
    @WebMethod
    public String verifyPkcs7Detached(
        @WebParam(name = "dataB64") @Arg(name = "dataB64", desc = "Данные в формате BASE64") final String dataB64,
        @WebParam(name = "pkcs7B64") @Arg(name = "pkcs7B64", desc = "Документ PKCS#7 в формате BASE64") final String pkcs7B64) {
        // dataB64 is checked first, so when both arguments are missing only the dataB64 message is
        // returned.
        if (!isDefined(dataB64)) {
            return gson.toJson(new JsonFailResponse("Аргумент 'dataB64' не определен"));
        }
        if (!isDefined(pkcs7B64)) {
            return gson.toJson(new JsonFailResponse("Аргумент 'pkcs7B64' не определен"));
        }
        try {
            final DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(
                serviceProvider.getProvider(),
                serviceProvider.getTrustedCertificateProvider(),
                serviceProvider.getCertificateStatusProvder());
            // The verifier takes the signature bytes first and the data second, the reverse of
            // this method's parameter order.
            final Pkcs7Info info = verifier.verifyPkcs7WithTimeStampDetached(Base64.decode(pkcs7B64), Base64.decode(dataB64));
            final ModelViewConverter mvc = new ModelViewConverter(new SimpleDateFormat(dateFormat));
            return gson.toJson(new JsonVerifyPkcs7Response(mvc.get(info)));
        } catch (CMSException | IOException | OperatorCreationException | TSPException ex) {
            LOG.log(Level.SEVERE, "", ex);
            return gson.toJson(new JsonRuntimeException(ex.getClass().getSimpleName(), ex.getMessage()));
        } catch (Throwable t) {
            LOG.log(Level.SEVERE, "", t);
            return gson.toJson(new JsonRuntimeException(t.getClass().getSimpleName(), t.getMessage()));
        }
    }
}
