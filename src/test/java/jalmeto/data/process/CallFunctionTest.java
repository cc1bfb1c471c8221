/*
 * Builds a CallFunction whose path holds $net and $node, and writes it in full form with both
 * variables bound. It then writes it again in partial form with the same variables. The partial
 * output must still show the literal $net/$node, so resolving the path during the full write must
 * leave the stored path expression unchanged.
 */
package jalmeto.data.process;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Test;

import jalmeto.data.networks.LAN;

/**
 * A function call on a path, run with the live function list. Runs from src/main/java.
 */
public class CallFunctionTest
{
	@Test
	public void pathIsResolvedAfreshOnEachCall()
	{
		ConstructManager manager = new ConstructManager("../constructs/", "../functions/");
		manager.parseFunctions("funclist.xml");
		LAN lan = new LAN(manager, "../testnet/");
		CallFunction call = new CallFunction(lan, lan, "DNS::Functions:GenReverseSOA", null, "$net/$node", manager);
		HashMap vars = new HashMap();
		vars.put("net", "192.168.2.0:255.255.255.0");
		vars.put("node", "tigger");
		PrintStream out = new PrintStream(new ByteArrayOutputStream(), true);
		call.toXML(out, 0, true, vars);

		ByteArrayOutputStream partial = new ByteArrayOutputStream();
		call.toXML(new PrintStream(partial, true), 0, false, vars);
		assertTrue(partial.toString().contains("onPath=\"$net/$node\">"));
	}
}
