/*
 * Carries a session code and a set of region targets, and converts them between object form, JSON
 * text, XML text and XML files. ToXMLString writes an element named after the class and nests the
 * targets' own XML inside it. Reading goes from a file or a string, through a DOM parse, to the
 * first element with the class's name, and then to ParseXML, which fills a fresh default instance.
 * ReadFromFile and ParseXMLString catch failures and return null; WriteToFile returns false for a
 * null request or a failed write.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAUpdateGroupsRequest
{
	public static String DefaultServiceName = "UpdateGroups";
	public static int DefaultBasePort = 6317;
	
	public String SessionCode;
	public PSARegionTargets Targets;
	
	public PSAUpdateGroupsRequest()
	{
		SessionCode = "";
		Targets = new PSARegionTargets();
	}
	
	/**
	 * this() must run first so Targets is non-null, because CopyFrom copies into the existing
	 * Targets object instead of replacing it. A null src yields a cleared default instance.
	 */
	public PSAUpdateGroupsRequest(PSAUpdateGroupsRequest src)
	{
		this();
		CopyFrom(src);
	}
	
	/**
	 * Clearing first means a null src leaves this object empty instead of keeping its old values.
	 */
	public void CopyFrom(PSAUpdateGroupsRequest src)
	{
		this.Clear();
		if (src != null)
		{
			this.SessionCode = src.SessionCode;
			Targets.CopyFrom(src.Targets);
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	/**
	 * Resets to the same state the constructor gives: an empty session code and cleared targets.
	 */
	public void Clear(Boolean complete)
	{
		this.SessionCode = "";
		Targets.Clear();
	}
	
	/**
	 * The session code is JSON-escaped and quoted, while Targets.ToJSONString() is inserted as-is,
	 * so it must already be valid JSON. Example: session code abc gives
	 * {"SessionCode":"abc","Targets":<targets JSON>}.
	 */
	public String ToJSONString()
	{
		String sessionPart = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		
		String targetsPart = ",\"Targets\":" + Targets.ToJSONString();
		
		return "{" + sessionPart + targetsPart + "}";
	}
	
	public String ToXMLString()
	{
		return ToXMLString(true, "");
	}
	
	public String ToXMLString(Boolean includeHeader)
	{
		return ToXMLString(includeHeader, "");
	}

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, prefix);
	}

	/**
	 * Without the header the wrapper element is left out, but each child line still begins with a
	 * newline and childPrefix, one indentation step deeper than prefix, so the result is a
	 * fragment for embedding. With prefix "" and the header on, the text opens with
	 * <PSAUpdateGroupsRequest> and then an indented SessionCode line. includeHeader is also passed
	 * on to the targets' serializer.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader)
			sb.append(prefix + "<" + getClass().getSimpleName() + ">");
		
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		sb.append("\n" + childPrefix + Targets.ToXMLString(true, includeHeader, childPrefix));
		
		if (includeHeader)
			sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
		return sb.toString();
	}

	public static Boolean WriteToFile(String filename, PSAUpdateGroupsRequest src)
	{
		return WriteToFile(filename, src, null);
	}
	
	/**
	 * Serializes with the header so that ReadFromFile, which looks for the class-named element,
	 * can read the file back. PrintWriter(filename) creates or truncates the file. Caught
	 * exceptions are logged only when log is non-null and make the result false. The writer is
	 * closed in finally whenever it was created, and close errors are ignored.
	 */
	public static Boolean WriteToFile(String filename, PSAUpdateGroupsRequest src, Logger log)
	{
		Boolean rv = true;
		if (src == null)
			rv = false;
		else
		{
			String data = src.ToXMLString();
			
			PrintWriter writer = null;
			try
			{
				writer = new PrintWriter(filename);
				writer.println(data);
			} 
			catch (Exception eWriter)
			{
				String eMsg = (eWriter == null || eWriter.getMessage() == null) ? "null" : eWriter.getMessage();
				if (log != null)
					log.Print("ERROR in " + PSAUpdateGroupsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
				rv = false;
			} 
			finally
			{
				if (writer != null)
					try { writer.close(); } 
					catch (Exception eClose) { }
			}
		}
		return rv;
	}
	
	public static PSAUpdateGroupsRequest ReadFromFile(String filename)
	{
		return ReadFromFile(filename, null);
	}
	
	/**
	 * Uses the first element anywhere in the document whose tag is this class's simple name, so
	 * the request may sit inside a larger document. If there is no such element, ParseXML receives
	 * null and the method returns null without logging. Parse and I/O errors are logged when log
	 * is given and also return null.
	 */
	public static PSAUpdateGroupsRequest ReadFromFile(String filename, Logger log)
	{
		PSAUpdateGroupsRequest rv = null;
		try 
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			NodeList nodeList = xDoc.getElementsByTagName(PSAUpdateGroupsRequest.class.getSimpleName());
			Element ele = (nodeList != null && nodeList.getLength() != 0) ? (Element)nodeList.item(0) : null;
			
			rv = ParseXML(ele);
		} 
		catch (Exception eReadXml)
		{
			String eMsg = (eReadXml == null || eReadXml.getMessage() == null) ? "null" : eReadXml.getMessage();
			if (log != null)
				log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
			rv = null;
		}
		return rv;
	}
	
	public static PSAUpdateGroupsRequest ParseXMLString(String src)
	{
		PSAUpdateGroupsRequest rv = null;
		try 
		{
			// The bytes are the text encoded as UTF-8. A null source or any parse failure
			// gives null, with nothing logged.
			ByteArrayInputStream bais = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(bais);
			
			NodeList nodeList = xDoc.getElementsByTagName(PSAUpdateGroupsRequest.class.getSimpleName());
			Element ele = (nodeList != null && nodeList.getLength() != 0) ? (Element)nodeList.item(0) : null;
			
			// Unlike ReadFromFile, a missing root is raised as an exception here, but it is caught
			// below, so the caller gets the same null.
			if (ele == null)
				throw new Exception("root node '" + PSAUpdateGroupsRequest.class.getSimpleName() + "' could not be found");
			else
				rv = ParseXML(ele);
		} 
		catch (Exception e)
		{
			rv = null;
		}
		return rv;
	}
	
	/**
	 * Starts from a default instance, so absent children keep their defaults: an empty session
	 * code and empty targets. Only the first SessionCode and PSARegionTargets matches are read,
	 * and text is trimmed so whitespace from indented XML is dropped.
	 */
	public static PSAUpdateGroupsRequest ParseXML(Element src)
	{
		PSAUpdateGroupsRequest rv = null;

		if (src == null)
			rv = null;
		else
		{
			rv = new PSAUpdateGroupsRequest();
			
			Element[] elements = StringOperations.SelectNodes(src, "SessionCode");
			Element ele = (elements == null || elements.length == 0) ? null : elements[0];
			if (ele != null)
				rv.SessionCode = ele.getTextContent().trim();
			
			elements = StringOperations.SelectNodes(src, "PSARegionTargets");
			ele = (elements == null || elements.length == 0) ? null : elements[0];
			// Replaces the default targets with the parsed object instead of copying into it.
			if (ele != null)
				rv.Targets = PSARegionTargets.ParseXML(ele);
		}
		
		return rv;
	}	
}
