/*
 * Keeps a lane's path points in a map keyed by position and writes them as JSON or as a nodeList
 * XML element. ParseXML parses each offsets child through PSATopoOffset.ParseXML and stores it
 * with Add, which numbers entries 1, 2, 3 in insertion order. Both writers sort the keys first, so
 * their output follows that numbering. Translate shifts the whole path with GPSPath and writes the
 * results back by key, which relies on the keys running from 1 to n as Add produces them.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.StringOperations;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.GPSPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Element;

public class PSATopoOffsetCollection {
    public static String DefaultXMLHeader = "nodeList";

    /**
     * Add and CopyFrom store copies here, not the caller's objects.
     */
    public HashMap<Integer, PSATopoOffset> Items;

    public PSATopoOffsetCollection() {
        Items = new HashMap<Integer, PSATopoOffset>();
    }

    public PSATopoOffsetCollection(PSATopoOffsetCollection src) {
        this();

        CopyFrom(src);
    }

    /**
     * Rebuilds each entry with the PSATopoOffset copy constructor under the same key, so later
     * edits to src do not reach this collection.
     */
    public void CopyFrom(PSATopoOffsetCollection src) {
        Clear();

        if(src != null)
            for(int key : src.Items.keySet()) {
                this.Items.put(key, new PSATopoOffset(src.Items.get(key)));
            }
    }

    public void Clear() {
        Clear(true);
    }

    public void Clear(Boolean complete) {
        Items.clear();
    }

    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> sList;

        sb.append("{");

        sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);

        sb.append("\"Items\":[");
        for(int i = 0; i < sList.size(); i++)
        {
            if(i > 0) sb.append(",");
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    public String ToXMLString() {        return ToXMLString(true, "");    }
    public String ToXMLString(Boolean includeHeader) {        return ToXMLString(includeHeader, "");    }
    public String ToXMLString(String prefix) {        return ToXMLString(true, prefix);    }
    /**
     * Children are indented one SkinnyIndentation deeper than the wrapper. With a header and no
     * items, the result is just the opening tag, a newline and the closing tag.
     */
    public String ToXMLString(Boolean includeHeader, String prefix) {
        String p2 = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();

        if(includeHeader)
            sb.append(prefix + "<" + DefaultXMLHeader + ">");

        if(Items.size() > 0) {
            ArrayList<Integer> sList;

            sList = new ArrayList<Integer>(Items.keySet());
            Collections.sort(sList);

            for(int key : sList) {
                sb.append("\n" + Items.get(key).ToXMLString(true, p2));
            }
        }

        if(includeHeader)
            sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">");

        return sb.toString();
    }

    public static PSATopoOffsetCollection ParseXML(Element src)
    {
        PSATopoOffsetCollection rv;
        Element[] offsetNodeList;

        if(src == null)
            rv = null;
        else {
            rv = new PSATopoOffsetCollection();
            offsetNodeList = StringOperations.SelectNodes(src, PSATopoOffset.DefaultXMLHeader);
            if(offsetNodeList != null)
            {
                PSATopoOffset nOffset;
                for(int i = 0; i < offsetNodeList.length; i++)
                {
                    nOffset = PSATopoOffset.ParseXML(offsetNodeList[i]);
                    if(nOffset != null)
                    {
                        rv.Add(nOffset);
                    }
                }
            }
        }

        return rv;
    }

    /**
     * The new key is size + 1, so with keys {1,2} the next key is 3. If that key is already taken,
     * for example with keys {1,3} and size 2, nothing is added and false is returned. The stored
     * object is a copy whose Index is set to its key.
     */
    public Boolean Add(PSATopoOffset src) {
        Boolean b;
        PSATopoOffset _src;
        int Index;

        if (src == null)
            b = false;
        else {
            _src = new PSATopoOffset(src);
            Index = Items.size() + 1;
            if(Items.containsKey(Index))
                b =  false;
            else {
                Items.put(Index, _src);
                Items.get(Index).Index =  Index;
                b = true;
            }
        }

        return b;
    }

    /**
     * Does nothing on an empty collection. The translated points are copied back to keys 1, 2, ...
     * in the order GPSPath returns them, and only entry 1 then has its metric offsets refreshed
     * against intersectionCenter.
     */
    public void Translate(Double lineOffset, GPSLocation intersectionCenter)
    {
        if(Items.values().size() > 0) {
            GPSPath path = new GPSPath();

            for (PSATopoOffset offset : Items.values()) {
                path.Items.add(offset.Location);
            }

            GPSPath nPath = path.Translate(lineOffset);

            int i = 1;
            for(GPSLocation location : nPath.Items)
            {
                Items.get(i).Location.CopyFrom(location);
                i++;
            }

            Items.get(1).UpdateMetricOffsets(intersectionCenter);
        }
    }
}
