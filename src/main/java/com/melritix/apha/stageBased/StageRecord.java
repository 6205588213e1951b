/*
 * One timestamped record for an SCNr, holding an interval ID and the elapsed time in that stage.
 * GetPrimaryKey and GetSecondaryKey return SCNr and RecordTS, the two levels StageRecordCollection
 * uses to file it.
 */
package com.melritix.apha.stageBased;

import com.melritix.util.time.TimeOperations;

public class StageRecord
{
	///////////////////////////////
	// members ////////////////////
	public int SCNr = 0;
	public int IntervalID = 0;
	public int ElapsedTimeInStage = 0;
	public long RecordTS = 0;
	
	///////////////////////////////
	// constructors ///////////////
	public StageRecord(){}
	public StageRecord(StageRecord src){ CopyFrom(src); }
	
	///////////////////////////////
	// methods ////////////////////
	public void CopyFrom(StageRecord src)
	{
		Clear();
		if(src != null)
		{
			SCNr = src.SCNr;
			IntervalID = src.IntervalID;
			ElapsedTimeInStage = src.ElapsedTimeInStage;
			RecordTS = src.RecordTS;
		}
	}
	
	public void Clear(){ Clear(true); }
	/**
	 * The flag has no effect; every field is reset either way.
	 */
	public void Clear(boolean complete)
	{
		SCNr = 0;
		IntervalID = 0;
		ElapsedTimeInStage = 0;
		RecordTS = 0;
	}
	
	public int GetPrimaryKey(){ return SCNr; }
	public long GetSecondaryKey(){ return RecordTS; }
	
	public String ToJSONString()
	{
		String rv = "";
		String sFormat = "";
		
		sFormat = "\"SCNr\":" + SCNr;
		rv = sFormat;
		
		sFormat = ",\"IntervalID\":" + IntervalID;
		rv += sFormat;
		
		sFormat = ",\"ElapsedTimeInStage\":" + ElapsedTimeInStage;
		rv += sFormat;
		
		// RecordTS is the only quoted field, rendered by TimeOperations with millisecond precision
		// instead of as the raw number.
		sFormat = ",\"RecordTS\":\"" + TimeOperations.GetTimeString(RecordTS, "yyyy-MM-dd HH:mm:ss.SSS") + "\"";
		rv += sFormat;
		
		return "{" + rv + "}";
	}
}
