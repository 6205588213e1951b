package com.melritix.util.graphics;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * An ordered list of locations with binary and JSON encodings. CopyFrom gives each location its
 * own new GPSLocation.
 */
public class GPSPath
{
	public ArrayList<GPSLocation> Items = new ArrayList<GPSLocation>();

	/* constructors */
	public GPSPath() { }
	public GPSPath(GPSPath src) { CopyFrom(src); }

	/* public methods */
	public void CopyFrom(GPSPath src)
	{
		Clear();
		
		if (src != null)
		{
			for (GPSLocation cLoc : src.Items)
			{
				Items.add(new GPSLocation(cLoc));
			}
		}
	}

	public void Clear() { Clear(true); }
	/**
	 * The flag is ignored, so both overloads only empty the list.
	 */
	public void Clear(Boolean complete)
	{
		Items.clear();
	}

	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// Binary layout is a 2-byte little-endian count, then each location's bytes in order. The
		// count is an unsigned 16-bit value, so sizes above 65535 wrap.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array())));
		
		for (GPSLocation location : Items) { rv.addAll(Arrays.asList(location.ToByteArray())); }
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");

		sb.append("\"Items\":[");
		for(int i=0; i<Items.size(); i++)
		{
			if (i > 0) { sb.append(","); }
			sb.append(Items.get(i).ToJSONString());
		}
		sb.append("]");

		sb.append("}");

		return sb.toString();
	}
	
	public GPSPath Translate(double lineOffset)
	{
		GPSPath rv = null;
		
		// Fewer than two points returns null, because the first segment sets the offset direction.
		if (	(Items.size() >= 2))
		{
			rv = new GPSPath();
			
			Double x;
			Double y;
			Double angle;
			Double dx;
			Double dy;
			
			Double eRad = 6371000D; //Earth's radius in meters
			Double lat1 = Items.get(1).Latitude * Math.PI / 180;
			Double lon1 = Items.get(1).Longitude * Math.PI / 180;
			Double lat2 = Items.get(0).Latitude * Math.PI / 180;
			Double lon2 = Items.get(0).Longitude * Math.PI / 180;
			 
			// Flat-earth approximation: x and y are east and north metres from Items[1] to
			// Items[0]. If Items[0] is due north, atan2 gives pi/2 and angle is 0, so dx =
			// lineOffset and dy = 0.
			y = eRad * (lat2 - lat1);
			x = eRad * Math.cos(lat1) * (lon2 - lon1);
			angle = Math.atan2(y, x) - (Math.PI / 2); //rotate the direction of the first segment by 90 degrees to get the offset direction
			dx = lineOffset * Math.cos(angle);
			dy = lineOffset * Math.sin(angle);
			
			// Every point gets the same dx and dy, so the path shifts as a whole rather than
			// following each segment's normal.
			for(GPSLocation location : Items) { rv.Items.add(location.Offset(dx, dy)); }
		}
		
		return rv;
	}

	/* public static methods */

	public static GPSPath ParseByteArray(Byte[] src)
	{
		return ParseByteArray(src, null);
	}
	public static GPSPath ParseByteArray(Byte[] src, Logger log)
	{
		GPSPath rv = new GPSPath();

		int pathLength = 0;
		int nBytesNeeded = 0;
		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
		
		try
		{
			if (bList.size() < 2) { throw new Exception("not long enough to include the number of location in the path"); }
			// The count is read as an unsigned 16-bit value.
			pathLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get() & 0xFFFF;
			bList.subList(0, 2).clear(); //remove the bytes when we are done with them
			
			for(int i=0; i<pathLength; i++)
			{
				GPSLocation location = GPSLocation.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				if (location == null) { throw new Exception("failed to parse location data at index-"+i+" of "+pathLength); }
				// A location already present by contains is dropped, but its bytes are still
				// consumed.
				if (!rv.Items.contains(location)) { rv.Items.add(location); }
				
				// Bytes consumed equal the re-encoded length of the parsed location, so parsing
				// and ToByteArray must agree on size.
				nBytesNeeded = location.ToByteArray().length;
				if (bList.size() < nBytesNeeded) { throw new Exception("not long enough to include the data for location["+i+"]");}
				bList.subList(0, nBytesNeeded).clear(); //remove the bytes when we are done with them
			}
		}
		catch(Exception e)
		{
			String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			if (log != null) { log.Print("ERROR in "+rv.getClass().getSimpleName()+"::ParseByteStream() -- "+s); }

			// Any failure discards the partial path and returns null.
			rv = null;
		}

		return rv;
	}
}
