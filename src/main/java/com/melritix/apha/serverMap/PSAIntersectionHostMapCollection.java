/*
 * Keeps intersection host mappings in a HashMap keyed by SC number and supports deep copying,
 * merging, JSON output and host lookup. Update adds unknown SC numbers as copies and hands known
 * ones to the entry's own Update, while FindHost searches either by key or by group number.
 */
package com.melritix.apha.serverMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAIntersectionHostMapCollection {

    public HashMap<Integer, PSAIntersectionHostMap> Items = new HashMap<>();

    // Constructors

    public PSAIntersectionHostMapCollection() {
    }

    public PSAIntersectionHostMapCollection(PSAIntersectionHostMapCollection src) {
        CopyFrom(src);
    }

    // Protocol

    public void CopyFrom(PSAIntersectionHostMapCollection src) {
        Clear();
        if (src != null) {
            for (int cKey : src.Items.keySet()) {
                // Each entry is copied through the copy constructor, so later changes to the
                // source entries do not reach this collection.
                Items.put(cKey, new PSAIntersectionHostMap(src.Items.get(cKey)));
            }
        }
    }

    public void Clear() {
        Clear(true);
    }

    public void Clear(Boolean complete) {
        Items.clear();
    }

    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Items\":[");
        ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
        // Keys are sorted so the JSON array lists entries in ascending SC number regardless of
        // HashMap order.
        Collections.sort(sList);
        for (int i = 0; i < sList.size(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    // Operations

    public void Update(PSAIntersectionHostMapCollection src) {
        if (src != null) {
            for (PSAIntersectionHostMap cIntersection : src.Items.values()) {
                if (!Items.containsKey(cIntersection.SCNr))
                    Items.put(cIntersection.SCNr, new PSAIntersectionHostMap(cIntersection));
                else
                    Items.get(cIntersection.SCNr).Update(cIntersection);
            }
        }
    }

    public String FindHost(int target, Boolean groupedTargets) {
        if (groupedTargets) {
            // Group Number
            for (PSAIntersectionHostMap cIntersection : Items.values()) {
                // The first entry met with a matching group number wins; when several share a
                // group, which host comes back follows HashMap iteration order.
                if (cIntersection.GroupNr == target) {
                    return cIntersection.Host;
                }
            }
        } else {
            // SC Number
            if (Items.containsKey(target)) {
                return Items.get(target).Host;
            }
        }

        // An empty string signals that no entry matched.
        return "";
    }

}
