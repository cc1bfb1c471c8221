package jalmeto.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Compares documents the way XMLCmp.main does. Runs from src/main/java.
 */
public class XMLCmpTest
{
	private static final String DIR = "../../test/resources/";

	@Test
	public void differentAttributeValueIsReported()
	{
		XMLCmp a = new XMLCmp(DIR + "cmp_a.xml", 1);
		XMLCmp b = new XMLCmp(DIR + "cmp_b.xml", 2);
		assertFalse(a.compare(b));
	}

	@Test
	public void variablesMatchInAnyOrder()
	{
		XMLCmp a = new XMLCmp(DIR + "cmp_a.xml", 1);
		XMLCmp c = new XMLCmp(DIR + "cmp_c.xml", 2);
		assertTrue(a.compare(c));
	}
}
