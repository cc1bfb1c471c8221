/*
 * A named routing construct that holds an ordered list of RoutingEntry objects, one for each Net
 * tag. For every start tag it processes variables and definitions. For a Net tag seen with an
 * empty state stack, it builds an entry from the netnum, submask and route attributes, lets the
 * entry parse its own subtree, and appends it. Output goes through the inherited processOutput,
 * which returns the construct whose entries are written. parsePath passes deeper paths to an
 * external construct or to the function.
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
import jalmeto.data.process.ConstructManager;
import jalmeto.data.services.ServiceConstruct;

public class RoutingConstruct
  extends ServiceConstruct
{
  /**
   * RoutingEntry objects in the order they were parsed or added with newEntry; toXML casts each
   * element to RoutingEntry.
   */
  protected Vector entries;

  public RoutingConstruct(LAN parentLAN,NetworkElement parent,String name,
                          String description,ConstructManager manager)
  {
    // A name with no ':' gets the service prefix; "core" becomes "Routing::ServiceConstruct:core".
    // A name that already has a colon is kept as given, and a missing name is taken as empty.
    super(parentLAN,parent,
          (name==null)?"Routing::ServiceConstruct:":
          (name.indexOf(':')==-1)?"Routing::ServiceConstruct:"+name:name,
          description,manager);
    entries=new Vector();
  }


  public Vector getEntries()
  {
    return entries;
  }


  public void startElement(String uri,String localName,String qName,
                           Attributes attributes)
    throws SAXException
  {
    super.parseVariables(null,localName,attributes);
    super.processDefinitions(localName,attributes);
    // Only a Net tag opened while the state stack is empty makes an entry; definitions and
    // variables are handled for every tag, including this one.
    if (localName.equals("Net")&&state.empty()) {
      state.push(localName);
      RoutingEntry re=new RoutingEntry(getParentLAN(),this,
                                       attributes.getValue("netnum"),
                                       attributes.getValue("submask"),
                                       attributes.getValue("route"));
      re.createFromXML(parser,this);
      entries.addElement(re);
    }
  }


  public void endElement(String uri,String localName,String qName)
    throws SAXException
  {
    processTailTag("RoutingConstruct",uri,localName,qName);
  }


  public NetworkElement parsePath(String path)
  {
    Vector v=pathIndexAtLevel("RoutingConstruct",path);
    if (v!=null) {
      // Skip this level
      if (v.size()==0) return this;

      // The external construct receives the whole path, not just the remainder. If the construct
      // is neither external nor a function, a deeper path yields null.
      if (isExternal()) return ((RoutingConstruct)getExternal()).parsePath(path);
      if (isFunction()) return getFunction();
    }
    return null;
  }


  public RoutingEntry newEntry(String netnum,String submask,String route)
  {
    RoutingEntry entry=createEntry(netnum,submask,route);
    entries.addElement(entry);
    return entry;
  }


  public RoutingEntry createEntry(String netnum,String submask,String route)
  {
    return new RoutingEntry(getParentLAN(),this,netnum,submask,route);
  }


  public void toXML(PrintStream output,int indentlevel,boolean resolve,
                    HashMap maps)
  {
    if (resolve) maps=combineVars(maps);
    // The entries come from the construct that processOutput returns, which need not be this one.
    // A null result means neither entries nor a closing tag are written here.
    RoutingConstruct construct=
      (RoutingConstruct)super.processOutput(this,"route:RoutingConstruct",
                                            output,indentlevel,resolve,maps);
    if (construct!=null) {
      RoutingEntry re;
      Enumeration e=construct.getEntries().elements();
      while (e!=null&&e.hasMoreElements()) {
        re=(RoutingEntry)e.nextElement();
        re.toXML(output,indentlevel+1,resolve,maps);
        output.println();
        // Put an extra newline if there are no more subelements
        if (!e.hasMoreElements()) output.println();
      }
      // The closing tag is written even when there are no entries, so the element is balanced
      // whenever processOutput returned a construct.
      doIndent(output,indentlevel);
      output.println("</route:RoutingConstruct>");
    }
  }
}
