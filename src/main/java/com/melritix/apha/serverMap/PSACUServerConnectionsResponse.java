package com.melritix.apha.serverMap;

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

/**
 * Result of a connection request: the request it answers, the connections that succeeded keyed by
 * ID, and an error message that is empty on success.
 */
public class PSACUServerConnectionsResponse {
	public PSACUServerConnectionsRequest Request;
	public PSAServerConnectionCollection Successful;
	public String ErrorMsg;
	
	// Constructors
	public PSACUServerConnectionsResponse() {
		Request = new PSACUServerConnectionsRequest();
		Successful = new PSAServerConnectionCollection();
		ErrorMsg = "";
	}
	/**
	 * Both members are allocated before CopyFrom, whose Clear call would otherwise dereference
	 * them.
	 */
	public PSACUServerConnectionsResponse(PSACUServerConnectionsResponse src) {
		Request = new PSACUServerConnectionsRequest();
		Successful = new PSAServerConnectionCollection();
		this.CopyFrom(src);
	}
	
	// Methods
	public void CopyFrom(PSACUServerConnectionsResponse src) {
		// Complete reset
		this.Clear();
		
		// Copy Info
		if (src != null) {
			// Copies into the existing Request object, so a null src.Request clears it instead of
			// leaving Request null.
			Request.CopyFrom(src.Request);
			Successful.CopyFrom(src.Successful);
			ErrorMsg = src.ErrorMsg;
		}
	}
	
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(Boolean complete) {
		Request.Clear();
		Successful.Clear();
		ErrorMsg = "";
	}
	
	/**
	 * ErrorMsg is written only when non-empty, so a successful response has no ErrorMsg key.
	 */
	public String ToJSONString() {
		// Prepare result
		StringBuilder sb = new StringBuilder();
		
		// Block Header
		sb.append("{");
		
		// Process Request
		sb.append("\"Request\":" + Request.ToJSONString());
		
		// Process Successful
		sb.append(",\"Successful\":" + Successful.ToJSONString());
		
		// Process Messages
		if (ErrorMsg.length() > 0) {
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		}
		
		// Block Footer
		sb.append("}");
		
		// Return result
		return sb.toString();
	}
	public String ToXMLString() {
		return this.ToXMLString(true, true, "");
	}
	public String ToXMLString(Boolean prettyPrint) {
		return this.ToXMLString(prettyPrint, true, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
		return this.ToXMLString(prettyPrint, includeHeader, "");
	}
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return this.ToXMLString(prettyPrint, true, prefix);
	}
	/**
	 * With prettyPrint false the prefix, indentation and newlines are all dropped, giving
	 * single-line output. The XML declaration is written only together with the block header.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		// Configure prefixes
		String p1 = (prettyPrint ? prefix : "");
		String p2 = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String h2 = (prettyPrint ? "\n" : "");
		
		// Prepare result
		StringBuilder sb = new StringBuilder();
		
		// Prepare attributes
		String attStr = GetAttributeString();
		// The leading space separates the attributes from the element name in the opening tag.
		if (attStr.length() > 0) {
			attStr = " " + attStr;
		}
		
		// Process headers
		if (includeHeader) {
			// Add XML Header
			sb.append(p1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + h2);
			
			// Add Block Header
			sb.append(p1 + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		
		// Process Request
		sb.append(h2 + p2 + "<Request>" + Request.ToXMLString(false, false, p2) + h2 + p2 + "</Request>");
		
		// Process Successful Connections
		ArrayList<Integer> sList =  new ArrayList<Integer>(Successful.Items.keySet());
		// Sorted so that connections appear in ascending ID order whatever the map's iteration
		// order.
		Collections.sort(sList);
		for (int id : sList) {
			sb.append(h2 + Successful.Items.get(id).ToXMLString(prettyPrint, p2));
		}
		
		// Process Messages
		if (ErrorMsg.length() > 0) {
			// Left out when empty; ParseXML then keeps the default "", so a round trip gives back
			// the same value.
			sb.append(h2 + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		}
		
		// Add Block Footer
		if (includeHeader) {
			sb.append(h2 + p1 + "</" + this.getClass().getSimpleName() + ">");
		}
		
		// Return result
		return sb.toString();
	}
	/**
	 * Declares the schema-instance namespace and names PSAServerMap.xsd as the schema for elements
	 * without a namespace.
	 */
	public String GetAttributeString() {
		// Prepare result
		StringBuilder sb = new StringBuilder();
		
		// Default schema instance
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		
		// Set schema location
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
		
		// Return result
		return sb.toString();
	}
	
	public static Boolean WriteToFile(String filename, PSACUServerConnectionsResponse src) {
		return WriteToFile(filename, src, null);
	}
	/**
	 * Writes the pretty-printed form with the XML declaration. Returns false for a null src or
	 * when the file cannot be opened, and logs only if log is given.
	 */
	public static Boolean WriteToFile(String filename, PSACUServerConnectionsResponse src, Logger log) {
		// Prepare result
		Boolean rv = false;
		
		// Verify source
		if (src == null) {
			// Nothing to do
			return rv;
		}
		
		// Prepare data
		String data = src.ToXMLString();
		
		// Try - Write data to file
		try {
			// Open writer
			PrintWriter writer = new PrintWriter(filename);
			
			// Print data
			writer.println(data);
			
			// Set return value
			rv = true;
			
			// Try - Close writer
			try {
				writer.close();
			}
			catch (Exception ce) {
				// Suppress closure failure
			}
		}
		catch (Exception e) {
			// Prepare error
			String eMsg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
			
			// Report exception
			if (log != null) {
				log.Print("ERROR in " + PSACUServerConnectionsResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			}
		}
		
		// Return result
		return rv;
	}
	public static PSACUServerConnectionsResponse ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}
	/**
	 * Returns null on any failure or when the root element is missing; the logger is optional.
	 */
	public static PSACUServerConnectionsResponse ReadFromFile(String filename, Logger log) {
		// Prepare result
		PSACUServerConnectionsResponse rv;
		
		// Try - Open source file
		try {
			// Create file
			File xmlFile = new File(filename);
			
			// Initialize builders
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Reject DTDs to block external entities
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			// Load XML document
			Document xDoc = docBuilder.parse(xmlFile);
			
			// Collect root node
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerConnectionsResponse.class.getSimpleName());
			Element rootNode = (rootNodeList == null || rootNodeList.getLength() == 0 ? null : (Element)rootNodeList.item(0));
			
			// Parse root node
			rv = ParseXML(rootNode);
		}
		catch (Exception e) {
			// Prepare error message
			String eMsg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
			
			// Report error
			if (log != null) {
				log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
			}
			
			// Reset result
			rv = null;
		}
	
		// Return result
		return rv;
	}

	/**
	 * Never returns null. Failures, including a null src or a missing root, are reported through
	 * ErrorMsg on an otherwise empty response and are not logged.
	 */
	public static PSACUServerConnectionsResponse ParseXMLString(String src) {
		// Prepare result
		PSACUServerConnectionsResponse rv = new PSACUServerConnectionsResponse();
		
		// Try - Parse parameter string
		try {
			// Prepare byte array input stream
			ByteArrayInputStream sin = new ByteArrayInputStream(src.getBytes("UTF-8"));
			
			// Initialize builders
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Reject DTDs to block external entities
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			// Load string
			Document xDoc = docBuilder.parse(sin);
			
			// Collect root node
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerConnectionsResponse.class.getSimpleName());
			Element rootNode = (rootNodeList == null || rootNodeList.getLength() == 0 ? null : (Element)rootNodeList.item(0));
			
			// Verify root node
			if (rootNode == null) {
				throw new Exception("root node '" + PSACUServerConnectionsResponse.class.getSimpleName() + "' could not be found");
			}
			
			// Parse root node
			rv.CopyFrom(ParseXML(rootNode));
		}
		catch (Exception e) {
			// Prepare error message
			String eMsg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
			
			// Report error
			rv.ErrorMsg = "ERROR in " + PSACUServerConnectionsResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		
		// Return result
		return rv;
	}
	public static PSACUServerConnectionsResponse ParseXML(Element src) {
		// Prepare result
		PSACUServerConnectionsResponse rv;
		
		// Verify source
		if (src == null) {
			// Reset result
			rv = null;
		}
		else {
			// Allocate new RS
			rv = new PSACUServerConnectionsResponse();
			
			// Prepare collection
			Element[] nList;
			
			// Find Node - Request
			nList = StringOperations.SelectNodes(src, "Request");
			Element rsRequestNode = (nList == null || nList.length == 0 ? null : nList[0]);
			if (rsRequestNode != null) {
				rv.Request.CopyFrom(PSACUServerConnectionsRequest.ParseXML(rsRequestNode));
			}
			
			// Find Nodes - Successful Connections
			nList = StringOperations.SelectNodes(src, "Connection");
			if (nList != null) {
				for (int i = 0; i < nList.length; i++) {
					PSAServerConnection nConnection = PSAServerConnection.ParseXML(nList[i]);
					if (nConnection != null) {
						// put overwrites, so for a repeated ID the last Connection wins, while the
						// request parser keeps the first.
						rv.Successful.Items.put(nConnection.ID, nConnection);
					}
				}
			}
			
			// Find Node - ErrorMsg
			nList = StringOperations.SelectNodes(src, "ErrorMsg");
			Element rsErrorMsgNode = (nList == null || nList.length == 0 ? null : nList[0]);
			if (rsErrorMsgNode != null) {
				// Trimmed, so whitespace around the message from pretty-printed XML is dropped.
				rv.ErrorMsg = rsErrorMsgNode.getTextContent().trim();
			}
		}
		
		// Return the result
		return rv;
	}
}
