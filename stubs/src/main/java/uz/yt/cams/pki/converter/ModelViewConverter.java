/*
 * Stand-in for the maker's library (not to be had here): turns a Pkcs7Info into the view that the
 * JSON carries, dates in the given format, certificates as readable fields.
 */
package uz.yt.cams.pki.converter;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.cams.pki.dto.Pkcs7Info;

public class ModelViewConverter {

    private final SimpleDateFormat dateFormat;

    public ModelViewConverter(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Map<String, Object> get(Pkcs7Info info) {
        Map<String, Object> view = new LinkedHashMap<>();
        if (info.document != null) {
            view.put("documentBase64", Base64.toBase64String(info.document));
        }
        List<Map<String, Object>> signers = new LinkedList<>();
        for (Pkcs7Info.Signer signer : info.signers) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("certificate", get(signer.certificate));
            s.put("signingTime", format(signer.signingTime));
            s.put("signatureVerified", signer.signatureVerified);
            s.put("timeStampTime", format(signer.timeStampTime));
            s.put("timeStampVerified", signer.timeStampVerified);
            s.put("certificatePathVerified", signer.certificatePathVerified);
            s.put("certificatePathError", signer.certificatePathError);
            s.put("statusValid", signer.status.isStatusValid());
            if (signer.status.getRevokedStatusInfo() != null) {
                s.put("revocationDate", format(signer.status.getRevokedStatusInfo().getRevocationDate()));
                s.put("revocationReason", signer.status.getRevokedStatusInfo().getCrlReason());
            }
            if (signer.status.getException() != null) {
                s.put("statusError", signer.status.getException().getMessage());
            }
            signers.add(s);
        }
        view.put("signers", signers);
        return view;
    }

    private Map<String, Object> get(X509Certificate certificate) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("subjectName", certificate.getSubjectX500Principal().getName());
        c.put("issuerName", certificate.getIssuerX500Principal().getName());
        c.put("serialNumber", certificate.getSerialNumber().toString());
        c.put("validFrom", format(certificate.getNotBefore()));
        c.put("validTo", format(certificate.getNotAfter()));
        return c;
    }

    private String format(Date date) {
        return (date == null) ? null : dateFormat.format(date);
    }

}
