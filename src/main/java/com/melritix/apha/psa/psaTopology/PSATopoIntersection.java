/*
 * Models one intersection's topology: an ID, an absolute-offsets flag, a lane width, two street
 * names, a collection of approaches and a reference position. It converts that state to and from a
 * little-endian binary layout, writes JSON and XML, and reads XML. The ID, flag, width and names
 * are handled in this class, while the approaches and reference position serialize and parse
 * themselves. After reading XML it runs fixed passes over the lanes: reference lane paths first,
 * then computed lane replacement, then stop lines, then stop-line regions.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSATopoIntersection
{
    /**
     * Element name used as the opening and closing tag in ToXMLString.
     */
    public static String DefaultXMLHeader      = "intersection";
    /**
     * Initial LaneWidth for newly built objects; Clear sets LaneWidth to 0.0 instead.
     */
    public static Double DefaultLaneWidth      = 3.00;

    public int                       ID                 = 0;
    public Boolean                   AbsoluteOffsets    = false;
    public Double                    LaneWidth          = DefaultLaneWidth;
    public String                     OnStreet           = "";
    public String                     AtStreet            = "";
    public PSATopoApproachCollection Approaches         = new PSATopoApproachCollection();
    public PSATopoReferencePosition  ReferencePosition  = new PSATopoReferencePosition();

    public PSATopoIntersection () { }
    public PSATopoIntersection (PSATopoIntersection src) { CopyFrom(src); }
    /**
     * Clear runs first, so a null source leaves this object cleared. The approaches and reference
     * position are filled through their own CopyFrom rather than by sharing the source's
     * instances.
     */
    public void CopyFrom (PSATopoIntersection src)
    {
        Clear();
        if (src != null)
        {
            ID                 = src.ID;
            AbsoluteOffsets    = src.AbsoluteOffsets;
            LaneWidth          = src.LaneWidth;
            OnStreet           = src.OnStreet;
            AtStreet            = src.AtStreet;
            Approaches.CopyFrom(src.Approaches);
            ReferencePosition.CopyFrom(src.ReferencePosition);
        }
    }
    public void             Clear               () { Clear(true); }
    /**
     * Clear leaves OnStreet and AtStreet untouched; CopyFrom sets them itself. The flag is passed
     * on only to the reference position.
     */
    public void             Clear               (Boolean complete)
    {
        ID                 = 0;
        AbsoluteOffsets    = false;
        LaneWidth          = 0.0;
        Approaches.Clear();
        ReferencePosition.Clear(complete);
    }

    public int GetKey () { return ID; }
    /**
     * Only a positive ID counts as valid, so a freshly built or cleared object (ID 0) is invalid.
     */
    public Boolean IsValid () { return ((ID <= 0) ? false : true); }

    /**
     * Layout in order: 4-byte ID, 1 flag byte, 8-byte lane width, a 2-byte length plus the UTF-8
     * bytes of each street name, then the approach bytes and the reference position bytes.
     * ParseByteArray reads the same sequence. For example, ID 7 is written as 07 00 00 00.
     */
    public Byte[] ToByteArray ()
    {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        try
        {
            // get the bytes for the ID, absolute offsets and lane width
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN).putInt          (ID                 ).array())));
            // The flag becomes a single byte, 1 for true and 0 for false.
            rv.add   (Byte.valueOf((byte) (AbsoluteOffsets.booleanValue() ? 1 : 0)));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8)
                    .order(ByteOrder.LITTLE_ENDIAN).putDouble       (LaneWidth          ).array())));

            // get the bytes for the OnStreet
            Byte[] osName = ArrayUtils.toObject(OnStreet.getBytes("UTF-8"));
            // The length prefix counts UTF-8 bytes, not characters, so a name with accented
            // letters takes more bytes than it has characters.
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2)
                    .order(ImportStatusObject.DefaultByteOrder).putShort((short)osName.length).array())));
            rv.addAll(Arrays.asList(osName));

            // get the bytes for the AtStreet
            Byte[] asName = ArrayUtils.toObject(AtStreet.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2)
                    .order(ImportStatusObject.DefaultByteOrder).putShort((short)asName.length).array())));
            rv.addAll(Arrays.asList(asName));

            // get the approaches
            rv.addAll(Arrays.asList(Approaches.ToByteArray()));

            // get the reference position
            rv.addAll(Arrays.asList(ReferencePosition.ToByteArray()));
        }
        catch (Exception e) { }

        // If any step throws, the exception is dropped and whatever was gathered so far is
        // returned.
        return rv.toArray(new Byte[rv.size()]);
    }
    /**
     * Produces one JSON object. The flag is written as the string "yes" or "no", and the lane
     * width is written through Double's default text form, such as 3.0. Street names are
     * JSON-escaped, and the nested objects are produced by the approaches and reference position.
     */
    public String ToJSONString (Boolean groupBySignal)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"ID\":"               + ID                                                     );
        sb.append(",\"AbsoluteOffsets\":\"" + (AbsoluteOffsets.booleanValue() ? "yes" : "no") + "\"");
        sb.append(",\"LaneWidth\":"       + LaneWidth                                              );
        sb.append(",\"OnStreet\":\""      + StringEscapeUtils.escapeJson(OnStreet) + "\"");
        sb.append(",\"AtStreet\":\""       + StringEscapeUtils.escapeJson(AtStreet) + "\"");
        sb.append(",\"Approaches\":"      +  Approaches.ToJSONString(groupBySignal)                           );
        sb.append(",\"ReferencePosition\":"+ ReferencePosition.ToJSONString()                      );
        sb.append("}");

        return sb.toString();
    }
    /**
     * Produces just the ID, for example {"ID":12}.
     */
    public String ToCondensedJSONString (Boolean groupBySignal)
    {
        String s = "";
        s += "\"ID\":" + ID;
        return "{" + s + "}";
    }

    public String ToXMLString ()              { return ToXMLString(true,  false, ""); }
    public String ToXMLString (Boolean includeHeader) { return ToXMLString(includeHeader, false, ""); }
    public String ToXMLString (String prefix) { return ToXMLString(true,  false, prefix); }
    /**
     * The overloads default to a header, no signal grouping and an empty prefix. Children are
     * indented one step deeper than the prefix. Without the header the result begins with a
     * newline, and no element wraps the two child blocks.
     */
    public String ToXMLString (Boolean includeHeader, Boolean groupBySignal, String prefix)
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();

        String attStr = GetAttributeString();
        if (attStr.length() > 0) attStr = " " + attStr;

        if (includeHeader)
            sb.append(prefix + "<" + DefaultXMLHeader + attStr + ">");

        sb.append("\n" + Approaches.ToXMLString         (true, groupBySignal,p2)      );
        sb.append("\n" + ReferencePosition.ToXMLString  (true, p2)      );

        if (includeHeader)
            sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">");

        return sb.toString();
    }
    /**
     * Builds the attribute text used in the opening tag. The flag is written as true/false and the
     * names are XML-escaped. For example, ID 5, no offsets, width 3.0 and "Main" give id="5"
     * absoluteOffsets="false" laneWidth="3.0" onStreet="Main" atStreet="".
     */
    public String GetAttributeString ()
    {
        String s = "id=\""              + ID              + "\"";
        s += " absoluteOffsets=\""      + AbsoluteOffsets + "\"";           // boolean
        s += " laneWidth=\""            + LaneWidth       + "\"";           // double
        s += " onStreet=\""             + StringEscapeUtils.escapeXml10(OnStreet) + "\"";
        s += " atStreet=\""             + StringEscapeUtils.escapeXml10(AtStreet) + "\"";
        return s;
    }
    /**
     * Joins every approach's dark overlap numbers and sorts them ascending. Duplicates are kept:
     * approaches giving [3,1] and [2,3] yield [1,2,3,3].
     */
    public Integer[] GetDarkOverlaps ()
    {
        ArrayList<Integer> rv = new ArrayList<Integer>();
        for (PSATopoApproachObject cApproach : Approaches.Items.values())
        {
            ArrayList<Integer> dOvls = new ArrayList<Integer>(Arrays.asList(cApproach.Approach.GetDarkOverlaps()));
            rv.addAll(dOvls); }
        Collections.sort(rv);
        return rv.toArray(new Integer[rv.size()]);
    }
    /**
     * Returns the first lane with this number whose class is exactly PSATopoReferenceLane, or null
     * when no approach has one. Subclasses do not match, because the check compares classes with
     * ==.
     */
    public PSATopoReferenceLane     GetTopoReferenceLane (int laneNr)
    {
        PSATopoReferenceLane rv = null;
        for (PSATopoApproachObject approachObj : Approaches.Items.values())
        {
            PSATopoLaneCollection topoLanes = approachObj.Approach.Lanes;
            if (topoLanes.Items.containsKey(laneNr) && topoLanes.Items.get(laneNr).getClass() == PSATopoReferenceLane.class)
            {
                rv = (PSATopoReferenceLane) topoLanes.Items.get(laneNr);
                break;
            }
        }
        return rv;
    }
    /**
     * Overload without a logger, so parse errors go unreported.
     */
    public static PSATopoIntersection ParseByteArray (Byte[] src) { return ParseByteArray(src, (Logger) null); }
    /**
     * Reads the layout written by ToByteArray. Each section first checks that enough bytes remain,
     * then strips what it read from the front of bList. Any failure, including one thrown by the
     * nested parsers, is logged when a logger is given and turns the result into null.
     */
    public static PSATopoIntersection ParseByteArray (Byte[] src, Logger log)
    {
        PSATopoIntersection rv = new PSATopoIntersection();

        try
        {
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

            // **************************** PARSE THE ID ************************************
            if (bList.size() < 4)
                throw new Exception("not long enough to include the ID");
            rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(
                    bList.subList(0, 4).toArray(new Byte[4]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            // ************************** PARSE THE ABSOLUTE OFFSETS ************************
            if (bList.size() < 1)
                throw new Exception("not long enough to include the absolute offset");
            // Masking with 0xff maps the byte to 0..255, so any nonzero byte means true and only 0
            // means false.
            rv.AbsoluteOffsets = ((((int)bList.get(0)) & 0xff) <= 0) ? false : true;
            bList.remove(bList.get(0));

            // ************************** PARSE THE LANE WIDTH ******************************
            if (bList.size() < 8)
                throw new Exception("not long enough to include the lane width");
            rv.LaneWidth = ByteBuffer.wrap(ArrayUtils.toPrimitive(
                    bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            // ************************** PARSE THE ON STREET LENGTH ************************
            if (bList.size() < 2)
                throw new Exception("not long enough to include the OnStreet's name length");
            short onStreetLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(
                    bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            // ************************** PARSE THE ON STREET NAME **************************
            if (bList.size() < onStreetLen)
                throw new Exception("not long enough to include the OnStreet's name - len=" + onStreetLen);
            rv.OnStreet = new String(ArrayUtils.toPrimitive(
                    bList.subList(0, onStreetLen).toArray(new Byte[onStreetLen])), "UTF-8");
            bList.subList(0, onStreetLen).clear();

            // ********************** PARSE THE AT STREET LENGTH ****************************
            if (bList.size() < 2)
                throw new Exception("not long enough to include the length of AtStreet");
            short atStreetLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(
                    bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            // ********************** PARSE THE AT STREET NAME ******************************
            if (bList.size() < atStreetLength)
                throw new Exception("not long enough to include the AtStreet's name - len=" + atStreetLength);
            rv.AtStreet = new String(ArrayUtils.toPrimitive(
                    bList.subList(0, atStreetLength).toArray(new Byte[atStreetLength])), "UTF-8");
            bList.subList(0, atStreetLength).clear();

            // ******************* PARSE THE APPROACHES **************************
            PSATopoApproachCollection    approaches = PSATopoApproachCollection.ParseByteArray   (bList.toArray(new Byte[bList.size()]), log);
            if (approaches == null)
                throw new Exception("failed to parse the approaches");
            rv.Approaches.CopyFrom(approaches);
            // The nested parser does not report how many bytes it consumed, so that count is taken
            // from the length of its re-serialized form. This relies on ToByteArray reproducing
            // exactly the bytes that were read.
            Byte[] nBytesNeeded = approaches.ToByteArray();
            if (bList.size() < nBytesNeeded.length)
                throw new Exception("not long enough to include the data for the approaches");
            bList.subList(0, nBytesNeeded.length).clear();

            // ******************* PARSE THE REFERENCE POSITION **************************
            PSATopoReferencePosition referencePosition = PSATopoReferencePosition.ParseByteArray   (bList.toArray(new Byte[bList.size()]), log);
            if (referencePosition == null)
                throw new Exception("failed to parse the reference position");
            rv.ReferencePosition.CopyFrom(referencePosition);
            nBytesNeeded = referencePosition.ToByteArray();
            if (bList.size() < nBytesNeeded.length)
                throw new Exception("not long enough to include the data for the reference position");
            bList.subList(0, nBytesNeeded.length).clear();

        } catch (Exception e) {
            // Guards against exceptions that carry no message, so the log line always has text.
            String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
            if (log != null) log.Print("ERROR in PSATopoIntersection::ParseByteArray() -- " + s);
            rv = null;
        }

        return rv;
    }
    /**
     * Returns null for a null element. Otherwise it fills a new object whose defaults stay in
     * place for anything missing or invalid: ID 0, flag false and width 3.0.
     */
    public static PSATopoIntersection ParseXML (Element src)
    {
        if (src != null)
        {
            Pair<Boolean,Integer> iVal  = new Pair<Boolean, Integer>();
            Pair<Boolean,Double>  dVal  = new Pair<Boolean, Double>();
            Pair<Boolean,Boolean> bVal  = new Pair<Boolean, Boolean>();
            iVal.Obj2 = 0;
            dVal.Obj2 = 0.0;
            bVal.Obj2 = false;

            PSATopoIntersection rv = new PSATopoIntersection();

            // get the ID
            String Attr = src.getAttribute("id");
            // DOM getAttribute gives an empty string for an absent attribute, so this test mostly
            // passes. The ID changes only when Validation reports the text as a valid integer.
            if (Attr != null)
            {
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if (iVal.Obj1.booleanValue()) rv.ID = iVal.Obj2.intValue();
            }

            // get the absolute offsets flag
            Attr = src.getAttribute("absoluteOffsets");
            if (Attr != null)
            {
                if (Attr != null)
                {
                    bVal = Validation.ValidateBooleanString(Attr.trim());
                    if (bVal.Obj1.booleanValue()) rv.AbsoluteOffsets = bVal.Obj2;
                }
            }

            // get the lane width
            Attr = src.getAttribute("laneWidth");
            if (Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if (dVal.Obj1.booleanValue()) rv.LaneWidth = dVal.Obj2;
            }

            // get the OnStreet
            Attr = src.getAttribute("onStreet");
            // Names are stored trimmed. A missing attribute yields an empty name.
            if (Attr != null)
                rv.OnStreet = Attr.trim();

            // get the AtStreet
            Attr = src.getAttribute("atStreet");
            if (Attr != null)
                rv.AtStreet = Attr.trim();

            // *************************** get the Approaches info **********************
            Element   ApproachesNode;
            Element[] ApproachesNodeList = StringOperations.SelectNodes(src, PSATopoApproachCollection.DefaultXMLHeader);
            // Only the first matching element is used. With none found, the empty approach
            // collection from the constructor stays.
            if ((ApproachesNodeList == null) || (ApproachesNodeList.length == 0)) ApproachesNode = null;
            else                                              ApproachesNode = ApproachesNodeList[0];
            if (ApproachesNode != null)                      rv.Approaches = PSATopoApproachCollection.ParseXML  (ApproachesNode);

            // *************************** get the Reference Position info **************
            Element   ReferencePositionNode;
            Element[] ReferencePositionNodeList = StringOperations.SelectNodes(src, PSATopoReferencePosition.DefaultXMLHeader);
            if ((ReferencePositionNodeList == null) || (ReferencePositionNodeList.length == 0)) ReferencePositionNode = null;
            else                                               ReferencePositionNode = ReferencePositionNodeList[0];
            // This replaces the reference position instance, so its Location must be set before
            // the lane passes below use it.
            if (ReferencePositionNode != null)                  rv.ReferencePosition = PSATopoReferencePosition.ParseXML (ReferencePositionNode);

            // Generate reference lanes paths first
            for (PSATopoApproachObject approachObj : rv.Approaches.Items.values()) {
                for (PSATopoLane lane : approachObj.Approach.Lanes.Items.values()) {
                    if (lane.getClass().equals(PSATopoReferenceLane.class)) {
                        ((PSATopoReferenceLane)lane).GeneratePathGPS(rv.ReferencePosition.Location);
                    }
                }
            }
            // Replace computed lanes
            for (PSATopoApproachObject approachObj : rv.Approaches.Items.values()) {
                // Runs once per approach with the same reference location.
                approachObj.Approach.ReplaceComputedLanes(rv.ReferencePosition.Location);
            }

            for (PSATopoApproachObject approach : rv.Approaches.Items.values()) {
                for (PSATopoLane lane : approach.Approach.Lanes.Items.values()) {
                    if (lane.getClass().equals(PSATopoReferenceLane.class)) {
                        // Only reference lanes that have an offset keyed 1 are touched. Their path
                        // is generated again, and that offset's location becomes the stop line
                        // position.
                        if(((PSATopoReferenceLane)lane).Offsets.Items.containsKey(1)){
                            ((PSATopoReferenceLane) lane).GeneratePathGPS(rv.ReferencePosition.Location);
                            ((PSATopoReferenceLane) lane).StopLinePosition.Location.CopyFrom(((PSATopoReferenceLane) lane).Offsets.Items.get(1).Location);
                        }
                    }
                }
            }
            for (PSATopoApproachObject approachObj : rv.Approaches.Items.values())
            {
                // Stop-line regions are updated last, after every stop line position above has
                // been set.
                if (approachObj.Approach != null) {
                    approachObj.Approach.UpdateStopLineRegion(rv.ReferencePosition.Location);
                }
            }

            return rv;
        }
        return null;
    }
}
