package jalmeto.simulator.packet;

/**
* <br><br><br>
* =====================================================================<br>
* IPPacket represents an IP packet. Since, at the moment, only TCP and UDP have been covered, it is extended by TCPPacket and UDPPacket<br>
* Depending on the protocol specified(TCP or UDP) only certain fields would be applicable.<br>
* =====================================================================<br><br><br>
*
*/


public class IPPacket {

	private String protocol;
	private String srcAddress;
	private String srcMask;
	private String dstAddress;
	private String dstMask;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public IPPacket()
	{

	}

	/**
	 * The masks may be empty strings, since both packet GUIs pass "" for them. Arguments run
	 * source then destination, with the address before the mask.
	 */
	public IPPacket(String protocol,String srcAddress,String srcMask,String dstAddress,String dstMask)
	{
		this.protocol = protocol;
		this.srcAddress = srcAddress;
		this.srcMask = srcMask;
		this.dstAddress = dstAddress;
		this.dstMask = dstMask;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setSrcAddress(String srcAddress)
	{
		this.srcAddress = srcAddress;
	}

	public String getSrcAddress()
	{
		return srcAddress;
	}

	public void setDstAddress(String dstAddress)
	{
		this.dstAddress = dstAddress;
	}

	public String getDstAddress()
	{
		return dstAddress;
	}

	public void setSrcMask(String srcMask)
	{
		this.srcMask = srcMask;
	}

	public String getSrcMask()
	{
		return srcMask;
	}

	public void setDstMask(String dstMask)
	{
		this.dstMask = dstMask;
	}

	public String getDstMask()
	{
		return dstMask;
	}

}
