/*
 * Models one phase's import status: a phase number, an interval value, and vehicle and pedestrian
 * phase data, which it converts to JSON and to a compact byte form and back. The byte form is one
 * header byte holding the interval ordinal shifted left one bit, with the low bit flagging
 * pedestrian data, then the vehicle ImportStatusPhaseData bytes, then the pedestrian bytes only
 * when that flag is set. Parsing returns null on any failure, and callers learn how many bytes
 * were consumed by re-serializing the parsed result with ToByteArray.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.status.APIConstants;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ImportStatusPhase {
	/**
	 * Not written to bytes on its own; ParseByteArray sets it from the vehicle data ID, so it only
	 * round-trips when it equals VehPhase.ID.
	 */
	public int PhaseNr = 0;
    public APIConstants.IntervalEncoding Interval = APIConstants.IntervalEncoding.Unknown;
	public ImportStatusPhaseData VehPhase = new ImportStatusPhaseData();
	public ImportStatusPhaseData PedPhase = new ImportStatusPhaseData();

    /** @param _phaseNr Veh phase number
     *  @param  _pedPhaseNr Ped phase number */
	public ImportStatusPhase(int _phaseNr, int _pedPhaseNr) { PhaseNr = _phaseNr; VehPhase.ID = _phaseNr; PedPhase.ID = _pedPhaseNr; }

	public ImportStatusPhase(ImportStatusPhase src) { this.CopyFrom(src); }
    public ImportStatusPhase() { this(0,0); }
	public ImportStatusPhase(int _phaseNr) { this(_phaseNr, 0); }

	public void CopyFrom(ImportStatusPhase src) {
		this.Clear();
		if (src != null) {
			this.PhaseNr = src.PhaseNr;
			this.Interval = src.Interval;
			this.VehPhase.CopyFrom(src.VehPhase);
			this.PedPhase.CopyFrom(src.PedPhase);
		}
	}

	@SuppressWarnings("unused")
	public void Clear() { Clear(true); }
	/**
	 * With complete false, PhaseNr and the IDs of both sub-phases are kept while interval, colors
	 * and calls are reset, so the phase can take a fresh status reading.
	 */
	public void Clear(boolean complete) {
		if(complete) { this.PhaseNr = 0; }
        this.Interval = APIConstants.IntervalEncoding.Unknown;
		this.VehPhase.Clear(complete);
		this.PedPhase.Clear(complete);
	}
	
	/**
	 * A pedestrian ID of 0 or below means there is no pedestrian phase, which drops it from both
	 * the JSON and the byte output.
	 */
	public boolean IncludesPed() { return PedPhase.ID > 0; }

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
        sb.append("\"PhaseNr\":" + this.PhaseNr);
        sb.append(",\"Interval\":\"" + this.Interval.name() + "\"");
		sb.append("," + "\"VehPhase\":" + VehPhase.ToJSONString());
		if (this.IncludesPed()) {
			sb.append("," + "\"PedPhase\":" + PedPhase.ToJSONString());
		}
		sb.append("}");
		return sb.toString();
	}

	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
        // Example: interval ordinal 3 with a pedestrian phase gives header 3<<1 + 1 = 7;
        // ParseByteArray reads 7 % 2 = 1 as the flag and 7 / 2 = 3 as the ordinal.
        int i = this.Interval.ordinal() << 1;
		rv.add((byte)(i + (this.IncludesPed() ? 1 : 0)));
		rv.addAll(Arrays.asList(VehPhase.ToByteArray(v)));
		if (this.IncludesPed()) {
			rv.addAll(Arrays.asList(this.PedPhase.ToByteArray(v)));
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	public static ImportStatusPhase ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
	public static ImportStatusPhase ParseByteArray(Byte[] src, Versioning v, Logger log) {
		ImportStatusPhase rv = new ImportStatusPhase();
		try
		{
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			if (bList.size() < 1) { throw new Exception("not long enough to parse the phase interval and ped support encoding"); }

            byte eByte = bList.get(0);
			bList.remove(bList.get(0));
			boolean includesPed = ((eByte % 2) != 0);
            eByte = (byte)(eByte/2);
            // Ordinals at or past the Count entry fall back to Unknown instead of indexing
            // values().
            rv.Interval = (eByte >= (byte) APIConstants.IntervalEncoding.Count.ordinal()) ? APIConstants.IntervalEncoding.Unknown : APIConstants.IntervalEncoding.values()[eByte];

			for (int i = 0; i < 2; i++) {
				String pDataType = ((i == 0) ? "vehicle" : "ped");
				ImportStatusPhaseData pData = ImportStatusPhaseData.ParseByteArray(bList.toArray(new Byte[bList.size()]), v, log);
				if (pData == null) { throw new Exception("unable to parse " + pDataType + " phase data"); }
				if (i == 0) { rv.VehPhase.CopyFrom(pData); rv.PhaseNr = pData.ID; }
				else { rv.PedPhase.CopyFrom(pData); }

				// Re-serializing gives the byte count this sub-phase occupied, which is then
				// removed so the next pass starts at the pedestrian bytes.
				Byte[] nBytesNeeded = pData.ToByteArray(v);
				if (bList.size() < nBytesNeeded.length) { throw new Exception("unable to remove consumed bytes from the " + pDataType + " phase data"); }
				bList.subList(0, nBytesNeeded.length).clear();

				if (!includesPed) { break; }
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
