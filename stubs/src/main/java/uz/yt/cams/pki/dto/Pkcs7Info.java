/*
 * Stand-in for the maker's library (not to be had here): what DocumentOnlineVerifier found in a
 * PKCS#7 document.
 */
package uz.yt.cams.pki.dto;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class Pkcs7Info {

    /** The signed content; null for a detached document. */
    public byte[] document;
    public final List<Signer> signers = new LinkedList<>();

    public static class Signer {
        public X509Certificate certificate;
        public Date signingTime;
        public boolean signatureVerified;
        public Date timeStampTime;
        public boolean timeStampVerified;
        public boolean certificatePathVerified;
        public String certificatePathError;
        public CertificateIdInfo status;
    }

}
