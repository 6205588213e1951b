package com.melritix.apha.stageBased;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Maps a key to its StagedIntersection. The key is kept exactly as given and is not read from the
 * intersection's SCNr.
 */
public class StagedIntersectionCollection {
    /**
     * HashMap with all StagedIntersection objects
     */
    public HashMap<Integer, StagedIntersection> Items = new HashMap<>();

    /**
     * build new collection of StagedIntersection objects
     */
    public StagedIntersectionCollection() {
    }

    /**
     * build new collection of StagedIntersection objects from another
     *
     * @param src StagedIntersectionCollection object from which to build this new collection
     */
    public StagedIntersectionCollection(StagedIntersectionCollection src) {
        CopyFrom(src);
    }

    /**
     * copy data from a collection into this one
     *
     * @param src StagedIntersectionCollection object from which to copy data
     */
    public void CopyFrom(StagedIntersectionCollection src) {
        Clear();
        if (src != null) {
            for (int key : src.Items.keySet()) {
                // Each intersection is copied through its copy constructor, so later changes to
                // the source do not reach this collection.
                Items.put(key, new StagedIntersection(src.Items.get(key)));
            }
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
        Items.clear();
    }

    /**
     * build JSON string of current object
     *
     * @return JSON string
     */
    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
        // Keys are sorted so the output order is stable, whatever order the HashMap iterates in.
        Collections.sort(sList);
        for (int i = 0; i < sList.size(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append("\"").append(sList.get(i)).append("\":");
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("}");
        return sb.toString();
    }
}
