/*
 * Groups StageRecords in a two-level map, first by primary key (SCNr), then by timestamp, holding
 * at most one record per pair. Add stores copies and keeps the first record seen for a pair;
 * AddRange passes another collection's records through Add. GetAllRecords flattens the map in
 * ascending key then timestamp order.
 */
package com.melritix.apha.stageBased;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class StageRecordCollection
{
	///////////////////////////////
	// members ////////////////////
	public HashMap<Integer, HashMap<Long, StageRecord> > Items = new HashMap<Integer, HashMap<Long, StageRecord> >();
	
	///////////////////////////////
	// constructors ///////////////
	public StageRecordCollection(){}
	public StageRecordCollection(StageRecordCollection src) { CopyFrom(src); }
	
	///////////////////////////////
	// methods ////////////////////
	public void CopyFrom(StageRecordCollection src)
	{
		Clear();
		if(src != null)
		{
			for(int k1 : src.Items.keySet())
			{
				Items.put(k1, new HashMap<Long, StageRecord>());
				for(long k2 : src.Items.get(k1).keySet())
				{
					Items.get(k1).put(k2, new StageRecord(src.Items.get(k1).get(k2)));
				}
			}
		}
	}
	
	public void Clear(){ Clear(true); }
	public void Clear(boolean complete)
	{
		Items.clear();
	}
	
	/**
	 * Each group becomes a single JSON string of the form key: K, map: [<ts:record>, ...], not a
	 * nested object; escapeJson lets the records' own quotes sit inside that string.
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		
		sb.append("\"Items\":[");
			
			ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
			Collections.sort(sList);
			for(int i = 0; i < sList.size(); ++i)
			{
				if(i > 0){ sb.append(","); }
				sb.append("\"key: " + sList.get(i) + ", map: [");
			
					ArrayList<Long> vList = new ArrayList<Long>(Items.get(sList.get(i)).keySet());
					Collections.sort(vList);
					for(int j = 0; j < vList.size(); ++j)
					{
						if(j > 0){ sb.append(", "); }
						sb.append("<" + vList.get(j) + ":" + StringEscapeUtils.escapeJson(Items.get(sList.get(i)).get(vList.get(j)).ToJSONString()) + ">");
					}
					
				sb.append("]\"");
			}
			
		sb.append("]");
		
		sb.append("}");
		
		return sb.toString();
	}
	
	public void Add(StageRecord src)
	{
		if(src != null)
		{
			int k1 = src.GetPrimaryKey();
			if(!Items.containsKey(k1))
			{
				Items.put(k1, new HashMap<Long, StageRecord>());
			}
			
			long k2 = src.GetSecondaryKey();
			// A record whose SCNr and timestamp are already present is dropped, so the earlier
			// record wins.
			if(!Items.get(k1).containsKey(k2))
			{
				Items.get(k1).put(k2, new StageRecord(src));
			}
		}
	}
	
	public void AddRange(StageRecordCollection src)
	{
		if(src != null)
		{
			// Add copies each record, so the source collection's objects are never shared.
			ArrayList<StageRecord> allRecords = new ArrayList<StageRecord>(Arrays.asList(src.GetAllRecords()));
			for(StageRecord cRecord : allRecords)
			{
				Add(cRecord);
			}
		}
	}
	
	/**
	 * Returns the stored objects, not copies, so changes made to them alter this collection.
	 */
	public StageRecord[] GetAllRecords()
	{
		ArrayList<StageRecord> rv = new ArrayList<StageRecord>();
		
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); ++i)
		{
			ArrayList<Long> vList = new ArrayList<Long>(Items.get(sList.get(i)).keySet());
			Collections.sort(vList);
			for(int j = 0; j < vList.size(); ++j)
			{
				rv.add(Items.get(sList.get(i)).get(vList.get(j)));
			}
		}
		
		return rv.toArray(new StageRecord[rv.size()]);
	}
}
