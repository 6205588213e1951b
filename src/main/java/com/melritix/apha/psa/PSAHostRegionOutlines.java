package com.melritix.apha.psa;

/**
 * The region outlines served by one host. HostID is the host's server-map connection ID.
 */
public class PSAHostRegionOutlines 
{
	// object attributes
	public int HostID													= 0;
	public PSARegionOutlineCollection Regions							= new PSARegionOutlineCollection();
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSAHostRegionOutlines()
	{
		// no action required
	}
	
	public PSAHostRegionOutlines(int _hostID)
	{
		HostID = _hostID;
	}
	
	public PSAHostRegionOutlines(PSAHostRegionOutlines src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSAHostRegionOutlines src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		HostID = src.HostID;
		Regions.CopyFrom(src.Regions);
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		HostID = 0;
		Regions.Clear(complete);
		
		// end module
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// ToString methods
	
	public String ToJSONString()
	{
		// local module attributes
		
		StringBuilder sb = new StringBuilder();
		String s = null;
		
		// start object
		
		sb.append("{");
		
		// add object attributes
		
		s = "\"HostID\":" + HostID; sb.append(s);
		
		s = ",\"Regions\":" + Regions.ToJSONString(); sb.append(s);
		
		// end object
		
		sb.append("}");
		
		// end function
		
		return sb.toString();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
