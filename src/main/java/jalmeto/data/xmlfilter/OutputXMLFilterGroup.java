package jalmeto.data.xmlfilter;

import java.io.PrintStream;
import java.util.HashMap;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.Service;

/**
 * A group that prints its network element when satisfied, but only once a reason has been set.
 */
public class OutputXMLFilterGroup extends FilterGroup
{
    /* Reason to output filter match */
    private String reason;

    /** Construct the filter group with a root address */
    public OutputXMLFilterGroup(Filter parentFilter, FilterGroup parentGroup, String rootAddress, int type)
    {
        super(parentFilter, parentGroup, rootAddress, type);
    }
    
    /** Construct the filter group */
    public OutputXMLFilterGroup(Filter parentFilter, FilterGroup parentGroup, int type)
    {
        super(parentFilter, parentGroup, type);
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

        // The base check runs first and resets the group's counters, whatever the output decision.
        groupMatch = super.checkSatisfied();
        if (groupMatch && reason != null)
        {
            // We can only print out location if this is inside a top-level
            // (null) parent OR ANY parent
            if ((parentGroup == null && getType() == FilterGroup.ANY) ||
                (parentGroup != null && parentGroup.getType() == FilterGroup.ANY))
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
        OutputXMLFilter parentFilter = (OutputXMLFilter) getParentFilter();
        PrintStream out = parentFilter.getOutput();
        Service service = parentFilter.getService();
        NetworkElement missingElem;

        // The element is looked up from the filter's current position. If none is found, nothing
        // is written.
        missingElem = service.parsePath(parentFilter.position());

        if (missingElem != null)
        {
            HashMap parentMappings;

            parentMappings = missingElem.getParentMappings();
            // Indent level 0, with the element's own parent mappings.
            missingElem.toXML(out, 0, true, parentMappings);
        }
    }
}
