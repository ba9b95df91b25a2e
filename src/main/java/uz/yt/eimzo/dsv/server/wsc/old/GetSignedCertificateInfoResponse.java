package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getSignedCertificateInfoResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSignedCertificateInfoResponse", propOrder = {
    "_return"
})
public class GetSignedCertificateInfoResponse {

    // The XML element is "return". The underscore only avoids the Java keyword, and propOrder must
    // list _return.
    @XmlElement(name = "return")
    protected SignedCertificateInfoResponse _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link SignedCertificateInfoResponse }
     *     
     */
    public SignedCertificateInfoResponse getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link SignedCertificateInfoResponse }
     *     
     */
    public void setReturn(SignedCertificateInfoResponse value) {
        this._return = value;
    }

}
