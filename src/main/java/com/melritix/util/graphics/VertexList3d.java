/*
 * Holds an ordered list of 3d points with copying and binary, JSON and XML forms. The binary
 * layout written by ToByteArray is a little-endian 16-bit count followed by each point's bytes,
 * which ParseByteArray consumes point by point from the front. ToXMLString writes one Point
 * element per item and ParseXML reads Point children back, so the two round-trip on that element
 * name.
 */
package com.melritix.util.graphics;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class VertexList3d {
	
	public ArrayList<Point3d> Items;
	
	
	public VertexList3d() {
		Items = new ArrayList<Point3d>();
	}
	public VertexList3d(VertexList3d src) {
		Items = new ArrayList<Point3d>();
		CopyFrom(src);
	}
	public void CopyFrom(VertexList3d src) {
		Clear();
		
		if(src == null) return;
		
		for(Point3d p : src.Items)
			Items.add(new Point3d(p));
	}
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
		Items.clear();
	}
	
	
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// Only the low 16 bits of the size are written, through the cast to short.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(
				ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array()
				)));
		
		for(Point3d p : Items) {
			rv.addAll(Arrays.asList(p.ToByteArray()));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	public String ToString() { return ToString(0); }
	/**
	 * Same limits as the 2d list: 0 prints only the size, a negative or oversized limit lists
	 * everything, otherwise the first maxRecords plus an ellipsis.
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
				sb.append(Items.get(i).ToString(true));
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
	public String ToXMLString() { return ToXMLString(true, true, ""); }
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
	public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
	/**
	 * prefix applies only when prettyPrint is set, and points get one extra indentation level.
	 * Each point is preceded by a newline, so pretty output of a non-empty list without the header
	 * still starts with a newline; without prettyPrint everything runs together on one line.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String p1 = prettyPrint ? prefix : "";
		String p2 = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String hr = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		
		if(includeHeader) {
			sb.append(p1 + "<" + getClass().getSimpleName() + ">");	
		}
		
		for(Point3d pt : Items) {
			sb.append(hr + p2 + pt.ToXMLString("Point"));
		}
		
		if(includeHeader) {
			sb.append(hr + p1 + "</" + getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	public Boolean ContainsPoint(Point3d p) {
		if(p == null) return false;
		
		for(Point3d cPt : Items) {
			if(cPt.Equals(p)) return true;
		}
		
		return false;
	}
	
	
	public static VertexList3d ParseByteArray(Byte[] src) {
		return ParseByteArray(src, (Logger)null);
	}
	public static VertexList3d ParseByteArray(Byte[] src, Logger log) {
		VertexList3d rv = new VertexList3d();
		
		try {
			// Building the copy inside the try means a null src is caught too; any exception
			// yields null and, with a logger, one log line.
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			
			if(bList.size() < 2) {
				throw new Exception("not long enough to include the length of VertexList3d");
			}
			
			// Read as a signed short, so stored counts above 32767 come back negative and no
			// points are read.
			short listLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(
					bList.subList(0, 2).toArray(new Byte[2])
					)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			bList.subList(0, 2).clear();
			
			for(short i = 0; i < listLength; i++) {
		
				// Each point parses from the remaining bytes, and its re-serialized length decides
				// how many bytes to drop, so Point3d's parse and ToByteArray must agree on length.
				Point3d point = Point3d.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				if(point == null) {
					throw new Exception("failed to parse the Point3d");
				}
				
				rv.Items.add(point);
				
				Byte[] nBytesNeeded = point.ToByteArray();
				if(bList.size() < nBytesNeeded.length) {
					throw new Exception("not long enough to include the data for the Point3d");
				}
				bList.subList(0, nBytesNeeded.length).clear();
			}
			
		} catch(Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null) log.Print("ERROR in VertexList3d::ParseByteArray() -- " + s);
			rv = null;
		}
		
		return rv;
	}
	/**
	 * A null element gives null, while an element with no Point children gives an empty list;
	 * Point nodes that fail to parse are skipped rather than failing the whole list.
	 */
	public static VertexList3d ParseXML(Element src) {
		VertexList3d rv;
		
		if(src == null) return null;

		rv = new VertexList3d();
		Element[] pointNodeList = StringOperations.SelectNodes(src, "Point");
		
		for(int i = 0; i < pointNodeList.length; i++) {
			Point3d cPoint = Point3d.ParseXML(pointNodeList[i]);
			if(cPoint != null) rv.Items.add(cPoint);
		}
		
		return rv;
	}
}
