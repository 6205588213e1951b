/*
 * Keeps intersection entries in a HashMap keyed by string and offers two orderings of them: by key
 * for JSON and by ascending distance for toString. CopyFrom builds a new entry object for each key
 * through the copy constructor, so the copy and its source do not share entry objects.
 */
package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class PSANextIntersectionCollection {
	
    public HashMap<String,PSANextIntersection> Items = new HashMap<String,PSANextIntersection>();
    
    public PSANextIntersectionCollection() {
        super();
    }
    
    public PSANextIntersectionCollection(PSANextIntersectionCollection src) {
    	super();
        CopyFrom(src);
    }

	public void CopyFrom(PSANextIntersectionCollection src) {
    	Clear();
		if (src != null) {
    		for (String key : src.Items.keySet()) {
    			Items.put(key, new PSANextIntersection(src.Items.get(key)));
    		}
		}
    }
    
	public void Clear() {
        Clear(true);
	}    

	public void Clear(Boolean complete) {
        Items.clear();
    }
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Size=" + Items.size());
		sb.append(", Items=[");
		// Each key from GetKeysByDistance is looked up in Items, so this finds an entry only when
		// it is stored under its own GetKey value.
		ArrayList<String> sList = new ArrayList<String>(Arrays.asList(GetKeysByDistance()));
    	for (int i = 0; i < sList.size(); i++) {
    		if (i > 0)
    			sb.append(", ");
    		sb.append(Items.get(sList.get(i)).toString());
		}
		sb.append("]");
		return sb.toString();
	}

	public String ToJSONString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{");
    	ArrayList<String> sList = new ArrayList<String>(Items.keySet());
    	// Sorting the keys gives a stable JSON order that does not depend on HashMap iteration.
    	Collections.sort(sList);

    	sb.append("\"Items\":[");
    	for (int i = 0; i < sList.size(); i++) {
    		if (i > 0)
    			sb.append(",");
    		sb.append(Items.get(sList.get(i)).ToJSONString());
		}    	
    	sb.append("]");

    	sb.append("}");
    	return sb.toString();
    }

	// Returns the intersection keys ordered by ascending distance.
    public String[] GetKeysByDistance() { 
		ArrayList<String> rv = new ArrayList<String>();
		// Grouping keys by distance keeps equal distances together. For example, distances 120.0,
		// 45.5 and 120.0 yield the 45.5 key first, then both 120.0 keys, whose order between them
		// follows HashMap iteration.
		HashMap<Double,ArrayList<String>> tData = new HashMap<Double,ArrayList<String>>();
		for (PSANextIntersection tIntersection : Items.values()) {
			if (!tData.containsKey(tIntersection.Distance))
				tData.put(tIntersection.Distance, new ArrayList<String>());
			tData.get(tIntersection.Distance).add(tIntersection.GetKey());
		}
		ArrayList<Double> dList = new ArrayList<Double>(tData.keySet());
		Collections.sort(dList);
		for (Double key : dList) {
			rv.addAll(tData.get(key));
		}

        return rv.toArray(new String[rv.size()]);
    }


}
