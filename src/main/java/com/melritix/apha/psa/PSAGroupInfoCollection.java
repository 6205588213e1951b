/*
 * Holds a region's groups keyed by group ID, makes deep copies of them and writes them as JSON in
 * ascending key order.
 */
package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAGroupInfoCollection {
	//#region Instance Variables
	public HashMap<Integer, PSAGroupInfo> Items = new HashMap<Integer, PSAGroupInfo>();
	//#endregion

	//#region Constructors
	public PSAGroupInfoCollection(){}
	public PSAGroupInfoCollection(PSAGroupInfoCollection src) { CopyFrom(src); }
	//#endregion

	//#region Methods
	public void CopyFrom(PSAGroupInfoCollection src) {
		Clear();

		if(src != null) {
			for(int key : src.Items.keySet()) {
				// Each group is rebuilt through its copy constructor, so this collection owns its
				// own entries.
				Items.put(key, new PSAGroupInfo(src.Items.get(key)));
			}
		}
	}

	public void Clear() {
		Clear(true);
	}

	public void Clear(Boolean complete) {
		// The complete flag is not read; every group is always removed.
		Items.clear();
	}

	public String ToJSONString() {
		// "{"Items":{"id":{},...}}"
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		// Sorting keeps the output independent of HashMap order, so keys 3 and 1 come out as "1"
		// then "3", each quoted as a member name.
		Collections.sort(sList);
		sb.append("\"Items\":" + "{");
		for(int i = 0; i < sList.size(); ++i) {
			if(i > 0) sb.append(",");
			sb.append("\"" + sList.get(i) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");

		return sb.toString();
	}

	//#endregion
}
