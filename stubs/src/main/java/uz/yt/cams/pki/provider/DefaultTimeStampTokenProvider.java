/*
 * Stand-in for the maker's library (not to be had here): an RFC 3161 client for the GOST3411
 * digest of the data.
 */
package uz.yt.cams.pki.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import uz.yt.cams.pki.exception.ProviderException;

public class DefaultTimeStampTokenProvider {

    static final SecureRandom RANDOM = new SecureRandom();

    private final Provider provider;
    private final URL tsaUrl;

    public DefaultTimeStampTokenProvider(Provider provider, URL tsaUrl) {
        this.provider = provider;
        this.tsaUrl = tsaUrl;
    }

    public TimeStampToken get(byte[] data) throws ProviderException, IOException {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("GOST3411", provider).digest(data);
        } catch (NoSuchAlgorithmException ex) {
            throw new ProviderException(ex.getMessage(), ex);
        }
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        TimeStampRequest request = generator.generate(CryptoProObjectIdentifiers.gostR3411, hash, new BigInteger(64, RANDOM));
        try {
            TimeStampResponse response = new TimeStampResponse(post(tsaUrl, "application/timestamp-query", request.getEncoded()));
            response.validate(request);
            if (response.getTimeStampToken() == null) {
                throw new ProviderException("TSA: " + response.getStatus() + " " + response.getStatusString());
            }
            return response.getTimeStampToken();
        } catch (TSPException ex) {
            throw new ProviderException(ex.getMessage(), ex);
        }
    }

    /**
     * POSTs the body and gives the reply's body; any answer but 200 is an error.
     */
    static byte[] post(URL url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body);
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(url + ": HTTP " + connection.getResponseCode());
        }
        try (InputStream is = connection.getInputStream()) {
            return is.readAllBytes();
        }
    }

}
