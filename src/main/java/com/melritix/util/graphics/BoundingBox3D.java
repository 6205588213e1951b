/*
 * Adds a third Range for Z on top of the X and Y ranges, so copying, setting and JSON output each
 * handle X and Y through the base class and then Z here.
 */
package com.melritix.util.graphics;

import com.melritix.util.data.Range;

public class BoundingBox3D<T extends Number> extends BoundingBox2D<T> {

	public Range<T> Z;
	
	public BoundingBox3D()
	{
		// instantiate the base class fields
		super();
		Z = new Range<T>();
	}
	
	
	public BoundingBox3D(Range<T> _x, Range<T> _y, Range<T> _z)
	{
		// instantiate the base class fields
		super();
		Z = new Range<T>();
		
		// set the values
		Set(_x, _y, _z);
	}
	
	
	public BoundingBox3D(BoundingBox2D<T> src)
	{
		// instantiate the base class fields
		super();
		Z = new Range<T>();
		
		// copy the values from the source
		CopyFrom(src);
	}
	
	
	@Override
	public void CopyFrom(BoundingBox2D<T> src)
	{
		super.CopyFrom(src);
		
		if(src != null)
		{
			// Z is copied only when the source is itself a 3D box; a plain 2D source leaves this
			// box's Z unchanged.
			if(BoundingBox3D.class.isAssignableFrom(src.getClass()))
			{
				BoundingBox3D<T> _src = (BoundingBox3D<T>)src;
				Z.CopyFrom(_src.Z);
			}
		}
	}
	
	
	public void Set(Range<T> _x, Range<T> _y, Range<T> _z)
	{
		super.Set(_x, _y);
		Z.CopyFrom(_z);
	}
	
	
	@Override
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		String bStr = super.ToJSONString();
		
		// The base object's braces are stripped so Z joins the same object, e.g. {"X":..,"Y":..}
		// becomes {"X":..,"Y":..,"Z":..}.
		if(bStr.startsWith("{"))
			bStr = bStr.substring(1).trim();
		if(bStr.endsWith("}"))
			bStr = bStr.substring(0, bStr.length() - 1).trim();
		
		sb.append("{");
		sb.append(bStr);
		if(bStr.length() > 0)
			sb.append(",");
		sb.append("\"Z\":" + Z.ToJSONString());
		sb.append("}");
		return sb.toString();
	}
}
