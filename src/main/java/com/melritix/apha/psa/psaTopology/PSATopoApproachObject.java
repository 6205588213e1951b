/*
 * Bundles a lane width with one approach and one egress, and converts that bundle to and from
 * binary, JSON and XML. The binary form is an 8-byte little-endian lane width followed by the
 * approach bytes and then the egress bytes. ParseByteArray reads those three parts in that order.
 * After each sub-parse it re-serializes the parsed part to find how many bytes to drop before
 * reading the next. Any bytes after the egress are left unread, which lets a caller hand in a
 * buffer that holds further objects.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoApproachObject {

	public static String DefaultXMLHeader = "approachObject";
	/**
	 * Lane width used by the constructors and Clear, and kept by ParseXML when the laneWidth
	 * attribute is missing or invalid.
	 */
	public static Double DefaultLaneWidth = 3d;

	public Double LaneWidth;
    public PSATopoApproach Approach;
    public PSATopoEgress Egress;

	public PSATopoApproachObject() {
		this.LaneWidth = PSATopoApproachObject.DefaultLaneWidth;
		this.Approach = new PSATopoApproach();
		this.Egress = new PSATopoEgress();
	}
	public PSATopoApproachObject(PSATopoApproachObject src) {
		this.LaneWidth = PSATopoApproachObject.DefaultLaneWidth;
		this.Approach = new PSATopoApproach();
		this.Egress = new PSATopoEgress();
		this.CopyFrom(src);
	}
	/**
	 * Approach and Egress are copied into this object's existing instances rather than shared with
	 * src. A null src leaves the cleared defaults: lane width 3 and empty approach and egress.
	 */
	public void CopyFrom(PSATopoApproachObject src) {
		this.Clear();
		if (src != null) {
			this.LaneWidth = src.LaneWidth;
			this.Approach.CopyFrom(src.Approach);
			this.Egress.CopyFrom(src.Egress);
		}
	}
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(Boolean complete) {
		this.LaneWidth = PSATopoApproachObject.DefaultLaneWidth;
		this.Approach.Clear();
		this.Egress.Clear();
	}

	/**
	 * With the default width of 3.0, the first 8 bytes are that double in little-endian order,
	 * followed by the approach bytes and then the egress bytes.
	 */
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		rv.addAll(java.util.Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.LaneWidth).array())));
		rv.addAll(java.util.Arrays.asList(this.Approach.ToByteArray()));
		rv.addAll(java.util.Arrays.asList(this.Egress.ToByteArray()));
		return rv.toArray(new Byte[rv.size()]);
	}
	/**
	 * groupBySignal reaches only the approach; the egress always uses its single JSON form.
	 */
	public String ToJSONString(Boolean groupBySignal) {
		String s = "\"LaneWidth\":" + this.LaneWidth;
		s += ",\"Approach\":" + this.Approach.ToJSONString(groupBySignal);
		s += ",\"Egress\":" + this.Egress.ToJSONString();
		return "{" + s + "}";
	}
	public String ToXMLString() {
		return this.ToXMLString(true, false, "");
	}
	public String ToXMLString(Boolean includeHeader) {
		return this.ToXMLString(includeHeader, false, "");
	}
	public String ToXMLString(String prefix) {
		return this.ToXMLString(true, false, prefix);
	}
	/**
	 * The laneWidth attribute is always present, so the open tag has a leading space before it.
	 * The approach and egress are nested one SkinnyIndentation deeper than prefix.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean groupBySignal, String prefix) {
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		String attStr = this.GetAttributeString();
		if (attStr.length() > 0) attStr = " " + attStr;
		if (includeHeader) sb.append(prefix + "<" + PSATopoApproachObject.DefaultXMLHeader + attStr + ">");
		sb.append("\n" + this.Approach.ToXMLString(true, groupBySignal, p2));
		sb.append("\n" + this.Egress.ToXMLString(true, p2));
		if (includeHeader) sb.append("\n" + prefix + "</" + PSATopoApproachObject.DefaultXMLHeader + ">");
		return sb.toString();
	}
	public String GetAttributeString() {
		String s = "laneWidth=\"" + this.LaneWidth + "\"";
		return "" + s;
	}

	public static PSATopoApproachObject ParseByteArray(Byte[] src) {
		return PSATopoApproachObject.ParseByteArray(src, null);
	}
	/**
	 * Any failure, including a short buffer or a failed sub-parse, logs when log is non-null and
	 * returns null rather than a partly filled object.
	 */
	public static PSATopoApproachObject ParseByteArray(Byte[] src, Logger log) {
		PSATopoApproachObject rv = new PSATopoApproachObject();
		try {
			ArrayList<Byte> bList = new ArrayList<Byte>(java.util.Arrays.asList(src));
			if (bList.size() < 8) throw new Exception("not long enough to include the lane width");
			// The first 8 bytes are read as a little-endian double and then removed, so the
			// approach parser starts at offset 0.
			rv.LaneWidth = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0,8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
			bList.subList(0,8).clear();
			PSATopoApproach approach = PSATopoApproach.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if (approach == null) {
				throw new Exception("failed to parse the approach");
			} else {
				// The parsed approach is copied into rv's own instance, so rv does not share it
				// with the local result.
				rv.Approach.CopyFrom(approach);
				// Re-encoding gives the byte count to skip. This relies on a round trip producing
				// the same length that was read.
				Byte[] nBytesNeeded = approach.ToByteArray();
				if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for the approach");
				bList.subList(0, nBytesNeeded.length).clear();
			}
			PSATopoEgress egress = PSATopoEgress.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if (egress == null) {
				throw new Exception("failed to parse the egress");
			} else {
				rv.Egress.CopyFrom(egress);
				Byte[] nBytesNeeded = egress.ToByteArray();
				if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for the egress");
				// Trailing bytes after the egress are ignored here; the collection parser depends
				// on this when it passes its whole remaining buffer.
				bList.subList(0, nBytesNeeded.length).clear();
			}
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			if (log != null) log.Print("ERROR in PSATopoApproachObject::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
	/**
	 * Returns null only for a null element. Otherwise unset or invalid parts keep their
	 * constructor defaults.
	 */
	public static PSATopoApproachObject ParseXML(Element src) {
		PSATopoApproachObject rv = null;
		if (src == null) {
			// no-op
		} else {
			Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
			dVal.Obj2 = 0d;
			rv = new PSATopoApproachObject();
			String Attr;
			// The width changes only when validation reports success in Obj1; otherwise the
			// default 3 stays.
			Attr = src.getAttribute("laneWidth"); if (Attr != null) { dVal = Validation.ValidateDoubleString(Attr.trim()); if (dVal.Obj1) rv.LaneWidth = dVal.Obj2; }
			Element ApproachNode;
			Element[] ApproachNodeList = StringOperations.SelectNodes(src, PSATopoApproach.DefaultXMLHeader);
			if (ApproachNodeList == null || ApproachNodeList.length == 0) ApproachNode = null; else ApproachNode = ApproachNodeList[0];
			// Only the first matching approach child is used, and it replaces the default Approach
			// object instead of being copied into it.
			if (ApproachNode != null) rv.Approach = PSATopoApproach.ParseXML(ApproachNode);
			Element EgressNode;
			Element[] EgressNodeList = StringOperations.SelectNodes(src, PSATopoEgress.DefaultXMLHeader);
			if (EgressNodeList == null || EgressNodeList.length == 0) EgressNode = null; else EgressNode = EgressNodeList[0];
			// Like the approach, only the first egress child counts, and a missing one leaves the
			// empty default.
			if (EgressNode != null) rv.Egress = PSATopoEgress.ParseXML(EgressNode);
		}
		return rv;
	}

}
