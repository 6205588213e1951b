package com.melritix.controllerLib.sequence;

import com.melritix.controllerLib.phase.TTSDynamicPhaseProperties;
import com.melritix.controllerLib.phase.TTSDynamicPhasePropertyCollection;
import com.melritix.util.data.Distribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A set of rings that run at the same time, keyed by ring number, timed by the splits of the plan
 * the group belongs to.
 *
 * Splits is not data of the group: it is a reference to the owning plan's split table
 * (TTSPlanObject.Phases), which GetBarrierDurations reads. Build a group for a plan with
 * new TTSRingGroupObject(plan.Phases); TTSPlanObject.CopyFrom and the readers set the reference.
 * It is not serialized.
 */
public class TTSRingGroupObject{
	/*
	 * Data Variables:
	 */
	public HashMap<Integer, TTSRingObject> Rings = new HashMap<Integer, TTSRingObject>();
	public TTSDynamicPhasePropertyCollection Splits = new TTSDynamicPhasePropertyCollection();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSRingGroupObject(){
	}
	public TTSRingGroupObject(TTSDynamicPhasePropertyCollection _splits){
		if(_splits != null){ this.Splits = _splits; }
	}
	public TTSRingGroupObject(TTSRingGroupObject src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	// The copy is timed by the same split table as src until its owning plan links its own.
	public void CopyFrom(TTSRingGroupObject src){
		this.Clear();

		if(src != null){
			for(int rKey : src.Rings.keySet()){
				this.Rings.put(rKey, new TTSRingObject(src.Rings.get(rKey)));
			}
			this.Splits = src.Splits;
		}
	}

	/*
	 * CLEARING:
	 */
	// The Splits reference is kept.
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.Rings.clear();
	}

	/*
	 * DATA GETTERS:
	 */
	/**
	 * BarrierNr -> duration of that barrier group in whole seconds: the longest ring in it, each
	 * ring counting the sum of (int)Split of its phases there (the NEMA rule). For example, ring 1
	 * serving 1 (15 s) and 2 (30 s) and ring 2 serving 5 (12 s) and 6 (35 s) in barrier 1 give 47.
	 * Phases without a split count 0; the sum over the barriers is the cycle.
	 */
	public Distribution<Integer, Integer> GetBarrierDurations(){
		Distribution<Integer, Integer> rv = new Distribution<Integer, Integer>();

		for(TTSRingObject cRing : this.Rings.values()){
			for(TTSRingBarrier cBarrier : cRing.Barriers){
				int duration = 0;
				for(int pNr : cBarrier.Phases){
					TTSDynamicPhaseProperties cPhase = this.Splits.Items.get(pNr);
					if(cPhase != null){ duration += (int)cPhase.Split; }
				}
				if(!rv.Items.containsKey(cBarrier.BarrierNr) || rv.Items.get(cBarrier.BarrierNr) < duration){
					rv.Items.put(cBarrier.BarrierNr, duration);
				}
			}
		}

		return rv;
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Rings.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append("\"" + sList.get(i) + "\":" + this.Rings.get(sList.get(i)).ToJSONString());
		}
		return "{\"Rings\":{" + sb.toString() + "}}";
	}
}
