/*
 * Keeps PSARegionInfo entries in a map keyed by integer, copies them entry by entry on CopyFrom,
 * and writes them as a JSON array in ascending key order.
 */
package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSARegionInfoCollection
{
	public PSARegionInfoCollection()
	{
	}

	public PSARegionInfoCollection(PSARegionInfoCollection src)
	{
		CopyFrom(src);
	}

	public HashMap<Integer, PSARegionInfo> Items = new HashMap<Integer, PSARegionInfo>();

	public void CopyFrom(PSARegionInfoCollection src)
	{
		Clear();
		if(src != null)
		{
			for(int key: src.Items.keySet())
			{
				// Each entry goes through the PSARegionInfo copy constructor, so the two
				// collections never share entry objects.
				Items.put(key, new PSARegionInfo(src.Items.get(key)));
			}
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(boolean complete)
	{
		Items.clear();
	}

	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		{
			// Keys are sorted for a stable order, but only the values are written; keys 5 and 2
			// put the value stored under 2 first.
			ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
			Collections.sort(sList);

			sb.append("\"Items\":[");
			for (int i = 0; i < sList.size(); i++)
			{
				if(i > 0) sb.append(",");
				sb.append(Items.get(sList.get(i)).ToJSONString());
			}
			sb.append("]");
		}
		sb.append("}");

		return sb.toString();
	}
}
