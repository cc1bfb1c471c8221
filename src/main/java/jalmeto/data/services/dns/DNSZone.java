package jalmeto.data.services.dns;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;

/**
* DNS zone element with name, type and zone file.
*/
public class DNSZone extends NetworkElement {

  public DNSZone(LAN parent, NetworkElement parentNode, String name,
                String type, String file) {
    super(parent,parentNode);
    // Name, type and file are stored as given, so a missing XML attribute is stored as null.
    variables.put("name",name);
    variables.put("type",type);
    variables.put("file",file);
  }

  /** SAX callback to handle the start of XML elements. */
  public void startElement(String namespaceURI, String lName, String qName,
                            Attributes atts) throws SAXException {
    // Zones are empty elements; any child element aborts parsing.
    throw new SAXException("No elements expected within DNS zones! Got "+lName);
  }

  /** SAX callback to deal with the end of XML tags. */
  public void endElement(String uri, String name, String qName)
       throws SAXException {
    processTailTag("Zone",uri,name,qName);
  }

  /** Get the parent HashMap for name mappings. */
  public HashMap getParentMappings() {
    if(parentNode!=null) return parentNode.getParentMappings();
    else return null;
  }

  /** Parse a '/'-separated path for this element. */
  public NetworkElement parsePath(String path) {
    Vector index = pathIndexAtLevel("Zone",path);
    if(index!=null) return this;
    return null;
  }

  /** Write out the zone. */
  public void toXML(PrintStream printer, int level,
                    boolean compile, HashMap scope) {
    // Merging lets the zone's own variables resolve its attributes.
    if(compile) scope = combineVars(scope);
    // The zone is indented one step deeper than the level passed, so callers pass the Bindings
    // level.
    doIndent(printer,level+1);
    printer.println("<dns:Zone name=\""+getStrVar("name",scope)+
                       "\" type=\""+getStrVar("type",scope)+
                       "\" file=\""+getStrVar("file",scope)+
                    "\" />");
  }

}
