/*
 * Paints the packet's route as one vertical line per node and a staircase of horizontal hops
 * between them, marking firewall nodes with green or red dots. Each paint rebuilds the
 * AgentsInCircles list, so mouse hit-testing matches what is on screen. Node names are read once
 * at construction, so the SimulationDisplayAgent must already hold every agent by then.
 */
package jalmeto.simulator.display;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

public class SimulationPanel extends JPanel
{
	private SimulationDisplayAgent sda;
	private Vector names;
	private AgentsInCircles aic;
	private boolean isNotReady = true;

	public SimulationPanel(SimulationDisplayAgent sda)
	{
		this.sda = sda;
		this.names = new Vector(1, 1);
		this.addNamesOfNodes();
	}

	public void paintComponent(Graphics g)
	{
		this.aic = new AgentsInCircles();
		super.paintComponent(g);
		int numberOfNodes = this.sda.getAllAgents().size();
		int numberOfHorizontalLinesToBeDrawn = this.getNumberOfHorizontalLines();
		g.setColor(Color.blue);
		int horizontal = this.getWidth() - 10;
		int vertical = this.getHeight();
		// Nodes are spread evenly, with the first and last pulled 10 px inward; for a width of
		// 1010 and four nodes, spacing is 1000/3 = 333, giving x = 10, 333, 666 and 989.
		int distanceBetweenNodesAtHorizontal = horizontal / (numberOfNodes - 1);
		for (int i = 0; i < numberOfNodes; i++)
		{
			g.setColor(Color.blue);
			int verticalLinePosition = 0;
			if (i == 0)
			{
				verticalLinePosition = i * distanceBetweenNodesAtHorizontal + 10;
			}
			else if (i == numberOfNodes - 1)
			{
				verticalLinePosition = i * distanceBetweenNodesAtHorizontal - 10;
			}
			else
			{
				verticalLinePosition = i * distanceBetweenNodesAtHorizontal;
			}
			g.drawLine(verticalLinePosition, 25, verticalLinePosition, vertical - 20);
			g.setColor(Color.black);
			if (i == numberOfNodes - 1)
			{
				// Long names on the last node are shifted 60 px left so the text stays inside the
				// panel.
				if ( ( (String) this.names.elementAt(i)).length() >= 5)
				{
					g.drawString( (String) this.names.elementAt(i), verticalLinePosition - 60, 15);
				}
				else
				{
					g.drawString( (String) this.names.elementAt(i), verticalLinePosition - 5, 15);
				}
			}
			else
			{
				g.drawString( (String) this.names.elementAt(i), verticalLinePosition - 3, 15);
			}
		}

		// draw horizontal lines
		int verticalLinePositionForHorizontalLine = 35;
		int startX = 0, endX = 0;

		// A firewall at the first node gets a dot at the start of the first hop, coloured green
		// when the second agent was used.
		if (this.isNodeFirewall(0) == true)
		{
			if (sda.agentAt(1).IsUsed() == true)
			{
				g.setColor(Color.green);
			}
			else
			{
				g.setColor(Color.red);
			}

			this.aic.addCircle(new Circle(10, 35, 5, sda.agentAt(0)));
			g.fillOval(5, 30, 10, 10);
		}

		// Hop i runs from node i to node i+1 and sits 40 px lower than the previous one, and endX
		// carries over as the next startX.
		for (int i = 0; i < numberOfHorizontalLinesToBeDrawn; i++)
		{
			g.setColor(Color.blue);
			
			if (i == 0)
			{
				startX = i * distanceBetweenNodesAtHorizontal + 10;
				if (i + 1 == numberOfNodes - 1)
				{
					endX = (i+1) * distanceBetweenNodesAtHorizontal - 10;
				}else
				{
					endX = (i+1)* distanceBetweenNodesAtHorizontal;
				}
			}
			else if (i == numberOfNodes - 2)
			{
				startX = endX;
				endX =  (i+1)	* distanceBetweenNodesAtHorizontal - 10;
			}
			else
			{
				startX = endX;
				endX =  (i+1) * distanceBetweenNodesAtHorizontal;
			}

			g.drawLine(startX, verticalLinePositionForHorizontalLine, endX, verticalLinePositionForHorizontalLine);
			if (packetPassed(i+1))
			{
				g.setColor(Color.green);
			}
			else
			{
				g.setColor(Color.red);
			}
			// The +1 is used because the check is for the destination node, i.e. the next node

			if (this.isNodeFirewall(i+1) == true)
			{
				// The circle's centre and radius of 5 match the 10 px oval drawn below, so a click
				// on the dot finds this agent.
				this.aic.addCircle(new Circle(endX, verticalLinePositionForHorizontalLine, 5, sda.agentAt(i + 1)));
				g.fillOval(endX - 5, verticalLinePositionForHorizontalLine - 5, 10, 10);
			}
			verticalLinePositionForHorizontalLine = verticalLinePositionForHorizontalLine + 40;
		}
		this.isNotReady = false;
	}

	public boolean isNodeFirewall(int i)
	{
		return this.sda.agentAt(i).isNodeFirewall();
	}

	/**
	 * For the last agent, a firewall's own rule verdict decides and any other node passes; for
	 * earlier agents, the packet passed if the following agent was used.
	 */
	public boolean packetPassed(int i)
	{
		if (i == (this.sda.numberOfAgents() - 1))
		{
			Agent agent = this.sda.agentAt(i);
			if (agent.isNodeFirewall())
			{
				if (agent.isPacketPassed())
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return true;
			}
		}
		else
		{
			if (this.sda.agentAt(i + 1).IsUsed())
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Counts hops up to the last used agent: with used flags true, true, true, false it returns 2,
	 * and if all agents are used it returns size minus 1.
	 */
	public int getNumberOfHorizontalLines()
	{
		Vector allAgents = sda.getAllAgents();
		for (int i = 0; i < allAgents.size(); i++)
		{
			Agent agent = (Agent) allAgents.elementAt(i);
			if (!agent.IsUsed())
			{
				return (i - 1); //the -1 is important as we need to draw one line less
			}
		}
		return allAgents.size() - 1;
	}

	public void addNamesOfNodes()
	{
		Vector allAgents = sda.getAllAgents();
		for (int i = 0; i < allAgents.size(); i++)
		{
			Agent agent = (Agent) allAgents.elementAt(i);
			this.names.add(agent.getNodeName());
		}
	}

	/**
	 * Holds the circles from the most recent paint only.
	 */
	public Vector getAllCircles()
	{
		return this.aic.getAllCircles();
	}

}
//!-- SimulationPanel
