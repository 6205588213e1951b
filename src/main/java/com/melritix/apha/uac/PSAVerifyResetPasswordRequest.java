/*
 * Holds the inputs of a reset-password verification request: the verification code, the client
 * address and whether a JSON reply is wanted. It converts them to JSON, XML or a URL query string,
 * and builds them from an XML element or a query-parameter map. CopyFrom and Clear return every
 * field to its default before anything else is set. ReturnJSON is written as "yes" or "no" in all
 * three output formats. On input it is read through Validation.ValidateBooleanString, so text that
 * cannot be read as a boolean leaves it false.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAVerifyResetPasswordRequest
{
	/**
	 * Static and non-final, so one value is shared by every instance and any caller can reassign
	 * it.
	 */
	public static String DefaultServiceName = "VerifyResetPassword";

	public String VerificationCode;

	/**
	 * Only ParseXML fills this field; ParseQueryParameters and ToParameterString do not use it.
	 */
	public String ClientAddress;
	public Boolean ReturnJSON;

	public PSAVerifyResetPasswordRequest()
	{
		VerificationCode = "";

		ClientAddress = "";
		ReturnJSON = false;
	}
	/**
	 * This constructor does not run the no-argument one, so it depends on CopyFrom calling Clear
	 * to give every field a value even when src is null.
	 */
	public PSAVerifyResetPasswordRequest(PSAVerifyResetPasswordRequest src)
	{
		CopyFrom(src);
	}
	public void CopyFrom(PSAVerifyResetPasswordRequest src)
	{
		// Resetting first means a null src still leaves all three fields at their defaults rather
		// than null.
		Clear();

		if (src != null)
		{
			VerificationCode = src.VerificationCode;

			ClientAddress = src.ClientAddress;
			ReturnJSON = src.ReturnJSON;
		}
	}
	public void Clear() { Clear(true); }
	/**
	 * The complete flag does not change what gets reset here.
	 */
	public void Clear(Boolean complete)
	{
		VerificationCode = "";

		ClientAddress = "";
		ReturnJSON = false;
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"VerificationCode\":\"" + VerificationCode + "\"");

		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		// ReturnJSON is emitted as a quoted "yes" or "no" string, not as a JSON boolean.
		sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");

		sb.append("}");
		return sb.toString();
	}
	public String ToXMLString() { return ToXMLString(true, true, ""); }
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
	public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
	/**
	 * Whitespace appears only when prettyPrint is true. prefix is the outer indent, and children
	 * get prefix plus SkinnyIndentation. With includeHeader false and prettyPrint true, the result
	 * starts with a newline. That lets a parent writer embed these child elements directly.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String indent = (prettyPrint ? prefix : "");
		String childIndent = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String newline = (prettyPrint ? "\n" : "");

		StringBuilder sb = new StringBuilder();

		if (includeHeader) sb.append(indent + "<" + this.getClass().getSimpleName() + ">");

		sb.append(newline + childIndent + "<VerificationCode>" + VerificationCode + "</VerificationCode>");

		// The element is left out when empty; parsing such XML leaves ClientAddress at its default
		// "".
		if (ClientAddress.length() > 0) sb.append(newline + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		sb.append(newline + childIndent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");

		if (includeHeader) sb.append(newline + indent + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}
	public String ToParameterString()
	{
		StringBuilder sb = new StringBuilder();
		
		// The leading "?" lets the result be appended straight onto a URL path.
		sb.append("?verificationCode=" + HTTPSender.EncodeURLParameter(VerificationCode));
		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
		
		return sb.toString();
	}
	/**
	 * A null element gives null. Otherwise only the first match of each child name is read and its
	 * text is trimmed, and absent children keep their defaults.
	 */
	public static PSAVerifyResetPasswordRequest ParseXML(Element src)
	{
		if (src == null) return null;
		
		PSAVerifyResetPasswordRequest rv = new PSAVerifyResetPasswordRequest();
		
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		bVal.Obj2 = false;
		
		Element[] nodes = StringOperations.SelectNodes(src, "VerificationCode");
		Element cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
		if (cNode != null) rv.VerificationCode = cNode.getTextContent().trim();
		
		nodes = StringOperations.SelectNodes(src, "ClientAddress");
		cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
		if (cNode != null) rv.ClientAddress = cNode.getTextContent().trim();
		
		nodes = StringOperations.SelectNodes(src, "ReturnJSON");
		cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
		if (cNode != null)
		{
			bVal = Validation.ValidateBooleanString(cNode.getTextContent().trim());
			// Obj2 is applied only when Obj1 is true, so unreadable text such as "maybe" leaves
			// ReturnJSON false.
			if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
		}
		
		return rv;
	}
	/**
	 * src must not be null, since keySet is called on it directly.
	 */
	public static PSAVerifyResetPasswordRequest ParseQueryParameters(HashMap<String,String> src)
	{
		PSAVerifyResetPasswordRequest rv = new PSAVerifyResetPasswordRequest();
		
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		bVal.Obj2 = false;
		
		Set<String> keys = src.keySet();
		for (String cKey : keys)
		{
			String cVal = src.get(cKey);
			
			// Keys match case-insensitively, so "ReturnJSON" and "RETURNJSON" are treated alike
			// and unknown keys are ignored. If two keys differ only in case, HashMap iteration
			// order decides which value wins.
			switch (cKey.toLowerCase())
			{
			case "verificationcode":
				rv.VerificationCode = cVal;
				break;
			case "returnjson":
				bVal = Validation.ValidateBooleanString(cVal);
				if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
				break;
			}
		}
		
		return rv;
	}
}
