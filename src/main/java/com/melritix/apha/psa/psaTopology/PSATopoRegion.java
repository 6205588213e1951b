/*
 * Holds one region of intersections: its name, ID and code, a center location, a convex outline
 * and an intersection collection keyed by intersection ID. A region is built from a binary layout
 * by ParseByteArray, which reads the fields in the order ToByteArray writes them, or from XML by
 * ParseXML, which then rebuilds the outline from the intersections. Merge and ParseXML both end
 * with ReconstructRegionOutline, which overwrites Location and Outline from the intersections'
 * reference positions. ChooseLikelyApproach searches every approach of every intersection for the
 * nearest one that passes the steering test.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.psa.PSANextIntersectionRequest;
import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Triple;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.ConvexShape3d;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.graphics.VertexList3d;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSATopoRegion
{

    /**
     * Element name used both when writing XML and when ParseXML looks for the region node, so
     * changing it affects reading and writing alike.
     */
    public static String DefaultXMLHeader = "region";

    public String Region;
    public int ID;
    public String Code;

    public GPSLocation Location;
    public ConvexShape3d Outline;
    public PSATopoIntersectionCollection Intersections;

    public PSATopoRegion() {
        Region = "";
        ID = 0;
        Code = "";

        Location = new GPSLocation();
        Outline = new ConvexShape3d();
        Intersections= new PSATopoIntersectionCollection();
    }
    public PSATopoRegion(PSATopoRegion src)
    {
        this();
        CopyFrom(src);
    }

    /**
     * Clear runs first, so a null source leaves this region empty rather than unchanged; nested
     * objects are filled through their own CopyFrom, so this region keeps its existing Location,
     * Outline and Intersections instances.
     */
    public void CopyFrom(PSATopoRegion src)
    {
        Clear();
        if (src==null)
            return;
        Region = src.Region;
        ID = src.ID;
        Code = src.Code;

        Location.CopyFrom(src.Location);
        Outline.CopyFrom(src.Outline);
        Intersections.CopyFrom(src.Intersections);
    }

    public void Clear() {
        Clear(true);
    }
    /**
     * The scalar fields are reset either way; only the nested objects receive the complete flag.
     */
    public void Clear(Boolean complete) {
        Region = "";
        ID = 0;
        Code = "";

        Location.Clear(complete);
        Outline.Clear(complete);
        Intersections.Clear(complete);
    }

    /**
     * Only intersections are taken from src; its Region, ID, Code, Location and Outline are not,
     * and intersections found only in this region are kept. Matching is by intersection ID, so a
     * duplicate ID overwrites the existing entry in place, while new entries are copied so that
     * src's objects are not shared.
     */
    public void Merge(PSATopoRegion src)
    {
        if (src ==null)
            return;

        //add new intersections and update the existing ones
        for (PSATopoIntersection cIntersection : src.Intersections.Items.values()) {
            if (Intersections.Items.containsKey(cIntersection.ID))
                Intersections.Items.get(cIntersection.ID).CopyFrom(cIntersection);
            else
                Intersections.Items.put(cIntersection.ID, new PSATopoIntersection(cIntersection));
        }

        //finally, we need to recreate our outline
        ReconstructRegionOutline();
    }

    /**
     * Layout: a 2-byte name length, the UTF-8 name, a 4-byte little-endian ID, a 2-byte code
     * length, the UTF-8 code, then the Location, Outline and Intersections bytes. For example,
     * Region "Main" takes 2 + 4 bytes. Each length is cast to short, so it holds values up to
     * 32767 only. Any exception is swallowed, and the bytes gathered up to that point are
     * returned.
     */
    public Byte[] ToByteArray(){

        ArrayList<Byte> rv = new ArrayList<Byte>();

        try {
            Byte[] rName = ArrayUtils.toObject(Region.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)rName.length).array())));
            rv.addAll(Arrays.asList(rName));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ID).array())));

            Byte[] cName = ArrayUtils.toObject(Code.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)cName.length).array())));
            rv.addAll(Arrays.asList(cName));
            rv.addAll(Arrays.asList(Location.ToByteArray()));
            rv.addAll(Arrays.asList(Outline.ToByteArray()));
            rv.addAll(Arrays.asList(Intersections.ToByteArray()));
        }
        catch (Exception e) { }

        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * The length check against 1 tests whether anything follows the opening brace, which decides
     * whether a comma is needed. Location and Outline appear only when valid or non-empty.
     * Intersections is always written, as a quoted string that NumericSequence.GenerateSequence
     * builds from the intersection IDs.
     */
    public String ToJSONString(Boolean groupBySignal){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (Location.IsValid()){
            sb.append("\"Location\":" + Location.ToJSONString());
        }
        if (Outline.Vertices.Items.size() > 0){
            if (sb.length() > 1) sb.append(",");
            sb.append("\"Outline\":" + Outline.ToJSONString());
        }
        if (sb.length() > 1) sb.append(",");
        sb.append("\"Intersections\":\"" + NumericSequence.GenerateSequence(new ArrayList<Integer>(Intersections.Items.keySet()).toArray(new Integer[Intersections.Items.size()]), true).toString() + "\"");
        sb.append("}");
        return sb.toString();
    }
    public String ToXMLString() {
        return ToXMLString(true, false, "");
    }
    public String ToXMLString(Boolean includeHeader){
        return ToXMLString(includeHeader, false, "");
    }
    public String ToXMLString(String prefix){
        return ToXMLString(true, false, prefix);
    }

    /**
     * Children are indented one SkinnyIndentation deeper than prefix. With includeHeader false,
     * only the children are emitted, and the result starts with a newline. The outline is written
     * only when it has vertices, so ParseXML, which never reads it, loses nothing it would use.
     */
    public String ToXMLString(Boolean includeHeader, Boolean groupBySignal, String prefix){
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();

        String attStr = GetAttributeString();
        if (attStr.length() > 0) attStr = " " + attStr;

        if (includeHeader){
            sb.append(prefix + "<" + DefaultXMLHeader+ attStr + ">");
        }

        if (Location.IsValid()){
            sb.append("\n" + Location.ToXMLString(p2));
        }
        if (Outline.Vertices.Items.size() > 0) {
            sb.append("\n" + p2 + "<Outline>" + Outline.ToXMLString(false, p2) + "\n" + p2 + "</Outline>");
        }
        sb.append("\n" + Intersections.ToXMLString(true, groupBySignal, p2));

        if (includeHeader){
            sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">");
        }

        return sb.toString();
    }

    /**
     * Passed as both expansion arguments to ConstructOutline, in the units of the offsets that
     * GPSLocation.GetOffset returns.
     */
    public static Double DefaultOutlineExpansion = 500d;
    public void ReconstructRegionOutline() { ReconstructRegionOutline(DefaultOutlineExpansion, null); }
    public void ReconstructRegionOutline(Logger log) { ReconstructRegionOutline(DefaultOutlineExpansion, log); }
    public void ReconstructRegionOutline(Double expansion) { ReconstructRegionOutline(expansion, null); }
    /**
     * Vertices are gathered as (longitude, latitude) points. Location is set from their weighted
     * center. The plain center then serves as the origin of a local offset space, where the
     * outline is built before it is mapped back to longitude and latitude. When GetCenter returns
     * null, Outline is left as it was.
     */
    public void ReconstructRegionOutline(Double expansion, Logger log)
    {

        if (log != null) log.Print("Reconstructing Outlines...");

        ConvexShape3d tShape = new ConvexShape3d();
        for (PSATopoIntersection tIntersection : Intersections.Items.values())
        {
            // Intersections without a valid reference position are skipped, so they neither pull
            // the center nor add a vertex.
            if (tIntersection.ReferencePosition.Location.IsValid())
            {
                //add points using lat / lon so it is easier to build local tangent space
                Point3d nPoint = new Point3d(tIntersection.ReferencePosition.Location.Longitude, tIntersection.ReferencePosition.Location.Latitude, 0.0);
                tShape.Vertices.Items.add(nPoint);
            }
        }

        //get the weighted center of the intersections
        Point3d tCenter = tShape.GetWeightedCenter();
        // X carries longitude and Y carries latitude, so they are assigned crosswise here.
        if (tCenter != null) { Location.Longitude = tCenter.X; Location.Latitude = tCenter.Y; }

        //convert the tShape vertices to offsets in local tangent space
        tCenter = tShape.GetCenter();
        if (tCenter != null)
        {

            //create a new center -- but using lat lon as the x/y location
            GPSLocation _tCenter = new GPSLocation(tCenter.Y, tCenter.X);
            VertexList3d vList = new VertexList3d();

            for (Point3d cPoint : tShape.Vertices.Items)
            {
                //get the offset from the center
                Point3d nPoint = new Point3d(GPSLocation.GetOffset(_tCenter, new GPSLocation(cPoint.Y, cPoint.X)));
                vList.Items.add(nPoint);
            }

            //reconstruct the outline from the offsets
            Outline.CopyFrom(ConvexShape3d.ConstructOutline(vList, expansion, expansion, log));

            //convert the outline points back to lon/lat
            for (Point3d cPoint : Outline.Vertices.Items)
            {

                // Each vertex is rewritten in place from its offset to an absolute longitude and
                // latitude around the same center used to build the offsets.
                GPSLocation nPoint = _tCenter.Offset(cPoint.X, cPoint.Y);
                cPoint.X = nPoint.Longitude;
                cPoint.Y = nPoint.Latitude;
            }
        }

    }
    
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(GPSLocation position, Double bearing) {
        return ChooseLikelyApproach(position, bearing, (double)PSANextIntersectionRequest.DefaultMaxDistance, null);
    }
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(GPSLocation position, Double bearing, Logger log) {
        return ChooseLikelyApproach(position, bearing, (double)PSANextIntersectionRequest.DefaultMaxDistance, log);
    }
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(GPSLocation position, Double bearing, Double maxDistance) {
        return ChooseLikelyApproach(position, bearing, maxDistance, null);
    }

    /**
     * Returns null only for a null position. Otherwise it always returns a Triple, and when no
     * approach qualifies that Triple holds null, null and Double.MAX_VALUE, so callers must check
     * Obj1 and Obj2.
     */
    public Triple<PSATopoApproach, PSATopoIntersection, Double> ChooseLikelyApproach(GPSLocation position, Double bearing, Double maxDistance, Logger log) {
        Triple<PSATopoApproach, PSATopoIntersection, Double> nearestPlausibleApproach = null;
        if (position == null)
            return null;
        nearestPlausibleApproach = new Triple<PSATopoApproach, PSATopoIntersection, Double>(null, null, Double.MAX_VALUE);

        for (PSATopoIntersection cIntersection : Intersections.Items.values()) {

            for (PSATopoApproachObject cApproachObj : cIntersection.Approaches.Items.values()){

                // The steering test runs before any distance is computed, so implausible
                // approaches are never measured.
                if (cApproachObj.Approach.IsPlausibleBySteering(position, bearing, log)) {

                    Double cDist = cApproachObj.Approach.GetDistanceFromSample(position, log);
                    // The comparison is strict, so on equal distances the approach found first in
                    // map iteration order is kept.
                    if (cDist >= nearestPlausibleApproach.Obj3) continue;
                    // A maxDistance of zero or less disables the limit. With a limit of 100,
                    // candidates at 80, 40 and 120 give 40: 80 is taken first, 40 replaces it, and
                    // 120 fails the nearer check.
                    if ((maxDistance > 0) && (cDist > maxDistance)) continue; //if the threshold is set and the distance is greater than that threshold, then skip it

                    nearestPlausibleApproach.Set(cApproachObj.Approach, cIntersection, cDist);
                }
            }
        }
        return nearestPlausibleApproach;
    }

    public static PSATopoRegion ParseByteArray(Byte[] src) {
        return ParseByteArray(src, null);
    }

    /**
     * Bytes are consumed from the front of bList as each field is read; trailing bytes after the
     * intersections are ignored. Any failure is logged when a logger is given, and null is
     * returned.
     */
    public static PSATopoRegion ParseByteArray(Byte[] src, Logger log){
        PSATopoRegion rv = new PSATopoRegion();
        try {

            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

            if (bList.size() < 2) throw new Exception("not long enough to include the length of Region");
            // The 2-byte length is decoded as a little-endian short, as is the code length below.
            short regionLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            if (bList.size() < regionLength) throw new Exception("not long enough to include the region's name - len=" + regionLength);
            rv.Region = new String(ArrayUtils.toPrimitive(bList.subList(0, regionLength).toArray(new Byte[regionLength])), "UTF-8");
            bList.subList(0, regionLength).clear();

            if (bList.size() < 4) throw new Exception("not long enough to include the intersection id");
            rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            if (bList.size() < 2) throw new Exception("not long enough to include the length of Code");
            short codeLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            if (bList.size() < codeLength) throw new Exception("not long enough to include the code - len=" + codeLength);
            rv.Code = new String(ArrayUtils.toPrimitive(bList.subList(0, codeLength).toArray(new Byte[codeLength])), "UTF-8");
            bList.subList(0, codeLength).clear();

            GPSLocation location = GPSLocation.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (location == null) throw new Exception("failed to parse the GPS Location");
            rv.Location.CopyFrom(location);
            // The nested parsers do not report how many bytes they used, so the parsed object is
            // serialized again and that length is removed; this depends on ToByteArray yielding
            // the same byte count that was read.
            Byte[] nBytesNeeded = location.ToByteArray();
            if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for the GPS Location");
            bList.subList(0, nBytesNeeded.length).clear();

            ConvexShape3d outline = ConvexShape3d.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (outline == null) throw new Exception("failed to parse the outline");
            rv.Outline.CopyFrom(outline);
            nBytesNeeded = outline.ToByteArray();
            if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for the outline");
            bList.subList(0, nBytesNeeded.length).clear();

            PSATopoIntersectionCollection intersections = PSATopoIntersectionCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (intersections == null) throw new Exception("failed to parse the intersections");
            rv.Intersections.CopyFrom(intersections);
            nBytesNeeded = intersections.ToByteArray();
            if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for the intersections");
            bList.subList(0, nBytesNeeded.length).clear();

        } catch (Exception e) {


            // Exceptions without a message are logged as the text "null".
            String s = e == null ? "null" : e.getMessage() == null ? "null" : e.getMessage();
            if (log != null) log.Print("ERROR in PSATopoRegion::ParseByteArray() -- " + s);

            rv = null;

        }
        return rv;
    }

    public static PSATopoRegion ParseXML(Element src) { return ParseXML(src, null); }
    /**
     * A non-null src always yields a region, even when neither node is found. Only the first
     * region node and the first intersections node that SelectNodes returns are used. Outline is
     * never read from XML; it is always rebuilt, which also replaces the parsed Location with the
     * intersections' weighted center whenever one exists.
     */
    public static PSATopoRegion ParseXML(Element src, Logger log){
        PSATopoRegion rv = null;
        if (src == null) return rv;
        rv = new PSATopoRegion();

        Element[] regionNodeList = StringOperations.SelectNodes(src, DefaultXMLHeader);
        Element regionNode = regionNodeList != null && regionNodeList.length != 0 ? regionNodeList[0] : null;
        if (regionNode != null) {
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            iVal.Obj2 = 0;
            String nameAtt = regionNode.getAttribute("name");
            if (nameAtt != null) if (nameAtt != null) rv.Region = nameAtt;
            rv.Location.CopyFrom(GPSLocation.ParseXML(regionNode,log));
            String codeAtt = regionNode.getAttribute("code");
            if (codeAtt != null) if (codeAtt != null) rv.Code = codeAtt;
            String idAtt = regionNode.getAttribute("id");
            // The id is trimmed and applied only if it validates as an integer; otherwise ID stays
            // 0.
            if (idAtt != null) if (idAtt != null && (idAtt = idAtt.trim()) != null) {
                iVal = Validation.ValidateIntegerString(idAtt);
                if (iVal.Obj1) rv.ID = iVal.Obj2;
            }
        }

        Element[] IntersectionsNodeList= StringOperations.SelectNodes(src, PSATopoIntersectionCollection.DefaultXMLHeader);
        Element IntersectionsNode = IntersectionsNodeList != null && IntersectionsNodeList.length != 0 ? IntersectionsNodeList[0] : null;
        if (IntersectionsNode!= null) rv.Intersections.CopyFrom(PSATopoIntersectionCollection.ParseXML(IntersectionsNode, log));

        if (log != null) rv.ReconstructRegionOutline(log);
        else rv.ReconstructRegionOutline();

        return rv;
    }

    /**
     * Name and code are XML-escaped, and the location's attributes sit between them. ParseXML
     * reads back the name, code and id attributes written here.
     */
    public String GetAttributeString(){
        String rv = "";
        rv += "name=\"" + StringEscapeUtils.escapeXml10(Region) + "\"";
        rv += " " + Location.GetAttributeString();
        rv += " code=\"" + StringEscapeUtils.escapeXml10(Code) + "\"";
        rv += " id=\"" + ID + "\"";
        return rv;
    }
}
