/*
 * Holds phase translations in a map keyed by region name. Copying clears this collection and then
 * rebuilds every entry. ToJSONString writes the entries as an array sorted by key and leaves the
 * keys out.
 */
package com.melritix.apha.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Phase translations per region, keyed by region name, so names must be unique within one
 * collection.
 */
public class SCPhaseTranslationsRegionCollection {
	public HashMap<String, SCPhaseTranslationsRegion> Items = new HashMap<>();

	public SCPhaseTranslationsRegionCollection() { }
	public SCPhaseTranslationsRegionCollection(SCPhaseTranslationsRegionCollection src) { this.CopyFrom(src); }
	public void CopyFrom(SCPhaseTranslationsRegionCollection src) {
		this.Clear();
		// Each entry is rebuilt through the SCPhaseTranslationsRegion copy constructor under the
		// same key, and a null src leaves the collection empty.
		if(src != null) { for(String cKey : src.Items.keySet()) { this.Items.put(cKey, new SCPhaseTranslationsRegion(src.Items.get(cKey))); } }
	}

	public void Clear() { this.Clear(true); }
	/**
	 * complete is ignored, and every item is removed.
	 */
	public void Clear(Boolean complete) {
		this.Items.clear();
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			sb.append("\"Items\":[");
			ArrayList<String> sList = new ArrayList<>(this.Items.keySet());
			// Sorting the keys keeps the array order stable, so keys "b", "a" write a's entry
			// first.
			Collections.sort(sList);
			for(int i = 0; i < sList.size(); i++) {
				if(i > 0) { sb.append(","); }
				sb.append(this.Items.get(sList.get(i)).ToJSONString());
			}
			sb.append("]");
		sb.append("}");
		return sb.toString();
	}
}
