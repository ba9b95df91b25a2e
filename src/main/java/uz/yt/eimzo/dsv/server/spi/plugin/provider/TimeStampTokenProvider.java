package uz.yt.eimzo.dsv.server.spi.plugin.provider;

import uz.yt.eimzo.dsv.server.spi.plugin.exception.ProviderException;

/**
 * A time-stamp token (its encoded bytes) for the given data.
 */
public interface TimeStampTokenProvider {

    byte[] get(byte[] data) throws ProviderException;

}
