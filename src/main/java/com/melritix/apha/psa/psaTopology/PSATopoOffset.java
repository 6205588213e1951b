/*
 * Holds one point of a lane path as a GPS location plus X, Y and Z offsets and a width, and
 * converts it to and from JSON and XML. ParseXML builds an instance from an element's attributes,
 * and GetAttributeString and ToXMLString write those same attributes back as a self-closing
 * element. ToJSONString emits only the location and the width. Index starts at -1 and is neither
 * read from nor written to XML, and UpdateMetricOffsets derives X and Y from Location, so Location
 * must be set first.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point2d;

import org.w3c.dom.Element;

public class PSATopoOffset {
    public static String DefaultXMLHeader = "offsets";
    /**
     * The constructor and Clear both read this static, so changing it changes the width of every
     * offset created or cleared afterwards.
     */
    public static Double DefaultWidth = 3.0;

    public Double XOffset;
    public Double YOffset;
    public Double ZOffset;
    public Double Width;
    /**
     * Stays -1 until PSATopoOffsetCollection.Add sets it to the map key (1, 2, ...).
     */
    public int Index;
    public GPSLocation Location;

    public PSATopoOffset() {
        XOffset = 0.0;
        YOffset = 0.0;
        ZOffset = 0.0;
        Width = DefaultWidth;
        Index = -1;
        Location = new GPSLocation();
    }

    public PSATopoOffset(PSATopoOffset src) {
        this();

        CopyFrom(src);
    }

    public void CopyFrom(PSATopoOffset src)
    {
        // Clear runs first, so a null source leaves this offset at its defaults rather than
        // unchanged.
        Clear();

        if(src != null) {
            this.XOffset = src.XOffset;
            this.YOffset = src.YOffset;
            this.ZOffset = src.ZOffset;
            this.Width = src.Width;
            this.Index = src.Index;
            // Keeps this offset's own GPSLocation object and copies values into it.
            Location.CopyFrom(src.Location);
        }
    }

    public void Clear() {
        Clear(true);
    }

    /**
     * The complete flag is not used; both overloads reset the same fields.
     */
    public void Clear(Boolean complete) {
        XOffset = 0.0;
        YOffset = 0.0;
        ZOffset = 0.0;
        Width = DefaultWidth;
        Index = -1;
        Location.Clear();
    }

    /**
     * Builds a flat object with only Latitude, Longitude and Width; the offsets and Index are left
     * out.
     */
    public String ToJSONString() {
        String s = "\"Latitude\":" + Location.Latitude;
        s += ",\"Longitude\":" + Location.Longitude;
        s += ",\"Width\":" + Width;
        s = "{" + s + "}";

        return s;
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

    public String ToXMLString(Boolean includeHeader, String prefix) {
        StringBuilder sb = new StringBuilder();
        String attStr = GetAttributeString();

        if(attStr.length() > 0)
            attStr = " " + attStr;

        // With includeHeader false nothing is appended, so the result is an empty string.
        if(includeHeader)
            sb.append(prefix + "<" + DefaultXMLHeader + attStr + "/>");
        return sb.toString();
    }

    public String GetAttributeString()
    {
        String s = "latitude=\"" + Location.Latitude + "\"";
        s += " longitude=\"" + Location.Longitude + "\"";
        s += " xOffset=\"" + XOffset + "\"";
        s += " yOffset=\"" + YOffset + "\"";
        s += " zOffset=\"" + ZOffset + "\"";
        s += " width=\"" + Width + "\"";

        return s;
    }

    /**
     * Each attribute is trimmed and validated on its own, and a value that fails validation keeps
     * the constructor default, e.g. width="abc" leaves Width at 3.0. Index is not parsed. Returns
     * null only for a null element.
     */
    public static PSATopoOffset ParseXML(Element src)
    {
        PSATopoOffset rv;
        String Attr;
        Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
        dVal.Obj2 = 0.0;

        if(src == null)
            rv = null;
        else {
            rv = new PSATopoOffset();

            Attr = src.getAttribute("latitude");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.Location.Latitude = dVal.Obj2;
            }
            Attr = src.getAttribute("longitude");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.Location.Longitude = dVal.Obj2;
            }
            Attr = src.getAttribute("xOffset");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.XOffset = dVal.Obj2;
            }
            Attr = src.getAttribute("yOffset");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.YOffset = dVal.Obj2;
            }
            Attr = src.getAttribute("zOffset");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.ZOffset = dVal.Obj2;
            }
            Attr = src.getAttribute("width");
            if(Attr != null){
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if(dVal.Obj1) rv.Width = dVal.Obj2;
            }
        }

        return rv;
    }

    /**
     * Sets X and Y to the planar offset that GPSLocation.GetOffset reports from loc to this
     * point's Location; ZOffset and Location stay as they are.
     */
    public void UpdateMetricOffsets(GPSLocation loc)
    {
        Point2d tPt = GPSLocation.GetOffset(loc, Location);

        XOffset = tPt.X;
        YOffset = tPt.Y;
    }
}
