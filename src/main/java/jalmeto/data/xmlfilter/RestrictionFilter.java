package jalmeto.data.xmlfilter;

import java.io.InputStream;
import java.io.PrintStream;

import jalmeto.data.services.Service;

/**
 * A filter whose groups and elements write Restriction records for matches.
 */
public class RestrictionFilter extends Filter
{
    /** Relating service, if any */
    private Service service;

    /** Set if we are also to produce an accompanying XML extract */
    private boolean xmlTracerOutput;

    /** Return if we are to output XML Trace data */
    public boolean doXMLTrace()
    {
        return xmlTracerOutput;
    }

    /** Set if we are to output XML Trace data */
    public void setDoXMLTrace(boolean xmlTracerOutput)
    {
        this.xmlTracerOutput = xmlTracerOutput;
    }

    /** Process a filter */
    public boolean processFilter(InputStream inStream, PrintStream outStream, Service service)
    {
        // The service is stored before parsing so that output during callbacks can resolve paths.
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
        return new RestrictionFilterGroup(this, parentGroup, root, type);
    }

    /** Make a filter group of the desired type */
    public FilterGroup makeFilterGroup(FilterGroup parentGroup, int type) 
    {
        return new RestrictionFilterGroup(this, parentGroup, type);
    }
    
    /** Make a filter element of the desired type */
    public FilterElement makeFilterElement(FilterGroup parentGroup, String elemName, String attributeName, String matchValue, boolean negatedMatch)
    {
        // Unlike OutputXMLFilter, elements are also the subclass, so single elements can report.
        return new RestrictionFilterElement(parentGroup, elemName, attributeName, matchValue, negatedMatch);
    }
}
