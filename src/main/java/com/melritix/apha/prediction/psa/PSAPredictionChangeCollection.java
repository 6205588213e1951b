/*
 * Holds predicted changes keyed by their time to change, so at most one change exists per time
 * value, and converts the set to and from JSON and binary. Copies are deep, using
 * PSAPredictionChange's copy constructor. Output walks keys in ascending order, so changes appear
 * soonest first. The binary form is one count byte followed by each change's five-byte encoding,
 * which ParseByteArray reads back.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class PSAPredictionChangeCollection {
	public HashMap<Integer, PSAPredictionChange> Items;
	
	public PSAPredictionChangeCollection() {
		Items = new HashMap<Integer, PSAPredictionChange>();
	}
	
	public PSAPredictionChangeCollection(PSAPredictionChangeCollection src) {
		Items = new HashMap<Integer, PSAPredictionChange>();
		CopyFrom(src);
	}
	
	/**
	 * Clears first, so a null source leaves the collection empty.
	 */
	public void CopyFrom(PSAPredictionChangeCollection src) {
		Clear();
		if (src != null) {
			for (int i : src.Items.keySet()) {
				Items.put(i, new PSAPredictionChange(src.Items.get(i)));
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
	 * E.g. changes at times 10 and 4 give 11 bytes: the count 2, then the change at 4, then the
	 * change at 10.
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
	
	public static Pair<Integer, PSAPredictionChangeCollection> ParseByteArray(Byte[] src, Versioning v, int cOffset) {
		return ParseByteArray(src, v, null, cOffset);
	}
	
	/**
	 * Returns the offset past the last change with the collection, or null if the buffer is short,
	 * a change fails to parse, or two changes share a time to change. Errors are logged only when
	 * a logger is given.
	 */
	public static Pair<Integer, PSAPredictionChangeCollection> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset) {
		Pair<Integer, PSAPredictionChangeCollection> rv;
		int nChanges, i;
		rv = new Pair<Integer, PSAPredictionChangeCollection>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionChangeCollection();
		try {
			if (src.length < rv.Obj1 + 1) throw new Exception("not long enough to parse the change count");
			nChanges = (int)src[rv.Obj1];
			rv.Obj1++;
			for (i=0 ; i<nChanges ; i++) {
				Pair<Integer, PSAPredictionChange> cChange = PSAPredictionChange.ParseByteArray(src, v, log, rv.Obj1);
				// A failed inner parse returns null, so reading its offset throws here, and the
				// catch below turns that into a null result too.
				rv.Obj1 = cChange.Obj1;
				if (cChange.Obj2 == null) throw new Exception("unable to parse change at index: " + i);
				if (rv.Obj2.Items.containsKey(cChange.Obj2.TimeToChange)) throw new Exception("change at t=" + cChange.Obj2.TimeToChange + " already exists in the group");
				rv.Obj2.Items.put(cChange.Obj2.TimeToChange, cChange.Obj2);
			}
		}
		catch (Exception e) {
			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
			if (log != null) log.Print("ERROR in PSAPredictionChangeCollection::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
}
