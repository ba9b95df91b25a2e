/*
 * Stand-in for the maker's library (not to be had here): selects trusted certificates by subject
 * name (in any RDN order) and, where given, serial number.
 */
package uz.yt.cams.pki.dto;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;

public class CertificateMatch {

    private final X500Name subjectName;
    private final BigInteger serialNumber;

    public CertificateMatch(String subjectName, BigInteger serialNumber) {
        this.subjectName = new X500Name(subjectName);
        this.serialNumber = serialNumber;
    }

    public boolean matches(X509Certificate certificate) {
        return subjectName.equals(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()))
                && ((serialNumber == null) || serialNumber.equals(certificate.getSerialNumber()));
    }

}
