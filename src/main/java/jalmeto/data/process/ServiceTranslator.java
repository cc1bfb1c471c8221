package jalmeto.data.process;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.Service;
import jalmeto.data.xmlfilter.FilterGroup;
import jalmeto.data.xmlfilter.RestrictionFilter;
import jalmeto.data.xmlfilter.RestrictionFilterElement;
import jalmeto.data.xmlfilter.RestrictionFilterGroup;

/**
 *
 *  ServiceTranslator class processes Service data based on
 *  restrictions or translation rules.
 *
 */

public class ServiceTranslator
	   extends NetworkElement
	   implements Runnable
{
	private String transName;
	private String transDesc;
	private String translator;

	// Pipe stuff to transfer data inside a class
	private PipedInputStream pipedIn;
	private PrintStream finalOutput;

	// Some needed vars
	private TransformController parentController;
	private boolean doTrans;
	private volatile boolean running;
	// Set by the worker when the transform fails, and thrown by process
	private Exception failure;
	private RestrictionFilter filter;
	private FilterGroup currentGroup;
	private Service theService;

	public ServiceTranslator(
			TransformController parentController
		)
	{
		super(null);

		this.parentController = parentController;

		this.filter = new RestrictionFilter();

		running = false;
	}

	/**
	 * Runs on the thread started by process, reading the pipe the caller is writing. It must clear
	 * running on every path, including after a logged failure, or process waits forever.
	 */
	@Override
	public void run() {
		if (doTrans) {
			try {
				TransformerFactory tf = TransformerFactory.newInstance();
				// Plain concatenation, so the transform directory must end with a path separator.
				String fileLoc = parentController.getTransformDirectory() + translator;
				javax.xml.transform.Transformer transform = tf.newTransformer(new StreamSource(fileLoc));

				// Process with the transform.
				transform.transform(new StreamSource(pipedIn), new StreamResult(finalOutput));
			}
			catch (Exception ex) {
				System.out.println(ex.toString());
				failure = ex;
				// Closed so that process, still writing the service, is not left waiting for a
				// reader that never came.
				try { pipedIn.close(); }
				catch (IOException e) {}
			}
		}
		else {
			filter.processFilter(pipedIn, finalOutput, theService);
		}

		// Done processing.
		running = false;
	}

	/**
	 *   Runs the service's XML through the restriction filter or the
	 *   XSL translator and writes the result to the given stream.
	 */
	public void validateTranslation(Service theService, PrintStream out,
									boolean doVerbose
								)
	throws IOException
	{
		this.theService = theService;
		this.filter.setDoXMLTrace(doVerbose);
		// false selects the restriction filter in run, which reads theService, so theService has
		// to be set first.
		process(theService, out, false);
	}


	public void transform(Service theService, PrintStream out)
	throws IOException
	{
		process(theService, out, true);
	}

	private void process(Service theService, PrintStream out, boolean doTransform)
	throws IOException
	{
		// These fields are read by the worker thread, so an instance handles one process call at a
		// time.
		doTrans = doTransform;
		finalOutput = out;
		failure = null;

		// Create a piped output / input stream from the service.

		PipedOutputStream outCache = new PipedOutputStream();
		pipedIn = new PipedInputStream(outCache);
		PrintStream inCache = new PrintStream(outCache, true);

		// The reader thread is started before any XML is written, because a pipe filled by the
		// writer with no reader would block.
		Thread theThread = new Thread(this);
		// Set before start so the wait loop below cannot see a stale false.
		running = true;
		theThread.start();

		// Create the XML header.
		this.outputNameSpaceHeader("ServiceDefinition", inCache, 0);
		inCache.println(">");

		((NetworkElement) theService).toXML(inCache, 1, true, null);
		inCache.println("</ServiceDefinition>");
		// Closing the pipe marks the end of input; without it the reader thread never finishes.
		inCache.close();

		// Wait until the converter is done.
		while(running) {
			// Polls every 100 ms until run clears running; interrupts are ignored.
			try { Thread.sleep(100); }
			catch(InterruptedException e) {};
		}
		if (failure != null)
			throw new IOException("Translation failed: " + failure, failure);
	}

	public String getName() {
		return transName;
	}


	/**
	 *   SAX parser / importer overrides
	 **/
	@Override
	public void characters(char[] ch, int start, int length)
	throws SAXException
	{
		// Each call replaces the stored value, so text split across several calls keeps only the
		// last piece.
		if (!state.empty() && state.peek().equals("Name")) {
			// Process name tag.
			transName = new String(ch, start, length);
			System.err.println("  [SERVICE-TRANSFORM]: Loading transform '" + transName +"'");
		}

		if (!state.empty() && state.peek().equals("Description")) {
			// Process description tag.
			transDesc = new String(ch, start, length);
		}

		if (!state.empty() && state.peek().equals("XSLTrans")) {
			// Process translator tag.
			translator = new String(ch, start, length);
		}

	}

	@Override
	public void startElement(String namespaceURI,
			String localName,
			String qName,
			Attributes atts)
	throws SAXException
	{
		// Check for other tags first.
		if (localName.equals("Name") ||
			localName.equals("Description") ||
			localName.equals("Restrictions") ||
			localName.equals("XSLTrans") )
		{
			state.push(localName);
		}
		else if (localName.equals("RestrictionGroup") && state.empty()) {
			// Process Restriction Group.
			state.push(localName);
			// The outermost group maps onto the filter's existing root instead of adding a new
			// group.
			currentGroup = this.filter.getRoot();
		}
		else if (localName.equals("RestrictionGroup") && state.peek().equals("RestrictionGroup")) {
			// Process Restriction Group.
			state.push(localName);

			// Load the type of group combination (2 = AND, 1 = OR).
			String comboType = atts.getValue("type");
			// Stays 0 when type is neither AND nor OR, ignoring case.
			int actualType = 0;

			if (comboType.equalsIgnoreCase("AND"))
				actualType = 2;
			else if (comboType.equalsIgnoreCase("OR"))
				actualType = 1;

			RestrictionFilterGroup newGroup =
				(RestrictionFilterGroup) this.currentGroup.addFilterGroup(atts.getValue("matchOn"), actualType);

			// Check on the output tag before anything else.
			if (atts.getValue("outputXML") != null &&
				atts.getValue("outputXML").equalsIgnoreCase("NO"))
			{
				newGroup.setDoXMLOutput(false);
			}

			// Set the failure reason.
			newGroup.setReason(atts.getValue("reason"));

			// Make the new group the current.
			this.currentGroup = newGroup;
		}
		else if (localName.equals("RestrictionElement") && state.peek().equals("RestrictionGroup")) {
			// Process Restriction Element.
			state.push(localName);

			RestrictionFilterElement filterElement =
				(RestrictionFilterElement) this.currentGroup.addFilterElement(atts.getValue("name"));

			// addFilterElement may return null, and the output flag and reason are then not set.
			if (filterElement != null) {
				// Check on the output tag before anything else.
				if (atts.getValue("outputXML") != null &&
					atts.getValue("outputXML").equalsIgnoreCase("NO"))
				{
					filterElement.setDoXMLOutput(false);
				}

				// Set the failure reason.
				filterElement.setReason(atts.getValue("reason"));
			}
		}
	}

	public void endElement (String uri, String localName, String qName)
	throws SAXException
	{
		processTailTag("ServiceTranslation", uri, localName, qName);

		// Steps back to the parent group only while a RestrictionGroup remains on top of the state
		// stack after processTailTag.
		if (localName.equals("RestrictionGroup") &&
			!state.empty() && state.peek().equals("RestrictionGroup")
			)
		{
			// Switching back to the parent group.
			this.currentGroup = currentGroup.getParentGroup();
		}
	}


	/**
	 *   NetworkElement methods
	 **/
	public void toXML(PrintStream out, int level, boolean showData, HashMap vars) {
		System.err.println("** Creating XML output for Service Translator?? **");
	}
}
