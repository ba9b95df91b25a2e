/*
 * Stand-in for the maker's library (not to be had here): a PKCS12 store stands in for the YTKS
 * format.
 */
package uz.yt.cams.common.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;

public class KeyUtils {

    private final Provider provider;

    public KeyUtils(Provider provider) {
        this.provider = provider;
    }

    public KeyStore createKeyStore(String password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", provider);
        keyStore.load(null, password.toCharArray());
        return keyStore;
    }

    public void saveKeyStore(KeyStore keyStore, String path, String password) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        try (OutputStream os = new FileOutputStream(path)) {
            keyStore.store(os, password.toCharArray());
        }
    }

}
