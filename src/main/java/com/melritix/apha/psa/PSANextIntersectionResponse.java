package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Result of a next-intersection lookup: the WSGenericResponse fields, the echoed request and the
 * intersections found, keyed by PSANextIntersection.GetKey().
 */
public class PSANextIntersectionResponse extends WSGenericResponse {
	
	public PSANextIntersectionRequest Request = new PSANextIntersectionRequest();
	public PSANextIntersectionCollection NextIntersections = new PSANextIntersectionCollection();
	
	public PSANextIntersectionResponse() {
		super();
	}
	
	public PSANextIntersectionResponse(WSStatusTypes iStatus) {
		super(iStatus);
	}

	public PSANextIntersectionResponse(WSGenericResponse src) {
		CopyFrom(src);
	}

	@Override
	public void CopyFrom(WSGenericResponse src) {
		super.CopyFrom(src);
		// Base fields are copied from any WSGenericResponse. Request and NextIntersections are
		// copied only when src is exactly this class.
		if(src == null || src.getClass() != PSANextIntersectionResponse.class) {return;}
		PSANextIntersectionResponse _src = (PSANextIntersectionResponse)src;
		this.Request.CopyFrom(_src.Request);
		this.NextIntersections.CopyFrom(_src.NextIntersections);
	}
	
	@Override
	public void Clear(Boolean complete) {
		super.Clear(complete);
		this.Request.Clear(complete);
		this.NextIntersections.Clear(complete);
	}

	@Override
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		String baseStr = super.ToJSONString();
		// The base object's outer braces are stripped so its members merge into this object.
		if(baseStr.startsWith("{")) {baseStr = baseStr.substring(1).trim();}
		if(baseStr.endsWith("}")) {baseStr = baseStr.substring(0,baseStr.length() - 1).trim();}
		sb.append(baseStr);
		if(baseStr.length() > 0) {sb.append(",");}
		sb.append("\"Request\":" + this.Request.ToJSONString());
		sb.append(",\"NextIntersections\":" + this.NextIntersections.ToJSONString());
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * The request is always written pretty-printed, as PSANextIntersectionRequest has no compact
	 * form. Intersections follow nearest first, each in a NextIntersection element.
	 */
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String basePrefix = prettyPrint ? prefix : "";
		String childPrefix = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String newline = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		if(includeHeader) {sb.append(basePrefix + "<" + this.getClass().getSimpleName() + ">");}
		// Base fields are written without their own wrapper, so they sit directly inside this
		// element.
		sb.append(super.ToXMLString(prettyPrint,false,prefix));
		sb.append(newline + childPrefix + "<Request>" + this.Request.ToXMLString(false, true, childPrefix) + newline + childPrefix + "</Request>");
		ArrayList<String> sList = new ArrayList<String>(Arrays.asList(this.NextIntersections.GetKeysByDistance()));
		for(String key : sList) {
			sb.append(newline + childPrefix + "<NextIntersection>" + this.NextIntersections.Items.get(key).ToXMLString(prettyPrint, false, childPrefix) + newline + childPrefix + "</NextIntersection>");
		}
		if(includeHeader) {sb.append(newline + basePrefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	/**
	 * Parse failures do not throw: any exception, including a missing root, is recorded via
	 * SetError on the returned object.
	 */
	public static PSANextIntersectionResponse ParseXMLString(String src) {
		PSANextIntersectionResponse rv = new PSANextIntersectionResponse();
		if(verbose) {LOG.Info(src);}
		Document xDoc;
		Element rootNode;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			// DTDs are refused so that no external entities get resolved
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			xDoc = builder.parse(stream);
			NodeList rootNodeList = xDoc.getElementsByTagName(PSANextIntersectionResponse.class.getSimpleName());
			rootNode = (Element)(rootNodeList!=null&&rootNodeList.getLength()!=0?rootNodeList.item(0):null);	
			if(rootNode == null) {throw new Exception("root node '" + PSANextIntersectionResponse.class.getSimpleName() + "' could not be found");}
			rv.CopyFrom(PSANextIntersectionResponse.ParseXML(rootNode));}
		catch(Exception e) {rv.SetError("ERROR in " + PSANextIntersectionResponse.class.getSimpleName() + "::ParseXMLString() -- " + (e==null||e.getMessage()==null?"null":e.getMessage()));}
		return rv;
	}
	
	public static PSANextIntersectionResponse ParseXML(Element src) {
		if(src == null) {return null;}
		// Base fields are parsed first and passed in through the constructor. A missing Request
		// element leaves the default instance; intersections that fail to parse are skipped.
		PSANextIntersectionResponse rv = new PSANextIntersectionResponse(WSGenericResponse.ParseXML(src));
		Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
		Element requestNode = requestNodeList!=null&&requestNodeList.length!=0?requestNodeList[0]:null;
		if(requestNode != null) {
			rv.Request.CopyFrom(PSANextIntersectionRequest.ParseXML(requestNode));}
		Element[] intersectionNodeList = StringOperations.SelectNodes(src, "NextIntersection");
		if(intersectionNodeList != null) {
			for(Element cNode : intersectionNodeList) {
				PSANextIntersection nIntersection = PSANextIntersection.ParseXML(cNode);
				if(nIntersection != null) {rv.NextIntersections.Items.put(nIntersection.GetKey(), nIntersection);}
			}
		}
		return rv;
	}
	
}
