/*
 * Holds one connection record made of an intersection number, a lane number, a maneuver and an
 * or-group flag. It converts the record to and from three forms: a fixed 10-byte little-endian
 * record, a self-closing XML element and a JSON object. Each format has a writer and a matching
 * static parser, and the parsers return null on failure rather than throwing. The XML and JSON
 * writers share maneuver names through the static ToXMLString(PSAManeuver), and ParseXML reads the
 * same lowercase names back.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoConnectionInfo {
    
    /**
     * The ordinal of each constant is its byte in the binary form (Straight 0 through UTurn 7,
     * Count 8, Unknown 9), so reordering or inserting constants changes that format.
     */
    public static enum PSAManeuver {
        Straight, 
        Right, 
        Left, 
        SlightLeft, 
        SlightRight, 
        SharpLeft, 
        SharpRight, 
        UTurn, 
        Count, 
        Unknown
    }

    public static String DefaultXMLHeader = "connectionInformation";

    public int Intersection = 0;
    public int Lane = 0;
    /**
     * A new object starts as Unknown, while Clear and CopyFrom set Straight.
     */
    public PSAManeuver Maneuver = PSAManeuver.Unknown;
    public Boolean OrGroup = false;
    
    public PSATopoConnectionInfo() {
        // nothing
    }
    
    public PSATopoConnectionInfo(PSATopoConnectionInfo src) {
        CopyFrom(src);
    }

    /**
     * Clears first, so a null src leaves the cleared state rather than the old values.
     */
    public void CopyFrom(PSATopoConnectionInfo src) {
        Clear();
        
        if(src != null) {
            Intersection = src.Intersection;
            Lane = src.Lane;
            Maneuver = src.Maneuver;
            OrGroup = src.OrGroup;
        }
    }

    public void Clear() {
        Clear(true);
    }

    public void Clear(Boolean complete) {
        Intersection = 0;
        Lane = 0;
        Maneuver = PSAManeuver.Straight;
        OrGroup = false;
    }
    
    /**
     * Produces exactly 10 bytes: two 4-byte little-endian ints, the Maneuver ordinal, then the
     * or-group byte. For example, Intersection 5, Lane 2, Left and OrGroup true give 05 00 00 00
     * 02 00 00 00 02 00.
     */
    public Byte[] ToByteArray() {
        ArrayList<Byte> rv = new ArrayList<>();
        
        // Intersection 4 bytes
        rv.addAll( Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Intersection).array() )) );

        // Lane 4 bytes
        rv.addAll( Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Lane).array() )) );

        // Maneuver 1 byte
        rv.add((byte)Maneuver.ordinal());
        
        // OrGroup 1 byte (0 = true, 1 = false)
        rv.add(OrGroup ? (byte)0 : (byte)1);
        
        return rv.toArray(new Byte[rv.size()]);
    }
        
    /**
     * Maneuver is written with its XML name and OrGroup as a JSON boolean, e.g.
     * {"Intersection":5,"Lane":2,"Maneuver":"left","OrGroup":true}.
     */
    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Intersection\":" + Intersection );
        sb.append(",\"Lane\":" + Lane );
        sb.append(",\"Maneuver\":\"" + ToXMLString(Maneuver ) + "\"" );
        sb.append("," + "\"OrGroup\":" + (OrGroup ? "true" : "false") );
        sb.append("}");
        
        return sb.toString();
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
     * Writes a single self-closing element such as prefix + <connectionInformation
     * intersection="5" lane="2" maneuver="left" orSG="0"/>. With includeHeader false the result is
     * an empty string.
     */
    public String ToXMLString(Boolean includeHeader, String prefix) {
        StringBuilder sb = new StringBuilder();
        
        String attStr = GetAttributeString();

        if(attStr.length() > 0)
            attStr = " " + attStr;
        
        if(includeHeader) {
            sb.append( prefix + "<" + DefaultXMLHeader + attStr + "/>" );
        }
        
        return sb.toString();
    }
    
    /**
     * orSG uses the same inverted encoding as the binary form: 0 means OrGroup is true and 1 means
     * false.
     */
    public String GetAttributeString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("intersection=\""+Intersection+"\"");
        sb.append(" lane=\""+Lane+"\"");
        sb.append(" maneuver=\""+ToXMLString(Maneuver)+"\"");
        sb.append(" orSG=\""+(OrGroup ? "0" : "1")+"\"");
        
        return sb.toString();
    }
    
    public static PSATopoConnectionInfo ParseByteArray(Byte[] src) {
        return ParseByteArray(src, null);
    }
    
    /**
     * Reads only the first 10 bytes and ignores anything after them, which lets the collection
     * parser pass its whole remaining buffer. Any exception, whether from a short buffer or a bad
     * maneuver byte, is caught, logged when log is non-null, and turned into a null result.
     */
    public static PSATopoConnectionInfo ParseByteArray(Byte[] src, Logger log) {
        PSATopoConnectionInfo rv = new PSATopoConnectionInfo();
        
        try {
            ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
            
            // Intersection 4 bytes
            if(bList.size() < 4)
                throw new Exception("not long enough to include the Intersection");
            // The bytes are read little-endian and then removed from the front, so each following
            // field starts at index 0.
            rv.Intersection = ByteBuffer.wrap( ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4])) ).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            // Lane 4 bytes
            if(bList.size() < 4)
                throw new Exception("not long enough to include the Lane");
            rv.Lane = ByteBuffer.wrap( ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4])) ).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            // Maneuver 1 byte
            if(bList.size() < 1)
                throw new Exception("not long enough to include the Maneuver");
            // The byte is masked to 0..255 before indexing, so any value above 9 throws
            // ArrayIndexOutOfBoundsException and the parse ends as null.
            rv.Maneuver = PSAManeuver.values()[(int)(bList.get(0) & 0xFF)];
            bList.remove(bList.get(0));

            // OrGroup 1 byte
            if(bList.size() < 1)
                throw new Exception("not long enough to include the OrGroup flag");
            // Byte compares as signed, so 0 and every byte from 0x80 to 0xFF give true, while 1 to
            // 0x7F give false.
            rv.OrGroup = bList.get(0) < 1;
            bList.remove(bList.get(0));
        } catch (Exception e) {
            String s = "null";
            if(e != null && e.getMessage() != null)
                s = e.getMessage();

            if(log != null)
                log.Print("ERROR in PSATopoConnectionInfo::ParseByteArray() -- " + s);

            rv = null;
        }
        
        return rv;
    }
    
    /**
     * Returns null only for a null element. A numeric field is set only when Validation accepts
     * its attribute, otherwise it keeps 0 or false.
     */
    public static PSATopoConnectionInfo ParseXML(Element src) {
        PSATopoConnectionInfo rv = null;
        Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
        iVal.Obj2 = 0;
        
        if(src == null)
            return rv;

        rv = new PSATopoConnectionInfo();

        String Attr = "";
                
        // intersection
        Attr = src.getAttribute("intersection");
        if( Attr != null ) {
            iVal = Validation.ValidateIntegerString(Attr.trim());
            if(iVal.Obj1 == true) {
                rv.Intersection = iVal.Obj2;
            }
        }
        
        // lane
        Attr = src.getAttribute("lane");
        if( Attr != null ) {
            iVal = Validation.ValidateIntegerString(Attr.trim());
            if(iVal.Obj1 == true) {
                rv.Lane = iVal.Obj2;
            }
        }
        
        // maneuver
        Attr = src.getAttribute("maneuver");
        if( Attr != null ) {
            // This match is case-sensitive and untrimmed, and recognises the names written by
            // ToXMLString. Any other name comes back as Unknown.
            switch(Attr) {
                case "straight" : rv.Maneuver = PSAManeuver.Straight; break;
                case "right" : rv.Maneuver = PSAManeuver.Right; break;
                case "left" : rv.Maneuver = PSAManeuver.Left; break;
                case "slight left" : rv.Maneuver = PSAManeuver.SlightLeft; break;
                case "slight right" : rv.Maneuver = PSAManeuver.SlightRight; break;
                case "sharp left" : rv.Maneuver = PSAManeuver.SharpLeft; break;
                case "sharp right" : rv.Maneuver = PSAManeuver.SharpRight; break;
                case "uturn" : rv.Maneuver = PSAManeuver.UTurn; break;
                default: rv.Maneuver = PSAManeuver.Unknown;
            }
        }
        
        // orGroup, read from the "orSG" attribute
        Attr = src.getAttribute("orSG");
        if( Attr != null ) {
            iVal = Validation.ValidateIntegerString(Attr.trim());
            if(iVal.Obj1 == true) {
                // Same inverted rule as the binary parser: any value below 1, such as 0 or -3,
                // means true.
                rv.OrGroup = iVal.Obj2 < 1;
            }
        }
        
        return rv;
    }
    
    /**
     * Count and Unknown both print as "unknown", which ParseXML reads back as Unknown, so Count
     * does not survive an XML round trip.
     */
    public static String ToXMLString(PSAManeuver maneuver) {
        String s = "";
        
        switch( maneuver ) {
            case Straight : s = "straight"; break;
            case Right : s = "right"; break;
            case Left : s = "left"; break;
            case SlightLeft : s = "slight left"; break;
            case SlightRight : s = "slight right"; break;
            case SharpLeft : s = "sharp left"; break;
            case SharpRight : s = "sharp right"; break;
            case UTurn : s = "uturn"; break;
            default : s = "unknown";
        }
        
        return s;
    }
}
