package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

////////////////////////////////////////////////////////////////////////////
//class responsible for maintaining the region list of one host, keyed by region name

public class PSATopologyDateRegionCollection 
{
	// object attributes
	public HashMap<String, PSATopologyDateRegion> Items				 = new HashMap<String, PSATopologyDateRegion>();
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSATopologyDateRegionCollection()
	{
		// no action required
	}
	
	public PSATopologyDateRegionCollection(PSATopologyDateRegionCollection src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSATopologyDateRegionCollection src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		for (String key : src.Items.keySet())
		{
			// Each region is rebuilt through its copy constructor, so this collection holds its
			// own region objects rather than those of src.
			Items.put(key, new PSATopologyDateRegion(src.Items.get(key)));
		}
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	/**
	 * The complete flag is not read; every region is always removed.
	 */
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		Items.clear();
		
		// end module
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// ToString methods
	
	public String ToJSONString()
	{
		// local module attributes
		
		StringBuilder sb = new StringBuilder();
		
		// start object
		
		sb.append("{");
		
		// add array
		
		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		// Keys are sorted so the array order stays the same whatever the HashMap iteration order
		// is. The keys themselves are not written, only each region's JSON.
		Collections.sort(sList);
		
		sb.append("\"Items\":[");
		for (int i = 0; i < sList.size(); i++)
		{
			if (i > 0){sb.append(",");}
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		
		// end object
		
		sb.append("}");
		
		// end function
		
		return sb.toString();
	}

	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
