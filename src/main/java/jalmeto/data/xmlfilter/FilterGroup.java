package jalmeto.data.xmlfilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * A node in a filter's condition tree. It holds filter elements and member groups keyed by
 * document path, counts matches while the parser is inside the group, and decides on exit whether
 * its AND, OR or ANY condition holds.
 */
public class FilterGroup
{
    /**
     * <code>ANY</code> is a link identifier which corresponds to a group of
     * elements for which any elements matching will satisfy the group.
     * 
     * @see #AND
     * @see #OR
     */
    final public static int ANY = 0;

    /**
     * <code>OR</code> is a link identifier which corresponds to an `OR'
     * relationship between elements or groups of elements.
     * 
     * @see #ANY
     * @see #AND
     */
    final public static int OR = 1;

    /**
     * <code>AND</code> is a link identifier which corresponds to an `AND'
     * relationship between elements or groups of elements.
     * 
     * @see #ANY
     * @see #OR
     */
    final public static int AND = 2;

    /**
     * This is the type of grouping that applies for the accumulated elements in
     * this group (one of {@link #OR} or {@link #AND} or {@link #ANY}).
     */
    private int type;

    /** Parent filter this group belongs to */
    protected Filter parentFilter;

    /**
     * Parent filter group this group belongs to (is a member of), <b>null</b>
     * indicates a top level group.
     */
    protected FilterGroup parentGroup;

    /** Element to base xml matching on */
    private String matchOn;

    /**
     * Root address of this group (all elements within this group will be under
     * this address).
     */
    private String rootAddress;

    /**
     * The number of member groups in this group that have been satisfied
     * during a group check.
     */
    private int matchedGroups;

    /**
     * The number of member groups in this group.
     */
    private int totalGroups;

    /**
     * Table of all filter elements that belong to this edge or group of edges.
     * Hashed according to parent element.
     */
    protected HashMap filterElements = new HashMap();

    /**
     * Table of currently active filter groups, hashed accordingly to parent
     * element.
     */
    protected HashMap activeGroups = new HashMap();

    /**
     * Table of elements and the minimum / maximum count that must be matched
     * for this element (or group) to be satisfied.
     */
    protected HashMap matchCounts = new HashMap();

    /**
     * Table of elements and the number of times that element has been found.
     */
    protected HashMap matchFounds = new HashMap();

    /** All unique groups processed during a group check. */
    private Set uniqueGroups = new HashSet();

    /** Construct the filter group, with a root address */
    public FilterGroup(Filter parentFilter, FilterGroup parentGroup, String rootAddress, int type)
    {
        this(parentFilter, parentGroup, type);
        this.rootAddress = rootAddress;
        // The match key is derived from the root address, so a group built with this constructor
        // is registered under that path by addFilterGroup.
        matchOn = Filter.locToPath(rootAddress);
    }

    /** Construct the filter group */
    public FilterGroup(Filter parentFilter, FilterGroup parentGroup, int type)
    {
        this.parentFilter = parentFilter;
        this.type = type;
        // With an empty root address, element names given to addFilterElement are used without a
        // prefix.
        rootAddress = "";
        matchOn = "";
        totalGroups = 0;
        matchedGroups = 0;
        this.parentGroup = parentGroup;
    }

    /**
     * Callback from the parser when it is at a certain level within document
     * structure. Check if any filter elements or filter groups need to be made
     * active.
     * 
     * @param path <code>String</code> path to current location in document
     * @param attributes <code>Attributes</code> list of current element's
     *        attributes
     */
    public void checkAtLevel(String path, Attributes attributes)
    {
        // Only filters registered under exactly this path react here. Elements count a hit and
        // groups become active.
        if (filterElements.containsKey(path))
        {
            Vector filters = (Vector) filterElements.get(path);
            FilterElement element;
            FilterGroup group;
            Integer foundCount;

            for (int i = 0; i != filters.size(); i++)
            {
                if (filters.elementAt(i) instanceof FilterElement)
                {
                    // This is an attribute element being activated here
                    element = (FilterElement) filters.elementAt(i);
                    if (element.evaluate(attributes))
                    {
                        // Hits are counted under the element's real name, which keeps any "[n]"
                        // suffix. That is the same key matchCounts uses. The first hit stores 1.
                        foundCount = (Integer) matchFounds.get(element.getRealName());
                        if (foundCount == null)
                            matchFounds.put(element.getRealName(), new Integer(1));
                        else
                            matchFounds.put(element.getRealName(), new Integer(foundCount.intValue() + 1));
                    }
                }
                else if (filters.elementAt(i) instanceof FilterGroup)
                {
                    // This is a group being activated here
                    group = (FilterGroup) filters.elementAt(i);
                    // The group stays active under this path until checkExitLevel is called with
                    // the same path.
                    getAllActiveGroupsForPath(path).add(group);
                }
            }
        }

        // We need to carry the callback down through all active groups in
        // this level
        Vector activeAtThisLevel;
        Map.Entry entry;
        // This runs after activation, so a group opened by this element also receives the callback
        // for the element that opened it.
        Iterator it = activeGroups.entrySet().iterator();
        while (it.hasNext())
        {
            entry = (Map.Entry) it.next();
            activeAtThisLevel = (Vector) entry.getValue();
            for (int i = 0; i != activeAtThisLevel.size(); i++)
            {
                ((FilterGroup) activeAtThisLevel.elementAt(i)).checkAtLevel(path, attributes);
            }
        }
    }

    /**
     * Callback from the parser when it is about to leave a certain level within
     * document structure. Check if any filter elements or filter groups need to
     * be made inactive (also check if any active groups are now satisfied).
     * 
     * @param path <code>String</code> path to current location in document
     */
    public void checkExitLevel(String path)
    {
        // We need to carry the callback down through all active groups in
        // this level
        FilterGroup group;
        Vector activeAtThisLevel;
        Map.Entry entry;
        // Active member groups see the exit first, so their own nested groups are settled before
        // they are evaluated below.
        Iterator it = activeGroups.entrySet().iterator();
        while (it.hasNext())
        {
            entry = (Map.Entry) it.next();
            activeAtThisLevel = (Vector) entry.getValue();
            for (int i = 0; i != activeAtThisLevel.size(); i++)
            {
                group = (FilterGroup) activeAtThisLevel.elementAt(i);
                group.checkExitLevel(path);
            }
        }

        if (activeGroups.containsKey(path))
        {
            FilterGroup filterGroup;

            // Removing through the iterator empties this path's list, so these groups get no
            // further callbacks. The empty list stays in the map.
            it = getAllActiveGroupsForPath(path).iterator();
            while (it.hasNext())
            {
                filterGroup = (FilterGroup) it.next();

                // If this group is of the "AND" type, count each satisfied
                // member group only once when evaluating our satisfied
                // status. For other types (ANY / OR), count satisfied
                // member groups every time. checkSatisfied runs on every exit, as it also clears
                // the member group's counters and active lists for its next occurrence.
                if (filterGroup.checkSatisfied() &&
                    ((getType() == FilterGroup.AND && !uniqueGroups.contains(filterGroup)) || (getType() != FilterGroup.AND)))
                {
                    uniqueGroups.add(filterGroup);
                    matchedGroups++;
                }

                // Kill the group from the active list
                it.remove();
            }
        }
    }

    /**
     * Check if this group is satisfied, for this group to be satisfied all
     * elements mentioned in the matchCounts table must have now been found the
     * required number of times that element mentions.
     * 
     * @return <code>boolean</code> true if this group has been satisfied,
     *         otherwise false
     */
    public boolean checkSatisfied()
    {
        boolean satisfied = false;
        boolean groupsSatisfied = true;
        boolean loosegroupsSatisfied = false;

        boolean mustBeLessThan;
        boolean mustBeMoreThan;
        boolean mustBeNotThis;
        boolean matchCountValue;

        int mustMatchCount;

        Integer matchedCount;

        Map.Entry entry;
        // Each count rule is a string: "n" means exactly n hits, "Ln" fewer than n, "Mn" more than
        // n, and "!" negates the rule. The L and M prefixes are case-insensitive. A count of 0
        // means at least one hit, and -1 means no hit at all.
        Iterator it = matchCounts.entrySet().iterator();

        while (it.hasNext())
        {
            entry = (Map.Entry) it.next();

            mustBeNotThis = false;
            mustBeLessThan = false;
            mustBeMoreThan = false;

            matchedCount = (Integer) matchFounds.get(entry.getKey());
            String str = (String) entry.getValue();

            if (str.startsWith("!"))
            {
                str = str.substring(1, str.length());
                mustBeNotThis = true;
            }
            else if (str.toUpperCase().startsWith("L"))
            {
                str = str.substring(1, str.length());
                mustBeLessThan = true;
            }
            else if (str.toUpperCase().startsWith("M"))
            {
                str = str.substring(1, str.length());
                mustBeMoreThan = true;
            }

            // A rule whose remainder is not an integer throws NumberFormatException.
            mustMatchCount = Integer.parseInt(str);
            // Examples: "L3" with 2 hits is true, "M3" with 2 hits is false, "-1" with no hits is
            // true, "!2" with 2 hits is false, and "0" with no hits is false.
            matchCountValue = ((matchedCount == null && mustMatchCount == -1)
                               || (matchedCount != null && (mustMatchCount == 0
                                                            || (!mustBeLessThan
                                                                && !mustBeMoreThan
                                                                && matchedCount.intValue() == mustMatchCount)
                                                            || (mustBeLessThan && matchedCount.intValue() < mustMatchCount)
                                                            || (mustBeMoreThan && matchedCount.intValue() > mustMatchCount))));

            // NOT condition reverses our match count condition for this element
            if (mustBeNotThis)
                matchCountValue = (matchCountValue ? false : true);

            groupsSatisfied = (groupsSatisfied & matchCountValue);
            loosegroupsSatisfied = (loosegroupsSatisfied | matchCountValue);
        }

        // Strict form: every member group added through addFilterGroup must also have been
        // matched.
        groupsSatisfied = (groupsSatisfied & (matchedGroups == totalGroups));
        loosegroupsSatisfied = (loosegroupsSatisfied | (matchedGroups > 0));

        // An AND group with no count rules and no matched member groups is never satisfied. OR and
        // ANY use the same loose test here.
        if ((type == FilterGroup.AND && (matchCounts.size() > 0 || matchedGroups > 0) && groupsSatisfied)
            || (type == FilterGroup.OR && loosegroupsSatisfied)
            || (type == FilterGroup.ANY && loosegroupsSatisfied))
            satisfied = true;

        // Each call ends one evaluation round, so the next entry into this group starts from zero.
        matchedGroups = 0;
        activeGroups.clear();
        uniqueGroups.clear();
        matchFounds.clear();

        return satisfied;
    }

    /**
     * Return the filter elements / filter groups that are hashed for this
     * parent element's name.
     */
    private Vector getAllFiltersForPath(String s)
    {
        // The list is created and stored on first use, so callers can always append to it.
        Vector matchElems = (Vector) filterElements.get(s);
        if (matchElems == null)
        {
            matchElems = new Vector();
            filterElements.put(s, matchElems);
        }

        return matchElems;
    }

    /**
     * Return the currently active groups beloning to this parent element (this
     * will indicate if the group has become currently active).
     */
    private Vector getAllActiveGroupsForPath(String s)
    {
        Vector activeElems = (Vector) activeGroups.get(s);
        if (activeElems == null)
        {
            activeElems = new Vector();
            activeGroups.put(s, activeElems);
        }

        return activeElems;
    }

    /** Return the parent filter that this group belongs to */
    public Filter getParentFilter()
    {
        return parentFilter;
    }

    /**
     * Return the parent group that this group belongs to (returns null for a
     * top level group).
     */
    public FilterGroup getParentGroup()
    {
        return parentGroup;
    }

    /** Return the match element for base XML matching on */
    public String getMatchOn()
    {
        return matchOn;
    }

    /** Sets the match element for base XML matching on */
    public void setMatchOn(String path)
    {
        matchOn = path;
    }

    /** Get the type of grouping used in this FilterGroup */
    public int getType()
    {
        return type;
    }

    /** Get a hashmap of the filter elements within this group */
    public HashMap getFilterElements()
    {
        return filterElements;
    }

    /**
     * Create and add a new filter element to this group.
     * 
     * @param elemName <code>String</code> name of element to add to this
     *        filtergroup
     * @return <code>FilterElement</code> the newly created element, or null
     *         if it could not be parsed
     */
    public FilterElement addFilterElement(String elemName)
    {
        FilterElement newElem;
        // With no "[n]" suffix the rule is "0", meaning at least one hit.
        String endPart = "", matchCount = "0";

        // Drop the leading character of a relative location
        if (rootAddress.endsWith(":"))
            elemName = elemName.substring(1, elemName.length());

        // Check for a trailing [n] at end of address
        int pos = elemName.indexOf("[");
        // Example: "Port[3]" gives name "Port", suffix "[3]" and rule "3". The first "[" starts
        // the suffix.
        if (elemName.endsWith("]") && pos > -1)
        {
            endPart = elemName.substring(pos, elemName.length());
            matchCount = elemName.substring(pos + 1, elemName.lastIndexOf("]"));
            elemName = elemName.substring(0, pos);

            // "[!]" becomes -1, which means the element must not appear. "[+]" becomes 0, which
            // means it must appear at least once.
            if (matchCount.equals("!"))
                matchCount = "-1";
            else if (matchCount.equals("+"))
                matchCount = "0";
        }

        // If parsing fails, nothing is registered and no count rule is added.
        newElem = FilterElement.parseFilterElement(this, rootAddress + elemName);
        if (newElem != null)
        {
            getAllFiltersForPath(newElem.getElementName()).addElement(newElem);
            newElem.setRealName(rootAddress + elemName + endPart);
            // The real name keeps the suffix, so the same address with different counts gives
            // separate rules.
            matchCounts.put(newElem.getRealName(), matchCount);

            return newElem;
        }

        return null;
    }

    /**
     * Create and add a new filter group to this group. This group's parent is
     * set to this group.
     * 
     * @param elemName <code>String</code> root xml address element of this
     *        filter group
     * @param groupType <code>int</code> type of grouping for the new group
     * @return <code>FilterGroup</code> newly created group
     */
    public FilterGroup addFilterGroup(String elemName, int groupType)
    {
        FilterGroup group = parentFilter.makeFilterGroup(this, elemName, groupType);
        // A trailing "/" is dropped so the key matches the path strings used for lookups in
        // checkAtLevel.
        if (group.getMatchOn().endsWith("/"))
            group.setMatchOn(group.getMatchOn().substring(0, group.getMatchOn().length() - 1));

        getAllFiltersForPath(group.getMatchOn()).addElement(group);
        // Every added member group raises the count that an AND group must match in full.
        this.totalGroups++;

        return group;
    }
}
