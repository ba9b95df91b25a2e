/*
 * Stand-in for the maker's library (not to be had here).
 */
package uz.yt.cams.pki.provider;

import java.math.BigInteger;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.exception.ProviderException;

public interface CertificateStatusProvder {

    /**
     * Writes the status of each entry into it; errors are recorded there, not thrown.
     */
    void check(List<CertificateIdInfo> certIds);

    void check(CertificateIdInfo certId);

    BasicOCSPResp check(X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumber, String ocspUrl) throws ProviderException;

}
