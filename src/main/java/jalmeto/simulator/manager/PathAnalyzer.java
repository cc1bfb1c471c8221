package jalmeto.simulator.manager;

import java.util.Vector;

import jalmeto.simulator.display.Agent;
import jalmeto.simulator.display.SimulationDisplayAgent;
import jalmeto.simulator.packet.TCPPacket;
import jalmeto.simulator.packet.UDPPacket;

/**
 * Works out the route a packet takes through the simulated networks, asks each firewall on the
 * route for a verdict, and fills a SimulationDisplayAgent with the nodes along the way. Any
 * address that no listed network owns is treated as the internet.
 */
public class PathAnalyzer {

	/**
	 * Vector of Network objects, and each Network holds a Vector of Node. Lookups scan it in order
	 * and return the first match, so the order of networks and nodes decides ties.
	 */
	private Vector networks;	
	
	/**
	 * The vector is stored, not copied, so later changes to it are seen by every lookup.
	 */
	public PathAnalyzer(Vector nets) {
		
		this.networks = nets;
		
	}
	
	/**
	 * Returns "pass", or the verdict of the last firewall that filtered the packet. Any "deny"
	 * stops the walk at once. Agents are appended to simAgent in path order, so the order of the
	 * addAgent calls is the order shown. A firewall that the packet only leaves or only enters
	 * filters once, with "out" or "in", and shows one rule. A firewall the packet crosses from one
	 * interface to the other goes through sendTCPPacket and shows both iteration rules.
	 */
	public String receiveTCPPacket(TCPPacket packet, SimulationDisplayAgent simAgent){
		
		String result="pass", fwResult = null;
		
		String src_Address = packet.getSrcAddress();
		String dst_Address = packet.getDstAddress();
		
		// Never null: an unknown address yields a fresh node named "INTERNET", so the calls below
		// need no null check.
		Node src_Node = getNodeAtAddress(src_Address);
		Node dst_Node = getNodeAtAddress(dst_Address);
		
		Node current_Node;
		
		// Address the packet is currently at. Together with current_Node it is handed to the hop
		// loop further down.
		String curremt_adress = src_Address;
		System.out.println(src_Node.getNodeName()+" " +src_Node.getNetworkAddress());
		System.out.println(dst_Node.getNodeName() +" " +dst_Node.getNetworkAddress());
		//check for same node
		if(src_Node.getNodeName().equals(dst_Node.getNodeName())){
			
			// Same node name but different addresses means the packet goes between two interfaces
			// of one node.
			if(src_Address.equals(dst_Address)){
				
				//traffic target points to this node
				//it pass automatically
				
				simAgent.addAgent(new Agent(src_Node));
				simAgent.addAgent(new Agent(dst_Node));
				return result;
			}
			else{
				
				//node has different target ip address
				//if firewall -> must check again
				
				if(src_Node.IsFirewall()){
					
					// The packet leaves one interface, filtered as "out", then enters the other,
					// filtered as "in". A deny on the way out skips the second filter.
					result = src_Node.sendTCPPacket_FilterPacketOnce(packet, "out");
					simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
					
					if(result.equals("deny")){
						// On deny the destination is still shown, but through addNodeForDisplay,
						// so it is marked as not used.
						addNodeForDisplay(dst_Node, simAgent);
						return result;
					}
					
					// src_Node and dst_Node share a name here, so the "in" filter runs on the same
					// firewall's rules.
					result = dst_Node.sendTCPPacket_FilterPacketOnce(packet, "in");
					simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
					
					return result;
					
				}
				else{
					
					simAgent.addAgent(new Agent(src_Node));
					simAgent.addAgent(new Agent(dst_Node));
					
					return result;
				}
				
			}
		}
		else
		{
			//two different nodes
			//check if they on the same network
			
			if(src_Node.getNetworkAddress().equals(dst_Node.getNetworkAddress())){
				
				//both are on same network
				
				if(src_Node.IsFirewall()){
					
					result = src_Node.sendTCPPacket_FilterPacketOnce(packet, "out");
					simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
					
					if(result.equals("deny")){
						addNodeForDisplay(dst_Node, simAgent);
						return result;
					}
					
					if(dst_Node.IsFirewall()){
						
						result = dst_Node.sendTCPPacket_FilterPacketOnce(packet,"in");
						simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
						
						return result;
					}
					else{
						
						simAgent.addAgent(new Agent(dst_Node));
						
						return result;
					}
					
					
				}
				else{
					
					//first node is not firewall
					//enter from second node
					
					if(dst_Node.IsFirewall()){
						
						result = dst_Node.sendTCPPacket_FilterPacketOnce(packet,"in");
						// The filter runs first but the source agent is added first, so the
						// display still reads source, then destination.
						simAgent.addAgent(new Agent(src_Node));
						simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
						
						
						return result;
					}
					else{
						
						//both are on same subnet
						//that subnet IS Internet and they are not firewall
						
						simAgent.addAgent(new Agent(src_Node));
						simAgent.addAgent(new Agent(dst_Node));
						
						return result;
					}
					
				}
				
			}
			else{
				
				//both are on different networks
				//that path must pass on INTERNET
				
				if(src_Node.getNodeName().equals("INTERNET")){
					
					//traffic comes from Internet and node must be a gateway
					//or a scanned host
					
					//if it is firewall, it should have some target ip on that only you could enter
					
					simAgent.addAgent(new Agent(src_Node));
					
					//aim:: get a gateway address on that specific network
					
					String temp = findEntranceNodeAddress();
					// Relies on at least one node whose next hop is "INTERNET". Without one, the
					// address is null, no node matches, and nothing lets the packet in.
					Node gateway = getEntranceNode(temp);
					if(gateway == null)
						return "deny";
					 
					if(gateway.IsFirewall()){
						//if enters that adress, then it pass
						//else filter it twice
						
						if(dst_Address.equals(temp)){
							
							//it passes
							result = gateway.sendTCPPacket_FilterPacketOnce(packet, "in");
							simAgent.addAgent(new Agent(gateway,gateway.getMatchingRule_firstIteration()));
							
							return result;
						}
						else{
							
							//i dont know about you, scanning stuff has no logical meaning but, however
							
							result = gateway.sendTCPPacket(packet, temp);
							// After crossing, temp is the gateway's other interface, the address
							// the packet now holds inside the network.
							temp = gateway.getOtherIpAddress(temp);
							simAgent.addAgent(new Agent(gateway,gateway.getMatchingRule_firstIteration(),gateway.getMatchingRule_secondIteration()));
							
							// A deny at the gateway ends the walk, as at every other crossing.
							if(result.equals("deny"))
								return result;
							
						}
						
					}
					else{
						//it is not firewall
						//then it enters itself to anyplace it wants to
						
						if(temp.equals(dst_Address)){
							simAgent.addAgent(new Agent(gateway));
							//result already pass
							
							return result;
						}
						else{
							
							temp = gateway.getOtherIpAddress(temp);
							simAgent.addAgent(new Agent(gateway));
						}
					}
					
					//check for temp and destination
					
					if(temp.equals(dst_Address)){
						
						//we are done here
						//it passes to that ip
						
						return result;
					}
					else{
						
						//we must check for single network
						
						if(checkForSameNetwork(gateway, temp, dst_Node, dst_Address)){
							
							//it passes to same network
							if(dst_Node.IsFirewall()){
								
								//filter it once now
								result = dst_Node.sendTCPPacket_FilterPacketOnce(packet, "in");
								simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
								
								return result;
								
							}
							else{
								simAgent.addAgent(new Agent(dst_Node));
							}
							
							//check for same network return pass
							result="pass";
							return result;
						}
						else{
							
							//move on to the next hop towards the destination
							
							temp = gateway.getNextHop(dst_Address);
							Node temp_node = getNodeAtAddress(temp);
							
							if(temp_node.IsFirewall()){
								
								//send twice
								result = temp_node.sendTCPPacket(packet, temp);
								simAgent.addAgent(new Agent(temp_node,temp_node.getMatchingRule_firstIteration(),temp_node.getMatchingRule_secondIteration()));
								
								// A deny ends the walk before the far side of this firewall is
								// looked up.
								if (result.equals("deny"))
									return result;
								
								// Moves to the firewall's other interface. The node that owns that
								// address may be a different Node object on another network.
								temp = temp_node.getOtherIpAddress(temp);
								
								temp_node = getNodeAtAddress(temp);
								// Comparing by identity works because getNodeAtAddress returns the
								// stored Node instance for any listed address.
								if(temp_node == dst_Node){
									//there was only one node to go
									//judgement is made
									
									return result;
								}
								
							}
							else{
								simAgent.addAgent(new Agent(temp_node));
							}
							
							// Hands off to the hop loop with the node and address the packet has
							// reached.
							current_Node = temp_node;
							curremt_adress = temp;
							
						}
					}
				}//end of INTERNET
				else
				{
					//traffic comes from one of the just private networks
					//NEED to check for firewall, but also src_Node can be a host
					//TODO:: or it can be a public ip address belongs to that network
					
					if(src_Node.IsFirewall()){
						
						//checkNext
						if(checkForSameNetwork(src_Node, src_Address, dst_Node, dst_Address)){
							
							//traffic goes directly to dst node
							if(dst_Node.IsFirewall()){
								//two trip filter
								result = src_Node.sendTCPPacket_FilterPacketOnce(packet,"out");
								// Both ends are on one network, so only the source's "out" filter
								// and the destination's "in" filter apply.
								simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
								
								if(result.equals("deny"))
									return result;
								
								result = dst_Node.sendTCPPacket_FilterPacketOnce(packet,"in");
								simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
								
								return result;
								
							}
							else{
								//dst node is not firewall
								
								result = src_Node.sendTCPPacket_FilterPacketOnce(packet,"out");
								simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
								
								addNodeForDisplay(dst_Node,simAgent);
								
								return result;
							}
						}
						else{
							
							// The destination lies beyond the internet, so the packet crosses the
							// source firewall, and only that verdict is made here.
							if(src_Node.getNextHop(dst_Address).equals("INTERNET")){
								//it goes to entrance node
								
								result = src_Node.sendTCPPacket(packet, src_Address);
								simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration(),src_Node.getMatchingRule_secondIteration()));
								
								if(result.equals("deny")){
									addNodeForDisplay(dst_Node, simAgent);
								}
								else{
									simAgent.addAgent(new Agent(dst_Node));
								}
								
								return result;
							}
							else{
								
								//it goes to nextnode
								//check for NextNode and dst
								
								String temp = src_Node.getOtherIpAddress(src_Address);
								
								Node temp_node = getNodeAtAddress(temp);
								
								// This short path is taken only when the destination is a
								// firewall. Otherwise the case falls through to the general walk.
								if(checkForSameNetwork(temp_node, temp, dst_Node, dst_Address) && dst_Node.IsFirewall()){
									
									//two trip filter
									result = temp_node.sendTCPPacket_FilterPacketOnce(packet,"out");
									simAgent.addAgent(new Agent(temp_node,temp_node.getMatchingRule_firstIteration()));
									
									if(result.equals("deny"))
										return result;
									
									result = dst_Node.sendTCPPacket_FilterPacketOnce(packet,"in");
									simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
									
									return result;
								}
								else{
									//it goes to its nextnode
									String temp_adress = src_Node.getNextHop(dst_Address);
									Node following_Node = getNodeAtAddress(temp_adress);
									
									
									// If the next hop is on the source's own network, the packet
									// only leaves the source ("out") and the walk continues from
									// the source's own address.
									if(checkForSameNetwork(src_Node, src_Address, following_Node, temp_adress)){
										
										//it did not go into src_Node, it just looked at it
										//two send because src_Node -> dst_node
										result = src_Node.sendTCPPacket_FilterPacketOnce(packet,"out");
										simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
										current_Node = src_Node;
										curremt_adress = src_Address;
										
									}
									else{
										
										//it goes through src_Node to aim another node in the same list
										//goes to same node
										//deny first, return temp_node
										
										result = src_Node.sendTCPPacket(packet, src_Address);
										simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration(),src_Node.getMatchingRule_secondIteration()));
										
										//get that node on other network
										
										temp_node = getSameNodeAtOtherNetwork(src_Node.getNetworkAddress(), src_Address);
										current_Node = temp_node;
										curremt_adress = temp_node.getOtherIpAddress(src_Address);
									}
									
								}
								
								
								// Every branch above sets result before this point, so a deny from
								// any of them stops here.
								if(result.equals("deny"))
									return result;
								
							}
						}
						
					}// end of firewall src						
					else
					{
							// A non-firewall source filters nothing. curremt_adress still holds
							// src_Address from its initialization.
							simAgent.addAgent(new Agent(src_Node));
							current_Node = src_Node;
					}
					
					
				}//end of not INTERNET
				
				//now current_Node should be ready to send packets
				//continue doing that until internet is reached
				
				if(current_Node.getNextHop(dst_Address).equals("INTERNET")){
					
					//traffic has entered to internet throughout firewall
					simAgent.addAgent(new Agent(dst_Node));
				}
				
				
				
				// Walks hop by hop while the next hop for the destination is not "INTERNET". If it
				// already is, the loop is skipped and the current result is returned. There is no
				// hop limit, so termination depends on the routing data reaching the destination
				// or "INTERNET".
				while(!current_Node.getNextHop(dst_Address).equals("INTERNET")){
					
					// Reaching the destination's network ends the walk. Only a firewall
					// destination can still deny.
					if(checkForSameNetwork(current_Node, curremt_adress, dst_Node, dst_Address)){
						
						if(dst_Node.IsFirewall()){
							
						   result = dst_Node.sendTCPPacket_FilterPacketOnce(packet, "in");
						   simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
						      
						   return result;						   
						}
						else{
							
							simAgent.addAgent(new Agent(dst_Node));
							return "pass";
						}
						
					}
					
					//getting which way to go
					
					curremt_adress = current_Node.getNextHop(dst_Address);
					current_Node = getNodeAtAddress(curremt_adress);
					
					//if current_Node is a firewall
					//send twice until dst_address is reached
					
					if(current_Node.IsFirewall()){
						
						//it can be on every kind of packet
						String temp_curr = current_Node.getOtherIpAddress(curremt_adress);
						
						// If crossing this firewall lands on the destination address, the crossing
						// verdict is final.
						if(temp_curr.equals(dst_Address)){
							//send it once and done
							
							result = current_Node.sendTCPPacket(packet, curremt_adress);
							simAgent.addAgent(new Agent(current_Node,current_Node.getMatchingRule_firstIteration(),current_Node.getMatchingRule_secondIteration()));
							
							return result;
							
						}else{
							
							// Otherwise the crossing verdict counts, and the walk continues from
							// the node that owns the other interface.
							result = current_Node.sendTCPPacket(packet, curremt_adress);
							simAgent.addAgent(new Agent(current_Node,current_Node.getMatchingRule_firstIteration(),current_Node.getMatchingRule_secondIteration()));
							
							if(result.equals("deny"))
								return result;
							
							//send once with other next hop
							
							curremt_adress = current_Node.getOtherIpAddress(curremt_adress);
							current_Node = getNodeAtAddress(curremt_adress);
							
						}						
						
					}//if firewall
					else{
						
						//you are here because it is not firewall
						
						if(current_Node.otherIpAddressExists(curremt_adress)){
							
							//other ip is exists
							curremt_adress = current_Node.getOtherIpAddress(curremt_adress);
							// A non-firewall with a second interface forwards across it without
							// filtering. Landing on the destination address means "pass".
							current_Node = getNodeAtAddress(curremt_adress);
							
							if(curremt_adress.equals(dst_Address)){
								//now it enters dst Address
								//passes
								
								simAgent.addAgent(new Agent(current_Node));
								return "pass";
							}		
						}
						
						simAgent.addAgent(new Agent(current_Node));						
					}//end of else not firewall
					
					// When the next step would be the internet, the destination is shown and the
					// loop condition ends the walk.
					if(current_Node.getNextHop(dst_Address).equals("INTERNET")){
						
						//traffic has entered to internet throughout firewall
						simAgent.addAgent(new Agent(dst_Node));
					}
					
					
				}//end of while
				
				// The last filter verdict, or "pass" if no firewall filtered the packet.
				return result;
			}
			
		}//end of different nodes
		
		
		
	}//end of receivePacket method
	
	
	/**
	 * Follows the same routing decisions as the receive methods but filters nothing. It only adds
	 * display entries marked as not used, and skips any node whose name is already shown. Every
	 * return gives true.
	 */
	public boolean addNodesForSimulationDisplay(String src_Address, String dst_Address, SimulationDisplayAgent simAgent){
		
		boolean result = false;

		Node src_Node = getNodeAtAddress(src_Address);
		Node dst_Node = getNodeAtAddress(dst_Address);
		
		Node current_Node;
		
		String current_adr = src_Address;
		
		if(src_Node.getNodeName().equals(dst_Node.getNodeName())){
			
			if(src_Address.equals(dst_Address) || !src_Node.IsFirewall()){
				
				//this node is not firewall 
				//no need to add it twice
				
				return true;
			}
			else{
				return true;
			}
			
		}
		else{
			
			if(src_Node.getNodeName().equals("INTERNET")){
				
				String temp = findEntranceNodeAddress();
				Node entrance = getEntranceNode(temp);
				if(entrance == null)
					return true;
				// Keeps the entrance address, because temp may be replaced by the other interface.
				String temp2 = temp;
				
				if(!checkNodeAlreadyExists(entrance, simAgent))
					addNodeForDisplay(entrance,simAgent);
				
				if(entrance.IsFirewall()){
					
					if(dst_Address.equals(temp))
						//no need to continue
						//it enters dst_Address
						return true;
					else
						temp = entrance.getOtherIpAddress(temp);
					
				}
				else{
					
					if(temp2.equals(dst_Address)){
						//dst node did not added to simulationDisplay
						//it passed because it is the goal address of traffic
						
						if(!checkNodeAlreadyExists(dst_Node, simAgent))
							addNodeForDisplay(dst_Node,simAgent);
						
						return true;
					}
					else
						temp = entrance.getOtherIpAddress(temp2);
				}
				
				//other ip address condition
				if(temp.equals(dst_Address))
					return true;
				
				//boundary condition of getNextHop method
				if(checkForSameNetwork(entrance, temp, dst_Node, dst_Address)){
					
					if(!checkNodeAlreadyExists(dst_Node, simAgent)){
						
						addNodeForDisplay(dst_Node, simAgent);
					}
					
					return true;
				}else{
					
					//now here is the interesting part
					//if temp_node is firewall, we cant be sure it will pass this node
					//ex: entering to the Server
					
					//if it is not firewall, it always passes
					//ex: entering to any network
					
					temp = entrance.getNextHop(dst_Address);
					Node temp_node = getNodeAtAddress(temp);
					
					if(!checkNodeAlreadyExists(temp_node, simAgent))
						addNodeForDisplay(temp_node, simAgent);
					
					if(temp_node.IsFirewall()){
						
						// A firewall that is the destination node itself ends the walk, since its
						// own filter decides.
						if(temp_node.getNodeName().equals(dst_Node.getNodeName()))
							return true;
						else{
							
							temp = temp_node.getOtherIpAddress(temp);
							temp_node = getNodeAtAddress(temp);
							
							if(temp_node == dst_Node)
								return true;
						}
						
					}
					
					//still not reached to dst
					current_Node = temp_node;
					current_adr = temp;
				}
				
			}//if it is coming from internet
			else{
				
				//coming from specific network node
				
				if(src_Node.IsFirewall()){
					
					//two trip
					
					if(checkForSameNetwork(src_Node, src_Address, dst_Node, dst_Address)){
						
						if(!checkNodeAlreadyExists(dst_Node, simAgent))
							addNodeForDisplay(dst_Node, simAgent);
						
						return true;
					}
					else{
						if(src_Node.getNextHop(dst_Address).equals("INTERNET"))
							return true;
						else{
							
							//it may passed through other node
							
							String temp = src_Node.getOtherIpAddress(src_Address);
							Node temp_node = getNodeAtAddress(temp);
							
							if(checkForSameNetwork(temp_node, temp, dst_Node, dst_Address)){
								
								if(!checkNodeAlreadyExists(dst_Node, simAgent))
									addNodeForDisplay(dst_Node, simAgent);
								
								return true;
							}
							else{
								
								// Same test as in the receive methods: is the next hop on the
								// source's own network?
								if(checkForSameNetwork(src_Node, src_Address, getNodeAtAddress(src_Node.getNextHop(dst_Address)), src_Node.getNextHop(dst_Address))){
								
									current_adr = src_Address;
								}
								else{
									
									//it enters two different id
									
									src_Node = getSameNodeAtOtherNetwork(src_Node.getNetworkAddress(), src_Address);
									
									current_adr = src_Node.getOtherIpAddress(src_Address);
										
								}
							}							
						}
					}					
				}
				current_Node = src_Node;
				
			}
			
			
			
			// Same hop walk as in the receive methods, without filtering, so no deny can stop it
			// early.
			while(!current_Node.getNextHop(dst_Address).equals("INTERNET")){
				
				if(checkForSameNetwork(current_Node, current_adr, dst_Node, dst_Address)){
					
					if(!checkNodeAlreadyExists(dst_Node, simAgent))
						addNodeForDisplay(dst_Node, simAgent);
					
					return true;
				}
				else{
					
					//getting which way to go
					
					current_adr = current_Node.getNextHop(dst_Address);
					current_Node = getNodeAtAddress(current_adr);
					
					//if current_Node is a firewall
					//send twice until dst_address is reached
					
					//if it enters that node succesfully, then other ip address can not be reached
					//we know that it will pass the node
					
					if(!checkNodeAlreadyExists(current_Node, simAgent))
						addNodeForDisplay(current_Node, simAgent);
					
					if(current_Node.IsFirewall()){
						
						//it can be on every kind of packet
						String temp_curr = current_Node.getOtherIpAddress(current_adr);
						
						if(temp_curr.equals(dst_Address))
							return true;
						else{
							//case must be handled
							
							current_adr = current_Node.getOtherIpAddress(current_adr);
							current_Node = getNodeAtAddress(current_adr);
							
						}
						
						
					}//if firewall
					else{
						
						if(current_Node.otherIpAddressExists(current_adr)){
							
							//it can go to other subnet
							//we need to check it out
							
							current_adr = current_Node.getOtherIpAddress(current_adr);
							current_Node = getNodeAtAddress(current_adr);
							
							if(current_adr.equals(dst_Address)){
								if(!checkNodeAlreadyExists(dst_Node, simAgent))
									addNodeForDisplay(dst_Node, simAgent);
								return true;
							}
						
						}			
						
						if(!checkNodeAlreadyExists(current_Node, simAgent))
							addNodeForDisplay(current_Node, simAgent);
						
					}//end of else not firewall
					
					if(current_Node.getNextHop(dst_Address).equals("INTERNET")){
						
						//next hop is internet, show the destination
						if(!checkNodeAlreadyExists(dst_Node, simAgent))
							addNodeForDisplay(dst_Node, simAgent);
					}
					
				}//end of else
				
				
			}//end of while
			
		}//end of different subnet
		
		return true;
	}
	
	
	/**
	 * Mirrors receiveTCPPacket step by step, with the UDP filter calls. A change to the routing in
	 * one method needs the same change in the other for both protocols to show the same path.
	 */
	public String receiveUDPPacket(UDPPacket packet, SimulationDisplayAgent simAgent){
		
		String result="pass", fwResult = null;
		
		String src_Address = packet.getSrcAddress();
		String dst_Address = packet.getDstAddress();
		
		Node src_Node = getNodeAtAddress(src_Address);
		Node dst_Node = getNodeAtAddress(dst_Address);
		
		Node current_Node;
		
		String curremt_adress = src_Address;
		System.out.println(src_Node.getNodeName()+" " +src_Node.getNetworkAddress());
		System.out.println(dst_Node.getNodeName() +" " +dst_Node.getNetworkAddress());
		//check for same node
		if(src_Node.getNodeName().equals(dst_Node.getNodeName())){
			
			if(src_Address.equals(dst_Address)){
				
				//traffic target points to this node
				//it pass automatically
				
				simAgent.addAgent(new Agent(src_Node));
				simAgent.addAgent(new Agent(dst_Node));
				return result;
			}
			else{
				
				//node has different target ip address
				//if firewall -> must check again
				
				if(src_Node.IsFirewall()){

					// Leaving one interface ("out"), then entering the other ("in") of the same
					// node, as in the TCP case.
					result = src_Node.sendUDPPacket_FilterPacketOnce(packet, "out");
					simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
					
					if(result.equals("deny")){
						addNodeForDisplay(dst_Node, simAgent);
						return result;
					}
					
					result = dst_Node.sendUDPPacket_FilterPacketOnce(packet, "in");
					simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
					
					return result;
					
				}
				else{
					
					simAgent.addAgent(new Agent(src_Node));
					simAgent.addAgent(new Agent(dst_Node));
					
					return result;
				}
				
				
			}//else
			
		}
		else
		{
			//two different nodes
			//check if they on the same network
			
			if(src_Node.getNetworkAddress().equals(dst_Node.getNetworkAddress())){
				
				//both are on same network
				
				if(src_Node.IsFirewall()){
					
					result = src_Node.sendUDPPacket_FilterPacketOnce(packet, "out");
					simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
					
					if(result.equals("deny")){
						addNodeForDisplay(dst_Node, simAgent);
					
						return result;
					}
					
					
					
					if(dst_Node.IsFirewall()){
						
						result = dst_Node.sendUDPPacket_FilterPacketOnce(packet,"in");
						simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
						
						return result;
					}
					else{
						
						simAgent.addAgent(new Agent(dst_Node));
						
						return result;
					}
					
					
				}
				else{
					
					//first node is not firewall
					//enter from second node
					
					if(dst_Node.IsFirewall()){
						
						result = dst_Node.sendUDPPacket_FilterPacketOnce(packet,"in");
						simAgent.addAgent(new Agent(src_Node));
						simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
						
						return result;
					}
					else{
						
						//both are on same subnet
						//that subnet IS Internet and they are not firewall
						
						simAgent.addAgent(new Agent(src_Node));
						simAgent.addAgent(new Agent(dst_Node));
						
						return result;
					}
					
				}
				
			}
			else{
				
				//both are on different networks
				//that path must pass on INTERNET
				
				if(src_Node.getNodeName().equals("INTERNET")){
					
					//traffic comes from Internet and node must be a gateway
					//or a scanned host
					
					//if it is firewall, it should have some target ip on that only you could enter
					
					simAgent.addAgent(new Agent(src_Node));
					
					
					//aim:: get a gateway address on that specific network
					
					String temp = findEntranceNodeAddress();
					Node gateway = getEntranceNode(temp);
					if(gateway == null)
						return "deny";
					 
					if(gateway.IsFirewall()){
						//if enters that adress, then it pass
						//else filter it twice
						
						if(dst_Address.equals(temp)){
							
							//it passes
							result = gateway.sendUDPPacket_FilterPacketOnce(packet, "in");
							simAgent.addAgent(new Agent(gateway,gateway.getMatchingRule_firstIteration()));
							
							return result;
						}
						else{
							
							//i dont know about you, scanning stuff has no logical meaning but, however
							
							result = gateway.sendUDPPacket(packet, temp);
							temp = gateway.getOtherIpAddress(temp);
							simAgent.addAgent(new Agent(gateway,gateway.getMatchingRule_firstIteration(),gateway.getMatchingRule_secondIteration()));
							
							// A deny at the gateway ends the walk, as at every other crossing.
							if(result.equals("deny"))
								return result;
							
						}
						
					}
					else{
						//it is not firewall
						//then it enters itself to anyplace it wants to
						
						if(temp.equals(dst_Address)){
							simAgent.addAgent(new Agent(gateway));
							//result already pass
							
							return result;
						}
						else{
							
							temp = gateway.getOtherIpAddress(temp);
							simAgent.addAgent(new Agent(gateway));
						}
					}
					
					//check for temp and destination
					
					if(temp.equals(dst_Address)){
						
						//we are done here
						//it passes to that ip
						
						return result;
					}
					else{
						
						//we must check for single network
						
						if(checkForSameNetwork(gateway, temp, dst_Node, dst_Address)){
							
							//it passes to same network
							if(dst_Node.IsFirewall()){
								
								//filter it once now
								result = dst_Node.sendUDPPacket_FilterPacketOnce(packet, "in");
								simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
								
								return result;
								
							}
							else{
								simAgent.addAgent(new Agent(dst_Node));
							}
							
							//check for same network return pass
							result="pass";
							return result;
						}
						else{
							
							//move on to the next hop towards the destination
							
							temp = gateway.getNextHop(dst_Address);
							Node temp_node = getNodeAtAddress(temp);
							
							if(temp_node.IsFirewall()){
								
								//send twice
								result = temp_node.sendUDPPacket(packet, temp);
								simAgent.addAgent(new Agent(temp_node,temp_node.getMatchingRule_firstIteration(),temp_node.getMatchingRule_secondIteration()));

								if (result.equals("deny"))
									return result;
								
								temp = temp_node.getOtherIpAddress(temp);
								
								temp_node = getNodeAtAddress(temp);
								if(temp_node == dst_Node){
									//there was only one node to go
									//judgement is made
									
									return result;
								}
								
							}
							else{
								
								simAgent.addAgent(new Agent(temp_node));
							}
							
							// Hands off to the hop loop with the node and address the packet has
							// reached.
							current_Node = temp_node;
							curremt_adress = temp;
							
						}
					}
				}//end of INTERNET
				else
				{
					//traffic comes from one of the just private networks
					//NEED to check for firewall, but also src_Node can be a host
					//TODO:: or it can be a public ip address belongs to that network
					
					if(src_Node.IsFirewall()){
						
						//checkNext
						if(checkForSameNetwork(src_Node, src_Address, dst_Node, dst_Address)){
							
							//traffic goes directly to dst node
							if(dst_Node.IsFirewall()){
								//two trip filter
								result = src_Node.sendUDPPacket_FilterPacketOnce(packet,"out");
								simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
								
								if(result.equals("deny"))
									return result;
								
								result = dst_Node.sendUDPPacket_FilterPacketOnce(packet,"in");
								simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
								
								return result;
								
							}
							else{
								//dst node is not firewall
								
								result = src_Node.sendUDPPacket_FilterPacketOnce(packet,"out");
								simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
								
								addNodeForDisplay(dst_Node,simAgent);
								
								return result;
							}
						}
						else{
							
							if(src_Node.getNextHop(dst_Address).equals("INTERNET")){
								//it goes to entrance node
								
								result = src_Node.sendUDPPacket(packet, src_Address);
								simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration(),src_Node.getMatchingRule_secondIteration()));
								
								if(result.equals("deny")){
									addNodeForDisplay(dst_Node, simAgent);
								}
								else{
									simAgent.addAgent(new Agent(dst_Node));
								}
								
								return result;
							}
							else{
								
								//it goes to nextnode
								//check for NextNode and dst
								
								String temp = src_Node.getOtherIpAddress(src_Address);
								
								Node temp_node = getNodeAtAddress(temp);
								
								if(checkForSameNetwork(temp_node, temp, dst_Node, dst_Address) && dst_Node.IsFirewall()){
									
									//two trip filter
									result = temp_node.sendUDPPacket_FilterPacketOnce(packet,"out");
									simAgent.addAgent(new Agent(temp_node,temp_node.getMatchingRule_firstIteration()));
									
									if(result.equals("deny"))
										return result;
									
									result = dst_Node.sendUDPPacket_FilterPacketOnce(packet,"in");
									simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
									
									return result;
								}
								else{
									//it goes to its nextnode
									String temp_adress = src_Node.getNextHop(dst_Address);
									Node following_Node = getNodeAtAddress(temp_adress);
									
									
									if(checkForSameNetwork(src_Node, src_Address, following_Node, temp_adress)){
										
										//it did not go into src_Node, it just looked at it
										//two send because src_Node -> dst_node
										result = src_Node.sendUDPPacket_FilterPacketOnce(packet,"out");
										simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration()));
										current_Node = src_Node;
										curremt_adress = src_Address;
										
									}
									else{
										
										//it goes through src_Node to aim another node in the same list
										//goes to same node
										//deny first, return temp_node
										
										result = src_Node.sendUDPPacket(packet, src_Address);
										simAgent.addAgent(new Agent(src_Node,src_Node.getMatchingRule_firstIteration(),src_Node.getMatchingRule_secondIteration()));
										
										//get that node on other network
										
										temp_node = getSameNodeAtOtherNetwork(src_Node.getNetworkAddress(), src_Address);
										current_Node = temp_node;
										curremt_adress = temp_node.getOtherIpAddress(src_Address);
									}
									
								}
								
								
								if(result.equals("deny"))
									return result;
								
							}
						}
						
					}// end of firewall src						
					else
					{
							// curremt_adress still holds src_Address from its initialization.
							simAgent.addAgent(new Agent(src_Node));
							current_Node = src_Node;
					}
					
					
				}//end of not INTERNET
				
				//now current_Node should be ready to send packets
				//continue doing that until internet is reached
				
				if(current_Node.getNextHop(dst_Address).equals("INTERNET")){
					
					//traffic has entered to internet throughout firewall
					simAgent.addAgent(new Agent(dst_Node));
				}
				
				
				
				// Hop walk as in receiveTCPPacket. It stops on the destination's network, a final
				// crossing, a deny, or a next hop of "INTERNET".
				while(!current_Node.getNextHop(dst_Address).equals("INTERNET")){
					
					if(checkForSameNetwork(current_Node, curremt_adress, dst_Node, dst_Address)){
						
						if(dst_Node.IsFirewall()){
							
						   result = dst_Node.sendUDPPacket_FilterPacketOnce(packet, "in");
						   simAgent.addAgent(new Agent(dst_Node,dst_Node.getMatchingRule_firstIteration()));
						      
						   return result;						   
						}
						else{
							
							simAgent.addAgent(new Agent(dst_Node));
							return "pass";
						}
						
					}
					
					//getting which way to go
					
					curremt_adress = current_Node.getNextHop(dst_Address);
					current_Node = getNodeAtAddress(curremt_adress);
					
					//if current_Node is a firewall
					//send twice until dst_address is reached
					
					if(current_Node.IsFirewall()){
						
						//it can be on every kind of packet
						String temp_curr = current_Node.getOtherIpAddress(curremt_adress);
						
						if(temp_curr.equals(dst_Address)){
							//send it once and done
							
							result = current_Node.sendUDPPacket(packet, curremt_adress);
							simAgent.addAgent(new Agent(current_Node,current_Node.getMatchingRule_firstIteration(),current_Node.getMatchingRule_secondIteration()));
							
							return result;
							
						}else{
							
							result = current_Node.sendUDPPacket(packet, curremt_adress);
							simAgent.addAgent(new Agent(current_Node,current_Node.getMatchingRule_firstIteration(),current_Node.getMatchingRule_secondIteration()));
							
							if(result.equals("deny"))
								return result;
							
							//send once with other next hop
							
							curremt_adress = current_Node.getOtherIpAddress(curremt_adress);
							current_Node = getNodeAtAddress(curremt_adress);
							
						}						
						
					}//if firewall
					else{
						
						//you are here because it is not firewall
						
						if(current_Node.otherIpAddressExists(curremt_adress)){
							
							//other ip is exists
							curremt_adress = current_Node.getOtherIpAddress(curremt_adress);
							current_Node = getNodeAtAddress(curremt_adress);
							
							if(curremt_adress.equals(dst_Address)){
								//now it enters dst Address
								//passes
								
								simAgent.addAgent(new Agent(current_Node));
								return "pass";
							}		
						}
						
						simAgent.addAgent(new Agent(current_Node));						
					}//end of else not firewall
					
					if(current_Node.getNextHop(dst_Address).equals("INTERNET")){
						
						//traffic has entered to internet throughout firewall
						simAgent.addAgent(new Agent(dst_Node));
					}
					
					
				}//end of while
				
				return result;
			}
			
		}//end of different nodes
		
		
		
	}//end of receivePacket method	

	/**
	 * True when an agent with the same node name is already listed. It is used to avoid showing
	 * one node twice.
	 */
	public boolean checkNodeAlreadyExists(Node node, SimulationDisplayAgent simAgt)
	{
		boolean result = false;
		
		Vector nodes = simAgt.getAllAgents();
		
		for(int i=0; i<nodes.size(); i++){
			
			Agent temp = (Agent) nodes.elementAt(i);
			
			if(temp.getNodeName().equals(node.getNodeName())){
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Display-only entry, marked as not used, unlike agents added directly with addAgent.
	 */
	public void addNodeForDisplay(Node node, SimulationDisplayAgent simAgt)
	{
		Agent ag = new Agent(node);
		ag.setIsUsed(false);
		
		simAgt.addAgent(ag);
	}
	
	/**
	 * Two addresses of one node count as the same network only when they are equal. The internet
	 * never shares a network with anything. Otherwise both nodes must report the same network
	 * address, and each address must fall inside that network's mask.
	 */
	public boolean checkForSameNetwork(Node src_Node, String src_add, Node dst_Node, String dst_add)
	{
		
		if(src_Node.getNodeName().equals(dst_Node.getNodeName())){
			//check for different address on same name
			
			if(src_add.equals(dst_add)){
				
				//single agents are allowed in places
				//because they dont appear in simulation
				
				return true;
			}else
				return false;
		}
		else{
			
			if(src_Node.getNodeName().equals("INTERNET") || dst_Node.getNodeName().equals("INTERNET"))
				return false;
			else{
				
				if(src_Node.getNetworkAddress().equals(dst_Node.getNetworkAddress())){
					
					if(isNodeAddressOnNetwork(src_Node.getNetworkAddress(), src_Node.getMaskOfNetwork(), src_add))
						if(isNodeAddressOnNetwork(dst_Node.getNetworkAddress(), dst_Node.getMaskOfNetwork(), dst_add))
							return true;
					
					return false;
					
				}else
					return false;
				
			}
			
		}		
		
	}
	
	/**
	 * An interface 1 match counts only if the address lies inside that network's range. An
	 * interface 2 match counts inside the range too, or when the node routes to "INTERNET". That
	 * is the outside address of a border node. A value of "nil" marks a missing second interface.
	 */
	public Node getNodeAtAddress(String addr){

		Node result = null;
		
		for(int i=0; i<networks.size(); i++){
			
			Network net = (Network) networks.elementAt(i);
			
			Vector nodes = net.getAllNodes();
			
			for(int j=0; j<nodes.size(); j++){
				
				Node node = (Node) nodes.elementAt(j);
				
				if(node.getInterface_1_ip().equals(addr)){
					
					//check for network validation
					
					if(isNodeAddressOnNetwork(net.getNetworkName(), net.getNetworkMask(), addr)){
						return node;
					}
					
				}
				else if(!node.getInterface_2_ip().equals("nil")){
					
					if(node.getInterface_2_ip().equals(addr)){
						
						//check for network validation
						
						if(isNodeAddressOnNetwork(net.getNetworkName(), net.getNetworkMask(), addr)){
							return node;
						}
						else{
							// Probe address. A node whose next hop for it is "INTERNET" is treated
							// as the border node.
							String temp = "1.1.1.1";
							if(node.getNextHop(temp).equals("INTERNET"))
								return node;
						}
						
					}
				}
				
			}
			
		}
		
		//no matching node, address belongs to the internet
		result = new Node("INTERNET");
		result.setIsFirewall(false);
		
		return result;
	}
	
	/**
	 * Finds the node that holds nodeAdr on any network except networkAdr. No range check is made
	 * here, unlike getNodeAtAddress. With no match, a new "INTERNET" node is returned.
	 */
	public Node getSameNodeAtOtherNetwork(String networkAdr, String nodeAdr){

		Node result = null;
		
		for(int i=0; i<networks.size(); i++){
			
			Network net = (Network) networks.elementAt(i);
			
			if(net.getNetworkName().equals(networkAdr))
				continue;
			else{
				
				Vector nodes = net.getAllNodes();
				
				for(int j=0; j<nodes.size(); j++){
					
					Node node = (Node) nodes.elementAt(j);
					
					if(node.getInterface_1_ip().equals(nodeAdr))
						return node;
					else{
						
						if(!node.getInterface_2_ip().equals("nil")){
							
							if(node.getInterface_2_ip().equals(nodeAdr))
								return node;
						}
						
					}
					
				}//end of inner for
				
			}			
			
		}//outer for finished
		
		result = new Node("INTERNET");
		result.setIsFirewall(false);
		
		return result;
	}


	
	public boolean isNodeAddressOnNetwork(String netName, String netMask, String nodeAddress){
		
		boolean result=false;
		
		int frg_1 = getFragmentOfIPAt(netName, 1);
		int frg_2 = getFragmentOfIPAt(netName, 2);
		int frg_3 = getFragmentOfIPAt(netName, 3);
		int frg_4 = getFragmentOfIPAt(netName, 4);
		
		int mask_frg_1 = getFragmentOfIPAt(netMask, 1);
		int mask_frg_2 = getFragmentOfIPAt(netMask, 2);
		int mask_frg_3 = getFragmentOfIPAt(netMask, 3);
		int mask_frg_4 = getFragmentOfIPAt(netMask, 4);
		
		int node_frg_1 = getFragmentOfIPAt(nodeAddress, 1);
		int node_frg_2 = getFragmentOfIPAt(nodeAddress, 2);
		int node_frg_3 = getFragmentOfIPAt(nodeAddress, 3);
		int node_frg_4 = getFragmentOfIPAt(nodeAddress, 4);
		
		//now check for each byte of that node address
		//if it is equal to that network address, then check other too
		
		if((frg_1 & mask_frg_1) == (node_frg_1 & mask_frg_1)){
			
			//now check for second fragment
			
			if((frg_2 & mask_frg_2) == (node_frg_2 & mask_frg_2)){
				
				//now check for 3rd fragment
				
				if((frg_3 & mask_frg_3) == (node_frg_3 & mask_frg_3)){
					
					if((frg_4 & mask_frg_4) == (node_frg_4 & mask_frg_4)){
						result= true;
					}
					else
						result = false;
					
				}
				else{
					result = false;
				}
				
			}
			else{
				
				result = false;
			}
			
		}
		else{
			result = false;
		}
		
		
		return result;
		
		
	}
	
	public int getFragmentOfIPAt(String ip, int fragNo){
		
		String Fragment = null;
		int result = 0;
		
		int index_start = 0;
		int index_end = 0;	
		
		for(int i=1; i<=fragNo; i++){
			
			if(i==1)
			{
				index_start = 0;
				index_end = ip.indexOf(".");
			}
			else
			{
				index_start = index_end+1;
				
				// The last part has no trailing dot, so it runs to the end of the string.
				if(i==4)
					index_end = ip.length();
				else
					index_end = ip.indexOf(".", index_start);
				
			}
			
		}
		
		//get it back
		
		Fragment = ip.substring(index_start, index_end);
		result =0;
		
		try{
			
			result = Integer.parseInt(Fragment);
			
		}
		catch(Exception err){};
		
		return result;
	}
	
	/**
	 * Returns the outside address of the first border node in network order: the interface that
	 * lies outside its own network's range. If interface 1 is inside, interface 2 is returned.
	 * Returns null when no node routes to "INTERNET".
	 */
	public String findEntranceNodeAddress(){
		
		String result = null;
		
		for(int i=0; i<networks.size(); i++){
			
			Network net = (Network) networks.elementAt(i);
			
			Vector nodes = net.getAllNodes();
			
			for(int j=0; j<nodes.size(); j++){
				
				Node node = (Node) nodes.elementAt(j);
				
				String temp = "1.1.1.1";
				
				if(node.getNextHop(temp).equals("INTERNET")){
					
					//check the ip address of this network
					
					if(isNodeAddressOnNetwork(node.getNetworkAddress(), node.getMaskOfNetwork(), node.getInterface_1_ip()))
					{
						result = node.getInterface_2_ip();
						return result;						
					}		
					else{
						result = node.getInterface_1_ip();
						return result;
					}					
				}				
			}			
		}		
		return result;
	}
	
	/**
	 * Matches either interface with no range check. It returns null, not an "INTERNET" node, when
	 * nothing matches.
	 */
	public Node getEntranceNode(String addr){

		Node result = null;
		
		for(int i=0; i<networks.size(); i++){
			
			Network net = (Network) networks.elementAt(i);
			
			Vector nodes = net.getAllNodes();
			
			for(int j=0; j<nodes.size(); j++){
				
				Node node = (Node) nodes.elementAt(j);
				
				if(node.getInterface_1_ip().equals(addr)){
					return node;
				}
				else if(!node.getInterface_2_ip().equals("nil")){
					
					if(node.getInterface_2_ip().equals(addr))
						return node;
				}
				
			}
			
		}
		return result;
	}	
	
}
