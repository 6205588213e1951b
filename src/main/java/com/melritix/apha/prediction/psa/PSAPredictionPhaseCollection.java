/*
 * Holds prediction phases keyed by phase number and serializes them as a set. JSON and bytes list
 * phases in ascending number order. The byte parser reads a count byte, then that many phases,
 * feeding each phase's returned offset into the next read.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class PSAPredictionPhaseCollection {

	public HashMap<Integer, PSAPredictionPhase> Items = new HashMap<Integer, PSAPredictionPhase>();
	
	public PSAPredictionPhaseCollection() {
	}
	
	public PSAPredictionPhaseCollection(PSAPredictionPhaseCollection src) {
		CopyFrom(src);
	}
	
	/**
	 * Each phase is rebuilt through the copy constructor, so entries are new objects rather than
	 * shared references to the source's phases.
	 */
	public void CopyFrom(PSAPredictionPhaseCollection src) {
		Clear();
		
		if (src != null)
			for (int key : src.Items.keySet())
				Items.put(key, new PSAPredictionPhase(src.Items.get(key)));
	}
	
	public void Clear() {
		Clear(true);
	}
	
	/**
	 * A partial clear keeps every entry and its phase number, but resets each phase's color and
	 * passes the flag on to its changes.
	 */
	public void Clear(Boolean complete) {
		if (complete)
			Items.clear();
		else
			for (PSAPredictionPhase phase : Items.values())
				phase.Clear(complete);
	}
	
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		
		sb.append("{");
		
		sb.append("\"Items\":[");
		
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0)
				sb.append(",");
			
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		
		sb.append("]");
		
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * The count is a single byte and is read back as a signed value, so only 0 to 127 phases
	 * round-trip.
	 */
	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		rv.add((byte) Items.size());
		
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		
		for (int key : sList)
			rv.addAll(Arrays.asList(Items.get(key).ToByteArray(v)));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static Pair<Integer, PSAPredictionPhaseCollection> ParseByteArray(Byte[] src, Versioning v, int cOffset) {
		return ParseByteArray(src, v, null, cOffset);
	}
	
	/**
	 * A short buffer, a failing phase or a repeated phase number makes the whole result null.
	 * Otherwise the returned offset points just past the last phase.
	 */
	public static Pair<Integer, PSAPredictionPhaseCollection> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset) {
		Pair<Integer, PSAPredictionPhaseCollection> rv = new Pair<Integer, PSAPredictionPhaseCollection>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionPhaseCollection();
		
		try {
			// read the number of phases
			if (src.length < (rv.Obj1 + 1))
				throw new Exception("not long enough to parse the phase count");
			
			int nPhases = src[rv.Obj1];
			rv.Obj1 = rv.Obj1 + 1;
			
			for (int i = 0; i < nPhases; i++) {
				Pair<Integer, PSAPredictionPhase> cPhase = PSAPredictionPhase.ParseByteArray(src, v, log, rv.Obj1);
				rv.Obj1 = cPhase.Obj1;
				
				if (cPhase.Obj2 == null)
					throw new Exception("unable to parse phase at index: " + i);
				
				if (rv.Obj2.Items.containsKey(cPhase.Obj2.PhaseNr))
					throw new Exception("phase " + cPhase.Obj2.PhaseNr + " already exists in the group");
				
				rv.Obj2.Items.put(cPhase.Obj2.PhaseNr, cPhase.Obj2);
			}
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			
			if (log != null)
				log.Print("ERROR in PSAPredictionPhaseCollection::ParseByteArray() -- " + s);
			
			rv = null;
		}
		
		return rv;
	}
}
