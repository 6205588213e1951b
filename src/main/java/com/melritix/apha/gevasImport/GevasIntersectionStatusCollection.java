/*
 * Keeps intersection statuses keyed by SCNr and serializes them as a 2-byte count followed by each
 * status's stream in ascending key order. ParseByteStream reads the count, parses the statuses one
 * after another, and uses each one's re-serialized length to move forward. It therefore depends on
 * GevasIntersectionStatus producing exactly as many bytes as it consumed.
 */
package com.melritix.apha.gevasImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class GevasIntersectionStatusCollection
{
	//PUBLIC PROPERTIES
	public HashMap<Integer, GevasIntersectionStatus> Items = new HashMap<Integer, GevasIntersectionStatus>();
	
	//CONSTRUCTOR
	public GevasIntersectionStatusCollection()
	{
	}
	
	//COPY CONSTRUCTOR
	public GevasIntersectionStatusCollection(GevasIntersectionStatusCollection src)
	{
		this.CopyFrom(src);
	}
	
	//COPY FROM
	public void CopyFrom(GevasIntersectionStatusCollection src)
	{
		this.Clear();

		if(src != null)
		{
			for(int key : src.Items.keySet())
			{
				// Each entry is a new status built through CopyFrom and stored under src's key, so
				// the map and its status objects are not shared with src.
				this.Items.put(key, new GevasIntersectionStatus(src.Items.get(key)));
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
		// The complete flag is ignored here; both overloads remove every entry.
		this.Items.clear();
	}	
	
	//TOJSONSTRING
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		// Keys are sorted so the output order does not depend on HashMap iteration.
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
	
	//TO BYTE STREAM
	public Byte[] ToByteStream(Versioning v)
	{
		return ToByteStream(v, null);
	}
	//TO BYTE STREAM
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// The count is narrowed to a signed short, and ParseByteStream reads it back the same way.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Short.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putShort((short) this.Items.size()).array())));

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
	public static GevasIntersectionStatusCollection ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, null);
	}
	//PARSE BYTE STREAM
	public static GevasIntersectionStatusCollection ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		GevasIntersectionStatusCollection rv = new GevasIntersectionStatusCollection();
		
        ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
        
		try
		{
            if(bList.size() < Short.SIZE/Byte.SIZE)
            {
                throw new Exception("not long enough to include the number of intersections");
            }
            // A negative count from the signed short makes the loop below run zero times, which
            // gives an empty collection.
            int nIntersections = (int)ByteBuffer
                .wrap(ArrayUtils.toPrimitive(bList.subList(0, Short.SIZE/Byte.SIZE).toArray(new Byte[Short.SIZE/Byte.SIZE])))
                .order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
            bList.subList(0, Short.SIZE/Byte.SIZE).clear();    
            
			for(int i=0; i<nIntersections; i++)
			{
                GevasIntersectionStatus sData = GevasIntersectionStatus.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
                if(sData == null)
                {
                    throw new Exception("failed to parse phase status data at index-" + i + " of " + nIntersections);
                }
                
                // When two statuses share an SCNr, the first one is kept, but the bytes of each
                // are still skipped.
                if(rv.Items.containsKey(sData.SCNr) == false)
                {
                    rv.Items.put(sData.SCNr, sData);
                }
                
                // The length of the status just parsed tells how far to move to reach the next
                // intersection: 25 header bytes plus its three collection blocks.
                Byte[] nBytesNeeded = sData.ToByteStream(v, log);
                if(bList.size() < nBytesNeeded.length)
                {
                    throw new Exception("not long enough to include the data for intersection[" + i + "]");
                }
                bList.subList(0, nBytesNeeded.length).clear();                
			}
		}
		catch(Exception e)
		{
            // Any parse error discards the partial collection and returns null.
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
