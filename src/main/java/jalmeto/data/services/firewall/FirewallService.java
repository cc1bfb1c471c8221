/*
 * Models a node's packet-filter firewall as a network element that holds an ordered list of
 * FirewallConstruct rule groups. While parsing, startElement builds a FirewallConstruct for each
 * top-level FirewallConstruct tag, hands it the parser, then appends it. endElement passes closing
 * tags to processTailTag under "Firewall". parsePath resolves a path step to one of those
 * constructs by its 1-based index. toXML writes the constructs back inside an fw:Firewall element,
 * and newSerConstruct/createConstruct build new ones that share this element's LAN, parent and
 * manager.
 */
package jalmeto.data.services.firewall;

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
import jalmeto.data.services.ServiceConstruct;

public class FirewallService
  extends jalmeto.data.networks.NetworkElement
  implements Service
{
  /**
   * Holds FirewallConstruct objects in parse or creation order; parsePath and toXML cast every
   * element to FirewallConstruct, so any other type stored here raises ClassCastException there.
   */
  protected Vector ruleConstructs;

  private ConstructManager manager;


  public FirewallService(LAN parentLAN,Node parentNode,ConstructManager manager)
  {
    super(parentLAN,parentNode);
    this.manager=manager;
    ruleConstructs=new Vector();
  }


  public String toString()
  {
    return "Packet Filter Firewall";
  }


  public String getServiceName()
  {
    return "Firewall";
  }


  public Vector getServiceConstructs()
  {
    // Returns the live vector rather than a copy, so a caller's additions or removals change what
    // parsePath and toXML see.
    return ruleConstructs;
  }


  public ConstructManager getManager()
  {
    return manager;
  }


  public ServiceConstruct lookupConstructByName(String name)
  {
    return null;
  }


  public void startElement(String uri,String localName,
                           String qName,Attributes attributes)
    throws SAXException
  {
    super.parseVariables(null,localName,attributes);
    // Because of the empty-state check, only a FirewallConstruct tag opened while nothing is on
    // the inherited state stack starts a new construct.
    if (localName.equals("FirewallConstruct")&&state.empty()) {
      state.push(localName);
      FirewallConstruct fc;
      fc=new FirewallConstruct(getParentLAN(),this,
                               attributes.getValue("name"),
                               attributes.getValue("description"),
                               manager);
      // The construct takes over parsing of its own subtree here and is appended only after
      // createFromXML returns.
      fc.createFromXML(parser,this);
      ruleConstructs.addElement(fc);
    }
  }


  public void endElement(String uri,String localName,String qName)
    throws SAXException
  {
    processTailTag("Firewall",uri,localName,qName);
  }


  public boolean validateService()
  {
    return false;
  }


  public NetworkElement parsePath(String path)
  {
    Vector v=pathIndexAtLevel("Firewall",path);
    if (v!=null) {
      // Skip this level
      if (v.size()==0) return this;

      // Path indices are 1-based: an Integer 2 in v gives idx 1 and selects the second construct.
      // An out-of-range index, or a type other than "FirewallConstruct", falls through to null.
      int idx=((Integer)v.elementAt(0)).intValue()-1;
      String name=(String)v.elementAt(1);
      String type=(String)v.elementAt(2);
      if ((idx < ruleConstructs.size())&&(idx >= 0)&&
          (type.equals("FirewallConstruct")))
        return ((FirewallConstruct)ruleConstructs.
                elementAt(idx)).parsePath(name);
    }
    return null;
  }


  public void toXML(PrintStream output, int indentlevel, boolean resolve,
                    HashMap maps)
  {
    // With resolve set, the combined map is used for this element's variables and is also passed
    // down to every construct.
    if (resolve) maps=combineVars(maps);
    doIndent(output,indentlevel);

    output.println("<fw:Firewall>");
    outputXMLVariables(output,indentlevel+1,resolve,maps);
    Enumeration e=ruleConstructs.elements();
    while (e.hasMoreElements()) {
      ((FirewallConstruct)e.nextElement())
        .toXML(output,indentlevel+1,resolve,maps);
      output.println();
    }
    // The closing tag gets two spaces per indent level, matching the indentation of the opening
    // tag.
    for (int i=0;i!=indentlevel;++i) output.print("  ");
    output.println("</fw:Firewall>");
  }


  /**
   * Unlike createConstruct, this also appends the new construct, so it is included in parsePath
   * and toXML.
   */
  public FirewallConstruct newSerConstruct(String name,String description)
  {
    FirewallConstruct construct=createConstruct(name,description);
    ruleConstructs.addElement(construct);
    return construct;
  }


  public FirewallConstruct createConstruct(String name,String description)
  {
    return new FirewallConstruct(getParentLAN(),this,name,description,manager);
  }
}
