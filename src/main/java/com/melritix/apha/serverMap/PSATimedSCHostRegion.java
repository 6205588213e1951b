/*
 * Names a region and holds its timed host maps. It can be built from a
 * PSAIntersectionHostMapRegion, whose IntersectionMap becomes Maps, copied from another timed
 * region, or merged with a region of the same name, and rendered as JSON.
 */
package com.melritix.apha.serverMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class PSATimedSCHostRegion {
	public String Region = "";
	public PSATimedSCHostMapCollection Maps = new PSATimedSCHostMapCollection();

	public PSATimedSCHostRegion() { }

	public PSATimedSCHostRegion(PSAIntersectionHostMapRegion src) {
		CopyFrom(src);
	}

	public PSATimedSCHostRegion(PSATimedSCHostRegion src) {
		CopyFrom(src);
	}

	/**
	 * Only the name is set; Maps stays empty.
	 */
	public PSATimedSCHostRegion(String _region) {
		Region = _region;
	}

	public void CopyFrom(PSAIntersectionHostMapRegion src) {
		Clear();
		if (src == null) return;
		Region = src.Region;
		Maps.CopyFrom(src.IntersectionMap);
	}

	public void CopyFrom(PSATimedSCHostRegion src) {
		Clear();
		if (src == null) return;
		Region = src.Region;
		Maps.CopyFrom(src.Maps);
	}

	/**
	 * Does nothing unless the names match exactly by case-sensitive equals. A key present in both
	 * takes src's data and times, a new key is added as a copy, and a key found only here stays.
	 * For example, this {1,2} merged with src {2,3} gives {1, 2 from src, 3}.
	 */
	public void Merge(PSATimedSCHostRegion src) {
		if (src == null) return;
		if (!Region.equals(src.Region)) return;

		for (int scNr : src.Maps.Items.keySet()) {
			if (Maps.Items.containsKey(scNr)) {
				Maps.Items.get(scNr).CopyFrom(src.Maps.Items.get(scNr));
			} else {
				Maps.Items.put(scNr, new PSATimedSCHostMap(src.Maps.Items.get(scNr)));
			}
		}
	}

	public void Clear() {
		Clear(true);
	}

	public void Clear(Boolean complete) {
		Region = "";
		Maps.Clear(complete);
	}

	public String ToJSONString() {
		// The region name is escaped so quotes or control characters in it keep the JSON valid.
		String regionStr = "\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
		String mapsStr = ",\"Maps\":" + Maps.ToJSONString();

		return "{" + regionStr + mapsStr + "}";
	}
}
