/*
 * Stand-in for the maker's library (not to be had here): registers the national algorithm names
 * that the code asks for as aliases of BouncyCastle's EC-GOST algorithms.
 */
package uz.yt.pkix.jcajce.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class YTProvider {

    public static void configure(BouncyCastleProvider provider) {
        provider.addAlgorithm("Alg.Alias.Signature.OZDST_1092_2009_1", "GOST3411WITHECGOST3410");
    }

}
