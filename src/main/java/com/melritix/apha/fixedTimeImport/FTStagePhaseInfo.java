/*
 * Describes one phase of a stage: its number and its amber and red clearance times, each held as a
 * whole number. It writes itself out as JSON, as a CSV row in ColumnHeaders order, and as a fixed
 * three-byte stream. ParseByteStream reads that stream back from a given offset.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;

public class FTStagePhaseInfo
{
	// enumerated types
	public enum ColumnHeaders { PhaseNr, Amber, RedClr, Count }
	
	// data
	public int PhaseNr = 0;
	public int Amber = 0;
	public int RedClr = 0;
	
	// constructor
	public FTStagePhaseInfo() { }
	public FTStagePhaseInfo(int pNr) { this.PhaseNr = pNr; }
	public FTStagePhaseInfo(FTStagePhaseInfo src)
	{
		this.CopyFrom(src);
	}
	
	// methods
	public void CopyFrom(FTStagePhaseInfo src)
	{
		this.Clear();
		if(src != null)
		{
			this.PhaseNr = src.PhaseNr;
			this.Amber = src.Amber;
			this.RedClr = src.RedClr;
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	/**
	 * With complete false, the phase number is kept and only the two durations are reset; Clear()
	 * and CopyFrom reset all three.
	 */
	public void Clear(Boolean complete)
	{
		if(complete==true)
		{
			this.PhaseNr = 0;
		}
		
		this.Amber = 0;
		this.RedClr = 0;
	}
	public String ToJSONString()
	{
		String s = "\"PhaseNr\":" + this.PhaseNr;
		String s1 = ",\"Amber\":" + this.Amber;
		String s2 = ",\"RedClr\":" + this.RedClr;
		
		return "{" + s + s1 + s2 + "}";
	}
	public Byte[] ToByteStream(Versioning v)
	{
		return this.ToByteStream(v, (Logger)null);
	}
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		ArrayList<Byte> rv = (new ArrayList<Byte>());
		try {
			// One byte per field. The cast keeps only the low 8 bits, so a value must lie in
			// 0..255 to round-trip; 300, for example, would be written as 44.
			rv.add((byte) this.PhaseNr);
			rv.add((byte) this.Amber);
			rv.add((byte) this.RedClr);
		} catch (Exception e) {
			String s = (e != null ? (e.getMessage() != null ? e.getMessage() : "null") : "null");
			if(log != null) log.Print("ERROR in " + FTStagePhaseInfo.class.getSimpleName() + "::ToByteStream() -- " + s);
			// On failure, three zero bytes are written so the record keeps the fixed length a
			// reader steps over.
			rv.clear(); rv.add((byte) 0); rv.add((byte) 0); rv.add((byte) 0);
		}
		return rv.toArray(new Byte[rv.size()]);
	}
	public CSVRow ToCSVRow()
	{
		CSVRow rv = (new CSVRow());
		
		// Cells follow the enum's declaration order; Count has no field, falls to default and adds
		// an empty cell.
		for(ColumnHeaders cH : ColumnHeaders.values())
		{
			String cVal = "";
			switch(cH)
			{
			case PhaseNr:
				cVal = (("" + this.PhaseNr));
				break;
			case Amber:
				cVal = (("" + this.Amber));
				break;
			case RedClr:
				cVal = (("" + this.RedClr));
				break;
			default:
				break;
			}
			rv.Columns.add(cVal);
		}
		
		return rv;
	}
	
	// static methods
	public static CSVRow GetCSVColumnHeaders()
	{
		CSVRow rv = (new CSVRow());
		
		// Count is a sentinel whose ordinal equals the number of real columns, so the loop stops
		// before it.
		for(int i=0;i<ColumnHeaders.Count.ordinal();i++)
			rv.Columns.add(ColumnHeaders.values()[i].toString());
		
		return rv;
	}
	public static Pair<Integer, FTStagePhaseInfo> ParseByteStream(Byte[] src, Versioning v, int cOffset)
	{
		return ParseByteStream(src, v, cOffset, (Logger)null);
	}
	public static Pair<Integer, FTStagePhaseInfo> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log)
	{
		Pair<Integer, FTStagePhaseInfo> rv = (new Pair<Integer, FTStagePhaseInfo>());
		// Obj1 starts at cOffset and ends as the offset just past the three bytes, not as a
		// length: 5 in gives 8 out.
		rv.Obj1 = cOffset;
		rv.Obj2 = (new FTStagePhaseInfo());
		try {
			// Number
			if(src.length < rv.Obj1 + 1) throw new Exception("not long enough to include the phase number");
			// & 0xff reads the byte as unsigned, so values 0..255 come back as written.
			rv.Obj2.PhaseNr = (src[rv.Obj1] & 0xff);
			rv.Obj1 += 1;
			// Amber Duration
			if(src.length < rv.Obj1 + 1) throw new Exception("not long enough to include the amber duration");
			rv.Obj2.Amber = (src[rv.Obj1] & 0xff);
			rv.Obj1 += 1;
			// Red Clearance Duration
			if(src.length < rv.Obj1 + 1) throw new Exception("not long enough to include the red clearance duration");
			rv.Obj2.RedClr = (src[rv.Obj1] & 0xff);
			rv.Obj1 += 1;
		} catch (Exception e) {
			String s = (e != null ? (e.getMessage() != null ? e.getMessage() : "null") : "null");
			if(log != null) log.Print("ERROR in " + FTStagePhaseInfo.class.getSimpleName() + "::ParseByteStream() -- " + s);
			// A short stream fails at the first missing byte; the partial record is dropped and
			// null is returned.
			rv.Obj1 = 0;
			rv = (Pair<Integer, FTStagePhaseInfo>) (rv = null);
		}
		return rv;
	}
}
