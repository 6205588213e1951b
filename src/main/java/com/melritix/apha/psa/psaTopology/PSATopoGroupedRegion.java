/*
 * Holds a named region made of topology groups, plus a convex outline covering all of their valid
 * intersections. Update only applies a source with the same region name and merges group by group.
 * Merge ignores the name and overwrites whole groups by their number. Both end by rebuilding the
 * outline, which flattens every group's valid intersections into a temporary PSATopoRegion.
 */
package com.melritix.apha.psa.psaTopology;

import org.apache.commons.lang3.StringEscapeUtils;

public class PSATopoGroupedRegion {

    public String Region;
    public com.melritix.util.graphics.ConvexShape3d Outline;
    public PSATopoGroupCollection Groups;

    public PSATopoGroupedRegion() {
        Region = "";
        Outline = new com.melritix.util.graphics.ConvexShape3d();
        Groups = new PSATopoGroupCollection();
    }

    public PSATopoGroupedRegion(PSATopoGroupedRegion src) {
        Region = "";
        Outline = new com.melritix.util.graphics.ConvexShape3d();
        Groups = new PSATopoGroupCollection();
        CopyFrom(src);
    }

    public PSATopoGroupedRegion(String _region) {
        Region = _region;
        Outline = new com.melritix.util.graphics.ConvexShape3d();
        Groups = new PSATopoGroupCollection();
    }

    public void CopyFrom(PSATopoGroupedRegion src) {
        Clear();
        if (src != null) {
            Region = src.Region;
            Groups.CopyFrom(src.Groups);
            Outline.CopyFrom(src.Outline);
        }
    }

    public void Clear() { Clear(true); }
    public void Clear(Boolean complete) {
        Region = "";
        Groups.Clear(complete);
        Outline.Clear(complete);
    }

    public void Update(PSATopoGroupedRegion src) {
        // A source with a different Region name is ignored. Groups.Update merges intersections
        // inside matching groups rather than replacing those groups.
        if ((src != null) && src.Region.equals(Region)) {
            Groups.Update(src.Groups);
            ReconstructRegionOutline();
        }
    }

    /**
     * Unlike Update, a matching group is overwritten with CopyFrom, so its intersections that are
     * not in the source group are dropped. Groups are matched by their GroupNr field rather than
     * by the key they are stored under in src.
     */
    public void Merge(PSATopoGroupedRegion src) {
        if (src != null) {
            for (PSATopoGroup cGroup : src.Groups.Items.values()) {
                if (Groups.Items.containsKey(cGroup.GroupNr))
                    Groups.Items.get(cGroup.GroupNr).CopyFrom(cGroup);
                else
                    Groups.Items.put(cGroup.GroupNr, new PSATopoGroup(cGroup));
            }
            ReconstructRegionOutline();
        }
    }

    public String ToJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // The name is JSON-escaped so that quotes or backslashes in it keep the output valid.
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
        if (Outline.Vertices.Items.size() > 0)
            sb.append(",\"Outline\":" + Outline.ToJSONString());
        sb.append(",\"Groups\":" + Groups.ToJSONString(groupBySignal));
        sb.append("}");
        return sb.toString();
    }

    public String ToCondensedJSONString(Boolean groupBySignal) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
        if (Outline.Vertices.Items.size() > 0)
            sb.append(",\"Outline\":" + Outline.ToJSONString());
        sb.append(",\"Groups\":" + Groups.ToCondensedJSONString(groupBySignal));
        sb.append("}");
        return sb.toString();
    }

    public void ReconstructRegionOutline() { ReconstructRegionOutline(null); }
    public void ReconstructRegionOutline(com.melritix.util.logging.Logger log) {
        PSATopoRegion tRegion = new PSATopoRegion();

        // When two groups hold the same intersection ID, the group visited last overwrites the
        // earlier copy, and HashMap order decides which group that is.
        for (PSATopoGroup tGroup : Groups.Items.values()) {
            for (PSATopoIntersection tIntersection : tGroup.Intersections.Items.values()) {
                if (tIntersection.IsValid()) {
                    if (!tRegion.Intersections.Items.containsKey(tIntersection.ID))
                        tRegion.Intersections.Items.put(tIntersection.ID,
                                new PSATopoIntersection(tIntersection));
                    else
                        tRegion.Intersections.Items.get(tIntersection.ID).CopyFrom(
                                tIntersection);
                }
            }
        }
        tRegion.ReconstructRegionOutline(log);
        Outline.CopyFrom(tRegion.Outline);
    }

}
