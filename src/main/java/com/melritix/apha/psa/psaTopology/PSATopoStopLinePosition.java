/*
 * Wraps a GPS location as a stop-line position. The location writes its own JSON, while this class
 * writes a self-closing XML element with latitude and longitude attributes. ParseXML reads such an
 * element back into a new instance.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;

import org.w3c.dom.Element;

public class PSATopoStopLinePosition
{
    public static String DefaultXMLHeader = "stopLinePosition";

    public GPSLocation Location;

    public PSATopoStopLinePosition()
    {
        Location = new GPSLocation();
    }
    /**
     * Location is created first because CopyFrom begins with Clear, which calls Location.Clear.
     */
    public PSATopoStopLinePosition(PSATopoStopLinePosition src)
    {
        Location = new GPSLocation();
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoStopLinePosition src)
    {
        Clear();
        if (src != null)
            Location.CopyFrom(src.Location);
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete) { Location.Clear(); }


    public String ToJSONString()
    {
        String s = "";
        s += Location.ToJSONString();
        return s;
    }
    public String ToXMLString() { return ToXMLString(true,""); }
    public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader,""); }
    public String ToXMLString(String prefix) { return ToXMLString(true,prefix); }
    /**
     * Produces only a self-closing element, e.g. <stopLinePosition latitude="1.5"
     * longitude="2.5"/>; with includeHeader false the result is an empty string.
     */
    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        StringBuilder sb = new StringBuilder();


        String attStr = GetAttributeString();
        if (attStr.length() > 0) attStr = " " + attStr;

        if( includeHeader ) sb.append(prefix + "<" + DefaultXMLHeader + attStr + "/>" );

        return sb.toString();
    }
    public String GetAttributeString()
    {
        String s = "";
        s += ( "latitude=\"" + Location.Latitude + "\"" );
        s += ( " longitude=\"" + Location.Longitude + "\"" );
        return s;
    }

    /**
     * A null element gives null. Each coordinate is set only when its attribute validates as a
     * double, otherwise it keeps the value of a fresh GPSLocation; the two attributes are read
     * independently.
     */
    public static PSATopoStopLinePosition ParseXML(Element src)
    {
        PSATopoStopLinePosition rv;

        if (src == null)
            rv = null;
        else
        {
            Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
            dVal.Obj2 = 0.0;

            rv = new PSATopoStopLinePosition();

            String Attr = src.getAttribute("longitude");
            if ( Attr != null )
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if (dVal.Obj1)
                    rv.Location.Longitude = dVal.Obj2;
            }

            Attr = src.getAttribute("latitude");
            if (Attr != null)
            {
                dVal = Validation.ValidateDoubleString(Attr.trim());
                if (dVal.Obj1)
                    rv.Location.Latitude = dVal.Obj2;
            }
        }

        return rv;
    }
}
