/*
 * Groups the phase-switch data of several signal controllers under one region name, writes it out
 * as JSON or XML, and rebuilds it from XML. Intersections are keyed by their SCNr. Both writers
 * sort those keys, so the output order does not depend on HashMap order. The XML writer tags each
 * intersection "SC", which is the child tag ParseXML reads back. The encoded flag is passed
 * unchanged to each intersection's own writer.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * A class to hold a group of signal controllers which belong to the same region/pattern match
 */
public class PhaseSwitchRegion {
	/**
	 * The region name. PhaseSwitchRegionCollection uses this value as the map key for this object,
	 * so renaming a region after it has been stored leaves that key out of step.
	 */
	public String								Region = "";
	/**
	 * Keyed by each intersection's SCNr, as ParseXML stores them.
	 */
	public PhaseSwitchIntersectionCollection	Intersections = new PhaseSwitchIntersectionCollection();

	// ############################################
	// ### Constructors and Setup Methods
	// ############################################
	public PhaseSwitchRegion() {
	}

	public PhaseSwitchRegion(PhaseSwitchRegion src) {
		this.CopyFrom(src);
	}

	public PhaseSwitchRegion(String _region) {
		this.Region = _region;
	}

	/**
	 * Clearing first means a null source leaves an empty region rather than the old data.
	 */
	public void CopyFrom(PhaseSwitchRegion src) {
		this.Clear();
		if (src != null) {
			this.Region = src.Region;
			this.Intersections.CopyFrom(src.Intersections);
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * The name is reset whatever complete is; the flag only reaches the intersection collection.
	 */
	public void Clear(Boolean complete) {
		this.Region = "";
		this.Intersections.Clear(complete);
	}

	// ############################################
	// ### Output Methods
	// ############################################
	public String ToJSONString() {
		return this.ToJSONString(false);
	}
	/**
	 * Keys are sorted numerically, so intersections 12, 3 and 7 are written as 3, 7, 12. The
	 * region name is JSON-escaped through Commons Lang.
	 */
	public String ToJSONString(Boolean encoded) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"");
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Intersections.Items.keySet());
		Collections.sort(sList);

		sb.append(",\"Intersections\":[");
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {sb.append(",");}
			sb.append(this.Intersections.Items.get(sList.get(i)).ToJSONString(encoded));
		}
		sb.append("]");
		sb.append("}");

		return sb.toString();
	}
	
	public String GetXMLAttributeString() {
		String rv = "";
		String s;

		// The name attribute is the only one, so the attribute string is never empty and the
		// opening tag always carries it.
		rv += ((s = "name=\"" + this.Region + "\"") == null) ? "" : s;

		return rv;
	}
	public String ToXMLString() {
		return this.ToXMLString(true, this.getClass().getSimpleName(), false, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean encoded) {
		return this.ToXMLString(prettyPrint, this.getClass().getSimpleName(), encoded, "");
	}
	public String ToXMLString(Boolean prettyPrint, String tag, Boolean encoded) {
		return this.ToXMLString(prettyPrint, tag, encoded, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean encoded, String prefix) {
		return this.ToXMLString(prettyPrint, this.getClass().getSimpleName(), encoded, prefix);
	}
	/**
	 * When prettyPrint is false, x, p and h are all empty and the whole element comes out on one
	 * line. Children are indented by the prefix plus SkinnyIndentation, and that indent is passed
	 * on as their own prefix.
	 */
	public String ToXMLString(Boolean prettyPrint, String tag, Boolean encoded, String prefix) {
		String x = (prettyPrint ? prefix : "");						// otherIndentation
		String p = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");	// childIndentation
		String h = (prettyPrint ? "\n" : "");						// header
		String attStr = this.GetXMLAttributeString();
		attStr = ((attStr.length() > 0) ? " " + attStr : "");
		StringBuilder sb = new StringBuilder();

		sb.append("<" + tag + attStr + " >");
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Intersections.Items.keySet());
		Collections.sort(sList);
		for (int key : sList) {
			sb.append(h + p + this.Intersections.Items.get(key).ToXMLString(prettyPrint, "SC", encoded, p));
		}
		sb.append(h + x + "</" + tag + ">");

		return sb.toString();
	}

	// ############################################
	// ### XML Parsing Methods
	// ############################################
	public static PhaseSwitchRegion ParseXML(Element src) {
		return PhaseSwitchRegion.ParseXML(src, null, null);
	}
	public static PhaseSwitchRegion ParseXML(Element src, Versioning v) {
		return PhaseSwitchRegion.ParseXML(src, v, null);
	}
	public static PhaseSwitchRegion ParseXML(Element src, Logger log) {
		return PhaseSwitchRegion.ParseXML(src, null, log);
	}
	@SuppressWarnings("unchecked")
	public static PhaseSwitchRegion ParseXML(Element src, Versioning v, Logger log) {
		if (src == null) {return null;}
		PhaseSwitchRegion rv = new PhaseSwitchRegion();
		Element[] scNodeList;
		PhaseSwitchIntersection nSC;
		String s;

		if ((s = src.getAttribute("name")) != null) {
			rv.Region = s;
		}

		if ((scNodeList = StringOperations.SelectNodes(src, "SC")) != null) {
			for (Element cSCNode : scNodeList) {
				if ((nSC = PhaseSwitchIntersection.ParseXML(cSCNode, v, log)) != null) {
					// When two SC elements share a controller number, the first one is kept.
					if (!rv.Intersections.Items.containsKey(nSC.SCNr)) {
						rv.Intersections.Items.put(nSC.SCNr, nSC);
					}
				}
			}
		}
		return rv;
	}
}
