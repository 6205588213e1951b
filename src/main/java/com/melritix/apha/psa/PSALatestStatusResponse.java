package com.melritix.apha.psa;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.gevasImport.GevasImportStatusObject;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Echoes the request and carries either the actuated, fixed-time and Gevas status data or an
 * error message. A non-empty ErrorMsg means the data parts are left out of the JSON and XML
 * output. Each status service fills only its own part; Communication merges them.
 */
public class PSALatestStatusResponse {
	public PSALatestStatusRequest Request;
	public ImportStatusObject ActuatedData;
	public FixedTimeImportStatusObject FixedTimeData;
	public GevasImportStatusObject GevasData;
	public String ErrorMsg;
	
	public PSALatestStatusResponse() {
		Request = new PSALatestStatusRequest();
		ActuatedData = new ImportStatusObject();
		FixedTimeData = new FixedTimeImportStatusObject();
		GevasData = new GevasImportStatusObject();
		ErrorMsg = "";
	}
	public PSALatestStatusResponse(PSALatestStatusResponse src) {
		this();
		CopyFrom(src);
	}
	/**
	 * Clears first, so a null src leaves this object in its cleared state rather than keeping old
	 * values.
	 */
	public void CopyFrom(PSALatestStatusResponse src) {
		Clear();
		if (src != null) {
			ErrorMsg = src.ErrorMsg;
			Request.CopyFrom(src.Request);
			ActuatedData.CopyFrom(src.ActuatedData);
			FixedTimeData.CopyFrom(src.FixedTimeData);
			GevasData.CopyFrom(src.GevasData);
		}
	}
	public void Clear() {
		Clear(true);
	}
	public void Clear(Boolean complete) {
		ErrorMsg = "";
		Request.Clear(complete);
		ActuatedData.Clear(complete);
		FixedTimeData.Clear(complete);
		GevasData.Clear(complete);
	}	
	
	public String ToJSONString() {
		return ToJSONString(true);
	}
	public String ToJSONString(Boolean includePassword) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// The request part is always written consolidated; only the data parts follow
		// includePassword.
		sb.append("\"Request\":" + Request.ToJSONString(true));
		// An empty ErrorMsg is the only case in which the data parts are written.
		if (ErrorMsg.length() > 0)
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		else {
			sb.append(",\"ActuatedData\":" + ActuatedData.ToJSONString(includePassword, false));
			sb.append(",\"FixedTimeData\":" + FixedTimeData.ToJSONString(includePassword, false));
			sb.append(",\"GevasData\":" + GevasData.ToJSONString(includePassword));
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
	 * Without the header there is no XML declaration and no root element. The output then starts
	 * with a newline and holds only the child elements, ready to sit inside an enclosing element.
	 * The data parts are written without their session codes.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
		sb.append("\n" + childPrefix + "<Request>" + Request.ToXMLString(false, true, childPrefix) + "\n" + childPrefix + "</Request>");
		if (ErrorMsg.length() == 0) {
			sb.append("\n" + childPrefix + "<ActuatedData>" + ActuatedData.ToXMLString(true, false, false, childPrefix) + "\n" + childPrefix + "</ActuatedData>");
			sb.append("\n" + childPrefix + "<FixedTimeData>" + FixedTimeData.ToXMLString(true, false, false, childPrefix) + "\n" + childPrefix + "</FixedTimeData>");
			sb.append("\n" + childPrefix + "<GevasData>" + GevasData.ToXMLString(true, false, false, childPrefix) + "\n" + childPrefix + "</GevasData>");
		}
		else
			sb.append("\n" + childPrefix + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		if (includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}
		
	/**
	 * Never returns null. Any failure, including a null src, gives a cleared object whose ErrorMsg
	 * holds the message. The text is encoded as UTF-8 for the parser.
	 */
	public static PSALatestStatusResponse ParseXMLString(String src) {
		PSALatestStatusResponse rv = new PSALatestStatusResponse();
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(is);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestStatusResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));
			if (rootNode == null)
				throw new Exception("root node '" + PSALatestStatusResponse.class.getSimpleName() + "' could not be found");
			// ParseXML cannot return null here because a missing root already threw above.
			rv.CopyFrom(ParseXML(rootNode));
		} catch (Exception err) {
			String eMsg =(err == null || err.getMessage() == null) ? "null" : err.getMessage();
			rv.ErrorMsg = "ERROR in " + PSALatestStatusResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		return rv;
	}
	public static PSALatestStatusResponse ParseXML(Element src) {
		return ParseXML(src, null);
	}
	/**
	 * Returns null only for a null element. Child elements that are missing keep their cleared
	 * defaults, and only the first match of each name is used.
	 */
	public static PSALatestStatusResponse ParseXML(Element src, Logger log) {
		PSALatestStatusResponse rv = null;
		if (src != null) {
			rv = new PSALatestStatusResponse();
			Element[] requestNodeList;
			Element requestNode;
			Element[] actuatedDataNodeList;
			Element actuatedDataNode;
			Element[] fixedTimeDataNodeList;
			Element fixedTimeDataNode;
			Element[] gevasDataNodeList;
			Element gevasDataNode;
			Element[] errorMsgNodeList;
			Element errorMsgNode;
			requestNodeList = StringOperations.SelectNodes(src, "Request");
			requestNode = ((requestNodeList == null || requestNodeList.length == 0) ? null : requestNodeList[0]);
			if (requestNode != null)
				rv.Request.CopyFrom(PSALatestStatusRequest.ParseXML(requestNode, log));
			actuatedDataNodeList = StringOperations.SelectNodes(src, "ActuatedData");
			actuatedDataNode = ((actuatedDataNodeList == null || actuatedDataNodeList.length == 0) ? null : actuatedDataNodeList[0]);
			if (actuatedDataNode != null)
				rv.ActuatedData.CopyFrom(ImportStatusObject.ParseXML(actuatedDataNode, log));
			fixedTimeDataNodeList = StringOperations.SelectNodes(src, "FixedTimeData");
			fixedTimeDataNode = ((fixedTimeDataNodeList == null || fixedTimeDataNodeList.length == 0) ? null : fixedTimeDataNodeList[0]);
			if (fixedTimeDataNode != null)
				rv.FixedTimeData.CopyFrom(FixedTimeImportStatusObject.ParseXML(fixedTimeDataNode, log));
			gevasDataNodeList = StringOperations.SelectNodes(src, "GevasData");
			gevasDataNode = ((gevasDataNodeList == null || gevasDataNodeList.length == 0) ? null : gevasDataNodeList[0]);
			if (gevasDataNode != null)
				rv.GevasData.CopyFrom(GevasImportStatusObject.ParseXML(gevasDataNode, log));
			errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
			errorMsgNode = ((errorMsgNodeList == null || errorMsgNodeList.length == 0) ? null : errorMsgNodeList[0]);
			// A stored error message suppresses the data parts again when this object is written
			// back out.
			if (errorMsgNode != null)
				rv.ErrorMsg = errorMsgNode.getTextContent().trim();
		}
		return rv;
	}	
}
