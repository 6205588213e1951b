/*
 * Holds a request, actuated and fixed-time timing plan data, and an error message, and converts
 * them to and from JSON, XML text and XML files. Reading goes from ParseXMLString or ReadFromFile
 * to the first element named after this class, then to ParseXML, which fills each child object
 * through that child's own ParseXML and CopyFrom. Writing mirrors this: ToXMLString and
 * ToJSONString hand each section to the child object, and a non-empty ErrorMsg replaces both data
 * sections in the output. Copies go field by field into the child instances the constructor
 * created, so those instances are never replaced.
 */
package com.melritix.apha.psa;

import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSALatestTimingPlanResponse {
	public PSALatestTimingPlanRequest Request;
	public ImportTimingPlanObject ActuatedData;
	public FixedTimeImportTimingPlanObject FixedTimeData;
	/**
	 * An empty string means success. Both serialisers call length() on it, so it must never be
	 * null.
	 */
	public String ErrorMsg;
	
	/**
	 * Every child object is created here, so Clear and CopyFrom can call into them without null
	 * checks.
	 */
	public PSALatestTimingPlanResponse() {
		Request = new PSALatestTimingPlanRequest();
		ActuatedData = new ImportTimingPlanObject();
		FixedTimeData = new FixedTimeImportTimingPlanObject();
		ErrorMsg = "";
	}
	public PSALatestTimingPlanResponse(PSALatestTimingPlanResponse src) {
		this();
		CopyFrom(src);
	}
	public void CopyFrom(PSALatestTimingPlanResponse src) {
		// Clear runs before the null test, so CopyFrom(null) leaves an empty response rather than
		// the previous values.
		Clear();
		if (src != null) {
			ErrorMsg = src.ErrorMsg;
			Request.CopyFrom(src.Request);
			ActuatedData.CopyFrom(src.ActuatedData);
			FixedTimeData.CopyFrom(src.FixedTimeData);
		}
	}
	public void Clear() {
		Clear(true);
	}
	/**
	 * The complete flag is only passed on to each child's Clear, and ErrorMsg is reset either way.
	 */
	public void Clear(Boolean complete) {
		ErrorMsg = "";
		Request.Clear(complete);
		ActuatedData.Clear(complete);
		FixedTimeData.Clear(complete);
	}	
	
	public String ToJSONString() {
		return ToJSONString(true);
	}
	/**
	 * Request is always written with true, so includePassword reaches only the two data objects.
	 */
	public String ToJSONString(Boolean includePassword) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Request\":" + Request.ToJSONString(true));
		// With ErrorMsg "x" the output is {"Request":...,"ErrorMsg":"x"} with no data keys; with
		// an empty ErrorMsg both data keys appear and ErrorMsg is left out.
		if (ErrorMsg.length() > 0)
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		else {
			sb.append(",\"ActuatedData\":" + ActuatedData.ToJSONString(includePassword));
			sb.append(",\"FixedTimeData\":" + FixedTimeData.ToJSONString(includePassword));
		}
		sb.append("}");
		return sb.toString();
	}

	public String ToXMLString() {
		return ToXMLString(true, "");
	}
	public String ToXMLString(Boolean includeHeader) {
		return ToXMLString(includeHeader, "");
	}
	public String ToXMLString(String prefix) {
		return ToXMLString(true, prefix);
	}
	/**
	 * childPrefix is one SkinnyIndentation deeper than prefix. With includeHeader false, the XML
	 * declaration and root tags are both skipped, and the result begins with a newline followed by
	 * the child elements, which the caller must wrap itself.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		String attStr = GetAttributeString();
		if (attStr.length() > 0)
			attStr = " " + attStr;
		if (includeHeader) {
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			sb.append(prefix + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		// The tags are written here, and the child's own ToXMLString supplies only the inner
		// content.
		sb.append("\n" + childPrefix + "<Request>" + Request.ToXMLString(false, true, childPrefix) + "\n" + childPrefix + "</Request>");
		// The same rule as the JSON form: data sections appear only when there is no error, and
		// ErrorMsg only when there is one.
		if (ErrorMsg.length() == 0) {
			sb.append("\n" + childPrefix + "<ActuatedData>" + ActuatedData.ToXMLString(true, false, false, childPrefix) + "\n" + childPrefix + "</ActuatedData>");
			sb.append("\n" + childPrefix + "<FixedTimeData>" + FixedTimeData.ToXMLString(true, false, false, childPrefix) + "\n" + childPrefix + "</FixedTimeData>");
		}
		else
			sb.append("\n" + childPrefix + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		if (includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}
	
	/**
	 * Used only on the root tag when a header is written, pointing it at LatestStatus.xsd without
	 * a namespace.
	 */
	public String GetAttributeString() {
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"LatestStatus.xsd\"");
		return sb.toString();
	}
	
	public static Boolean WriteToFile(String filename, PSALatestTimingPlanResponse src) {
		return WriteToFile(filename, src, null);
	}
	/**
	 * Returns false for a null src or any exception while opening or writing the file. The header
	 * is always included because the no-argument ToXMLString is used, and the error is logged only
	 * when log is given.
	 */
	public static Boolean WriteToFile(String filename, PSALatestTimingPlanResponse src, Logger log) {
		Boolean rv = true;
		if (src == null)
			rv = false;
		else {
			String data = src.ToXMLString();
			PrintWriter writer = null;
			try {
				writer = new PrintWriter(filename);
				writer.println(data);
			} catch (Exception err) {
				String eMsg =(err == null || err.getMessage() == null) ? "null" : err.getMessage();
				if (log != null)
					log.Print("ERROR in " + PSALatestTimingPlanResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
				rv = false;
			} finally {
				if (writer != null) {
					// Closing happens in finally so the file handle is released even after a
					// failed write.
					try {writer.close();}
					catch (Exception ignore) {}
				}
			}
		}
		return rv;
	}
	
	public static PSALatestTimingPlanResponse ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}
	/**
	 * Returns null when the file cannot be read or parsed, or when no element with this class's
	 * simple name exists, because ParseXML(null) yields null. getElementsByTagName searches the
	 * whole document, so the first match is used even if it is nested.
	 */
	public static PSALatestTimingPlanResponse ReadFromFile(String filename, Logger log) {
		PSALatestTimingPlanResponse rv = null;
		try {
			File xmlFile = new File(filename);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(xmlFile);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestTimingPlanResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));
			rv = ParseXML(rootNode);
		} catch (Exception err) { 
			String eMsg =(err == null || err.getMessage() == null) ? "null" : err.getMessage();
			if (log != null)
				log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
		} 
		return rv;
	}
		
	/**
	 * Never returns null. Any failure, including a null src, gives a cleared object whose ErrorMsg
	 * holds the message. The text is encoded as UTF-8 for the parser.
	 */
	public static PSALatestTimingPlanResponse ParseXMLString(String src) {
		// Created before the try so that the catch block always has an object to put the message
		// into.
		PSALatestTimingPlanResponse rv = new PSALatestTimingPlanResponse();
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(is);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestTimingPlanResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));
			if (rootNode == null)
				throw new Exception("root node '" + PSALatestTimingPlanResponse.class.getSimpleName() + "' could not be found");
			// Copying into rv, instead of assigning, keeps the returned reference the non-null
			// object created above.
			rv.CopyFrom(ParseXML(rootNode));
		} catch (Exception err) {
			String eMsg =(err == null || err.getMessage() == null) ? "null" : err.getMessage();
			rv.ErrorMsg = "ERROR in " + PSALatestTimingPlanResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		return rv;
	}
	public static PSALatestTimingPlanResponse ParseXML(Element src) {
		return ParseXML(src, null);
	}
	/**
	 * Only the first node of each name is used. A missing section keeps its constructor default,
	 * and log is passed to the request and data parsers.
	 */
	public static PSALatestTimingPlanResponse ParseXML(Element src, Logger log) {
		PSALatestTimingPlanResponse rv = null;
		if (src != null) {
			rv = new PSALatestTimingPlanResponse();
			Element[] requestNodeList;
			Element requestNode;
			Element[] actuatedDataNodeList;
			Element actuatedDataNode;
			Element[] fixedTimeDataNodeList;
			Element fixedTimeDataNode;
			Element[] errorMsgNodeList;
			Element errorMsgNode;
			requestNodeList = StringOperations.SelectNodes(src, "Request");
			requestNode = ((requestNodeList == null || requestNodeList.length == 0) ? null : requestNodeList[0]);
			if (requestNode != null)
				rv.Request.CopyFrom(PSALatestTimingPlanRequest.ParseXML(requestNode, log));
			actuatedDataNodeList = StringOperations.SelectNodes(src, "ActuatedData");
			actuatedDataNode = ((actuatedDataNodeList == null || actuatedDataNodeList.length == 0) ? null : actuatedDataNodeList[0]);
			if (actuatedDataNode != null)
				rv.ActuatedData.CopyFrom(ImportTimingPlanObject.ParseXML(actuatedDataNode, log));
			fixedTimeDataNodeList = StringOperations.SelectNodes(src, "FixedTimeData");
			fixedTimeDataNode = ((fixedTimeDataNodeList == null || fixedTimeDataNodeList.length == 0) ? null : fixedTimeDataNodeList[0]);
			if (fixedTimeDataNode != null)
				rv.FixedTimeData.CopyFrom(FixedTimeImportTimingPlanObject.ParseXML(fixedTimeDataNode, log));
			errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
			errorMsgNode = ((errorMsgNodeList == null || errorMsgNodeList.length == 0) ? null : errorMsgNodeList[0]);
			// Surrounding whitespace, such as the indentation written by ToXMLString, is removed.
			if (errorMsgNode != null)
				rv.ErrorMsg = errorMsgNode.getTextContent().trim();
		}
		return rv;
	}	
}
