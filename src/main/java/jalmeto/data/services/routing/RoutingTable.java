/*
 * The routing service of a node: a network element that holds RoutingConstruct objects parsed from
 * top-level RoutingConstruct tags or added with newSerConstruct. Each construct gets this table's
 * LAN and manager, parses its own subtree, and is then appended. Closing tags go to processTailTag
 * under "RoutingTable". toXML writes the table's variables and then each construct inside a
 * route:RoutingTable element. Unlike the firewall service, parsePath resolves only to the table
 * itself.
 */
package jalmeto.data.services.routing;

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

public class RoutingTable
  extends jalmeto.data.networks.NetworkElement
  implements Service
{
  /**
   * Holds RoutingConstruct objects; toXML casts every element to RoutingConstruct.
   */
  protected Vector routingConstructs;
  private ConstructManager manager;

  public static final String NAMESPACE="Routing";

  public RoutingTable(LAN parentLAN,Node parentNode,
                      ConstructManager manager)
  {
    super(parentLAN,parentNode);
    this.manager=manager;
    routingConstructs=new Vector();
  }


  public String getServiceName()
  {
    return "Routing";
  }


  public String toString()
  {
    return "Routing table";
  }


  public Vector getServiceConstructs()
  {
    return routingConstructs;
  }


  public ConstructManager getManager()
  {
    return manager;
  }


  public void startElement(String uri,String localName,
                           String qName,Attributes attributes)
    throws SAXException
  {
    super.parseVariables(null,localName,attributes);
    // The empty-state check means a RoutingConstruct tag nested inside another pending tag does
    // not start a new construct.
    if (localName.equals("RoutingConstruct")&&state.empty()) {
      state.push(localName);
      RoutingConstruct rc;
      rc=new RoutingConstruct(getParentLAN(),this,
                              attributes.getValue("name"),
                              attributes.getValue("description"),
                              manager);
      // Parsing of the construct's subtree is handed over here; the construct joins the list only
      // after createFromXML returns.
      rc.createFromXML(parser,this);
      routingConstructs.addElement(rc);
    }
  }


  public void endElement(String uri,String localName,String qName)
    throws SAXException
  {
    processTailTag("RoutingTable",uri,localName,qName);
  }


  public NetworkElement parsePath(String path)
  {
    // Only a path that ends at this level returns the table; any deeper path returns null.
    Vector v=pathIndexAtLevel("RoutingTable",path);
    if (v!=null) {
      // Skip this level
      if (v.size()==0) return this;
    }
    return null;
  }


  public boolean validateService()
  {
    return false;
  }


  /**
   * Builds the construct with createConstruct and appends it; createConstruct alone leaves the
   * list unchanged.
   */
  public RoutingConstruct newSerConstruct(String name,String description)
  {
    RoutingConstruct construct=createConstruct(name,description);
    routingConstructs.addElement(construct);
    return construct;
  }


  public RoutingConstruct createConstruct(String name,String description)
  {
    return new RoutingConstruct(getParentLAN(),this,name,
                                description,manager);
  }


  public void toXML(PrintStream output, int indentlevel, boolean resolve,
                    HashMap maps)
  {
    // When resolving, the combined map is used for this table's variables and is passed to every
    // construct.
    if (resolve) maps=combineVars(maps);
    doIndent(output,indentlevel);

    output.println("<route:RoutingTable>");
    outputXMLVariables(output,indentlevel+1,resolve,maps);

    Enumeration e=routingConstructs.elements();
    while (e.hasMoreElements()) {
      ((RoutingConstruct)e.nextElement())
        .toXML(output,indentlevel+1,resolve,maps);
      output.println();
    }
    // Two spaces per level, so the closing tag lines up with the opening one.
    for (int i=0;i!=indentlevel;++i) output.print("  ");
    output.println("</route:RoutingTable>");
  }
}
