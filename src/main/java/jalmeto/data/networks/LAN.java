package jalmeto.data.networks;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.process.ConstructManager;

/**
 * This class represents a collection of networks. It holds global variables
 * and functions that apply to all nodes in all subnets in the network.
 * If parsing a network file, this class is the root document element.
 */
public class LAN extends NetworkElement {
    // The networks within this LAN
    protected Vector networks;

    // The master construct manager used for loading external files
    protected ConstructManager manager;

    private String lanDirectory;

    /**
     * Constructs a new LAN class that can be used to hold networks
     * and global variables/functions.
     *
     * @param parent master construct manager
     * @param lanDirectory directory where LAN definition files are stored
     */
    public LAN(ConstructManager parent, String lanDirectory) {
	// The LAN is the root element. It has no parent LAN or parent element, so getParentMappings
	// returns this element's own map rather than a copy.
	super(null);
	this.manager = parent;
	this.lanDirectory = lanDirectory;
	networks = new Vector();

	// Configure some default mappings
	variables.put("jalmeto_version", "0.12");
	// Resolved later, in the caller's mappings. "$this" becomes "$node_name" and is resolved
	// again, so node_name=web1 turns "$this" into "web1".
	variables.put("this", "$node_name");
    }

    /**
     * Builds this data structure from an XML network file
     *
     * @param xmlFile filename of xml file to parse
     * @return true if no errors, else false
     */
    public boolean createFromXML(String xmlFile) {
	try {
	    System.err.println("[LOADING-NETWORK]: Using " + xmlFile);
	    // The directory is joined by plain concatenation, so it must end with its own separator.
	    super.startFileParse(lanDirectory + xmlFile);
	} catch (SAXException e) {
	    System.err.println("[LAN " + location.getLineNumber() + ":" + location.getColumnNumber() +
			       "]: " + e.getMessage());
	    return false;
	} catch (Exception e) {
	    System.out.println("[** FATAL ERROR **]: " + e.toString());
	    return false;
	}
	System.err.println("[LOADING-NETWORK]: Done");
	// Non-fatal errors are only recorded, not thrown, so a parse that runs to the end can still
	// fail here.
	if (hasErrors()) {
	    System.err.println(getReportedErrors());
	    return false;
	}
	return true;
    }

    /**
     * Returns the node represented by a particular file within all
     * the networks under this data structure. This is useful for
     * performing back links from a given network node element.
     *
     * @param xmlFile filename for node in XML file
     * @return handle to referenced node, or NULL if not found
     */
    public Node findNodeByFileName(String xmlFile) {
	Node foundRef = null;
	// Networks are searched in the order they were added and the first match wins. The result is
	// null when no network holds the file.
	Enumeration iter = networks.elements();
	while (iter.hasMoreElements()) {
	    Network next = (Network) iter.nextElement();
	    foundRef = next.findNodeByFileName(xmlFile);
	    if (foundRef != null)
		break;
	}
	return foundRef;
    }

    /**
     * Returns a particular node, based on its label.
     *
     * @param nodeName label of node in XML file to search for
     * @return node reference
     */
    public Node findNodeByName(String nodeName) {
	Node foundRef = null;
	Enumeration iter = networks.elements();
	while (iter.hasMoreElements()) {
	    Network next = (Network) iter.nextElement();
	    foundRef = next.findNodeByName(nodeName);
	    if (foundRef != null)
		break;
	}
	return foundRef;
    }

    /**
     * Returns the directory in which this LAN resides
     *
     * @return directory where LAN definition files are stored
     */
    public String getLanDirectory() {
	return lanDirectory;
    }

    public String toString() { return "LAN"; }

    /**
     * Returns all the networks under this LAN
     *
     * @return collection of networks
     */
    public Vector getNetworks() {
	return networks;
    }

    /**
     * Returns the node represented by a particular path
     *
     * @param pathString path denoting the location of the node to be returned
     * @return the node reference, or NULL if node not found
     */
    public NetworkElement parsePath(String pathString) {
	NetworkElement nodeRef = null;
	Enumeration iter = networks.elements();
	while (iter.hasMoreElements()) {
	    Network next = (Network) iter.nextElement();
	    nodeRef = next.parsePath(pathString);
	    if (nodeRef != null)
		break;
	}
	return nodeRef;
    }

    public ConstructManager getConstructManager() {
	return manager;
    }

    public void startElement(String namespaceURI, String localName, String qName,
				 Attributes atts) throws SAXException {
	// Mappings are accepted only directly inside the LAN element.
	super.parseVariables("LAN", localName, atts);

	// LAN is accepted only as the outermost element.
	if (localName.equals("LAN") && state.empty()) {
	    state.push(localName);
	} else if (localName.equals("Network") && state.peek().equals("LAN")) {
	    state.push(localName);
	    Network network = new Network(this);
	    System.err.println(" [NETWORK-DEF]");
	    // From here the Network receives every parse event until its own closing tag. It then
	    // hands the parser back and calls endElement here, which pops "Network".
	    network.createFromXML(parser, this);
	    // The network is added before its content is parsed, so references inside it can already
	    // find its earlier nodes.
	    addNetwork(network);
	}
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	// With no tag name the LAN never hands the parser on. Each end tag must match the top of the
	// stack.
	processTailTag(null, namespaceURI, localName, qName);
    }

    public void addNetwork(Network newNet) {
	networks.add(newNet);
    }

    public Network newNetwork() {
	Network newNet = createNetwork();
	addNetwork(newNet);
	return newNet;
    }

    public Network createNetwork() {
	return new Network(this);
    }

    public void toXML(PrintStream out, int indent, boolean resolved, HashMap vars) {
	// With null vars at the root, combineVars returns this LAN's own map, and that map is passed
	// down to every network.
	if (resolved)
	    vars = combineVars(vars);

	out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	// The header leaves the start tag open. The next statement adds the last attribute and closes
	// the tag.
	super.outputNameSpaceHeader("net:LAN", out, indent);
	out.print("xsi:schemaLocation=\"http://jalmeto.example/jalmeto " +
		  "../schemas/Network.xsd\">\n");
	super.outputXMLVariables(out, indent + 1, resolved, vars);
        Enumeration iter = networks.elements();
        while (iter.hasMoreElements()) {
            NetworkElement e = (NetworkElement) iter.nextElement();
	    e.toXML(out, indent + 1, resolved, vars);
	    out.println();
        }
	doIndent(out, indent);
	out.println("</net:LAN>");
    }

}
