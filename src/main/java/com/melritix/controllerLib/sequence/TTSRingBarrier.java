package com.melritix.controllerLib.sequence;

import java.util.ArrayList;

/**
 * One segment of a ring between two barriers: the barrier group it belongs to (shared by all rings
 * of the ring group) and the phases the ring serves in it, in service order.
 */
public class TTSRingBarrier{
	/*
	 * Data Variables:
	 */
	public int BarrierNr = 0;
	public ArrayList<Integer> Phases = new ArrayList<Integer>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSRingBarrier(){
	}
	public TTSRingBarrier(TTSRingBarrier src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSRingBarrier src){
		this.Clear();

		if(src != null){
			this.BarrierNr = src.BarrierNr;
			this.Phases.addAll(src.Phases);
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.BarrierNr = 0;
		this.Phases.clear();
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < this.Phases.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append(this.Phases.get(i));
		}
		return "{\"BarrierNr\":" + this.BarrierNr + ",\"Phases\":[" + sb.toString() + "]}";
	}
}
