/*
 * Contract through which plugins ask the server for a user certificate's status, answered as
 * CertificateStatusInfo or a ProviderException.
 */
package uz.yt.eimzo.dsv.server.spi.plugin.provider;

import java.security.cert.X509Certificate;

import uz.yt.eimzo.dsv.server.spi.plugin.dto.CertificateStatusInfo;
import uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException;

/**
 * The status of a user certificate.
 */
public interface CertificateStatusInfoProvider {

    CertificateStatusInfo get(X509Certificate userCertificate) throws ProviderException;

}
