/*
 * Represents the result of a password-reset call: the fields of WSGenericResponse plus one
 * EmailAddress string. Each override delegates to the base first and then adds EmailAddress, so it
 * follows the base fields in both JSON and XML. ParseXMLString parses raw text, finds the element
 * named after this class and passes it to ParseXML, which reads the base fields through
 * WSGenericResponse.ParseXML and then the trimmed email text. A parsing failure comes back as an
 * error set on the returned object instead of an exception.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAResetPasswordResponse extends WSGenericResponse {
	
	public String EmailAddress = "";
	
	public PSAResetPasswordResponse() {
		super();
	}
	
	public PSAResetPasswordResponse(WSStatusTypes iStatus) {
		super(iStatus);
	}

	public PSAResetPasswordResponse(WSGenericResponse src) {
		CopyFrom(src);
	}

	@Override
	public void CopyFrom(WSGenericResponse src) {
		super.CopyFrom(src);
		// EmailAddress is copied only from an object of exactly this class; a plain
		// WSGenericResponse or any other subclass contributes base fields only.
		if(src == null || src.getClass() != PSAResetPasswordResponse.class) {return;}
		PSAResetPasswordResponse _src = (PSAResetPasswordResponse)src;
		this.EmailAddress = _src.EmailAddress;
	}
	
	@Override
	public void Clear(Boolean complete) {
		super.Clear(complete);
		this.EmailAddress = "";
	}

	@Override
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		String baseStr = super.ToJSONString();
		// Stripping the outer braces of the base JSON merges its fields into this object, e.g.
		// {"a":1} becomes {"a":1,"EmailAddress":"x"}; an empty base gives no leading comma.
		if(baseStr.startsWith("{")) {baseStr = baseStr.substring(1).trim();}
		if(baseStr.endsWith("}")) {baseStr = baseStr.substring(0,baseStr.length() - 1).trim();}
		sb.append(baseStr);
		if(baseStr.length() > 0) {sb.append(",");}
		sb.append("\"EmailAddress\":\"" + StringEscapeUtils.escapeJson(this.EmailAddress) + "\"");
		sb.append("}");
		return sb.toString();
	}
	
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String basePrefix = prettyPrint ? prefix : "";
		String childPrefix = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String newline = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		if(includeHeader) {sb.append(basePrefix + "<" + this.getClass().getSimpleName() + ">");}
		// The base writes its fields without a wrapper so they appear as siblings of EmailAddress
		// inside this element.
		sb.append(super.ToXMLString(prettyPrint,false,prefix));
		// escapeXml10 keeps markup characters in the address from breaking the XML.
		sb.append(newline + childPrefix + "<EmailAddress>" + StringEscapeUtils.escapeXml10(this.EmailAddress) + "</EmailAddress>");
		if(includeHeader) {sb.append(newline + basePrefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	public static PSAResetPasswordResponse ParseXMLString(String src) {
		PSAResetPasswordResponse rv = new PSAResetPasswordResponse();
		if(verbose) {LOG.Info(src);}
		Document xDoc;
		Element rootNode;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			// DTDs are refused so that no external entities get resolved
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			xDoc = builder.parse(stream);
			// getElementsByTagName searches the whole document, so the first matching element is
			// used even when it is wrapped in other elements.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAResetPasswordResponse.class.getSimpleName());
			rootNode = (Element)(rootNodeList!=null&&rootNodeList.getLength()!=0?rootNodeList.item(0):null);	
			if(rootNode == null) {throw new Exception("root node '" + PSAResetPasswordResponse.class.getSimpleName() + "' could not be found");}
			// Reached only when parsing succeeded and the root exists; otherwise rv keeps default
			// fields and carries the error from the catch below.
			rv.CopyFrom(PSAResetPasswordResponse.ParseXML(rootNode));}
		catch(Exception e) {rv.SetError("ERROR in " + PSAResetPasswordResponse.class.getSimpleName() + "::ParseXMLString() -- " + (e==null||e.getMessage()==null?"null":e.getMessage()));}
		return rv;
	}
	
	public static PSAResetPasswordResponse ParseXML(Element src) {
		if(src == null) {return null;}
		// The constructor copies base fields from the generic parse; EmailAddress stays empty if
		// no EmailAddress element is found.
		PSAResetPasswordResponse rv = new PSAResetPasswordResponse(WSGenericResponse.ParseXML(src));
		Element[] emailAddressNodeList = StringOperations.SelectNodes(src, "EmailAddress");
		Element emailAddressNode = emailAddressNodeList!=null&&emailAddressNodeList.length!=0?emailAddressNodeList[0]:null;
		if(emailAddressNode != null) {rv.EmailAddress = emailAddressNode.getTextContent().trim();}
		return rv;
	}
	
}
