/*
 * Holds data blocks in a map keyed by integer, with a deep copy and JSON output of all blocks in
 * one Items array sorted by key.
 */
package com.melritix.apha.gevasImport.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TrendsDataCollection
{
	
	 //#region Definitions
    public HashMap<Integer, TrendsDataBlock> Items = new HashMap<Integer, TrendsDataBlock>();

    //#endregion Definitions
    //#region Constructors
    public TrendsDataCollection() { }

    public TrendsDataCollection(TrendsDataCollection src) { CopyFrom(src); }

    //#endregion Constructors
    //#region Clear and other standard functions
    public void CopyFrom(TrendsDataCollection src)
    {
        // Each block is duplicated through its copy constructor, so the two collections share no
        // blocks, lists or transits; a null source leaves the collection empty.
        Clear();
        if (src != null)
        {
            for (var cKey : src.Items.keySet())
            {
                Items.put(cKey, new TrendsDataBlock(src.Items.get(cKey))) ;
            }
        }
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete)
    {
        Items.clear();
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        // {
        sb.append("{");

        // Sorted keys put blocks in ascending key order; an empty map yields {"Items":[]}.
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
