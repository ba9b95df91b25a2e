/*
 * JAXB binding of the schema enum responseStatus; each XML value is spelled as its constant name.
 */
package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for responseStatus.
 * 
 */
@XmlType(name = "responseStatus")
@XmlEnum
public enum ResponseStatus {

    SUCCESSFUL,
    CERTIFICATE_NOT_FOUND;

}
