/*
 * Holds a request for the latest timing plan info: a session code, region targets and a ReturnJSON
 * flag. It can be copied, cleared, written as JSON or XML and rebuilt from an XML element by
 * ParseXML. The consolidated JSON and XML forms leave out ReturnJSON. ParseXML reads the first
 * matching child of each name, and missing or invalid values keep their defaults.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

// /////////////////////////////////////////////////////////////////////////////
//Class::PSALatestTimingPlanInfoRequest
//
//Description: Represents a request for the latest timing plan info of the
//             specified targets, as echoed in PSALatestTimingPlanInfoResponse
// /////////////////////////////////////////////////////////////////////////////
public class PSALatestTimingPlanInfoRequest
{
	// ///////////////////////////////////////////////////////////////////////////
	// public static defaults
	public static Boolean DefaultReturnJSON = false;

	// ///////////////////////////////////////////////////////////////////////////
	// public member variables
	public Boolean                                        ReturnJSON         = DefaultReturnJSON;
	public String                                         SessionCode        = "";
	/**
	 * Targets is written as its toString text and read back through PSARegionTargets.ParseString.
	 */
	public PSARegionTargets                               Targets            = new PSARegionTargets();

	// ///////////////////////////////////////////////////////////////////////////
	// constructors
	public PSALatestTimingPlanInfoRequest() {}

	public PSALatestTimingPlanInfoRequest(PSALatestTimingPlanInfoRequest src)
	{
		this.CopyFrom(src);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// public methods
	public void CopyFrom(PSALatestTimingPlanInfoRequest src)
	{
		// Clearing first means a null src leaves every field at its default rather than at stale
		// values.
		this.Clear();
		if(src != null)
		{
			this.ReturnJSON = src.ReturnJSON;
			this.SessionCode = src.SessionCode;
			// Targets are copied into this object's own instance, so later changes to src.Targets
			// do not reach it.
			this.Targets.CopyFrom(src.Targets);
		}
	}

	public void Clear() { this.Clear(true); }
	public void Clear(Boolean complete)
	{
		// ReturnJSON returns to whatever DefaultReturnJSON holds at call time, so changing that
		// public static changes what Clear and new instances give.
		this.ReturnJSON = DefaultReturnJSON;
		this.SessionCode = "";
		this.Targets.Clear();
	}

	// converts the contents of this object to a JSON formatted string
	public String ToJSONString() { return this.ToJSONString(false); }

	// returns a JSON representation of this object
	public String ToJSONString(Boolean consolidated)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		// Targets goes out as a quoted string, for example "Targets":"..." with the toString text
		// inside the quotes.
		sb.append(",\"Targets\":\""     + this.Targets.toString() + "\"");
		// Example: SessionCode "abc" with consolidated true gives
		// {"SessionCode":"abc","Targets":"..."}; with false it adds ,"ReturnJSON":"no".
		if(!consolidated)
		{
			sb.append(",\"ReturnJSON\":\"" + ((this.ReturnJSON) ? "yes" : "no") + "\"");
		}
		sb.append("}");
		return sb.toString();
	}

	// converts the contents of this object into a string representation of the XML that can be used to write out to a file
	public String ToXMLString() { return ToXMLString(true, false, ""); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		// Even with the header, no XML declaration is written, only the enclosing element; without
		// it the output starts with a newline and holds just the child elements.
		if(includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		sb.append("\n" + childPrefix + "<Targets>"     + this.Targets.toString() + "</Targets>");
		if(!consolidated)
		{
			sb.append("\n" + childPrefix + "<ReturnJSON>" + ((this.ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");
		}
		if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		return sb.toString();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// static methods
	// parses an XML Element into a PSALatestTimingPlanInfoRequest object
	public static PSALatestTimingPlanInfoRequest ParseXML(Element src) { return ParseXML(src, null); }
	public static PSALatestTimingPlanInfoRequest ParseXML(Element src, Logger log)
	{
		if(src == null) { return null; }
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		// Obj1 marks whether the text validated; it starts false and is replaced only when a
		// ReturnJSON element is found.
		bVal.Obj1 = false;

		PSALatestTimingPlanInfoRequest rv = new PSALatestTimingPlanInfoRequest();

		Element[] returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
		Element returnJsonNode = null;
		if((returnJsonNodeList != null) && (returnJsonNodeList.length != 0)) { returnJsonNode = returnJsonNodeList[0]; }
		if(returnJsonNode != null)
		{
			bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
			// Only a string that validates as a boolean replaces the default; unreadable text
			// leaves ReturnJSON unchanged.
			if(bVal.Obj1) { rv.ReturnJSON = bVal.Obj2; }
		}

		Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
		Element sessionCodeNode = null;
		if((sessionCodeNodeList != null) && (sessionCodeNodeList.length != 0)) { sessionCodeNode = sessionCodeNodeList[0]; }
		if(sessionCodeNode != null){ rv.SessionCode = sessionCodeNode.getTextContent().trim(); }

		Element[] targetsNodeList = StringOperations.SelectNodes(src, "Targets");
		Element targetsNode = null;
		if((targetsNodeList != null) && (targetsNodeList.length != 0)) { targetsNode = targetsNodeList[0]; }
		if(targetsNode != null)
		{
			PSARegionTargets tRegion = PSARegionTargets.ParseString(targetsNode.getTextContent().trim());
			// If ParseString rejects the text and returns null, Targets stays empty.
			if(tRegion != null) { rv.Targets.CopyFrom(tRegion); }
		}

		return rv;
	}
}
