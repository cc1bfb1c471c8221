/*
 * Holds one DNS record: its kind code, match and target are kept in the variables map. The record
 * is a leaf, so any start or end element delivered to it raises a SAXException. toXML writes it as
 * a single self-closing tag named after the kind, adding a priority attribute only for MX records
 * that have one assigned.
 */
package jalmeto.data.services.dns;

import java.io.PrintStream;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;

/**
* DNS resource record.
*/
public class ResourceRec extends NetworkElement {

  /**
   * The codes run from 1 to 7, and each one selects exactly one element name in toXML.
   */
  public final static int NS=1;
  public final static int A=2;
  public final static int CNAME=3;
  public final static int PTR=4;
  public final static int MX=5;
  public final static int TXT=6;
  public final static int SRV=7;

  public ResourceRec(LAN parent, NetworkElement parentNode, int type,
                     String match, String target) {
    super(parent,parentNode);
    variables.put("type",new Integer(type));
    variables.put("match",match);
    variables.put("target",target);
  }

  /** SAX callback to handle the start of XML elements. */
  public void startElement(String namespaceURI, String lName, String qName,
                            Attributes atts) throws SAXException {
    // The parent SOA builds records from its own start tags, so any element nested inside a record
    // is rejected.
    throw new SAXException("No elements expected within resource records! "+
      "Got "+lName);
  }

  /** SAX callback to deal with the end of XML tags. */
  public void endElement(String uri, String name, String qName)
       throws SAXException {
    // An end tag is rejected too, so a record can never complete parsing on its own.
    throw new SAXException("No elements expected within resource records! "+
      "Got "+name);
  }

  /** Output as XML. */
  public void toXML(PrintStream printer, int level,
                    boolean compile, HashMap scope) {
    doIndent(printer,level);
    // An unknown code prints no opening text, which leaves the attributes without an element name.
    switch(getIntVar("type")) {
      case NS: printer.print("<dns:NS match=\""); break;
      case A: printer.print("<dns:A match=\""); break;
      case CNAME: printer.print("<dns:CNAME match=\""); break;
      case PTR: printer.print("<dns:PTR match=\""); break;
      case MX: printer.print("<dns:MX match=\""); break;
      case TXT: printer.print("<dns:TXT match=\""); break;
      case SRV: printer.print("<dns:SRV match=\""); break;
    }
    printer.print(getStrVar("match",scope)+"\" target=\""+
                  getStrVar("target",scope)+"\"");
    // Priority is written only for MX records that have it assigned, so other kinds never show it.
    // Unlike match and target, it is read without the scope.
    if((getIntVar("type")==MX)&&assigned("priority"))
      printer.print(" priority=\""+getStrVar("priority")+"\"");
    printer.println("/>");
  }

}
