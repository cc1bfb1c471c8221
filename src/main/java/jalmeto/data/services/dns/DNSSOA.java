/*
 * Represents one SOA block, either forward or reverse. Its header fields are kept in the inherited
 * variables map under keys that match the XML attribute names, and the direction is stored as an
 * Integer under "type". While parsing, each top-level record tag inside the block becomes a
 * ResourceRec appended to an ordered list. NS is accepted in both directions, PTR only in reverse
 * SOAs, and A, CNAME, TXT, SRV and MX only in forward ones. toXML writes the header attributes,
 * then the function output, then the records, and closes with the tag that matches the direction.
 */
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
* SOA data element for a DNS service.
*/
public class DNSSOA extends NetworkElement {

  /**
   * Direction codes kept under "type". They choose which tag names are used for parsing, path
   * lookup and output.
   */
  public final static int FORWARD = 0;
  public final static int REVERSE = 1;

  /**
   * Records in the order they were added. toXML writes them in this order, one level deeper than
   * the SOA tag.
   */
  private Vector resourceRecords;  // list of resource records

  public DNSSOA(LAN parent, NetworkElement parentNode, int type,
                String match, String primaryns, String adminmail) {
    // The defaults are an empty file, serial "1", refresh "10800", retry "3600", expire "604800"
    // and min_ttl "86400", all held as strings.
    this(parent, parentNode, type, match, primaryns, adminmail, "","1",
         "10800","3600","604800","86400");
  }

  public DNSSOA(LAN parent, NetworkElement parentNode, int type,
                String match, String primaryns, String adminmail,
                String file, String serial, String refresh,
                String retry, String expire, String minttl) {
    super(parent,parentNode);
    // The direction is stored as an Integer and read back with getIntVar. All other fields are
    // stored as the given strings, which may be null when they come from absent XML attributes.
    variables.put("type",new Integer(type));
    variables.put("match",match);
    variables.put("primaryns",primaryns);
    variables.put("adminmail",adminmail);
    variables.put("file",file);
    variables.put("serial",serial);
    variables.put("refresh",refresh);
    variables.put("retry",retry);
    variables.put("expire",expire);
    variables.put("min_ttl",minttl);
    resourceRecords = new Vector();
  }

  /** Return a vector of resource records. */
  public Vector getResourceRecords() {
    return resourceRecords;
  }

  /** SAX callback to handle the start of XML elements. */
  public void startElement(String namespaceURI, String lName, String qName,
                            Attributes atts) throws SAXException {
    // Every start tag is offered to processFunction first, before the record checks.
    processFunction(lName,atts);
    // A record is created only while the state stack is empty. A tag in the wrong direction, such
    // as PTR in a forward SOA, or an unknown name, is ignored without an error.
    if(lName.equals("NS")&&state.empty()) {
      // name server start
      state.push(lName);
      // Only match and target are read from a record tag; MX additionally reads priority. The SOA
      // never passes the parser to a record.
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.NS,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      resourceRecords.addElement(rec);
    }
    else if(lName.equals("A")&&state.empty()&&
            (getIntVar("type")==DNSSOA.FORWARD)) {
      // address
      state.push(lName);
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.A,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      resourceRecords.addElement(rec);
    }
    else if(lName.equals("CNAME")&&state.empty()&&
            (getIntVar("type")==DNSSOA.FORWARD)) {
      // alias
      state.push(lName);
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.CNAME,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      resourceRecords.addElement(rec);
    }
    else if(lName.equals("PTR")&&state.empty()&&
            (getIntVar("type")==DNSSOA.REVERSE)) {
      // pointer
      state.push(lName);
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.PTR,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      resourceRecords.addElement(rec);
    }
    else if(lName.equals("TXT")&&state.empty()&&
            (getIntVar("type")==DNSSOA.FORWARD)) {
      // generic text
      state.push(lName);
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.TXT,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      resourceRecords.addElement(rec);
    }
    else if(lName.equals("SRV")&&state.empty()&&
            (getIntVar("type")==DNSSOA.FORWARD)) {
      // service location
      state.push(lName);
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.SRV,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      resourceRecords.addElement(rec);
    }
    else if(lName.equals("MX")&&state.empty()&&
            (getIntVar("type")==DNSSOA.FORWARD)) {
      // mail exchanger
      state.push(lName);
      ResourceRec rec = new ResourceRec(getParentLAN(),this,ResourceRec.MX,
                                        atts.getValue("match"),
                                        atts.getValue("target"));
      // Priority goes straight into the record's variable map after construction.
      // ResourceRec.toXML reads it back only for MX records.
      rec.getVariables().put("priority",atts.getValue("priority"));
      resourceRecords.addElement(rec);
    }
  }

  /** SAX callback to deal with the end of XML tags. */
  public void endElement(String uri, String name, String qName)
       throws SAXException {
    // Only the end tag that matches this SOA's own direction completes parsing. Any other end tag,
    // including a record's, goes to processTailTag.
    if((name.equals("ForwardSOA")&&(getIntVar("type")==DNSSOA.FORWARD))||
       (name.equals("ReverseSOA")&&(getIntVar("type")==DNSSOA.REVERSE)))
        parsingComplete(uri,name,qName);
    else processTailTag(null,uri,name,qName);
  }

  /** Get the parent HashMap for name mappings. */
  public HashMap getParentMappings() {
    // Name mappings come from the parent chain; without a parent, the result is null.
    if(parentNode!=null) return parentNode.getParentMappings();
    else return null;
  }

  /** Parse a '/'-separated path for this element. */
  public NetworkElement parsePath(String path) {
    Vector index = null;
    // The level name depends on the direction, so a forward SOA never matches a ReverseSOA path
    // step.
    if(getIntVar("type")==DNSSOA.FORWARD)
      index = pathIndexAtLevel("ForwardSOA",path);
    else
      index = pathIndexAtLevel("ReverseSOA",path);
    if(index!=null) {
      // Any match returns this SOA, even one carrying a child index, so individual records cannot
      // be reached by path.
      return this;
    }
    return null;
  }

  /** Add a new resource record to this SOA. */
  public ResourceRec newResRec(int type, String match, String target) {
    // Unlike the parser, this method does not check the type code against the SOA's direction. For
    // example, a PTR can be added to a forward SOA here.
    ResourceRec resRec = new ResourceRec(getParentLAN(),this,type,match,target);
    resourceRecords.addElement(resRec);
    return resRec;
  }

  /** Output as XML. */
  public void toXML(PrintStream printer, int level,
                    boolean compile, HashMap scope) {
    doIndent(printer,level);
    // A type that is neither FORWARD nor REVERSE prints no opening element name, but the
    // attributes below are still written.
    switch(getIntVar("type")) {
      case DNSSOA.FORWARD: printer.print("<dns:ForwardSOA"); break;
      case DNSSOA.REVERSE: printer.print("<dns:ReverseSOA"); break;
    }
    // Each header field is written as an attribute resolved against the scope. The extra newline
    // leaves a blank line after the opening tag.
    printer.println(" match=\""+getStrVar("match",scope)+
      "\" primaryns=\""+getStrVar("primaryns",scope)+
      "\" adminmail=\""+getStrVar("adminmail",scope)+
      "\" file=\""+getStrVar("file",scope)+
      "\" serial=\""+getStrVar("serial",scope)+
      "\" refresh=\""+getStrVar("refresh",scope)+
      "\" retry=\""+getStrVar("retry",scope)+
      "\" expire=\""+getStrVar("expire",scope)+
      "\" min_ttl=\""+getStrVar("min_ttl",scope)+"\">\n");
    // output the function
    outputFunction(printer,level,compile,scope);
    // output the resource records
    Enumeration e = resourceRecords.elements();
    // Each record receives the same compile flag and scope as the SOA.
    while(e.hasMoreElements()) {
      ResourceRec rec = (ResourceRec)e.nextElement();
      rec.toXML(printer,level+1,compile,scope);
    }
    // write out the closing tag
    doIndent(printer,level);
    // The closing tag uses the same direction switch as the opening tag, so the pair always
    // matches.
    switch(getIntVar("type")) {
      case DNSSOA.FORWARD: printer.println("</dns:ForwardSOA>"); break;
      case DNSSOA.REVERSE: printer.println("</dns:ReverseSOA>"); break;
    }
  }

}
