/*
 * Holds a DNS configuration as two ordered lists of SOA records, forward and reverse, filled
 * either from SAX events or through newFwdSOA and newRevSOA. During parsing, each ForwardSOA or
 * ReverseSOA start tag seen at the top level creates a DNSSOA from the tag's attributes, passes
 * the parser to it through createFromXML, and then appends it to the matching list. parsePath
 * turns one-based path indices into positions in these lists. toXML takes the construct returned
 * by processOutput and writes its forward SOAs, then its reverse SOAs, then the closing tag.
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
import jalmeto.data.process.ConstructManager;
import jalmeto.data.services.ServiceConstruct;

/**
* The DNS service construct holding a DNS configuration.
*/
public class DNSConstruct extends ServiceConstruct {

  /**
   * Forward SOAs in the order they were added; path index 1 refers to element 0.
   */
  protected Vector fwdSOA; // forward SOAs
  /**
   * Reverse SOAs in the order they were added, indexed the same way as fwdSOA.
   */
  protected Vector revSOA; // reverse SOAs

  public DNSConstruct(LAN parent, NetworkElement parentNode, String name,
                      String description, ConstructManager parentManager) {
    // A name without a colon gets a prefix: for example, "main" becomes
    // "DNS::ServiceConstruct:main", while "a:b" is passed on unchanged. The name must not be null,
    // since indexOf is called on it.
    super(parent,parentNode,
          (name.indexOf(':')==-1?("DNS::ServiceConstruct:"+name):name),
          description,parentManager);
    fwdSOA = new Vector();
    revSOA = new Vector();
  }

  /** Get the forward SOA records. */
  public Vector getFwdSOA() { return fwdSOA; }

  /** Get the reverse SOA records. */
  public Vector getRevSOA() { return revSOA; }

  /** SAX callback to handle the start of XML elements. */
  public void startElement(String namespaceURI, String lName, String qName,
                            Attributes atts) throws SAXException {
    // Variables and definitions are handled for every start tag, before the SOA checks, whatever
    // the tag's name.
    parseVariables(null,lName,atts);
    processDefinitions(lName,atts);
    // Only a tag that arrives while the state stack is empty starts an SOA. Pushing its name makes
    // every later start tag fail this check until the stack is emptied again.
    if(lName.equals("ForwardSOA")&&state.empty()) {
      // forward SOA starting
      state.push(lName);
      // Attributes.getValue returns null for an absent attribute. Unlike createSOA, this
      // constructor applies no defaults for file, serial or the timers.
      DNSSOA soa = new DNSSOA(getParentLAN(),this,DNSSOA.FORWARD,
                  atts.getValue("match"),
                  atts.getValue("primaryns"),atts.getValue("adminmail"),
                  atts.getValue("file"),atts.getValue("serial"),
                  atts.getValue("refresh"),atts.getValue("retry"),
                  atts.getValue("expire"),atts.getValue("min_ttl"));
      soa.createFromXML(parser,this);
      // The SOA joins the list only after createFromXML returns.
      fwdSOA.addElement(soa);
    }
    else if(lName.equals("ReverseSOA")&&state.empty()) {
      // reverse SOA starting
      state.push(lName);
      DNSSOA soa = new DNSSOA(getParentLAN(),this,DNSSOA.REVERSE,
                  atts.getValue("match"),
                  atts.getValue("primaryns"),atts.getValue("adminmail"),
                  atts.getValue("file"),atts.getValue("serial"),
                  atts.getValue("refresh"),atts.getValue("retry"),
                  atts.getValue("expire"),atts.getValue("min_ttl"));
      soa.createFromXML(parser,this);
      revSOA.addElement(soa);
    }
  }

  /** SAX callback to deal with the end of XML tags. */
  public void endElement(String uri, String name, String qName)
       throws SAXException {
    processTailTag("DNSConstruct",uri,name,qName);
  }

  /** Parse a '/'-separated path for this element. */
  public NetworkElement parsePath(String path) {
    // An empty index means the path names this construct. Otherwise, element 0 is a one-based
    // position, element 1 is the remaining path and element 2 is the child level name.
    Vector index = pathIndexAtLevel("DNSConstruct",path);
    if(index!=null) {
      if(index.size()==0) return this;
      // An external construct resolves the whole path again on the construct it refers to. A
      // function construct returns its function element, even when a child index was given.
      if(isExternal()) return((DNSConstruct)getExternal()).parsePath(path);
      else if(isFunction()) return getFunction();
      // some sub element is indicated
      int idx = ((Integer)index.elementAt(0)).intValue()-1;
      String subPath = (String)index.elementAt(1);
      String level = (String)index.elementAt(2);
      if(idx>=0) {
        // An unknown level name, or an index past the end of its list, also gives null.
        if(level.equals("ForwardSOA")&&(idx<fwdSOA.size()))
          return((DNSSOA)fwdSOA.elementAt(idx)).parsePath(subPath);
        else if(level.equals("ReverseSOA")&&(idx<revSOA.size()))
          return((DNSSOA)revSOA.elementAt(idx)).parsePath(subPath);
      }
    }
    return null;
  }

  /** Get a new forward SOA record. */
  public DNSSOA newFwdSOA(String match,String primaryns, String adminmail) {
    // Uses the short DNSSOA constructor, so the file, serial and timer fields take that
    // constructor's defaults.
    DNSSOA fSOA = createSOA(DNSSOA.FORWARD,match,primaryns,adminmail);
    fwdSOA.addElement(fSOA);
    return fSOA;
  }

  /** Create an SOA but don't link it to the construct DOM. */
  public DNSSOA createSOA(int type, String match,String primaryns, String adminmail){
    // The SOA's parent node is this construct, but it is in neither list. parsePath and toXML
    // therefore skip it until the caller adds it to a list.
    return new DNSSOA(getParentLAN(),this,type,match,primaryns,adminmail);
  }

  /** Get a new reverse SOA record. */
  public DNSSOA newRevSOA(String match,String primaryns, String adminmail) {
    DNSSOA rSOA = createSOA(DNSSOA.REVERSE,match,primaryns,adminmail);
    revSOA.addElement(rSOA);
    return rSOA;
  }

  /** Delegate output to external file. */
  public void toXML(PrintStream printer, int level, boolean compile, HashMap scope) {
    // When compiling, this construct's variables are merged into the scope before any output, and
    // the SOAs receive the merged scope.
    if(compile) { scope = combineVars(scope);}
    // A null result skips the SOA output and the closing tag. Otherwise, the SOAs are read from
    // the returned construct, which need not be this one.
    DNSConstruct eConst =
                 (DNSConstruct)super.processOutput(this,"dns:DNSConstruct",
                                    printer,level,compile,scope);
    if(eConst!=null) {
      // only output DNS specific information
      Enumeration e = eConst.getFwdSOA().elements();
      Enumeration f = eConst.getRevSOA().elements();
      // Each SOA is followed by one blank line, and the last SOA of each list by a second. For
      // example, two forward SOAs give one blank line after the first and two after the second.
      while((e!=null)&&e.hasMoreElements()) {
        DNSSOA soa = (DNSSOA)e.nextElement();
        soa.toXML(printer,level+1,compile,scope);
        printer.println();
        if(!e.hasMoreElements()) printer.println();
      }
      while((f!=null)&&f.hasMoreElements()) {
        DNSSOA soa = (DNSSOA)f.nextElement();
        soa.toXML(printer,level+1,compile,scope);
        printer.println();
        if(!f.hasMoreElements()) printer.println();
      }
      doIndent(printer,level);
      printer.println("</dns:DNSConstruct>");
    }
  }

}
