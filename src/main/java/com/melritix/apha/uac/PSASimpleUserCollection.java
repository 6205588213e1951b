/*
 * Keeps simple user views in a map keyed by string, built from a PSAUserAccountCollection or
 * copied from another collection. It can emit them as JSON sorted by key or filter them by access
 * type. Each entry is a PSASimpleUser or its PSAExtendedUser subclass.
 */
package com.melritix.apha.uac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSASimpleUserCollection
{
    public HashMap<String, PSASimpleUser>     Items = new HashMap<>();

    public PSASimpleUserCollection()
        { }

    public PSASimpleUserCollection(PSASimpleUserCollection src)
        { CopyFrom(src); }

    public PSASimpleUserCollection(PSAUserAccountCollection src, Boolean includeCoverage)
        { CopyFrom(src, includeCoverage); }

    public void CopyFrom(PSAUserAccountCollection src, Boolean includeCoverage)
    {
        Clear();
        if (src != null)
        {
            for (String cKey : src.Items.keySet())
            {
                // When includeCoverage is true every entry becomes a PSAExtendedUser. Keys are
                // carried over unchanged from the source map.
                if (includeCoverage)
                    { Items.put(cKey, new PSAExtendedUser(src.Items.get(cKey))); }
                else
                    { Items.put(cKey, new PSASimpleUser(src.Items.get(cKey))); }
            }
        }
    }

    public void CopyFrom(PSASimpleUserCollection src)
    {
        Clear();
        if (src != null)
        {
            for (String cKey : src.Items.keySet())
            {
                // The exact class check keeps extended entries extended in the copy. Each value is
                // a new object made by a copy constructor, so the two collections do not share
                // entries.
                if (src.Items.get(cKey).getClass() == PSAExtendedUser.class)
                    { Items.put(cKey, new PSAExtendedUser(src.Items.get(cKey))); }
                else
                    { Items.put(cKey, new PSASimpleUser(src.Items.get(cKey))); }
            }
        }
    }

    public void Clear()
        { Clear(true); }

    public void Clear(Boolean complete)
        { Items.clear(); }

    public String ToJSONString()
    {
        StringBuilder           sbRV;
        ArrayList<String>       sList;
        sbRV = new StringBuilder();
        sbRV.append("{");

        sbRV.append("\"Items\":[");
        sList = new ArrayList<>(Items.keySet());
        // Sorting the keys gives the Items array a stable order, independent of HashMap iteration
        // order.
        Collections.sort(sList);
        for (int i = 0; i < sList.size(); i++)
        {
            if (i > 0)
                { sbRV.append(","); }
            sbRV.append(Items.get(sList.get(i)).ToJSONString());
        }
        sbRV.append("]");

        sbRV.append("}");
        return sbRV.toString();
    }

    public ArrayList<PSASimpleUser> GetAllUsersOfType(PSAUserAccount.PSAAccessTypes accessType)
    {
        ArrayList<PSASimpleUser> rv = new ArrayList<>();
        // The result holds the same objects as the map, in HashMap order, and is an empty list
        // when nothing matches.
        for (PSASimpleUser user : Items.values())
        {
            if (user.AccessType == accessType)
                { rv.add(user); }
        }
        return rv;
    }

}
