/*
 * Loads a LAN from the test resources, writes the LAN and its web node back out through toXML, and
 * searches the written text for escaped attribute values, firewall options and node references.
 * Every write first goes through a namespace-aware SAX parse with an empty handler, so malformed
 * output fails the test before any content assertion runs. Path lookups on the loaded LAN are
 * checked against the same node.
 */
package jalmeto.data.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import jalmeto.data.process.ConstructManager;

/**
 * A LAN and its node read from src/test/resources/net and written back, as TestNet does. Runs
 * from src/main/java.
 */
public class NodeXMLTest
{
	/**
	 * Writes with indent 0 and no variables into an in-memory buffer, and returns the text decoded
	 * with the default charset. The parse and the assertions both see that same text.
	 */
	private static String write(NetworkElement element, boolean full) throws Exception
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		element.toXML(new PrintStream(buffer, true), 0, full, null);
		String xml = buffer.toString();
		// What is written must read back
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The parse throws a SAXException on ill-formed output, which fails the calling test;
		// DefaultHandler ignores the content itself.
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler());
		return xml;
	}

	@Test(timeout = 30000)
	public void writtenXmlKeepsWhatWasRead() throws Exception
	{
		LAN lan = new LAN(new ConstructManager("../constructs/", "../functions/"), "../../test/resources/net/");
		// createFromXML reports a failed load as false, not as an exception, so this assertion
		// stops the test before anything is written.
		assertTrue(lan.createFromXML("lan.xml"));

		// the reference to a node not yet loaded is left out
		String lanXml = write(lan, false);
		assertTrue(lanXml.contains("<net:NodeRef location=\"web.xml\" />"));
		assertFalse(lanXml.contains("reference="));

		Node web = lan.findNodeByName("web");
		// The same strings are required from the partial (false) and the full (true) write, so the
		// escaping of &, quotes and angle brackets must not depend on the flag.
		for (boolean full : new boolean[] {false, true}) {
			String xml = write(web, full);
			assertTrue(xml.contains("<ntman:Variable name=\"owner\" value=\"Tom &amp; &quot;Jerry&quot;\"/>"));
			assertTrue(xml.contains("<ntman:Variable name=\"unset\"/>"));
			assertTrue(xml.contains("<ntman:Variable name=\"host\" value=\"(www.example)\"/>"));
			assertTrue(xml.contains("description=\"SSH &amp; &lt;web&gt;\""));
			assertTrue(xml.contains("Desc=\"Fragments &amp; options\""));
			assertTrue(xml.contains("<fw:options frag=\"true\" tcpoptions=\"mss\" >"));
			assertTrue(xml.contains("<fw:tcpoption spec=\"window\" absent=\"true\"/>"));
		}
		// A path is network address:mask, a slash, then the node name; a path into the mail node's
		// Firewall(1) must yield null.
		assertEquals(web, lan.parsePath("192.168.2.0:255.255.255.0/web"));
		assertNull(lan.parsePath("192.168.2.0:255.255.255.0/mail/Firewall(1)"));
	}

	@Test
	public void missingNodeFileFailsTheLoad()
	{
		LAN lan = new LAN(null, "../../test/resources/net/");
		// With a null construct manager, a node file absent from the directory makes createFromXML
		// return false instead of throwing.
		assertFalse(lan.newNetwork().createNode().createFromXML("missing.xml"));
	}
}
