package com.melritix.apha.gevasImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * One detector state. In the byte stream DetNr takes 2 bytes (unsigned, in
 * GevasImportStatusObject.DefaultByteOrder) and State 1 byte (unsigned), 3 bytes in all.
 */
public class GevasDetStatus
{
	//PUBLIC PROPERTIES
	public int DetNr = 0;
	/**
	 * The detector state code as the controller reports it, 0 to 255.
	 */
	public int State = 0;

	//CONSTRUCTOR
	public GevasDetStatus()
	{
	}

	//CONSTRUCTOR
	public GevasDetStatus(int _detNr)
	{
		DetNr = _detNr;
	}

	//COPY CONSTRUCTOR
	public GevasDetStatus(GevasDetStatus src)
	{
		this.CopyFrom(src);
	}

	//COPY FROM
	public void CopyFrom(GevasDetStatus src)
	{
		this.Clear();

		if(src != null)
		{
			this.DetNr = src.DetNr;
			this.State = src.State;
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
		// A partial clear keeps DetNr so the entry still matches its key in a collection.
		if(complete == true)
		{
			this.DetNr = 0;
		}

		this.State = 0;
	}

	//TOJSONSTRING
	public String ToJSONString()
	{
		String s = "\"DetNr\":" + this.DetNr;
		String s1 = ",\"State\":" + this.State;
		return "{" + s + s1 + "}";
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

		//0    -- 2 bytes -- DetNr
		//2    -- byte    -- State

		// Only the low 16 bits of DetNr and the low 8 bits of State are kept, so values outside
		// 0..65535 and 0..255 do not survive the round trip.
		if((log != null) && ((this.DetNr < 0) || (this.DetNr > 0xffff) || (this.State < 0) || (this.State > 0xff)))
		{
			log.Print("ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- detector " + this.DetNr + " with state " + this.State + " does not fit the byte stream");
		}
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Short.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putShort((short) this.DetNr).array())));
		rv.add((byte) this.State);

		return rv.toArray(new Byte[rv.size()]);
	}

	//PARSE BYTE STREAM
	public static GevasDetStatus ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, null);
	}
	//PARSE BYTE STREAM
	public static GevasDetStatus ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		// Returns null if fewer than 3 bytes are present. Bytes beyond the first 3 are ignored.
		GevasDetStatus rv = new GevasDetStatus();

		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

		try
		{
			if(bList.size() < Short.SIZE / Byte.SIZE)
			{
				throw new Exception("not long enough to include the detector number");
			}
			// Read unsigned, giving 0 to 65535.
			rv.DetNr = ByteBuffer
					.wrap(ArrayUtils.toPrimitive(bList.subList(0, Short.SIZE / Byte.SIZE).toArray(new Byte[Short.SIZE / Byte.SIZE])))
					.order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get() & 0xffff;
			bList.subList(0, Short.SIZE / Byte.SIZE).clear();

			if(bList.size() < 1)
			{
				throw new Exception("not long enough to include the detector state");
			}
			// Read unsigned, giving 0 to 255.
			rv.State = bList.get(0).byteValue() & 0xff;
			bList.remove(0);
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
