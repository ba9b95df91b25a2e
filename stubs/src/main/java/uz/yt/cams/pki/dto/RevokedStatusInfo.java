/*
 * Stand-in for the maker's library (not to be had here).
 */
package uz.yt.cams.pki.dto;

import java.util.Date;

public class RevokedStatusInfo {

    private final Date revocationDate;
    private String crlReason;

    public RevokedStatusInfo(Date revocationDate) {
        this.revocationDate = revocationDate;
    }

    public Date getRevocationDate() {
        return revocationDate;
    }

    public String getCrlReason() {
        return crlReason;
    }

    public void setCrlReason(String crlReason) {
        this.crlReason = crlReason;
    }

}
