/*
 * Decides whether one TCP packet, seen on a given interface and travelling in a given direction,
 * matches one firewall rule. A matcher is built for each rule and packet pair. validateAgainstRule
 * then runs the interface, protocol, source, destination and TCP-flag checks in that order, and
 * reports a match only if every one passes. Address checks split dotted addresses into four
 * integer octets and compare them under the rule's mask. Port and flag checks scan the rule's and
 * the packet's Vectors for exact string matches, and rule fields use "nil" for unset and "true"
 * for enabled.
 */
package jalmeto.simulator.firewall.matcher;

import java.util.Vector;

import jalmeto.simulator.firewall.Rule;
import jalmeto.simulator.firewall.options.Tcpflag;
import jalmeto.simulator.packet.TCPPacket;

public class TCPPacketMatcher
{
private Rule rule;
private TCPPacket tcpPacket;
/**
 * Interface name and direction come from the caller, not from the packet, and only
 * checkInterfaceDetails reads them.
 */
private String interfaceOfPacket;
private String directionOfPacket;

public TCPPacketMatcher(Rule rule,TCPPacket tcpPacket,String interfaceOfPacket,String directionOfPacket)
 {
  this.rule=rule;
  this.tcpPacket=tcpPacket;
  this.interfaceOfPacket=interfaceOfPacket;
  this.directionOfPacket=directionOfPacket;  
 }
 
public boolean validateAgainstRule()
 {
  // The && chain short-circuits, so later checks, and their address parsing, run only while the
  // earlier ones pass.
  if(checkInterfaceDetails() && checkProtocol() && checkSourceDetails() && checkDestinationDetails() && checkOptionDetails() )
   return true;
   
  return false;
 }
 
public boolean checkInterfaceDetails()
 {
  String interface_via=rule.getInterface_via();
  String interface_recv=rule.getInterface_recv();
  String interface_direction=rule.getInterface_direction(); 
    
  // A set direction must equal the packet's exactly, and it is tested before any interface name,
  // so a wrong direction rejects the packet even when via or recv would match.
  if(!interface_direction.equals("nil") && !interface_direction.equals(directionOfPacket) )
   return false;    
     
   if(interface_via.equals("nil") && interface_recv.equals("nil"))
   return true;
   
   
  // Via takes precedence: once it is set, recv is never consulted. For example, with via "eth0"
  // and recv "eth1", a packet on "eth0" passes.
  if(!(interface_via.equals("nil")))
   {
    if(interface_via.equals(interfaceOfPacket)) 
     return true;
    else
     return false;
   } 
                
  // Recv constrains only packets whose direction is "in"; for any other direction the interface
  // check passes.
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
  String protocol=tcpPacket.getProtocol(); 
  
  // "all" accepts every protocol; otherwise the rule name must equal the packet's protocol string
  // exactly.
  if(protocol_name.equals("all"))
   return true;
  else if(protocol_name.equals(protocol))
   return true;
  else return false;
 }

public boolean checkSourceDetails()
 {
  // Source type "any" skips both the address and the port test; there is no negate step here, so
  // any source mismatch rejects.
  if(rule.getSrc_type().equals("any"))
   return true;
   
  if( !(doesPacketAddressMatchRule(rule.getSrc_address(),rule.getSrc_mask(),tcpPacket.getSrcAddress())) )
   return false;
  else if( !(doesPortExistInRule(rule.getSrc_ports(),tcpPacket.getSrcPort())) ) 
   return false;
   
  return true;
 }

public boolean checkDestinationDetails()
 {
  if(rule.getDst_type().equals("any"))
   return true;
   
  if( !(doesPacketAddressMatchRule(rule.getDst_address(),rule.getDst_mask(),tcpPacket.getDstAddress())) )
   {
    if(rule.getDst_negate().equals("true"))
     return true;
    else
     return false;
   } 
  else if( !(doesPortExistInRule(rule.getDst_ports(),tcpPacket.getDstPort())) ) 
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
 
public boolean checkOptionDetails()
 {
  Vector options_tcpflag=rule.getOptions_tcpflag();
  Vector tcpFlags=tcpPacket.getTcpFlags();
  
  boolean syn=checkFlagPresentInPacket(tcpFlags,"syn");
  boolean ack=checkFlagPresentInPacket(tcpFlags,"ack"); 
  boolean fin=checkFlagPresentInPacket(tcpFlags,"fin");
  boolean rst=checkFlagPresentInPacket(tcpFlags,"rst");
  
  // Setup is tested before established, and when either is "true" the rule's tcpflag list is never
  // examined. Setup accepts SYN alone, so a SYN+ACK packet fails.
  if(rule.getOptions_setup().equals("true"))
   {
    if(syn) 
     {
      if(ack || fin || rst)
       return false;
      else 
       return true;
     }
    else
     {
      return false;
     }
    
   }
  else if(rule.getOptions_established().equals("true"))
   {
    if(fin || rst || ack)
     {
      if(syn) 
       return false;
      else
       return true;
     }
    else
     {
      return false;
     }
   }
  
  // With no listed flags and neither setup nor established enabled, flags do not constrain the
  // match.
  if(options_tcpflag.size()==0)
   return true;
  
  boolean rule_syn=checkFlagPresentInRule(options_tcpflag,"syn");
  boolean rule_syn_absent=checkAbsentValue(options_tcpflag,"syn");
  boolean rule_ack=checkFlagPresentInRule(options_tcpflag,"ack");
  boolean rule_ack_absent=checkAbsentValue(options_tcpflag,"ack");
  boolean rule_fin=checkFlagPresentInRule(options_tcpflag,"fin");
  boolean rule_fin_absent=checkAbsentValue(options_tcpflag,"fin");
  boolean rule_rst=checkFlagPresentInRule(options_tcpflag,"rst");
  boolean rule_rst_absent=checkAbsentValue(options_tcpflag,"rst");
  
  
  // A listed flag requires the packet flag to be set, or to be clear when the rule marks it
  // absent; unlisted flags are not checked.
  if(rule_syn)
   {
    if(rule_syn_absent)
     {
      if(syn)
       {
        return false;
       }
     }
    else
     {
      if(!syn)
       return false;
     }
   }
  if(rule_ack)
   {
    if(rule_ack_absent)
     {
      if(ack)
       {
        return false;
       }
     }
    else
     {
      if(!ack)
       return false;
     }
   }  
  // FIN and RST are checked like SYN and ACK: a named flag must be set, or clear when absent.
  if(rule_fin)
   {
    if(fin == rule_fin_absent)
     return false;
   }
  if(rule_rst)
   {
    if(rst == rule_rst_absent)
     return false;
   }
    
  return true;
 }

public boolean checkFlagPresentInRule(Vector ruleFlags,String flag)
 {
  for(int i=0;i<ruleFlags.size();i++)
   {
    // Each element is cast to Tcpflag and compared by flag name only.
    if( ( (Tcpflag)(ruleFlags.elementAt(i)) ).getTcpflag_flag().equals(flag) )
     return true;
   } 
  
  return false;
 }

public boolean checkAbsentValue(Vector ruleFlags,String flag)
 {
  for(int i=0;i<ruleFlags.size();i++)
   {
    Tcpflag tcpflag=(Tcpflag)(ruleFlags.elementAt(i)); 
    if( ( tcpflag ).getTcpflag_flag().equals(flag) )
     {
      // The first entry with this name decides: absent "false" or "nil" means the flag must be
      // set, and any other value means it must be clear. An unlisted flag yields false, but
      // callers consult this only for listed flags.
      if(tcpflag.getTcpflag_absent().equals("false") || tcpflag.getTcpflag_absent().equals("nil"))
       return false;
      else 
       return true;
     }  
   } 
  
  return false;
 }

public boolean checkFlagPresentInPacket(Vector packetFlags,String flag)
 {
  for(int i=0;i<packetFlags.size();i++)
   {
    // Packet flags are Strings compared exactly to the lowercase names passed in, such as "syn".
    if( ( (String)(packetFlags.elementAt(i)) ).equals(flag) )
     return true;
   } 
  
  return false;
 }

public boolean doesPortExistInRule(Vector ports,String port)
 {
  // An empty port list matches every port; otherwise the match is exact string equality, so "80"
  // and "080" differ.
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
  // A non-numeric octet becomes 0 instead of aborting the comparison.
  try {
      octet=Integer.parseInt(octetText);
  }
  catch(Exception e) {}//Invalid IP address fragment
  
  return octet;
 }

}
