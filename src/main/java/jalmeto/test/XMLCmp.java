/*
 * Reads two XML files into trees of XMLCmp objects and reports, on standard output, the first
 * difference found between them. While parsing, each new element becomes a child node and takes
 * over as the SAX content handler until its own end tag, when it hands control back to the node
 * that created it. Each node records its name, its attributes keyed by qualified name, its
 * children in document order and a path built from its parent's. compare then walks both trees
 * together, requiring identical attribute sets and pairing ordinary children by position; while
 * doVars is set, it matches Variable children by search instead of by position.
 */
package jalmeto.test;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

public class XMLCmp extends DefaultHandler
{
	/**
	 * When false, Variable elements get no special treatment: they are paired by position and
	 * their attribute differences are printed like any other.
	 */
	public static boolean doVars = true;

	private SAXParser   parser;
	private Locator     location;
	private boolean     isRoot = false;
	private boolean     parsed = true; // false once a root's file could not be read in full
	private HashMap     attributes; // In a hash map
	private String      name;
	/**
	 * Built during parsing from the parent's path, the element's local name and its 1-based
	 * position among all of the parent's children, e.g. the second child Node of the first root
	 * gets ROOT_1/Node{2}/.
	 */
	private String      path;
	private Vector      elements;
	/**
	 * Local names of the children this node has opened and not yet closed; endElement pops them as
	 * the children hand control back.
	 */
	private Stack       state;
	/**
	 * Where this element's end tag is forwarded and the parser handed back; null for a root, which
	 * only receives its document element's end tag while that element is still on its stack.
	 */
	private ContentHandler parentHandler;
	
	/**
	 * Prints nothing on standard output when the files compare equal; the Using lines go to
	 * standard error.
	 */
	public static void main(String argv[])
	{
		if (argv.length == 2)
		{
			XMLCmp file1, file2;
			
			file1 = new XMLCmp(argv[0], 1);
			file2 = new XMLCmp(argv[1], 2);
			
			file1.compare(file2);
		}
		else
		{
			System.err.println("Specify two files to compare");
		}
	}

	/**
	 * Creates an empty element node; the path / is replaced by setPath for children and by ROOT_n/
	 * for roots.
	 */
	public XMLCmp(String name)
	{
		this.name = name;
		attributes = new HashMap();
		elements   = new Vector();
		state      = new Stack();
		
		path = "/";
	}
	
	public XMLCmp(String fn, int root_no)
	{
		this("ROOT_" + root_no);
		// The path must be set before parsing, because each child's path is derived from it inside
		// startElement.
		path = name + "/";
		parsed = parse(fn);
		isRoot = true;
		System.err.println("Using " + name + " as \"" + fn + "\"");
	} 
		
	public String getName()
	{
		return name;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public boolean isRoot()
	{
		return isRoot;
	}
	
	/**
	 * Returns true only when names (unless either side is a root), attribute sets and children
	 * agree, printing a report for the first difference and stopping there.
	 */
	public boolean compare(XMLCmp other)
	{
		XMLCmp upper = this;
		XMLCmp lower = other;
		
		// A file that could not be read is equal to nothing; the parser has said why.
		if (!parsed || !other.parsed)
			return false;
		
		if (!upper.isRoot() && !lower.isRoot() && !upper.getName().equals(lower.getName()))
		{
			System.out.println("[ELEMENT DIFFERENCE]");
			System.out.println("   + [" + upper.getPath() + "]");
			System.out.println("   + [" + lower.getPath() + "] \n");
			return false;
		}
		
		// Swapping so that upper has at least as many attributes means that, once every upper key
		// is found with an equal value in lower, the two sets are equal, since lower can hold no
		// extra key.
		if (lower.getAttributes().size() > upper.getAttributes().size())
		{
			XMLCmp x = upper;
			upper = lower;
			lower = x;
		}
			
		Iterator it = upper.getAttributes().entrySet().iterator();
		
		while (it.hasNext())
		{
			Map.Entry m_ent;
			int i = 0;
			String key, upper_val, lower_val;
			
			m_ent 	   = (Map.Entry) it.next();
			key        = (String) m_ent.getKey();
			upper_val  = (String) m_ent.getValue();
			lower_val  = (String) lower.getAttributes().get(key);

				// The value of the attribute isn't equal 
			if (lower_val == null || !lower_val.equals(upper_val))
			{
				// A Variable that differs stays silent here because the Variable search below
				// tries it against every Variable of lower and reports only a mismatch with the
				// same name.
				if (!upper.getName().equals("Variable") || !doVars)
				{
					System.out.println("[ATTRIBUTE DIFFERENCE]");
					System.out.println("   + [" + upper.getPath() + "]: " + key + "=\"" + upper_val + "\"");
					System.out.println("   + [" + lower.getPath() + "]: " + key + "=\"" + lower_val + "\"\n");
				}
				return false;
			}
		}
		
		// This swap is made independently of the first, so upper and lower may trade places again
		// after the attribute check is done.
		if (lower.getElements().size() > upper.getElements().size())
		{
			XMLCmp x = upper;
			upper = lower;
			lower = x;
		}
		
		Enumeration elems_0 = upper.getElements().elements();
		Enumeration elems_1 = lower.getElements().elements();
		
		while (elems_0.hasMoreElements())
		{
			XMLCmp elem_v = (XMLCmp) elems_0.nextElement(), elem_w = null;
			
			// A Variable matches if any Variable of lower compares equal, whatever its position.
			// This search does not advance elems_1.
			if (elem_v.getName().equals("Variable") && doVars)
			{
				Enumeration elem_ptr = lower.getElements().elements();
				boolean x = false;
				String name = (String) elem_v.getAttributes().get("name");
				
				while (elem_ptr.hasMoreElements())
				{ 
					XMLCmp elem_sub = (XMLCmp) elem_ptr.nextElement();
					// Only a Variable can match, so other children are not compared or reported
					if (!elem_sub.getName().equals("Variable"))
						continue;
					boolean y = elem_v.compare(elem_sub);
					
					x |= y;
					
					// A Variable of the same name that differs ends the comparison at once, even
					// if another Variable matched earlier; e.g. name=a value=1 against name=a
					// value=2 is reported here.
					if (name.equals(elem_sub.getAttributes().get("name")) && !y)
					{
						System.out.println("[ATTRIBUTE DIFFERENCE]");
						System.out.println("   + [" + elem_v.getPath() + "] " + elem_v.getName() + " name=\"" + elem_v.getAttributes().get("name") + "\" value=\"" + elem_v.getAttributes().get("value") + "\"");
						System.out.println("   + [" + elem_sub.getPath() + "] " + elem_sub.getName() + " name=\"" + elem_sub.getAttributes().get("name") + "\" value=\"" + elem_sub.getAttributes().get("value") + "\"");
						return false;
					}
				}
				
				if (!x)
				{
					System.out.println("[VARIABLE MISSING]");
					System.out.println("   + [" + elem_v.getPath() + "] " + elem_v.getName() + " name=\"" + elem_v.getAttributes().get("name") + "\" value=\"" + elem_v.getAttributes().get("value") + "\"");
					System.out.println("   + [" + lower.getPath() + "] No definition\n");
					return false;
				}
				else
					continue;
			}
				
			// Non-Variable children are paired in order, past the Variables of lower, and the first
			// pair that differs ends the comparison.
			while (elem_w == null && elems_1.hasMoreElements())
			{
				elem_w = (XMLCmp) elems_1.nextElement();
				if (elem_w.getName().equals("Variable") && doVars)
					elem_w = null;
			}
			
			// Lower ran out of non-Variable children before this child of upper was paired.
			if (elem_w == null)
			{
				System.out.println("[SUB-ELEMENT MISSING]");
				System.out.println("   + [" + upper.getPath() + "] Sub-element \"" + elem_v.getName() + "\"");
				System.out.println("   + [" + lower.getPath() + "] No definition\n");
				return false;
			}
			
			if (!elem_v.compare(elem_w))
				return false;
		}
			
		return true;
	}
	
	/**
	 * Takes over SAX events from the parser until this element's own end tag; last is where
	 * endElement sends control back.
	 */
	public void createFromXML(SAXParser parser, ContentHandler last)
		{ this.parser = parser; parentHandler = last; parser.setContentHandler(this); }
	
	public HashMap getAttributes()
		{ return attributes; }
		
	public Vector getElements()
		{ return elements; }
		
	/**
	 * Returns false, after printing the reason, if the parser raised any exception; DTD loading
	 * and schema validation with full checking are switched on.
	 */
	private boolean parse(String infile)
	{
		try
		{
			parser = new SAXParser();
			parser.setContentHandler(this);
			// As its own error handler this class keeps DefaultHandler's behaviour, which ignores
			// recoverable validation errors and throws on fatal ones, so only the latter make
			// parse return false.
			parser.setErrorHandler(this);
					
			parser.setFeature("http://xml.org/sax/features/validation", true);
			parser.setFeature("http://xml.org/sax/features/namespaces", true);

			parser.setFeature("http://apache.org/xml/features/validation/schema", true);	  
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", true);
			parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
						
			location = new LocatorImpl();
			parser.getContentHandler().setDocumentLocator(location);

			parser.parse(infile);
		}
		catch (SAXException se)
		{
			System.out.println("[XMLCmp]: " + se.getMessage());
			return false;
		}
		catch (Exception e)
		{
			System.out.println("WARNING!!! PARSER SAYS: " + e.toString());
			return false;
		}
			
		return true;
	}
	
	/**
	 * Runs on the node whose element is currently open: it records the child's name on the stack,
	 * copies its attributes and appends it, then passes the parser to the child so later events go
	 * there.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException
	{
		XMLCmp x;
		
		state.push(localName);
		x = new XMLCmp(localName);
		
		for (int i = 0; i != attrs.getLength(); i++)
			x.getAttributes().put(attrs.getQName(i), attrs.getValue(i));
		
			// Create a path for the element
		x.setPath(
			getPath() + localName + "{" + (elements.size() + 1) + "}/"
		);
			
		x.createFromXML(parser, this);
		elements.add(x);
	}
	
	/**
	 * The end tag forwarded to the parent is then popped from the parent's stack, which fails with
	 * a SAXException if the names disagree.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Its own end tag comes once every child has closed; a child of the same name closes
		// while the stack still holds it.
		if (state.empty() && localName.equals(getName()))
		{
			parser.setContentHandler(parentHandler);
			parentHandler.endElement(uri, localName, qName);
		}
		else if (!state.pop().equals(localName))
		{
			throw new SAXException("UNEXPECTED CLOSE TAG FOR " + localName);
		}
	}
}
