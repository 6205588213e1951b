/*
 * Keeps region entries keyed by region name and offers deep copying, JSON output, lookups across
 * each region's groups and a merge. Update walks src in sorted name order, merging regions already
 * present through PSARegionGroupObject.Update, adding copies of new ones, and with fullReplacement
 * first dropping regions src lacks.
 */
package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSARegionGroupCollection {
	//<editor-fold defaultstate="collapsed" desc="Instance Fields">
	public HashMap<String, PSARegionGroupObject> Items = new HashMap<String, PSARegionGroupObject>();
	//</editor-fold>
	//<editor-fold desc="Constructor">
	public PSARegionGroupCollection() {
	}
	public PSARegionGroupCollection(PSARegionGroupCollection src) {
		CopyFrom(src);
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="State Related Methods">
	public void CopyFrom(PSARegionGroupCollection src) {
		Clear();
		if (src != null) {
			for(String key:src.Items.keySet()) {
				// Each value is rebuilt through the copy constructor rather than sharing src's
				// object.
				Items.put(key, new PSARegionGroupObject(src.Items.get(key)));
			}
		}
	}
	public void Clear() {
		Clear(true);
	}
	public void Clear(Boolean complete) {
		Items.clear();
	}
	public String ToJSONString() {
		return ToJSONString(false);
	}
	public String ToJSONString(Boolean includePath) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			ArrayList<String> sList = new ArrayList<String>(Items.keySet());
			// Keys are sorted for a stable order, and commas go only between entries, so an empty
			// map gives {"Items":{}}.
			Collections.sort(sList);
			sb.append("\"Items\":{");
			for(int i=0;i<sList.size();i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append("\"" + sList.get(i) + "\":");
				sb.append(Items.get(sList.get(i)).ToJSONString(includePath));
			}
			sb.append("}");
		sb.append("}");
		return sb.toString();
	}
	//</editor-fold>
	//<editor-fold desc="Regions Methods">
	public String[] GetKeysByAssignmentID() {
		// Returns one region name per distinct Region.ID, ordered by ascending ID; e.g. entries
		// with ID 7 for B and ID 3 for A give [A, B]. When two entries share an ID, whichever the
		// HashMap yields first is kept.
		ArrayList<String> rv = new ArrayList<String>();
		HashMap<Integer, String> tMap = new HashMap<Integer, String>();
		for(PSARegionGroupObject cReg:Items.values()) {
			if (!tMap.containsKey(cReg.Region.ID)) {
				tMap.put(cReg.Region.ID, cReg.Region.Name);
			}
		}
		ArrayList<Integer> sList = new ArrayList<Integer>(tMap.keySet());
		Collections.sort(sList);
		for(int rID:sList) {
			rv.add(tMap.get(rID));
		}
		return rv.toArray(new String[rv.size()]);
	}
	public int TotalIntersections() {
		// Counts every group's entries, so an intersection listed in two groups of a region counts
		// twice; ComputeIntersectionData on a region de-duplicates instead.
		int rv = 0;
		for(PSARegionGroupObject cReg:Items.values()) {
			for(PSAGroupInfo cGroup:cReg.Groups.Items.values()) {
				rv += cGroup.Intersections.Items.size();
			}
		}
		return rv;
	}
	public PSAIntersectionInfo FindIntersection(String region, int scNr) {
		// Null for an unknown region or when no group holds scNr; otherwise the first group in
		// iteration order that holds it wins.
		PSAIntersectionInfo rv = null;
		if (Items.containsKey(region)) {
			PSARegionGroupObject cRegion = Items.get(region);
			for(PSAGroupInfo cGroup:cRegion.Groups.Items.values()) {
				if (cGroup.Intersections.Items.containsKey(scNr)) {
					rv = cGroup.Intersections.Items.get(scNr);
					break;
				}
			}
		}
		return rv;
	}
	//</editor-fold>
	//<editor-fold desc="Methods">
	public void Update(PSARegionGroupCollection src) {
		Update(src, false);
	}
	public void Update(PSARegionGroupCollection src, Boolean fullReplacement) {
		if (src != null) {
			if (fullReplacement) {
				// After this pass the key set is a subset of src's, and the loop below adds the
				// rest, so the keys end up equal to src's.
				ArrayList<String> origNames = new ArrayList<>(Items.keySet());
				Collections.sort(origNames);
				for(String origReg:origNames) {
					if (!src.Items.containsKey(origReg)) {
						//Remove Region
						Items.remove(origReg);
					}
				}
			}
			ArrayList<String> regNames = new ArrayList<String>(src.Items.keySet());
			Collections.sort(regNames);
			for(String regName:regNames) {
				if (Items.containsKey(regName)) {
					//Populate
					Items.get(regName).Update(src.Items.get(regName), fullReplacement);
				} else {
					//Add Region
					Items.put(regName, new PSARegionGroupObject(src.Items.get(regName)));
				}
			}
		}
	}
	//</editor-fold>
}
