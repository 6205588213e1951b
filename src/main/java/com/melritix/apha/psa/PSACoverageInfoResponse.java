/*
 * Carries a coverage-info request plus an error message and converts it to and from JSON and XML
 * text. The response's own state is only the error string; copying and clearing pass through to
 * the nested request object. XML output can wrap the children in a root element named after the
 * class's simple name, with schema attributes, and parsing looks up that same name, so renaming
 * the class changes the expected XML. ParseXMLString builds a DOM with external entities and
 * external DTD loading switched off, then hands the root element to ParseXML.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSACoverageInfoResponse {

	/**
	 * CopyFrom and Clear refill this object in place rather than assigning a new one.
	 */
	public PSACoverageInfoRequest Request = new PSACoverageInfoRequest();
	public String ErrorMsg = "";
	
	public PSACoverageInfoResponse() {} 
	public PSACoverageInfoResponse(PSACoverageInfoResponse src) { CopyFrom(src); }
	
	/**
	 * Clearing first means a null source leaves an empty response instead of keeping stale values.
	 */
	public void CopyFrom(PSACoverageInfoResponse src) {
		Clear();
		
		if(src != null) {
			this.ErrorMsg = src.ErrorMsg;
			this.Request.CopyFrom(src.Request);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
		this.ErrorMsg = "";
		this.Request.Clear(complete);
	}
	
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		
		// Request
		sb.append("\"Request\":"  + this.Request.ToJSONString());
		
		// An empty error message is left out entirely, giving {"Request":{...}}; a non-empty one
		// adds ,"ErrorMsg":"..." after the request.
		if(this.ErrorMsg.length() > 0) { sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(this.ErrorMsg) + "\""); }
		
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString() { return ToXMLString(true, ""); }
	public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
	public String ToXMLString(Boolean includeHeader, String prefix) {
	
		String childIndent = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		String attStr = this.GetAttributeString();

		if(attStr.length() > 0) {
			attStr = " " + attStr;
		}
		
		// With includeHeader false, neither the declaration nor the root element is written, and
		// the output starts with a newline and indented children, so the caller must supply the
		// enclosing element.
		if(includeHeader) { 
			
			// xml header stuff
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			sb.append(prefix + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
			
		// Request
		sb.append("\n" + childIndent + "<Request>" + this.Request.ToXMLString(false, true, childIndent) + "\n" + childIndent + "</Request>"); 
		
		if(this.ErrorMsg.length() > 0) { sb.append("\n" + childIndent + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(this.ErrorMsg) + "</ErrorMsg>"); }
		
		if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		
		return sb.toString();
	}
	
	public String GetAttributeString() {
		
		StringBuilder sb = new StringBuilder();
		
		// xml schema attributes placed on the root element
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSATopology.xsd\"");
		
		return sb.toString();
	}
	
	public static PSACoverageInfoResponse ParseXMLString(String src) { return ParseXMLString(src, null); }
	/**
	 * Any failure, including a null or malformed string or a missing root element, returns null,
	 * and the message is printed only when a logger is given.
	 */
	public static PSACoverageInfoResponse ParseXMLString(String src, Logger log) {
		
		PSACoverageInfoResponse rv = null;
		
		try {
		
			ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	DocumentBuilder db;
				
			db = dbf.newDocumentBuilder();
			
			// create the DOM
			Document xDoc = db.parse(is);
			
			// getElementsByTagName searches the whole document, so the first matching element in
			// document order is used even if it is not the document element.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACoverageInfoResponse.class.getSimpleName());
			Element rootNode = null;
			
			if(rootNodeList != null && rootNodeList.getLength() != 0) {
				rootNode = (Element)rootNodeList.item(0);
			}
			
			if(rootNode == null) { throw new Exception("rootnode '" + PSACoverageInfoResponse.class.getSimpleName() + "' could not be found"); }
			
			rv = ParseXML(rootNode, log);			
		}
		catch (Exception e) {
			String eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null) {	log.Print("ERROR in " + PSACoverageInfoResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg); }
			rv = null;
		}
		
		return rv;
	}
	
	public static PSACoverageInfoResponse ParseXML(Element src) { return ParseXML(src, null); }
	/**
	 * A null element gives null; a missing Request or ErrorMsg child leaves that field at its
	 * cleared default.
	 */
	public static PSACoverageInfoResponse ParseXML(Element src, Logger log) {
	
		if(src == null) { return null; }
			
		PSACoverageInfoResponse rv = new PSACoverageInfoResponse();
		
		Element[] cNodeList = null;
		Element cNode = null;
		
		cNodeList = StringOperations.SelectNodes(src, "Request");
		cNode = (cNodeList != null && cNodeList.length != 0) ? cNodeList[0] : null;
		if(cNode != null) { rv.Request.CopyFrom(PSACoverageInfoRequest.ParseXML(cNode)); }
		
		cNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
		cNode = (cNodeList != null && cNodeList.length != 0) ? cNodeList[0] : null;
		// Surrounding whitespace is trimmed, so a message written with leading or trailing spaces
		// does not come back unchanged.
		if(cNode != null) { rv.ErrorMsg = cNode.getTextContent().trim(); }
		
		return rv;
	}
}
