/*
 * Maps region names to phasing log regions, with a deep copy, a clear, and a JSON form whose keys
 * are written in sorted name order, for example {"Items":{"East":{...},"West":{...}}}.
 */
package com.melritix.apha.psa.phasingLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAPhasingLogRegionCollection {
	public HashMap<String, PSAPhasingLogRegion>Items;
	
	public PSAPhasingLogRegionCollection()
	{
		Items = new HashMap<String, PSAPhasingLogRegion>();
	}
	
	public PSAPhasingLogRegionCollection(PSAPhasingLogRegionCollection src)
	{
		// Items is created before CopyFrom, since CopyFrom starts with Clear, which empties Items.
		Items = new HashMap<String, PSAPhasingLogRegion>();
		CopyFrom(src);
	}
	
	/**
	 * This is a deep copy. Each region is cloned and keyed by its own RegionName, so the source's
	 * map keys are not carried over.
	 */
	public void CopyFrom(PSAPhasingLogRegionCollection src)
	{
		this.Clear();
		if(src != null)
		{
			for(PSAPhasingLogRegion cRegion : src.Items.values())
				this.Items.put(cRegion.RegionName, new PSAPhasingLogRegion(cRegion));
		}
	}
	
	public void Clear()
	{
		this.Clear(true);
	}
	
	/**
	 * complete is not used; only the map is emptied.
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
		ArrayList<String>sList = new ArrayList<String>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++)
		{
			if(i > 0)sb.append(",");
			// The map key, not the region's own RegionName, is what appears as the JSON key.
			sb.append("\"" + sList.get(i) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");
			
		return sb.toString();
	}
}
