/*
 * Holds a set of approach objects in a map keyed by integer, and moves that set between memory, a
 * little-endian binary form, JSON and XML. Each serializer walks the keys in ascending order, so
 * output does not depend on hash order. ParseByteArray reads a 16-bit count and then hands the
 * remaining bytes to PSATopoApproachObject one approach at a time. ParseXML builds entries through
 * Add, so they are keyed by Approach.GetKey(). ParseByteArray keys entries by their position in
 * the stream instead.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoApproachCollection {

	/**
	 * Element name used for the wrapping tag in ToXMLString.
	 */
	public static String DefaultXMLHeader = "approaches";
	/**
	 * Keys come from Approach.GetKey() when entries arrive through Add, but from the zero-based
	 * stream index when they arrive through ParseByteArray.
	 */
	public HashMap<Integer, PSATopoApproachObject> Items;

	public PSATopoApproachCollection() {
		this.Items = new HashMap<Integer, PSATopoApproachObject>();
	}
	public PSATopoApproachCollection(PSATopoApproachCollection src) {
		this.Items = new HashMap<Integer, PSATopoApproachObject>();
		this.CopyFrom(src);
	}
	/**
	 * Makes a deep copy: each entry is rebuilt with the PSATopoApproachObject copy constructor
	 * under the same key. Clearing first means only src's entries remain afterwards. A null src
	 * leaves the collection empty.
	 */
	public void CopyFrom(PSATopoApproachCollection src) {
		this.Clear();
		if (src != null) {
			for(int ID : src.Items.keySet()) {
				this.Items.put(ID, new PSATopoApproachObject(src.Items.get(ID)));
			}
		}
	}
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(Boolean complete) {
		this.Items.clear();
	}

	/**
	 * Returns false and stores nothing when src is null or its key is already present, so the
	 * first object added for a key wins. The object itself is stored, not a copy.
	 */
	public Boolean Add(PSATopoApproachObject src) {
		Boolean rv = false;
		if (src == null) {
			// no-op
		} else {
			int nKey = src.Approach.GetKey();
			if (this.Items.containsKey(nKey)) {
				// no-op
			} else {
				this.Items.put(nKey, src);
				rv = true;
			}
		}
		return rv;
	}

	/**
	 * Layout is a 2-byte little-endian count followed by each approach's bytes in ascending key
	 * order. For example, three items start with 03 00. The count is written as a short, so only
	 * its low 16 bits are kept.
	 */
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		rv.addAll(java.util.Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)this.Items.size()).array())));
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);
		for(int ID : sList) {
			rv.addAll(java.util.Arrays.asList(this.Items.get(ID).ToByteArray()));
		}
		return rv.toArray(new Byte[rv.size()]);
	}
	/**
	 * Produces {"Items":[...]} with entries in ascending key order. An empty collection gives
	 * {"Items":[]}.
	 */
	public String ToJSONString(Boolean groupBySignal) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);
		sb.append("\"Items\":[");
		for(int i=0; i<sList.size(); i++) {
			if (i>0) sb.append(",");
			sb.append(this.Items.get(sList.get(i)).ToJSONString(groupBySignal));
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	public String ToXMLString() {
		return this.ToXMLString(true, false, "");
	}
	public String ToXMLString(Boolean includeHeader) {
		return this.ToXMLString(includeHeader, false, "");
	}
	public String ToXMLString(String prefix) {
		return this.ToXMLString(true, false, prefix);
	}
	/**
	 * Children are indented one SkinnyIndentation deeper than prefix, and each child writes its
	 * own tags. With the header on and no items, the result is the open tag, a newline and the
	 * close tag.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean groupBySignal, String prefix) {
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader) sb.append(prefix + "<" + PSATopoApproachCollection.DefaultXMLHeader + ">");
		if (this.Items.size()>0) {
			ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
			Collections.sort(sList);
			for(int ID : sList) {
				sb.append("\n" + this.Items.get(ID).ToXMLString(true, groupBySignal, p2));
			}
		}
		if (includeHeader) sb.append("\n" + prefix + "</" + PSATopoApproachCollection.DefaultXMLHeader + ">");
		return sb.toString();
	}

	public static PSATopoApproachCollection ParseByteArray(Byte[] src) {
		return PSATopoApproachCollection.ParseByteArray(src, null);
	}
	/**
	 * Returns null on any failure, logging the message when log is non-null.
	 */
	public static PSATopoApproachCollection ParseByteArray(Byte[] src, Logger log) {
		PSATopoApproachCollection rv = new PSATopoApproachCollection();
		ArrayList<Byte> bList = new ArrayList<Byte>(java.util.Arrays.asList(src));
		try {
			if (bList.size() < 2) throw new Exception("not long enough to include the number of approaches in the collection");
			// The count is read as a signed short, so a stored value above 32767 comes back
			// negative and the loop reads no approaches.
			int approachesLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0,2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			bList.subList(0,2).clear();
			for(int i=0; i<approachesLength; i++) {
				// The whole remaining buffer is passed in; the approach parser reads only the
				// prefix it needs.
				PSATopoApproachObject approach = PSATopoApproachObject.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				if (approach == null) {
					throw new Exception("failed to parse intersecton data at index-" + i + " of " + approachesLength);
				} else {
					// The entry is keyed by i, so keys after a byte round trip are 0..n-1, not the
					// approaches' own keys.
					if (!rv.Items.containsKey(i)) rv.Items.put(i, approach);
					// The approach is re-serialized to learn how many bytes it took. This assumes
					// re-encoding yields the same length that was read.
					Byte[] nBytesNeeded = approach.ToByteArray();
					if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for approach[" + i + "]");
					bList.subList(0, nBytesNeeded.length).clear();
				}
			}
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			if (log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
			rv = null;
		}
		return rv;
	}
	/**
	 * Returns null for a null element. Children that fail to parse are skipped, and a child whose
	 * key repeats an earlier one is dropped by Add.
	 */
	public static PSATopoApproachCollection ParseXML(Element src) {
		PSATopoApproachCollection rv = null;
		if (src == null) {
			// no-op
		} else {
			rv = new PSATopoApproachCollection();
			Element[] approachNodeList = StringOperations.SelectNodes(src, PSATopoApproachObject.DefaultXMLHeader);
			if (approachNodeList != null) {
				for(int i=0; i<approachNodeList.length; i++) {
					PSATopoApproachObject nApproach = PSATopoApproachObject.ParseXML(approachNodeList[i]);
					if (nApproach != null) rv.Add(nApproach);
				}
			}
		}
		return rv;
	}
}
