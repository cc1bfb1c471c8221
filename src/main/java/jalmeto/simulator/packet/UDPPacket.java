/*
 * Holds a packet's source and destination ports as strings, alongside what IPPacket keeps; the
 * full constructor hands protocol, addresses and masks to IPPacket, then stores the ports through
 * the setters.
 */
package jalmeto.simulator.packet;

public class UDPPacket extends IPPacket{
	
	private String srcPort;

	private String dstPort;

	/**
	 * Both ports stay null until their setters run.
	 */
	public UDPPacket() {}
	
	public UDPPacket(String protocol, String srcAddress, String srcMask,
			String dstAddress, String dstMask,
				String srcPort, String dstPort) {
		super(protocol, srcAddress, srcMask, dstAddress, dstMask);
		setSrcPort(srcPort);
		setDstPort(dstPort);

	}

	public void setSrcPort(String s) { srcPort = s;}

	public String getSrcPort() { return srcPort;}

	public void setDstPort(String s) { dstPort = s;}

	public String getDstPort() { return dstPort;}
	
}
