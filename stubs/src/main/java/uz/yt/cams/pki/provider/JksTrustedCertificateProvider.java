/*
 * Stand-in for the maker's library (not to be had here): the trusted certificates of a JKS store,
 * read once and converted by the given provider.
 */
package uz.yt.cams.pki.provider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

import uz.yt.cams.pki.dto.CertificateMatch;

public class JksTrustedCertificateProvider implements TrustedCertificateProvider {

    private final List<X509Certificate> certificates = new LinkedList<>();

    public JksTrustedCertificateProvider(Provider provider, String path, char[] password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream is = new FileInputStream(path)) {
            keyStore.load(is, password);
        }
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(provider);
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isCertificateEntry(alias)) {
                certificates.add(converter.getCertificate(new X509CertificateHolder(keyStore.getCertificate(alias).getEncoded())));
            }
        }
    }

    @Override
    public X509Certificate[] get(CertificateMatch match) {
        return certificates.stream().filter(c -> (match == null) || match.matches(c)).toArray(X509Certificate[]::new);
    }

}
