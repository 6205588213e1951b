package com.melritix.apha.uac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAUserAccountCollection
{
	public HashMap<String, PSAUserAccount>     Items = new HashMap<>();

	public PSAUserAccountCollection()
		{ }

	public PSAUserAccountCollection(PSAUserAccountCollection src)
		{ CopyFrom(src); }

	/**
	 * Each account is copied through its copy constructor, under the same key.
	 */
	public void CopyFrom(PSAUserAccountCollection src)
	{
		Clear();
		if (src != null)
		{
			for (String cKey : src.Items.keySet())
				{ Items.put(cKey, new PSAUserAccount(src.Items.get(cKey))); }
		}
	}

	public void Clear()
		{ Clear(true); }

	public void Clear(Boolean complete)
		{ Items.clear(); }

	public String ToJSONString()
	{
		StringBuilder           sbRV;
		ArrayList<String>       sList;
		sbRV = new StringBuilder();
		sbRV.append("{");

		sbRV.append("\"Items\":[");
		// Keys are sorted so the array order is stable. The keys themselves are not written, only
		// each account's JSON.
		sList = new ArrayList<>(Items.keySet());
		Collections.sort(sList);
		for (int i = 0; i < sList.size(); i++)
		{
			if (i > 0)
				{ sbRV.append(","); }
			sbRV.append(Items.get(sList.get(i)).ToJSONString());
		}
		sbRV.append("]");

		sbRV.append("}");
		return sbRV.toString();
	}

}
