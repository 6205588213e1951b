/*
 * Top level of the relay status tree: maps usernames to RelayStatusUser objects and handles deep
 * copy, merge, sorted JSON and byte encoding for the whole tree. Each operation walks down through
 * users, regions and per-scnr counters by calling the same-named method one level lower. The byte
 * form is a two-byte little-endian user count followed by each user's bytes. ParseByteArray reads
 * them back in sequence, passing the offset from one user to the next.
 */
package com.melritix.apha.relay;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class RelayStatusUserCollection {
	public HashMap<String, RelayStatusUser> Items;

	public RelayStatusUserCollection() {
		Items = new HashMap<>();
	}

	public RelayStatusUserCollection(RelayStatusUserCollection src) {
		Items = new HashMap<>();
		CopyFrom(src);
	}

	public void CopyFrom(RelayStatusUserCollection src) {
		Clear();
		if (src != null) {
			// Users are deep-copied through RelayStatusUser's copy constructor.
			for (String key : src.Items.keySet())
				Items.put(key, new RelayStatusUser(src.Items.get(key)));
		}
	}

	public void Clear() {
		Items.clear();
	}

	public String ToJSONString() {
		StringBuilder sb;
		String key;

		sb = new StringBuilder();
		sb.append("{");

		sb.append("\"Items\":{");
		// Sorting the usernames makes the JSON order stable across calls.
		ArrayList<String> sList = new ArrayList<>(Items.keySet());
		Collections.sort(sList);
		for (int i = 0; i < sList.size(); i++) {
			key = sList.get(i);
			if (i > 0)
				sb.append(",");
			sb.append("\"" + key + "\":" + Items.get(key).ToJSONString());
		}
		sb.append("}");

		sb.append("}");
		return sb.toString();
	}

	/**
	 * Users found only in src are added as copies, and existing users merge their regions; none
	 * are removed.
	 */
	public void Update(RelayStatusUserCollection src) {
		ArrayList<String> keys = new ArrayList<>(src.Items.keySet());
		for (String key : keys) {
			if (Items.containsKey(key))
				Items.get(key).Update(src.Items.get(key));
			else
				Items.put(key, new RelayStatusUser(src.Items.get(key)));
		}
	}

	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<>();
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array())));
		for (RelayStatusUser cUser : Items.values())
			rv.addAll(Arrays.asList(cUser.ToByteArray()));
		return rv.toArray(new Byte[rv.size()]);
	}

	public static Pair<Integer, RelayStatusUserCollection> ParseByteArray(Byte[] src, int cOffset) {
		return ParseByteArray(src, cOffset, null);
	}

	public static Pair<Integer, RelayStatusUserCollection> ParseByteArray(Byte[] src, int cOffset, Logger log) {
		Pair<Integer, RelayStatusUserCollection> rv = new Pair<>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusUserCollection();
		try {
			short userCount;
			Pair<Integer, RelayStatusUser> nUser;
			if (src.length < rv.Obj1 + 2)
				throw new Exception("not long enough to include the user count");
			userCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			// Any failed user makes the whole result null, so callers never receive a partly
			// parsed collection.
			for (int i=0; i<userCount; i++) {
				nUser = RelayStatusUser.ParseByteArray(src, rv.Obj1, log);
				if (nUser.Obj2 == null)
					throw new Exception("unable to parse user at index " + i);
				// A repeated username in the data replaces the earlier user rather than merging
				// with it.
				rv.Obj2.Items.put(nUser.Obj2.Username, nUser.Obj2);
				rv.Obj1 = nUser.Obj1;
			}
		} catch (Exception e) {
			String s = ((e == null) || (e.getMessage() == null) ? "null" : e.getMessage());
			if (log != null)
				log.Print("ERROR in RelayStatusUserCollection::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
}
