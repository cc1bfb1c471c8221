/*
 * Decides whether one UDP packet, seen on a given interface and travelling in a given direction,
 * matches one firewall rule. It follows the same steps as the TCP matcher, without the flag check.
 * validateAgainstRule chains the interface, protocol, source and destination checks with a
 * short-circuit and, each reading rule fields where "nil", "any", "all" and "true" act as
 * switches. Addresses are parsed from dotted strings and compared octet by octet under the rule
 * mask, and ports must appear as exact strings in the rule's list.
 */
package jalmeto.simulator.firewall.matcher;

import java.util.Vector;

import jalmeto.simulator.firewall.Rule;
import jalmeto.simulator.packet.UDPPacket;

public class UDPPacketMatcher
{
private Rule rule;
private UDPPacket udpPacket;
private String interfaceOfPacket;
/**
 * Only checkInterfaceDetails reads the caller-supplied interface and direction.
 */
private String directionOfPacket;

public UDPPacketMatcher(Rule rule,UDPPacket udpPacket,String interfaceOfPacket,String directionOfPacket)
 {
  this.rule=rule;
  this.udpPacket=udpPacket;
  this.interfaceOfPacket=interfaceOfPacket;
  this.directionOfPacket=directionOfPacket;  
 }
 
public boolean validateAgainstRule()
 {
  // There is no option check here, so TCP-only rule options such as setup or established flags
  // have no effect on UDP packets.
  if(checkInterfaceDetails() && checkProtocol() && checkSourceDetails() && checkDestinationDetails() )
   return true;
   
  return false;
 }
 
public boolean checkInterfaceDetails()
 {
  String interface_via=rule.getInterface_via();
  String interface_recv=rule.getInterface_recv();
  String interface_direction=rule.getInterface_direction(); 
    
  // A set direction must match first; via then overrides recv, and recv applies only to packets
  // whose direction is "in".
  if(!interface_direction.equals("nil") && !interface_direction.equals(directionOfPacket) )
   return false;    
     
   if(interface_via.equals("nil") && interface_recv.equals("nil"))
   return true;
   
   
  if(!(interface_via.equals("nil")))
   {
    if(interface_via.equals(interfaceOfPacket)) 
     return true;
    else
     return false;
   } 
                
  if(!interface_recv.equals("nil"))
   {
    if(directionOfPacket.equals("in"))
     {
      if(interface_recv.equals(interfaceOfPacket) )
       return true;
      else
       return false;
      }
    else 
     return true;
   }  
  return true;
 }

 

public boolean checkProtocol()
 {
  String protocol_name=rule.getProtocol_name();
  String protocol=udpPacket.getProtocol(); 
  
  // "all" accepts any protocol; otherwise the rule name must equal the packet's protocol exactly.
  if(protocol_name.equals("all"))
   return true;
  else if(protocol_name.equals(protocol))
   return true;
  else return false;
 }

public boolean checkSourceDetails()
 {
  // Source has no negate flag, so an address or port mismatch always rejects once the type is not
  // "any".
  if(rule.getSrc_type().equals("any"))
   return true;
   
  if( !(doesPacketAddressMatchRule(rule.getSrc_address(),rule.getSrc_mask(),udpPacket.getSrcAddress())) )
   return false;
  else if( !(doesPortExistInRule(rule.getSrc_ports(),udpPacket.getSrcPort())) ) 
   return false;
   
  return true;
 }

public boolean checkDestinationDetails()
 {
  if(rule.getDst_type().equals("any"))
   return true;
   
  // A negated destination passes on any address or port mismatch and fails on a full match.
  if( !(doesPacketAddressMatchRule(rule.getDst_address(),rule.getDst_mask(),udpPacket.getDstAddress())) )
   {
    if(rule.getDst_negate().equals("true"))
     return true;
    else
     return false;
   } 
  else if( !(doesPortExistInRule(rule.getDst_ports(),udpPacket.getDstPort())) ) 
   {
    if(rule.getDst_negate().equals("true"))
     return true;
    else 
     return false;
   }
  else 
   {
    if(rule.getDst_negate().equals("true"))
     return false;
   }
   
  return true;
 }

public boolean doesPortExistInRule(Vector ports,String port)
 {
  // An empty list allows all ports; listed ports must equal the packet's port string exactly.
  if( ports.size()==0 )
   return true; 
     
  for(int i=0;i<ports.size();i++)
   { 
    if( ((String)(ports.elementAt(i))).equals(port) )
     return true;
   }
  
  return false; 
 }

public boolean doesPacketAddressMatchRule(String ruleAddress,String ruleMask,String packetAddress)
 {
  int rule_ip_fragment1=getFragmentOfIPAt(ruleAddress,1);
  int rule_ip_fragment2=getFragmentOfIPAt(ruleAddress,2);
  int rule_ip_fragment3=getFragmentOfIPAt(ruleAddress,3);
  int rule_ip_fragment4=getFragmentOfIPAt(ruleAddress,4);
  int rule_mask_fragment1=getFragmentOfIPAt(ruleMask,1);
  int rule_mask_fragment2=getFragmentOfIPAt(ruleMask,2);
  int rule_mask_fragment3=getFragmentOfIPAt(ruleMask,3);
  int rule_mask_fragment4=getFragmentOfIPAt(ruleMask,4);
  
  int packet_ip_fragment1=getFragmentOfIPAt(packetAddress,1);
  int packet_ip_fragment2=getFragmentOfIPAt(packetAddress,2);
  int packet_ip_fragment3=getFragmentOfIPAt(packetAddress,3);
  int packet_ip_fragment4=getFragmentOfIPAt(packetAddress,4);
  
  if(  ((rule_ip_fragment1 & rule_mask_fragment1)==(packet_ip_fragment1 & rule_mask_fragment1)) &&
       ((rule_ip_fragment2 & rule_mask_fragment2)==(packet_ip_fragment2 & rule_mask_fragment2)) &&
       ((rule_ip_fragment3 & rule_mask_fragment3)==(packet_ip_fragment3 & rule_mask_fragment3)) &&
       ((rule_ip_fragment4 & rule_mask_fragment4)==(packet_ip_fragment4 & rule_mask_fragment4))
    )
   return true;
   
  return false;
 }

public int getFragmentOfIPAt(String address,int octetIndex)
 {
  int octet=0;
  
  int start=0,end=0; 
  for(int i=1;i<=octetIndex;i++)
   {
    if(i==1) end=address.indexOf(".");
    else
     {
      start=end+1;
      if(i==4)
       end=address.length();
      else
       end=address.indexOf(".",start);   
     }
   }
  
  String octetText=address.substring(start,end);
  // A non-numeric octet is read as 0.
  try {
      octet=Integer.parseInt(octetText);
  }
  catch(Exception e) {}//Invalid IP address fragment
  
  return octet;
 }

}
