/*
 * Pairs a clickable dot's centre and radius with the Agent it stands for, and formats that agent's
 * matched rules for the popup.
 */
package jalmeto.simulator.display;

public class Circle
{
	private int x,y;
	private int radius;
	private Agent agent;

	public Circle(int x, int y, int radius, Agent agent)
	{
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.agent = agent;
	}

	public int getX()
	{
		return this.x;
	}

	public int getY()
	{
		return this.y;
	}

	public int getRadius()
	{
		return this.radius;
	}

	/**
	 * Shows both rules under direction headings only when both are set; otherwise it shows the
	 * first-iteration rule alone.
	 */
	public String getRulesAsString()
	{
		if (this.agent.getRule_firstIteration() != null && this.agent.getRule_secondIteration() != null)
		{
			String s = "Rule Matching Direction = in\n" + this.agent.getRule_firstIteration().getRuleAsString();

			s = s + "\n\nRule Matching Direction = out\n" + this.agent.getRule_secondIteration().getRuleAsString();

			return s;
		}else
		{
			return this.agent.getRule_firstIteration().getRuleAsString();
		}
	}
}
//!-- Circle
