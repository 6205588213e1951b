/*
 * Collects phases keyed by ID and keeps its own copies. Add and AddRange copy incoming phases,
 * overwriting an existing entry in place when the ID is already present. ToJSONString writes the
 * phases sorted by ID.
 */
package com.melritix.apha.staticSequencing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SSPhaseGroup{
    //**************************************************
    // internal fields
    //**************************************************
    public HashMap<Integer, SSPhase> Items = new HashMap<Integer, SSPhase>();

    //**************************************************
    // bulk initialization constructor methods
    //**************************************************
    public SSPhaseGroup(){}

    //**************************************************
    // copy constructor method
    //**************************************************
    public SSPhaseGroup(SSPhaseGroup src){
        this.CopyFrom(src);
    }

    //**************************************************
    // Method/Procedure/Function definitions
    //**************************************************
    public void CopyFrom(SSPhaseGroup src){
        this.Clear();
        if(src == null){ /* nothing to do */ }
        else{
            for(int pNr : src.Items.keySet()){
                // Each phase is copied, so the two groups share no phase objects.
                this.Items.put(pNr, new SSPhase(src.Items.get(pNr)));
            }
        }
    }

    public void Clear(){ this.Clear(true); }
    public void Clear(boolean complete){
        this.Items.clear();
    }

    public void Add(SSPhase src){
        if (src == null){ /* nothing to do */ }
        else if (this.Items.containsKey(src.ID)){
            // The existing entry is overwritten in place rather than replaced, so references to it
            // held elsewhere see the new values. The old durations are replaced, not summed as
            // Append would do.
            this.Items.get(src.ID).CopyFrom(src);
        }
        else{
            // A copy is stored, so the group never holds the caller's object.
            this.Items.put(src.ID, new SSPhase(src));
        }
    }

    public void AddRange(SSPhaseGroup src){
        if (src == null){ /* nothing to do */ }
        else{
            // A phase whose ID is already present overwrites the existing entry, so the source
            // group wins on duplicates.
            for(SSPhase p : src.Items.values()){ this.Add(p); }
        }
    }

    public String ToJSONString(){ return this.ToJSONString(false); }
    /**
     * Defaults to the full form; condensed is passed through to each phase's ToJSONString.
     */
    public String ToJSONString(boolean condensed){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Items\":[");
        ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
        Collections.sort(sList);
        for(int i = 0; i < sList.size(); i++){
            if(i > 0){ sb.append(","); }
            sb.append(this.Items.get(sList.get(i)).ToJSONString(condensed));
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
}
