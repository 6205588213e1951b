/*
 * Carries a session code, an optional client address and a collection of named regions for a phase
 * property log request, and converts it to JSON and XML and back. ToXMLString writes the regions
 * in sorted name order. ParseXML rebuilds the Regions map keyed by each region's RegionName and
 * keeps the first region for any repeated name. ReadFromFile and ParseXMLString both parse with
 * DOCTYPE declarations rejected, find the first element named after this class and pass it to
 * ParseXML. On failure they return null rather than a partly filled object.
 */
package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSACreatePhasePropertyLogRequest {
	/**
	 * These are public, static and not final, so assigning any of them changes the value seen by
	 * every user of the class.
	 */
	public static ByteOrder DefaultByteOrder = ByteOrder.LITTLE_ENDIAN;
	public static String DefaultCreateServiceName = "CreatePhasePropertyLog";
	public static String DefaultUpdateServiceName = "UpdatePhasePropertyLog";
	public static int DefaultBasePort = 6317;
	
	public String SessionCode;
	public String ClientAddress;
    /**
     * Items maps region name to region; serialization and parsing work on that map directly.
     */
    public PSAPhasePropertyLogRegionCollection Regions;
	
   
    // *******************************************************************************
    // Constructors
    // *******************************************************************************
    public PSACreatePhasePropertyLogRequest() {
    	Regions = new PSAPhasePropertyLogRegionCollection();
    	SessionCode = "";
    	ClientAddress = "";
    }
    
    public PSACreatePhasePropertyLogRequest(PSACreatePhasePropertyLogRequest src) {
    	this();
    	CopyFrom(src);
    }
    
    // *******************************************************************************
    // Methods
    // *******************************************************************************
    public void CopyFrom(PSACreatePhasePropertyLogRequest src) {
    	// Clearing first makes a null src produce an empty request and keeps earlier regions from
    	// surviving a copy.
    	Clear();
    	if (src != null) {
    		SessionCode = src.SessionCode;
    		ClientAddress = src.ClientAddress;
    		// Regions keeps its own collection instance and copies into it, so this request never
    		// shares the collection object with src.
    		Regions.CopyFrom(src.Regions);    		
    	}
    }
    
    public void Clear() {
    	Clear(true);
    }
    
    /**
     * The flag does not affect the result; all three fields are reset.
     */
    public void Clear(Boolean complete) {
    	SessionCode = "";
    	ClientAddress = "";
    	Regions.Clear();
    }
    
    public String ToJSONString() {
		// Both strings are always emitted, even when empty, whereas the XML form leaves out an
		// empty ClientAddress.
		String sessionCodeStr = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		String clientAddressStr = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		String regionsStr = ",\"Regions\":" + Regions.ToJSONString();
				
		return "{" + sessionCodeStr + clientAddressStr + regionsStr + "}";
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
	 * There is no pretty-print switch or XML declaration here: newlines and childIndent are always
	 * written, and includeHeader only controls the root element.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String childIndent = prefix + StringOperations.SkinnyIndentation;	
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");}
		
		//required elements
		sb.append("\n" + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		
		// An empty address is left out, and ParseXML leaves ClientAddress empty when the element
		// is absent, so the value comes back unchanged.
		if (ClientAddress.length() > 0) sb.append("\n" + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		
		//region nodes		
		ArrayList<String> sList = new ArrayList<String>(Regions.Items.keySet());
		// Sorting the keys makes the output order independent of the map's iteration order; for
		// example, keys B, A, C are written as A, B, C.
		Collections.sort(sList);
		for (String name : sList) {
			// Each region is rendered without its own header, so its fields sit directly inside
			// the Region element.
			sb.append("\n" + childIndent + "<Region>" + Regions.Items.get(name).ToXMLString(false, childIndent) + "\n" + childIndent + "</Region>");
		}
				
		
		
		if (includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
    }
    
 // *******************************************************************************
    // File I/O
    // *******************************************************************************
	public static Boolean WriteToFile(String filename, PSACreatePhasePropertyLogRequest src) {
		return WriteToFile(filename, src, null);
	}
	
	public static Boolean WriteToFile(String filename, PSACreatePhasePropertyLogRequest src, Logger log) {
		Boolean rv = true;
		if (src == null) rv = false;
		else {			
			String data = src.ToXMLString();
			PrintWriter out = null;
			try {
				out = new PrintWriter(filename);
				out.println(data);
				// PrintWriter does not throw on write errors, so checkError is polled and a
				// failure becomes an exception that the catch turns into false.
				if (out.checkError()) throw new Exception("error writing data to file");
			} catch (Exception e) {
				rv = false;
				String eMsg = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
				if (log != null) log.Print("ERROR in " + PSACreatePhasePropertyLogRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			} finally {
				// Closing in finally releases the file on both paths, and an exception from close
				// is ignored so it cannot change rv.
				try { if (out != null) out.close(); } catch (Exception e) {}
			}
		}
		return rv;
	}

	public static PSACreatePhasePropertyLogRequest ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}
	
	public static PSACreatePhasePropertyLogRequest ReadFromFile(String filename, Logger log) {
		PSACreatePhasePropertyLogRequest rv = null;
		try {			
			File xmlFile = new File(filename);
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        // reject DOCTYPE declarations to prevent external entity resolution
	        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document xDoc = dBuilder.parse(xmlFile);
	        
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSACreatePhasePropertyLogRequest.class.getSimpleName());	
	        Element rootNode = ((rootNodeList != null && rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null);
	        
	                
	        // A missing root gives ParseXML a null element, and ParseXML then returns null.
	        rv = ParseXML(rootNode);
		} catch (Exception e) {
			String msg = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			if (log != null) log.Print("ERROR loading input file: '" + filename + "' -- " + msg);
		}
		return rv; 
	}

	
	public static PSACreatePhasePropertyLogRequest ParseXMLString(String src) {
			
		PSACreatePhasePropertyLogRequest rv = null;
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        // reject DOCTYPE declarations to prevent external entity resolution
	        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document xDoc = dBuilder.parse(is);
	        
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSACreatePhasePropertyLogRequest.class.getSimpleName());	
	        Element rootNode = ((rootNodeList != null && rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null);
	        
	        // A missing root throws into the catch below, so the method returns null, the same as
	        // for a parse error or a null src.
	        if (rootNode == null) throw new Exception("rootnode '" + PSACreatePhasePropertyLogRequest.class.getSimpleName() + "' could not be found");	               
	      
	        rv = ParseXML(rootNode);
		} catch (Exception e) {
		}
		return rv;
	}
	
	
	public static PSACreatePhasePropertyLogRequest ParseXML(Element src) {
		PSACreatePhasePropertyLogRequest rv = null;
			
		if (src != null) {
			rv = new PSACreatePhasePropertyLogRequest();
			
			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = ((sessionCodeNodeList != null && sessionCodeNodeList.length != 0) ? sessionCodeNodeList[0] : null);
			if (sessionCodeNode != null) {
				rv.SessionCode = sessionCodeNode.getTextContent().trim();
			}
			
			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = ((clientAddressNodeList != null && clientAddressNodeList.length != 0) ? clientAddressNodeList[0] : null);
			if (clientAddressNode != null) {
				rv.ClientAddress = clientAddressNode.getTextContent().trim();
			}
			
			// Every matching Region element is parsed, and elements for which
			// PSAPhasePropertyLogRegion.ParseXML returns null are skipped.
			Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
			if (regionNodeList != null) {
				for (Element cRegionNode : regionNodeList) {
					PSAPhasePropertyLogRegion cRegion = PSAPhasePropertyLogRegion.ParseXML(cRegionNode);
					if (cRegion != null) {
						// A region whose name is already present is dropped, so the first
						// occurrence wins.
						if (!rv.Regions.Items.containsKey(cRegion.RegionName)) rv.Regions.Items.put(cRegion.RegionName, cRegion);
					}
				}
			}	
			
		}
		return rv;
	}
	

	   
    
}
