/*
 * Holds the inputs of a role-change request (session code, recipient username, new access type,
 * client address and a JSON-reply flag) and converts them between formats. ParseXML builds an
 * instance from an XML element, and ParseQueryParameters builds one from a query-parameter map.
 * ToJSONString, the ToXMLString overloads and ToParameterString write an instance back out. The
 * copy constructor and CopyFrom both reset through Clear before copying, so every field starts
 * from its default.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAChangeRoleRequest {
	/**
	 * Static, so one value is shared by every instance of the class.
	 */
	public static String DefaultServiceName = "ChangeRole";
	
	public String SessionCode;
	public String RecipientUsername;
	public PSAUserAccount.PSAAccessTypes NewRole;
	public String ClientAddress;
	public Boolean ReturnJSON;

	public PSAChangeRoleRequest() {
		SessionCode = "";
		RecipientUsername = "";
		NewRole = PSAUserAccount.PSAAccessTypes.Unknown;
		ClientAddress = "";
		ReturnJSON = false;
	}
	
	/**
	 * The fields still get their defaults even though this calls super() rather than this(),
	 * because CopyFrom begins with Clear; a null src therefore yields an empty request.
	 */
	public PSAChangeRoleRequest(PSAChangeRoleRequest src) {
		super();
		CopyFrom(src);
	}
	
	/**
	 * Copies references field by field after the reset; the strings, the enum and the Boolean are
	 * all immutable, so the two objects cannot affect each other through them.
	 */
	public void CopyFrom(PSAChangeRoleRequest src) {
		Clear();
		if(src != null) {
			SessionCode = src.SessionCode;
			RecipientUsername = src.RecipientUsername;
			NewRole = src.NewRole;
			ClientAddress = src.ClientAddress;
			ReturnJSON = src.ReturnJSON;
		}
	}

	public void Clear() {
		Clear(true);
	}
	
	/**
	 * Sets the same defaults as the no-argument constructor: empty strings, Unknown role and
	 * false.
	 */
	public void Clear(Boolean complete) {
		SessionCode = "";
		RecipientUsername = "";
		NewRole = PSAUserAccount.PSAAccessTypes.Unknown;
		ClientAddress = "";
		ReturnJSON = false;
	}
	/**
	 * Every value is written as a JSON string, including ReturnJSON as "yes" or "no" rather than a
	 * JSON boolean. NewRole goes through name() without escaping, which is sound because enum
	 * constant names are Java identifiers and cannot contain quotes. ClientAddress is written even
	 * when empty. With defaults the output is
	 * {"SessionCode":"","RecipientUsername":"","NewRole":"Unknown","ClientAddress":"","ReturnJSON":"no"}.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"RecipientUsername\":\"" + StringEscapeUtils.escapeJson(RecipientUsername) + "\"");
		sb.append(",\"NewRole\":\"" + NewRole.name() + "\"");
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

	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return ToXMLString(prettyPrint, true, prefix);
	}

	/**
	 * With prettyPrint false the prefix is ignored and no line breaks are written, so everything
	 * lands on one line. With it true, each child starts on a new line indented by prefix plus
	 * SkinnyIndentation. The wrapper tag takes the runtime class's simple name. With includeHeader
	 * false only the child elements are produced, and when pretty-printed they begin with a line
	 * break.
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
		sb.append(lineBreak + childIndent + "<RecipientUsername>" + StringEscapeUtils.escapeXml10(RecipientUsername) + "</RecipientUsername>");
		sb.append(lineBreak + childIndent + "<NewRole>" + NewRole.name() + "</NewRole>");
		// An empty ClientAddress is left out rather than written as an empty element; ParseXML
		// then keeps the default empty string, so the value survives a round trip.
		if(ClientAddress.length() > 0)
			sb.append(lineBreak + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		sb.append(lineBreak + childIndent + "<ReturnJSON>" + ((ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");

		if (includeHeader) {
			sb.append(lineBreak + indent + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}

	/**
	 * Starts with "?" so it can be appended directly to a path. Only four parameters are sent, and
	 * ClientAddress is not among them. ReturnJSON is written literally because "yes" and "no" need
	 * no encoding.
	 */
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&recipientUsername=" + HTTPSender.EncodeURLParameter(RecipientUsername));
		sb.append("&newRole=" + HTTPSender.EncodeURLParameter(NewRole.name()));
		sb.append("&returnJSON=" + ((ReturnJSON) ? "yes" : "no"));
		return sb.toString();
	}

	/**
	 * Returns null for a null element. Each field comes from the first matching child node with
	 * its text trimmed; a missing node leaves the constructor default in place.
	 */
	public static PSAChangeRoleRequest ParseXML(Element src) {
		PSAChangeRoleRequest rv;

		if (src == null) {
			rv = null;
		} else {
			rv = new PSAChangeRoleRequest();
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
			bVal.Obj2 = false;

			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
			if (sessionCodeNode != null)
				rv.SessionCode = sessionCodeNode.getTextContent().trim();

			Element[] recipientUsernameNodeList = StringOperations.SelectNodes(src, "RecipientUsername");
			Element recipientUsernameNode = ((recipientUsernameNodeList == null) || (recipientUsernameNodeList.length == 0)) ? null : recipientUsernameNodeList[0];
			if (recipientUsernameNode != null)
				rv.RecipientUsername = recipientUsernameNode.getTextContent().trim();

			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? null : clientAddressNodeList[0];
			if (clientAddressNode != null)
				rv.ClientAddress = clientAddressNode.getTextContent().trim();

			Element[] newRoleNodeList = StringOperations.SelectNodes(src, "NewRole");
			Element newRoleNode = ((newRoleNodeList == null) || (newRoleNodeList.length == 0)) ? null : newRoleNodeList[0];
			if (newRoleNode != null)
				rv.NewRole = PSAUserAccount.ParseAccessTypes(newRoleNode.getTextContent().trim());

			Element[] returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			Element returnJSONNode = ((returnJSONNodeList == null) || (returnJSONNodeList.length == 0)) ? null : returnJSONNodeList[0];
			if (returnJSONNode != null) {
				// ReturnJSON changes only when Obj1 of the validation result is true, taking Obj2
				// as the new value; otherwise it stays false.
				bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.ReturnJSON = bVal.Obj2;
			}
		}

		return rv;
	}

	/**
	 * Keys are matched case-insensitively through toLowerCase, values are used untrimmed, and
	 * unlisted keys are skipped. ClientAddress is never set here, so it stays empty. If two keys
	 * differ only in case, the one iterated last wins, and HashMap gives no defined order.
	 */
	public static PSAChangeRoleRequest ParseQueryParameters(HashMap<String, String> src) {
		PSAChangeRoleRequest rv = new PSAChangeRoleRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;

		String cVal;

		for (String cKey : src.keySet()) {
			cVal = src.get(cKey);
			switch (cKey.toLowerCase()) {
				case "recipientusername":
					rv.RecipientUsername = cVal;
					break;

				case "sessioncode":
					rv.SessionCode = cVal;
					break;

				case "returnjson":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;

				case "newrole":
					rv.NewRole = PSAUserAccount.ParseAccessTypes(cVal);
					break;

				default:
					break;
			}
		}

		return rv;
	}
}
