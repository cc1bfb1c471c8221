/*
 * Holds a TCP flag string and an absent string, both starting as "nil" until their setters are
 * called.
 */
package jalmeto.simulator.firewall.options;

/*
 * This class holds the tcpflags.
 * */
public class Tcpflag
{
	private String tcpflag_flag = "nil";
	private String tcpflag_absent = "nil";
	
	public void setTcpflag_flag(String flag)
	{
		this.tcpflag_flag = flag;
	}
	
	public String getTcpflag_flag()
	{
		return this.tcpflag_flag;
	}
	
	public void setTcpflag_absent(String tcpflag_ab)
	{
		this.tcpflag_absent = tcpflag_ab;
	}
	
	public String getTcpflag_absent()
	{
		return this.tcpflag_absent;
	}
	
	public boolean isEmpty()
	{
		// Counts as empty only while the flag is still "nil"; the absent value is not checked.
		if(this.tcpflag_flag.equals("nil"))
		{
			return true;
		}
		
		return false;
	}
}
