/*
 * Static helpers that grow, merge, pad and list the corners of Double-valued 2D and 3D boxes,
 * handing each per-axis step to RangeUtils. AddPoint feeds each coordinate into its own axis
 * range, and AddPoints and MergeBox are built on it. GetMin and GetMax build the corner points
 * that MergeBox feeds back through AddPoint. GetVertex picks Start or End on each axis, and
 * GetVertices gathers those corners while skipping duplicates.
 */
package com.melritix.util.graphics;

import com.melritix.util.data.RangeUtils;

public class BoundingBoxUtils {

	public static void AddPoint(BoundingBox2D<Double> src, Point2d p)
	{
		// Each coordinate goes to its own axis range, so the axes are widened independently of one
		// another.
		RangeUtils.AddValue(src.X, p.X);
		RangeUtils.AddValue(src.Y, p.Y);
	}
	
	
	public static void AddPoint(BoundingBox3D<Double> src, Point3d p)
	{
		RangeUtils.AddValue(src.X, p.X);
		RangeUtils.AddValue(src.Y, p.Y);
		RangeUtils.AddValue(src.Z, p.Z);
	}
	
	
	public static void AddPoints(BoundingBox2D<Double> src, VertexList2d pts)
	{
		// Without replacement the box keeps its current extent and the points are merged into it.
		BoundingBoxUtils.AddPoints(src, pts, false);
	}
	
	
	public static void AddPoints(BoundingBox2D<Double> src, VertexList2d pts, Boolean withReplacement)
	{
		// A null box, a null list or an empty list leaves the box untouched.
		if(src != null && pts != null && pts.Items.size() != 0)
		{
			// With replacement every range is first collapsed to zero width at the first point, so
			// the box's previous extent is discarded; the loop then adds every point, including
			// the first one again.
			if(withReplacement)
			{
				src.X.Set(pts.Items.get(0).X, pts.Items.get(0).X);
				src.Y.Set(pts.Items.get(0).Y, pts.Items.get(0).Y);
			}
			
			for(Point2d cPt : pts.Items)
				AddPoint(src, cPt);
		}
	}
	
	
	public static void AddPoints(BoundingBox3D<Double> src, VertexList3d pts)
	{
		BoundingBoxUtils.AddPoints(src, pts, false);
	}
	
	
	public static void AddPoints(BoundingBox3D<Double> src, VertexList3d pts, Boolean withReplacement)
	{
		// Same guard and replacement rule as the 2D overload, now applied to all three axes.
		if(src != null && pts != null && pts.Items.size() != 0)
		{
			if(withReplacement)
			{
				src.X.Set(pts.Items.get(0).X, pts.Items.get(0).X);
				src.Y.Set(pts.Items.get(0).Y, pts.Items.get(0).Y);
				src.Z.Set(pts.Items.get(0).Z, pts.Items.get(0).Z);
			}
			
			for(Point3d cPt : pts.Items)
				AddPoint(src, cPt);
		}
	}
	
	
	public static void MergeBox(BoundingBox2D<Double> src, BoundingBox2D<Double> b2)
	{
		// Adding just b2's min and max corners suffices for axis-aligned boxes, since every other
		// corner lies between them on each axis.
		AddPoint(src, GetMin(b2));
		AddPoint(src, GetMax(b2));
	}
	
	
	public static void MergeBox(BoundingBox3D<Double> src, BoundingBox3D<Double> b2)
	{
		AddPoint(src, GetMin(b2));
		AddPoint(src, GetMax(b2));
	}
	
	
	public static Point2d GetMin(BoundingBox2D<Double> src)
	{
		// Each axis contributes the minimum that RangeUtils.RangeMinDouble reports, rather than
		// reading Start directly as GetVertex does.
		Point2d rv = new Point2d(RangeUtils.RangeMinDouble(src.X), RangeUtils.RangeMinDouble(src.Y));
		
		return rv;
	}
	
	
	public static Point3d GetMin(BoundingBox3D<Double> src)
	{
		Point3d rv = new Point3d(RangeUtils.RangeMinDouble(src.X), RangeUtils.RangeMinDouble(src.Y), RangeUtils.RangeMinDouble(src.Z));
		
		return rv;
	}
	
	
	public static Point2d GetMax(BoundingBox2D<Double> src)
	{
		Point2d rv = new Point2d(RangeUtils.RangeMaxDouble(src.X), RangeUtils.RangeMaxDouble(src.Y));
		
		return rv;
	}
	
	
	public static Point3d GetMax(BoundingBox3D<Double> src)
	{
		Point3d rv = new Point3d(RangeUtils.RangeMaxDouble(src.X), RangeUtils.RangeMaxDouble(src.Y), RangeUtils.RangeMaxDouble(src.Z));
		
		return rv;
	}
	
	
	public static void Expand(BoundingBox2D<Double> src, Double expansion)
	{
		// A scalar expansion is applied equally to both axes.
		Expand(src, new Point2d(expansion, expansion));
	}
	
	
	public static void Expand(BoundingBox2D<Double> src, Point2d expansion)
	{
		// Only the box is null-checked; the expansion point is read as given.
		if(src != null)
		{
			RangeUtils.Expand(src.X, expansion.X);
			RangeUtils.Expand(src.Y, expansion.Y);
		}
	}
	
	
	public static void Expand(BoundingBox3D<Double> src, Double expansion)
	{
		Expand(src, new Point3d(expansion, expansion, expansion));
	}
	
	
	public static void Expand(BoundingBox3D<Double> src, Point3d expansion)
	{
		if(src != null)
		{
			RangeUtils.Expand(src.X, expansion.X);
			RangeUtils.Expand(src.Y, expansion.Y);
			RangeUtils.Expand(src.Z, expansion.Z);
		}
	}
	
	
	public static Point2d GetVertex(BoundingBox2D<Double> src, Boolean left, Boolean top)
	{
		// Start or End is read directly for each axis; e.g. X [2,8] and Y [1,5] with left true and
		// top false give (2,5).
		Point2d rv = new Point2d((left ? src.X.Start : src.X.End).doubleValue(), (top ? src.Y.Start : src.Y.End).doubleValue());
		
		return rv;
	}
	
	
	public static Point3d GetVertex(BoundingBox3D<Double> src, Boolean left, Boolean top, Boolean near)
	{
		Point3d rv = new Point3d((left ? src.X.Start : src.X.End).doubleValue(), (top ? src.Y.Start : src.Y.End).doubleValue(), (near ? src.Z.Start : src.Z.End).doubleValue());
		
		return rv;
	}
	
	
	public static VertexList2d GetVertices(BoundingBox2D<Double> src)
	{
		// Corners are added in the order top-left, top-right, bottom-right, bottom-left, so
		// consecutive entries share an edge of the rectangle.
		VertexList2d rv = new VertexList2d();
		
		// TOP/LEFT CORNER
		Point2d topLeft = BoundingBoxUtils.GetVertex(src, true, true);
		// The ContainsPoint checks drop coincident corners, so a box with a zero-width X range
		// yields two points and a single-point box yields one.
		if(!rv.ContainsPoint(topLeft))
			rv.Items.add(topLeft);
		
		// TOP/RIGHT CORNER
		Point2d topRight = BoundingBoxUtils.GetVertex(src, false, true);
		if(!rv.ContainsPoint(topRight))
			rv.Items.add(topRight);
		
		// BOTTOM/RIGHT CORNER
		Point2d bottomRight = BoundingBoxUtils.GetVertex(src, false, false);
		if(!rv.ContainsPoint(bottomRight))
			rv.Items.add(bottomRight);
		
		// BOTTOM/LEFT CORNER
		Point2d bottomLeft = BoundingBoxUtils.GetVertex(src, true, false);
		if(!rv.ContainsPoint(bottomLeft))
			rv.Items.add(bottomLeft);
		
		return rv;
	}
	
	
	public static VertexList3d GetVertices(BoundingBox3D<Double> src)
	{
		// The four near corners come in the same order as the 2D case, then the far face follows,
		// starting at bottom-left; coincident corners are skipped as in 2D.
		VertexList3d rv = new VertexList3d();
		
		// TOP/LEFT/NEAR CORNER
		Point3d topLeftNear = BoundingBoxUtils.GetVertex(src, true, true, true);
		if(!rv.ContainsPoint(topLeftNear))
			rv.Items.add(topLeftNear);
		
		// TOP/RIGHT/NEAR CORNER
		Point3d topRightNear = BoundingBoxUtils.GetVertex(src, false, true, true);
		if(!rv.ContainsPoint(topRightNear))
			rv.Items.add(topRightNear);
		
		// BOTTOM/RIGHT/NEAR CORNER
		Point3d bottomRightNear = BoundingBoxUtils.GetVertex(src, false, false, true);
		if(!rv.ContainsPoint(bottomRightNear))
			rv.Items.add(bottomRightNear);
		
		// BOTTOM/LEFT/NEAR CORNER
		Point3d bottomLeftNear = BoundingBoxUtils.GetVertex(src, true, false, true);
		if(!rv.ContainsPoint(bottomLeftNear))
			rv.Items.add(bottomLeftNear);
		
		// BOTTOM/LEFT/FAR CORNER
		Point3d bottomLeftFar = BoundingBoxUtils.GetVertex(src, true, false, false);
		if(!rv.ContainsPoint(bottomLeftFar))
			rv.Items.add(bottomLeftFar);
		
		// BOTTOM/RIGHT/FAR CORNER
		Point3d bottomRightFar = BoundingBoxUtils.GetVertex(src, false, false, false);
		if(!rv.ContainsPoint(bottomRightFar))
			rv.Items.add(bottomRightFar);
		
		// TOP/RIGHT/FAR CORNER
		Point3d topRightFar = BoundingBoxUtils.GetVertex(src, false, true, false);
		if(!rv.ContainsPoint(topRightFar))
			rv.Items.add(topRightFar);
		
		// TOP/LEFT/FAR CORNER
		Point3d topLeftFar = BoundingBoxUtils.GetVertex(src, true, true, false);
		if(!rv.ContainsPoint(topLeftFar))
			rv.Items.add(topLeftFar);
		
		return rv;
	}
}
