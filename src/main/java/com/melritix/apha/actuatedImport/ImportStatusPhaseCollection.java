/*
 * Holds phases keyed by phase number and turns the set into JSON or into bytes: a one-byte phase
 * count followed by each phase's bytes in ascending key order. Parsing reads the phases back one
 * after another, uses each parsed phase's re-serialized length to advance through the input, and
 * yields null if anything fails.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class ImportStatusPhaseCollection {
	public HashMap<Integer, ImportStatusPhase> Items = new HashMap<>();

	public ImportStatusPhaseCollection() { }
	public ImportStatusPhaseCollection(ImportStatusPhaseCollection src) { this.CopyFrom(src); }
	public void CopyFrom(ImportStatusPhaseCollection src) {
		this.Clear();
		if (src != null) {
			// Each entry is a new ImportStatusPhase built from the source, so later edits to a
			// phase in one collection do not reach the other.
			for (int key : src.Items.keySet()) { this.Items.put(key, new ImportStatusPhase(src.Items.get(key))); }
		}
	}

	@SuppressWarnings("unused")
	public void Clear() { this.Clear(true); }
	/**
	 * complete true drops every entry; false keeps the keys and phases but resets each phase's
	 * interval, colors and calls.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public void Clear(boolean complete) {
		if (complete) { this.Items.clear(); }
		else { for (ImportStatusPhase phase : this.Items.values()) { phase.Clear(false); } }
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> sList = new ArrayList<>(this.Items.keySet());
		Collections.sort(sList);
		sb.append("{");
			sb.append("\"Items\":[");
			for (int i = 0; i < sList.size(); i++) {
				if (i > 0) { sb.append(","); }
				sb.append(this.Items.get(sList.get(i)).ToJSONString());
			}
			sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv = new ArrayList<>();
		// The count is a single byte, so only collections of up to 255 phases round-trip; the
		// parser reads it back unsigned.
		rv.add((byte)this.Items.size());

		ArrayList<Integer> sList = new ArrayList<>(this.Items.keySet());
		Collections.sort(sList);
		for (int pNr : sList) { rv.addAll(Arrays.asList(this.Items.get(pNr).ToByteArray(v))); }

		return rv.toArray(new Byte[rv.size()]);
	}

	public static ImportStatusPhaseCollection ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
	public static ImportStatusPhaseCollection ParseByteArray(Byte[] src, Versioning v, Logger log) {
		ImportStatusPhaseCollection rv = new ImportStatusPhaseCollection();
		try
		{
			ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
			if (bList.size() < 1) { throw new Exception("not long enough to parse the phase count"); }

			// Example: count byte 2 followed by two phase records yields two entries; a repeated
			// phase number fails the whole parse rather than overwriting the first entry.
			int nPhases = (bList.get(0) & 0xFF);
			bList.remove(bList.get(0));

			for (int i = 0; i < nPhases; i++) {
				ImportStatusPhase cPhase = ImportStatusPhase.ParseByteArray(bList.toArray(new Byte[bList.size()]), v, log);
				if (cPhase == null) { throw new Exception("unable to parse phase at index: " + i); }
				if (rv.Items.containsKey(cPhase.PhaseNr)) { throw new Exception("phase " + cPhase.PhaseNr + " already exists in the group"); }
				rv.Items.put(cPhase.PhaseNr, cPhase);

				// The phase parser does not report how much it read, so the phase is re-serialized
				// and that many bytes are removed before the next phase is parsed.
				Byte[] nBytesNeeded = cPhase.ToByteArray(v);
				if (bList.size() < nBytesNeeded.length) { throw new Exception("unable to remove consumed bytes from phase at inded: " + i); }
				bList.subList(0, nBytesNeeded.length).clear();
			}
		}
		catch (Exception e)
		{
			String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			if (log != null) { log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteArray() -- " + s); }
			rv = null;
		}
		return rv;
	}
}
