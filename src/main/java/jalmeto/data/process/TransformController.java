/*
 * Loads service translators from XML files in a single directory and finds them by name.
 * readTransforms lists the directory and passes each ".xml" file name to addTranslator, which
 * parses that file with this controller as the handler. When startElement sees a top-level
 * ServiceTranslation tag, it creates a ServiceTranslator, passes it the parser and this
 * controller, and appends it to translators. getTranslatorByName then searches that list in load
 * order.
 */
package jalmeto.data.process;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.NetworkElement;

/**
 *
 *  Class which handles xml transformations for services. These are used
 *  to convert, or restrict data elements.
 *
 */
public class TransformController
	   extends NetworkElement
{
	// Where are the transform files?
	private String transformDirectory;

	// Hold translations loaded.
	private Vector translators;

	public TransformController(String transformDirectory)
	{
		super(null);

		this.translators = new Vector();
		this.transformDirectory = transformDirectory;
	}

	/**
	 *   Read all files in the transform directory.
	 **/
	public void readTransforms() {
		File transDir = new File(this.transformDirectory);
		// list returns null when the path is not a readable directory, and then nothing is loaded
		// or logged.
		String[] fileList = transDir.list();

		if (fileList == null)
			return;

		System.err.println("[LOADING-TRANSLATIONS]: Using " + this.transformDirectory);

		for (int i=0; i!=fileList.length; i++) {
			// The match is case-sensitive, so "a.xml" is parsed but "a.XML" is skipped.
			if (fileList[i].endsWith(".xml")) {
				this.addTranslator(fileList[i]);
			}
		}

		System.err.println("[LOADING-TRANSLATIONS]: Done.\n");
	}

	/**
	 *   Add a new translator.
	 *
	 **/
	public boolean addTranslator(String filename) {
		// Parse the file.
        try {
            // The directory and file name are joined with no separator, so the directory must end
            // with one: "trans/" + "a.xml" gives "trans/a.xml".
            this.startFileParse(this.transformDirectory + filename);
        } catch (SAXException e) {
            System.err.println(
            		"[TransformController " + this.location.getLineNumber() +
            		":" + this.location.getColumnNumber() +
            		"]: " + e.getMessage());
            return false;
        }catch (Exception e) {
            System.out.println("[** FATAL ERROR **]: " + e.toString());
            return false;
        }

		// A parse can finish without throwing yet still record errors, which also makes this
		// return false.
		if (this.hasErrors()) {
			// Error in processing file.
			System.err.println(this.getReportedErrors());
			return false;
		}

		return true;
	}

	/**
	 *   SAX parser / importer overrides
	 **/
	public void startElement(String namespaceURI,
							 String localName,
							 String qName,
							 Attributes atts)
	throws SAXException
	{
		// Only a ServiceTranslation tag at the top level starts a new translator.
		if (localName.equals("ServiceTranslation") && state.empty()) {
			state.push(localName);

			// Create a new service translation.
			ServiceTranslator trans = new ServiceTranslator(this);
			trans.createFromXML(this.parser, this);
			this.translators.addElement(trans);
		}
	}

	public void endElement (String uri, String localName, String qName)
	throws SAXException
	{
		processTailTag(null, uri, localName, qName);
	}

	public String getTransformDirectory() {
		return this.transformDirectory;
	}

	public Vector getTranslators() {
		return this.translators;
	}

	public ServiceTranslator getTranslatorByName(String name) {
		Enumeration e = this.translators.elements();

		while (e.hasMoreElements()) {
			ServiceTranslator trans = (ServiceTranslator) e.nextElement();

			// The first translator with that name in load order is returned, or null if none has
			// it.
			if ( trans.getName().equals(name) ) {
				return trans;
			}
		}

		return null;
	}

	// No XML output for this object.
	public void toXML(PrintStream out, int level, boolean showData, HashMap vars) {
		System.err.println("** Creating XML output for TransformController?? **");
	}
}
