/*
 * Tests the status lookups that Application offers, through check on CertificateIdInfo and through
 * get as a CertificateStatusInfoProvider, against the server and services that Fixture starts. The
 * tests also cover reuse and rejection of the responder certificate, the time-stamp and API key
 * providers, and the replies while the services are stopped. Serials of the 1000000 range and of
 * the 2000000000 range are mixed, and the expected CRL reason texts differ between the two ranges.
 * All tests share Fixture.CA, so each one uses its own serials.
 */
package uz.yt.eimzo.dsv.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Ca;
import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException;

class OldSerialTest {

    /**
     * This is the server that Fixture.start runs, shared with the other test classes.
     */
    static Application app;
    static X509Certificate ca;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        app = Fixture.start();
        // ca is paired with every user certificate in CertificateIdInfo.
        ca = Ca.cert(Fixture.CA, "ca");
    }

    /**
     * Issues a user certificate with this serial through Fixture.user and drops the key. A null
     * status leaves the record as issued; any other status is passed to Ca.mark by name.
     */
    static X509Certificate user(long serial, String status) throws Exception {
        X509Certificate[] certificate = new X509Certificate[1];
        Fixture.user(serial, certificate);
        if (status != null) {
            Ca.mark(Fixture.CA, BigInteger.valueOf(serial), status);
        }
        return certificate[0];
    }

    /**
     * Expected results: a suspended certificate is invalid with no revocation info, while a
     * revoked one carries the reason privilegeWithdrawn. The serial 2000000030, marked REVOKED in
     * the same list, must instead carry keyCompromise.
     */
    @Test
    void plainStatusFromOnlineService() throws Exception {
        CertificateIdInfo active = new CertificateIdInfo(ca, user(1000001, null));
        CertificateIdInfo suspended = new CertificateIdInfo(ca, user(1000002, "SUSPENDED"));
        CertificateIdInfo revoked = new CertificateIdInfo(ca, user(1000003, "REVOKED"));
        CertificateIdInfo newSerial = new CertificateIdInfo(ca, user(2000000030L, "REVOKED"));
        app.check(List.of(active, suspended, revoked, newSerial));
        assertTrue(active.isStatusValid());
        assertFalse(suspended.isStatusValid());
        assertNull(suspended.getRevokedStatusInfo());
        assertFalse(revoked.isStatusValid());
        assertEquals("CRLReason: privilegeWithdrawn", revoked.getRevokedStatusInfo().getCrlReason());
        // The revocation date must lie within 60000 ms of now, which is close to when the
        // certificate was marked a moment earlier.
        assertTrue(Math.abs(revoked.getRevokedStatusInfo().getRevocationDate().getTime() - System.currentTimeMillis()) < 60000);
        assertFalse(newSerial.isStatusValid());
        assertEquals("CRLReason: keyCompromise", newSerial.getRevokedStatusInfo().getCrlReason());

        X509Certificate[] unknown = new X509Certificate[1];
        Fixture.user(1000004, unknown);
        // Removing the issued record makes the serial unknown, and check must then store an
        // exception whose message is CERTIFICATE_NOT_FOUND.
        Files.delete(new File(Fixture.CA, "issued/1000004.cer").toPath());
        CertificateIdInfo unknownId = new CertificateIdInfo(ca, unknown[0]);
        app.check(unknownId);
        assertFalse(unknownId.isStatusValid());
        assertEquals("CERTIFICATE_NOT_FOUND", unknownId.getException().getMessage());
    }

    @Test
    void verifyPkcs7ShowsOldSerialStatus() throws Exception {
        String pkcs7 = Fixture.signed(1000010, VerifyTest.DATA, true);
        // The certificate is marked only after signing, so the signature was made while it was
        // active; verifyPkcs7 must still report the current revocation.
        Ca.mark(Fixture.CA, BigInteger.valueOf(1000010), "REVOKED");
        JsonObject signer = VerifyTest.signer(Fixture.soap("pkcs7", "verifyPkcs7", "pkcs7B64", pkcs7));
        assertFalse(signer.get("statusValid").getAsBoolean());
        assertEquals("CRLReason: privilegeWithdrawn", signer.get("revocationReason").getAsString());
    }

    @Test
    void signedStatusWithCachedResponderCertificate() throws Exception {
        List<String> logged = new ArrayList<>();
        // Collects the messages of Application's log4j logger so the test can see whether a
        // download took place; needing no layout, it records only the raw message.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                logged.add(String.valueOf(event.getMessage()));
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(Application.class.getName()).addAppender(appender);
        try {
            assertTrue(app.get(user(1000020, null)).isActive());
            // The first get may download the responder certificate. After the log is cleared, the
            // second get must log no message starting with "Downloading", so the certificate is
            // reused.
            logged.clear();
            assertFalse(app.get(user(1000021, "SUSPENDED")).isActive());
            assertFalse(logged.stream().anyMatch(m -> m.startsWith("Downloading")), logged.toString());
        } finally {
            Logger.getLogger(Application.class.getName()).removeAppender(appender);
        }
        assertTrue(app.get(user(2000000040L, null)).isActive());
        assertFalse(app.get(user(2000000041L, "REVOKED")).isActive());

        File otherCa = dir.resolve("other-ca").toFile();
        Ca.init(otherCa, "changeit");
        // A certificate from a separately initialised directory must make get throw
        // ProviderException with the issuer certificate message.
        ProviderException ex = assertThrows(ProviderException.class, () -> app.get(
                Ca.issue(otherCa, SubjectPublicKeyInfo.getInstance(Ca.keyPair().getPublic().getEncoded()), BigInteger.valueOf(1000022), Fixture.OCSP_URL)));
        assertTrue(ex.getMessage().startsWith("Сертификат издателя ["), ex.getMessage());

        // The responder files in Fixture.CA are copied aside, then overwritten by those of the
        // other directory. Both get and check must then give the same service certificate message.
        Path responder = new File(Fixture.CA, "responder.cer").toPath();
        Path responderKey = new File(Fixture.CA, "responder.key").toPath();
        Files.copy(responder, dir.resolve("responder.cer"));
        Files.copy(responderKey, dir.resolve("responder.key"));
        Files.copy(new File(otherCa, "responder.cer").toPath(), responder, StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(otherCa, "responder.key").toPath(), responderKey, StandardCopyOption.REPLACE_EXISTING);
        try {
            X509Certificate user = user(1000023, null);
            assertEquals("Cертификат сервиса недействителен", assertThrows(ProviderException.class, () -> app.get(user)).getMessage());
            CertificateIdInfo id = new CertificateIdInfo(ca, user);
            app.check(id);
            assertFalse(id.isStatusValid());
            assertEquals("Cертификат сервиса недействителен", id.getException().getMessage());
        } finally {
            Files.copy(dir.resolve("responder.cer"), responder, StandardCopyOption.REPLACE_EXISTING);
            Files.copy(dir.resolve("responder.key"), responderKey, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    void timeStampTokenAndApiKeyRoles() throws Exception {
        // The token returned for three bytes must parse as a TimeStampToken and re-encode to the
        // same bytes.
        byte[] token = app.getTimeStampTokenProvider().get(new byte[]{1, 2, 3});
        assertArrayEquals(token, new TimeStampToken(new CMSSignedData(token)).getEncoded());
        assertTrue(app.getApiKeyValidator().isValid("test-api-key"));
        assertFalse(app.isValid("other-key"));
        assertFalse(app.isValid(null));
        // An Application that was only constructed, with no arguments and no run, rejects even the
        // key that app accepts.
        Application withoutKey = new Application(new String[0]);
        assertFalse(withoutKey.isValid(null));
        assertFalse(withoutKey.isValid("test-api-key"));
    }

    /**
     * While the services are stopped, a new Application's check must record the
     * unavailable-service message. The tsaproxy function must answer with success false and the
     * error name ProviderException. The services are restarted in finally for the other tests.
     */
    @Test
    void servicesDown() throws Exception {
        X509Certificate user = user(1000030, null);
        Fixture.stopServices();
        try {
            CertificateIdInfo id = new CertificateIdInfo(ca, user);
            new Application(new String[0]).check(id);
            assertFalse(id.isStatusValid());
            assertEquals("Удаленный сервис недоступен", id.getException().getMessage());
            JsonObject reply = Fixture.soap("tsaproxy", "getTimeStampTokenForSignature", "signatureHex", "0a1b");
            assertFalse(reply.get("success").getAsBoolean());
            assertEquals("ProviderException", reply.get("name").getAsString());
        } finally {
            Fixture.restartServices();
        }
    }

}
