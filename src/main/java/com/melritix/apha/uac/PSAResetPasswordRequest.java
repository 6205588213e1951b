/*
 * Holds the inputs of a password-reset call and converts them to JSON, to an XML fragment and to a
 * URL query string, and back from an XML element or a map of query parameters. The writers read
 * the three public fields as they stand. The two parsers build a new default instance and set only
 * what they recognise, so a value that is absent or fails validation keeps its empty or false
 * default. The username and JSON flag appear in every form, while the client address appears only
 * in JSON and XML.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAResetPasswordRequest {
	
	/*
	PSA exposes a WS called UAC.  This class models the resetPassword method; the matching response carries the account's EmailAddress.
	  Username      -- the username of the account whose password is to be reset.
	  ClientAddress -- IPv4 address or fully-qualified domain name associated with the client; left out of the XML form when empty and never sent in the query string.
	  ReturnJSON    -- defaults to false; asks for a JSON-encoded response rather than an XML document.
	*/

	public static String DefaultServiceName = "ResetPassword";
	public String Username = "";
	/**
	 * Must not be null when ToXMLString runs, because that method reads its length.
	 */
	public String ClientAddress = "";
	public Boolean ReturnJSON = false;

	public PSAResetPasswordRequest() {

	}
	
	public PSAResetPasswordRequest(PSAResetPasswordRequest src) {
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAResetPasswordRequest src) {
		// Resetting first means a null source yields an instance with all defaults rather than a
		// mix of old and new values.
		Clear();
		if(src != null) {
			this.Username = src.Username;
			this.ClientAddress = src.ClientAddress;
			this.ReturnJSON = src.ReturnJSON;
		}
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete) {
		this.Username = "";
		this.ClientAddress = "";
		this.ReturnJSON = false;
	}

	/**
	 * Username is escaped, and ReturnJSON is the string "yes" or "no", e.g.
	 * {"Username":"u1","ClientAddress":"","ReturnJSON":"yes"}.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// escapeJson keeps quotes or backslashes in a username from breaking the surrounding JSON
		// string.
		sb.append("\"Username\":\"" + StringEscapeUtils.escapeJson(this.Username) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
		sb.append(",\"ReturnJSON\":\"" + (this.ReturnJSON ? "yes" : "no") + "\"");
		sb.append("}");
		return sb.toString();
	}

	public String ToXMLString() {return ToXMLString(true, true, "");}
	public String ToXMLString(Boolean prettyPrint) {return ToXMLString(prettyPrint, true, "");}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {return ToXMLString(prettyPrint, includeHeader, "");}
	public String ToXMLString(Boolean prettyPrint, String prefix) {return ToXMLString(prettyPrint, true, prefix);}
	/**
	 * With prettyPrint false, prefix is ignored and no newlines are written, so the whole fragment
	 * is one line; with it true, each child sits on its own line indented by prefix plus
	 * SkinnyIndentation.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String basePrefix = prettyPrint ? prefix : "";
		String childPrefix = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String hr = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		// The element name comes from getClass(), so this writes PSAResetPasswordRequest; when
		// includeHeader is false and prettyPrint is true, the output begins with a newline, which
		// suits nesting inside a parent's line.
		if(includeHeader) {sb.append(basePrefix + "<" + this.getClass().getSimpleName() + ">");}
		sb.append(hr + childPrefix + "<Username>" + StringEscapeUtils.escapeXml10(this.Username) + "</Username>");
		// Skipped when empty, which ParseXML turns back into the same empty default.
		if(this.ClientAddress.length() > 0) {sb.append(hr + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");}
		sb.append(hr + childPrefix + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
		if(includeHeader) {sb.append(hr + basePrefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		// Example: Username u1 with ReturnJSON false gives ?username=u1&returnJSON=no; the value
		// goes through EncodeURLParameter before being appended.
		sb.append("?username=" + HTTPSender.EncodeURLParameter(this.Username));
		sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));
		return sb.toString();
	}
	
	/**
	 * For each of the three names only the first element SelectNodes returns is read, and its text
	 * is trimmed; an absent element keeps the default.
	 */
	public static PSAResetPasswordRequest ParseXML(Element src) {
		if(src == null) {return null;}
		PSAResetPasswordRequest rv = new PSAResetPasswordRequest();
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		bVal.Obj2 = false;
		Element[] usernameNodeList = StringOperations.SelectNodes(src, "Username");
		Element usernameNode = usernameNodeList!=null&&usernameNodeList.length!=0?usernameNodeList[0]:null;
		if(usernameNode != null) {
			rv.Username = usernameNode.getTextContent().trim();}
		Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
		Element clientAddressNode = clientAddressNodeList!=null&&clientAddressNodeList.length!=0?clientAddressNodeList[0]:null;
		if(clientAddressNode != null) {
			rv.ClientAddress = clientAddressNode.getTextContent().trim();}
		Element[] returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
		Element returnJSONNode = returnJSONNodeList!=null&&returnJSONNodeList.length!=0?returnJSONNodeList[0]:null;
		if(returnJSONNode != null) {
			bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
			// Only a pair whose first value is true changes ReturnJSON, so unrecognised text
			// leaves it false.
			if(bVal.Obj1) {rv.ReturnJSON = bVal.Obj2;}}
		return rv;
	}
	
	public static PSAResetPasswordRequest ParseQueryParameters(HashMap<String,String> src) {
		PSAResetPasswordRequest rv = new PSAResetPasswordRequest();
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		bVal.Obj2 = false;
		// Keys are lowercased before matching, so Username, USERNAME and username all set the same
		// field; with several such spellings present, the HashMap's iteration order decides which
		// value remains. Unknown keys fall to default and are ignored, and values are not trimmed.
		for(String key : src.keySet()) {
			String cVal = src.get(key);
			switch(key.toLowerCase()) {
			case "username":
				rv.Username = cVal;
				break;
			case "returnjson":
				bVal = Validation.ValidateBooleanString(cVal);
				if(bVal.Obj1) {rv.ReturnJSON = bVal.Obj2;}
				break;
			default:
				break;}
			}
		return rv;
	}
	
}
