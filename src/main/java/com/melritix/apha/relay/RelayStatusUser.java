/*
 * Holds one user's relay counters as regions, each holding per-scnr counters, with the same copy,
 * merge, JSON and byte routines as the region types. AddEmpty, AddSent and AddResponse create the
 * region on first use and pass scnr down to RelayStatusRegion's matching method. The byte form is
 * a two-byte length and the UTF-8 username, then the RelayStatusRegionCollection bytes.
 * ParseByteArray reverses this from a given offset.
 */
package com.melritix.apha.relay;

import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class RelayStatusUser {
	public String Username;
	public RelayStatusRegionCollection Regions;

	public RelayStatusUser() {
		Username = "";
		Regions = new RelayStatusRegionCollection();
	}

	/**
	 * Regions must exist before CopyFrom runs, since its Clear call empties it.
	 */
	public RelayStatusUser(RelayStatusUser src) {
		Username = "";
		Regions = new RelayStatusRegionCollection();
		CopyFrom(src);
	}

	public RelayStatusUser(String _Username) {
		Username = _Username;
		Regions = new RelayStatusRegionCollection();
	}

	public void CopyFrom(RelayStatusUser src) {
		Clear();
		if (src != null) {
			Username = src.Username;
			Regions.CopyFrom(src.Regions);
		}
	}

	public void Clear() {
		Username = "";
		Regions.Clear();
	}

	public String ToJSONString() {
		String s = "\"Username\":\"" + StringEscapeUtils.escapeJson(Username) + "\"";
		        s += ",\"Regions\":" + Regions.ToJSONString();
		return "{" + s + "}";
	}

	/**
	 * Merges region by region; Username is left as it is.
	 */
	public void Update(RelayStatusUser src) {
		Regions.Update(src.Regions);
	}

	/**
	 * The region name is both the map key and the new region's Region field, which keeps keys and
	 * names in step for ToByteArray and parsing.
	 */
	public void AddEmpty(String region, int scnr) {
		if (!Regions.Items.containsKey(region))
			Regions.Items.put(region, new RelayStatusRegion(region));
		Regions.Items.get(region).AddEmpty(scnr);
	}

	public void AddSent(String region, int scnr) {
		if (!Regions.Items.containsKey(region))
			Regions.Items.put(region, new RelayStatusRegion(region));
		Regions.Items.get(region).AddSent(scnr);
	}

	public void AddResponse(String region, int scnr) {
		if (!Regions.Items.containsKey(region))
			Regions.Items.put(region, new RelayStatusRegion(region));
		Regions.Items.get(region).AddResponse(scnr);
	}

	/**
	 * On any exception the output collapses to one zero byte. Otherwise a user named "ann" starts
	 * with 03 00 followed by three name bytes.
	 */
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<>();
		try {
			Byte[] rUsername = ArrayUtils.toObject(Username.getBytes("UTF-8"));
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rUsername.length).array())));
			rv.addAll(Arrays.asList(rUsername));
			rv.addAll(Arrays.asList(Regions.ToByteArray()));
		} catch (Exception e) {
			rv.clear();
			rv.add((byte)0);
		}
		return rv.toArray(new Byte[rv.size()]);
	}

	public static Pair<Integer, RelayStatusUser> ParseByteArray(Byte[] src, int cOffset) {
		return ParseByteArray(src, cOffset, null);
	}

	public static Pair<Integer, RelayStatusUser> ParseByteArray(Byte[] src, int cOffset, Logger log) {
		Pair<Integer, RelayStatusUser> rv = new Pair<>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusUser();
		try {
			short usernameLen;
			if (src.length < rv.Obj1 + 2)
				throw new Exception("not long enough to include the username length");
			usernameLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;
			// The bounds checks before each copy turn a short buffer into a logged failure with a
			// null result, rather than a partly filled user.
			if (src.length < rv.Obj1 + usernameLen)
				throw new Exception("not long enough to include the username");
			rv.Obj2.Username = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + usernameLen)), "UTF-8");
			rv.Obj1 += usernameLen;
			// The nested parser returns an absolute offset, so that offset replaces rv.Obj1
			// instead of being added to it.
			Pair<Integer, RelayStatusRegionCollection> relayStatusRegions = RelayStatusRegionCollection.ParseByteArray(src, rv.Obj1, log);
			if (relayStatusRegions.Obj2 == null)
				throw new Exception("relay status region collection is null");
			rv.Obj2.Regions = relayStatusRegions.Obj2;
			rv.Obj1 = relayStatusRegions.Obj1;
		} catch (Exception e) {
			String s = ((e == null) || (e.getMessage() == null) ? "null" : e.getMessage());
			if (log != null)
				log.Print("ERROR in RelayStatusUser::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
}
