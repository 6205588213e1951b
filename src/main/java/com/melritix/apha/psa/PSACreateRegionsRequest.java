/*
 * Holds the inputs for a region-creation call: a session code, client address and path, regions
 * keyed by integer ID, and live groups keyed by their Region string. The object moves between
 * memory, JSON, XML strings and XML files. WriteToFile serializes through ToXMLString with the
 * class-named root element. ReadFromFile and ParseXMLString find that root by the class's simple
 * name and pass it to ParseXML, which fills a fresh instance. XML output sorts both maps by key,
 * so the result does not depend on map iteration order. When parsing, a duplicate region ID keeps
 * the first region, while a duplicate live-group key keeps the last.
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

public class PSACreateRegionsRequest {

	public static String   DefaultServiceName = "CreateRegions";
	public static int DefaultBasePort = 6317;

	
	public String SessionCode = "";
	public String ClientAddress = "";
	public String Path = "";
	public PSARegionInfoCollection Regions = new PSARegionInfoCollection();
	public PSARegionTargetsCollection LiveGroups = new PSARegionTargetsCollection();
	
	public PSACreateRegionsRequest() {} 
	public PSACreateRegionsRequest(PSACreateRegionsRequest src) { CopyFrom(src); }
	/**
	 * Clearing first means a null source yields an empty request rather than a mix of old and
	 * copied values.
	 */
	public void CopyFrom(PSACreateRegionsRequest src) {
		Clear();
		
		if(src != null) {
			this.SessionCode =  src.SessionCode;
			this.ClientAddress = src.ClientAddress;
			this.Path = src.Path;
			this.Regions.CopyFrom(src.Regions);
			this.LiveGroups.CopyFrom(src.LiveGroups);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
		// The chained assignment resets all three strings to empty before both collections are
		// emptied.
		this.SessionCode = this.ClientAddress = this.Path = "";
		this.Regions.Clear();
		this.LiveGroups.Clear();
	}
	
	/**
	 * Every field is always written here, including an empty ClientAddress, whereas the XML form
	 * drops it.
	 */
	public String ToJSONString() {
		String s1 = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"";
		String s2 = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"";
		String s3 = ",\"Path\":\"" + StringEscapeUtils.escapeJson(this.Path) + "\"";
		String s4 = ",\"Regions\":" + this.Regions.ToJSONString();
		String s5 = ",\"LiveGroups\":" + this.LiveGroups.ToJSONString();
		
		return "{" + s1 + s2 + s3 + s4 + s5 + "}";
	}
	
	public String ToXMLString() { return ToXMLString(true, false, ""); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
		
		String childIndent = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
	
		// No XML declaration is written here; with includeHeader false, only the indented child
		// elements are produced.
		if(includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
			
		sb.append("\n" + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		// When ClientAddress is omitted, ParseXML leaves it as an empty string, so a round trip
		// still preserves the value.
		if(this.ClientAddress.length() > 0) { sb.append("\n" + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>"); }
		sb.append("\n" + childIndent + "<Path>" + StringEscapeUtils.escapeXml10(this.Path) + "</Path>"); 
		
		// Regions
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Regions.Items.keySet());
		// Sorting the IDs makes the output order deterministic; for example, regions with IDs 7, 2
		// and 5 are written as 2, 5, 7.
		Collections.sort(sList);

		for(int id : sList) {
			// Each region goes inside its own Region element, the name ParseXML searches for when
			// reading the regions back.
			sb.append("\n" + childIndent + "<Region>" + this.Regions.Items.get(id).ToXMLString(false, childIndent) + "\n" + childIndent + "</Region>"); 
		}
		
		// LiveGroups
		ArrayList<String> kList = new ArrayList<String>(this.LiveGroups.Items.keySet());
		// Live groups are written one LiveGroups element per entry, ordered by key string; keys
		// "west" and "east" come out as east, then west.
		Collections.sort(kList);
		for(String name : kList) {
			sb.append("\n" + childIndent + "<LiveGroups>" + this.LiveGroups.Items.get(name).ToXMLString(true, false, childIndent) + "\n" + childIndent + "</LiveGroups>");
		}
		
		if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		
		return sb.toString();
	}
	
	public static Boolean WriteToFile(String filename, PSACreateRegionsRequest src) { return WriteToFile(filename, src, null); }
	/**
	 * Returns false for a null source or when opening the file throws. PrintWriter creates the
	 * file or truncates an existing one, and println adds a trailing newline after the XML.
	 */
	public static Boolean WriteToFile(String filename, PSACreateRegionsRequest src, Logger log) { 
		Boolean rv = false;
	
		if(src == null) { rv = false; }
		else {
			
			String data = src.ToXMLString();
			PrintWriter w = null;
			
			try {
				w = new PrintWriter(filename);
				w.println(data);
				rv = true;
			}
			catch(Exception e) {
				String eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
				if(log != null) { log.Print("ERROR in " + PSACreateRegionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
				rv = false;
			}
			finally {
				// Closing in finally releases the file even after an exception, and closing also
				// flushes the buffered XML to disk.
				if(w != null) {
					try { w.close(); }
					catch (Exception ignored) {} 
				}
			}
		}
		
		return rv;
	}
	
	
	public static PSACreateRegionsRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
	/**
	 * A file without the root element does not throw. ParseXML(null) then returns null, so the
	 * caller gets null with no log message.
	 */
	public static PSACreateRegionsRequest ReadFromFile(String filename, Logger log) {
		
		try {
			File xmlFile = new File(filename);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        // The features are set before the builder is created, because a builder takes the
	        // factory's settings at the moment of creation.
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        
	        Document xDoc = db.parse(xmlFile);
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSACreateRegionsRequest.class.getSimpleName());
	        Element rootNode = null;
	        
	        if(rootNodeList != null && rootNodeList.getLength() != 0) {
				rootNode = (Element)rootNodeList.item(0);
			}
						
			PSACreateRegionsRequest rv = ParseXML(rootNode);
			
			return rv;
		}
		catch (Exception e) {
			String eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null) {	log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
			
			try { return null; } 
			catch (Exception i) { return null; }
		}
	}
	
	/**
	 * No logger is accepted, so every failure, including a null string, silently becomes null.
	 */
	public static PSACreateRegionsRequest ParseXMLString(String src) {
		
		PSACreateRegionsRequest rv = null;
		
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
			
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACreateRegionsRequest.class.getSimpleName());
			Element rootNode = null;
			
			if(rootNodeList != null && rootNodeList.getLength() != 0) {
				rootNode = (Element)rootNodeList.item(0);
			}
			
			// Throwing here sends control to the catch, so a missing root gives null rather than
			// an empty request.
			if(rootNode == null) { throw new Exception("root node '" + PSACreateRegionsRequest.class.getSimpleName() + "' could not be found"); }
			
			rv = ParseXML(rootNode);			
		}
		catch (Exception e) { rv = null; }
		
		return rv;
	}
	
	public static PSACreateRegionsRequest ParseXML(Element src) {
	
		if(src == null) { return null; }
		
		PSACreateRegionsRequest rv = new PSACreateRegionsRequest();
		
		Element[] cNodeList = null;
		Element cNode = null;
		
		// For each scalar field, only the first element returned is used, and its text is trimmed.
		cNodeList = StringOperations.SelectNodes(src, "SessionCode");
		cNode = (cNodeList != null && cNodeList.length != 0) ? cNodeList[0] : null;
		if(cNode != null) { rv.SessionCode = cNode.getTextContent().trim(); }
		
		cNodeList = StringOperations.SelectNodes(src, "ClientAddress");
		cNode = (cNodeList != null && cNodeList.length != 0) ? cNodeList[0] : null;
		if(cNode != null) { rv.ClientAddress = cNode.getTextContent().trim(); }
		
		cNodeList = StringOperations.SelectNodes(src, "Path");
		cNode = (cNodeList != null && cNodeList.length != 0) ? cNodeList[0] : null;
		if(cNode != null) { rv.Path = cNode.getTextContent().trim(); }
		
		// Regions
		cNodeList = StringOperations.SelectNodes(src, "Region");
		if(cNodeList != null) {
			for(int i = 0; i < cNodeList.length; i++) {
				
				PSARegionInfo cRegion = PSARegionInfo.ParseXML(cNodeList[i]);
				
				// A region that fails to parse is skipped. Of two Region elements with ID 3, only
				// the first is stored, and later ones are ignored.
				if(cRegion != null && !rv.Regions.Items.containsKey(cRegion.ID)) {
					rv.Regions.Items.put(cRegion.ID, cRegion);
				}
			}
		}
		
		// Live Groups
		cNodeList = StringOperations.SelectNodes(src, "LiveGroups");
		if(cNodeList != null) {
			for(int i = 0; i < cNodeList.length; i++) {
				
				PSARegionTargets nRegion = PSARegionTargets.ParseXML(cNodeList[i]);
				
				if(nRegion != null) {
					// put replaces any earlier entry with the same Region key, so the last
					// matching LiveGroups element wins.
					rv.LiveGroups.Items.put(nRegion.Region, nRegion);
				}
			}
		}
		
		return rv;
	}
	
	
}
