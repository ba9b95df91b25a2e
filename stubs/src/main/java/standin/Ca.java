/*
 * Stand-in for the key registration centre (the CA), not to be had here. It keeps its records in a
 * folder: the root and the CA, the JKS trust store holding both, the TSA, OCSP responder and online
 * status service responder certificates with their keys, each issued user certificate
 * (issued/SERIAL.cer) and the marked statuses (status.properties).
 *
 *   init DIR PASSWORD                  the root, the CA, the trust store and the service certificates
 *   issue DIR P10 SERIAL [OCSP_URL]    a user certificate for a PKCS#10 request: 0.cer, root.cer, ca.cer here
 *   revoke DIR SERIAL | suspend DIR SERIAL
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import uz.yt.pkix.DefaultAlgParams;
import uz.yt.pkix.jcajce.provider.YTProvider;

/**
 * Builds and keeps a small test PKI in one folder. init must run first, because issue reads the CA
 * certificate and key that init saves. status and mark read status.properties, and mark rewrites
 * it; a serial with no entry there counts as ACTIVE. Every certificate is signed with the default
 * algorithm for the provider's key type. Each one is valid from one day before until 365 days
 * after it is made.
 */
public class Ca {

    public static final BouncyCastleProvider BC = new BouncyCastleProvider();
    public static final String SIGNATURE_ALG = DefaultAlgParams.getDefaultSignatureAlg(DefaultAlgParams.KEY_ALG);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DAY = 24L * 3600 * 1000;

    static {
        YTProvider.configure(BC);
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args[1]);
        switch (args[0]) {
            case "init":
                init(dir, args[2]);
                break;
            case "issue":
                byte[] p10 = Files.readAllBytes(new File(args[2]).toPath());
                String ocspUrl = (args.length > 4) ? args[4] : "http://127.0.0.1:8090/ocsp";
                X509Certificate certificate = issue(dir, new PKCS10CertificationRequest(p10).getSubjectPublicKeyInfo(), new BigInteger(args[3]), ocspUrl);
                Files.write(new File("0.cer").toPath(), certificate.getEncoded());
                Files.write(new File("root.cer").toPath(), cert(dir, "root").getEncoded());
                Files.write(new File("ca.cer").toPath(), cert(dir, "ca").getEncoded());
                break;
            default:
                // Any command other than init and issue is taken as a mark: revoke writes REVOKED,
                // and every other word, suspend included, writes SUSPENDED.
                mark(dir, new BigInteger(args[2]), args[0].equals("revoke") ? "REVOKED" : "SUSPENDED");
        }
    }

    public static void init(File dir, String password) throws Exception {
        new File(dir, "issued").mkdirs();
        KeyPair root = keyPair();
        X500Name rootName = new X500Name("CN=Test Root " + dir.getName() + ",O=Stand-in,C=UZ");
        save(dir, "root", build(rootName, rootName, root.getPublic(), root.getPrivate(), BigInteger.ONE, true, null, null), root.getPrivate());
        KeyPair ca = keyPair();
        X500Name caName = new X500Name("CN=Test CA " + dir.getName() + ",O=Stand-in,C=UZ");
        save(dir, "ca", build(rootName, caName, ca.getPublic(), root.getPrivate(), BigInteger.TWO, true, null, null), ca.getPrivate());
        for (String service : new String[]{"tsa", "ocsp", "responder"}) {
            KeyPair kp = keyPair();
            KeyPurposeId purpose = service.equals("tsa") ? KeyPurposeId.id_kp_timeStamping : service.equals("ocsp") ? KeyPurposeId.id_kp_OCSPSigning : null;
            save(dir, service, build(caName, new X500Name("CN=Test " + service + ",O=Stand-in,C=UZ"), kp.getPublic(), ca.getPrivate(),
                    BigInteger.valueOf(RANDOM.nextLong() >>> 1), false, purpose, null), kp.getPrivate());
        }
        KeyStore trustStore = KeyStore.getInstance("JKS");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("root", cert(dir, "root"));
        trustStore.setCertificateEntry("ca", cert(dir, "ca"));
        try (OutputStream os = new FileOutputStream(new File(dir, "truststore.jks"))) {
            trustStore.store(os, password.toCharArray());
        }
    }

    public static X509Certificate issue(File dir, SubjectPublicKeyInfo key, BigInteger serial, String ocspUrl) throws Exception {
        X509Certificate ca = cert(dir, "ca");
        PublicKey publicKey = KeyFactory.getInstance(DefaultAlgParams.KEY_ALG, BC).generatePublic(new X509EncodedKeySpec(key.getEncoded()));
        X509Certificate certificate = build(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()),
                new X500Name("CN=User " + serial + ",O=Stand-in,C=UZ"), publicKey, key(dir, "ca"), serial, false, null, ocspUrl);
        Files.write(new File(dir, "issued/" + serial + ".cer").toPath(), certificate.getEncoded());
        return certificate;
    }

    public static void mark(File dir, BigInteger serial, String status) throws IOException {
        Properties statuses = statuses(dir);
        statuses.setProperty(serial.toString(), status + " " + System.currentTimeMillis());
        try (OutputStream os = new FileOutputStream(new File(dir, "status.properties"))) {
            statuses.store(os, null);
        }
    }

    /**
     * ACTIVE, or the marked status and its date in milliseconds; null for a serial never issued.
     */
    public static String[] status(File dir, BigInteger serial) throws IOException {
        if (!new File(dir, "issued/" + serial + ".cer").exists()) {
            return null;
        }
        // A serial that was issued but never marked reads as ACTIVE with date 0, so the caller
        // gets a two-element array either way.
        return statuses(dir).getProperty(serial.toString(), "ACTIVE 0").split(" ");
    }

    public static X509Certificate cert(File dir, String name) throws Exception {
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(new X509CertificateHolder(Files.readAllBytes(new File(dir, name + ".cer").toPath())));
    }

    public static PrivateKey key(File dir, String name) throws Exception {
        return KeyFactory.getInstance(DefaultAlgParams.KEY_ALG, BC).generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir, name + ".key").toPath())));
    }

    public static KeyPair keyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(DefaultAlgParams.KEY_ALG, BC);
        kpg.initialize(DefaultAlgParams.getDefaultKeyParamSpec(DefaultAlgParams.KEY_ALG));
        return kpg.generateKeyPair();
    }

    private static Properties statuses(File dir) throws IOException {
        Properties statuses = new Properties();
        File file = new File(dir, "status.properties");
        if (file.exists()) {
            try (InputStream is = new FileInputStream(file)) {
                statuses.load(is);
            }
        }
        return statuses;
    }

    private static void save(File dir, String name, X509Certificate certificate, PrivateKey key) throws Exception {
        Files.write(new File(dir, name + ".cer").toPath(), certificate.getEncoded());
        Files.write(new File(dir, name + ".key").toPath(), key.getEncoded());
    }

    private static X509Certificate build(X500Name issuer, X500Name subject, PublicKey publicKey, PrivateKey issuerKey, BigInteger serial,
            boolean ca, KeyPurposeId purpose, String ocspUrl) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, serial, new Date(now - DAY), new Date(now + 365 * DAY), subject, publicKey)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(ca))
                .addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        if (purpose != null) {
            // A TSA's certificate must name time-stamping alone, in a critical extension (RFC 3161)
            builder.addExtension(Extension.extendedKeyUsage, purpose == KeyPurposeId.id_kp_timeStamping, new ExtendedKeyUsage(purpose));
        }
        if (ocspUrl != null) {
            builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
                    new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
        }
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(builder.build(new JcaContentSignerBuilder(SIGNATURE_ALG).setProvider(BC).build(issuerKey)));
    }

}
