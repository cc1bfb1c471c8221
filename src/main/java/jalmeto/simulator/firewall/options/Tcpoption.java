/*
 * Holds two string options, tcpoption_spec and tcpoption_absent, with plain getters and setters;
 * each stays "nil" until its setter is called.
 */
package jalmeto.simulator.firewall.options;

/*
 * This class holds the options: tcpoption_spec or tcpoption_absent.
 * */
public class Tcpoption
{
	private String tcpoption_spec = "nil";
	private String tcpoption_absent = "nil";
	
	public void setTcpoption_spec(String tcps)
	{
		this.tcpoption_spec = tcps;
	}
	
	public String getTcpoption_spec()
	{
		return this.tcpoption_spec;
	}
	
	public void setTcpoption_absent(String tcpop_ab)
	{
		this.tcpoption_absent = tcpop_ab;
	}
	
	public String getTcpoption_absent()
	{
		return this.tcpoption_absent;
	}
}
