package jalmeto.simulator.manager;

import java.util.Vector;

import javax.swing.JOptionPane;

import jalmeto.simulator.display.SimulationDisplay;
import jalmeto.simulator.display.SimulationDisplayAgent;
import jalmeto.simulator.packet.TCPPacket;
import jalmeto.simulator.packet.UDPPacket;

/**
* <br><br><br>
* =====================================================================<br>
* This class is responsible for coordinating the simulation<br>
* and reacting to events like sending packets<br>
* =====================================================================<br><br><br>
*
*/


public class SimulationManager {

	private String defaultURI = "../testnet/expanded/testnet.xml";
	
	private Vector networks;
	private PathAnalyzer pathAnalyzer;
	private SimulationDisplay simDisplay;

	public SimulationManager(String uri)
	{	
		// The network is set up before the nodes, and the vector is read only after both steps, so
		// the PathAnalyzer is built from the fully populated result.
		NetworkSetup networkSetup = new NetworkSetup(uri);
		networkSetup.setUpNetwork();
		networkSetup.setUpNodes();
		networks = networkSetup.getNetworks();
		pathAnalyzer = new PathAnalyzer(networks);
	}

	// sets up the network described by the default URI

	public SimulationManager()
	{
		// Same sequence as the other constructor, using the default relative path.
		NetworkSetup networkSetup = new NetworkSetup(defaultURI);
		networkSetup.setUpNetwork();
		networkSetup.setUpNodes();	
		networks = networkSetup.getNetworks();
		pathAnalyzer = new PathAnalyzer(networks);
	}

	// prints the networks and the interfaces of their nodes

	public void printNetworks()
	{
		for(int i=0;i<networks.size();i++)
		{
			Network eachNetwork = (Network)networks.elementAt(i);
			System.out.println("Network Name: "+eachNetwork.getNetworkName());
			System.out.println("Network Mask: "+eachNetwork.getNetworkMask());
			
			Vector nodes = eachNetwork.getAllNodes();
			for(int j=0;j<nodes.size();j++)
			{
				Node eachNode = (Node)nodes.elementAt(j);
				System.out.println("Node Name: "+eachNode.getNodeName());
				System.out.println("IP Address on Interface "+eachNode.getInterface_1_name()+" is "+eachNode.getInterface_1_ip());
				if(eachNode.IsFirewall())
				{
					System.out.println("IP Address on Interface "+eachNode.getInterface_2_name()+" is "+eachNode.getInterface_2_ip());
				}
			}
			System.out.println("************************");
		}
	}
	
	// method to coordinate the TCP Packet simulation
	// checks for errors and contacts pathAnalyzer to analyze the packet's path

	public void sendTCPPacket(TCPPacket packet)
	{
		// A fresh agent for every packet, so nothing collected for one send carries into the next
		// display.
		SimulationDisplayAgent agent = new SimulationDisplayAgent();
		if(performChecksForTCPPacket(packet))
		{
			// The path is analyzed into this agent before the display nodes are added to it, and
			// the returned message is printed whatever it holds.
			String errorMessage = pathAnalyzer.receiveTCPPacket(packet,agent);
			System.out.println(errorMessage);
			// A new display is only created when this returns true; otherwise simDisplay keeps
			// whatever the last successful send left there.
			if(pathAnalyzer.addNodesForSimulationDisplay(packet.getSrcAddress(),packet.getDstAddress(),agent))
			{
				simDisplay = new SimulationDisplay(agent);
			}
		}
	}
	
	// method to coordinate the UDP Packet simulation
	// checks for errors and contacts pathAnalyzer to analyze the packet's path

	public void sendUDPPacket(UDPPacket packet)
	{
		SimulationDisplayAgent agent = new SimulationDisplayAgent();
		if(performChecksForUDPPacket(packet))
		{
			String errorMessage = pathAnalyzer.receiveUDPPacket(packet,agent);
			System.out.println(errorMessage);
			if(pathAnalyzer.addNodesForSimulationDisplay(packet.getSrcAddress(),packet.getDstAddress(),agent))
			{
				simDisplay = new SimulationDisplay(agent);
			}
		}
	}
	
	// method to perform the checks to see if the TCP Packet satisfies the conditions required for simulation
	// checks that the source or the destination machine exists within the networks

	public boolean performChecksForTCPPacket(TCPPacket packet)
	{
		boolean srcOnAnyNetwork = isNodeOnAnyNetwork(packet.getSrcAddress());
		boolean dstOnAnyNetwork = isNodeOnAnyNetwork(packet.getDstAddress());
		
		// The packet is rejected only when both ends are unknown. One known end is enough, so
		// traffic to or from outside addresses still passes.
		if(!srcOnAnyNetwork && !dstOnAnyNetwork)
		{
			JOptionPane.showMessageDialog(null,"Neither the source, nor the destination machine exists within the scope of the simulation");
			return false;
		}
		return true;
	}
	
	// method to perform the checks to see if the UDP Packet satisfies the conditions required for simulation
	// checks that the source or the destination machine exists within the networks

	public boolean performChecksForUDPPacket(UDPPacket packet)
	{
		boolean srcOnAnyNetwork = isNodeOnAnyNetwork(packet.getSrcAddress());
		boolean dstOnAnyNetwork = isNodeOnAnyNetwork(packet.getDstAddress());
		
		if(!srcOnAnyNetwork && !dstOnAnyNetwork)
		{
			JOptionPane.showMessageDialog(null,"Neither the source, nor the destination machine exists within the scope of the simulation");
			return false;
		}
		return true;
	}
	
	// checks to see if the machine exists within the network

	public boolean isNodeOnAnyNetwork(String ip)
	{
		for(int i=0;i<networks.size();i++)
		{
			Vector nodes = ((Network)networks.elementAt(i)).getAllNodes();
			for(int j=0;j<nodes.size();j++)
			{
				Node eachNode = (Node)nodes.elementAt(j);
				if(eachNode.getInterface_1_ip().equals(ip))
					return true;
				else
				{
					// "nil" marks a node without a second interface, so that placeholder is never
					// compared here.
					if(!eachNode.getInterface_2_ip().equals("nil"))
					{
						if(eachNode.getInterface_2_ip().equals(ip))
							return true;
					}
				}
			}
		}
		return false;
	}
	
	// method to get the IP Addresses of all the machines in the network

	public Vector getAllAddresses()
	{
		// Addresses come out in order of first appearance, each only once, with "nil" placeholders
		// left out.
		Vector ipAddresses = new Vector(1,1);
		for(int i=0;i<networks.size();i++)
		{
			Vector nodes = ((Network)networks.elementAt(i)).getAllNodes();
			for(int j=0;j<nodes.size();j++)
			{
				Node eachNode = (Node)nodes.elementAt(j);
				if(!eachNode.getInterface_1_ip().equals("nil"))
				{
					if(!existsInVector(ipAddresses,eachNode.getInterface_1_ip()))
						ipAddresses.add(eachNode.getInterface_1_ip());
				}
				if(!eachNode.getInterface_2_ip().equals("nil"))
				{
					if(!existsInVector(ipAddresses,eachNode.getInterface_2_ip()))
						ipAddresses.add(eachNode.getInterface_2_ip());
				}
			}
		}
		return ipAddresses;
	}
	
	// this method is used as a utility, to check to see if an IP Address already exists in a Vector

	public boolean existsInVector(Vector ipAddresses,String ip)
	{
		// An empty vector returns false straight away; otherwise this is a linear scan with exact
		// string comparison.
		if(ipAddresses.size() == 0)
			return false;
		for(int i=0;i<ipAddresses.size();i++)
		{
			String ipAddress = (String)ipAddresses.elementAt(i);
			if(ipAddress.equals(ip))
				return true;
		}
		return false;
	}
	
}
