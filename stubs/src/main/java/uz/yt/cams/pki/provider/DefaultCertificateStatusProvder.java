/*
 * Stand-in for the maker's library (not to be had here): an OCSP client. The responder's URL comes
 * from the certificate's authority information access; the response must carry the request's
 * nonce and be signed by the issuer or by a responder certificate that the issuer signed.
 */
package uz.yt.cams.pki.provider;

import java.math.BigInteger;
import java.net.URL;
import java.security.PrivateKey;
import java.security.Provider;
import java.util.List;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.dto.RevokedStatusInfo;
import uz.yt.cams.pki.exception.ProviderException;

public class DefaultCertificateStatusProvder implements CertificateStatusProvder {

    private final Provider provider;

    /**
     * The server builds this without client credentials, so requests go unsigned.
     */
    public DefaultCertificateStatusProvder(Provider provider, TrustedCertificateProvider trustedCertificateProvider, X509CertificateHolder clientCertificate, PrivateKey clientKey) {
        this.provider = provider;
    }

    @Override
    public void check(List<CertificateIdInfo> certIds) {
        for (CertificateIdInfo certId : certIds) {
            check(certId);
        }
    }

    @Override
    public void check(CertificateIdInfo certId) {
        try {
            X509CertificateHolder subject = new X509CertificateHolder(certId.getSubjectCertificate().getEncoded());
            String ocspUrl = null;
            AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(subject.getExtensions());
            for (AccessDescription ad : (aia == null) ? new AccessDescription[0] : aia.getAccessDescriptions()) {
                if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp) && (ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier)) {
                    ocspUrl = ad.getAccessLocation().getName().toString();
                }
            }
            if (ocspUrl == null) {
                throw new ProviderException("В сертификате нет адреса службы OCSP");
            }
            BasicOCSPResp response = check(new X509CertificateHolder(certId.getIssuerCertificate().getEncoded()), new BigInteger[]{subject.getSerialNumber()}, ocspUrl);
            CertificateStatus status = response.getResponses()[0].getCertStatus();
            certId.setStatusValid(status == CertificateStatus.GOOD);
            if (status instanceof RevokedStatus) {
                RevokedStatus revoked = (RevokedStatus) status;
                RevokedStatusInfo rsi = new RevokedStatusInfo(revoked.getRevocationTime());
                if (revoked.hasRevocationReason()) {
                    rsi.setCrlReason(CRLReason.lookup(revoked.getRevocationReason()).toString());
                }
                certId.setRevokedStatusInfo(rsi);
            } else if (status != CertificateStatus.GOOD) {
                certId.setException(new ProviderException("Состояние сертификата неизвестно"));
            }
        } catch (Exception ex) {
            certId.setStatusValid(false);
            certId.setException(ex);
        }
    }

    @Override
    public BasicOCSPResp check(X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumber, String ocspUrl) throws ProviderException {
        try {
            DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
            OCSPReqBuilder builder = new OCSPReqBuilder();
            for (BigInteger serialNumber : subjectSerialNumber) {
                builder.addRequest(new CertificateID(sha1, issuerCertificate, serialNumber));
            }
            Extension nonce = new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false,
                    new DEROctetString(new BigInteger(128, DefaultTimeStampTokenProvider.RANDOM).toByteArray()));
            builder.setRequestExtensions(new Extensions(nonce));

            OCSPResp response = new OCSPResp(DefaultTimeStampTokenProvider.post(new URL(ocspUrl), "application/ocsp-request", builder.build().getEncoded()));
            if (response.getStatus() != OCSPResp.SUCCESSFUL) {
                throw new ProviderException("OCSP: " + response.getStatus());
            }
            BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
            if (!nonce.equals(basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce))) {
                throw new ProviderException("OCSP: ошибочный ответ (nonce)");
            }
            JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder().setProvider(provider);
            X509CertificateHolder signer = issuerCertificate;
            if (basic.getCerts().length > 0) {
                signer = basic.getCerts()[0];
                if (!signer.isSignatureValid(verifiers.build(issuerCertificate))) {
                    throw new ProviderException("OCSP: сертификат службы не выдан издателем");
                }
            }
            if (!basic.isSignatureValid(verifiers.build(signer))) {
                throw new ProviderException("OCSP: подпись ответа недействительна");
            }
            return basic;
        } catch (ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ProviderException(ex.getMessage(), ex);
        }
    }

}
