/*
 * Holds per-region relay counters, keyed by an integer scnr inside a RelayStatusObjectCollection,
 * and moves them between object, JSON and byte form. The Add methods create an entry on first use
 * and bump one counter, Update merges another region's counters in, and CopyFrom and the copy
 * constructor give deep copies. ToByteArray writes a length-prefixed UTF-8 region name followed by
 * the collection's own bytes. ParseByteArray reads that layout back from a given offset and hands
 * the collection part to RelayStatusObjectCollection.ParseByteArray.
 */
package com.melritix.apha.relay;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class RelayStatusRegion {
	public String Region;
	public RelayStatusObjectCollection Intersections;

	public RelayStatusRegion() {
		Region = "";
		Intersections = new RelayStatusObjectCollection();
	}

	/**
	 * Fields are set before CopyFrom runs because CopyFrom first calls Clear, which dereferences
	 * Intersections.
	 */
	public RelayStatusRegion(RelayStatusRegion src) {
		Region = "";
		Intersections = new RelayStatusObjectCollection();
		CopyFrom(src);
	}

	public RelayStatusRegion(String _Region) {
		Region = _Region;
		Intersections = new RelayStatusObjectCollection();
	}

	/**
	 * A null src leaves this region cleared rather than unchanged.
	 */
	public void CopyFrom(RelayStatusRegion src) {
		Clear();
		if (src != null) {
			Region = src.Region;
			Intersections.CopyFrom(src.Intersections);
		}
	}

	public void Clear() {
		Region = "";
		Intersections.Clear();
	}

	public String ToJSONString() {
		String s = "\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
		        s += ",\"Intersections\":" + Intersections.ToJSONString();
		return "{" + s + "}";
	}

	/**
	 * Only the counters are merged through Intersections.Update; Region keeps its own value even
	 * if src names another region.
	 */
	public void Update(RelayStatusRegion src) {
		Intersections.Update(src.Intersections);
	}

	/**
	 * Creates a RelayStatusObject for scnr the first time it is seen, so the get below always
	 * finds an entry.
	 */
	public void AddEmpty(int scnr) {
		if (!Intersections.Items.containsKey(scnr))
			Intersections.Items.put(scnr, new RelayStatusObject(scnr));
		Intersections.Items.get(scnr).EmptyMessages++;
	}

	public void AddSent(int scnr) {
		if (!Intersections.Items.containsKey(scnr))
			Intersections.Items.put(scnr, new RelayStatusObject(scnr));
		Intersections.Items.get(scnr).MessagesSent++;
	}

	public void AddResponse(int scnr) {
		if (!Intersections.Items.containsKey(scnr))
			Intersections.Items.put(scnr, new RelayStatusObject(scnr));
		Intersections.Items.get(scnr).MessagesReceived++;
	}

	/**
	 * The layout is two little-endian bytes holding the UTF-8 byte length, then those bytes, then
	 * the intersections; for Region "North" that is 05 00 followed by five bytes. If anything
	 * throws, the result is a single zero byte instead of a partial array.
	 */
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<>();
		try {
			Byte[] rRegion = ArrayUtils.toObject(Region.getBytes("UTF-8"));
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rRegion.length).array())));
			rv.addAll(Arrays.asList(rRegion));
			rv.addAll(Arrays.asList(Intersections.ToByteArray()));
		} catch (Exception e) {
			rv.clear();
			rv.add((byte)0);
		}
		return rv.toArray(new Byte[rv.size()]);
	}

	public static Pair<Integer, RelayStatusRegion> ParseByteArray(Byte[] src, int cOffset) {
		return ParseByteArray(src, cOffset, null);
	}

	/**
	 * Returns the absolute offset just past the region together with the region. On any failure it
	 * returns null, after logging when log is given.
	 */
	public static Pair<Integer, RelayStatusRegion> ParseByteArray(Byte[] src, int cOffset, Logger log) {
		Pair<Integer, RelayStatusRegion> rv = new Pair<>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusRegion();
		try {
			short regionLen;
			if (src.length < rv.Obj1 + 2)
				throw new Exception("not long enough to include the region length");
			regionLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			if (src.length < rv.Obj1 + regionLen)
				throw new Exception("not long enough to include the region");
			rv.Obj2.Region = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + regionLen)), "UTF-8");
			rv.Obj1 += regionLen;
			Pair<Integer, RelayStatusObjectCollection> relayStatusObjects = RelayStatusObjectCollection.ParseByteArray(src, rv.Obj1, log);
			if (relayStatusObjects.Obj2 == null)
				throw new Exception("relay status object collection was null");
			rv.Obj2.Intersections = relayStatusObjects.Obj2;
			rv.Obj1 = relayStatusObjects.Obj1;
		} catch (Exception e) {
			String s = ((e == null) || (e.getMessage() == null) ? "null" : e.getMessage());
			if (log != null)
				log.Print("ERROR in RelayStatusRegion::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
}
