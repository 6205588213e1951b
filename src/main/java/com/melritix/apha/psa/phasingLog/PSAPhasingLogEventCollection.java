/*
 * Holds the events of one log entry keyed by TimeString and converts them to JSON and to a counted
 * binary list. ToByteArray writes a 2-byte count, then each event in string order of its key.
 * ParseByteArray reads the count and parses events one by one from the remaining bytes. It drops
 * each event's re-encoded length before parsing the next. The layout mirrors
 * PSAPhasingLogApproachCollection, with string keys in place of integer IDs.
 */
package com.melritix.apha.psa.phasingLog;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class PSAPhasingLogEventCollection {
	public HashMap<String, PSAPhasingLogEvent>Items;
	
	public PSAPhasingLogEventCollection()
	{
		Items = new HashMap<String, PSAPhasingLogEvent>();
	}
	
	public PSAPhasingLogEventCollection(PSAPhasingLogEventCollection src)
	{
		Items = new HashMap<String, PSAPhasingLogEvent>();
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAPhasingLogEventCollection src)
	{
		// Clearing first means a null source leaves the collection empty. Each event is
		// deep-copied through its copy constructor.
		this.Clear();
		if(src != null)
		{
			for(PSAPhasingLogEvent cEvent : src.Items.values())
				this.Items.put(cEvent.TimeString, new PSAPhasingLogEvent(cEvent));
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
		ArrayList<String>sList = new ArrayList<String>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++)
		{
			if(i > 0)sb.append(",");
			sb.append("\"" + sList.get(i) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");
			
		return sb.toString();
	}
	
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// The count is cast to short. With 3 events the header holds 3, and the event bytes follow
		// right after it.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSACreatePhasingLogRequest.DefaultByteOrder).putShort((short)this.Items.size()).array())));
		
		ArrayList<String>sList = new ArrayList<String>(Items.keySet());
		Collections.sort(sList);
		for(String key : sList)
		{
			rv.addAll(Arrays.asList(Items.get(key).ToByteArray()));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static PSAPhasingLogEventCollection ParseByteArray(Byte[] src){return ParseByteArray(src, null);}
	public static PSAPhasingLogEventCollection ParseByteArray(Byte[] src, Logger log)
	{
		PSAPhasingLogEventCollection rv = new PSAPhasingLogEventCollection();
		
		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			
			if(bList.size() >= 2)
			{
				// The count is read as a signed short, so a header above 32767 becomes negative
				// and the loop runs zero times.
				int nEvents = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(PSACreatePhasingLogRequest.DefaultByteOrder).asShortBuffer().get();
				bList.subList(0, 2).clear();
				
				for(int i = 0; i < nEvents; i++)
				{
					PSAPhasingLogEvent cEvent = PSAPhasingLogEvent.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
					
					if(cEvent != null)
					{
						// A TimeString already in the map aborts the whole parse instead of
						// replacing the earlier event.
						if(rv.Items.containsKey(cEvent.TimeString))throw new Exception("event: " + cEvent.TimeString + " already exists in the group");
						
						rv.Items.put(cEvent.TimeString, cEvent);
						
						// Re-encoding the parsed event gives its byte length. For example, with
						// count 2 and a first event of 4 + k bytes, those 4 + k bytes are removed
						// before the second event is parsed.
						Byte[] nBytesNeeded = cEvent.ToByteArray();
						if(bList.size() >= nBytesNeeded.length)
						{
							bList.subList(0, nBytesNeeded.length).clear();
						}
						else throw new Exception("unable to remove consumed bytes from event at index: " + i);
					}
					else throw new Exception("unable to parse event at index: " + i);
				}
			}
			else throw new Exception("not long enough to parse the event count");
		}
		catch(Exception e)
		{
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)log.Print("ERROR in PSAPhasingLogEventCollection::ParseByteArray() -- " + s);
			// Any error gives null, never a partial collection. Bytes after the last event are
			// ignored.
			rv = null;
		}
		
		return rv;
	}
}
