/*
 * Client-side JAX-WS service for the certificate status service, which hands out typed proxies for
 * its single port. A static initializer resolves the default WSDL location once per class load.
 * The no-argument constructor uses that location and the fixed service name, and the other
 * constructor lets a caller supply both. Either port getter then binds a proxy of the
 * OnlineCertificateStatusService interface to the fixed port name.
 */
package uz.yt.eimzo.dsv.server.wsc.old;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "OnlineCertificateStatusService", 
                  wsdlLocation = "http://ca-services.example/CAServices/OnlineCertificateStatusService?wsdl",
                  targetNamespace = "http://webservice.caservices.web.yt.uz/") 
public class OnlineCertificateStatusService_Service extends Service {

    /**
     * Stays null if the URL in the static block cannot be built.
     */
    private final static URL ONLINECERTIFICATESTATUSSERVICE_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(OnlineCertificateStatusService_Service.class.getName());

    static {
        URL url = null;
        try {
            // The WSDL address is absolute, so java.net.URL ignores this base when it resolves the
            // address below.
            URL baseUrl = OnlineCertificateStatusService_Service.class.getResource(".");
            url = new URL(baseUrl, "http://ca-services.example/CAServices/OnlineCertificateStatusService?wsdl");
        } catch (MalformedURLException e) {
            // On failure, both the message and the exception text are logged, and the location is
            // left null.
            logger.warning("Failed to create URL for the wsdl Location: 'http://ca-services.example/CAServices/OnlineCertificateStatusService?wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        ONLINECERTIFICATESTATUSSERVICE_WSDL_LOCATION = url;
    }

    public OnlineCertificateStatusService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses the WSDL location resolved once at class load and the service name from the service's
     * namespace.
     */
    public OnlineCertificateStatusService_Service() {
        super(ONLINECERTIFICATESTATUSSERVICE_WSDL_LOCATION,
                new QName("http://webservice.caservices.web.yt.uz/", "OnlineCertificateStatusService"));
    }

    /**
     *
     * @return
     *     returns OnlineCertificateStatusService
     */
    @WebEndpoint(name = "OnlineCertificateStatusServicePort")
    public OnlineCertificateStatusService getOnlineCertificateStatusServicePort() {
        // Returns a proxy for the port name that is declared in the WSDL under this namespace.
        return super.getPort(new QName("http://webservice.caservices.web.yt.uz/", "OnlineCertificateStatusServicePort"),
                OnlineCertificateStatusService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns OnlineCertificateStatusService
     */
    @WebEndpoint(name = "OnlineCertificateStatusServicePort")
    public OnlineCertificateStatusService getOnlineCertificateStatusServicePort(WebServiceFeature... features) {
        // Same as the getter above, with the given features applied to the proxy; any supported
        // features that are not passed keep their defaults.
        return super.getPort(new QName("http://webservice.caservices.web.yt.uz/", "OnlineCertificateStatusServicePort"),
                OnlineCertificateStatusService.class, features);
    }

}
