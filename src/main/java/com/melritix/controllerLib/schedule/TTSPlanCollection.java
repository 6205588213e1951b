/*
 * Holds the controller's timing plans by key, with deep copies and JSON written in ascending key
 * order.
 */
package com.melritix.controllerLib.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The controller's timing plans, keyed by PlanId.
 */
public class TTSPlanCollection{
	/*
	 * Data Variables:
	 */
	public HashMap<Integer, TTSPlanObject> Items = new HashMap<Integer, TTSPlanObject>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSPlanCollection(){
	}
	public TTSPlanCollection(TTSPlanCollection src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSPlanCollection src){
		this.Clear();

		if(src != null){
			for(int key : src.Items.keySet()){
				// The TTSPlanObject copy constructor also points each copied ring group's Splits
				// at the copy's own Phases, so copied plans are timed by their own split tables
				// and not by those of src.
				this.Items.put(key, new TTSPlanObject(src.Items.get(key)));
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
		// With keys 3 and 1, the output has "1" before "3".
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append("\"" + sList.get(i) + "\":" + this.Items.get(sList.get(i)).ToJSONString());
		}
		return "{\"Items\":{" + sb.toString() + "}}";
	}
}
