/*
 * Describes a request for an intersection map: a session code, a client address, one set of region
 * targets, and the two flags UseMirror and ReturnJSON. The request can be written as JSON, as XML
 * or as a URL query string, and read back from decoded query parameters or from an XML element.
 * Flags are always written as the words yes and no. The parsers set a flag only when
 * Validation.ValidateBooleanString accepts the text, so unrecognised text leaves it false on a
 * fresh request. ParseQueryParameters reads no ClientAddress, so that field survives only an XML
 * round trip.
 */
package com.melritix.apha.serverMap;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAIntersectionMapRequest
{
// ###############################################################################################
// ################################### Public Static#Vars ########################################
// ###############################################################################################
	public static String DefaultServiceNameGet = "IntersectionMap";
	public static String DefaultServiceNamePost = "PostIntersectionMap";
	/**
	 * Both service names are served by the hub on the server-map port.
	 */
	public static int DefaultBasePort = 6711;


// ###############################################################################################
// ################################# Constructors / Specializers #################################
// ###############################################################################################
	public PSAIntersectionMapRequest()
	{
	}

	/**
	 * Field initialisers run before this body, so Targets is already built when CopyFrom uses it.
	 */
	public PSAIntersectionMapRequest(PSAIntersectionMapRequest src)
	{
		CopyFrom(src);
	}

	public void CopyFrom(PSAIntersectionMapRequest src)
	{
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			// Targets keeps its own object; CopyFrom refills its contents from src.Targets instead
			// of taking the source's reference.
			Targets.CopyFrom(src.Targets);
			UseMirror = src.UseMirror;
			ReturnJSON = src.ReturnJSON;
		}
	}

	public void Clear() { Clear(true); }

	public void Clear(Boolean complete)
	{
		SessionCode = "";
		ClientAddress = "";
		// The complete flag is passed on to Targets; the other fields are reset to their initial
		// values.
		Targets.Clear(complete);
		UseMirror = false;
		ReturnJSON = false;
	}

	public String ToJSONString()
	{
		String rv = "{";

		rv += "\"SessionCode\":" + "\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		rv += ",\"ClientAddress\":" + "\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		rv += ",\"Targets\":" + Targets.ToJSONString();
		// Flags go out as the JSON strings "yes" and "no", not as JSON true and false.
		rv += ",\"UseMirror\":" + "\"" + (UseMirror ? "yes" : "no") + "\"";
		rv += ",\"ReturnJSON\":" + "\"" + (ReturnJSON ? "yes" : "no") + "\"";

		rv += "}";

		return rv;
	}

	public String ToXMLString() { return ToXMLString(true, true, ""); }
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
	public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
	/**
	 * The wrapping element is named after this class's simple name. Targets is written inside a
	 * RegionTargets element, which is the name ParseXML selects.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String rv = "";

		// With prettyPrint false, the prefix, indentation and newlines are all dropped, so the
		// whole request comes out on one line, for example
		// <PSAIntersectionMapRequest><SessionCode>S1</SessionCode>...
		String preIndent = (prettyPrint ? prefix : "");
		String indent = (prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "");
		String preNewline = (prettyPrint ? "\n" : "");

		StringBuilder sBld = new StringBuilder();
		if (includeHeader)
			sBld.append(preIndent + "<" + this.getClass().getSimpleName() + ">");

		sBld.append(preNewline + indent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		// The element is left out when the address is empty; ParseXML then leaves ClientAddress at
		// its empty default, so the round trip still holds.
		if (ClientAddress.length() > 0)
			sBld.append(preNewline + indent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		sBld.append(preNewline + indent + "<RegionTargets>" + Targets.ToXMLString(prettyPrint, false, indent) + preNewline + indent + "</RegionTargets>");
		sBld.append(preNewline + indent + "<UseMirror>" + (UseMirror ? "yes" : "no") + "</UseMirror>");
		sBld.append(preNewline + indent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");

		if (includeHeader)
			sBld.append(preNewline + preIndent + "</" + this.getClass().getSimpleName() + ">");

		rv = sBld.toString();
		return rv;
	}

	/**
	 * The result begins with "?", so it is meant to follow a URL that has no query yet. Targets
	 * goes out in its "Region:[sequence]" text form, and ClientAddress is never sent.
	 */
	public String ToParameterString()
	{
		String rv = "";

		StringBuilder sBld = new StringBuilder();

		// SessionCode and the targets text are URL-encoded, so spaces and reserved characters in
		// them survive the query string.
		sBld.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sBld.append("&targets=" + HTTPSender.EncodeURLParameter(Targets.toString()));
		// The flags need no encoding because they are only ever written as yes or no.
		sBld.append("&useMirror=" + (UseMirror ? "yes" : "no"));
		sBld.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));

		rv =  sBld.toString();

		return rv;
	}


// ###############################################################################################
// ##################################### Public Variables ########################################
// ###############################################################################################
	public String SessionCode = "";
	public String ClientAddress = "";
	public PSARegionTargets Targets = new PSARegionTargets();
	public Boolean UseMirror = false;
	public Boolean ReturnJSON = false;

// ###############################################################################################
// ########################## Public Static Loose Parsers () #####################################
// ###############################################################################################
	public static PSAIntersectionMapRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSAIntersectionMapRequest rv = new PSAIntersectionMapRequest();

		// Each boolean key replaces bVal with a fresh ValidateBooleanString result, and the flag
		// takes Obj2 only when Obj1 is true.
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;

		String mVal;

		// src must not be null. Keys are lower-cased before matching, so sessionCode and
		// SESSIONCODE both set SessionCode. If several spellings are present, whichever one the
		// map yields last wins.
		for (String key : src.keySet())
		{
			mVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "sessioncode" :
					rv.SessionCode = mVal;
					break;
				case "targets" :
					// Text that is not of the form "Region:[sequence]" leaves Targets empty.
					rv.Targets.CopyFrom(PSARegionTargets.ParseString(mVal));
					break;
				case "usemirror" :
					// An unrecognised boolean string leaves the current value.
					bVal = Validation.ValidateBooleanString(mVal);
					if (bVal.Obj1)
						rv.UseMirror = bVal.Obj2;
					break;
				case "returnjson" :
					bVal = Validation.ValidateBooleanString(mVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
				// Unknown keys, and clientAddress, are ignored.
				default:
					break;
			}
		}


		return rv;
	}

	public static PSAIntersectionMapRequest ParseXML(Element src)
	{
		PSAIntersectionMapRequest rv;

		// A null element gives null, not an empty request.
		if (src == null)
			rv = null;
		else
		{
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();

			rv = new PSAIntersectionMapRequest();

			Element[] sNodeList;
			Element mNode;

			// Each child is looked up by name with StringOperations.SelectNodes, and a missing
			// element keeps the field's default.
			sNodeList = StringOperations.SelectNodes(src, "SessionCode");
			// Only the first matching element is read; later duplicates are ignored.
			mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
			if (mNode != null)
				rv.SessionCode = mNode.getTextContent().trim();

			sNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
			if (mNode != null)
				rv.ClientAddress = mNode.getTextContent().trim();

			// When no RegionTargets element is present, Targets stays as constructed.
			sNodeList = StringOperations.SelectNodes(src, "RegionTargets");
			mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
			if (mNode != null)
				rv.Targets.CopyFrom(PSARegionTargets.ParseXML(mNode));

			sNodeList = StringOperations.SelectNodes(src, "UseMirror");
			mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
			if (mNode != null)
			{
				// The text is trimmed first, so whitespace around the value inside the element
				// does not reach the validator.
				bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.UseMirror = bVal.Obj2;
			}

			sNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
			if (mNode != null)
			{
				bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.ReturnJSON = bVal.Obj2;
			}
		}

		return rv;
	}

}
