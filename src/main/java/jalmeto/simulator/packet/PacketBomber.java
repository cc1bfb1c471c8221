/*
 * Provides a Swing form that builds one TCP or UDP packet from typed fields and hands it straight
 * to a Firewall loaded from an XML path, showing the returned result in a dialog. SEND goes
 * through ButtonHandler to sendTCPPacket or sendUDPPacket, chosen by the protocol combo. Each of
 * them first requires every text field to be non-empty via checkDetails, then builds a new
 * Firewall from the path field before sending. ProtocolListener keeps the TCP flag box enabled
 * only while tcp is selected.
 */
package jalmeto.simulator.packet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jalmeto.simulator.firewall.Firewall;

/**
* <br><br><br>
* =====================================================================<br>
* This class is a testing class. It enables to test the functionality of a Firewall<br>
* It provides the user with an option to send an IP Packet directly to a Firewall and see the result<br>
* =====================================================================<br><br><br>
*
*/


public class PacketBomber extends JFrame {

	private Container container;
	
	private JComboBox protocol;
	/**
	 * Values must stay exactly "tcp" and "udp", because ButtonHandler and ProtocolListener compare
	 * the selected item against these literals.
	 */
	private String [] protocolOptions = {"tcp","udp"};
	
	private JTextField srcAddressField;
	private JTextField srcPortField;
	private JTextField interfaceInField;

	private JTextField dstAddressField;
	private JTextField dstPortField;
	private JTextField interfaceOutField;

	private JComboBox tcpFlag;
	/**
	 * Combined entries use the "a + b" form, which TCPPacket splits around the plus sign, so "fin
	 * + ack" becomes "fin" and "ack".
	 */
	private String [] tcpFlagOptions = {"syn","syn + ack","ack","fin","fin + ack","rst"};
	
	private JButton sendButton;
	private JButton resetButton;

	private JLabel introMessageLabel;
	
	private JLabel protocolLabel;
	private JLabel tcpFlagLabel;

	private JLabel srcAddressLabel;	
	private JLabel srcPortLabel;
	private JLabel interfaceInLabel;

	private JLabel dstAddressLabel;
	private JLabel dstPortLabel;
	private JLabel interfaceOutLabel;

	private JLabel firewallFileLabel;
	private JTextField firewallFile;

	/**
	 * Replaced on each send that passes checkDetails, so it reflects the path field as it was when
	 * SEND was pressed.
	 */
	private Firewall firewall;
	
	public PacketBomber()
	{
		super("Packet Bomber v1.0");
		container = getContentPane();
		container.setLayout(new BorderLayout());

		introMessageLabel = new JLabel("Kindly enter the details of the IP Packet to be sent(All the fields are compulsory):",SwingConstants.LEFT);
		protocolLabel = new JLabel("Protocol:");
		protocol = new JComboBox(protocolOptions);
		protocol.addItemListener(new ProtocolListener());

		tcpFlagLabel = new JLabel("TCP Flag:");
		tcpFlag = new JComboBox(tcpFlagOptions);

		srcAddressLabel = new JLabel("Source Address:");
		srcAddressField = new JTextField(15);
		// Both address fields use ValidIpNumberDocument as their text model in place of the
		// default document.
		srcAddressField.setDocument(new ValidIpNumberDocument(srcAddressField));

		srcPortLabel = new JLabel("Source Port:");
		srcPortField = new JTextField(5);

		interfaceInLabel = new JLabel("InterfaceName_in:");
		interfaceInField = new JTextField(15);
		// Interface names start prefilled with tun0; once RESET blanks them, checkDetails rejects
		// every send until they are filled in again.
		interfaceInField.setText("tun0");

		dstAddressLabel = new JLabel("Destination Address:");
		dstAddressField = new JTextField(15);
		dstAddressField.setDocument(new ValidIpNumberDocument(dstAddressField));

		dstPortLabel = new JLabel("Destination Port:");
		dstPortField = new JTextField(5);

		interfaceOutLabel = new JLabel("InterfaceName_out:");
		interfaceOutField = new JTextField(15);
		interfaceOutField.setText("tun0");

		firewallFileLabel = new JLabel("Location of XMLFile:");
		firewallFile = new JTextField(15);
		// RESET does not clear this path, so it carries over between sends.
		firewallFile.setText("../testnet/expanded/roadrunner.xml");

		ButtonHandler buttonHandler = new ButtonHandler();

		resetButton = new JButton("RESET");
		resetButton.addActionListener(buttonHandler);

		sendButton = new JButton("SEND");
		sendButton.addActionListener(buttonHandler);

		JPanel messagePanel = new JPanel(new FlowLayout());
		messagePanel.add(introMessageLabel);

		JPanel packetDetailsPanel = new JPanel();
		packetDetailsPanel.setLayout(new GridLayout(5,5,5,3));

		packetDetailsPanel.add(protocolLabel);
		packetDetailsPanel.add(protocol);
		packetDetailsPanel.add(new JLabel(""));

		packetDetailsPanel.add(tcpFlagLabel);
		packetDetailsPanel.add(tcpFlag);

		packetDetailsPanel.add(srcAddressLabel);
		packetDetailsPanel.add(srcAddressField);
		packetDetailsPanel.add(new JLabel(""));

		packetDetailsPanel.add(srcPortLabel);
		packetDetailsPanel.add(srcPortField);
		packetDetailsPanel.add(new JLabel(""));

		packetDetailsPanel.add(new JLabel(""));
		packetDetailsPanel.add(new JLabel(""));
		packetDetailsPanel.add(new JLabel(""));

		packetDetailsPanel.add(interfaceInLabel);
		packetDetailsPanel.add(interfaceInField);

		packetDetailsPanel.add(dstAddressLabel);
		packetDetailsPanel.add(dstAddressField);
		packetDetailsPanel.add(new JLabel(""));

		packetDetailsPanel.add(dstPortLabel);
		packetDetailsPanel.add(dstPortField);

		packetDetailsPanel.add(firewallFileLabel);
		packetDetailsPanel.add(firewallFile);
		packetDetailsPanel.add(new JLabel(""));
		
		packetDetailsPanel.add(interfaceOutLabel);
		packetDetailsPanel.add(interfaceOutField);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(resetButton);
		buttonPanel.add(sendButton);
		
		container.add(buttonPanel,BorderLayout.SOUTH);
		container.add(messagePanel,BorderLayout.NORTH);
		container.add(packetDetailsPanel,BorderLayout.CENTER);
		
		setSize(650,220);
		show();
	}
	
	public String getValue(JTextField field)
	{
		String temp = field.getText();
		String result = "";
		for(int i=0;i<temp.length();i++)
		{
			if(temp.charAt(i)!=' ')
			{
				result = result + temp.charAt(i);
			}
		}

		return result;
	}

	/**
	 * Only the six packet text fields are emptied; the protocol, the flag and the XML path keep
	 * their values.
	 */
	public void clearAllFields()
	{
		srcAddressField.setText("");
		srcPortField.setText("");
		dstAddressField.setText("");
		dstPortField.setText("");
		interfaceInField.setText("");
		interfaceOutField.setText("");
	}

	public void sendTCPPacket()
	{
		if(checkDetails())
		{
			// A new Firewall is built from the current path text on every send, so a changed path
			// takes effect on the next SEND.
			firewall = new Firewall(firewallFile.getText());
			// Masks are passed as empty strings because the form has no mask inputs; the flag text
			// is passed unchanged and TCPPacket splits any combined value.
			TCPPacket packet = new TCPPacket((String)(protocol.getSelectedItem()),getValue(srcAddressField),"",getValue(dstAddressField),"",
			getValue(srcPortField),getValue(dstPortField),(String)(tcpFlag.getSelectedItem()));

			// Interface names go through getText rather than getValue, so any spaces typed in them
			// reach the firewall as they are.
			JOptionPane.showMessageDialog(null,firewall.sendTCPPacket(packet,interfaceInField.getText(),interfaceOutField.getText()));
		}
		else
		{
			JOptionPane.showMessageDialog(null,"Kindly enter all the required fields");
		}
	}

	public void sendUDPPacket()
	{
		if(checkDetails())
		{
			firewall = new Firewall(firewallFile.getText());
			// Same flow as the TCP case, except the flag combo is not read because UDP packets
			// carry no flag.
			UDPPacket packet = new UDPPacket((String)(protocol.getSelectedItem()),getValue(srcAddressField),"",getValue(dstAddressField),"",
			getValue(srcPortField),getValue(dstPortField));
			JOptionPane.showMessageDialog(null,firewall.sendUDPPacket(packet,interfaceInField.getText(),interfaceOutField.getText()));
		}
		else
		{
			JOptionPane.showMessageDialog(null,"Kindly enter all the fields");
		}
	}

	/**
	 * Tests raw text length, so a field holding only spaces passes here even though getValue later
	 * turns it into an empty string.
	 */
	public boolean checkDetails()
	{
		if((srcAddressField.getText().length() != 0) && (srcPortField.getText().length() != 0) &&
			(dstAddressField.getText().length() != 0) && (dstPortField.getText().length() != 0) &&
			(interfaceInField.getText().length() != 0) && (interfaceOutField.getText().length() != 0) &&
			(firewallFile.getText().length() != 0))
		{
			return true;
		}
		return false;
	}
	
	private class ProtocolListener implements ItemListener
	{
		/**
		 * Swing fires this for both the deselected and the newly selected item. Reading the
		 * combo's current selection instead of the event's item makes both calls set the same
		 * state.
		 */
		public void itemStateChanged(ItemEvent event)
		{
			if(!((String)(protocol.getSelectedItem())).equals("tcp"))
			{
				tcpFlag.setEnabled(false);
			}
			else
			{
				tcpFlag.setEnabled(true);
			}
		}
	}

	private class ButtonHandler implements ActionListener
	{
		/**
		 * A JButton's action command defaults to its label, so these literals must match the texts
		 * given to the buttons in the constructor.
		 */
		public void actionPerformed(ActionEvent buttonEvent)
		{
			if(buttonEvent.getActionCommand().equals("RESET"))
			{
				clearAllFields();
			}
			else if(buttonEvent.getActionCommand().equals("SEND"))
			{
				if(((String)(protocol.getSelectedItem())).equals("tcp"))
				{
					sendTCPPacket();
				}
				else if(((String)(protocol.getSelectedItem())).equals("udp"))
				{
					sendUDPPacket();
				}
			}
		}
	}

	public static void main(String [] args)
	{
		PacketBomber packetBomber = new PacketBomber();
		// The listener is attached after the constructor has already shown the window; closing the
		// window ends the JVM with status 0.
		packetBomber.addWindowListener
		(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent event)
				{
					System.exit(0);
				}
			}
		);
	}

}
