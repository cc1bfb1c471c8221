/*
 * Opens a window that draws the packet's route through the nodes and, when the user presses the
 * mouse on a firewall dot, shows the matching firewall rules in a message dialog. The panel
 * records the dots while painting, and the mouse handler fetches that list on each press and
 * hit-tests it with getCircleAt and pointInsideCircle.
 */
package jalmeto.simulator.display;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SimulationDisplay extends JFrame
{
	private Vector circles;
	private SimulationPanel p;

	public SimulationDisplay(SimulationDisplayAgent sda)
	{
		super("SimulationDisplayer v1.0");
		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());
		JLabel description = new JLabel("Kindly click on the dots to see the rules of the firewall that matched against the packet. Packet goes from left to right");
		this.p = new SimulationPanel(sda);
		p.setBorder(BorderFactory.createEtchedBorder());
		MouseHandler m = new MouseHandler();
		this.p.addMouseListener(m);
		JPanel panelForLegend = new JPanel();
		panelForLegend.setLayout(new FlowLayout());
		// The legend icons are loaded from paths relative to the working directory.
		ImageIcon passed = new ImageIcon("jalmeto/simulator/display/green_dot.gif");
		panelForLegend.add(new JLabel("Packet passed through the firewall", passed, JLabel.LEFT));
		panelForLegend.add(new JLabel("                       "));
		ImageIcon blocked = new ImageIcon("jalmeto/simulator/display/red_dot.gif");
		panelForLegend.add(new JLabel("Packet was blocked by the firewall", blocked, JLabel.RIGHT));
		c.add(description, "North");
		c.add(p, "Center");
		c.add(panelForLegend, "South");
		this.setSize(1000, 400);
		this.show();
	}

	private class MouseHandler implements MouseListener
	{
		public void mouseEntered(MouseEvent mre)
		{
		}

		public void mouseExited(MouseEvent mre)
		{
		}

		public void mouseClicked(MouseEvent mre)
		{

		}

		public void mousePressed(MouseEvent mre)
		{
			// The circles are fetched again on each press because the panel rebuilds its list on
			// every repaint.
			circles = p.getAllCircles();
			int x = mre.getX();
			int y = mre.getY();
			Circle c = getCircleAt(x, y);
			if (c != null)
			{
				JOptionPane.showMessageDialog(null, c.getRulesAsString());
			}
		}

		public void mouseReleased(MouseEvent mre)
		{
		}
	} //!-- MouseHandler

	//searches the list of circles to find one that contains point.
	public Circle getCircleAt(int x, int y)
	{
		// Relies on mousePressed having set circles first; when circles overlap, the first one
		// that contains the point wins.
		if (circles.size() == 0)
		{
			return null;
		}
		for (int i = 0; i < circles.size(); i++)
		{
			Circle c = (Circle) circles.elementAt(i);
			if (pointInsideCircle(c, x, y))
			{
				return c;
			}
		}
		return null;
	}//!-- getCircleAt(int x, int y)


	public boolean pointInsideCircle(Circle c, int x, int y)
	{
		int cx = c.getX();
		int cy = c.getY();
		int r = c.getRadius();
		// The truncated distance is compared with the radius: an offset of (3,4) from a radius-5
		// centre gives 5 and counts as inside, and (5,3) gives sqrt(34)≈5.83, truncated to 5, so
		// it is also inside.
		int h = ((y - cy) * (y - cy)) + ((x - cx) * (x - cx));
		int h2 = (int) Math.sqrt(h);
		if (h2 > r)
		{
			return false;
		}
		return true;
	}

}
//!-- SimulationDisplay
