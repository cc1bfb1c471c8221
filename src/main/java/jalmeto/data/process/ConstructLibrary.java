package jalmeto.data.process;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.ServiceConstruct;
import jalmeto.data.services.dns.DNSConstruct;
import jalmeto.data.services.firewall.FirewallConstruct;

/**
 * Contains a library of external constructs which are to be registered with sources of constructs.
 */
public class ConstructLibrary extends NetworkElement
{
	// Constructs lists all the ServiceConstructs in the library
	protected Vector constructs;
	/**
	 * filename is the file this library was read from.
	 */
	protected String name,desc,filename;

	public ConstructLibrary(ConstructManager parent,String libName,String description,String file)
	{
		super(null,parent);
		this.name = libName;
		this.desc = description;
		this.filename = file;
		this.constructs = new Vector();
	}

	public String getName() { return(name); }

	public String getFileName() { return(filename); }

	public ServiceConstruct getConstructByName(String fullName)
	{
		Enumeration eum = constructs.elements();
		ServiceConstruct temp;
		while(eum.hasMoreElements()) {
			temp = (ServiceConstruct)eum.nextElement();
			// Names must match exactly, including case. The first match wins, and null means none.
			if(temp.getFullName().equals(fullName))
				return(temp);
		}
		return(null);
	}

	/**
	 * The following methods are to implement the SAX parser
	 */
	public void startElement(String namespaceURI,String localname,String rawname,Attributes atts)
	throws SAXException
	{
		ServiceConstruct construct;
		// Check for any Data elements
		super.parseVariables(null,localname,atts);
		// Check for the constructs
		if(localname.equals("FirewallConstruct") && state.empty()) {
			state.push(localname);
			// parentNode is always a ConstructManager, since the constructor accepts only that.
			// Missing name or description attributes are passed on as null.
			construct = new FirewallConstruct(getParentLAN(),this,atts.getValue("name"),atts.getValue("description"),(ConstructManager)parentNode);
			System.err.println("  [FIREWALL-CONSTRUCT]: Importing '"+atts.getValue("name")+"'");
			construct.createFromXML(parser,this);
			// A construct is added even if its own parse reported errors.
			constructs.addElement(construct);
		}
		else if(localname.equals("DNSConstruct") && state.empty()) {
			state.push(localname);
			construct = new DNSConstruct(getParentLAN(),this,atts.getValue("name"),atts.getValue("description"),(ConstructManager)parentNode);
			System.err.println("  [DNS-CONSTRUCT]: Importing '"+atts.getValue("name")+"'");
			construct.createFromXML(parser,this);
			constructs.addElement(construct);
		}
	}

	public void endElement(String namespaceURI,String localName,String rawName) throws SAXException
	{
		super.processTailTag("ConstructLibrary",namespaceURI,localName,rawName);
	}

	/**
	 * The ConstructLibrary objects do not actually export their data
	 */
	public void toXML(PrintStream out,int tabs,boolean useConstructs,HashMap varStack)
	{
		// Do nothing (at the moment)
		System.err.println("** CREATING XML FOR ConstructLibrary?? **");
	}
}
