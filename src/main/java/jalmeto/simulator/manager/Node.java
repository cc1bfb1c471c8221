package jalmeto.simulator.manager;

import java.util.Vector;

import jalmeto.simulator.firewall.Firewall;
import jalmeto.simulator.firewall.Rule;
import jalmeto.simulator.packet.TCPPacket;
import jalmeto.simulator.packet.UDPPacket;

/**
 * A host or firewall in the simulated network. Unset text fields hold the string "nil". The
 * firewall object exists only after setFirewall runs on a node marked as a firewall; otherwise it
 * stays null.
 */
public class Node
{	
	//holds the loaction of node (string = file path)
	private String nodeLocation;
	
	//name of the node
	private String nodeName;	
	
	//ip address of interface 1
	private String interface_1_ip;
	
	//ip address of interface 2
	private String interface_2_ip;
	
	//name of interface connecting to interface 1
	private String interface_1_name;
	
	//name of interface connecting to interface 2
	private String interface_2_name;
	
	//to know whether node is firewall or not
	private boolean isFirewall;
	
	//Is this node a DNS server?
	private boolean isDNSServer;
	
	//to hold instance of firewall
	private Firewall firewall;
	
	//to hold network address of this node
	private String networkAddress;		
	
	//to hold mask of this network
	private String maskOfNetwork;
	
	//to hold all the virtual routers
	private Vector virtualRouters;
	
	//to hold the rule matched
	private Rule matchingRule_firstIteration;
	private Rule matchingRule_secondIteration;
	
	//constructor
	public Node(String loc, String netAddress, String maskOfNet)
	{
		//store the path
		nodeLocation = loc;
		
		//store the network address (also known as network name)
		networkAddress = netAddress;
		
		//store the mask of the network
		maskOfNetwork = maskOfNet;		
		
		//set the node name as nil temporarily
		nodeName = "nil";		
		
		//set the ip addresses as nil temporarily
		interface_1_ip = "nil";
		interface_2_ip = "nil";
		
		//set name of interfaces as nil temporarily
		interface_1_name = "nil";
		interface_2_name = "nil";
		
		//initialize all the nodes as not a firewall
		isFirewall = false;
		
		//initialize all the nodes as not a DNS server
		isDNSServer = false;
		
		//create an vector to store all the virtual routers
		virtualRouters = new Vector(1,1);
	}
		
	/**
	 * Builds a node known only by name; every other text field is "nil" and it has no virtual
	 * routers.
	 */
	public Node(String nodeName)
	{
		//store the node name
		this.nodeName = nodeName;		
		
		//set the rest of data fields to nil temporarily
		nodeLocation = "nil";
		networkAddress = "nil";
		maskOfNetwork = "nil";
		interface_1_ip = "nil";
		interface_2_ip = "nil";
		interface_1_name = "nil";
		interface_2_name = "nil";
		isFirewall = false;
		isDNSServer = false;
		
		//create an vector to store all the virtual routers
		virtualRouters = new Vector(1,1);
	}
	
	//used to return the path where node is located
	public String getNodeLocation()
	{
		return nodeLocation;
	}
	
	//used to return the network address of the network to which this node belongs
	public String getNetworkAddress()
	{
		return networkAddress;
	}	
	
	//used to retrun the mask of the network, to which this node belongs
	public String getMaskOfNetwork()
	{
		return maskOfNetwork;
	}
	
	//returns name of the node
	public String getNodeName()
	{
		return nodeName;
	}
	
	//sets name of node
	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
	
	//returns ip address of interface 1 
	public String getInterface_1_ip()
	{
		return interface_1_ip;
	}
	
	//sets ip address for interface 1
	public void setInterface_1_ip(String int1_ip)
	{
		interface_1_ip = int1_ip;
	}		
	
	//returns ip address of interface 2
	public String getInterface_2_ip()
	{
		return interface_2_ip;
	}
	
	//sets ip address for interface 2
	public void setInterface_2_ip(String int2_ip)
	{
		interface_2_ip = int2_ip;
	}
	
	//used to retrun name of interface 1
	public String getInterface_1_name()
	{
		return interface_1_name;
	}
	
	//used to set the name of interface 1
	public void setInterface_1_name(String int1_name)
	{
		interface_1_name = int1_name;
	}
	
	//used to retrun name of interface 2
	public String getInterface_2_name()
	{
		return interface_2_name;
	}
	
	//used to set the name of interface 2
	public void setInterface_2_name(String int2_name)
	{
		interface_2_name = int2_name;
	}
	
	//given an ip address, returns the corresponding interface name for that ip
	public String getInterfaceAtIP(String ip_addr)
	{
		// Any address other than interface 1's, including an unknown one, maps to interface 2's
		// name.
		if(interface_1_ip.equals(ip_addr))
		{
			return interface_1_name;
		}
		
		return interface_2_name;
	}
	
	//given name of interface, returns the other interface name
	public String getOtherInterface(String interface_name)
	{
		// Any name other than interface 1's yields interface 1's name.
		if(interface_1_name.equals(interface_name))
		{
			return interface_2_name;
		}
		
		return interface_1_name;		
	}
	
	//given the ip address, returns the other ip address
	public String getOtherIpAddress(String ip_addr)
	{
		// Any address other than interface 1's yields interface 1's address.
		if(interface_1_ip.equals(ip_addr))
		{
			return interface_2_ip;
		}
		
		return interface_1_ip;
	}
	
	//gets the firewall status
	public boolean IsFirewall()
	{
		return isFirewall;
	}
	
	//sets the firewall status
	public void setIsFirewall(boolean status)
	{
		isFirewall = status;
	}
	
	//gets the DNS status
	public boolean IsDNSServer()
	{
		return isDNSServer;
	}
	
	//sets the DNS status
	public void setIsDNSServer(boolean status)
	{
		isDNSServer = status;
	}
	
	//sets the instance of the firewall for this node, if the firewall status
	//is true
	public void setFirewall()
	{
		// Call only after the configuration file has been parsed, since that sets isFirewall.
		// Before that, or for other nodes, firewall stays null.
		if(IsFirewall())
		{
			firewall = new Firewall(nodeLocation);						
		}
	}
	
	//gets an instance of the firewall
	public Firewall getFirewallInstance()
	{
		return firewall;
	}
	
	//adds a virtual router to the list of all virtual routers
	public void addVirtualRouter(VirtualRouter vr)
	{
		virtualRouters.add(vr);
	}
	
	//returns a vector containing all the virtual routers
	public Vector getAllVirtualRouters()
	{
		return virtualRouters;
	}
	
	//given a destination address, returns the next hop address, to where
	//the packet should be forwarded	
	public String getNextHop(String dstAddr)
	{
		//i.e. 2 vrs in this example
		/*
					<Net netnum="default" submask="0.0.0.0" 
								route="10.0.4.1"/>
                    <Net netnum="10.0.7.0" submask="255.255.255.0"
								route="10.0.10.1"/>
		 */
		
		VirtualRouter vr = null;
		VirtualRouter defaultRouter = null;
		for(int i=0; i<virtualRouters.size(); i++)
		{
			vr = (VirtualRouter)virtualRouters.elementAt(i);
			
			// The default route is kept for when no network entry matches, wherever it is listed
			if(vr.getNetnum().equals("default"))
			{
				defaultRouter = vr;
				continue;
			}
			
			if(isNodeAddressOnNetwork(vr.getNetnum(),
										vr.getSubmask(),dstAddr))
			{				
				return vr.getRoute();
			}
		}
		
		if(defaultRouter != null)
			return defaultRouter.getRoute();
		// No entry matched and there is no default, so the last entry's route is used. At least one
		// virtual router is required; with none, vr is still null here.
		return vr.getRoute();
	}
	
	public boolean isNodeAddressOnNetwork(String netNum, String netSubmask,
											String nodeAddress)
	{
		//get different numbers at each byte position of netNum
		int netFirstNum = getFragmentOfIPAt(netNum,1);
		int netSecondNum = getFragmentOfIPAt(netNum,2);
		int netThirdNum = getFragmentOfIPAt(netNum,3);
		int netFourthNum = getFragmentOfIPAt(netNum,4);
						
		//get different numbers at each byte position of sub-mask
		int submask_firstNum = getFragmentOfIPAt(netSubmask,1);
		int submask_secondNum = getFragmentOfIPAt(netSubmask,2);
		int submask_thirdNum = getFragmentOfIPAt(netSubmask,3);
		int submask_fourthNum = getFragmentOfIPAt(netSubmask,4);
								
		//get different numbers at each byte position of node's address
		int node_firstNum = getFragmentOfIPAt(nodeAddress,1);
		int node_secondNum = getFragmentOfIPAt(nodeAddress,2);
		int node_thirdNum = getFragmentOfIPAt(nodeAddress,3);
		int node_fourthNum = getFragmentOfIPAt(nodeAddress,4);
		
		if((netFirstNum&submask_firstNum)==(node_firstNum&submask_firstNum))
		{
			if((netSecondNum&submask_secondNum)==(node_secondNum&submask_secondNum))
			{
				if((netThirdNum&submask_thirdNum)==(node_thirdNum&submask_thirdNum))
				{
					if((netFourthNum&submask_fourthNum)==(node_fourthNum&submask_fourthNum))
					{
						return true;
					}					
				}				
			}			
		}	
		
		return false;
	}
	
	public int getFragmentOfIPAt(String ip, int position)
	{
		int result = 0;
		int start=0, end=0;
		
		for(int i=1; i<=position; i++)
		{
			if(i==1)
			{
				//this is the first fragment
				//first fragment ip always starts from 0
				end = ip.indexOf(".");				
			}
			else if(i==4)
			{
				//this is the last of the last 
				start = end + 1;
				end = ip.length();
			}
			else
			{
				//this is not the first of first position
				start = end+1;
				//search for next '.'
				end = ip.indexOf(".",start);
			}
		}
		
		String getSubstring = ip.substring(start,end);
		
		try
		{
			result = Integer.parseInt(getSubstring);
		}
		catch(Exception ex)
		{
			//a fragment that is not a number counts as 0
		}
		
		return result;
	}
	
	//used to send the tcp packet and it is assumed that this
	//node knows the ip address of the destination (which is also 
	//the other end / end destination)
	public String sendTCPPacket(TCPPacket tcpPkt, String dstIPAddress)
	{
		// Nodes that are not firewalls pass every packet and leave the stored matching rules as
		// they were.
		String returnValue = "pass";
		//check if this node is the firewall or not
		if(IsFirewall())
		{
			//this node is a firewall, get the name of the interface having dstIPAddress
			String incomingInterface = getInterfaceAtIP(dstIPAddress);
			
			//from the name of the interface, get the name of other interface
			String outgoingInterface = getOtherInterface(incomingInterface);
						
			//firewall knows the interfaces, so let the firewall apply the filters
			// on the packet			
			returnValue = firewall.sendTCPPacket(tcpPkt,incomingInterface,
												outgoingInterface);
			
			// Copied after every filtered packet so callers can read which rules decided it.
			setMatchingRule_firstIteration(firewall.
												getMatchingRule_firstIteration());
			setMatchingRule_secondIteration(firewall.
												getMatchingRule_secondIteration());
			return returnValue;		
		}
		
		//return as packet is not for firewall 
		return returnValue;		
	}
	
	//used only by destination
	public String sendTCPPacket_FilterPacketOnce(TCPPacket tcpPkt, 
															String pktForDirection)
	{
		// The firewall must already exist, since IsFirewall is not checked here. "in" filters on
		// the destination address; any other direction string uses the source address.
		String dstIPAddress = null;
		
		//assuming that node will always have the firewall
		//first check that if pktFor is to be sent to source or destination
		if(pktForDirection.equals("in"))
		{
			//possible filtering for in direction rules, 
			//so get the destination IP and pass it as parameter
			dstIPAddress = tcpPkt.getDstAddress();		
		}	
		else
		{
			//possible filtering for out direction rules
			dstIPAddress = tcpPkt.getSrcAddress();
		}
		
		//get the interface for this IP and pass it to the firewall, 
		//along with the incoming/out going packet and the pktfor information
		String interfaceName = getInterfaceAtIP(dstIPAddress);	
		
		String returnValue = firewall.filterPacketForOneDirection
					(tcpPkt,interfaceName,pktForDirection);
					
		// Only the first-iteration rule is refreshed; the second keeps whatever an earlier two-way
		// send stored.
		setMatchingRule_firstIteration(firewall.
											getMatchingRule_firstIteration());
		
		return returnValue;
	}
	
	//used to send the UDP packet and it is assumed that this
	//node knows the ip address of the destination (which is also 
	//the other end / end destination)
	public String sendUDPPacket(UDPPacket udpPkt, String dstIPAddress)
	{
		// Same flow as sendTCPPacket: only firewall nodes filter and update the matching rules.
		String returnValue = "pass";
		
		//check if this node is the firewall or not
		if(IsFirewall())
		{
			//this node is a firewall, get the name of the interface having dstIPAddress
			String incomingInterface = getInterfaceAtIP(dstIPAddress);				
								
			//from the name of the interface, get the name of other interface
			String outgoingInterface = getOtherInterface(incomingInterface);			
			
			//firewall knows the interfaces, so let the firewall apply the filters
			// on the packet			
			returnValue = firewall.sendUDPPacket(udpPkt,incomingInterface,
												outgoingInterface);
			setMatchingRule_firstIteration(firewall.
										getMatchingRule_firstIteration());	
			 setMatchingRule_secondIteration(firewall.
										getMatchingRule_secondIteration());
			return returnValue;		
		}
		
		//return as packet is not for firewall 													
		return returnValue;		
	}

	public String sendUDPPacket_FilterPacketOnce(UDPPacket uPkt, 
													String pktForDirection)
	{
		// Same preconditions and direction handling as the TCP version.
		String dstIPAddress = null;
	
		//assuming that node will always have the firewall
		//first check that if pktFor is to be sent to source or destination
		if(pktForDirection.equals("in"))
		{
			//possible filtering for in direction rules, 
			//so get the destination IP and pass it as parameter
			dstIPAddress = uPkt.getDstAddress();		
		}	
		else
		{
			//possible filtering for out direction rules
			dstIPAddress = uPkt.getSrcAddress();
		}
		
		//get the interface for this IP and pass it to the firewall, 
		//along with the incoming/out going packet and the pktfor information
		String interfaceName = getInterfaceAtIP(dstIPAddress);	
		
		String returnValue = firewall.filterPacketForOneDirection
										(uPkt,interfaceName,pktForDirection);
					
		setMatchingRule_firstIteration(firewall.
											getMatchingRule_firstIteration());
		
		return returnValue;											
	}
	
	//check if two interfaces exist or not
	public boolean twoInterfacesExist()
	{
		if(interface_2_ip != "nil")
		{
			return true;
		}
		
		return false;
	}
	
	public void setMatchingRule_firstIteration(Rule rule)
	{
		matchingRule_firstIteration = rule;
	}
	public Rule getMatchingRule_firstIteration()
	{
		return matchingRule_firstIteration;
	}
	
	public void setMatchingRule_secondIteration(Rule rule)
	{
		this.matchingRule_secondIteration = rule;
	}
	public Rule getMatchingRule_secondIteration()
	{
		return matchingRule_secondIteration;
	}
	
	//checks whether the interface other than the one with the given ip has an address
	public boolean otherIpAddressExists(String ip_addr)
	{
		// If the address is interface 1's, the other one is interface 2. Any other address treats
		// interface 1 as the other one, and "nil" means it has no address.
		if(ip_addr.equals(interface_1_ip))
		{
			if(interface_2_ip.equals("nil"))
			{
				return false;
			}
			else
			{
				return true;
			}						
		}
		else if(interface_1_ip.equals("nil"))
		{
			return false;
		}		
		
		return true;
	}
}
