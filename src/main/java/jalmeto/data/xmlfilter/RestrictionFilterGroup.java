package jalmeto.data.xmlfilter;

import java.io.PrintStream;
import java.util.HashMap;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.Service;

/**
 * A group that writes a Restriction record when satisfied and a reason has been set.
 */
public class RestrictionFilterGroup extends FilterGroup
{
    /** Reason to output filter match */
    private String reason;

    /* Do output to XML? If no, don't even bother with the attributes 
     * part. */
    private boolean outputXML = true;

    /** Construct the filter group, with a root address */
    public RestrictionFilterGroup(Filter parentFilter, FilterGroup parentGroup, String rootAddress, int type)
    {
        super(parentFilter, parentGroup, rootAddress, type);
    }
    
    /** Construct the filter group */
    public RestrictionFilterGroup(Filter parentFilter, FilterGroup parentGroup, int type)
    {
        super(parentFilter, parentGroup, type);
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

    /** Overriden method to check if we are then allowed to output. */
    public boolean checkSatisfied()
    {
        boolean groupMatch;

        // The base check runs first and resets the group's state before any output.
        groupMatch = super.checkSatisfied();
        if (groupMatch && reason != null)
        {
            // We can only print out location if this is inside a top-level
            // (null) parent OR ANY parent
            if ((parentGroup == null && getType() == FilterGroup.ANY)
                || (parentGroup != null && parentGroup.getType() == FilterGroup.ANY))
            {
                doOutput();
            }
        }

        return groupMatch;
    }

    /**
     * Performs output to specified printstream. The location specified will be
     * written to so, and also the relevant NetworkElement will be printed out
     * to this stream afterwards, together with enclosed details (if specified).
     */
    public void doOutput()
    {
        RestrictionFilter parentFilter = (RestrictionFilter) getParentFilter();
        PrintStream out = parentFilter.getOutput();
        Service service = parentFilter.getService();
        NetworkElement missingElem;

        out.print("<Restriction " + parentFilter.currentPos());
        // The reason must not be null here. checkSatisfied only calls this method after testing
        // for that.
        if (reason.length() > 0)
            out.print(" reason=\"" + reason + "\"");

        // The trace body is written only when both the filter and this group allow it.
        if (parentFilter.doXMLTrace() && outputXML)
        {
            // Get the XML Trace info for this group by finding its parent NetworkElement
            missingElem = service.parsePath(parentFilter.position());

            out.println(">\n");

            if (missingElem != null)
            {
				// The element's own mappings are put after the variable-break mappings, so they
				// take precedence on shared keys.
				HashMap parentMappings = OutputXMLFilter.rejoinVariableBreak(parentFilter.position(), service);
				if (parentMappings != null)
					parentMappings.putAll(missingElem.getParentMappings());
				else
                	parentMappings = missingElem.getParentMappings();
                missingElem.toXML(out, 1, true, parentMappings);
            }

            out.println("\n</Restriction>");
        }
        else
            out.println("/>\n");
    }
}
