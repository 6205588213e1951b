/*
 * Carries the session code, password, client address and JSON-reply flag of an account-deletion
 * request. ParseXML and ParseQueryParameters build instances from incoming XML or a parameter map.
 * ToJSONString, the ToXMLString overloads and ToParameterString serialise them back out. CopyFrom
 * and the copy constructor reset through Clear before copying fields.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSADeleteAccountRequest {
	public static String DefaultServiceName = "DeleteAccount";
	
	public String SessionCode;
	/**
	 * Written into every output form as stored, only escaped or URL-encoded for that form.
	 */
	public String Password;
	public String ClientAddress;
	public Boolean ReturnJSON;

	public PSADeleteAccountRequest() {
		SessionCode = "";
		Password = "";
		ClientAddress = "";
		ReturnJSON = false;
	}
	
	/**
	 * Defaults come from the Clear call inside CopyFrom, not from the no-argument constructor, so
	 * a null src gives empty strings and false.
	 */
	public PSADeleteAccountRequest(PSADeleteAccountRequest src) {
		super();
		CopyFrom(src);
	}
	
	public void CopyFrom(PSADeleteAccountRequest src) {
		Clear();
		if(src != null) {
			SessionCode = src.SessionCode;
			Password = src.Password;
			ClientAddress = src.ClientAddress;
			ReturnJSON = src.ReturnJSON;
		}
	}

	public void Clear() {
		Clear(true);
	}
	
	public void Clear(Boolean complete) {
		SessionCode = "";
		Password = "";
		ClientAddress = "";
		ReturnJSON = false;
	}
	/**
	 * ClientAddress is always present here even when empty, unlike in the XML form. ReturnJSON
	 * becomes the string "yes" or "no".
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"Password\":\"" + StringEscapeUtils.escapeJson(Password) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		sb.append(",\"ReturnJSON\":\"" + ((ReturnJSON) ? "yes" : "no") + "\"");
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Each shorter overload fills the missing arguments with true for prettyPrint and
	 * includeHeader and "" for prefix, then delegates to the three-argument form.
	 */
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
	 * Example: prettyPrint false, includeHeader true and a session code "ab" give
	 * <PSADeleteAccountRequest><SessionCode>ab</SessionCode><Password>…</Password><ReturnJSON>no</ReturnJSON></PSADeleteAccountRequest>,
	 * with no whitespace. The prefix is ignored in that case.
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
		sb.append(lineBreak + childIndent + "<Password>" + StringEscapeUtils.escapeXml10(Password) + "</Password>");
		// Skipped when empty, so an absent element and an empty value read back the same way.
		if(ClientAddress.length() > 0)
			sb.append(lineBreak + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		sb.append(lineBreak + childIndent + "<ReturnJSON>" + ((ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");

		if (includeHeader) {
			sb.append(lineBreak + indent + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}

	/**
	 * Sends the session code, password and flag; the client address is not part of the query.
	 * Values other than the literal yes/no are URL-encoded.
	 */
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&password=" + HTTPSender.EncodeURLParameter(Password));
		sb.append("&returnJSON=" + ((ReturnJSON) ? "yes" : "no"));
		return sb.toString();
	}

	/**
	 * Null input returns null. Otherwise the first matching child of each name is read and
	 * trimmed, and absent children keep their defaults.
	 */
	public static PSADeleteAccountRequest ParseXML(Element src) {
		PSADeleteAccountRequest rv;

		if (src == null) {
			rv = null;
		} else {
			rv = new PSADeleteAccountRequest();
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
			bVal.Obj2 = false;

			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
			if (sessionCodeNode != null)
				rv.SessionCode = sessionCodeNode.getTextContent().trim();

			Element[] passwordNodeList = StringOperations.SelectNodes(src, "Password");
			Element passwordNode = ((passwordNodeList == null) || (passwordNodeList.length == 0)) ? null : passwordNodeList[0];
			if (passwordNode != null)
				rv.Password = passwordNode.getTextContent().trim();

			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? null : clientAddressNodeList[0];
			if (clientAddressNode != null)
				rv.ClientAddress = clientAddressNode.getTextContent().trim();

			Element[] returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			Element returnJSONNode = ((returnJSONNodeList == null) || (returnJSONNodeList.length == 0)) ? null : returnJSONNodeList[0];
			if (returnJSONNode != null) {
				bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
				if (bVal.Obj2)
					rv.ReturnJSON = bVal.Obj1;
			}
		}

		return rv;
	}

	/**
	 * Key matching ignores case, and values are stored untrimmed. Unrecognised keys, including a
	 * client address, fall to the default branch and change nothing.
	 */
	public static PSADeleteAccountRequest ParseQueryParameters(HashMap<String, String> src) {
		PSADeleteAccountRequest rv = new PSADeleteAccountRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;

		String cVal;

		for (String cKey : src.keySet()) {
			cVal = src.get(cKey);
			switch (cKey.toLowerCase()) {
				case "sessioncode":
					rv.SessionCode = cVal;
					break;

				case "password":
					rv.Password = cVal;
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
