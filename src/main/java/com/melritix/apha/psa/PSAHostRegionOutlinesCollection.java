package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

////////////////////////////////////////////////////////////////////////////
//class responsible for maintaining the region outlines of each host, keyed by HostID

public class PSAHostRegionOutlinesCollection 
{
	// object attributes
	public HashMap<Integer, PSAHostRegionOutlines> Items				 = new HashMap<Integer, PSAHostRegionOutlines>();
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSAHostRegionOutlinesCollection()
	{
		// no action required
	}
	
	public PSAHostRegionOutlinesCollection(PSAHostRegionOutlinesCollection src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSAHostRegionOutlinesCollection src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		for (Integer key : src.Items.keySet())
		{
			// Each host is rebuilt through its copy constructor, so this collection holds its own
			// host objects rather than those of src.
			Items.put(key, new PSAHostRegionOutlines(src.Items.get(key)));
		}
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	/**
	 * The complete flag is not read; every host is always removed.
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
		
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		// Keys are sorted so the array order stays the same whatever the HashMap iteration order
		// is. The keys themselves are not written; each host's JSON carries its HostID.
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
