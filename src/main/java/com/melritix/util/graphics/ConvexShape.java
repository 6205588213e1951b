package com.melritix.util.graphics;

public class ConvexShape {

	/**
      The vertices of this shape.
    */
    public VertexList3d Vertices;

    /**
     * An empty vertex list gives an empty, invalid box.
     */
    public BoundingBox GetBoundingBox() {
    	BoundingBox rv = new BoundingBox();
    	int i;
    	
		
		for(i=0; i < Vertices.Items.size(); i++)
		{
	    	rv.AddPoint(Vertices.Items.get(i));
		}
    	
    	return rv;
    }
    
    public Point3d GetCenter()
    {
    	BoundingBox bb;
    	Point3d rv;
    	
    	bb = GetBoundingBox();
    	// The result equals bb.GetCenter().
    	rv = bb.MinPt.Add(bb.MaxPt).Divide(2.0);
    	return rv;
    }
    
    
	/**
     * Default constructor that creates an empty shape.
     */
    public ConvexShape()
    {
    	Vertices = new VertexList3d();
    }

    /**
     * Copy constructor.
     *
     * @param src The source shape.
     */
    public ConvexShape(ConvexShape src)
    {
    	Vertices = new VertexList3d();
    	CopyFrom(src);
    }

	public void CopyFrom(ConvexShape src)
	{
		Clear();
		if(src != null)
		{
			Vertices.CopyFrom(src.Vertices);
		}
	}
	
	public void Clear()
	{
		Clear(true);
	}	
	
	/**
	 * The flag is passed on to VertexList3d.Clear unchanged.
	 */
	public void Clear(boolean complete)
	{
		Vertices.Clear(complete);
	}
	
	
	public String ToJSONString()
	{
		String s = "\"Vertices\":" + Vertices.ToJSONString();
		return "{" + s + "}";		
	}
	
	
	/**
	 * Finds out whether the indicated point lies inside the convex closed area. If the point
	 * is in its interior or on its edge, the closed area is said to contain the
	 * point.
	 * 
	 *  @param rhs The point in question.
	 */
	public boolean Contains(Point3d rhs)
	{
	   int i;

	   // If the point is on an edge, return true immediately
	   if (rhs != null)
	   {
		   for (i = 0; i < Vertices.Items.size(); i++)
		   {
			   Point3d a = Vertices.Items.get(i);
			   // The modulo wraps the last vertex back to the first, so the closing edge is also
			   // tested.
			   Point3d b = Vertices.Items.get((i + 1) % Vertices.Items.size());

			   if (rhs.IsOnLine(a, b))
			   {
				   return true;
			   }
		   }

		   // It's not on an edge, so check if it is on the inside
		   for (i = 0; i < Vertices.Items.size(); i++)
		   {
			   // Adding size-1 keeps the index non-negative. For example, with four vertices and
			   // i=0, (4-1+0)%4 = 3 gives the last vertex.
			   Point3d Prev = Vertices.Items.get((Vertices.Items.size() - 1 + i) % Vertices.Items.size());
			   Point3d Curr = Vertices.Items.get(i);
			   Point3d Next = Vertices.Items.get((i + 1) % Vertices.Items.size());

			   // The point is outside if it lies on the opposite side of edge Curr-Next from Prev.
			   // This shows up as a negative dot of the two cross products. Because the test
			   // compares against Prev, it does not depend on winding order.
			   if (Curr.Subtract(rhs).Cross(Curr.Subtract(Next)).Dot(Curr.Subtract(Prev).Cross(Curr.Subtract(Next))) < 0)
			   {
				   return false;
			   }
		   }

		   // It passes the test for the interior
		   return true;
	   }

	   // A null point is never contained. A non-null point is contained when there are no
	   // vertices, because neither loop runs.
	   return false;
	}

	/** 
	 * Tells whether the area inside closed area contains the entirety of the
	 * given sub-area.
	 * 
	 * @param rhs The area being tested.
	 */
	public boolean Contains(ConvexShape rhs)
	{
	   int i;

	   if (rhs != null)
	   {
		   // Testing only vertices suffices because both shapes are convex. A rhs with no vertices
		   // is always contained.
		   for (i = 0; i < rhs.Vertices.Items.size(); i++)
		   {
			   if (!Contains(rhs.Vertices.Items.get(i)))
			   {
				   return false;
			   }
		   }

		   return true;
	   }

	   return false;
	}
}
