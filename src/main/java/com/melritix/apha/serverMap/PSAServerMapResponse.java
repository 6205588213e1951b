/*
 * Holds a server-map reply made of the request, a collection of server maps keyed by connection
 * ID, a hub version and an error message. It turns that data into JSON or XML and reads it back
 * from an XML file or string. Parsing flows from ReadFromFile or ParseXMLString, which find the
 * root element, into ParseXML, which fills a fresh object section by section. CopyFrom and Clear
 * cascade into the nested request and collection.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAServerMapResponse {
	public PSAServerMapRequest Request = new PSAServerMapRequest();
	public PSAServerMapCollection ServerMap = new PSAServerMapCollection();
	public Versioning HubVersion = new Versioning();
	/**
	 * An empty string means no error; both JSON and XML output leave the field out when it is
	 * empty, and ParseXMLString fills it when parsing fails.
	 */
	public String ErrorMsg = "";

	public PSAServerMapResponse() { }

	public PSAServerMapResponse(PSAServerMapResponse src) {
		CopyFrom(src);
	}

	/**
	 * Clear runs first, so a null source leaves this object empty rather than keeping its old
	 * values.
	 */
	public void CopyFrom(PSAServerMapResponse src) {
		Clear();
		if (src == null) return;
		ErrorMsg = src.ErrorMsg;
		HubVersion.CopyFrom(src.HubVersion);
		Request.CopyFrom(src.Request);
		ServerMap.CopyFrom(src.ServerMap);
	}

	public void Clear() {
		Clear(true);
	}

	/**
	 * The flag is passed on to Request and ServerMap only; HubVersion and ErrorMsg are always
	 * reset.
	 */
	public void Clear(Boolean complete) {
		ErrorMsg = "";
		HubVersion.Clear();
		Request.Clear(complete);
		ServerMap.Clear(complete);
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Request\":" + Request.ToJSONString());
		sb.append(",\"ServerMap\":" + ServerMap.ToJSONString());
		sb.append(",\"HubVersion\":\"" + HubVersion.toString() + "\"");
		if (ErrorMsg.length() > 0)
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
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
	 * When prettyPrint is false the prefix is ignored and every indent and newline is empty, so
	 * the output is one line. With includeHeader false, neither the XML declaration nor the root
	 * element nor its schema attributes are written, which leaves only the child elements.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String indentA = "", indentB = "", nl = "";
		if (prettyPrint) {
			indentA = prefix;
			indentB = prefix + StringOperations.SkinnyIndentation;
			nl = "\n";
		}
		StringBuilder sb = new StringBuilder();
		String attStr = GetAttributeString();
		if (attStr.length() > 0) attStr = " " + attStr;
		if (includeHeader) {
			sb.append(indentA + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + nl);
			sb.append(indentA + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		sb.append(nl + indentB + "<Request>" + Request.ToXMLString(prettyPrint, false, indentB) + nl + indentB + "</Request>");
		// The keys are sorted so the ServerMap elements come out in a fixed ascending order, for
		// example 2, 5, 7 for keys {7, 2, 5}, whatever order the key set holds them in.
		ArrayList<Integer> sList = new ArrayList<Integer>(ServerMap.Items.keySet()); Collections.sort(sList);
		for (int cKey : sList) {
			sb.append(nl + indentB + "<ServerMap>" + ServerMap.Items.get(cKey).ToXMLString(prettyPrint, false, indentB) + nl + indentB + "</ServerMap>");
		}
		sb.append(nl + indentB + "<HubVersion>" + HubVersion.toString() + "</HubVersion>");
		if (ErrorMsg.length() > 0) {
			sb.append(nl + indentB + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		}
		if (includeHeader) {
			sb.append(nl + indentA + "</" + this.getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}

	/**
	 * These attributes appear on the root element, so they are only emitted when includeHeader is
	 * true.
	 */
	public String GetAttributeString() {
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");

		return sb.toString();
	}

	public static Boolean WriteToFile(String filename, PSAServerMapResponse src) {
		return WriteToFile(filename, src, null);
	}

	/**
	 * Returns false when src is null or when opening or writing throws. It writes the full XML
	 * with declaration and root element, and logs the error only when a logger is given.
	 */
	public static Boolean WriteToFile(String filename, PSAServerMapResponse src, Logger log) {
		Boolean rv = false;

		if (src == null) {
			return rv;
		}
		String data = src.ToXMLString();

		PrintWriter out = null;
		try {
			// Opening a PrintWriter by file name creates the file or truncates an existing one.
			out = new PrintWriter(filename);
			out.println(data);
			rv = true;
		} catch (Exception ex) {
			String message = ((ex != null) && (ex.getMessage() != null)) ? ex.getMessage() : "null";
			if (log != null) {
				log.Print("ERROR in " + PSAServerMapResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + message);
			}
		} finally {
			// Closing in finally releases the file even when an earlier step threw.
			if (out != null) {
				try { out.close(); } catch (Exception ex) { }
			}
		}

		return rv;
	}

	public static PSAServerMapResponse ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}

	/**
	 * Returns null if the file can't be read or parsed, or if no element named after this class
	 * exists, since ParseXML returns null for a missing root. Errors are only logged, unlike
	 * ParseXMLString.
	 */
	public static PSAServerMapResponse ReadFromFile(String filename, Logger log) {
		PSAServerMapResponse rv = null;
		Element rootNode = null;

		try {
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DisableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);

			// getElementsByTagName searches the whole document in order, so the first matching
			// element is used even if it is nested.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAServerMapResponse.class.getSimpleName());
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element) rootNodeList.item(0);

			rv = ParseXML(rootNode);
		} catch (Exception ex) {
			String message = ((ex != null) && (ex.getMessage() != null)) ? ex.getMessage() : "null";
			if (log != null) {
				log.Print("ERROR loading input file: '" + filename + "' -- " + message);
			}
		}

		return rv;
	}

	/**
	 * Never returns null: on any failure it returns an empty response whose ErrorMsg describes the
	 * problem, so callers check ErrorMsg.
	 */
	public static PSAServerMapResponse ParseXMLString(String src) {
		PSAServerMapResponse rv = new PSAServerMapResponse();
		Element rootNode = null;

		try {
			InputStream inStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DisableExternalEntities(dbFactory);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(inStream);

			NodeList rootNodeList = xDoc.getElementsByTagName(PSAServerMapResponse.class.getSimpleName());
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element) rootNodeList.item(0);

			if (rootNode == null)
				throw new Exception("root node '" + PSAServerMapResponse.class.getSimpleName() + "' could not be found");

			// CopyFrom replaces every field, so an ErrorMsg read from the XML itself also ends up
			// in the result.
			rv.CopyFrom(ParseXML(rootNode));
		} catch (Exception ex) {
			String message = ((ex != null) && (ex.getMessage() != null)) ? ex.getMessage() : "null";
			rv.ErrorMsg = "ERROR in " + PSAServerMapResponse.class.getSimpleName() + "::ParseXMLString() -- " + message;
		}

		return rv;
	}

	// Keeps the parser from resolving external entities; parsers lacking these features are left as they are
	private static void DisableExternalEntities(DocumentBuilderFactory dbFactory) {
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ex) { }
		// This call sits outside the try, so it still runs when either setFeature call above
		// throws.
		dbFactory.setExpandEntityReferences(false);
	}

	/**
	 * Returns null for a null element. Every section is optional, and a missing one keeps its
	 * default.
	 */
	public static PSAServerMapResponse ParseXML(Element src) {
		if (src == null) return null;
		PSAServerMapResponse rv = new PSAServerMapResponse();
		Pair<Boolean, Versioning> vVal = new Pair<Boolean, Versioning>();
		Element[] nodeList = null;
		Element cNode = null;

		nodeList = StringOperations.SelectNodes(src, "Request");
		cNode = ((nodeList == null) || (nodeList.length == 0)) ? null : nodeList[0]; 
		if (cNode != null) {
			rv.Request.CopyFrom(PSAServerMapRequest.ParseXML(cNode));
		}

		nodeList = StringOperations.SelectNodes(src, "ServerMap");
		if (nodeList != null) {
			for (int i = 0; i < nodeList.length; i++) {
				PSAServerMap cServerMap = PSAServerMap.ParseXML(nodeList[i]);
				// Maps are keyed by Connection.ID and the first one read with a given ID wins;
				// later duplicates are dropped.
				if ((cServerMap != null) && !rv.ServerMap.Items.containsKey(cServerMap.Connection.ID)) {
					rv.ServerMap.Items.put(cServerMap.Connection.ID, cServerMap);
				}
			}
		}

		nodeList = StringOperations.SelectNodes(src, "HubVersion");
		cNode = ((nodeList == null) || (nodeList.length == 0)) ? null : nodeList[0]; 
		if (cNode != null) {
			// A version string that fails validation leaves HubVersion at its default.
			vVal = Validation.ValidateVersionString(cNode.getTextContent().trim());
			if (vVal.Obj1) {
				rv.HubVersion = vVal.Obj2;
			}
		}

		nodeList = StringOperations.SelectNodes(src, "ErrorMsg");
		cNode = ((nodeList == null) || (nodeList.length == 0)) ? null : nodeList[0]; 
		if (cNode != null) {
			rv.ErrorMsg = cNode.getTextContent().trim(); 
		}

		return rv;
	}

}
