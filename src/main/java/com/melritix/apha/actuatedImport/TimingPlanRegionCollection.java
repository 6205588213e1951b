/*
 * Holds timing-plan regions keyed by region name and writes them as JSON or as one binary block.
 * CopyFrom clears first and stores a new TimingPlanRegion per entry through its copy constructor.
 * Both writers visit the names in sorted order, so their output does not depend on HashMap
 * iteration.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.gui.Versioning;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

//Actuated Signal Import Data Structure

public class TimingPlanRegionCollection
{
	//Constructors(s)
	public TimingPlanRegionCollection() 
	{
	}
	public TimingPlanRegionCollection(TimingPlanRegionCollection src)
	{
		this.CopyFrom(src);
	}
	
	//Properties
	public HashMap<String, TimingPlanRegion> Items = new HashMap<String, TimingPlanRegion>();
	
	//Utility Functions
	public void CopyFrom(TimingPlanRegionCollection src)
	{
		this.Clear();
		if (src != null)
		{
			for (String cKey : src.Items.keySet())
			{
				this.Items.put(cKey, new TimingPlanRegion(src.Items.get(cKey)));
			}
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(Boolean complete)
	{
		this.Items.clear();
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(
			"{"
		);

		sb.append("\"Items\":[");
		{
			ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());
			// Regions come out as a JSON array in name order, such as {"Items":[{...},{...}]}; the
			// map keys are not written apart from each region's own Name.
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
	public Byte[] ToByteArray(Versioning v) 
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		Byte[] reg;
		
		try
		{
			ArrayList<String> sList = new ArrayList<String>(this.Items.keySet());
			Collections.sort(sList);
			
			int numKeys = sList.size();
			
			// Layout: a 4-byte region count in DefaultByteOrder, then for each region a 2-byte
			// little-endian name length, the UTF-8 name bytes and that region's bytes. A name such
			// as North gives the length bytes 05 00.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ImportStatusObject.DefaultByteOrder).putInt(numKeys).array())));
			for(String region: sList)
			{
				reg = ArrayUtils.toObject(region.getBytes("UTF-8"));
				rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)reg.length).array())));
				rv.addAll(Arrays.asList(reg));
				rv.addAll(Arrays.asList(this.Items.get(region).ToByteArray(v)));
			}
		}
		catch(Exception e)
		{
			
		}
		
		return rv.toArray(new Byte[rv.size()]);		
	}
}
