/*
 * Builds a restriction filter with an AND group for FirewallConstruct and a nested AND group for
 * its Rule. It feeds processFilter a document holding two constructs and counts the Restriction
 * elements written.
 */
package jalmeto.data.xmlfilter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Restriction groups as ServiceTranslator builds them from a translation file.
 */
public class FilterGroupTest
{
	@Test
	public void memberGroupCountsStartAfreshInEachOccurrence()
	{
		RestrictionFilter filter = new RestrictionFilter();
		RestrictionFilterGroup construct = (RestrictionFilterGroup)
			filter.getRoot().addFilterGroup("Firewall::Filter:FirewallConstruct", FilterGroup.AND);
		construct.setReason("A rule with one deny");
		FilterGroup rule = construct.addFilterGroup("Firewall::Filter:FirewallConstruct/Rule", FilterGroup.AND);
		rule.addFilterElement("/action@perform=deny[1]");

		// the first construct holds two such rules, the second one
		String rules = "<Rule><action perform=\"deny\"/></Rule>";
		String xml = "<ServiceDefinition><Firewall><FirewallConstruct>" + rules + rules
			+ "</FirewallConstruct><FirewallConstruct>" + rules + "</FirewallConstruct></Firewall></ServiceDefinition>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		filter.processFilter(new ByteArrayInputStream(xml.getBytes()), new PrintStream(out, true), null);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
		// the number of "<Restriction " occurrences. Exactly two are expected.
		assertEquals(2, out.toString().split("<Restriction ", -1).length - 1);
	}
}
