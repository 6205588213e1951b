package com.melritix.apha.stageBased;

import com.melritix.apha.fixedTimeImport.FTPlanInfoCollection;
import com.melritix.apha.fixedTimeImport.FTPlanReference;
import com.melritix.apha.fixedTimeImport.FTStagePhaseInfoCollection;
import com.melritix.apha.fixedTimeImport.FTStageStatusData;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.staticSequencing.SSSequencePlan;
import com.melritix.apha.staticSequencing.SSSequenceSchedule;
import com.melritix.controllerLib.io.TTSControllerReader;
import com.melritix.controllerLib.io.TTSControllerWriter;
import com.melritix.controllerLib.schedule.TTSPlanSchedule;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds one intersection's stage-based timing. AltSchedule and PlanInfo are derived from the other
 * fields when parsing, and are not written by ToByteStream.
 */
public class StagedIntersection {
    /**
     * the SCNr of this intersection
     */
    public int SCNr = 0;
    /**
     * plan schedule definition
     */
    public TTSPlanSchedule Schedule = new TTSPlanSchedule();
    /**
     * schedule definition expressed in phase-data
     */
    public SSSequenceSchedule AltSchedule = new SSSequenceSchedule();
    /**
     * collection of StagedSequences belonging to this intersection
     */
    public StagedSequenceCollection StageSequences = new StagedSequenceCollection();
    /**
     * plan-interval information
     */
    public FTPlanInfoCollection PlanInfo = new FTPlanInfoCollection();
    /**
     * stage-phase information
     */
    public FTStagePhaseInfoCollection PhaseInfo = new FTStagePhaseInfoCollection();

    /**
     * build new StagedIntersection
     */
    public StagedIntersection() {
    }

    /**
     * build new StagedIntersection
     *
     * @param _scNr SCNr for this new object
     */
    public StagedIntersection(int _scNr) {
        SCNr = _scNr;
    }

    /**
     * build new StagedIntersection from another
     *
     * @param src StagedIntersection source from which to build new object
     */
    public StagedIntersection(StagedIntersection src) {
        CopyFrom(src);
    }

    /**
     * copy data from a StagedIntersection into this one
     *
     * @param src StagedIntersection source from which to copy data
     */
    public void CopyFrom(StagedIntersection src) {
        // Clearing first means a null source leaves this object fully reset rather than holding
        // stale data.
        Clear();
        if (src != null) {
            SCNr = src.SCNr;
            Schedule.CopyFrom(src.Schedule);
            AltSchedule.CopyFrom(src.AltSchedule);
            StageSequences.CopyFrom(src.StageSequences);
            PlanInfo.CopyFrom(src.PlanInfo);
            PhaseInfo.CopyFrom(src.PhaseInfo);
        }
    }

    /**
     * clear all data within this object
     */
    public void Clear() {
        Clear(true);
    }

    /**
     * clear content within this object
     *
     * @param complete true to reset all data to its initialized state; false to preserve some data
     */
    public void Clear(boolean complete) {
        // A partial clear keeps SCNr, so the object still identifies the same intersection.
        if (complete) {
            SCNr = 0;
        }
        Schedule.Clear(complete);
        AltSchedule.Clear(complete);
        StageSequences.Clear(complete);
        PlanInfo.Clear(complete);
        PhaseInfo.Clear(complete);
    }

    /**
     * build JSON string of current object
     *
     * @return JSON string
     */
    public String ToJSONString() {
        String s = "\"SCNr\":" + SCNr,
                s1 = ",\"Schedule\":" + Schedule.ToJSONString(),
                s2 = ",\"AltSchedule\":" + AltSchedule.ToJSONString(),
                s3 = ",\"StageSequences\":" + StageSequences.ToJSONString(),
                s4 = ",\"PlanInfo\":" + PlanInfo.ToJSONString(),
                s5 = ",\"PhaseInfo\":" + PhaseInfo.ToJSONString();
        return "{" + s + s1 + s2 + s3 + s4 + s5 + "}";
    }

    /**
     * build byte-stream which defines the object
     *
     * @param v Versioning object holding the version number of the controller from which the data was imported
     * @return Byte[] object holding the complete definition of the object
     */
    public Byte[] ToByteStream(Versioning v) {
        return ToByteStream(v, null);
    }

    /**
     * build byte-stream which defines the object
     *
     * @param v   Versioning object holding the version number of the controller from which the data was imported
     * @param log Logger to collect any messages generated during this operation
     * @return Byte[] object holding the complete definition of the object
     */
    public Byte[] ToByteStream(Versioning v, Logger log) {
        ArrayList<Byte> rv = new ArrayList<>();
        try {
            // SCNr is written as a two-byte short before it is checked. Only values 1..32767
            // survive a round trip; larger values wrap, and ParseByteStream rejects the result if
            // it is not positive.
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(
                    FixedTimeImportStatusObject.DefaultByteOrder).putShort((short) SCNr).array())));
            if (SCNr <= 0)
                throw new Exception("invalid SCNr");
            // The write order (SCNr, schedule, phase info, sequences) must match the read order in
            // ParseByteStream.
            rv.addAll(TTSControllerWriter.GetPlanScheduleAsByteStream(Schedule, v, log));
            rv.addAll(Arrays.asList(PhaseInfo.ToByteStream(v, log)));
            rv.addAll(Arrays.asList(StageSequences.ToByteStream(v, log)));
        } catch (Exception e) {
            String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
            if (log != null)
                log.Print("ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + s);
            // On any failure the stream is replaced by a single zero byte. A valid stream always
            // has at least two bytes, so callers can tell the two apart.
            rv.clear();
            rv.add((byte) 0);
        }
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * compute anticipated system status at some point in the future
     *
     * @param refData         current system status
     * @param elapsedSeconds  the number of seconds in the future for which system status is needed
     * @return FTStageStatusData object with anticipated current system status, null if any error occurred
     */
    public FTStageStatusData GetStatus(FTStageStatusData refData, int elapsedSeconds) {
        return GetStatus(refData, elapsedSeconds, null);
    }

    /**
     * compute anticipated system status at some point in the future
     *
     * @param refData         current system status
     * @param elapsedSeconds  the number of seconds in the future for which system status is needed
     * @param log Logger to keep track of any generated messages
     * @return FTStageStatusData object with anticipated current system status, null if any error occurred
     */
    public FTStageStatusData GetStatus(FTStageStatusData refData, int elapsedSeconds, Logger log) {
        FTStageStatusData rv = new FTStageStatusData();
        try {
            // Any failed check below turns the result into null instead of a partial status.
            if (refData == null)
                throw new Exception("reference data is null");
            FTPlanReference pRef = new FTPlanReference();
            pRef.ReferenceTime = refData.TSReceipt;
            pRef.PlanNr = refData.PlanNr;
            if (!StageSequences.Items.containsKey(refData.PlanNr))
                throw new Exception("referenced plan (" + refData.PlanNr + ") is unexpected");
            StagedSequence cSeq = StageSequences.Items.get(refData.PlanNr);
            if (!cSeq.Sequence.containsKey(refData.IntervalNr))
                throw new Exception("referenced plan doesn't have an interval-" + refData.IntervalNr);
            Stage cStage = cSeq.Sequence.get(refData.IntervalNr);
            // A time equal to the stage duration is accepted; only times beyond it are rejected.
            if (refData.TimeInInterval > cStage.Duration)
                throw new Exception("referenced time in interval (" + refData.TimeInInterval + ") exceeds timing plan definition for plan-" + refData.PlanNr + " during interval-" + refData.IntervalNr + " (" + cStage.Duration + ")");
            // Converts the stage-relative position into sequence time. For example, a stage
            // starting at 30 with 12 s elapsed in it gives 42.
            pRef.TimeInSequence = cStage.StartTime + refData.TimeInInterval;

            // determine plan at the end of {elapsedSeconds}
            FTPlanReference nRef = FTPlanReference.GetFuturePlanReference(Schedule, pRef, PlanInfo, elapsedSeconds, log);
            // calculate time-of-receipt at the end of the elapsed time
            rv.TSReceipt = refData.TSReceipt + ((long) elapsedSeconds * 1000L);

            // The future plan can differ from the current one, so it is validated separately
            // against the known sequences.
            if (!StageSequences.Items.containsKey(nRef.PlanNr))
                throw new Exception("computed plan (" + nRef.PlanNr + ") is unexpected");
            rv.PlanNr = nRef.PlanNr;
            StagedSequence nSeq = StageSequences.Items.get(nRef.PlanNr);
            Stage nStage = nSeq.GetStageAtSequenceTime(nRef.TimeInSequence);
            if (nStage == null)
                throw new Exception("unable to locate stage for an alapsed time of " + nRef.TimeInSequence);
            rv.IntervalNr = nStage.IntervalNr;
            // Back to stage-relative time. For example, sequence time 75 in a stage starting at 60
            // gives 15.
            rv.TimeInInterval = nRef.TimeInSequence - nStage.StartTime;
        } catch (Exception e) {
            String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
            if (log != null)
                log.Print("ERROR in " + this.getClass().getSimpleName() + "::GetStatus() -- " + s);
            rv = null;
        }
        return rv;
    }

    /**
     * parse a byte-stream into a StagedIntersection object
     *
     * @param src     byte-stream from the controller definin a StagedIntersection
     * @param v       Versioning object holding the version number of the controller from which the data was imported
     * @param cOffset offset within the byte-stream at which to start parsing
     * @return Pair object containing offset int he byte-stream after the controller definition and the actual StagedIntersection object
     */
    public static Pair<Integer, StagedIntersection> ParseByteStream(Byte[] src, Versioning v, int cOffset) {
        return ParseByteStream(src, v, cOffset, null);
    }

    /**
     * parse a byte-stream into a StagedIntersection object
     *
     * @param src     byte-stream from the controller definin a StagedIntersection
     * @param v       Versioning object holding the version number of the controller from which the data was imported
     * @param cOffset offset within the byte-stream at which to start parsing
     * @param log     Logger to collect any generated messages
     * @return Pair object containing offset int he byte-stream after the controller definition and the actual StagedIntersection object
     */
    public static Pair<Integer, StagedIntersection> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log) {
        Pair<Integer, StagedIntersection> rv = new Pair<>();
        rv.Obj1 = cOffset;
        rv.Obj2 = new StagedIntersection();
        try {
            // Obj1 is the running offset into src. Each step below starts where the previous one
            // ended.
            if (src.length < (rv.Obj1 + 2))
                throw new Exception("not long enough to include the SCNr");
            // The value is read as a signed short, so the SCNr check below also rejects values
            // that wrapped on write.
            rv.Obj2.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(
                    src, rv.Obj1, rv.Obj1 + 2))).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get();
            rv.Obj1 += 2;
            if (rv.Obj2.SCNr <= 0)
                throw new Exception("invalid SCNr");
            Pair<Integer, TTSPlanSchedule> pSchedule = TTSControllerReader.ParseByteArrayForPlanSchedule(src, v, rv.Obj1, log);
            // The offset is taken before the null check, but on failure the whole result becomes
            // null anyway.
            rv.Obj1 = pSchedule.Obj1;
            if (pSchedule.Obj2 == null)
                throw new Exception("failed to parse plan schedule");
            rv.Obj2.Schedule.CopyFrom(pSchedule.Obj2);

            Pair<Integer, FTStagePhaseInfoCollection> phaseInfo = FTStagePhaseInfoCollection.ParseByteStream(src, v, rv.Obj1, log);
            rv.Obj1 = phaseInfo.Obj1;
            if (phaseInfo.Obj2 == null)
                throw new Exception("failed to parse phase info");
            rv.Obj2.PhaseInfo.CopyFrom(phaseInfo.Obj2);

            Pair<Integer, StagedSequenceCollection> sSeq = StagedSequenceCollection.ParseByteStream(src, v, rv.Obj1, log);
            rv.Obj1 = sSeq.Obj1;
            if (sSeq.Obj2 == null)
                throw new Exception("failed to parse stage sequence definitions");
            rv.Obj2.StageSequences.CopyFrom(sSeq.Obj2);

            // PlanInfo is not stored in the stream; it is rebuilt here from the parsed sequences.
            rv.Obj2.PlanInfo.CopyFrom(sSeq.Obj2);

            // now do all the appropriate conversions here
            rv.Obj2.AltSchedule.SCNr = rv.Obj2.SCNr;
            // AltSchedule is a phase-based copy derived entirely from the parsed data. It must be
            // built after Schedule, PlanInfo and PhaseInfo are filled.
            rv.Obj2.AltSchedule.Schedule.CopyFrom(rv.Obj2.Schedule);
            rv.Obj2.AltSchedule.PlanInfo.CopyFrom(rv.Obj2.PlanInfo);
            for (StagedSequence cSeq:rv.Obj2.StageSequences.Items.values()){
                SSSequencePlan nPlan=cSeq.ToPhaseBasedPlan(rv.Obj2.PhaseInfo);
                // Sequences that fail to convert are skipped. If two convert to the same PlanNr,
                // only the first one visited is kept.
                if((nPlan!=null)&&(!rv.Obj2.AltSchedule.Plans.Items.containsKey(nPlan.PlanNr))){
                    rv.Obj2.AltSchedule.Plans.Items.put(nPlan.PlanNr, nPlan);
                }
            }

        } catch (Exception e) {
            String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
            if (log != null)
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            rv = null;
        }
        return rv;
    }
}
