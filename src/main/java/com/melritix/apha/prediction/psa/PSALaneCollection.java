/*
 * Holds a set of lanes keyed by lane number and converts it to and from JSON text and a binary
 * form. Copies are deep: each lane is rebuilt through PSALane's copy constructor. JSON and binary
 * output both walk the keys in ascending order, so the same set always gives the same output
 * whatever the map's iteration order. ParseByteArray reads back what ToByteArray writes: one count
 * byte, then each lane's encoding back to back.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class PSALaneCollection {
	public HashMap<Integer, PSALane> Items;
	
	public PSALaneCollection() {
		Items = new HashMap<Integer, PSALane>();
	}
	
	public PSALaneCollection(PSALaneCollection src) {
		Items = new HashMap<Integer, PSALane>();
		CopyFrom(src);
	}
	
	/**
	 * Clears first, so a null source leaves this collection empty rather than unchanged.
	 */
	public void CopyFrom(PSALaneCollection src) {
		Clear();
		if (src != null) {
			for (int i : src.Items.keySet()) {
				Items.put(i, new PSALane(src.Items.get(i)));
			}
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	
	public void Clear(Boolean complete) {
		Items.clear();
	}
	
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		int i;
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		
		sb.append("{");
		sb.append("\"Items\":[");
		for (i=0 ; i<sList.size() ; i++) {
			if (i > 0) sb.append(",");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");

		return sb.toString();
	}
	
	/**
	 * Layout is one count byte, then each lane in ascending lane number; e.g. lanes 3 and 1 give
	 * the count 2, then lane 1's bytes, then lane 3's. The count takes a single byte.
	 */
	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		
		rv.add((byte)Items.size());
		Collections.sort(sList);
		for (int key : sList) {
			rv.addAll(Arrays.asList(Items.get(key).ToByteArray(v)));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static Pair<Integer, PSALaneCollection> ParseByteArray(Byte[] src, Versioning v, int cOffset) {
		return ParseByteArray(src, v, null, cOffset);
	}
	
	/**
	 * Returns the offset just past the parsed data with the collection, or null if anything
	 * throws. That covers a buffer too short for the count, a lane that fails to parse, or a
	 * repeated lane number. The error is logged only when a logger is given.
	 */
	public static Pair<Integer, PSALaneCollection> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset) {
		Pair<Integer, PSALaneCollection> rv;
		int nLanes, i;
		rv = new Pair<Integer, PSALaneCollection>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSALaneCollection();
		try {
			if (src.length < rv.Obj1 + 1) throw new Exception("not long enough to parse the lane count");
			nLanes = (int)src[rv.Obj1];
			rv.Obj1++;
			for (i=0 ; i<nLanes ; i++) {
				Pair<Integer, PSALane> cLane = PSALane.ParseByteArray(src, v, log, rv.Obj1);
				if (cLane.Obj2 == null) throw new Exception("unable to parse lane at index: " + i);
				if (rv.Obj2.Items.containsKey(cLane.Obj2.LaneNr)) throw new Exception("lane " + cLane.Obj2.LaneNr + " already exists in the group");
				rv.Obj1 = cLane.Obj1;
				rv.Obj2.Items.put(cLane.Obj2.LaneNr, cLane.Obj2);
			}
		}
		catch (Exception e) {
			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
			if (log != null) log.Print("ERROR in PSALaneCollection::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
}
