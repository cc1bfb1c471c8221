package jalmeto.data.services.dns;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;

/**
* DNS Bindings element. Contains a set of DNS zones.
*/
public class DNSBinding extends NetworkElement {

  private Vector dnsZones; // zone sequence

  public DNSBinding(LAN parent, NetworkElement parentNode) {
    super(parent,parentNode);
    dnsZones = new Vector();
  }

  /** SAX callback to handle the start of XML elements. */
  public void startElement(String namespaceURI, String lName, String qName,
                            Attributes atts) throws SAXException {
    // A Zone is taken only when no child is open; pushing its name before the parser is handed to
    // the zone marks it as open.
    if(lName.equals("Zone") && state.empty()) {
      // zone definition
      state.push(lName);
      DNSZone zone = new DNSZone(getParentLAN(),this,
                                 atts.getValue("name"),
                                 atts.getValue("type"),
                                 atts.getValue("file"));
      zone.createFromXML(parser,this);
      dnsZones.addElement(zone);
    }
  }

  /** SAX callback to deal with the end of XML tags. */
  public void endElement(String uri, String name, String qName)
       throws SAXException {
    processTailTag("Bindings",uri,name,qName);
  }

  /** Get the parent HashMap for name mappings. */
  public HashMap getParentMappings() {
    if(parentNode!=null) return parentNode.getParentMappings();
    else return null;
  }

  /** Parse a '/'-separated path for this element. */
  public NetworkElement parsePath(String path) {
    Vector index = pathIndexAtLevel("Bindings",path);
    if(index!=null) {
      if(index.size()==0) return this;
      // some sub element is indicated
      int idx = ((Integer)index.elementAt(0)).intValue()-1;
      String subPath = (String)index.elementAt(1);
      String level = (String)index.elementAt(2);
      // A non-Zone level, position 0 or a position past the last zone falls through to null.
      if((idx>=0)&&(level.equals("Zone")&&(idx<dnsZones.size())))
        return((DNSZone)dnsZones.elementAt(idx)).parsePath(subPath);
    }
    return null;
  }

  /** Generate a new zone to be exported. */
  public DNSZone newZone(String name, String type, String file) {
    // The zone is appended, so it is written after any zones read from XML.
    DNSZone zone = new DNSZone(getParentLAN(),this,name,type,file);
    dnsZones.addElement(zone);
    return zone;
  }

  /** Output as XML. */
  public void toXML(PrintStream printer, int level,
                    boolean compile, HashMap scope) {
    doIndent(printer,level);
    printer.println("<dns:Bindings>");
    Enumeration e = dnsZones.elements();
    while(e.hasMoreElements()) {
      DNSZone zone = (DNSZone)e.nextElement();
      // Zones get the same level as the Bindings tag because DNSZone.toXML indents one step deeper
      // itself.
      zone.toXML(printer,level,compile,scope);
    }
    doIndent(printer,level);
    printer.println("</dns:Bindings>\n");
  }

}
