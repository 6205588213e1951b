/*
 * Models one lane of an intersection topology: its number, width, speed limit, maneuver and
 * signal-head enums, a list of small integer vehicle attributes, and a collection of outgoing
 * connections. ToByteArray and ParseByteArray form a little-endian binary round trip in a fixed
 * field order, with enums written as one-byte ordinals and the connections appended last. The
 * parser learns how many bytes the connections used by serializing them again. ToJSONString and
 * the XML methods render the same fields as text, and include the signal configuration only when
 * PSALane.SupportSignalheadConfigurations is set. DetermineManeuverImage derives the maneuver enum
 * from the connections, and the static string parsers map names back to enums.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.apha.prediction.psa.PSALane;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class PSATopoLane {
    /**
     * Each value is written to the byte form as its ordinal in one byte, so reordering would
     * change how stored bytes decode. Count marks where the string parser stops searching, and
     * Unknown, placed after it, is the default.
     */
    public enum PSAManeuverImage {
    	Straight,
    	Left,
    	Right,
    	Left_Straight,
    	Right_Straight,
    	Left_Right,
    	Left_Right_Straight,
    	//ALWAYS add new entries to the end before Count
    	//thus, don't change the numerical order
    	Count,
    	Unknown
    }

    /**
     * Serialized as a one-byte ordinal like PSAManeuverImage, and its names are used unchanged as
     * XML and JSON text.
     */
    public enum PSASignalConfig {
    	
    	house_5bulb_1amberLeft_1amberRight_1greenLeft_1greenRight,
    	house_5bulb_1amberLeft_1greenLeft,
    	house_5bulb_1amberLeft_2amberRight_1greenLeft,
    	house_5bulb_1amberRight_1greenRight,
    	house_5bulb_2amberLeft_2amberRight,
    	vt_1bulb_1greenThru,
    	vt_3bulb_1amberLeft_1greenLeft,
    	vt_3bulb_1amberRight_1greenRight,
    	vt_3bulb_1greenThru,
    	vt_3bulb_1redLeft_1amberLeft_1greenLeft,
    	vt_3bulb_1redLeft_2amberLeft,
    	vt_3bulb_1redRight_1amberRight_1greenRight,
    	vt_3bulb_1redRight_2amberRight,
    	vt_3bulb_2amberLeft,
    	vt_3bulb_2amberRight,
    	vt_3bulb,
    	vt_4bulb_1redLeft_2amberLeft_1greenLeft,
    	vt_4bulb_1redRight_2amberRight_1greenRight,
    	vt_4bulb_2amberRight_1greenRight,
    	vt_4bulb_2green1GreenLeft,
    	vt_4bulb_2green1GreenRight,
    	vt_4bulb_2htGreen1GreenLeft,
    	vt_4bulb_2htGreen1GreenRight,
    	vt_4bulb_2htRed,
    	vt_4bulb_2htRed1RedRight_1amberRight_1greenRight,
    	vt_4bulb_2htRedLeft_1amberLeft_1greenLeft,
    	vt_4bulb_2htRedRight_1amberRight_1greenRight,
    	vt_4bulb_2red,
    	vt_5bulb_1amberLeft_1greenLeft,
    	vt_5bulb_1amberRight_1greenRight,
    	//ALWAYS add new entries to the end before Count
    	//thus, don't change the numerical order
    	Count,
    	Unknown
    }
    
    
    public int LaneNumber = 0;	//1-based (0 is invalid)
    /**
     * These defaults match what Clear restores, so a new lane and a cleared lane hold the same
     * values.
     */
    public Double LaneWidth = PSATopoIntersection.DefaultLaneWidth;
    public int SpeedLimit = 5;
    public PSAManeuverImage ManeuverImage = PSAManeuverImage.Unknown;
    public PSASignalConfig SignalConfig = PSASignalConfig.Unknown;
    /**
     * Each entry is written as a single byte in ToByteArray and read back as 0-255, so only values
     * in that range survive a round trip.
     */
    public ArrayList<Integer> VehicleLaneAttributes = new ArrayList<Integer>();
    public PSATopoConnectionInfoCollection Connections = new PSATopoConnectionInfoCollection();

    //
    //constructors
    //
    public PSATopoLane(){}
    
    /**
     * A null source leaves every field at its default, because CopyFrom clears first.
     */
    public PSATopoLane(PSATopoLane src)
    {
        CopyFrom(src);
    }
    
    //
    //operations
    //
    public void CopyFrom(PSATopoLane src)
    {
        // Clearing first empties VehicleLaneAttributes and Connections, so the addAll and CopyFrom
        // below replace what this lane held rather than append to it.
        Clear();

        if (src != null)
        {
            this.LaneNumber = src.LaneNumber;
            this.LaneWidth = src.LaneWidth;
            this.SpeedLimit = src.SpeedLimit;
            this.ManeuverImage = src.ManeuverImage;
            this.SignalConfig = src.SignalConfig;
            this.VehicleLaneAttributes.addAll(src.VehicleLaneAttributes);
            this.Connections.CopyFrom(src.Connections);
        }
    }
    
    public void Clear()
    {
        Clear(true);
    }
    
	public void Clear(Boolean complete)
    {
        this.LaneNumber = 0;
        this.LaneWidth = PSATopoIntersection.DefaultLaneWidth;
        this.SpeedLimit = 5;
        this.ManeuverImage =  PSAManeuverImage.Unknown;
        this.SignalConfig =  PSASignalConfig.Unknown;
        this.VehicleLaneAttributes.clear();
        this.Connections.Clear();
    }

    /**
     * Layout: 4-byte lane number, 8-byte width and 4-byte speed limit (all little-endian), then a
     * maneuver ordinal byte, a signal config ordinal byte, an attribute count byte, one byte per
     * attribute, and finally the connection bytes. For example, lane 3 with two attributes starts
     * with 03 00 00 00 and has 21 bytes before its connections.
     */
    public Byte[] ToByteArray()
    {
    	ArrayList<Byte> rv = new ArrayList<Byte>();
    	
    	//lane number
    	rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(this.LaneNumber).array())));
    	
    	//lane width
    	rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Double.BYTES).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.LaneWidth).array())));
    	
    	//speed limit
    	rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).putInt(this.SpeedLimit).array())));
    	
    	//maneuver image
    	rv.add((byte)ManeuverImage.ordinal());
    	
    	//signal config
    	rv.add((byte)SignalConfig.ordinal());
    	
    	//vehicle lane attributes
    	rv.add((byte)VehicleLaneAttributes.size());
    	// ParseByteArray reads exactly as many values as the count byte written above, so the
    	// count and the list must stay in step.
    	for(int vlAttr : VehicleLaneAttributes)
    	{
    		rv.add((byte)vlAttr);
    	}
    	
    	//connections
    	rv.addAll(Arrays.asList(Connections.ToByteArray()));
    	
    	return rv.toArray(new Byte[rv.size()]);
    }
    
    /**
     * Produces one object with an optional SignalConfig, the vehicle lane attributes as a bare
     * number array, and the connections under the key ConnectsTo.
     */
    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("{");
        sb.append("\"LaneNumber\":" + this.LaneNumber);
        sb.append(",\"LaneWidth\":" + this.LaneWidth);
        sb.append(",\"SpeedLimit\":" + this.SpeedLimit);
        // The maneuver is written in lowercase through the static ToXMLString, so Left_Straight
        // becomes left_straight.
        sb.append(",\"ManeuverImage\":\"" + ToXMLString(this.ManeuverImage) + "\"");
        if (PSALane.SupportSignalheadConfigurations)
        {
            sb.append(",\"SignalConfig\":\"" + ToXMLString(this.SignalConfig) + "\"");
        }
        sb.append(",\"VehicleLaneAttributes\":[");
        for (int i = 0;i < this.VehicleLaneAttributes.size(); i++)
        {
            if (i > 0) { sb.append(","); }
            sb.append("" + VehicleLaneAttributes.get(i) + "");
        }
        sb.append("]");
        sb.append(",\"ConnectsTo\":" + this.Connections.ToJSONString());
        sb.append("}");

        return sb.toString();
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
     * Emits an element named by PSATopoReferenceLane.DefaultXMLHeader, with the lane fields as
     * attributes and the connections nested one indentation step deeper. With includeHeader false,
     * only the newline and the connection XML remain.
     */
    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();

        String attStr = GetAttributeString();
        // The leading space is added here so the tag reads as the name followed by its attributes,
        // not the two run together.
        if (attStr.length() > 0) { attStr = " " + attStr; }

        if (includeHeader)
        {
            sb.append(prefix + "<" + PSATopoReferenceLane.DefaultXMLHeader + attStr + ">");
        }

        sb.append("\n" + this.Connections.ToXMLString(true, p2));

        if (includeHeader)
        {
            sb.append("\n" + prefix + "</" + PSATopoReferenceLane.DefaultXMLHeader + ">");
        }

        return sb.toString();
    }
    
    /**
     * The vehicle lane attributes become one comma-separated value; a list holding 1 and 4 gives
     * vehicleLaneAttributes="1,4", and an empty list gives an empty value.
     */
    public String GetAttributeString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("laneNumber=\"" + this.LaneNumber + "\"");
        sb.append(" laneWidth=\"" + this.LaneWidth + "\"");
        sb.append(" speedLimit=\"" + this.SpeedLimit + "\"");
        sb.append(" maneuverImage=\"" + ToXMLString(this.ManeuverImage) + "\"");
        if (PSALane.SupportSignalheadConfigurations)
        {
            sb.append(" signalConfig=\"" + ToXMLString(this.SignalConfig) + "\"");
        }
        sb.append(" vehicleLaneAttributes=\"");
        for (int i = 0;i < this.VehicleLaneAttributes.size(); i++)
        {
            if (i > 0) { sb.append(","); }
            sb.append("" + VehicleLaneAttributes.get(i) + "");
        }
        sb.append("\"");

        return sb.toString();
    }
    
    /**
     * The lane number is also the key the lane collection stores the lane under.
     */
    public int GetKey()
    {
        return LaneNumber;
    }
    
    public Boolean IsValid()
    {
        // Only the lane number is checked, and any value from 1 up counts as valid.
        if(LaneNumber < 1){ return false; }
        return true;
    }
    
    /**
     * Records which turn directions appear among the connections and picks the enum that combines
     * them. Maneuvers not listed in the switch are ignored, and with no recognised connection the
     * result is Unknown.
     */
    public void DetermineManeuverImage()
    {
    	Boolean left = false;
    	Boolean right = false;
    	Boolean straight = false;

        for (PSATopoConnectionInfo connection : this.Connections.Items.values())
        {
            switch (connection.Maneuver)
            {
                case SharpLeft:
                case Left:
                case SlightLeft:
                // A U-turn is counted as a left movement.
                case UTurn:

                    left = true;

                    break;

                case SharpRight:
                case Right:
                case SlightRight:

                    right = true;

                    break;

                case Straight:

                    straight = true;

                    break;
            }
        }

        // Combinations are tested from most to fewest directions, so a lane with Left and Straight
        // connections gets Left_Straight rather than Left.
        if (left == true && right == true && straight == true) { this.ManeuverImage = PSAManeuverImage.Left_Right_Straight;  }
        else if (left == true && right == true) { this.ManeuverImage = PSAManeuverImage.Left_Right; }
        else if (left == true && straight == true) { this.ManeuverImage = PSAManeuverImage.Left_Straight; }
        else if (right == true && straight == true) { this.ManeuverImage = PSAManeuverImage.Right_Straight; }
        else if (left) { this.ManeuverImage = PSAManeuverImage.Left; }
        else if (right == true) { this.ManeuverImage = PSAManeuverImage.Right; }
        else if (straight == true) { this.ManeuverImage = PSAManeuverImage.Straight; }
        else { this.ManeuverImage = PSAManeuverImage.Unknown; }
    }
    
    //static methods
    public static PSATopoLane ParseByteArray(Byte[] src)
    {
    	return ParseByteArray(src, null);
    }
    
    /**
     * Reads the layout written by ToByteArray from the front of src, consuming fields from a
     * working copy. Short input or any other failure is logged when log is given and yields null
     * rather than a partial lane. Bytes after the lane's own data are left unread, so a caller can
     * parse a lane from the head of a longer stream.
     */
    public static PSATopoLane ParseByteArray(Byte[] src, Logger log) {

		PSATopoLane rv = new PSATopoLane();

		try {
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

			// lane number
			if (bList.size() < Integer.BYTES) {
				throw new Exception("not long enough to include the lane number");
			}
			// The four bytes are decoded little-endian to match ToByteArray, then removed so the
			// next field starts at index 0.
			rv.LaneNumber = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Integer.BYTES).toArray(new Byte[Integer.BYTES])))
					.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			bList.subList(0, Integer.BYTES).clear();

			// lane width
			if (bList.size() < Double.BYTES) {
				throw new Exception("not long enough to include the lane width");
			}
			rv.LaneWidth = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Double.BYTES).toArray(new Byte[Double.BYTES])))
					.order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
			bList.subList(0, Double.BYTES).clear();

			// speed limit
			if (bList.size() < Integer.BYTES) {
				throw new Exception("not long enough to include the speed limit");
			}
			rv.SpeedLimit = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Integer.BYTES).toArray(new Byte[Integer.BYTES])))
					.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			bList.subList(0, Integer.BYTES).clear();

			// maneuver image
			if (bList.size() < 1) {
				throw new Exception("not long enough to include the ManeuverImage");
			}
			// Masking with 0xFF reads the byte as 0-255. An index past the enum's last value makes
			// the values() lookup throw, and the catch below turns that into a null result.
			rv.ManeuverImage = PSAManeuverImage.values()[bList.get(0) & 0xFF];
			// Removes the first element equal to that byte, which is the one at index 0.
			bList.remove(bList.get(0));

			// signal config
			if (bList.size() < 1) {
				throw new Exception("not long enough to include the SignalCongig");
			}
			rv.SignalConfig = PSASignalConfig.values()[bList.get(0) & 0xFF];
			bList.remove(bList.get(0));

			// number of vehicle lane attributes in list
			if (bList.size() < 1) {
				throw new Exception("not long enough to inclue the number of vehicle lane attributes");
			}
			short vehicleLaneAttributesLength = bList.get(0);
			bList.remove(bList.get(0));

			// vehicle lane attributes
			for (int i = 0; i < vehicleLaneAttributesLength; i++) {
				if (bList.size() < 1) {
					throw new Exception("not long enough to include the VehicleLaneAttribute");
				}
				rv.VehicleLaneAttributes.add(bList.get(0) & 0xFF);
				bList.remove(bList.get(0));
			}

			// connections
			PSATopoConnectionInfoCollection connections = PSATopoConnectionInfoCollection
					.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if (connections == null) {
				throw new Exception("failed to parse the connections");
			}
			rv.Connections.CopyFrom(connections);
			// The connections were parsed from all remaining bytes, so they are re-serialized here
			// to learn how many bytes they occupied. This relies on the round trip producing the
			// same byte count.
			Byte[] nBytesNeeded = connections.ToByteArray();
			if (bList.size() < nBytesNeeded.length) {
				throw new Exception("not long enough to include the data for the connections");
			}
			bList.subList(0, nBytesNeeded.length).clear();
		}
		catch (Exception e) {
			String s = "null";
			if (e != null && e.getMessage() != null) {
				s = e.getMessage();
			}
			if (log != null) {
				log.Print("ERROR in PSATopoLane::ParseByteArray() -- " + s);
			}
			// Any exception, including an index error from a bad ordinal, discards the partly
			// filled lane.
			rv = null;
		}

		return rv;
	}
    
    /**
     * Exact, case-sensitive match on the enum name, so the unchanged names written by
     * ToXMLString(PSASignalConfig) parse back. Count and Unknown lie outside the searched range,
     * and unmatched text gives Unknown.
     */
    public static PSASignalConfig ParseSignalConfigString(String src)
    {
        PSASignalConfig rv = PSASignalConfig.Unknown;
        
        for (int i = 0; i < PSASignalConfig.Count.ordinal(); i++)
        {
            if (PSASignalConfig.values()[i].name().equals(src))
            {
                rv = PSASignalConfig.values()[i];
                break;
            }
        }

        return rv;
    }
    
    /**
     * Case-insensitive match on the enum name, and anything unmatched gives Unknown.
     */
    public static PSAManeuverImage ParseManeuverImageString(String src)
    {
    	PSAManeuverImage rv = PSAManeuverImage.Unknown;
        
        for (int i = 0; i < PSAManeuverImage.Count.ordinal(); i++)
        {
            if (PSAManeuverImage.values()[i].name().equalsIgnoreCase(src))
            {
                rv = PSAManeuverImage.values()[i];
                break;
            }
        }

        return rv;
    }
    
    //conversion methods
    public static String ToXMLString(PSAManeuverImage maneuverImage)
    {
    	// The lowercasing is undone on input by ParseManeuverImageString.
    	return maneuverImage.name().toLowerCase();
    }
    
    public static String ToXMLString(PSASignalConfig signalConfig)
    {
    	return signalConfig.name();
    }
}
