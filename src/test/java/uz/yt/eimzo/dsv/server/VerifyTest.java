/*
 * End-to-end tests of the pkcs7 and tsaproxy plugin functions called over SOAP on the server
 * Fixture starts, plus the OCSP path of Application.check. Documents are signed by Fixture.signed
 * for fresh serials of the 2000000000 range, so each test's certificates stay apart in the shared
 * Fixture.CA. A reply is JSON with success. Success carries pkcs7Info and its signers, a refused
 * argument carries reason, and an error carries name and message, matching JsonFailResponse and
 * JsonRuntimeException.
 */
package uz.yt.eimzo.dsv.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.List;

import com.google.gson.JsonObject;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Ca;
import uz.yt.cams.pki.dto.CertificateIdInfo;

class VerifyTest {

    /**
     * UTF-8 Cyrillic text gives multi-byte content. OldSerialTest also signs it.
     */
    static final byte[] DATA = "Договор № 1".getBytes(StandardCharsets.UTF_8);

    @BeforeAll
    static void start() throws Exception {
        Fixture.start();
    }

    /**
     * Asserts success first, so that a failure shows the whole reply, then returns only the first
     * signer.
     */
    static JsonObject signer(JsonObject reply) {
        assertTrue(reply.get("success").getAsBoolean(), reply.toString());
        return reply.getAsJsonObject("pkcs7Info").getAsJsonArray("signers").get(0).getAsJsonObject();
    }

    /**
     * An attached document must come back in documentBase64 with the exact bytes of DATA.
     * signingTime must have the form four-digit year, month and day joined by dots, a space, then
     * hours, minutes and seconds joined by colons.
     */
    @Test
    void verifyAttachedPkcs7WithTimeStamp() throws Exception {
        JsonObject reply = Fixture.soap("pkcs7", "verifyPkcs7", "pkcs7B64", Fixture.signed(2000000010L, DATA, true));
        assertArrayEquals(DATA, Base64.decode(reply.getAsJsonObject("pkcs7Info").get("documentBase64").getAsString()));
        JsonObject signer = signer(reply);
        assertEquals("2000000010", signer.getAsJsonObject("certificate").get("serialNumber").getAsString());
        assertTrue(signer.getAsJsonObject("certificate").get("subjectName").getAsString().contains("CN=User 2000000010"));
        assertTrue(signer.get("signingTime").getAsString().matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(signer.has("timeStampTime"));
        assertTrue(signer.get("signatureVerified").getAsBoolean());
        assertTrue(signer.get("timeStampVerified").getAsBoolean());
        assertTrue(signer.get("certificatePathVerified").getAsBoolean());
        assertTrue(signer.get("statusValid").getAsBoolean(), signer.toString());
    }

    @Test
    void verifyShowsRevocationAndChangedContent() throws Exception {
        String pkcs7 = Fixture.signed(2000000011L, DATA, true);
        // Marked after signing, the certificate must show statusValid false with the keyCompromise
        // reason and a revocation date.
        Ca.mark(Fixture.CA, BigInteger.valueOf(2000000011L), "REVOKED");
        JsonObject signer = signer(Fixture.soap("pkcs7", "verifyPkcs7", "pkcs7B64", pkcs7));
        assertFalse(signer.get("statusValid").getAsBoolean());
        assertEquals("CRLReason: keyCompromise", signer.get("revocationReason").getAsString());
        assertTrue(signer.has("revocationDate"));

        // Flips the low bit of the first byte of DATA inside the encoded attached PKCS#7, so the
        // content no longer matches the signature. signatureVerified must become false while
        // statusValid stays true, because the certificate itself is unchanged.
        byte[] changed = Base64.decode(Fixture.signed(2000000012L, DATA, true));
        int at = indexOf(changed, DATA);
        changed[at] ^= 1;
        signer = signer(Fixture.soap("pkcs7", "verifyPkcs7", "pkcs7B64", Base64.toBase64String(changed)));
        assertFalse(signer.get("signatureVerified").getAsBoolean());
        assertTrue(signer.get("statusValid").getAsBoolean());
    }

    /**
     * A single space must count as undefined, just like an empty argument. Valid Base64 that is
     * not PKCS#7 must give an error reply with a name. In the detached call the reason must name
     * dataB64, which is empty.
     */
    @Test
    void verifyRefusesEmptyAndBrokenArguments() throws Exception {
        JsonObject reply = Fixture.soap("pkcs7", "verifyPkcs7", "pkcs7B64", " ");
        assertFalse(reply.get("success").getAsBoolean());
        assertEquals("Аргумент 'pkcs7B64' не определен", reply.get("reason").getAsString());
        reply = Fixture.soap("pkcs7", "verifyPkcs7", "pkcs7B64", Base64.toBase64String(DATA));
        assertFalse(reply.get("success").getAsBoolean());
        assertTrue(reply.has("name"), reply.toString());
        reply = Fixture.soap("pkcs7", "verifyPkcs7Detached", "dataB64", "", "pkcs7B64", "AA==");
        assertEquals("Аргумент 'dataB64' не определен", reply.get("reason").getAsString());
    }

    /**
     * A detached reply carries no documentBase64. Verified against other data, the same signature
     * must fail.
     */
    @Test
    void verifyDetachedAgainstItsData() throws Exception {
        String pkcs7 = Fixture.signed(2000000013L, DATA, false);
        JsonObject reply = Fixture.soap("pkcs7", "verifyPkcs7Detached", "dataB64", Base64.toBase64String(DATA), "pkcs7B64", pkcs7);
        assertFalse(reply.getAsJsonObject("pkcs7Info").has("documentBase64"));
        assertTrue(signer(reply).get("signatureVerified").getAsBoolean());
        assertTrue(signer(reply).get("timeStampVerified").getAsBoolean());
        reply = Fixture.soap("pkcs7", "verifyPkcs7Detached", "dataB64", Base64.toBase64String("other".getBytes()), "pkcs7B64", pkcs7);
        assertFalse(signer(reply).get("signatureVerified").getAsBoolean());
    }

    /**
     * Even with a key, createPkcs7 is expected to refuse with the notice that PKCS#7 can only be
     * created in the E-IMZO module.
     */
    @Test
    void createPkcs7AnswersItsNotice() throws Exception {
        JsonObject reply = Fixture.soap("pkcs7", "createPkcs7", "document", "AQI=", "apikey", "test-api-key");
        assertFalse(reply.get("success").getAsBoolean());
        assertEquals("Внимание", reply.get("name").getAsString());
        assertEquals("Создание PKCS#7 документа возможно только в E-IMZO модуле", reply.get("message").getAsString());
    }

    /**
     * The token's message imprint must equal the GOST3411 digest of the six decoded signature
     * bytes, not of the hex text. An empty value must give a refusal reason, and the odd-length
     * hex "abc" an error with a name.
     */
    @Test
    void timeStampTokenForSignature() throws Exception {
        byte[] signature = Hex.decode("0a1b2c3d4e5f");
        JsonObject reply = Fixture.soap("tsaproxy", "getTimeStampTokenForSignature", "signatureHex", "0a1b2c3d4e5f");
        assertTrue(reply.get("success").getAsBoolean());
        TimeStampToken token = new TimeStampToken(new CMSSignedData(Base64.decode(reply.get("timeStampTokenB64").getAsString())));
        assertArrayEquals(MessageDigest.getInstance("GOST3411", Ca.BC).digest(signature), token.getTimeStampInfo().getMessageImprintDigest());

        assertEquals("Аргумент 'signatureHex' не определен",
                Fixture.soap("tsaproxy", "getTimeStampTokenForSignature", "signatureHex", "").get("reason").getAsString());
        reply = Fixture.soap("tsaproxy", "getTimeStampTokenForSignature", "signatureHex", "abc");
        assertFalse(reply.get("success").getAsBoolean());
        assertTrue(reply.has("name"));
    }

    @Test
    void newSerialStatusThroughOcsp() throws Exception {
        Application app = Fixture.start();
        X509Certificate[] good = new X509Certificate[1];
        X509Certificate[] suspended = new X509Certificate[1];
        Fixture.user(2000000020L, good);
        Fixture.user(2000000021L, suspended);
        Ca.mark(Fixture.CA, BigInteger.valueOf(2000000021L), "SUSPENDED");
        X509Certificate ca = Ca.cert(Fixture.CA, "ca");
        CertificateIdInfo goodId = new CertificateIdInfo(ca, good[0]);
        CertificateIdInfo suspendedId = new CertificateIdInfo(ca, suspended[0]);
        // For serials of this range, an active certificate must be valid with no exception, and a
        // suspended one must carry certificateHold; the single-argument check must agree.
        app.check(List.of(goodId, suspendedId));
        assertTrue(goodId.isStatusValid());
        assertNull(goodId.getException());
        assertFalse(suspendedId.isStatusValid());
        assertEquals("CRLReason: certificateHold", suspendedId.getRevokedStatusInfo().getCrlReason());

        CertificateIdInfo single = new CertificateIdInfo(ca, suspended[0]);
        app.check(single);
        assertFalse(single.isStatusValid());

        // The BasicOCSPResp must hold one response for each serial, in the order asked: GOOD, a
        // RevokedStatus, and an unknown status for 2000000099, which was never issued. The unknown
        // status is checked by its class name.
        BasicOCSPResp response = app.check(new X509CertificateHolder(ca.getEncoded()),
                new BigInteger[]{good[0].getSerialNumber(), suspended[0].getSerialNumber(), BigInteger.valueOf(2000000099L)}, Fixture.OCSP_URL);
        assertEquals(3, response.getResponses().length);
        assertEquals(CertificateStatus.GOOD, response.getResponses()[0].getCertStatus());
        assertTrue(response.getResponses()[1].getCertStatus() instanceof RevokedStatus);
        assertEquals("UnknownStatus", response.getResponses()[2].getCertStatus().getClass().getSimpleName());
    }

    /**
     * Scans for the first window equal to part, copying each window. The bound array.length -
     * part.length keeps every window inside the array. The result is -1 when nothing matches or
     * when part is longer than array.
     */
    static int indexOf(byte[] array, byte[] part) {
        for (int i = 0; i <= array.length - part.length; i++) {
            if (Arrays.areEqual(Arrays.copyOfRange(array, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }

}
