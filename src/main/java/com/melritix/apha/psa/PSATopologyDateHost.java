package com.melritix.apha.psa;

import com.melritix.util.http.HTTPConnectionObject;

/**
 * Pairs a host connection with the regions it serves. ToKey uses the connection address alone.
 */
public class PSATopologyDateHost 
{
	// object attributes
	public HTTPConnectionObject HostConnection				  			= new HTTPConnectionObject();
	public PSATopologyDateRegionCollection Regions						= new PSATopologyDateRegionCollection();
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSATopologyDateHost()
	{
		// no action required
	}
	
	public PSATopologyDateHost(PSATopologyDateHost src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSATopologyDateHost src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		HostConnection.CopyFrom(src.HostConnection);
		Regions.CopyFrom(src.Regions);
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		HostConnection.Clear(complete.booleanValue());
		// HostConnection.Clear takes a primitive boolean, so complete is unboxed here and a null
		// flag would throw.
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
		
		s = "\"HostConnection\":\"" + HostConnection.Address + "\""; sb.append(s);
		
		s = ",\"Regions\":" + Regions.ToJSONString(); sb.append(s);
		
		// end object
		
		sb.append("}");
		
		// end function
		
		return sb.toString();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// specialized methods
	
	public String ToKey()
	{
		// local function attributes
		
		String rv = null;
		
		// get key
		
		rv = HostConnection.Address;
		
		return rv;
	}
	/**
	 * Sums the input items over all regions, giving 0 when there are no regions.
	 */
	public int TotalInputFiles()
	{
		// local attributes
		
		int rv = 0;
		
		// count input files 
		
		for (PSATopologyDateRegion cRegion : this.Regions.Items.values())
		{
			rv += cRegion.Input.Items.size();
		}
		
		// end function
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
