package com.melritix.apha.gevasImport.json;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Root of an import payload, holding trends data blocks keyed by block number.
 */
public class GevasJSONObject
{

	 //#region Definitions
    public TrendsDataCollection Data = new TrendsDataCollection();

    //#endregion Definitions
    //#region Constructors
    public GevasJSONObject() { }
    public GevasJSONObject(GevasJSONObject src) { CopyFrom(src); }
    //#endregion Constructors
    //#region Clear functions
    public void CopyFrom(GevasJSONObject src)
    {
        // Clearing first means a null source leaves this object empty rather than keeping its old
        // blocks.
        Clear();
        if (src != null)
        {
            Data.CopyFrom(src.Data);
        }
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete)
    {
        Data.Clear(complete);
    }
    //#endregion Clear functions
    //#region ToJSONString
    /// <summary>
    /// Export object data as JSON formatted string
    /// </summary>
    /// <returns>String</returns>
    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        // {
        sb.append("{");
        // "tldatas": [array]
        {
            sb.append("\"tldatas\":[");

            // Keys are sorted so blocks come out by number, not in hash order; keys {7, 2} give
            // block 2 and then block 7.
            var sList = new ArrayList<Integer>(Data.Items.keySet());
            Collections.sort(sList);

            //  object
            for (int i = 0; i < sList.size(); i++)
            {
                // A comma goes before every entry but the first, so an empty map writes
                // "tldatas":[].
                if (i > 0) { sb.append(","); }
                sb.append(Data.Items.get(sList.get(i)).ToJSONString());
            }
            // end object
            sb.append("]");
        }
        sb.append("}");

        return sb.toString();
    }
    //#endregion ToJSONString
    //#region ParseJSONString
    /// <summary>
    /// Parse JSON data string into a new object -- invalid and duplicate entries are skipped
    /// </summary>
    /// <param name="src">JSON formatted string in specific data format.</param>
    /// <param name="log">Logger class instance to use -- if required</param>
    /// <returns>New object after parsing.</returns>
    public static GevasJSONObject ParseJSONString(String src, Logger log)
    {
    	
        var srcArray = new Pair<String[], Boolean>();
        // GetJSONData takes a pair, so the source string goes in its first slot.
        srcArray.Obj1 = new String[] { src };
        srcArray.Obj2 =  false;

        var rv = new GevasJSONObject();
        var tList = new ArrayList<String>();

        // Listing of types:
        {
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(srcArray, "tldatas").Obj1));
            for (String cItem : tList)
            {
                // The first block with a given number wins. Later duplicates and blocks failing
                // IsValid are dropped without a message here.
                var tObj = TrendsDataBlock.ParseJSONString(cItem,log);
                if (tObj != null)
                if (tObj.IsValid()) 
                {
                	if (!rv.Data.Items.containsKey(tObj.Number))
                	{
                		rv.Data.Items.put(tObj.Number, tObj);
                	}
                }
            }
        }
        return rv;
    }


}
