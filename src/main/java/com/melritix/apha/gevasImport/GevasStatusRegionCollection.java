/*
 * Maps string keys to regions, with CopyFrom making a copy of each region through its copy
 * constructor. ToJSONString writes the regions as an array ordered by sorted key.
 */
package com.melritix.apha.gevasImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GevasStatusRegionCollection {
	
	public HashMap<String, GevasStatusRegion> Items = new HashMap<String, GevasStatusRegion>();
	
	public GevasStatusRegionCollection() {
	}
	
	public GevasStatusRegionCollection(GevasStatusRegionCollection src) {
		CopyFrom(src);
	}
	
	public void CopyFrom(GevasStatusRegionCollection src) {
		Clear();
		if(src != null) {
			ArrayList<String> rList = new ArrayList<String>(src.Items.keySet());
			for(String key : rList) {
				Items.put(
						key,
						new GevasStatusRegion(src.Items.get(key))
				);
			}
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * The flag is ignored: every call removes all regions.
	 */
	public void Clear(Boolean complete) {
		
		Items.clear();
		
	}
	
	public String ToJSONString() {
		
		StringBuilder sbText = new StringBuilder();
		
		sbText.append("{");
		
		// ITEMS //
		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		// Sorting the keys makes the JSON order repeatable, which the HashMap's own iteration
		// order does not guarantee.
		Collections.sort(sList);
		sbText.append("\"Items\":[");
		for(int i = 0 ; i < sList.size() ; i++) {
			if(i > 0) sbText.append(",");
			sbText.append(Items.get(sList.get(i)).ToJSONString());
		}
		sbText.append("]");
		
		sbText.append("}");
		
		return sbText.toString();
		
	}

}
