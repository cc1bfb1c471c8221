package jalmeto.data.networks;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import jalmeto.data.process.CallFunction;
import jalmeto.data.services.ServiceConstruct;

/**
 * This class represents a basic building block of a LAN.
 * It contains a set of expressions ("mappings") which define
 * what that element of the network is.
 *
 * <p></p>
 *
 * This class is used as a SAX content handler. It is subclassed
 * by LAN, Network and Node, for general use. This includes some
 * generic methods to convert between XML and string data, and
 * variable/functional declaration.
 */
public abstract class NetworkElement extends DefaultHandler {

    // a status variable representing if we should print out warnings
    public static final boolean PARSE_WARNINGS = false;
    // a status variable representing if we should print out errors
    public static final boolean PARSE_ERRORS = true;
    // a status variable representing if we should print out fatal errors to the user
    public static final boolean PARSE_FATAL_ERRORS = true;

    // the parent root document
    private ContentHandler parentHandler;

    // the SAX XML parser
    protected XMLReader parser;

    // a stack used to assist in keeping track of parsed elements
    protected Stack state = new Stack();

    // the set of expressions defined in this network element
    protected HashMap variables = new HashMap();

    // the parent network element
    protected NetworkElement parentNode;

    // any parse error messages collected
    protected StringBuffer errorBuffer;

    // current location in file while parsing
    protected Locator location;

    // a function definition within this network element
    private CallFunction function;

    // the LAN definition this network element belongs to
    private LAN parentLAN;

    /**
     * Initialises this network element under a particular LAN definition
     *
     * @param parent parent LAN definition this element belongs to
     */
    public NetworkElement(LAN parent) {
	this.parentLAN = parent;
    }

    /**
     * Initialises this network element under a particular LAN definition,
     * and an associated parent network element (i.e., one that *contains*
     * this network element).
     *
     * @param parentLAN parent LAN definition this element belongs to
     * @param parentNode parent network element
     */
    public NetworkElement(LAN parentLAN, NetworkElement parentNode) {
	this(parentLAN);
	this.parentNode = parentNode;
    }

    /**
     * Returns the parent LAN definition holding this network element
     *
     * @return parent LAN definition
     */
    public LAN getParentLAN() {
	return parentLAN;
    }

    /**
     * Returns the function associated with this network element
     *
     * @return function definition within this network element
     */
    public CallFunction getFunction() {
	return function;
    }

    /**
     * Returns if this network element has a function defined with it
     *
     * @return true if this network element has a function defined, false if not
     */
    public boolean hasFunction() {
	return function != null;
    }

    /**
     * Processes a function definition in a XML defined network element
     *
     * @param localName local name of the parsed function element
     * @param atts attributes of the function
     */
    protected void processFunction(String localName, Attributes atts) {
	if (localName.equals("CallFunction")) {
	    state.push(localName);

	    // The parent element must be a ServiceConstruct, or the cast throws ClassCastException.
	    function = new CallFunction(getParentLAN(), this, atts.getValue("name"), atts.getValue("onConstruct"),
					atts.getValue("onPath"),
					((ServiceConstruct) getParentNode()).getManager());
	    // The function takes over the parser until its section ends.
	    function.createFromXML(parser, this);
	}
    }

    /**
     * Outputs the defined function from this network element as XML
     *
     * @param out the output stream
     * @param indent the numerical level of indentation to apply
     * @param resolveVars should we resolve defined variables to their constant values?
     * @param vars mappings to use
     */
    protected void outputFunction(PrintStream out, int indent, boolean resolveVars, HashMap vars) {
	if (hasFunction())
	    function.toXML(out, indent + 1, resolveVars, vars);
    }

    /**
     * Combines a set of mappings, using values from this mapping object
     * over the specified set of mappings.
     *
     * @param alt alternative mappings to use
     * @return the combined mappings
     */
    protected HashMap combineVars(HashMap alt) {
	HashMap ret = null;
	// For example, alt {a=1, b=2} with own {b=3} gives {a=1, b=3}. Parent mappings are not added
	// in that case; the whole parent chain is used only when alt is null.
	if (alt != null) {
	    ret = new HashMap(alt);
	    ret.putAll(variables);
	} else ret = getParentMappings();

	return ret;
    }

    /**
     * Returns the combined mappings of this element and all the
     * mappings of its parents
     *
     * @return combined defined mappings
     */
    public HashMap getParentMappings() {
	// Nearer elements win: LAN {x=1, y=2} under Network {y=5} gives {x=1, y=5}. At the root the
	// own map itself is returned, so writes to the result change this element.
	if (parentNode != null) {
	    HashMap combined = new HashMap(parentNode.getParentMappings());
	    combined.putAll(variables);
	    return combined;
	} else return variables;
    }

    /**
     * Returns a string value defined for the specified mapping
     *
     * @param mapping the defined mapping
     * @return the string value of the specified mapping
     */
    public String getStrVar(String mapping) {
	// Throws ClassCastException if the mapping was stored by a non-string setter.
	return (String) variables.get(mapping);
    }

    /**
     * Returns a vector value defined for the specified mapping
     *
     * @param mapping the defined mapping
     * @return the vector value of the specified mapping
     */
    public Vector getVectorVar(String mapping) {
	return (Vector) variables.get(mapping);
    }

    /**
     * Returns a string value defined for the specified mapping,
     * after resolving any defined mappings to their values in the
     * context of the given mappings
     *
     * @param mapping the mapping
     * @param rfs set of known mappings
     * @return the string value of the mappings
     */
    public String getStrVar(String mapping, HashMap rfs) {
	return expressionResolve((String) variables.get(mapping), rfs);
    }

    /**
     * Internal function for resolving all mappings in a particular expression.
     *
     * @param value the expression that contains the mappings
     * @param variables the mappings to apply to the expression
     * @return the string after resolving the value of all mappings
     */
    protected String expressionResolve(String value, HashMap variables) {
	String ret = value;
	// With null or empty input, or null mappings, substitution is skipped, but the arithmetic
	// below still runs on a non-null value.
	if (variables != null && ret != null && ret.length() > 0) {
	    // Each pass replaces only innermost groups, because the pattern excludes parentheses.
	    // "((2+3)*4)" becomes "(5*4)", then "20".
	    while(ret.indexOf('(') != -1) {
		Pattern subVarPat = Pattern.compile("\\([\\w|\\+|$|\\-|\\*|\\/]+\\)");
		Matcher subVarMat = subVarPat.matcher(ret);
		StringBuffer subVarBuff = new StringBuffer();
		boolean subVarFound = subVarMat.find();
		// Parentheses around anything else, such as "()" or "(a.b)", are left as written.
		if (!subVarFound) break;
		while(subVarFound) {
		    String newStr = expressionResolve(subVarMat.group().substring(1, subVarMat.group().length() - 1),
						      variables);
		    Matcher m = Pattern.compile("\\$").matcher(newStr);
		    // appendReplacement reads '$' as a group reference, so every '$' in the replacement is
		    // escaped first.
		    subVarMat.appendReplacement(subVarBuff, m.replaceAll("\\\\\\$"));
		    subVarFound = subVarMat.find();
		}
		subVarMat.appendTail(subVarBuff);
		ret = subVarBuff.toString();
	    }

	    // $name tokens are replaced by their mappings. A name with no mapping gets no replacement,
	    // so its text is copied through as written.
	    Pattern varPat = Pattern.compile("\\$[\\w]+");
	    Matcher varMat = varPat.matcher(ret);
	    StringBuffer varBuff = new StringBuffer();
	    boolean varFound = varMat.find();
	    while (varFound) {
		// Mapping values used here must be strings.
		String newStr = (String) variables.get(varMat.group().substring(1, varMat.group().length()));
		if (newStr != null) {
		    // Values that hold tokens or groups are resolved in turn. For example, this=$node_name
		    // and node_name=web1 turn "$this" into "web1".
		    if (newStr.indexOf('$') > -1 || newStr.indexOf('(') > -1)
			newStr = expressionResolve(newStr, variables);
		    Matcher m = Pattern.compile("\\$").matcher(newStr);
		    varMat.appendReplacement(varBuff, m.replaceAll("\\\\\\$"));
		}
		varFound = varMat.find();
	    }
	    varMat.appendTail(varBuff);
	    ret = varBuff.toString();
	}

	// The whole string is taken as one binary operation, split at the first operator, tried in the
	// order + - * /. "10+5" gives "15" and "7/2" gives "3". Anything that is not two integers,
	// such as "2+3*4", "host-1" or "-3", is left unchanged, and so is a division by zero.
	if (ret != null && ret.indexOf('+') > -1) try {
	    ret = "" + ((Integer.parseInt(ret.substring(0, ret.indexOf("+")))) +
			Integer.parseInt(ret.substring(ret.indexOf("+") + 1, ret.length())));
	} catch (NumberFormatException e) {}
	if (ret != null && ret.indexOf('-') > -1) try {
	    ret = "" + ((Integer.parseInt(ret.substring(0, ret.indexOf("-")))) -
			Integer.parseInt(ret.substring(ret.indexOf("-") + 1, ret.length())));
	} catch (NumberFormatException e) {}
	if (ret != null && ret.indexOf('*') > -1) try {
	    ret = "" + ((Integer.parseInt(ret.substring(0, ret.indexOf("*")))) *
			Integer.parseInt(ret.substring(ret.indexOf("*") + 1, ret.length())));
	} catch (NumberFormatException e) {}
	if (ret != null && ret.indexOf('/') > -1) try {
	    ret = "" + ((Integer.parseInt(ret.substring(0, ret.indexOf("/")))) /
			Integer.parseInt(ret.substring(ret.indexOf("/") + 1, ret.length())));
	} catch (NumberFormatException | ArithmeticException e) {}

	return ret;
    }

    /**
     * Returns an integer value defined for the specified mapping
     *
     * @param mapping the defined mapping
     * @return the integer value of the mapping, or -1 if not defined
     */
    public int getIntVar(String mapping) {
	// A stored -1 returns the same value, so use assigned() to tell the two apart. The stored
	// value must be an Integer.
	if (variables.containsKey(mapping))
	    return ((Integer) variables.get(mapping)).intValue();
	else return -1;
    }

    /**
     * Returns a double value defined for the specified mapping
     *
     * @param mapping the defined mapping
     * @return the double value of the mapping
     */
    public double getDoubleVar(String mapping) {
	// The mapping must be present and hold a Double; there is no default.
	return ((Double) variables.get(mapping)).doubleValue();
    }

    /**
     * Returns a boolean value defined for the specified mapping
     *
     * @param mapping the defined mapping
     * @return the boolean value of the mapping
     */
    public boolean getBoolVar(String mapping) {
	// The mapping must be present and hold a Boolean; there is no default.
	return ((Boolean) variables.get(mapping)).booleanValue();
    }

    /**
     * Sets the value of a string variable to the specified mapping
     *
     * @param mapping the defined mapping
     * @param value the desired value
     */
    public void setStringVar(String mapping, String value) {
	variables.put(mapping, value);
    }

    /**
     * Sets the value of a integer variable to the specified mapping
     *
     * @param mapping the defined mapping
     * @param value the desired value
     */
    public void setIntVar(String mapping, int value) {
	// Non-string values cannot be read by getStrVar or written by outputXMLVariables, because both
	// cast to String.
	variables.put(mapping, new Integer(value));
    }

    /**
     * Sets the value of a boolean variable to the specified mapping
     *
     * @param mapping the defined mapping
     * @param value the desired value
     */
    public void setBoolVar(String mapping, boolean value) {
	variables.put(mapping, new Boolean(value));
    }

    /**
     * Sets the value of a double variable to the specified mapping
     *
     * @param mapping the defined mapping
     * @param value the desired value
     */
    public void setDoubleVar(String mapping, double value) {
	variables.put(mapping, new Double(value));
    }

    /**
     * Sets the value of a vector variable to the specified mapping
     *
     * @param mapping the defined mapping
     * @param value the desired value
     */
    public void setVectorVar(String mapping, Vector value) {
	variables.put(mapping, value);
    }

    /**
     * Removes a particular mapping definition from this element
     *
     * @param mapping the mapping to be removed
     */
    public void removeMapping(String mapping) {
	variables.remove(mapping);
    }

    /**
     * Checks whether a particular mapping is defined
     *
     * @param mapping the mapping to be checked for
     * @return true if the mapping is defined, false if not
     */
    public boolean assigned(String mapping) {
	// A key with a null value, such as a Variable without a value attribute, counts as unassigned.
	return variables.containsKey(mapping) && variables.get(mapping) != null;
    }

    /**
     * Returns the variables (mappings) defined in this element
     *
     * @return the defined mappings
     */
    public HashMap getVariables() {
	return variables;
    }

    /**
     * Returns the parent element of this element
     *
     * @return the parent element
     */
    public NetworkElement getParentNode() {
	return parentNode;
    }

    /**
     * Returns the array index values for a path located at a
     * particular level in this element.
     *
     * @param pathTest the attribute name to look for in the path
     * @param path the path to examine
     * @return array containing the index value, the remaining path, and the array name (without index)
     */
    public Vector pathIndexAtLevel(String pathTest, String path) {
	Vector extract = null;
	// With pathTest "iface", the path "/iface/eth(2)/addr" gives field "iface", remPath
	// "/eth(2)/addr" and the result [2, "/eth(2)/addr", "eth"]. Text before the first slash is
	// ignored.
	int nextIndex = path.indexOf('/');
	int nextNextIndex = path.indexOf('/', nextIndex + 1);

	if (nextNextIndex == -1) nextNextIndex = path.length();

	if (nextIndex != -1 && nextIndex != nextNextIndex) {
	    String field = path.substring(nextIndex + 1, nextNextIndex);
	    String remPath = path.substring(nextNextIndex, path.length());

	    nextIndex = remPath.indexOf('/');
	    nextNextIndex = remPath.indexOf('/', nextIndex + 1);
	    if (nextNextIndex == -1) nextNextIndex = remPath.length();

	    String tmpField = remPath.substring(nextIndex + 1, nextNextIndex);
	    String trail = "";
	    if (tmpField.indexOf('(') != -1) {
		trail = tmpField.substring(0, tmpField.indexOf('('));
	    }
	    Pattern p = Pattern.compile("\\([0-9]+\\)");
	    Matcher m = p.matcher(tmpField);

	    // An index too large for an int leaves the result null.
	    try {
		// The test uses startsWith, so a shorter pathTest also matches longer field names. A
		// matching field without a numeric index gives an empty vector. A non-matching field, or a
		// path with no slash, gives null.
		if (field.startsWith(pathTest) && m.find()) {
		    extract = new Vector();
		    extract.addElement(new Integer(m.group().substring(1, m.group().length() - 1)));
		    extract.addElement(remPath);
		    extract.addElement(trail);
		} else if (field.startsWith(pathTest)) return new Vector();
	    } catch (NumberFormatException e) {}
	}

	return extract;
    }

    /**
     * Internal function for adding a new error message to the buffer
     * of error messages.
     *
     * @param prefix prefix error message string for the error to be reported (i.e. Error, Warning etc.)
     * @param e the parse error containing info about the error
     */
    private void appendError(String prefix, SAXParseException e) {
	// The buffer is created on first use, and hasErrors relies on it staying null until then.
	// Entries read like "[ERROR at 12:5] message".
	if (errorBuffer == null) errorBuffer = new StringBuffer();

	errorBuffer.append("[" + prefix + " at " + e.getLineNumber() +
			   ":" + e.getColumnNumber() +
			   "] " + e.getMessage() + "\n");
    }

    /**
     * Overrides DefaultHandler warning method. By default,
     * this function does nothing
     *
     * @param e the exception containing info about the warning
     */
    public void warning(SAXParseException e) throws SAXException {
	// Warnings are switched off, so they never count towards hasErrors.
	if (PARSE_WARNINGS)
	    appendError("WARNING", e);
    }

    /**
     * Overrides DefaultHandler error method. By default,
     * this function appends the error to the list of errors
     *
     * @param e the exception containing info about the error
     */
    public void error(SAXParseException e) throws SAXException {
	// Errors are recorded without throwing, so parsing continues. With validation on, schema
	// violations arrive here.
	if (PARSE_ERRORS)
	    appendError("ERROR", e);
    }

    /**
     * Overrides DefaultHandler fatalError method. By default,
     * this function appends the error to the list of errors, and
     * throws the error.
     *
     * @param e the exception containing info about the fatal error
     */
    public void fatalError(SAXParseException e) throws SAXException {
	if (PARSE_FATAL_ERRORS) {
	    appendError("FATAL ERROR", e);
	    // Thrown to abort the parse. The message is also kept in the buffer.
	    throw new SAXException(e);
	}
    }

    /**
     * Returns true if any warning, error or fatal error messages
     * were collected during current parse
     *
     * @return true if errors, or false if no errors
     */
    public boolean hasErrors() {
	return errorBuffer != null;
    }

    /**
     * Returns the contents of the error buffer collected during
     * current parse
     *
     * @return contents of error buffer
     */
    public String getReportedErrors() {
	return errorBuffer  != null ? errorBuffer.toString() : null;
    }

    /**
     * Resets the error buffer collected during current parse
     */
    public void clearReportedErrors() {
	errorBuffer = null;
    }

    /**
     * Starts parsing of an XML file.
     *
     * @param fileName filename of XML file to start processing
     */
    protected void startFileParse(String fileName) throws SAXException, IOException {
	// Cleared first so that a reused element does not report errors from an earlier parse.
	clearReportedErrors();
	// Requires Xerces on the class path.
	parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
	parser.setContentHandler(this);
	// Sections handed to other elements by createFromXML keep reporting errors to this element.
	parser.setErrorHandler(this);
	// Namespace processing fills localName, which every handler compares against.
	parser.setFeature("http://xml.org/sax/features/namespaces", true);
	// Validation against the schemas reports violations through error().
	parser.setFeature("http://xml.org/sax/features/validation", true);
	parser.setFeature("http://apache.org/xml/features/validation/schema", true);
	parser.parse(fileName);
    }

    /**
     * Sets the location of the current parse
     *
     * @param location the current location in parse
     */
    public void setDocumentLocator(Locator location) {
	// Only the handler registered when parsing starts receives a locator. Elements that take over
	// later keep location null.
	this.location = location;
    }

    /**
     * Generates and outputs the XML namespace declerations for a
     * particular element. Note: the namespaces must
     * match the schemas used for verification of an XML file.
     *
     * @param tag the tag for which the namespace decerations should be outputed
     * @param out the stream where the namespace header should be outputted
     * @param indent the level of indentation
     */
    protected void outputNameSpaceHeader(String tag, PrintStream out, int indent) {
	String sp = "";
	// Pads continuation lines so they sit under the first attribute: "<" plus the tag plus a
	// space, so "net:LAN" gives 9 spaces. The start tag is left open for the caller to finish.
	for (int i = 0; i != tag.length() + 2; i++)
	    sp = sp + " ";
	out.print("<" + tag + " xmlns:net=\"http://jalmeto.example/jalmeto\"\n" +
		  sp + "xmlns:ntman=\"http://jalmeto.example/jalmeto/global\"\n" +
		  sp + "xmlns:conslib=\"http://jalmeto.example/jalmeto/conslib\"\n" +
		  sp + "xmlns:fw=\"http://jalmeto.example/jalmeto/firewall\"\n" +
		  sp + "xmlns:dns=\"http://jalmeto.example/jalmeto/dns\"\n" +
		  sp + "xmlns:route=\"http://jalmeto.example/jalmeto/route\"\n" +
		  sp + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
		  sp);
    }

    /**
     * Parses the variable section of an XML file
     *
     * @param parentTag the XML element being parsed
     * @param localName the tag of the element being parsed
     * @param atts the attributes of this element
     */
    protected void parseVariables(String parentTag, String localName, Attributes atts) {
	// parentTag names the element whose section may hold Mappings. A null parentTag allows Mappings
	// only when the stack is empty, at the top of a section.
	if (localName.equals("Mappings") && ((parentTag == null && state.empty()) ||
				       state.peek().equals(parentTag))) {
	    state.push(localName);
	} else if (localName.equals("Variable") && state.peek().equals("Mappings")) {
	    state.push(localName);
	    // A repeated name overwrites the earlier value, and a missing value attribute stores null.
	    variables.put(atts.getValue("name"),
			  atts.getValue("value"));
	}
    }

    /**
     * A generic XML parser function for processing "check for tail tag"
     *
     * @param tagName the tag name we should check for
     * @param namespaceURI the namespace URI of the tail tag
     * @param localName the local name of the (ending) tail tag string
     * @param qName the qualified name of the (ending) tail tag string
     *
     * @throws SAXException
     */
    protected void processTailTag(String tagName, String namespaceURI, String localName,
				  String qName) throws SAXException {
	// The section's own closing tag is not on this stack. It ends the section and returns control
	// to the parent.
	if (tagName != null && (localName.equals(tagName))) {
	    parsingComplete(namespaceURI, localName, qName);
	} else if (!state.empty() && localName.equals(state.peek())) {
	    state.pop();
	} else {
	    if (!state.empty())
		throw new SAXException("Expected close element for " + state.peek() + " but got " + localName + "!");
	    else throw new SAXException("Didn't expect a close element, but got close element for " + localName + "!");
	}
    }

    /**
     * This function should be overriden by classes that
     * subclass this class. It is called whenever a new
     * start tag is parsed from the XML. The three normal
     * parameters (namespaceURI, localName and qName) are
     * spec as in DefaultHandler.
     *
     * @param namespaceURI the namespace URI of the tag
     * @param localName the local name of the (beginning) tail tag string
     * @param qName the qualified name of the (beginning) tail tag string
     * @param atts tag attributes
     * @throws SAXException
     */
    public abstract void startElement(String namespaceURI, String localName, String qName,
				      Attributes atts) throws SAXException;

    /**
     * This function should be overriden by classes that
     * subclass this class. It is called whenever a new
     * end tag is parsed from the XML. It is only called
     * when leaving the current element. The three normal
     * parameters (namespaceURI, localName and qName) are
     * spec as in DefaultHandler.
     *
     * @param namespaceURI the namespace URI of the tag
     * @param localName the local name of the (beginning) tail tag string
     * @param qName the qualified name of the (beginning) tail tag string
     * @throws SAXException
     */
    public abstract void endElement(String namespaceURI, String localName, String qName) throws SAXException;

    /**
     * Creates the network element from an XML source.
     *
     * @param parser XML parser to use
     * @param parentHandler parent handler of this XML source
     */
    public void createFromXML(XMLReader parser, ContentHandler parentHandler) {
	this.parser = parser;
	this.parentHandler = parentHandler;
	// From now on, all parse events come here until parsingComplete. The error handler is left
	// unchanged.
	parser.setContentHandler(this);
    }

    /**
     * Finishes the current parse of an XML source
     *
     * @param namespaceURI the namespace URI of the tag
     * @param localName the local name of the (beginning) tail tag string
     * @param qName the qualified name of the (beginning) tail tag string
     * @throws SAXException
     */
    protected void parsingComplete(String namespaceURI, String localName, String qName)
	throws SAXException {
	// The handler is restored before the end tag is forwarded. If the parent's endElement also
	// ends its own section, it sets the grandparent as handler, and that must not be overwritten
	// afterwards.
	parser.setContentHandler(parentHandler);
	parentHandler.endElement(namespaceURI, localName, qName);
    }

    /**
     * Outputs indentations for nice-looking XML output
     *
     * @param out the stream to output to
     * @param indent the level of indentation required
     */
    protected void doIndent(PrintStream out, int indent) {
	for (int i = 0; i != indent; i++) {
	    out.print("  ");
	}
    }

    /**
     * Escapes text for an attribute value written between double quotes
     *
     * @param value the text as read, or null
     * @return the text with &amp;, &lt;, &gt; and &quot; escaped, or null
     */
    public static String escapeXML(String value) {
	if (value == null) return null;
	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Outputs the defined mappings of this element as XML
     *
     * @param out the output stream
     * @param indent the level of indentation to apply
     * @param resolveVars should we resolve the values of each variable to defined constants
     * @param vars mappings to use
     */
    protected void outputXMLVariables(PrintStream out, int indent, boolean resolveVars, HashMap vars) {
	// An element without mappings writes no Mappings block.
	if (variables.size() > 0) {
	    doIndent(out, indent);
	    out.println("<ntman:Mappings>");

	    // Variables are written in HashMap order, not the order they were defined.
	    Iterator iter = variables.entrySet().iterator();
	    while (iter.hasNext()) {
		Map.Entry e = (Map.Entry) iter.next();
		doIndent(out, indent + 1);
		String key = (String) e.getKey(), value = null;
		// With null vars no names are substituted, but the arithmetic still applies.
		if (resolveVars) value = getStrVar(key, vars);
		else value = (String) e.getValue();
		// A Variable read without a value is written back without one.
		out.println("<ntman:Variable name=\"" + escapeXML(key) + "\"" +
			    (value == null ? "" : " value=\"" + escapeXML(value) + "\"") + "/>");
 	    }

	    doIndent(out, indent);
	    out.println("</ntman:Mappings>\n");
	}
    }

    /**
     * This function should be overriden by classes that
     * subclass this class. When called, the entire structure
     * of this element (as specified by its representation in
     * this JAVA data structure) will be dumped to an
     * XML output stream.
     *
     * @param out the stream to output the XML data
     * @param indent the amount of indentation to perform, as this function is re-called for child elements
     * @param resolveVars should we resolve variables into semi-constants
     * @param vars mappings to use
     */
    public abstract void toXML(PrintStream out, int indent, boolean resolveVars, HashMap vars);
}
