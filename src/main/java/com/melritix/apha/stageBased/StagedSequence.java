/*
 * Holds a staged timing plan as stages keyed by interval number, with a plan number and offset,
 * and converts it to and from JSON, a two-table CSV and a compact byte stream, and into a
 * ring-and-phase plan. Each stage's StartTime is derived, not stored independently. The parsers
 * call UpdateStartTimes, and any caller that edits durations or keys must call it too, because
 * GetCycleSecond, GetStageAtSequenceTime and ToPhaseBasedPlan read StartTime. The parsers log
 * failures only when given a Logger. ParseByteStream, ParseAttCSV and ParseSequenceCSV return null
 * on failure instead of throwing.
 */
package com.melritix.apha.stageBased;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.fixedTimeImport.FTStagePhaseInfo;
import com.melritix.apha.fixedTimeImport.FTStagePhaseInfoCollection;
import com.melritix.apha.staticSequencing.SSPhase;
import com.melritix.apha.staticSequencing.SSRing;
import com.melritix.apha.staticSequencing.SSSequencePlan;
import com.melritix.util.csv.CSVObject;
import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class StagedSequence {

    public int PlanNr;
    public int Offset;
    /**
     * Stored as given and exported, but never compared with Duration(), which is always recomputed
     * from the stages.
     */
    public int ExpectedCycleLength;

    /**
     * Keyed by each stage's IntervalNr. Keys need not be contiguous, and every ordered operation
     * sorts the keys first.
     */
    public HashMap<Integer, Stage> Sequence;
    
    public StagedSequence(){
        PlanNr = 0;
        Offset = 0;
        ExpectedCycleLength = 0;
        Sequence = new HashMap<Integer, Stage>();
    }
    public StagedSequence(final StagedSequence src){
        PlanNr = 0;
        Offset = 0;
        ExpectedCycleLength = 0;
        Sequence = new HashMap<Integer, Stage>();
        CopyFrom(src);
    }
    
    /**
     * Each stage is deep-copied through the Stage copy constructor, so later edits to src do not
     * reach this object. A null src leaves this object fully cleared.
     */
    public void CopyFrom(final StagedSequence src){
        Clear();
        if(src != null){
            PlanNr = src.PlanNr;
            Offset = src.Offset;
            ExpectedCycleLength = src.ExpectedCycleLength;
            for(int key : src.Sequence.keySet()){
                Sequence.put(key, new Stage(src.Sequence.get(key)));
            }
        }
    }
    
    public void Clear(){
        Clear(true);
    }
    
    /**
     * Passing false keeps PlanNr, so a plan can be emptied and refilled under the same number.
     */
    public void Clear(boolean complete){
        if(complete){
            PlanNr = 0;
        }
        Offset = 0;
        ExpectedCycleLength = 0;
        Sequence.clear();
    }
    
    public String ToJSONString(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"PlanNr\":" + PlanNr);
        sb.append(",\"Offset\":" + Offset);
        sb.append(",\"ExpectedCycleLength\":" + ExpectedCycleLength);
        // Duration is computed at call time as the sum of the stage durations, not taken from
        // ExpectedCycleLength.
        sb.append(",\"Duration\":" + Duration());
        sb.append(",\"Sequence\":[");
        ArrayList<Integer> sList = new ArrayList(Sequence.keySet());
        Collections.sort(sList);
        for(int i=0;i<sList.size();i++){
            if(i>0){ sb.append(","); }
            sb.append(Sequence.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Stacks the attribute table, one empty row, and then the stage table into a single row list.
     * The result's own ColHeaders are left empty.
     */
    public CSVObject ToCSV(){
        CSVObject rv = new CSVObject();
        CSVObject attributeTable = this.ToAttributeCSV();
        rv.Rows.addAll(attributeTable.Rows);
        rv.Rows.add(new CSVRow());
        CSVObject stageTable = this.ToStageTableCSV();
        rv.Rows.addAll(stageTable.Rows);
        return rv;
    }
    
    public CSVObject ToAttributeCSV(){
        CSVObject rv = new CSVObject();
        // The header row is used both as ColHeaders and as the first data row, so the values end
        // up in row 1. ParseAttCSV reads them back from there.
        rv.ColHeaders.CopyFrom(this.GetAttCSVColumnHeaders());
        rv.Rows.add(this.GetAttCSVColumnHeaders());
        CSVRow hRow = new CSVRow();
        String cStr;
        // Count is a sentinel, so only the four members before it become columns. NumIntervals is
        // written as the stage count but is ignored when the table is parsed.
        for(int i=0;i<AttColumnHeaders.Count.ordinal();i++){
            cStr = "";
            switch(AttColumnHeaders.values()[i]){
                case PlanNr: cStr = "" + PlanNr; break;
                case NumIntervals: cStr = "" + Sequence.size(); break;
                case Offset: cStr = "" + Offset; break;
                case CycleLength: cStr = "" + ExpectedCycleLength; break;
            }
            hRow.Columns.add(cStr);
        }
        rv.Rows.add(hRow);
        return rv;
    }
    
    public CSVObject ToStageTableCSV(){
        CSVObject rv = new CSVObject();
        rv.ColHeaders.CopyFrom(Stage.GetCSVColumnHeaders());
        rv.Rows.add(Stage.GetCSVColumnHeaders());
        ArrayList<Integer> sList = new ArrayList(Sequence.keySet());
        Collections.sort(sList);
        for(int i=0;i<sList.size();i++){
            rv.Rows.add(Sequence.get(sList.get(i)).ToCSVRow());
        }
        return rv;
    }
    
    public Byte[] ToByteStream(final Versioning v){
        return ToByteStream(v, null);
    }
    
    /**
     * Layout: 1 byte plan number, 2 bytes offset in ImportStatusObject.DefaultByteOrder, 1 byte
     * stage count, then each stage's bytes in ascending key order. The casts keep only the low
     * bits, so only plan numbers and stage counts from 0 to 255 survive a round trip.
     */
    public Byte[] ToByteStream(final Versioning v, final Logger log){
        ArrayList<Byte> rv = new ArrayList<Byte>();
        try {
            rv.add((byte) PlanNr);
        
            rv.addAll(Arrays.asList(
                    ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) Offset).array())));
                
            rv.add((byte) Sequence.size());

            ArrayList<Integer> sList = new ArrayList(Sequence.keySet());
            Collections.sort(sList);
            for(int i=0;i<sList.size();i++){
                rv.addAll(Arrays.asList(
                        Sequence.get(sList.get(i)).ToByteStream(v,log)));
            }
        } catch (Exception e) {
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + s);
            }
            // On any failure, the partial output is dropped and exactly two zero bytes are
            // returned.
            rv.clear();
            rv.add((byte) 0);
            rv.add((byte) 0);
        }
        return rv.toArray(new Byte[rv.size()]);
    }
    
    public int Duration(){
        int rv = 0;
        for(Stage cStage : Sequence.values()){
            rv += cStage.Duration;
        }
        return rv;
    }
    
    /**
     * Lays the stages end to end in key order. For example, keys 1, 2 and 3 with durations 20, 15
     * and 25 get start times 0, 20 and 35, for a total duration of 60.
     */
    public void UpdateStartTimes(){
        ArrayList<Integer> sList = new ArrayList(Sequence.keySet());
        Collections.sort(sList);
        int cOffset = 0;
        for(int cInterval : sList){
            Sequence.get(cInterval).StartTime = cOffset;
            cOffset += Sequence.get(cInterval).Duration;
        }
    }
    
    /**
     * An unknown interval yields 0, which cannot be told apart from the first second of the cycle.
     */
    public int GetCycleSecond(final int intervalNr, final int timeInInterval){
        return (!Sequence.containsKey(intervalNr))
                ? 0
                : Sequence.get(intervalNr).StartTime + timeInInterval;
    }
    
    /**
     * Returns the first stage in HashMap iteration order whose IncludesTime accepts eTime, or null
     * if none does. That order is unspecified, so stages whose time ranges overlap give no
     * guaranteed winner.
     */
    public Stage GetStageAtSequenceTime(final int eTime){
        Stage rv = null;
        for(Stage cStage : Sequence.values()){
            if(cStage.IncludesTime(eTime)){
                rv = cStage;
                break;
            }
        }
        return rv;
    }
    
    /**
     * Wraps elapsed plan time into the cycle using the summed stage durations. For example, 130
     * seconds with a 60-second duration gives 10. Zero or negative input, or a zero duration,
     * gives 0.
     */
    public int GetCycleSecondInPlan(final int timeInPlan){
        int rv = 0;
        if(timeInPlan > 0){
            int cycLenth = Duration();
            if(cycLenth != 0){
                rv = timeInPlan % cycLenth;
            }
        }
        return rv;
    }
    
    /**
     * Builds rings stage by stage in key order, using each stage's StartTime, so start times must
     * be current. Each green phase either continues at the end of a ring or is placed in a ring
     * that is free by the stage start. After each stage, every ring is padded to the stage end, so
     * all rings stay the same length.
     */
    public SSSequencePlan ToPhaseBasedPlan(final FTStagePhaseInfoCollection phaseInfo){
        SSSequencePlan rv = new SSSequencePlan();
        FTStagePhaseInfoCollection _phaseInfo = new FTStagePhaseInfoCollection(phaseInfo);

        rv.PlanNr = PlanNr;
        rv.Offset = Offset;
        rv.FreeRunning = false;

        ArrayList<Integer> sList = new ArrayList(Sequence.keySet());
        Collections.sort(sList);
        for(int stageNr : sList){
            Stage cStage = Sequence.get(stageNr);
            ArrayList<Integer> pendingPhases = new ArrayList(cStage.GreenPhases);
            Collections.sort(pendingPhases);
            ArrayList<Integer> handledPhases = new ArrayList<Integer>();
            // phases that are already running at the end of a ring are extended
            for(int pNr : pendingPhases){
                for(SSRing tRing : rv.Sequence.Rings.values()){
                    if(tRing.EndPhase() != null){
                        if(tRing.EndPhase().ID == pNr){
                            handledPhases.add(pNr);
                            tRing.EndPhase().GreenDuration += cStage.Duration;
                            break;
                        }
                    }
                }
            }
            // A remaining phase goes into the first ring, in the rings collection's iteration
            // order, that has already ended by the stage start. Any gap is filled with a dummy
            // phase, so the phase begins exactly at StartTime.
            for(int pNr : pendingPhases){
                if(!handledPhases.contains(pNr)){
                    Boolean needNewRing = true;
                    for(SSRing tRing : rv.Sequence.Rings.values()){
                        int rDuration = tRing.Duration();
                        if(rDuration <= cStage.StartTime){
                            needNewRing = false;
                            if(rDuration < cStage.StartTime){
                                // need to add some empty time
                                tRing.AddDummyPhase(rDuration, cStage.StartTime - rDuration);
                            }
                            tRing.AddPhase(new SSPhase(pNr, cStage.StartTime, cStage.Duration, 0, 0));
                            break;
                        } 
                    }
                    // Every existing ring is still busy at this stage's start, so the phase runs
                    // in parallel in a new ring. The ring is numbered one past the current ring
                    // count and is led by a dummy phase up to StartTime.
                    if(needNewRing){
                        int ringNr = rv.Sequence.Rings.size() + 1;
                        SSRing nRing = new SSRing(ringNr);
                        if(cStage.StartTime > 0){
                            nRing.AddDummyPhase(0, cStage.StartTime);
                        }
                        nRing.AddPhase(new SSPhase(pNr, cStage.StartTime, cStage.Duration, 0, 0));
                        rv.Sequence.Rings.put(ringNr, nRing);
                    }
                }
            }
            // pad every ring up to the end of the current stage
            for(SSRing tRing : rv.Sequence.Rings.values()){
                int rDuration = tRing.Duration();
                int padSize = (cStage.StartTime + cStage.Duration) - rDuration;
                if(padSize > 0){
                    if(tRing.EndPhase() != null){
                        // A trailing phase with ID 0 is padding, so it is stretched instead of
                        // appending another one.
                        if(tRing.EndPhase().ID == 0){
                            tRing.EndPhase().GreenDuration += padSize;
                        } else {
                            tRing.AddDummyPhase(rDuration, padSize);
                        }
                    } else {
                        tRing.AddDummyPhase(rDuration, padSize);
                    }
                }
            }
        }
        // take amber and red clearance out of each phase's green time
        for(SSRing tRing : rv.Sequence.Rings.values()){
            // Phases with ID 0, and phases without an entry in the info collection, keep their
            // full green time and no clearance.
            for(SSPhase tPhase : tRing.Phases){
                if(tPhase.ID > 0){
                    if(_phaseInfo.Items.containsKey(tPhase.ID)){
                        FTStagePhaseInfo pInfo = _phaseInfo.Items.get(tPhase.ID);
                        // A green too short to hold both intervals becomes amber first, then red,
                        // with no green left. For example, green 4 with amber 3 and red 2 gives
                        // amber 3, red 1, green 0. Green 30 with the same values gives green 25,
                        // amber 3, red 2.
                        if((tPhase.GreenDuration <= pInfo.Amber + pInfo.RedClr)){
                            if(tPhase.GreenDuration <= pInfo.Amber){
                                tPhase.AmberDuration = tPhase.GreenDuration;
                            } else {
                                tPhase.AmberDuration = pInfo.Amber;
                                tPhase.RedDuration = tPhase.GreenDuration - pInfo.Amber;
                            }
                            tPhase.GreenDuration = 0;
                        } else {
                            tPhase.AmberDuration = pInfo.Amber;
                            tPhase.RedDuration = pInfo.RedClr;
                            tPhase.GreenDuration -= pInfo.Amber + pInfo.RedClr;
                        }
                    }
                }
            }
           
        }
        return rv;
    }
    
    /**
     * Order matters: the export and parse loops map each column index to the member with the same
     * ordinal, and stop at Count. Unknown lies past Count, so it is never a column.
     */
    public static enum AttColumnHeaders {
        PlanNr,NumIntervals,Offset,CycleLength,Count,Unknown,
    }
    
    public static CSVRow GetAttCSVColumnHeaders(){
        CSVRow rv = new CSVRow();
        for(int i=0;i<AttColumnHeaders.Count.ordinal();i++){
            rv.Columns.add(AttColumnHeaders.values()[i].name());
        }
        return rv;
    }
    
    public static Pair<Integer, StagedSequence> ParseByteStream(final Byte[] src, final Versioning v, final int cOffset) {
        return ParseByteStream(src, v, cOffset, null);
    }
  
    /**
     * Returns the position just past the consumed bytes together with the parsed sequence, so a
     * caller can continue reading from that position. On any failure, the whole Pair is null
     * rather than a partial result.
     */
    public static Pair<Integer, StagedSequence> ParseByteStream(final Byte[] src, final Versioning v, final int cOffset, final Logger log){
        Pair<Integer, StagedSequence> rv = new Pair<Integer, StagedSequence>();
        rv.Obj1 = cOffset;
        rv.Obj2 = new StagedSequence();
        try{
            if(src.length < rv.Obj1 + 1){
                throw new Exception("not long enough to include the plan number");
            }
            rv.Obj2.PlanNr = src[rv.Obj1] & 0xFF;
            rv.Obj1++;
            
            if(src.length < rv.Obj1 + 2){
                throw new Exception("not long enough to include the offset");
            }
            // The offset is read as a signed little-endian short, giving -32768 to 32767. For
            // example, the bytes 0x2C and 0x01 give 300.
            rv.Obj2.Offset = ByteBuffer.wrap(
                    ArrayUtils.toPrimitive(
                            Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            rv.Obj1 += 2;
            
            if(src.length < rv.Obj1 + 1){
                throw new Exception("not long enough to include the number of stages");
            }
            int nStages = src[rv.Obj1] & 0xFF;
            rv.Obj1++;
            
            for(int i=0;i<nStages;i++){
                // The read position advances even when the stage is later dropped, so a duplicate
                // does not misalign the following stages.
                Pair<Integer, Stage> cStage = Stage.ParseByteStream(src, v, rv.Obj1, log);
                rv.Obj1 = cStage.Obj1;
                if(cStage.Obj2 == null){
                    throw new Exception("failed to parse stage[" + i + "] of " + nStages);
                }
                // When an interval number repeats, the first stage read is kept.
                if(!rv.Obj2.Sequence.containsKey(cStage.Obj2.IntervalNr)){
                    rv.Obj2.Sequence.put(cStage.Obj2.IntervalNr, cStage.Obj2);
                }
            }
            
            // The byte stream carries no start times, so they are rebuilt from key order and
            // durations.
            rv.Obj2.UpdateStartTimes();
            
        } catch (Exception e){
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            }
            rv = null;
        }
        return rv;
    }
    
    public static StagedSequence ParseCSV(final CSVObject attTable, final CSVObject dataTable){
        return ParseCSV(attTable, dataTable, null);
    }
    
    /**
     * Failures in the two halves are tolerated separately. If the attribute table fails,
     * CopyFrom(null) leaves zeros. If the stage table fails, no stages are added.
     */
    public static StagedSequence ParseCSV(final CSVObject attTable, final CSVObject dataTable, final Logger log){
        StagedSequence rv = new StagedSequence();
        try {
            rv.CopyFrom(ParseAttCSV(attTable, log));
            StagedSequence ssData = ParseSequenceCSV(dataTable, log);
            if(ssData != null){
                for(int key : ssData.Sequence.keySet()){
                    // Stages are taken over directly without copying. Their start times were
                    // already set by ParseSequenceCSV.
                    rv.Sequence.put(key, ssData.Sequence.get(key));
                }
            }
            
        } catch (Exception e){
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseCSV() -- " + s);
            }
            rv = null;
        }
        return rv;
    }
    
    public static StagedSequence ParseAttCSV(final CSVObject src){
        return ParseAttCSV(src, null);
    }
    
    public static StagedSequence ParseAttCSV(final CSVObject src, final Logger log){
        StagedSequence rv = new StagedSequence();
        try {
            if(src == null){
                throw new Exception("source table is null");
            } else if(src.Rows.size() < 2){
                throw new Exception("source table is not long enough (" + src.Rows.size() + " < 2)");
            }
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            // Values are read from the second row, because the first row repeats the headers. That
            // row needs at least four columns, or the index error makes the method return null.
            CSVRow cRow = src.Rows.get(1);
            String cVal;
            for(int i=0;i<AttColumnHeaders.Count.ordinal();i++){
                cVal = cRow.Columns.get(i).trim();
                switch(AttColumnHeaders.values()[i]){
                    case PlanNr:
                        // A value that does not validate as an integer leaves the default 0 in
                        // place rather than failing the parse.
                        iVal = Validation.ValidateIntegerString(cVal, false);
                        if(iVal.Obj1){
                            rv.PlanNr = iVal.Obj2;
                        }
                        break;
                    case Offset:
                        iVal = Validation.ValidateIntegerString(cVal, false);
                        if(iVal.Obj1){
                            rv.Offset = iVal.Obj2;
                        }
                        break;
                    case CycleLength:
                        iVal = Validation.ValidateIntegerString(cVal, false);
                        if(iVal.Obj1){
                            rv.ExpectedCycleLength = iVal.Obj2;
                        }
                        break;
                }
            }
        } catch (Exception e){
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseAttCSV() -- " + s);
            }
            rv = null;
        }
        return rv;
    }
    
    public static StagedSequence ParseSequenceCSV(final CSVObject src){
        return ParseSequenceCSV(src, null);
    }
    
    public static StagedSequence ParseSequenceCSV(final CSVObject src, final Logger log){
        StagedSequence rv = new StagedSequence();
        try {
            if(src == null){
                throw new Exception("source table is null");
            } else if(src.Rows.size() < 1){
                throw new Exception("source table is not long enough (" + src.Rows.size() + " < 1)");
            }
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            Pair<Boolean, NumericSequence> nSeq = new Pair<Boolean, NumericSequence>();
            CSVRow cRow;
            String cVal;
            // Row 0 holds the headers and is skipped. Each later row becomes one stage.
            for(int i=1;i<src.Rows.size();i++){
                cRow = src.Rows.get(i);
                Stage nStage = new Stage();
                for(int j=0;j<cRow.Columns.size();j++){
                    cVal = cRow.Columns.get(j).trim();
                    // Columns are matched to fields by position in Stage.ColumnHeaders. A row with
                    // more cells than that enum has members throws, and the whole method then
                    // returns null.
                    switch(Stage.ColumnHeaders.values()[j]){
                        case IntervalNr:
                            iVal = Validation.ValidateIntegerString(cVal, false);
                            if(iVal.Obj1){
                                nStage.IntervalNr = iVal.Obj2;
                            }
                            break;
                        case GreenPhases:
                            nSeq = Validation.ValidateSequenceString(cVal, false, false);
                            if(nSeq.Obj1){
                                nStage.GreenPhases.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                            }
                            break;
                        case Duration:
                            iVal = Validation.ValidateIntegerString(cVal, false);
                            if(iVal.Obj1){
                                nStage.Duration = iVal.Obj2;
                            }
                            break;
                    }
                }
                // Rows whose interval number is missing, unparsable or not positive are dropped.
                // For duplicate interval numbers, the first row wins.
                if((nStage.IntervalNr > 0) && (!rv.Sequence.containsKey(nStage.IntervalNr))){
                    rv.Sequence.put(nStage.IntervalNr, nStage);
                }
            }
            rv.UpdateStartTimes();
        } catch (Exception e){
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseSequenceCSV() -- " + s);
            }
            rv = null;
        }
        return rv;
    }    
}
