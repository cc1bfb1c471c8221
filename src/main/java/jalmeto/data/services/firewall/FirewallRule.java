/*
 * Builds one firewall rule from SAX events and writes it back out as fw:-prefixed XML.
 * startElement reads each child element of a rule (action, log, protocol, src, dst, interface,
 * options, and the items nested in src, dst and options) into the inherited variables map, using
 * its own constants for the enumerated choices. toXML reads the same map keys and turns the
 * constants back into their attribute words. The inherited state stack tells nested items apart
 * from direct children of the rule, so a port or option item is only taken while its enclosing
 * element is on top of the stack. Values are written through getStrVar, getIntVar and similar
 * helpers, with the mappings gathered from the parent chain.
 */
package jalmeto.data.services.firewall;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import jalmeto.data.networks.LAN;
import jalmeto.data.networks.NetworkElement;

/**
 * Handles a single rule in the firewall.
 */
public class FirewallRule extends NetworkElement {

    /*
    * Possible actions
    * ------------------------
    */
  	
    /**
     * Deny packet
     */
    public static final int DENY         = 0;
    
    /**
     * Allow packet to pass
     */
    public static final int PASS         = 1;
    
    /**
     * Divert packet to a port
     */
    public static final int DIVERT       = 2;
    
    /**
     * Forward packet to an address and port
     */
    public static final int FORWARD      = 3;
    
    /**
     * Jump to rule number
     */
    public static final int SKIPTO       = 4;
    
    /**
     * Queue packet
     */
    public static final int QUEUE        = 5;
    
    /**
     * Pipe packet
     */
    public static final int PIPE         = 6;
    
    /**
     * Send ICMP unreachable packet and deny
     */
    public static final int UNREACH      = 7;
    
    /**
     * Send TCP reset message and deny
     */
    public static final int RESET        = 8;
    
    /**
     * Update counters
     */
    public static final int COUNT        = 9;
    
    /**
     * Check state of rule (for dynamic rules)
     */
    public static final int CHECKSTATE   = 10;
    
    /**
     * Send packet to a port
     */
    public static final int TEE          = 11;
    
    /**
     * Forward packet to a fwd spec
     */
    public static final int FWD          = 12;
    
    
    /*
     * Possible protocols
     * --------------------------
     */
    
    /**
     * Match IP packet
     */
    public static final int PROTO_ALL    = 13;
    
    /**
     * Match one of protocol_num
     */
    public static final int PROTO_IP     = 14;
    
    /**
     * Match one of protocol_name
     */
    public static final int PROTO_OTHER  = 15;
    
    
    /* 
     * Source/Destination options
     * ----------------------------------
     */
    
    /**
     * Any src/dst address and port 
     */
    public static final int ADDR_ANY     = 16;
    
    /**
     * Match on specific addresses and ports
     */
    public static final int ADDR_IP      = 17;
    
    /**
     * Match on the address of the network interface
     */
    public static final int ADDR_ME      = 18;
    
       
    /* 
     * Interface options
     * ------------------------
     */
    
    /**
     * Set direction to "in"
     */
    public static final int DIR_IN       = 19;
    
    /**
     * Set direction to "out"
     */
    public static final int DIR_OUT      = 20;
    
	
  	/**
   	* Constructor
   	* 
   	* @param parentLAN The parent LAN (or null)
   	* @param parent    The rules parent node
     */
    public FirewallRule (LAN parentLAN, NetworkElement parent) {
        super(parentLAN, parent);
        // Every rule starts as DENY, so the action switch in toXML always has a value, and a
        // perform word that matches no known action leaves DENY in place.
        variables.put("action", new Integer(DENY));
    }
    
    
    /**
   	* Constructor
   	* 
   	* @param parentLAN The parent LAN (or null)
   	* @param parent    The rules parent node
   	* @param rid   The ruleID of this rule or null
   	* @param desc  A description string for this rule
   	* @param prob  The probability of this rule or null
     */
    public FirewallRule (LAN parentLAN, NetworkElement parent, String rid, String desc, String prob) {
        // Chains to the first constructor so the DENY default is in place before the optional
        // values are added.
        this(parentLAN, parent);
        if (rid != null) {
            // The id is only stored when given, so toXML leaves out the RuleID attribute for rules
            // built without one.
            variables.put("id", rid);
        }
        if (prob != null) {
            // The probability text is parsed here, so "0.25" is stored as the Double 0.25, while
            // text that is not a number makes new Double throw NumberFormatException out of the
            // constructor.
            variables.put("prob", new Double(prob));
        }
        // Unlike id and prob, desc is stored even when it is null; whether a Desc attribute is
        // written is decided by assigned("desc") in toXML.
        variables.put("desc", desc);
    }


    /*
     * Get the value mapping for any variables defined in this rule or any of
     * its parents.
     * 
     * @see jalmeto.data.networks.NetworkElement#getParentMappings()
     */
    public HashMap getParentMappings() {
        // A rule holds no mappings of its own and defers to its parent chain; a rule with no
        // parent returns null.
        if (parentNode != null) {
            return parentNode.getParentMappings();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see jalmeto.data.networks.NetworkElement#vars()
     */
    public HashMap vars() {
        // Returns the live map rather than a copy, so a caller that changes it also changes what
        // toXML writes.
        return variables;
    }


    /*
     * Base handler for XML tags in a rule
     * (non-Javadoc)
     * @see jalmeto.data.networks.NetworkElement#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) 
        	throws SAXException {

        // Direct children of a rule are only accepted when the state stack is empty, while nested
        // items check state.peek() for their enclosing element. Each matched tag pushes its name,
        // and a tag that matches no branch pushes nothing and stores nothing.
        if (localName.equals("action") && state.empty()) {

            state.push(localName);
            // perform is matched without regard to case. An unknown word or a missing attribute
            // keeps the earlier action, and no word here yields FORWARD; "fwd" gives FWD.
            String act = attrs.getValue("perform");
            if (act != null) {
                if (act.equalsIgnoreCase("pass"))  variables.put("action", new Integer(PASS));
                if (act.equalsIgnoreCase("deny"))  variables.put("action", new Integer(DENY));
                if (act.equalsIgnoreCase("unreach")) variables.put("action", new Integer(UNREACH));
                if (act.equalsIgnoreCase("reset"))   variables.put("action", new Integer(RESET));
                if (act.equalsIgnoreCase("count"))   variables.put("action", new Integer(COUNT));
                if (act.equalsIgnoreCase("check-state")) variables.put("action", new Integer(CHECKSTATE));
                if (act.equalsIgnoreCase("divert"))  variables.put("action", new Integer(DIVERT));
                if (act.equalsIgnoreCase("tee"))     variables.put("action", new Integer(TEE));
                if (act.equalsIgnoreCase("fwd"))     variables.put("action", new Integer(FWD));
                if (act.equalsIgnoreCase("pipe"))    variables.put("action", new Integer(PIPE));
                if (act.equalsIgnoreCase("queue"))   variables.put("action", new Integer(QUEUE));
                if (act.equalsIgnoreCase("skipto"))  variables.put("action", new Integer(SKIPTO));
	        }
            // port and code are stored on every action element, even when absent, so a later
            // action element overwrites the earlier values. divert, tee and fwd all read their
            // port from redirectPort.
            variables.put("redirectPort", attrs.getValue("port"));
            variables.put("unreachCode", attrs.getValue("code"));
            // These numbers are parsed at once, so pipe_num="3" is stored as the Integer 3, while
            // text that is not a number throws NumberFormatException out of this SAX callback.
            if (attrs.getValue("pipe_num") != null)  variables.put("pipeNum", new Integer(attrs.getValue("pipe_num")));
            if (attrs.getValue("queue_num") != null) variables.put("queueNum", new Integer(attrs.getValue("queue_num")));
            if (attrs.getValue("number") != null)    variables.put("skiptoNumber", new Integer(attrs.getValue("number")));
            if (attrs.getValue("ipaddr") != null)    variables.put("fwdAddress", attrs.getValue("ipaddr"));

        } else if (localName.equals("log") && state.empty()) {
            
            state.push(localName);
            // The log flag is only stored when value is "true" in any case. Any other value leaves
            // it unset, and toXML then writes no log element.
            if ((attrs.getValue("value") != null) &&
                 attrs.getValue("value").equalsIgnoreCase("true"))
            {
                variables.put("log", new Boolean(true));
            }
            if ((attrs.getValue("logamount") != null) && 
            	 attrs.getValue("logamount") != null) 
               variables.put("logNum", new Integer(attrs.getValue("logamount")));
	    	
        } else if (localName.equals("protocol") && state.empty()) {

            state.push(localName);
            // type is mapped to one of the PROTO_ constants. An unrecognised or missing type
            // leaves protoType as it was.
            String prot = attrs.getValue("type");
            if (prot != null) {
                if (prot.equalsIgnoreCase("all")) 
                    variables.put("protoType", new Integer(PROTO_ALL));
                if (prot.equalsIgnoreCase("ip"))
                    variables.put("protoType", new Integer(PROTO_IP));
                if (prot.equalsIgnoreCase("other"))
                    variables.put("protoType", new Integer(PROTO_OTHER));
	        }
            // name is stored whatever the type, but toXML only writes the protocol element, and so
            // the name, when protoType is set.
            variables.put("protoName", attrs.getValue("name"));
            
        } else if (localName.equals("port-num") && state.peek().equals("src") && 
        		    assigned("src_port_type") && 
        		    ((String)variables.get("src_port_type")).equalsIgnoreCase("set")) 
        {
            // A port-num is only taken inside src whose ports attribute was "set", and each adds
            // one entry. Two children with port="80" and port="443" give src_ports ["80", "443"].
            state.push(localName);
            Vector ports = (Vector)variables.get("src_ports");
            // The vector is created on the first item and stored in the map, so later sibling
            // items append to the same vector.
            if (ports == null) {
                ports = new Vector();
                variables.put("src_ports", ports);
            }
            ports.addElement(attrs.getValue("port"));
            
        } else if (localName.equals("inc-port-range") && state.peek().equals("src") &&
                   assigned("src_port_type") &&
                   ((String)variables.get("src_port_type")).equalsIgnoreCase("inc-range"))
        {
            // A range adds two entries, lower then upper, which keeps the vector length even for
            // the two-step loop in toXML. lower="1000" upper="2000" appends "1000", "2000".
            state.push(localName);
            Vector ports = (Vector)variables.get("src_ports");
            if (ports == null) {
                ports = new Vector();
                variables.put("src_ports", ports);
            }
            ports.addElement(attrs.getValue("lower"));
            ports.addElement(attrs.getValue("upper"));

        } else if (localName.equals("port-num") && state.peek().equals("dst") && 
    		    assigned("dst_port_type") && 
    		    ((String)variables.get("dst_port_type")).equalsIgnoreCase("set")) 
        {
        	// Same as the src set case, but collects into dst_ports when the enclosing dst
        	// declared ports="set".
        	state.push(localName);
        	Vector ports = (Vector)variables.get("dst_ports");
        	if (ports == null) {
        		ports = new Vector();
        		variables.put("dst_ports", ports);
        	}
        	ports.addElement(attrs.getValue("port"));
        	
        } else if (localName.equals("inc-port-range") && state.peek().equals("dst") &&
        		   assigned("dst_port_type") && 
   				   ((String)variables.get("dst_port_type")).equalsIgnoreCase("inc-range")) 
        {      	
    	    // Same as the src range case: lower and upper are appended as a pair to dst_ports when
    	    // dst declared ports="inc-range".
    	    state.push(localName);
    	    Vector ports = (Vector)variables.get("dst_ports");
    	    if (ports == null) {
    	        ports = new Vector();
    	        variables.put("dst_ports", ports);
    	    }
    	    ports.addElement(attrs.getValue("lower"));
    	    ports.addElement(attrs.getValue("upper"));

        } else if (localName.equals("src") && state.empty()) {

            // type accepts any, me or ip in any case. If no recognised type is ever stored, toXML
            // leaves out the whole src element, including its mask, address and ports.
            state.push(localName);
            String addrt = attrs.getValue("type");
            if (addrt != null) {
                if (addrt.equalsIgnoreCase("any"))
                    variables.put("src_type", new Integer(ADDR_ANY));
                if (addrt.equalsIgnoreCase("me"))
                    variables.put("src_type", new Integer(ADDR_ME));
                if (addrt.equalsIgnoreCase("ip"))
                    variables.put("src_type", new Integer(ADDR_IP));
	        }

            variables.put("src_mask",      attrs.getValue("mask"));
            variables.put("src_addr",      attrs.getValue("address"));
            // The raw ports word must be stored before the children arrive, because the port-num
            // and inc-port-range branches test it to decide whether to accept them.
            variables.put("src_port_type", attrs.getValue("ports"));
            if ((attrs.getValue("negate") != null) && 
                 attrs.getValue("negate").equalsIgnoreCase("true"))
            {
                // negate is only recorded when it is "true", so a false value and a missing
                // attribute look the same to toXML.
                variables.put("src_negate", new Boolean(true));
            }
	
        } else if (localName.equals("dst") && state.empty()) {

            // Mirrors the src branch, storing everything under dst_ keys.
            state.push(localName);
            String addrt = attrs.getValue("type");
            if (addrt != null) {
                if (addrt.equalsIgnoreCase("any"))
                    variables.put("dst_type", new Integer(ADDR_ANY));
                if (addrt.equalsIgnoreCase("me"))
                    variables.put("dst_type", new Integer(ADDR_ME));
                if (addrt.equalsIgnoreCase("ip"))
                    variables.put("dst_type", new Integer(ADDR_IP));
	        }
	        
            variables.put("dst_mask",      attrs.getValue("mask"));
            variables.put("dst_addr",      attrs.getValue("address"));
            variables.put("dst_port_type", attrs.getValue("ports"));
            if ((attrs.getValue("negate") != null) && 
                 attrs.getValue("negate").equalsIgnoreCase("true"))
            {
                variables.put("dst_negate", new Boolean(true));
            }
	
        } else if (localName.equals("interface") && state.empty()) {

            // Only "in" and "out" set a direction. The via, xmit and recv names are stored as
            // given, including null when absent.
            state.push(localName);
            String dir = attrs.getValue("direction");
            if (dir != null && dir.equalsIgnoreCase("in"))
                variables.put("direction", new Integer(DIR_IN));
            if (dir != null && dir.equalsIgnoreCase("out"))
                variables.put("direction", new Integer(DIR_OUT));
            variables.put("via_intf",  attrs.getValue("via"));
            variables.put("xmit_intf", attrs.getValue("xmit"));
            variables.put("recv_intf", attrs.getValue("recv"));
	
        } else if (localName.equals("options") && state.empty()) {
            // Each boolean option is only stored when its attribute is "true". The keep-state, uid
            // and gid values are kept as raw strings and written back through getStrVar.
            state.push(localName);
            if ((attrs.getValue("frag") != null) && 
                 attrs.getValue("frag").equalsIgnoreCase("true"))
            {
                variables.put("ops_frag", new Boolean(true));
            }
            if ((attrs.getValue("established") != null) &&
            	 attrs.getValue("established").equalsIgnoreCase("true")) 
            {
                variables.put("ops_established", new Boolean(true));
            }
            if ((attrs.getValue("setup") != null) &&
            	 attrs.getValue("setup").equalsIgnoreCase("true"))
            {
                variables.put("ops_setup", new Boolean(true));
            }
            variables.put("ops_keepstate", attrs.getValue("keep-state"));
            // Kept apart from ops_tcp, which holds the tcpoption children as spec/absent pairs.
            variables.put("ops_tcpoptions", attrs.getValue("tcpoptions"));
            variables.put("ops_uid",       attrs.getValue("uid"));
            variables.put("ops_gid",       attrs.getValue("gid"));
	
        } else if (localName.equals("tcpflag") && state.peek().equals("options")) {
            // Each tcpflag adds a pair of flag and absent, with absent set to "false" when it is
            // missing. flag="syn" with no absent appends "syn", "false".
            state.push(localName);
            Vector tcpflags = (Vector)variables.get("ops_tcpflags");
            if (tcpflags == null) {
                tcpflags = new Vector();
                variables.put("ops_tcpflags", tcpflags);
            }
            String val = attrs.getValue("absent");
            if (val == null) val = "false";
            tcpflags.addElement(attrs.getValue("flag"));
            tcpflags.addElement(val);

        } else if (localName.equals("icmptype") && state.peek().equals("options")) {
            // Each icmptype adds a single entry, so toXML steps through this vector one at a time,
            // not in pairs.
            state.push(localName);
            Vector icmptypes = (Vector)variables.get("ops_icmptypes");
            if (icmptypes == null) {
                icmptypes = new Vector();
                variables.put("ops_icmptypes", icmptypes);
            }
            icmptypes.addElement(attrs.getValue("type"));

        } else if (localName.equals("ipoption") && state.peek().equals("options")) {
            // ipoption entries are stored as spec and absent pairs, with absent set to "false"
            // when the attribute is missing.
            state.push(localName);
            Vector ipoptions = (Vector)variables.get("ops_ip");
            if (ipoptions == null) {
                ipoptions = new Vector();
                variables.put("ops_ip", ipoptions);
            }
            String val = attrs.getValue("absent");
            if (val == null) val = "false";
            ipoptions.addElement(attrs.getValue("spec"));
            ipoptions.addElement(val);
		
        } else if (localName.equals("tcpoption") && state.peek().equals("options")) {
            // tcpoption children use the same spec and absent pairing, stored under ops_tcp.
            state.push(localName);
            Vector tcpoptions = (Vector)variables.get("ops_tcp");
            if (tcpoptions == null) {
                tcpoptions = new Vector();
                variables.put("ops_tcp", tcpoptions);
            }
            String val = attrs.getValue("absent");
            if (val == null) val = "false";
            tcpoptions.addElement(attrs.getValue("spec"));
            tcpoptions.addElement(val);
        }
    }

    
    /*
     * Deal with closing tags
     * (non-Javadoc)
     * @see jalmeto.data.networks.NetworkElement#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
       // Closing tags are handed to the shared tail-tag handling, with "Rule" given as this
       // element's own tag name.
       processTailTag("Rule", namespaceURI, localName, qName);
    }



    /*
     * (non-Javadoc)
     * @see jalmeto.data.networks.NetworkElement#parsePath(java.lang.String)
     */
    public NetworkElement parsePath(String path) {
        // A rule is a leaf in path lookup: it answers with itself when pathIndexAtLevel finds a
        // Rule level in the path, and with null otherwise.
        if (pathIndexAtLevel("Rule", path) == null) return null;
        return this;
    }


    /*
     * Any base rule validates
     * (non-Javadoc)
     * @see jalmeto.data.networks.NetworkElement#validateService()
     */
    public boolean validateService() {
        // No checks are made, so every rule passes.
        return true;
    }


    /*
     * (non-Javadoc)
     * @see jalmeto.data.networks.NetworkElement#toXML(java.io.PrintStream, int, boolean, java.util.HashMap)
     */
    public void toXML(PrintStream stream,
                      int         indent,
                      boolean     reflect,
                      HashMap     mappings)
    {
        // The opening tag carries only the attributes whose keys are assigned.
        doIndent(stream, indent);
        stream.print("<fw:Rule ");
        if (assigned("id")) {
            stream.print("RuleID=\"" + getStrVar("id", mappings) + "\" ");
        }
        if (assigned("prob")) {
            // The probability is written through getDoubleVar, which is not given the mappings.
            stream.print("Probability=\"" + getDoubleVar("prob") + "\" ");
        }
        if (assigned("desc")) {
            // Only the description goes through escapeXML. Other attribute values are written as
            // getStrVar returns them.
            stream.print("Desc=\"" + escapeXML(getStrVar("desc", mappings)) + "\" ");
        }
        stream.println(">");
	
        /*
         * Firewall Rule action
         */
        doIndent(stream, indent + 1);
        // The action element is always written, because the constructor always stores an action.
        stream.print("<fw:action perform=\"");
        switch (getIntVar("action")) {
            case PASS: 
                stream.print("pass\"");
                break;

            case DENY:
                stream.print("deny\"");
                break;

            case UNREACH:
                // unreach adds the code attribute from unreachCode.
                stream.print("unreach\" code=\"" + getStrVar("unreachCode", mappings) + "\" ");
                break;

            case RESET:
                stream.print("reset\"");
                break;

            case COUNT:
                stream.print("count\"");
                break;

            case CHECKSTATE:
                stream.print("check-state\"");
                break;

            case DIVERT:
                // divert and tee both write the shared redirectPort as their port.
                stream.print("divert\" port=\"" + getStrVar("redirectPort", mappings) + "\" ");
                break;

            case TEE:
                stream.print("tee\" port=\"" + getStrVar("redirectPort", mappings) + "\" ");
                break;

            // FORWARD and FWD are both written as "fwd", which startElement reads back as FWD, so
            // FORWARD comes back as FWD after a round trip.
            case FORWARD:
            case FWD:
                // The port here is taken straight from the map, not through getStrVar, so the
                // mappings are not applied to it.
                stream.print("fwd\" ipaddr=\"" + getStrVar("fwdAddress", mappings) + "\" port=\"" + (String)variables.get("redirectPort") + "\" ");
                break;

            case PIPE:
                // pipe, queue and skipto write the numbers parsed from pipe_num, queue_num and
                // number.
                stream.print("pipe\" pipe_num=\"" + getIntVar("pipeNum") + "\" ");
                break;

            case QUEUE:
                stream.print("queue\" queue_num=\"" + getIntVar("queueNum") + "\" ");
                break;

            case SKIPTO:
                stream.print("skipto\" number=\"" + getIntVar("skiptoNumber") + "\" ");
                break;
            default:
                 break;
        }
        // Every action form is written as a self-closing element.
        stream.println("/>");
	
        /* 
         * Firewall log
         */
        if (assigned("log") && getBoolVar("log")) {
            // Reached only when log is true. logamount is added only if logNum was parsed.
            doIndent(stream, indent + 1);
            stream.print("<fw:log value=\"true\" ");
            if (assigned("logNum")) {
                stream.print("logamount=\"" + getIntVar("logNum") + "\" ");
            }
            stream.println("/>");
        }
	
        /*
         * Firewall Protocol
         */
        if (assigned("protoType")) {
            // The protocol element depends on protoType alone. The name is added only when it is
            // assigned.
            doIndent(stream, indent + 1);
            stream.print("<fw:protocol type=\"");
            switch (getIntVar("protoType")) {
                case PROTO_ALL:
                    stream.print("all\"");
                    break;

                case PROTO_IP:
                    stream.print("ip\"");
                    break;

                case PROTO_OTHER:
                    stream.print("other\"");
                    break;

                default:
                     break;
            }
            if (assigned("protoName")) {
                stream.print(" name=\"" + getStrVar("protoName", mappings) + "\"");
            }
            stream.println("/>");
        }
	
        /*
         * Firewall Source
         */
        if (assigned("src_type")) {
            // The src element depends on src_type. Its end depends on the ports form: it gets
            // child elements with a closing tag, or it closes itself.
            doIndent(stream, indent + 1);
            stream.print("<fw:src type=\"");
            switch (getIntVar("src_type")) {
                case ADDR_ANY:
                    stream.print("any\"");
                    break;

                case ADDR_IP:
                    stream.print("ip\"");
                    break;

                case ADDR_ME:
                    stream.print("me\"");
                    break;

                default:
                     break;
            }
            if (assigned("src_mask")) {
                stream.print(" mask=\"" + getStrVar("src_mask", mappings) + "\"");
            }
            if (assigned("src_addr")) {
                stream.print(" address=\"" + getStrVar("src_addr", mappings) + "\"");
            }
            if (assigned("src_negate") && getBoolVar("src_negate")) {
                stream.print(" negate=\"true\" ");
            }
            // Children are written only when the ports word is "set" and some port-num items were
            // collected. ["80", "443"] gives two port-num lines, then </fw:src>.
            if (assigned("src_port_type") && 
                    ((String)variables.get("src_port_type")).equalsIgnoreCase("set") &&
                    assigned("src_ports"))
            {
                stream.println(" ports=\"set\">");

                Vector ports = getVectorVar("src_ports");
                // One port-num element per entry, each passed through expressionResolve with the
                // mappings.
                for (int a = 0; a != ports.size(); a++) {
                    doIndent(stream, indent + 2);
                    String pt = (String)ports.elementAt(a);
                    stream.println("<fw:port-num port=\"" + expressionResolve(pt, mappings) + "\"/>");
                }
                doIndent(stream, indent + 1);
                stream.println("</fw:src>");
            } else if (assigned("src_port_type") && 
                    ((String)variables.get("src_port_type")).equalsIgnoreCase("inc-range") &&
                    assigned("src_ports")) 
            {
                stream.println(" ports=\"inc-range\">");
                Vector ports = getVectorVar("src_ports");

                // Entries are read in pairs, lower then upper, which relies on startElement always
                // appending two at a time. ["1000", "2000"] gives one inc-port-range line.
                for (int a = 0; a != ports.size(); a += 2) {
                    doIndent(stream, indent + 2);
                    String port = (String)ports.elementAt(a);
                    String portUp = (String)ports.elementAt(a + 1);
                    stream.println("<fw:inc-port-range lower=\"" + expressionResolve(port, mappings) + "\" upper=\"" + expressionResolve(portUp, mappings) + "\"/>");
                }
                doIndent(stream, indent + 1);
                stream.println("</fw:src>");
            } else {
                // Used when there is no ports word, when the word is neither set nor inc-range, or
                // when the word was given but no matching children were parsed.
                stream.println("/>");
            }
        }
	
        /*
         * Firewall Destination
         */
        if (assigned("dst_type")) {
            // The dst element follows the same rules as src, using the dst_ keys and closing with
            // </fw:dst>.
            doIndent(stream, indent + 1);
            stream.print("<fw:dst type=\"");
            switch (getIntVar("dst_type")) {
                case ADDR_ANY:
                    stream.print("any\"");
                    break;

                case ADDR_IP:
                    stream.print("ip\"");
                    break;

                case ADDR_ME:
                    stream.print("me\"");
                    break;

                default:
                     break;
            }
            if (assigned("dst_mask")) {
                stream.print(" mask=\"" + getStrVar("dst_mask", mappings) + "\"");
            }
            if (assigned("dst_addr")) {
                stream.print(" address=\"" + getStrVar("dst_addr", mappings) + "\"");
            }
            // negate="true" is written only when dst_negate is stored as true.
            boolean dstn = assigned("dst_negate") && getBoolVar("dst_negate");
            if (dstn) {
                stream.print(" negate=\"true\" ");
            }
            if (assigned("dst_port_type") && 
                    ((String)variables.get("dst_port_type")).equalsIgnoreCase("set") &&
                    assigned("dst_ports"))
            {
                stream.println(" ports=\"set\">");

                Vector ports = getVectorVar("dst_ports");
                for (int a = 0; a != ports.size(); a++) {
                    doIndent(stream, indent + 2);
                    String pt = (String)ports.elementAt(a);
                    stream.println("<fw:port-num port=\"" + expressionResolve(pt, mappings) + "\"/>");
                }
                doIndent(stream, indent + 1);
                stream.println("</fw:dst>");
            } else if (assigned("dst_port_type") && 
                    ((String)variables.get("dst_port_type")).equalsIgnoreCase("inc-range") &&
                    assigned("dst_ports")) 
            {
                stream.println(" ports=\"inc-range\">");
                Vector ports = getVectorVar("dst_ports");

                // dst ranges are read in the same lower and upper pairs as the src ranges.
                for (int a = 0; a != ports.size(); a += 2) {
                    doIndent(stream, indent + 2);
                    String port = (String)ports.elementAt(a);
                    String portUp = (String)ports.elementAt(a + 1);
                    stream.println("<fw:inc-port-range lower=\"" + expressionResolve(port, mappings) + "\" upper=\"" + expressionResolve(portUp, mappings) + "\"/>");
                }
                doIndent(stream, indent + 1);
                stream.println("</fw:dst>");
            } else {
                stream.println("/>");
            }
        }
	
        /* 
         * Firewall Options
         */
        if (assigned("ops_keepstate")    || assigned("ops_ip") ||
            assigned("ops_tcp")          || assigned("ops_established") ||
            assigned("ops_setup")        || assigned("ops_tcpflags") ||
            assigned("ops_icmptypes")    || assigned("ops_uid") ||
            assigned("ops_gid")          || assigned("ops_frag") ||
            assigned("ops_tcpoptions"))
        {	
            // An options element is written when any single options key is assigned, so one uid
            // alone is enough to produce it.
            doIndent(stream, indent + 1);
            stream.print("<fw:options ");
            if (assigned("ops_frag") && getBoolVar("ops_frag")) {
                stream.print("frag=\"true\" ");
            }
            if (assigned("ops_keepstate")) {
                stream.print("keep-state=\"" + getStrVar("ops_keepstate", mappings) + "\" ");
            }
            if (assigned("ops_tcpoptions")) {
                stream.print("tcpoptions=\"" + getStrVar("ops_tcpoptions", mappings) + "\" ");
            }
            if (assigned("ops_established") && getBoolVar("ops_established")) {
                stream.print("established=\"true\" ");
            }
            if (assigned("ops_setup") && getBoolVar("ops_setup")) {
                stream.print("setup=\"true\" ");
            }
            if (assigned("ops_uid")) {
                stream.print("uid=\"" + getStrVar("ops_uid", mappings) + "\" ");
            }
            if (assigned("ops_gid")) {
                stream.print("gid=\"" + getStrVar("ops_gid", mappings) + "\" ");
            }
            // The element gets a body and a closing tag only when some list option exists.
            // Otherwise the attributes alone end in a self-closing tag.
            if (assigned("ops_tcpflags") || assigned("ops_ip") || 
                    assigned("ops_tcp") || assigned("ops_icmptypes")) 
            {
                stream.println(">");

                // Children are written grouped by kind, in the fixed order tcpflag, icmptype,
                // ipoption, tcpoption. Input that mixes the kinds comes back grouped, with the
                // order inside each kind kept.
                if (assigned("ops_tcpflags")) {
                    Vector tcpflags = getVectorVar("ops_tcpflags");
                    for (int a = 0; a != tcpflags.size(); a += 2) {
                        String flag   = (String)tcpflags.elementAt(a);
                        String absent = (String)tcpflags.elementAt(a + 1);
                        doIndent(stream, indent + 2);
                        // The flag name is resolved against the mappings, but the absent text is
                        // written as it was stored.
                        stream.println("<fw:tcpflag flag=\"" + expressionResolve(flag, mappings) + "\" absent=\"" + absent + "\"/>");
                    }
                }

                if (assigned("ops_icmptypes")) {
                    Vector icmptypes = getVectorVar("ops_icmptypes");
                    for (int a = 0; a != icmptypes.size(); a++) {
                        String type = (String)icmptypes.elementAt(a);
                        doIndent(stream, indent + 2);
                        stream.println("<fw:icmptype type=\"" + expressionResolve(type, mappings) + "\"/>");
                    }
                }

                if (assigned("ops_ip")) {
                    Vector ipoptions = getVectorVar("ops_ip");
                    for (int a = 0; a != ipoptions.size(); a += 2) {
                        String spec   = (String)ipoptions.elementAt(a);
                        String absent = (String)ipoptions.elementAt(a + 1);
                        doIndent(stream, indent + 2);
                        stream.println("<fw:ipoption spec=\"" + expressionResolve(spec, mappings) + "\" absent=\"" + absent + "\"/>");
                    }
                }

                if (assigned("ops_tcp")) {
                    Vector tcpoptions = getVectorVar("ops_tcp");
                    for (int a = 0; a != tcpoptions.size(); a += 2) {
                        String spec   = (String)tcpoptions.elementAt(a);
                        String absent = (String)tcpoptions.elementAt(a + 1);
                        doIndent(stream, indent + 2);
                        stream.println("<fw:tcpoption spec=\"" + expressionResolve(spec, mappings) + "\" absent=\"" + absent + "\"/>");
                    }
                }

                doIndent(stream, indent + 1);
                stream.println("</fw:options>");
            } else {
                stream.println("/>");
            }
        }
	
        /*
         * Firewall Interface
         */
        if (assigned("direction") || assigned("via_intf") || assigned("xmit_intf") || assigned("recv_intf")) {
            // An interface element is written when any one of direction, via, xmit or recv is
            // assigned.
            doIndent(stream, indent + 1);
            stream.print("<fw:interface ");
            if (assigned("direction")) {
                switch (getIntVar("direction")) {
                    case DIR_IN:
                        stream.print("direction=\"in\" ");
                        break;
      
                    case DIR_OUT:
                        stream.print("direction=\"out\" ");
                        break;
      
                    default:
                        break;
                  }
            }
            if (assigned("via_intf")) {
                stream.print("via=\"" + getStrVar("via_intf", mappings) + "\" ");
            }
            if (assigned("xmit_intf")) {
                stream.print("xmit=\"" + getStrVar("xmit_intf", mappings) + "\" ");
            }
            if (assigned("recv_intf")) {
                stream.print("recv=\"" + getStrVar("recv_intf", mappings) + "\" ");
            }
            stream.println("/>");
        }
	
        // The closing tag uses the same indent as the opening tag, and the child elements sit one
        // level deeper.
        doIndent(stream, indent);
        stream.println("</fw:Rule>");
    }
}
