package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSignedCertificateInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSignedCertificateInfo", propOrder = {
    "serialNumber",
    "nonce"
})
public class GetSignedCertificateInfo {

    // Request wrapper for getSignedCertificateInfo. propOrder fixes serialNumber before nonce in
    // the XML.
    protected Long serialNumber;
    // SignedCertificateInfoResponse also has a nonce field, which lets a caller compare it with
    // the nonce sent here.
    protected Long nonce;

    /**
     * Gets the value of the serialNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the value of the serialNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setSerialNumber(Long value) {
        this.serialNumber = value;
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

}
