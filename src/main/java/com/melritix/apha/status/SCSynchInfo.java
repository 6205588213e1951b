/*
 * Carries a synchronization record (a timestamp, plan number, cycle second and drift) and converts
 * it to and from text. CopyFrom resets through Clear, so a null source leaves every field at zero.
 * ToJSONString and ToXMLString render SynchTime as a formatted time string and the other fields as
 * plain integers. ParseXML reads the same element names back and keeps zero for any element that
 * is absent or fails validation. The one-argument ToXMLString overloads all funnel into the
 * two-argument form, which a subclass can override.
 */
package com.melritix.apha.status;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import org.w3c.dom.Element;

public class SCSynchInfo {
	/**
	 * Used by ParseXML to report failures; SCSynchInfoExt declares its own LOG that hides this
	 * one.
	 */
	public static Logger LOG = new Logger(SCSynchInfo.class);
	
	//---------------------------------------------------------------------------
	//--- Class properties
	//---------------------------------------------------------------------------
	public long SynchTime = 0;
	public int PlanNr = 0;
	public int CycleSecond = 0;
	public int Drift = 0;
		
	//---------------------------------------------------------------------------
	//--- Class constructors
	//---------------------------------------------------------------------------
	public SCSynchInfo() {
	}

	public SCSynchInfo(SCSynchInfo src) {
		this.CopyFrom(src);
	}

	//---------------------------------------------------------------------------
	//--- Copy SCSynchInfo src into this object
	//---------------------------------------------------------------------------
	public void CopyFrom(SCSynchInfo src) {
		// The reset runs before the null check, so CopyFrom(null) yields an all-zero object rather
		// than keeping old values. Clear() dispatches virtually, so a subclass's extra fields are
		// reset here too.
		this.Clear();
		if (src != null) {
			this.SynchTime = src.SynchTime;
			this.PlanNr = src.PlanNr;
			this.CycleSecond = src.CycleSecond;
			this.Drift = src.Drift;
		}
	}

	//---------------------------------------------------------------------------
	//--- Clear (reset) the contents of this object
	//---------------------------------------------------------------------------
	public void Clear() {
		this.Clear(true);
	}

	//---------------------------------------------------------------------------
	//--- Clear (reset) the contents of this object
	//---------------------------------------------------------------------------
	public void Clear(boolean complete) {
		// Zero is also the value ParseXML leaves for any element that is missing or fails
		// validation.
		this.SynchTime = 0;
		this.PlanNr = 0;
		this.CycleSecond = 0;
		this.Drift = 0;
	}

	//***************************************************************************
	//*** XML and JSON Conversion Methods
	//***************************************************************************

	public String ToJSONString() {
		// SynchTime is emitted as a quoted string in yyyy-MM-dd HH:mm:ss.SSS form rather than the
		// raw long, while the integers follow unquoted. For example, PlanNr 3, CycleSecond 40 and
		// Drift -2 appear as "PlanNr":3,"CycleSecond":40,"Drift":-2.
		String t1 = "\"SynchTime\":\"" + TimeOperations.GetTimeString(this.SynchTime, "yyyy-MM-dd HH:mm:ss.SSS") + "\"";
		String t2 = ",\"PlanNr\":" + this.PlanNr;
		String t3 = ",\"CycleSecond\":" + this.CycleSecond;
		String t4 = ",\"Drift\":" + this.Drift;
		return "{" + t1 + t2 + t3 + t4 + "}";
	}
	
	//---------------------------------------------------------------------------
	//--- Convert SCSynchInfo to XML string representation
	//---------------------------------------------------------------------------
	public String ToXMLString() {
		// The call dispatches virtually, so on a subclass it reaches the overriding two-argument
		// method.
		return this.ToXMLString(true, "");
	}

	//---------------------------------------------------------------------------
	//--- Convert SCSynchInfo to XML string representation
	//---------------------------------------------------------------------------
	public String ToXMLString(boolean includeHeader) {
		return this.ToXMLString(includeHeader, "");
	}

	//---------------------------------------------------------------------------
	//--- Convert SCSynchInfo to XML string representation
	//---------------------------------------------------------------------------
	public String ToXMLString(String prefix) {
		return this.ToXMLString(true, prefix);
	}
	
	//---------------------------------------------------------------------------
	//--- Convert SCSynchInfo to XML string representation
	//---------------------------------------------------------------------------
	public String ToXMLString(boolean includeHeader, String prefix) {
		// Every child line starts with a newline. With includeHeader false, the output therefore
		// begins with a newline and holds only the child elements, ready to be embedded inside
		// another element as SCSynchInfoExt does.
		String h2="\n";
		String h3="\n";
		String p1 = prefix;
		// Children are indented one step deeper than the wrapper, using the shared indentation
		// string.
		String p2 = prefix + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();
		// The wrapper tag takes the runtime class's simple name, e.g. <SCSynchInfo> for this
		// class.
		if (includeHeader)
			sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
			
		sb.append(h2 + p2 + "<SynchTime>" + TimeOperations.GetTimeString(this.SynchTime, "yyyy-MM-dd HH:mm:ss.SSS") + "</SynchTime>");
		sb.append(h2 + p2 + "<PlanNr>" + this.PlanNr + "</PlanNr>");
		sb.append(h2 + p2 + "<CycleSecond>" + this.CycleSecond + "</CycleSecond>");
		sb.append(h2 + p2 + "<Drift>" + this.Drift + "</Drift>");
		
		if (includeHeader)
			sb.append(h3 + p1 + "</" + this.getClass().getSimpleName() + ">");

    	return sb.toString();
	}

	//---------------------------------------------------------------------------
	//--- Populate SCSynchInfo object from XML node
	//---------------------------------------------------------------------------
	public static SCSynchInfo ParseXML(Element src) {
		// A null element yields null rather than an empty object.
		if (src == null) return null;
		
		// Temporary object value caches for (type conversion &) validation
		Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
		Pair<Boolean, Long> lVal = new Pair<Boolean, Long>();
		SCSynchInfo rv = new SCSynchInfo();
		Element[] nodeList = null;
		Element node = null;
		
		// Process XML node list
		try {
			// Process SynchTime
			nodeList = StringOperations.SelectNodes(src, "SynchTime");
			// Only the first matching element is used; a missing one leaves the field at zero.
			node = (nodeList != null && nodeList.length != 0) ? nodeList[0] : null;
			if (node != null) {
				// The validator returns a pair whose Obj1 tells whether the text parsed and whose
				// Obj2 holds the value. A failed check is skipped silently, so bad text leaves
				// zero instead of failing the whole parse.
				lVal = Validation.ValidateDateTimeStamp(node.getTextContent().trim());
				if (lVal.Obj1.booleanValue())
					rv.SynchTime = lVal.Obj2.longValue();
			}
			
			// Process PlanNr
			nodeList = StringOperations.SelectNodes(src, "PlanNr");
			node = (nodeList != null && nodeList.length != 0) ? nodeList[0] : null;
			if (node != null) {
				iVal = Validation.ValidateIntegerString(node.getTextContent().trim());
				if (iVal.Obj1.booleanValue())
					rv.PlanNr = iVal.Obj2.intValue();
			}
			
			// Process CycleSecond
			nodeList = StringOperations.SelectNodes(src, "CycleSecond");
			node = (nodeList != null && nodeList.length != 0) ? nodeList[0] : null;
			if (node != null) {
				iVal = Validation.ValidateIntegerString(node.getTextContent().trim(), false);
				if (iVal.Obj1.booleanValue())
					rv.CycleSecond = iVal.Obj2.intValue();
			}
			
			// Process Drift
			nodeList = StringOperations.SelectNodes(src, "Drift");
			node = (nodeList != null && nodeList.length != 0) ? nodeList[0] : null;
			if (node != null) {
				iVal = Validation.ValidateIntegerString(node.getTextContent().trim());
				if (iVal.Obj1.booleanValue())
					rv.Drift = iVal.Obj2.intValue();
			}
			
		} catch (Exception ex) {
			String msg = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();
			LOG.Print("ERROR in SCSynchInfo::ParseXML() -- " + msg);
			// Any exception discards the partly filled object, so callers get null, never partial
			// data.
			rv = null;
		}
		
		return rv;
	}
}
