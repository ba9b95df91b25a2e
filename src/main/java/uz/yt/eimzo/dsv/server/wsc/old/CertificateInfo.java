package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for certificateInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certificateInfo", propOrder = {
    "certificatePem",
    "status",
    "statusDate"
})
public class CertificateInfo {

    // Fields are bound directly, so each field name is also its XML element name. The element
    // order is fixed by propOrder: certificatePem, status, statusDate. Renaming a field without
    // updating propOrder makes JAXB reject the class.
    protected String certificatePem;
    protected CertificateStatus status;
    // Bound as xs:dateTime. A null value leaves the element out of the marshalled XML.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar statusDate;

    /**
     * Gets the value of the certificatePem property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCertificatePem() {
        return certificatePem;
    }

    /**
     * Sets the value of the certificatePem property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCertificatePem(String value) {
        this.certificatePem = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link CertificateStatus }
     *     
     */
    public CertificateStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link CertificateStatus }
     *     
     */
    public void setStatus(CertificateStatus value) {
        this.status = value;
    }

    /**
     * Gets the value of the statusDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStatusDate() {
        return statusDate;
    }

    /**
     * Sets the value of the statusDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStatusDate(XMLGregorianCalendar value) {
        this.statusDate = value;
    }

}
