/*
 * Holds one signal timing plan: its plan number, offset, offset reference point, expected cycle
 * length and free-running flag, plus an SSSequence of phases arranged in rings. A plan can be
 * filled from a TTSPlanObject with controller info, or deep-copied from another plan. It converts
 * to and from a versioned byte stream, a CSV layout made of an attribute table and a phase table,
 * JSON-style text and a one-line display string. The byte writer and byte parser use the same
 * field order and the same version checks, so a change to one must be matched in the other. Every
 * parser reports failure by returning null, and writes to the Logger when one is given.
 */
package com.melritix.apha.staticSequencing;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.controllerLib.TTSControllerInfo;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.util.csv.CSVObject;
import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;

public class SSSequencePlan {

//#region >================================ Properties ================================<
	
	//SAVED IN BYTESTREAM 1.0.6+ AND CSV
	public int ExpectedCycleLength = 0;
	
	//SAVED IN BYTESTREAM 1.0.7+ AND CSV
	public int LocalOffsetRefPt = 0;	
	
	//PlanNr is saved in bytestream and CSV, FreeRunning in neither
	public int PlanNr = 0;
	public boolean FreeRunning = false;
	
	//SAVED IN BYTESTREAM AND CSV
	public int Offset = 0;
	/**
	 * Owned by this plan: the copy methods and parsers fill it in place through CopyFrom, while
	 * ParseSequenceString replaces it with a new instance.
	 */
	public SSSequence Sequence = new SSSequence(); //sequence of phases for the plan
		
//#endregion
	
//#region >================================ Constructors, Copiers, Cleaners etc... ================================<	
		
	public SSSequencePlan() { }
	
	public SSSequencePlan(SSSequencePlan src) { CopyFrom(src); }
	
	public SSSequencePlan(TTSPlanObject src, TTSControllerInfo pData) { CopyFrom(src, pData); }
	
	public SSSequencePlan(int _planNr) { this(); PlanNr = _planNr; }
	
	public SSSequencePlan(int _planNr, boolean _freeRunning) { this(_planNr); FreeRunning = _freeRunning; }
	
	
	//copy attributes from TTSPlanObject
	//Copy the Full Sequence Plan from TTSPlanObject and TTSControllerInfo (ExpectedCycleLength is taken from the matching plan in pData, if any)
	//offset is calculated as: (offsetRefPt + cycleLength - offset) % cycleLength
	public void CopyFrom(TTSPlanObject src, TTSControllerInfo pData)
	{
		// Clearing first means a null source leaves this plan at its defaults instead of keeping
		// stale values.
		Clear();
		if(src == null)
			return;
		
		PlanNr = src.PlanId;
		// Turns the source offset into an offset measured from the reference point, wrapped into
		// one cycle. Example: ref point 10, cycle 100, offset 30 gives (10+100-30)%100 = 80, and
		// offset 5 gives 105%100 = 5. Adding CycleLength keeps the sum non-negative while the
		// offset is no larger than ref point plus cycle.
		Offset = (int)((src.Sequence.OffsetRefPoint + src.Sequence.CycleLength - src.Offset) % src.Sequence.CycleLength);
		LocalOffsetRefPt = (int) src.Sequence.OffsetRefPoint;
		if(pData != null)
			
			try {
				// The if governs the whole try. A plan that is absent from pData leaves
				// ExpectedCycleLength at the 0 set by Clear, and any exception during the lookup
				// also resets it to 0. A found cycle length is rounded to the nearest whole value.
				if(pData.Plans.Items.containsKey(PlanNr))
					ExpectedCycleLength = (int) Math.round( pData.Plans.Items.get(PlanNr).CycleLength );
				
			} catch (Exception e) {
				ExpectedCycleLength = 0; 			
			}
		FreeRunning = src.IsFreeRunning();
		
		Sequence.CopyFrom(pData, PlanNr);
	}
	
	//copy attributes from other SSSequencePlan -- makes deep copy of Sequence
	public void CopyFrom(SSSequencePlan src)
	{
		// Same reset-then-copy order as the other overload, so copying null empties this plan,
		// including its sequence.
		Clear();
		if(src == null)
			return;
		
		PlanNr = src.PlanNr;
		Offset = src.Offset;
		LocalOffsetRefPt = src.LocalOffsetRefPt;
		ExpectedCycleLength = src.ExpectedCycleLength;		
		FreeRunning = src.FreeRunning;
		
		//make deep copy of sequence
		Sequence.CopyFrom(src.Sequence);		
	}	
	
	//leaves values to defaults (also clears sequence)
	public void Clear() { Clear(true); }
	
	//leaves values to defaults and clears sequence ('complete' is currently ignored)
	public void Clear(Boolean complete) {
		PlanNr = 0;
		Offset = 0;		
		LocalOffsetRefPt = 0;
		ExpectedCycleLength = 0;
		FreeRunning = false;
		Sequence.Clear();
	}
	
//#endregion
	
//#region >================================ Output=================================<
		
	@Override
	public String toString() { return toString(true); }
	
	/**
	 * Builds text such as "Plan-3 --- Coordinated, Offset=20, OffsetRefPt=0 --- " followed by the
	 * sequence key. ExpectedCycleLength is not shown, and the result does not depend on the
	 * argument.
	 */
	public String toString(boolean condensed) 
	{		
		return new StringBuilder( "Plan-").append(PlanNr).append(" --- ").
				append(FreeRunning ? "Free-Running" : "Coordinated").
				append(", Offset=").append(Offset).
				append(", OffsetRefPt=").append(LocalOffsetRefPt).
				append(" --- ").append( Sequence.ToKey(false) ).toString();		
	}
	    
	public String ToJSONString() {    
		
		StringBuilder sb = new StringBuilder(); sb.append("{");		
		
		sb.append("\"PlanNr\":" + PlanNr);
		sb.append(",\"Offset\":" + Offset);
		sb.append(",\"LocalOffsetRefPt\":" + LocalOffsetRefPt);
		sb.append(",\"ExpectedCycleLength\":" + ExpectedCycleLength);
		// FreeRunning is written as the quoted string "yes" or "no", not as a JSON boolean.
		// Readers of this output must compare strings.
		sb.append(new StringBuilder(",\"FreeRunning\":\"").append(FreeRunning ? "yes" : "no").append("\"").toString() );
		// The sequence's own JSON text is inserted as is, so the result is valid only if
		// Sequence.ToJSONString returns valid JSON.
		sb.append(",\"Sequence\":" + Sequence.ToJSONString());
		
		sb.append("}");
		
		return sb.toString();
	}

	
//#endregion

//#region >================================ Serialization ================================<		
	public Byte[] ToByteStream(Versioning v) { return ToByteStream(v, null); }

	/**
	 * Builds the stream in the order plan number, offset, the optional version-gated fields, then
	 * the sequence; ParseByteStream reads back in exactly this order. PlanNr is cut to its low 8
	 * bits (300 becomes 44). Offset and the other 2-byte fields are cut to a short in
	 * ImportStatusObject.DefaultByteOrder.
	 */
	public Byte[] ToByteStream(Versioning v, Logger log) 
	{
	    ArrayList<Byte> rv = new ArrayList<Byte>();
	    // Version checks run on a copy of v, while the sequence writer receives the original v.
	    Versioning _v = new Versioning(v);
	    
	    try {
	    	
	    	//## Format:
	    	///	[planNr.1][offset.2]([expectedCycleLength.2])([localOffsetRefPt.2])[[sequence.n]]
    		
	    	//PlanNr
	    	rv.add((byte) (PlanNr)); 
	    	
	    	//Offset
	    	rv.addAll( Arrays.asList(ArrayUtils.toObject( ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) Offset).array() )) );
	    	
	    	//ExpectedCycleLength
	    	if(_v.NewerThan("1.0.6")) 
	    		rv.addAll( Arrays.asList(ArrayUtils.toObject( 
	    				ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) ExpectedCycleLength).array())) );
	    			
	    	//LocalOffsetRefPt
	    	if(_v.NewerThan("1.0.7"))
	    		rv.addAll( Arrays.asList(ArrayUtils.toObject( 
	    				ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) LocalOffsetRefPt).array())) );
	    				
	    	//Sequence
	    	rv.addAll(Arrays.asList( Sequence.ToByteStream(v) ));  	    	
	    }
	    catch(Exception e) 
	    {
	    	String eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
	    			    	
			// A message that already starts with "ERROR" is passed through unchanged and is not
			// logged again here; any other message gets this method's prefix and is logged when a
			// Logger is present.
			String s = eMsg.startsWith("ERROR") ? eMsg : "ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + eMsg;							
			if(!eMsg.startsWith("ERROR") && log != null) {
				log.Print(s);
			}			    	
	    	
			// Any failure replaces the partial output with a single zero byte, so callers always
			// get a non-empty array.
			rv.clear();
	    	rv.add((byte)(0));
	    }	
	    
	    return rv.toArray(new Byte[rv.size()]);	    
	}
		
//#endregion

//#region >================================ CSV Serialization ================================<
	
	public CSVObject ToCSV() {
		
		// Layout: the attribute header row and value row, then one empty row, then the phase
		// header row and one row per phase.
		CSVObject rv = new CSVObject();		
		
		CSVObject attributeTable = ToAttributeCSV();
		rv.Rows.addAll(attributeTable.Rows);
		
		//blank line padding
		rv.Rows.add(new CSVRow());
		
		CSVObject phaseTable = ToPhaseTableCSV();
		rv.Rows.addAll(phaseTable.Rows);
				
		return rv;		
	}
			
	/**
	 * Column order here is the CSV column order both when writing and when parsing, because
	 * parsers map a column by its position onto values()[i]. Count is the number of real columns,
	 * so new columns must go before it.
	 */
	public static enum AttColumnHeaders
	{
		PlanNr, NumPhases, Offset, CycleLength, LocalOffsetRefPt,
		Count, //leave as last one - as this is used in array allocations and loops etc...
		Unknown; //default for lookups	    
	}	
	
	public CSVObject ToAttributeCSV()
	{
		CSVObject rv = new CSVObject();
		
		//add column headers
		rv.ColHeaders.CopyFrom( GetAttCSVColumnHeaders() );
		// The header row is kept both as ColHeaders and as Rows[0], which puts the value row at
		// index 1, the only row ParseAttCSV reads.
		rv.Rows.add(GetAttCSVColumnHeaders());
		
		CSVRow hRow = new CSVRow();
		
		//add value row
    	for(int i=0;i<AttColumnHeaders.Count.ordinal(); i++) {
    		String cStr = "";
    		switch(AttColumnHeaders.values()[i]) {
    			case PlanNr: 			cStr = "" + PlanNr; break;
    			// NumPhases is written for information only; ParseAttCSV has no case for it and
    			// ignores it on read.
    			case NumPhases: 		cStr = "" + Sequence.GetAllPhases().Items.size(); break;
    			case Offset: 			cStr = "" + Offset; break;
    			case CycleLength: 		cStr = "" + ExpectedCycleLength; break;
    			case LocalOffsetRefPt: 	cStr = "" + LocalOffsetRefPt; break;
    			
            //don't add default - allows warnings of unhandled enums    			
    		}    		
    		hRow.Columns.add(cStr);    		
    	}
    	rv.Rows.add(hRow);
    	
		return rv;
	}
	
	public static enum PhaseColumnHeaders {
		PhaseNr, RingNr, RingPos, GreenDuration, Amber, RedClr, PedNr, Walk, DelayWalk, PedClr,	    
		Count, //leave as last one - as this is used in array allocations and loops etc...
		Unknown; //used for default in lookups		    
	}    
	
	public CSVObject ToPhaseTableCSV()
	{
		CSVObject rv = new CSVObject();
		
		//add column headers
		rv.ColHeaders.CopyFrom( GetPhaseCSVColumnHeaders() );
		rv.Rows.add(GetPhaseCSVColumnHeaders());
		
		//phases should be ordered by Phase Nr
    	Pair<SSPhaseGroup, SSPhaseAddressGroup> allPhases = Sequence.GetAllPhasesWithAddresses();
		ArrayList<Integer> pList = new ArrayList<Integer>(allPhases.Obj1.Items.keySet());
		Collections.sort(pList); 
		
		//for each unique phase
		for(int pNr : pList) {
			
			if(!allPhases.Obj2.Items.containsKey(pNr))
				continue;
			
			SSPhase cPhase = allPhases.Obj1.Items.get(pNr);
			SSPhaseAddress cAddress = allPhases.Obj2.Items.get(pNr);
			
			CSVRow nRow = new CSVRow();
			
	    	for(int i=0;i<PhaseColumnHeaders.Count.ordinal(); i++) {
	    		String cVal = "";
	    		switch(PhaseColumnHeaders.values()[i]) {
	    			case PhaseNr: 			cVal = "" + cPhase.ID; break;
	    			case RingNr: 			cVal = "" + cAddress.RingNr; break;
	    			case RingPos: 			cVal = "" + cAddress.RingPos; break; 
	    			case GreenDuration: 	cVal = "" + cPhase.GreenDuration; break;
	    			case Amber: 			cVal = "" + cPhase.AmberDuration; break;
	    			case RedClr: 			cVal = "" + cPhase.RedDuration; break;
	    			case PedNr: 			cVal = "" + cPhase.PedID; break;
	    			case Walk: 				cVal = "" + cPhase.WalkDuration; break;
	    			case DelayWalk: 		cVal = "" + cPhase.DelayWalk; break;
	    			case PedClr: 			cVal = "" + cPhase.PedClearance; break;	    			
	    			
	            //don't add default - allows warnings of unhandled enums	    			
	    		}	    		
	    		nRow.Columns.add(cVal);    		
	    	}				
			rv.Rows.add(nRow);			
		}
    	
		return rv;
	}
	
		

//#endregion

	
//#region >================================ Sequence Helpers ================================<
	
	public Boolean PermAdjacentToProtected(int protPhase, int PermPhase) { return PermAdjacentToProtected(protPhase, PermPhase, null); }
	
	/**
	 * Returns true when some ring holds both phases and the permissive phase's index is exactly
	 * one less than the protected phase's, meaning it runs immediately before it. Example:
	 * permissive at index 2 and protected at index 3 gives true, while indices 4 and 3 give false.
	 * The logger is not used.
	 */
	public Boolean PermAdjacentToProtected(int protPhase, int PermPhase, Logger log)
	{		
		for(SSRing cRng : Sequence.Rings.values())
		{			
			if(cRng.PhaseIndices.containsKey(protPhase) && cRng.PhaseIndices.containsKey(PermPhase)) {
				if(cRng.PhaseIndices.get(PermPhase) == cRng.PhaseIndices.get(protPhase) - 1)					
					return true;
			}	
		}
		
		return false;
	}
		

	/**
	 * Maps elapsed plan time into a position within the cycle, with the sequence duration as the
	 * cycle length. Example: 250 with a duration of 100 gives 50. Zero or negative time, or a zero
	 * duration, gives 0 and avoids a division by zero.
	 */
	public int GetCycleSecondInPlan(int timeInPlan) 
	{
		int rv = 0;
		
		if(timeInPlan > 0) 
		{
			int cycLenth = Sequence.Duration();
			if(cycLenth != 0) 
				rv = timeInPlan % cycLenth;			 						
		}
		
		return rv;			
	}
//#endregion

		
//#region >================================ CSV Helpers ================================<

	public static CSVRow GetAttCSVColumnHeaders()
    {
		CSVRow rv = new CSVRow();
    	// Header names are the enum constant names in ordinal order, stopping before Count, so
    	// they always match the columns written by ToAttributeCSV.
    	for(int i=0;i<AttColumnHeaders.Count.ordinal(); i++) {    		
    		rv.Columns.add(AttColumnHeaders.values()[i].name());    		
    	}	    	    	    	
    	return rv;
    }
	
	public static CSVRow GetPhaseCSVColumnHeaders() {
		
		CSVRow rv = new CSVRow();
    	for(int i=0;i<PhaseColumnHeaders.Count.ordinal(); i++) {    		
    		rv.Columns.add(PhaseColumnHeaders.values()[i].name());    		
    	}	    	    	    	
    	return rv;	
	}
	
//#endregion
		
	
//#region >================================ Deserialization ================================<
	public static Pair<Integer, SSSequencePlan> ParseByteStream(Byte[] src, Versioning v, int cOffset) { return ParseByteStream(src, v, cOffset, null); }
	
	/**
	 * Returns the offset just past the plan paired with the parsed plan, so a caller can parse the
	 * next object from that offset. Each field's length is checked before it is read. Any failure,
	 * including a failed sequence parse, returns null for the whole pair, and the position reached
	 * is lost.
	 */
	public static Pair<Integer, SSSequencePlan> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log) 
	{
		
		//## Format:
    	///	[planNr.1][offset.2]([expectedCycleLength.2])([localOffsetRefPt.2])[[sequence.n]]
		
		//<Next Offset, Object>
		Pair<Integer, SSSequencePlan> rv = new Pair<Integer, SSSequencePlan>();
		rv.Obj1 = cOffset; //next offset to parse
		rv.Obj2 = new SSSequencePlan(); //object being deserialized
		
		Versioning _v = new Versioning(v);
		
		try {
			
			//planNr.1 ---------------------
			if(src.length < rv.Obj1 + 1)
				throw new Exception("not long enough to include the plan number");			
			// Masking with 0xff reads the byte as 0–255, so a plan number written as 200 does not
			// come back as -56.
			rv.Obj2.PlanNr = src[rv.Obj1] & 0xff;
			++rv.Obj1;
				
			//offset.2 ---------------------
			if(src.length < rv.Obj1 + 2)
				throw new Exception("not long enough to include the offset");			
			// The 2-byte value is read as a signed short and widened, so values above 32767 come
			// back negative, for example 40000 becomes -25536.
			rv.Obj2.Offset = ByteBuffer.wrap(ArrayUtils.toPrimitive( Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2) )).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;			
			
			//expectedCycleLength.2 ---------------------
			if(_v.NewerThan("1.0.6")) {
				if(src.length < rv.Obj1 + 2)
					throw new Exception("not long enough to include the expected cycle length");			
				rv.Obj2.ExpectedCycleLength = ByteBuffer.wrap(ArrayUtils.toPrimitive( Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2) )).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
				rv.Obj1 += 2;		
			}
			
			//localOffsetRefPt.2 ---------------------
			if(_v.NewerThan("1.0.7")) {
				if(src.length < rv.Obj1 + 2)
					throw new Exception("not long enough to include the local offset reference point");			
				rv.Obj2.LocalOffsetRefPt = ByteBuffer.wrap(ArrayUtils.toPrimitive( Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2) )).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
				rv.Obj1 += 2;						
			}
							
			//Sequences ---------------------
	    	Pair<Integer, SSSequence> cSeq = SSSequence.ParseByteStream(src, v, rv.Obj1, log);
	    	rv.Obj1 = cSeq.Obj1;
	    	if(cSeq.Obj2 == null)
	    		throw new Exception("failed to parse sequence");
	    	
	    	rv.Obj2.Sequence.CopyFrom(cSeq.Obj2);	    

			//for versions older than 1.0.7, ExpectedCycleLength is taken from the sequence duration
			if(_v.OlderThan("1.0.7"))
	    		rv.Obj2.ExpectedCycleLength = rv.Obj2.Sequence.Duration();
				
			
		} catch (Exception e) {
	    	
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- unable to decode data -- " + s);									
			rv = null;
		}
								
		return rv;
	}


//#endregion

//#region >================================ CSV Deserialization ================================<
	
	public static SSSequencePlan ParseCSV(CSVObject attTable, CSVObject dataTable) { return ParseCSV(attTable, dataTable, null); }
	
	/**
	 * Attributes are copied first, then the sequence is replaced from the phase table. A null
	 * attribute result does not throw, because CopyFrom(null) only clears, so the plan then keeps
	 * default attributes. The phase table is parsed without the logger.
	 */
	public static SSSequencePlan ParseCSV(CSVObject attTable, CSVObject dataTable, Logger log) 
	{		
		SSSequencePlan rv = new SSSequencePlan();
				
		try {
			
			rv.CopyFrom(ParseAttCSV(attTable, log));
			rv.Sequence.CopyFrom(ParseSequenceCSV(dataTable));
			
		} catch (Exception e) {
	    	
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseCSV() -- " + s);				
			
			rv = null;
		}
		
		return rv;
	} 
	
	public static SSSequencePlan ParseAttCSV(CSVObject src) { return ParseAttCSV(src, null); }
	
	/**
	 * Reads only Rows[1] and matches columns by position against AttColumnHeaders, not by header
	 * text. A cell that is not a valid integer leaves its field at 0. A 6th or 7th column hits
	 * Count or Unknown and is ignored, and an 8th goes past values() and throws, so the result is
	 * null. FreeRunning is not stored in CSV and stays false.
	 */
	public static SSSequencePlan ParseAttCSV(CSVObject src, Logger log) 
	{		
		SSSequencePlan rv = new SSSequencePlan();
	    
		String cVal="";
		try {
	    	
			if(src == null)
				throw new Exception("source table is null");	    		    		    	
	    	if(src.Rows.size() < 2)
	    		throw new Exception("source table is not long enough (" + src.Rows.size() + " < 2)");	    	
	    	
	    	Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
    		    		    	
	    	CSVRow cRow = src.Rows.get(1);
		    for(int i=0;i<cRow.Columns.size(); i++) {
		    	
		    	cVal = cRow.Columns.get(i).trim();
		    	
		    	switch(AttColumnHeaders.values()[i]) 
		    	{
		    		case PlanNr: 		    			    			
		    			iVal = Validation.ValidateIntegerString(cVal);
		    			if (iVal.Obj1)
			    			rv.PlanNr = iVal.Obj2;
		    			break;
		    			
		    		case Offset: 			
		    			iVal = Validation.ValidateIntegerString(cVal);
		    			if (iVal.Obj1)
		    				rv.Offset = iVal.Obj2;
		    			break;
		    			
		    		case CycleLength: 		
		    			iVal = Validation.ValidateIntegerString(cVal);
		    			if (iVal.Obj1)
		    				rv.ExpectedCycleLength = iVal.Obj2;
		    			break;
		    			
		    		case LocalOffsetRefPt: 	
		    			iVal = Validation.ValidateIntegerString(cVal);
		    			if (iVal.Obj1)
		    				rv.LocalOffsetRefPt = iVal.Obj2;
		    			break;		    			
	    			
	    		default: break;
	    	}		    		    	
	    }	    
		    
	    }catch(Exception e) 
	    {  	
	    	String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";			    	
			if(log != null)
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseAttCSV() -- " + s);			
			
			rv = null;	
	    }	    	
	    
		return rv;
	}
	

	public static SSSequence ParseSequenceCSV(CSVObject src) { return ParseSequenceCSV(src, null); }
	
	/**
	 * Skips Rows[0] as the header and reads each later row by column position against
	 * PhaseColumnHeaders. As in ParseAttCSV, more than 12 columns throws and gives null. Cells
	 * that are not valid integers keep the new phase's and address's own defaults.
	 */
	public static SSSequence ParseSequenceCSV(CSVObject src, Logger log)
	{				
		SSSequence rv = new SSSequence();
		
		String cVal="";
		try {
	    								
			if(src == null)
				throw new Exception("source table is null");	    	
			if(src.Rows.size() < 1)
	    		throw new Exception("source table is not long enough (" + src.Rows.size() + " < 1)");
	    					
	    	Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
	    	SSPhaseGroup allPhases = new SSPhaseGroup();
	    	SSPhaseAddressGroup addresses = new SSPhaseAddressGroup();
	    				
	    	//for each row (skipping header)
	    	for(int i=1; i<src.Rows.size();i++) {
	    		
	    		CSVRow cRow = src.Rows.get(i);
	    		SSPhase nPhase = new SSPhase();
	    		SSPhaseAddress nAddress = new SSPhaseAddress();
	    		
	    		//parse each column
	    		for(int j=0;j<cRow.Columns.size(); j++)
	    		{	    		
	    			cVal = cRow.Columns.get(j).trim();
	    			
	    			switch(PhaseColumnHeaders.values()[j]) 
	    			{
	    				//# ------ PHASE COLUMNS -------------- //
	    				case PhaseNr: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1) {
	    						// The phase number feeds both the phase and its address, so the
	    						// two stay keyed by the same number in their groups.
	    						nPhase.ID = iVal.Obj2;
	    						nAddress.PhaseNr = iVal.Obj2;
	    					}	    							    						
	    					break;
	    					
	    				case RingNr: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nAddress.RingNr = iVal.Obj2;
	    					break;
	    					
	    				case RingPos: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					// The stored ring position is one less than the CSV value, so a CSV
	    					// value of 3 becomes 2.
	    					if (iVal.Obj1)
	    						nAddress.RingPos = iVal.Obj2 - 1;
	    					break;
	    					
	    				case GreenDuration: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.GreenDuration = iVal.Obj2;
	    					break;
	    					
	    				case Amber: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.AmberDuration = iVal.Obj2;
	    					break;
	    					
	    				case RedClr: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.RedDuration = iVal.Obj2;
	    					break;
	    					
	    				case PedNr: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.PedID = iVal.Obj2;
	    					break;
	    					
	    				case Walk: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.WalkDuration = iVal.Obj2;
	    					break;
	    					
	    				case DelayWalk: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.DelayWalk = iVal.Obj2;
	    					break;
	    					
	    				case PedClr: //Integer
	    					iVal = Validation.ValidateIntegerString(cVal);
	    					if (iVal.Obj1)
	    						nPhase.PedClearance = iVal.Obj2;
	    					break;		    									    					
	    					

	    				default: break;
	    			}
	    		}
	    		
	    		//end of row - ensure phase number is valid
				if(nPhase.ID > 0 && nAddress.IsValid()) {
					
					//add unique phase
					if(!allPhases.Items.containsKey(nPhase.ID))
						allPhases.Items.put(nPhase.ID, nPhase);	    								    				
					
					//add address
					if(!addresses.Items.containsKey(nAddress.PhaseNr))
						addresses.Items.put(nAddress.PhaseNr, nAddress);
				}	    		
	    	}
	    	
	    	//all lines are added - construct groups etc..	    		    	
	    	rv.CopyFrom(allPhases,  addresses);    	        	
				    
	    }catch(Exception e) 
	    {    	
	    	String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";	    	
	    	if(log != null)
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseSequenceCSV() -- " + s);	    		    	
	    	rv = null;
	    }	    		    	

		return rv;
	}

//#endregion
	
//#region >================================ Sequence String Parsing ================================<

//converts a sequence string into an SSSequencePlan (returns null for a null string)
public static SSSequencePlan ParseSequenceString(String src) { return ParseSequenceString(src, null); }

/**
 * Only the sequence is parsed from the string; PlanNr, Offset, the cycle length and the flags keep
 * their defaults. The logger is not used.
 */
public static SSSequencePlan ParseSequenceString(String src, Logger log) 
{
	if(src == null) 
		return null;
	
	SSSequencePlan rv = new SSSequencePlan();
	rv.Sequence = SSSequence.ParseSequenceString(src);	
	return rv;	
}


//#endregion

}
