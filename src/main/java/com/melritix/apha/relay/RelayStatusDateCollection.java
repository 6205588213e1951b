/*
 * Holds relay statuses keyed by each RelayStatusDateObject's DateString and converts them to JSON
 * and to a count-prefixed binary form. ToByteArray writes a 2-byte little-endian count followed by
 * each object's own bytes. ParseByteArray reads that back, hands each entry to
 * RelayStatusDateObject.ParseByteArray and keys it by the parsed DateString.
 */
package com.melritix.apha.relay;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class RelayStatusDateCollection
{
	public HashMap<String, RelayStatusDateObject> Items = new HashMap<String, RelayStatusDateObject>();
	
	public RelayStatusDateCollection()
	{
		
	}
	
	public RelayStatusDateCollection(RelayStatusDateCollection src)
	{
		CopyFrom(src);
	}
	
	public void CopyFrom(RelayStatusDateCollection src)
	{
		Clear();
		if (src != null)
		{
			ArrayList<String> keys = new ArrayList<String>(src.Items.keySet());
			// Each entry goes through the RelayStatusDateObject copy constructor, so the two
			// collections do not share item instances.
			for (String key : keys) Items.put(key, new RelayStatusDateObject(src.Items.get(key)));
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		Items.clear();
	}
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Items\":{");
		// Keys appear in HashMap iteration order, not in any sorted order.
		ArrayList<String> keys = new ArrayList<String>(Items.keySet());
		for (int i=0,j=keys.size(); i<j; i++)
		{
			String key = keys.get(i);
			if (i > 0) sb.append(',');
			sb.append("\"" + key + "\":" + Items.get(key).ToJSONString());
		}
		sb.append('}');
		sb.append("}");
		
		return sb.toString();
	}
	
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array())));
		// Entries are written in HashMap iteration order without their map keys. Parsing rebuilds
		// keys from DateString, so an entry stored under a different key comes back under its
		// DateString.
		for (RelayStatusDateObject cDate : Items.values()) rv.addAll(Arrays.asList(cDate.ToByteArray()));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static Pair<Integer, RelayStatusDateCollection> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}
	/**
	 * Returns the absolute offset after the last entry along with the collection, or null if the
	 * count is missing or any entry fails to parse.
	 */
	public static Pair<Integer, RelayStatusDateCollection> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		Pair<Integer, RelayStatusDateCollection> rv = new Pair<Integer, RelayStatusDateCollection>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusDateCollection();
		
		try
		{
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the date count");
			short dateCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			for (int i = 0; i < dateCount; i++)
			{
				Pair<Integer, RelayStatusDateObject> nDate = RelayStatusDateObject.ParseByteArray(src, rv.Obj1, log);
				if (nDate.Obj2 != null)
				{
					// When two entries share a DateString only the later one is kept, so Items can
					// end up smaller than dateCount.
					rv.Obj2.Items.put(nDate.Obj2.DateString, nDate.Obj2);
					// The offset is assigned from the entry parser's result, taken as the new
					// absolute position, rather than added to.
					rv.Obj1 = nDate.Obj1;
				}
				else throw new Exception("unable to parse date at index " + i);
			}
		}
		catch (Exception e)
		{
			String errorMessage = ((e == null) || (e.getMessage() == null)) ? "null" : e.getMessage();
			if (log != null) log.Print("ERROR in RelayStatusDateCollection::ParseByteArray() -- " + errorMessage);
			rv = null;
		}
		
		return rv;
	}
}
