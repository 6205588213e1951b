/*
 * Holds one reference position (elevation, heading, two confidence values, a road segment id and a
 * GPS location) and converts it to and from a little-endian byte array, a JSON object string and
 * an XML element or attribute string. ToByteArray and ParseByteArray share one binary layout: four
 * doubles, one int, then the location's own bytes. GetAttributeString and ParseXML share the same
 * attribute names, so XML output can be read back by ParseXML. CopyFrom, Clear and both parsers
 * write into the existing Location object instead of assigning a new one.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoReferencePosition
{
    /**
     * As a non-final static, any assignment changes the element name that ToXMLString writes for
     * every instance.
     */
    static public String DefaultXMLHeader = "referencePosition";


/***** FIELDS *****/
    public Double Elevation = 0.0;
    public Double Heading = 0.0;
    public Double PositionConfidence = 0.0;
    public Double ElevationConfidence = 0.0;
    public int RoadSegmentID = 0;
    /**
     * Created with each instance so CopyFrom, Clear, the serializers and the parsers can call into
     * it without a null check.
     */
    public GPSLocation Location = new GPSLocation();


/***** CONSTRUCTORS *****/

    public PSATopoReferencePosition()
    {
    }

    /**
     * A null src leaves every field at zero, because CopyFrom clears first.
     */
    public PSATopoReferencePosition(PSATopoReferencePosition src)
    {
        CopyFrom(src);
    }


/***** PUBLIC METHODS *****/

    public void CopyFrom(PSATopoReferencePosition src)
    {
        // Clearing first means a null src resets this object instead of leaving its previous
        // values.
        Clear();
        if(src != null)
        {
            Elevation = src.Elevation;
            Heading = src.Heading;
            PositionConfidence = src.PositionConfidence;
            ElevationConfidence = src.ElevationConfidence;
            RoadSegmentID = src.RoadSegmentID;

            // Copies into this object's own Location rather than taking src's reference.
            Location.CopyFrom(src.Location);
        }
    }

    public void Clear()
    {
        Clear(true);
    }

    public void Clear(Boolean complete)
    {
        Elevation = 0.0;
        Heading = 0.0;
        PositionConfidence = 0.0;
        ElevationConfidence = 0.0;
        RoadSegmentID = 0;

        Location.Clear();
    }

    public Byte[] ToByteArray()
    {
        ArrayList<Byte> rv = new ArrayList<Byte>();

        // Layout: bytes 0-7 Elevation, 8-15 Heading, 16-23 PositionConfidence, 24-31
        // ElevationConfidence, 32-35 RoadSegmentID, so the fixed prefix is 36 bytes. The boxed
        // fields must be non-null, or unboxing throws NullPointerException.
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(Elevation).array())));
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(Heading).array())));
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(PositionConfidence).array())));
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(ElevationConfidence).array())));
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(RoadSegmentID).array())));

        // Location's bytes come last, so its length decides the total length beyond the 36-byte
        // prefix.
        rv.addAll(Arrays.asList(Location.ToByteArray()));

        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * Builds the object by concatenation with Longitude and Latitude first, e.g.
     * {"Longitude":1.5,"Latitude":2.0,"Elevation":0.0,...,"RoadSegmentID":7}.
     */
    public String ToJSONString()
    {
        String s = "\"Longitude\":" + Location.Longitude;
        String s1 = ",\"Latitude\":" + Location.Latitude;
        String s2 = ",\"Elevation\":" + Elevation;
        String s3 = ",\"Heading\":" + Heading;
        String s4 = ",\"PositionConfidence\":" + PositionConfidence;
        String s5 = ",\"ElevationConfidence\":" + ElevationConfidence;
        String s6 = ",\"RoadSegmentID\":" + RoadSegmentID;

        return  "{" + s + s1 + s2 + s3 + s4 + s5 + s6 + "}";
    }

    public String ToXMLString()
    {
        return ToXMLString(true, "");
    }

    public String ToXMLString(Boolean includeHeader)
    {
        return ToXMLString(includeHeader, "");
    }

    public String ToXMLString(String prefix)
    {
        return ToXMLString(true, prefix);
    }

    /**
     * With includeHeader false nothing is appended and the result is an empty string.
     */
    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        StringBuilder sb = new StringBuilder();

        String attStr = GetAttributeString();
        if(attStr.length() > 0)
        {
            // The space separates the element name from the first attribute.
            attStr = " " + attStr;
        }
        if(includeHeader)
        {
            // Writes a single self-closing element with prefix in front, e.g. prefix "  " gives `
            // <referencePosition longitude="1.5" ... roadSegmentID="7"/>`.
            sb.append(prefix + "<" + DefaultXMLHeader + attStr + "/>");
        }

        return sb.toString();
    }

    public String GetAttributeString()
    {
        // These attribute names are the ones ParseXML looks up, which keeps the XML form readable
        // by it.
        String s = "longitude=\"" + Location.Longitude +"\"";
        String s1 = " latitude=\"" + Location.Latitude +"\"";
        String s2 = " elevation=\"" + Elevation +"\"";
        String s3 = " heading=\"" + Heading +"\"";
        String s4 = " positionConfidence=\"" + PositionConfidence +"\"";
        String s5 = " elevationConfidence=\"" + ElevationConfidence +"\"";
        String s6 = " roadSegmentID=\"" + RoadSegmentID +"\"";

        return  s + s1 + s2 + s3 + s4 + s5 + s6;
    }


/***** PUBLIC STATIC METHODS *****/

    static public PSATopoReferencePosition ParseByteArray(Byte[] src)
    {
        return ParseByteArray(src, null);
    }

    /**
     * Reads fields in the same order ToByteArray writes them and returns null on any failure,
     * printing the reason when log is given.
     */
    static public PSATopoReferencePosition ParseByteArray(Byte[] src, Logger log)
    {
        PSATopoReferencePosition rv = new PSATopoReferencePosition();
        try
        {
            // A copy in an ArrayList lets each field be consumed by clearing its front sublist. A
            // null src makes this line throw NullPointerException, which is caught below, so the
            // result is null.
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

            // Each field is length-checked before it is read; e.g. a 20-byte input yields
            // Elevation and Heading, then fails here at PositionConfidence with 4 bytes left.
            if(bList.size() < 8)
            {
                throw new Exception("not long enough to include the Elevation");
            }
            rv.Elevation = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            if(bList.size() < 8)
            {
                throw new Exception("not long enough to include the Heading");
            }
            rv.Heading = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            if(bList.size() < 8)
            {
                throw new Exception("not long enough to include the PositionConfidence");
            }
            rv.PositionConfidence = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            if(bList.size() < 8)
            {
                throw new Exception("not long enough to include the ElevationConfidence");
            }
            rv.ElevationConfidence = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0, 8).clear();

            if(bList.size() < 4)
            {
                throw new Exception("not long enough to include the RoadSegmentID");
            }
            rv.RoadSegmentID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
            bList.subList(0, 4).clear();

            // Everything after the 36-byte prefix goes to the location parser; its null result is
            // treated as failure.
            GPSLocation location = GPSLocation.ParseByteArray(bList.toArray(new Byte[bList.size()]),log);
            if(location == null)
            {
                throw new Exception("failed to parse the location");
            }
            rv.Location.CopyFrom(location);
            // The byte length of the parsed location, serialized again, is taken as the number of
            // bytes it used. Trailing bytes beyond that are dropped with the local list.
            Byte[] nBytesNeeded = location.ToByteArray();
            if(bList.size() < nBytesNeeded.length)
            {
                throw new Exception("not long enough to include the data for the location");
            }
            bList.subList(0, nBytesNeeded.length).clear();
        }
        catch(Exception e)
        {
            // Some exceptions, such as NullPointerException, carry no message, so "null" is logged
            // in its place.
            String s = e != null && e.getMessage() != null ? e.getMessage() : "null";
            if(log != null)
            {
                log.Print("ERROR in PSATopoReferencePosition::ParseByteArray() -- " + s);
            }
            // A partly filled object is discarded so callers see either a complete result or null.
            rv = null;
        }
        return rv;
    }

    /**
     * Returns null for a null element; otherwise each field keeps its zero default unless its
     * attribute passes validation.
     */
    static public PSATopoReferencePosition ParseXML(Element src)
    {
        PSATopoReferencePosition rv;

        if(src == null)
        {
            rv = null;
        }
        else
        {
            // Obj1 holds the validator's success flag and Obj2 the parsed value; both pairs are
            // replaced by each validator call.
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
            iVal.Obj2 = 0;
            dVal.Obj2 = 0.0;

            rv = new PSATopoReferencePosition();
            // DOM getAttribute returns an empty string, not null, for an absent attribute, so
            // absent attributes still reach the validator and are applied only if it reports
            // success.
            String Attr = src.getAttribute("longitude");
            if(Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1)
                {
                    rv.Location.Longitude = dVal.Obj2;
                }
            }
            Attr = src.getAttribute("latitude");
            if(Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1)
                {
                    rv.Location.Latitude = dVal.Obj2;
                }
            }

            Attr = src.getAttribute("elevation");
            if(Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1)
                {
                    rv.Elevation = dVal.Obj2;
                }
            }
            Attr = src.getAttribute("heading");
            if(Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1)
                {
                    rv.Heading = dVal.Obj2;
                }
            }
            Attr = src.getAttribute("positionConfidence");
            if(Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1)
                {
                    rv.PositionConfidence = dVal.Obj2;
                }
            }
            Attr = src.getAttribute("elevationConfidence");
            if(Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1)
                {
                    rv.ElevationConfidence = dVal.Obj2;
                }
            }
            Attr = src.getAttribute("roadSegmentID");
            if(Attr != null)
            {
                // RoadSegmentID is the one attribute parsed with the integer validator.
                iVal = Validation.ValidateIntegerString(Attr.trim());
                if(iVal.Obj1)
                {
                    rv.RoadSegmentID = iVal.Obj2;
                }
            }
        }

        return rv;
    }
}
