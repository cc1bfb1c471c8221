/*
 * Expands the test network once for the class, builds its networks and nodes through NetworkSetup,
 * and hands them to one shared PathAnalyzer. Each packet test sends one packet and checks the
 * verdict together with the ordered node names of the agents the SimulationDisplayAgent collected.
 * For example, web traffic from outside must read [INTERNET, Roadrunner, Jim]. Two further tests
 * check a node's next-hop choice and the text printNetworks writes to standard output.
 */
package jalmeto.simulator.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import jalmeto.simulator.display.Agent;
import jalmeto.simulator.display.SimulationDisplayAgent;
import jalmeto.simulator.packet.TCPPacket;
import jalmeto.simulator.packet.UDPPacket;
import jalmeto.test.TestNet;

/**
 * Packets through the expanded test network, joined as SimulationManager joins it. Runs from
 * src/main/java after TestNet EXPAND has written the network.
 */
public class PathAnalyzerTest
{
	/**
	 * Set once in the BeforeClass method and shared by every test in the class.
	 */
	private static PathAnalyzer analyzer;

	@BeforeClass
	public static void expandTheTestNetwork() throws Exception
	{
		TestNet.main(new String[] {"EXPAND"});
		NetworkSetup setup = new NetworkSetup("../testnet/expanded/testnet.xml");
		setup.setUpNetwork();
		setup.setUpNodes();
		analyzer = new PathAnalyzer(setup.getNetworks());
	}

	private static String path(SimulationDisplayAgent agent)
	{
		Vector names = new Vector();
		// Vector.toString yields the bracketed, comma-separated form compared against
		// expectedPath; an agent with no entries gives "[]".
		for (int i = 0; i != agent.numberOfAgents(); i++)
			names.add(((Agent) agent.agentAt(i)).getNodeName());
		return names.toString();
	}

	/**
	 * Asserts the hop list here and returns the verdict for the caller to compare. The source port
	 * is always 40000.
	 */
	private static String tcp(String src, String dst, String port, String flags, String expectedPath)
	{
		SimulationDisplayAgent agent = new SimulationDisplayAgent();
		String verdict = analyzer.receiveTCPPacket(new TCPPacket("tcp", src, "", dst, "", "40000", port, flags), agent);
		assertEquals(expectedPath, path(agent));
		return verdict;
	}

	private static String udp(String src, String dst, String expectedPath)
	{
		SimulationDisplayAgent agent = new SimulationDisplayAgent();
		String verdict = analyzer.receiveUDPPacket(new UDPPacket("udp", src, "", dst, "", "1053", "53"), agent);
		assertEquals(expectedPath, path(agent));
		return verdict;
	}

	@Test
	public void internetToTheWebServerPasses()
	{
		assertEquals("pass", tcp("198.51.100.7", "192.168.15.250", "80", "syn", "[INTERNET, Roadrunner, Jim]"));
	}

	@Test
	public void internetToAClosedPortIsDeniedAtTheBorder()
	{
		assertEquals("deny", tcp("198.51.100.7", "192.168.15.250", "23", "syn", "[INTERNET, Roadrunner]"));
	}

	@Test
	public void insideHostReachesTheInternet()
	{
		assertEquals("pass", tcp("192.168.2.212", "198.51.100.7", "80", "syn", "[Tigger, Sooty, Roadrunner, INTERNET]"));
	}

	@Test
	public void dmzHostCannotConnectInside()
	{
		// The expected path ends at Sooty, the node that denies, as the border denials end at
		// Roadrunner.
		assertEquals("deny", tcp("192.168.15.250", "192.168.2.212", "22", "syn", "[Jim, Sooty]"));
	}

	@Test
	public void dnsQueryToSootyPasses()
	{
		assertEquals("pass", udp("192.168.2.212", "192.168.2.1", "[Tigger, Sooty]"));
	}

	@Test
	public void udpFromTheInternetIsDeniedAtTheBorder()
	{
		assertEquals("deny", udp("198.51.100.7", "192.168.15.250", "[INTERNET, Roadrunner]"));
	}

	@Test
	public void betweenTwoInterfacesOfOneFirewall()
	{
		SimulationDisplayAgent agent = new SimulationDisplayAgent();
		// out of fxp0 passes, in on fxp1 only the default rule matches
		TCPPacket ssh = new TCPPacket("tcp", "192.168.15.150", "", "192.168.2.1", "", "40000", "22", "syn");
		assertEquals("deny", analyzer.receiveTCPPacket(ssh, agent));
		// Sooty appears twice, once per interface; agentAt(1) is the second visit, whose rule is
		// checked.
		assertEquals("[Sooty, Sooty]", path(agent));
		assertEquals("65000", ((Agent) agent.agentAt(1)).getRule_firstIteration().getRuleID());
	}

	@Test
	public void aNetworkRouteWinsOverAnEarlierDefault()
	{
		Node jim = new Node("Jim");
		String[][] routes = {{"default", "0.0.0.0", "192.168.15.1"}, {"192.168.2.0", "255.255.255.0", "192.168.15.150"}};
		for (String[] route : routes) {
			VirtualRouter router = new VirtualRouter();
			router.setNetnum(route[0]);
			router.setSubmask(route[1]);
			router.setRoute(route[2]);
			jim.addVirtualRouter(router);
		}
		assertEquals("192.168.15.150", jim.getNextHop("192.168.2.212"));
		assertEquals("192.168.15.1", jim.getNextHop("198.51.100.7"));
	}

	@Test
	public void printNetworksListsTheInterfaces()
	{
		// System.out is swapped and restored in finally, so a failing printNetworks cannot leave
		// later output going into this buffer.
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			new SimulationManager().printNetworks();
		} finally {
			System.setOut(saved);
		}
		String out = buffer.toString();
		// The expected lines end in \n exactly, so a different line separator in the output would
		// fail these checks.
		assertTrue(out.contains("Network Name: 192.168.2.0\nNetwork Mask: 255.255.255.0\n"));
		assertTrue(out.contains("Node Name: Sooty\nIP Address on Interface fxp0 is 192.168.15.150\n"
				+ "IP Address on Interface fxp1 is 192.168.2.1\n"));
	}
}
