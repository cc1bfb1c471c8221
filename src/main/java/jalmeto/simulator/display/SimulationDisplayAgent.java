/*
 * Holds the Agents along the packet's route in insertion order; index 0 is the leftmost node, and
 * the panel reads them by index.
 */
package jalmeto.simulator.display;

import java.util.Vector;

public class SimulationDisplayAgent
{
	private Vector agents;

	public SimulationDisplayAgent()
	{
		this.agents = new Vector(1, 1);
	}

	public void addAgent(Agent agent)
	{
		this.agents.add(agent);
	}

	public Vector getAllAgents()
	{
		return this.agents;
	}

	public Agent agentAt(int index)
	{
		return (Agent) this.agents.elementAt(index);
	}

	public int numberOfAgents()
	{
		return this.agents.size();
	}

}
//!-- SimulationDisplayAgent
