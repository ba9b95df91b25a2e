/*
 * SOAP client contract for the certificate status service, with two operations that look up a
 * certificate by serial number. The JAX-WS annotations wrap each call's parameters in a request
 * wrapper class and unwrap the result from the response wrapper's return element. XmlSeeAlso
 * points JAXB at ObjectFactory, so those wrapper elements can be bound.
 */
package uz.yt.eimzo.dsv.server.wsc.old;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://webservice.caservices.web.yt.uz/", name = "OnlineCertificateStatusService")
@XmlSeeAlso({ObjectFactory.class})
public interface OnlineCertificateStatusService {

    // The serial number travels inside a GetCertificateInfo element, and the
    // CertificateInfoResponse is taken from the return element of GetCertificateInfoResponse.
    @WebMethod
    @RequestWrapper(localName = "getCertificateInfo", targetNamespace = "http://webservice.caservices.web.yt.uz/", className = "uz.yt.eimzo.dsv.server.wsc.old.GetCertificateInfo")
    @ResponseWrapper(localName = "getCertificateInfoResponse", targetNamespace = "http://webservice.caservices.web.yt.uz/", className = "uz.yt.eimzo.dsv.server.wsc.old.GetCertificateInfoResponse")
    @WebResult(targetNamespace = "")
    public CertificateInfoResponse getCertificateInfo(
        @WebParam(name = "serialNumber", targetNamespace = "")
        java.lang.Long serialNumber
    );

    // Sends the serial number together with a nonce. The result type also carries a nonce, a
    // signature, the signer certificate's serial number and URL, and a time stamp.
    @WebMethod
    @RequestWrapper(localName = "getSignedCertificateInfo", targetNamespace = "http://webservice.caservices.web.yt.uz/", className = "uz.yt.eimzo.dsv.server.wsc.old.GetSignedCertificateInfo")
    @ResponseWrapper(localName = "getSignedCertificateInfoResponse", targetNamespace = "http://webservice.caservices.web.yt.uz/", className = "uz.yt.eimzo.dsv.server.wsc.old.GetSignedCertificateInfoResponse")
    @WebResult(targetNamespace = "")
    public SignedCertificateInfoResponse getSignedCertificateInfo(
        @WebParam(name = "serialNumber", targetNamespace = "")
        java.lang.Long serialNumber,
        @WebParam(name = "nonce", targetNamespace = "")
        java.lang.Long nonce
    );
}
