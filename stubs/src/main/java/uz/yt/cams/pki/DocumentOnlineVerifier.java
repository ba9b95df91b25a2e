/*
 * Stand-in for the maker's library (not to be had here): verifies each signer of a PKCS#7
 * document, its signature time-stamp (id-aa-signatureTimeStampToken over the signature value), its
 * certificate path at the token's time and its status from the status provider.
 */
package uz.yt.cams.pki;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampToken;

import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class DocumentOnlineVerifier {

    private final Provider provider;
    private final TrustedCertificateProvider trustedCertificateProvider;
    private final CertificateStatusProvder certificateStatusProvder;

    public DocumentOnlineVerifier(Provider provider, TrustedCertificateProvider trustedCertificateProvider, CertificateStatusProvder certificateStatusProvder) {
        this.provider = provider;
        this.trustedCertificateProvider = trustedCertificateProvider;
        this.certificateStatusProvder = certificateStatusProvder;
    }

    public Pkcs7Info verifyPkcs7WithTimeStampAttached(byte[] pkcs7) throws CMSException, IOException, OperatorCreationException, TSPException, CertificateException, ProviderException, NoSuchAlgorithmException {
        CMSSignedData signedData = new CMSSignedData(pkcs7);
        Pkcs7Info info = verify(signedData);
        info.document = (byte[]) signedData.getSignedContent().getContent();
        return info;
    }

    public Pkcs7Info verifyPkcs7WithTimeStampDetached(byte[] pkcs7, byte[] data) throws CMSException, IOException, OperatorCreationException, TSPException, CertificateException, ProviderException, NoSuchAlgorithmException {
        return verify(new CMSSignedData(new CMSProcessableByteArray(data), pkcs7));
    }

    private Pkcs7Info verify(CMSSignedData signedData) throws CMSException, IOException, OperatorCreationException, TSPException, CertificateException, ProviderException, NoSuchAlgorithmException {
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(provider);
        JcaSimpleSignerInfoVerifierBuilder verifiers = new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider);
        List<X509Certificate> certificates = new LinkedList<>(Arrays.asList(trustedCertificateProvider.get(null)));
        for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
            certificates.add(converter.getCertificate(holder));
        }
        Pkcs7Info info = new Pkcs7Info();
        for (SignerInformation signerInfo : signedData.getSignerInfos()) {
            Pkcs7Info.Signer signer = new Pkcs7Info.Signer();
            info.signers.add(signer);
            X509CertificateHolder holder = (X509CertificateHolder) signedData.getCertificates().getMatches(signerInfo.getSID()).iterator().next();
            signer.certificate = converter.getCertificate(holder);
            Attribute signingTime = attribute(signerInfo.getSignedAttributes(), CMSAttributes.signingTime);
            if (signingTime != null) {
                signer.signingTime = Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate();
            }
            try {
                signer.signatureVerified = signerInfo.verify(verifiers.build(holder));
            } catch (CMSException ex) {
                signer.signatureVerified = false;
            }

            Date pathDate = (signer.signingTime == null) ? new Date() : signer.signingTime;
            Attribute tstAttribute = attribute(signerInfo.getUnsignedAttributes(), PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            if (tstAttribute != null) {
                TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(tstAttribute.getAttrValues().getObjectAt(0)));
                signer.timeStampTime = token.getTimeStampInfo().getGenTime();
                pathDate = signer.timeStampTime;
                X509CertificateHolder tsa = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next();
                try {
                    token.validate(verifiers.build(tsa));
                    signer.timeStampVerified = Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(), MessageDigest.getInstance("GOST3411", provider).digest(signerInfo.getSignature()));
                } catch (TSPException ex) {
                    signer.timeStampVerified = false;
                }
            }

            try {
                CertificatePathBuilderValidator validator = new CertificatePathBuilderValidator(provider, trustedCertificateProvider);
                validator.buildCertPath(signer.certificate, certificates, pathDate);
                validator.validateCertPath();
                signer.certificatePathVerified = true;
            } catch (Exception ex) {
                signer.certificatePathError = ex.getMessage();
            }

            X509Certificate[] issuers = trustedCertificateProvider.get(new CertificateMatch(signer.certificate.getIssuerX500Principal().getName(), null));
            signer.status = new CertificateIdInfo((issuers.length == 0) ? null : issuers[0], signer.certificate);
            if (issuers.length == 0) {
                signer.status.setException(new ProviderException("Сертификат издателя не найден"));
            } else {
                certificateStatusProvder.check(signer.status);
            }
        }
        return info;
    }

    private static Attribute attribute(AttributeTable table, org.bouncycastle.asn1.ASN1ObjectIdentifier oid) {
        return (table == null) ? null : table.get(oid);
    }

}
