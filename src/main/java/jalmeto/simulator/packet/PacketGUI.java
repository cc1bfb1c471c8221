/*
 * Presents a Swing form for sending one TCP or UDP packet into the simulated networks held by a
 * SimulationManager, which is built at startup from its default network description. Source and
 * destination are picked from the manager's list of distinct addresses, which ends with an "Other"
 * entry that prompts for a typed address. On SEND, ButtonHandler picks sendTCPPacket or
 * sendUDPPacket by protocol. Each requires both ports, builds the packet and passes it to the
 * manager, which checks the addresses and drives path analysis and display.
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jalmeto.simulator.manager.SimulationManager;

/**
* <br><br><br>
* =====================================================================<br>
* Displays a GUI. The GUI acts as an interface to send a packet. It also provides details about the status of the network<br>
* =====================================================================<br><br><br>
*
*/


public class PacketGUI extends JFrame {

	private Container container;
	
	private JComboBox protocol;
	private String [] protocolOptions = {"tcp","udp"};
	
	private JComboBox srcAddressField;
	private JTextField srcPortField;
	
	private JComboBox dstAddressField;
	private JTextField dstPortField;
	
	private JComboBox tcpFlag;
	private String [] tcpFlagOptions = {"syn","syn + ack","ack","fin","fin + ack","rst"};
	
	private JButton sendButton;
	private JButton resetButton;

	private JLabel introMessageLabel;
	private JLabel protocolLabel;

	private JLabel tcpFlagLabel;
	private JLabel srcAddressLabel;
	private JLabel srcPortLabel;

	private JLabel dstAddressLabel;
	private JLabel dstPortLabel;

	private SimulationManager simulationManager;
	/**
	 * Holds each distinct interface address from the loaded networks, leaving out entries equal to
	 * "nil", followed by "Other"; both address combos are built from it.
	 */
	private Vector ipAddresses;
	
	public PacketGUI()
	{
		super("Packet GUI");
		// The network description is loaded here, once, before any widget exists, because the
		// address list below depends on it.
		simulationManager = new SimulationManager();
		ipAddresses = simulationManager.getAllAddresses();
		// Appended last, so "Other" always follows the real addresses in both combos.
		ipAddresses.add("Other");
		container = getContentPane();
		container.setLayout(new BorderLayout());

		introMessageLabel = new JLabel("Kindly enter the details of the IP Packet to be sent (SrcMask and DstMask fields are optional):",SwingConstants.LEFT);
		protocolLabel = new JLabel("Protocol:");
		protocol = new JComboBox(protocolOptions);
		protocol.addItemListener(new ProtocolListener());

		tcpFlagLabel = new JLabel("TCP Flag:");
		tcpFlag = new JComboBox(tcpFlagOptions);

		srcAddressLabel = new JLabel("Source Address:");
		srcAddressField = new JComboBox(ipAddresses);

		srcPortLabel = new JLabel("Source Port:");
		srcPortField = new JTextField(5);

		dstAddressLabel = new JLabel("Destination Address:");
		dstAddressField = new JComboBox(ipAddresses);

		dstPortLabel = new JLabel("Destination Port:");
		dstPortField = new JTextField(5);

		ButtonHandler buttonHandler = new ButtonHandler();

		resetButton = new JButton("RESET");
		resetButton.addActionListener(buttonHandler);

		sendButton = new JButton("SEND");
		sendButton.addActionListener(buttonHandler);

		JPanel messagePanel = new JPanel(new FlowLayout());
		messagePanel.add(introMessageLabel);

		JPanel packetDetailsPanel = new JPanel();
		// Four rows of five cells: protocol and flag, source address and port, destination address
		// and port, then a row of blanks. Each filled row puts an empty label between its two
		// label-and-field pairs.
		packetDetailsPanel.setLayout(new GridLayout(4,5,5,5));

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

		packetDetailsPanel.add(dstAddressLabel);
		packetDetailsPanel.add(dstAddressField);
		packetDetailsPanel.add(new JLabel(""));

		packetDetailsPanel.add(dstPortLabel);
		packetDetailsPanel.add(dstPortField);

		packetDetailsPanel.add(new JLabel(""));
		packetDetailsPanel.add(new JLabel(""));
		packetDetailsPanel.add(new JLabel(""));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(resetButton);
		buttonPanel.add(sendButton);
		
		container.add(buttonPanel,BorderLayout.SOUTH);
		container.add(messagePanel,BorderLayout.NORTH);
		container.add(packetDetailsPanel,BorderLayout.CENTER);
		
		setSize(650,190);
		show();
	}
	
	/**
	 * Strips every space, so a port typed as "8 0" becomes "80". Applied only to the ports, since
	 * addresses come from the combos or the prompt.
	 */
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
	 * Only the port fields are cleared; the protocol, flag and address selections keep their
	 * current values.
	 */
	public void clearAllFields()
	{
		srcPortField.setText("");
		dstPortField.setText("");
	}

	public void sendTCPPacket()
	{
		if(checkDetails())
		{
			String src = (String)srcAddressField.getSelectedItem();
			String dst = (String)dstAddressField.getSelectedItem();

			// Picking "Other" opens a prompt whose reply is used as typed, without space
			// stripping. SimulationManager goes ahead only if the source or the destination is a
			// known address.
			if(src.equals("Other"))
			{
				src = JOptionPane.showInputDialog(null,"Kindly enter the Source IP Address here");
			}
			if(dst.equals("Other"))
			{
				dst = JOptionPane.showInputDialog(null,"Kindly enter the Destination IP Address here");
			}

			// Masks are empty because the form has no mask inputs; a combined flag such as "syn +
			// ack" is split by TCPPacket into "syn" and "ack".
			TCPPacket packet = new TCPPacket((String)(protocol.getSelectedItem()),src,"",dst,
			"",
			getValue(srcPortField),getValue(dstPortField),(String)(tcpFlag.getSelectedItem()));
			// The manager runs the checks and path analysis and may open a display window; its
			// result text is printed to standard output, not shown in this form.
			simulationManager.sendTCPPacket(packet);
		}
		else
		{
			JOptionPane.showMessageDialog(null,"Kindly enter the source and destination port");
		}
	}

	public void sendUDPPacket()
	{
		if(checkDetails())
		{
			String src = (String)srcAddressField.getSelectedItem();
			String dst = (String)dstAddressField.getSelectedItem();

			if(src.equals("Other"))
			{
				src = JOptionPane.showInputDialog(null,"Kindly enter the Source IP Address here");
			}
			if(dst.equals("Other"))
			{
				dst = JOptionPane.showInputDialog(null,"Kindly enter the Destination IP Address here");
			}

			// UDP packets carry no flag, so the flag combo is not read here.
			UDPPacket packet = new UDPPacket((String)(protocol.getSelectedItem()),src,"",dst,
			"",
			getValue(srcPortField),getValue(dstPortField));
			simulationManager.sendUDPPacket(packet);
		}
		else
		{
			JOptionPane.showMessageDialog(null,"Kindly enter the source and destination port");
		}
	}

	/**
	 * Only the ports are tested, because the address combos always hold a selection. Raw length is
	 * checked, so a field of spaces alone counts as filled.
	 */
	public boolean checkDetails()
	{
		if((srcPortField.getText().length() != 0) && (dstPortField.getText().length() != 0))
		{
			return true;
		}
		return false;
	}
	
	private class ProtocolListener implements ItemListener
	{
		/**
		 * Fires for both deselection and selection; reading the current selection gives the same
		 * result on each call.
		 */
		public void itemStateChanged(ItemEvent itemEvent)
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
		 * The commands are the button labels by default, so these literals must match "RESET" and
		 * "SEND" as set in the constructor.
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
		PacketGUI packetGUI = new PacketGUI();
		// Attached after the window is already shown; closing it ends the JVM with status 0.
		packetGUI.addWindowListener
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
