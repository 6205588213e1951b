/*
 * Holds one status report for a single controller (SCNr) under fixed-time operation: plan,
 * interval, time within the interval, drift and alert type. It converts that report to JSON and to
 * a compact byte stream, and parses it back from the stream. The writer and the parser must agree
 * on the byte layout, all in FixedTimeImportStatusObject.DefaultByteOrder: a 2-byte id whose sign
 * marks an alert, an optional alert byte, three one-byte counters, optional drift fields and an
 * 8-byte timestamp. ToByteStream always writes the drift fields, while ParseByteStream reads them
 * only when the Versioning it is given is newer than 1.0.3, so a stream must be parsed with a
 * version matching its layout.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class FTStageStatusData
{
    //DATA
    public int SCNr = 0;
    public int PlanNr = 0;
    public int IntervalNr = 0;
    public int TimeInInterval = 0;
    public int Drift = 0;
    /**
     * Written as one byte, 1 for true and 0 for false, and parsing treats any nonzero byte as
     * true.
     */
    public Boolean DriftIncluded = false;
    /**
     * Its ordinal enters the byte stream only when FTPhaseStatusData.NeedsAlertMessage accepts it,
     * and parsed ordinals outside the enum fall back to Unknown.
     */
    public FTPhaseStatusData.AlertTypes AlertType = FTPhaseStatusData.AlertTypes.Unknown;
    /**
     * Written and read as a raw 8-byte long, but shown in JSON as a time string from
     * TimeOperations.GetTimeString.
     */
    public long TSReceipt = 0;
    
    
    //CONSTRUCTION METHODS
    public FTStageStatusData() {}
    /**
     * Only the id is set and PlanNr stays 0, so IsValid returns false until a plan number is
     * assigned.
     */
    public FTStageStatusData(int _scNr) { this.SCNr = _scNr; }
    public FTStageStatusData(FTStageStatusData src) { CopyFrom(src); }
    
    
    //OPERATION METHODS
    public void CopyFrom(FTStageStatusData src)
    {
        // Resetting first means a null source leaves a fully cleared object, SCNr included,
        // instead of the previous values.
        Clear();
        
        if (src != null)
        {
            //set the values
            this.SCNr = src.SCNr;
            this.PlanNr = src.PlanNr;
            this.IntervalNr = src.IntervalNr;
            this.TimeInInterval = src.TimeInInterval;
            this.Drift = src.Drift;
            this.DriftIncluded = src.DriftIncluded;
            this.AlertType = src.AlertType;
            this.TSReceipt = src.TSReceipt;
        }
    }
    public void Clear() { Clear(true); }
    /**
     * With complete false the controller id survives, so the object can be reset for fresh
     * readings of the same controller.
     */
    public void Clear(boolean complete)
    {
        if (complete)
            this.SCNr = 0;
        this.PlanNr = 0;
        this.IntervalNr = 0;
        this.TimeInInterval = 0;
        this.Drift = 0;
        this.DriftIncluded = false;
        this.AlertType = FTPhaseStatusData.AlertTypes.Unknown;
        this.TSReceipt = 0;
    }
    
    
    //JSON METHODS
    public String ToJSONString()
    {
        //private
        StringBuilder sb = new StringBuilder();
        
        //serialize into JSON format
        sb.append("{");
        
        sb.append("\"SCNr\":" + this.SCNr);
        sb.append(",\"PlanNr\":" + this.PlanNr);
        sb.append(",\"IntervalNr\":" + this.IntervalNr);
        sb.append(",\"TimeInInterval\":" + this.TimeInInterval);
        sb.append(",\"Drift\":" + this.Drift);
        sb.append(",\"DriftIncluded\":" + (this.DriftIncluded ? "true" : "false"));
        sb.append(",\"AlertType\":\"" + this.AlertType.name() + "\"");
        // The timestamp is the only value written as a formatted string; numbers are written bare
        // and the alert by its enum name.
        sb.append(",\"TSReceipt\":\"" + TimeOperations.GetTimeString(this.TSReceipt) + "\"");
        
        sb.append("}");
        
        //all done
        return sb.toString();
    }
    
    
    //BYTESTREAM METHODS
    public Byte[] ToByteStream(Versioning v) { return ToByteStream(v, null); }
    /**
     * The stream takes 2 bytes for the id, 1 for the alert only when needed, 3 for the counters, 2
     * for drift, 1 for the flag and 8 for the timestamp, so 16 bytes without an alert and 17 with
     * one. PlanNr, IntervalNr and TimeInInterval keep only their low 8 bits, so 300 is written as
     * 44. SCNr and Drift are cast to short, so only values within the short range come back
     * unchanged; with an alert, SCNr 5 is written as -5.
     */
    public Byte[] ToByteStream(Versioning v, Logger log)
    {
        //private
        ArrayList<Byte> rv = new ArrayList<>();
        
        //set the signedness of the intersection id based on the alert type
        short eSCNr = (short)(FTPhaseStatusData.NeedsAlertMessage(this.AlertType) ? this.SCNr * -1 : this.SCNr);
        
        //allocate the intersection id
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).
                order(FixedTimeImportStatusObject.DefaultByteOrder).
                putShort(eSCNr).array())));
        
        //allocate the alert type
        if (FTPhaseStatusData.NeedsAlertMessage(this.AlertType))
            rv.add(Byte.valueOf((byte)this.AlertType.ordinal()));
        
        //allocate the plan number
        rv.add(Integer.valueOf(this.PlanNr).byteValue());
        
        //allocate the interval id
        rv.add(Integer.valueOf(this.IntervalNr).byteValue());
        
        //allocate the time in the current interval
        rv.add(Integer.valueOf(this.TimeInInterval).byteValue());
        
        //allocate the drift data
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).
                order(FixedTimeImportStatusObject.DefaultByteOrder).
                putShort((short)this.Drift).array())));
        // The flag always follows the drift short, so the drift data takes three bytes together.
        if (this.DriftIncluded)
            rv.add(Byte.valueOf((byte)1));
        else
            rv.add(Byte.valueOf((byte)0));

        //allocate the timestamp
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).
                order(FixedTimeImportStatusObject.DefaultByteOrder).
                putLong(this.TSReceipt).array())));
        
        //all done
        return rv.toArray(new Byte[rv.size()]);
    }
    
    
    //VALIDATION METHODS
    public Boolean IsValid()
    {
        //basic checks
        if (this.SCNr <= 0)
            return false;
        else if (this.PlanNr <= 0)
            return false;
        else if (!TimeOperations.IsValid(this.TSReceipt))
            return false;
        else if (this.IntervalNr < 0)
            return false;
        else if (this.TimeInInterval < 0)
            return false;
        
        //if we made it here, we're valid
        return true;
    }
    
    
    //MERGE METHODS
    public void Merge(FTStageStatusData src)
    {
        // Unlike CopyFrom, a null source is ignored and the current values are kept; otherwise
        // every field, the id included, is overwritten.
        if (src != null)
        {
            //perform the merge
            this.SCNr = src.SCNr;
            this.PlanNr = src.PlanNr;
            this.IntervalNr = src.IntervalNr;
            this.TimeInInterval = src.TimeInInterval;
            this.DriftIncluded = src.DriftIncluded;
            this.Drift = src.Drift;
            this.AlertType = src.AlertType;

            this.TSReceipt = src.TSReceipt;
        }
    }
    
    
    //STATIC PARSING METHODS
    public static Pair<Integer, FTStageStatusData> ParseByteStream(Byte[] src, int _index, Versioning v)
    { return ParseByteStream(src, _index, v, null); }
    /**
     * Obj1 of the result holds the number of bytes consumed, not the new position, so a caller
     * adds it to _index to reach the next record. On any failure the error is logged and null is
     * returned.
     */
    public static Pair<Integer, FTStageStatusData> ParseByteStream(Byte[] src, int _index, Versioning v, Logger log)
    {
        //private
        Pair<Integer, FTStageStatusData> rv = new Pair<>(0, new FTStageStatusData());
        // index is the read position in src and _size counts the bytes taken; every read advances
        // both by the same amount.
        int index = _index;
        int _size = 0;
        Versioning _v = new Versioning(v);
        try
        {
            //make sure we have a valid length
            if (src.length < 2)
                throw new Exception("not long enough to include the intersection id");
            
            //parse the intersection id
            rv.Obj2.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(src), index, 2).
                    order(FixedTimeImportStatusObject.DefaultByteOrder).
                    asShortBuffer().get();
            // The id is read as a signed short, so a value negated by ToByteStream to flag an
            // alert arrives here negative.
            index += 2;
            _size += 2;
            
            //check whether this is actually indicating an alert
            if (_v.NewerThan("1.0.2") && rv.Obj2.SCNr < 0)
            {
                //update the signedness of the intersection id
                rv.Obj2.SCNr *= (-1);
                
                //parse the alert type
                if (src.length < 1)
                    throw new Exception("not long enough to include the alert type");
                else if (src[index].byteValue() >= 0 && src[index] < (byte)FTPhaseStatusData.AlertTypes.Count.ordinal())
                    rv.Obj2.AlertType = FTPhaseStatusData.AlertTypes.values()[src[index].byteValue()];
                else
                    rv.Obj2.AlertType = FTPhaseStatusData.AlertTypes.Unknown;
                
                //update the index
                index++;
                // For example, with a version newer than 1.0.2, the id bytes for -5 followed by an
                // alert byte of 2 yield SCNr 5 and the alert at ordinal 2, with 3 bytes consumed
                // so far.
                _size++;
            }
            
            //parse the alert type field (version 1.0.2)
            if (_v.Matches("1.0.2"))
            {
                // When the version matches 1.0.2, an alert byte is read here whatever the sign of
                // the id, and an ordinal at or past Count maps to Unknown.
                if (src.length < 1)
                    throw new Exception("not long enough to include the alert type");
                else
                    rv.Obj2.AlertType = (src[index].byteValue() >= (byte)FTPhaseStatusData.AlertTypes.Count.ordinal() ?
                        FTPhaseStatusData.AlertTypes.Unknown :
                        FTPhaseStatusData.AlertTypes.values()[src[index].byteValue()]);
                
                //update the index
                index++;
                _size++;
            }
            
            //parse the plan number
            if (src.length < 1)
                throw new Exception("not long enough to include the plan number");
            else
            {
                // These three bytes are read unsigned, so each holds 0–255.
                rv.Obj2.PlanNr = src[index] & 0xFF;
                index++;
                _size++;
            }
            
            //parse the interval id
            if (src.length < 1)
                throw new Exception("not long enough to include the interval id");
            else
            {
                rv.Obj2.IntervalNr = src[index] & 0xFF;
                index++;
                _size++;
            }
            
            //parse the time in interval
            if (src.length < 1)
                throw new Exception("not long enough to include the elapsed time in the interval");
            else
            {
                rv.Obj2.TimeInInterval = src[index] & 0xFF;
                index++;
                _size++;
            }
            
            //parse the drift data (versions newer than 1.0.3)
            if (_v.NewerThan("1.0.3"))
            {
                // These checks count the bytes left after index; drift is signed, so a written -3
                // reads back as -3.
                if (src.length - index < 2)
                    throw new Exception("not long enough to include the drift");
                else
                {
                    rv.Obj2.Drift = ByteBuffer.wrap(ArrayUtils.toPrimitive(src), index, 2).
                            order(FixedTimeImportStatusObject.DefaultByteOrder).
                            asShortBuffer().get();
                    index += 2;
                    _size += 2;
                }
                
                //include the drift included flag
                if (src.length - index < 1)
                    throw new Exception("not long enough to include the drift included flag");
                else
                {
                    if (src[index].byteValue() == 0)
                        rv.Obj2.DriftIncluded = false;
                    else
                        rv.Obj2.DriftIncluded = true;
                    index++;
                    _size++;
                }
            }
            
            //parse the timestamp
            if (src.length < 8)
                throw new Exception("not long enough to include the timestamp");
            else
                rv.Obj2.TSReceipt = ByteBuffer.wrap(ArrayUtils.toPrimitive(src), index, 8).
                        order(FixedTimeImportStatusObject.DefaultByteOrder).
                        asLongBuffer().get();
            // Totals are 13 bytes for a record without an alert byte or drift fields, 14 with an
            // alert byte, and 16 or 17 for versions newer than 1.0.3, matching what ToByteStream
            // writes.
            index += 8;
            _size += 8;
        } catch(Exception e)
        {
            //calculate the message
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            
            //log it
            if (log != null)
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            
            //nullify the object
            rv.Obj1 = 0;
            return null;
        }
        
        //update the index size of the object
        rv.Obj1 = _size;
        
        //all done
        return rv;
    }
}
