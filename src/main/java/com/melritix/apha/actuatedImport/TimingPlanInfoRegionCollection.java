package com.melritix.apha.actuatedImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Current-plan info regions, keyed by region Name.
 */
public class TimingPlanInfoRegionCollection
{
	//Constructor(s)
	public TimingPlanInfoRegionCollection()
	{
	}
	public TimingPlanInfoRegionCollection(TimingPlanInfoRegionCollection src)
	{
		this.CopyFrom(src);
	}

	//Properties
	public HashMap<String, TimingPlanInfoRegion> Items = new HashMap<String, TimingPlanInfoRegion>();

	//Utility Functions
	public void CopyFrom(TimingPlanInfoRegionCollection src)
	{
		this.Clear();
		if (src != null)
		{
			for (String cKey : src.Items.keySet())
			{
				// Each region goes through the copy constructor, so the two collections never
				// share region objects.
				this.Items.put(cKey, new TimingPlanInfoRegion(src.Items.get(cKey)));
			}
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(Boolean complete)
	{
		// The complete flag is ignored; every region is removed either way.
		this.Items.clear();
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");

		sb.append("\"Items\":[");
		{
			// Names are sorted so the same contents always give the same JSON.
			ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());
			Collections.sort(sList);

			for (int i=0; i < sList.size(); i++)
			{
				if (i > 0) { sb.append(","); }
				sb.append(this.Items.get(sList.get(i)).ToJSONString());
			}
		}
		sb.append("]");

		sb.append("}");

		return sb.toString();
	}
}
