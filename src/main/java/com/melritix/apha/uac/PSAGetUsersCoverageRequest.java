/*
 * Holds a session code, a target username, a client address and a JSON-reply flag for the
 * GetUsersCoverage service, and converts them between XML, query parameters, JSON, XML text and a
 * URL query string. Parsing goes through ParseXML or ParseQueryParameters and output through
 * ToJSONString, the ToXMLString overloads or ToParameterString. Copying relies on CopyFrom
 * resetting every field through Clear before assigning.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAGetUsersCoverageRequest {
	public static String DefaultServiceName = "GetUsersCoverage";
	
	public String SessionCode;
	public String TargetUsername;
	public String ClientAddress;
	public Boolean ReturnJSON;

	public PSAGetUsersCoverageRequest() {
		SessionCode = "";
		TargetUsername = "";
		ClientAddress = "";
		ReturnJSON = false;
	}
	
	/**
	 * CopyFrom runs Clear first, so all fields are initialised even with a null src.
	 */
	public PSAGetUsersCoverageRequest(PSAGetUsersCoverageRequest src) {
		super();
		CopyFrom(src);
	}
	
	/**
	 * Shares references to immutable values, so later changes to either object do not reach the
	 * other.
	 */
	public void CopyFrom(PSAGetUsersCoverageRequest src) {
		Clear();
		if(src != null) {
			SessionCode = src.SessionCode;
			TargetUsername = src.TargetUsername;
			ClientAddress = src.ClientAddress;
			ReturnJSON = src.ReturnJSON;
		}
	}

	public void Clear() {
		Clear(true);
	}
	
	public void Clear(Boolean complete) {
		SessionCode = "";
		TargetUsername = "";
		ClientAddress = "";
		ReturnJSON = false;
	}
	/**
	 * Field order is fixed and all values are quoted strings. Defaults produce
	 * {"SessionCode":"","TargetUsername":"","ClientAddress":"","ReturnJSON":"no"}.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"TargetUsername\":\"" + StringEscapeUtils.escapeJson(TargetUsername) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		sb.append(",\"ReturnJSON\":\"" + ((ReturnJSON) ? "yes" : "no") + "\"");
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

	/**
	 * Keeps the wrapper element and uses prefix only when prettyPrint is true.
	 */
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return ToXMLString(prettyPrint, true, prefix);
	}

	/**
	 * The wrapper tag is the runtime class's simple name, so it would change if the class were
	 * renamed or subclassed. Child lines are indented one SkinnyIndentation deeper than prefix.
	 * With includeHeader false the result is a bare sequence of children that the caller must
	 * wrap.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String indent = "";
		if (prettyPrint) {
			indent = prefix;
		}

		String childIndent = "";
		if (prettyPrint) {
			childIndent = prefix + StringOperations.SkinnyIndentation;
		}

		String lineBreak = "";
		if (prettyPrint) {
			lineBreak = "\n";
		}
		
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		}

		sb.append(lineBreak + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		sb.append(lineBreak + childIndent + "<TargetUsername>" + StringEscapeUtils.escapeXml10(TargetUsername) + "</TargetUsername>");
		// An empty client address is left out of the XML altogether.
		if(ClientAddress.length() > 0)
			sb.append(lineBreak + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		sb.append(lineBreak + childIndent + "<ReturnJSON>" + ((ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");

		if (includeHeader) {
			sb.append(lineBreak + indent + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}

	/**
	 * The leading "?" lets the result follow a path directly. The session code and target username
	 * are URL-encoded; ClientAddress is not included.
	 */
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&targetUsername=" + HTTPSender.EncodeURLParameter(TargetUsername));
		sb.append("&returnJSON=" + ((ReturnJSON) ? "yes" : "no"));
		return sb.toString();
	}

	/**
	 * Gives null for a null element. Each field is taken from the first matching child only,
	 * trimmed, and left at its default when the child is absent.
	 */
	public static PSAGetUsersCoverageRequest ParseXML(Element src) {
		PSAGetUsersCoverageRequest rv;

		if (src == null) {
			rv = null;
		} else {
			rv = new PSAGetUsersCoverageRequest();
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
			bVal.Obj2 = false;

			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
			if (sessionCodeNode != null)
				rv.SessionCode = sessionCodeNode.getTextContent().trim();

			Element[] targetUsernameNodeList = StringOperations.SelectNodes(src, "TargetUsername");
			Element targetUsernameNode = ((targetUsernameNodeList == null) || (targetUsernameNodeList.length == 0)) ? null : targetUsernameNodeList[0];
			if (targetUsernameNode != null)
				rv.TargetUsername = targetUsernameNode.getTextContent().trim();

			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? null : clientAddressNodeList[0];
			if (clientAddressNode != null)
				rv.ClientAddress = clientAddressNode.getTextContent().trim();

			Element[] returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			Element returnJSONNode = ((returnJSONNodeList == null) || (returnJSONNodeList.length == 0)) ? null : returnJSONNodeList[0];
			if (returnJSONNode != null) {
				// The parsed value is applied only when Obj1 of the result is true, so
				// unrecognised text keeps ReturnJSON false.
				bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.ReturnJSON = bVal.Obj2;
			}
		}

		return rv;
	}

	/**
	 * Keys are lower-cased before matching, so "TargetUsername" and "targetusername" both set
	 * TargetUsername. Values are taken untrimmed. Other keys, including any client address, are
	 * ignored.
	 */
	public static PSAGetUsersCoverageRequest ParseQueryParameters(HashMap<String, String> src) {
		PSAGetUsersCoverageRequest rv = new PSAGetUsersCoverageRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;

		String cVal;

		for (String cKey : src.keySet()) {
			cVal = src.get(cKey);
			switch (cKey.toLowerCase()) {
				case "targetusername":
					rv.TargetUsername = cVal;
					break;

				case "sessioncode":
					rv.SessionCode = cVal;
					break;

				case "returnjson":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
					
			default:
				break;
			}
		}

		return rv;
	}
}
