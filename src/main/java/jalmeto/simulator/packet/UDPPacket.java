package jalmeto.simulator.packet;

/**
 * Ports are kept as the strings given, with no range or format check; the IP fields go to
 * IPPacket.
 */
public class UDPPacket extends IPPacket{
	
	private String srcPort;

	private String dstPort;

	public UDPPacket() {}
	
	public UDPPacket(String srcAddr, String dstAddr, String protocol,
			String identification, String checkSum,
				String srcPort, String dstPort) {
		super(srcAddr, dstAddr, protocol, identification, checkSum);
		setSrcPort(srcPort);
		setDstPort(dstPort);

	}

	public void setSrcPort(String s) { srcPort = s;}

	public String getSrcPort() { return srcPort;}

	public void setDstPort(String s) { dstPort = s;}

	public String getDstPort() { return dstPort;}
	
}
