package jalmeto.simulator.firewall;

import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import jalmeto.simulator.firewall.options.Ipoption;
import jalmeto.simulator.firewall.options.Tcpflag;
import jalmeto.simulator.firewall.options.Tcpoption;

/**
 * a Class for creating a vector containing 
 * the firewall rules extracted from
 * an XML file
 */
public class FirewallRules {
	// a vector of rules
	private Vector rules;
	
	// the URI of the XML file containing the firewall rules
	private String XMLFileURI;
	/**
	 * the constructor: 
	 * creates a new FirewallRules object
	 * keeping the uri as its URI
	 */
	public FirewallRules(String uri) {
		XMLFileURI = uri;
		// The Vector starts at capacity one and grows by one slot per added rule.
		rules = new Vector(1, 1);
	}

	/**
	 * parses the XML file and
	 * returns the vector of rules
	 */
	public Vector getRules() {
		// each call reads the file afresh
		rules.removeAllElements();
		// create a content handler
		// to parse and extract the rules
		XMLContentHandler xmlContentHandler = new XMLContentHandler();
		
		// Any failure to create the reader, set a feature or parse ends the JVM with status 1, so
		// getRules never returns partial results to a caller.
		try {
			// create a parser
			XMLReader xmlReader = 
				XMLReaderFactory.createXMLReader(
					"org.apache.xerces.parsers.SAXParser");
			// do not resolve external entities
			xmlReader.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
			// Features must be set before parse; a reader that does not recognise a feature throws
			// a SAXException subclass and so also exits.
			xmlReader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setContentHandler(xmlContentHandler);
			// parse the XML file
			xmlReader.parse(XMLFileURI);

		} catch (IOException e) {
			System.out.println(
				"ERROR reading URI: " + 
				e.getMessage());
			// Exits instead of returning, so callers get no chance to recover from an unreadable
			// URI.
			System.exit(1);
		} catch (SAXException e) {
			System.out.println(
				"ERROR in parsiing: " + 
				e.getMessage());
			System.exit(1);
		}
		// The same Vector is returned on every call, holding the rules of the latest parse.
		return rules;
	}// end getRules function	
	
	/**
	 * a class for extracting
	 * the firewall rules 
	 */
	private class XMLContentHandler 
		implements ContentHandler {
			
		// the document locator (not used)
		private Locator loc;
		
		// if a rule exists between 
		// <Rule> and </Rule>
		private boolean ruleExists = false;
		
		// firewall rule
		private Rule rule;
		
		/**
		 * called by the XML parser to pass 
		 * the generated locator to the user
		 */
		public void setDocumentLocator(Locator locator) {
			// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * the beginning of the XML file
		 */
		public void startDocument() throws SAXException {
			// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * the end of the XML file
		 */
		public void endDocument() throws SAXException {
			// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * the processing instruction
		 */
		public void processingInstruction(
			String target, String data) 
			throws SAXException {
				// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * the starting of the string prefix
		 */
		public void startPrefixMapping(
			String prefix, String uri) {
				// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * the ending of the string prefix
		 */
		public void endPrefixMapping(String prefix) {
			// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * the beginning of the element
		 */
		public void startElement(
			String uri, 
			String localName, 
			String qName, 
			Attributes attributes)
			throws SAXException {
				
			
				// The flag is set before the check below so that the Rule element's own attributes
				// are saved; elements outside a Rule are ignored.
				if (localName.equals("Rule")){
					// if a rule saved
					// set it to true
					ruleExists = true;
					
					// create a new rule
					rule = new Rule();	
				}
				
				if (ruleExists) {
					// Only the first attribute of icmptype is read, by position, whatever its
					// name.
					if (localName.equals("Rule")){
						// if Rule, save the attributes of Rule
						saveRuleAttr(attributes);
					} else if (localName.equals("action")){
						// if action, save its attribute
						saveActionAttr(attributes);
					} else if (localName.equals("protocol"))
						// if protocol, save its attribute
						saveProtocolAttr(attributes);
					 else if (localName.equals("src"))
						// if src, save its attribute
						saveSrcAttr(attributes);
					 else if (localName.equals("port-num"))
						// if port-num, save its attribute
						addPortNumber(attributes);
					 else if (localName.equals("inc-port-range"))
						// if inc-port-range, save its attribute
						addPortNumbers(attributes);
					 else if (localName.equals("dst"))
						// if dst, save its attribute
						saveDstAttr(attributes);
					 else if (localName.equals("interface"))
						// if interface, save its attribute
						saveInterfaceAttr(attributes);
					 else if (localName.equals("options"))
						// if options, save its attribute
						saveOptionsAttr(attributes);
					 else if (localName.equals("tcpflag"))
						// if tcpflag, save its attribute
						saveTcpflagAttr(attributes);
					 else if (localName.equals("tcpoption"))
						// if tcpoption, save its attribute
						saveTcpoptionAttr(attributes);
					 else if (localName.equals("ipoption"))
						// if ipoption, save its attribute
						saveIpoptionAttr(attributes);
					 else if  (localName.equals("icmptype"))
						// if icmptype, save its type
						rule.addOptions_icmptype_type(attributes.getValue(0));
						
				}
			
					

		}
		
		/**
		 * called by the XML parser to inform
		 * the end of the element
		 */
		public void endElement(
			String uri,	
			String localName,
			String qName)
			throws SAXException {
				// The rule is added only when its closing tag is seen; a Rule nested inside
				// another replaces the outer one before it is stored.
				if (localName.equals("Rule")){
					// if a rule exists before
					// mark it to false
					ruleExists = false;
					// set the rule XML block
					// then add it to the 
					// list of all the rules
					rules.add(rule);
				}		
		}
		
		/**
		 * called by the XML parser to inform
		 * the content of the XML file
		 */
		public void characters(
			char[] ch, int start, int length)
			throws SAXException {
				// do nothing			
		}
		
		/**
		 * called by the XML parser to inform
		 * the some whitespaces that will
		 * be ignored
		 */
		public void ignorableWhitespace(
			char[] ch, int start, int length)
			throws SAXException {
				// do nothing
		}
		
		/**
		 * called by the XML parser to inform
		 * a skipped entity
		 */
		public void skippedEntity(String name)
			throws SAXException {
				// do nothing
		}
		
		/**
		 * handles the attributes of the Rule
		 * and saves them
		 */
		public void saveRuleAttr(Attributes attributes){
			// Unknown attribute names are skipped without error.
			for(int i = 0; i < attributes.getLength(); i++){
				if (attributes.getLocalName(i).equals("RuleID")) 
					rule.setRuleID(attributes.getValue(i));
				else if (attributes.getLocalName(i).equals("Desc")) 
					rule.setDesc(attributes.getValue(i));
				else if (attributes.getLocalName(i).equals("Probability")) 
					rule.setProbability(attributes.getValue(i));
			}
		}
		
		/**
		 * handles the attributes of the action
		 * and saves them
		 */
		public void saveActionAttr(Attributes attributes){
			for(int i = 0; i < attributes.getLength(); i++){
				String local_name = attributes.getLocalName(i);
				String value = attributes.getValue(i);
				
				if (local_name.equals("perform")) 
					rule.setAction_perform(value);
				else if (local_name.equals("code")) 
					rule.setAction_code(value);
				else if (local_name.equals("port")) 
					rule.setAction_port(value);
				else if (local_name.equals("ipaddr")) 
					rule.setAction_ipaddr(value);
				else if (local_name.equals("pipe_num")) 
					rule.setAction_pipe_num(value);
				else if (local_name.equals("queue_num")) 
					rule.setAction_queue_num(value);
				else if (local_name.equals("number")) 
					rule.setAction_number(value);
					
			}
		}
		
		/**
		 * handles the attributes of the protocol
		 * and saves them
		 */ 
		public void saveProtocolAttr(Attributes attributes){
			for(int i = 0; i < attributes.getLength(); i++){		
				String localName = attributes.getLocalName(i);
				String value = attributes.getValue(i);	
								
				// A type of "other" is not stored, so the name attribute must supply the protocol;
				// otherwise whichever of type or name comes last wins.
				if (localName.equals("type")) {
					if (!value.equals("other"))
						rule.setProtocol_name(value);
				} else if (localName.equals("name")) 
					rule.setProtocol_name(value);
			}
		}
		
		/**
		 * handles the attributes of the src
		 * and saves them
		 */
		public void saveSrcAttr(Attributes attributes){
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
				String value = attributes.getValue(i);	
				
				if (localName.equals("type")) 
					rule.setSrc_type(value);
				else if (localName.equals("address")) 
					rule.setSrc_address(value);
				else if (localName.equals("mask")) 
					rule.setSrc_mask(value);
				else if (localName.equals("negate")) 
					rule.setSrc_negate(value);
			}
		}		
		
		/**
		 * handles the attributes of the dst
		 * and saves them
		 */
		public void saveDstAttr(Attributes attributes){
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
				String value = attributes.getValue(i);	
				
				if (localName.equals("type")) 
					rule.setDst_type(value);
				else if (localName.equals("address")) 
					rule.setDst_address(value);
				else if (localName.equals("mask")) 
					rule.setDst_mask(value);
				else if (localName.equals("negate")) 
					rule.setDst_negate(value);
			}		
		}
		/**
		 * handles the attributes of the interface
		 * and saves them
		 */
		public void saveInterfaceAttr(Attributes attributes){
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
				String value = attributes.getValue(i);	
				
				if (localName.equals("direction")) 
					rule.setInterface_direction(value);
				else if (localName.equals("via")) 
					rule.setInterface_via(value);
				else if (localName.equals("xmit")) 
					rule.setInterface_xmit(value);
				else if (localName.equals("recv")) 
					rule.setInterface_recv(value);
			}			
		}	
		
		/**
		 * adds the port number to src_port
		 * or dst_port depending on the dst_type 
		 */
		public void addPortNumber(Attributes attributes){
			// Ports are routed by document order: while the dst type is still empty they count as
			// source ports, so port elements meant for dst must come after a dst element that
			// carries a type. Only the first attribute is read, by position.
			if (rule.isDst_typeEmpty())
				rule.addSrc_port(attributes.getValue(0));
			else 
				rule.addDst_port(attributes.getValue(0));
		}
		
		/**
		 * adds the port number range to src_port
		 * or dst_port depending on the dst_type 
		 */		 
		public void addPortNumbers(Attributes attributes){
			// The bounds are the first and second attributes by position, not by name.
			int from = 0;
			int to = 0;
			try {
				// A failed parse is reported and keeps the default of zero: if the first value
				// fails, both stay 0 and the single port "0" is added; if only the second fails, to
				// is 0 and no port is added for a positive from.
				from = Integer.parseInt(attributes.getValue(0));
				to = Integer.parseInt(attributes.getValue(1));
			} catch (Exception e) {
				System.out.println("ERROR in port range: " + e.getMessage());
			}
				
			
			// The range is inclusive, so from 1000 to 1002 adds "1000", "1001" and "1002"; from
			// greater than to adds nothing.
			if (rule.isDst_typeEmpty())
				for(int i = from; i <= to; i++)
					rule.addSrc_port(""+i);
			else 
				for(int i = from; i <= to; i++)
					rule.addDst_port(""+i);	
		}		
		
		/** 
		 * handles the options attributes 
		 * and saves them 
		 */
		public void saveOptionsAttr(Attributes attributes){
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
				String value = attributes.getValue(i);		
						
				if (localName.equals("keep-state")) 
					rule.setOptions_keep_state(value);
				else if (localName.equals("frag")) 
					rule.setOptions_frag(value);
				else if (localName.equals("established")) 
					rule.setOptions_established(value);
				else if (localName.equals("setup")) 
					rule.setOptions_setup(value);
				else if (localName.equals("uid")) 
					rule.setOptions_uid(value);
				else if (localName.equals("gid")) 
					rule.setOptions_gid(value);
			}
		}	
		
		/** 
		 * handles the tcpflag attributes 
		 * and saves them 
		 */
		public void saveTcpflagAttr(Attributes attributes){
			// A new Tcpflag is added for every tcpflag element, even one with no recognised
			// attributes, so repeated elements accumulate.
			Tcpflag tmp = new Tcpflag();
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
						
				if (localName.equals("flag")) 
					tmp.setTcpflag_flag(attributes.getValue(i));
				else if (localName.equals("absent")) 
					tmp.setTcpflag_absent(attributes.getValue(i));
			}
			rule.addOptions_tcpflag(tmp);
		}
		
		/** 
		 * handles the tcpoption attributes 
		 * and saves them 
		 */
		public void saveTcpoptionAttr(Attributes attributes){
			
			// As with tcpflag, each tcpoption element adds its own entry, with unset fields when
			// attributes are missing.
			Tcpoption tmp = new Tcpoption();
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
						
				if (localName.equals("spec")) 
					tmp.setTcpoption_spec(attributes.getValue(i));
				else if (localName.equals("absent")) 
					tmp.setTcpoption_absent(attributes.getValue(i));
			}
			rule.addOptions_tcpoption(tmp);
		}
		
		/** 
		 * handles the ipoption attributes 
		 * and saves them 
		 */
		public void saveIpoptionAttr(Attributes attributes){
			
			// As with tcpflag, each ipoption element adds its own entry, with unset fields when
			// attributes are missing.
			Ipoption tmp = new Ipoption();
			for(int i = 0; i < attributes.getLength(); i++){
				String localName = attributes.getLocalName(i);
						
				if (localName.equals("spec")) 
					tmp.setIpoption_spec(attributes.getValue(i));
				else if (localName.equals("absent")) 
					tmp.setIpoption_absent(attributes.getValue(i));
			}
			rule.addOptions_ipoption(tmp);
		}		
	} //end of class XMLContentHandler 
} // end of class FirewallRules
