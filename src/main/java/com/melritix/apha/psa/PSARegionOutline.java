/*
 * Pairs a region name with a convex outline and converts them to JSON or XML, and parses them back
 * from XML. The XML output can be compact or indented, and it can be written with or without its
 * own root element.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.graphics.ConvexShape3d;
import com.melritix.util.graphics.VertexList3d;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSARegionOutline {
	
	public String					Region = "";
	public ConvexShape3d			Outline = new ConvexShape3d();
	
	public PSARegionOutline() {
	}
	
	public PSARegionOutline(PSARegionOutline src) {
		CopyFrom(src);
	}
	
	public PSARegionOutline(String _region) {
		Region = _region;
	}
	
	public void CopyFrom(PSARegionOutline src) {
		Clear();
		if (src != null) {
			Region = src.Region;
			Outline.CopyFrom(src.Outline);
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * With complete set to false, the Region name is kept and only the flag is passed on to the
	 * outline.
	 */
	public void Clear(Boolean complete) {
		if (complete) {Region = "";}
		Outline.Clear(complete);
	}
	
	/* Base Methods */
	
	public String ToJSONString() {
		// Both keys are always written, and the region name is JSON-escaped.
		String s = "\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
		s += ",\"Outline\":" + Outline.ToJSONString();
		
		return "{" + s + "}";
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
	/**
	 * When prettyPrint is false, no newlines or indentation are written and prefix is ignored
	 * entirely.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String p1 = (prettyPrint) ? prefix : "";
		String p2 = (prettyPrint) ? prefix + StringOperations.SkinnyIndentation : "";
		String s = (prettyPrint) ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader) { sb.append(p1 + "<" + getClass().getSimpleName() + ">"); }
		
		sb.append(s + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
		// The vertex list sits inside a Vertices element here, and ParseXML looks for that same
		// tag.
		sb.append(s + p2 + "<Vertices>" + Outline.Vertices.ToXMLString(prettyPrint, false, p2) + "</Vertices>");
		
		if (includeHeader) { sb.append(s + p1 + "</" + getClass().getSimpleName() + ">"); }
		
		return sb.toString();
	}
	
	/* Parsing Methods */
	
	public static PSARegionOutline ParseXML(Element src) {
		PSARegionOutline rv = null;
		
		if (src == null) {
			rv = null;
		} else {
			rv = new PSARegionOutline();
			
			Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
			Element regionNode = (regionNodeList == null || regionNodeList.length == 0) ? null : regionNodeList[0];
			if (regionNode != null) { rv.Region = regionNode.getTextContent().trim(); }
			
			Element[] verticesNodeList = StringOperations.SelectNodes(src, "Vertices");
			// Every Vertices element is parsed, and each list that parses overwrites the one
			// before, so the last parsable list wins.
			for (int i = 0; i < verticesNodeList.length; i++) {
				VertexList3d cVertices = VertexList3d.ParseXML(verticesNodeList[i]);
				if (cVertices != null) {rv.Outline.Vertices.CopyFrom(cVertices);}
			}
		}
		
		return rv;
	}
	
}
