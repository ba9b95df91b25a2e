/*
 * Runs a signature-verification server and its command-line tools, and acts as the service
 * provider that every endpoint plugin calls back into. run() reads the options and does one of
 * five things: print help, print plugin API docs, generate a key with a PKCS#10 request, build a
 * YTKS key store from files in the working directory, or start the server. Starting the server
 * runs showEula, initProvider and init in that order, then publishes each plugin as a JAX-WS
 * endpoint, because the trust store and status provider need the security provider to exist first.
 * Once running, plugins get time-stamp tokens, trusted certificates and API-key checks from this
 * object. For certificate status, serial numbers at or above a fixed threshold go to an OCSP-style
 * provider, and lower serials go to a remote SOAP service whose signed replies are checked here.
 */
package uz.yt.eimzo.dsv.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.ws.Endpoint;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Base64;
import org.reflections.Reflections;

import uz.yt.cams.common.util.KeyUtils;
import uz.yt.cams.pki.CertificatePathBuilderValidator;
import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.dto.RevokedStatusInfo;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.DefaultCertificateStatusProvder;
import uz.yt.cams.pki.provider.DefaultTimeStampTokenProvider;
import uz.yt.cams.pki.provider.JksTrustedCertificateProvider;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.dsv.server.annotation.EnvVar;
import uz.yt.eimzo.dsv.server.config.EnvVarConfig;
import uz.yt.eimzo.dsv.server.exception.EnvVarFormatException;
import uz.yt.eimzo.dsv.server.exception.EnvVarNotDefinedException;
import uz.yt.eimzo.dsv.server.provider.ServiceProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.AbstractEndpointPlugin;
import uz.yt.eimzo.dsv.server.spi.plugin.EndpointPlugin;
import uz.yt.eimzo.dsv.server.spi.plugin.dto.CertificateStatusInfo;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.ApiKeyValidator;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.CertificateStatusInfoProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.SignerKeyProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.TimeStampTokenProvider;
import uz.yt.eimzo.dsv.server.wsc.old.CertificateInfoResponse;
import uz.yt.eimzo.dsv.server.wsc.old.CertificateStatus;
import uz.yt.eimzo.dsv.server.wsc.old.OnlineCertificateStatusService;
import uz.yt.eimzo.dsv.server.wsc.old.OnlineCertificateStatusService_Service;
import uz.yt.eimzo.dsv.server.wsc.old.ResponseStatus;
import uz.yt.eimzo.dsv.server.wsc.old.SignedCertificateInfoResponse;
import uz.yt.pkix.DefaultAlgParams;
import uz.yt.pkix.jcajce.provider.YTProvider;

/**
 * Implements every provider interface itself, and its get...Provider methods return this.
 * initPlugins hands this same object to each plugin through setServiceProvider, so plugins reach
 * the provider, trust store and status checks only through it.
 */
public class Application extends EnvVarConfig
    implements TimeStampTokenProvider, CertificateStatusInfoProvider, CertificateStatusProvder, ServiceProvider, SignerKeyProvider, ApiKeyValidator {

    private static final Logger LOG = Logger.getLogger(Application.class.getName());
    /**
     * Loaded in the static initializer, so a missing "version" bundle makes loading this class
     * fail before main runs.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("version");
    /**
     * Every occurrence of "-SNAPSHOT" is removed from the bundle value, and the rest is kept as it
     * is.
     */
    public static final String VERSION = bundle.getString("version").replace("-SNAPSHOT", "");
    /**
     * Splits the status checks by serial number. A serial of 2000000000 or more goes to
     * certificateStatusProvder, and 1999999999 or less goes to the remote SOAP service. get,
     * check(List) and check(CertificateIdInfo) all compare against this value.
     */
    private static final long NEW_CERTIFICATE_SN_START = 2000000000L;

    /**
     * Set only by initProvider and null until then. Every Signature, KeyFactory, converter and
     * path validator here receives it, so crypto calls made before initProvider get a null
     * provider.
     */
    private Provider provider;
    /**
     * Supplies the nonce sent with each request to the remote SOAP service, which must echo it
     * back.
     */
    private Random random = new SecureRandom();
    /**
     * Created in init and used for issuer lookup, chain building and the responder check. It is
     * null in the -a, -g and -y branches.
     */
    private TrustedCertificateProvider trustedCertificateProvider;

    //ENV VARIABLES
    @EnvVar(name = "TSA_URL", desc = "Веб-ссылка на службу штампов времени для получения токена штампа времени")
    private URL tsaUrl;

    @EnvVar(name = "TRUSTSTORE_FILE", desc = "Путь к файлу хранилища доверенных сертификатов (формата JKS)")
    private File trustStoreFile;

    @EnvVar(name = "TRUSTSTORE_PASSWORD", desc = "Пароль для открытия файла хранилища доверенных сертификатов")
    private String trustStorePassword;

    /**
     * Optional. init only checks whether the file exists and what its name ends with, then logs a
     * warning, so the OCSP client certificate and key passed on stay null.
     */
    @EnvVar(name = "KEYSTORE_FILE", desc = "Путь к файлу хранилища ключей сервиса (формата YTKS или PFX)", optional = true)
    private File keyStoreFile;

    @EnvVar(name = "KEYSTORE_PASSWORD", desc = "Пароль для открытия файла хранилища ключей сервиса", optional = true)
    private String keyStorePassword;

    @EnvVar(name = "SIGNER_KEY_ALIAS", desc = "Алиас ключа для клиента для ЭЦП хранящийся в хранилище ключей сервиса", optional = true)
    private String signerKeyAlias;

    @EnvVar(name = "OCSP_CLIENT_KEY_ALIAS", desc = "Алиас ключа для клиента OCSP хранящийся в хранилище ключей сервиса", optional = true)
    private String ocspClientKeyAlias;

    /**
     * Compared by isValid. When this is unset, every key a caller offers is rejected.
     */
    @EnvVar(name = "API_KEY", desc = "API-ключ для вызова фукнций требующих авторизации", optional = true)
    private String apiKey;

    /**
     * Built in init from the provider and the trust store. It handles status checks for serials at
     * or above NEW_CERTIFICATE_SN_START.
     */
    private DefaultCertificateStatusProvder certificateStatusProvder;

    /**
     * Command-line arguments, kept until run parses them.
     */
    private final String[] args;

    //PLUGINS
    public static List<EndpointPlugin> PLUGINS;

    //Certificate check service for old certificates:
    private OnlineCertificateStatusService ocss;

    /**
     * Tries to create the SOAP client eagerly. A failure here is only logged, and
     * getOnlineCertificateStatusService retries on the next call.
     */
    public Application(String[] args) {
        this.args = args;
        getOnlineCertificateStatusService();
    }

    /**
     * Caches the port in ocss once it is created. Any Throwable is logged and turned into null,
     * which leaves ocss unset so the next call tries again. Every caller must handle a null
     * result.
     */
    private OnlineCertificateStatusService getOnlineCertificateStatusService() {
        if (ocss != null) {
            return ocss;
        }
        try {
            OnlineCertificateStatusService_Service service = new OnlineCertificateStatusService_Service();
            ocss = service.getOnlineCertificateStatusServicePort();
            return ocss;
        } catch (Throwable t) {
            LOG.warn(t.getMessage());
            return null;
        }
    }

    /**
     * Both configure calls receive the same BouncyCastle instance, and that instance becomes the
     * provider field. Security.addProvider ignores a provider already installed under the same
     * name, so the second call installs nothing new.
     */
    private void initProvider() {
        BouncyCastleProvider bcp = new BouncyCastleProvider();
        YTProvider.configure(bcp);
        Security.addProvider(bcp);
        uz.yt.pkix.old.jcajce.provider.YTProvider.configure(bcp);
        Security.addProvider(bcp);
        provider = bcp;
    }

    /**
     * Finds subclasses of AbstractEndpointPlugin in the plugin package by classpath scanning and
     * creates each one with its no-argument constructor. A class that fails to instantiate is
     * logged and skipped. The static PLUGINS list is replaced on every call, and its order follows
     * the Set that the scan returns.
     */
    private void initPlugins() throws ProviderException, KeyStoreException, IOException, UnrecoverableKeyException, FileNotFoundException, NoSuchAlgorithmException, CertificateException {
        PLUGINS = new LinkedList<>();
        Reflections reflections = new Reflections("uz.yt.eimzo.dsv.server.plugin");
        Set<Class<? extends AbstractEndpointPlugin>> subTypes = reflections.getSubTypesOf(AbstractEndpointPlugin.class);
        for (Class<? extends AbstractEndpointPlugin> pluginClass : subTypes) {
            try {
                EndpointPlugin plugin = pluginClass.newInstance();
                // Plugins receive this object right away. In the -a branch only getApiDoc is then
                // called, before the provider or trust store exist.
                plugin.setServiceProvider(this);
                PLUGINS.add(plugin);
            } catch (Throwable t) {
                LOG.warn(pluginClass.getSimpleName(), t);
            }
        }
    }

    /**
     * Order matters: the environment variables are read first, the trust store needs them, the
     * status provider needs the trust store, and the plugins are created last so that they see a
     * fully built provider.
     */
    private void init() throws EnvVarNotDefinedException, EnvVarFormatException, IllegalAccessException, KeyStoreException, IOException, FileNotFoundException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, ProviderException {
        // Fills every @EnvVar field from the environment. It throws EnvVarNotDefinedException or
        // EnvVarFormatException, which run reports per variable.
        pickAll();

        trustedCertificateProvider = new JksTrustedCertificateProvider(provider, trustStoreFile.getAbsolutePath(), trustStorePassword.toCharArray());
        // test
        trustedCertificateProvider.get(null);

        // Neither variable is assigned below, so DefaultCertificateStatusProvder receives a null
        // certificate holder and a null key.
        X509Certificate ocspClientCertificate = null;
        PrivateKey ocspClientPrivateKey = null;

        // The warning is chosen by the file name: one message for names ending in ".pfx", another
        // for any other existing file.
        if ((keyStoreFile != null) && (keyStorePassword != null)) {
            if (keyStoreFile.exists()) {
                if (keyStoreFile.getName().endsWith(".pfx")) {
                    LOG.warn("PFX KEYS ARE NOT SUPPORTED !!!");
                } else {
                    LOG.warn("NOT SUPPORTED DUE TO LIMITED VERSION!!!");
                }
            }
        }

        // The conditional avoids calling getEncoded on a null certificate.
        certificateStatusProvder = new DefaultCertificateStatusProvder(provider, trustedCertificateProvider, ocspClientCertificate == null ? null : new X509CertificateHolder(ocspClientCertificate.getEncoded()), ocspClientPrivateKey);

        initPlugins();
    }

    /**
     * The options are tested in the order h, a, g, y, and the first one present runs and returns.
     * With none of them, the server is started. Parse and port errors print the help text, and any
     * other failure is logged.
     */
    public void run() {
        String usage = "java -jar dsv-server.jar -l <IP_адрес> -p <Порт>";

        String envVarDesc = describeEnvVars(
                "Должны быть определены следующие переменные окружения\n",
                "\t", "\t - ", "(опционально) ");

        Options options = new Options()
                .addOption(new Option("l", "listen", true, "IP адрес интерфейса (по умолчанию 127.0.0.1)"))
                .addOption(new Option("p", "port", true, "Порт сервиса (по умолчанию 8081)"))
                .addOption(new Option("a", "apidoc", false, "Печатать API Документацию"))
                .addOption(new Option("g", "genkey", true, "Генерировать ключ и формировать запрос на сертификат."))
                .addOption(new Option("y", "ytks", true, "Формировать файл хранилища ключей (формата YTKS) из сгенерированного закрытого ключа 0.key и сертификатов root.cer, ca.cer, 0.cer (полученных от ЦРК)."))
                .addOption(new Option("h", "help", false, "Печатать справку"));
        // Sets the placeholder names shown in help for the two options that take a value.
        options.getOption("g").setArgName("algName");
        options.getOption("y").setArgName("password");

        HelpFormatter formatter = new HelpFormatter();
        CommandLineParser parser = new BasicParser();

        try {
            CommandLine cmd = parser.parse(options, args);

            if (cmd.hasOption('h')) {
                formatter.printHelp(usage, "", options, envVarDesc);
                return;
            }

            // Prints the API documentation of each discovered plugin without starting the server
            // or reading environment variables.
            if (cmd.hasOption('a')) {
                initPlugins();
                for (EndpointPlugin plugin : PLUGINS) {
                    System.out.println(plugin.getApiDoc());
                }
                return;
            }

            // The provider must be installed before genKey, because KeyPairGenerator and the
            // content signer are requested from it.
            if (cmd.hasOption('g')) {
                initProvider();
                genKey(cmd.getOptionValue("g"));
                return;
            }

            // Builds 0.ytks from 0.key, 0.cer, ca.cer and root.cer. Relative names resolve against
            // the current working directory, and each missing file produces its own warning and an
            // early return.
            if (cmd.hasOption('y')) {
                initProvider();
                String password = cmd.getOptionValue("y");
                // An absent or empty password stops the branch, since it protects both the store
                // and its key entry.
                if ((password == null) || password.isEmpty()) {
                    LOG.warn("Пароль для создания хранилища ключей не задан.");
                    return;
                }
                File root_cer = new File("root.cer");
                File ca_cer = new File("ca.cer");
                File cer = new File("0.cer");
                File key = new File("0.key");
                if (!root_cer.exists()) {
                    LOG.warn("Файл root.cer не найден.");
                    return;
                }
                if (!ca_cer.exists()) {
                    LOG.warn("Файл ca.cer не найден.");
                    return;
                }
                if (!cer.exists()) {
                    LOG.warn("Файл 0.cer не найден.");
                    return;
                }
                if (!key.exists()) {
                    LOG.warn("Файл 0.key не найден.");
                    return;
                }
                X509Certificate certificate = loadCert(cer);
                X509Certificate ca_certificate = loadCert(ca_cer);
                X509Certificate root_certificate = loadCert(root_cer);
                // The certificate chain is checked before the key, so bad certificates stop the
                // branch without the key file being parsed.
                if (!check(certificate, ca_certificate, root_certificate)) {
                    LOG.warn("Сертификаты недействительны.");
                    return;
                }
                // 0.key holds the encoded key written by genKey, read here as PKCS#8. The
                // KeyFactory algorithm comes from the certificate's public key, so the key must
                // use the same algorithm family.
                PKCS8EncodedKeySpec ksprv = new PKCS8EncodedKeySpec(load(key));
                KeyFactory kf = KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm(), provider);
                PrivateKey privateKey = kf.generatePrivate(ksprv);
                // A sign-and-verify round trip proves that the private key belongs to 0.cer before
                // anything is written.
                if (check(certificate.getPublicKey(), privateKey)) {
                    KeyUtils keyUtils = new KeyUtils(provider);
                    KeyStore keyStore = keyUtils.createKeyStore(password);
                    // The entry uses alias "default" and the store password as the key password.
                    // The chain is ordered leaf, CA, root.
                    keyStore.setKeyEntry("default", privateKey, password.toCharArray(), new X509Certificate[]{
                                certificate,
                                ca_certificate,
                                root_certificate
                            });
                    keyUtils.saveKeyStore(keyStore, new File("0.ytks").getAbsolutePath(), password);
                } else {
                    LOG.warn("Сертификат не соответствует закрытому ключу.");
                }
                return;
            }

            // The license text is shown before any server setup. If it cannot be read, the process
            // exits with status 1.
            showEula();

            initProvider();

            init();

            String ip = cmd.getOptionValue('l', "127.0.0.1");
            int port = Integer.parseInt(cmd.getOptionValue('p', "8081"));

            for (EndpointPlugin plugin : PLUGINS) {
                String url = "http://" + ip + ":" + port + plugin.getContext();
                Endpoint.publish(url, plugin);
                LOG.info(url + "?wsdl");
            }
        } catch (ParseException | NumberFormatException ex) {
            // Reached both for bad options and for a non-numeric port.
            LOG.warn("", ex);
            formatter.printHelp(usage, "", options, envVarDesc);
        } catch (EnvVarNotDefinedException ex) {
            LOG.warn(String.format("Переменная окружения %s не определена.", ex.getEnvVar().name()));
        } catch (EnvVarFormatException ex) {
            LOG.warn(String.format("Переменная окружения %s имеет несоответствующее значение.", ex.getEnvVar().name()));
        } catch (Throwable t) {
            // Catches everything else, including failures from init, key generation and key store
            // writing, so run itself never throws.
            LOG.error("", t);
        }
    }

    private void showEula() {//print to console license agreement file
        try {
            // The resource is looked up next to this class. If it is missing, the
            // InputStreamReader constructor gets null and throws, which leads to the exit below.
            InputStream is = Application.class.getResourceAsStream("eula.txt");
            int bufferSize = 1024;
            char[] buffer = new char[bufferSize];
            StringBuilder out = new StringBuilder();
            Reader in = new InputStreamReader(is, "UTF-8");
            // Reads in 1024-character chunks until read returns -1, appending only the count
            // actually read each time.
            for (int rsz = in.read(buffer, 0, buffer.length); rsz >= 0; rsz = in.read(buffer, 0, buffer.length)) {
                out.append(buffer, 0, rsz);
            }

            String text = out.toString();

            // On an OS whose name contains "win", the text is written through a Cp866 (DOS
            // Cyrillic code page) encoder. Elsewhere it is printed with the platform default
            // encoding.
            String OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
            if (OS.indexOf("win") >= 0) {
                // The writer is flushed but not closed, so System.out stays usable afterwards.
                Writer w = new OutputStreamWriter(System.out, "Cp866");
                w.write(text);
                w.flush();
            } else {
                System.out.println(text);
            }
        } catch (Throwable t) {
            LOG.error("", t);
            System.exit(1);
        }
    }

    /**
     * Signs the current date string with the default signature algorithm for the private key's
     * algorithm, then verifies that signature with the public key. Only a matching pair returns
     * true, and key, algorithm or signature errors return false.
     */
    private boolean check(PublicKey pub, PrivateKey prk) {

        Signature sig;
        try {
            sig = Signature.getInstance(DefaultAlgParams.getDefaultSignatureAlg(prk.getAlgorithm()), provider);
            sig.initSign(prk);
            // The content is arbitrary; it only has to be the same bytes for signing and
            // verifying.
            byte[] message = new Date().toString().getBytes();
            sig.update(message);
            byte[] sign = sig.sign();

            Signature ver = Signature.getInstance(DefaultAlgParams.getDefaultSignatureAlg(prk.getAlgorithm()), provider);
            ver.initVerify(pub);
            ver.update(message);
            return ver.verify(sign);
        } catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException e) {
            LOG.warn("", e);
            return false;
        }
    }

    /**
     * Checks signatures only: the leaf against the CA key, the CA against the root key, and the
     * root against its own key. Any failure, including an unknown provider name, is logged and
     * returns false.
     */
    private boolean check(X509Certificate subject, X509Certificate ca, X509Certificate root) {
        try {
            subject.verify(ca.getPublicKey(), provider.getName());
            ca.verify(root.getPublicKey(), provider.getName());
            root.verify(root.getPublicKey(), provider.getName());
            return true;
        } catch (Throwable t) {
            LOG.warn("", t);
            return false;
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. The input stream is closed by
     * try-with-resources even when a read fails.
     */
    private byte[] load(File f) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(f)) {
            byte[] buffer = new byte[1024];
            for (int read = 0; (read = fis.read(buffer)) != -1;) {
                bos.write(buffer, 0, read);
            }
        }
        return bos.toByteArray();
    }

    /**
     * The bytes are parsed as an encoded certificate structure, so the .cer files must be in
     * binary DER form rather than PEM text.
     */
    private X509Certificate loadCert(File f) throws IOException, CertificateException {
        X509CertificateHolder cert = new X509CertificateHolder(load(f));
        return new JcaX509CertificateConverter().setProvider(provider).getCertificate(cert);
    }

    /**
     * Overwrites 0.key and 0.p10 in the working directory. An algorithm name the provider does not
     * know throws NoSuchAlgorithmException, which run logs.
     */
    private void genKey(String algName) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, FileNotFoundException, IOException, OperatorCreationException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(algName, provider);
        kpg.initialize(DefaultAlgParams.getDefaultKeyParamSpec(algName));

        KeyPair kp = kpg.generateKeyPair();
        PrivateKey prk = kp.getPrivate();

        try ( FileOutputStream fos = new FileOutputStream("0.key")) {
            // Writes the key's default encoding, which the -y branch later reads back through
            // PKCS8EncodedKeySpec.
            fos.write(prk.getEncoded());
            fos.flush();
        }
        LOG.info(String.format("Закрытый ключ создан в файле %s.", "0.key"));

        // The request carries the new public key and is signed with the new private key.
        PKCS10CertificationRequest req = makePkcs10(kp);

        try ( FileOutputStream fos = new FileOutputStream("0.p10")) {
            fos.write(req.getEncoded());
            fos.flush();
        }
        LOG.info(String.format("Запрос на сертификат создан в файле %s.", "0.p10"));
    }

    /**
     * The subject is fixed to CN=Certificate requestor, C=UZ. The signing algorithm is the default
     * for the public key's algorithm, taken from DefaultAlgParams.
     */
    private PKCS10CertificationRequest makePkcs10(KeyPair keyPair) throws OperatorCreationException {
        X500NameBuilder x500NameBld = new X500NameBuilder(BCStyle.INSTANCE);
        x500NameBld.addRDN(BCStyle.CN, "Certificate requestor");
        x500NameBld.addRDN(BCStyle.C, "UZ");
        X500Name subject = x500NameBld.build();
        PKCS10CertificationRequestBuilder requestBuilder = new JcaPKCS10CertificationRequestBuilder(
                subject, keyPair.getPublic());

        return requestBuilder
                .build(new JcaContentSignerBuilder(DefaultAlgParams.getDefaultSignatureAlg(keyPair.getPublic().getAlgorithm())).setProvider(provider).build(keyPair.getPrivate()));
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        Application app = new Application(args);
        app.run();
    }

    /**
     * Builds a new DefaultTimeStampTokenProvider for the configured TSA_URL on every call and
     * returns the token in encoded form. Library and I/O errors are rethrown as the plugin SPI's
     * ProviderException, keeping the cause.
     */
    @Override
    public byte[] get(byte[] data) throws uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException {
        try {
            DefaultTimeStampTokenProvider tokenProvider = new DefaultTimeStampTokenProvider(provider, tsaUrl);
            TimeStampToken tst = tokenProvider.get(data);
            return tst.getEncoded();
        } catch (ProviderException | IOException ex) {
            throw new uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Fetches a certificate with a plain HTTP GET and parses the body as PEM. Any status other
     * than 200 is logged and returns null, which verifyResponder then treats as invalid.
     */
    public X509Certificate downloadCertificate(String url) throws IOException, CertificateException {
        LOG.info(String.format("Downloading file from %s", url));

        X509Certificate cert = null;

        URL targetUrl = new URL(url);
        HttpURLConnection httpConn = (HttpURLConnection) targetUrl.openConnection();

        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    String fileName = disposition.substring(index + 10,
                            disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                String fileName = url.substring(url.lastIndexOf("/") + 1,
                        url.length());
            }

            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int bytesRead = -1;
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.close();
            inputStream.close();

            // The body is decoded with the platform default charset. The first PEM object must be
            // a certificate, or the cast throws.
            PEMParser pp = new PEMParser(new StringReader(new String(outputStream.toByteArray())));
            X509CertificateHolder certh = (X509CertificateHolder) pp.readObject();
            cert = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certh);
        } else {
            LOG.error(String.format("No file to download from %s. Server replied HTTP code: %s", url, responseCode));
        }
        httpConn.disconnect();
        return cert;
    }

    /**
     * Rebuilds the text the responder signed, then checks the Base64 signature against the GOST
     * 3411 digest of that text. Optional parts appear in braces only when present. For example,
     * nonce 42, a timestamp rendered as T, a status rendered as S, and no notes or info give
     * "{42}TS". The field order must stay exactly as written here, or valid replies fail.
     */
    public boolean verifyResponse(SignedCertificateInfoResponse signedCertificateInfoResponse, PublicKey publicKey) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        StringBuilder fields = new StringBuilder();
        if (signedCertificateInfoResponse.getNonce() != null) {
            fields.append("{").append(signedCertificateInfoResponse.getNonce().toString()).append("}");
        }
        fields.append(signedCertificateInfoResponse.getTimeStamp());
        fields.append(signedCertificateInfoResponse.getCertificateInfoResponse().getStatus().toString());
        if (signedCertificateInfoResponse.getCertificateInfoResponse().getNotes() != null) {
            fields.append("{").append(signedCertificateInfoResponse.getCertificateInfoResponse().getNotes()).append("}");
        }
        if (signedCertificateInfoResponse.getCertificateInfoResponse().getInfo() != null) {
            fields.append("{").append(signedCertificateInfoResponse.getCertificateInfoResponse().getInfo().getStatus().toString()).append("}");
            fields.append("{").append(signedCertificateInfoResponse.getCertificateInfoResponse().getInfo().getCertificatePem()).append("}");
        }
        GOST3411Digest digest = new GOST3411Digest();
        byte[] message = fields.toString().getBytes();
        digest.update(message, 0, message.length);
        // The output buffer is sized from the digest itself rather than a fixed length.
        byte[] dig = new byte[digest.getDigestSize()];
        digest.doFinal(dig, 0);

        Signature ver = Signature.getInstance("OZDST_1092_2009_1", provider);
        ver.initVerify(publicKey);
        // The Signature object is fed the digest bytes, not the original text.
        ver.update(dig);
        byte[] sign = Base64.decode(signedCertificateInfoResponse.getSignature());
        return ver.verify(sign);
    }

    /**
     * Accepts the responder certificate only if a path from it to the trust store validates at the
     * current time. A null certificate or any build or validation error returns false, and the
     * error is logged.
     */
    public boolean verifyResponder(X509Certificate responder) throws ProviderException {
        if (responder == null) {
            return false;
        }
        List<X509Certificate> chain = new LinkedList<>();
        // The candidate set holds all trusted certificates plus the responder, so intermediate
        // certificates must already be in the trust store.
        for (X509Certificate certificate : trustedCertificateProvider.get(null)) {
            chain.add(certificate);
        }
        chain.add(responder);

        CertificatePathBuilderValidator builderValidator = new CertificatePathBuilderValidator(provider, trustedCertificateProvider);
        try {
            builderValidator.buildCertPath(responder, chain, new Date());
            builderValidator.validateCertPath();
            return true;
        } catch (Throwable t) {
            LOG.warn("", t);
            return false;
        }
    }

    /**
     * Shared by get and check(CertificateIdInfo). It is replaced only by a downloaded certificate
     * that passed verifyResponder, and it is reused while the reply's signer serial matches its
     * serial as a long.
     */
    private X509Certificate responderCert = null;

    /**
     * Returns whether userCertificate is active. Its issuer must first be found in the trust store
     * by DN. The serial then decides between certificateStatusProvder and the remote SOAP service,
     * and on both paths the certificate chain must also validate. Every failure comes out as the
     * plugin SPI's ProviderException.
     */
    @Override
    public CertificateStatusInfo get(X509Certificate userCertificate) throws uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException {
        try {
            BigInteger sn = userCertificate.getSerialNumber();
            boolean isActive;
            String issuerName = userCertificate.getIssuerDN().getName();
            // Lookup uses the issuer DN string only. If several certificates match, the first one
            // is used below.
            X509Certificate[] certs = trustedCertificateProvider.get(new CertificateMatch(issuerName, null));
            if ((certs == null) || (certs.length == 0)) {
                throw new uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException("Сертификат издателя [" + issuerName + "] не найден для проверки состояния сертификата");
            }

            if (sn.compareTo(BigInteger.valueOf(NEW_CERTIFICATE_SN_START)) >= 0) { //New certificates
                CertificateIdInfo idInfo = new CertificateIdInfo(certs[0], userCertificate);
                // check reports problems by storing them on idInfo rather than throwing, so the
                // stored exception is rethrown here.
                certificateStatusProvder.check(idInfo);
                if (idInfo.getException() != null) {
                    throw new uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException(idInfo.getException().getMessage(), idInfo.getException());
                }
                isActive = idInfo.isStatusValid();

                // Status alone is not enough: even an active certificate fails here if its path to
                // the trust store does not validate.
                checkCertificateChain(userCertificate);

            } else { //Old certificates
                Long nonce = random.nextLong();
                OnlineCertificateStatusService service = getOnlineCertificateStatusService();
                if (service == null) {
                    throw new Exception("Удаленный сервис недоступен");
                }
                SignedCertificateInfoResponse signedResponse = service.getSignedCertificateInfo(sn.longValue(), nonce);
                // Rejects a reply that does not echo this request's nonce, including one with a
                // null nonce.
                if (nonce.equals(signedResponse.getNonce()) == false) {
                    throw new Exception("Ошибочный ответ (nonce)");
                }
                // A new responder certificate is downloaded when none is cached or when the reply
                // names a different signer serial. It is cached only after it validates.
                if ((responderCert == null) || (signedResponse.getSignerCertificateSerialNumber().equals(responderCert.getSerialNumber().longValue()) == false)) {
                    // only a verified responder certificate is cached
                    X509Certificate downloadedCert = downloadCertificate(signedResponse.getSignerCertificateURL());
                    if (verifyResponder(downloadedCert) == false) {
                        throw new Exception("Cертификат сервиса недействителен");
                    }
                    responderCert = downloadedCert;
                }
                if (responderCert == null) {
                    throw new Exception("Неудалось получить сертификат сервиса");
                }
                if (verifyResponse(signedResponse, responderCert.getPublicKey()) == false) {
                    throw new Exception("Недейстительный ответ сервиса");
                }
                CertificateInfoResponse infoResponse = signedResponse.getCertificateInfoResponse();
                // A reply whose overall status is not SUCCESSFUL becomes an exception carrying the
                // status name.
                if (infoResponse.getStatus().equals(ResponseStatus.SUCCESSFUL) == false) {
                    throw new Exception(infoResponse.getStatus().name());
                }
                // Only ACTIVE counts as active; every other certificate status gives false.
                if (infoResponse.getInfo().getStatus().equals(CertificateStatus.ACTIVE)) {
                    isActive = true;
                } else {
                    isActive = false;
                }

                checkCertificateChain(userCertificate);
            }
            return new CertificateStatusInfo(isActive);
        } catch (Throwable ex) {
            // Every failure is wrapped again, including ProviderException thrown above, so callers
            // see a single exception type.
            throw new uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds and validates a path from userCertificate through the trusted certificates at the
     * current time. A failure is logged and rethrown with the original cause attached.
     */
    private void checkCertificateChain(X509Certificate userCertificate) throws Exception {
        List<X509Certificate> chain = new LinkedList<>();
        for (X509Certificate certificate : trustedCertificateProvider.get(null)) {
            chain.add(certificate);
        }
        chain.add(userCertificate);
        CertificatePathBuilderValidator builderValidator = new CertificatePathBuilderValidator(provider, trustedCertificateProvider);
        try {
            builderValidator.buildCertPath(userCertificate, chain, new Date());
            builderValidator.validateCertPath();
        } catch (Throwable t) {
            LOG.warn("", t);
            throw new Exception("Цепочка сертификатов не действительна", t);
        }
    }

    /**
     * Certificates below the threshold are checked one by one right away through the remote
     * service. The rest are collected and passed to certificateStatusProvder in a single batch
     * call, which runs even when that list is empty. For example, serials 5 and 3000000000 lead to
     * a remote check for 5 and a batch holding 3000000000.
     */
    public void check(List<CertificateIdInfo> certIds) {
        List<CertificateIdInfo> newList = new LinkedList<>();
        for (CertificateIdInfo idInfo : certIds) {
            if (idInfo.getSubjectCertificate().getSerialNumber().compareTo(BigInteger.valueOf(NEW_CERTIFICATE_SN_START)) >= 0) {
                newList.add(idInfo);
            } else {
                check(idInfo);
            }
        }
        certificateStatusProvder.check(newList);
    }

    /**
     * Records the outcome on certId instead of throwing: statusValid, and optionally an exception
     * or revocation details. Serials at or above the threshold are passed straight to
     * certificateStatusProvder.
     */
    public void check(CertificateIdInfo certId) {
        if (certId.getSubjectCertificate().getSerialNumber().compareTo(BigInteger.valueOf(NEW_CERTIFICATE_SN_START)) < 0) {
            try {
                OnlineCertificateStatusService service = getOnlineCertificateStatusService();
                if (service != null) {
                    // The signed reply is checked as in get(X509Certificate): nonce, responder
                    // certificate and signature.
                    Long nonce = random.nextLong();
                    SignedCertificateInfoResponse signedResponse = service.getSignedCertificateInfo(certId.getSubjectCertificate().getSerialNumber().longValue(), nonce);
                    if (nonce.equals(signedResponse.getNonce()) == false) {
                        throw new Exception("Ошибочный ответ (nonce)");
                    }
                    if ((responderCert == null) || (signedResponse.getSignerCertificateSerialNumber().equals(responderCert.getSerialNumber().longValue()) == false)) {
                        X509Certificate downloadedCert = downloadCertificate(signedResponse.getSignerCertificateURL());
                        if (verifyResponder(downloadedCert) == false) {
                            throw new Exception("Cертификат сервиса недействителен");
                        }
                        responderCert = downloadedCert;
                    }
                    if (verifyResponse(signedResponse, responderCert.getPublicKey()) == false) {
                        throw new Exception("Недейстительный ответ сервиса");
                    }
                    CertificateInfoResponse infoResponse = signedResponse.getCertificateInfoResponse();
                    // An unsuccessful reply marks the certificate invalid and stores the status
                    // name as the exception.
                    if (infoResponse.getStatus().equals(ResponseStatus.SUCCESSFUL) == false) {
                        certId.setStatusValid(false);
                        certId.setException(new Exception(infoResponse.getStatus().name()));
                        return;
                    }
                    if (infoResponse.getInfo().getStatus().equals(CertificateStatus.ACTIVE)) {
                        certId.setStatusValid(true);
                        return;
                    } else if (infoResponse.getInfo().getStatus().equals(CertificateStatus.SUSPENDED)) {
                        certId.setStatusValid(false);
                        return;
                    } else if (infoResponse.getInfo().getStatus().equals(CertificateStatus.REVOKED)) {
                        // REVOKED also gets a RevokedStatusInfo holding the reply's status date
                        // and a fixed reason text, then falls through to the invalid mark below.
                        certId.setStatusValid(false);
                        RevokedStatusInfo rsi = new RevokedStatusInfo(infoResponse.getInfo().getStatusDate().toGregorianCalendar().getTime());
                        rsi.setCrlReason("CRLReason: privilegeWithdrawn");
                        certId.setRevokedStatusInfo(rsi);
                    }
                    // Reached for REVOKED and for any status not handled above; all of these count
                    // as invalid.
                    certId.setStatusValid(false);
                    return;
                } else {
                    // Without a SOAP client, the certificate is marked invalid and the error is
                    // stored rather than thrown.
                    certId.setStatusValid(false);
                    certId.setException(new Exception("Удаленный сервис недоступен"));
                    return;
                }
            } catch (Throwable t) {
                // Any failure during the remote check, including nonce, responder and signature
                // failures, marks the certificate invalid and keeps the cause.
                certId.setStatusValid(false);
                certId.setException(new Exception(t.getMessage(), t));
            }
            return;
        }
        certificateStatusProvder.check(certId);
    }

    /**
     * Passes a raw OCSP query for several serials under one issuer straight to
     * certificateStatusProvder, without the serial threshold split.
     */
    public BasicOCSPResp check(X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumber, String ocspUrl) throws ProviderException {
        return certificateStatusProvder.check(issuerCertificate, subjectSerialNumber, ocspUrl);
    }

    @Override
    public Provider getProvider() {
        return provider;
    }

    @Override
    public CertificateStatusInfoProvider getCertificateStatusInfoProvider() {
        return this;
    }

    @Override
    public TimeStampTokenProvider getTimeStampTokenProvider() {
        return this;
    }

    @Override
    public TrustedCertificateProvider getTrustedCertificateProvider() {
        return this.trustedCertificateProvider;
    }

    @Override
    public CertificateStatusProvder getCertificateStatusProvder() {
        return this;
    }

    /**
     * Returned as-is by getCertificateChain and getPrivateKey. Both start as null.
     */
    X509Certificate[] signerCertificateChain = null;
    PrivateKey signerPrivateKey = null;

    @Override
    public X509Certificate[] getCertificateChain() {
        return signerCertificateChain;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return signerPrivateKey;
    }

    @Override
    public SignerKeyProvider getSignerKeyProvider() {
        return this;
    }

    @Override
    public ApiKeyValidator getApiKeyValidator() {
        return this;
    }

    /**
     * With no API_KEY configured, every key is rejected. Otherwise the key must match exactly,
     * case included, and a null argument gives false.
     */
    @Override
    public boolean isValid(String apiKey) {
        if (this.apiKey == null) {
            return false;
        }
        return this.apiKey.equals(apiKey);
    }

}
