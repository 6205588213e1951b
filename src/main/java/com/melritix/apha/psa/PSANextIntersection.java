/*
 * Holds one intersection entry (a region, three integer identifiers, a distance and an optional
 * target host) and converts it to plain text, JSON and XML, or rebuilds it from XML. A new or
 * cleared instance has Distance set to Double.MAX_VALUE, so an entry with no distance sorts after
 * every measured one when a collection orders entries by distance. CopyFrom, the serializers, the
 * XML parser and GetKey all read or write the same six public fields, and GetKey supplies the
 * string under which entries are grouped elsewhere.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPConnectionObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSANextIntersection
{
    public String Region = "";
    public int GroupNr = 0;
    public int SCNr = 0;
    public int ApproachNr = 0;
    /**
     * Boxed Double, so it can serve directly as a HashMap key when entries are grouped by
     * distance; it stays at MAX_VALUE until a distance is assigned or parsed.
     */
    public Double Distance = Double.MAX_VALUE;
    /**
     * An empty string means no host; toString, ToJSONString and ToXMLString each leave the host
     * out when its length is zero.
     */
    public String TargetHost = "";

    public PSANextIntersection()
    {
        super();
    }

    public PSANextIntersection(PSANextIntersection src)
    {
        super();
        CopyFrom(src);
    }

    public void CopyFrom(PSANextIntersection src)
    {
        // Clearing first means a null source leaves this instance at its defaults instead of
        // keeping earlier values.
        Clear();
        if (src != null) {
            this.Region = src.Region;
            this.GroupNr = src.GroupNr;
            this.SCNr = src.SCNr;
            this.ApproachNr = src.ApproachNr;
            this.Distance = src.Distance;
            this.TargetHost = src.TargetHost;
        }
    }

    public void Clear()
    {
        Clear(true);
    }

    public void Clear(Boolean complete)
    {
        // Resets all six fields to the values a freshly constructed instance has.
        Region = "";
        GroupNr = 0;
        SCNr = 0;
        ApproachNr = 0;
        Distance = Double.MAX_VALUE;
        TargetHost = "";
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Region: '" + Region + "': ");
        sb.append(" approaching sc-" + SCNr + ",");
        sb.append(" approach-" + ApproachNr + " --");
        // Math.round reports whole meters, e.g. 45.6 prints as 46.
        sb.append(" distance: " + Math.round(Distance) + " meters");
        if (TargetHost.length() > 0) {
            sb.append(" -- host: " + TargetHost);
        }
        return sb.toString();
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
        sb.append(",\"GroupNr\":" + GroupNr);
        sb.append(",\"SCNr\":" + SCNr);
        sb.append(",\"ApproachNr\":" + ApproachNr);
        // Written with Java's default double formatting, e.g. a Distance of 45.5 becomes
        // "Distance":45.5.
        sb.append(",\"Distance\":" + Distance);
        if (TargetHost.length() > 0) {
            sb.append(",\"TargetHost\":\"" + TargetHost + "\"");
        }
        sb.append("}");
        return sb.toString();
    }

    public String GetKey()
    {
        // Joins the region and the three numbers with underscores, e.g. Region "north", GroupNr 2,
        // SCNr 15 and ApproachNr 3 give "north_2_15_3". Distance and TargetHost are not part of
        // the key, so two entries that differ only in those share one key.
        return Region + "_" + GroupNr + "_" + SCNr + "_" + ApproachNr;
    }

    /**
     * With prettyPrint, each child element starts on a new line indented by prefix plus
     * SkinnyIndentation, and the closing tag is indented by prefix alone; without it the output is
     * one unindented line. When includeHeader is false, only the child elements are emitted, so a
     * caller can wrap them in its own element.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
        String p1 = prettyPrint ? prefix : "";
        String p2 = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
        String s = prettyPrint ? "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (includeHeader) {
            sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
        }
        sb.append(s + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
        sb.append(s + p2 + "<GroupNr>" + GroupNr + "</GroupNr>");
        sb.append(s + p2 + "<SCNr>" + SCNr + "</SCNr>");
        sb.append(s + p2 + "<ApproachNr>" + ApproachNr + "</ApproachNr>");
        sb.append(s + p2 + "<Distance>" + Distance + "</Distance>");
        if (TargetHost.length() > 0) {
            sb.append(s + p2 + "<TargetHost>" + TargetHost + "</TargetHost>");
        }
        if (includeHeader) {
            sb.append(s + p1 + "</" + this.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }

    /**
     * Returns null for a null element. Otherwise it returns a new instance filled only from child
     * elements that exist and whose trimmed text passes validation, so a missing or malformed
     * element leaves that field at its default, with Distance staying at Double.MAX_VALUE.
     */
    public static PSANextIntersection ParseXML(Element src)
    {
        PSANextIntersection rv;
        if (src == null) {
            rv = null;
        } else {
            Element[] tNodeList;
            Element tNode;
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
            Pair<Boolean, HTTPConnectionObject> connObj = new Pair<Boolean, HTTPConnectionObject>();
            iVal.Obj2 = 0;
            dVal.Obj2 = Double.valueOf(0).doubleValue();
            rv = new PSANextIntersection();
            tNodeList = StringOperations.SelectNodes(src, "Region");
            // Only the first matching node is read; a null or empty result counts as absent.
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                rv.Region = tNode.getTextContent().trim();
            }
            tNodeList = StringOperations.SelectNodes(src, "GroupNr");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
                if (iVal.Obj1.booleanValue()) {
                    rv.GroupNr = iVal.Obj2.intValue();
                }
            }
            tNodeList = StringOperations.SelectNodes(src, "SCNr");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
                if (iVal.Obj1.booleanValue()) {
                    rv.SCNr = iVal.Obj2.intValue();
                }
            }
            tNodeList = StringOperations.SelectNodes(src, "ApproachNr");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
                if (iVal.Obj1.booleanValue()) {
                    rv.ApproachNr = iVal.Obj2.intValue();
                }
            }
            tNodeList = StringOperations.SelectNodes(src, "Distance");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                dVal = Validation.ValidateDoubleString(tNode.getTextContent().trim());
                if (dVal.Obj1.booleanValue()) {
                    rv.Distance = dVal.Obj2;
                }
            }
            tNodeList = StringOperations.SelectNodes(src, "TargetHost");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                // The host is not stored as written: the text must be accepted as an HTTP
                // connection string, and the stored value is the parsed object's toString(true,
                // true, true) output.
                connObj = Validation.ValidateHTTPConnectionString(tNode.getTextContent().trim());
                if (connObj.Obj1.booleanValue()) {
                    rv.TargetHost = connObj.Obj2.toString(true, true, true);
                }
            }
        }
        return rv;
    }
}
