/*
 * Holds one record made of a region name, Group and SCNr numbers, two street names, an
 * intersection type, a verification status and a GPS location, and converts it to and from bytes,
 * JSON and XML. ToByteArray writes a little-endian binary layout that ParseByteArray reads back in
 * the same field order. ParseByteArray consumes bytes from the front of a working list, so the
 * record can sit ahead of other data in a larger buffer. CopyFrom resets the record before
 * copying, while Update overwrites without resetting. The Location object is created once per
 * instance, and the methods here copy into it or clear it rather than replacing it.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAIntersectionInfo {

    //#region Enums
    public enum PSAVerificationStatus {
        /**
         * Constant order sets the ordinal that ToByteArray writes as one byte and ParseByteArray
         * maps back through values(), so reordering or inserting constants changes the meaning of
         * stored bytes.
         */
        Unverified,
        Pending,
        Verified,
        FreeRunning,
        Count,
        Unknown
    }
    //#endregion

    //#region Instance Variables
    public String Region = "";
    public int Group = 0;            // Group Number
    public int SCNr = 0;             // SCN Number
    public String OnStreet = "";
    public String AtStreet = "";
    public PSACoverageInfoRequest.IntersectionTypes IntersectionType = PSACoverageInfoRequest.IntersectionTypes.Unknown;
    public PSAVerificationStatus VerificationStatus = PSAVerificationStatus.Unknown;
    /**
     * Allocated with the instance so CopyFrom, Clear and Update can work on it in place without a
     * null check.
     */
    public GPSLocation Location = new GPSLocation();
    //#endregion

    //#region Constructors
    public PSAIntersectionInfo() {
    }

    public PSAIntersectionInfo(PSAIntersectionInfo src) {
        CopyFrom(src);
    }
    //#endregion

    //#region Methods
    public void CopyFrom(PSAIntersectionInfo src)
    {
        // Resetting first means a null src leaves this object at its defaults instead of keeping
        // its old values.
        Clear();

        if(src != null) {
            this.Region = src.Region;
            this.Group = src.Group;
            this.SCNr = src.SCNr;
            this.OnStreet = src.OnStreet;
            this.AtStreet = src.AtStreet;
            this.IntersectionType = src.IntersectionType;
            this.VerificationStatus = src.VerificationStatus;

            // Copies into the existing Location, so any outside reference to this instance's
            // Location stays attached to it.
            this.Location.CopyFrom(src.Location);
        }

        return;
    }

    public void Clear(){
        Clear(true);
    }

    /**
     * The complete flag is passed only to Location.Clear; every other field is reset to its
     * default whatever its value.
     */
    public void Clear(boolean complete) {
        this.Region = "";
        this.Group = 0;
        this.SCNr = 0;
        this.OnStreet = "";
        this.AtStreet = "";
        this.IntersectionType = PSACoverageInfoRequest.IntersectionTypes.Unknown;
        this.VerificationStatus = PSAVerificationStatus.Unknown;

        this.Location.Clear(complete);

        return;
    }

    /**
     * Layout in order: Region, Group, SCNr, OnStreet, AtStreet, type byte, status byte, location
     * bytes; each string is a 2-byte little-endian byte count followed by its UTF-8 bytes, and
     * each number is 4 bytes little-endian.
     */
    public Byte[] ToByteArray() {
        ArrayList<Byte> rv = new ArrayList<Byte>();

        try{
            Byte[] rName = ArrayUtils.toObject(this.Region.getBytes("UTF-8"));
            // The prefix counts UTF-8 bytes, not characters; a Region of "A1" gives 02 00 then its
            // two bytes, and a two-byte character counts as 2.
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) rName.length).array())));
            rv.addAll(Arrays.asList(rName));

            // Little-endian, so a Group of 5 is written as 05 00 00 00.
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.Group).array())));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.SCNr).array())));

            Byte[] osName = ArrayUtils.toObject(this.OnStreet.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) osName.length).array())));
            rv.addAll(Arrays.asList(osName));

            Byte[] asName = ArrayUtils.toObject(this.AtStreet.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) asName.length).array())));
            rv.addAll(Arrays.asList(asName));

            // Only the ordinal is stored, so the byte is valid only while both enums keep their
            // constant order.
            rv.add((byte) this.IntersectionType.ordinal());
            rv.add((byte) this.VerificationStatus.ordinal());

            // GPS Location //
            rv.addAll(Arrays.asList(this.Location.ToByteArray()));
        }catch (Exception ex) {
        }

        // If any step throws, the catch ends encoding early and this returns only the bytes
        // appended before the failure.
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * Strings are JSON-escaped, enums are written by name, and the Location's own JSON object is
     * embedded as the value of "Location".
     */
    public String ToJSONString() {
        // {"Region":"","Group":0,"SCNr":0,"OnStreet":"","AtStreet":"","IntersectionType":"","VerificationStatus":"","Location":{}}

        String s = "\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
        String s1 = ",\"Group\":" + Group;
        String s2 = ",\"SCNr\":" + SCNr;
        String s3 = ",\"OnStreet\":\"" + StringEscapeUtils.escapeJson(OnStreet) + "\"";
        String s4 = ",\"AtStreet\":\"" + StringEscapeUtils.escapeJson(AtStreet) + "\"";
        String s5 = ",\"IntersectionType\":\"" + IntersectionType.name() + "\"";
        String s6 = ",\"VerificationStatus\":\"" + VerificationStatus.name() + "\"";
        String s7 = ",\"Location\":" + Location.ToJSONString();

        return "{" + s + s1 + s2 + s3 + s4 + s5 + s6 + s7 + "}";
    }

    public String ToXMLString() {
        return ToXMLString(true, "");
    }

    public String ToXMLString(Boolean includeHeader) {
        return ToXMLString(includeHeader, "");
    }

    public String ToXMLString(String prefix) {
        return ToXMLString(true, prefix);
    }

    /**
     * With includeHeader the fields are wrapped in an element named after the runtime class; child
     * lines are indented one step deeper than prefix, and without the header the output starts
     * with a newline.
     */
    public String ToXMLString(Boolean includeHeader,String prefix) {
        String p2 = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();

        if(includeHeader) sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");

        sb.append("\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
        sb.append("\n" + p2 + "<Group>" + Group + "</Group>");
        sb.append("\n" + p2 + "<SCNr>" + SCNr + "</SCNr>");
        sb.append("\n" + p2 + "<OnStreet>" + StringEscapeUtils.escapeXml10(OnStreet) + "</OnStreet>");
        sb.append("\n" + p2 + "<AtStreet>" + StringEscapeUtils.escapeXml10(AtStreet) + "</AtStreet>");
        sb.append("\n" + p2 + "<IntersectionType>" + IntersectionType.name() + "</IntersectionType>");
        sb.append("\n" + p2 + "<VerificationStatus>" + VerificationStatus.name() + "</VerificationStatus>");
        // Location renders its own element, tagged "Location", at the child indentation.
        sb.append("\n" + Location.ToXMLString("Location", p2 ));

        if(includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");

        return sb.toString();
    }

    /**
     * Unlike CopyFrom, nothing is reset first, and a null src leaves every field untouched.
     */
    public void Update(PSAIntersectionInfo src) {
        if (src != null) {
            this.Region = src.Region;
            this.Group = src.Group;
            this.SCNr = src.SCNr;
            this.OnStreet = src.OnStreet;
            this.AtStreet = src.AtStreet;
            this.IntersectionType = src.IntersectionType;
            this.VerificationStatus = src.VerificationStatus;

            this.Location.Update(src.Location);
        }

        return;
    }

    //#region Static Methods
    static public PSAIntersectionInfo ParseByteArray(Byte[] src) {
        return ParseByteArray(src, null);
    }

    /**
     * Returns null on any failure, including a buffer too short for a field, after logging when
     * log is given; trailing bytes past the location are ignored.
     */
    static public PSAIntersectionInfo ParseByteArray(Byte[] src, Logger log) {
        PSAIntersectionInfo rv = new PSAIntersectionInfo();
        // A working copy whose front is removed after each field, so every read starts at index 0.
        ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

        try
        {
            if (bList.size() < 2) throw new Exception("not long enough to include the length of name");

            // Reads the 2-byte little-endian Region length; a count above 32767 comes out negative
            // and makes the subList calls below throw, which the catch turns into null.
            short nameLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            if (bList.size() < nameLength) throw new Exception("not long enough to include the region's name - len=" + nameLength);
            rv.Region = new String(ArrayUtils.toPrimitive(bList.subList(0, nameLength).toArray(new Byte[nameLength])), "UTF-8");
            bList.subList(0, nameLength).clear();

            if (bList.size() < 4) throw new Exception("not long enough to include the Group");
            rv.Group = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            if (bList.size() < 4) throw new Exception("not long enough to include the SCNr");
            rv.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            if (bList.size() < 2) throw new Exception("not long enough to include the region's name length");
            short onStreetLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            if (bList.size() < onStreetLength) throw new Exception("not long enough to include the region's name - len=" + onStreetLength);
            rv.OnStreet = new String(ArrayUtils.toPrimitive(bList.subList(0, onStreetLength).toArray(new Byte[onStreetLength])), "UTF-8");
            bList.subList(0, onStreetLength).clear();

            if (bList.size() < 2) throw new Exception("not long enough to include the length of AtStreet");
            short atStreetLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            if (bList.size() < atStreetLength) throw new Exception("not long enough to include the AtStreet's name - len=" + atStreetLength);
            rv.AtStreet = new String(ArrayUtils.toPrimitive(bList.subList(0, atStreetLength).toArray(new Byte[atStreetLength])), "UTF-8");
            bList.subList(0, atStreetLength).clear();

            if (bList.size() < 1) throw new Exception("not long enough to include the Intersection Type");
            // The mask turns the signed byte into 0 to 255; a value beyond the enum's last
            // constant throws an index exception, caught as a parse failure.
            rv.IntersectionType = PSACoverageInfoRequest.IntersectionTypes.values()[bList.get(0) & 0xff];
            bList.remove(0);

            if (bList.size() < 1) throw new Exception("not long enough to include the Verification Status");
            rv.VerificationStatus = PSAVerificationStatus.values()[bList.get(0) & 0xff];
            bList.remove(0);

            // GPSLocation parses from the remaining bytes, which it is given without any size.
            GPSLocation location = GPSLocation.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
            if (location == null) throw new Exception("failed to parse the gps location");
            rv.Location.CopyFrom(location);
            // Re-encoding the parsed location gives the number of bytes it took, so ToByteArray
            // and GPSLocation parsing must stay in step for the bytes after it to line up.
            Byte[] nBytesNeeded = location.ToByteArray();
            if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for the gps location");
            bList.subList(0, nBytesNeeded.length).clear();
        }
        catch (Exception ex)
        {
            String s = (ex == null || ex.getMessage() == null ? "null" : ex.getMessage());

            if (log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);

            // A partly filled record is discarded rather than returned.
            rv = null;
        }

        return rv;
    }

    /**
     * Returns null only for a null element; each field is taken from the first matching child, and
     * a missing child leaves that field at its default.
     */
    static public PSAIntersectionInfo ParseXML(Element src) {
        PSAIntersectionInfo rv = null;

        if (src == null) {
            rv = null;
        }
        else{
            rv = new PSAIntersectionInfo();

            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();

            Element regionNode = null;
            Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
            if(regionNodeList != null && regionNodeList.length != 0) { regionNode = regionNodeList[0]; }
            if(regionNode != null) {
                rv.Region = regionNode.getTextContent().trim();
            }

            Element groupNode = null;
            Element[] groupNodeList = StringOperations.SelectNodes(src, "Group");
            if(groupNodeList != null && groupNodeList.length != 0) { groupNode = groupNodeList[0]; }
            if(groupNode != null) {
                // Group is set only when the text validates as an integer, so "abc" leaves it at
                // 0.
                iVal = Validation.ValidateIntegerString(groupNode.getTextContent().trim());
                if(iVal.Obj1) rv.Group = iVal.Obj2;
            }

            Element scNrNode = null;
            Element[] scNrNodeList = StringOperations.SelectNodes(src, "SCNr");
            if(scNrNodeList != null && scNrNodeList.length != 0) { scNrNode = scNrNodeList[0];  }
            if(scNrNode != null) {
                iVal = Validation.ValidateIntegerString(scNrNode.getTextContent().trim());
                if(iVal.Obj1) rv.SCNr = iVal.Obj2;
            }

            Element onStreetNode = null;
            Element[] onStreetNodeList = StringOperations.SelectNodes(src, "OnStreet");
            if(onStreetNodeList != null && onStreetNodeList.length != 0) { onStreetNode = onStreetNodeList[0]; }
            if(onStreetNode != null) {
                rv.OnStreet = onStreetNode.getTextContent().trim();
            }

            Element atStreetNode = null;
            Element[] atStreetNodeList = StringOperations.SelectNodes(src, "AtStreet");
            if(atStreetNodeList != null && atStreetNodeList.length != 0) { atStreetNode = atStreetNodeList[0]; }
            if(atStreetNode != null) {
                rv.AtStreet = atStreetNode.getTextContent().trim();
            }

            Element intersectionTypeNode = null;
            Element[] intersectionTypeNodeList = StringOperations.SelectNodes(src, "IntersectionType");
            if(intersectionTypeNodeList != null && intersectionTypeNodeList.length != 0) { intersectionTypeNode = intersectionTypeNodeList[0]; }
            if(intersectionTypeNode != null) {
                // Type and status text go through the parsers of the request classes rather than
                // valueOf.
                rv.IntersectionType = PSACoverageInfoRequest.ParseIntersectionType(intersectionTypeNode.getTextContent().trim());
            }

            Element verificationStatusNode = null;
            Element[] verificationStatusNodeList = StringOperations.SelectNodes(src, "VerificationStatus");
            if(verificationStatusNodeList != null && verificationStatusNodeList.length != 0) { verificationStatusNode = verificationStatusNodeList[0]; }
            if(verificationStatusNode != null) {
                rv.VerificationStatus = PSASetStatusRequest.ParseVerificationStatus(verificationStatusNode.getTextContent().trim());
            }

            Element locationNode = null;
            Element[] locationNodeList = StringOperations.SelectNodes(src, "Location");
            if(locationNodeList != null && locationNodeList.length != 0) { locationNode = locationNodeList[0]; }
            if(locationNode != null) {
                // The parsed location is copied into the existing Location instead of replacing
                // it.
                rv.Location.CopyFrom(GPSLocation.ParseXML(locationNode));
            }
        }

        return rv;
    }
    //#endregion
    //#endregion
}
