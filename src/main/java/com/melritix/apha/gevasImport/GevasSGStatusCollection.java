/*
 * Keeps signal group statuses keyed by SGNr, with a compact text summary, JSON output and an
 * in-place merge. Its binary form is one count byte followed by two bytes per group in ascending
 * key order. GevasIntersectionStatus relies on ToByteStream giving back the length ParseByteStream
 * consumed, so it can find where the detector block starts.
 */
package com.melritix.apha.gevasImport;

import com.melritix.apha.status.APIConstants;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class GevasSGStatusCollection 
{
	//PUBLIC PROPERTIES
	public HashMap<Integer, GevasSGStatus> Items = new HashMap<Integer, GevasSGStatus>();
	
	//CONSTRUCTOR
	public GevasSGStatusCollection()
	{
	}
	
	//COPY CONSTRUCTOR
	public GevasSGStatusCollection(GevasSGStatusCollection src)
	{
		this.CopyFrom(src);
	}
	
	//COPY FROM
	public void CopyFrom(GevasSGStatusCollection src)
	{
		this.Clear();

		if(src != null)
		{
			// Keys come from the map, so each copy is stored under src's key even if its SGNr
			// differs.
			ArrayList<Integer> sList = new ArrayList<Integer>(src.Items.keySet());
			for(int key : sList)
			{
				this.Items.put(key, new GevasSGStatus(src.Items.get(key)));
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
		// A complete clear drops every entry. Otherwise the entries stay with their numbers and
		// only their readings reset, so the set of groups is kept.
		if(complete == true)
		{
			this.Items.clear();
		}
		else
		{
			for(GevasSGStatus pStatus : this.Items.values())
			{
				pStatus.Clear(complete);
			}
		}
	}	
	
	//TOSTRING
	@Override
	public String toString()
	{
		// toString uses the condensed form, which includes the times.
		return ToString(true);
	}
	//TOSTRING
	public String ToString(Boolean condensed)
	{
		StringBuilder sb = new StringBuilder();
		
		ArrayList<Integer> pList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(pList);
		
		for(int i=0; i<pList.size(); i++)
		{
			if(i > 0)
			{
				sb.append(",");
			}
			// Each group prints as p, then its number, then the first letter of its color name.
			sb.append("p" + String.valueOf(pList.get(i)) + "(" + this.Items.get(pList.get(i)).BulbColor.name().substring(0,1));
			if(condensed == true)
			{
				// When condensed, the time since the current color began comes first. For example,
				// group 2 Green with TimeSinceChangeToGreen 5 and TimeSinceChangeToRed 40 gives
				// p2(G,5,40), while a group that is not green lists its red time first.
				sb.append("," + ((this.Items.get(pList.get(i)).BulbColor == APIConstants.SignalState.Green) ? this.Items.get(pList.get(i)).TimeSinceChangeToGreen : this.Items.get(pList.get(i)).TimeSinceChangeToRed));
			}
			if(condensed == true)
			{
				sb.append("," + ((this.Items.get(pList.get(i)).BulbColor == APIConstants.SignalState.Green) ? this.Items.get(pList.get(i)).TimeSinceChangeToRed : this.Items.get(pList.get(i)).TimeSinceChangeToGreen));
			}
			sb.append(")");
		}	
		
		return sb.toString();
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
	public void Update(GevasSGStatusCollection src)
	{
		Update(src, null);
	}
	//UPDATE
	public void Update(GevasSGStatusCollection src, Logger log)
	{
		// Groups in src overwrite or add entries, and groups missing from src keep their current
		// values, so this merges rather than replaces. src must be non-null.
		for(int key : src.Items.keySet())
		{
			if(this.Items.containsKey(key))
			{
				this.Items.get(key).CopyFrom(src.Items.get(key));
			}
			else
			{
				this.Items.put(key, new GevasSGStatus(src.Items.get(key)));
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
		
		//0	   -- byte -- number of SGs
		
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
	public static GevasSGStatusCollection ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, null);
	}
	//PARSE BYTE STREAM
	public static GevasSGStatusCollection ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		GevasSGStatusCollection rv = new GevasSGStatusCollection();
		
        ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
        
		try
		{
            if(bList.size() < 1)
            {
                throw new Exception("not long enough to include the number of signal groups");
            }
            // The count is read unsigned, in the range 0 to 255.
            int nSGs = bList.get(0).byteValue() & 0xff;
            bList.remove(bList.get(0));  
			
			for(int i=0; i<nSGs; i++)
			{	
                // Each group parser sees all remaining bytes but reads only the first two.
                GevasSGStatus sData = GevasSGStatus.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
                if(sData == null)
                {
                    throw new Exception("failed to parse signal group status data at index-" + i + " of " + nSGs);
                }
                
                // A repeated SGNr keeps the first entry.
                if(rv.Items.containsKey(sData.SGNr) == false)
                {
                    rv.Items.put(sData.SGNr, sData);
                }
                
                // Each group encodes to two bytes, so this strips the group just read. For
                // example, a count of 3 followed by six bytes yields three groups.
                Byte[] nBytesNeeded = sData.ToByteStream(v, log);
                if(bList.size() < nBytesNeeded.length)
                {
                    throw new Exception("not long enough to include the data for signal group[" + i + "]");
                }
                bList.subList(0, nBytesNeeded.length).clear();                
			}
		}
		catch(Exception e)
		{
            // Failure returns null, which GevasIntersectionStatus treats as a failed signal group
            // block.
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
