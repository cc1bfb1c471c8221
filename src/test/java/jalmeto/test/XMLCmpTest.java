/*
 * Builds XMLCmp objects from files under the test resources, with 1 or 2 as the second constructor
 * argument, and checks compare's boolean result. cmp_b differs from cmp_a, and cmp_c matches cmp_a
 * despite a different variable order. cmp_d matches itself without printing anything, yet differs
 * from cmp_e.
 */
package jalmeto.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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

	@Test
	public void variablesBesideOtherChildrenAndNestedNamesakes()
	{
		XMLCmp d = new XMLCmp(DIR + "cmp_d.xml", 1);
		XMLCmp same = new XMLCmp(DIR + "cmp_d.xml", 2);
		PrintStream saved = System.out;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		System.setOut(new PrintStream(report, true));
		try {
			assertTrue(d.compare(same));
		} finally {
			System.setOut(saved);
		}
		// An equal comparison must write nothing to standard output.
		assertEquals("", report.toString());
		// the Rule after the nested Group is compared too
		assertFalse(d.compare(new XMLCmp(DIR + "cmp_e.xml", 2)));
	}
}
