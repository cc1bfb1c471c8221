package jalmeto.simulator.manager;

import java.util.Vector;

/**
 * This class holds network along with the details of the network
 * and the nodes that are part of the network.
 */
public class Network 
{
	private String networkName = null;
	private String networkMask = null;
	
	//contains nodes
	private Vector nodes;
	
	/**
	 * Name and mask stay null until the parser sets them.
	 */
	public Network()
	{
		networkName = null;
		networkMask = null;
		nodes = new Vector(1,1);
	}
	
	public void setNetworkName(String netName)
	{
		networkName = netName;
	}
	
	public String getNetworkName()
	{
		return networkName;
	}
	
	public void setNetworkMask(String netMask)
	{
		networkMask = netMask;
	}
	
	public String getNetworkMask()
	{
		return networkMask;
	}
	
	public void addNode(Node node)
	{
		nodes.add(node);
	}
	
	/**
	 * Returns the same Vector the network holds, so anything added through it changes this network
	 * and numberOfNodes.
	 */
	public Vector getAllNodes()
	{
		return nodes;
	}
	
	public int numberOfNodes()
	{
		return nodes.size();
	}
}
