/*
 * Models one signal group as an integer ID plus a lane collection, and converts it to and from a
 * little-endian byte layout, JSON and XML. The byte form is the 4-byte ID followed directly by the
 * lane collection's own bytes. ParseByteArray reads the ID, hands the rest to
 * PSATopoLaneCollection.ParseByteArray, and measures how much that consumed by serializing the
 * parsed lanes again. JSON and XML output list lanes in ascending key order. ParseXML fills the
 * same fields from an element's id attribute and its reference-lane and computed-lane children.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoSignalGroup
{
    public static String DefaultXMLHeader = "signalGroup";

    public int ID;
    public PSATopoLaneCollection Lanes;

    public PSATopoSignalGroup()
    {
        ID = 0;
        Lanes = new PSATopoLaneCollection();
    }

    /**
     * Lanes must exist before CopyFrom runs, because CopyFrom starts with Clear, which calls
     * Lanes.Clear; a null src leaves ID 0 and no lanes.
     */
    public PSATopoSignalGroup(PSATopoSignalGroup src)
    {
        Lanes = new PSATopoLaneCollection();
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoSignalGroup src)
    {
        Clear();
        if (src != null)
        {
            ID = src.ID;
            Lanes.CopyFrom(src.Lanes);
        }
    }
    public void Clear() { Clear(true);  }
    public void Clear(Boolean complete)
    {
        ID = 0;
        Lanes.Clear();
    }
    public int GetKey() { return ID; }

    /**
     * True only for IDs 301 through 599: 450 gives true, while 300 and 600 both give false.
     */
    public Boolean IsDarkOverlap()
    {
        return ( ID > 300 && ID < 600 ? true : false );
    }

    /**
     * Only the ID is checked, not the lanes: ID 1 with no lanes is valid, while ID 0 or any
     * negative ID is not.
     */
    public Boolean IsValid()
    {
        if (ID <= 0)
            return false;

        return true;
    }

    /**
     * ID 5, for example, becomes 05 00 00 00, followed by the lane collection's bytes unchanged;
     * ParseByteArray expects exactly this order.
     */
    public Byte[] ToByteArray()
    {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(ID).array())));
        rv.addAll(Arrays.asList(Lanes.ToByteArray()));
        return rv.toArray(new Byte[rv.size()]);
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        sb.append("\"ID\":" + ID);

        // Keys are sorted ascending so the output order does not depend on map iteration order,
        // e.g. keys 3 and 1 give lane 1 then lane 3.
        ArrayList<Integer> sList = new ArrayList<Integer>(Lanes.Items.keySet());
        Collections.sort(sList);
        sb.append(",\"Lanes\":[");
        for (int i = 0; i < sList.size(); i++)
        {
            if (i > 0)
                sb.append(",");
            sb.append(Lanes.Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");

        sb.append("}");

        return sb.toString();
    }

    public String ToXMLString() { return ToXMLString(true, ""); }
    public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
    public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
    /**
     * With includeHeader false only the lane elements are emitted, each on a new line at prefix
     * plus one indentation step; with it true they are wrapped in an element such as <signalGroup
     * id="7">...</signalGroup>.
     */
    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();

        String attStr = GetAttributeString();
        if (attStr.length() > 0)
            attStr = " " + attStr;

        if( includeHeader )
            sb.append(prefix + "<" + DefaultXMLHeader + attStr + ">" );
        
        if( Lanes.Items.size() > 0 )
        {
            ArrayList<Integer> sList = new ArrayList<Integer>(Lanes.Items.keySet());
            Collections.sort(sList);
            for (int key : sList)
                sb.append("\n" + Lanes.Items.get(key).ToXMLString(true,p2));
        }

        if( includeHeader )
            sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">"  );

        return sb.toString();
    }
    public String GetAttributeString()
    {
        String s = "";
        s += ( "id=\"" + ID + "\"" );

        return s;
    }


    public static PSATopoSignalGroup ParseByteArray(Byte[] src)
    {
        return ParseByteArray(src, null);
    }
    /**
     * Any exception, including a null src, a short buffer or a lane parse failure, is caught,
     * logged when log is non-null, and turned into a null result.
     */
    public static PSATopoSignalGroup ParseByteArray(Byte[] src, Logger log)
    {
        PSATopoSignalGroup rv = new PSATopoSignalGroup();

        try
        {
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

            if (bList.size() < Integer.BYTES)
                throw new Exception("not long enough to include the " + "ID");
            rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Integer.BYTES).toArray(new Byte[Integer.BYTES]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            // Dropping the 4 ID bytes leaves bList starting at the lane data read next.
            bList.subList(0, Integer.BYTES).clear();

            PSATopoLaneCollection topoLane = PSATopoLaneCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (topoLane == null)
                throw new Exception("failed to parse the " + "topo lanes");
            rv.Lanes.CopyFrom(topoLane);
            // The lane parser returns only the collection, so the parsed lanes are serialized
            // again and that length is taken as the amount consumed; this assumes the lane bytes
            // re-serialize to the same length.
            Byte[] nBytesNeeded = topoLane.ToByteArray();
            if (bList.size() < nBytesNeeded.length)
                throw new Exception("not long enough to include the data for the topo lane");
            bList.subList(0, nBytesNeeded.length).clear();
        }
        catch (Exception e)
        {
            String s = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            if (log != null)
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteArray() -- " + s);
            rv = null;
        }


        return rv;
    }
    /**
     * A null element gives null. The id attribute is used only when it validates as an integer,
     * otherwise ID stays 0; reference lanes are added before computed lanes, and a child that
     * fails to parse or is not valid is dropped.
     */
    public static PSATopoSignalGroup ParseXML(Element src)
    {
        PSATopoSignalGroup rv;

        if (src == null)
            rv = null;
        else
        {
            rv = new PSATopoSignalGroup();
            
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            iVal.Obj2 = 0;

            String Attr = src.getAttribute("id");
            if (Attr != null)
            {
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if (iVal.Obj1)
                    rv.ID = iVal.Obj2;
            }

            Element[] ReferenceLaneNodeList = StringOperations.SelectNodes(src, PSATopoReferenceLane.DefaultXMLHeader);
            if (ReferenceLaneNodeList != null)
            {
                for (int i = 0; i < ReferenceLaneNodeList.length; i++)
                {
                    PSATopoReferenceLane nReferenceLane = PSATopoReferenceLane.ParseXML(ReferenceLaneNodeList[i]);
                    if (nReferenceLane != null && nReferenceLane.IsValid())
                        rv.Lanes.Add(nReferenceLane);
                }
            }
            Element[] ComputedLaneNodeList = StringOperations.SelectNodes(src, PSATopoComputedLane.DefaultXMLHeader);
            if (ComputedLaneNodeList != null)
            {
                for (int i = 0; i < ComputedLaneNodeList.length; i++)
                {
                    PSATopoComputedLane nComputedLaneNode = PSATopoComputedLane.ParseXML(ComputedLaneNodeList[i]);
                    if (nComputedLaneNode != null && nComputedLaneNode.IsValid())
                        rv.Lanes.Add(nComputedLaneNode);
                }
            }
        }

        return rv;
    }
    
}
