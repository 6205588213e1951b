/*
 * Holds stage status records keyed by number and turns them into JSON and into a length-prefixed
 * byte stream. Both outputs visit keys in ascending order, so equal contents always give equal
 * output. ParseByteStream reverses ToByteStream: it reads a 2-byte count, then that many
 * FTStageStatusData records, keyed by their SCNr. Each record reports how far to advance.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class FTStageBasedStatusCollection
{
	// data
	public HashMap<Integer, FTStageStatusData> Items = (new HashMap<Integer, FTStageStatusData>());
	
	// constructor
	public FTStageBasedStatusCollection() { }
	public FTStageBasedStatusCollection(FTStageBasedStatusCollection src)
	{
		this.CopyFrom(src);
	}
	
	// methods
	public void CopyFrom(FTStageBasedStatusCollection src)
	{
		this.Clear();
		if(src != null)
		{
			// Each record is rebuilt through the FTStageStatusData copy constructor; the source's
			// objects are not put into this map.
			for(int i : src.Items.keySet())
				this.Items.put(i, new FTStageStatusData(src.Items.get(i)));
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(boolean complete)
	{
		this.Items.clear();
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		ArrayList<Integer> sList = (new ArrayList(this.Items.keySet()));
		Collections.sort(sList);
		
		sb.append("{");
		
		sb.append("\"Items\":[");
		for(int i=0;i<sList.size();i++)
		{
			if(i>0) sb.append(",");
			sb.append(this.Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		
		sb.append("}");
		
		return sb.toString();
	}
	public Byte[] ToByteStream(Versioning v)
	{
		return this.ToByteStream(v, (Logger)null);
	}
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		ArrayList<Byte> rv = (new ArrayList<Byte>());
		
		// The count prefix is two bytes in FixedTimeImportStatusObject.DefaultByteOrder, the same
		// order ParseByteStream reads it with.
		rv.addAll(Arrays.asList(ArrayUtils.toObject((ByteBuffer.allocate(2)).order(FixedTimeImportStatusObject.DefaultByteOrder).putShort((short)(this.Items.size())).array())));
		
		ArrayList<Integer> sList = (new ArrayList(this.Items.keySet()));
		Collections.sort(sList);
		for(int i=0;i<sList.size();i++)
			rv.addAll(Arrays.asList(this.Items.get(sList.get(i)).ToByteStream(v, log)));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	// static methods
	public static FTStageBasedStatusCollection ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, (Logger)null);
	}
	public static FTStageBasedStatusCollection ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		FTStageBasedStatusCollection rv = (new FTStageBasedStatusCollection());
		try {
			int index = 0;
			// NumberOfIntersections
			if(src.length - index >= 2) { }
			else throw new Exception("not long enough to include the number of intersections");
			// The byte order is set before asShortBuffer because the view takes the order the
			// buffer has when the view is created. Wrapping at index places the read on the count.
			short nIntersections = ByteBuffer.wrap(ArrayUtils.toPrimitive(src), index, 2).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get(); index += 2;
			
			// Intersections
			for(int i=0;i<nIntersections;i++)
			{
				Pair<Integer, FTStageStatusData> sData = FTStageStatusData.ParseByteStream(src, index, v, log);
				if(sData == null) throw new Exception("failed to parse stage status data at index-" + i + " of " + nIntersections);
				else
				{
					// A repeated SCNr keeps the first record, but the later record's bytes are
					// still skipped so parsing stays aligned.
					if(rv.Items.containsKey(sData.Obj2.SCNr) == false)
						rv.Items.put(sData.Obj2.SCNr, sData.Obj2);
					
					// Obj1 is taken as the record's byte length and moves index to the next
					// record.
					int dataSize = sData.Obj1;
					index += dataSize;
				}
			}
		} catch (Exception e) {
			String s = (e != null ? (e.getMessage() != null ? e.getMessage() : "null") : "null");
			if(log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
			// Any failure, including a null src, discards the records already read and returns
			// null.
			rv = null;
		}
		return rv;
	}
}
