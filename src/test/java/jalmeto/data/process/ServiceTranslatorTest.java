/*
 * Loads constructs, functions and the test network in the order TestNet uses, then registers a
 * translator whose file names a stylesheet that does not exist. It runs that translator on the
 * first service of the sooty node.
 */
package jalmeto.data.process;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

import jalmeto.data.networks.LAN;
import jalmeto.data.services.Service;

/**
 * A translation whose stylesheet is missing, on the test network as TestNet loads it. Runs from
 * src/main/java.
 */
public class ServiceTranslatorTest
{
	@Test(timeout = 30000)
	public void missingStylesheetFailsTheTranslation() throws Exception
	{
		ConstructManager manager = new ConstructManager("../constructs/", "../functions/");
		manager.readConstructs();
		manager.parseFunctions("funclist.xml");
		LAN testnet = new LAN(manager, "../testnet/");
		testnet.createFromXML("testnet.xml");
		TransformController controller = new TransformController("../../test/resources/net/");
		// Registration succeeds; the absent stylesheet only surfaces once transform runs.
		assertTrue(controller.addTranslator("missing-xsl.xml"));
		Service firewall = (Service) testnet.findNodeByName("sooty").getServices().elementAt(0);
		try {
			controller.getTranslatorByName("Firewall::Translator:Missing")
				.transform(firewall, new PrintStream(new ByteArrayOutputStream(), true));
			fail("a translation without its stylesheet returned normally");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("missing.xsl"));
		}
	}
}
