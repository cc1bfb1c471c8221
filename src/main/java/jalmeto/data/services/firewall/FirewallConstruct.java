/*
 * Keeps a firewall service construct's ordered list of rules, builds it from SAX parsing events,
 * resolves path strings down to one rule, and writes it back as XML. startElement creates a
 * FirewallRule for each top-level Rule tag and lets it read its content from the shared parser.
 * parsePath defers to an external construct or a function before indexing into the rules. toXML
 * prints each rule one level deeper before the closing tag.
 */
package jalmeto.data.services.firewall;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;
import jalmeto.data.process.ConstructManager;
import jalmeto.data.services.ServiceConstruct;

public class FirewallConstruct extends ServiceConstruct {
	protected Vector /*<FirewallRule>*/		rules 							= new Vector();

    public FirewallConstruct(LAN aLan, NetworkElement aParent, String aName, String aDescription, ConstructManager aManager) {
        // A name without a colon gets the prefix, so "edge" becomes
        // "Firewall::ServiceConstruct:edge"; a name already holding a colon is passed unchanged.
        super(aLan, aParent, (aName.indexOf(':') == -1 ? ("Firewall::ServiceConstruct:" + aName) : aName), aDescription, aManager);
    }
    public Vector getRules() {
    	return rules;
    }
    //----------------------- SAX INTERFACE ---------------------------------------
    public void startElement(String aURI, String aLocalName, String aQualifiedName, Attributes aAttributes) throws SAXException {
        super.parseVariables(null, aLocalName, aAttributes);
        // Initialize the construct
        super.processDefinitions(aLocalName, aAttributes);
        // A Rule tag starts a new rule only while the state stack is empty, so Rule tags met while
        // another element is open are not added here; the push records that a rule is now open.
        if (aLocalName.equals("Rule") == true && state.empty() == true) {
        	state.push(aLocalName);
        	FirewallRule rule = new FirewallRule(getParentLAN(), this, 
        			aAttributes.getValue("RuleID"), 
        			aAttributes.getValue("Desc"), 
        			aAttributes.getValue("Probability"));
        	// The rule reads its own content from the same parser before it is appended, so rules
        	// keep document order.
        	rule.createFromXML(parser, this);
        	rules.addElement(rule);
        }
    }
    public void endElement(String aURI, String aLocalName, String aQualifiedName) throws SAXException {
    	processTailTag("FirewallConstruct", aURI, aLocalName, aQualifiedName);
    }
    //----------------------- FIREWALL CONSTRUCTS -----------------------------------
    public NetworkElement parsePath(String aPath) {
    	Vector tokens;
    	if ((tokens = pathIndexAtLevel("FirewallConstruct", aPath)) != null) {
    		if (tokens.size() == 0) {
    			return this;
    		}
    		else {
    	    	// path indices are 1-based
    	    	int	localIndex 		= ((Integer) tokens.elementAt(0)).intValue() - 1;
    	    	String sublevelPath	= (String) tokens.elementAt(1);
    	    	String level		= (String) tokens.elementAt(2);
    	    	// External and function checks come before the index check, so for such constructs
    	    	// the rule list is never consulted, and the external construct gets the whole
    	    	// original path.
    	    	if (isExternal()) {
    	    		return ((FirewallConstruct) getExternal()).parsePath(aPath); 
    	    	}                              
    	    	else if (isFunction()) {
					return getFunction();
				}
    	    	else if (localIndex < rules.size() && localIndex >= 0 && level.equals("Rule")) {
    	    		return ((FirewallRule) rules.elementAt(localIndex)).parsePath(sublevelPath);
    	    	}
    		}
		}
    	return null;
    }
    //----------------------- FIREWALL STUFF -----------------------------------
    public void toXML(PrintStream aStream, int aLevel, boolean isProcessed, HashMap aVarList) {
        FirewallConstruct construct;
        if (isProcessed) {
        	// Variables are merged only for processed output; otherwise the caller's map is passed
        	// on unchanged.
        	aVarList = combineVars(aVarList);
        }
        // When processOutput returns null, neither the rules nor the closing tag are written.
        if ((construct = (FirewallConstruct) super.processOutput(this, "fw:FirewallConstruct", aStream, aLevel, isProcessed, aVarList)) != null) {
            Enumeration ruleEnum = construct.getRules().elements();
            while (ruleEnum != null && ruleEnum.hasMoreElements() == true) {
                ((FirewallRule) ruleEnum.nextElement()).toXML(aStream, aLevel + 1, isProcessed, aVarList);
            }
            doIndent(aStream, aLevel);
            aStream.println("</fw:FirewallConstruct>");
        }
    }
    //--------------------------------------------------------------------------------
    public FirewallRule newRule(String aName, String aDesc) {
    	FirewallRule rule = createRule(aName, aDesc);
        this.rules.addElement(rule);
        return rule;
    }
    /**
     * Builds a rule without adding it to this construct and with no probability; newRule is the
     * variant that also appends it.
     */
    public FirewallRule createRule(String aName, String aDesc) {
    	FirewallRule rule = new FirewallRule(getParentLAN(), this, aName, aDesc, null);
        return rule;
    }
}
