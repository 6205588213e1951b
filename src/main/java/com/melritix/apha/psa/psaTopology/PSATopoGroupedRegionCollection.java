/*
 * Holds grouped regions keyed by region name. CopyFrom replaces the set with copies. Update merges
 * each incoming region into the entry under the same key, or stores a copy when the key is new.
 * JSON output lists the regions in sorted key order.
 */
package com.melritix.apha.psa.psaTopology;

import java.util.ArrayList;
import java.util.Collections;

public class PSATopoGroupedRegionCollection {

    public java.util.HashMap<String, PSATopoGroupedRegion> Items;

    public PSATopoGroupedRegionCollection() {
        Items = new java.util.HashMap<String, PSATopoGroupedRegion>();
    }

    public PSATopoGroupedRegionCollection(PSATopoGroupedRegionCollection src) {
        Items = new java.util.HashMap<String, PSATopoGroupedRegion>();
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoGroupedRegionCollection src) {
        Clear();
        if (src != null) {
            for (String key : src.Items.keySet())
                Items.put(key, new PSATopoGroupedRegion(src.Items.get(key)));
        }
    }

    public void Clear() { Clear(true); }
    public void Clear(Boolean complete) {
        Items.clear();
    }

    public void Update(PSATopoGroupedRegionCollection src) {
        if (src != null) {
            for (String key : src.Items.keySet()) {
                // The stored region's Update only acts when its Region field equals the source's,
                // so an entry whose key and Region name differ is left unchanged.
                if (Items.containsKey(key))
                    Items.get(key).Update(src.Items.get(key));
                else
                    Items.put(key, new PSATopoGroupedRegion(src.Items.get(key)));
            }
        }
    }

    public String ToJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Items\":[");

        ArrayList<String> sList = new ArrayList<String>(Items.keySet());
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
        // letters come first.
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

        ArrayList<String> sList = new ArrayList<String>(Items.keySet());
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
