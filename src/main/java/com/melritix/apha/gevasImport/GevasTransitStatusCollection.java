/*
 * Keeps transit statuses keyed by ID and converts them to text, JSON or a byte stream.
 * ToByteStream writes a one-byte count followed by each status's 8-byte record in ascending ID
 * order. ParseByteStream reads that count, parses records one after another from the remaining
 * bytes, and removes each record's re-encoded length before parsing the next.
 */
package com.melritix.apha.gevasImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class GevasTransitStatusCollection {
	
	public HashMap<Integer, GevasTransitStatus> Items = new HashMap<Integer, GevasTransitStatus>();
	
	public GevasTransitStatusCollection() {
	}
	
	public GevasTransitStatusCollection(GevasTransitStatusCollection src) {
		CopyFrom(src);
	}
	
	public void CopyFrom(GevasTransitStatusCollection src) {
		Clear();
		if(src != null) {
			ArrayList<Integer> tList = new ArrayList<Integer>(src.Items.keySet());
			for(int key : tList) {
				Items.put(
						key,
						new GevasTransitStatus(src.Items.get(key))
				);
			}
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * A partial clear keeps every entry and its ID and zeroes only its data fields.
	 */
	public void Clear(Boolean complete) {
		
		if(complete) {
			
			Items.clear();
			
		}
		else {
			
			for(GevasTransitStatus tStatus : Items.values()) {
				tStatus.Clear(complete);
			}
			
		}
		
	}
	
	@Override
	public String toString() {
		return ToString(true);
	}
	public String ToString(Boolean condensed) {
		
		StringBuilder sb = new StringBuilder();
		
		ArrayList<Integer> tList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(tList);
		
		for(int i = 0 ; i < tList.size() ; i++) {
			if(i > 0) sb.append(",");
			sb.append(
					"t" + String.valueOf(tList.get(i)) +
					(condensed ? "" : (Items.get(tList.get(i)).Line + "." + Items.get(tList.get(i)).Course + "." + Items.get(tList.get(i)).Route))
			);
		}
		
		return sb.toString();
		
	}
	
	public String ToJSONString() {
		
		StringBuilder sbText = new StringBuilder();
		
		// ITEMS //
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		sbText.append("{");
		sbText.append("\"Items\":[");
		for(int i = 0 ; i < sList.size() ; i++) {
			if(i > 0) sbText.append(",");
			sbText.append(Items.get(sList.get(i)).ToJSONString());
		}
		sbText.append("]");
		sbText.append("}");
		
		return sbText.toString();
		
	}
	
	public void Update(GevasTransitStatusCollection src) {
		Update(src, null);
	}
	/**
	 * Entries already present are overwritten with src's values, and new IDs are added as copies.
	 * Entries missing from src stay. src must not be null.
	 */
	public void Update(GevasTransitStatusCollection src, Logger log) {
		
		for(int key : src.Items.keySet()) {
			
			if(Items.containsKey(key)) {
				
				Items.get(key).CopyFrom(src.Items.get(key));
				
			}
			else {
				
				Items.put(
						key,
						new GevasTransitStatus(src.Items.get(key))
				);
				
			}
			
		}
		
	}
	
	public Byte[] ToByteStream(Versioning v) {
		return ToByteStream(v, null);
	}
	public Byte[] ToByteStream(Versioning v, Logger log) {
		
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// The count is stored in one byte, so only sizes up to 255 survive a round trip; 300
		// entries would write 44.
		rv.add((byte) Items.size());
		
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0 ; i < sList.size() ; i++) {
			Byte[] bBlock = Items.get(sList.get(i)).ToByteStream(v, log);
			rv.addAll(Arrays.asList(bBlock));
		}
		
		return rv.toArray(new Byte[rv.size()]);
		
	}
	public static GevasTransitStatusCollection ParseByteStream(Byte[] src, Versioning v) {
		return ParseByteStream(src, v, null);
	}
	public static GevasTransitStatusCollection ParseByteStream(Byte[] src, Versioning v, Logger log) {
		
		GevasTransitStatusCollection rv = new GevasTransitStatusCollection();
		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
		
		try {
			
			if(bList.size() < 1) throw new Exception("not long enough to include the number of stations");
			// Masking with 0xFF reads the count byte as unsigned, from 0 to 255.
			int nStations = (int)(0xFF & bList.get(0));
			// remove(Object) deletes the first element equal to this value, which is the count
			// byte at index 0.
			bList.remove(bList.get(0));
			
			for(int i = 0 ; i < nStations ; i++) {
				
				// Each pass copies all remaining bytes; the record parser reads only the first 8.
				GevasTransitStatus sData = GevasTransitStatus.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
				if(sData == null) throw new Exception("failed to parse transit data at index-" + i + " of " + nStations);
				
				// For a duplicate ID the first record is kept, but its bytes are still consumed.
				if(!rv.Items.containsKey(sData.ID)) rv.Items.put(sData.ID, sData);
				
				// the re-encoded length tells how many bytes this station used
				Byte[] nBytesNeeded = sData.ToByteStream(v, log);
				// Any failure makes the whole result null rather than returning the records parsed
				// so far.
				if(bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for transit station[" + i + "]");
				bList.subList(0, nBytesNeeded.length).clear();
				
			}
			
		}
		catch(Exception e) {
			
			String message = (e != null && e.getMessage() != null) ? (e.getMessage()) : ("null");
			if(log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + message);
			
			rv = null;
			
		}
		
		return rv;
		
	}

}
