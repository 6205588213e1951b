package com.melritix.apha.fixedTimeImport;

import com.melritix.util.csv.CSVObject;
import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Phase info items keyed by phase number; every serialized form writes them in ascending key
 * order, so output does not depend on HashMap iteration order.
 */
public class FTStagePhaseInfoCollection
{
    //DATA
    public HashMap<Integer, FTStagePhaseInfo> Items = new HashMap<>();
    
    
    //CONSTRUCTION METHODS
    public FTStagePhaseInfoCollection() {}
    /**
     * Builds a copy through CopyFrom, so each item is a new FTStagePhaseInfo and not shared with
     * the source.
     */
    public FTStagePhaseInfoCollection(FTStagePhaseInfoCollection src) { CopyFrom(src); }
    
    
    //OPERATION METHODS
    public void CopyFrom(FTStagePhaseInfoCollection src)
    {
        // Clearing first means a null source leaves this collection empty rather than keeping
        // stale items.
        Clear();
        
        if (src != null)
        {
            //copy in the items
            for (int i : src.Items.keySet())
                this.Items.put(i, new FTStagePhaseInfo(src.Items.get(i)));
        }
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete)
    {
        this.Items.clear();
    }
    
    
    //JSON METHODS
    public String ToJSONString()
    {
        //private
        StringBuilder sb = new StringBuilder();
        
        //serialize into JSON format
        sb.append("{");
        
        sb.append("\"Items\":[");
        // Keys are sorted so the JSON lists items by ascending phase number.
        ArrayList<Integer> sList = new ArrayList<>(this.Items.keySet());
        Collections.sort(sList);
        for (int i = 0; i < sList.size(); i++)
        {
            // A separator goes only between elements, so one item gives "[{...}]" and none gives
            // "[]".
            if (i > 0)
                sb.append(",");
            sb.append(this.Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");
        
        sb.append("}");
        
        //all done
        return sb.toString();
    }

    
    //CSV METHODS
    public CSVObject ToCSV()
    {
        //private
        CSVObject rv = new CSVObject();
        
        //set the headers
        rv.ColHeaders.CopyFrom(FTStagePhaseInfo.GetCSVColumnHeaders());
        // The header row is also written as row 0; ParseCSV starts reading at row 1, so the two
        // stay in step.
        rv.Rows.add(FTStagePhaseInfo.GetCSVColumnHeaders());
        
        //add the items in ID order
        ArrayList<Integer> sList = new ArrayList<>(this.Items.keySet());
        Collections.sort(sList);
        for (int pNr : sList)
            rv.Rows.add(this.Items.get(pNr).ToCSVRow());
        
        //all done
        return rv;
    }
    
    
    //BYTESTREAM METHODS
    public Byte[] ToByteStream(Versioning v) { return ToByteStream(v, null); }
    public Byte[] ToByteStream(Versioning v, Logger log)
    {
        //private
        ArrayList<Byte> rv = new ArrayList<>();
        // Layout: one count byte, then each item's own byte block in phase number order.
        try
        {
            //allocation space for the number of phase info blocks
            rv.add(Integer.valueOf(this.Items.size()).byteValue());
            
            //add each item in phase number order
            ArrayList<Integer> sList = new ArrayList<>(this.Items.keySet());
            // Items go out in phase number order, matching the JSON and CSV outputs.
            Collections.sort(sList);
            for (int pNr : sList)
                rv.addAll(Arrays.asList(this.Items.get(pNr).ToByteStream(v, log)));
        } catch(Exception e)
        {
            //calculate the message
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            
            //log it
            if (log != null)
                log.Print("ERROR in " + getClass().getSimpleName() + "::ToByteStream() -- " + s);
            
            //clear the byte list
            rv.clear();
            
            //add zero as the number of phase info to note that nothing is here
            rv.add(Integer.valueOf(0).byteValue());
        }
        
        //all done
        return rv.toArray(new Byte[rv.size()]);
    }

    
    //STATIC PARSING METHODS
    public static Pair<Integer, FTStagePhaseInfoCollection> ParseByteStream(Byte[] src, Versioning v, 
            int cOffset)
    { return ParseByteStream(src, v, cOffset, null); }
    /**
     * Obj1 is the read position and grows with each consumed block; the result is null rather than
     * a pair on any failure, including a phase that fails to parse.
     */
    public static Pair<Integer, FTStagePhaseInfoCollection> ParseByteStream(Byte[] src, Versioning v, 
            int cOffset, Logger log)
    {
        //private
        Pair<Integer, FTStagePhaseInfoCollection> rv = new Pair<>(cOffset, new FTStagePhaseInfoCollection());
        try
        {
            //make sure we have a valid length
            if (src.length < 1 + rv.Obj1.intValue())
                throw new Exception("not long enough to include the number of phases");
            
            //extract the number of phases (unsigned byte)
            int nPhases = src[rv.Obj1.intValue()].byteValue() & 0xff;
            // The count byte is read unsigned, so counts 0 through 255 come back as written, and a
            // lone zero byte (the writer's failure output) parses to an empty collection.
            rv.Obj1 += 1;

            //parse the phase info
            for (int i = 0; i < nPhases; i++)
            {
                //parse the phase info
                Pair<Integer, FTStagePhaseInfo> cPhase = 
                        FTStagePhaseInfo.ParseByteStream(src, v, rv.Obj1, log);
                // The phase's bytes are consumed before the null check; a null phase aborts the
                // whole parse.
                rv.Obj1 = cPhase.Obj1;
                // On a repeated phase number the first occurrence is kept, and the later block is
                // still skipped over.
                if (cPhase.Obj2 == null)
                    throw new Exception("failed to parse phase[" + i + "] of " + nPhases);
                else if (!rv.Obj2.Items.containsKey(cPhase.Obj2.PhaseNr))
                    rv.Obj2.Items.put(cPhase.Obj2.PhaseNr, cPhase.Obj2);
            }
        } catch(Exception e)
        {
            //calculate the message
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            
            //log it
            if (log != null)
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            
            //nullify the object
            rv = null;
        }
        
        //all done
        return rv;
    }
    
    
    //STATIC PARSE METHODS
    public static FTStagePhaseInfoCollection ParseCSV(CSVObject src)
    { return ParseCSV(src, null); }
    /**
     * Row 0 is taken as the header and skipped; a header-only source yields an empty collection,
     * and no rows at all yields null.
     */
    public static FTStagePhaseInfoCollection ParseCSV(CSVObject src, Logger log)
    {
        //private
        Pair<Boolean, Integer> iVal;
        FTStagePhaseInfoCollection rv = new FTStagePhaseInfoCollection();
        try
        {
            //basic checks
            if (src == null)
                throw new Exception("source is null");
            else if (src.Rows.size() < 1)
                throw new Exception("not enough rows in source (" + src.Rows.size() + " < 1)");
            
            //parse the phase info from each row
            iVal = new Pair<>();
            for (int i = 1; i < src.Rows.size(); i++)
            {
                //create the new item
                CSVRow cRow = src.Rows.get(i);
                // Each row builds one item. It is stored as soon as its PhaseNr column gives a
                // value above zero, and since the map holds that same reference, columns parsed
                // afterward still land in it. Rows without a positive phase number are dropped,
                // and a repeated phase number keeps the first row.
                FTStagePhaseInfo nItem = new FTStagePhaseInfo();
                
                //parse the contents
                for (int k = 0; k < cRow.Columns.size(); k++)
                {
                    //parse the number from the current column
                    String cVal = cRow.Columns.get(k).trim();
                    // Columns map to ColumnHeaders by position; a row with more columns than enum
                    // values throws, and the whole parse returns null.
                    switch (FTStagePhaseInfo.ColumnHeaders.values()[k])
                    {
                        case PhaseNr:
                            // A value that fails integer validation leaves the field at its
                            // default instead of aborting the row.
                            iVal = Validation.ValidateIntegerString(cVal, false);
                            if (iVal.Obj1.booleanValue())
                                nItem.PhaseNr = iVal.Obj2.intValue();
                            break;
                        case Amber:
                            iVal = Validation.ValidateIntegerString(cVal, false);
                            if (iVal.Obj1.booleanValue())
                                nItem.Amber = iVal.Obj2.intValue();
                            break;
                        case RedClr:
                            iVal = Validation.ValidateIntegerString(cVal, false);
                            if (iVal.Obj1.booleanValue())
                                nItem.RedClr = iVal.Obj2.intValue();
                            break;
                        default:
                            break;
                    }
                    
                    //add this item to the collection
                    if (nItem.PhaseNr > 0 && !rv.Items.containsKey(nItem.PhaseNr))
                        rv.Items.put(nItem.PhaseNr, nItem);
                }
            }
        } catch(Exception e)
        {
            //calculate the message
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            
            //log it
            if (log != null)
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseCSV() -- " + s);
            
            //nullify the object
            rv = null;
        }
        
        //all done
        return rv;
    }
}
