/*
 * Holds the approaches of one phasing-log event, keyed by approach ID, and converts them to JSON
 * and to a counted binary list and back. ToByteArray writes a 2-byte count in
 * PSACreatePhasingLogRequest.DefaultByteOrder, then each approach's own bytes in ascending ID
 * order. ParseByteArray reads that count and parses approaches one after another from the
 * remaining bytes, with PSAPhasingLogApproach handling each item's encoding.
 */
package com.melritix.apha.psa.phasingLog;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class PSAPhasingLogApproachCollection {
	public HashMap<Integer, PSAPhasingLogApproach>Items;
	
	public PSAPhasingLogApproachCollection()
	{
		Items = new HashMap<Integer, PSAPhasingLogApproach>();
	}
	
	public PSAPhasingLogApproachCollection(PSAPhasingLogApproachCollection src)
	{
		Items = new HashMap<Integer, PSAPhasingLogApproach>();
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAPhasingLogApproachCollection src)
	{
		// Clearing first means a null source leaves the collection empty, not unchanged. Each
		// approach is deep-copied through its copy constructor.
		this.Clear();
		if(src != null)
		{
			for(PSAPhasingLogApproach cApproach : src.Items.values())
				this.Items.put(cApproach.ID, new PSAPhasingLogApproach(cApproach));
		}
	}
	
	public void Clear()
	{
		this.Clear(true);
	}
	
	public void Clear(Boolean complete)
	{
		Items.clear();
	}
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Items\":{");
		ArrayList<Integer>sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++)
		{
			if(i > 0)sb.append(",");
			sb.append("\"" + String.valueOf(sList.get(i)) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");
			
		return sb.toString();
	}
	
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// The size is cast to short, so only its low 16 bits are written. A count above 32767
		// would read back as negative and parse as zero approaches.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSACreatePhasingLogRequest.DefaultByteOrder).putShort((short)this.Items.size()).array())));
		
		ArrayList<Integer>sList = new ArrayList<Integer>(Items.keySet());
		// Keys sort numerically, so IDs 10, 2, 7 are written as 2, 7, 10, the same order the JSON
		// uses.
		Collections.sort(sList);
		for(int key : sList)
		{
			rv.addAll(Arrays.asList(Items.get(key).ToByteArray()));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static PSAPhasingLogApproachCollection ParseByteArray(Byte[] src){return ParseByteArray(src, null);}
	public static PSAPhasingLogApproachCollection ParseByteArray(Byte[] src, Logger log)
	{
		PSAPhasingLogApproachCollection rv = new PSAPhasingLogApproachCollection();
		
		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			
			if(bList.size() >= 2)
			{
				int nApproaches = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(PSACreatePhasingLogRequest.DefaultByteOrder).asShortBuffer().get();
				bList.subList(0, 2).clear();
				
				for(int i = 0; i < nApproaches; i++)
				{
					PSAPhasingLogApproach cApproach = PSAPhasingLogApproach.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
					
					if(cApproach != null)
					{
						// A repeated ID aborts the whole parse instead of overwriting the earlier
						// approach.
						if(rv.Items.containsKey(cApproach.ID))throw new Exception("approach id " + cApproach.ID + " already exists in the event");
						
						rv.Items.put(cApproach.ID, cApproach);
						
						// The approach parser does not report how many bytes it read, so the
						// parsed approach is re-encoded and that length is taken as the amount
						// consumed. This only lines up if re-encoding gives as many bytes as were
						// read.
						Byte[] nBytesNeeded = cApproach.ToByteArray();
						if(bList.size() >= nBytesNeeded.length)
						{
							bList.subList(0, nBytesNeeded.length).clear();
						}
						else throw new Exception("unable to remove consumed bytes from approach at index: " + i);
					}
					else throw new Exception("unable to parse approach at index: " + i);
				}
			}
			else throw new Exception("not long enough to parse the approach count");
		}
		catch(Exception e)
		{
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)log.Print("ERROR in PSAPhasingLogApproachCollection::ParseByteArray() -- " + s);
			// Any failure, such as a short buffer or a duplicate ID, yields null rather than a
			// partial collection. Bytes left after the last approach are ignored.
			rv = null;
		}
		
		return rv;
	}
}
