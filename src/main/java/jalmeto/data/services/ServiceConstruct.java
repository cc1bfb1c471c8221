package jalmeto.data.services;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;
import jalmeto.data.networks.Node;
import jalmeto.data.process.CallFunction;
import jalmeto.data.process.ConstructManager;

/**
 *
 *  ServiceConstruct class is used to store backend data for
 *  a particular node. A service consruct is not necessarily
 *  a config only. It can be constructed by (1) A normal
 *  config set with commands which is separated from its parent
 *  node. (2) An external reference
 *  to a service construct found in a library (3) a function
 *  call for a function in the library.
 *
 */

public abstract class ServiceConstruct
	   extends NetworkElement
{
	/**
	 * Contains the external library construct this construct refers to.
	 */
	private ServiceConstruct external;

	/**
	 * Contains a call function to a particular function.
	 */
	private CallFunction function;

	/**
	 * Contains the full name including  parent node and service to point to if
	 * external.
	 */
	protected String fullName;

	/**
	 *  Contains the description of the construct
	 */
	protected String description;

	/**
	 * Contains the library manager which provides functionality to manage LAN
	 * level service construct libraries.
	 */
	protected ConstructManager manager;


	/**
	 *
	 * @return The construct manager for this LAN.
	 */
	public ConstructManager getManager () {
		return manager;
	}



	/**
	 * When the parent's parent node is a Node, the name is rebuilt from it:
	 * "Lib::ServiceConstruct:old/cfg" under node "r1" becomes "Lib::ServiceConstruct:r1/old/cfg".
	 * fullName must then contain a ':', or the prefix lookup throws. Registration with the manager
	 * comes last so it sees the final name.
	 */
	public ServiceConstruct(LAN parentLAN, NetworkElement parent, String fullName,
				String description, ConstructManager manager)
	{
		super(parentLAN, parent);

		this.fullName = fullName;
		this.description = description;

		// Set the manager.
		this.manager = manager;

		// Since a service construct can exist without a name (eg
		// instead based on its node location) this needs to be handled
		// differently.

		if (parent.getParentNode() instanceof Node) {
			// Create a new full name based on position.
			// Name will be built like:
			// LibraryName:Assigned by parent Node / NODE LEVEL INFO

			Node pNode = (Node) parent.getParentNode();

			// Rejig the fullname.
			this.fullName =
				this.getNamePrefix() + ":" + pNode.getNodeName() + "/" +
				this.getNameSuffix();
		}

		// Register this construct into the manager's list.
		manager.registerInternalConstruct(this);
	}

	/**
	 * external is set after the other constructor has already registered this construct with the
	 * manager.
	 */
	public ServiceConstruct(LAN parentLAN, NetworkElement parent, String fullName,
				String description, ConstructManager manager, ServiceConstruct external)
	{
		// Call the other constructor.
		this(parentLAN, parent, fullName, description, manager);

		this.external = external;
	}

	/**
	 * Determine if the construct name specified is valid or not.
	 *
	 * @param name
	 * @return true if valid, false if not.
	 */
	public static boolean validConstructName(String name) {
		// find() accepts a match anywhere in the name, not only the whole string. Inside the
		// brackets '|' and '$' are literal characters. Examples are "Lib::ServiceConstruct:r1/cfg"
		// and "Lib::ExternalConstruct:cfg".
		Pattern p1 = Pattern.compile("[\\w]+::ServiceConstruct:[\\w|$]+/[\\w|$|\\s]+");
		Pattern p2 = Pattern.compile("[\\w]+::ExternalConstruct:[\\w|$|\\s]+");

		Matcher m1 = p1.matcher(name);
		Matcher m2 = p2.matcher(name);

		return (m1.find() || m2.find());
	}

	/**
	 *  Get the name suffix of the construct.
	 */
	public static String getConstructNameSuffix(String cname)
	{
		// Text after the last ':'; with no ':' the whole name is returned.
		return cname.substring(cname.lastIndexOf(':')+1, cname.length());
	}

	public static String getConstructNamePrefix(String cname)
	{
		// Text before the last ':'; a name with no ':' throws StringIndexOutOfBoundsException.
		return cname.substring(0, cname.lastIndexOf(':'));
	}

	/**
	 *  Get the construct type
	 */
	public static String getConstructType(String cname)
	{
		// Get parent.
		cname = getConstructNamePrefix(cname);

		// Segment between the last two colons: "Lib::ServiceConstruct:r1/cfg" gives
		// "ServiceConstruct".
		return cname.substring(cname.lastIndexOf(':')+1, cname.length());
	}

	/**
	 * Text before the first ':', for example "Lib"; a name with no ':' throws.
	 */
	public static String getConstructService(String cname)
	{
		// Get the name before ':'
		return cname.substring(0, cname.indexOf(':'));
	}

	public static String getConstructLocalName(String cname)
	{
		// Get the suffix.
		cname = getConstructNameSuffix(cname);
		// Split at the first '/', so "r1/a/b" gives node "r1" and local name "a/b". With no '/'
		// the local name is the whole suffix and the node name is "".
		int nameLoc = cname.indexOf('/');

		if (nameLoc != -1)
			return cname.substring(nameLoc + 1, cname.length());
		else
			return cname;
	}

	public static String getConstructNodeName(String cname)
	{
		// Get the suffix.
		cname = getConstructNameSuffix(cname);
		int nameLoc = cname.indexOf('/');

		if (nameLoc != -1)
			return cname.substring(0, nameLoc);
		else
			return "";
	}


	// Getters...
	public String getFullName() {
		return fullName;
	}

	public String getLocalNodeName() {
		return getConstructNodeName(fullName);
	}

	public String getLocalName() {
		return getConstructLocalName(fullName);
	}

	public String getNamePrefix() {
		return getConstructNamePrefix(fullName);
	}

	public String getNameSuffix() {
		return getConstructNameSuffix(fullName);
	}


	public String getDesc() {
		return description;
	}

	// Special getters..
	public ServiceConstruct getExternal() {
		return external;
	}

	public CallFunction getFunction() {
		return function;
	}

	public boolean isExternal() {
		return (external != null);
	}

	public boolean isFunction() {
		return (function != null);
	}

	// Construct and function links creators...

	/**
	 * Set the construct as an external reference.
	 *
	 * @param name			Name of the construct to reference.
	 */
	public boolean setAsExternalReference(String name) {
		// Requires exactly one match; zero or several leave the construct unchanged and return
		// false. Clearing function keeps external and function mutually exclusive.
		Vector inMatch = manager.getConstructByName(name);

		if (inMatch.size() == 1) {
			external = (ServiceConstruct) inMatch.elementAt(0);
			function = null;
			return true;
		}
		else
			return false;
	}

	/**
	 * Set the construct as a function construct.
	 * @param name
	 * @param onConstruct	The lookup tag to search for when performing the
	 * 						function.
	 * @param onPath		The path of the construct to run the function on.
	 */
	public CallFunction setAsFunction(String name, String onConstruct, String onPath)
	{
		function = new CallFunction(getParentLAN(), this, name, onConstruct, onPath, manager);

		external = null;

		return function;
	}


	/**
	 * The external construct's variables are added last, so they override same-named ones, and its
	 * own external link is followed recursively.
	 */
	protected HashMap combineVars(HashMap vars) {
		vars = super.combineVars(vars);

		if (this.isExternal()) {
			// Add in the external reference's data.
			HashMap newVars = external.combineVars(null);
			vars.putAll(newVars);
		}

		return vars;
	}

	/**
	 * SAX parser / importer overrides
         * @param localName
         * @param atts [Attributes]
	 */
	protected void processDefinitions(String localName, Attributes atts) {
		// Only recognised as a top-level tag. Unlike setAsExternalReference, a missing or
		// ambiguous match is only logged.
		if (localName.equals("ExternalConstruct") && state.empty())
		{
			state.push(localName);
			Vector inMatch = manager.getConstructByName(atts.getValue("name"));

			if (inMatch.size() == 1) {
				external = (ServiceConstruct) inMatch.elementAt(0);
			}
			else {
				// Missing construct definition.
				System.err.println("[ServiceConstruct]: Can't locate external service construct '" + atts.getValue("name") + "'");
			}
		}
		else if (localName.equals("CallFunction") && state.empty())
		{
			state.push(localName);

			// Create a function.
			function = new CallFunction(getParentLAN(), this,
					atts.getValue("name"),
					atts.getValue("onConstruct"),
					atts.getValue("onPath"),
					manager);

			// The function reads its own nested elements from the shared parser.
			function.createFromXML(parser, this);
		}
	}

	private void doConstructHeader(PrintStream out,
			String finalMarkType,
			String name,
			String desc,
			int level,
			boolean showData,
			HashMap vars)
	{
		// Create the header.
		out.println("<" + finalMarkType + " name=\"" + escapeXML(name) + "\" description=\"" + escapeXML(desc) + "\">");

		// Output any variables.
		this.outputXMLVariables(out, level + 1, showData, vars);
	}

	/**
	 * Called by instances to process their data when creating an XML string.
	 *
	 * It's important for an instance to call this method when it's ready to
	 * process it's data, since this function may push the process of creating
	 * XML data to a different function, such as for external library data elements.
	 *
	 * @param finalMarkType		Element label we're trying to process
	 * @param out				PrintStream used to output data
	 * @param level				Indent level being processed
	 * @param showData			Enable/Disable data outputs, used to create library data.
	 *
	 * @return if a data change, the new element to process.
	 **/
        protected ServiceConstruct processOutput(ServiceConstruct toRun,
					String finalMarkType,
					PrintStream out,
					int level,
					boolean showData,
					HashMap vars)
	{
		// Returns external when this construct is external and showData is set, toRun for a plain
		// config, and null when the element was written in full here. A function with showData
		// writes no surrounding header or closing tag.
		ServiceConstruct outputElement = null;

		doIndent(out, level);

		// External is checked first, so it takes precedence if both links are set.
		if (this.isExternal()) {
			// Add an external reference to this output
			if (showData) {
				doConstructHeader(out, finalMarkType,
					"Library_" + external.getLocalName(),
					external.getDesc(), level, showData, vars);
				outputElement = external;
			}
			else {
				// Just do a construct reference here.
				doConstructHeader(out, finalMarkType, this.getLocalName(),
						this.description, level, showData, vars);

				// Create the right type.
				doIndent(out, level + 1);
				out.println("<conslib:ExternalConstruct name=\"" + external.getFullName() + "\"/>");

				doIndent(out, level);
				out.println("</" + finalMarkType + ">");
			}
		}
		else if (this.isFunction()) {
			// Create a function output.
			if (!showData) {
				// Create the header.
				doConstructHeader(out, finalMarkType, this.getLocalName(),
						this.description, level, showData, vars);
			}

			// Create the function's XML input
			function.toXML(out, level + 1, showData, vars);

			if (!showData) {
				doIndent(out, level);
				out.println("</" + finalMarkType + ">");
			}
		}
		else {
			// This is a normal config element, which is to be processed
			// as specified.
			doConstructHeader(out, finalMarkType, this.getLocalName(),
					this.description, level, showData, vars);

			outputElement = toRun;
		}

		return outputElement;
	}

	public abstract void toXML(PrintStream out, int level, boolean showData, HashMap vars);
}
