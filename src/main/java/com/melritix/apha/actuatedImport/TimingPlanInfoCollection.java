package com.melritix.apha.actuatedImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Current-plan info of the intersections of one region, keyed by SCNr.
 */
public class TimingPlanInfoCollection
{
	//Constructor(s)
	public TimingPlanInfoCollection()
	{
	}
	public TimingPlanInfoCollection(TimingPlanInfoCollection src)
	{
		this.CopyFrom(src);
	}

	//Properties
	public HashMap<Integer, TimingPlanInfo> Items = new HashMap<Integer, TimingPlanInfo>();

	//Utility Functions
	public void CopyFrom(TimingPlanInfoCollection src)
	{
		this.Clear();
		if (src != null)
		{
			for (int cKey : src.Items.keySet())
			{
				// Each entry goes through the copy constructor, so the two collections never share
				// entries.
				this.Items.put(cKey, new TimingPlanInfo(src.Items.get(cKey)));
			}
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(Boolean complete)
	{
		// The complete flag is ignored; every entry is removed either way.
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
