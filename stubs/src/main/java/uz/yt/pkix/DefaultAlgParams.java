/*
 * Stand-in for the maker's library (not to be had here): the national algorithms are stood in for
 * by BouncyCastle's EC-GOST (key ECGOST3410, curve GostR3410-2001-CryptoPro-A, signature
 * GOST3411withECGOST3410).
 */
package uz.yt.pkix;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

public class DefaultAlgParams {

    public static final String KEY_ALG = "ECGOST3410";

    public static String getDefaultSignatureAlg(String keyAlgorithm) {
        return KEY_ALG.equals(keyAlgorithm) ? "GOST3411withECGOST3410" : null;
    }

    public static AlgorithmParameterSpec getDefaultKeyParamSpec(String keyAlgorithm) throws NoSuchAlgorithmException {
        if (!KEY_ALG.equals(keyAlgorithm)) {
            throw new NoSuchAlgorithmException(keyAlgorithm);
        }
        return new ECGenParameterSpec("GostR3410-2001-CryptoPro-A");
    }

}
