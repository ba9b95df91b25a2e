/*
 * Stand-in for the maker's library (not to be had here): PKIX path building and validation over
 * the trusted self-signed roots, revocation off (the status is checked apart).
 */
package uz.yt.cams.pki;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class CertificatePathBuilderValidator {

    private final Provider provider;
    private final TrustedCertificateProvider trustedCertificateProvider;
    private PKIXBuilderParameters parameters;
    private PKIXCertPathBuilderResult result;

    public CertificatePathBuilderValidator(Provider provider, TrustedCertificateProvider trustedCertificateProvider) {
        this.provider = provider;
        this.trustedCertificateProvider = trustedCertificateProvider;
    }

    public void buildCertPath(X509Certificate target, List<X509Certificate> certificates, Date date) throws GeneralSecurityException, ProviderException {
        Set<TrustAnchor> anchors = new HashSet<>();
        for (X509Certificate trusted : trustedCertificateProvider.get(null)) {
            if (trusted.getSubjectX500Principal().equals(trusted.getIssuerX500Principal())) {
                anchors.add(new TrustAnchor(trusted, null));
            }
        }
        X509CertSelector selector = new X509CertSelector();
        selector.setCertificate(target);
        parameters = new PKIXBuilderParameters(anchors, selector);
        parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificates), provider));
        parameters.setDate(date);
        parameters.setRevocationEnabled(false);
        result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX", provider).build(parameters);
    }

    public void validateCertPath() throws GeneralSecurityException {
        CertPathValidator.getInstance("PKIX", provider).validate(result.getCertPath(), parameters);
    }

}
