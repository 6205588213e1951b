/*
 * Holds a password-change request: a session code, the old and new passwords, an optional client
 * address, and a flag asking for a JSON reply. The fields can be serialised to JSON, XML or a
 * query string. They can be rebuilt from an XML element or from a map of query parameters. Every
 * field is a plain value, so copying and clearing are just assignments.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAChangePasswordRequest {
	
	public static String DefaultServiceName = "ChangePassword";
	
	public String SessionCode = "";
	public String OldPassword = "";
	public String NewPassword = "";
	public String ClientAddress = "";
	public Boolean ReturnJSON = false;
	
	
	public PSAChangePasswordRequest() {
		
	}
	
	public PSAChangePasswordRequest(PSAChangePasswordRequest src) {
		CopyFrom(src);
	}

	/**
	 * Clears first, so a null source yields a request with all fields empty and ReturnJSON false.
	 */
	public void CopyFrom(PSAChangePasswordRequest src) {
		Clear();
		if (src != null) {
			SessionCode = src.SessionCode;
			OldPassword = src.OldPassword;
			NewPassword = src.NewPassword;
			ClientAddress = src.ClientAddress;
			ReturnJSON = src.ReturnJSON;
		}
	}

	public void Clear() {
		Clear(true);
	}
	public void Clear(Boolean complete) {
		SessionCode = "";
		OldPassword = "";
		NewPassword = "";
		ClientAddress = "";
		ReturnJSON = false;
	}
	
	
	/**
	 * All four strings are escaped with escapeJson. ReturnJSON is emitted as the string "yes" or
	 * "no" in quotes, matching the other serialisers.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"OldPassword\":\"" + StringEscapeUtils.escapeJson(OldPassword) + "\"");
		sb.append(",\"NewPassword\":\"" + StringEscapeUtils.escapeJson(NewPassword) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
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
	 * With prettyPrint true, children get a newline and are indented at prefix plus
	 * SkinnyIndentation. With false, prefix is dropped and everything stays on one line. The
	 * element name is the runtime class's simple name.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String p1 = prettyPrint ? prefix : "";
		String p2 = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String hr = prettyPrint ? "\n" : "";

		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
		}
		sb.append(hr + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		sb.append(hr + p2 + "<OldPassword>" + StringEscapeUtils.escapeXml10(OldPassword) + "</OldPassword>");
		sb.append(hr + p2 + "<NewPassword>" + StringEscapeUtils.escapeXml10(NewPassword) + "</NewPassword>");
		// Omitting an empty address keeps the output short; ParseXML falls back to "" when the
		// element is missing, so the field value is unchanged when read back.
		if (ClientAddress.length() > 0) {
			sb.append(hr + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}
		sb.append(hr + p2 + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
		if (includeHeader) {
			sb.append(hr + p1 + "</" + this.getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}
	
	/**
	 * Produces "?sessionCode=…&oldPassword=…&newPassword=…&returnJSON=yes|no", with the three
	 * strings URL-encoded. The client address is not included.
	 */
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&oldPassword=" + HTTPSender.EncodeURLParameter(OldPassword));
		sb.append("&newPassword=" + HTTPSender.EncodeURLParameter(NewPassword));
		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
		return sb.toString();
	}
	
	/**
	 * Returns null when the element is null. Otherwise each field is read from the first child of
	 * that name, and a child that is absent keeps its default.
	 */
	public static PSAChangePasswordRequest ParseXML(org.w3c.dom.Element src) {
		PSAChangePasswordRequest rv = null;
		if (src != null) {
			rv = new PSAChangePasswordRequest();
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
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "OldPassword");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				// Trimming drops spaces at either end of a password, whereas ParseQueryParameters
				// stores the value unchanged, so the two paths can yield different strings from
				// the same input.
				rv.OldPassword = curElement.getTextContent().trim();
			}
			
			curElement = null;
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "NewPassword");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				rv.NewPassword = curElement.getTextContent().trim();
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
			requiredPluginsNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			if (requiredPluginsNodeList != null && requiredPluginsNodeList.length != 0) {
				curElement = requiredPluginsNodeList[0];
			}
			if (curElement != null) {
				// The flag is set only when Obj1 says the text was a valid boolean. Otherwise it
				// stays false.
				bVal = Validation.ValidateBooleanString(curElement.getTextContent().trim());
				if (bVal.Obj1) {
					rv.ReturnJSON = bVal.Obj2;
				}
			}
			
		}
		return rv;
	}

	/**
	 * Keys are lower-cased before matching, so "NewPassword" and "newpassword" are treated as the
	 * same key. Unknown keys and any client address are ignored. The iteration order of the map
	 * decides which one wins among duplicates that differ only by case.
	 */
	public static PSAChangePasswordRequest ParseQueryParameters(HashMap<String,String> src) {
		PSAChangePasswordRequest rv = new PSAChangePasswordRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		String cVal;
		for (String key : src.keySet()) {
			cVal = src.get(key);
			switch (key.toLowerCase()) {
				case "newpassword":
					rv.NewPassword = cVal;
					break;
				case "oldpassword":
					rv.OldPassword = cVal;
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
