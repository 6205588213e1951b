/*
 * Keeps transit objects in a map keyed by integer, which TrendsDataBlock fills using each
 * transit's number. It provides a deep copy, a key listing and JSON output.
 */
package com.melritix.apha.gevasImport.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrendsTransitCollection
{

	 //#region Definitions
    public HashMap<Integer, TrendsTransitObject> Items = new HashMap<Integer, TrendsTransitObject>();

    //#endregion Definitions
    //#region Constructors
    public TrendsTransitCollection() { }

    public TrendsTransitCollection(TrendsTransitCollection src) { CopyFrom(src); }

    //#endregion Constructors
    //#region Clear and other standard functions
    public void CopyFrom(TrendsTransitCollection src)
    {
        Clear();
        if (src != null)
        {
            // Keys are taken into a list first, and each object is duplicated, so the copy holds
            // new TrendsTransitObject instances.
            ArrayList<Integer> iList = new ArrayList<Integer>(src.Items.keySet());
            for (var cKey : iList)
            {
                Items.put(cKey, new TrendsTransitObject(src.Items.get(cKey))) ;
            }
        }
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete)
    {
        Items.clear();
    }

    public ArrayList<Integer> ToList()
    {
        // The list is new, so callers can change it without touching the map; its order follows
        // HashMap iteration and is unsorted, unlike ToJSONString.
        ArrayList<Integer> rv = new ArrayList<Integer>(Items.keySet());

        return rv;
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        // {
        sb.append("{");

        // Sorting gives stable output: objects stored under keys 7 and 3 appear inside
        // {"Items":[...]} as the one under 3, then the one under 7.
        var sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);

        //"Items":
        // [ array ]
        sb.append("\"Items\":[");
        //  object
        for (int i = 0; i < sList.size(); i++)
        {
            if (i > 0) { sb.append(","); }
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        // end object
        sb.append("]");

        sb.append("}");

        return sb.toString();
    }

    //#endregion Clear and other standard functions

}
