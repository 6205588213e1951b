package com.melritix.apha.fixedTimeImport;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

//----------------------------------------------------------------------------------------------------	
//	Class:		FTPhaseBasedStatusCollection
//	Desc:		class for storing a collection of FTPhaseStatusData objects
//----------------------------------------------------------------------------------------------------	
public class FTPhaseBasedStatusCollection {
	
//	Members
	public HashMap<Integer, FTPhaseStatusData> Items = new HashMap<Integer, FTPhaseStatusData>();

	
	// Constructor/destructor
	public FTPhaseBasedStatusCollection() {}
	/**
	 * Deep copy through CopyFrom. A null source leaves the collection empty.
	 */
	public FTPhaseBasedStatusCollection(FTPhaseBasedStatusCollection src) {
		this.CopyFrom(src);
	}

	// Copy from a peer struct
	public void CopyFrom(FTPhaseBasedStatusCollection src) {
		
		//	start from scratch
		this.Clear();
		
		//	check if all empty
		if (src != null) {
			// Each entry is rebuilt with the FTPhaseStatusData copy constructor, so this
			// collection and the source never share item instances.
			for (int key : src.Items.keySet()) {
				Items.put(key, new FTPhaseStatusData(src.Items.get(key)));
			}		
		}
	}
	
	// Clear all variables
	public void Clear() {
		this.Clear(true);
	}
	/**
	 * The complete flag has no effect here; both overloads empty the map.
	 */
	public void Clear(boolean complete) {
		
		//	clear all members
		this.Items.clear();
	}
	
	
	//	convert object to a JSON string
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		//	initialize to sort the keys
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		// Keys are sorted so that the same contents always produce the same JSON text.
		Collections.sort(sList);
		
		//	place object start in string
		sb.append("{");
		
		//	place list of items in string
		sb.append("\"Items\":["); {														//	start item list
			for (int i = 0; i < sList.size(); i++) {
				//	place comma after first 
				if (i > 0) {
					sb.append(",");
				}
				sb.append(this.Items.get(sList.get(i)).ToJSONString());
			}
		} sb.append("]");																//	finish item list
		
		//	place object end in string
		sb.append("}");
		
		return sb.toString();
	}

	//	convert to a byte stream
	public Byte[] ToByteStream(Versioning v) {
		return this.ToByteStream(v, null);
	}
	public Byte[] ToByteStream(Versioning v, Logger l) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		//	number of items (2 bytes)
		short nItems = (short)(this.Items.size());
		// The count is cast to a 2-byte short. Sizes above 32767 come out negative, and
		// ParseByteStream then reads no items.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(FixedTimeImportStatusObject.DefaultByteOrder).putShort(nItems).array())));

		//	initialize to sort the keys
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		// Items are written in ascending key order. Each record is self-delimiting, so the parser
		// reads them back one after another.
		Collections.sort(sList);

		//	allow phase status data to create remaining portion
		for (int i = 0; i < sList.size(); i++) {
			rv.addAll(Arrays.asList(this.Items.get(sList.get(i)).ToByteStream(v, l)));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	//	parse from byte stream
	public static FTPhaseBasedStatusCollection ParseByteStream(Byte[] src, Versioning v) {
		return FTPhaseBasedStatusCollection.ParseByteStream(src, v, null);
	}	
	/**
	 * Returns null on any failure, including a null or truncated src or a bad item. The error is
	 * logged only when a logger is passed. Bytes after the last counted item are ignored.
	 */
	public static FTPhaseBasedStatusCollection ParseByteStream(Byte[] src, Versioning v, Logger log) {
		FTPhaseBasedStatusCollection rv = new FTPhaseBasedStatusCollection();
		
		//	major try/catch for error checking
		try {
			
			//	tracks the position in the byte stream
			int index = 0;
			
			//	length should at least include the number of intersections
			if (src.length - index < 2) {
				throw new Exception("not long enough to include the number of intersections");
			}
			// Read as a signed short in DefaultByteOrder. This is the same 2-byte count that
			// ToByteStream writes.
			int nIntersections = ByteBuffer.wrap(ArrayUtils.toPrimitive(src), index, 2).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			index += 2;
			
			//	loop through all intersections and parse information
			for (int i = 0; i < nIntersections; i++) {
				Pair<Integer, FTPhaseStatusData> sData = FTPhaseStatusData.ParseByteStream(src, index, v, log);
				// One bad record discards the whole collection, because no later offset can be
				// trusted.
				if (sData == null || sData.Obj2 == null) {
					throw new Exception("failed to parse phase status data at index-" + i + " of " + nIntersections);
				}
				// On a duplicate SCNr the first record is kept. The offset still advances, so the
				// records that follow stay aligned.
				if (!rv.Items.containsKey(sData.Obj2.SCNr)) {
					rv.Items.put(sData.Obj2.SCNr, sData.Obj2);
				}
				// Obj1 is the offset just past the record that was parsed.
				index = sData.Obj1;
			}
		}
		catch (Exception e) {
			String s = (e != null && e.getMessage() != null)
					? e.getMessage()
					: "null";
			if (log != null) {
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
			}
			rv = null;
		}
		return rv;
	}
	
}
