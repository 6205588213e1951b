/*
 * Holds one stage of a plan (interval number, duration, start time and a list of green phase
 * numbers) and converts it to and from JSON text, CSV rows and a compact byte stream. ToCSVRow,
 * GetCSVColumnHeaders and ParseCSVRow all map columns by position to ColumnHeaders ordinals, so
 * they agree only while that enum's order is kept. ToByteStream and ParseByteStream share one
 * layout: interval number, duration, phase count, then one byte per phase. StartTime appears only
 * in JSON; neither parser sets it.
 */
package com.melritix.apha.stageBased;

import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Stage
{
	/**
	 * Members before Count are the CSV columns in order, so Count's ordinal (3) is the column
	 * count; Unknown sits after Count and is never written.
	 */
	public enum ColumnHeaders
	{
		IntervalNr,
		GreenPhases,
		Duration,
		
		Count,
		Unknown
	}
	
	////////////////////////////
	// members /////////////////
	public int IntervalNr = 0;
	public int Duration = 0;
	/**
	 * Stays 0 after ParseCSVRow or ParseByteStream, so callers must set it before relying on
	 * IncludesTime.
	 */
	public int StartTime = 0;
	
	/**
	 * Only ParseByteStream filters duplicates; CSV parsing and direct adds can leave repeated
	 * numbers here.
	 */
	public ArrayList<Integer> GreenPhases = new ArrayList<Integer>();
	
	////////////////////////////
	// constructors ////////////
	public Stage(){ }
	public Stage(int _intervalNr){ IntervalNr = _intervalNr; }
	public Stage(Stage src){ CopyFrom(src); }
	
	////////////////////////////
	// methods /////////////////
	public void CopyFrom(Stage src)
	{
		// Clearing first makes the copy replace, not append to, existing phases; a null source
		// leaves a fully reset stage.
		Clear();
		if(src != null)
		{
			IntervalNr = src.IntervalNr;
			Duration = src.Duration;
			StartTime = src.StartTime;
			
			GreenPhases.addAll(src.GreenPhases);
		}
	}
	
	public void Clear(){ Clear(true); }
	/**
	 * With complete false, IntervalNr survives, so a stage can be emptied while keeping its
	 * number.
	 */
	public void Clear(boolean complete)
	{
		if(complete)
		{
			IntervalNr = 0;
		}
		
		Duration = 0;
		StartTime = 0;
		
		GreenPhases.clear();
	}
	
	public String ToJSONString()
	{
		String rv = "";
		String sFormat = "";
		
		sFormat = "\"IntervalNr\":" + IntervalNr;
		rv = sFormat;
		
		sFormat = ",\"Duration\":" + Duration;
		rv += sFormat;
		
		sFormat = ",\"StartTime\":" + StartTime;
		rv += sFormat;
		
		// Phases are written as one quoted string built by NumericSequence, not as a JSON array.
		sFormat = ",\"GreenPhases\":\"" + 
					NumericSequence.GenerateSequence(GreenPhases.toArray(new Integer[GreenPhases.size()]), true).toString() + "\"";
		rv += sFormat;
		
		return "{" + rv + "}";
	}
	
	public CSVRow ToCSVRow()
	{
		CSVRow rv = new CSVRow();
		
		for(int i = 0; i < ColumnHeaders.Count.ordinal(); ++i)
		{
			// Ordinals 0 to 2 give IntervalNr, GreenPhases, Duration, which matches the header
			// order from GetCSVColumnHeaders.
			switch(ColumnHeaders.values()[i])
			{
				case IntervalNr:
				{
					rv.Columns.add("" + IntervalNr);
				}
				break;
				
				case GreenPhases:
				{
					rv.Columns.add("" + NumericSequence.GenerateSequence(GreenPhases.toArray(new Integer[GreenPhases.size()]), true).toString());
				}
				break;
				
				case Duration:
				{
					rv.Columns.add("" + Duration);
				}
				break;
				
				default: break;
			}
		}
		
		return rv;
	}
	
	static public CSVRow GetCSVColumnHeaders()
	{
		CSVRow rv = new CSVRow();
		
		for(int i = 0; i < ColumnHeaders.Count.ordinal(); ++i)
		{
			rv.Columns.add(ColumnHeaders.values()[i].name());
		}
		
		return rv;
	}
	
	public Byte[] ToByteStream(Versioning v) { return ToByteStream(v, null); }
	/**
	 * Each value is cast to byte, keeping only its low 8 bits; e.g. Duration 300 is written as 44,
	 * and reading back with & 0xff yields 0 to 255.
	 */
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		try
		{			
			// The byte is added before the check, but the catch block discards everything written
			// on failure.
			rv.add((byte)IntervalNr);
			if(IntervalNr <= 0){ throw new Exception("invalid interval number"); }
			
			rv.add((byte)Duration);
			
			rv.add((byte)GreenPhases.size());
			ArrayList<Integer> pList = new ArrayList<Integer>(GreenPhases);
			// Phases are written in ascending order from a sorted copy, so GreenPhases keeps its
			// own order.
			Collections.sort(pList);
			int pNr;
			for(Integer p : pList)
			{
				pNr = p.intValue();
				rv.add((byte)pNr);
			}
		}
		catch(Exception e)
		{
			String s = e != null && e.getMessage() != null ? e.getMessage() : "null";
			if(log != null){ log.Print("ERROR in " + getClass().getSimpleName() + "::ToByteStream() -- " + s); }
			rv.clear();
			
			// Any failure produces the single byte 0, which ParseByteStream rejects as interval
			// number 0.
			rv.add((byte)0);
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	/**
	 * Inclusive at both ends: StartTime 10 and Duration 5 give true for 10 through 15.
	 */
	public boolean IncludesTime(int seqTime){ return StartTime <= seqTime && StartTime + Duration >= seqTime; }
	
	static public Stage ParseCSVRow(CSVRow src) { return ParseCSVRow(src, null); }
	static public Stage ParseCSVRow(CSVRow src, Logger log)
	{
		Stage rv = new Stage();
		Pair<Boolean, NumericSequence> nSeq = new Pair<Boolean, NumericSequence>();
		Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
		
		String cVal = "";
		for(int i = 0; i < src.Columns.size(); ++i)
		{
			cVal = src.Columns.get(i).trim();
			
			// Column indices 3 and 4 land on Count and Unknown and are ignored; a value that fails
			// validation leaves the default 0 or empty list.
			switch(ColumnHeaders.values()[i])
			{
				case IntervalNr:
				{
					iVal = Validation.ValidateIntegerString(cVal, false);
					if(iVal.Obj1)
					{
						rv.IntervalNr = iVal.Obj2;
					}
				}
				break;
				
				case GreenPhases:
				{
					nSeq = Validation.ValidateSequenceString(cVal, false, false);
					if(nSeq.Obj1 && nSeq.Obj2 != null)
					{
						rv.GreenPhases.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
					}
				}
				break;
				
				case Duration:
				{
					iVal = Validation.ValidateIntegerString(cVal, false);
					if(iVal.Obj1)
					{
						rv.Duration = iVal.Obj2;
					}
				}
				break;
				
				default: break;
			}
		}
		
		return rv;
	}
	
	static public Pair<Integer, Stage> ParseByteStream(Byte[] src, Versioning v, int cOffset) { return ParseByteStream(src, v, cOffset, null); }
	/**
	 * Returns the offset just past the stage with the stage itself, or null when input runs short
	 * or the interval number is 0. E.g. bytes {3, 20, 2, 1, 5} from offset 0 give IntervalNr 3,
	 * Duration 20, phases [1, 5] and offset 5.
	 */
	static public Pair<Integer, Stage> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log)
	{
		Pair<Integer, Stage> rv = new Pair<Integer, Stage>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new Stage();
		
		try
		{
			
			if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the interval number"); }
			rv.Obj2.IntervalNr = ((int)src[rv.Obj1] & 0xff);
			rv.Obj1 += 1;
			if(rv.Obj2.IntervalNr <= 0){ throw new Exception("invalid interval number"); }
			
			if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the duration"); }
			rv.Obj2.Duration = ((int)src[rv.Obj1] & 0xff);
			rv.Obj1 += 1;
			
			if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the number of green phases"); }
			int nGreenPhases = ((int)src[rv.Obj1] & 0xff);
			rv.Obj1 += 1;
			
			// The whole phase block is checked once, so the loop below cannot read past the array.
			if(src.length < rv.Obj1 + nGreenPhases){ throw new Exception("not long enough to include the green phases(" + nGreenPhases + ")"); }
			
			int pNr;
			for(int i = 0; i < nGreenPhases; ++i)
			{
				pNr = ((int)src[rv.Obj1 + i] & 0xff);
				if(!rv.Obj2.GreenPhases.contains(pNr))
				{
					rv.Obj2.GreenPhases.add(pNr);
				}
			}
			// The offset advances by the full count even when duplicates were skipped, keeping it
			// aligned with the writer's layout.
			rv.Obj1 += nGreenPhases;
		}
		catch(Exception e)
		{
			String s = e != null && e.getMessage() != null ? e.getMessage() : "null";
			if(log != null){ log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s); }
			// Returning null instead of a partial pair keeps callers from continuing at a wrong
			// offset.
			rv = null;
		}
		
		return rv;
	}
}
