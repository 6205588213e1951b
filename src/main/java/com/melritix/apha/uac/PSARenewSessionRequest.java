/*
 * Holds the inputs of a session-renewal call and converts them between a JSON object, an XML
 * fragment and a URL query string, and back from a parsed XML element or a map of query
 * parameters. Each writer reads the three public fields directly. Each parser that gets input
 * starts from a new default instance and overwrites only the fields it finds, so anything absent
 * keeps its default of empty string or false. The query forms carry only the session code and the
 * JSON flag, while the JSON and XML forms also carry the client address.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSARenewSessionRequest {
	
	/*
	PSA exposes a WS called UAC.  This class models the renewSession method, which renews a PSA session.
	  SessionCode   -- the PSA session being renewed.
	  ClientAddress -- IPv4 address or fully-qualified domain name associated with the client; left out of the XML form when empty and never sent in the query string.
	  ReturnJSON    -- defaults to false; asks for a JSON-encoded response rather than an XML document.
	*/

	public static String DefaultServiceName = "RenewSession";
	public String SessionCode = "";
	/**
	 * ToXMLString calls length() on this field, so it must not be null when XML is written.
	 */
	public String ClientAddress = "";
	public Boolean ReturnJSON = false;

	public PSARenewSessionRequest() {

	}
	
	public PSARenewSessionRequest(PSARenewSessionRequest src) {
		CopyFrom(src);
	}
	
	public void CopyFrom(PSARenewSessionRequest src) {
		// Clear runs first, so copying from null leaves a fully reset instance instead of keeping
		// earlier values.
		Clear();
		if(src != null) {
			this.SessionCode = src.SessionCode;
			this.ClientAddress = src.ClientAddress;
			this.ReturnJSON = src.ReturnJSON;
		}
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete) {
		this.SessionCode = "";
		this.ClientAddress = "";
		this.ReturnJSON = false;
	}

	/**
	 * Values are escaped, and ReturnJSON is written as the string "yes" or "no", e.g.
	 * {"SessionCode":"abc","ClientAddress":"","ReturnJSON":"no"}.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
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
	 * Prefix and newlines are used only when prettyPrint is true. With prettyPrint false and
	 * includeHeader false, SessionCode "a" and an empty address give the single line
	 * <SessionCode>a</SessionCode><ReturnJSON>no</ReturnJSON>.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String basePrefix = prettyPrint ? prefix : "";
		String childPrefix = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String hr = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		// The wrapper element takes the runtime class's simple name, here PSARenewSessionRequest;
		// the opening tag has no leading newline, while each child and the closing tag begins with
		// one.
		if(includeHeader) {sb.append(basePrefix + "<" + this.getClass().getSimpleName() + ">");}
		sb.append(hr + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		// An empty address writes no element at all, and ParseXML reads that absence back as the
		// same empty default.
		if(this.ClientAddress.length() > 0) {sb.append(hr + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");}
		sb.append(hr + childPrefix + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
		if(includeHeader) {sb.append(hr + basePrefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		// Example: SessionCode abc with ReturnJSON true gives ?sessionCode=abc&returnJSON=yes;
		// since the result starts with ?, it goes onto a URL that has no query part yet.
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
		sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));
		return sb.toString();
	}
	
	/**
	 * Each field takes the trimmed text of the first element SelectNodes returns for its name; a
	 * missing element leaves that field at its default.
	 */
	public static PSARenewSessionRequest ParseXML(Element src) {
		if(src == null) {return null;}
		PSARenewSessionRequest rv = new PSARenewSessionRequest();
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		bVal.Obj2 = false;
		Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
		Element sessionCodeNode = sessionCodeNodeList!=null&&sessionCodeNodeList.length!=0?sessionCodeNodeList[0]:null;
		if(sessionCodeNode != null) {
			rv.SessionCode = sessionCodeNode.getTextContent().trim();}
		Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
		Element clientAddressNode = clientAddressNodeList!=null&&clientAddressNodeList.length!=0?clientAddressNodeList[0]:null;
		if(clientAddressNode != null) {
			rv.ClientAddress = clientAddressNode.getTextContent().trim();}
		Element[] returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
		Element returnJSONNode = returnJSONNodeList!=null&&returnJSONNodeList.length!=0?returnJSONNodeList[0]:null;
		if(returnJSONNode != null) {
			bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
			// ReturnJSON changes only when the first value of the pair is true; otherwise the
			// default false stays.
			if(bVal.Obj1) {rv.ReturnJSON = bVal.Obj2;}}
		return rv;
	}
	
	public static PSARenewSessionRequest ParseQueryParameters(HashMap<String,String> src) {
		PSARenewSessionRequest rv = new PSARenewSessionRequest();
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		bVal.Obj2 = false;
		// Keys match regardless of case, so sessionCode and SESSIONCODE both set SessionCode, and
		// if both are present the one the HashMap visits last wins. Other keys, clientAddress
		// among them, are ignored, and values are used untrimmed, unlike in ParseXML.
		for(String key : src.keySet()) {
			String cVal = src.get(key);
			switch(key.toLowerCase()) {
			case "sessioncode":
				rv.SessionCode = cVal;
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
