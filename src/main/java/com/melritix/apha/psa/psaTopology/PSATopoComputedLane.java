/*
 * Extends the base lane with a line offset and a reference lane number, and adds these two fields
 * to copying, clearing, JSON, XML attributes and XML parsing. GenerateReferenceLane turns this
 * computed lane into a concrete reference lane. It finds the reference lane in a lane collection,
 * copies it, overlays this lane's own settings and shifts the copied geometry by the line offset.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class PSATopoComputedLane extends PSATopoLane {

	public static String DefaultXMLHeader = "vehicleComputedLane";

	/**
	 * Distance passed to Offsets.Translate in GenerateReferenceLane; it defaults to 0.
	 */
	public Double LineOffset;
	public int RefLaneNumber;

	public PSATopoComputedLane() {
		super();
		this.LineOffset = 0d;
		this.RefLaneNumber = 0;
	}
	public PSATopoComputedLane(PSATopoLane src) {
		super();
		this.LineOffset = 0d;
		this.RefLaneNumber = 0;
		this.CopyFrom(src);
	}
	/**
	 * The base fields are copied first. LineOffset and RefLaneNumber are copied only when src is a
	 * PSATopoComputedLane or a subclass of it.
	 */
	public void CopyFrom(PSATopoLane src) {
		super.CopyFrom(src);
		if (src == null || !PSATopoComputedLane.class.isAssignableFrom(src.getClass())) {
			// no-op
		} else {
			PSATopoComputedLane _src = (PSATopoComputedLane)src;
			this.LineOffset = _src.LineOffset;
			this.RefLaneNumber = _src.RefLaneNumber;
		}
	}
	/**
	 * Resets the two added fields after the base reset, whatever the value of complete.
	 */
	public void Clear(Boolean complete) {
		super.Clear(complete);
		this.LineOffset = 0d;
		this.RefLaneNumber = 0;
	}

	/**
	 * Splices the two extra fields into the base JSON object by stripping its outer braces. For
	 * example, a base result of "{}" leaves an empty middle, so no comma is added and the result
	 * is {"LineOffset":0.0,"RefLaneNumber":0}.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		String superStr = super.ToJSONString().trim();
		if (superStr.startsWith("{")) superStr = superStr.substring(1).trim();
		if (superStr.endsWith("}")) superStr = superStr.substring(0, superStr.length()-1).trim();
		sb.append("{");
		if (superStr.length() > 0) {
			sb.append(superStr);
			sb.append(",");
		}
		sb.append("\"LineOffset\":" + this.LineOffset);
		sb.append(",\"RefLaneNumber\":" + this.RefLaneNumber);
		sb.append("}");
		return sb.toString();
	}
	public String ToXMLString() {
		return this.ToXMLString(true, "");
	}
	public String ToXMLString(Boolean includeHeader) {
		return this.ToXMLString(includeHeader, "");
	}
	public String ToXMLString(String prefix) {
		return this.ToXMLString(true, prefix);
	}
	/**
	 * The base body is rendered without its own header, so one vehicleComputedLane element carries
	 * both the base and the added attributes.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		StringBuilder sb = new StringBuilder();
		String attStr = this.GetAttributeString();
		if (attStr.length() > 0) attStr = " " + attStr;
		if (includeHeader) sb.append(prefix + "<" + PSATopoComputedLane.DefaultXMLHeader + attStr + ">");
		sb.append(super.ToXMLString(false, prefix));
		if (includeHeader) sb.append("\n" + prefix + "</" + PSATopoComputedLane.DefaultXMLHeader + ">");
		return sb.toString();
	}
	/**
	 * Each added attribute brings its own leading space so it can be appended to the base string,
	 * e.g. ' lineOffset="0.0" refLaneNumber="0"'.
	 */
	public String GetAttributeString() {
		String s;
		s = super.GetAttributeString();
		s +=  " lineOffset=\"" + this.LineOffset + "\"";
		s +=  " refLaneNumber=\"" + this.RefLaneNumber + "\"";
		return s;
	}

	/**
	 * Returns null only for a null element. Each attribute is applied only when validation
	 * succeeds, and only the first connections child is parsed.
	 */
	public static PSATopoComputedLane ParseXML(Element src) {
		PSATopoComputedLane rv = null;
		if (src == null) {
			// no-op
		} else {
			Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
			Pair<Boolean, Double> dVal = new Pair<Boolean, Double>();
			iVal.Obj2 = 0; dVal.Obj2 = 0d;
			ArrayList<Integer> iList = new ArrayList<Integer>();
			rv = new PSATopoComputedLane();
			String Attr;
			Attr = src.getAttribute("laneNumber"); if (Attr != null) { iVal = Validation.ValidateIntegerString(Attr.trim()); if (iVal.Obj1) rv.LaneNumber = iVal.Obj2; }
			Attr = src.getAttribute("laneWidth"); if (Attr != null) { dVal = Validation.ValidateDoubleString(Attr.trim()); if (dVal.Obj1) rv.LaneWidth = dVal.Obj2; }
			Attr = src.getAttribute("speedLimit"); if (Attr != null) { iVal = Validation.ValidateIntegerString(Attr.trim()); if (iVal.Obj1) rv.SpeedLimit = iVal.Obj2; }
			// List entries are added only when GenerateArray reports success, and they are
			// appended to any attributes the constructor already holds.
			Attr = src.getAttribute("vehicleLaneAttributes"); if (Attr != null && PSATopoReferenceLane.GenerateArray(Attr, iList)) rv.VehicleLaneAttributes.addAll(iList);
			Attr = src.getAttribute("lineOffset"); if (Attr != null) { dVal = Validation.ValidateDoubleString(Attr.trim()); if (dVal.Obj1) rv.LineOffset = dVal.Obj2; }
			Attr = src.getAttribute("refLaneNumber"); if (Attr != null) { iVal = Validation.ValidateIntegerString(Attr.trim()); if (iVal.Obj1) rv.RefLaneNumber = iVal.Obj2; }
			Element ConnectsNode;
			Element[] ConnectsNodeList = StringOperations.SelectNodes(src, PSATopoConnectionInfoCollection.DefaultXMLHeader);
			if (ConnectsNodeList == null || ConnectsNodeList.length == 0) ConnectsNode = null; else ConnectsNode = ConnectsNodeList[0];
			if (ConnectsNode != null) rv.Connections = PSATopoConnectionInfoCollection.ParseXML(ConnectsNode);
			// Runs last, so it works from the attributes and connections parsed above.
			rv.DetermineManeuverImage();
		}
		return rv;
	}
	/**
	 * Returns null when the collection has no reference lane for this lane's LaneNumber. Otherwise
	 * it returns a new copy of that lane in which connections, number, width, speed limit,
	 * maneuver image, signal config and lane attributes are replaced by this lane's values.
	 */
	public PSATopoReferenceLane GenerateReferenceLane(PSATopoLaneCollection lanes, GPSLocation location) {
		PSATopoReferenceLane rv = null;
		PSATopoReferenceLane refLane = lanes.GetReferenceLane(this.LaneNumber);
		if (refLane != null) {
			rv = new PSATopoReferenceLane(refLane);
			rv.Connections.CopyFrom(this.Connections);
			rv.LaneNumber = this.LaneNumber;
			rv.LaneWidth = this.LaneWidth;
			rv.SpeedLimit = this.SpeedLimit;
			rv.ManeuverImage = this.ManeuverImage;
			rv.SignalConfig = this.SignalConfig;
			rv.VehicleLaneAttributes.clear();
			rv.VehicleLaneAttributes.addAll(this.VehicleLaneAttributes);
			// Only the copied offsets are moved, by LineOffset relative to location, so the stored
			// reference lane keeps its geometry.
			rv.Offsets.Translate(this.LineOffset, location);
		}
		return rv;
	}

}
