/*
 * Holds region host maps in a HashMap keyed by region name, with deep copying, JSON output sorted
 * by name, and merging. Update adds regions not yet present as copies and, for known regions,
 * merges their intersection maps SC number by SC number.
 */
package com.melritix.apha.serverMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAIntersectionHostMapRegionCollection {

    public HashMap<String, PSAIntersectionHostMapRegion> Items = new HashMap<>();

    // Constructors

    public PSAIntersectionHostMapRegionCollection() {
    }

    public PSAIntersectionHostMapRegionCollection(PSAIntersectionHostMapRegionCollection src) {
        CopyFrom(src);
    }

    // Protocol

    public void CopyFrom(PSAIntersectionHostMapRegionCollection src) {
        Clear();
        if (src != null) {
            for (String cKey : src.Items.keySet()) {
                // Each region is deep-copied, including its intersection map.
                Items.put(cKey, new PSAIntersectionHostMapRegion(src.Items.get(cKey)));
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
        ArrayList<String> sList = new ArrayList<>(Items.keySet());
        // Sorting the names makes the JSON order stable, e.g. regions North and East are written
        // East first.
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

    public void Update(PSAIntersectionHostMapRegionCollection src) {
        if (src != null) {
            for (PSAIntersectionHostMapRegion cReg : src.Items.values()) {
                // The lookup uses each source region's Region field rather than its map key; a
                // known region keeps its name and only its intersections are merged.
                if (!Items.containsKey(cReg.Region))
                    Items.put(cReg.Region, new PSAIntersectionHostMapRegion(cReg));
                else
                    Items.get(cReg.Region).IntersectionMap.Update(cReg.IntersectionMap);
            }
        }
    }

}
