/*
 * Stand-in for the outside servers, not to be had here: one process on 127.0.0.1 serving the TSA
 * (RFC 3161 over HTTP, /tsa), the OCSP responder (/ocsp) and the online certificate status service
 * (SOAP, /CAServices/OnlineCertificateStatusService, its responder certificate as PEM at
 * /responder.pem), all from the CA stand-in's records in DIR.
 *
 *   Services DIR [PORT]     (port 8090 by default)
 *
 * The server reaches the status service's fixed WSDL address through this process as its HTTP
 * proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.jws.WebService;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.ws.Endpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.dsv.server.wsc.old.CertificateInfo;
import uz.yt.eimzo.dsv.server.wsc.old.CertificateInfoResponse;
import uz.yt.eimzo.dsv.server.wsc.old.OnlineCertificateStatusService;
import uz.yt.eimzo.dsv.server.wsc.old.ResponseStatus;
import uz.yt.eimzo.dsv.server.wsc.old.SignedCertificateInfoResponse;

/**
 * Answers TSA, OCSP and status-service requests from the records that Ca keeps. Certificates, keys
 * and statuses are read from the folder on each request, so a mark made after start shows in the
 * next answer. A handler that throws answers HTTP 500, with the exception's text as the body.
 */
public class Services {

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), (args.length > 1) ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Services stand-in started");
    }

    public static HttpServer start(File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tsa", exchange -> answer(exchange, "application/timestamp-reply", () -> tsa(dir, exchange.getRequestBody().readAllBytes())));
        server.createContext("/ocsp", exchange -> answer(exchange, "application/ocsp-response", () -> ocsp(dir, exchange.getRequestBody().readAllBytes())));
        server.createContext("/responder.pem", exchange -> answer(exchange, "application/x-pem-file", () -> pem(Ca.cert(dir, "responder")).getBytes()));
        Endpoint.create(new StatusService(dir, "http://127.0.0.1:" + port + "/responder.pem"))
                .publish(server.createContext("/CAServices/OnlineCertificateStatusService"));
        server.start();
        return server;
    }

    private interface Body {
        byte[] get() throws Exception;
    }

    private static void answer(HttpExchange exchange, String contentType, Body body) throws IOException {
        byte[] bytes;
        try {
            bytes = body.get();
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, bytes.length);
        } catch (Exception ex) {
            bytes = String.valueOf(ex).getBytes();
            exchange.sendResponseHeaders(500, bytes.length);
        }
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] tsa(File dir, byte[] request) throws Exception {
        X509Certificate tsaCertificate = Ca.cert(dir, "tsa");
        TimeStampTokenGenerator generator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().setProvider(Ca.BC).build(Ca.SIGNATURE_ALG, Ca.key(dir, "tsa"), tsaCertificate),
                new JcaDigestCalculatorProviderBuilder().build().get(org.bouncycastle.cert.ocsp.CertificateID.HASH_SHA1),
                new ASN1ObjectIdentifier("1.2.860.3.2.1"));
        generator.addCertificates(new JcaCertStore(List.of(tsaCertificate)));
        // The token's serial comes from System.nanoTime and its time from this JVM's clock, not
        // from the request.
        return new TimeStampResponseGenerator(generator, TSPAlgorithms.ALLOWED)
                .generate(new TimeStampRequest(request), BigInteger.valueOf(System.nanoTime()), new Date()).getEncoded();
    }

    private static byte[] ocsp(File dir, byte[] request) throws Exception {
        OCSPReq ocspReq = new OCSPReq(request);
        X509CertificateHolder responder = new X509CertificateHolder(Ca.cert(dir, "ocsp").getEncoded());
        BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(responder.getSubject()));
        for (Req req : ocspReq.getRequestList()) {
            String[] status = Ca.status(dir, req.getCertID().getSerialNumber());
            // A serial with no issued certificate gives unknown. A REVOKED mark gives the reason
            // keyCompromise and any other mark gives certificateHold, each dated with the
            // millisecond time stored when it was marked.
            CertificateStatus certStatus = (status == null) ? new UnknownStatus()
                    : status[0].equals("ACTIVE") ? CertificateStatus.GOOD
                    : new RevokedStatus(new Date(Long.parseLong(status[1])), status[0].equals("REVOKED") ? CRLReason.keyCompromise : CRLReason.certificateHold);
            builder.addResponse(req.getCertID(), certStatus);
        }
        if (ocspReq.hasExtensions()) {
            builder.setResponseExtensions(new Extensions(ocspReq.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce)));
        }
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                new JcaContentSignerBuilder(Ca.SIGNATURE_ALG).setProvider(Ca.BC).build(Ca.key(dir, "ocsp")),
                new X509CertificateHolder[]{responder}, new Date())).getEncoded();
    }

    private static String pem(Object object) throws IOException {
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(sw)) {
            writer.writeObject(object);
        }
        return sw.toString();
    }

    @WebService(endpointInterface = "uz.yt.eimzo.dsv.server.wsc.old.OnlineCertificateStatusService",
            targetNamespace = "http://webservice.caservices.web.yt.uz/",
            serviceName = "OnlineCertificateStatusService", portName = "OnlineCertificateStatusServicePort")
    public static class StatusService implements OnlineCertificateStatusService {

        private final File dir;
        private final String responderUrl;

        public StatusService(File dir, String responderUrl) {
            this.dir = dir;
            this.responderUrl = responderUrl;
        }

        @Override
        public CertificateInfoResponse getCertificateInfo(Long serialNumber) {
            try {
                CertificateInfoResponse response = new CertificateInfoResponse();
                String[] status = Ca.status(dir, BigInteger.valueOf(serialNumber));
                if (status == null) {
                    response.setStatus(ResponseStatus.CERTIFICATE_NOT_FOUND);
                    return response;
                }
                CertificateInfo info = new CertificateInfo();
                info.setCertificatePem(pem(Ca.cert(dir, "issued/" + serialNumber)));
                info.setStatus(uz.yt.eimzo.dsv.server.wsc.old.CertificateStatus.valueOf(status[0]));
                if (!status[0].equals("ACTIVE")) {
                    GregorianCalendar date = new GregorianCalendar();
                    date.setTimeInMillis(Long.parseLong(status[1]));
                    info.setStatusDate(DatatypeFactory.newInstance().newXMLGregorianCalendar(date));
                }
                response.setInfo(info);
                response.setStatus(ResponseStatus.SUCCESSFUL);
                return response;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * Signed as the server checks it: the GOST 34.11 digest of the fields, then
         * OZDST_1092_2009_1 over that digest.
         */
        @Override
        public SignedCertificateInfoResponse getSignedCertificateInfo(Long serialNumber, Long nonce) {
            try {
                SignedCertificateInfoResponse signed = new SignedCertificateInfoResponse();
                CertificateInfoResponse response = getCertificateInfo(serialNumber);
                X509Certificate responder = Ca.cert(dir, "responder");
                signed.setCertificateInfoResponse(response);
                signed.setNonce(nonce);
                signed.setTimeStamp(String.valueOf(System.currentTimeMillis()));
                signed.setSignerCertificateSerialNumber(responder.getSerialNumber().longValue());
                signed.setSignerCertificateURL(responderUrl);

                // The signed text is, in this order: the nonce in braces when one is given, the
                // timestamp, the response status, then the certificate status and its PEM, each in
                // braces, only when info is present. For an unknown serial, only the nonce,
                // timestamp and CERTIFICATE_NOT_FOUND go in.
                StringBuilder fields = new StringBuilder();
                if (nonce != null) {
                    fields.append("{").append(nonce).append("}");
                }
                fields.append(signed.getTimeStamp()).append(response.getStatus());
                if (response.getInfo() != null) {
                    fields.append("{").append(response.getInfo().getStatus()).append("}");
                    fields.append("{").append(response.getInfo().getCertificatePem()).append("}");
                }
                // getBytes without a charset uses the platform default encoding, so the digest
                // depends on it when the PEM or status text holds non-ASCII characters.
                byte[] message = fields.toString().getBytes();
                GOST3411Digest digest = new GOST3411Digest();
                digest.update(message, 0, message.length);
                byte[] dig = new byte[digest.getDigestSize()];
                digest.doFinal(dig, 0);
                Signature signature = Signature.getInstance("OZDST_1092_2009_1", Ca.BC);
                signature.initSign(Ca.key(dir, "responder"));
                signature.update(dig);
                signed.setSignature(Base64.toBase64String(signature.sign()));
                return signed;
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

}
