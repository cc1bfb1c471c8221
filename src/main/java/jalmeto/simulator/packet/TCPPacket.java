package jalmeto.simulator.packet;

import java.util.Vector;

/**
* <br><br><br>
* =====================================================================<br>
* Represents a TCP Packet. This is a specialization of the more generic IPPacket<br>
* =====================================================================<br><br><br>
*
*/


public class TCPPacket extends IPPacket {

	private String srcPort;
	private String dstPort;

	private String flags;
	private Vector tcpFlags;

	public TCPPacket()
	{
		tcpFlags = new Vector(1,1);
	}

	public TCPPacket(String protocol,String srcAddress,String srcMask,String dstAddress,String dstMask,String srcPort,String dstPort,String flags)
	{
		super(protocol,srcAddress,srcMask,dstAddress,dstMask);
		this.srcPort = srcPort;
		this.dstPort = dstPort;

		// The vector must exist before setTcpFlags runs.
		tcpFlags = new Vector(1,1);
		setTcpFlags(flags);
	}

	public void setSrcPort(String srcPort)
	{
		this.srcPort = srcPort;
	}

	public String getSrcPort()
	{
		return srcPort;
	}

	public void setDstPort(String dstPort)
	{
		this.dstPort = dstPort;
	}

	public String getDstPort()
	{
		return dstPort;
	}

	// splits combined flags written as "a + b" into their two parts
	public void setTcpFlags(String flags)
	{
		// Only the first "+" is used, and exactly one space is assumed on each side. For "syn +
		// ack" the index is 4, giving substring(0,3) "syn" and substring(6) "ack". Each call
		// appends to the flags already held.
		int seperatorIndex = flags.indexOf("+");
		if(seperatorIndex == -1)
		{
			tcpFlags.add(flags);
		}
		else
		{
			tcpFlags.add(flags.substring(0,seperatorIndex - 1));
			tcpFlags.add(flags.substring(seperatorIndex + 2));
		}
	}

	public Vector getTcpFlags()
	{
		return tcpFlags;
	}

}
