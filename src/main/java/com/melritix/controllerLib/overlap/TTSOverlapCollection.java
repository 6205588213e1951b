package com.melritix.controllerLib.overlap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The controller's overlaps, normally keyed by overlap number. Keys are kept as given, so a key may
 * differ from the item's OverlapNr.
 */
public class TTSOverlapCollection{
	/*
	 * Data Variables:
	 */
	public HashMap<Integer, TTSOverlapObject> Items = new HashMap<Integer, TTSOverlapObject>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSOverlapCollection(){
	}
	public TTSOverlapCollection(TTSOverlapCollection src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSOverlapCollection src){
		this.Clear();

		if(src != null){
			for(int key : src.Items.keySet()){
				this.Items.put(key, new TTSOverlapObject(src.Items.get(key)));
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
	// Keys are sorted so equal collections give equal text.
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
