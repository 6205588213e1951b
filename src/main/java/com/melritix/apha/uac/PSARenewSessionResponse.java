/*
 * Represents the result of a session-renewal call: the fields handled by WSGenericResponse plus
 * one nested PSASessionInfo. Each override calls the base version first and then handles
 * SessionInfo, so JSON and XML output list the base fields before SessionInfo. ParseXMLString
 * turns raw text into a DOM, finds the response element and hands it to ParseXML, which builds the
 * base part through WSGenericResponse.ParseXML and then fills SessionInfo. A failure during
 * parsing is recorded on the returned object through SetError rather than thrown.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSARenewSessionResponse extends WSGenericResponse {
	
	/**
	 * Created along with the instance, so CopyFrom and Clear, including the call from the copy
	 * constructor, can use it without a null check.
	 */
	public PSASessionInfo SessionInfo = new PSASessionInfo();
	
	public PSARenewSessionResponse() {
		super();
	}
	
	public PSARenewSessionResponse(WSStatusTypes iStatus) {
		super(iStatus);
	}

	public PSARenewSessionResponse(WSGenericResponse src) {
		CopyFrom(src);
	}

	@Override
	public void CopyFrom(WSGenericResponse src) {
		super.CopyFrom(src);
		// Only an object of exactly this class contributes SessionInfo; a plain WSGenericResponse,
		// such as the one ParseXML passes in, gives base fields only and leaves SessionInfo as it
		// was.
		if(src == null || src.getClass() != PSARenewSessionResponse.class) {return;}
		PSARenewSessionResponse _src = (PSARenewSessionResponse)src;
		this.SessionInfo.CopyFrom(_src.SessionInfo);
	}
	
	@Override
	public void Clear(Boolean complete) {
		super.Clear(complete);
		this.SessionInfo.Clear(complete);
	}

	@Override
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		String baseStr = super.ToJSONString();
		// The base JSON object is unwrapped so its fields join SessionInfo in one object, e.g.
		// {"a":1} becomes {"a":1,"SessionInfo":{...}}; a base of {} leaves no text and therefore
		// no comma.
		if(baseStr.startsWith("{")) {baseStr = baseStr.substring(1).trim();}
		if(baseStr.endsWith("}")) {baseStr = baseStr.substring(0,baseStr.length() - 1).trim();}
		sb.append(baseStr);
		if(baseStr.length() > 0) {sb.append(",");}
		sb.append("\"SessionInfo\":" + this.SessionInfo.ToJSONString());
		sb.append("}");
		return sb.toString();
	}
	
	@Override
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String basePrefix = prettyPrint ? prefix : "";
		String childPrefix = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String newline = prettyPrint ? "\n" : "";
		StringBuilder sb = new StringBuilder();
		if(includeHeader) {sb.append(basePrefix + "<" + this.getClass().getSimpleName() + ">");}
		// Base fields are written without their own wrapper so they sit directly inside this
		// element.
		sb.append(super.ToXMLString(prettyPrint,false,prefix));
		// SessionInfo's children get childPrefix as their prefix, one level deeper than the
		// SessionInfo tags.
		sb.append(newline + childPrefix + "<SessionInfo>" + this.SessionInfo.ToXMLString(prettyPrint, false, childPrefix) + newline + childPrefix + "</SessionInfo>");
		if(includeHeader) {sb.append(newline + basePrefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
	}
	
	public static PSARenewSessionResponse ParseXMLString(String src) {
		PSARenewSessionResponse rv = new PSARenewSessionResponse();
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
			// The first element with this class's name anywhere in the document is used, so the
			// response may be nested inside other elements.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSARenewSessionResponse.class.getSimpleName());
			rootNode = (Element)(rootNodeList!=null&&rootNodeList.getLength()!=0?rootNodeList.item(0):null);	
			if(rootNode == null) {throw new Exception("root node '" + PSARenewSessionResponse.class.getSimpleName() + "' could not be found");}
			// Any exception up to here, including a parse error or the missing root, skips this
			// copy and leaves rv at its defaults with the error set.
			rv.CopyFrom(PSARenewSessionResponse.ParseXML(rootNode));}
		catch(Exception e) {rv.SetError("ERROR in " + PSARenewSessionResponse.class.getSimpleName() + "::ParseXMLString() -- " + (e==null||e.getMessage()==null?"null":e.getMessage()));}
		return rv;
	}
	
	public static PSARenewSessionResponse ParseXML(Element src) {
		if(src == null) {return null;}
		// The constructor copies the base fields from the parsed generic response; SessionInfo
		// stays a new default if no SessionInfo element is found.
		PSARenewSessionResponse rv = new PSARenewSessionResponse(WSGenericResponse.ParseXML(src));
		Element[] sessionInfoNodeList = StringOperations.SelectNodes(src, "SessionInfo");
		Element sessionInfoNode = sessionInfoNodeList!=null&&sessionInfoNodeList.length!=0?sessionInfoNodeList[0]:null;
		if(sessionInfoNode != null) {
			rv.SessionInfo.CopyFrom(PSASessionInfo.ParseXML(sessionInfoNode));}
		return rv;
	}
	
}
