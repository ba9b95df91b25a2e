/*
 * Tests the command-line modes of Application by running it as main in a separate JVM through
 * Fixture.run and reading its merged output: help (-h), API documentation (-a), key generation
 * (-g), key store building (-y) and server start. Each test works in its own fresh JUnit
 * directory, so files such as 0.p10, 0.key, 0.cer and 0.ytks from one test never reach another.
 * The shared Fixture server must be up first, because issue reads the records under Fixture.CA and
 * one start test expects an answer on port 18081.
 */
package uz.yt.eimzo.dsv.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Ca;

class CommandLineTest {

    /**
     * JUnit gives every test method a new empty directory; it becomes the child process's working
     * directory, and the tests find the files that process writes there by name.
     */
    @TempDir
    Path dir;

    /**
     * Fixture.start is synchronized and does its work only while app is null, so every test class
     * that calls it shares one server and one set of records.
     */
    @BeforeAll
    static void start() throws Exception {
        Fixture.start();
    }

    /**
     * Each help line has the form name, "\n- ", an optional mark, then the description, as
     * describeEnvVars builds it. TSA_URL is therefore expected without the mark and API_KEY with
     * it. The last assertion expects the truststore password's description never to follow the
     * optional mark, so that variable counts as required.
     */
    @Test
    void helpListsOptionsAndEnvironmentVariables() throws Exception {
        String out = Fixture.run(dir.toFile(), Map.of(), "-h");
        assertTrue(out.contains("usage: java -jar dsv-server.jar -l <IP_адрес> -p <Порт>"), out);
        assertTrue(out.contains("-y,--ytks <password>"), out);
        assertTrue(out.contains("TSA_URL\n- Веб-ссылка на службу штампов времени"), out);
        assertTrue(out.contains("API_KEY\n- (опционально) API-ключ"), out);
        assertFalse(out.contains("- (опционально) Пароль для открытия файла хранилища доверенных"), out);
    }

    /**
     * The expected argument lines are two tabs, the argument name, " - " and its description, then
     * a newline; both plugins, pkcs7 and tsaproxy, must appear in the output.
     */
    @Test
    void apiDocumentationOfEveryPlugin() throws Exception {
        String out = Fixture.run(dir.toFile(), Map.of(), "-a");
        assertTrue(out.contains("Плагин: Pkcs7\nВерсия: v1"), out);
        assertTrue(out.contains("String verifyPkcs7Detached(String dataB64, String pkcs7B64);"), out);
        assertTrue(out.contains("\t\tapikey - API-ключ\n"), out);
        assertTrue(out.contains("Веб-контекст: /dsvs/tsaproxy/v1"), out);
        assertTrue(out.contains("\t\tsignatureHex - Значение электронной цифровой подписи в формате HEX\n"), out);
    }

    /**
     * A run with -g is expected to write a PKCS#10 request to 0.p10 that verifies under its own
     * public key, and a PKCS#8 private key to 0.key that BouncyCastle can load for ECGOST3410.
     */
    @Test
    void genKeyWritesKeyAndRequestOrNothingForUnknownAlgorithm() throws Exception {
        Fixture.run(dir.toFile(), Map.of(), "-g", "ECGOST3410");
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Files.readAllBytes(dir.resolve("0.p10")));
        assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(Ca.BC).build(request.getSubjectPublicKeyInfo())));
        KeyFactory.getInstance("ECGOST3410", Ca.BC).generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(dir.resolve("0.key"))));

        // A fresh subdirectory is needed because dir already holds the first run's files; an empty
        // listing afterwards shows that a failed generation leaves no partial files behind.
        File other = Files.createDirectory(dir.resolve("other")).toFile();
        String out = Fixture.run(other, Map.of(), "-g", "NO-SUCH-ALG");
        assertTrue(out.contains("ERROR") && out.contains("NoSuchAlgorithmException"), out);
        assertEquals(0, other.list().length);
    }

    /**
     * The key store is expected as PKCS12 under the alias "default", with "secret" protecting both
     * the store and the key. Its chain runs user certificate, ca.cer, root.cer, each byte-equal to
     * the file it came from, and the key is equal to 0.key.
     */
    @Test
    void keyStoreFromKeyAndCertificates() throws Exception {
        File work = dir.toFile();
        Fixture.run(work, Map.of(), "-g", "ECGOST3410");
        issue(work, Fixture.CA, "1000100");
        Fixture.run(work, Map.of(), "-y", "secret");

        KeyStore keyStore = KeyStore.getInstance("PKCS12", Ca.BC);
        try (InputStream is = new FileInputStream(new File(work, "0.ytks"))) {
            keyStore.load(is, "secret".toCharArray());
        }
        Certificate[] chain = keyStore.getCertificateChain("default");
        assertEquals(3, chain.length);
        assertArrayEquals(Files.readAllBytes(dir.resolve("0.cer")), chain[0].getEncoded());
        assertArrayEquals(Files.readAllBytes(dir.resolve("ca.cer")), chain[1].getEncoded());
        assertArrayEquals(Files.readAllBytes(dir.resolve("root.cer")), chain[2].getEncoded());
        assertArrayEquals(Files.readAllBytes(dir.resolve("0.key")), keyStore.getKey("default", "secret".toCharArray()).getEncoded());
    }

    /**
     * Three mistakes are made in turn, and each must print its own message. The single check at
     * the end, that no 0.ytks exists, covers all three runs. Every step uses a serial no other
     * test uses, because the issued records in Fixture.CA are kept per serial and are shared.
     */
    @Test
    void keyStoreMistakesWriteNoStore() throws Exception {
        File work = dir.toFile();
        Fixture.run(work, Map.of(), "-g", "ECGOST3410");
        issue(work, Fixture.CA, "1000101");
        // Without 0.cer the run must report that file as not found.
        Files.delete(dir.resolve("0.cer"));
        assertTrue(Fixture.run(work, Map.of(), "-y", "secret").contains("Файл 0.cer не найден."));

        File otherKey = Files.createDirectory(dir.resolve("other")).toFile();
        Fixture.run(otherKey, Map.of(), "-g", "ECGOST3410");
        // The request from another key replaces 0.p10, so the newly issued 0.cer holds a public
        // key that does not match 0.key, and the run must report the mismatch.
        Files.copy(dir.resolve("other/0.p10"), dir.resolve("0.p10"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        issue(work, Fixture.CA, "1000102");
        assertTrue(Fixture.run(work, Map.of(), "-y", "secret").contains("Сертификат не соответствует закрытому ключу."));

        File otherCa = dir.resolve("other-ca").toFile();
        Ca.init(otherCa, "changeit");
        // 0.cer still comes from Fixture.CA, but ca.cer now comes from a separately initialised
        // directory, so the chain no longer validates.
        Files.copy(new File(otherCa, "ca.cer").toPath(), dir.resolve("ca.cer"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        assertTrue(Fixture.run(work, Map.of(), "-y", "secret").contains("Сертификаты недействительны."));
        assertFalse(new File(work, "0.ytks").exists());
    }

    /**
     * Run with an empty environment, the license text must come before the error. Because pickAll
     * stops at the first required variable it finds unset, only TSA_URL is expected in the
     * message.
     */
    @Test
    void startNamesMissingOrMalformedVariableAfterEula() throws Exception {
        String out = Fixture.run(dir.toFile(), Map.of());
        assertTrue(out.indexOf("ЛИЦЕНЗИОННОЕ СОГЛАШЕНИЕ") < out.indexOf("Переменная окружения TSA_URL не определена."), out);

        Map<String, String> env = new java.util.HashMap<>(Fixture.serverEnv());
        env.remove("TRUSTSTORE_PASSWORD");
        assertTrue(Fixture.run(dir.toFile(), env).contains("Переменная окружения TRUSTSTORE_PASSWORD не определена."));
        env.put("TSA_URL", "127.0.0.1:18090/tsa");
        assertTrue(Fixture.run(dir.toFile(), env).contains("Переменная окружения TSA_URL имеет несоответствующее значение."));
    }

    @Test
    void startPublishesEveryPluginWithItsWsdl() throws Exception {
        Process process = Fixture.main(dir.toFile(), Fixture.serverEnv());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder out = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                out.append(line).append('\n');
                if (line.contains("tsaproxy/v1?wsdl")) {
                    break;
                }
            }
            assertTrue(out.toString().startsWith("ЛИЦЕНЗИОННОЕ СОГЛАШЕНИЕ"), out.toString());
            for (String context : new String[]{"pkcs7", "tsaproxy"}) {
                String url = "http://127.0.0.1:8081/dsvs/" + context + "/v1?wsdl";
                assertTrue(out.toString().contains(url), out.toString());
                try (InputStream is = new URL(url).openStream()) {
                    assertTrue(new String(is.readAllBytes(), StandardCharsets.UTF_8).contains("<definitions"));
                }
            }
        } finally {
            // Destroying the child in finally frees port 8081 even when an assertion fails, so
            // later runs can bind it.
            process.destroy();
        }
        // -l and -p: the fixture's server answers where they moved it
        try (InputStream is = new URL("http://127.0.0.1:18081/dsvs/pkcs7/v1?wsdl").openStream()) {
            assertTrue(new String(is.readAllBytes(), StandardCharsets.UTF_8).contains("name=\"verifyPkcs7\""));
        }
        // A port that is not a number must make the run print the usage text.
        assertTrue(Fixture.run(dir.toFile(), Fixture.serverEnv(), "-p", "port").contains("usage: java -jar dsv-server.jar"));
    }

    /** The CA stand-in's certificate for dir's 0.p10, with root.cer and ca.cer beside it. */
    static void issue(File dir, File ca, String serial) throws Exception {
        // Only the request's subject public key is used; neither its signature nor its subject is
        // checked here.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Files.readAllBytes(new File(dir, "0.p10").toPath()));
        Files.write(new File(dir, "0.cer").toPath(), Ca.issue(ca, request.getSubjectPublicKeyInfo(), new BigInteger(serial), Fixture.OCSP_URL).getEncoded());
        Files.write(new File(dir, "root.cer").toPath(), Ca.cert(ca, "root").getEncoded());
        Files.write(new File(dir, "ca.cer").toPath(), Ca.cert(ca, "ca").getEncoded());
    }

}
