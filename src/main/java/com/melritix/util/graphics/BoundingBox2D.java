package com.melritix.util.graphics;

import com.melritix.util.data.Range;

public class BoundingBox2D<T extends Number> {

	public Range<T> X;
	public Range<T> Y;
	
	
	public BoundingBox2D()
	{
		// instantiate the fields
		X = new Range<T>();
		Y = new Range<T>();
	}
	
	
	/**
	 * The ranges are created first because Set writes into them rather than assigning them.
	 */
	public BoundingBox2D(Range<T> _x, Range<T> _y)
	{
		// instantiate the fields
		X = new Range<T>();
		Y = new Range<T>();
		
		// set the values
		Set(_x, _y);
	}
	
	
	public BoundingBox2D(BoundingBox2D<T> src)
	{
		// instantiate the fields
		X = new Range<T>();
		Y = new Range<T>();
		
		// copy the values from the source
		CopyFrom(src);
	}
	
	
	public void CopyFrom(BoundingBox2D<T> src)
	{
		// A null source leaves the current ranges unchanged. Unlike BoundingBox.CopyFrom, nothing
		// is cleared.
		if(src != null)
		{
			X.CopyFrom(src.X);
			Y.CopyFrom(src.Y);
		}
	}
	
	
	public void Set(Range<T> _x, Range<T> _y)
	{
		X.CopyFrom(_x);
		Y.CopyFrom(_y);
	}
	
	
	public String ToJSONString()
	{
		String s = "\"X\":" + X.ToJSONString();
		s += ",\"Y\":" + Y.ToJSONString();
		return "{" + s + "}";		   
	}
}
