/*
 * Keeps phase-switch data for several regions, keyed by region name. New data is merged in through
 * Update, from another collection of this type or from an import-status region collection, and
 * RemoveOldData trims out-of-date events. GetFilteredCopy builds a separate collection limited to
 * one region, chosen controllers and a time window. The JSON and XML writers sort region names so
 * their output is stable. ParseXML reads back the "Region" children written by ToXMLString.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.status.APIConstants;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * A class to hold a collection of phase data on transitions for several regions
 */

public class PhaseSwitchRegionCollection {
	/**
	 * Each key equals its value's Region field; CopyFrom, both Update methods and ParseXML all
	 * insert under that value.
	 */
	public HashMap<String, PhaseSwitchRegion> Items = new HashMap<String, PhaseSwitchRegion>(); // the key is the region

	public PhaseSwitchRegionCollection() {
	}

	public PhaseSwitchRegionCollection(PhaseSwitchRegionCollection src) {
		this.CopyFrom(src);
	}

	/**
	 * Every region is wrapped in a new PhaseSwitchRegion through its copy constructor, so this map
	 * holds none of the source's region objects.
	 */
	public void CopyFrom(PhaseSwitchRegionCollection src) {
		this.Clear();
		if (src != null) {
			for (String key : src.Items.keySet()) {
				this.Items.put(key, new PhaseSwitchRegion(src.Items.get(key)));
			}
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * The complete flag has no effect here; the map is always emptied.
	 */
	public void Clear(Boolean complete) {
		this.Items.clear();
	}

	// ############################################
	// ### Output Methods
	// ############################################
	public String ToJSONString() {
		return this.ToJSONString(false);
	}
	public String ToJSONString(Boolean encoded) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Items\":[");
		// Names are sorted in natural String order, so "North" and "East" are written as "East",
		// "North".
		ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());
		Collections.sort(sList);

		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {sb.append(",");}
			sb.append(this.Items.get(sList.get(i)).ToJSONString(encoded));
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	public String ToXMLString() {
		return this.ToXMLString(true, false, true,"");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean encoded) {
		return this.ToXMLString(prettyPrint, encoded, true, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean encoded, Boolean includeHeader) {
		return this.ToXMLString(prettyPrint, encoded, includeHeader, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean encoded, String prefix) {
		return this.ToXMLString(prettyPrint, encoded, true, prefix);
	}
	/**
	 * With includeHeader false, the wrapping element is left out and only the Region elements are
	 * returned. Each region is written with the tag "Region", which ParseXML selects.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean encoded, Boolean includeHeader, String prefix) {
		String x = (prettyPrint ? prefix : "");						// otherIndentation
		String p = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");	// childIndentation
		String h = (prettyPrint ? "\n" : "");						// header
		StringBuilder sb = new StringBuilder();

		if (includeHeader) {sb.append("<" + this.getClass().getSimpleName() + " >");}
		ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());
		Collections.sort(sList);
		for (String key : sList) {
			sb.append(h + p + this.Items.get(key).ToXMLString(prettyPrint, "Region", encoded, p));
		}
		if (includeHeader) {sb.append(h + x + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}

	/**
	 * A region not yet present is added as a copy. A region that already exists is merged at the
	 * intersection level rather than replaced.
	 */
	public void Update(PhaseSwitchRegionCollection src) {
		if (src != null) {
			for (PhaseSwitchRegion cRegion : src.Items.values()) {
				if (!this.Items.containsKey(cRegion.Region)) {
					this.Items.put(cRegion.Region, new PhaseSwitchRegion(cRegion));
				} else {
					this.Items.get(cRegion.Region).Intersections.Update(cRegion.Intersections);
				}
			}
		}
	}

	/**
	 * A region entry is created by name if it is missing, then its intersections are always
	 * updated, so a newly created region is filled in the same pass.
	 */
	public void Update(ImportStatusRegionCollection src) {
		if (src != null) {
			for (ImportStatusRegion cRegion : src.Items.values()) {
				if (!this.Items.containsKey(cRegion.Name)) {
					this.Items.put(cRegion.Name, new PhaseSwitchRegion(cRegion.Name));
				}
				this.Items.get(cRegion.Name).Intersections.Update(cRegion.Intersections);
			}
		}
	}

	/**
	 * Only the nested data is pruned; region entries stay in the map whatever is left in them.
	 */
	public void RemoveOldData(long cutoffTime) {
		for (PhaseSwitchRegion cRegion : this.Items.values()) {
			cRegion.Intersections.RemoveOldData(cutoffTime);
		}
	}

	/**
	 * Returns an empty collection, never null, when targets is null or its region is unknown.
	 * Controller numbers absent from the region are skipped. Events are copied when both of their
	 * states pass IsValidBase and their SwitchTime falls inside the inclusive window; a bound that
	 * fails TimeOperations.IsValid is ignored. With fromTime 100 and toTime 200, events at 90, 150
	 * and 200 keep only 150 and 200.
	 */
	public PhaseSwitchRegionCollection GetFilteredCopy(PSARegionTargets targets, long fromTime, long toTime) {
		PhaseSwitchRegionCollection rv = new PhaseSwitchRegionCollection();
		if (targets != null && this.Items.containsKey(targets.Region)) {
			PhaseSwitchRegion srcRegion = this.Items.get(targets.Region);
			PhaseSwitchRegion destRegion = new PhaseSwitchRegion(targets.Region);

			PhaseSwitchIntersection srcSC, destSC;
			PhaseSwitchPhaseEvent destPhase;
			
			for (int scNr : targets.Targets) {
				if (srcRegion.Intersections.Items.containsKey(scNr)) {
					srcSC = srcRegion.Intersections.Items.get(scNr);
					destSC = new PhaseSwitchIntersection(scNr);

					for (PhaseSwitchPhaseEvent srcPhase : srcSC.Phases.Items.values()) {
						destPhase = new PhaseSwitchPhaseEvent(srcPhase.PhaseNr);
						
						for (PhaseSwitchEvent srcEvent : srcPhase.Events.Items.values()) {
							if (
									(!TimeOperations.IsValid(fromTime) || srcEvent.SwitchTime >= fromTime) &&
									(!TimeOperations.IsValid(toTime) || srcEvent.SwitchTime <= toTime) &&
									(APIConstants.IsValidBase(srcEvent.StateBefore) && APIConstants.IsValidBase(srcEvent.StateAfter))
								) {
								destPhase.Events.Items.put(srcEvent.GetKey(), new PhaseSwitchEvent(srcEvent));
							}
						}
	
						// Phases, intersections and the region are added only when they hold
						// events, so the copy contains no empty entries.
						if (destPhase.Events.Items.size() != 0) {
							destSC.Phases.Items.put(srcPhase.PhaseNr, destPhase);
						}
					}
					
					if (destSC.Phases.Items.size() != 0) {
						destRegion.Intersections.Items.put(srcSC.SCNr, destSC);
					}	
				}
			}
			
			if (destRegion.Intersections.Items.size() > 0) {
				rv.Items.put(destRegion.Region, destRegion);
			}
		}
		return rv;
	}
	
	// ############################################
	// ### XML Parsing Methods
	// ############################################
	public static PhaseSwitchRegionCollection ParseXML(Element src) {
		return PhaseSwitchRegionCollection.ParseXML(src, null, null);
	}
	public static PhaseSwitchRegionCollection ParseXML(Element src, Versioning v) {
		return PhaseSwitchRegionCollection.ParseXML(src, v, null);
	}
	public static PhaseSwitchRegionCollection ParseXML(Element src, Logger log) {
		return PhaseSwitchRegionCollection.ParseXML(src, null, log);
	}
	@SuppressWarnings("unchecked")
	public static PhaseSwitchRegionCollection ParseXML(Element src, Versioning v, Logger log) {
		if (src == null) {return null;}
		PhaseSwitchRegionCollection rv = new PhaseSwitchRegionCollection();
		Element[] regionNodeList;
		PhaseSwitchRegion nRegion;

		if ((regionNodeList = StringOperations.SelectNodes(src, "Region")) != null) {
			for (Element cRegionNode : regionNodeList) {
				if ((nRegion = PhaseSwitchRegion.ParseXML(cRegionNode, v, log)) != null) {
					if (!rv.Items.containsKey(nRegion.Region)) {
						rv.Items.put(nRegion.Region, nRegion);
					}
				}
			}
		}
		return rv;
	}
}
