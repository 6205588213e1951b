/*
 * Holds a session code, a region and a collection of intersection info entries keyed by SCNr, and
 * converts them to JSON, XML text and XML files and back. ParseXMLString and ReadFromFile find the
 * first element named after this class and pass it to ParseXML, which reads the two text fields
 * and adds each parsed PSAIntersectionInfo child to the collection. Unlike the response class,
 * both read paths return null on failure, and ParseXMLString keeps no error message. XML output
 * lists intersections in ascending key order.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAMoveIntersectionRequest {
	public static String DefaultServiceName = "MoveIntersections";
	public static int DefaultBasePort = 6317;
	
	public String SessionCode;
	public String Region;
	/**
	 * Items is keyed by each entry's SCNr, as ParseXML fills it.
	 */
	public PSAIntersectionInfoCollection Intersections;
	
	public PSAMoveIntersectionRequest() {
		SessionCode = "";
		Region = "";
		Intersections = new PSAIntersectionInfoCollection();
	}
	public PSAMoveIntersectionRequest(PSAMoveIntersectionRequest src) {
		this();
		CopyFrom(src);
	}
	/**
	 * Clear runs first, so copying from null leaves empty strings and an empty collection.
	 */
	public void CopyFrom(PSAMoveIntersectionRequest src) {
		Clear();
		if (src != null) {
			SessionCode = src.SessionCode;
			Region = src.Region;
			Intersections.CopyFrom(src.Intersections);
		}
	}
	public void Clear() {
		Clear(true);
	}
	/**
	 * Both strings go back to empty and the collection is emptied, the same way for either value
	 * of the flag.
	 */
	public void Clear(Boolean complete) {
		SessionCode = "";
		Region = "";
		Intersections.Clear();
	}	
	
	/**
	 * The strings are escaped with escapeJson, and the collection writes its own JSON array or
	 * object.
	 */
	public String ToJSONString() {
		String s = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		String s1 = ",\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
		String s2 = ",\"Intersections\":" + Intersections.ToJSONString();
		return "{" + s + s1 + s2 + "}";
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
	 * includeHeader controls this class's root tags and is also handed to each intersection's
	 * ToXMLString, so nested output follows the same setting.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader)
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");	
		sb.append("\n" + childPrefix + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
		// Map keys are copied and sorted so the output order does not depend on the map. For
		// example, keys 12, 3 and 7 are written as 3, 7, 12.
		ArrayList<Integer> sList = new ArrayList<Integer>(Intersections.Items.keySet());
		Collections.sort(sList);
		for (int scnr : sList)
			sb.append(Intersections.Items.get(scnr).ToXMLString(includeHeader, childPrefix));
		if (includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();		
	}

	public static Boolean WriteToFile(String filename, PSAMoveIntersectionRequest src) {
		return WriteToFile(filename, src, null);
	}
	/**
	 * Returns false for a null src or any exception. A failure is logged only when log is given,
	 * and the writer is closed in finally.
	 */
	public static Boolean WriteToFile(String filename, PSAMoveIntersectionRequest src, Logger log) {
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
					log.Print("ERROR in " + PSAMoveIntersectionRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
				rv = false;
			} finally {
				if (writer != null) {
					try {writer.close();}
					catch (Exception ignore) {}
				}
			}
		}
		return rv;
	}
	
	public static PSAMoveIntersectionRequest ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}
	/**
	 * Returns null on any read or parse error, or when no element with this class's simple name
	 * exists, since ParseXML(null) returns null.
	 */
	public static PSAMoveIntersectionRequest ReadFromFile(String filename, Logger log) {
		PSAMoveIntersectionRequest rv = null;
		try {
			File xmlFile = new File(filename);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(xmlFile);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAMoveIntersectionRequest.class.getSimpleName());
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
	 * Returns null for a null src (getBytes throws inside the try), for invalid XML, or for a
	 * missing root element. The exception is discarded, so callers cannot tell these cases apart.
	 */
	public static PSAMoveIntersectionRequest ParseXMLString(String src) {
		PSAMoveIntersectionRequest rv = null;
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(is);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAMoveIntersectionRequest.class.getSimpleName());
			Element rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));
			if (rootNode == null)
				throw new Exception("root node '" + PSAMoveIntersectionRequest.class.getSimpleName() + "' could not be found");
			rv = ParseXML(rootNode);
		} catch (Exception err) {}
		return rv;
	}
	/**
	 * Missing SessionCode or Region elements leave the field empty. Text is trimmed, and no logger
	 * is passed to the intersection parser.
	 */
	public static PSAMoveIntersectionRequest ParseXML(Element src) {
		PSAMoveIntersectionRequest rv = null;
		PSAIntersectionInfo nIntersection;
		Element[] sessionCodeNodeList;
		Element sessionCodeNode;
		Element[] regionNodeList;
		Element regionNode;
		Element[] intersectionNodeList;
		if (src != null) {
			rv = new PSAMoveIntersectionRequest();
			sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			sessionCodeNode = ((sessionCodeNodeList == null || sessionCodeNodeList.length == 0) ? null : sessionCodeNodeList[0]);
			if (sessionCodeNode != null)
				rv.SessionCode = sessionCodeNode.getTextContent().trim();
			regionNodeList = StringOperations.SelectNodes(src, "Region");
			regionNode = ((regionNodeList == null || regionNodeList.length == 0) ? null : regionNodeList[0]);
			if (regionNode != null)
				rv.Region = regionNode.getTextContent().trim();
			intersectionNodeList = StringOperations.SelectNodes(src, "PSAIntersectionInfo");
			if (intersectionNodeList != null) {
				for (int i = 0; i < intersectionNodeList.length; i++) {
					nIntersection = PSAIntersectionInfo.ParseXML(intersectionNodeList[i]);
					// put replaces any earlier entry with the same SCNr, so for duplicate numbers
					// the last element in document order wins.
					if (nIntersection != null)
						rv.Intersections.Items.put(nIntersection.SCNr, nIntersection);
				}
			}
		}
		return rv;
	}
}
