package com.melritix.util.graphics;

/*
 * 3D axis-aligned bounding box.  Basically, a bounding box with: min pt (x,y,z) and max pt (x,y,z)
 */
public class BoundingBox {

	/**
        Smallest coordinates (the minimum X, Y, and Z values).
    */
    public Point3d MinPt;

    /**
        Largest coordinates (the maximum X, Y, and Z values.)
    */
    public Point3d MaxPt;
        
	
    /**
        Default constructor that creates an empty bounding box.
    */
    public BoundingBox ()
    {
        // An empty box starts inverted, with the minimum at +MAX_VALUE and the maximum at
        // -MAX_VALUE. The first AddPoint therefore sets both corners, and IsValid stays false
        // until then.
        MinPt = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        MaxPt = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    /**
        Copy constructor.

        @param src	The source box.
    */
    public BoundingBox (BoundingBox src)
    {
        // The corners must exist before CopyFrom, because it writes into them instead of replacing
        // them.
        MinPt = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        MaxPt = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        CopyFrom(src);
    }

	public void CopyFrom(BoundingBox src)
	{
		// Clearing first means a null source leaves an empty box.
		Clear();
		if(src != null)
		{
			MinPt.CopyFrom(src.MinPt);
			MaxPt.CopyFrom(src.MaxPt);
		}
	}
	
	public void Clear()
	{
		Clear(true);
	}
	
	/**
	 * The flag is ignored. Both overloads reset to the same empty, inverted state.
	 */
	public void Clear(boolean complete)
	{
		MinPt.Set(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		MaxPt.Set(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);		
	}
	
	public boolean IsValid()
	{
		// A box holding a single point is valid, since min equals max on every axis.
		if(MinPt.X > MaxPt.X || MinPt.Y > MaxPt.Y || MinPt.Z > MaxPt.Z)
			return false;
		return true;
	}
	
	public void AddPoint(Point3d p)
	{
		if(p!=null)
		{
			//adjust min points
			if(p.X < MinPt.X)
				MinPt.X = p.X;
			if(p.Y < MinPt.Y)
				MinPt.Y = p.Y;
			if(p.Z < MinPt.Z)
				MinPt.Z = p.Z;
			
           // adjust max points
            if (p.X > MaxPt.X)
                MaxPt.X = p.X;
            if (p.Y > MaxPt.Y)
                MaxPt.Y = p.Y;
            if (p.Z > MaxPt.Z)
                MaxPt.Z = p.Z;
		}
	}
	

    /**
        @return The center point of this bounding box.
    */
    public Point3d GetCenter ()
    {
        Point3d rv;

        rv = MinPt.Add(MaxPt).Divide(2.0);

        return rv;
    }

    /**
        @return The distance between the X minimum and the X maximum.
    */
    public double GetLength ()
    {
        // On an empty box this is abs(-MAX_VALUE - MAX_VALUE), which overflows to Infinity.
        return Math.abs(MaxPt.X - MinPt.X);
    }

    /**
        @return The distance between the Y minimum and the Y maximum.
    */
    public double GetWidth ()
    {
        return Math.abs(MaxPt.Y - MinPt.Y);
    }

    /**
        @return The distance between the Z minimum and the Z maximum.
    */
    public double GetHeight ()
    {
        return Math.abs(MaxPt.Z - MinPt.Z);
    }
	
	public String ToJSONString()
    {
		StringBuilder sb = new StringBuilder();
        
        sb.append("{");
        // An empty box is written as {"Valid":"no"} instead of its sentinel corners.
        if(IsValid())
        {
        	sb.append("\"MinPt\":" + MinPt.ToJSONString());
        	sb.append(",\"MaxPt\":" + MaxPt.ToJSONString());
        }
        else
        	sb.append("\"Valid\":\"no\"");
        sb.append("}");
        
		return sb.toString();

    }

    /**
		Merges two bounding boxes.
		
        @param rhs	The bounding box to merge with.
        @return The merged bounding boxes.
    */
    public BoundingBox Add (BoundingBox rhs)
    {
        BoundingBox rv;

        // A new box is returned. Neither this box nor rhs is modified.
        rv = new BoundingBox(this);
		if(rhs != null && rhs.IsValid())
		{
			rv.AddPoint(rhs.MinPt);
			rv.AddPoint(rhs.MaxPt);
		}

        return rv;
    }

}
