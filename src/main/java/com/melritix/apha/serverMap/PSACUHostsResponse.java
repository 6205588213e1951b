/*
 * Pairs a copy of a hosts request with the hosts that succeeded and an error message, and converts
 * the result to JSON and XML and back. The XML writer nests the request's child elements inside a
 * Request element, then writes the successful hosts in ascending ID order, then the error message
 * if one is set. ParseXML reads the same three parts back. Reading from a string never yields null
 * and reports failures in ErrorMsg, while reading from a file returns null and logs.
 */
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

public class PSACUHostsResponse
{
	/**
	 * Request is created in the constructor and only copied into afterwards, so it is never null
	 * and CopyFrom keeps this instance's own objects.
	 */
	public PSACUHostsRequest Request;
	public PSAServerHostCollection Successful;
	public String ErrorMsg;
	
	public PSACUHostsResponse()
	{
		super();
		this.Request = new PSACUHostsRequest();
		this.Successful = new PSAServerHostCollection();
		this.ErrorMsg = "";
	}
	
	public PSACUHostsResponse(PSACUHostsResponse src)
	{
		this();
		this.CopyFrom(src);
	}	
    
    public void CopyFrom(PSACUHostsResponse src)
    {
    	// Clearing first means a null src yields an empty response.
    	this.Clear();
    	if(src != null)
    	{
    		this.Request.CopyFrom(src.Request);
    		this.Successful.CopyFrom(src.Successful);
    		this.ErrorMsg = src.ErrorMsg;
    	}
    }
    
    public void Clear()
    {
    	this.Clear(true);
    }
    
    public void Clear(Boolean complete)
    {
    	this.Request.Clear();
    	this.Successful.Clear();
    	this.ErrorMsg = "";
    }
    
    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Request\":" + this.Request.ToJSONString());
        sb.append(",\"Successful\":" + this.Successful.ToJSONString());
        // ErrorMsg is left out of the JSON when it is empty, while Request and Successful are
        // always present.
        if(this.ErrorMsg.length() > 0) { sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(this.ErrorMsg) + "\""); }
        sb.append("}");
    	return sb.toString();
    }
    
    /**
     * The default form is pretty printed, with both the XML declaration and the root element.
     */
    public String ToXMLString() { return this.ToXMLString(true, true, ""); }
    public String ToXMLString(Boolean prettyPrint) { return this.ToXMLString(prettyPrint, true, ""); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return this.ToXMLString(prettyPrint, includeHeader, ""); }
    
    public String ToXMLString(Boolean prettyPrint, String prefix)
    {
    	return this.ToXMLString(prettyPrint, true, prefix);
    }
    
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
    	// With prettyPrint off, the prefixes and line breaks become empty strings, so this
    	// method's own elements run together.
    	String p1 = (prettyPrint)?(prefix):("");
    	String p2 = (prettyPrint)?(prefix + StringOperations.SkinnyIndentation):("");
        String h2 = (prettyPrint)?("\n"):("");
 
        StringBuilder sb = new StringBuilder();
    	String attStr = this.GetAttributeString();
    	if(attStr.length() > 0) { attStr = " " + attStr; }

    	// With includeHeader off, neither the declaration nor the root element is written, and the
    	// result is a run of sibling elements.
    	if(includeHeader)
    	{
	        sb.append(p1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + h2);
	        sb.append(p1 + "<" + this.getClass().getSimpleName() + attStr + ">");    	
    	}
        // <Request> holds only the request's bare child elements. The request still inserts its
        // own newlines, even with pretty printing off.
        sb.append(h2 + p2 + "<Request>" + this.Request.ToXMLString(false, false, p2) + h2 + p2 + "</Request>");
		
        ArrayList<Integer> sList = new ArrayList<Integer>(this.Successful.Items.keySet());
		Collections.sort(sList);
		// Hosts are written in ascending ID order with no wrapper added here. Each host's own
		// writer gets includeHeader true and the same indentation as the Request element.
		for(int id : sList) { sb.append(h2 + this.Successful.Items.get(id).ToXMLString(prettyPrint, true, p2)); }

		// ErrorMsg is escaped for XML and written only when it is non-empty.
		if(this.ErrorMsg.length() > 0) { sb.append(h2 + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(this.ErrorMsg) + "</ErrorMsg>"); }
		if(includeHeader) { sb.append(h2 + p1 + "</" + this.getClass().getSimpleName() + ">"); }
       	return sb.toString();
    }
    
    /**
     * Returns fixed schema-instance attributes for the root element. ToXMLString adds the leading
     * space only when this string is non-empty.
     */
    public String GetAttributeString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
    	sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
    	return sb.toString();
    }
    
    public static Boolean WriteToFile(String filename, PSACUHostsResponse src) { return PSACUHostsResponse.WriteToFile(filename, src, null); }    
	/**
	 * Writes the default pretty, headed form and replaces any existing file. Returns false for a
	 * null src or when an exception is thrown, and logs only when log is non-null.
	 */
	public static Boolean WriteToFile(String filename, PSACUHostsResponse src, Logger log)
	{
		Boolean rvSuccess = false;
		if(src == null) { return rvSuccess; }

		String data = src.ToXMLString();
		PrintWriter w = null;		
		try
		{
			w = new PrintWriter(filename);
			w.println(data);
			rvSuccess = true;
		}
		catch(Exception e)
		{
			String eMsg = ((e != null) && (e.getMessage() != null))?(e.getMessage()):("null");			
			if(log != null) { log.Print("ERROR in " + PSACUHostsResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
		}
		finally { if(w != null) { try { w.close(); } catch(Exception ex) { } } }
		
		return rvSuccess;
	}

	public static PSACUHostsResponse ReadFromFile(String filename) { return ReadFromFile(filename, null); }    
	/**
	 * A file without the root element gives null with nothing logged, because ParseXML returns
	 * null for a null element.
	 */
	public static PSACUHostsResponse ReadFromFile(String filename, Logger log)
	{
		try
		{
		    File xmlFile = new File(filename);
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    // reject DOCTYPE declarations so no external entities are resolved
		    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    Document xDoc = dBuilder.parse(xmlFile);			
			NodeList rootList = xDoc.getElementsByTagName(PSACUHostsResponse.class.getSimpleName());
			Element rootNode = ((rootList == null) || (rootList.getLength() == 0))?(null):((Element)rootList.item(0));
			PSACUHostsResponse rv = PSACUHostsResponse.ParseXML(rootNode);
			return rv;
		}
		catch(Exception e)
		{
			String eMsg = ((e != null) && (e.getMessage() != null))?(e.getMessage()):("null");
			if(log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
			try { return null; } catch(Exception ex) { }
		}
		return null;
	}

	/**
	 * Never returns null. A missing root or a parse failure yields an empty response whose
	 * ErrorMsg holds the cause. The text is encoded as UTF-8 for the parser.
	 */
	public static PSACUHostsResponse ParseXMLString(String src)
	{
		PSACUHostsResponse rv = new PSACUHostsResponse();
		try
		{
		    ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();  
			Document xDoc = builder.parse(stream);			
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUHostsResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0))?(null):((Element)rootNodeList.item(0));
			if(rootNode == null) { throw new Exception("root node '" + PSACUHostsResponse.class.getSimpleName() + "' could not be found"); }
			// ParseXML cannot return null here because rootNode was checked above. CopyFrom moves
			// its content into rv, which is created before the try so that the catch can set
			// ErrorMsg on it.
			rv.CopyFrom(PSACUHostsResponse.ParseXML(rootNode));
		}
		catch(Exception e)
		{
			String eMsg = ((e != null) && (e.getMessage() != null))?(e.getMessage()):("null");
			// A null src fails in getBytes and also ends up here, giving an empty response that
			// carries this message.
			rv.ErrorMsg = "ERROR in " + PSACUHostsResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		return rv;
	}

	public static PSACUHostsResponse ParseXML(Element src)
	{
		if(src == null) { return null; }
		PSACUHostsResponse rv = new PSACUHostsResponse();
		
		// Only the first Request element is used, and its children are parsed as a request. If
		// none is found, the request stays empty.
		Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
		Element requestNode = ((requestNodeList == null) || (requestNodeList.length == 0))?(null):(requestNodeList[0]);
		if(requestNode != null) { rv.Request.CopyFrom(PSACUHostsRequest.ParseXML(requestNode)); }
		
		Element[] hostNodeList = StringOperations.SelectNodes(src, "Host");
		if(hostNodeList != null)
		{
			for(int i = 0; i < hostNodeList.length; i++)
			{
				PSAServerHost nHost = PSAServerHost.ParseXML(hostNodeList[i]);
				// Unlike the request parser, a later host with an ID already seen replaces the
				// earlier one.
				if(nHost != null) { rv.Successful.Items.put(nHost.ID, nHost); }
			}
		}
		
		Element[] errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
		Element errorMsgNode = ((errorMsgNodeList == null) || (errorMsgNodeList.length == 0))?(null):(errorMsgNodeList[0]);
		// Takes the trimmed text of the first ErrorMsg element; if there is none, ErrorMsg stays
		// empty.
		if(errorMsgNode != null) { rv.ErrorMsg = errorMsgNode.getTextContent().trim(); }

		return rv;
	}	
	
}
