/*
 * Holds a request that sorts intersection regions into three groups, FixedTime, Actuated and
 * FreeRunning, plus a session code and client address. Each group is a PSARegionTargetsCollection
 * keyed by region name. Instances are built empty, by copy, or from XML: ReadFromFile and
 * ParseXMLString both find the root element and hand it to ParseXML, which fills the three groups
 * from PSARegionTargets children. Output goes the other way through ToJSONString or ToXMLString.
 * WriteToFile saves the XML form with its root element, so ReadFromFile can load it back.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAUpdateIntersectionTypeRequest {
	public static int DefaultBasePort = 6317;
	public static int DefaultEmulatorPort = 6789;
	public static String DefaultTopologySuffix = "_Topo";
	public static String DefaultRelaySuffix = "_Relay";
	public static String DefaultEmulatorMonitorSuffix = "_EmuMonitor";
	public static String DefaultServiceName = "UpdateIntersectionType";
	/**
	 * SessionCode and ClientAddress start as empty strings rather than null, and ToXMLString calls
	 * ClientAddress.length(), so neither may be set to null before serializing.
	 */
	public String SessionCode = "";
	public String ClientAddress = "";
	/**
	 * The shown methods fill and empty these three collections in place rather than replacing
	 * them, so a reference to one taken from an instance stays tied to that instance.
	 */
	public PSARegionTargetsCollection FixedTime = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection Actuated = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection FreeRunning = new PSARegionTargetsCollection();
	
	public PSAUpdateIntersectionTypeRequest(){}
	public PSAUpdateIntersectionTypeRequest(PSAUpdateIntersectionTypeRequest src){
		CopyFrom(src);
	}
	/**
	 * Clear runs first, so a null src leaves this request empty rather than keeping its earlier
	 * values.
	 */
	public void CopyFrom(PSAUpdateIntersectionTypeRequest src){
		Clear();
		if(src != null){
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			FixedTime.CopyFrom(src.FixedTime);
			Actuated.CopyFrom(src.Actuated);
			FreeRunning.CopyFrom(src.FreeRunning);
		}
	}
	public void Clear(){
		Clear(true);
	}
	public void Clear(Boolean complete){
		SessionCode = "";
		ClientAddress = "";
		FixedTime.Clear();
		Actuated.Clear();
		FreeRunning.Clear();
	}
	/**
	 * Builds one JSON object by hand. Both strings are escaped with escapeJson and always written,
	 * even when empty, while each group is spliced in as whatever its collection's ToJSONString
	 * returns.
	 */
	public String ToJSONString(){
		String s = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		String s1 = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		String s2 = ",\"FixedTime\":" + FixedTime.ToJSONString();
		String s3 = ",\"Actuated\":" + Actuated.ToJSONString();
		String s4 = ",\"FreeRunning\":" + FreeRunning.ToJSONString();
		return "{" + s + s1 + s2 + s3 + s4 + "}";
	}
	
	public String ToXMLString(){
		return ToXMLString(true, "");
	}
	public String ToXMLString(Boolean includeHeader){
		return ToXMLString(includeHeader, "");
	}
	public String ToXMLString(String prefix){
		return ToXMLString(true, prefix);
	}
	/**
	 * With includeHeader false the result has no root element and begins with a newline, so it
	 * suits embedding inside another element. Only output with the header carries the
	 * PSAUpdateIntersectionTypeRequest tag that ReadFromFile and ParseXMLString look for.
	 * SessionCode is always written, but ClientAddress only when non-empty; parsing that back
	 * leaves the empty default.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix){
		String p2 = prefix + StringOperations.SkinnyIndentation;
		String p3 = p2 + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if(includeHeader){sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");}
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		if(ClientAddress.length() > 0){
			sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}
		sb.append("\n" + p2 + "<FixedTime>");
		// Region names are copied and sorted so each group prints in a fixed order. Sorting is by
		// char code, so keys north, East and Ab come out Ab, East, north, with upper case ahead of
		// lower case.
		ArrayList<String> sList = new ArrayList<String>(Arrays.asList(FixedTime.Items.keySet().toArray(new String[FixedTime.Items.size()])));
		Collections.sort(sList);
		for(String name : sList){
			sb.append("\n" + p3 + FixedTime.Items.get(name).ToXMLString(true, includeHeader, p2));
		}
		sb.append("\n" + p2 + "</FixedTime>");
		sb.append("\n" + p2 + "<Actuated>");
		ArrayList<String> sList1 = new ArrayList<String>(Arrays.asList(Actuated.Items.keySet().toArray(new String[Actuated.Items.size()])));
		Collections.sort(sList1);
		for(String name : sList1){
			sb.append("\n" + p3 + Actuated.Items.get(name).ToXMLString(true, includeHeader, p2));
		}
		sb.append("\n" + p2 + "</Actuated>");
		sb.append("\n" + p2 + "<FreeRunning>");
		ArrayList<String> sList2 = new ArrayList<String>(FreeRunning.Items.keySet());
		Collections.sort(sList2);
		for(String name : sList2){
			sb.append("\n" + p3 + FreeRunning.Items.get(name).ToXMLString(true, includeHeader, p2));
		}
		sb.append("\n" + p2 + "</FreeRunning>");
		if(includeHeader){sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	/**
	 * Returns false without logging when src is null. Otherwise it writes ToXMLString() with its
	 * root, followed by a line separator, and replaces any existing file of that name. A failure
	 * to open the file is logged when log is given and also yields false.
	 */
	public static Boolean WriteToFile(String filename, PSAUpdateIntersectionTypeRequest src){
		return WriteToFile(filename, src, null);
	}
	public static Boolean WriteToFile(String filename, PSAUpdateIntersectionTypeRequest src, Logger log){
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
				if(log != null){log.Print("ERROR in " + PSAUpdateIntersectionTypeRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);}
				rv = false;
			}
			finally{
				// Closing in finally releases the file even after an error; a failure while
				// closing is ignored and does not change the result.
				if(outFile != null){try{outFile.close();}catch(Exception ex1){}}
			}
		}
		return rv;
	}
	
	public static PSAUpdateIntersectionTypeRequest ReadFromFile(String filename){
		return ReadFromFile(filename, null);
	}
	/**
	 * The first element anywhere in the document with the class's simple name serves as the root,
	 * so it may be nested. If none exists, ParseXML receives null and the method returns null
	 * without logging. Parser and I/O exceptions are logged when log is given and also give null.
	 */
	public static PSAUpdateIntersectionTypeRequest ReadFromFile(String filename, Logger log){
		PSAUpdateIntersectionTypeRequest rv;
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
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateIntersectionTypeRequest.class.getSimpleName());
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
	 * Returns null on any failure, including a missing root, a parse error or a null src. Nothing
	 * is logged. The string is encoded as UTF-8 before parsing.
	 */
	public static PSAUpdateIntersectionTypeRequest ParseXMLString(String src){
		PSAUpdateIntersectionTypeRequest rv = null;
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
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateIntersectionTypeRequest.class.getSimpleName());
			rootNode = null;
			if(rootNodeList != null && rootNodeList.getLength() != 0){rootNode = (Element)rootNodeList.item(0);}
			if(rootNode == null){throw new Exception("root node '" + PSAUpdateIntersectionTypeRequest.class.getSimpleName() + "' could not be found");}
			rv = ParseXML(rootNode);
		}
		catch(Exception ex){}
		return rv;
	}
	
	/**
	 * Returns null only for a null element; any other element yields a request that is empty where
	 * children are missing. Each value comes from the first element SelectNodes returns for that
	 * name, with text trimmed, so <SessionCode> ab </SessionCode> gives "ab".
	 */
	public static PSAUpdateIntersectionTypeRequest ParseXML(Element src){
		PSAUpdateIntersectionTypeRequest rv;
		if(src == null){rv = null;}
		else{
			rv = new PSAUpdateIntersectionTypeRequest();
			Element sessionCodeNode;
			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			sessionCodeNode = ((sessionCodeNodeList == null || sessionCodeNodeList.length == 0) ? null : sessionCodeNodeList[0]);
			if(sessionCodeNode != null){rv.SessionCode = sessionCodeNode.getTextContent().trim();}
			Element clientAddressNode;
			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			clientAddressNode = ((clientAddressNodeList == null || clientAddressNodeList.length == 0) ? null : clientAddressNodeList[0]);
			if(clientAddressNode != null){rv.ClientAddress = clientAddressNode.getTextContent().trim();}
			Element fixedTimeNode;
			Element[] fixedTimeNodeList = StringOperations.SelectNodes(src, "FixedTime");
			fixedTimeNode = ((fixedTimeNodeList == null || fixedTimeNodeList.length == 0) ? null : fixedTimeNodeList[0]);
			// Each PSARegionTargets child that parses is stored under its Region, and children
			// that ParseXML turns into null are skipped. A later child with the same Region
			// replaces an earlier one, so two entries for region A leave only the second.
			if(fixedTimeNode != null){
				Element[] regionTargetsNodeList = StringOperations.SelectNodes(fixedTimeNode, "PSARegionTargets");
				if(regionTargetsNodeList != null){
					for(int i = 0; i < regionTargetsNodeList.length; i++){
						PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNodeList[i]);
						if(nRegion!=null){
							rv.FixedTime.Items.put(nRegion.Region, nRegion);
						}
					}
				}
			}
			Element actuatedNode;
			Element[] actuatedNodeList = StringOperations.SelectNodes(src, "Actuated");
			actuatedNode = ((actuatedNodeList == null || actuatedNodeList.length == 0) ? null : actuatedNodeList[0]);
			// Same rules as FixedTime: children that fail to parse are skipped, and the later of
			// two entries with the same Region wins.
			if(actuatedNode != null){
				Element[] regionTargetsNodeList = StringOperations.SelectNodes(actuatedNode, "PSARegionTargets");
				if(regionTargetsNodeList != null){
					for(int i = 0; i < regionTargetsNodeList.length; i++){
						PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNodeList[i]);
						if(nRegion!=null){
							rv.Actuated.Items.put(nRegion.Region, nRegion);
						}
					}
				}
			}
			Element freeRunningNode;
			Element[] freeRunningNodeList = StringOperations.SelectNodes(src, "FreeRunning");
			freeRunningNode = ((freeRunningNodeList == null || freeRunningNodeList.length == 0) ? null : freeRunningNodeList[0]);
			// Same rules again: rejected children are skipped, and duplicates by Region keep the
			// last one read.
			if(freeRunningNode != null){
				Element[] regionTargetsNodes = StringOperations.SelectNodes(freeRunningNode, "PSARegionTargets");
				if(regionTargetsNodes != null){
					for(int i = 0; i < regionTargetsNodes.length; i++){
						PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNodes[i]);
						if(nRegion!=null){
							rv.FreeRunning.Items.put(nRegion.Region, nRegion);
						}
					}
				}
			}
			
		}
		return rv;
	}
	
}
