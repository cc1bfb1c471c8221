package jalmeto.data.networks;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents a single sub-network. Each sub-network
 * can be represented by a unique network number and mask.
 * Within each sub-network there are a number of nodes that is
 * either held directly in the sub-network, or referenced from
 * outside the sub-network.
 */
public class Network extends NetworkElement {

    // A list of nodes held in this sub-network
    protected Vector nodes = new Vector();

    // A list of nodes referenced from outside to be held in this sub-network
    protected Vector nodeRefs = new Vector();

    // Reference to the main LAN object that is the parent of this network
    private LAN parentLAN;

    /**
     * Initialises this network under LAN data structure
     *
     * @param parentLAN LAN data structure holding this sub-network
     */
    public Network(LAN parentLAN) {
	// The LAN is both the owning LAN and the parent element, so network mappings inherit the LAN's
	// and override them.
	super(parentLAN, parentLAN);
	this.parentLAN = parentLAN;
    }

    /**
     * Uses the raw, unresolved values.
     */
    public String toString() { return getStrVar("net_num") + "/" + getStrVar("net_mask"); }

    /**
     * Returns the parent LAN of this sub-network
     *
     * @return handle to parent LAN definition
     */
    public LAN getParentLAN() {
	return parentLAN;
    }

    /**
     * Returns all the nodes within this sub-network
     *
     * @return collection of nodes under this sub-network
     */
    public Vector getNodes() {
	// A fresh vector on every call, with local nodes first and then references. Changing it does
	// not change this network.
	Vector newVec = new Vector(nodes);
	newVec.addAll(nodeRefs);
	return newVec;
    }

    /**
     * Sets the sub-network mask used in this sub-network
     *
     * @param netMask sub-network mask to use in this network
     */
    public void setNetmask(String netMask) {
	variables.put("net_mask", netMask);
    }

    /**
     * Sets the sub-network number of this sub-network
     *
     * @param netNum network number of this sub-network
     */
    public void setNetworkNumber(String netNum) {
	variables.put("net_num", netNum);
    }

    /**
     * Returns the network and sub-network mask used in this sub-network
     *
     * @return the network and sub-network mask
     */
    public String getNetworkID() {
	return expressionResolve(variables.get("net_num") + ":" +
				 variables.get("net_mask"), getParentMappings());
    }

    public void startElement(String namespaceURI, String localName, String qName,
			     Attributes atts) throws SAXException {
	// Mappings are accepted only at the top level of the network section.
	super.parseVariables(null, localName, atts);

	if (localName.equals("NodeRef") && state.empty()) {
	    state.push(localName);
	    Node nodeRef = null;
	    // When both attributes are present, location wins.
	    if (atts.getValue("location") != null) {
		nodeRef = new Node(getParentLAN(), this);
		System.err.println("  [NODE]: " + atts.getValue("location"));
		nodeRef.createFromXML(atts.getValue("location"));
		nodes.addElement(nodeRef);
	    } else if (atts.getValue("reference") != null) {
		System.err.println("  [NODE-REF]: " + atts.getValue("reference"));
		// Only nodes already loaded can be found, in any network of the LAN, including earlier
		// nodes of this network. A reference to any other file is reported and left out.
		nodeRef = parentLAN.findNodeByFileName(atts.getValue("reference"));
		if (nodeRef != null) nodeRefs.addElement(nodeRef);
		else System.err.println("  [NODE-REF]: Can't locate node '" + atts.getValue("reference") + "'");
	    }
	}
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	// The closing Network tag hands the parser back to the LAN.
	processTailTag("Network", namespaceURI, localName, qName);
    }

    /**
     * Returns a reference to the node whose file source resides
     * on a particular file. This is then used by other LAN definition
     * files which use this sub-network, or from a parent LAN, to resolve
     * node references throughout a chain of dependencies (done in a shallow manner).
     *
     * @param xmlFile filename for node in XML file
     * @return handle to referenced node, or NULL if not found
     */
    public Node findNodeByFileName(String xmlFile) {
	Node foundRef = null;
	Enumeration iter = getNodes().elements();
	while (iter.hasMoreElements()) {
	    Node cur = (Node) iter.nextElement();
	    // File names must match exactly. Local nodes are searched before references.
	    if (cur.getFileName().equals(xmlFile)) {
		foundRef = cur;
		break;
	    }
	}
	return foundRef;
    }

    /**
     * Returns the node based on its label
     *
     * @param nodeName label of node to retrieve
     * @return handle to node
     */
    public Node findNodeByName(String nodeName) {
	Node foundRef = null;
	Enumeration iter = getNodes().elements();
	while (iter.hasMoreElements()) {
	    Node cur = (Node) iter.nextElement();
	    // Names match ignoring case. Local nodes are searched before references.
	    if (cur.getNodeName().equalsIgnoreCase(nodeName)) {
		foundRef = cur;
		break;
	    }
	}
	return foundRef;
    }

    public void addNode(Node newNet) {
	nodes.addElement(newNet);
    }

    public Node newNode() {
	Node newNet = createNode();
	addNode(newNet);
	return newNet;
    }

    /**
     * Returns a reference to a new uninitialised node, with its
     * parent set to this network and parent LAN set to the same as
     * this network's parent.
     *
     * @return uninintialised node
     */
    public Node createNode() {
	return new Node(getParentLAN(), this);
    }

    public NetworkElement parsePath(String pathString) {
	// The format of the pathString should be
	// 203.0.113.0:0xFFFFFF00/node1
	// this means get node1 from 203.0.113.0

	// First, check that the pathString given is within this network
	int nodeIndex = pathString.indexOf('/');
	int pathIndex = pathString.indexOf('/', nodeIndex + 1);
	NetworkElement nodeRef = null;

	String netID;
	if (nodeIndex > -1) netID = pathString.substring(0, nodeIndex);
	else netID = pathString.substring(0, pathString.length());

	// Any other network ID yields null, so the LAN goes on to the next network.
	if (netID.equals(getNetworkID())) {
	    if (nodeIndex > -1) {
		String nodeName = null, nodePath = null;
		if (pathIndex > -1) {
		    nodeName = pathString.substring(nodeIndex + 1, pathIndex);
		    // nodePath keeps its leading slash when it is passed to the node.
		    nodePath = pathString.substring(pathIndex, pathString.length());
		} else nodeName = pathString.substring(nodeIndex + 1, pathString.length());

		nodeRef = findNodeByName(nodeName);
		if (nodePath != null && nodeRef != null) nodeRef = ((Node) nodeRef).parsePath(nodePath);
	    } else nodeRef = this;
	}

	return nodeRef;
    }

    public void toXML(PrintStream out, int indent, boolean resolveVars, HashMap vars) {
	if (resolveVars)
	    vars = combineVars(vars);

	doIndent(out, indent);
	out.println("<net:Network>");
	super.outputXMLVariables(out, indent + 1, resolveVars, vars);

	Enumeration iter = nodes.elements();
	while (iter.hasMoreElements()) {
	    Node e = (Node) iter.nextElement();
	    doIndent(out, indent + 1);
	    // Local nodes are written before references, so on reload a reference to a node of this
	    // network finds that node already loaded.
	    out.println("<net:NodeRef location=\"" + e.getFileName() + "\" />");
        }
	iter = nodeRefs.elements();
	while (iter.hasMoreElements()) {
	    Node e = (Node) iter.nextElement();
	    doIndent(out, indent + 1);
	    // References are written back by file name, and on reload they must match the target
	    // node's file name exactly.
	    out.println("<net:NodeRef reference=\"" + e.getFileName() + "\" />");
        }
	doIndent(out, indent);
	out.println("</net:Network>");
    }
}
