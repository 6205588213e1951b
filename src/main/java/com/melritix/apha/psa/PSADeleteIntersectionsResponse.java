/*
 * Holds the outcome of a delete-intersections call: the request it answers, the region targets
 * that succeeded and those that failed, and an optional error message. It converts to JSON or XML,
 * saves to a file, and loads back from a file, a string or a DOM element. Every load path ends in
 * ParseXML, and the writers feed it the tag layout it expects. Successful and Failed are maps
 * keyed by region; the XML output sorts these keys and ParseXML keeps only the first entry for
 * each region. CopyFrom and Clear change the existing member objects in place instead of replacing
 * them.
 */
package com.melritix.apha.psa;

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

//********************************************************************************************************************************
//	CLASS: PSADeleteIntersectionsResponse
//********************************************************************************************************************************

public class PSADeleteIntersectionsResponse
{

	/**
	 * Starts non-null and is filled in place by CopyFrom and ParseXML, so code holding a reference
	 * to it sees those updates.
	 */
	public PSADeleteIntersectionsRequest Request = new PSADeleteIntersectionsRequest();
	/**
	 * Keyed by each entry's Region value; the XML writer emits entries sorted by this key, and
	 * ParseXML ignores a second entry with the same Region.
	 */
	public PSARegionTargetsCollection Successful = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection Failed = new PSARegionTargetsCollection();
	/**
	 * An empty string means no error: both serializers skip the field when its length is 0, and
	 * ParseXMLString stores its failure text here.
	 */
	public String ErrorMsg = "";

	//********************************************************************************************************************************
	//	PSADeleteIntersectionsResponse() methods
	//********************************************************************************************************************************
	
	public PSADeleteIntersectionsResponse()
	{
		
	}
	
	/**
	 * Fills this object's own newly created Request and collections from src; a null src yields an
	 * empty response.
	 */
	public PSADeleteIntersectionsResponse(PSADeleteIntersectionsResponse src)
	{
		CopyFrom(src);
	}

	//********************************************************************************************************************************
	//	Core methods
	//********************************************************************************************************************************

	public void CopyFrom(PSADeleteIntersectionsResponse src)
	{
		// Clearing first means a null src leaves an empty response instead of keeping old values.
		Clear();
		if(src != null)
		{
			Request.CopyFrom(src.Request);
			Successful.CopyFrom(src.Successful);
			Failed.CopyFrom(src.Failed);
			ErrorMsg = src.ErrorMsg;
		}
	}

	//********************************************************************************************************************************
	
	public void Clear()
	{
		Clear(true);
	}
	
	/**
	 * Resets every field in place and keeps the same Request and collection objects.
	 */
	public void Clear(Boolean complete)
	{
		Request.Clear();
		Successful.Clear();
		Failed.Clear();
		ErrorMsg = "";
	}

	//********************************************************************************************************************************
	//	Generic serialization methods
	//********************************************************************************************************************************

	public String ToJSONString()
	{
		// Request, Successful and Failed are always present, each rendered by its own
		// ToJSONString; ErrorMsg is added only when non-empty, so an error-free response has
		// exactly three keys.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		
		sb.append("\"Request\":" + Request.ToJSONString());
		sb.append(",\"Successful\":" + Successful.ToJSONString());
		sb.append(",\"Failed\":" + Failed.ToJSONString());
		if(ErrorMsg.length() > 0) { sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\""); }

		sb.append("}");
		return sb.toString();
	}

	//********************************************************************************************************************************
	//	Generic XML serialization methods
	//********************************************************************************************************************************

	public String ToXMLString()
	{
		// Pretty-printed, with the XML declaration and root element and no prefix; WriteToFile
		// writes this form.
		return ToXMLString(true, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint)
	{
		return ToXMLString(prettyPrint, true, "");		
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
	{
		return ToXMLString(prettyPrint, includeHeader, "");		
	}
	
	public String ToXMLString(Boolean prettyPrint, String prefix)
	{
		return ToXMLString(prettyPrint, true, prefix);		
	}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		// With prettyPrint false every indent and line break becomes an empty string, so the whole
		// output is one line.
		String rootIndent = (prettyPrint ? prefix : "");
		String childIndent = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String lineBreak = (prettyPrint ? "\n" : "");
		
		StringBuilder sb = new StringBuilder();
		String attStr = GetAttributeString();
		if(attStr.length() > 0) { attStr = " " + attStr; }
		
		// includeHeader controls both the declaration and the root element; without it only the
		// child elements are emitted.
		if(includeHeader) 
		{ 
			sb.append(rootIndent + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + lineBreak);
			// The root tag is the class's simple name, and ReadFromFile and ParseXMLString search
			// for that same name, so renaming the class changes both sides together.
			sb.append(rootIndent + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		
		// The nested request gets childIndent as its prefix, so its content is indented under this
		// element.
		sb.append(lineBreak + childIndent + "<Request>" + Request.ToXMLString(false, childIndent) + lineBreak + childIndent + "</Request>"); 
		// The keys are copied and sorted, so element order is alphabetical by key whatever the
		// map's iteration order; for example, regions B and A are written A first, then B.
		ArrayList<String> successfulKeys = new ArrayList<String>(Successful.Items.keySet());
		Collections.sort(successfulKeys);
		for(String name : successfulKeys)
		{
			// Each entry writes one compressed element tagged Successful, which ParseXML reads
			// back with ParseCompressedXML.
			sb.append(lineBreak + childIndent + Successful.Items.get(name).ToCompressedXMLString("Successful"));
		}	
		ArrayList<String> failedKeys = new ArrayList<String>(Failed.Items.keySet());
		Collections.sort(failedKeys);
		for(String name : failedKeys)
		{
			sb.append(lineBreak + childIndent + Failed.Items.get(name).ToCompressedXMLString("Failed"));
		}	
		// escapeXml10 turns characters such as < and & in the message into entities so the element
		// stays well-formed.
		if(ErrorMsg.length() > 0) { sb.append(lineBreak + childIndent + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>"); }

		if(includeHeader) { sb.append(lineBreak + rootIndent + "</" + this.getClass().getSimpleName() + ">"); }
		
		return sb.toString();
	}

	/**
	 * Returned without a leading space; ToXMLString adds the space only when the string is
	 * non-empty.
	 */
	public String GetAttributeString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
		return sb.toString();
	}
	
	//********************************************************************************************************************************
	//	Generic WriteToFile() methods
	//********************************************************************************************************************************

	public static Boolean WriteToFile(String filename, PSADeleteIntersectionsResponse src)
	{
		return WriteToFile(filename, src, null);			
	}
	
	public static Boolean WriteToFile(String filename, PSADeleteIntersectionsResponse src, Logger log)
	{
		// Returns false for a null response or any exception while opening or writing; the logger
		// is optional and is used only on failure.
		Boolean rv = false;
		if(src == null) { return rv; }
		String data = src.ToXMLString();
		PrintWriter writer = null;
		try
		{
			// PrintWriter(String) creates the file or truncates an existing one, and println adds
			// a line separator after the XML.
			writer = new PrintWriter(filename);
			writer.println(data);
			rv = true;
		}
		catch(Exception ex)
		{
			String eMsg = (ex != null && ex.getMessage() != null ? ex.getMessage() : "null");
			if(log != null) { log.Print("ERROR in " + PSADeleteIntersectionsResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
			rv = false;
		}
		finally
		{
			// The finally block closes the writer whether or not the write succeeded; errors from
			// close are swallowed, so they never change rv.
			try { if(writer != null) { writer.close(); } } catch(Exception eMsg) {}
		}
		return rv;		
	}
	
	//********************************************************************************************************************************
	//	Generic ReadFromFile() methods
	//********************************************************************************************************************************

	public static PSADeleteIntersectionsResponse ReadFromFile(String filename)
	{
		return ReadFromFile(filename, null);
	}
	
	public static PSADeleteIntersectionsResponse ReadFromFile(String filename, Logger log)
	{
		// Returns null for an unreadable or malformed file, and also when no element named after
		// this class exists, because ParseXML(null) returns null.
		PSADeleteIntersectionsResponse rv = null;
		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// With expansion off, entity references stay as reference nodes instead of being
			// replaced by their text.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			// getElementsByTagName searches the whole document, so the matching element need not
			// be the document root; the first match in document order is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteIntersectionsResponse.class.getSimpleName()); 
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

	public static PSADeleteIntersectionsResponse ParseXMLString(String src)
	{
		// Unlike ReadFromFile, this never returns null: a failure yields an empty response whose
		// ErrorMsg explains it, so callers must check ErrorMsg rather than null.
		PSADeleteIntersectionsResponse rv = new PSADeleteIntersectionsResponse();
		try 
		{
			// A null src throws here and is caught below; an exception with no message is reported
			// as the text null.
			ByteArrayInputStream xStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xStream);
			
			NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteIntersectionsResponse.class.getSimpleName()); 
			Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0 ? (Element) rootNodeList.item(0) : null);
			
			// Throwing sends control to the catch block, giving an ErrorMsg such as ERROR in
			// PSADeleteIntersectionsResponse::ParseXMLString() -- root node
			// 'PSADeleteIntersectionsResponse' could not be found.
			if(rootNode == null)
			{
				throw new Exception("root node '" + PSADeleteIntersectionsResponse.class.getSimpleName() + "' could not be found");
			}
			
			// CopyFrom fills the object created above instead of replacing it, so rv stays
			// non-null even if ParseXML returns null.
			rv.CopyFrom(ParseXML(rootNode));			
		}
		catch(Exception ex)
		{
			String eMsg = (ex != null && ex.getMessage() != null ? ex.getMessage() : "null");
			rv.ErrorMsg = "ERROR in " + PSADeleteIntersectionsResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		return rv;
	}

	//********************************************************************************************************************************
	//	ParseXML()
	//********************************************************************************************************************************

	public static PSADeleteIntersectionsResponse ParseXML(Element src)
	{
		// A null element gives null; otherwise, fields missing from the XML keep their empty
		// defaults.
		PSADeleteIntersectionsResponse rv = null;
		if(src == null) { }
		else // src != null
		{
			rv = new PSADeleteIntersectionsResponse();
			
			Element[] node_list;
			Element node;
			
			// Parse <Request> nodes
	
			node_list = StringOperations.SelectNodes(src, "Request"); 
			// Only the first Request element is used; any later ones are ignored.
			node = (node_list != null && node_list.length != 0 ? node_list[0] : null);
			if(node != null)
			{
				rv.Request.CopyFrom(PSADeleteIntersectionsRequest.ParseXML(node));	
			}
			
			// Parse <Successful> nodes
	
			node_list = StringOperations.SelectNodes(src, "Successful"); 
			if(node_list != null)
			{
				for(int i = 0 ; i < node_list.length ; i++)
				{
					// Elements that ParseCompressedXML cannot turn into an entry (null result) are
					// skipped.
					PSARegionTargets cRegion = PSARegionTargets.ParseCompressedXML(node_list[i]);
					if(cRegion != null)
					{
						// When two Successful elements share a Region, the first in document order
						// wins and later ones are dropped without notice.
						if(rv.Successful.Items.containsKey(cRegion.Region)) { } // duplicate Region
						else // !duplicate Region
						{
							rv.Successful.Items.put(cRegion.Region, cRegion);
						}
					}
				}
			}		
	
			// Parse <Failed> nodes
	
			node_list = StringOperations.SelectNodes(src, "Failed"); 
			if(node_list != null)
			{
				for(int i = 0 ; i < node_list.length ; i++)
				{
					PSARegionTargets cRegion = PSARegionTargets.ParseCompressedXML(node_list[i]);
					if(cRegion != null)
					{
						// Failed entries follow the same first-wins rule per Region as Successful
						// entries.
						if(rv.Failed.Items.containsKey(cRegion.Region)) { } // duplicate Region
						else // !duplicate Region
						{
							rv.Failed.Items.put(cRegion.Region, cRegion);
						}
					}
				}
			}		

			// Parse <ErrorMsg> node
			
			node_list = StringOperations.SelectNodes(src, "ErrorMsg"); 
			node = (node_list != null && node_list.length != 0 ? node_list[0] : null);
			if(node != null)
			{
				// Surrounding whitespace is trimmed, so the line breaks and indents added by
				// pretty printing do not end up in the message.
				rv.ErrorMsg = node.getTextContent().trim();	
			}
			
			
		}
		return rv;
	}

	
}
