package com.melritix.apha.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Phase translations keyed by SCNr.
 */
public class SCPhaseTranslationsCollection {

	public HashMap<Integer, SCPhaseTranslations> Items = new HashMap<>();

	public SCPhaseTranslationsCollection() { }
	public SCPhaseTranslationsCollection(SCPhaseTranslationsCollection src) { CopyFrom(src); }

	/**
	 * Each entry is copied through its copy constructor rather than shared.
	 */
	public void CopyFrom(SCPhaseTranslationsCollection src) {
		Clear();
		if (src != null) {
			for (int key : src.Items.keySet()) { Items.put(key, new SCPhaseTranslations(src.Items.get(key))); }
		}
	}

	public void Clear() { Clear(true); }

	/**
	 * The complete flag is ignored here, and every entry is always removed: an entry's own Clear
	 * would also reset its SCNr, leaving it under a key that no longer matches.
	 */
	public void Clear(Boolean complete) {
		Items.clear();
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
		Collections.sort(sList);
		sb.append("{");
		sb.append("\"Items\":[");
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) { sb.append(","); }
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
}
