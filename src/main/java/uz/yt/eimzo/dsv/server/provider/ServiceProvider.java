/*
 * Single access point through which plugins get the security provider, certificate status and
 * trust sources, the time-stamp token source, signer keys and API key checks.
 * AbstractEndpointPlugin receives it through setServiceProvider.
 */
package uz.yt.eimzo.dsv.server.provider;

import java.security.Provider;

import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.ApiKeyValidator;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.CertificateStatusInfoProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.SignerKeyProvider;
import uz.yt.eimzo.dsv.server.spi.plugin.provider.TimeStampTokenProvider;

public interface ServiceProvider {

    /**
     * AbstractEndpointPlugin passes this provider to the Bouncy Castle converter when it turns
     * certificate bytes into JCA certificates.
     */
    Provider getProvider();

    CertificateStatusInfoProvider getCertificateStatusInfoProvider();

    TimeStampTokenProvider getTimeStampTokenProvider();

    TrustedCertificateProvider getTrustedCertificateProvider();

    CertificateStatusProvder getCertificateStatusProvder();

    SignerKeyProvider getSignerKeyProvider();

    ApiKeyValidator getApiKeyValidator();

}
