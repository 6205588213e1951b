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
 * Holds a session code, a client address and a set of connections keyed by ID. It is written as
 * JSON or XML and read back from XML.
 */
public class PSACUServerConnectionsRequest {
	public String SessionCode;
	public String ClientAddress;
	public PSAServerConnectionCollection Connections;
	
	// Default Service Names
	public static String DefaultCreateServiceName = "CreateServerConnections";
	public static String DefaultUpdateServiceName = "UpdateServerConnections";
	
	// Default Port
	public static int DefaultBasePort = 6711;
	
	// Constructors
	public PSACUServerConnectionsRequest() {
		SessionCode = "";
		ClientAddress = "";
		Connections = new PSAServerConnectionCollection();
	}
	/**
	 * Connections is allocated before CopyFrom because CopyFrom starts with Clear, which calls
	 * Connections.Clear(). A null source leaves both strings empty.
	 */
	public PSACUServerConnectionsRequest(PSACUServerConnectionsRequest src) {
		Connections = new PSAServerConnectionCollection();
		this.CopyFrom(src);
	}
	
	// Methods
	public void CopyFrom(PSACUServerConnectionsRequest src) {
		// Complete reset
		this.Clear();
		
		// Copy Info
		if (src != null) {
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			Connections.CopyFrom(src.Connections);
		}
	}
	
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(Boolean complete) {
		SessionCode = "";
		ClientAddress = "";
		Connections.Clear();
	}
	
	/**
	 * ClientAddress is always written here, even when empty, while the XML form leaves an empty
	 * one out.
	 */
	public String ToJSONString() {
		// Prepare result
		String rv;
		
		// Process Parameters
		String sSessionCode = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		String sClientAddress = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		String sConnections = ",\"Connections\":" + Connections.ToJSONString();
		
		// Build result
		rv = "{" + sSessionCode + sClientAddress + sConnections + "}";
		
		// Return result
		return rv;
	}
	public String ToXMLString() {
		return this.ToXMLString(true, false, "");
	}
	public String ToXMLString(Boolean includeHeader, Boolean consolidated) {
		return this.ToXMLString(includeHeader, consolidated, "");
	}
	public String ToXMLString(String prefix) {
		return this.ToXMLString(true, false, prefix);
	}
	/**
	 * Without the header the result starts with a newline and carries no XML declaration, so it
	 * can sit inside another element.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
		// Configure prefixes
		String p1 = prefix;
		String p2 = p1 + StringOperations.SkinnyIndentation;
		
		// Prepare result
		StringBuilder sb = new StringBuilder();
		
		// Block Header
		if (includeHeader) {
			sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
		}
		
		// Process Parameters
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		// An empty address is left out; ParseXML then keeps its default of "", so a round trip
		// gives back the same value.
		if (ClientAddress.length() > 0) {
			sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}

		// Process Connections
		ArrayList<Integer> sList =  new ArrayList<Integer>(Connections.Items.keySet());
		// IDs are sorted ascending so the output order does not depend on the map's iteration
		// order.
		Collections.sort(sList);
		for (int id : sList) {
			sb.append(Connections.Items.get(id).ToXMLString(true, p2));
		}
		
		// Block Footer
		if (includeHeader) {
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		
		// Return result
		return sb.toString();
	}
	
	public static Boolean WriteToFile(String filename, PSACUServerConnectionsRequest src) {
		return WriteToFile(filename, src, null);
	}
	/**
	 * Returns false when src is null or the file cannot be opened, and the error is logged only if
	 * log is given. A failure on close is ignored and the result stays true.
	 */
	public static Boolean WriteToFile(String filename, PSACUServerConnectionsRequest src, Logger log) {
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
				log.Print("ERROR in " + PSACUServerConnectionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			}
		}
		
		// Return result
		return rv;
	}
	public static PSACUServerConnectionsRequest ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}
	/**
	 * Returns null both when parsing fails and when no root element is found, since ParseXML(null)
	 * returns null. A document with a DOCTYPE fails to parse.
	 */
	public static PSACUServerConnectionsRequest ReadFromFile(String filename, Logger log) {
		// Prepare result
		PSACUServerConnectionsRequest rv;
		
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
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerConnectionsRequest.class.getSimpleName());
			// getElementsByTagName searches the whole document, so the first matching element in
			// document order is used, which need not be the document root.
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
	 * Unlike ReadFromFile, a missing root is raised as an exception so that it gets logged; the
	 * result is still null. The string becomes UTF-8 bytes, so non-ASCII text parses correctly
	 * when the XML declares UTF-8 or no encoding.
	 */
	public static PSACUServerConnectionsRequest ParseXMLString(String src, Logger log) {
		// Prepare result
		PSACUServerConnectionsRequest rv;
		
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
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerConnectionsRequest.class.getSimpleName());
			Element rootNode = (rootNodeList == null || rootNodeList.getLength() == 0 ? null : (Element)rootNodeList.item(0));
			
			// Verify root node
			if (rootNode == null) {
				throw new Exception("root node '" + PSACUServerConnectionsRequest.class.getSimpleName() + "' could not be found");
			}
			
			// Parse root node
			rv = ParseXML(rootNode);
		}
		catch (Exception e) {
			// Prepare error message
			String eMsg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
			
			// Report error
			if (log != null) {
				log.Print("ERROR loading input string: '" + src + "' -- " + eMsg);
			}
			
			// Reset result
			rv = null;
		}
		
		// Return result
		return rv;
	}
	/**
	 * Returns null for a null element. Any missing child keeps the constructor default, and text
	 * values are trimmed.
	 */
	public static PSACUServerConnectionsRequest ParseXML(Element src) {
		// Prepare result
		PSACUServerConnectionsRequest rv;
		
		// Verify source
		if (src == null) {
			// Reset result
			rv = null;
		}
		else {
			// Allocate new RS
			rv = new PSACUServerConnectionsRequest();
			
			// Prepare collection
			Element[] nList;
			
			// Find Node - SessionCode
			nList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = (nList == null || nList.length == 0 ? null : nList[0]);
			if (sessionCodeNode != null) {
				rv.SessionCode = sessionCodeNode.getTextContent().trim();
			}
			
			// Find Node - ClientAddress
			nList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = (nList == null || nList.length == 0 ? null : nList[0]);
			if (clientAddressNode != null) {
				rv.ClientAddress = clientAddressNode.getTextContent().trim();
			}
			
			// Find Nodes - Connections
			nList = StringOperations.SelectNodes(src, "Connection");
			if (nList != null) {
				for (int i = 0; i < nList.length; i++) {
					PSAServerConnection cConnection = PSAServerConnection.ParseXML(nList[i]);
					// When two Connection nodes share an ID, the first one parsed is kept and
					// later ones are dropped.
					if (cConnection != null && !rv.Connections.Items.containsKey(cConnection.ID)) {
						rv.Connections.Items.put(cConnection.ID, cConnection);
					}
				}
			}
		}
		
		// Return the result
		return rv;
	}
}
