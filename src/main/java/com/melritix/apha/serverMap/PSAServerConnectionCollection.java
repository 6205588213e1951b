/*
 * Holds server connections keyed by ID and stores independent copies on CopyFrom. ToJSONString
 * writes them as an Items array in ascending ID order.
 */
package com.melritix.apha.serverMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAServerConnectionCollection {

	/**
	 * Keyed by connection ID. CopyFrom stores copies, so entries are never shared with the source.
	 */
	public HashMap<Integer, PSAServerConnection> Items = new HashMap<>();

	// Constructors

	public PSAServerConnectionCollection() {
	}

	public PSAServerConnectionCollection(PSAServerConnectionCollection src) {
		CopyFrom(src);
	}

	// Protocol

	public void CopyFrom(PSAServerConnectionCollection src) {
		// Clearing first means a null src leaves the collection empty.
		Clear();
		if (src != null) {
			for (int cKey : src.Items.keySet()) {
				Items.put(cKey, new PSAServerConnection(src.Items.get(cKey)));
			}
		}
	}

	public void Clear() {
		Clear(true);
	}

	public void Clear(Boolean complete) {
		// The complete flag is not used, and every entry is removed.
		Items.clear();
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Items\":[");
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
		// Sorting the keys gives the same output for the same contents, whatever the HashMap
		// order.
		Collections.sort(sList);
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0)
				sb.append(",");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

}
