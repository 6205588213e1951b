/*
 * Holds intersection records in a map keyed by integer, which ParseByteArray takes from each
 * intersection's SCNr, and moves them between memory, JSON and a binary layout. Copying builds a
 * new intersection object from each source entry, so the two collections never hold the same
 * intersection instance. Both writers sort the keys ascending, so output order is fixed whatever
 * the hash order. The binary layout is a two-byte count in PSAPredictionObject.DefaultByteOrder
 * followed by each intersection's own bytes, and ParseByteArray reads that layout back.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class PSAPredictionIntersectionCollection {
	public HashMap<Integer, PSAPredictionIntersection> Items;
	
	public PSAPredictionIntersectionCollection() { 
		this.Items = new HashMap<Integer, PSAPredictionIntersection>(); 
	}
	
	public PSAPredictionIntersectionCollection(PSAPredictionIntersectionCollection src) {
		this.Items = new HashMap<Integer, PSAPredictionIntersection>();
		CopyFrom(src);
	}
	
	/**
	 * Clears first, so a null source leaves an empty collection.
	 */
	public void CopyFrom(PSAPredictionIntersectionCollection src) {
		Clear();
		if(src != null) {
			for(int i : src.Items.keySet()) {
				Items.put(i, new PSAPredictionIntersection(src.Items.get(i)));
			}
		}
	}
	
	public void Clear() { Clear(true); }
	/**
	 * With complete true all entries are dropped; with false the keys stay and the flag is passed
	 * on to each intersection's own Clear.
	 */
	public void Clear(Boolean complete) {
		if(complete) {
			Items.clear();
		} else {
			for(PSAPredictionIntersection cInt : Items.values()) {
				cInt.Clear(complete);
			}
		}
	}
	
	public String ToJSONString() { return ToJSONString(false); }
	public String ToJSONString(Boolean includeTopology) {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		
		sb.append("{");
		
		//items
		sb.append("\"Items\":[");
		for(int i = 0; i < sList.size(); i++) {
			if(i > 0) sb.append(",");
			sb.append(Items.get(sList.get(i)).ToJSONString(includeTopology));
		}
		sb.append("]");
		
		sb.append("}");
		
		return sb.toString();
	}

	public Byte[] ToByteArray(Versioning v) { return ToByteArray(false, v); }
	public Byte[] ToByteArray(Boolean includeTopology, Versioning v) {
		// The count goes out as two bytes in DefaultByteOrder, the same width and order that
		// ParseByteArray reads back.
		ArrayList<Byte> rv = new ArrayList<Byte>();
		//intersections count
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)Items.size()).array())));
		
		// Keys are sorted so the byte stream lists intersections in ascending key order on every
		// call.
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		//intersections
		for(int i : sList) rv.addAll(Arrays.asList((Items.get(i)).ToByteArray(includeTopology, v)));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static Pair<Integer, PSAPredictionIntersectionCollection> ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, int cOffset)  {
		return ParseByteArray(src, includeTopology, v, null, cOffset);
	}
	/**
	 * Obj1 of the result is the read offset: for example, cOffset 10 reads the count from bytes 10
	 * and 11, the first intersection starts at 12, and on success Obj1 ends just past the last
	 * intersection so the caller can keep parsing. A short buffer, an intersection that fails to
	 * parse, or a repeated SCNr makes the whole call return null instead of a partial collection.
	 */
	public static Pair<Integer, PSAPredictionIntersectionCollection> ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, Logger log, int cOffset)  {
		Pair<Integer, PSAPredictionIntersectionCollection> rv = new Pair<Integer, PSAPredictionIntersectionCollection>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionIntersectionCollection();
		try {
			// Checks that both count bytes exist before they are copied out.
			if(src.length < rv.Obj1 + 2) throw new Exception("not long enough to parse the intersection count");
			
			int nIntersections = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			
			//update the pointer
			rv.Obj1 += 2;
			
			//loop over the intersections
			for(int i = 0; i < nIntersections; i++) {
				Pair<Integer, PSAPredictionIntersection> cIntersection = PSAPredictionIntersection.ParseByteArray(src, includeTopology, v, log, rv.Obj1);
			
				//update the pointer
				rv.Obj1 = cIntersection.Obj1;
				
				//validate the intersection object
				if(cIntersection.Obj2 == null) throw new Exception("unable to parse intersection at index: " + i);
				// A repeated SCNr is rejected, because put would otherwise silently replace the
				// earlier intersection.
				if(rv.Obj2.Items.containsKey(cIntersection.Obj2.SCNr)) throw new Exception("intersection sc" + cIntersection.Obj2.SCNr + " already exists in the group");
				
				//add the intersection
				rv.Obj2.Items.put(cIntersection.Obj2.SCNr, cIntersection.Obj2);
			}
			
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null) ? ("null"): (e.getMessage());
			
			if(log != null) log.Print("ERROR in " + PSAPredictionIntersectionCollection.class.getSimpleName() + "::ParseByteArray() -- " + s);
			
			rv = null;
		}
		
		return rv;
	}
}
