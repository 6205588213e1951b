/*
 * Models one phase of a fixed signal sequence: vehicle green, amber and red-clearance durations
 * that start at a cycle offset, plus an optional pedestrian walk and clearance interval. Derived
 * times such as EndTime and StartPedTime are computed from the stored fields on each call, and the
 * two state queries turn a cycle second into a signal state from them. A phase moves between three
 * encodings: JSON text written by ToJSONString and read by Parse, a compact "P<id>(...)" sequence
 * string, and a byte record written by ToByteStream and read back by ParseByteStream, which also
 * reports the offset after the record.
 */
package com.melritix.apha.staticSequencing;

import com.melritix.apha.status.APIConstants;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;

public class SSPhase{
    //**************************************************
    // internal fields
    //**************************************************
    public int ID = 0;
    /**
     * Pedestrian phase number; zero or less means no pedestrian movement, as HasPed checks.
     */
    public int PedID = 0;
    /**
     * Offset of the phase within the cycle, compared directly against the cycSec argument of the
     * state queries; every other time is measured from it.
     */
    public int StartTime = 0;
    public int GreenDuration = 0;
    public int AmberDuration = 0;
    public int RedDuration = 0;
    /**
     * Wait from StartTime until the walk interval begins.
     */
    public int DelayWalk = 0;
    public int WalkDuration = 0;
    public int PedClearance = 0;

    //**************************************************
    // bulk initialization constructor methods
    //**************************************************
    public SSPhase(){}
    public SSPhase(int _id, int _pedId, int _startTime, int _green, int _amber, int _red, int _delay, int _walk, int _pedClr){
        this.ID = _id;
        this.PedID = _pedId;
        this.StartTime = _startTime;
        this.GreenDuration = _green;
        this.AmberDuration = _amber;
        this.RedDuration = _red;
        this.DelayWalk = _delay;
        this.WalkDuration = _walk;
        this.PedClearance = _pedClr;
    }

    //**************************************************
    // copy constructor method
    //**************************************************
    public SSPhase(SSPhase src){
        this.CopyFrom(src);
    }

    //**************************************************
    // partial initialization constructor methods
    //**************************************************
    public SSPhase(int _id){
        this(_id, 0);
    }
    public SSPhase(int _id, int _pedId){
        this(_id, _pedId, 0, 0, 0, 0, 0, 0, 0);
    }
    /**
     * The hold time goes entirely into RedDuration, with zero green and amber; e.g. (5, 10, 30)
     * gives ID 5, StartTime 10 and RedDuration 30.
     */
    public SSPhase(int _id, int _startTime, int _holdTime){
        this(_id, _startTime, 0, 0, _holdTime);
    }
    /**
     * The pedestrian fields stay zero, so such a phase has no pedestrian movement until PedID and
     * the walk times are set.
     */
    public SSPhase(int _id, int _startTime, int _green, int _amber, int _red){
        this(_id, 0, _startTime, _green, _amber, _red, 0, 0, 0);
    }

    //**************************************************
    // Method/Procedure/Function definitions
    //**************************************************
    public void CopyFrom(SSPhase src){
        // Clearing first means a null source leaves this phase all zeros rather than keeping its
        // old values.
        this.Clear();
        if(src == null){ /* nothing to do */ }
        else{
            this.ID = src.ID;
            this.PedID = src.PedID;
            this.StartTime = src.StartTime;
            this.GreenDuration = src.GreenDuration;
            this.AmberDuration = src.AmberDuration;
            this.RedDuration = src.RedDuration;
            this.DelayWalk = src.DelayWalk;
            this.WalkDuration = src.WalkDuration;
            this.PedClearance = src.PedClearance;
        }
    }

    public void Clear(){ this.Clear(true); }
    /**
     * With complete false, ID and PedID are kept and only the timing is reset.
     */
    public void Clear(boolean complete){
        if(complete){
            this.ID = 0;
            this.PedID = 0;
        }
        this.StartTime = 0;
        this.GreenDuration = 0;
        this.AmberDuration = 0;
        this.RedDuration = 0;
        this.DelayWalk = 0;
        this.WalkDuration = 0;
        this.PedClearance = 0;
    }

    public String ToKey(){ return this.ToKey(true); }
    /**
     * Builds "P<ID>(<total duration>)", adding the green+amber+red split when not condensed; e.g.
     * ID 2 with 20, 4 and 2 gives "P2(26)" or "P2(26: 20+4+2)".
     */
    public String ToKey(boolean condensed){
        StringBuilder sb = new StringBuilder();
        sb.append("P" + this.ID + "(" + this.Duration());
        if(!condensed){ sb.append(": " + this.GreenDuration + "+" + this.AmberDuration + "+" + this.RedDuration); }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String toString(){ return this.toString(true); }
    public String toString(boolean condensed){ return ToKey(condensed); }

    /**
     * Unlike ToKey, the default here is the full form with every field.
     */
    public String ToJSONString(){ return this.ToJSONString(false); }
    public String ToJSONString(Boolean condensed){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"ID\":" + this.ID);
        sb.append(",\"PedID\":" + this.PedID);
        if(condensed){
            // The condensed form replaces all timing fields with one "start to end" string, e.g.
            // "10 to 36". Parse has no case for the Timing key, so a condensed record parses back
            // with zero timing.
            sb.append(",\"Timing\":" + "\"" + this.StartTime + " to " + this.EndTime() + "\"");
        }
        else{
            sb.append(",\"StartTime\":" + this.StartTime);
            sb.append(",\"GreenDuration\":" + this.GreenDuration);
            sb.append(",\"AmberDuration\":" + this.AmberDuration);
            sb.append(",\"RedDuration\":" + this.RedDuration);
            sb.append(",\"DelayWalk\":" + this.DelayWalk);
            sb.append(",\"WalkDuration\":" + this.WalkDuration);
            sb.append(",\"PedClearance\":" + this.PedClearance);
        }
        sb.append("}");
        return sb.toString();
    }

    public Byte[] ToByteStream(Versioning v){ return this.ToByteStream(v, (Logger) null); }
    /**
     * Writes ID, green, amber and red as one byte each, then a pedestrian flag. PedID, DelayWalk,
     * WalkDuration and PedClearance follow only when HasPed is true, giving 5 or 9 bytes. Each
     * cast keeps only the low 8 bits, so values above 255 wrap.
     */
    public Byte[] ToByteStream(Versioning v, Logger log){
        ArrayList<Byte> rv = new ArrayList<Byte>();
        try{
            rv.add((byte)this.ID);
            if(this.ID <= 0){ throw new Exception("invalid phase number"); }
            rv.add((byte)this.GreenDuration);
            rv.add((byte)this.AmberDuration);
            rv.add((byte)this.RedDuration);
            rv.add((byte)(this.HasPed() ? 0x01 : 0x00));
            if(this.HasPed()){
                rv.add((byte)this.PedID);
                rv.add((byte)this.DelayWalk);
                rv.add((byte)this.WalkDuration);
                rv.add((byte)this.PedClearance);
            }
        }
        catch(Exception e){
            // Messages that already start with "ERROR" are not logged again; others are wrapped
            // with the class and method name.
            String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            String s = (eMsg.startsWith("ERROR") ? eMsg : "ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + eMsg);
            if(!eMsg.startsWith("ERROR") && log != null){
                log.Print(s);
            }
            // Any partial output is discarded, so the caller gets a single zero byte.
            rv.clear();
            rv.add((byte)0);
        }
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * Durations and times are derived on each call, so changing a field immediately shifts every
     * dependent time.
     */
    public int Duration(){ return this.GreenDuration + this.AmberDuration + this.RedDuration; }
    public int StartAmberTime(){ return this.StartTime + this.GreenDuration; }
    public int StartRedClrTime(){ return this.StartAmberTime() + this.AmberDuration; }
    public int EndTime(){ return this.StartTime + this.Duration(); }
    public int StartPedTime(){ return this.StartTime + this.DelayWalk; }
    public int StartPedClrTime(){ return this.StartPedTime() + this.WalkDuration; }
    /**
     * End of pedestrian clearance: StartTime + DelayWalk + WalkDuration + PedClearance.
     */
    public int EndPedTime(){ return this.StartPedTime() + this.WalkDuration + this.PedClearance; }
    /**
     * True only with a positive PedID and a positive walk-plus-clearance length; e.g. PedID 2 with
     * walk 0 and clearance 0 has no pedestrian movement.
     */
    public boolean HasPed(){ return this.PedID > 0 && this.EndPedTime() > this.StartPedTime(); }
    /**
     * Merges another slice of the same phase by summing every duration field. StartTime and PedID
     * stay unchanged. A null phase or one with a different ID is refused with false.
     */
    public boolean Append(SSPhase rhs){
        boolean rv = false;
        if(rhs != null && rhs.ID == this.ID){
            this.GreenDuration += rhs.GreenDuration;
            this.AmberDuration += rhs.AmberDuration;
            this.RedDuration += rhs.RedDuration;
            this.DelayWalk += rhs.DelayWalk;
            this.WalkDuration += rhs.WalkDuration;
            this.PedClearance += rhs.PedClearance;
            rv = true;
        }
        return rv;
    }
    /**
     * Red before StartTime, green until StartAmberTime, amber until StartRedClrTime, then red
     * through the red clearance and beyond. E.g. StartTime 10, green 20 and amber 4 give Green at
     * 29, Amber at 30 and Red from 34.
     */
    public APIConstants.SignalState GetVehStateAtTime(int cycSec){
        return cycSec < this.StartTime ? APIConstants.SignalState.Red :
        cycSec < this.StartAmberTime() ? APIConstants.SignalState.Green :
        cycSec < this.StartRedClrTime() ? APIConstants.SignalState.Amber :
        APIConstants.SignalState.Red;
    }

    /**
     * Same scheme for the pedestrian signal, with Green for walk and Amber for pedestrian
     * clearance. E.g. StartTime 10, DelayWalk 2, walk 7 and clearance 5 give Green from 12, Amber
     * from 19 and Red from 24.
     */
    public APIConstants.SignalState GetPedStateAtTime(int cycSec){
        return cycSec < this.StartPedTime() ? APIConstants.SignalState.Red :
        cycSec < this.StartPedClrTime() ? APIConstants.SignalState.Green :
        cycSec < this.EndPedTime() ? APIConstants.SignalState.Amber :
        APIConstants.SignalState.Red;
    }

    //**************************************************
    // Static Method/Procedure/Function definitions
    //**************************************************
    public static SSPhase Parse(String jsonStr){ return SSPhase.Parse(jsonStr, null); }
    /**
     * Reads a flat object between the first "{" and the last "}" by splitting on commas and then
     * colons, so each pair is expected to hold one plain integer. Unknown keys, and values that
     * fail the integer check, are skipped and leave that field at zero. Returns null when there is
     * no brace pair or the body is empty.
     */
    public static SSPhase Parse(String jsonStr, Logger log){
        SSPhase rv = null;
        int bStart = jsonStr.indexOf("{");
        int bEnd = jsonStr.lastIndexOf("}");
        if(bStart < 0 || bEnd <= bStart + 1){ /* invalid content or no content at all */}
        else{
            rv = new SSPhase();
            String[] b1 = jsonStr.substring(bStart + 1, bEnd).trim().split(",");
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            for(int i = 0; i < b1.length; i++){
                String[] b2 = b1[i].trim().split(":");
                if(b2.length < 2){ /* not key value */ }
                else{
                    // Quotes are stripped from the key, so quoted and bare names both match.
                    switch(b2[0].replace("\"", "").trim()){
                        case "ID":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.ID = iVal.Obj2; }
                            break;
                        case "PedID":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.PedID = iVal.Obj2; }
                            break;
                        case "StartTime":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.StartTime = iVal.Obj2; }
                            break;
                        case "GreenDuration":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.GreenDuration = iVal.Obj2; }
                            break;
                        case "AmberDuration":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.AmberDuration = iVal.Obj2; }
                            break;
                        case "RedDuration":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.RedDuration = iVal.Obj2; }
                            break;
                        case "DelayWalk":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.DelayWalk = iVal.Obj2; }
                            break;
                        case "WalkDuration":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.WalkDuration = iVal.Obj2; }
                            break;
                        case "PedClearance":
                            iVal = Validation.ValidateIntegerString(b2[1].trim());
                            if(iVal.Obj1){ rv.PedClearance = iVal.Obj2; }
                            break;
                    }
                }
            }
        }
        return rv;
    }

    public static SSPhase ParseSequenceString(String src){ return SSPhase.ParseSequenceString(src, null); }
    /**
     * Accepts text like "P4(15:3:2)", giving ID 4 and green, amber and red of 15, 3 and 2. Returns
     * null when there is no "(" or the parentheses are empty.
     */
    public static SSPhase ParseSequenceString(String src, Logger log){
        int bStart = src.indexOf("(");
        int bEnd = src.lastIndexOf(")");
        if(bStart < 0 || bEnd <= bStart + 1){ return null; }
        else{
            SSPhase rv = new SSPhase();
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();

            String pStr = src.substring(0, bStart);
            iVal = Validation.ValidateIntegerString(pStr.startsWith("P") ? pStr.substring(1) : pStr);
            // The ID is set only when the prefix starts with "P" and the rest is an integer;
            // otherwise it stays zero.
            if(pStr.startsWith("P") && iVal.Obj1){
                rv.ID = iVal.Obj2;
            }
            String tStr = src.substring(bStart + 1, bEnd).trim();
            ArrayList<String> sList = new ArrayList<String>();
            String[] b2 = tStr.split(":");
            // Empty pieces are dropped, so "15::3:2" still yields three values.
            for(String temp : b2){ if(temp.isEmpty()){ /* skip empty array entries */ }else{ sList.add(temp); } }
            // Any count other than three leaves all durations at zero, while an ID already read is
            // kept.
            if(sList.size() != 3){
                rv.GreenDuration = 0;
                rv.AmberDuration = 0;
                rv.RedDuration = 0;
                return rv;
            }
            iVal = Validation.ValidateIntegerString(sList.get(0));
            if(iVal.Obj1){ rv.GreenDuration = iVal.Obj2; }
            iVal = Validation.ValidateIntegerString(sList.get(1));
            if(iVal.Obj1){ rv.AmberDuration = iVal.Obj2; }
            iVal = Validation.ValidateIntegerString(sList.get(2));
            if(iVal.Obj1){ rv.RedDuration = iVal.Obj2; }
            return rv;
        }
    }

    public static Pair<Integer, SSPhase> ParseByteStream(Byte[] src, Versioning v, int cOffset){ return SSPhase.ParseByteStream(src, v, cOffset, (Logger) null); }
    /**
     * Decodes the layout written by ToByteStream, starting at cOffset, and returns the offset just
     * past the record together with the phase. E.g. bytes 3, 20, 4, 2, 0 at offset 0 give phase 3
     * with durations 20, 4 and 2 and a next offset of 5. Returns null if the array ends before a
     * needed byte.
     */
    public static Pair<Integer, SSPhase> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log){
        Pair<Integer, SSPhase> rv = new Pair<Integer, SSPhase>();
        rv.Obj1 = cOffset;
        rv.Obj2 = new SSPhase();
        try{
            if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the phase number"); }
            // Masking with 0xFF reads each byte as 0 to 255 instead of the signed Byte range.
            rv.Obj2.ID = ((int)src[rv.Obj1]) & 0x000000FF;
            rv.Obj1++;

            if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the green duration"); }
            rv.Obj2.GreenDuration = ((int)src[rv.Obj1]) & 0x000000FF;
            rv.Obj1++;

            if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the amber duration"); }
            rv.Obj2.AmberDuration = ((int)src[rv.Obj1]) & 0x000000FF;
            rv.Obj1++;

            if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the redClr duration"); }
            rv.Obj2.RedDuration = ((int)src[rv.Obj1]) & 0x000000FF;
            rv.Obj1++;

            if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the ped indicator"); }
            // signed comparison of the raw indicator byte
            Boolean supportsPeds = ((int)src[rv.Obj1]) > 0;
            rv.Obj1++;

            // Pedestrian fields are read only when the flag was set; otherwise they stay zero.
            if(supportsPeds){
                if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the ped phase number"); }
                rv.Obj2.PedID = ((int)src[rv.Obj1]) & 0x000000FF;
                rv.Obj1++;

                if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the delay walk"); }
                rv.Obj2.DelayWalk = ((int)src[rv.Obj1]) & 0x000000FF;
                rv.Obj1++;

                if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the walk duration"); }
                rv.Obj2.WalkDuration = ((int)src[rv.Obj1]) & 0x000000FF;
                rv.Obj1++;

                if(src.length < rv.Obj1 + 1){ throw new Exception("not long enough to include the pedClr duration"); }
                rv.Obj2.PedClearance = ((int)src[rv.Obj1]) & 0x000000FF;
                rv.Obj1++;
            }
        }
        catch(Exception e){
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            if(log != null){ log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- unable to decode data -- " + s); }
            rv = null;
        }
        return rv;
    }
}
