package com.melritix.apha.actuatedImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Actuated timing plans of one region, keyed by SCNr.
 */
public class TimingPlanCollection
{
	//Constructor(s)
	public TimingPlanCollection()
	{
	}
	public TimingPlanCollection(TimingPlanCollection src)
	{
		this.CopyFrom(src);
	}

	//Properties
	public HashMap<Integer, TimingPlanObject> Items = new HashMap<Integer, TimingPlanObject>();

	//Utility Functions
	public void CopyFrom(TimingPlanCollection src)
	{
		this.Clear();
		if (src != null)
		{
			for (int cKey : src.Items.keySet())
			{
				// Each plan goes through the copy constructor, so the two collections never share
				// plan objects.
				this.Items.put(cKey, new TimingPlanObject(src.Items.get(cKey)));
			}
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(Boolean complete)
	{
		// The complete flag is ignored; every plan is removed either way.
		this.Items.clear();
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");

		sb.append("\"Items\":[");
		{
			// Keys are sorted so the same contents always give the same JSON.
			ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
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
