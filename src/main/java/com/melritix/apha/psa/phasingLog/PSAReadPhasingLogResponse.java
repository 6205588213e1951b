package com.melritix.apha.psa.phasingLog;

import com.melritix.util.data.StringOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Response to a phasing log read. It echoes the request, holds the regions keyed by region name,
 * and carries an error text. An empty ErrorMsg means no error, and both serializers leave the
 * ErrorMsg element out in that case.
 */
public class PSAReadPhasingLogResponse extends Object
{
	public PSAReadPhasingLogRequest Request = new PSAReadPhasingLogRequest();
	
	public PSAPhasingLogRegionCollection Regions = new PSAPhasingLogRegionCollection();
	
	public String ErrorMsg = "";
	
	/**
	 * Public constructor for a PSAReadPhasingLogResponse
	 */
	public PSAReadPhasingLogResponse()
	{
	}
	
	/**
	 * Creates a PSAReadPhasingLogResponse from another one (copy constructor)
	 * @param src PSAReadPhasingLogResponse to copy from
	 */
	public PSAReadPhasingLogResponse(PSAReadPhasingLogResponse src)
	{
		CopyFrom(src);
	}
	
	/**
	 * Copies data from another PSAReadPhasingLogResponse
	 * <p>Error Conditions: If src is null, then the default field values for a new PSAReadPhasingLogResponse are used 
	 * @param src PSAReadPhasingLogResponse to copy from
	 */
	public void CopyFrom(PSAReadPhasingLogResponse src)
	{
		// Clearing first means a null src leaves this object at its defaults instead of keeping
		// old values.
		Clear();

		if(src != null)
		{
			Request.CopyFrom(src.Request);
			Regions.CopyFrom(src.Regions);
			ErrorMsg = src.ErrorMsg;
		}
	}
	
	/**
	 * Sets the field values to the defaults for a new PSAReadPhasingLogResponse
	 */
	public void Clear()
	{
		Clear(true);
	}
	
	/**
	 * Sets the field values to the defaults for a new PSAReadPhasingLogResponse
	 * @param complete Indicates if all fields should be cleared
	 */
	public void Clear(Boolean complete)
	{
		Request.Clear();
		Regions.Clear();
		ErrorMsg = "";
	}
	
	/**
	 * Generates a JSON string from this PSAReadPhasingLogResponse
	 * @return String in JSON format
	 */
	public String ToJSONString()
	{
		// Declare the return value
		StringBuilder sb = new StringBuilder();
		
		// Start
		sb.append("{");
		// Add the contents
		sb.append("\"Request\":" + Request.ToJSONString());
		sb.append(",\"Regions\":" + Regions.ToJSONString());
		// ErrorMsg is written only when it is non-empty, matching the XML form.
		if(ErrorMsg.length() > 0)
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		
		// End and return
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Generates an XML string from this PSAReadPhasingLogResponse (with no TAB space prefix)
	 * @return String in XML format
	 */
	public String ToXMLString()
	{
		return ToXMLString(true, "");
	}
	
	/**
	 * Generates an XML string from this PSAReadPhasingLogResponse (with no TAB space prefix)
	 * @param includeHeader Indicates whether or not to append the opening and closing tags
	 * @return String in XML format
	 */
	public String ToXMLString(Boolean includeHeader)
	{
		return ToXMLString(includeHeader, "");
	}
	
	/**
	 * Generates an XML string from this PSAReadPhasingLogResponse
	 * @param prefix String to use as an indentation offset (e.g. "", or "\t\t")
	 * @return String in XML format
	 */
	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, prefix);
	}
	
	/**
	 * Generates an XML string from this PSAReadPhasingLogResponse
	 * @param includeHeader Indicates whether or not to append the opening and closing tags
	 * @param prefix String to use as an indentation offset (e.g. "", or "\t\t")
	 * @return String in XML format
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		// Create the child prefix
		String p2 = prefix + StringOperations.SkinnyIndentation;

		// Declare the return value
		StringBuilder sb = new StringBuilder();

		// Append the header if applicable
		if(includeHeader)
		{
			sb.append(prefix + "<" + getClass().getSimpleName() + ">");       
		}

		// Add the contents
		sb.append("\n" + p2 + "<Request>" + Request.ToXMLString(false, p2) + "\n" + p2 + "</Request>");
		// Region names are sorted so the output does not depend on the map's iteration order, and
		// the same content always yields the same XML.
		ArrayList<String> sList = new ArrayList<>(Regions.Items.keySet());
		Collections.sort(sList);
		for(String name: sList)
			sb.append("\n" + p2 + "<Region>" + Regions.Items.get(name).ToXMLString(false, p2) + "\n" + p2 + "</Region>");
		if(ErrorMsg.length() > 0)
			sb.append("\n" + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");

		// Append the footer if applicable
		if(includeHeader)
		{
			sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}
	
	/**
	 * Generates an PSAReadPhasingLogResponse from an XML string
	 * @param src XML string to parse
	 * @return PSAReadPhasingLogResponse, with ErrorMsg set upon error
	 */
	public static PSAReadPhasingLogResponse ParseXMLString(String src)
	{
		// Declare the return value
		PSAReadPhasingLogResponse rv = new PSAReadPhasingLogResponse();
		
		// Parse the XML
		try
		{
			// Convert the string to an XML DOM
			ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xDoc = db.parse(inputStream);
					
			// Find the root node
			Element rootNode = null;
			// getElementsByTagName searches the whole document, so the root element may sit inside
			// a wrapper element. Only the first match is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAReadPhasingLogResponse.class.getSimpleName());
			if((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element)(rootNodeList.item(0));
				
			// Check to see if the root node was found
			if(rootNode == null)
			{
				// A missing root is reported through ErrorMsg like any other failure, so this
				// method never returns null.
				throw new Exception("root node '" + PSAReadPhasingLogResponse.class.getSimpleName() + "' could not be found");
			}
			
			// Parse the root node
			rv.CopyFrom(ParseXML(rootNode));
		}
		catch(Exception e)
		{
			String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			rv.ErrorMsg = "ERROR in " + PSAReadPhasingLogResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		return rv;
	}
	
	
	
	/**
	 * Generates an PSAReadPhasingLogResponse from a parsed XML node
	 * @param src XML node to parse
	 * @return PSAReadPhasingLogResponse
	 */
	public static PSAReadPhasingLogResponse ParseXML(Element src)
	{
		// Declare the return value
		PSAReadPhasingLogResponse rv = null;
		
		// Parse the node
		if(src != null)
		{
			// Create the return value with default field values
			rv = new PSAReadPhasingLogResponse();

			// Parse the child nodes
			Element cNode;
			Element[] cNodeCollection;
			// Request
			cNode = null;
			// Only the first Request child is read and later ones are ignored. Without one,
			// Request keeps its defaults.
			cNodeCollection = StringOperations.SelectNodes(src, "Request");
			if(cNodeCollection != null && cNodeCollection.length != 0)
				cNode = cNodeCollection[0];
			if(cNode != null)
				rv.Request.CopyFrom(PSAReadPhasingLogRequest.ParseXML(cNode));

			// Regions
			cNodeCollection = StringOperations.SelectNodes(src, "Region");
			if(cNodeCollection != null)
			{
				for(Element cRegionNode: cNodeCollection)
				{
					PSAPhasingLogRegion cRegion = PSAPhasingLogRegion.ParseXML(cRegionNode);
					// Regions that fail to parse are skipped. On a repeated RegionName, the first
					// occurrence wins.
					if(cRegion != null && !rv.Regions.Items.containsKey(cRegion.RegionName))
					{
						rv.Regions.Items.put(cRegion.RegionName, cRegion);
					}
				}
			}

			// ErrorMsg
			cNode = null;
			cNodeCollection = StringOperations.SelectNodes(src, "ErrorMsg");
			if(cNodeCollection != null && cNodeCollection.length != 0)
				cNode = cNodeCollection[0];
			if(cNode != null)
				rv.ErrorMsg = cNode.getTextContent().trim();
		}
		return rv;
	}
}
