package jalmeto.simulator.manager;

/**
* <br><br><br>
* =====================================================================<br>
* This class acts as a data structure for the routing relevant information of a machine<br>
* It contains the routing information of this particular machine<br>
* =====================================================================<br><br><br>
*
*/


public class VirtualRouter {

	private String netnum;
	private String submask;
	private String route;

	public VirtualRouter()
	{
		// "nil" marks a field that has not been set, the same placeholder the node interfaces use.
		netnum = "nil";
		submask = "nil";
		route = "nil";
	}

	public void setNetnum(String netnum)
	{
		this.netnum = netnum;
	}

	public String getNetnum()
	{
		return netnum;
	}

	public void setSubmask(String submask)
	{
		this.submask = submask;
	}

	public String getSubmask()
	{
		return submask;
	}

	public void setRoute(String route)
	{
		this.route = route;
	}

	public String getRoute()
	{
		return route;
	}
	
	
}
