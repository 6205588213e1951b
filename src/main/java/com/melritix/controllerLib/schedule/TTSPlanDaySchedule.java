package com.melritix.controllerLib.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The plan schedule of one day of the week: the entries keyed by the minute of the day (0..1439)
 * at which they start.
 */
public class TTSPlanDaySchedule{
	/*
	 * Data Variables:
	 */
	public HashMap<Integer, TTSPlanScheduledItem> Items = new HashMap<Integer, TTSPlanScheduledItem>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSPlanDaySchedule(){
	}
	public TTSPlanDaySchedule(TTSPlanDaySchedule src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSPlanDaySchedule src){
		this.Clear();

		if(src != null){
			for(int key : src.Items.keySet()){
				this.Items.put(key, new TTSPlanScheduledItem(src.Items.get(key)));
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
			sb.append("\"" + sList.get(i) + "\":" + this.Items.get(sList.get(i)).ToJSONString());
		}
		return "{\"Items\":{" + sb.toString() + "}}";
	}
}
