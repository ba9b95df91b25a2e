package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for signedCertificateInfoResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signedCertificateInfoResponse", propOrder = {
    "certificateInfoResponse",
    "nonce",
    "signature",
    "signerCertificateSerialNumber",
    "signerCertificateURL",
    "timeStamp"
})
public class SignedCertificateInfoResponse {

    // Signed wrapper around the plain status reply. nonce is there to be compared with the nonce
    // sent in GetSignedCertificateInfo.
    protected CertificateInfoResponse certificateInfoResponse;
    protected Long nonce;
    // signature and timeStamp are kept as plain strings. This class neither decodes nor checks
    // them.
    protected String signature;
    // These two fields identify the signing certificate. Nothing in this class verifies the
    // signature against it.
    protected Long signerCertificateSerialNumber;
    protected String signerCertificateURL;
    // Every field must appear in propOrder, which lists them alphabetically here. A field added
    // without a propOrder entry makes JAXB reject the class.
    protected String timeStamp;

    /**
     * Gets the value of the certificateInfoResponse property.
     * 
     * @return
     *     possible object is
     *     {@link CertificateInfoResponse }
     *     
     */
    public CertificateInfoResponse getCertificateInfoResponse() {
        return certificateInfoResponse;
    }

    /**
     * Sets the value of the certificateInfoResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link CertificateInfoResponse }
     *     
     */
    public void setCertificateInfoResponse(CertificateInfoResponse value) {
        this.certificateInfoResponse = value;
    }

    /**
     * Gets the value of the nonce property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getNonce() {
        return nonce;
    }

    /**
     * Sets the value of the nonce property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setNonce(Long value) {
        this.nonce = value;
    }

    /**
     * Gets the value of the signature property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignature() {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignature(String value) {
        this.signature = value;
    }

    /**
     * Gets the value of the signerCertificateSerialNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getSignerCertificateSerialNumber() {
        return signerCertificateSerialNumber;
    }

    /**
     * Sets the value of the signerCertificateSerialNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setSignerCertificateSerialNumber(Long value) {
        this.signerCertificateSerialNumber = value;
    }

    /**
     * Gets the value of the signerCertificateURL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignerCertificateURL() {
        return signerCertificateURL;
    }

    /**
     * Sets the value of the signerCertificateURL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignerCertificateURL(String value) {
        this.signerCertificateURL = value;
    }

    /**
     * Gets the value of the timeStamp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Sets the value of the timeStamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimeStamp(String value) {
        this.timeStamp = value;
    }

}
