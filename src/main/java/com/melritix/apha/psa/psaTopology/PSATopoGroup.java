/*
 * Represents a numbered group of intersections together with a convex outline derived from them.
 * Merge folds another group's intersections into this one and then rebuilds the outline. The
 * outline is computed by placing every valid intersection into a throwaway PSATopoRegion and
 * taking that region's outline. ChooseLikelyApproach scans every approach of every intersection
 * for the nearest one that passes the steering check and the optional distance limit.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.apha.psa.PSANextIntersectionRequest;
import com.melritix.util.data.Triple;

public class PSATopoGroup {

    public int GroupNr;
    public com.melritix.util.graphics.ConvexShape3d Outline;
    public PSATopoIntersectionCollection Intersections;

    public PSATopoGroup() {
        GroupNr = 0;
        Outline = new com.melritix.util.graphics.ConvexShape3d();
        Intersections = new PSATopoIntersectionCollection();
    }

    public PSATopoGroup(int _groupNr) {
        GroupNr = _groupNr;
        Outline = new com.melritix.util.graphics.ConvexShape3d();
        Intersections = new PSATopoIntersectionCollection();
    }

    /**
     * Outline and Intersections must exist before CopyFrom runs, because it calls Clear, which
     * clears both.
     */
    public PSATopoGroup(PSATopoGroup src) {
        Outline = new com.melritix.util.graphics.ConvexShape3d();
        Intersections = new PSATopoIntersectionCollection();
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoGroup src) {
        Clear();
        if (src != null) {
            GroupNr = src.GroupNr;
            Intersections.CopyFrom(src.Intersections);
            Outline.CopyFrom(src.Outline);
        }
    }

    public void Clear() { Clear(true); }
    /**
     * The flag is passed on to the intersections and the outline; GroupNr is reset regardless of
     * it.
     */
    public void Clear(Boolean complete) {
        GroupNr = 0;
        Intersections.Clear(complete);
        Outline.Clear(complete);
    }

    /**
     * Intersections with the same ID are overwritten in place, and new ones are added as new
     * objects. Intersections that only this group holds are kept, and GroupNr does not change.
     */
    public void Merge(PSATopoGroup src) {
        if (src != null) {
            for (PSATopoIntersection cIntersection : src.Intersections.Items.values()) {
                if (Intersections.Items.containsKey(cIntersection.ID))
                    Intersections.Items.get(cIntersection.ID).CopyFrom(cIntersection);
                else
                    Intersections.Items.put(cIntersection.ID, new PSATopoIntersection(cIntersection));
            }
            ReconstructRegionOutline();
        }
    }

    public String ToJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"GroupNr\":" + GroupNr);
        // The Outline key is left out entirely while the outline has no vertices.
        if (Outline.Vertices.Items.size() > 0)
            sb.append(",\"Outline\":" + Outline.ToJSONString());
        sb.append(",\"Intersections\":" + Intersections.ToJSONString(groupBySignal));
        sb.append("}");
        return sb.toString();
    }

    public String ToCondensedJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"GroupNr\":" + GroupNr);
        if (Outline.Vertices.Items.size() > 0)
            sb.append(",\"Outline\":" + Outline.ToJSONString());
        sb.append(",\"Intersections\":" + Intersections.ToCondensedJSONString(groupBySignal));
        sb.append("}");
        return sb.toString();
    }

    public void ReconstructRegionOutline() { ReconstructRegionOutline(null); }
    /**
     * Invalid intersections are left out, so they never shape the outline. The temporary region
     * receives new PSATopoIntersection objects built from this group's intersections, not the
     * objects themselves.
     */
    public void ReconstructRegionOutline(com.melritix.util.logging.Logger log) {
        PSATopoRegion tRegion = new PSATopoRegion();

        for (PSATopoIntersection tIntersection : Intersections.Items.values()) {
            if (tIntersection.IsValid()) {
                if (!tRegion.Intersections.Items.containsKey(tIntersection.ID))
                    tRegion.Intersections.Items.put(tIntersection.ID,
                            new PSATopoIntersection(tIntersection));
                else
                    tRegion.Intersections.Items.get(tIntersection.ID).CopyFrom(tIntersection);
            }
        }
        tRegion.ReconstructRegionOutline(log);
        Outline.CopyFrom(tRegion.Outline);
    }

    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(
            com.melritix.util.graphics.GPSLocation position, Double bearing) {
        return ChooseLikelyApproach(position, bearing,
                (double)PSANextIntersectionRequest.DefaultMaxDistance, null);
    }
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(
            com.melritix.util.graphics.GPSLocation position, Double bearing,
            com.melritix.util.logging.Logger log) {
        return ChooseLikelyApproach(position, bearing,
                (double)PSANextIntersectionRequest.DefaultMaxDistance, log);
    }
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(
            com.melritix.util.graphics.GPSLocation position, Double bearing, Double maxDistance) {
        return ChooseLikelyApproach(position, bearing, maxDistance, null);
    }
    /**
     * Returns null when position is null. Otherwise it returns a triple whose approach and
     * intersection stay null, and whose distance stays Double.MAX_VALUE, when nothing qualifies.
     */
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(
            com.melritix.util.graphics.GPSLocation position, Double bearing, Double maxDistance,
            com.melritix.util.logging.Logger log) {
        Triple<PSATopoApproach, PSATopoIntersection, Double> nearestPlausibleApproach =
                (position == null) ? null :
                new Triple<PSATopoApproach, PSATopoIntersection, Double>(
                        null, null, Double.MAX_VALUE);

        if (position != null) {
            for (PSATopoIntersection cIntersection : Intersections.Items.values()) {
                for (PSATopoApproachObject cApproachObj : cIntersection.Approaches.Items.values()) {
                    if (cApproachObj.Approach.IsPlausibleBySteering(position, bearing, log)) {
                        Double cDist = cApproachObj.Approach.GetDistanceFromSample(position, log);
                        // A candidate wins only if it is strictly nearer than the best so far, so
                        // on equal distances the first one visited stays, and HashMap order
                        // decides which that is. A maxDistance of zero or less turns the cap off.
                        // With maxDistance 50, a distance of 60 is rejected; with maxDistance 0,
                        // it is accepted.
                        if (!(cDist >= nearestPlausibleApproach.Obj3) &&
                                (!(maxDistance > 0.0) || !(cDist > maxDistance))) {
                            nearestPlausibleApproach.Set(cApproachObj.Approach, cIntersection, cDist);
                        }
                    }
                }
            }
        }
        return nearestPlausibleApproach;
    }

}
