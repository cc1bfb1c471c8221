package jalmeto.data.process;

import java.io.File;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.ServiceConstruct;

/**
 * Contains a set of ConstructLibrary objects (each of which can contain
 * multiple ServiceConstructs) for use in XSLT functionality.
 */
public class ConstructManager extends NetworkElement
{
	// libraries holds ConstructLibrary objects
	private Vector libraries = new Vector();
	// internalConstructs holds internally defined variable data
	private Vector internalConstructs;
	// storage for the construct and function directories and the file being parsed
	private String constructDirectory,functionDirectory,processingFile;
	// map of functions name->file
	private HashMap functions;

	/**
	 * Creates a XML transformation accessor with the specified parameters
	 */
	public ConstructManager(String constructDir,String functionDir)
	{
		super(null);
		this.constructDirectory = constructDir;
		this.functionDirectory = functionDir;
		this.internalConstructs = new Vector();
		this.functions = new HashMap();
	}

	/** Reports the construct directory **/
	public String getConstructDirectory() { return(constructDirectory); }

	public String getFuncDir() { return(functionDirectory); }

	// Reads all constructs
	public void readConstructs()
	{
		String[] files;

		// Pick up all xml files in the construct directory
		files = new File(constructDirectory).list();
		// list gives null when the directory is missing or unreadable, and then nothing is loaded.
		if(files == null) return;
		System.err.println("[LOADING-EXTERNAL-CONSTRUCTS]: Using "+constructDirectory);
		for(int i = 0;i != files.length;i++)
			if(files[i].toUpperCase().endsWith(".XML"))
				addConstructs(files[i]);
		System.err.println("[LOADING-EXTERNAL-CONSTRUCTS]: Done.\n");
	}

	// Registers a internally defined construct
	public void registerInternalConstruct(ServiceConstruct newConstruct)
	{
		String fullName = newConstruct.getFullName();

		// Only ServiceConstruct-type names are registered. Any other type is ignored without
		// notice.
		if(ServiceConstruct.getConstructType(fullName).equals("ServiceConstruct")) {
			internalConstructs.addElement(newConstruct);
		}
	}

	public String resolveFunction(String funcName)
	{
		// Names are lowercased both when stored and when looked up. An unknown name gives null.
		return((String)functions.get(funcName.toLowerCase()));
	}

	/**
	 * Obtains a vector of constructs matching nameMatch.
	 */
	public Vector getConstructByName(String nameMatch)
	{
		Vector matched;
		Enumeration eum;
		ServiceConstruct findConstruct;
		String constructType,constructName,constructNode,constructPrefix;

		matched = new Vector();
		// An invalid name or unknown type gives an empty vector, never null.
		if(ServiceConstruct.validConstructName(nameMatch)) {
			// Obtain mapping infomation
			constructType = ServiceConstruct.getConstructType(nameMatch);
			constructName = ServiceConstruct.getConstructLocalName(nameMatch);
			constructNode = ServiceConstruct.getConstructNodeName(nameMatch);
			constructPrefix = ServiceConstruct.getConstructNamePrefix(nameMatch);

			// Perform the various different methods of name matching
			if(constructType.equalsIgnoreCase("ServiceConstruct")) {
				eum = internalConstructs.elements();
				while(eum.hasMoreElements()) {
					findConstruct = (ServiceConstruct)eum.nextElement();
					// A local name of "*" matches every internal construct with the same prefix
					// and node name. Otherwise the full name must match. Both comparisons ignore
					// case.
					if((constructName.equals("*") &&
					   constructPrefix.equalsIgnoreCase(findConstruct.getNamePrefix()) &&
					   constructNode.equalsIgnoreCase(findConstruct.getLocalNodeName())) ||
						(!constructName.equals("*") && findConstruct.getFullName().equalsIgnoreCase(nameMatch)))
						matched.addElement(findConstruct);
				}
			}
			else if(constructType.equalsIgnoreCase("ExternalConstruct")) {
				eum = libraries.elements();
				while(eum.hasMoreElements()) {
					// External lookups match case-sensitively and stop at the first library that
					// has the name. Later libraries with the same name are never reached, so there
					// is at most one result.
					findConstruct = ((ConstructLibrary)eum.nextElement()).getConstructByName(nameMatch);
					if(findConstruct != null) {
						matched.addElement(findConstruct);
						return(matched);
					}
				}
			}
		}
		return(matched);
	}

	/**
	 * Loads an entire library of ServiceConstructs
	 *
	 * @param filename File to load
	 */
	private boolean addConstructs(String filename)
	{
		// Recorded before parsing because startElement passes it to each ConstructLibrary it
		// creates.
		processingFile = filename;
		try {
			// The paths are joined by plain concatenation, so the directory string must end with a
			// separator.
			super.startFileParse(constructDirectory+processingFile);
			System.err.println(" [CONSTRUCT-LIBRARY]: Done.");
		} catch(SAXException e) {
			System.err.println("[ConstructManager "+location.getLineNumber()+
							   ":"+location.getColumnNumber()+
							   "]: "+e.getMessage());
			return(false);
		}
		catch (Exception e) {
			System.out.println("[** FATAL ERROR **]: "+e.toString());
			return(false);
		}
		if(hasErrors()) {
			System.err.println(getReportedErrors());
			return(false);
		}
		return(true);
	}

	// Parses a function file
	public boolean parseFunctions(String filename)
	{
		System.err.println("[LOADING-FUNCTIONS]: Using "+filename);
		processingFile = filename;
		try {
			// Function files are resolved the same way, against the function directory.
			super.startFileParse(functionDirectory+processingFile);
		} catch(SAXException e) {
			System.err.println("[ConstructManager "+location.getLineNumber()+
							   ":"+location.getColumnNumber()+
							   "]: "+e.getMessage());
			return(false);
		}
		catch (Exception e) {
			System.out.println("[** FATAL ERROR **]: "+e.toString());
			return(false);
		}
		System.err.println("[LOADING-FUNCTIONS]: Done.\n");
		if(hasErrors()) {
			System.err.println(getReportedErrors());
			return(false);
		}
		return(true);
	}

	/**
	 * The following methods are to implement the SAX parser
	 */
	public void startElement(String namespaceURI,String localname,String rawname,Attributes atts)
	throws SAXException
	{
		ConstructLibrary construct;
		// Check for a library, or a construct
		if(localname.equals("FunctionList") && state.empty()) {
			state.push(localname);
		}
		else if(localname.equals("Function") && state.peek().equals("FunctionList")) {
			state.push(localname);
			// A function name already loaded, from any file, is replaced by the later entry.
			functions.put(atts.getValue("name").toLowerCase(),atts.getValue("file"));
			System.err.println(" [CONSTRUCT-LIBRARY]: Importing Function '"+atts.getValue("name")+"'");
		}
		else if(localname.equals("ConstructLibrary") && state.empty()) {
			state.push(localname);
			construct = new ConstructLibrary(this,atts.getValue("name"),atts.getValue("description"),processingFile);
			System.err.println(" [CONSTRUCT-LIBRARY]: Importing Library '"+atts.getValue("name")+"'");
			// The library parses its own subtree with the shared parser before it is added.
			construct.createFromXML(parser,this);
			libraries.addElement(construct);
		}
	}

	public void endElement(String namespaceURI,String localName,String rawName) throws SAXException
	{
		super.processTailTag(null,namespaceURI,localName,rawName);
	}

	/**
	 * The ConstructManager objects do not actually export their data
	 */
	public void toXML(PrintStream out,int tabs,boolean useConstructs,HashMap varStack)
	{
		// Do nothing (at the moment)
		System.err.println("** CREATING XML FOR ConstructManager?? **");
	}
}
