/*
 * Holds one timestamped data record made of four integer scalars, six integer lists and a map of
 * transit objects keyed by their number, and converts it to and from compact JSON text.
 * ParseJSONString builds a fresh block field by field from a source string. It keeps zero or empty
 * defaults wherever a value is missing or fails validation, and it fills transits through
 * TrendsTransitObject.ParseJSONString. ToJSONString writes the same keys back out, compressing
 * each list with NumericSequence and ordering transits by key. CopyFrom always clears first, so a
 * block can be reused or duplicated without leftover entries.
 */
package com.melritix.apha.gevasImport.json;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TrendsDataBlock
{

	/**
	 * Shared by all blocks; transit parse problems are reported here whether or not the caller
	 * also passes its own logger.
	 */
	public static Logger LOG = new Logger("GevasImporter", false);

    /**
     * Zero until set; IsValid rejects the block unless TimeOperations accepts this value.
     */
    public long Timestamp = 0;
    /**
     * Must be positive for IsValid; the one-argument constructor seeds it.
     */
    public int Number = 0;
    public int Program = 0;
    public int Tx = 0;
    /**
     * The six lists are filled only by parsing or CopyFrom, and ToJSONString writes them in the
     * order declared here.
     */
    public ArrayList<Integer> ClearSGs = new ArrayList<Integer>();
    public ArrayList<Integer> BlockedSGs = new ArrayList<Integer>();
    public ArrayList<Integer> RisingDets = new ArrayList<Integer>();
    public ArrayList<Integer> FallingDets = new ArrayList<Integer>();
    public ArrayList<Integer> HoldingDets = new ArrayList<Integer>();
    public ArrayList<Integer> EmptyDets = new ArrayList<Integer>();
    /**
     * Keyed by each transit's Number; parsing keeps only the first valid transit for a given
     * number.
     */
    public TrendsTransitCollection PublicTransports = new TrendsTransitCollection();

    //#region Constructors
    public TrendsDataBlock() { }

    /**
     * Sets only Number, so the block fails IsValid until Program and a valid Timestamp are filled.
     */
    public TrendsDataBlock(int _scNr) { Number = _scNr; }

    /**
     * Goes through CopyFrom, so lists get new containers and transit objects are duplicated one by
     * one.
     */
    public TrendsDataBlock(TrendsDataBlock src) { CopyFrom(src); }

    //#endregion Constructors
    //#region Clear functions
    public void CopyFrom(TrendsDataBlock src)
    {
        // Clearing first makes the copy replace rather than append to existing entries; a null
        // source leaves an empty block.
        Clear();
        if (src != null)
        {
            Timestamp = src.Timestamp;
            Number = src.Number;
            Program = src.Program;
            Tx = src.Tx;
            // Elements are added into this block's own lists, so later changes to either block's
            // lists do not affect the other.
            ClearSGs.addAll(src.ClearSGs);
            BlockedSGs.addAll(src.BlockedSGs);
            RisingDets.addAll(src.RisingDets);
            FallingDets.addAll(src.FallingDets);
            HoldingDets.addAll(src.HoldingDets);
            EmptyDets.addAll(src.EmptyDets);
            // The collection creates new TrendsTransitObject instances, so transits are not shared
            // between the two blocks.
            PublicTransports.CopyFrom(src.PublicTransports);
        }
    }
    public void Clear() { Clear(true); }
    /**
     * Resets scalars to zero and empties every list; the flag is only passed on to the transit
     * collection.
     */
    public void Clear(Boolean complete)
    {
        Timestamp = 0;
        Number = 0;
        Program = 0;
        Tx = 0;
        ClearSGs.clear();
        BlockedSGs.clear();
        RisingDets.clear();
        FallingDets.clear();
        HoldingDets.clear();
        EmptyDets.clear();
        PublicTransports.Clear(complete);
    }
    //#endregion Clear functions
    //#region ToJSONString
    /// <summary>
    /// Export object data as JSON formatted string
    /// </summary>
    /// <returns>String</returns>
    public String ToJSONString()
    {
        // Output has no whitespace, and each list is written as the text of a NumericSequence
        // built from it, inside brackets.
        StringBuilder sb = new StringBuilder();
        // {
        sb.append("{");
        // "timestamp": value
        sb.append("\"timestamp\":" + Timestamp);
        // ,"number": value
        sb.append(",\"number\":" + Number);
        // ,"program": value
        sb.append(",\"program\":" + Program);
        // ,"tx": value
        sb.append(",\"tx\":" + Tx);
        // ,"clearSGs": list
        sb.append(",\"clearSGs\":[" + NumericSequence.GenerateSequence(ClearSGs.toArray(new Integer[ClearSGs.size()])).toString() + "]");
        // ,"blockedSGs": list
        sb.append(",\"blockedSGs\":[" + NumericSequence.GenerateSequence(BlockedSGs.toArray(new Integer[BlockedSGs.size()])).toString() + "]");
        // ,"risingDets": list
        sb.append(",\"risingDets\":[" + NumericSequence.GenerateSequence(RisingDets.toArray(new Integer[RisingDets.size()])).toString() + "]");
        // ,"fallingDets": list
        sb.append(",\"fallingDets\":[" + NumericSequence.GenerateSequence(FallingDets.toArray(new Integer[FallingDets.size()])).toString() + "]");
        // ,"holdingDets": list
        sb.append(",\"holdingDets\":[" + NumericSequence.GenerateSequence(HoldingDets.toArray(new Integer[HoldingDets.size()])).toString() + "]");
        // ,"emptyDets": list
        sb.append(",\"emptyDets\":[" + NumericSequence.GenerateSequence(EmptyDets.toArray(new Integer[EmptyDets.size()])).toString() + "]");
        // ,"publicTransports": [array]
        {
            // Transits go out as a bare array of their own JSON objects, not through
            // TrendsTransitCollection.ToJSONString, which would add an Items wrapper.
            sb.append(",\"publicTransports\":[");

            // Sorting makes the order independent of HashMap iteration: keys 7 and 3 are written
            // as transit 3, then transit 7.
            var sList = new ArrayList<Integer>(PublicTransports.Items.keySet());
            Collections.sort(sList);

            //  object
            for (int i = 0; i < sList.size(); i++)
            {
                // A comma goes only between objects, so one transit gives [{...}] and none gives
                // [].
                if (i > 0) { sb.append(","); }
                sb.append(PublicTransports.Items.get(sList.get(i)).ToJSONString());
            }
            // end object
            sb.append("]");
        }
        sb.append("}");

        return sb.toString();
    }
    //#endregion ToJSONString
    //#region Validation functions
    public Boolean IsValid()
    {
        // Only Number, Program and Timestamp are checked; Tx, the lists and the transits do not
        // affect the result.
        if (Number <= 0) { return false; }
        if (Program <= 0) { return false; }
        if (!TimeOperations.IsValid(Timestamp))  { return false; }

        return true;
    } // IsValid()
    //#endregion Validation functions
    //#region ParseJSONString
    /// <summary>
    /// Parse JSON data string into a new object -- duplicate transit IDs are ignored
    /// </summary>
    /// <param name="src">JSON formatted string in specific data format.</param>
    /// <returns>New object after parsing.</returns>
    public static TrendsDataBlock ParseJSONString(String src)
    {
    		// With no caller logger, transit problems reach only the shared LOG.
    		return ParseJSONString(src, null);
    }
    /// <summary>
    /// Parse JSON data string into a new object -- duplicate transit IDs are ignored
    /// </summary>
    /// <param name="src">JSON formatted string in specific data format.</param>
    /// <param name="log">Logger class instance to use -- if required</param>
    /// <returns>New object after parsing.</returns>
    public static TrendsDataBlock ParseJSONString(String src, Logger log)
    {
        var rv = new TrendsDataBlock();

        // Obj1 is the success flag and Obj2 the parsed value; a field is assigned only when the
        // flag is true.
        Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
        Pair<Boolean, Long> lVal = new Pair<Boolean, Long>();
        iVal.Obj2 = 0;
        lVal.Obj2 = (long) 0;
        Pair<Boolean, NumericSequence> nSeq = new Pair<Boolean, NumericSequence>();
        // Reused for every list key below and cleared before each reuse, so strings found under
        // one key are never parsed into another key's list.
        var tList = new ArrayList<String>();

        // Fixed non-array types
        {
            // The timestamp is read as a long; number, program and tx are read as ints. These
            // scalars are read from src directly, and each list from a new pair holding src.
            lVal = Validation.ValidateLongString(StringOperations.GetJSONValue(src, "timestamp").Obj2.trim());
            if (lVal.Obj1) { rv.Timestamp = lVal.Obj2; }

            // A number that fails integer validation keeps rv.Number at 0, which later makes
            // IsValid return false.
            iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "number").Obj2.trim());
            if (iVal.Obj1) { rv.Number = iVal.Obj2; }

            iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "program").Obj2.trim());
            if (iVal.Obj1) { rv.Program = iVal.Obj2; }

            iVal = Validation.ValidateIntegerString(StringOperations.GetJSONValue(src, "tx").Obj2.trim());
            if (iVal.Obj1) { rv.Tx = iVal.Obj2; }
        }
        // Listings of integer sequences:
        {
            // GetJSONData returns an array of strings for the key; each is validated as a sequence
            // on its own and appended, and strings that fail are dropped without logging.
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "clearSGs").Obj1));
            for (String cItem : tList)
            {
                nSeq = Validation.ValidateSequenceString(cItem.trim(), false, false);
                if (nSeq.Obj1)
                {
                    rv.ClearSGs.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                }
            }
            tList.clear();
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "blockedSGs").Obj1));
            for (String cItem : tList)
            {
                nSeq = Validation.ValidateSequenceString(cItem.trim(), false, false);
                if (nSeq.Obj1)
                {
                    rv.BlockedSGs.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                }
            }
            tList.clear();
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "risingDets").Obj1));
            for (String cItem : tList)
            {
                nSeq = Validation.ValidateSequenceString(cItem.trim(), false, false);
                if (nSeq.Obj1)
                {
                    rv.RisingDets.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                }
            }
            tList.clear();
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "fallingDets").Obj1));
            for (String cItem : tList)
            {
                nSeq = Validation.ValidateSequenceString(cItem.trim(), false, false);
                if (nSeq.Obj1)
                {
                    rv.FallingDets.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                }
            }
            tList.clear();
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "holdingDets").Obj1));
            for (String cItem : tList)
            {
                nSeq = Validation.ValidateSequenceString(cItem.trim(), false, false);
                if (nSeq.Obj1)
                {
                    rv.HoldingDets.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                }
            }
            tList.clear();
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "emptyDets").Obj1));
            for (String cItem : tList)
            {
                nSeq = Validation.ValidateSequenceString(cItem.trim(), false, false);
                if (nSeq.Obj1)
                {
                    rv.EmptyDets.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
                }
            }
        }
        // Listing of objects:
        {
            tList.clear();
            // Each string found under publicTransports is parsed as a separate transit object.
            tList.addAll(Arrays.asList(StringOperations.GetJSONData(new Pair<String[], Boolean>(new String[] { src }, false), "publicTransports").Obj1));
            for (String cItem : tList)
            {
                TrendsTransitObject tObj = TrendsTransitObject.ParseJSONString(cItem);
                if (tObj == null)
                {
                	// When given, the caller's logger receives the whole payload before the shared
                	// LOG records it as well.
                	if (log != null) { log.Print("payload string-"+src); }
                    LOG.Info("Empty transit data in ParseJSONString() -- " + src);
                }
                else
                {
                	// Transits whose Number is zero or less are rejected and logged as errors with
                	// the full source string.
                	if (!tObj.IsValid())
                    {
                    	if (log != null) { log.Print("payload string-"+src); }
                        LOG.Error("ERROR in transit data in ParseJSONString() -- " + src);
                    }
                    else
                    if (!rv.PublicTransports.Items.containsKey(tObj.Number))
                    {
                        // A later valid transit with a number already stored is dropped silently,
                        // so the first one wins.
                        rv.PublicTransports.Items.put(tObj.Number, tObj);
                    }
                }
            }
        }
        // IsValid is not called here, so a source without number or program still yields a block
        // with those fields at zero.
        return rv;
    }
    //#endregion ParseJSONString

}
