package jalmeto.simulator.packet;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The address fields of PacketBomber.
 */
public class ValidIpNumberDocumentTest
{
	@Test
	public void addressesAreSetAgainAndDigitsStopAtTheLastSlot() throws Exception
	{
		JTextField field = new JTextField(15);
		ValidIpNumberDocument document = new ValidIpNumberDocument(field);
		field.setDocument(document);
		field.setText("192.168.2.212");
		assertEquals("192.168.  2.212", field.getText());
		field.setText("10.0.0.1");
		assertEquals(" 10.  0.  0.  1", field.getText());

		field.setText("");
		document.insertString(12, "1", null);
		document.insertString(13, "234", null);
		assertEquals("   .   .   .123", field.getText());
	}
}
