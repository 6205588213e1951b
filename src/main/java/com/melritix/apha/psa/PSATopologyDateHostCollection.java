package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

////////////////////////////////////////////////////////////////////////////
//class responsible for maintaining Host list

public class PSATopologyDateHostCollection 
{
	// object attributes
	public HashMap<String, PSATopologyDateHost> Items					 = new HashMap<String, PSATopologyDateHost>();
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSATopologyDateHostCollection()
	{
		// no action required
	}
	
	public PSATopologyDateHostCollection(PSATopologyDateHostCollection src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSATopologyDateHostCollection src)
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
			// Each host is rebuilt through its copy constructor, so this collection holds its own
			// host objects rather than those of src.
			Items.put(key, new PSATopologyDateHost(src.Items.get(key)));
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
		
		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		// Keys are sorted so the array order stays the same whatever the HashMap iteration order
		// is. The keys themselves are not written, only each host's JSON.
		Collections.sort(sList);
		
		sb.append("\"Items\":[");;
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
	/// specialized methods
	
	public int TotalInputFiles()
	{
		// local attributes
		
		int rv = 0;
		
		// count input files 
		
		for (PSATopologyDateHost cHost : this.Items.values())
		{
			rv += cHost.TotalInputFiles();
		}
		
		// end function
		
		return rv;
	}
	
	/**
	 * Collects the distinct region names across all hosts and sorts them ascending, so a name used
	 * by several hosts appears once. A null region name would make the sort throw.
	 */
	public String[] GetAllRegions()
	{
		// local attributes
		
		ArrayList<String> rv = new ArrayList<String>();
		
		// find regions
		
		for (PSATopologyDateHost cHost : Items.values())
		{
			for (PSATopologyDateRegion cRegion : cHost.Regions.Items.values())
			{
				if (!rv.contains(cRegion.Name)) {rv.add(cRegion.Name);}
			}
		}
		
		// end function
		
		Collections.sort(rv);
		
		return rv.toArray(new String[rv.size()]);
	}

	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
