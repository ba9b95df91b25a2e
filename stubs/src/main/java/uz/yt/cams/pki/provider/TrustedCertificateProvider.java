/*
 * Stand-in for the maker's library (not to be had here).
 */
package uz.yt.cams.pki.provider;

import java.security.cert.X509Certificate;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.exception.ProviderException;

public interface TrustedCertificateProvider {

    /**
     * The trusted certificates that match; all of them for a null match.
     */
    X509Certificate[] get(CertificateMatch match) throws ProviderException;

}
