/*
 * Carries a request to delete named regions: a session code, an optional client address and an
 * ordered list of region names. It converts to JSON or XML, saves to a file, and loads back from a
 * file, a string or a DOM element, with every load path ending in ParseXML. ToXMLString writes one
 * element per field, which ParseXML reads back by tag name. Region names keep their order and
 * duplicates through every conversion. Load failures are reported only by a null result and never
 * raise an exception to the caller.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//********************************************************************************************************************************
//	CLASS: PSADeleteRegionsRequest
//********************************************************************************************************************************

public class PSADeleteRegionsRequest 
{
	/**
	 * Static, so one value is shared by all instances instead of being stored per request;
	 * DefaultBasePort below is shared the same way.
	 */
	static public String DefaultServiceName = "DeleteRegions";
	static public int DefaultBasePort = 6317;
	
	/**
	 * An empty string means unset; the XML writer always writes SessionCode but writes
	 * ClientAddress only when it is non-empty.
	 */
	public String SessionCode = "";
	public String ClientAddress = "";
	/**
	 * Order is kept through JSON, XML and ParseXML, and duplicate names are allowed.
	 */
	public ArrayList<String> RegionNames = new ArrayList<String>();	

	//********************************************************************************************************************************
	//	PSADeleteRegionsRequest() methods
	//********************************************************************************************************************************
	
	public PSADeleteRegionsRequest()
	{
		
	}
	
	public PSADeleteRegionsRequest(PSADeleteRegionsRequest src)
	{
		CopyFrom(src);
	}

	//********************************************************************************************************************************
	//	Core methods
	//********************************************************************************************************************************

	public void CopyFrom(PSADeleteRegionsRequest src)
	{
		// Clear before addAll makes the names a copy of src's list rather than an addition to the
		// current one, while the list object itself stays the same.
		Clear();
		if(src != null)
		{
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			RegionNames.addAll(src.RegionNames);
		}
	}

	//********************************************************************************************************************************
	
	public void Clear()
	{
		Clear(true);
	}
	
	public void Clear(Boolean complete)
	{
		SessionCode = "";
		ClientAddress = "";
		RegionNames.clear();
	}

	//********************************************************************************************************************************
	//	Generic serialization methods
	//********************************************************************************************************************************

	public String ToJSONString()
	{
		// All three keys are always written; an empty list gives [] and the names a and b give
		// ["a","b"], with the i > 0 check putting commas only between items.
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		sb.append(",\"RegionNames\":");
		sb.append("[");
		int nItems = RegionNames.size();
		for(int i = 0; i < nItems; i++)
		{
			if(i > 0) { sb.append(","); }
			sb.append("\"" + StringEscapeUtils.escapeJson(RegionNames.get(i)) + "\"");
		}
		sb.append("]");

		sb.append("}");
		return sb.toString();
	}

	//********************************************************************************************************************************
	//	ToXMLString()
	//********************************************************************************************************************************

	public String ToXMLString()
	{
		// Includes the wrapping element but no XML declaration; this is the form WriteToFile saves
		// and ReadFromFile finds by the class name.
		return ToXMLString(true, false, "");
	}
	
	//********************************************************************************************************************************

	public String ToXMLString(Boolean includeHeader, Boolean consolidated)
	{
		return ToXMLString(includeHeader, consolidated, "");
	}
	
	//********************************************************************************************************************************

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, false, prefix);
	}
	
	//********************************************************************************************************************************

	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		// p1 indents the wrapping tags and p2 the children, one SkinnyIndentation deeper; each
		// child line starts with a newline, so without the header the output begins with a line
		// break.
		String p1 = prefix;
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();

		if(includeHeader)
		{
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
		
		// SessionCode is written even when empty, as an empty element, and ParseXML reads that
		// back as an empty string.
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		if(ClientAddress.length() > 0) { sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>"); }
		int nItems = RegionNames.size();
		for(int i = 0; i < nItems; i++)
		{
			// Writes one RegionName element per entry, in list order, and ParseXML collects them
			// back in the same order.
			sb.append("\n" + p2 + "<RegionName>" + StringEscapeUtils.escapeXml10(RegionNames.get(i)) + "</RegionName>");
		}

		if(includeHeader)
		{
			sb.append("\n" + p1 + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}

	//********************************************************************************************************************************
	//	Generic WriteToFile() methods
	//********************************************************************************************************************************

	public static Boolean WriteToFile(String filename, PSADeleteRegionsRequest src)
	{
		return WriteToFile(filename, src, null);			
	}
	
	public static Boolean WriteToFile(String filename, PSADeleteRegionsRequest src, Logger log)
	{
		// Returns false for a null request or any exception while opening or writing; a failure is
		// logged only when a logger is given.
		Boolean rv = false;
		if(src == null) { return rv; }
		String data = src.ToXMLString();
		PrintWriter writer = null;
		try
		{
			writer = new PrintWriter(filename);
			writer.println(data);
			rv = true;
		}
		catch(Exception ex)
		{
			String eMsg = (ex != null && ex.getMessage() != null ? ex.getMessage() : "null");
			if(log != null) { log.Print("ERROR in " + PSADeleteRegionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
			rv = false;
		}
		finally
		{
			// The finally block closes the writer on both paths; errors from close are ignored and
			// never change rv.
			try { if(writer != null) { writer.close(); } } catch(Exception eMsg) {}
		}
		return rv;		
	}
	
	//********************************************************************************************************************************
	//	Generic ReadFromFile() methods
	//********************************************************************************************************************************

	public static PSADeleteRegionsRequest ReadFromFile(String filename)
	{
		return ReadFromFile(filename, null);
	}
	
	public static PSADeleteRegionsRequest ReadFromFile(String filename, Logger log)
	{
		// Returns null for an unreadable or malformed file, or when no element named after this
		// class exists, since ParseXML(null) returns null.
		PSADeleteRegionsRequest rv = null;
		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			

			// The whole document is searched, and the first element with the class's simple name
			// is taken as the root.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteRegionsRequest.class.getSimpleName()); 
			Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0 ? (Element) rootNodeList.item(0) : null);
			
			rv = ParseXML(rootNode);
		}
		catch(Exception ex)
		{
			String eMsg = (ex != null && ex.getMessage() != null ? ex.getMessage() : "null");
			if(log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
			rv = null;
		}
		return rv;
	}	
	
	//********************************************************************************************************************************
	//	ParseXMLString()
	//********************************************************************************************************************************

	public static PSADeleteRegionsRequest ParseXMLString(String src)
	{
		// Returns null on any failure, including a null src, malformed XML or a missing root
		// element, and records or logs no reason.
		PSADeleteRegionsRequest rv = null;
		try 
		{
			ByteArrayInputStream xStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xStream);
			
			NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteRegionsRequest.class.getSimpleName()); 
			Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0 ? (Element) rootNodeList.item(0) : null);
			
			if(rootNode == null)
			{
				throw new Exception("root node '" + PSADeleteRegionsRequest.class.getSimpleName() + "' could not be found");
			}
			
			rv = ParseXML(rootNode);			
		}
		catch(Exception ex)
		{
			rv = null;
		}
		return rv;
	}

	//********************************************************************************************************************************
	//	ParseXML()
	//********************************************************************************************************************************

	public static PSADeleteRegionsRequest ParseXML(Element src)
	{
		// A null element gives null; any child element that is missing leaves that field at its
		// empty default.
		PSADeleteRegionsRequest rv = null;
		if(src == null) { }
		else // src != null
		{
			rv = new PSADeleteRegionsRequest();

			Element [] node_list;
			Element node;
			
			// Parse <SessionCode> node
			
			node_list = StringOperations.SelectNodes(src, "SessionCode"); 
			// Only the first SessionCode element is read; its text is trimmed so pretty-printed
			// whitespace is dropped.
			node = (node_list != null && node_list.length != 0 ? node_list[0] : null);
			if(node != null)
			{
				rv.SessionCode = node.getTextContent().trim();	
			}
		
			// Parse <ClientAddress> node
			
			node_list = StringOperations.SelectNodes(src, "ClientAddress"); 
			node = (node_list != null && node_list.length != 0 ? node_list[0] : null);
			if(node != null)
			{
				rv.ClientAddress = node.getTextContent().trim();	
			}
			
			// Parse <RegionName> nodes
			
			node_list = StringOperations.SelectNodes(src, "RegionName"); 
			if(node_list != null)
			{
				for(int i = 0; i < node_list.length; i++)
				{
					// Each name is trimmed and appended; duplicates are kept, so a name listed
					// twice appears twice in the result.
					rv.RegionNames.add(node_list[i].getTextContent().trim());
				}
			}

		}
		return rv;
	}

	
}
