package com.melritix.apha.serverMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAServerMapCollection {

	/**
	 * Keyed by Connection.ID. CopyFrom stores copies, so entries are never shared with the source.
	 */
	public HashMap<Integer, PSAServerMap> Items = new HashMap<>();

	// Constructors

	public PSAServerMapCollection() {
	}

	public PSAServerMapCollection(PSAServerMapCollection src) {
		CopyFrom(src);
	}

	// Protocol

	public void CopyFrom(PSAServerMapCollection src) {
		Clear();
		if (src != null) {
			for (int cKey : src.Items.keySet()) {
				Items.put(cKey, new PSAServerMap(src.Items.get(cKey)));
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
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Items\":[");
		// Keys are sorted so output order is stable, unlike HashMap iteration order.
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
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

	// Operations

	/**
	 * Returns the stored Connection (not a copy) of the first map, in ascending ID order, whose
	 * Coverage holds group groupNr in region regionName. Null means no map serves that group.
	 */
	public PSAServerConnection FindConnection(String regionName, int groupNr) {
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
		Collections.sort(sList);
		for (int cKey : sList) {
			PSAServerMap cMap = Items.get(cKey);
			if (cMap.Coverage.ContainsTarget(regionName, groupNr)) {
				return cMap.Connection;
			}
		}

		return null;
	}

}
