/*
 * Pairs a topology request with either its region result or an error message, and converts the
 * pair to JSON and XML and back from XML. A non-empty ErrorMsg decides the output: the error is
 * written and the region content is left out. The request is embedded as bare, consolidated child
 * elements inside a Request element. ParseXMLString finds the root element named after this class
 * and hands it to ParseXML, which reads the Request, ErrorMsg and Content children.
 */
package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSATopologyResponse {


	//------------------------------------------ M E M B E R S -----------------------------------------------------

	// request
	public PSATopologyRequest Request = new PSATopologyRequest();

	//result object
	public PSATopoRegion Region = new PSATopoRegion();

	// error message
	public String ErrorMsg = "";


	//-------------------------------------------- C O N S T R U C T O R S --------------------------------------------


	// constructor
	public PSATopologyResponse(){}

	// copy constructor
	public PSATopologyResponse(PSATopologyResponse src){
		// Field initializers have already created Request and Region, so CopyFrom can fill them in
		// place.
		CopyFrom(src);
	}


	//------------------------------------------- S E R I A L I Z A T I O N ------------------------------------------


	// copy all members
	//
	public void CopyFrom (PSATopologyResponse src){
		// Clearing first makes a null src produce an empty response. Request and Region are then
		// filled through their own CopyFrom rather than by sharing the source's objects.
		Clear();
		if (src == null) return;
		ErrorMsg = src.ErrorMsg;
		Request.CopyFrom(src.Request);
		Region.CopyFrom(src.Region);
	}


	// clear all members
	//
	public void Clear(){
		Clear(true);
	}
	public void Clear(Boolean complete){
		ErrorMsg = "";
		Request.Clear(complete);
		Region.Clear(complete);
	}


	// Convert to JSON string
	//
	public String ToJSONString(Boolean groupBySignal){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Request\":"+Request.ToJSONString());
		// The error and the content are mutually exclusive in JSON output, so a consumer can test
		// for ErrorMsg before reading Content.
		if (ErrorMsg.length() > 0) sb.append(",\"ErrorMsg\":\""+StringEscapeUtils.escapeJson(ErrorMsg)+"\"");
		else                       sb.append(",\"Content\":"+Region.ToJSONString(groupBySignal));
		sb.append("}");
		return sb.toString();
	}


	// Convert to XML string
	//
	public String ToXMLString(){
		return ToXMLString(true,false,"");
	}
	public String ToXMLString(Boolean includeHeader){
		return ToXMLString(includeHeader,false,"");
	}
	public String ToXMLString(String prefix){
		return ToXMLString(true,false,prefix);
	}
	/**
	 * groupBySignal is passed only to the region serializer, and the single-Boolean overload
	 * always passes false. The header adds an XML declaration and the schema attributes from
	 * GetAttributeString on the root element.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean groupBySignal, String prefix){
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		String attStr = GetAttributeString();
		if (attStr.length() > 0) attStr = " "+attStr;
		if (includeHeader){
			sb.append(prefix+"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			sb.append(prefix+"<"+getClass().getSimpleName()+attStr+">");
		}
		// The request is written without its own wrapper and in consolidated form, so its
		// ReturnJSON and GroupBySignal are absent and parse back as false.
		sb.append("\n"+p2+"<Request>"+Request.ToXMLString(false,true,p2)+"\n"+p2+"</Request>");
		// Content starts with a self-closing element that carries the region's attributes under
		// PSATopoRegion.DefaultXMLHeader, followed by the region body written without its header.
		if (ErrorMsg.length() == 0)
			sb.append("\n"+p2+"<Content>\n"+p2+StringOperations.SkinnyIndentation+"<"+PSATopoRegion.DefaultXMLHeader+" "+Region.GetAttributeString()+"/>"+Region.ToXMLString(false,groupBySignal,p2)+"\n"+p2+"</Content>");
		else
			sb.append("\n"+p2+"<ErrorMsg>"+StringEscapeUtils.escapeXml10(ErrorMsg)+"</ErrorMsg>");
		if (includeHeader) sb.append("\n"+prefix+"</"+getClass().getSimpleName()+">");
		return sb.toString();
	}


	// attributes of the root element
	//
	public String GetAttributeString(){
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSATopology.xsd\"");
		return sb.toString();
	}


	// parse a response object from XML
	//
	public static PSATopologyResponse ParseXMLString (String src){
		return ParseXMLString(src,(Logger)null);
	}
	public static PSATopologyResponse ParseXMLString (String src, Logger log){
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db          = dbf.newDocumentBuilder();
			Document xDoc               = db.parse(stream);
			NodeList rootNodeList       = xDoc.getElementsByTagName(PSATopologyResponse.class.getSimpleName());
			Element rootNode            = (rootNodeList==null || rootNodeList.getLength()==0) ? null : (Element) rootNodeList.item(0);
			if (rootNode==null) throw new Exception("rootnode '"+PSATopologyResponse.class.getSimpleName()+"' could not be found");
			return ParseXML(rootNode,log);
		} catch (Exception e){
			String s = (e==null || e.getMessage()==null ? "null" : e.getMessage());
			if (log != null) log.Print("ERROR in "+PSATopologyResponse.class.getSimpleName()+"::ParseXMLString() -- "+s);
		}
		return null;
	}


	// parse a response object from an XML Element
	//
	public static PSATopologyResponse ParseXML (Element src){
		return ParseXML (src,(Logger)null);
	}
	/**
	 * Returns null only for a null element. Missing children leave the defaults in place, and if
	 * both ErrorMsg and Content are present, both are read.
	 */
	public static PSATopologyResponse ParseXML (Element src, Logger log){
		if (src == null) return null;
		PSATopologyResponse rv = new PSATopologyResponse();
		Element[] nodeList = null;
		Element node = null;
		nodeList = StringOperations.SelectNodes(src,"Request");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		// The parsed request is copied into the existing Request object. The Region below is
		// instead replaced by whatever PSATopoRegion.ParseXML returns.
		if (node != null) rv.Request.CopyFrom(PSATopologyRequest.ParseXML(node));
		nodeList = StringOperations.SelectNodes(src,"ErrorMsg");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.ErrorMsg = node.getTextContent().trim();
		nodeList = StringOperations.SelectNodes(src,"Content");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.Region = PSATopoRegion.ParseXML(node);
		return rv;
	}
}
