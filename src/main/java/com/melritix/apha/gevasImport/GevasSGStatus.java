/*
 * Holds one signal group's number, bulb color, and the times since it last changed to red and to
 * green, with JSON output and a two-byte binary form. Only SGNr and BulbColor are serialized, so a
 * parsed group keeps -1 for both times, the same value construction and Clear use.
 */
package com.melritix.apha.gevasImport;

import com.melritix.apha.status.APIConstants;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class GevasSGStatus
{
	//PUBLIC PROPERTIES
	public int SGNr = 0;
    public APIConstants.SignalState BulbColor = APIConstants.SignalState.Unknown;
    public int TimeSinceChangeToRed = -1;
    public int TimeSinceChangeToGreen = -1;
	
	//CONSTRUCTOR
	public GevasSGStatus()
	{
	}
	
	//CONSTRUCTOR
	public GevasSGStatus(int _sgNr)
	{
		SGNr = _sgNr;
	}
	
	//COPY CONSTRUCTOR
	public GevasSGStatus(GevasSGStatus src)
	{
		this.CopyFrom(src);
	}
	
	//CONSTRUCTOR
	public GevasSGStatus(int _sgNr, APIConstants.SignalState _bulbColor)
	{
		this(_sgNr);

		this.BulbColor = _bulbColor;
	}
	
	//COPY FROM
	public void CopyFrom(GevasSGStatus src)
	{
		this.Clear();

		if(src != null)
		{
			this.SGNr = src.SGNr;
			this.BulbColor = src.BulbColor;
            this.TimeSinceChangeToRed = src.TimeSinceChangeToRed;
            this.TimeSinceChangeToGreen = src.TimeSinceChangeToGreen;
		}
	}
	
	//CLEAR
	public void Clear()
	{
		this.Clear(true);
	}
	//CLEAR
	public void Clear(Boolean complete)
	{
		// With complete false, the group keeps its number and only its color and times are reset.
		if(complete == true)
		{
			this.SGNr = 0;
		}
		
		this.BulbColor = APIConstants.SignalState.Unknown;
        this.TimeSinceChangeToRed = -1;
        this.TimeSinceChangeToGreen = -1;
	}
	
	//TOJSONSTRING
	public String ToJSONString()
	{
		String s = "\"SGNr\":" + this.SGNr;
		// BulbColor is written by its enum name, for example "Green".
		String s1 = ",\"BulbColor\":\"" + this.BulbColor.name()	+ "\"";
        String s2 = ",\"TimeSinceChangeToRed\":" + this.TimeSinceChangeToRed;
        String s3 = ",\"TimeSinceChangeToGreen\":" + this.TimeSinceChangeToGreen;
		return "{" + s + s1 + s2 + s3 + "}";
	}
	
	//TO BYTE STREAM
	public Byte[] ToByteStream(Versioning v)
	{
		return ToByteStream(v, null);
	}
	//TO BYTE STREAM
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		//0    -- byte  -- this[..].SGNr
		//1    -- byte  -- this[..].BulbColor	
		
		rv.add((byte)this.SGNr);
		// The color is stored as its enum ordinal, so reordering SignalState changes the meaning
		// of stored bytes.
		rv.add((byte)this.BulbColor.ordinal());
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	//PARSE BYTE STREAM
	public static GevasSGStatus ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, null);
	}
	//PARSE BYTE STREAM
	public static GevasSGStatus ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		GevasSGStatus rv = new GevasSGStatus();

		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

		try
		{
		    if(bList.size() < 1)
			{
				throw new Exception("not long enough to include the signal group number");
			}
			rv.SGNr = bList.get(0).byteValue() & 0xff;
			// remove(Object) finds the head itself first, so this drops index 0.
			bList.remove(bList.get(0));

			if(bList.size() < 1)
			{
				throw new Exception("not long enough to include the bulb color");
			}
            // The Byte is compared signed, so stored values 128 to 255 are negative. Like ordinals
            // at or past Count, they leave BulbColor as Unknown instead of failing the parse.
            if((bList.get(0) >= 0) && (bList.get(0) < APIConstants.SignalState.Count.ordinal()))
            {
			    rv.BulbColor = APIConstants.SignalState.values()[bList.get(0)];
            }
			bList.remove(bList.get(0));
		}
		catch(Exception e)
		{
            String s = ((e == null) ? "null" : ((e.getMessage() == null) ? "null" : e.getMessage()));
            if(log != null)
            {
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            }
			rv = null;
		}

		return rv;
	}
	
}
