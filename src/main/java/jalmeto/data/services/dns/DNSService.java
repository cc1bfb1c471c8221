package jalmeto.data.services.dns;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;
import jalmeto.data.networks.Node;
import jalmeto.data.process.ConstructManager;
import jalmeto.data.services.Service;

/**
* The DNS service represents the DNS service with a configuration.
*/
public class DNSService extends NetworkElement implements Service {

  protected Vector dnsConstructs; // list of service construct objects
  protected DNSBinding bindings; // list of zones managed
  private ConstructManager manager;
  /**
   * Returned as the service name.
   */
  public final static String NAMESPACE = "DNS";

  public DNSService(LAN parent, Node parentNode, ConstructManager manager) {
    super(parent,parentNode);
    this.manager = manager;
    dnsConstructs = new Vector();
    // The bindings object always exists, so exactly one Bindings block is written even when it
    // holds no zones.
    bindings = new DNSBinding(getParentLAN(),this);
  }

  /** Get the service name. */
  public String getServiceName() {
    return NAMESPACE;
  }

  /** Used for informational descriptions. */
  public String toString() { return "DNS Service"; }

  /** Return the service constructs. */
  public Vector getServiceConstructs() { return dnsConstructs; }

  /** Get the service construct manager. */
  public ConstructManager getManager() { return manager; }

  /** SAX callback to handle the start of XML elements. */
  public void startElement(String namespaceURI, String lName, String qName,
                            Attributes atts) throws SAXException {
    // Variables are handled for every start tag before the child checks.
    parseVariables(null,lName,atts);
    if(lName.equals("Bindings")&&state.empty()) {
      // binding for the service
      state.push(lName);
      // Every Bindings element is parsed into the same object, so zones from repeated Bindings
      // elements accumulate.
      bindings.createFromXML(parser,this);
    }
    else if(lName.equals("DNSConstruct")&&state.empty()) {
      // DNS configuration
      state.push(lName);
      DNSConstruct con = new DNSConstruct(getParentLAN(),this,
                                        atts.getValue("name"),
                                        atts.getValue("description"),
                                        manager);
      con.createFromXML(parser,this);
      dnsConstructs.addElement(con);
    }
  }

  /** SAX callback to deal with the end of XML tags. */
  public void endElement(String uri, String name, String qName)
       throws SAXException {
    processTailTag("DNS",uri,name,qName);
  }

  /** Parse a '/'-separated path for this element. */
  public NetworkElement parsePath(String path) {
    Vector index = pathIndexAtLevel("DNS",path);
    if(index!=null) {
      if(index.size()==0) return this;
      // some sub element is indicated
      int idx = ((Integer)index.elementAt(0)).intValue()-1;
      String subPath = (String)index.elementAt(1);
      String level = (String)index.elementAt(2);
      if(idx>=0) {
        if(level.equals("DNSConstruct")&&idx<dnsConstructs.size())
          return((DNSConstruct)dnsConstructs.elementAt(idx)).parsePath(subPath);
        else if(level.equals("Bindings")&&idx==0)
          return bindings.parsePath(subPath);
      }
    }
    return null;
  }

  /** Returns true if the service has all of the data sets required. */
  public boolean validateService() {
    return false;
  }

  /** New service construct. */
  public DNSConstruct newSerConstruct(String name, String description) {
    DNSConstruct sC = createConstruct(name,description);
    dnsConstructs.addElement(sC);
    return sC;
  }

  /** Create but don't link in the DOM tree. */
  public DNSConstruct createConstruct(String name, String description) {
    // The construct is in no list, so toXML does not write it unless a caller adds it.
    return new DNSConstruct(getParentLAN(),this,name,description,manager);
  }

  /** New zone in the bindings. */
  public DNSZone newZone(String name, String type, String file) {
    return bindings.newZone(name,type,file);
  }

  /** Produce the XML tree representation of this object. */
  public void toXML(PrintStream printer, int level,
                    boolean compile, HashMap scope) {
    // Merging before any output lets variables, bindings and constructs all resolve against this
    // service's variables.
    if(compile) { scope = combineVars(scope);}
    doIndent(printer,level);
    printer.println("<dns:DNS>");
    // services variables
    outputXMLVariables(printer,level+1,compile,scope);
    // bindings for the service
    bindings.toXML(printer,level+1,compile,scope);
    Enumeration e = dnsConstructs.elements();
    while(e.hasMoreElements()) {
      ((DNSConstruct)(e.nextElement())).toXML(printer,level+1,compile,scope);
      // A blank line follows each construct.
      printer.println();
    }
    // Two spaces per level, so level 2 gives four spaces.
    for(int p=0; p!=level; ++p) printer.print("  ");
    printer.println("</dns:DNS>");
  }

}
