/*
 * Holds a request carrying region definitions and live group targets for a session. Regions maps
 * integer IDs to PSARegionInfo, and LiveGroups maps region names to PSARegionTargets. Instances
 * are built empty, by copy, or from XML, where ReadFromFile and ParseXMLString find the root
 * element by the class's simple name and pass it to ParseXML. ToXMLString puts each region and
 * each live group in its own wrapper element, so ParseXML can read them back one element at a
 * time. WriteToFile saves that XML with its root.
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

public class PSAUpdateRegionsRequest {
	public static String DefaultServiceName = "UpdateRegions";
	public static int DefaultBasePort = 6317;
	public String SessionCode = "";
	public String ClientAddress = "";
	public PSARegionInfoCollection Regions = new PSARegionInfoCollection();
	public PSARegionTargetsCollection LiveGroups = new PSARegionTargetsCollection();
	
	public PSAUpdateRegionsRequest(){
	}
	public PSAUpdateRegionsRequest(PSAUpdateRegionsRequest src){
		CopyFrom(src);
	}
	
	/**
	 * Clear runs first, so copying from null empties this request.
	 */
	public void CopyFrom(PSAUpdateRegionsRequest src){
		Clear();
		if(src != null){
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			Regions.CopyFrom(src.Regions);
			LiveGroups.CopyFrom(src.LiveGroups);
		}
	}
	public void Clear(){
		Clear(true);
	}
	public void Clear(Boolean complete){
		SessionCode = "";
		ClientAddress = "";
		Regions.Clear();
		LiveGroups.Clear();
	}
	
	/**
	 * Both strings are always emitted, escaped for JSON, and the two collections are spliced in as
	 * their own ToJSONString output.
	 */
	public String ToJSONString(){
		String s = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		String s1 = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		String s2 = ",\"Regions\":" + Regions.ToJSONString();
		String s3 = ",\"LiveGroups\":" + LiveGroups.ToJSONString();
		return "{" + s + s1 + s2 + s3 + "}";
	}
	
	public String ToXMLString(){
		return ToXMLString(true, false, "");
	}
	public String ToXMLString(Boolean includeHeader, Boolean consolidated){
		return ToXMLString(includeHeader, consolidated, "");
	}
	public String ToXMLString(String prefix){
		return ToXMLString(true, false, prefix);
	}
	/**
	 * With includeHeader false there is no root element and the text starts with a newline, so the
	 * result cannot be read by ReadFromFile or ParseXMLString. ClientAddress is left out when
	 * empty, and parsing then keeps the empty default.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix){
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if(includeHeader){sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");}
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		if(ClientAddress.length() > 0){
			sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}
		// Region IDs are sorted as Integers, so IDs 10, 2 and 7 print as 2, 7, 10 rather than in
		// text order. Each region goes in its own <Region> wrapper that encloses the region's own
		// output.
		ArrayList<Integer> sList = new ArrayList<Integer>(Regions.Items.keySet());
		Collections.sort(sList);
		for(int id : sList){
			sb.append("\n" + p2 + "<Region>" + Regions.Items.get(id).ToXMLString(false, p2) + "\n" + p2 + "</Region>");
		}
		// Each live group gets a separate <LiveGroups> element rather than one shared list
		// element, which lets ParseXML treat every LiveGroups element as exactly one
		// PSARegionTargets. Names sort by char code.
		ArrayList<String> kList = new ArrayList<String>(LiveGroups.Items.keySet());
		Collections.sort(kList);
		for(String name : kList){
			sb.append("\n" + p2 + "<LiveGroups>" + LiveGroups.Items.get(name).ToXMLString(true, false, p2) + "\n" + p2 + "</LiveGroups>");
		}
		if(includeHeader){sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	public static Boolean WriteToFile(String filename, PSAUpdateRegionsRequest src){
		return WriteToFile(filename, src, null);
	}
	/**
	 * A null src returns false without a log line. Otherwise the full XML with root is written,
	 * replacing any existing file. A failure to open the file is logged when log is given and
	 * returns false.
	 */
	public static Boolean WriteToFile(String filename, PSAUpdateRegionsRequest src, Logger log){
		Boolean rv = true;
		if(src == null){rv = false;}
		else{
			String data = src.ToXMLString();
			PrintWriter outFile = null;
			try{
				outFile = new PrintWriter(filename);
				outFile.println(data);
			}
			catch(Exception ex){
				String eMsg = (ex != null && ex.getMessage() != null) ? ex.getMessage() : "null";
				if(log != null){log.Print("ERROR in " + PSAUpdateRegionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);}
				rv = false;
			}
			finally{
				// Closing in finally frees the file even after an error; a failure while closing
				// is ignored.
				if(outFile != null){try{outFile.close();}catch(Exception ex1){}}
			}
		}
		return rv;
	}
	
	public static PSAUpdateRegionsRequest ReadFromFile(String filename){
		return ReadFromFile(filename, null);
	}
	/**
	 * The first matching element anywhere in the document serves as root. A missing root makes
	 * ParseXML return null, so the method returns null without logging. Parse and I/O errors are
	 * logged when log is given and also give null.
	 */
	public static PSAUpdateRegionsRequest ReadFromFile(String filename, Logger log){
		PSAUpdateRegionsRequest rv;
		Element rootNode;
		try {
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateRegionsRequest.class.getSimpleName());
			rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));
			rv = ParseXML(rootNode);
		} catch (Exception ex) {
			String eMsg = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();
			if(log != null){log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);}
			rv = null;
		}
		return rv;
	}
	
	/**
	 * Any failure, including a null src, a parse error or the missing root thrown below, lands in
	 * the empty catch and yields null with nothing logged. The string is encoded as UTF-8 before
	 * parsing.
	 */
	public static PSAUpdateRegionsRequest ParseXMLString(String src){
		PSAUpdateRegionsRequest rv = null;
		try{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(stream);
			Element rootNode;
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateRegionsRequest.class.getSimpleName());
			rootNode = null;
			if(rootNodeList != null && rootNodeList.getLength() != 0){rootNode = (Element)rootNodeList.item(0);}
			if(rootNode == null){throw new Exception("root node '" + PSAUpdateRegionsRequest.class.getSimpleName() + "' could not be found");}
			rv = ParseXML(rootNode);
		}
		catch(Exception ex){}
		return rv;
	}
	
	/**
	 * Returns null only for a null element. Text values come from the first matching element and
	 * are trimmed; missing ones keep their empty defaults.
	 */
	public static PSAUpdateRegionsRequest ParseXML(Element src){
		PSAUpdateRegionsRequest rv;
		if(src == null){rv = null;}
		else{
			rv = new PSAUpdateRegionsRequest();
			Element sessionCodeNode;
			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			sessionCodeNode = ((sessionCodeNodeList == null || sessionCodeNodeList.length == 0) ? null : sessionCodeNodeList[0]);
			if(sessionCodeNode != null){rv.SessionCode = sessionCodeNode.getTextContent().trim();}
			Element clientAddressNode;
			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			clientAddressNode = ((clientAddressNodeList == null || clientAddressNodeList.length == 0) ? null : clientAddressNodeList[0]);
			if(clientAddressNode != null){rv.ClientAddress = clientAddressNode.getTextContent().trim();}
			Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
			if(regionNodeList != null){
				for(int i = 0; i < regionNodeList.length; i++){
					PSARegionInfo cRegion = PSARegionInfo.ParseXML(regionNodeList[i]);
					// The first region with a given ID wins: if two Region elements both carry ID
					// 5, the second is skipped. Regions whose parse returns null are dropped.
					if(cRegion != null && !rv.Regions.Items.containsKey(cRegion.ID)){
						rv.Regions.Items.put(cRegion.ID, cRegion);
					}
				}
			}
			Element[] liveGroupsNodeList = StringOperations.SelectNodes(src, "LiveGroups");
			if(liveGroupsNodeList != null){
				for(int i = 0; i < liveGroupsNodeList.length; i++){
					// Unlike Regions, a later live group with the same Region name overwrites the
					// earlier one in the map.
					PSARegionTargets nRegion = PSARegionTargets.ParseXML(liveGroupsNodeList[i]);
					if(nRegion != null){
						rv.LiveGroups.Items.put(nRegion.Region, nRegion);
					}
				}
			}
			
		}
		return rv;
	}
}
