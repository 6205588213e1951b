/*
 * Groups the intersection host mappings of one named region and converts them to and from XML and
 * JSON. The region owns a PSAIntersectionHostMapCollection whose map is filled by AddTarget,
 * AddTargets or ParseXML, each keyed by SC number. ParseXML reads a Region child element for the
 * name and Target child elements for the intersections, and ToXMLString writes the same element
 * names.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.StringOperations;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAIntersectionHostMapRegion {

    public String Region = "";
    public PSAIntersectionHostMapCollection IntersectionMap = new PSAIntersectionHostMapCollection();

    // Constructors

    public PSAIntersectionHostMapRegion() {
    }

    public PSAIntersectionHostMapRegion(PSAIntersectionHostMapRegion src) {
        CopyFrom(src);
    }

    public PSAIntersectionHostMapRegion(String _region) {
        Region = _region;
    }

    // Protocol

    public void CopyFrom(PSAIntersectionHostMapRegion src) {
        // Clearing before copying keeps a null source from leaving the old map behind; the map
        // itself is copied entry by entry through CopyFrom.
        Clear();
        if (src != null) {
            Region = src.Region;
            IntersectionMap.CopyFrom(src.IntersectionMap);
        }
    }

    public void Clear() {
        Clear(true);
    }

    public void Clear(Boolean complete) {
        if (complete)
            Region = "";
        IntersectionMap.Clear(complete);
    }

    public String ToJSONString() {
        // The region name is JSON-escaped, and the intersection map supplies its own
        // {"Items":[...]} object.
        String s = "\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
        String q = ",\"IntersectionMap\":" + IntersectionMap.ToJSONString();
        return "{" + s + q + "}";
    }

    public String ToXMLString() {
        return ToXMLString(true, true, "");
    }

    public String ToXMLString(Boolean prettyPrint) {
        return ToXMLString(prettyPrint, true, "");
    }

    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
        return ToXMLString(prettyPrint, includeHeader, "");
    }

    public String ToXMLString(Boolean prettyPrint, String prefix) {
        return ToXMLString(prettyPrint, true, prefix);
    }

    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
        // Without prettyPrint all indents and newlines become empty strings, giving one line; with
        // it, child elements get prefix plus StringOperations.SkinnyIndentation.
        String p1 = (prettyPrint) ? prefix : "";
        String p2 = (prettyPrint) ? prefix + StringOperations.SkinnyIndentation : "";
        String hr = (prettyPrint) ? "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (includeHeader)
            sb.append(p1 + "<" + getClass().getSimpleName() + ">");
        // The Region element comes first and is XML-escaped; when includeHeader is false and
        // prettyPrint is true, the output therefore starts with a newline.
        sb.append(hr + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
        ArrayList<Integer> sList = new ArrayList<>(IntersectionMap.Items.keySet());
        Collections.sort(sList);
        // Targets are written in ascending SC number, each as a self-closing Target element
        // indented by p2.
        for (int cKey : sList) {
            sb.append(hr + IntersectionMap.Items.get(cKey).ToXMLString("Target", prettyPrint, p2));
        }
        if (includeHeader)
            sb.append(hr + p1 + "</" + getClass().getSimpleName() + ">");
        return sb.toString();
    }

    // Operations

    public void AddTargets(int[] src) {
        for (int cTarget : src) {
            AddTarget(cTarget);
        }
    }

    public void AddTarget(int src) {
        // An existing SC number is left untouched, so repeating a target keeps its group and host;
        // a new one starts with GroupNr 0 and an empty host.
        if (!IntersectionMap.Items.containsKey(src)) {
            IntersectionMap.Items.put(src, new PSAIntersectionHostMap(src));
        }
    }

    // Parsing

    public static PSAIntersectionHostMapRegion ParseXML(Element src) {
        PSAIntersectionHostMapRegion rv = null;
        if (src == null)
            return rv;

        rv = new PSAIntersectionHostMapRegion();

        Element nRegion = null;
        Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
        // Only the first Region child is used; with none, Region stays empty.
        if (regionNodeList != null && regionNodeList.length != 0) {
            nRegion = regionNodeList[0];
        }
        if (nRegion != null) {
            rv.Region = nRegion.getTextContent().trim();
        }

        Element[] targetNodeList = StringOperations.SelectNodes(src, "Target");
        if (targetNodeList != null) {
            for (Element cTargetNode : targetNodeList) {
                PSAIntersectionHostMap nTarget = PSAIntersectionHostMap.ParseXML(cTargetNode);
                if (nTarget != null) {
                    // When two Target elements share an SC number the first one parsed is kept,
                    // e.g. scNr 7 with host a and then host b keeps a.
                    if (!rv.IntersectionMap.Items.containsKey(nTarget.SCNr)) {
                        rv.IntersectionMap.Items.put(nTarget.SCNr, nTarget);
                    }
                }
            }
        }

        return rv;
    }

}
