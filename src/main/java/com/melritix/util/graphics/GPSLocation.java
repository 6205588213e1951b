package com.melritix.util.graphics;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * a class for storing GPS latitude and longitude values (in decimal degrees)
 */
public class GPSLocation {
    
    /** an enumeration wrapper for storing the methods of computing distance */
    public enum DistanceFormulas{
        /** the Haversine (spherical) formula */
        Haversine,
        
        /** the spherical Law-of-Cosines formula */
        LawOfCosines
    }
    
    /** the default mechanism for calculating distances */
    public static DistanceFormulas DefaultDistanceFormula = DistanceFormulas.LawOfCosines;
    
    /** the Latitude of the current point in decimal degrees */
    public Double Latitude = 0.0;
    
    /** the Longitude of the current point in decimal degrees */
    public Double Longitude = 0.0;
        
    /** 
     * default constructor
     */
    public GPSLocation(){
    }

    /** 
     * copy constructor
     * @param src the source
     */
    public GPSLocation(GPSLocation src){
        CopyFrom(src);
    }
    
    /** 
     * basic constructor
     * @param _latitude the Latitude to use in the initialization
     * @param _longitude the Longitude to use in the initialization
     */
    public GPSLocation(Double _latitude, Double _longitude){
        Latitude = _latitude;
        Longitude = _longitude;
    }
    
    /**
     * copies data from a source
     * @param src the source
     */
    public void CopyFrom(GPSLocation src){
        Clear();
        if(src != null){
            Latitude = src.Latitude;
            Longitude = src.Longitude;
        }
        return;
    }
    
    /** 
     * clears the current object
     */
    public void Clear(){
        Clear(true);
    }
    
    /** 
     * clears the current object
     * @param complete input parameter for clearing the object completely
     */
    public void Clear(Boolean complete){
        Latitude = 0.0;
        Longitude = 0.0;
        return;
    }
    
    /**
     * translates the current object into a byte array
     * @return Byte[]
     */
    public Byte[] ToByteArray(){
        // 16 bytes: latitude, then longitude, each a little-endian double. ParseByteArray expects
        // this order.
        ArrayList<Byte> rv = new ArrayList<Byte>();
        
        // latitude
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Double.SIZE/Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putDouble(Latitude).array())));
        
        // longitude
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Double.SIZE/Byte.SIZE).order(ByteOrder.LITTLE_ENDIAN).putDouble(Longitude).array())));
        
        return rv.toArray(new Byte[rv.size()]);
    }
    
    /**
     * translates the current object into a JSON string.
     * @return String string of the JSON representation of the current object.
     */
    public String ToJSONString(){
        String s;
        s = "\"Latitude\":" + Latitude;
        s += ",\"Longitude\":" + Longitude;
        return "{" + s + "}";
    }
    
    /**
     * translates the current object into an XML string.
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(){
        // The tag is the runtime class's simple name, so a subclass writes its own name instead of
        // GPSLocation.
        return ToXMLString(this.getClass().getSimpleName(), "");
    }
    
    /**
     * translates the current object into an XML string.
     * @param prefix the prefix value
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(String prefix){
        return ToXMLString(this.getClass().getSimpleName(), prefix);
    }
    
    /**
     * translates the current object into an XML string.
     * @param header the XML tag name for the return string
     * @param prefix the prefix value
     * @return String string of the XML representation of the current object.
     */
    public String ToXMLString(String header, String prefix){
        StringBuilder sb = new StringBuilder();
        
        String attStr = GetAttributeString();
        if(attStr.length() > 0){
            attStr = " " + attStr;
        }
        
        // create the tagged line
        sb.append(prefix + "<" + header + attStr + " />");
        
        return sb.toString();
    }

    /**
     * gets the attribute string for the current object
     * @return String
     */
    public String GetAttributeString(){
        String s;
        s = "Latitude=\"" + Latitude + "\"";
        s += " Longitude=\"" + Longitude + "\"";
        return s;
    }
        
    /**
     * updates the current record from another source
     * @param src the source
     */
    public void Update(GPSLocation src){
        // Unlike CopyFrom, a null src leaves the current values untouched instead of zeroing them.
        if(src != null){
        	Latitude = src.Latitude;
        	Longitude = src.Longitude;
        }
    }
    
    /**
     * checks to see if the location has any non-trivial values. tests against
     * the default values of all fields.
     * 
     * @return  Boolean
     */
    public Boolean IsValid(){
        // Only the exact point (0.0, 0.0) counts as invalid. A point on the equator or on the
        // prime meridian is still valid.
        if(Latitude != 0.0){
            return true;
        } else if(Longitude != 0.0){
            return true;
        } else{
            return false;
        }
    }
    
    /**
     * Computes the distance from the current point to a given point
     * @param pt the point of interest
     * @return Double
     */
    public Double Distance(GPSLocation pt){
        Double rv;
        // DefaultDistanceFormula is shared by all instances and must not be null, since switching
        // on a null enum throws.
        switch(DefaultDistanceFormula){
            case Haversine:
                rv = HaversineDistance(pt);
                break;
            case LawOfCosines:
                rv = LawOfCosinesDistance(pt);
                break;
            default:
                rv = 0.0;
                break;
        }
        return rv;
    }
    
    /**
     * Computes the distance from the current point to a given point using the
     * Haversine formula (spherical).
     * @param pt the point of interest
     * @return Double
     */
    public Double HaversineDistance(GPSLocation pt){
        Double rv;
        
        // bail if this is a non-valid point
        if(pt == null || !pt.IsValid() || !this.IsValid()){
            // -1.0 marks "no distance". It is returned when either point is null or sits at (0,0),
            // so callers must check for it before using the result.
            rv = -1.0;
        } else{
            Double eRad = 6371000.0;
            
            Double lat1 = this.Latitude * Math.PI / 180.0;
            Double lat2 = pt.Latitude * Math.PI / 180.0;
            Double lon1 = this.Longitude * Math.PI / 180.0;
            Double lon2 = pt.Longitude * Math.PI / 180.0;

            Double dLat = lat2 - lat1;
            Double dLon = lon2 - lon1;

            // a is the squared half-chord between the points, and c is the central angle in
            // radians. The atan2 form stays accurate for short distances. One degree of latitude
            // apart gives c = pi/180, or about 111195 m.
            Double a = Math.sin(dLat * 0.5) * Math.sin(dLat * 0.5) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon * 0.5) * Math.sin(dLon * 0.5); 
            Double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)); 
            
            rv = eRad * c;
        }
        
        return rv;
    }
    
    /**
     * Computes the distance from the current point to a given point using the
     * Law of Cosines formula (spherical).
     * @param pt the point of interest
     * @return Double
     */
    public Double LawOfCosinesDistance(GPSLocation pt){
        Double rv;
        
        // bail if this is a non-valid point
        if(pt == null || !pt.IsValid() || !this.IsValid()){
            rv = -1.0;
        } else{
            Double eRad = 6371000.0;
            
            // Degrees go to radians. The result is in meters on a sphere of radius 6371000 m, the
            // same as HaversineDistance.
            Double lat1 = this.Latitude * Math.PI / 180.0;
            Double lat2 = pt.Latitude * Math.PI / 180.0;
            Double lon1 = this.Longitude * Math.PI / 180.0;
            Double lon2 = pt.Longitude * Math.PI / 180.0;

            Double dLon = lon2 - lon1;

            Double a = Math.sin(lat1) * Math.sin(lat2) + 
              Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
            
            // a is the cosine of the central angle; clamp against rounding before acos
            rv = eRad * Math.acos(Math.max(-1.0, Math.min(1.0, a)));
        }
        
        return rv;
    }
    
    /**
     * determines a new position offset some Northing and Easting values
     * @param dx Double Easting value in meters
     * @param dy Double Northing value in meters
     * @return GPSLocation
     */
    public GPSLocation Offset(Double dx, Double dy){
        Double eRad = 6371000.0;
        Double dLat = dy / eRad;
        // A degree of longitude shrinks with cos(latitude). At 60 degrees, cos is 0.5, so 1000 m
        // east moves twice as many degrees as 1000 m north, about 0.01799 against 0.008993. Near
        // the poles the divisor approaches zero.
        Double dLon = dx / (eRad * Math.cos(Math.PI * this.Latitude / 180.0));

        Double nLat = this.Latitude + dLat * 180.0 / Math.PI;
        Double nLon = this.Longitude + dLon * 180.0 / Math.PI;
        
        GPSLocation rv = new GPSLocation(nLat, nLon);
        return rv;
    }
    
    /**
     * gets the Easting and Northing offset from one GPS location to another
     * @param pt1 GPSLocation starting point
     * @param pt2 GPSLocation ending point
     * @return Point2d
     */
    public static Point2d GetOffset(GPSLocation pt1, GPSLocation pt2){
        Point2d rv = new Point2d();
        
        Double eRad = 6371000.0;
        // This is the flat-earth inverse of Offset, scaled by pt1's latitude. Both points must be
        // non-null.
        rv.X = eRad * Math.cos(pt1.Latitude * Math.PI / 180.0) * (pt2.Longitude - pt1.Longitude) * Math.PI / 180.0;
        rv.Y = eRad * (pt2.Latitude - pt1.Latitude) * Math.PI / 180.0;
        
        return rv;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    // STATIC
    
    /**
     * parses a byte array into a new location
     * 
     * @param src Byte array
     * @return GPSLocation
     */
    public static GPSLocation ParseByteArray(Byte[] src){
        return ParseByteArray(src, null);
    }
    
    /**
     * parses a byte array into a new location
     * 
     * @param src Byte array
     * @param log the logger
     * @return GPSLocation
     */
    public static GPSLocation ParseByteArray(Byte[] src, Logger log){
        GPSLocation rv = new GPSLocation();
        try{
            Byte[] nBytesNeeded;
            
            // create a byte master and parse it
            // split off the items as they're parsed
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
            
            // Latitude
            nBytesNeeded = new Byte[Double.SIZE/Byte.SIZE];
            // A short or null array throws, and the catch turns that into a null return.
            if(bList.size() < nBytesNeeded.length){
                throw new Exception("not long enough to include the latitude");
            } else{
                // Each value is 8 bytes (Double.SIZE/Byte.SIZE = 64/8), little-endian, latitude
                // first, matching ToByteArray. Bytes past the first 16 are ignored.
                rv.Latitude = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(nBytesNeeded))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
                bList.subList(0, 8).clear();
            }
            
            // Longitude
            nBytesNeeded = new Byte[Double.SIZE/Byte.SIZE];
            if(bList.size() < nBytesNeeded.length){
                throw new Exception("not long enough to include the longitude");
            } else{
                rv.Longitude = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(nBytesNeeded))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
                bList.subList(0, 8).clear();
            }
            
        } catch(Exception e){
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            if(log != null){
                log.Print("ERROR in GPSLocation::ParseByteArray() -- " + s);
            }
            rv = null;
        }
        return rv;
    }
    
    /**
     * tries to parse an XML element into a new object
     * @param src Element of XML to parse
     * @return GPSLocation
     */
    public static GPSLocation ParseXML(Element src){
        return ParseXML(src, null);
    }
    
    /**
     * tries to parse an XML element into a new object
     * @param src Element of XML to parse
     * @param log the logger
     * @return GPSLocation
     */
    public static GPSLocation ParseXML(Element src, Logger log){
        GPSLocation rv;
        if(src == null){
            rv = null;
        } else{
            rv = new GPSLocation();
            Pair<Boolean,Double> dVal = new Pair<Boolean,Double>();
            String s;
            
            // get the Latitude
            s = src.getAttribute("Latitude");
            // An attribute that fails validation leaves that field at 0.0. If both fail, the
            // result reports IsValid() false.
            if(s != null){
                dVal = Validation.ValidateDoubleString(s);
                if(dVal.Obj1){
                    rv.Latitude = dVal.Obj2;
                }
            }
            
            // get the Longitude
            s = src.getAttribute("Longitude");
            if(s != null){
                dVal = Validation.ValidateDoubleString(s);
                if(dVal.Obj1){
                    rv.Longitude = dVal.Obj2;
                }
            }
        }
        return rv;
    }
    
    /**
     * converts miles into meters
     * @param d Double number of miles to convert
     * @return Double number of meters
     */
    public static Double ConvertMilesToMeters(Double d){
        // 1609.34 m per mile, so 5 miles gives 8046.7 m. ConvertMetersToMiles uses the reciprocal,
        // 0.000621371.
        return d * 1609.34;
    }
    
    /**
     * converts meters into miles
     * @param d Double number of meters to convert
     * @return Double number of miles
     */
    public static Double ConvertMetersToMiles(Double d){
        return d * 0.000621371;
    }
}
