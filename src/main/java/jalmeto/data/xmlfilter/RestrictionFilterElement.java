package jalmeto.data.xmlfilter;

import java.io.PrintStream;
import java.util.HashMap;

import org.xml.sax.Attributes;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.Service;

/**
 * An element that writes a Restriction record each time it matches inside an ANY group.
 */
public class RestrictionFilterElement extends FilterElement
{
    /* Reason to output filter match */
    private String reason;
    
    /* Do output to XML? If no, don't even bother with the attributes 
     * part. */
    private boolean outputXML = true;
    
    /** Create an filter element with the mentioned match details */
    public RestrictionFilterElement(FilterGroup parentGroup, String elemName, String attributeName, String matchValue, boolean negatedMatch)
    {
        super(parentGroup, elemName, attributeName, matchValue, negatedMatch);
    }

    /** Set if we should do any XML output. */
    public void setDoXMLOutput(boolean outputXML)
    {
        this.outputXML = outputXML;
    }
    
    /** Sets the reason attached to this filter being activated */
    public void setReason(String reason)
    {
        this.reason = reason;
    }

    /** Overriden function that evaluates, then outputs and dumps any results */
    public boolean evaluate(Attributes attributes)
    {
        boolean satisfied = super.evaluate(attributes);
        // Output happens on every satisfied evaluation, not once per group round.
        if (satisfied && parentGroup.getType() == FilterGroup.ANY)
            doOutput();

        return satisfied;
    }

    /**
     * Performs output to specified printstream. The location specified will be
     * written to so, and also the relevant NetworkElement will be printed out
     * to this stream afterwards, together with enclosed details (if specified).
     */
    private void doOutput()
    {
        RestrictionFilter parentFilter = (RestrictionFilter) parentGroup.getParentFilter();
        PrintStream out = parentFilter.getOutput();
        Service service = parentFilter.getService();

        out.print("<Restriction " + parentFilter.currentPos());
        if (attributeName != null)
            out.print(" attribute=\"" + attributeName + "\"");
        if (value != null)
            out.print(" value=\"" + value + "\"");
        if (negate == true)
            out.print(" missing=\"true\"");
        if (reason != null && reason.length() > 0)
            out.print(" reason=\"" + reason + "\"");

        // The body form is written only when both the filter and this element allow it. Otherwise
        // the tag self-closes.
        if (parentFilter.doXMLTrace() && outputXML)
        {
            NetworkElement missingElem;
            missingElem = service.parsePath(parentFilter.position());

            out.println(">\n");

            if (missingElem != null)
            {
				// Mappings from the variable-break element go in first. The element's own mappings
				// are then put over them, so its own entries win on a shared key.
				HashMap parentMappings = OutputXMLFilter.rejoinVariableBreak(parentFilter.position(), service);
				if (parentMappings != null)
					parentMappings.putAll(missingElem.getParentMappings());
				else
                	parentMappings = missingElem.getParentMappings();
                missingElem.toXML(out, 1, true, parentMappings);
            }

            out.println("\n</Restriction>\n");
        }
        else
            out.println("/>\n");
    }
}
