/*
 * Holds two string options, ipoption_spec and ipoption_absent, with plain getters and setters;
 * each starts as the marker "nil" until set.
 */
package jalmeto.simulator.firewall.options;

/*
 * This class holds the options: ipoption_spec or ipoption_absent.
 * */
public class Ipoption
{
	private String ipoption_spec = "nil";
	private String ipoption_absent = "nil";
	
	public void setIpoption_spec(String ipop_spec)
	{
		this.ipoption_spec = ipop_spec;
	}
	
	public String getIpoption_spec()
	{
		return this.ipoption_spec;
	}
	
	public void setIpoption_absent(String ipop_ab)
	{
		this.ipoption_absent = ipop_ab;
	}
	
	public String getIpoption_absent()
	{
		return this.ipoption_absent;
	}
	
}
