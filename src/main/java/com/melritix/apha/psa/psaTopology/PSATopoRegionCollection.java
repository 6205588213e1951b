/*
 * Keeps regions in a HashMap keyed by string. CopyFrom deep-copies each region under its existing
 * key, and ToJSONString writes the regions in sorted key order. ChooseLikelyApproach asks each
 * region for its best approach and keeps the nearest one across all regions.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.apha.psa.PSANextIntersectionRequest;
import com.melritix.util.data.Quad;
import com.melritix.util.data.Triple;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSATopoRegionCollection {

    public HashMap<String, PSATopoRegion> Items;
    public PSATopoRegionCollection()
    {
        Items = new HashMap<String, PSATopoRegion>();
    }

    public PSATopoRegionCollection(PSATopoRegionCollection src)
    {
        this();
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoRegionCollection src)
    {
        Clear();
        if (src == null)
            return;
        for (String key : src.Items.keySet())
        {
            Items.put(key, new PSATopoRegion(src.Items.get(key)));
        }
    }

    public void Clear() { Clear(true); }

    public void Clear(Boolean complete) {
        Items.clear();
    }

    /**
     * Keys are sorted so that the output order does not depend on HashMap iteration; groupBySignal
     * is passed to each region.
     */
    public String ToJSONString(Boolean groupBySignal){
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("\"Items\":[");
        ArrayList<String> sList = new ArrayList<String>(Items.keySet());
        Collections.sort(sList);
        for (int i = 0; i < sList.size(); i++){
            if (i > 0) sb.append(",");
            sb.append(Items.get(sList.get(i)).ToJSONString(groupBySignal));
        }
        sb.append("]");

        sb.append("}");

        return sb.toString();
    }

    public Quad<PSATopoApproach, PSATopoIntersection, PSATopoRegion, Double> ChooseLikelyApproach(GPSLocation position, Double bearing) {
        return ChooseLikelyApproach(position, bearing, (double)PSANextIntersectionRequest.DefaultMaxDistance, null);
    }
    public Quad<PSATopoApproach, PSATopoIntersection, PSATopoRegion, Double> ChooseLikelyApproach(GPSLocation position, Double bearing, Logger log) {
        return ChooseLikelyApproach(position, bearing, (double)PSANextIntersectionRequest.DefaultMaxDistance, log);
    }
    
    public Quad<PSATopoApproach, PSATopoIntersection, PSATopoRegion, Double> ChooseLikelyApproach(GPSLocation position, Double bearing, Double maxDistance) {
        return ChooseLikelyApproach(position, bearing, maxDistance, null);
    }

    /**
     * Each region applies maxDistance itself. A region's result counts only when both its approach
     * and its intersection are set, which skips the empty sentinel a region returns. A strict
     * comparison keeps the first region in iteration order on ties. When nothing qualifies, the
     * result holds nulls and Double.MAX_VALUE, as in the region method.
     */
    public Quad<PSATopoApproach, PSATopoIntersection, PSATopoRegion, Double> ChooseLikelyApproach(GPSLocation position, Double bearing, Double maxDistance, Logger log) {
        Quad<PSATopoApproach, PSATopoIntersection, PSATopoRegion, Double> nearestPlausibleApproach = null;
        if (position == null)
            return null;
        nearestPlausibleApproach = new Quad<PSATopoApproach, PSATopoIntersection, PSATopoRegion, Double>(null, null, null, Double.MAX_VALUE);

        for (PSATopoRegion cRegion : Items.values()) {

            Triple<PSATopoApproach, PSATopoIntersection, Double> rBest = cRegion.ChooseLikelyApproach(position, bearing, maxDistance, log);
            if (rBest!= null && rBest.Obj1!= null && rBest.Obj2!= null) {
                if (rBest.Obj3 >= nearestPlausibleApproach.Obj4) continue;
                nearestPlausibleApproach.Set(rBest.Obj1, rBest.Obj2, cRegion, rBest.Obj3);
            }
        }
        return nearestPlausibleApproach;
    }

}
