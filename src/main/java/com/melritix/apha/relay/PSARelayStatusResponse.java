/*
 * Pairs the generic web-service response fields from WSGenericResponse with the
 * PSARelayStatusRequest being answered and a RelayStatusDateCollection of statuses. Output merges
 * the base class's JSON or XML with the request and statuses. In XML the request is nested as its
 * own Data element, and the statuses travel as a compressed, Base64-encoded Data element.
 * ParseXMLString finds the root element and hands it to ParseXML, which rebuilds the base fields
 * first and then the request and statuses.
 */
package com.melritix.apha.relay;

import com.melritix.util.data.Compression;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSARelayStatusResponse extends WSGenericResponse
{
	public PSARelayStatusRequest Request = new PSARelayStatusRequest();
	public RelayStatusDateCollection Statuses = new RelayStatusDateCollection();
	
	public PSARelayStatusResponse()
	{
		super();
	}
	
	/**
	 * Field initializers run before CopyFrom, so Request and Statuses already exist when it copies
	 * into them.
	 */
	public PSARelayStatusResponse(PSARelayStatusResponse src)
	{
		CopyFrom(src);
	}
	
	@Override
	public void CopyFrom(WSGenericResponse src)
	{
		super.CopyFrom(src);
		// The exact class check means only a plain PSARelayStatusResponse source has its request
		// and statuses copied. A subclass instance or any other WSGenericResponse contributes only
		// the base fields.
		if ((src != null) && (src.getClass() == PSARelayStatusResponse.class))
		{
			PSARelayStatusResponse _src = (PSARelayStatusResponse)src;
			Request.CopyFrom(_src.Request);
			Statuses.CopyFrom(_src.Statuses);
		}
	}
	
	@Override
	public void Clear() { Clear(true); }
	@Override
	public void Clear(Boolean complete)
	{
		super.Clear(complete);
		Request.Clear(complete);
		Statuses.Clear(complete);
	}
	
	@Override
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		// The base JSON object is unwrapped by stripping its outer braces so its members sit
		// beside Request and Statuses in one object. For example, a base of {"A":1} becomes
		// {"A":1,"Request":...}. If the base yields nothing, no leading comma is written.
		String baseStr = super.ToJSONString().trim();
		if (baseStr.startsWith("{")) baseStr = baseStr.substring(1).trim();
		if (baseStr.endsWith("}")) baseStr = baseStr.substring(0, baseStr.length() - 1).trim();
		
		sb.append("{");
		if (baseStr.length() > 0)
		{
			sb.append(baseStr);
			sb.append(",");
		}
		sb.append("\"Request\":" + Request.ToJSONString());
		sb.append(",\"Statuses\":" + Statuses.ToJSONString());
		sb.append("}");
		
		return sb.toString();
	}
	
	@Override
	public String ToXMLString()
	{
		return ToXMLString(true, true, "");
	}
	
	@Override
	public String ToXMLString(Boolean prettyPrint)
	{
		return ToXMLString(prettyPrint, true, "");
	}
	
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
	{
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	
	@Override
	public String ToXMLString(Boolean prettyPrint, String prefix)
	{
		return ToXMLString(prettyPrint, true, prefix);
	}
	
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String headIndent = prettyPrint ? prefix : "";
		String childIndent = prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "";
		String newLine = prettyPrint ? "\n" : "";
		
		StringBuilder sb = new StringBuilder();
		if (includeHeader) sb.append(headIndent + newLine + "<" + this.getClass().getSimpleName() + ">");
		
		// The base fields are always rendered pretty-printed, without their own wrapper and at
		// headIndent, whatever prettyPrint is.
		sb.append(super.ToXMLString(true, false, headIndent));
		
		// The request is written without its header, so the Request element holds only the
		// request's own Data element; ParseXML later hands this element to
		// PSARelayStatusRequest.ParseXML.
		sb.append(newLine + childIndent + "<Request>" + Request.ToXMLString(false, false, childIndent) + newLine + childIndent + "</Request>");
		
		byte[] bytes = Compression.Compress(ArrayUtils.toPrimitive(Statuses.ToByteArray()));
		String encodedData = Base64.encodeBase64String(bytes);
		
		sb.append(newLine + childIndent + "<Data>" + encodedData + "</Data>");
		
		if (includeHeader) sb.append(newLine + headIndent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}
	
	/**
	 * A parse failure, including a null src or a missing root, returns a response carrying the
	 * error text from SetError rather than null.
	 */
	public static WSGenericResponse ParseXMLString(String src)
	{
		PSARelayStatusResponse rv = new PSARelayStatusResponse();
		if (verbose) LOG.Info(src);
		
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it, so no external entities get resolved
			try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (ParserConfigurationException pce) {}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
	        
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSARelayStatusResponse.class.getSimpleName());
	        Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element)rootNodeList.item(0);
	        if (rootNode == null) throw new Exception("rootnode '" + PSARelayStatusResponse.class.getSimpleName() + "' could not be found");
	        
	        // ParseXML builds a PSARelayStatusResponse, so the exact class check in CopyFrom
	        // passes and the request and statuses are copied along with the base fields.
	        rv.CopyFrom(ParseXML(rootNode));
		} catch (Exception e) {
			String errorMessage = ((e == null) || (e.getMessage() == null)) ? "null" : e.getMessage();
			rv.SetError("ERROR in " + PSARelayStatusResponse.class.getSimpleName() + "::ParseXMLString() -- " + errorMessage);
		}
		
		return rv;
	}
	/**
	 * Returns null for a null element. Otherwise any part whose element is absent keeps its empty
	 * default.
	 */
	public static WSGenericResponse ParseXML(Element src)
	{
		PSARelayStatusResponse rv = null;
		if (src != null)
		{
			rv = new PSARelayStatusResponse();
			rv.CopyFrom(WSGenericResponse.ParseXML(src));
			
			Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
			Element requestNode = ((requestNodeList == null) || (requestNodeList.length == 0)) ? null : requestNodeList[0];
			if (requestNode != null) rv.Request.CopyFrom(PSARelayStatusRequest.ParseXML(requestNode));
			
			Element[] dataNodeList = StringOperations.SelectNodes(src, "Data");
			Element dataNode = ((dataNodeList == null) || (dataNodeList.length == 0)) ? null : dataNodeList[0];
			if (dataNode != null)
			{
				Byte[] databytes = ArrayUtils.toObject(Compression.DecompressBase64String(dataNode.getTextContent().trim()));
				Pair<Integer, RelayStatusDateCollection> relayStatusDateCollection = RelayStatusDateCollection.ParseByteArray(databytes, 0);
				
				// The parsed collection is assigned directly instead of being copied into the
				// existing Statuses.
				if (relayStatusDateCollection.Obj2 != null) rv.Statuses = relayStatusDateCollection.Obj2;
			}
		}
		
		return rv;
	}
}
