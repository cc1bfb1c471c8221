package jalmeto.simulator.display;

import jalmeto.simulator.firewall.Rule;
import jalmeto.simulator.manager.Node;

/**
 * Pairs one node on the packet's path with the firewall rules that matched there, for display.
 * Every constructor marks the node as used; only setIsUsed can clear it.
 */
public class Agent
{
	private Node node;
	private Rule rule_firstIteration;
	private Rule rule_secondIteration;
	private boolean isUsed = false;

	/** Constructor which takes in the node and the matching rules of both iterations as arguments. Sets the variable isUsed to
	 * true, to reflect that the packet went through the node */
	public Agent(Node node, Rule rule_firstIteration, Rule rule_secondIteration)
	{
		this.node = node;
		this.rule_firstIteration = rule_firstIteration;
		this.rule_secondIteration = rule_secondIteration;
		this.isUsed = true;
	}

	/** Constructor which takes in the node and the rule matched in the first iteration as arguments. Sets the variable isUsed to
	 * true, to reflect that the packet went through the node */
	public Agent(Node node, Rule rule_firstIteration)
	{
		this.node = node;
		this.rule_firstIteration = rule_firstIteration;
		this.rule_secondIteration = null;
		this.isUsed = true;
	}

	/** Constructor which takes in only the node as argument. Sets the variable isUsed to
	 * true, to reflect that the packet went through the node */
	public Agent(Node node)
	{
		this.node = node;
		this.rule_firstIteration = null;
		this.rule_secondIteration = null;
		this.isUsed = true;
	}

	/** Returns the node that the current instance of the agent is carrying */
	public Node getNode()
	{
		return this.node;
	}

	public void setRule_firstIteration(Rule rule_firstIteration)
	{
		this.rule_firstIteration = rule_firstIteration;
	}

	/** Returns the matching rule */
	public Rule getRule_firstIteration()
	{
		return this.rule_firstIteration;
	}

	public void setRule_secondIteration(Rule rule_secondIteration)
	{
		this.rule_secondIteration = rule_secondIteration;
	}

	/** Returns the matching rule */
	public Rule getRule_secondIteration()
	{
		return this.rule_secondIteration;
	}

	/** Sets whether the packet went through the node or not */
	public void setIsUsed(boolean isUsed)
	{
		this.isUsed = isUsed;
	}

	/** Returns whether the packet went through the node or not */
	public boolean IsUsed()
	{
		return this.isUsed;
	}

	public String getNodeName()
	{
		return this.node.getNodeName();
	}

	public boolean isNodeFirewall()
	{
		return this.node.IsFirewall();
	}

	/**
	 * A missing second-iteration rule counts as passed. The match against "deny" is exact and
	 * case-sensitive, so any other action string lets the packet through.
	 */
	public boolean isPacketPassed()
	{
		// the packet is blocked if there is no action for the first iteration
		// or if the action of either iteration is deny
		String action_0 = null;
		String action_1 = null;
		if (this.rule_firstIteration != null)
		{
			action_0 = this.rule_firstIteration.getAction_perform();
		}

		if (this.rule_secondIteration != null)
		{
			action_1 = this.rule_secondIteration.getAction_perform();
		}

		if (action_0 == null)
		{
			return false;
		}
		else if (action_0.equals("deny"))
		{
			return false;
		}
		else if (this.rule_secondIteration == null)
		{
			return true;
		}
		else if ("deny".equals(action_1))
		{
			return false;
		}
		else
		{
			return true;
		}
	}





}
//!-- Agent
