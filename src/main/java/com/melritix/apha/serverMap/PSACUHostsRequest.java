/*
 * Holds a session code, a client address and a collection of hosts keyed by integer ID, and
 * converts these to and from JSON and XML. Writing goes from ToXMLString to WriteToFile. Reading
 * goes from a file or a string through a DOM parser to ParseXML, which builds a fresh instance
 * from the root element. CopyFrom and Clear reset all three fields together. The XML writer emits
 * hosts in ascending ID order, so the output does not depend on map iteration order.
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

public class PSACUHostsRequest
{
	public static String DefaultCreateServiceName = "CreateHosts";
	public static String DefaultUpdateServiceName = "UpdateHosts";
	public static int DefaultBasePort = 6711;
	
	/**
	 * The constructor sets SessionCode and ClientAddress to empty strings, so they start non-null;
	 * ToXMLString calls ClientAddress.length() and depends on that.
	 */
	public String SessionCode;
	public String ClientAddress;
	public PSAServerHostCollection Hosts;
	
	public PSACUHostsRequest()
	{
		super();
		this.SessionCode = "";
		this.ClientAddress = "";
		this.Hosts = new PSAServerHostCollection();
	}
	
	public PSACUHostsRequest(PSACUHostsRequest src)
	{
		// this() must run first so that Hosts exists before CopyFrom calls Hosts.CopyFrom on it.
		this();
		this.CopyFrom(src);
	}	
    
    public void CopyFrom(PSACUHostsRequest src)
    {
    	// Clearing first means a null source leaves this object empty instead of keeping its old
    	// values.
    	this.Clear();
    	if(src != null)
    	{
    		this.SessionCode = src.SessionCode;
    		this.ClientAddress = src.ClientAddress;
    		// Copies into this instance's existing collection rather than taking over the source's
    		// collection reference.
    		this.Hosts.CopyFrom(src.Hosts);
    	}
    }
    
    public void Clear()
    {
    	this.Clear(true);
    }
    
    public void Clear(Boolean complete)
    {
    	this.SessionCode = "";
    	this.ClientAddress = "";
    	this.Hosts.Clear();
    }
    
    public String ToJSONString()
    {
    	// Keys are written in a fixed order and each string is JSON-escaped; for example, a quote
    	// inside SessionCode becomes backslash-quote. Unlike the XML form, ClientAddress is always
    	// present here, even when empty.
    	String s = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"";
    	String s1 = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"";
    	String s2 = ",\"Hosts\":" + this.Hosts.ToJSONString();
    	return "{" + s + s1 + s2 + "}";
    }
    
    public String ToXMLString()
    {
    	return this.ToXMLString(true, false, "");
    }
    
    public String ToXMLString(Boolean includeHeader, Boolean consolidated)
    {
    	return this.ToXMLString(includeHeader, consolidated, "");
    }
    
    public String ToXMLString(String prefix)
    {
    	return this.ToXMLString(true, false, prefix);
    }
    
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
    {
    	// p2 indents the child elements one step deeper than the root prefix.
    	String p2 = prefix + StringOperations.SkinnyIndentation;
        
    	StringBuilder sb = new StringBuilder();
    	// The root tag is the runtime class's simple name, which the readers below look up by this
    	// class's own name.
    	if(includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }

        // SessionCode is always written, even when empty, but ClientAddress is left out when
        // empty. ParseXML restores a missing element as an empty string, so both values
        // round-trip.
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
        if(this.ClientAddress.length() > 0) { sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>"); }
    	
        // Sorting the IDs fixes the output order; for example, keys 7 and 2 put the host with ID 2
        // first. Each host's XML is wrapped here in a Host element at indentation p2.
        ArrayList<Integer> sList = new ArrayList<Integer>(this.Hosts.Items.keySet());
		Collections.sort(sList);
		for(int id : sList)
		{
	    	sb.append("\n" + p2 + "<Host>" + this.Hosts.Items.get(id).ToXMLString(true, false, p2) + "\n" + p2 + "</Host>");
		}

    	if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
    	return sb.toString();
    }
     
    public static Boolean WriteToFile(String filename, PSACUHostsRequest src) { return PSACUHostsRequest.WriteToFile(filename, src, null); }    
	/**
	 * Serializes in the default headed form and replaces any existing file. Returns false for a
	 * null src or when opening or writing throws, and logs the message only when log is non-null.
	 */
	public static Boolean WriteToFile(String filename, PSACUHostsRequest src, Logger log)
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
			// getMessage can return null, so the log then shows the word null.
			String eMsg = ((e != null) && (e.getMessage() != null))?(e.getMessage()):("null");			
			if(log != null) { log.Print("ERROR in " + PSACUHostsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
		}
		finally { if(w != null) { try { w.close(); } catch(Exception ex) { } } }
		
		return rvSuccess;
	}

	public static PSACUHostsRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }    
	/**
	 * Unlike ParseXMLString, a file without the root element reaches ParseXML with null and
	 * returns null without logging; only thrown exceptions are logged.
	 */
	public static PSACUHostsRequest ReadFromFile(String filename, Logger log)
	{
		try
		{
		    File xmlFile = new File(filename);
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    // reject DOCTYPE declarations so no external entities are resolved
		    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    Document xDoc = dBuilder.parse(xmlFile);			
			// getElementsByTagName searches the whole document, so the first matching element is
			// used even when it is nested deeper.
			NodeList rootList = xDoc.getElementsByTagName(PSACUHostsRequest.class.getSimpleName());
			Element rootNode = ((rootList == null) || (rootList.getLength() == 0))?(null):((Element)rootList.item(0));
			PSACUHostsRequest rv = PSACUHostsRequest.ParseXML(rootNode);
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
	 * Returns null on failure, with the cause logged only when log is non-null. The text is
	 * encoded as UTF-8 before parsing.
	 */
	public static PSACUHostsRequest ParseXMLString(String src, Logger log)
	{
		PSACUHostsRequest rv = null;
		try
		{
		    // A null src throws here and is caught, so the result is null.
		    ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();  
			Document xDoc = builder.parse(stream);			
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUHostsRequest.class.getSimpleName());
			Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0))?(null):((Element)rootNodeList.item(0));
			if(rootNode == null) { throw new Exception("root node '" + PSACUHostsRequest.class.getSimpleName() + "' could not be found"); }
			rv = PSACUHostsRequest.ParseXML(rootNode);
		}
		catch(Exception e)
		{
			String eMsg = ((e != null) && (e.getMessage() != null))?(e.getMessage()):("null");
			// The whole input text is included in the log line.
			if(log != null) { log.Print("ERROR loading input: '" + src + "' -- " + eMsg); }
		}
		return rv;
	}

	/**
	 * A missing SessionCode or ClientAddress element leaves the empty default. Text is trimmed, so
	 * whitespace from indented output is removed.
	 */
	public static PSACUHostsRequest ParseXML(Element src)
	{
		if(src == null) { return null; }
		PSACUHostsRequest rv = new PSACUHostsRequest();
		Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
		Element sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0))?(null):(sessionCodeNodeList[0]);
		if(sessionCodeNode != null) { rv.SessionCode = sessionCodeNode.getTextContent().trim(); }
		Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
		Element clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0))?(null):(clientAddressNodeList[0]);
		if(clientAddressNode != null) { rv.ClientAddress = clientAddressNode.getTextContent().trim(); }
		// Hosts whose parse yields null are dropped. When two hosts share an ID, the first one
		// read is kept.
		Element[] hostNodeList = StringOperations.SelectNodes(src, "Host");
		if(hostNodeList != null)
		{
			for(int i = 0; i < hostNodeList.length; i++)
			{
				PSAServerHost cHost = PSAServerHost.ParseXML(hostNodeList[i]);
				if((cHost != null) && (!rv.Hosts.Items.containsKey(cHost.ID))) { rv.Hosts.Items.put(cHost.ID, cHost); }
			}
		}
		return rv;
	}
}
