/*
 * Maps region keys to PSARegionIntersectionObject entries, each holding a Region and a map of
 * intersections keyed by integer, and offers lookups, a total intersection count and merging.
 * Update merges another collection in, optionally dropping regions the source lacks first. The
 * text outputs sort keys, so their order does not depend on HashMap iteration.
 */
package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSARegionIntersectionCollection
{
	public PSARegionIntersectionCollection()
	{
	}

	public PSARegionIntersectionCollection(PSARegionIntersectionCollection src)
	{
		CopyFrom(src);
	}

	public HashMap<String, PSARegionIntersectionObject> Items = new HashMap<String, PSARegionIntersectionObject>();

	public void CopyFrom(PSARegionIntersectionCollection src)
	{
		Clear();
		if(src != null)
		{
			for(String key: src.Items.keySet())
			{
				Items.put(key, new PSARegionIntersectionObject(src.Items.get(key)));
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

	/**
	 * The method is named ToString, so it does not override Object.toString. It joins the entries'
	 * toString results with "; " in key order.
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		{
			ArrayList<String> sList = new ArrayList<String>(Items.keySet());
			Collections.sort(sList);
			for(int i = 0; i < sList.size(); i++)
			{
				if(i > 0) sb.append("; ");
				sb.append(Items.get(sList.get(i)).toString());
			}
		}

		return sb.toString();
	}

	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		{
			ArrayList<String> sList = new ArrayList<String>(Items.keySet());
			Collections.sort(sList);

			sb.append("\"Items\":{");
			for(int i = 0; i < sList.size(); i++)
			{
				if(i > 0) sb.append(",");
				sb.append("\"" + sList.get(i) + "\":");
				sb.append(Items.get(sList.get(i)).ToJSONString());
			}
			sb.append("}");
		}
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Returns one name per distinct region ID, ordered by ID. When several entries share an ID,
	 * the first one met in HashMap order supplies the name. IDs 3 "North" and 1 "South" give
	 * ["South", "North"].
	 */
	public String[] GetKeysByAssignmentID()
	{
		ArrayList<String> rv = new ArrayList<String>();

		HashMap<Integer, String> tMap = new HashMap<Integer, String>();

		for(PSARegionIntersectionObject cReg : Items.values())
		{
			if(!tMap.containsKey(cReg.Region.ID))
			{
				tMap.put(cReg.Region.ID, cReg.Region.Name);
			}
		}

		{
			ArrayList<Integer> sList = new ArrayList<Integer>(tMap.keySet());
			Collections.sort(sList);

			for(int rID : sList)
			{
				rv.add(tMap.get(rID));
			}
		}

		return rv.toArray(new String[rv.size()]);
	}

	/**
	 * Returns the stored PSARegionInfo itself, not a copy, from the first match in HashMap order.
	 * Returns null when nothing matches, including for a null src.
	 */
	public PSARegionInfo GetRegionByCode(String src)
	{
		for (PSARegionIntersectionObject cObj : Items.values())
		{
			if (cObj.Region.Code.equals(src)) return cObj.Region;
		}

		return null;
	}

	public int TotalIntersections()
	{
		int rv = 0;
		for (PSARegionIntersectionObject cObj : Items.values())
		{
			rv += cObj.Intersections.Items.size();
		}

		return rv;
	}

	/**
	 * Returns null when either the region key or scNr is absent.
	 */
	public PSAIntersectionInfo FindIntersection(String region, int scNr)
	{
		PSAIntersectionInfo rv = null;
		if(Items.containsKey(region))
		{
			PSARegionIntersectionObject cRegion = Items.get(region);
			if(cRegion.Intersections.Items.containsKey(scNr))
			{
				rv = cRegion.Intersections.Items.get(scNr);
			}
		}

		return rv;
	}

	public void Update(PSARegionIntersectionCollection src)
	{
		Update(src, false);
	}

	public void Update(PSARegionIntersectionCollection src, Boolean fullReplacement)
	{
		if(src != null)
		{
			if (fullReplacement)
			{
				// Removal walks a copied key list, because removing from Items while iterating its
				// key set would throw ConcurrentModificationException.
				ArrayList<String> origNames = new ArrayList<String>(Items.keySet());
				Collections.sort(origNames);

				for (String origReg : origNames)
				{
					if (!src.Items.containsKey(origReg))
					{
						Items.remove(origReg);
					}
				}
			}

			{
				ArrayList<String> regNames = new ArrayList<String>(src.Items.keySet());
				Collections.sort(regNames);

				for(String regName : regNames)
				{
					if(Items.containsKey(regName))
					{
						// Existing regions are merged with the same fullReplacement flag, and new
						// ones are added as copies.
						Items.get(regName).Update(src.Items.get(regName), fullReplacement);
					}
					else
					{
						Items.put(regName, new PSARegionIntersectionObject(src.Items.get(regName)));
					}
				}
			}
		}
	}
}
