package com.melritix.controllerLib.overlap;

import java.util.ArrayList;

/**
 * One overlap of the controller: its number and the ordered list of parent phases it follows.
 * The order of ParentPhases is kept as given, since SSOverlap reads the parents in list order.
 */
public class TTSOverlapObject{
	/*
	 * Data Variables:
	 */
	public int OverlapNr = 0;
	public ArrayList<Integer> ParentPhases = new ArrayList<Integer>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSOverlapObject(){
	}
	public TTSOverlapObject(TTSOverlapObject src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSOverlapObject src){
		this.Clear();

		if(src != null){
			this.OverlapNr = src.OverlapNr;
			this.ParentPhases.addAll(src.ParentPhases);
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.OverlapNr = 0;
		this.ParentPhases.clear();
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < this.ParentPhases.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append(this.ParentPhases.get(i));
		}
		return "{\"OverlapNr\":" + this.OverlapNr + ",\"ParentPhases\":[" + sb.toString() + "]}";
	}
}
