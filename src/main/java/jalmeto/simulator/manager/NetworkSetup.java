/*
 * Builds the simulated network from XML in two passes. setUpNetwork parses one segmentation file,
 * creating a Network per Network element and a Node per NodeRef, and collects them in networks.
 * setUpNodes must run afterwards: it parses each listed node's own file with NodesSetupHandler,
 * which writes names, interfaces, roles and routes into the node held in node_setup, then lets
 * that node build its firewall. Any read or parse error prints a message and ends the process.
 */
package jalmeto.simulator.manager;

import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class sets up networks and the nodes in the network by parsing
 * the network segmentation XML file and then the configuration file
 * of each node.
 */
public class NetworkSetup
{
	//to hold networks	
	private Vector networks;
	
	//to hold the URI for the XML file having Network segmentation info of the network
	private String XMLFileURI;
	
	/**
	 * Node whose file is being parsed in setUpNodes; NodesSetupHandler writes into it, so it must
	 * be set before each parse call.
	 */
	private Node node_setup;
	
	public NetworkSetup(String fileURI)
	{
		XMLFileURI = fileURI;
		
		//intitalize variables
		networks = new Vector(1,1);			
	}
	
	//Sets up the networks by parsing the network segmentation XML file.
	public void setUpNetwork()
	{
		//create an object of the handler class
		NetworkSetupHandler handler = new NetworkSetupHandler();
		
		XMLReader parser = null;						
		
		try
		{			
			// Asks SAX for the Xerces parser by class name; if that class cannot be loaded,
			// createXMLReader throws a SAXException and the process exits.
			parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			parser.setContentHandler(handler);
			
			//read the URI
			parser.parse(XMLFileURI);
		}
		catch(IOException ioe)
		{
			System.out.println("ERROR reading URI: "+ioe.getMessage());
			System.exit(1);
		}
		catch(SAXException ex)
		{
			System.out.println("ERROR in parsing: "+ex.getMessage());
			System.exit(1);						
		}
	}

	/**
	 * Returns the live vector, not a copy; it is empty until setUpNetwork has run.
	 */
	public Vector getNetworks()
	{
		return networks;
	}
	
	/**
	 * Only nodes already listed by setUpNetwork are set up; called before it, the loops find no
	 * networks and do nothing.
	 */
	public void setUpNodes()
	{
		//create an object of the handler class
		NodesSetupHandler handler = new NodesSetupHandler();
		
		XMLReader parser = null;						
		
		try
		{			
			parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			parser.setContentHandler(handler);
						
			//read the location of nodes
			for(int i=0; i<networks.size(); i++)
			{
				Vector eachNetworkNodes = ((Network)networks.elementAt(i)).getAllNodes();
				
				for(int j=0; j<eachNetworkNodes.size(); j++)
				{
					node_setup = (Node)eachNetworkNodes.elementAt(j);
					
					// The handler fills node_setup during this call, so the firewall check below
					// sees the Firewall element only after parsing finishes.
					parser.parse(node_setup.getNodeLocation());
					
					//set up firewall for this node, if the node is a firewall
					node_setup.setFirewall();
				}
			}
		}
		catch(IOException ioe)
		{
			System.out.println("ERROR reading URI: "+ioe);
			// The first node file that cannot be read or parsed stops the process; nodes after it
			// are never set up.
			System.exit(1);
		}
		catch(SAXException ex)
		{
			System.out.println("ERROR in parsiing: "+ex);
			System.exit(1);						
		}
	}
	
	/**
	 * Tracks the Network element being read; network is replaced at each Network start and added
	 * to networks at its end.
	 */
	private class NetworkSetupHandler implements ContentHandler
	{
		private Network network;
		private boolean networkExists = false;
		private boolean nodeExists = false;
		private Node node;
		
		public void setDocumentLocator(Locator locator)
		{
		}
		
		public void startDocument() throws SAXException
		{
		}
		
		public void endDocument() throws SAXException
		{
			System.out.println("Setup of the whole network is complete");
		}
		
		public void processingInstruction(String target, String data) throws 
																		SAXException	
		{
		}
		
		public void startPrefixMapping(String prefix, String uri)
		{
		}
		
		public void endPrefixMapping(String prefix)
		{
		}

		public void startElement(String uri, String localName, String qname, 
									Attributes attr) 
									throws SAXException
		{
			if(localName.equals("Network"))
			{								
				// Variable and NodeRef elements are acted on only between a Network start and end;
				// outside one they are ignored.
				networkExists = true;
				//create an new network
				network = new Network();				
			}
			
			if(networkExists==true)
			{				
				if(localName.equals("Variable"))
				{					
					//add details of the network
					addDetailsOfNetwork(attr);							
				}		
				
				if(localName.equals("NodeRef"))
				{
					addNodeToNetwork(attr);
				}
			}
		}
		
		public void addDetailsOfNetwork(Attributes attr)
		{
			// Reads attributes by position: the first is taken as the variable name and the second
			// as its value, whatever they are called. A net_num Variable sets the name, a net_mask
			// one the mask, and other names are ignored.
			String v_name = attr.getValue(0);
			if(v_name.equals("net_num"))
			{
				network.setNetworkName(attr.getValue(1));
			}
			else if(v_name.equals("net_mask"))
			{
				network.setNetworkMask(attr.getValue(1));
			}								
		}
		
		/**
		 * The node takes the network's name and mask as they are at this point, so net_num and
		 * net_mask Variables must come before NodeRef elements, or the node gets null. The first
		 * attribute is appended to a relative directory to form the node's file location.
		 */
		public void addNodeToNetwork(Attributes attr)
		{
			//create an instance of a new node from the location of node
			node = new Node("../testnet/expanded/"+attr.getValue(0),
								network.getNetworkName(),network.getNetworkMask());
			
			network.addNode(node);						
		}
		
		public void endElement(String uri, String localName, String qname) 
									throws SAXException	
		{
			if(localName.equals("Network"))
			{
				//add this network to the data structure
				networkExists = false;
				// The same Network object is added once per closing tag; a new one is created at
				// the next Network start.
				networks.add(network);
			}
		}
				
		public void characters(char[] chars, int start, int length) throws 
																		SAXException
		{
		}
		
		public void ignorableWhitespace(char[] chars, int start, int length) 
																		throws 
																		SAXException
		{
		}
		
		public void skippedEntity(String name) throws SAXException
		{
		}
	}
	
	private class NodesSetupHandler implements ContentHandler
	{
		private boolean isNormalNode = false;
		private boolean isFirewall = false;
		private boolean isDNSServer = false;
		
		public void setDocumentLocator(Locator locator)
		{
		}
		
		public void startDocument() throws SAXException
		{
		}
		
		public void endDocument() throws SAXException
		{
		}
		
		public void processingInstruction(String target, String data) throws 
																		SAXException	
		{
		}
		
		public void startPrefixMapping(String prefix, String uri)
		{
		}
		
		public void endPrefixMapping(String prefix)
		{
		}

		public void startElement(String uri, String localName, String qname, 
									Attributes attr) 
									throws SAXException
		{
			// Each node file may mark the node as firewall or DNS server and list Net routes;
			// other elements are ignored.
			if(localName.equals("Variable"))
			{
				addNodeDetails(attr);			
			}
			else if(localName.equals("Firewall"))
			{	
				node_setup.setIsFirewall(true);
			}
			else if(localName.equals("DNS"))
			{
				node_setup.setIsDNSServer(true);
			}
			else if(localName.equals("Net"))
			{
				addRoutingInfo(attr);
			}
		}
		
		public void addRoutingInfo(Attributes attr)
		{
			VirtualRouter vr = new VirtualRouter();
			
			// Net attributes are matched by local name, so their order does not matter; a missing
			// one is simply not set here.
			for(int k=0; k<attr.getLength(); k++)
			{
				if(attr.getLocalName(k).equals("netnum"))
				{
					vr.setNetnum(attr.getValue(k));
				}
				else if(attr.getLocalName(k).equals("submask"))
				{
					vr.setSubmask(attr.getValue(k));
				}
				else if(attr.getLocalName(k).equals("route"))
				{
					vr.setRoute(attr.getValue(k));
				}
			}
			
			//add the vr to the data structure
			node_setup.addVirtualRouter(vr);
		}
		
		public void addNodeDetails(Attributes attr)
		{
			// Unlike Net, Variable attributes are read by position: first as name, second as
			// value. Unknown names are ignored.
			String v_name = attr.getValue(0);
			String v_value = attr.getValue(1);
			
			if(v_name.equals("node_name"))
			{
				node_setup.setNodeName(v_value);
			}
			else if(v_name.equals("interface_1"))
			{
				node_setup.setInterface_1_name(v_value);
			}
			else if(v_name.equals("interface_1_ip"))
			{
				node_setup.setInterface_1_ip(v_value);
			}
			else if(v_name.equals("interface_2"))
			{
				node_setup.setInterface_2_name(v_value);
			}
			else if(v_name.equals("interface_2_ip"))
			{
				node_setup.setInterface_2_ip(v_value);
			}
		}
		
		public void endElement(String uri, String localName, String qname) 
									throws SAXException	
		{			
		}
				
		public void characters(char[] chars, int start, int length) throws 
																		SAXException
		{
		}
		
		public void ignorableWhitespace(char[] chars, int start, int length) 
																		throws 
																		SAXException
		{
		}
		
		public void skippedEntity(String name) throws SAXException
		{
		}
	}
}
