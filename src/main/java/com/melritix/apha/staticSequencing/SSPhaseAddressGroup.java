/*
 * Holds phase addresses keyed by phase number and answers ring layout questions from them: which
 * rings exist, and which phases a ring holds in position order. Copies are deep, and the JSON
 * output lists addresses sorted by key.
 */
package com.melritix.apha.staticSequencing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SSPhaseAddressGroup{
    //**************************************************
    // internal fields
    //**************************************************
    public HashMap<Integer, SSPhaseAddress> Items = new HashMap<Integer, SSPhaseAddress>();

    //**************************************************
    // bulk initialization constructor methods
    //**************************************************
    public SSPhaseAddressGroup(){}

    //**************************************************
    // copy constructor method
    //**************************************************
    public SSPhaseAddressGroup(SSPhaseAddressGroup src){
        this.CopyFrom(src);
    }

    //**************************************************
    // Method/Procedure/Function definitions
    //**************************************************
    public void CopyFrom(SSPhaseAddressGroup src){
        this.Clear();
        if(src == null){ /* nothing to do */ }
        else{
            for(int pNr : src.Items.keySet()){
                // Each address is copied, so later edits to the source group do not reach this
                // one.
                this.Items.put(pNr, new SSPhaseAddress(src.Items.get(pNr)));
            }
        }
    }

    public void Clear(){ this.Clear(true); }
    public void Clear(boolean complete){
        this.Items.clear();
    }

    public String ToJSONString(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Items\":[");
        ArrayList<Integer> pList = new ArrayList<Integer>(this.Items.keySet());
        Collections.sort(pList);
        for(int i = 0; i < pList.size(); i++){
            if(i > 0){ sb.append(","); }
            sb.append(this.Items.get(pList.get(i)).ToJSONString());
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns the distinct ring numbers in ascending order; an empty group gives an empty array.
     */
    public Integer[] GetAllRings(){
        ArrayList<Integer> rv = new ArrayList<Integer>();
        for(SSPhaseAddress cAddress : this.Items.values()){
            if(!rv.contains(cAddress.RingNr)){ rv.add(cAddress.RingNr); }
        }
        Collections.sort(rv);
        return rv.toArray(new Integer[rv.size()]);
    }

    public Integer[] GetAllPhasesInRing(int rNr){
        HashMap<Integer, Integer> tMap = new HashMap<Integer, Integer>();
        ArrayList<Integer> tList, rv;
        for(SSPhaseAddress cAddress : this.Items.values()){
            // Positions become map keys, so if two addresses share a position in the ring, only
            // the one the map visits last is kept.
            if(cAddress.RingNr == rNr){ tMap.put(cAddress.RingPos, cAddress.PhaseNr); }
        }
        tList = new ArrayList<Integer>(tMap.keySet());
        Collections.sort(tList);
        rv = new ArrayList<Integer>();
        // Walking positions in ascending order lists phases in ring order, and a phase already
        // seen at an earlier position is not repeated; e.g. positions 0, 1 and 2 holding phases 2,
        // 1 and 2 give [2, 1].
        for(int tPos : tList){
            if(!rv.contains(tMap.get(tPos))){ rv.add(tMap.get(tPos)); }
        }
        return rv.toArray(new Integer[rv.size()]);
    }
}
