package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the uz.yt.eimzo.dsv.server.wsc.old package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Root element names for the four wrapper messages. Their namespace must match package-info
     * and the service interface, or messages will not fit the service's schema.
     */
    private final static QName _GetCertificateInfo_QNAME = new QName("http://webservice.caservices.web.yt.uz/", "getCertificateInfo");
    private final static QName _GetSignedCertificateInfoResponse_QNAME = new QName("http://webservice.caservices.web.yt.uz/", "getSignedCertificateInfoResponse");
    private final static QName _GetCertificateInfoResponse_QNAME = new QName("http://webservice.caservices.web.yt.uz/", "getCertificateInfoResponse");
    private final static QName _GetSignedCertificateInfo_QNAME = new QName("http://webservice.caservices.web.yt.uz/", "getSignedCertificateInfo");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: uz.yt.eimzo.dsv.server.wsc.old
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CertificateInfoResponse }
     * 
     */
    public CertificateInfoResponse createCertificateInfoResponse() {
        // The no-argument factory methods let JAXB create each bound type. The @XmlSeeAlso on the
        // service interface points the runtime to this class.
        return new CertificateInfoResponse();
    }

    /**
     * Create an instance of {@link GetSignedCertificateInfo }
     * 
     */
    public GetSignedCertificateInfo createGetSignedCertificateInfo() {
        return new GetSignedCertificateInfo();
    }

    /**
     * Create an instance of {@link GetCertificateInfo }
     * 
     */
    public GetCertificateInfo createGetCertificateInfo() {
        return new GetCertificateInfo();
    }

    /**
     * Create an instance of {@link GetSignedCertificateInfoResponse }
     * 
     */
    public GetSignedCertificateInfoResponse createGetSignedCertificateInfoResponse() {
        return new GetSignedCertificateInfoResponse();
    }

    /**
     * Create an instance of {@link GetCertificateInfoResponse }
     * 
     */
    public GetCertificateInfoResponse createGetCertificateInfoResponse() {
        return new GetCertificateInfoResponse();
    }

    /**
     * Create an instance of {@link CertificateInfo }
     * 
     */
    public CertificateInfo createCertificateInfo() {
        return new CertificateInfo();
    }

    /**
     * Create an instance of {@link SignedCertificateInfoResponse }
     * 
     */
    public SignedCertificateInfoResponse createSignedCertificateInfoResponse() {
        return new SignedCertificateInfoResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCertificateInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservice.caservices.web.yt.uz/", name = "getCertificateInfo")
    public JAXBElement<GetCertificateInfo> createGetCertificateInfo(GetCertificateInfo value) {
        // Wraps a request as a root element. The null scope makes it a global element, and the
        // QName must match the @XmlElementDecl name above it.
        return new JAXBElement<GetCertificateInfo>(_GetCertificateInfo_QNAME, GetCertificateInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSignedCertificateInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservice.caservices.web.yt.uz/", name = "getSignedCertificateInfoResponse")
    public JAXBElement<GetSignedCertificateInfoResponse> createGetSignedCertificateInfoResponse(GetSignedCertificateInfoResponse value) {
        // Same wrapping for the signed reply. The name here and in @XmlElementDecl must stay
        // identical.
        return new JAXBElement<GetSignedCertificateInfoResponse>(_GetSignedCertificateInfoResponse_QNAME, GetSignedCertificateInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetCertificateInfoResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservice.caservices.web.yt.uz/", name = "getCertificateInfoResponse")
    public JAXBElement<GetCertificateInfoResponse> createGetCertificateInfoResponse(GetCertificateInfoResponse value) {
        // Root element for the plain reply. Its value is the wrapper class, not
        // CertificateInfoResponse directly.
        return new JAXBElement<GetCertificateInfoResponse>(_GetCertificateInfoResponse_QNAME, GetCertificateInfoResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetSignedCertificateInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://webservice.caservices.web.yt.uz/", name = "getSignedCertificateInfo")
    public JAXBElement<GetSignedCertificateInfo> createGetSignedCertificateInfo(GetSignedCertificateInfo value) {
        // Root element for the signed request. serialNumber and nonce stay inside the wrapped
        // value.
        return new JAXBElement<GetSignedCertificateInfo>(_GetSignedCertificateInfo_QNAME, GetSignedCertificateInfo.class, null, value);
    }

}
