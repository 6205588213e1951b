/*
 * Holds one ring's number and its barrier segments as an ordered list. Copying duplicates each
 * segment, and the JSON output keeps the list order, which is the service order, instead of
 * sorting it.
 */
package com.melritix.controllerLib.sequence;

import java.util.ArrayList;

/**
 * One ring of a ring group: its number and its barrier segments, in service order.
 */
public class TTSRingObject{
	/*
	 * Data Variables:
	 */
	public int RingNr = 0;
	public ArrayList<TTSRingBarrier> Barriers = new ArrayList<TTSRingBarrier>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSRingObject(){
	}
	public TTSRingObject(TTSRingObject src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSRingObject src){
		this.Clear();

		if(src != null){
			this.RingNr = src.RingNr;
			for(TTSRingBarrier cBarrier : src.Barriers){
				// Each segment gets a new TTSRingBarrier that copies its phase list, so changing a
				// copied ring's phases does not touch src.
				this.Barriers.add(new TTSRingBarrier(cBarrier));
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
		this.RingNr = 0;
		this.Barriers.clear();
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < this.Barriers.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append(this.Barriers.get(i).ToJSONString());
		}
		return "{\"RingNr\":" + this.RingNr + ",\"Barriers\":[" + sb.toString() + "]}";
	}
}
