package jalmeto.simulator.firewall;

import java.util.Vector;

import jalmeto.simulator.firewall.matcher.TCPPacketMatcher;
import jalmeto.simulator.firewall.matcher.UDPPacketMatcher;
import jalmeto.simulator.packet.TCPPacket;
import jalmeto.simulator.packet.UDPPacket;

/**
 * Checks a packet against the rules in file order; the first match decides and no match means
 * deny. It also records the matched rule for each iteration so the display can show it.
 */
public class Firewall
{
	private Vector rules; // this vector will have all the rules
	private Rule matchingRule_firstIteration = null; //the rule that matched the packet the first time gets stored here
	private Rule matchingRule_secondIteration = null; //the rule that matched the packet the second time gets stored here
	private final String firstIteration = "1";
	private final String secondIteration = "2";

	public Firewall(String rulesFileName)
	{
		FirewallRules rules = new FirewallRules(rulesFileName);
		this.rules = rules.getRules();
	}

	/** Takes in a TCPPacket object and first filters it for "in" direction. */
	public String sendTCPPacket(TCPPacket packet, String sourceNodeName, String destinationNodeName)
	{
		// The source node is checked "in" and recorded as iteration 1. The "out" check runs only
		// when that check does not deny, so after a deny the second-iteration record keeps its
		// earlier value, which may be null.
		if (this.checkAgainstRules(packet, sourceNodeName, "in", firstIteration).equals("deny"))
		{
			return "deny";
		}
		// Any first action other than "deny" goes on to this check, whose result is returned as
		// is.
		return this.checkAgainstRules(packet, destinationNodeName, "out", secondIteration);

	}
	/** Takes in a UDPPacket object and first filters it for "in" direction */
	public String sendUDPPacket(UDPPacket packet, String sourceNodeName, String destinationNodeName)
	{
		if (this.checkAgainstRules(packet, sourceNodeName, "in", firstIteration).equals("deny"))
		{
			return "deny";
		}
		return this.checkAgainstRules(packet, destinationNodeName, "out", secondIteration);
	}


	/** filterPacketForOneDirection takes in a TCPPacket. The arguments are the packet,
	 * the name of the Node to be used to check the direction of the packet, and the rule direction to filter the packet for */
	public String filterPacketForOneDirection(TCPPacket packet, String nodeToUse,
	                                          String ruleDirection)
	{
		// A single-direction check always records under the first iteration, overwriting any
		// earlier first-iteration rule.
		return this.checkAgainstRules(packet, nodeToUse, ruleDirection, firstIteration);
	}

	/** filterPacketForOneDirection takes in a UDPPacket. The arguments are the packet,
	 * the name of the Node to be used to check the direction of the packet, and the rule direction to filter the packet for */
	public String filterPacketForOneDirection(UDPPacket packet, String nodeToUse,
	                                          String ruleDirection)
	{
		return this.checkAgainstRules(packet, nodeToUse, ruleDirection, firstIteration);
	}

	/** takes in a UDPPacket object, the name of the Node and the rule direction to filter the packet for.
	 * Instantiates new UDPPacketMatcher objects for carrying out the match with each rule */
	public String checkAgainstRules(UDPPacket packet, String nodeToUse, String ruleDirection, String iteration)
	{
		// iterate through the rules and find a match for packet and at the same time specified direction.
		for (int i = 0; i < rules.size(); i++)
		{
			// Rule order is precedence: a later rule is never consulted once an earlier one
			// matches.
			Rule r = (Rule)rules.elementAt(i);
			UDPPacketMatcher matcher = new UDPPacketMatcher(r, packet, nodeToUse, ruleDirection);
			boolean matched = matcher.validateAgainstRule();
			if (matched)
			{
				this.setMatchingRule(r, iteration);
				return r.getAction_perform();
			}
		}
		// check against default deny rule. If the method does not return above the last rule
		// then this default rule has to be evaluated.
		Rule r = new Rule();
		// A rule is built here so that the display always has a first-iteration rule to show, even
		// when nothing matched.
		r.setAction_perform("deny");
		r.setDesc("No matching rule was found. Action = Default Deny");
		this.setMatchingRule(r, iteration);
		return "deny";
	}

	/** takes in a TCPPacket object, the name of the Node and the rule direction to filter the packet for.
	 * Instantiates new TCPPacketMatcher objects for carrying out the match with each rule */
	public String checkAgainstRules(TCPPacket packet, String nodeToUse, String ruleDirection, String iteration)
	{
		// iterate through the rules and find a match for packet and at the same time specified direction.
		for (int i = 0; i < rules.size(); i++)
		{
			Rule r = (Rule)rules.elementAt(i);
			TCPPacketMatcher matcher = new TCPPacketMatcher(r, packet, nodeToUse, ruleDirection);
			boolean matched = matcher.validateAgainstRule();
			if (matched)
			{
				this.setMatchingRule(r, iteration);
				return r.getAction_perform();
			}
		}
		// check against default deny rule. If the method does not return above the last rule
		// then this default rule has to be evaluated.
		Rule r = new Rule();
		r.setAction_perform("deny");
		r.setDesc("No matching rule was found. Action = Default Deny");
		this.setMatchingRule(r, iteration);
		return "deny";
	}

	/** Sets the rule that matched the packet */
	public void setMatchingRule(Rule rule, String iteration)
	{
		// Any iteration string other than "1" is stored as the second iteration.
		if (iteration.equals(this.firstIteration))
		{
			this.matchingRule_firstIteration = rule;
		}
		else //it means that the iteration is the second one.
		{
			this.matchingRule_secondIteration = rule;
		}
	}

	/** Returns the rule that matched for the packet during the first iteration. Will return null if
	 * no packet has been checked in that iteration */
	public Rule getMatchingRule_firstIteration()
	{
		return this.matchingRule_firstIteration;
	}

	/** Returns the rule that matched for the packet during the second iteration. Will return null if
	 * no packet has been checked in that iteration */
	public Rule getMatchingRule_secondIteration()
	{
		return this.matchingRule_secondIteration;
	}

}
//!-- Firewall
