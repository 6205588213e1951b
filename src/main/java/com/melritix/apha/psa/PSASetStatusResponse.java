/*
 * Wraps a copy of a PSASetStatusRequest together with an error message and converts it to and from
 * JSON, XML strings and XML files. ToXMLString writes the request's fields under a Request element
 * via PSASetStatusRequest.ToXMLString(false, ...). ParseXML hands that Request element back to
 * PSASetStatusRequest.ParseXML, so both classes share one field layout. ErrorMsg appears in the
 * JSON and XML output only when non-empty. ParseXMLString also uses ErrorMsg to report its own
 * parse failures, so a non-empty ErrorMsg can come from either the document or the parser.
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

public class PSASetStatusResponse 
{
	// object attributes
	public PSASetStatusRequest Request				  = new PSASetStatusRequest();
	
	public String ErrorMsg 							  = "";
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor
	
	public PSASetStatusResponse()
	{
		
	}
	
	public PSASetStatusResponse(PSASetStatusResponse src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSASetStatusResponse src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		ErrorMsg 	= src.ErrorMsg;
		// The source request is copied into this object's own Request rather than shared, so later
		// changes to src do not reach this response; a null src.Request leaves it cleared.
		Request.CopyFrom(src.Request);
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		ErrorMsg 				= "";
		Request.Clear(complete);
		
		// end function
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// ToString methods
	
	public String ToJSONString()
	{
		// local attributes
		
		StringBuilder sb = new StringBuilder();
		String s = null;
		
		// start object
		
		sb.append("{");
		
		// add object attributes
		
		s = "\"Request\":" + Request.ToJSONString(); sb.append(s);
		
		if (ErrorMsg.length() > 0) {s =",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\""; sb.append(s);}
		
		// end object
		
		sb.append("}");
	
		// end function
		
		return sb.toString();
	}
	
	public String ToXMLString(){return ToXMLString(true,"");}
	public String ToXMLString(Boolean includeHeader){return ToXMLString(includeHeader, "");}
	
	public String ToXMLString(String prefix){return ToXMLString(true, prefix);}
	/**
	 * With includeHeader true the output is a full document: an XML declaration, then a root
	 * element named after the class that carries the attributes from GetAttributeString. The
	 * nested request is indented one level deeper than its Request tag because p2 is passed as its
	 * prefix. For example, with an empty prefix the Request tag gets one SkinnyIndentation and its
	 * fields get two.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		// initialize
		
		String p2 = prefix + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();
		
		String attStr = GetAttributeString();
		// The separating space is added only when there are attributes, so an empty attribute
		// string leaves the tag as <PSASetStatusResponse>.
		if (attStr.length() > 0) {attStr = " " + attStr;}
		
		// add header
		
		if (includeHeader)
		{
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
			sb.append(prefix + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		
		// add values
		
		sb.append("\n" + p2 + "<Request>" + Request.ToXMLString(false, true, p2) + "\n" + p2 + "</Request>");
		if (ErrorMsg.length() > 0) {sb.append("\n" + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");}
		
		// add footer
				
		if (includeHeader)
		{
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	/**
	 * Returns a fixed string, the XML Schema instance namespace declaration plus a no-namespace
	 * schema location, independent of the object's state.
	 */
	public String GetAttributeString()
	{
		// initialize
		
		StringBuilder rv = new StringBuilder();
		
		// build return string
		
		rv.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		rv.append(" xsi:noNamespaceSchemaLocation=\"PSATopology.xsd\"");
		
		return rv.toString();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// Save methods
	
	public static Boolean WriteToFile (String filename, PSASetStatusResponse src)
	{
		Logger log = null;
		return WriteToFile(filename, src, log); 
	}
	
	/**
	 * Same contract as PSASetStatusRequest.WriteToFile, except that the file starts with an XML
	 * declaration because ToXMLString() includes the header.
	 */
	public static Boolean WriteToFile(String filename, PSASetStatusResponse src, Logger log)
	{
		// initialize
		
		Boolean rv = false;
			
		// check input
		
		if (src == null)
		{
			return rv;
		}
		
		// build xml
		
		String data = src.ToXMLString();
		
		// write xml to file
		
		PrintWriter writer = null;
		
		rv = true;
		
		try 
		{
			writer = new PrintWriter(filename);
			writer.println(data);
		} 		
		catch (Exception err) 
		{
			rv = false;
			
			String eMsg = "null";
			if ((err != null) && (err.getMessage() != null))
			{
				eMsg = err.getMessage();
			}	
			
			if (log != null)
			{
				log.Print("ERROR in " + PSASetStatusResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			}
		} 
		finally 
		{
			if (writer != null)
			{
				try{writer.close();}catch (Exception err){;}
			}
		}
		
		return rv;
	}
	
	public static PSASetStatusResponse ReadFromFile(String filename)
	{
		Logger log = null;
		return ReadFromFile(filename, log); 
	}
	
	/**
	 * Returns null, without logging, when no PSASetStatusResponse element is found, whereas
	 * ParseXMLString turns the same case into an error message. Read and parse failures are logged
	 * when log is given and also give null.
	 */
	public static PSASetStatusResponse ReadFromFile(String filename, Logger log)
	{
		try
		{
			// local attributes
			
			PSASetStatusResponse rv = null;
			
			File xmlFile = new File(filename);
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    // reject DOCTYPE declarations to prevent external entity resolution
		    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    
		    // parse XML file
		    
		    Document xDoc = dBuilder.parse(xmlFile);
		    
		    // get root element(s)
		    
		    NodeList rootNodeList = xDoc.getElementsByTagName(PSASetStatusResponse.class.getSimpleName());
		    Element rootNode = null;
		    if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
		    {
		    	rootNode = (Element)rootNodeList.item(0);
		    }
		    
		    // parse root node
		    
		    rv = ParseXML(rootNode);
		    
		    // end function
		    
		    return rv;
		}
		catch (Exception err)
		{
			String eMsg = "null";
			if ((err != null) && (err.getMessage() != null))
			{
				eMsg = err.getMessage();
			}	
			
			if (log != null)
			{
				log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
			}
		}
		
		return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// ParseXMLString methods
	
	public static PSASetStatusResponse ParseXMLString(String src)
	{
		// local attributes
		
		PSASetStatusResponse rv = new PSASetStatusResponse();
			
		// Unlike ReadFromFile this method never returns null: every failure, including a null src,
		// ends in the catch block and returns an object with ErrorMsg set.
		try
		{			
			// parse input string
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity resolution
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    
		    // parse Input Stream
		    
		    Document xDoc = dBuilder.parse(inputStream);
		    
		    // get root element(s)
		    
		    NodeList rootNodeList = xDoc.getElementsByTagName(PSASetStatusResponse.class.getSimpleName());
		    Element rootNode = null;
		    if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
		    {
		    	rootNode = (Element)rootNodeList.item(0);
		    }
		    // A missing root is turned into an exception so that it is reported through ErrorMsg
		    // in the same way as a parse error.
		    if (rootNode == null)
		    {
		    	throw new Exception("root node '" + PSASetStatusResponse.class.getSimpleName() + "' could not be found");
		    }
		    
		    // parse root node
		    
		    rv.CopyFrom(ParseXML(rootNode));
		}
		catch (Exception err)
		{
			String eMsg = "null";
			if ((err != null) && (err.getMessage() != null))
			{
				eMsg = err.getMessage();
			}	
			
			// The message names the method and the exception text, or "null" when the exception
			// carries no message.
			rv.ErrorMsg = "ERROR in " + PSASetStatusResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		
		// end function
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// ParseXML methods - assumes src is the element referencing the class name
	
	public static PSASetStatusResponse ParseXML(Element src)
	{
		// check input
		
		if (src == null)
		{
			// Only a null element gives null; otherwise a response is returned with whatever
			// Request and ErrorMsg children were found.
			return null;
		}
		
		// local attributes
		
		PSASetStatusResponse rv = null;
		 
		Element[] nodeList = null;
		Element requestNode = null;
		Element errorMsgNode = null;
		
		PSASetStatusRequest cRequest = null;
		
		// initialize return value
		
		rv = new PSASetStatusResponse();
		 
		// parse required attributes
		
		nodeList = StringOperations.SelectNodes(src, "Request");
		requestNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			requestNode = nodeList[0];
		}
		// PSASetStatusRequest.ParseXML reads the field elements inside Request, matching what
		// ToXMLString wrote there; with no Request element the response keeps an empty default
		// request.
		if (requestNode != null)
		{
			cRequest = PSASetStatusRequest.ParseXML(requestNode);
			rv.Request.CopyFrom(cRequest);
		}
		
		// parse optional attributes
		
		nodeList = StringOperations.SelectNodes(src, "ErrorMsg");
		errorMsgNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			errorMsgNode = nodeList[0];
		}
		if (errorMsgNode != null)
		{
			// The ErrorMsg text is trimmed, so leading or trailing whitespace in a stored message
			// is not kept.
			rv.ErrorMsg = errorMsgNode.getTextContent().trim();
		}
		
		// end function
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
