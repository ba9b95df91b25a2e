package uz.yt.eimzo.dsv.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Base64;

import standin.Ca;
import standin.Services;
import standin.SignClient;

/**
 * The CA stand-in's records in target/test-ca (the TRUSTSTORE_FILE that the pom gives the tests),
 * the services stand-in on 127.0.0.1:18090 (the tests' http.proxyPort, so the online status
 * service's WSDL address reaches it) and the server started by Application as main does, on
 * 127.0.0.1:18081.
 */
final class Fixture {

    static final File CA = new File("target/test-ca");
    static final String TSA_URL = "http://127.0.0.1:18090/tsa";
    static final String OCSP_URL = "http://127.0.0.1:18090/ocsp";
    static final String PROXY_HOST = "-Dhttp.proxyHost=127.0.0.1";
    static final String PROXY_PORT = "-Dhttp.proxyPort=18090";
    static HttpServer services;
    static Application app;

    static synchronized Application start() throws Exception {
        if (app == null) {
            if (CA.exists()) {
                Files.walk(CA.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
            Ca.init(CA, "changeit");
            services = Services.start(CA, 18090);
            app = new Application(new String[]{"-l", "127.0.0.1", "-p", "18081"});
            app.run();
        }
        return app;
    }

    static void stopServices() {
        services.stop(0);
    }

    static void restartServices() throws IOException {
        services = Services.start(CA, 18090);
    }

    /** A user key and the CA stand-in's certificate for it, with this serial. */
    static KeyPair user(long serial, X509Certificate[] certificate) throws Exception {
        KeyPair keyPair = Ca.keyPair();
        certificate[0] = Ca.issue(CA, SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()), BigInteger.valueOf(serial), OCSP_URL);
        return keyPair;
    }

    /** A document signed by the signing-client stand-in for a new user of this serial, in Base64. */
    static String signed(long serial, byte[] data, boolean attached) throws Exception {
        X509Certificate[] certificate = new X509Certificate[1];
        KeyPair keyPair = user(serial, certificate);
        return Base64.toBase64String(SignClient.sign(keyPair.getPrivate(), certificate[0], data, new URL(TSA_URL), attached));
    }

    /** Calls a plugin function over SOAP, as a client does, and gives the JSON it returned. */
    static JsonObject soap(String plugin, String function, String... namesAndValues) throws IOException {
        StringBuilder args = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            args.append('<').append(namesAndValues[i]).append('>').append(namesAndValues[i + 1]).append("</").append(namesAndValues[i]).append('>');
        }
        String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><p:" + function
                + " xmlns:p=\"http://v1." + plugin + ".plugin.server.dsv.eimzo.yt.uz/\">" + args + "</p:" + function + "></S:Body></S:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18081/dsvs/" + plugin + "/v1").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream os = connection.getOutputStream()) {
            os.write(envelope.getBytes(StandardCharsets.UTF_8));
        }
        String reply;
        try (InputStream is = connection.getInputStream()) {
            reply = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        String json = reply.substring(reply.indexOf("<return>") + 8, reply.indexOf("</return>"))
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** Starts Application as main in its own JVM, in dir, with these environment variables only. */
    static Process main(File dir, Map<String, String> env, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", PROXY_HOST, PROXY_PORT,
                "-cp", System.getProperty("java.class.path"), Application.class.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        builder.environment().keySet().removeIf(name -> name.contains("_URL") || name.contains("STORE") || name.equals("API_KEY"));
        builder.environment().putAll(env);
        return builder.start();
    }

    /** Runs Application as main to its end and gives what it printed. */
    static String run(File dir, Map<String, String> env, String... args) throws Exception {
        Process process = main(dir, env, args);
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    static Map<String, String> serverEnv() {
        return Map.of("TSA_URL", TSA_URL, "TRUSTSTORE_FILE", new File(CA, "truststore.jks").getAbsolutePath(), "TRUSTSTORE_PASSWORD", "changeit");
    }

}
