/*
 * Pairs a region name with a collection of intersection entries keyed by an integer, and converts
 * the pair to JSON and XML and back from XML. JSON output hands the intersections to the entry
 * collection as a whole. XML output writes one Intersection element per entry, which is the shape
 * ParseXML reads back.
 */
package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.util.data.StringOperations;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAPhasePropertyLogRegion
{
	public String RegionName;
	public PSAPhasePropertyLogEntryCollection Intersections;

	public PSAPhasePropertyLogRegion()
	{
		RegionName = "";
		Intersections = new PSAPhasePropertyLogEntryCollection();
	}

	public PSAPhasePropertyLogRegion(PSAPhasePropertyLogRegion src)
	{
		this();
		CopyFrom(src);
	}

	public void CopyFrom(PSAPhasePropertyLogRegion src)
	{
		Clear();
		if (src != null)
		{
			RegionName = src.RegionName;
			Intersections.CopyFrom(src.Intersections);
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(Boolean complete)
	{
		RegionName = "";
		Intersections.Clear();
	}

	public String ToJSONString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		{
			// The name is JSON-escaped, so quotes or backslashes in it stay inside the string
			// value.
			sb.append("\"RegionName\":\"" + StringEscapeUtils.escapeJson(RegionName) + "\"");
			sb.append(",\"Intersections\":" + Intersections.ToJSONString());
		}
		sb.append("}");
		return sb.toString();
	}

	public String ToXMLString()
	{
		return ToXMLString(true, "");
	}

	public String ToXMLString(Boolean includeHeader)
	{
		return ToXMLString(includeHeader, "");
	}

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, prefix);
	}

	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		final String p2 = prefix + StringOperations.SkinnyIndentation;
		final StringBuilder sb = new StringBuilder();
		if (includeHeader) sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		sb.append("\n" + p2 + "<RegionName>" + StringEscapeUtils.escapeXml10(RegionName) + "</RegionName>");
		// Entries are written in ascending key order, each without its own header, wrapped in an
		// Intersection element at the child indentation.
		if (Intersections.Items.size() > 0)
		{
			ArrayList<Integer> sList = new ArrayList<Integer>(Intersections.Items.keySet());
			Collections.sort(sList);
			for (int num : sList) sb.append("\n" + p2 + "<Intersection>" + Intersections.Items.get(num).ToXMLString(false, p2) + "\n" + p2 + "</Intersection>");
		}
		if (includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}

	/**
	 * Returns null only for a null element. Entries that fail to parse are skipped, and when two
	 * Intersection elements share an SCNr only the first is kept. RegionName is trimmed, so
	 * surrounding whitespace does not survive a round trip.
	 */
	public static PSAPhasePropertyLogRegion ParseXML(Element src)
	{
		PSAPhasePropertyLogRegion rv = null;
		if (src == null) rv = null;
		else
		{
			rv = new PSAPhasePropertyLogRegion();
			Element regionNameNode = null;
			{
				Element[] regionNameNodeList = StringOperations.SelectNodes(src, "RegionName");
				regionNameNode = ((regionNameNodeList == null) || (regionNameNodeList.length == 0)) ? (null) : (regionNameNodeList[0]);
			}
			if (regionNameNode != null) rv.RegionName = regionNameNode.getTextContent().trim();
			Element[] intersectionNodeList = StringOperations.SelectNodes(src, "Intersection");
			if (intersectionNodeList != null)
			{
				for (Element intersectionNode : intersectionNodeList)
				{
					PSAPhasePropertyLogEntry nIntersection = PSAPhasePropertyLogEntry.ParseXML(intersectionNode);
					if ((nIntersection != null) && (!rv.Intersections.Items.containsKey(nIntersection.SCNr))) rv.Intersections.Items.put(nIntersection.SCNr, nIntersection);
				}
			}
		}
		return rv;
	}
}
