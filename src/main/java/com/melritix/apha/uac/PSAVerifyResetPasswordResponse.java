/*
 * Extends the generic web-service response with the email address returned by a reset-password
 * verification. It adds that field to the base class's copying, clearing, JSON and XML output, and
 * XML parsing. ParseXMLString parses text into a DOM with external entities and DTD loading turned
 * off. It then finds the first element named after this class and passes it to ParseXML. ParseXML
 * builds the base fields through WSGenericResponse.ParseXML and then reads EmailAddress. Parse
 * failures are recorded on the returned object through SetError rather than thrown.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAVerifyResetPasswordResponse extends WSGenericResponse
{
	public String EmailAddress;
	
	public PSAVerifyResetPasswordResponse()
	{
		super();
		
		EmailAddress = "";
	}
	public PSAVerifyResetPasswordResponse(WSStatusTypes iStatus)
	{
		super(iStatus);
		
		EmailAddress = "";
	}
	/**
	 * The base fields come from src. EmailAddress stays "" unless src is exactly this class.
	 */
	public PSAVerifyResetPasswordResponse(WSGenericResponse src)
	{
		EmailAddress = "";
		
		CopyFrom(src);
	}
	@Override
	public void CopyFrom(WSGenericResponse src)
	{
		super.CopyFrom(src);
		
		// The check is for an exact class match, so a subclass instance passed in does not have
		// its EmailAddress copied.
		if (src != null && src.getClass() == PSAVerifyResetPasswordResponse.class)
		{
			PSAVerifyResetPasswordResponse _src = (PSAVerifyResetPasswordResponse)src;
			EmailAddress = _src.EmailAddress;
		}
	}
	@Override
	public void Clear(Boolean complete)
	{
		super.Clear(complete);
		
		EmailAddress = "";
	}
	@Override
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		
		// The base JSON's outer braces are stripped so its fields merge into one object. For
		// example, {"a":1} becomes "a":1, and the result is {"a":1,"EmailAddress":"x"}.
		String superStr = super.ToJSONString();
		if (superStr.startsWith("{")) superStr = superStr.substring(1).trim();
		if (superStr.endsWith("}")) superStr = superStr.substring(0, superStr.length() - 1).trim();
		
		sb.append(superStr);
		// The comma is added only when the base contributed fields, which avoids output starting
		// with "{,".
		if (superStr.length() > 0) sb.append(",");
		
		sb.append("\"EmailAddress\":\"" + EmailAddress + "\"");
		
		sb.append("}");
		
		return sb.toString();
	}
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String indent = (prettyPrint ? prefix : "");
		String childIndent = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String newline = (prettyPrint ? "\n" : "");

		StringBuilder sb = new StringBuilder();
		
		if (includeHeader) sb.append(indent + "<" + this.getClass().getSimpleName() + ">");

		// The base is called with includeHeader false so its fields become direct children of this
		// element. Passing the same prefix keeps their indentation equal to EmailAddress.
		sb.append(super.ToXMLString(prettyPrint, false, prefix));
		sb.append(newline + childIndent + "<EmailAddress>" + EmailAddress + "</EmailAddress>");
		
		if (includeHeader) sb.append(newline + indent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}
	public static PSAVerifyResetPasswordResponse ParseXMLString(String src)
	{
		PSAVerifyResetPasswordResponse rv = new PSAVerifyResetPasswordResponse();
		
		if (verbose) LOG.Info(src);
		
		try
		{
			// getBytes("UTF-8") encodes the text as UTF-8.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			
			NodeList nodes = xDoc.getElementsByTagName(PSAVerifyResetPasswordResponse.class.getSimpleName());
			// getElementsByTagName searches the whole document, so the root element may be nested
			// inside other markup.
			Element rootNode = (nodes == null || nodes.getLength() == 0 ? null : (Element)nodes.item(0));
			
			if (rootNode != null)
				rv.CopyFrom(PSAVerifyResetPasswordResponse.ParseXML(rootNode));
			else
				throw new Exception("root node '" + PSAVerifyResetPasswordResponse.class.getSimpleName() + "' could not be found");
		}
		catch (Exception e)
		{
			// A null message is replaced by the text "null" so the error string is always built.
			String s = (e == null || e.getMessage() == null ? "null" : e.getMessage());
			rv.SetError("ERROR in " + PSAVerifyResetPasswordResponse.class.getSimpleName() + "::ParseXMLString() -- " + s);
		}
		
		return rv;
	}
	public static PSAVerifyResetPasswordResponse ParseXML(Element src)
	{
		if (src == null) return null;
		
		// The base fields are parsed and copied in first. EmailAddress is set afterwards because
		// the copy constructor receives a plain WSGenericResponse and cannot supply it.
		PSAVerifyResetPasswordResponse rv = new PSAVerifyResetPasswordResponse(WSGenericResponse.ParseXML(src));
		
		Element[] nodes = StringOperations.SelectNodes(src, "EmailAddress");
		Element cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
		if (cNode != null) rv.EmailAddress = cNode.getTextContent().trim();

		return rv;
	}
}
