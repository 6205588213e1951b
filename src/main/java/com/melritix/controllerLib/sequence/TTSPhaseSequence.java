package com.melritix.controllerLib.sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The ring-barrier phase order of one plan, its ring groups keyed by group number. Times are in
 * seconds: CycleLength is the sequence's cycle, and OffsetRefPoint is the position in the sequence
 * (from its start) of the point the plan's Offset refers to.
 */
public class TTSPhaseSequence{
	/*
	 * Data Variables:
	 */
	public double CycleLength = 0.0;
	public double OffsetRefPoint = 0.0;
	public HashMap<Integer, TTSRingGroupObject> RingGroups = new HashMap<Integer, TTSRingGroupObject>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSPhaseSequence(){
	}
	public TTSPhaseSequence(TTSPhaseSequence src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSPhaseSequence src){
		this.Clear();

		if(src != null){
			this.CycleLength = src.CycleLength;
			this.OffsetRefPoint = src.OffsetRefPoint;
			for(int gKey : src.RingGroups.keySet()){
				this.RingGroups.put(gKey, new TTSRingGroupObject(src.RingGroups.get(gKey)));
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
		this.CycleLength = 0.0;
		this.OffsetRefPoint = 0.0;
		this.RingGroups.clear();
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> sList = new ArrayList<Integer>(this.RingGroups.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append("\"" + sList.get(i) + "\":" + this.RingGroups.get(sList.get(i)).ToJSONString());
		}
		return "{\"CycleLength\":" + this.CycleLength + ",\"OffsetRefPoint\":" + this.OffsetRefPoint + ",\"RingGroups\":{" + sb.toString() + "}}";
	}
}
