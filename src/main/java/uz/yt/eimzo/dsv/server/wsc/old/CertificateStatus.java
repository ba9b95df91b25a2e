/*
 * JAXB maps the schema enum certificateStatus to these constants, matching each XML value by name.
 */
package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for certificateStatus.
 * 
 */
@XmlType(name = "certificateStatus")
@XmlEnum
public enum CertificateStatus {

    ACTIVE,
    SUSPENDED,
    REVOKED;

}
