package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getCertificateInfoResponse complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCertificateInfoResponse", propOrder = {
    "_return"
})
public class GetCertificateInfoResponse {

    // The XML element is named "return". The Java field carries an underscore only because return
    // is a keyword, and propOrder must list the field name _return.
    @XmlElement(name = "return")
    protected CertificateInfoResponse _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link CertificateInfoResponse }
     *     
     */
    public CertificateInfoResponse getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link CertificateInfoResponse }
     *     
     */
    public void setReturn(CertificateInfoResponse value) {
        this._return = value;
    }

}
