/*
 * Stand-in for the maker's library (not to be had here): the old line's algorithms are the same
 * EC-GOST ones that uz.yt.pkix.jcajce.provider.YTProvider already names, so there is nothing more
 * to register (registering a name twice would fail).
 */
package uz.yt.pkix.old.jcajce.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class YTProvider {

    public static void configure(BouncyCastleProvider provider) {
    }

}
