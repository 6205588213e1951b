/*
 * Models one approach of an intersection: its lanes, signal groups, two bearings, and two polygons
 * (a stop-line region and an approach region), each kept both as planar offsets from
 * ReferencePosition and as GPS vertices. UpdateStopLineRegion derives the bearings, the name and
 * both polygon pairs from the reference lanes' offsets. The geometric tests for heading,
 * beyond-stop-line, inside-region and distance read the planar polygons it builds. ToByteArray and
 * ParseByteArray are a matched binary pair whose field order must stay identical. ToXMLString and
 * ParseXML round-trip only the GPS vertices and bearings, so an approach loaded from XML needs
 * UpdateStopLineRegion before its geometric tests give anything but their empty-region answers.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.GPSPath;
import com.melritix.util.graphics.Point2d;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.graphics.Vertex2dRung;
import com.melritix.util.graphics.VertexList2d;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoApproach
{
    /**
     * Element name wrapped around the output of ToXMLString when a header is requested; ParseXML
     * itself does not check the element's name.
     */
    public static String DefaultXMLHeader = "approach";
    /**
     * Paddings handed to VertexList2d.GenerateRegion by UpdateStopLineRegion. The stop-line region
     * uses all four, while the approach region passes DefaultRegionPadFollow for both its lead and
     * follow arguments, so DefaultRegionPadLead only affects the stop-line region.
     */
    public static Double DefaultRegionPadLeft = 4.5;
    public static Double DefaultRegionPadRight = 4.5;
    public static Double DefaultRegionPadLead = 12.0;
    public static Double DefaultRegionPadFollow = 3.0;

    /**
     * Key returned by GetKey and written first in the binary form; ParseXML leaves it 0 when the
     * id attribute fails validation.
     */
    public int ID;
    public String Name;
    /**
     * Both bearings are in degrees. UpdateStopLineRegion produces them with atan2, so its values
     * fall between -180 and 180, while ParseXML or ParseByteArray store whatever value they read.
     */
    public Double StopLineBearing;
    public Double ApproachBearing;
    /**
     * Origin of the planar frame: every Point2d in the regions is an offset from this location,
     * converted in with GPSLocation.GetOffset and back out with Offset.
     */
    public GPSLocation ReferencePosition;
    public PSATopoLaneCollection Lanes;
    public PSATopoSignalGroupCollection SignalGroups;

    /**
     * Planar stop-line polygon; IsSampleBeyondApproach only works when it has exactly six
     * vertices, and it reads vertices 1, 2 and 4.
     */
    public VertexList2d StopLineRegion;
    /**
     * Planar approach polygon read as rungs: vertex i on one side pairs with vertex size-1-i on
     * the other, see GetApproachRungAtIndex.
     */
    public VertexList2d ApproachRegion;
    /**
     * GPS versions of the two polygons, one vertex per planar vertex in the same order; these are
     * what JSON and XML output write and what ParseXML fills.
     */
    public GPSPath StopLineRegionCoords;
    public GPSPath ApproachRegionCoords;

    /**
     * Every member object is created here, so CopyFrom, Clear and the serializers can call into
     * them without null checks.
     */
    public PSATopoApproach()
    {
        this.ID = 0;
        this.Name = "";
        this.StopLineBearing = 0.0;
        this.ApproachBearing = 0.0;
        this.ReferencePosition = new GPSLocation();
        this.Lanes = new PSATopoLaneCollection();
        this.SignalGroups = new PSATopoSignalGroupCollection();
        this.StopLineRegion = new VertexList2d();
        this.ApproachRegion = new VertexList2d();
        this.StopLineRegionCoords = new GPSPath();
        this.ApproachRegionCoords = new GPSPath();
    }
    public PSATopoApproach(PSATopoApproach src)
    {
        // Runs the no-argument constructor first so that CopyFrom has member instances to copy
        // into.
        this();
        this.CopyFrom(src);
    }

    /**
     * Clears first, so a null source yields a blank approach rather than keeping old values.
     * Members are filled through their own CopyFrom, so this object keeps its own member instances
     * instead of taking the source's references.
     */
    public void CopyFrom(PSATopoApproach src)
    {
        this.Clear();
        if (src != null)
        {
            this.ID = src.ID;
            this.Name = src.Name;
            this.StopLineBearing = src.StopLineBearing;
            this.ApproachBearing = src.ApproachBearing;
            this.ReferencePosition.CopyFrom(src.ReferencePosition);
            this.Lanes.CopyFrom(src.Lanes);
            this.SignalGroups.CopyFrom(src.SignalGroups);
            this.StopLineRegion.CopyFrom(src.StopLineRegion);
            this.ApproachRegion.CopyFrom(src.ApproachRegion);
            this.StopLineRegionCoords.CopyFrom(src.StopLineRegionCoords);
            this.ApproachRegionCoords.CopyFrom(src.ApproachRegionCoords);
        }
    }
    public void Clear()
    {
        this.Clear(true);
    }
    /**
     * The complete flag is only forwarded to the member objects; the scalar fields are reset the
     * same way either way.
     */
    public void Clear(Boolean complete)
    {
        this.ID = 0;
        this.Name = "";
        this.StopLineBearing = 0.0;
        this.ApproachBearing = 0.0;
        this.ReferencePosition.Clear(complete);
        this.Lanes.Clear(complete);
        this.SignalGroups.Clear(complete);
        this.StopLineRegion.Clear(complete);
        this.ApproachRegion.Clear(complete);
        this.StopLineRegionCoords.Clear(complete);
        this.ApproachRegionCoords.Clear(complete);
    }

    public int GetKey()
    {
        return this.ID;
    }

    /**
     * Layout: 4-byte little-endian ID, 2-byte name length in ImportStatusObject.DefaultByteOrder,
     * the UTF-8 name, two 8-byte little-endian doubles (stop-line bearing, then approach bearing),
     * then each member's own encoding in declaration order. ParseByteArray reads exactly this
     * order. For ID 7 the first four bytes are 07 00 00 00.
     */
    public Byte[] ToByteArray()
    {
        ArrayList<Byte> rv = new ArrayList<>();
        try
        {
            Byte[] array = ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.ID).array());
            rv.addAll(Arrays.asList(array));

            Byte[] nameBytes = ArrayUtils.toObject(this.Name.getBytes("UTF-8"));
            // The UTF-8 byte count is stored, not the character count. The short cast keeps only
            // 16 bits, so a 40000-byte name is recorded as a negative length.
            array = ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)nameBytes.length).array());
            rv.addAll(Arrays.asList(array));
            rv.addAll(Arrays.asList(nameBytes));

            array = ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.StopLineBearing).array());
            rv.addAll(Arrays.asList(array));

            array = ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.ApproachBearing).array());
            rv.addAll(Arrays.asList(array));

            array = this.ReferencePosition.ToByteArray();
            rv.addAll(Arrays.asList(array));

            array = this.Lanes.ToByteArray();
            rv.addAll(Arrays.asList(array));

            array = this.SignalGroups.ToByteArray();
            rv.addAll(Arrays.asList(array));

            array = this.StopLineRegion.ToByteArray();
            rv.addAll(Arrays.asList(array));

            array = this.ApproachRegion.ToByteArray();
            rv.addAll(Arrays.asList(array));

            array = this.StopLineRegionCoords.ToByteArray();
            rv.addAll(Arrays.asList(array));

            array = this.ApproachRegionCoords.ToByteArray();
            rv.addAll(Arrays.asList(array));
        }
        catch (Exception er) { }
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * Emits either the lanes or the signal groups, depending on groupBySignal, each sorted by key
     * so the output order is stable. The regions come from the GPS vertex lists, not the planar
     * ones.
     */
    public String ToJSONString(Boolean groupBySignal)
    {
        StringBuilder sb = new StringBuilder();
        ArrayList<Integer> sList;
        int i;

        sb.append("{");
        sb.append("\"ID\":" + this.ID);
        sb.append(",\"Name\":\"" + this.Name + "\"");
        sb.append(",\"StopLineBearing\":" + this.StopLineBearing);
        sb.append(",\"ApproachBearing\":" + this.ApproachBearing);
        sb.append(",\"ReferencePosition\":" + this.ReferencePosition.ToJSONString());

        if (!groupBySignal)
        {
            sList = new ArrayList<>(this.Lanes.Items.keySet());
            Collections.sort(sList);

            sb.append(",\"Lanes\":[");
            for (i = 0; i < sList.size(); i++)
            {
                if (i > 0) { sb.append(","); }
                sb.append(this.Lanes.Items.get(sList.get(i)).ToJSONString());
            }
            sb.append("]");
        }
        else
        {
            sList = new ArrayList<>(this.SignalGroups.Items.keySet());
            Collections.sort(sList);

            sb.append(",\"SignalGroups\":[");
            for (i = 0; i < sList.size(); i++)
            {
                if (i > 0) { sb.append(","); }
                sb.append(this.SignalGroups.Items.get(sList.get(i)).ToJSONString());
            }
            sb.append("]");
        }

        // Region arrays carry only vertices; the bearings appear as top-level fields here, unlike
        // the XML form, where they sit on the region elements.
        sb.append(",\"StopLineRegion\":[");
        for (i = 0; i < this.StopLineRegionCoords.Items.size(); i++)
        {
            if (i > 0) { sb.append(","); }
            sb.append(this.StopLineRegionCoords.Items.get(i).ToJSONString());
        }
        sb.append("]");

        sb.append(",\"ApproachRegion\":[");
        for (i = 0; i < this.ApproachRegionCoords.Items.size(); i++)
        {
            if (i > 0) { sb.append(","); }
            sb.append(this.ApproachRegionCoords.Items.get(i).ToJSONString());
        }
        sb.append("]");

        sb.append("}");
        return sb.toString();
    }

    public String ToXMLString()
    {
        return this.ToXMLString(true, false, "");
    }
    public String ToXMLString(Boolean includeHeader)
    {
        return this.ToXMLString(includeHeader, false, "");
    }
    public String ToXMLString(String prefix)
    {
        return this.ToXMLString(true, false, prefix);
    }
    /**
     * Children are indented one SkinnyIndentation beyond prefix, and vertices two. Each piece
     * starts with a newline, so without the header the output begins with a line break.
     */
    public String ToXMLString(Boolean includeHeader, Boolean groupBySignal, String prefix)
    {
        String indent1 = prefix + StringOperations.SkinnyIndentation;
        String indent2 = indent1 + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        String attStr = this.GetAttributeString();
        if (attStr.length() > 0) { attStr = " " + attStr; }
        if (includeHeader) { sb.append(prefix + "<" + DefaultXMLHeader + attStr + ">"); }

        // Lanes are written only when groupBySignal is false and at least one lane exists;
        // otherwise signal groups are written. So with groupBySignal false, no lanes and two
        // signal groups, the two groups appear instead of an empty lane list.
        if ((this.Lanes.Items.size() > 0) && (!groupBySignal))
        {
            ArrayList<Integer> sList = new ArrayList<>(this.Lanes.Items.keySet());
            Collections.sort(sList);

            for (int key : sList)
            {
                sb.append("\n" + this.Lanes.Items.get(key).ToXMLString(true, indent1));
            }

        }
        else if (this.SignalGroups.Items.size() > 0)
        {
            ArrayList<Integer> sList = new ArrayList<>(this.SignalGroups.Items.keySet());
            Collections.sort(sList);

            for (int key : sList)
            {
                sb.append("\n" + this.SignalGroups.Items.get(key).ToXMLString(true, indent1));
            }
        }

        // Bearings are written as attributes of the region elements, which is where ParseXML reads
        // them back.
        sb.append("\n" + indent1 + "<stopLineRegion bearing=\"" + this.StopLineBearing + "\">");
        for (GPSLocation location : this.StopLineRegionCoords.Items)
        {
            sb.append("\n" + indent2 + "<vertex latitude=\"" + location.Latitude + "\" longitude=\"" + location.Longitude + "\"/>");
        }
        sb.append("\n" + indent1 + "</stopLineRegion>");

        sb.append("\n" + indent1 + "<approachRegion bearing=\"" + this.ApproachBearing + "\">");
        for (GPSLocation location : this.ApproachRegionCoords.Items)
        {
            sb.append("\n" + indent2 + "<vertex latitude=\"" + location.Latitude + "\" longitude=\"" + location.Longitude + "\"/>");
        }
        sb.append("\n" + indent1 + "</approachRegion>");

        if (includeHeader) { sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">"); }
        return sb.toString();
    }

    public String GetAttributeString()
    {
        String idAttr = "id=\"" + this.ID + "\"";
        String nameAttr = " name=\"" + this.Name + "\"";
        return idAttr + nameAttr;
    }

    /**
     * Collects the IDs of signal groups whose IsDarkOverlap is true, sorted ascending; an approach
     * with none gives an empty array.
     */
    public Integer[] GetDarkOverlaps()
    {
        ArrayList<Integer> rv = new ArrayList<>();
        for (PSATopoSignalGroup cSG : this.SignalGroups.Items.values())
        {
            if (cSG.IsDarkOverlap())
            {
                rv.add(cSG.ID);
            }
        }
        Collections.sort(rv);
        return rv.toArray(new Integer[rv.size()]);
    }

    /**
     * Pairs vertex idx with its mirror from the end of ApproachRegion. With 8 vertices there are 4
     * rungs, and idx 1 pairs vertex 1 with vertex 6. With 9 vertices the middle vertex 4 belongs
     * to no rung. Returns null for idx outside 0 to nRungs-1.
     */
    public Vertex2dRung GetApproachRungAtIndex(int idx)
    {
        int leftIdx, rightIdx;
        int nRungs = this.ApproachRegion.Items.size() / 2;
        Vertex2dRung rv;

        if ((idx >= 0) && (idx < nRungs))
        {
            leftIdx = idx;
            rightIdx = this.ApproachRegion.Items.size() - (idx + 1);

            rv = new Vertex2dRung();
            rv.Left = this.ApproachRegion.Items.get(leftIdx);
            rv.Right = this.ApproachRegion.Items.get(rightIdx);
        }
        else
        {
            rv = null;
        }

        return rv;
    }

    public Boolean IsSampleHeadingInDirectionOfApproach(Double bearing) { return this.IsSampleHeadingInDirectionOfApproach(bearing, null); }
    /**
     * Treats a heading as matching when it lies within 45 degrees of ApproachBearing in either
     * direction around the circle; the log argument is not used.
     */
    public Boolean IsSampleHeadingInDirectionOfApproach(Double bearing, Logger log)
    {
        // Adding 360 before the modulo maps inputs from -360 upward into 0 to 360. The bearing is
        // unboxed here, so it must not be null.
        Double normBearing = (bearing + 360.0) % 360.0;
        Double normApproachBearing = (this.ApproachBearing + 360.0) % 360.0;

        // Example: a bearing of 350 against an approach of 10 gives (350+360-10)%360 = 340, folded
        // to 20, which is under 45, so the result is true. A difference of exactly 45 returns
        // false.
        Double dBearing = (normBearing + 360.0 - normApproachBearing) % 360.0;
        if (dBearing > 180.0) { dBearing = 360.0 - dBearing; }
        return (dBearing < 45.0) ? true : false;
    }

    public Boolean IsSampleBeyondApproach(GPSLocation position) { return this.IsSampleBeyondApproach(position, null); }
    /**
     * Returns true, meaning beyond, when position is null or the stop-line region does not have
     * exactly six vertices. ParseXML never fills StopLineRegion, so this is the answer for a
     * parsed approach until UpdateStopLineRegion runs.
     */
    public Boolean IsSampleBeyondApproach(GPSLocation position, Logger log)
    {
        Boolean b;
        if (position == null) { b = true; }
        else if (this.StopLineRegion.Items.size() != 6) { b = true; }
        else
        {
            // Moves the sample into the same planar frame as StopLineRegion so the two can be
            // compared.
            Point2d cPosition = GPSLocation.GetOffset(this.ReferencePosition, position);

            Point3d cSamplePt = cPosition.To3D();
            // These indices are fixed, so the test depends on the vertex order of the six-vertex
            // region built in UpdateStopLineRegion.
            Point3d cLeftStop = this.StopLineRegion.Items.get(1).To3D();
            Point3d cRightStop = this.StopLineRegion.Items.get(4).To3D();
            Point3d cBeyondStop = this.StopLineRegion.Items.get(2).To3D();

            // Both cross products take an offset from the reference origin crossed with the
            // direction from vertex 1 to vertex 4. A sign difference between them in any component
            // makes the result true, so the sample and vertex 2 are judged to lie on opposite
            // sides.
            Point3d cStopLine = cRightStop.Subtract(cLeftStop);
            Point3d cross1 = cSamplePt.Cross(cStopLine);
            Point3d cross2 = cBeyondStop.Cross(cStopLine);

            b = ((cross1.X * cross2.X) < 0.0) ? true :
                    ((cross1.Y * cross2.Y) < 0.0) ? true :
                            ((cross1.Z * cross2.Z) < 0.0) ? true : false;
        }
        return b;
    }

    public Boolean IsPlausibleBySteering(GPSLocation position, Double bearing) { return this.IsPlausibleBySteering(position, bearing, null); }
    /**
     * Plausible only when the heading matches and the sample is not beyond the approach; the
     * position test is skipped once the heading has already failed.
     */
    public Boolean IsPlausibleBySteering(GPSLocation position, Double bearing, Logger log)
    {
        Boolean isPlausible = true;

        if (!this.IsSampleHeadingInDirectionOfApproach(bearing, log)) { isPlausible = false; }
        else if (this.IsSampleBeyondApproach(position, log)) { isPlausible = false; }

        return isPlausible;
    }

    public Boolean IsInsideApproachRegion(Point2d position) { return this.IsInsideApproachRegion(position, null); }
    /**
     * Splits the approach polygon into quadrilaterals between consecutive rungs and returns true
     * on the first one that contains position. The position must already be in the planar frame,
     * as GetDistanceFromSample supplies it.
     */
    public Boolean IsInsideApproachRegion(Point2d position, Logger log)
    {
        Boolean b;

        // Fewer than four planar vertices means fewer than two rungs, so no quadrilateral exists
        // to contain the point.
        if (position == null) { b = false; }
        else if (this.ApproachRegion.Items.size() < 4) { b = false; }
        else
        {
            VertexList2d subRegion;
            Vertex2dRung rStart, rEnd;
            int i;
            // The rung count comes from the GPS list, while the rungs are read from the planar
            // list. UpdateStopLineRegion fills both one-to-one; if the counts diverge, indices
            // past the planar rungs return null and are skipped.
            int nRungs = this.ApproachRegionCoords.Items.size() / 2;

            // Example: 8 vertices give 4 rungs and 3 quadrilaterals, checked for i = 0, 1 and 2.
            for (i = 0; i+1 < nRungs; i++)
            {
                subRegion = new VertexList2d();
                rStart = this.GetApproachRungAtIndex(i);
                rEnd = this.GetApproachRungAtIndex(i + 1);
                if ((rStart != null) && (rEnd != null))
                {
                    // The order left start, left end, right end, right start walks around the
                    // quadrilateral instead of crossing it diagonally.
                    subRegion.Items.add(rStart.Left);
                    subRegion.Items.add(rEnd.Left);
                    subRegion.Items.add(rEnd.Right);
                    subRegion.Items.add(rStart.Right);

                    if (VertexList2d.PointIsInsideRegion(position, subRegion)) { return true; }
                }
            }
            b = false;
        }
        return b;
    }

    public Double GetDistanceFromSample(GPSLocation position) { return this.GetDistanceFromSample(position, null); }
    /**
     * Returns 0 inside the approach region and otherwise the shortest distance to any of its
     * edges. It returns Double.MAX_VALUE when position is null or the planar region has fewer than
     * four vertices.
     */
    public Double GetDistanceFromSample(GPSLocation position, Logger log)
    {
        Double minDist;
        if (position == null) { minDist = Double.MAX_VALUE; }
        else
        {
            // Converted once and reused for both the inside test and the edge distances.
            Point2d cPosition = GPSLocation.GetOffset(this.ReferencePosition, position);
            if (this.IsInsideApproachRegion(cPosition, log)) { minDist = 0.0; }
            else
            {
                minDist = Double.MAX_VALUE;

                int i, nItems;
                Double cDist;
                Point2d closestPoint;

                nItems = this.ApproachRegion.Items.size();
                if (nItems < 4) { minDist = Double.MAX_VALUE; }
                else
                {
                    // The modulo on i + 1 closes the polygon, so the last edge runs from the final
                    // vertex back to vertex 0; 8 vertices give 8 edges.
                    for (i = 0; i < nItems; i++)
                    {
                        closestPoint = Point2d.GetClosestPointToLine(
                                cPosition,
                                this.ApproachRegion.Items.get(i % nItems),
                                this.ApproachRegion.Items.get((i + 1) % nItems));

                        // Edges whose closest point comes back null are ignored; if every edge
                        // does, the result stays Double.MAX_VALUE.
                        if (closestPoint != null)
                        {
                            cDist = cPosition.Subtract(closestPoint).Length();
                            if (cDist < minDist) { minDist = cDist; }
                        }
                    }
                }
            }
        }
        return minDist;
    }

    /**
     * Rebuilds the bearings, the name and all four region lists from the reference lanes. Lanes
     * are sorted by key, and the first and last act as the two sides of the approach. Both must be
     * exactly PSATopoReferenceLane; otherwise only ReferencePosition changes and the regions keep
     * their old contents.
     */
    public void UpdateStopLineRegion(GPSLocation referencePosition)
    {
        // Stores the caller's object itself, so later changes to it show up in this approach. It
        // is set before the early returns below.
        this.ReferencePosition = referencePosition;

        ArrayList<Integer> laneNumbers = new ArrayList<>(this.Lanes.Items.keySet());
        Collections.sort(laneNumbers);

        if (laneNumbers.size() == 0) { return; }

        PSATopoLane leftLaneBase = this.Lanes.Items.get(laneNumbers.get(0));
        PSATopoLane rightLaneBase = this.Lanes.Items.get(laneNumbers.get(laneNumbers.size() - 1));
        if ((leftLaneBase.getClass() != PSATopoReferenceLane.class) || (rightLaneBase.getClass() != PSATopoReferenceLane.class)) { return; }

        PSATopoReferenceLane leftLane = (PSATopoReferenceLane) leftLaneBase;
        PSATopoReferenceLane rightLane = (PSATopoReferenceLane) rightLaneBase;

        if ((leftLane == null) || (rightLane == null)) { return; }
        // The left lane needs at least two offsets: the first gives the stop point, and the last
        // two give the approach bearing.
        if (leftLane.Offsets.Items.size() < 2) { return; }

        ArrayList<Integer> oListL = new ArrayList<>(leftLane.Offsets.Items.keySet());
        Collections.sort(oListL);

        ArrayList<Integer> oListR = new ArrayList<>(rightLane.Offsets.Items.keySet());
        Collections.sort(oListR);

        Point2d ptLeft, ptRight;

        VertexList2d path;
        Double yOffset, xOffset;
        Double angle;
        Double width = PSATopoIntersection.DefaultLaneWidth;
        Point2d cLeftStopPt, cRightStopPt, cStopDelta;
        Point2d cLeftFirstApproachPt, cLeftSecondApproachPt, cApproachDelta;

        // With more than one lane, the width is the distance between the first offsets of the
        // first and last lanes; with a single lane it stays PSATopoIntersection.DefaultLaneWidth.
        if (this.Lanes.Items.size() > 1)
        {
            ptLeft = GPSLocation.GetOffset(referencePosition, leftLane.Offsets.Items.get(oListL.get(0)).Location);
            ptRight = GPSLocation.GetOffset(referencePosition, rightLane.Offsets.Items.get(oListR.get(0)).Location);
            width = ptRight.Subtract(ptLeft).Length();
        }

        // Sums the negated second offset, by sorted key, of every reference lane with at least two
        // offsets; atan2 of the sum gives the stop-line bearing in degrees. Example: one lane
        // whose second offset has XOffset -5 and YOffset 0 sums to (5, 0), giving 0 degrees and
        // the name Eastbound.
        yOffset = 0.0;
        xOffset = 0.0;
        for (PSATopoLane laneItem : this.Lanes.Items.values())
        {
            if (laneItem.getClass() == PSATopoReferenceLane.class)
            {
                PSATopoReferenceLane lane = (PSATopoReferenceLane) laneItem;
                ArrayList<Integer> tList = new ArrayList<>(lane.Offsets.Items.keySet());
                Collections.sort(tList);
                if (tList.size() >= 2)
                {
                    yOffset -= lane.Offsets.Items.get(tList.get(1)).YOffset;
                    xOffset -= lane.Offsets.Items.get(tList.get(1)).XOffset;
                }
            }
        }
        this.StopLineBearing = Math.atan2(yOffset, xOffset) * 180.0 / Math.PI;
        // Turns 90 degrees clockwise from the stop-line bearing, and the right stop point lies
        // width along that direction from the left one. For bearing 0 and width 3.5 the delta is
        // about (0, -3.5).
        angle = (this.StopLineBearing - 90) * Math.PI / 180.0;

        cLeftStopPt = GPSLocation.GetOffset(referencePosition, leftLane.Offsets.Items.get(oListL.get(0)).Location);
        cStopDelta = new Point2d(width * Math.cos(angle), width * Math.sin(angle));
        cRightStopPt = cLeftStopPt.Add(cStopDelta);

        // The approach bearing points from the left lane's last offset toward its second-to-last
        // one.
        cLeftFirstApproachPt = GPSLocation.GetOffset(referencePosition, leftLane.Offsets.Items.get(oListL.get(oListL.size() - 1)).Location);
        cLeftSecondApproachPt = GPSLocation.GetOffset(referencePosition, leftLane.Offsets.Items.get(oListL.get(oListL.size() - 2)).Location);
        cApproachDelta = cLeftSecondApproachPt.Subtract(cLeftFirstApproachPt);
        this.ApproachBearing = Math.atan2(cApproachDelta.Y, cApproachDelta.X) * 180.0 / Math.PI;

        // Name the approach after the 45-degree sector that contains the stop line bearing
        if ((this.StopLineBearing >= 67.5) && (this.StopLineBearing < 112.5)) { this.Name = "Northbound"; }
        else if ((this.StopLineBearing >= 22.5) && (this.StopLineBearing < 67.5)) { this.Name = "Northeast"; }
        else if ((this.StopLineBearing >= -22.5) && (this.StopLineBearing < 22.5)) { this.Name = "Eastbound"; }
        else if ((this.StopLineBearing >= -67.5) && (this.StopLineBearing < -22.5)) { this.Name = "Southeast"; }
        else if ((this.StopLineBearing >= -112.5) && (this.StopLineBearing < -67.5)) { this.Name = "Southbound"; }
        else if ((this.StopLineBearing >= -157.5) && (this.StopLineBearing < -112.5)) { this.Name = "Southwest"; }
        else if ((this.StopLineBearing >= 157.5) || (this.StopLineBearing < -157.5)) { this.Name = "Westbound"; }
        else if ((this.StopLineBearing >= 112.5) && (this.StopLineBearing < 157.5)) { this.Name = "Northwest"; }

        // The stop-line region is built around the segment between the two stop points using all
        // four pads, and IsSampleBeyondApproach later reads fixed vertex indices from it.
        this.StopLineRegion.CopyFrom(
                VertexList2d.GenerateRegion(
                        cLeftStopPt,
                        cRightStopPt,
                        DefaultRegionPadLeft,
                        DefaultRegionPadRight,
                        DefaultRegionPadLead,
                        DefaultRegionPadFollow));

        // The approach region follows every offset of the left lane in key order, widened by width
        // and padded; its lead and follow arguments both use DefaultRegionPadFollow.
        path = new VertexList2d();
        for (int pIdx : oListL) { path.Items.add(GPSLocation.GetOffset(referencePosition, leftLane.Offsets.Items.get(pIdx).Location)); }
        if (path.Items.size() < 2) { this.ApproachRegion.CopyFrom(this.StopLineRegion); }
        else
        {
            this.ApproachRegion.CopyFrom(
                    VertexList2d.GenerateRegion(
                            path,
                            width,
                            DefaultRegionPadLeft,
                            DefaultRegionPadRight,
                            DefaultRegionPadFollow,
                            DefaultRegionPadFollow));
        }

        // Both GPS lists are rebuilt vertex by vertex from the planar ones, so their indices stay
        // aligned, which IsInsideApproachRegion relies on when it counts rungs from
        // ApproachRegionCoords.
        this.StopLineRegionCoords.Clear();
        for (Point2d pt : this.StopLineRegion.Items)
        {
            this.StopLineRegionCoords.Items.add(referencePosition.Offset(pt.X, pt.Y));
        }

        this.ApproachRegionCoords.Clear();
        for (Point2d pt : this.ApproachRegion.Items)
        {
            this.ApproachRegionCoords.Items.add(referencePosition.Offset(pt.X, pt.Y));
        }
    }

    /**
     * Builds an approach from an XML element and returns null only for a null element. Invalid
     * lanes and signal groups are dropped, invalid numeric attributes keep their defaults, and
     * only the GPS region vertices and bearings are read. StopLineRegion and ApproachRegion stay
     * empty until UpdateStopLineRegion runs.
     */
    public static PSATopoApproach ParseXML(Element src)
    {
        PSATopoApproach rv;
        if (src == null) { rv = null; }
        else {
            rv = new PSATopoApproach();
            Pair<Boolean, Integer> iVal = new Pair<>();
            Pair<Boolean, Double> dVal = new Pair<>();
            dVal.Obj2 = 0.0;
            String Attr;
            Element[] ReferenceLaneNodeList;
            Element[] ComputedLaneNodeList;
            Element[] signalGroupNodeList;
            Element[] stopLineRegionNodeList;
            Element stopLineRegionNode;
            Element[] vertexNodeList;
            Element vertexNode;
            Element[] approachRegionNodeList;
            Element approachRegionNode;
            int i;

            Attr = src.getAttribute("id");
            if (Attr != null)
            {
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if (iVal.Obj1) { rv.ID = iVal.Obj2; }
            }

            Attr = src.getAttribute("name");
            if (Attr != null)
            {
                rv.Name = Attr.trim();
            }

            ReferenceLaneNodeList = StringOperations.SelectNodes(src, PSATopoReferenceLane.DefaultXMLHeader);
            if (ReferenceLaneNodeList != null)
            {
                for (i = 0; i < ReferenceLaneNodeList.length; i++)
                {
                    PSATopoReferenceLane nReferenceLane = PSATopoReferenceLane.ParseXML(ReferenceLaneNodeList[i]);
                    if ((nReferenceLane != null) && (nReferenceLane.IsValid())) { rv.Lanes.Add(nReferenceLane); }
                }
            }

            ComputedLaneNodeList = StringOperations.SelectNodes(src, PSATopoComputedLane.DefaultXMLHeader);
            if (ComputedLaneNodeList != null)
            {
                for (i = 0; i < ComputedLaneNodeList.length; i++)
                {
                    PSATopoComputedLane nComputedLaneNode = PSATopoComputedLane.ParseXML(ComputedLaneNodeList[i]);
                    if ((nComputedLaneNode != null) && (nComputedLaneNode.IsValid())) { rv.Lanes.Add(nComputedLaneNode); }
                }
            }

            signalGroupNodeList = StringOperations.SelectNodes(src, PSATopoSignalGroup.DefaultXMLHeader);
            if (signalGroupNodeList != null)
            {
                for (i = 0; i < signalGroupNodeList.length; i++)
                {
                    PSATopoSignalGroup nSignalGroup = PSATopoSignalGroup.ParseXML(signalGroupNodeList[i]);
                    if ((nSignalGroup != null) && (nSignalGroup.IsValid())) { rv.SignalGroups.Add(nSignalGroup); }
                }

                // Any lane listed by a signal group but missing from Lanes is added under its key:
                // a reference lane as the same instance, and a computed or other lane as a new
                // object made by its copy constructor. This back-fill runs only when the
                // signal-group node list is non-null.
                for (PSATopoSignalGroup cSignalGroup : rv.SignalGroups.Items.values())
                {
                    for (PSATopoLane cLane : cSignalGroup.Lanes.Items.values())
                    {
                        int cKey = cLane.GetKey();
                        if (!rv.Lanes.Items.containsKey(cKey))
                        {
                            if (cLane.getClass() == PSATopoReferenceLane.class) { rv.Lanes.Add(cLane); }
                            else if (cLane.getClass() == PSATopoComputedLane.class)
                            {
                                rv.Lanes.Items.put(cKey, new PSATopoComputedLane(cLane));
                            }
                            else { rv.Lanes.Items.put(cKey, new PSATopoLane(cLane)); }
                        }
                    }
                }
            }

            // Only the first stopLineRegion element is used; any later ones are ignored.
            stopLineRegionNodeList = StringOperations.SelectNodes(src, "stopLineRegion");
            if ((stopLineRegionNodeList == null) || (stopLineRegionNodeList.length == 0)) { stopLineRegionNode = null; }
            else { stopLineRegionNode = stopLineRegionNodeList[0]; }
            if (stopLineRegionNode != null)
            {
                String stopLineBearingAttr = stopLineRegionNode.getAttribute("bearing");
                dVal = Validation.ValidateDoubleString(stopLineBearingAttr.trim());
                if ((stopLineBearingAttr != null) && (dVal.Obj1)) { rv.StopLineBearing = dVal.Obj2; }

                vertexNodeList = StringOperations.SelectNodes(stopLineRegionNode, "vertex");
                if (vertexNodeList != null)
                {
                    for (i = 0; i < vertexNodeList.length; i++)
                    {
                        vertexNode = vertexNodeList[i];
                        // A vertex with a missing or invalid latitude or longitude is still added,
                        // with 0.0 in place of that value.
                        Double latitude = 0.0;
                        Double longitude = 0.0;

                        String latitudeAttr = vertexNode.getAttribute("latitude");
                        dVal = Validation.ValidateDoubleString(latitudeAttr.trim());
                        if ((latitudeAttr != null) && (dVal.Obj1)) { latitude = dVal.Obj2; }

                        String longitudeAttr = vertexNode.getAttribute("longitude");
                        dVal = Validation.ValidateDoubleString(longitudeAttr.trim());
                        if ((longitudeAttr != null) && (dVal.Obj1)) { longitude = dVal.Obj2; }

                        rv.StopLineRegionCoords.Items.add(new GPSLocation(latitude, longitude));
                    }
                }
            }

            // Handled the same way as the stop-line region: only the first element is used, and
            // bad coordinates become 0.0.
            approachRegionNodeList = StringOperations.SelectNodes(src, "approachRegion");
            if ((approachRegionNodeList == null) || (approachRegionNodeList.length == 0)) { approachRegionNode = null; }
            else { approachRegionNode = approachRegionNodeList[0]; }
            if (approachRegionNode != null)
            {
                String approachBearingAttr = approachRegionNode.getAttribute("bearing");
                dVal = Validation.ValidateDoubleString(approachBearingAttr.trim());
                if ((approachBearingAttr != null) && (dVal.Obj1)) { rv.ApproachBearing = dVal.Obj2; }

                vertexNodeList = StringOperations.SelectNodes(approachRegionNode, "vertex");
                if (vertexNodeList != null)
                {
                    for (i = 0; i < vertexNodeList.length; i++)
                    {
                        vertexNode = vertexNodeList[i];
                        Double latitude = 0.0;
                        Double longitude = 0.0;

                        String latitudeAttr = vertexNode.getAttribute("latitude");
                        dVal = Validation.ValidateDoubleString(latitudeAttr.trim());
                        if ((latitudeAttr != null) && (dVal.Obj1)) { latitude = dVal.Obj2; }

                        String longitudeAttr = vertexNode.getAttribute("longitude");
                        dVal = Validation.ValidateDoubleString(longitudeAttr.trim());
                        if ((longitudeAttr != null) && (dVal.Obj1)) { longitude = dVal.Obj2; }

                        rv.ApproachRegionCoords.Items.add(new GPSLocation(latitude, longitude));
                    }
                }
            }
        }
        return rv;
    }

    public static PSATopoApproach ParseByteArray(Byte[] src) { return PSATopoApproach.ParseByteArray(src, null); }
    /**
     * Reads the fields in the order ToByteArray writes them, shrinking bList from the front as it
     * goes. Any exception, including the explicit length checks, is logged when log is non-null
     * and turns the result into null. Bytes left after the last field are ignored.
     */
    public static PSATopoApproach ParseByteArray(Byte[] src, Logger log) {
        PSATopoApproach rv = new PSATopoApproach();
        try
        {
            short nameLen;
            GPSLocation location;
            PSATopoLaneCollection lanes;
            PSATopoSignalGroupCollection signalGroups;
            VertexList2d stopLineRegion, approachRegion;
            GPSPath stopLineRegionCoords, approachRegionCoords;
            Byte[] nBytesNeeded;

            ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
            if (bList.size() < 4) { throw new Exception("not long enough to include the ID"); }

            // Example: leading bytes 07 00 00 00 decode to ID 7, since the order is little-endian.
            rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            if (bList.size() < 2) { throw new Exception("not long enough to include the region's name length"); }
            nameLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
            bList.subList(0, 2).clear();

            // A negative length, as from a name longer than 32767 bytes, passes this check but
            // makes subList throw, which the catch turns into null.
            if (bList.size() < nameLen) { throw new Exception("not long enough to include the region's name - len=" + nameLen); }
            rv.Name = new String(ArrayUtils.toPrimitive(bList.subList(0, nameLen).toArray(new Byte[nameLen])), "UTF-8");
            bList.subList(0, nameLen).clear();

            if (bList.size() < 8) { throw new Exception("not long enough to include the stop line bearing"); }
            rv.StopLineBearing = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            if (bList.size() < 8) { throw new Exception("not long enough to include the approach bearing"); }
            rv.ApproachBearing = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            // Each member parser gets all remaining bytes and does not report how many it used, so
            // the parsed value is re-encoded with ToByteArray and that many bytes are dropped.
            // This needs each member's encoding to keep the same length through a round trip.
            location = GPSLocation.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (location == null) { throw new Exception("failed to parse the location"); }
            rv.ReferencePosition.CopyFrom(location);

            nBytesNeeded = location.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the location"); }
            bList.subList(0, nBytesNeeded.length).clear();

            lanes = PSATopoLaneCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (lanes == null) { throw new Exception("failed to parse the lanes"); }
            rv.Lanes.CopyFrom(lanes);

            nBytesNeeded = lanes.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the lanes"); }
            bList.subList(0, nBytesNeeded.length).clear();

            signalGroups = PSATopoSignalGroupCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (signalGroups == null) { throw new Exception("failed to parse the signal groups"); }
            rv.SignalGroups.CopyFrom(signalGroups);

            nBytesNeeded = signalGroups.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the signal groups"); }
            bList.subList(0, nBytesNeeded.length).clear();

            stopLineRegion = VertexList2d.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (stopLineRegion == null) { throw new Exception("failed to parse the stop line region"); }
            rv.StopLineRegion.CopyFrom(stopLineRegion);

            nBytesNeeded = stopLineRegion.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the stop line region"); }
            bList.subList(0, nBytesNeeded.length).clear();

            approachRegion = VertexList2d.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (approachRegion == null) { throw new Exception("failed to parse the approach region"); }
            rv.ApproachRegion.CopyFrom(approachRegion);

            nBytesNeeded = approachRegion.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the approach region"); }
            bList.subList(0, nBytesNeeded.length).clear();

            stopLineRegionCoords = GPSPath.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (stopLineRegionCoords == null) { throw new Exception("failed to parse the stop line region coords"); }
            rv.StopLineRegionCoords.CopyFrom(stopLineRegionCoords);

            nBytesNeeded = stopLineRegionCoords.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the stop line region coords"); }
            bList.subList(0, nBytesNeeded.length).clear();

            approachRegionCoords = GPSPath.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (approachRegionCoords == null) { throw new Exception("failed to parse the approach region coords"); }
            rv.ApproachRegionCoords.CopyFrom(approachRegionCoords);

            nBytesNeeded = approachRegionCoords.ToByteArray();
            if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the approach region coords"); }
            bList.subList(0, nBytesNeeded.length).clear();
        }
        catch (Exception er)
        {
            String s = ((er == null) || (er.getMessage() == null)) ? "null" : er.getMessage();
            if (log != null) { log.Print("ERROR in PSATopoApproach::ParseByteArray() -- " + s); }
            rv = null;
        }
        return rv;
    }

    /**
     * Converts each exact PSATopoComputedLane into a reference lane, then files every reference
     * lane under its signal group, creating any group that does not exist yet.
     */
    public void ReplaceComputedLanes(GPSLocation location)
    {
        ArrayList<PSATopoReferenceLane> referenceLanes = new ArrayList<>();
        PSATopoReferenceLane referenceLane;

        // All generation happens before any replacement, so every computed lane is resolved
        // against the original lane set, and the map is not modified while it is being iterated.
        for (PSATopoLane lane : this.Lanes.Items.values())
        {
            if (lane.getClass().equals(PSATopoComputedLane.class))
            {
                referenceLane = ((PSATopoComputedLane) lane).GenerateReferenceLane(this.Lanes, location);
                // A computed lane that yields null stays in Lanes unchanged.
                if (referenceLane != null) { referenceLanes.add(referenceLane); }
            }
        }

        for (PSATopoReferenceLane lane : referenceLanes)
        {
            // The generated lane replaces the entry keyed by its LaneNumber, so that number must
            // match the computed lane's key for the computed lane to be removed.
            this.Lanes.Items.remove(Integer.valueOf(lane.LaneNumber));
            this.Lanes.Add(lane);
        }

        // Runs over all reference lanes, not only the newly generated ones; each is added to the
        // group whose ID equals its SignalGroup field.
        for (PSATopoLane cLane : this.Lanes.Items.values())
        {
            if (cLane.getClass().equals(PSATopoReferenceLane.class))
            {
                PSATopoReferenceLane cReferenceLane = (PSATopoReferenceLane) cLane;
                int groupNum = cReferenceLane.SignalGroup;
                if (this.SignalGroups.Items.containsKey(groupNum)) { this.SignalGroups.Items.get(groupNum).Lanes.Add(cReferenceLane); }
                else
                {
                    PSATopoSignalGroup nSignalGroup = new PSATopoSignalGroup();
                    nSignalGroup.ID = groupNum;
                    nSignalGroup.Lanes.Add(cReferenceLane);
                    this.SignalGroups.Add(nSignalGroup);
                }
            }
        }
    }
}
