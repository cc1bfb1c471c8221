/*
 * Holds one firewall rule as a set of string fields plus growable lists, and renders it as text.
 * Every string field starts as the literal "nil", which stands for "not set"; each isXEmpty method
 * compares its field against that literal, while the list checks test for size zero instead. A
 * caller fills the rule through the setters and add methods in any order, and printRule or
 * getRuleAsString then read the same fields, emitting only those whose empty check returns false.
 * The two renderers differ: printRule writes to standard output and covers every option field,
 * while getRuleAsString returns a string whose only option lines are the TCP flags.
 */
package jalmeto.simulator.firewall;

import java.util.Vector;

import jalmeto.simulator.firewall.options.Ipoption;
import jalmeto.simulator.firewall.options.Tcpflag;
import jalmeto.simulator.firewall.options.Tcpoption;

/**
 * Mutable holder with no validation: setters store whatever they receive, and nothing ties fields
 * together, so a port list may be filled with no protocol set, or a mask with no address.
 */
public class Rule {

    /**
     * Every string field uses "nil" as its unset marker, so calling a setter with the text "nil"
     * makes that field read as empty again and the renderers skip it.
     */
    private String ruleID = "nil";
    /**
     * Kept as text and never parsed as a number; it is only tested against "nil" and echoed by the
     * renderers. There is no getter, so outside this class it is visible only through printRule
     * and getRuleAsString.
     */
    private String probability = "nil";
    private String desc = "nil";
    /**
     * Printed by both renderers without any empty check, so it is the one action field shown even
     * while still "nil".
     */
    private String action_perform = "nil";
    private String action_code = "nil";
    /**
     * Action port, address, pipe, queue and number are plain strings with no format check; each
     * appears only when its own isXEmpty check is false.
     */
    private String action_port = "nil";
    private String action_ipaddr = "nil";
    private String action_pipe_num = "nil";
    private String action_queue_num = "nil";
    private String action_number = "nil";
    private String protocol_name = "nil";
    /**
     * Source fields are independent of one another; setting src_mask without src_address is
     * accepted and renders just the mask line.
     */
    private String src_type = "nil";
    private String src_address = "nil";
    private String src_mask = "nil";
    /**
     * Compared only against "nil", so any other text, including "false", counts as set and is
     * printed.
     */
    private String src_negate = "nil";
    /**
     * Vector(1, 1) starts with room for one element and grows by one slot each time it fills, so
     * adding n ports grows it n-1 times; entries keep insertion order, which is the order both
     * renderers print.
     */
    private Vector src_ports = new Vector(1, 1);
    private String dst_type = "nil";
    private String dst_address = "nil";
    private String dst_mask = "nil";
    private String dst_negate = "nil";
    /**
     * Same layout as src_ports; addDst_port only accepts String, so the (String) casts in the
     * renderers hold for entries added that way.
     */
    private Vector dst_ports = new Vector(1, 1);
    private String interface_direction = "nil";
    private String interface_via = "nil";
    private String interface_xmit = "nil";
    private String interface_recv = "nil";
    /**
     * Option values are stored as text; a value such as "false" is still shown, because only "nil"
     * means absent.
     */
    private String options_keep_state = "nil";
    private String options_frag = "nil";
    private String options_established = "nil";
    private String options_setup = "nil";
    private String options_uid = "nil";
    private String options_gid = "nil";
    /**
     * Holds ICMP type strings appended by addOptions_icmptype_type; printRule lists them but
     * getRuleAsString does not.
     */
    private Vector options_icmptype_type = new Vector(1, 1);
    /**
     * Raw Vector of Tcpflag objects; both renderers cast each element to Tcpflag, so anything else
     * placed in it through the reference returned by getOptions_tcpflag would throw
     * ClassCastException when printed.
     */
    private Vector options_tcpflag = new Vector(1, 1);
    private Vector options_ipoption = new Vector(1, 1);
    /**
     * Filled by addOptions_tcpoption and read only by printRule, which casts each element to
     * Tcpoption; options_ipoption works the same way with Ipoption.
     */
    private Vector options_tcpoption = new Vector(1, 1);

    /**
     * Leaves every field at "nil" and every list empty, so a fresh rule prints only the ID and
     * action lines plus the fixed Interface and Options headers.
     */
    public Rule() {
    }
    //rule id  

    public void setRuleID(String id) {
        // No check is made; a null ID is printed as "null" by the renderers, since string
        // concatenation turns null into that text.
        ruleID = id;
    }

    public String getRuleID() {
        return ruleID;
    }
    //rule fired probability

    public void setProbability(String prob) {
        // Storing null here would make isProbabilityEmpty throw NullPointerException, because it
        // calls equals on the field; the same holds for every string setter paired with an
        // isXEmpty check.
        probability = prob;
    }
    //rule description

    public void setDesc(String des) {
        desc = des;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isProbabilityEmpty() {
        // Exact, case-sensitive match, so "NIL" or " nil" count as set and would be printed.
        if (probability.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDescEmpty() {
        if (desc.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }
    //rule's action_perform tags

    public void setAction_perform(String act_per) {
        // Never checked against "nil"; both renderers print the action unconditionally, so an
        // unset rule shows "nil" as its action.
        action_perform = act_per;
    }

    public String getAction_perform() {
        return action_perform;
    }

    public void setAction_code(String code) {
        action_code = code;
    }

    public String getAction_code() {
        return action_code;
    }

    public void setAction_port(String p) {
        action_port = p;
    }

    public String getAction_port() {
        return action_port;
    }

    public void setAction_ipaddr(String addr) {
        action_ipaddr = addr;
    }

    public String getAction_ipaddr() {
        return action_ipaddr;
    }

    public void setAction_pipe_num(String pip_num) {
        action_pipe_num = pip_num;
    }

    public String getAction_pipe_num() {
        return action_pipe_num;
    }

    public void setAction_queue_num(String queu) {
        action_queue_num = queu;
    }

    public String getAction_queue_num() {
        return action_queue_num;
    }

    public void setAction_number(String num) {
        action_number = num;
    }

    public String getAction_number() {
        return action_number;
    }

    public boolean isAction_codeEmpty() {
        if (action_code.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAction_portEmpty() {
        if (action_port.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAction_ipaddrEmpty() {
        if (action_ipaddr.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAction_pipe_numEmpty() {
        if (action_pipe_num.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAction_queue_numEmpty() {
        if (action_queue_num.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAction_numberEmpty() {
        if (action_number.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }
    //protocol name

    public void setProtocol_name(String name) {
        protocol_name = name;
    }

    public String getProtocol_name() {
        return protocol_name;
    }

    /**
     * Decides whether the protocol line appears in either rendering.
     */
    public boolean isProtocol_nameEmpty() {
        if (protocol_name.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }
    //rule's source tags

    public void setSrc_type(String s_type) {
        src_type = s_type;
    }

    public String getSrc_type() {
        return src_type;
    }

    public void setSrc_address(String addr) {
        src_address = addr;
    }

    public String getSrc_address() {
        return src_address;
    }

    public void setSrc_mask(String mask) {
        src_mask = mask;
    }

    public String getSrc_mask() {
        return src_mask;
    }

    public void setSrc_negate(String neg) {
        src_negate = neg;
    }

    public String getSrc_negate() {
        return src_negate;
    }

    public void addSrc_port(String port) {
        // Duplicates are kept: adding the same port twice lists it twice in the output.
        src_ports.add(port);
    }

    /**
     * Returns the internal Vector itself, not a copy, so a caller that adds or removes entries
     * changes this rule and what the renderers print.
     */
    public Vector getSrc_ports() {
        return src_ports;
    }

    public boolean isSrc_typeEmpty() {
        if (src_type.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSrc_addressEmpty() {
        if (src_address.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSrc_maskEmpty() {
        if (src_mask.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSrc_negateEmpty() {
        if (src_negate.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSrc_portsEmpty() {
        // Lists use size rather than the "nil" marker, since they start empty instead of holding a
        // sentinel.
        if (src_ports.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    //rule's dest tags

    public void setDst_type(String D_type) {
        dst_type = D_type;
    }

    public String getDst_type() {
        return dst_type;
    }

    public void setDst_address(String dst_addr) {
        dst_address = dst_addr;
    }

    public String getDst_address() {
        return dst_address;
    }

    public void setDst_mask(String dst_msk) {
        dst_mask = dst_msk;
    }

    public String getDst_mask() {
        return dst_mask;
    }

    public void setDst_negate(String dst_neg) {
        dst_negate = dst_neg;
    }

    public String getDst_negate() {
        return dst_negate;
    }

    public void addDst_port(String dst_p) {
        dst_ports.add(dst_p);
    }

    /**
     * Like getSrc_ports, hands out the live list rather than a copy.
     */
    public Vector getDst_ports() {
        return dst_ports;
    }

    public boolean isDst_typeEmpty() {
        if (dst_type.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDst_addressEmpty() {
        if (dst_address.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDst_maskEmpty() {
        if (dst_mask.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDst_negateEmpty() {
        if (dst_negate.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDst_portsEmpty() {
        if (dst_ports.size() == 0) {
            return true;
        } else {
            return false;
        }
    }


//rule's options tags

    public void setOptions_keep_state(String keep) {
        options_keep_state = keep;
    }

    public String getOptions_keep_state() {
        return options_keep_state;
    }

    public void setOptions_frag(String o_frag) {
        options_frag = o_frag;
    }

    public String getOptions_frag() {
        return options_frag;
    }

    public void setOptions_established(String established) {
        options_established = established;
    }

    public String getOptions_established() {
        return options_established;
    }

    public void setOptions_setup(String setup) {
        options_setup = setup;
    }

    public String getOptions_setup() {
        return options_setup;
    }

    public void setOptions_uid(String uid) {
        options_uid = uid;
    }

    public String getOptions_uid() {
        return options_uid;
    }

    public void setOptions_gid(String gid) {
        options_gid = gid;
    }

    public String getOptions_gid() {
        return options_gid;
    }

    /**
     * Each call appends; there is no getter for this list, so its contents are read only by
     * printRule.
     */
    public void addOptions_icmptype_type(String icmptype) {
        options_icmptype_type.add(icmptype);
    }

    /**
     * Stores the given reference, so any later change to that Tcpflag object is seen when the rule
     * is rendered.
     */
    public void addOptions_tcpflag(Tcpflag tcpflag) {
        this.options_tcpflag.add(tcpflag);
    }
   
    public void addOptions_tcpoption(Tcpoption tcpoption) {
        this.options_tcpoption.add(tcpoption);
    }

    public void addOptions_ipoption(Ipoption ipoption) {
        this.options_ipoption.add(ipoption);
    }

    /**
     * Live list again; both renderers cast its elements to Tcpflag when reading them.
     */
    public Vector getOptions_tcpflag() {
        return options_tcpflag;
    }

    /**
     * No tcpoption getter exists, so this check and printRule are the only readers of that list.
     */
    public boolean isOptions_tcpoptionEmpty() {
        if (options_tcpoption.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_tcpflagEmpty() {
        if (options_tcpflag.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_ipoptionEmpty() {
        if (options_ipoption.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_icmptype_typeEmpty() {
        if (options_icmptype_type.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    
    public boolean isOptions_keep_stateEmpty() {
        if (options_keep_state.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_fragEmpty() {
        if (options_frag.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_establishedEmpty() {
        if (options_established.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_setupEmpty() {
        if (options_setup.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_uidEmpty() {
        if (options_uid.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOptions_gidEmpty() {
        if (options_gid.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }
    //rule's interface tags

    public void setInterface_direction(String in) {
        // Shown by printRule under the Interface header and by getRuleAsString with an "Interface
        // direction" label.
        interface_direction = in;
    }

    public String getInterface_direction() {
        return interface_direction;
    }

    public void setInterface_via(String via) {
        interface_via = via;
    }

    public String getInterface_via() {
        return interface_via;
    }

    public void setInterface_xmit(String xmit) {
        interface_xmit = xmit;
    }

    public String getInterface_xmit() {
        return interface_xmit;
    }

    public void setInterface_recv(String recv) {
        interface_recv = recv;
    }

    public String getInterface_recv() {
        return interface_recv;
    }

    public boolean isInterface_directionEmpty() {
        if (interface_direction.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInterface_viaEmpty() {
        if (interface_via.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInterface_xmitEmpty() {
        if (interface_xmit.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isInterface_recvEmpty() {
        if (interface_recv.equals("nil")) {
            return true;
        } else {
            return false;
        }
    }

//print rule
    public void printRule() {
        //1.ID****************************************************************
        System.out.println("RuleID  : " + ruleID);
        //2. Action_perform************************************************************
        System.out.println("Action :" + action_perform);
        // Description and probability come right after the first action line and before the
        // tab-indented Action block, which repeats action_perform.
        if (!isDescEmpty()) {
            System.out.println("Description: " + desc);
        }
        if (!isProbabilityEmpty()) {
            System.out.println("Probability: " + probability);
        }
        // The leading \n leaves a blank line before the block, and each detail below is indented
        // with a tab under it.
        System.out.println("\nAction \n" + "\tperform  : " + action_perform);

        //a. action code *******************************************************
        if (!isAction_codeEmpty()) {
            System.out.println("\tcode     : " + action_code);
        }
        //b.action_port********************************************************
        if (!isAction_portEmpty()) {
            System.out.println("\tport     : " + action_port);
        }
        //c.action addres *****************************************************
        if (!isAction_ipaddrEmpty()) {
            System.out.println("\tipaddress: " + action_ipaddr);
        }

        //d. action_pipe_num ***************************************************
        if (!isAction_pipe_numEmpty()) {
            System.out.println("\tpipe num : " + action_pipe_num);
        }
        //e.action_queue ********************************************************
        if (!isAction_queue_numEmpty()) {
            System.out.println("\tqueue    : " + action_queue_num);
        }
        //f. action number ******************************************************
        if (!isAction_numberEmpty()) {
            System.out.println("\tnumber   : " + action_number);
        }

        //3. protocl name*******************************************************
        if (!isProtocol_nameEmpty()) {
            System.out.println("Protocol type    : " + protocol_name);
        }
        //4.src_type******************************************************
        if (!isSrc_typeEmpty()) {
            System.out.println("Source \n" + "\ttype     : " + src_type);
        }
        //5.src_address*****************************************************************
        if (!isSrc_addressEmpty()) {
            System.out.println("\taddress  : " + src_address);
        }
//6.src_mask*******************************************************************
        if (!isSrc_maskEmpty()) {
            System.out.println("\tmask     : " + src_mask);
        }
        //7.src_negate*******************************************************************************
        if (!isSrc_negateEmpty()) {
            System.out.println("\tnegate   : " + src_negate);
        }

        //8.src_ports **************************************************************************
        if (!isSrc_portsEmpty()) {
            // Uses print, not println, so the line stays open; each port is followed by a comma,
            // so ports "80" and "443" come out as "\tports    : 80,443," with a trailing comma and
            // no newline.
            System.out.print("\tports    : ");
            for (int i = 0; i < src_ports.size(); i++) {
                System.out.print((String) src_ports.elementAt(i) + ",");
            }
        }
        //9.dst_type***************************************************************************
        if (!isDst_typeEmpty()) {
            // The leading \n ends the line that the source ports loop may have left open.
            System.out.println("\nDestination \n" + "\ttype     : " + dst_type);

        }
        //10. dst_address***********************************************************************************
        if (!isDst_addressEmpty()) {
            System.out.println("\taddress  : " + dst_address);

        }
        //11.dst_mask**************************************************************************
        if (!isDst_maskEmpty()) {
            System.out.println("\tmask     : " + dst_mask);
        }

        //12.dst_nagate**************************************************************************
        if (!isDst_negateEmpty()) {
            System.out.println("\tnegate   : " + dst_negate);
        }

        //13.dst_ports************************************************************************
        if (!isDst_portsEmpty()) {
            System.out.print("\tports    : ");
            // Same trailing-comma format as the source ports, again leaving the line open for the
            // next println.
            for (int i = 0; i < dst_ports.size(); i++) {
                System.out.print((String) dst_ports.elementAt(i) + ",");
            }
        }
        // 14.interface  ****************************************************************************
        System.out.println("\nInterface");
        // The Interface header above prints even when all four interface fields are unset; the
        // direction line carries its own leading \n, giving a blank line after the header.
        if (!isInterface_directionEmpty()) {
            System.out.println("\n\tdirection: " + interface_direction);
      }
        if (!isInterface_viaEmpty()) {
            System.out.println("\tvia      : " + interface_via);
        }
        if (!isInterface_xmitEmpty()) {
            System.out.println("\txmit     : " + interface_xmit);
        }
        if (!isInterface_recvEmpty()) {
            System.out.println("\trecv     : " + interface_recv);
        }
        //15. options*******************************************************************************
        System.out.println("Options");
        //a.options keep-state
        if (!isOptions_keep_stateEmpty()) {
            // Keep-state through gid each print only when set, in a fixed order that does not
            // depend on the order the setters were called.
            System.out.println("\tkeep-state: " + options_keep_state);
        }
        //b. frag
        if (!isOptions_fragEmpty()) {
            System.out.println("\tfrag     : " + options_frag);
        }
        //c. established
        if (!isOptions_establishedEmpty()) {
            System.out.println("\testablished: " + options_established);
        }
        //d. setup
        if (!isOptions_setupEmpty()) {
            System.out.println("\tsetup    : " + options_setup);
        }
        //e. uid
        if (!isOptions_uidEmpty()) {
            System.out.println("\tuid      : " + options_uid);
        }
        //f. gid
        if (!isOptions_gidEmpty()) {
            System.out.println("\tgid      : " + options_gid);
        }
        // g. icmptype
        if (!isOptions_icmptype_typeEmpty()) {
            System.out.print("\ticmptype : ");
            // Same trailing-comma format as the ports; the println of "\n" then ends the open line
            // and adds one blank line.
            for (int i = 0; i < options_icmptype_type.size(); i++) {
                System.out.print((String) options_icmptype_type.elementAt(i) + ",");
            }
            System.out.println("\n");
        }
        // h.tcpoption
        if (!isOptions_tcpoptionEmpty()) {

            for (int i = 0; i < options_tcpoption.size(); i++) {
                // One line per Tcpoption, pairing its spec with its absent value as returned by
                // those getters; the cast assumes every element is a Tcpoption.
                System.out.println("\ttcpoption spec: " + ((Tcpoption) options_tcpoption.elementAt(i)).getTcpoption_spec() + " .. tcpoption absent: " + ((Tcpoption) options_tcpoption.elementAt(i)).getTcpoption_absent());
            }

        }

        // h.ipoption
        if (!isOptions_ipoptionEmpty()) {

            for (int i = 0; i < options_ipoption.size(); i++) {
                // Same pattern for Ipoption entries, one line each, in insertion order.
                System.out.println("\tipoption spec: " + ((Ipoption) options_ipoption.elementAt(i)).getIpoption_spec() + " .. ipoption absent: " + ((Ipoption) options_ipoption.elementAt(i)).getIpoption_absent());
            }

        }
        //i. tcpflag
        if (!isOptions_tcpflagEmpty()) {
            for (int i = 0; i < options_tcpflag.size(); i++) {
                // One line per flag, showing the flag and its absent value; getRuleAsString uses
                // the same wording for these entries.
                System.out.println("\ttcpflag flag: " + ((Tcpflag) options_tcpflag.elementAt(i)).getTcpflag_flag() + " .. tcpflag absent: " + ((Tcpflag) options_tcpflag.elementAt(i)).getTcpflag_absent());
            }
        }
        // Closes every rule with a separator line so output from consecutive printRule calls stays
        // visually apart.
        System.out.println("\n***************************************************************");
    }

// builds a printable text description of the rule
    public String getRuleAsString() {

        // Starts with the ID and action, which are always included, and uses three-space indents
        // where printRule uses tabs.
        String rulePrintedString = "RuleID: " + ruleID;
        rulePrintedString += "\nAction: " + action_perform;
           // Description and probability follow the action directly, in the same order printRule
           // uses.
           if (!isDescEmpty())
            {
              rulePrintedString +="\nDescription: "+desc;
        }
        if (!isProbabilityEmpty())
        {
             rulePrintedString += "\nProbability: "+probability;
        }
        //a. action code *******************************************************
        if (!isAction_codeEmpty()) {
            // Unlike printRule there is no separate Action heading; the action details sit
            // indented under the "Action:" line.
            rulePrintedString += "\n   code     : " + action_code;
        }
        //b.action_port********************************************************
        if (!isAction_portEmpty()) {
            rulePrintedString += "\n   port     : " + action_port;
        }
        //c.action addres *****************************************************
        if (!isAction_ipaddrEmpty()) {
            rulePrintedString += "\n   ipaddress: " + action_ipaddr;
        }

        //d. action_pipe_num ***************************************************
        if (!isAction_pipe_numEmpty()) {
            rulePrintedString += "\n   pipe num : " + action_pipe_num;
        }
        //e.action_queue ********************************************************
        if (!isAction_queue_numEmpty()) {
            rulePrintedString += "\n   queue    : " + action_queue_num;
        }
        //f. action number ******************************************************
        if (!isAction_numberEmpty()) {
            rulePrintedString += "\n   number   : " + action_number;
        }

        //3. protocl name*******************************************************
        if (!isProtocol_nameEmpty()) {
            rulePrintedString += "\nProtocol type: " + protocol_name;
        }
       //4.src_type******************************************************
        if (!isSrc_typeEmpty()) {
            // The Source heading appears only together with a set src_type; if only the address is
            // set, its indented line follows with no heading.
            rulePrintedString += "\nSource \n   type     : " + src_type;
        }
        //5.src_address*****************************************************************
        if (!isSrc_addressEmpty()) {
            rulePrintedString += "\n   address  : " + src_address;
        }
//6.src_mask*******************************************************************
        if (!isSrc_maskEmpty()) {
            rulePrintedString += "\n   mask     : " + src_mask;
        }
        //7.src_negate*******************************************************************************
        if (!isSrc_negateEmpty()) {
            rulePrintedString += "\n   negate   : " + src_negate;
        }
        //8.src_ports **************************************************************************
        if (!isSrc_portsEmpty()) {
            // Ports also get a trailing comma: "80" and "443" give "   ports    : 80,443,"; since
            // every later addition starts with \n, the next field still lands on its own line.
            rulePrintedString += "\n   ports    : ";
            for (int i = 0; i < src_ports.size(); i++) {
                rulePrintedString += (String) src_ports.elementAt(i) + ",";
            }
        }

        //9.dst_type***************************************************************************
        if (!isDst_typeEmpty()) {
            rulePrintedString += "\nDestination \n   type     : " + dst_type;
        }
        //10. dst_address***********************************************************************************
        if (!isDst_addressEmpty()) {
            rulePrintedString += "\n   address  : " + dst_address;

        }
        //11.dst_mask**************************************************************************
        if (!isDst_maskEmpty()) {
            rulePrintedString += "\n   mask     : " + dst_mask;
        }

        //12.dst_nagate**************************************************************************
        if (!isDst_negateEmpty()) {
            rulePrintedString += "\n   negate   : " + dst_negate;
        }

        //dst_ports************************************************************************
        if (!isDst_portsEmpty()) {
            rulePrintedString += "\n   ports    : ";
            for (int i = 0; i < dst_ports.size(); i++) {
                rulePrintedString += (String) dst_ports.elementAt(i) + ",";
            }
        }
        //interface  ****************************************************************************
        if (!isInterface_directionEmpty()) {
            // Interface fields become labelled lines with no heading, unlike printRule's Interface
            // block.
            rulePrintedString += "\nInterface direction: " + interface_direction;

        }
        if (!isInterface_viaEmpty()) {
            rulePrintedString += "\nInterface via      : " + interface_via;
        }
        if (!isInterface_xmitEmpty()) {
            rulePrintedString += "\nInterface xmit     : " + interface_xmit;
        }
        if (!isInterface_recvEmpty()) {
            rulePrintedString += "\nInterface recv     : " + interface_recv;
        }
        // Ends the text with a newline before the flags; the flag entries that follow have no \n
        // between them, so several flags share this one line.
        rulePrintedString += "\n";

        // The only option included in this string; keep-state, frag, established, setup, uid, gid,
        // ICMP types, TCP options and IP options appear only in printRule.
        if (!isOptions_tcpflagEmpty()) {
            for (int i = 0; i < options_tcpflag.size(); i++) {
                rulePrintedString += "   tcpflag flag: " + ((Tcpflag) options_tcpflag.elementAt(i)).getTcpflag_flag() + " .. tcpflag absent: " + ((Tcpflag) options_tcpflag.elementAt(i)).getTcpflag_absent();
            }
        }
        // With no fields set the result is "RuleID: nil\nAction: nil\n", ending in the newline
        // added before the flag section.
        return rulePrintedString;
    }

}
