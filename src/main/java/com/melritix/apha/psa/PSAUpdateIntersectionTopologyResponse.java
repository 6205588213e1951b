/*
 * Holds the outcome of a topology update request: the originating request, the region targets that
 * succeeded and the ones that failed, plus an optional error message. It converts that state to
 * JSON and XML, and reads it back from XML. On the XML path, ToXMLString builds a root element
 * named after this class, and WriteToFile saves that text. ReadFromFile and ParseXMLString each
 * parse a document, take the first element carrying the class name, and hand it to ParseXML.
 * ParseXML then reads each child element by tag. CopyFrom and Clear work through each child's own
 * CopyFrom and Clear.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents the response of a request to Update the topology of the passed in Regions/Intersections 
 */
public class PSAUpdateIntersectionTopologyResponse 
{	
	//Child Nodes
	/** The request this response belongs to */
	public PSAUpdateIntersectionTopologyRequest Request = new PSAUpdateIntersectionTopologyRequest();
	/** Any targets that had a intersection that was successfully updated -- on the specific request */
	public PSARegionTargets Successful = new PSARegionTargets();
	/** Any targets that had an intersection that failed to be updated -- on the specified request */
	public PSARegionTargets Failed = new PSARegionTargets();
	/** If present, notes any specific error that occurred */
	public String ErrorMsg = "";
	
	//Constructors
	public PSAUpdateIntersectionTopologyResponse() { }
	/**
	 * Because CopyFrom clears first, passing a null src produces an empty response instead of
	 * throwing.
	 */
	public PSAUpdateIntersectionTopologyResponse(PSAUpdateIntersectionTopologyResponse src) { CopyFrom(src); }
	/**
	 * Only the two target lists receive the region name; Request keeps its default.
	 */
	public PSAUpdateIntersectionTopologyResponse(String regionName) 
	{
		Successful = new PSARegionTargets(regionName);
		Failed = new PSARegionTargets(regionName);
	}
	
	//Methods
	public void CopyFrom(PSAUpdateIntersectionTopologyResponse src)
	{
		// Clearing before the null check means CopyFrom(null) empties this instance rather than
		// leaving stale data behind.
		Clear();
		if (src == null) { return; }
		// Request is filled in place, so the field keeps pointing at the same object, while the
		// target lists are copied into their existing objects as well.
		Request.CopyFrom(src.Request); 
		Successful.CopyFrom(src.Successful); 
		Failed.CopyFrom(src.Failed);
		ErrorMsg = src.ErrorMsg;
	}
	public void Clear() { Clear(true); }
	/**
	 * The complete flag is never read, so both overloads reset all four parts.
	 */
	public void Clear(Boolean complete) 
	{  
		Request.Clear();  
		Successful.Clear();
		Failed.Clear();
		ErrorMsg = ""; 
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			sb.append("\"" + "Request" + "\":" + Request.ToJSONString());
			sb.append("," + "\"" + "Successful" + "\":" + Successful.ToJSONString());
			sb.append("," + "\"" + "Failed" + "\":" + Failed.ToJSONString());
			// The ErrorMsg key is added only when the message is non-empty; with an empty message
			// the output is just {"Request":…,"Successful":…,"Failed":…}.
			if (ErrorMsg.length() > 0) { sb.append(",\"" + "ErrorMsg" + "\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\""); }
		sb.append("}");
		return sb.toString();
	}
	public String ToXMLString() { return this.ToXMLString(true, true, ""); }
	public String ToXMLString(Boolean prettyPrint) { return this.ToXMLString(prettyPrint, true, ""); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return this.ToXMLString(prettyPrint, includeHeader, ""); }
	public String ToXMLString(Boolean prettyPrint, String prefix) { return this.ToXMLString(prettyPrint, true, prefix); }
	/**
	 * With prettyPrint false, prefix is ignored and no newlines are written, so the whole element
	 * comes out on one line.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String pre = (prettyPrint ? prefix : "");
		String child_pre = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String eol = (prettyPrint ? "\n" : "");

		StringBuilder sb = new StringBuilder();
		String attStr = this.GetAttributeString();
		if (attStr.length() > 0) { attStr = " " + attStr; }
		// When includeHeader is false, neither the XML declaration nor the root element is
		// written, so the result is a fragment of child elements that still begins with eol when
		// pretty printing.
		if (includeHeader)
		{
			sb.append(pre + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + eol);
			sb.append(pre + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
			// Request is serialized unformatted and without its own header, and is wrapped in
			// Request tags here; ParseXML reads it back from that same tag.
			sb.append(eol + child_pre + "<" + "Request" + ">" + Request.ToXMLString(false, false, child_pre) + eol + child_pre + "</" + "Request" + ">");
			sb.append(eol + child_pre + Successful.ToCompressedXMLString("Successful")); //use the compressed form so all URIs (names) show up on one line
			sb.append(eol + child_pre + Failed.ToCompressedXMLString("Failed")); //use the compressed form so all URIs (names) show up on one line
			// escapeXml10 turns characters such as < and & into entities. On reading, ParseXML
			// trims the text, so leading and trailing whitespace in the message is not preserved.
			if (this.ErrorMsg.length() > 0) { sb.append(eol + child_pre + "<" + "ErrorMsg" + ">" + StringEscapeUtils.escapeXml10(this.ErrorMsg) + "</" + "ErrorMsg" + ">"); }
		if (includeHeader)
		{
			sb.append(eol + pre + "</" + this.getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}
	/**
	 * These namespace and schema attributes appear only on the root element, which means only when
	 * includeHeader is true.
	 */
	public String GetAttributeString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
		return sb.toString();
	}
	
	//Static Methods
	public static Boolean WriteToFile(String filename, PSAUpdateIntersectionTopologyResponse src) { return WriteToFile(filename, src, null); }
	/**
	 * Returns false for a null src or for any exception thrown while opening the file; logging
	 * happens only when a logger is given. PrintWriter(String) creates the file or truncates an
	 * existing one.
	 */
	public static Boolean WriteToFile(String filename, PSAUpdateIntersectionTopologyResponse src, Logger log)
	{
		if (src == null) { return false; }
		String data = src.ToXMLString();
		
		PrintWriter pw = null;
		try { 
			pw = new PrintWriter(filename);
			pw.println(data);
		} catch (Exception ex) {
			String eMsg = "null";
			if ((ex != null) && (ex.getMessage() != null)) { eMsg = ex.getMessage(); } 
			if (log != null) { log.Print("ERROR in " + PSAUpdateIntersectionTopologyResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
			return false;
		} finally {			
			// Closing runs in finally so the writer is released on both the success and the
			// failure path; an exception during close is ignored.
			if (pw != null) { try { pw.close(); } catch (Exception ex) { } }
		}
		
		return true;
	}
	public static PSAUpdateIntersectionTopologyResponse ReadFromFile(String filename) { return ReadFromFile(filename, null); }
	/**
	 * Returns null when parsing throws, logging the message if a logger was supplied. It also
	 * returns null without logging when no element with the class name exists, because ParseXML
	 * returns null for a null node.
	 */
	public static PSAUpdateIntersectionTopologyResponse ReadFromFile(String filename, Logger log)
	{
		try {
			File XMLfile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document xDoc = dBuilder.parse(XMLfile);
			
			// getElementsByTagName searches the whole document in order, so the first element with
			// this class's simple name is used even if it is nested.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateIntersectionTopologyResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList != null) && (rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null);
			PSAUpdateIntersectionTopologyResponse rv = PSAUpdateIntersectionTopologyResponse.ParseXML(rootNode);
			return rv;
		} catch (Exception ex) {
			String eMsg = "null";
			if ((ex != null) && (ex.getMessage() != null)) { eMsg = ex.getMessage(); }
			if (log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
			return null;
		}
	}
	/**
	 * Never returns null. Any failure, including a null src or a missing root, yields an empty
	 * response whose ErrorMsg begins "ERROR in
	 * PSAUpdateIntersectionTopologyResponse::ParseXMLString() -- " followed by the exception text.
	 */
	public static PSAUpdateIntersectionTopologyResponse ParseXMLString(String src) 
	{ 
		PSAUpdateIntersectionTopologyResponse rv = null; 
		try {
			
			// Use a ByteArrayInputStream instance as arg
			java.io.ByteArrayInputStream inputStream= new java.io.ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			org.w3c.dom.Document xDoc = dBuilder.parse(inputStream);
		
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateIntersectionTopologyResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList != null) && (rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null);
			if (rootNode == null) { throw new Exception("rootnode '" + PSAUpdateIntersectionTopologyResponse.class.getSimpleName() + "' could not be found"); }				
			rv = PSAUpdateIntersectionTopologyResponse.ParseXML(rootNode);
		}
		catch (Exception ex) { 
			String eMsg = "null";
			if ((ex != null) && (ex.getMessage() != null)) { eMsg = ex.getMessage(); }
			if (rv == null) { rv = new PSAUpdateIntersectionTopologyResponse(); }
			rv.ErrorMsg = "ERROR in " + PSAUpdateIntersectionTopologyResponse.class.getSimpleName()  + "::ParseXMLString() -- " + eMsg;
		}
		return rv;
	}
	//only call this method when parsing this as the root node!
	public static PSAUpdateIntersectionTopologyResponse ParseXML(Element src) 
	{ 
		if (src == null) { return null; }
		PSAUpdateIntersectionTopologyResponse rv = new PSAUpdateIntersectionTopologyResponse();
		Element[] NodeList;
		Element CompositionNode;

		//---------- Request ----------
	    NodeList = StringOperations.SelectNodes(src, "Request");
	    CompositionNode = (NodeList != null && NodeList.length != 0 ? NodeList[0] : null);
		if (CompositionNode != null) { rv.Request.CopyFrom(PSAUpdateIntersectionTopologyRequest.ParseXML(CompositionNode)); }

		//---------- Successful ----------
	    NodeList = StringOperations.SelectNodes(src, "Successful");
	    CompositionNode = (NodeList != null && NodeList.length != 0 ? NodeList[0] : null);
		// ParseCompressedXML is the reader paired with ToCompressedXMLString, the form ToXMLString
		// writes for both target lists.
		if (CompositionNode != null) { rv.Successful = PSARegionTargets.ParseCompressedXML(CompositionNode); }
		
		//---------- Failed ----------
	    NodeList = StringOperations.SelectNodes(src, "Failed");
	    CompositionNode = (NodeList != null && NodeList.length != 0 ? NodeList[0] : null);
		if (CompositionNode != null) { rv.Failed = PSARegionTargets.ParseCompressedXML(CompositionNode); }
		
		//---------- ErrorMsg ----------
	    NodeList = StringOperations.SelectNodes(src, "ErrorMsg");
	    CompositionNode = (NodeList != null && NodeList.length != 0 ? NodeList[0] : null);
		if (CompositionNode != null) { rv.ErrorMsg = CompositionNode.getTextContent().trim(); }
		
		return rv; 
	}
}
