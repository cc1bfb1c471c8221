/*
 * Runs TestNet.main with chosen arguments, captures what it prints, and checks the generated text.
 * No argument and 3 give ipfw rules, 4 gives IPFilter rules, 5 a restriction report, 6 bind8 zone
 * data, and 2 and 1 the full and partial XML. EXPAND and GENERATE write files under ../testnet,
 * which the last test reads back from disk.
 */
package jalmeto.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Runs TestNet as its users do, from src/main/java, on the shipped test network.
 */
public class TestNetTest
{
	/**
	 * Restores System.out in finally, even when main throws, and returns the text printed during
	 * the run, decoded with the default charset.
	 */
	static String run(String... args) throws Exception
	{
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			TestNet.main(args);
		} finally {
			System.setOut(saved);
		}
		return buffer.toString();
	}

	static String read(String file) throws Exception
	{
		// Reads the whole file with the default charset; a missing file throws and fails the test.
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	@Test
	public void ipfwRulesOfTheFirstFirewallService() throws Exception
	{
		String out = run();
		// rule ids come from $rule_base+300 and $local_base+10
		assertTrue(out.contains("ipfw add 1310 deny log tcp from 192.168.15.0:255.255.255.0 "
				+ "to 192.168.2.0:255.255.255.0 in recv fxp0 tcpflags syn,!ack\n"));
		assertTrue(out.contains("ipfw add 1002 deny log all from 127.0.0.0:255.0.0.0 to any in\n"));
		assertTrue(run("3").contains("ipfw add 1520 prob 0.5 tee 8669 tcp from any to any 25\n"));
	}

	@Test
	public void ipfilterRulesOfTheSecondFirewallService() throws Exception
	{
		String out = run("4");
		assertTrue(out.contains("block return-rst in quick on fxp0 proto tcp from any to 192.168.2.0/24 port = 113\n"));
		assertTrue(out.contains("block return-icmp(port-unr) in quick on fxp0 proto udp from any to any port 136 >< 140\n"));
		// A rule that cannot be translated appears as a comment line in the output; the run still
		// completes.
		assertTrue(out.contains("# rule 1510 not translated, IPFilter has no equivalent for action divert"));
	}

	@Test
	public void ipfilterRestrictionReportNamesRuleAndReason() throws Exception
	{
		String out = run("5");
		assertTrue(out.contains("path=\"/Firewall(1)/FirewallConstruct(1)/Rule(2)/action(1)\" attribute=\"perform\" "
				+ "value=\"divert\" reason=\"IPFilter cannot divert packets to a socket\">"));
		assertTrue(out.contains("path=\"/Firewall(1)/FirewallConstruct(1)/Rule(3)\" "
				+ "reason=\"IPFilter rules need a direction, in or out\">"));
		assertTrue(out.contains("<fw:Rule RuleID=\"1520\""));
		// rules with a direction and an ipfilter action are not reported
		assertFalse(out.contains("RuleID=\"1570\""));
	}

	@Test
	public void bind8ZonesAndGeneratedReverseRecords() throws Exception
	{
		String out = run("6");
		assertTrue(out.contains("zone \"2.168.192.in-addr.arpa\" {\n\ttype master;\n\tfile \"db.192.168.2\";\n};"));
		assertTrue(out.contains("$ORIGIN 2.168.192.in-addr.arpa.\n"));
		assertTrue(out.contains("212\tIN\tPTR\ttigger.toons.foo.net.\n"));
		assertTrue(out.contains("@\tIN\tMX\t10 jim.toons.foo.net.\n"));
		assertTrue(out.contains("1\tIN\tPTR\tlocalhost.\n"));
	}

	@Test
	public void fullXmlResolvesVariablesConstructsAndFunctions() throws Exception
	{
		String out = run("2");
		assertTrue(out.contains("<fw:Rule RuleID=\"1310\""));
		assertTrue(out.contains("name=\"Library_Loopback\""));
		assertTrue(out.contains("<dns:PTR target=\"tigger.toons.foo.net\" match=\"212\"/>"));
		// In full form no $ may remain anywhere in the output once variables are resolved.
		assertFalse(out.contains("$"));
		String partial = run("1");
		// The partial form keeps expressions such as $local_base+10 and the CallFunction element
		// unexpanded.
		assertTrue(partial.contains("RuleID=\"$local_base+10\""));
		assertTrue(partial.contains("<conslib:CallFunction name=\"DNS::Functions:GenReverseSOA\""));
	}

	@Test
	public void expandAndGenerateWriteTheirFiles() throws Exception
	{
		// Deleting the outputs first ensures the reads below see files written by this run.
		new File("../testnet/expanded/sooty.xml").delete();
		new File("../testnet/generated/sooty_fw1-res_ipfilter.txt").delete();
		run("EXPAND");
		assertTrue(read("../testnet/expanded/sooty.xml").contains("<ntman:Variable name=\"interface_2_ip\" value=\"192.168.2.1\"/>"));
		// The expanded LAN names its node file with reference=, the attribute a write leaves out
		// for nodes not yet loaded.
		assertTrue(read("../testnet/expanded/testnet.xml").contains("<net:NodeRef reference=\"sooty.xml\" />"));

		run("GENERATE");
		// the second report of the reused IPFilter translator counts from the first Firewall again
		String report = read("../testnet/generated/sooty_fw1-res_ipfilter.txt");
		assertTrue(report.contains("path=\"/Firewall(1)/FirewallConstruct(1)/Rule(2)/action(1)\""));
		assertTrue(read("../testnet/generated/sooty_dns0_bind8.txt").contains("zone \"toons.foo.net\""));
		assertTrue(read("../testnet/generated/roadrunner_fw0_ipfw.txt").contains("ipfw add 65000 deny log all from any to any in"));
	}
}
