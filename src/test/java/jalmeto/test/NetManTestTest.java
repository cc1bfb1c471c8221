/*
 * Runs each named NetManTest regression case through executeTest, naming a failing case in the
 * assertion message. It then runs NetManTest's main with standard output captured and checks two
 * lines of the full form it prints.
 */
package jalmeto.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * NetManTest's own regression tests and its demo, run from src/main/java as its main runs them.
 */
public class NetManTestTest
{
	@Test
	public void regressionTestsMatchTheirExpectedFiles() throws Exception
	{
		String[] tests = {"test1", "test2", "test3", "test4", "test5", "test6", "test7", "test8", "test9", "test11"};
		for (String test : tests)
			assertTrue(test, new NetManTest(new String[] {test}).executeTest());
	}

	@Test
	public void demoPrintsBillInFullForm() throws Exception
	{
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			// System.out is restored in finally, even when main throws.
			NetManTest.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		String out = buffer.toString();
		assertTrue(out.contains("<fw:Rule RuleID=\"110\" Desc=\"SSH from the LAN\" >"));
		assertTrue(out.contains("<dns:PTR target=\"bill.mylan.example\" match=\"10\"/>"));
	}
}
