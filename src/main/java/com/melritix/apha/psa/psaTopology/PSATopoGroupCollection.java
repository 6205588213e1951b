/*
 * Keeps groups keyed by group number. CopyFrom replaces the whole set with copies. Update merges
 * each incoming group into the group under the same key, or adds a copy when the key is new. Both
 * JSON writers emit the groups in ascending key order, so the output does not depend on HashMap
 * order.
 */
package com.melritix.apha.psa.psaTopology;

import java.util.ArrayList;
import java.util.Collections;

public class PSATopoGroupCollection {

    public java.util.HashMap<Integer, PSATopoGroup> Items;

    public PSATopoGroupCollection() {
        Items = new java.util.HashMap<Integer, PSATopoGroup>();
    }

    public PSATopoGroupCollection(PSATopoGroupCollection src) {
        Items = new java.util.HashMap<Integer, PSATopoGroup>();
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoGroupCollection src) {
        Clear();
        if (src != null) {
            for (int key : src.Items.keySet())
                Items.put(key, new PSATopoGroup(src.Items.get(key)));
        }
    }

    /**
     * Groups absent from src stay untouched. Matching keys go through PSATopoGroup.Merge, which
     * also rebuilds that group's outline.
     */
    public void Update(PSATopoGroupCollection src) {
        if (src != null) {
            for (int key : src.Items.keySet()) {
                if (Items.containsKey(key))
                    Items.get(key).Merge(src.Items.get(key));
                else
                    Items.put(key, new PSATopoGroup(src.Items.get(key)));
            }
        }
    }

    public void Clear() { Clear(true); }
    public void Clear(Boolean complete) {
        Items.clear();
    }

    public String ToJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Items\":[");

        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        // Sorting the keys gives a stable order; for example, keys 7, 2, 5 are written as 2, 5, 7.
        Collections.sort(sList);

        for (int i = 0; i < sList.size(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append(Items.get(sList.get(i)).ToJSONString(groupBySignal));
        }

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    public String ToCondensedJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Items\":[");

        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);

        for (int i = 0; i < sList.size(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append(Items.get(sList.get(i)).ToCondensedJSONString(groupBySignal));
        }

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

}
