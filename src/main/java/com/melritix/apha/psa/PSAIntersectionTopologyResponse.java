package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoFile;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAIntersectionTopologyResponse {


	//------------------------------------------ M E M B E R S -----------------------------------------------------

	// request
	public PSAIntersectionTopologyRequest Request = new PSAIntersectionTopologyRequest();

	// result object; its TopoFile stays null until a file is set or parsed
	public PSATopoFile File = new PSATopoFile();

	// error message
	public String ErrorMsg = "";


	//-------------------------------------------- C O N S T R U C T O R S --------------------------------------------


	// constructor
	public PSAIntersectionTopologyResponse(){}

	// copy constructor
	public PSAIntersectionTopologyResponse(PSAIntersectionTopologyResponse src){
		CopyFrom(src);
	}


	//------------------------------------------- S E R I A L I Z A T I O N ------------------------------------------


	// copy all members
	//
	public void CopyFrom (PSAIntersectionTopologyResponse src){
		Clear();
		if (src == null) return;
		ErrorMsg = src.ErrorMsg;
		Request.CopyFrom(src.Request);
		File.CopyFrom(src.File);
	}


	// clear all members
	//
	public void Clear(){
		Clear(true);
	}
	public void Clear(Boolean complete){
		ErrorMsg = "";
		Request.Clear(complete);
		File.Clear(complete);
	}


	// Convert to JSON string
	//
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Request\":"+Request.ToJSONString());
		if (ErrorMsg.length() > 0)         sb.append(",\"ErrorMsg\":\""+StringEscapeUtils.escapeJson(ErrorMsg)+"\"");
		else if (File.TopoFile != null)    sb.append(",\"Content\":"+File.ToJSONString());
		sb.append("}");
		return sb.toString();
	}


	// Convert to XML string
	//
	public String ToXMLString(){
		return ToXMLString(true,"");
	}
	public String ToXMLString(Boolean includeHeader){
		return ToXMLString(includeHeader,"");
	}
	public String ToXMLString(String prefix){
		return ToXMLString(true,prefix);
	}
	/**
	 * The file travels as PSATopoFile writes it (a compressed, Base64-encoded Content element)
	 * inside a File element, and only when there is no error and a document is held.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix){
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader){
			sb.append(prefix+"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			sb.append(prefix+"<"+getClass().getSimpleName()+">");
		}
		sb.append("\n"+p2+"<Request>"+Request.ToXMLString(false,p2)+"\n"+p2+"</Request>");
		if (ErrorMsg.length() == 0){
			if (File.TopoFile != null) sb.append("\n"+p2+"<File>"+File.ToXMLString(false,p2)+"\n"+p2+"</File>");
		}
		else
			sb.append("\n"+p2+"<ErrorMsg>"+StringEscapeUtils.escapeXml10(ErrorMsg)+"</ErrorMsg>");
		if (includeHeader) sb.append("\n"+prefix+"</"+getClass().getSimpleName()+">");
		return sb.toString();
	}


	// parse a response object from XML
	//
	public static PSAIntersectionTopologyResponse ParseXMLString (String src){
		return ParseXMLString(src,(Logger)null);
	}
	/**
	 * Returns null on any failure, including a missing root element.
	 */
	public static PSAIntersectionTopologyResponse ParseXMLString (String src, Logger log){
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db          = dbf.newDocumentBuilder();
			Document xDoc               = db.parse(stream);
			NodeList rootNodeList       = xDoc.getElementsByTagName(PSAIntersectionTopologyResponse.class.getSimpleName());
			Element rootNode            = (rootNodeList==null || rootNodeList.getLength()==0) ? null : (Element) rootNodeList.item(0);
			if (rootNode==null) throw new Exception("rootnode '"+PSAIntersectionTopologyResponse.class.getSimpleName()+"' could not be found");
			return ParseXML(rootNode,log);
		} catch (Exception e){
			String s = (e==null || e.getMessage()==null ? "null" : e.getMessage());
			if (log != null) log.Print("ERROR in "+PSAIntersectionTopologyResponse.class.getSimpleName()+"::ParseXMLString() -- "+s);
		}
		return null;
	}


	// parse a response object from an XML Element
	//
	public static PSAIntersectionTopologyResponse ParseXML (Element src){
		return ParseXML (src,(Logger)null);
	}
	public static PSAIntersectionTopologyResponse ParseXML (Element src, Logger log){
		if (src == null) return null;
		PSAIntersectionTopologyResponse rv = new PSAIntersectionTopologyResponse();
		Element[] nodeList = null;
		Element node = null;
		nodeList = StringOperations.SelectNodes(src,"Request");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.Request.CopyFrom(PSAIntersectionTopologyRequest.ParseXML(node));
		nodeList = StringOperations.SelectNodes(src,"ErrorMsg");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.ErrorMsg = node.getTextContent().trim();
		nodeList = StringOperations.SelectNodes(src,"File");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		// PSATopoFile.ParseXML never returns null; a file it cannot read has a null TopoFile.
		if (node != null) rv.File = PSATopoFile.ParseXML(node);
		return rv;
	}
}
