/*
 * Loads a network node from an XML file and writes it back out, holding named string variables
 * plus a list of services. createFromXML resolves the file against the parent network's LAN
 * directory and drives the SAX callbacks below. Each nested Firewall, DNS or RoutingTable element
 * creates a service that parses its own subtree with the shared parser and is then appended to the
 * list. parsePath hands a path to a matching service, and toXML writes the variables and then
 * every service in list order.
 */
package jalmeto.data.networks;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.process.ConstructManager;
import jalmeto.data.services.Service;
import jalmeto.data.services.dns.DNSService;
import jalmeto.data.services.firewall.FirewallService;
import jalmeto.data.services.routing.RoutingTable;

/**
 * Holds an entire node
 */
public class Node extends NetworkElement
{
	/**
	 * Set only by createFromXML; it is relative to the LAN directory.
	 */
	private String fileName;
	// Vector of services
	private Vector services = new Vector();
	// Represents the parent network (for loading / importing)
	private Network parentNet;

	/**
	 * Constructs a new empty node
	 */
	public Node(LAN parent,Network parentNet)
	{
		super(parent,parentNet);
		this.parentNet = parentNet;
		setStringVar("node_name","Unknown");
	}

	/**
	 * Constructs a new node with user set name
	 */
	public Node(LAN parent,Network parentNet,String name)
	{
		this(parent,parentNet);
		// Only this constructor gives the interface variables empty values; the two-argument one
		// leaves them unset.
		setStringVar("interface_1","");
		setStringVar("interface_1_ip","");
		setStringVar("node_name",name);
	}

	public boolean createFromXML(String filename)
	{
		this.fileName = filename;
		try {
			// Without a parent network and its LAN there is no directory to resolve the name
			// against, so loading fails through the same report path as a parse error.
			if(parentNet != null && parentNet.getParentLAN() != null)
				super.startFileParse(parentNet.getParentLAN().getLanDirectory()+filename);
			else
				throw new SAXException("The LAN has no directory location!");
		} catch(SAXException e) {
			// Reports the parser position where the failure occurred.
			System.err.println("[NODE "+location.getLineNumber()+":"+location.getColumnNumber()+
					   "]: "+e.getMessage());
			return(false);
		}
		catch (Exception e) {
			System.out.println("[** FATAL ERROR **]: "+e.toString());
			return(false);
		}
		// Errors recorded during parsing without being thrown still make the load fail.
		if(hasErrors()) {
			System.err.println(getReportedErrors());
			return(false);
		}
		return(true);
	}

	/**
	 * The following methods are to implement the SAX parser
	 */
	public void startElement(String namespaceURI,String localName,String rawName,Attributes atts)
	throws SAXException
	{
		NetworkElement newNE;
		// Check for any Data elements
		super.parseVariables("Node",localName,atts);
		// Check for any services
		if(localName.equals("Node") && state.empty()) {
			// The state stack tracks nesting, so Node is accepted only as the outermost element
			// and services only as its direct children.
			state.push(localName);
		}
		else if(localName.equals("Firewall") && state.peek().equals("Node")) {
			state.push(localName);
			// The service takes over the shared parser for its subtree, with this node as the
			// handler to return to.
			newNE = new FirewallService(getParentLAN(),this,parentNet.getParentLAN().getConstructManager());
			newNE.createFromXML(parser,this);
			addService((Service)newNE);
		}
		else if(localName.equals("DNS") && state.peek().equals("Node")) {
			state.push(localName);
			newNE = new DNSService(getParentLAN(),this,parentNet.getParentLAN().getConstructManager());
			newNE.createFromXML(parser,this);
			addService((Service)newNE);
		}
		else if(localName.equals("RoutingTable") && state.peek().equals("Node")) {
			state.push(localName);
			newNE = new RoutingTable(getParentLAN(),this,parentNet.getParentLAN().getConstructManager());
			newNE.createFromXML(parser,this);
			addService((Service)newNE);
		}
	}

	public void endElement(String namespaceURI,String localName,String rawName) throws SAXException
	{
		// The name is checked at the closing tag because a data element anywhere inside Node may
		// set it.
		if(localName.equals("Node") && (!assigned("node_name") ||
										getStrVar("node_name").equals("")))
			throw(new SAXException("A Node must have a name!"));
		super.processTailTag(null,namespaceURI,localName,rawName);
	}

	public NetworkElement parsePath(String path) {
		String serviceName;
		Service element;
		Enumeration servEum;
		int n;

		n = path.indexOf('(');
		if(n > -1) {
			// The first character is skipped: for "/Firewall(rule)", n is 9 and the name is
			// "Firewall".
			serviceName = path.substring(1,n);
			servEum = services.elements();
			// The first matching service wins; RoutingTable is never matched, and a path with no
			// '(' or no match gives null.
			while(servEum.hasMoreElements()) {
				element = (Service) servEum.nextElement();
				// DNS Service Parse
				if(serviceName.equals("DNS") && element instanceof DNSService)
					return(((DNSService)element).parsePath(path));
				if(serviceName.equals("Firewall") && element instanceof FirewallService)
					return(((FirewallService)element).parsePath(path));
			}
		}
		return(null);
	}

	public String getFileName() { return(fileName); }

	public String getNodeName() { return(getStrVar("node_name")); }

	public String toString() { return(getStrVar("node_name")+": "+getStrVar("interface_1_ip")+" (Primary on "+getStrVar("interface_1")+")"); }

	public Network getParentNetwork() { return((Network)parentNode); }

	public void setNodeName(String name) { setStringVar("node_name",name); }

	public void addService(Service service)
	{
		services.addElement(service);
	}

	public Vector getServiceByName(String name)
	{
		Vector result = new Vector();

		// Names compare ignoring case; the result is a new vector and may be empty.
		for(int i = 0;i != services.size();i++)
			if(((Service)services.elementAt(i)).getServiceName().equalsIgnoreCase(name))
				result.addElement(services.elementAt(i));
		return(result);
	}

	public FirewallService newFWService(ConstructManager construct)
	{
		// createFWService only builds a service bound to this node, while this method also
		// registers it.
		FirewallService result = createFWService(construct);
		addService(result);
		return(result);
	}

	public FirewallService createFWService(ConstructManager construct)
	{
		return(new FirewallService(getParentLAN(),this,construct));
	}

	public DNSService newDNSService(ConstructManager construct)
	{
		DNSService result = createDNSService(construct);
		addService(result);
		return(result);
	}

	public DNSService createDNSService(ConstructManager construct)
	{
		return(new DNSService(getParentLAN(),this,construct));
	}

	/**
	 * Returns the live list, so changes by callers affect this node.
	 */
	public Vector getServices() { return(services); }

	public void toXML(PrintStream out,int tabs,boolean useConstructs,HashMap varStack)
	{
		Enumeration eum;

		// This node's variables are merged into the stack that is passed down to its services.
		if(useConstructs)
			varStack = combineVars(varStack);
		outputNameSpaceHeader("net:Node",out,tabs);
		out.print("xsi:schemaLocation=\"http://jalmeto.example/jalmeto "+
				  "../schemas/Network.xsd\">\n");
		outputXMLVariables(out,tabs+1,useConstructs,varStack);
		eum = services.elements();
		// Services are written one level deeper, in the order they were added.
		while(eum.hasMoreElements())
			((NetworkElement)eum.nextElement()).toXML(out,tabs+1,useConstructs,varStack);
		doIndent(out,tabs);
		out.println("</net:Node>");
	}

}
