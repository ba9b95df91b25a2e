/*
 * Stand-in for the maker's library (not to be had here): a certificate whose status is asked, and
 * the answer that a status provider writes into it.
 */
package uz.yt.cams.pki.dto;

import java.security.cert.X509Certificate;

public class CertificateIdInfo {

    private final X509Certificate issuerCertificate;
    private final X509Certificate subjectCertificate;
    private boolean statusValid;
    private Exception exception;
    private RevokedStatusInfo revokedStatusInfo;

    public CertificateIdInfo(X509Certificate issuerCertificate, X509Certificate subjectCertificate) {
        this.issuerCertificate = issuerCertificate;
        this.subjectCertificate = subjectCertificate;
    }

    public X509Certificate getIssuerCertificate() {
        return issuerCertificate;
    }

    public X509Certificate getSubjectCertificate() {
        return subjectCertificate;
    }

    public boolean isStatusValid() {
        return statusValid;
    }

    public void setStatusValid(boolean statusValid) {
        this.statusValid = statusValid;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public RevokedStatusInfo getRevokedStatusInfo() {
        return revokedStatusInfo;
    }

    public void setRevokedStatusInfo(RevokedStatusInfo revokedStatusInfo) {
        this.revokedStatusInfo = revokedStatusInfo;
    }

}
