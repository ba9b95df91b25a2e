/*
 * Stand-in for the signing client (the user's signing module), not to be had here: signs a file
 * with a PKCS#8 key (0.key) and its certificate, and attaches to the signer a time-stamp token of
 * its signature value from the TSA. Prints the PKCS#7 document in Base64.
 *
 *   SignClient KEY CERT FILE TSA_URL [detached]
 */
package standin;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Base64;

import uz.yt.cams.pki.provider.DefaultTimeStampTokenProvider;
import uz.yt.pkix.DefaultAlgParams;

public class SignClient {

    public static void main(String[] args) throws Exception {
        PrivateKey key = KeyFactory.getInstance(DefaultAlgParams.KEY_ALG, Ca.BC).generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(args[0]).toPath())));
        X509Certificate certificate = new JcaX509CertificateConverter().setProvider(Ca.BC)
                .getCertificate(new X509CertificateHolder(Files.readAllBytes(new File(args[1]).toPath())));
        byte[] data = Files.readAllBytes(new File(args[2]).toPath());
        boolean attached = (args.length < 5) || !args[4].equals("detached");
        System.out.println(Base64.toBase64String(sign(key, certificate, data, new URL(args[3]), attached)));
    }

    public static byte[] sign(PrivateKey key, X509Certificate certificate, byte[] data, URL tsaUrl, boolean attached) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(Ca.BC).build(Ca.SIGNATURE_ALG, key, certificate));
        generator.addCertificates(new JcaCertStore(List.of(certificate)));
        CMSSignedData signedData = generator.generate(new CMSProcessableByteArray(data), attached);
        SignerInformation signer = signedData.getSignerInfos().iterator().next();
        TimeStampToken token = new DefaultTimeStampTokenProvider(Ca.BC, tsaUrl).get(signer.getSignature());
        signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(new Attribute(
                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(token.toCMSSignedData().toASN1Structure()))));
        return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signer)).getEncoded();
    }

}
