package uz.yt.eimzo.dsv.server.spi.plugin.dto;

/**
 * The status of a certificate as a plugin sees it.
 */
public class CertificateStatusInfo {

    private final boolean active;

    public CertificateStatusInfo(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

}
