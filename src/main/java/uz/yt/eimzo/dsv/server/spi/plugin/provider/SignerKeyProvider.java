package uz.yt.eimzo.dsv.server.spi.plugin.provider;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The server's own signer key and its certificate chain.
 */
public interface SignerKeyProvider {

    X509Certificate[] getCertificateChain();

    PrivateKey getPrivateKey();

}
