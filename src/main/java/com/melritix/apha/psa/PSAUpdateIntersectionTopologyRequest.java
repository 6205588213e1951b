/*
 * Carries a session code, an optional client address, a region name, a yes/no flag and a
 * PSATopoFile, and converts them between object form, JSON, XML text and XML files. ToXMLString
 * writes the fields and nests the topology file's XML under an element named after the class.
 * ReadFromFile and ParseXMLString parse the text with DOCTYPE declarations rejected, find the
 * first class-named element and hand it to ParseXML, which fills a fresh default instance field by
 * field. The flag travels as the strings yes and no in both JSON and XML, and is read back through
 * Validation.ValidateBooleanString.
 */
package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoFile;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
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

public class PSAUpdateIntersectionTopologyRequest
{
	public static String DefaultServiceName = "UpdateIntersectionTopology";
	public static int DefaultBasePort = 6317;
	
	public String SessionCode;
	public String ClientAddress;
	public String RegionName;
	public Boolean UseAdjacentForPermissives;
	public PSATopoFile TopoFile;
	
	public PSAUpdateIntersectionTopologyRequest()
	{
		SessionCode = "";
		ClientAddress = "";
		RegionName = "";
		UseAdjacentForPermissives = false;
		TopoFile = new PSATopoFile();
	}
	
	/**
	 * this() must run first so TopoFile is non-null before CopyFrom copies into it.
	 */
	public PSAUpdateIntersectionTopologyRequest(PSAUpdateIntersectionTopologyRequest src)
	{
		this();
		CopyFrom(src);
	}
	
	/**
	 * Clearing first means a null src leaves a reset instance. String and Boolean are immutable,
	 * so sharing those values with src is enough, while the topology file is copied into this
	 * object's own PSATopoFile.
	 */
	public void CopyFrom(PSAUpdateIntersectionTopologyRequest src)
	{
		this.Clear();
		if (src != null)
		{
			this.SessionCode = src.SessionCode;
			this.ClientAddress = src.ClientAddress;
			this.RegionName = src.RegionName;
			this.UseAdjacentForPermissives = src.UseAdjacentForPermissives;
			this.TopoFile.CopyFrom(src.TopoFile);
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	/**
	 * Restores the constructor's defaults: empty strings, false, and a cleared topology file.
	 */
	public void Clear(Boolean complete)
	{
		this.SessionCode = "";
		this.ClientAddress = "";
		this.RegionName = "";
		this.UseAdjacentForPermissives = false;
		this.TopoFile.Clear();
	}
	
	/**
	 * Strings are JSON-escaped and quoted, and the flag is written as the quoted text "yes" or
	 * "no", so a JSON reader sees a string, not a boolean. TopoFile.ToJSONString() is inserted
	 * unquoted. Example: with the flag true and all strings empty the output is
	 * {"SessionCode":"","ClientAddress":"","RegionName":"","UseAdjacentForPermissives":"yes","TopoFile":<topology
	 * JSON>}.
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
		sb.append(",\"RegionName\":\"" + StringEscapeUtils.escapeJson(this.RegionName) + "\"");
		sb.append(",\"UseAdjacentForPermissives\":\"" + (this.UseAdjacentForPermissives ? "yes" : "no") + "\"");
		sb.append(",\"TopoFile\":" + this.TopoFile.ToJSONString());
		sb.append("}");
		return sb.toString();
	}
	
	public String ToXMLString()
	{
		return ToXMLString(true, false, "");
	}
	
	public String ToXMLString(Boolean includeHeader, Boolean consolidated)
	{
		return ToXMLString(includeHeader, consolidated, "");
	}

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, false, prefix);
	}

	/**
	 * The wrapper element appears only when includeHeader is true, and children are indented by
	 * childPrefix, one step deeper than prefix. Example: with prefix "" and the header on, the
	 * output opens with <PSAUpdateIntersectionTopologyRequest>. The SessionCode, RegionName,
	 * UseAdjacentForPermissives and topology lines follow, each on its own indented line, and the
	 * closing tag comes last.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader)
			sb.append(prefix + "<" + getClass().getSimpleName() + ">");
		
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		// ClientAddress is written only when it is non-empty. On reading, a missing element leaves
		// the default empty string, so an empty address still round-trips.
		if (ClientAddress.length() > 0)
			sb.append("\n" + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
		sb.append("\n" + childPrefix + "<RegionName>" + StringEscapeUtils.escapeXml10(this.RegionName) + "</RegionName>");
		sb.append("\n" + childPrefix + "<UseAdjacentForPermissives>" + (this.UseAdjacentForPermissives ? "yes" : "no") + "</UseAdjacentForPermissives>");
		sb.append("\n" + childPrefix + this.TopoFile.ToXMLString(true, childPrefix));
		
		if (includeHeader)
			sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
		return sb.toString();
	}

	public static Boolean WriteToFile(String filename, PSAUpdateIntersectionTopologyRequest src)
	{
		return WriteToFile(filename, src, null);
	}
	
	/**
	 * Always writes the full form with the header so that ReadFromFile can parse it back. A null
	 * request returns false without touching the file. A caught failure is logged when log is
	 * non-null and returns false. The writer is closed in finally if it was created, and close
	 * errors are ignored.
	 */
	public static Boolean WriteToFile(String filename, PSAUpdateIntersectionTopologyRequest src, Logger log)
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
					log.Print("ERROR in " + PSAUpdateIntersectionTopologyRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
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
	
	public static PSAUpdateIntersectionTopologyRequest ReadFromFile(String filename)
	{
		return ReadFromFile(filename, null);
	}
	
	/**
	 * getElementsByTagName searches the whole document in order, so the first class-named element
	 * is used even when it is nested. A missing element gives null silently through
	 * ParseXML(null). Parse or I/O exceptions are logged if log is set and also return null.
	 */
	public static PSAUpdateIntersectionTopologyRequest ReadFromFile(String filename, Logger log)
	{
		PSAUpdateIntersectionTopologyRequest rv = null;
		try 
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			String rootName = PSAUpdateIntersectionTopologyRequest.class.getSimpleName();
			NodeList nodeList = xDoc.getElementsByTagName(rootName);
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
	
	public static PSAUpdateIntersectionTopologyRequest ParseXMLString(String src)
	{
		PSAUpdateIntersectionTopologyRequest rv = null;
		try 
		{
			// The bytes are the text encoded as UTF-8. A null source or any failure
			// returns null without logging.
			ByteArrayInputStream bais = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(bais);
			
			String rootName = PSAUpdateIntersectionTopologyRequest.class.getSimpleName();
			NodeList nodeList = xDoc.getElementsByTagName(rootName);
			Element ele = (nodeList != null && nodeList.getLength() != 0) ? (Element)nodeList.item(0) : null;
			
			// The missing root is raised and caught at once, so callers get null just as they do
			// for malformed text.
			if (ele == null)
				throw new Exception("root node '" + rootName + "' could not be found");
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
	 * Builds on a default instance, so every absent child keeps its default. For each known tag
	 * only the first match from StringOperations.SelectNodes is read, and its text is trimmed. A
	 * PSATopoFile element, when present, replaces the default topology file with the parsed one.
	 */
	public static PSAUpdateIntersectionTopologyRequest ParseXML(Element src)
	{
		PSAUpdateIntersectionTopologyRequest rv = null;

		if (src == null)
			rv = null;
		else
		{
			Pair<Boolean,Boolean> bVal = null;
			
			rv = new PSAUpdateIntersectionTopologyRequest();
			
			Element[] elements = StringOperations.SelectNodes(src, "SessionCode");
			Element ele = (elements == null || elements.length == 0) ? null : elements[0];
			if (ele != null)
				rv.SessionCode = ele.getTextContent().trim();
			
			elements = StringOperations.SelectNodes(src, "ClientAddress");
			ele = (elements == null || elements.length == 0) ? null : elements[0];
			if (ele != null)
				rv.ClientAddress = ele.getTextContent().trim();
			
			elements = StringOperations.SelectNodes(src, "RegionName");
			ele = (elements == null || elements.length == 0) ? null : elements[0];
			if (ele != null)
				rv.RegionName = ele.getTextContent().trim();
			
			elements = StringOperations.SelectNodes(src, "PSATopoFile");
			ele = (elements == null || elements.length == 0) ? null : elements[0];
			if (ele != null)
				rv.TopoFile = PSATopoFile.ParseXML(ele);
			
			// The flag is set to the pair's second member only when its first member is true.
			// Otherwise it keeps the default false, including when the element is absent.
			elements = StringOperations.SelectNodes(src, "UseAdjacentForPermissives");
			ele = (elements == null || elements.length == 0) ? null : elements[0];
			if (ele != null)
			{
				bVal = Validation.ValidateBooleanString(ele.getTextContent().trim());
				if (bVal.Obj1)
					rv.UseAdjacentForPermissives = bVal.Obj2;
			}
		}
		
		return rv;
	}	
}
