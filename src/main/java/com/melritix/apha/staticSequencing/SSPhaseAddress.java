/*
 * Places a phase in a ring structure by phase number, ring number and position within the ring,
 * with copy, text and JSON forms and a validity check.
 */
package com.melritix.apha.staticSequencing;

public class SSPhaseAddress{
    //**************************************************
    // internal fields
    //**************************************************
    public int PhaseNr = 0;
    public int RingNr = 0;
    public int RingPos = 0;

    //**************************************************
    // bulk initialization constructor methods
    //**************************************************
    public SSPhaseAddress(){}

    //**************************************************
    // copy constructor method
    //**************************************************
    public SSPhaseAddress(SSPhaseAddress src){
        this.CopyFrom(src);
    }

    //**************************************************
    // partial initialization constructor methods
    //**************************************************
    public SSPhaseAddress(int _pNr){ this.PhaseNr = _pNr; }
    /**
     * Chains to the single-argument form, so PhaseNr is set before ring and position.
     */
    public SSPhaseAddress(int _pNr, int _ringNr, int _ringPos){
        this(_pNr);
        this.RingNr = _ringNr;
        this.RingPos = _ringPos;
    }

    //**************************************************
    // Method/Procedure/Function definitions
    //**************************************************
    public void CopyFrom(SSPhaseAddress src){
        // Clearing first means a null source gives an all-zero address.
        this.Clear();
        if(src == null){ /* nothing to do */ }
        else{
            this.PhaseNr = src.PhaseNr;
            this.RingNr = src.RingNr;
            this.RingPos = src.RingPos;
        }
    }

    public void Clear(){ this.Clear(true); }
    public void Clear(Boolean complete){
        this.PhaseNr = 0;
        this.RingNr = 0;
        this.RingPos = 0;
    }

    @Override
    public String toString(){
        // Formats as "p<phase>(<ring>.<pos>)", e.g. "p3(1.2)".
        return "p" + this.PhaseNr + "(" + this.RingNr + "." + this.RingPos + ")";
    }

    public String ToJSONString(){
        String s = "\"PhaseNr\":" + this.PhaseNr;
        String s1 = ",\"RingNr\":" + this.RingNr;
        String s2 = ",\"RingPos\":" + this.RingPos;
        return "{" + s + s1 + s2 + "}";
    }

    /**
     * Needs a positive phase and ring number but allows position zero, so a new address with all
     * defaults is invalid.
     */
    public Boolean IsValid(){
        return this.PhaseNr <= 0 ? false :
        this.RingNr <= 0 ? false :
        this.RingPos < 0 ? false :
        true;
    }
}
