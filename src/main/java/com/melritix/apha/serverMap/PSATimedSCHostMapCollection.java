/*
 * Keeps timed host maps under integer keys. It is filled either from a plain host-map collection,
 * wrapping each entry, or from another timed collection, and it renders the entries as a JSON
 * array.
 */
package com.melritix.apha.serverMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSATimedSCHostMapCollection {
	public HashMap<Integer, PSATimedSCHostMap> Items = new HashMap<Integer, PSATimedSCHostMap>();

	public PSATimedSCHostMapCollection() { }

	public PSATimedSCHostMapCollection(PSAIntersectionHostMapCollection src) {
		CopyFrom(src);
	}

	public PSATimedSCHostMapCollection(PSATimedSCHostMapCollection src) {
		CopyFrom(src);
	}

	public void CopyFrom(PSAIntersectionHostMapCollection src) {
		Clear();
		if (src == null) return;
		// Each plain entry is wrapped in a new PSATimedSCHostMap under the same key, with both
		// times at 0.
		for (int key : src.Items.keySet()) {
			Items.put(key, new PSATimedSCHostMap(src.Items.get(key)));
		}
	}

	public void CopyFrom(PSATimedSCHostMapCollection src) {
		Clear();
		if (src == null) return;
		for (int key : src.Items.keySet()) {
			Items.put(key, new PSATimedSCHostMap(src.Items.get(key)));
		}
	}

	public void Clear() {
		Clear(true);
	}

	/**
	 * The flag is ignored; all items are always removed.
	 */
	public void Clear(Boolean complete) {
		Items.clear();
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Items\":[");

		// Keys are sorted ascending and only the values are written, so the keys do not appear in
		// the JSON; keys 9 and 3 give entry 3 then entry 9.
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet()); Collections.sort(sList);
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) sb.append(",");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");

		return sb.toString();
	}
}
