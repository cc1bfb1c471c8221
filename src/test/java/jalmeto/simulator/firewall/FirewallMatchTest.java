/*
 * Builds single rules through Rule's setters and checks TCPPacketMatcher and UDPPacketMatcher
 * verdicts, one packet per call. Each test isolates one rule feature: setup and established,
 * tcpflags, destination negation and ports, or interface and direction. The last test expands the
 * test network with TestNet and asks Firewall objects built from the expanded node files for pass
 * or deny, and for the rule that decided it.
 */
package jalmeto.simulator.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalmeto.simulator.firewall.matcher.TCPPacketMatcher;
import jalmeto.simulator.firewall.matcher.UDPPacketMatcher;
import jalmeto.simulator.firewall.options.Tcpflag;
import jalmeto.simulator.packet.TCPPacket;
import jalmeto.simulator.packet.UDPPacket;
import jalmeto.test.TestNet;

/**
 * The rules the simulator's verdicts rest on.
 */
public class FirewallMatchTest
{
	/**
	 * Every rule starts as pass from any source to any destination, so only the settings a test
	 * adds can make a match fail.
	 */
	private static Rule rule(String protocol)
	{
		Rule r = new Rule();
		r.setAction_perform("pass");
		r.setProtocol_name(protocol);
		r.setSrc_type("any");
		r.setDst_type("any");
		return r;
	}

	private static boolean tcp(Rule r, String dst, String port, String flags, String iface, String direction)
	{
		TCPPacket p = new TCPPacket("tcp", "192.168.2.212", "", dst, "", "40000", port, flags);
		return new TCPPacketMatcher(r, p, iface, direction).validateAgainstRule();
	}

	private static boolean udp(Rule r, String port)
	{
		UDPPacket p = new UDPPacket("udp", "192.168.2.212", "", "192.168.2.1", "", "1053", port);
		return new UDPPacketMatcher(r, p, "fxp1", "in").validateAgainstRule();
	}

	@Test
	public void setupAndEstablished()
	{
		Rule setup = rule("tcp");
		setup.setOptions_setup("true");
		assertTrue(tcp(setup, "192.168.2.1", "80", "syn", "fxp1", "in"));
		assertFalse(tcp(setup, "192.168.2.1", "80", "syn + ack", "fxp1", "in"));
		Rule established = rule("tcp");
		established.setOptions_established("true");
		assertTrue(tcp(established, "192.168.2.1", "80", "ack", "fxp1", "in"));
		// Both ack and rst satisfy established; a bare syn does not.
		assertTrue(tcp(established, "192.168.2.1", "80", "rst", "fxp1", "in"));
		assertFalse(tcp(established, "192.168.2.1", "80", "syn", "fxp1", "in"));
		// UDP has no TCP options and no TCP protocol
		assertFalse(udp(established, "53"));
	}

	@Test
	public void tcpflagsPresentAndAbsent()
	{
		Rule r = rule("tcp");
		Tcpflag syn = new Tcpflag();
		syn.setTcpflag_flag("syn");
		Tcpflag ack = new Tcpflag();
		ack.setTcpflag_flag("ack");
		// absent=true turns the flag into a must-be-clear test. The rule therefore needs syn set
		// and ack clear: "syn + ack" fails on ack, and "fin" fails for lacking syn.
		ack.setTcpflag_absent("true");
		r.addOptions_tcpflag(syn);
		r.addOptions_tcpflag(ack);
		assertTrue(tcp(r, "192.168.2.1", "22", "syn", "fxp0", "in"));
		assertFalse(tcp(r, "192.168.2.1", "22", "syn + ack", "fxp0", "in"));
		assertFalse(tcp(r, "192.168.2.1", "22", "fin", "fxp0", "in"));

		// syn set, fin and rst clear
		Rule clear = rule("tcp");
		clear.addOptions_tcpflag(syn);
		for (String flag : new String[] {"fin", "rst"}) {
			Tcpflag absent = new Tcpflag();
			absent.setTcpflag_flag(flag);
			absent.setTcpflag_absent("true");
			clear.addOptions_tcpflag(absent);
		}
		// A packet built with the no-argument constructor and setters must match the same way. It
		// leaves unset the slots the helper fills with empty strings.
		TCPPacket set = new TCPPacket();
		set.setProtocol("tcp");
		set.setSrcAddress("192.168.2.212");
		set.setDstAddress("192.168.2.1");
		set.setSrcPort("40000");
		set.setDstPort("22");
		set.setTcpFlags("syn");
		assertTrue(new TCPPacketMatcher(clear, set, "fxp0", "in").validateAgainstRule());
		assertFalse(tcp(clear, "192.168.2.1", "22", "syn + fin", "fxp0", "in"));
		assertFalse(tcp(clear, "192.168.2.1", "22", "syn + rst", "fxp0", "in"));
	}

	@Test
	public void destinationNegateAndPorts()
	{
		Rule notDmz = rule("tcp");
		notDmz.setDst_type("ip");
		notDmz.setDst_address("192.168.15.0");
		notDmz.setDst_mask("255.255.255.0");
		notDmz.setDst_negate("true");
		assertTrue(tcp(notDmz, "198.51.100.7", "80", "syn", "fxp1", "in"));
		assertFalse(tcp(notDmz, "192.168.15.250", "80", "syn", "fxp1", "in"));

		Rule dns = rule("udp");
		dns.setDst_type("ip");
		dns.setDst_address("192.168.2.1");
		dns.setDst_mask("255.255.255.255");
		// Destination ports accumulate, and any listed port matches; 54 matches neither 53 nor
		// 123.
		dns.addDst_port("53");
		dns.addDst_port("123");
		assertTrue(udp(dns, "53"));
		assertTrue(udp(dns, "123"));
		assertFalse(udp(dns, "54"));
	}

	@Test
	public void interfaceAndDirection()
	{
		// Protocol "all" lets the TCP packets past the protocol check, so only the interface
		// settings decide the result.
		Rule recv = rule("all");
		recv.setInterface_direction("in");
		// The interface fxp1 and the direction in must both hold; changing either one alone fails
		// the match.
		recv.setInterface_recv("fxp1");
		assertTrue(tcp(recv, "192.168.2.1", "80", "syn", "fxp1", "in"));
		assertFalse(tcp(recv, "192.168.2.1", "80", "syn", "fxp0", "in"));
		assertFalse(tcp(recv, "192.168.2.1", "80", "syn", "fxp1", "out"));
		Rule via = rule("all");
		// No direction is set on this rule, so an outbound packet on lo0 matches and one on fxp0
		// does not.
		via.setInterface_via("lo0");
		assertTrue(tcp(via, "192.168.2.1", "80", "syn", "lo0", "out"));
		assertFalse(tcp(via, "192.168.2.1", "80", "syn", "fxp0", "out"));
	}

	@Test
	public void portRangesFromFilesAndTheDefaultDeny() throws Exception
	{
		TestNet.main(new String[] {"EXPAND"});
		Firewall border = new Firewall("../testnet/expanded/roadrunner.xml");
		// inc-port-range 20-21 to Sweep, in on the outside interface, out on the inside one
		TCPPacket ftp = new TCPPacket("tcp", "198.51.100.7", "", "192.168.15.50", "", "40000", "21", "syn");
		assertEquals("pass", border.sendTCPPacket(ftp, "fxp1", "fxp0"));
		TCPPacket ssh = new TCPPacket("tcp", "198.51.100.7", "", "192.168.15.50", "", "40000", "22", "syn");
		assertEquals("deny", border.sendTCPPacket(ssh, "fxp1", "fxp0"));
		// The deny for the ssh packet must be credited to rule 65000.
		assertEquals("65000", border.getMatchingRule_firstIteration().getRuleID());

		Firewall none = new Firewall("../testnet/expanded/jim.xml");
		UDPPacket any = new UDPPacket("udp", "192.168.15.50", "", "192.168.15.250", "", "1053", "53");
		// When no rule in jim's file matches, the verdict is still deny, and the recorded rule
		// carries only a default-deny description.
		assertEquals("deny", none.sendUDPPacket(any, "xl0", "xl0"));
		assertEquals("No matching rule was found. Action = Default Deny", none.getMatchingRule_firstIteration().getDesc());
	}
}
