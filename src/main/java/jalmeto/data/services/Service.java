package jalmeto.data.services;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

import jalmeto.data.networks.NetworkElement;

/**
 *
 *  Interface which provides methods
 *  to access Service data.
 *
 */

public interface Service {
	/**
	 *   Imports a Service Definition from XML.
	 **/
	public void createFromXML(XMLReader parser, ContentHandler importer);

	/**
	 * Implementations must also extend NetworkElement, because ServiceTranslator casts a Service
	 * to it to write its XML.
	 */
	public NetworkElement parsePath(String path);

	public String getServiceName();
}
