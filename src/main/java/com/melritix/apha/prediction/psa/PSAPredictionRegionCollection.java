/*
 * Keeps regions in a map keyed by region name and converts them to JSON and to a binary form,
 * always in sorted name order. The binary form is a two-byte region count followed by each
 * region's PSAPredictionRegion.ToByteArray output. ParseByteArray reads the count and then parses
 * regions one after another, carrying the offset each region parse returns into the next.
 * ParseEncodedData decodes a Base64 string and hands the bytes to ParseByteArray, and every parse
 * failure returns null rather than a partial collection.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

public class PSAPredictionRegionCollection {

	/**
	 * Regions keyed by their Name; ParseByteArray rejects input holding two regions with the same
	 * name.
	 */
	public HashMap<String, PSAPredictionRegion> Items = new HashMap<String, PSAPredictionRegion>();

	public PSAPredictionRegionCollection() {

	}

	public PSAPredictionRegionCollection(PSAPredictionRegionCollection src) {

		this.CopyFrom(src);
	}

	/**
	 * Each source region is stored as a new PSAPredictionRegion built from it, after this map is
	 * emptied by Clear.
	 */
	public void CopyFrom(PSAPredictionRegionCollection src) {

		this.Clear();

		if (src != null) {

			for (String key : src.Items.keySet()) {
				this.Items.put(key, new PSAPredictionRegion(src.Items.get(key)));
			}
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * A complete clear removes all regions. A partial clear keeps every region and its name and
	 * clears each one partially.
	 */
	public void Clear(Boolean complete) {

		if (complete) {
			this.Items.clear();
		} else {

			for (PSAPredictionRegion region : this.Items.values()) {
				region.Clear(complete);
			}
		}
	}

	public String ToJSONString() {
		return this.ToJSONString(false);
	}

	/**
	 * Regions are written as a JSON array in name order under "Items", each with its own
	 * full-format JSON.
	 */
	public String ToJSONString(Boolean includeTopology) {

		StringBuilder sb = new StringBuilder();
		ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());

		Collections.sort(sList);

		sb.append("{");

		sb.append("\"Items\":[");
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(this.Items.get(sList.get(i)).ToJSONString(includeTopology));
		}
		sb.append("]");

		sb.append("}");

		return sb.toString();
	}

	public Byte[] ToByteArray(Versioning v) {
		return this.ToByteArray(false, v);
	}

	/**
	 * Layout matches ParseByteArray: the region count as a two-byte short in
	 * PSAPredictionObject.DefaultByteOrder, then each region's bytes. Two regions "B" and "A" are
	 * written A first.
	 */
	public Byte[] ToByteArray(Boolean includeTopology, Versioning v) {

		ArrayList<Byte> rv = new ArrayList<Byte>();

		// ---------------------------------------------------------------------------------------------------------------------------------
		// First Two Bytes
		// ---------------------------------------------------------------------------------------------------------------------------------
		// The number of regions
		// ---------------------------------------------------------------------------------------------------------------------------------
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short) this.Items.size()).array())));
		// ---------------------------------------------------------------------------------------------------------------------------------
		// The packets for each region
		// ---------------------------------------------------------------------------------------------------------------------------------
		ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());

		Collections.sort(sList);

		for (String key : sList) {

			rv.addAll(Arrays.asList(this.Items.get(key).ToByteArray(includeTopology, v)));
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	public static PSAPredictionRegionCollection ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v) {
		return ParseByteArray(src, includeTopology, v, null);
	}

	public static PSAPredictionRegionCollection ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, Logger log) {

		PSAPredictionRegionCollection rv = new PSAPredictionRegionCollection();

		try {

			int cOffset = 0;

			if (src.length < 2) {
				throw new Exception("not long enough to parse the region count");
			} else {

				// ---------------------------------------------------------------------------------------------------------------------------------
				// First Two Bytes
				// ---------------------------------------------------------------------------------------------------------------------------------
				// The number of regions
				// ---------------------------------------------------------------------------------------------------------------------------------
				int nRegions = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, cOffset, 2))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
				cOffset += 2;

				// Each iteration starts at the offset returned by the previous region, because
				// regions have no separators or per-region lengths in this layout.
				for (int i = 0; i < nRegions; i++) {

					Pair<Integer, PSAPredictionRegion> cRegion = PSAPredictionRegion.ParseByteArray(src, includeTopology, v, log, cOffset);

					// A failed region or a repeated name throws, which discards the whole
					// collection and returns null. Bytes left over after the last counted region
					// are not checked.
					if (cRegion == null) {
						throw new Exception("unable to parse region at index: " + i);
					} else if (rv.Items.containsKey(cRegion.Obj2.Name)) {
						throw new Exception("region: " + cRegion.Obj2.Name + " already exists in the group");
					} else {
						rv.Items.put(cRegion.Obj2.Name, cRegion.Obj2);
						cOffset = cRegion.Obj1;
					}
				}
			}

		} catch (Exception e) {

			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";

			if (log != null) {
				log.Print("ERROR in PSAPredictionRegionCollection::ParseByteArray() -- " + s);
			}

			rv = null;
		}

		return rv;
	}

	public static PSAPredictionRegionCollection ParseEncodedData(String src, Boolean includeTopology, Versioning v) {
		return ParseEncodedData(src, includeTopology, v, null);
	}

	public static PSAPredictionRegionCollection ParseEncodedData(String src, Boolean includeTopology, Versioning v, Logger log) {

		// ---------------------------------------------------------------------------------------------------------------------------------
		// Decode the string as a Base64 Byte Array
		// ---------------------------------------------------------------------------------------------------------------------------------
		PSAPredictionRegionCollection rv = null;

		try {

			// Any decoding exception is caught here as well, so a caller gets null from every
			// failure path, the same as from ParseByteArray.
			Byte[] bData = ArrayUtils.toObject(Base64.decodeBase64(src));

			rv = ParseByteArray(bData, includeTopology, v, log);

		} catch (Exception e) {

			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";

			if (log != null) {
				log.Print("ERROR in PSAPredictionRegionCollection::ParseEncodedData() -- " + s);
			}

			rv = null;
		}

		return rv;
	}
}
