package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeSpan;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

// /////////////////////////////////////////////////////////////////////////////
//Class::PSAPredictionsRequest
//
//Description: Represents a request for the signal predictions of the
//             specified targets
// /////////////////////////////////////////////////////////////////////////////
public class PSAPredictionsRequest
{
	// ///////////////////////////////////////////////////////////////////////////
	// public enumerations
	/**
	 * Full writes the response with its echoed request, which PSAPredictionsResponse.ParseXML
	 * needs; Simplified writes the prediction data alone.
	 */
	public enum PredictionResponseTypes
	{
		Full,
		Simplified
	}

	// ///////////////////////////////////////////////////////////////////////////
	// public static defaults
	/**
	 * Same name as PSAPredictionObject.DefaultServiceName. The suffixes are the ones
	 * PSALatestStatusRequest uses, so Communication.GetPSAServicePort sends the actuated name to
	 * the actuated prediction port and the fixed-time name to the fixed-time port.
	 */
	public static String DefaultServiceName = "Predictions";
	public static String DefaultActuatedSuffix   = "_Act";
	public static String DefaultFixedTimeSuffix  = "_FT";
	/**
	 * Fifteen minutes, the longest horizon PSAPredictionPhase computes (its MaxHorizon).
	 */
	public static TimeSpan DefaultHorizon = new TimeSpan(0, 0, 15, 0, 0);
	public static Boolean DefaultReturnJSON = false;

	// ///////////////////////////////////////////////////////////////////////////
	// public member variables
	public Boolean                                        ReturnJSON                       = DefaultReturnJSON;
	public String                                         SessionCode                      = "";
	public PSARegionTargets                               Targets                          = new PSARegionTargets();
	public Boolean                                        IncludePredictions               = true;
	public Boolean                                        IncludeZeroConfidencePredictions = false;
	public Boolean                                        IncludeTopology                  = false;
	public TimeSpan                                       Horizon                          = new TimeSpan(DefaultHorizon);
	public PredictionResponseTypes                        ResponseFormat                   = PredictionResponseTypes.Full;

	// ///////////////////////////////////////////////////////////////////////////
	// constructors
	public PSAPredictionsRequest() {}

	public PSAPredictionsRequest(PSAPredictionsRequest src)
	{
		this.CopyFrom(src);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// public methods
	public void CopyFrom(PSAPredictionsRequest src)
	{
		this.Clear();
		if(src != null)
		{
			this.ReturnJSON = src.ReturnJSON;
			this.SessionCode = src.SessionCode;
			this.Targets.CopyFrom(src.Targets);
			this.IncludePredictions = src.IncludePredictions;
			this.IncludeZeroConfidencePredictions = src.IncludeZeroConfidencePredictions;
			this.IncludeTopology = src.IncludeTopology;
			// Callers assign Horizon by reference (often DefaultHorizon itself), so a new object is
			// made rather than copying into the current one, which may be shared.
			this.Horizon = new TimeSpan(src.Horizon);
			this.ResponseFormat = src.ResponseFormat;
		}
	}

	public void Clear() { this.Clear(true); }
	/**
	 * The complete flag has no effect here; every field is reset to its default.
	 */
	public void Clear(Boolean complete)
	{
		this.ReturnJSON = DefaultReturnJSON;
		this.SessionCode = "";
		this.Targets.Clear();
		this.IncludePredictions = true;
		this.IncludeZeroConfidencePredictions = false;
		this.IncludeTopology = false;
		this.Horizon = new TimeSpan(DefaultHorizon);
		this.ResponseFormat = PredictionResponseTypes.Full;
	}

	// converts the contents of this object to a JSON formatted string
	public String ToJSONString() { return this.ToJSONString(false); }

	// returns a JSON representation of this object
	public String ToJSONString(Boolean consolidated)
	{
		// The consolidated form omits ReturnJSON. Targets is written as a quoted string from its
		// toString, Horizon as its TimeSpan text, and the flags as "yes" or "no".
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		sb.append(",\"Targets\":\""     + this.Targets.toString() + "\"");
		sb.append(",\"IncludePredictions\":\"" + ((this.IncludePredictions) ? "yes" : "no") + "\"");
		sb.append(",\"IncludeZeroConfidencePredictions\":\"" + ((this.IncludeZeroConfidencePredictions) ? "yes" : "no") + "\"");
		sb.append(",\"IncludeTopology\":\"" + ((this.IncludeTopology) ? "yes" : "no") + "\"");
		sb.append(",\"Horizon\":\"" + TimeSpan.toString(this.Horizon, false) + "\"");
		sb.append(",\"ResponseFormat\":\"" + this.ResponseFormat.name() + "\"");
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
		// Without the header no enclosing element is written, so the caller must wrap the output
		// before ParseXML can read it back. The consolidated form still carries IncludeTopology,
		// which PSAPredictionsResponse.ParseXML needs to decode the data.
		if(includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		sb.append("\n" + childPrefix + "<Targets>"     + this.Targets.toString() + "</Targets>");
		sb.append("\n" + childPrefix + "<IncludePredictions>" + ((this.IncludePredictions) ? "yes" : "no") + "</IncludePredictions>");
		sb.append("\n" + childPrefix + "<IncludeZeroConfidencePredictions>" + ((this.IncludeZeroConfidencePredictions) ? "yes" : "no") + "</IncludeZeroConfidencePredictions>");
		sb.append("\n" + childPrefix + "<IncludeTopology>" + ((this.IncludeTopology) ? "yes" : "no") + "</IncludeTopology>");
		sb.append("\n" + childPrefix + "<Horizon>" + TimeSpan.toString(this.Horizon, false) + "</Horizon>");
		sb.append("\n" + childPrefix + "<ResponseFormat>" + this.ResponseFormat.name() + "</ResponseFormat>");
		if(!consolidated)
		{
			sb.append("\n" + childPrefix + "<ReturnJSON>" + ((this.ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");
		}
		if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		return sb.toString();
	}

	// returns this object as URL parameters for a web service call
	public String ToParameterString()
	{
		// The string starts with "?" so it can be appended directly to a service address. Session
		// code, targets and horizon are URL-encoded, and the flags are always "yes" or "no".
		// ParseQueryParameters reads the same names back.
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode="                      + HTTPSender.EncodeURLParameter(this.SessionCode));
		sb.append("&targets="                          + HTTPSender.EncodeURLParameter(this.Targets.toString()));
		sb.append("&includePredictions="               + ((this.IncludePredictions) ? "yes" : "no"));
		sb.append("&includeZeroConfidencePredictions=" + ((this.IncludeZeroConfidencePredictions) ? "yes" : "no"));
		sb.append("&includeTopology="                  + ((this.IncludeTopology) ? "yes" : "no"));
		sb.append("&horizon="                          + HTTPSender.EncodeURLParameter(TimeSpan.toString(this.Horizon, false)));
		sb.append("&responseFormat="                   + this.ResponseFormat.name());
		sb.append("&returnJSON="                       + ((this.ReturnJSON) ? "yes" : "no"));
		return sb.toString();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// static methods
	/**
	 * Matches the name without regard to case. Anything unmatched, including null, gives Full.
	 */
	public static PredictionResponseTypes ParseResponseFormat(String cStr)
	{
		for(PredictionResponseTypes cFormat : PredictionResponseTypes.values())
		{
			if(cFormat.name().equalsIgnoreCase(cStr)) { return cFormat; }
		}
		return PredictionResponseTypes.Full;
	}

	/**
	 * Reads the decoded query parameters of a GET request, as written by ToParameterString. Keys
	 * are matched without regard to case and unknown keys are ignored. Values that do not validate
	 * keep the defaults, and targets that PSARegionTargets.ParseString rejects leave Targets empty.
	 * src must not be null.
	 */
	public static PSAPredictionsRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSAPredictionsRequest rv = new PSAPredictionsRequest();

		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;
		Pair<Boolean, TimeSpan> tVal;

		String mVal;

		for(String key : src.keySet())
		{
			mVal = src.get(key);
			switch(key.toLowerCase())
			{
				case "sessioncode" :
					rv.SessionCode = mVal;
					break;
				case "targets" :
				{
					PSARegionTargets tRegion = PSARegionTargets.ParseString(mVal);
					if(tRegion != null) { rv.Targets.CopyFrom(tRegion); }
					break;
				}
				case "includepredictions" :
					bVal = Validation.ValidateBooleanString(mVal);
					if(bVal.Obj1) { rv.IncludePredictions = bVal.Obj2; }
					break;
				case "includezeroconfidencepredictions" :
					bVal = Validation.ValidateBooleanString(mVal);
					if(bVal.Obj1) { rv.IncludeZeroConfidencePredictions = bVal.Obj2; }
					break;
				case "includetopology" :
					bVal = Validation.ValidateBooleanString(mVal);
					if(bVal.Obj1) { rv.IncludeTopology = bVal.Obj2; }
					break;
				case "horizon" :
					// A zero, negative or unreadable horizon keeps the default.
					tVal = Validation.ValidateTimeSpanString(mVal);
					if(tVal.Obj1 && (tVal.Obj2.TotalMilliseconds() > 0)) { rv.Horizon = tVal.Obj2; }
					break;
				case "responseformat" :
					rv.ResponseFormat = ParseResponseFormat(mVal);
					break;
				case "returnjson" :
					bVal = Validation.ValidateBooleanString(mVal);
					if(bVal.Obj1) { rv.ReturnJSON = bVal.Obj2; }
					break;
				default:
					break;
			}
		}

		return rv;
	}

	// parses an XML Element into a PSAPredictionsRequest object
	public static PSAPredictionsRequest ParseXML(Element src) { return ParseXML(src, null); }
	/**
	 * Returns null only for a null element. Missing or unreadable children keep their defaults,
	 * and only the first match of each child is used.
	 */
	public static PSAPredictionsRequest ParseXML(Element src, Logger log)
	{
		if(src == null) { return null; }
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj1 = false;
		Pair<Boolean, TimeSpan> tVal;

		PSAPredictionsRequest rv = new PSAPredictionsRequest();

		Element[] returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
		Element returnJsonNode = null;
		if((returnJsonNodeList != null) && (returnJsonNodeList.length != 0)) { returnJsonNode = returnJsonNodeList[0]; }
		if(returnJsonNode != null)
		{
			bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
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
			// A null result from ParseString leaves Targets empty.
			PSARegionTargets tRegion = PSARegionTargets.ParseString(targetsNode.getTextContent().trim());
			if(tRegion != null) { rv.Targets.CopyFrom(tRegion); }
		}

		Element[] includePredictionsNodeList = StringOperations.SelectNodes(src, "IncludePredictions");
		Element includePredictionsNode = null;
		if((includePredictionsNodeList != null) && (includePredictionsNodeList.length != 0)) { includePredictionsNode = includePredictionsNodeList[0]; }
		if(includePredictionsNode != null)
		{
			bVal = Validation.ValidateBooleanString(includePredictionsNode.getTextContent().trim());
			if(bVal.Obj1) { rv.IncludePredictions = bVal.Obj2; }
		}

		Element[] includeZeroNodeList = StringOperations.SelectNodes(src, "IncludeZeroConfidencePredictions");
		Element includeZeroNode = null;
		if((includeZeroNodeList != null) && (includeZeroNodeList.length != 0)) { includeZeroNode = includeZeroNodeList[0]; }
		if(includeZeroNode != null)
		{
			bVal = Validation.ValidateBooleanString(includeZeroNode.getTextContent().trim());
			if(bVal.Obj1) { rv.IncludeZeroConfidencePredictions = bVal.Obj2; }
		}

		Element[] includeTopologyNodeList = StringOperations.SelectNodes(src, "IncludeTopology");
		Element includeTopologyNode = null;
		if((includeTopologyNodeList != null) && (includeTopologyNodeList.length != 0)) { includeTopologyNode = includeTopologyNodeList[0]; }
		if(includeTopologyNode != null)
		{
			bVal = Validation.ValidateBooleanString(includeTopologyNode.getTextContent().trim());
			if(bVal.Obj1) { rv.IncludeTopology = bVal.Obj2; }
		}

		Element[] horizonNodeList = StringOperations.SelectNodes(src, "Horizon");
		Element horizonNode = null;
		if((horizonNodeList != null) && (horizonNodeList.length != 0)) { horizonNode = horizonNodeList[0]; }
		if(horizonNode != null)
		{
			// A zero, negative or unreadable horizon keeps the default.
			tVal = Validation.ValidateTimeSpanString(horizonNode.getTextContent().trim());
			if(tVal.Obj1 && (tVal.Obj2.TotalMilliseconds() > 0)) { rv.Horizon = tVal.Obj2; }
		}

		Element[] responseFormatNodeList = StringOperations.SelectNodes(src, "ResponseFormat");
		Element responseFormatNode = null;
		if((responseFormatNodeList != null) && (responseFormatNodeList.length != 0)) { responseFormatNode = responseFormatNodeList[0]; }
		if(responseFormatNode != null) { rv.ResponseFormat = ParseResponseFormat(responseFormatNode.getTextContent().trim()); }

		return rv;
	}
}
