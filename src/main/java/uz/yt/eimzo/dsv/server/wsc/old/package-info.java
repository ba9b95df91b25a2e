/**
 * Sets the default XML namespace for this package's JAXB types.
 */
@XmlSchema(namespace = "http://webservice.caservices.web.yt.uz/")
package uz.yt.eimzo.dsv.server.wsc.old;

import javax.xml.bind.annotation.XmlSchema;
