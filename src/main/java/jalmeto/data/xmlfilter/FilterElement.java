package jalmeto.data.xmlfilter;

import org.xml.sax.Attributes;

import jalmeto.data.services.ServiceConstruct;

/**
 * One filter test: an element path, plus an optional attribute that must exist, be absent, equal
 * or differ from a value.
 */
public class FilterElement
{
  protected String attributeName,value;
  protected boolean negate;
  protected String elementName,realName;

  // Just a stapled-on parent backpointer for tracking
  // down the filters
  protected FilterGroup parentGroup;


  public FilterElement(FilterGroup parent,String elem,
                       String attrib,String val,boolean neg)
  {
    attributeName=attrib;
    value=val;
    negate=neg;
    elementName=elem;
    parentGroup=parent;
  }


  public static FilterElement parseFilterElement(FilterGroup parent,String elem)
  {
    // Only Filter constructs are parsed
    String type=ServiceConstruct.getConstructType(elem);
    // Only constructs of type "Filter" are turned into elements. Any other type returns null.
    if (type.equals("Filter")) {
      String real=elem;

      // Untag the element
      String expr=Filter.locToPath(elem);

      // The expression splits at '@', then '=', then '!'. "Net@!route=gw" gives path "Net",
      // attribute "route", value "gw", negated. Text before a '!' is dropped.
      String attrib=null,value=null;
      int idx;
      boolean negate=false;

      // Look for '@'...
      if ((idx=expr.indexOf("@"))!=-1) {
        attrib=expr.substring(idx+1,expr.length());
        expr=expr.substring(0,idx);
        // ...and then for '=' indicating a value...
        if ((idx=attrib.indexOf("="))!=-1) {
          value=attrib.substring(idx+1,attrib.length());
          attrib=attrib.substring(0,idx);
        }
        // ...and then for '!' negations
        if ((idx=attrib.indexOf("!"))!=-1) {
          negate=true;
          attrib=attrib.substring(idx+1,attrib.length());
        }
      }

      return parent.getParentFilter().
        makeFilterElement(parent,expr,attrib,value,negate);
    }
    return null;
  }


  /**
   * With no attribute, every element matches. A missing attribute fails any test with a value,
   * even a negated one. Without a value, negation turns "present" into "absent".
   */
  public boolean evaluate(Attributes atts)
  {
    String test=null;

    if (attributeName != null)
      test=atts.getValue(attributeName);

    // We're not testing attributes, but we're certain
    // this is a match
    if (attributeName==null) return true;

    // This tests for existance && !negate case
    if ((test != null)&&value==null&&!negate)
      return true;

    // This tests for non-existence && negate
    else if (test==null&&value==null&&negate)
      return true;

    // This tests for equality (both non-null)&&!negate case
    else if ((test != null)&&(value != null)&&test.equals(value)&&!negate)
      return true;

    // This tests for inequality (both non-null)&&negate case
    else if ((test != null)&&(value != null)&&!test.equals(value)&&negate)
      return true;

    // This is the final case which handles a mismatch
    else
      return false;
  }


  public String getElementName()
  {
    return elementName;
  }


  /**
   * The constructor leaves realName null until it is set here.
   */
  public void setRealName(String record)
  {
    realName=record;
  }


  public String getRealName()
  {
    return realName;
  }
}
