package com.melritix.apha.psa.phasingLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Log entries keyed by SCNr.
 */
public class PSAPhasingLogEntryCollection {
	public HashMap<Integer, PSAPhasingLogEntry>Items;
	
	public PSAPhasingLogEntryCollection()
	{
		Items = new HashMap<Integer, PSAPhasingLogEntry>();
	}
	
	public PSAPhasingLogEntryCollection(PSAPhasingLogEntryCollection src)
	{
		Items = new HashMap<Integer, PSAPhasingLogEntry>();
		CopyFrom(src);
	}
	
	/**
	 * This is a deep copy. Each entry is cloned and keyed by its own SCNr, so the source's map
	 * keys are not carried over.
	 */
	public void CopyFrom(PSAPhasingLogEntryCollection src)
	{
		this.Clear();
		if(src != null)
		{
			for(PSAPhasingLogEntry cEntry : src.Items.values())
				this.Items.put(cEntry.SCNr, new PSAPhasingLogEntry(cEntry));
		}
	}
	
	public void Clear()
	{
		this.Clear(true);
	}
	
	/**
	 * The complete flag is ignored; both overloads just empty the map.
	 */
	public void Clear(Boolean complete)
	{
		Items.clear();
	}
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Items\":{");
		// Keys are sorted so the JSON output is stable, since HashMap iteration order is not.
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
}
