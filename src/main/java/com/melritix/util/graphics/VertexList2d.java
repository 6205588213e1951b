/*
 * Holds an ordered, mutable list of 2d points and offers copying, binary and text output, and
 * geometry helpers over such lists. The binary form written by ToByteArray is a little-endian
 * 16-bit count followed by each point's own bytes, and ParseByteArray reads the same layout back.
 * The static geometry methods build outline polygons: GenerateLadder offsets each path point
 * sideways into a rung, GenerateRegion turns either a two-point segment or a ladder into a closed
 * vertex list, and PointIsInsideRegion tests a point against such a list by comparing turn
 * directions.
 */
package com.melritix.util.graphics;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class VertexList2d {
	
	/**
	 * Public and mutable: the static region builders add to it directly, and CopyFrom fills it
	 * with new Point2d objects built from each source point.
	 */
	public ArrayList<Point2d> Items;
	
	
	public VertexList2d() {
		Items = new ArrayList<Point2d>();
	}
	public VertexList2d(VertexList2d src) {
		Items = new ArrayList<Point2d>();
		CopyFrom(src);
	}
	/**
	 * Clears first so the result reflects only src; a null src leaves this list empty rather than
	 * failing.
	 */
	public void CopyFrom(VertexList2d src) {
		Clear();
		
		if(src == null) return;
		
		for(Point2d p : src.Items)
			Items.add(new Point2d(p));
	}
	public void Update(VertexList2d src) {
		CopyFrom(src);
	}
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
		Items.clear();
	}
	
	
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// The size is cast to a 16-bit short, so only its low 16 bits are written, little-endian,
		// ahead of the point bytes.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(
				ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array()
				)));
		
		for(Point2d p : Items) {
			rv.addAll(Arrays.asList(p.ToByteArray()));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	public String ToString() { return ToString(0); }
	/**
	 * A maxRecords of 0 prints only the size; a negative value, or one not below the size, lists
	 * every point; otherwise the first maxRecords are shown plus an ellipsis, e.g. 2 of 5 gives
	 * Size=5, List=[a, b, ...].
	 */
	public String ToString(int maxRecords) {
		StringBuilder sb = new StringBuilder();
		sb.append("Size=" + Items.size());
		if(maxRecords != 0) {
			int _maxRecords;
			sb.append(", List=[");
			if(maxRecords > 0 && maxRecords < Items.size())
				_maxRecords = maxRecords;
			else
				_maxRecords = Items.size();
			for(int i = 0; i < _maxRecords; i++) {
				if(i > 0) sb.append(", ");
				sb.append(Items.get(i).ToString());
			}
			if(_maxRecords < Items.size()) sb.append(", ...");
			sb.append("]");
		}
		return sb.toString();
	}
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Items\":[");
			for(int i = 0; i < Items.size(); i++) {
				if(i > 0) sb.append(",");
				sb.append(Items.get(i).ToJSONString());
			}
		sb.append("]");
		sb.append("}");
		
		return sb.toString();
	}
	
	
	public Boolean ContainsPoint(Point2d p) {
		if(p == null) return false;
		
		for(Point2d cPt : Items) {
			if(cPt.Equals(p)) return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true only when the 2d cross product of (p1 - p3) and (p2 - p3) is negative, so
	 * collinear points give 0 and false. Example: p1=(0,0), p2=(1,0), p3=(0,1) gives 0*(-1) -
	 * 1*(-1) = 1, so false.
	 */
	public static Boolean SignOfCornerTest(Point2d p1, Point2d p2, Point2d p3) {
		if(p1 == null) return false;
		if(p2 == null) return false;
		if(p3 == null) return false;
		
		if((p1.X - p3.X) * (p2.Y - p3.Y) - (p2.X - p3.X) * (p1.Y - p3.Y) < 0)
			return true;
		else
			return false;
	}
	public static Boolean PointIsInsideRegion(Point2d p, VertexList2d region) {
		if(p == null) return false;
		
		if(region == null) return false;
		// Fewer than three vertices cannot enclose an area, so such lists always give false.
		if(region.Items.size() < 3) return false;
		
		// The sign for edge 0 to 1 is the reference; the loop checks every other edge, wrapping
		// the last vertex back to vertex 0 through the modulo, and any mismatch means p is
		// outside, so the test expects a convex region in either winding order.
		Boolean iSign = SignOfCornerTest(p, region.Items.get(0), region.Items.get(1));
		
		for(int i = 1; i < region.Items.size(); i++) {
			if(SignOfCornerTest(p, region.Items.get(i % region.Items.size()), region.Items.get((i + 1) % region.Items.size())) != iSign)
				return false;
		}
		
		return true;
	}
	
	public static VertexList2d GenerateRegion(Point2d p1, Point2d p2, Double padX, Double padY) {
		// padX is used for both ends along the segment and padY for both sides across it.
		return GenerateRegion(p1, p2, padX, padX, padY, padY);
	}
	
	public static VertexList2d GenerateRegion(Point2d p1, Point2d p2, Double padLeft, Double padRight, Double padLead, Double padFollow) {
		VertexList2d rv = new VertexList2d();
		
		if(p1 == null) return rv;
		if(p2 == null) return rv;
		
		Point2d delta = p2.Subtract(p1);

		// Direction of travel from p1 to p2; for p1=(0,0) and p2=(10,0) it is 0, so padLeft and
		// padRight push the ends out along x. Coincident points also give atan2(0,0) = 0.
		Double angle = Math.atan2(delta.Y, delta.X);
		
		
		Point2d dLeft = new Point2d(
				padLeft * Math.cos(angle),
				padLeft * Math.sin(angle)
				);
		Point2d dRight = new Point2d(
				padRight * Math.cos(angle),
				padRight * Math.sin(angle)
				);
		Point2d vLeft = p1.Subtract(dLeft);
		Point2d vRight = p2.Add(dRight);
		
		
		// A quarter turn makes the lead and follow offsets perpendicular to the segment.
		angle += Math.PI/2;

		Point2d dLead = new Point2d(
				padLead * Math.cos(angle),
				padLead * Math.sin(angle)
				);
		Point2d dFollow = new Point2d(
				padFollow * Math.cos(angle),
				padFollow * Math.sin(angle)
				);
		
		
		// The six vertices go around the box in order, three across the p1 end and then three
		// across the p2 end reversed, so consecutive entries form its edges and the last joins
		// back to the first.
		rv.Items.add(new Point2d(vLeft.Subtract(dLead)));
		rv.Items.add(new Point2d(vLeft));
		rv.Items.add(new Point2d(vLeft.Add(dFollow)));
		rv.Items.add(new Point2d(vRight.Add(dFollow)));
		rv.Items.add(new Point2d(vRight));
		rv.Items.add(new Point2d(vRight.Subtract(dLead)));
			
		
		return rv;
	}
	
	public static VertexList2d GenerateRegion(VertexList2d vPath, Double width, Double padX, Double padY) {
		// Here padX pads both sides of the path and padY extends both of its ends.
		return GenerateRegion(vPath, width, padX, padX, padY, padY);
	}
	
	public static VertexList2d GenerateRegion(VertexList2d vPath, Double width, Double padLeft, Double padRight, Double padLead, Double padFollow) {
		VertexList2d rv = new VertexList2d();
		
		if(vPath == null) return rv;
		if(vPath.Items.size() < 2) return rv;
		
		// create a local working copy so we don't change the original vPath data
		VertexList2d _vPath = new VertexList2d(vPath);
		
		
		//apply follow and lead pads to the ends of the vPath
		
		if(padFollow > 0) {//add a new point in front of the head of the line by duplicating point1 and then moving it in the direction travelling away from point2. then use that as the beginning of the region
			// Points from the second vertex back to the first, so the new head sits padFollow
			// beyond the first point on the line's extension.
			Point2d deltaHead = _vPath.Items.get(0).Subtract(_vPath.Items.get(1));
			Double angleHead = Math.atan2(deltaHead.Y, deltaHead.X);
			Point2d dHead = new Point2d(
					padFollow * Math.cos(angleHead),
					padFollow * Math.sin(angleHead)
					);
			Point2d head = new Point2d(_vPath.Items.get(0).Add(dHead));
			// Inserting at index 0 makes the ladder start from this head.
			_vPath.Items.add(0, head);
		}

		if(padLead > 0) {//same as above just reversed, add a point in front of the tail
			Point2d deltaTail = _vPath.Items.get(_vPath.Items.size()-2).Subtract(_vPath.Items.get(_vPath.Items.size()-1));
			Double angleTail = Math.atan2(deltaTail.T, deltaTail.S);
			Point2d dTail = new Point2d(
					padLead * Math.cos(angleTail),
					padLead * Math.sin(angleTail)
					);
			Point2d tail = new Point2d(_vPath.Items.get(_vPath.Items.size()-1).Subtract(dTail));
			_vPath.Items.add(tail);
		}
		
		
		
		//create ladder rungs from the vertexPath data
		Vertex2dLadder ladder = GenerateLadder(_vPath, width, padLeft, padRight);
		
		if(ladder.Items.size() < 2) return rv;//this covers vPath.size() < 2 too since vPath.size() must be >= ladder.size()
		
		
		
		//build the Vertex2dList boundry from each left Point2d and each right Point2d

		int i;
		
		//first round, follow the Left Points backwards
		for(i = ladder.Items.size()-1; i >= 0 ; i--) {
			// Left points in reverse and then right points forward walk once around the strip, so
			// the outline has twice as many vertices as the ladder has rungs.
			rv.Items.add(new Point2d(ladder.Items.get(i).Left));
		}

		//second round, follow the Right Points forward to close out the loop
		for(i = 0; i < ladder.Items.size(); i++) {
			rv.Items.add(new Point2d(ladder.Items.get(i).Right));
		}
			
		
		return rv;
	}
	
	/**
	 * Makes one rung per path point, so for two or more points the ladder size equals the path
	 * size.
	 */
	public static Vertex2dLadder GenerateLadder(VertexList2d vPath, Double width, Double padLeft, Double padRight) {
		Vertex2dLadder rv = new Vertex2dLadder();
		
		if(vPath == null) return rv;
		if(vPath.Items.size() < 2) return rv;
		
		//build a 2d ladder of vertexes from the vertexPath data
		
		Double cAngle = 0.0;
		
		for(int i = 0; i < vPath.Items.size(); i++) {
			
			if(i + 1 < vPath.Items.size()) {
				Point2d delta = vPath.Items.get(i).Subtract(vPath.Items.get(i+1));
				// Perpendicular to the segment toward the next point; the last point has no next,
				// so it keeps the final segment's angle. Example: (0,0) then (10,0) gives delta
				// (-10,0), atan2 = pi, minus pi/2 = pi/2.
				cAngle = Math.atan2(delta.Y, delta.X)-(Math.PI/2);
			}
			
			Point2d dLeft = new Point2d(
					padLeft * Math.cos(cAngle),
					padLeft * Math.sin(cAngle)
					);
			
			// The path point lies padLeft inside the Left edge while the Right edge is width +
			// padRight away on the other side; in the example above Left is padLeft below the
			// point and Right is width + padRight above it.
			Point2d dRight = new Point2d(
					(width + padRight) * Math.cos(cAngle),
					(width + padRight) * Math.sin(cAngle)
					);
			
			Vertex2dRung nRung = new Vertex2dRung(vPath.Items.get(i).Subtract(dLeft), vPath.Items.get(i).Add(dRight));
			
			rv.Items.add(nRung);
		}
		
		return rv;
	}
	
	
	
	public static VertexList2d ParseByteArray(Byte[] src) {
		return ParseByteArray(src, (Logger)null);
	}
	/**
	 * Any failure, such as a short buffer or an unparseable point, is logged when a logger is
	 * given and makes the result null rather than a partial list.
	 */
	public static VertexList2d ParseByteArray(Byte[] src, Logger log) {
		VertexList2d rv = new VertexList2d();
		
		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
		try {
			if(bList.size() < 2) {
				throw new Exception("not long enough to include the number of point2ds in the list");
			}
			// Read as a signed little-endian short, so stored counts above 32767 come back
			// negative and the loop reads no points.
			int verticiesLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(
					bList.subList(0, 2).toArray(new Byte[2])
					)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			bList.subList(0, 2).clear();
			
			for(int i = 0; i < verticiesLength; i++) {
				
				// Each point is parsed from all remaining bytes; the number consumed is taken from
				// re-serializing it below, so the two byte forms must agree on length.
				Point2d point = Point2d.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				
				if(point == null) {
					throw new Exception("failed to parse point2d data at index-" + i + " of " + verticiesLength);
				} else {
					if(!rv.Items.contains(point))
						rv.Items.add(point);
				}
				
				Byte[] nBytesNeeded = point.ToByteArray();
				if(bList.size() < nBytesNeeded.length) {
					throw new Exception("not long enough to include the data for point[" + i + "]");
				}
				// Dropping the consumed prefix puts the next point's bytes at index 0.
				bList.subList(0, nBytesNeeded.length).clear();
			}
			
		} catch(Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
			rv = null;
		}
		
		return rv;
	}
	
}
