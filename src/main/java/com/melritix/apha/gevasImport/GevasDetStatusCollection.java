package com.melritix.apha.gevasImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Detector states keyed by DetNr. The stream layout is one count byte, then 3 bytes per detector
 * in ascending DetNr order.
 */
public class GevasDetStatusCollection
{
	//PUBLIC PROPERTIES
	public HashMap<Integer, GevasDetStatus> Items = new HashMap<Integer, GevasDetStatus>();

	//CONSTRUCTOR
	public GevasDetStatusCollection()
	{
	}

	//COPY CONSTRUCTOR
	public GevasDetStatusCollection(GevasDetStatusCollection src)
	{
		this.CopyFrom(src);
	}

	//COPY FROM
	public void CopyFrom(GevasDetStatusCollection src)
	{
		this.Clear();

		if(src != null)
		{
			for(int key : src.Items.keySet())
			{
				this.Items.put(key, new GevasDetStatus(src.Items.get(key)));
			}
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
		// With complete false every entry and its DetNr are kept; only the states are reset.
		if(complete == true)
		{
			this.Items.clear();
		}
		else
		{
			for(GevasDetStatus dStatus : this.Items.values())
			{
				dStatus.Clear(complete);
			}
		}
	}

	//TOJSONSTRING
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);

		sb.append("{");
		sb.append("\"Items\":[");
		for(int i=0; i<sList.size(); i++)
		{
			if(i > 0)
			{
				sb.append(",");
			}
			sb.append(this.Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");

		return sb.toString();
	}

	//UPDATE
	public void Update(GevasDetStatusCollection src)
	{
		Update(src, null);
	}
	//UPDATE
	public void Update(GevasDetStatusCollection src, Logger log)
	{
		// Merges src into this collection. Matching keys are overwritten, new keys are added, and
		// keys absent from src are kept. src must not be null.
		for(int key : src.Items.keySet())
		{
			if(this.Items.containsKey(key))
			{
				this.Items.get(key).CopyFrom(src.Items.get(key));
			}
			else
			{
				this.Items.put(key, new GevasDetStatus(src.Items.get(key)));
			}
		}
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

		//0	   -- byte -- number of detectors
		//1    -- 3 bytes each -- the detectors in ascending DetNr order

		// The count is one byte, so more than 255 detectors do not survive the round trip.
		if((log != null) && (this.Items.size() > 0xff))
		{
			log.Print("ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + this.Items.size() + " detectors do not fit the one-byte count");
		}
		rv.add((byte)this.Items.size());

		//get the keys and sort them
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);

		for(int i=0; i<sList.size(); i++)
		{
			rv.addAll(Arrays.asList(this.Items.get(sList.get(i)).ToByteStream(v, log)));
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	//PARSE BYTE STREAM
	public static GevasDetStatusCollection ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, null);
	}
	//PARSE BYTE STREAM
	/**
	 * Returns null if the count or any detector is cut short, or if the detectors are not in
	 * strictly ascending DetNr order. So whatever is accepted is written back by ToByteStream
	 * byte for byte, and GevasIntersectionStatus can skip the consumed bytes by that length.
	 * Bytes after the counted detectors are ignored.
	 */
	public static GevasDetStatusCollection ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		GevasDetStatusCollection rv = new GevasDetStatusCollection();

		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

		try
		{
			if(bList.size() < 1)
			{
				throw new Exception("not long enough to include the number of detectors");
			}
			int nDets = bList.get(0).byteValue() & 0xff;
			bList.remove(0);

			int lastDetNr = -1;
			for(int i=0; i<nDets; i++)
			{
				GevasDetStatus dData = GevasDetStatus.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
				if(dData == null)
				{
					throw new Exception("failed to parse detector status data at index-" + i + " of " + nDets);
				}

				// A repeated or out-of-order DetNr would be written back differently (a duplicate
				// would even shorten the stream), so it rejects the whole collection.
				if(dData.DetNr <= lastDetNr)
				{
					throw new Exception("detector " + dData.DetNr + " at index-" + i + " is not in ascending order");
				}
				lastDetNr = dData.DetNr;
				rv.Items.put(dData.DetNr, dData);

				// The bytes used by one detector are measured by re-serializing it, which gives 3
				// bytes.
				Byte[] nBytesNeeded = dData.ToByteStream(v, log);
				if(bList.size() < nBytesNeeded.length)
				{
					throw new Exception("not long enough to include the data for detector[" + i + "]");
				}
				bList.subList(0, nBytesNeeded.length).clear();
			}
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
