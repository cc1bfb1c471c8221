/*
 * Collects the clickable firewall dots recorded during one paint of the panel, in drawing order,
 * for mouse hit-testing.
 */
package jalmeto.simulator.display;

import java.util.Vector;

public class AgentsInCircles
{
	private Vector allCircles;

	public AgentsInCircles()
	{
		this.allCircles = new Vector(1,1);
	}

	public void addCircle(Circle circle)
	{
		this.allCircles.add(circle);
	}

	public Vector getAllCircles()
	{
		return this.allCircles;
	}

	public boolean isEmpty()
	{
		if(this.allCircles.size() == 0)
			return true;
		else
			return false;
	}
}
//!-- AgentsInCircles
