/*
 * Holds a request to change a recipient's coverage: a session code, the recipient's username, an
 * optional client address, region targets to add and to revoke, and a flag asking for a JSON
 * reply. The same fields can be written as JSON, as XML or as a URL query string. They can be read
 * back from an XML element or from a map of query parameters. The two coverage collections are
 * created once and then filled in place by CopyFrom, Clear and both parsers, so callers can keep
 * references to them.
 */
package com.melritix.apha.uac;

import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAChangeCoverageRequest {
	
	/**
	 * Service name for this request, held in a non-final static field that every instance shares,
	 * so assigning it changes it for all of them.
	 */
	public static String DefaultServiceName = "ChangeCoverage";
	
	public String SessionCode = "";
	public String RecipientUsername = "";
	public String ClientAddress = "";
	public PSARegionTargetsCollection AddedCoverage = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection RevokedCoverage = new PSARegionTargetsCollection();
	public Boolean ReturnJSON = false;
		
	public PSAChangeCoverageRequest() {
		
	}
	
	public PSAChangeCoverageRequest(PSAChangeCoverageRequest src) {
		CopyFrom(src);
	}

	/**
	 * Clears first, so a null source leaves a blank request and nothing from the old state
	 * survives a partial copy. The coverage fields keep their own collection objects and are
	 * refilled through the collection's CopyFrom.
	 */
	public void CopyFrom(PSAChangeCoverageRequest src) {
		Clear();
		if (src != null) {
			SessionCode = src.SessionCode;
			RecipientUsername = src.RecipientUsername;
			ClientAddress = src.ClientAddress;
			ReturnJSON = src.ReturnJSON;
			AddedCoverage.CopyFrom(src.AddedCoverage);
			RevokedCoverage.CopyFrom(src.RevokedCoverage);
		}
	}

	public void Clear() {
		Clear(true);
	}
	/**
	 * The complete flag only reaches the two coverage collections; the string fields and
	 * ReturnJSON are reset either way.
	 */
	public void Clear(Boolean complete) {
		SessionCode = "";
		RecipientUsername = "";
		ClientAddress = "";
		ReturnJSON = false;
		AddedCoverage.Clear(complete);
		RevokedCoverage.Clear(complete);
	}
	
	
	/**
	 * String fields go through escapeJson, but each coverage collection's toString text is
	 * inserted as it is. ReturnJSON is written as the quoted string "yes" or "no", not as a JSON
	 * boolean.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"RecipientUsername\":\"" + StringEscapeUtils.escapeJson(RecipientUsername) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		sb.append(",\"AddedCoverage\":\"" + AddedCoverage.toString() + "\"");
		sb.append(",\"RevokedCoverage\":\"" + RevokedCoverage.toString() + "\"");
		sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");
		sb.append("}");
		return sb.toString();
	}

	public String ToXMLString() {
		return ToXMLString(true, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint) {
		return ToXMLString(prettyPrint, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return ToXMLString(prettyPrint, true, prefix);
	}
		
	/**
	 * When prettyPrint is false, prefix is ignored and the output is one line. When it is true,
	 * each child goes on its own line at prefix plus SkinnyIndentation, and the wrapper tags sit
	 * at prefix. With includeHeader false the wrapper element is left out, leaving a run of
	 * sibling elements for embedding in a larger document.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String p1 = prettyPrint ? prefix : "";
		String p2 = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String hr = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			// The element name comes from the runtime class, so a subclass would serialise under
			// its own name.
			sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
		}
		sb.append(hr + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		sb.append(hr + p2 + "<RecipientUsername>" + StringEscapeUtils.escapeXml10(RecipientUsername) + "</RecipientUsername>");
		// An empty address is left out; ParseXML then keeps its default of "", so the value is the
		// same after reading it back.
		if (ClientAddress.length() > 0) {
			sb.append(hr + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}
		sb.append(hr + p2 + "<AddedCoverage>" + AddedCoverage.toString() + "</AddedCoverage>");
		sb.append(hr + p2 + "<RevokedCoverage>" + RevokedCoverage.toString() + "</RevokedCoverage>");
		sb.append(hr + p2 + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
		if (includeHeader) {
			sb.append(hr + p1 + "</" + this.getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}
	
	/**
	 * Builds a query string that begins with "?" and encodes every value except the literal yes/no
	 * flag. The client address is not part of it.
	 */
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&recipientUsername=" + HTTPSender.EncodeURLParameter(RecipientUsername));
		sb.append("&addedCoverage=" + HTTPSender.EncodeURLParameter(AddedCoverage.toString()));
		sb.append("&revokedCoverage=" + HTTPSender.EncodeURLParameter(RevokedCoverage.toString()));
		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
		return sb.toString();
	}
	
	
	/**
	 * Returns null for a null element. For each known child name it takes the first match, trims
	 * its text and stores it. A child that is absent keeps the default from the constructor.
	 */
	public static PSAChangeCoverageRequest ParseXML(org.w3c.dom.Element src) {
		PSAChangeCoverageRequest rv = null;
		if (src != null) {
			rv = new PSAChangeCoverageRequest();
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
			Element[] requiredPluginsNodeList;
			Element curElement;
			
			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "SessionCode");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				rv.SessionCode = curElement.getTextContent().trim();
			}
			
			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "RecipientUsername");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				rv.RecipientUsername = curElement.getTextContent().trim();
			}

			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				rv.ClientAddress = curElement.getTextContent().trim();
			}
	
			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "AddedCoverage");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				// The text is parsed into a new collection, whose contents are then copied into
				// the existing AddedCoverage object.
				rv.AddedCoverage.CopyFrom(PSARegionTargetsCollection.ParseString(curElement.getTextContent().trim()));
			}
			
			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "RevokedCoverage");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				rv.RevokedCoverage.CopyFrom(PSARegionTargetsCollection.ParseString(curElement.getTextContent().trim()));
			}
			
			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				// Obj1 reports whether the text was a recognised boolean and Obj2 holds its value.
				// Unrecognised text leaves ReturnJSON false instead of failing.
				bVal = Validation.ValidateBooleanString(curElement.getTextContent().trim());
				if (bVal.Obj1) {
					rv.ReturnJSON = bVal.Obj2;
				}
			}
	
			
		}
		return rv;
	}

	/**
	 * Keys are matched without regard to case, and unknown keys are ignored. Values are taken as
	 * given, without trimming. No key sets ClientAddress. If a key occurs twice in different
	 * cases, whichever the HashMap visits last wins.
	 */
	public static PSAChangeCoverageRequest ParseQueryParameters(HashMap<String,String> src) {
		PSAChangeCoverageRequest rv = new PSAChangeCoverageRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		String cVal;
		for (String key : src.keySet()) {
			cVal = src.get(key);
			switch (key.toLowerCase()) {
			case "recipientusername":
				rv.RecipientUsername = cVal;
				break;
				case "addedcoverage":
					rv.AddedCoverage.CopyFrom(PSARegionTargetsCollection.ParseString(cVal));
					break;
				case "revokedcoverage":
					rv.RevokedCoverage.CopyFrom(PSARegionTargetsCollection.ParseString(cVal));
					break;
				case "sessioncode":
					rv.SessionCode = cVal;
					break;
				case "returnjson":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1) {
						rv.ReturnJSON = bVal.Obj2;
					}
					break;
			}
		}
		return rv;
	}
}
