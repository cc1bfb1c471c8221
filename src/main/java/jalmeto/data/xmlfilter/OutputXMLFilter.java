package jalmeto.data.xmlfilter;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;

import jalmeto.data.networks.NetworkElement;
import jalmeto.data.services.Service;

/**
 * A filter whose groups print the network element found at a satisfied position.
 */
public class OutputXMLFilter extends Filter
{
    /** Relating service, if any */
    private Service service;

    /** Process a filter */
    public boolean processFilter(InputStream inStream, PrintStream outStream, Service service)
    {
        // The service is stored before parsing so that groups can reach it through getService
        // during callbacks.
        this.service = service;
        return super.processFilter(inStream, outStream);
    }

    /** Return the service used for output */
    public Service getService()
    {
        return service;
    }

    /** Make a filter group of the desired type */
    public FilterGroup makeFilterGroup(FilterGroup parentGroup, String root, int type)
    {
        // Building the output-aware subclass is what makes the checkSatisfied override run for
        // every group.
        return new OutputXMLFilterGroup(this, parentGroup, root, type);
    }

    /** Make a filter group of the desired type */
    public FilterGroup makeFilterGroup(FilterGroup parentGroup, int type)
    {
        return new OutputXMLFilterGroup(this, parentGroup, type);
    }

    /** Make a filter element of the desired type */
    public FilterElement makeFilterElement(FilterGroup parentGroup, String elemName, String attributeName, String matchValue, boolean negatedMatch)
    {
        return new FilterElement(parentGroup, elemName, attributeName, matchValue, negatedMatch);
    }

	/**
	 * Utility function that will rejoin the mappings from the last and first
	 * element of a variable break, so that we may print out complete XML data.
	 */
	public static HashMap rejoinVariableBreak(String realName, Service ofService)
	{
		HashMap parentMappings = null;

		// Example: "A/Construct(x)/B" resolves "A/Construct(x)". Without the marker, or without a
		// "/" after it, the result is null.
		int pos = realName.indexOf("Construct(");
		if (pos > -1)
		{
			int nextPos = realName.indexOf('/', pos);
			if (nextPos > -1)
			{
				NetworkElement missingElem = ofService.parsePath(realName.substring(0, nextPos));
				// The result is null when the service cannot resolve the path.
				if (missingElem != null)
					parentMappings = missingElem.getParentMappings();
			}
		}

		return parentMappings;
	}
}
