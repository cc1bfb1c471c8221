/*
 * One route line. The network, submask and route are stored as variables and read back through
 * getStrVar using the caller's mappings. The entry is written out as a self-closing route:Net tag.
 * It takes no child elements: startElement only prints a message to standard error, and parsing
 * ends at the closing Net tag.
 */
package jalmeto.data.services.routing;

import java.io.PrintStream;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;

public class RoutingEntry
  extends jalmeto.data.networks.NetworkElement
{
  public RoutingEntry(LAN parentLAN,NetworkElement parent,String net,
                      String submask,String route)
  {
    super(parentLAN,parent);
    // The value arrives as the XML netnum attribute but is stored under "network", which is the
    // key isDefaultRoute and toXML read.
    variables.put("network",net);
    variables.put("submask",submask);
    variables.put("route",route);
  }


  public void startElement(String uri, String localName, String qName,
                           Attributes attributes)
    throws SAXException
  {
    System.err.println("PANIC!!");
  }


  public void endElement(String uri,String localName,String qName)
    throws SAXException
  {
    // The entry's own closing Net tag ends its parsing; any other end tag goes to processTailTag
    // with no level name.
    if (localName.equals("Net")) {
      parsingComplete(uri,localName,qName);
    } else {
      processTailTag(null,uri,localName,qName);
    }
  }


  public HashMap getParentMappings()
  {
    // Mappings come from the parent node; an entry without a parent node has none and returns
    // null.
    if (parentNode != null)
      return parentNode.getParentMappings();
    else return null;
  }


  public NetworkElement parsePath(String path)
  {
    return null;
  }


  public boolean isDefaultRoute(HashMap maps)
  {
    // The comparison ignores case, so "DEFAULT" also counts; the network variable must resolve to
    // a non-null string.
    return (getStrVar("network",maps)).equalsIgnoreCase("default");
  }


  public void toXML(PrintStream output, int indentlevel, boolean resolve,
                    HashMap maps)
  {
    doIndent(output,indentlevel);

    output.print("<route:Net");
    // A default route writes the literal netnum "default" and leaves out submask; every other
    // route writes all three attributes.
    if (isDefaultRoute(maps))
      output.println(" netnum=\"default\" route=\""+
                     getStrVar("route",maps)+"\" />");
    else
      output.println(" netnum=\""+getStrVar("network",maps)+"\" "+
                     "submask=\""+getStrVar("submask",maps)+"\" "+
                     "route=\""+getStrVar("route",maps)+"\" />");
  }

}
