/*
 * A SAX handler that streams an XML document and reports each element's path and attributes to a
 * tree of FilterGroups rooted at root. It tracks two paths: currentPath of local names, used for
 * matching, and expandedPath, which adds 1-based sibling counts for reporting positions. On each
 * start tag it calls root.checkAtLevel. On each properly nested end tag it calls checkExitLevel,
 * and it calls checkSatisfied once the path returns to root's match path. Output goes to the
 * stream given to processFilter, which getOutput returns.
 */
package jalmeto.data.xmlfilter;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import jalmeto.data.services.ServiceConstruct;

public class Filter
  extends DefaultHandler
{
  private XMLReader parser;
  private Locator location;
  private PrintStream output;
  /**
   * Stack of open local names, used to check that each end tag closes the most recently opened
   * element.
   */
  private Stack state;
  private String currentPath="",expandedPath="";
  /**
   * Maps a parent path to a map from child local name to the number of times that child has
   * appeared under it.
   */
  private HashMap positions=new HashMap();
  private FilterGroup root;


  public Filter()
  {
    state=new Stack();
    // The root group has no parent and sits at level 0.
    root=makeFilterGroup(null,0);
  }


  public boolean processFilter(InputStream input,PrintStream results)
  {
    try {
      output=results;
      // Element counts start afresh, so a reused filter numbers each document from 1.
      positions=new HashMap();
      // The Xerces parser is looked up by class name; if it cannot be created, the exception is
      // caught below and false is returned.
      parser=XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      parser.setContentHandler(this);
      parser.setErrorHandler(this);
      parser.setFeature("http://xml.org/sax/features/namespaces",true);
      // Do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

      // And now we parse the infile
      parser.parse(new InputSource(input));
      // True only if the whole document parses. SAX errors and other exceptions are printed to
      // standard output and give false.
      return true;
    } catch (SAXException e) {
      System.out.println("[XMLFilter]: "+e.toString());
    } catch (Exception e) {
      System.out.println("WARNING!!! PARSER SAYS: "+e.toString());
    }
    return false;
  }


  public void setDocumentLocator(Locator loc)
  {
    location=loc;
  }


  public void startElement(String namespace, String localName,
                           String qName, Attributes attributes)
    throws SAXException
  {
    // ServiceDefinition elements are skipped
    if (localName.equalsIgnoreCase("ServiceDefinition")) return;

    // Example: under "/a", the first "b" gets count 1 and the second gets 2, so while inside the
    // second, expandedPath is "/a(1)/b(2)".
    HashMap map=(HashMap)positions.get(currentPath);
    if (map==null) {
      map=new HashMap();
      positions.put(currentPath,map);
    }
    Integer idx=null;
    if (map.containsKey(localName)) {
      idx=new Integer(((Integer)
                       map.get(localName)).intValue()+1);
      map.put(localName,idx);
    } else {
      idx=new Integer(1);
      map.put(localName,idx);
    }
    currentPath+="/"+localName;
    expandedPath+="/"+localName+"("+idx.intValue()+")";

    // Groups are checked with the plain path, without sibling counts.
    root.checkAtLevel(currentPath,attributes);

    state.push(localName);
  }


  public void endElement(String nsURI, String lName, String name)
    throws SAXException
  {
    // ServiceDefinition elements are skipped
    if (lName.equalsIgnoreCase("ServiceDefinition")) return;

    // Any end tag that does not match the top of the stack is rejected as malformed.
    if ((state.size()>0)&&state.peek().equals(lName)) {
      state.pop();
      root.checkExitLevel(currentPath);
      // Dropping the closing element's child counts restarts numbering for the next element with
      // the same path: /a(1)/b(1)/c(1), then /a(1)/b(2)/c(1).
      positions.remove(currentPath);
      if (currentPath.endsWith(lName)) {
        // Removes "/" plus the local name, for example "/a/b" becomes "/a"; expandedPath loses its
        // last step at the same time.
        currentPath=currentPath.substring(0,currentPath.length()
                                          -lName.length()-1);
        expandedPath=expandedPath.substring(0,expandedPath.lastIndexOf('/'));
      }
      // Once the path returns to the root group's match path, the root is asked whether it has
      // been satisfied.
      if (currentPath.equals(root.getMatchOn()))
        root.checkSatisfied();
    } else throw new SAXException("Badly formed input file!");
  }


  public FilterGroup makeFilterGroup(FilterGroup parent,String id,
                                     int level)
  {
    return new FilterGroup(this,parent,id,level);
  }


  public FilterGroup makeFilterGroup(FilterGroup parent,int level)
  {
    return new FilterGroup(this,parent,level);
  }


  public FilterElement makeFilterElement(FilterGroup parent,String elem,
                                         String attrib,String value,
                                         boolean negate)
  {
    return new FilterElement(parent,elem,attrib,value,negate);
  }


  public String currentPos()
  {
    // Relies on the locator the parser supplied through setDocumentLocator, so it is only valid
    // during a parse.
    return "line=\""+location.getLineNumber()+"\" "+
      "col=\""+location.getColumnNumber()+"\" "+
      "path=\""+expandedPath+"\"";
  }


  public String position()
  {
    return expandedPath;
  }


  public FilterGroup getRoot()
  {
    return root;
  }


  public static String locToPath(String in)
  {
    // The text after the last ':' becomes the final step, after the service name that
    // getConstructService extracts. For an input ending ":Net@route", the result is
    // "/"+service+"/Net@route".
    String idx=(in.substring(in.lastIndexOf(":")+1,in.length()));
    String tag=ServiceConstruct.getConstructService(in);
    return "/"+tag+"/"+idx;
  }


  public PrintStream getOutput()
  {
    return output;
  }
}
