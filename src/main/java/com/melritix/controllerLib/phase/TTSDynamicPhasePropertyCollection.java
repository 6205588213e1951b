/*
 * Holds one plan's split table, phase number to TTSDynamicPhaseProperties. Copies build a new
 * entry for each phase, and the JSON output lists phases in ascending number order.
 */
package com.melritix.controllerLib.phase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The split table of one plan, keyed by phase number.
 */
public class TTSDynamicPhasePropertyCollection{
	/*
	 * Data Variables:
	 */
	public HashMap<Integer, TTSDynamicPhaseProperties> Items = new HashMap<Integer, TTSDynamicPhaseProperties>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSDynamicPhasePropertyCollection(){
	}
	public TTSDynamicPhasePropertyCollection(TTSDynamicPhasePropertyCollection src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSDynamicPhasePropertyCollection src){
		// Clearing first drops phases that src lacks, and a null src leaves the table empty. The
		// same map is filled in place, so ring groups whose Splits point at this collection see
		// the new splits.
		this.Clear();

		if(src != null){
			for(int pNr : src.Items.keySet()){
				this.Items.put(pNr, new TTSDynamicPhaseProperties(src.Items.get(pNr)));
			}
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.Items.clear();
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){ sb.append(","); }
			// Keys are sorted numerically, so keys 2 (30 s) and 1 (15 s) give
			// {"Items":{"1":{"Split":15.0},"2":{"Split":30.0}}} whatever the HashMap order.
			sb.append("\"" + sList.get(i) + "\":" + this.Items.get(sList.get(i)).ToJSONString());
		}
		return "{\"Items\":{" + sb.toString() + "}}";
	}
}
