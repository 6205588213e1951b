/*
 * Holds the outcome of a region update: the request it answers, the integer ids that succeeded and
 * failed, and an optional error message, and converts it to and from JSON and XML. Both id lists
 * are written as sequence text built by NumericSequence.GenerateSequence and read back through
 * Validation.ValidateSequenceString, so the writer and the reader must agree on that format. XML
 * goes to disk through WriteToFile and comes back through ReadFromFile or ParseXMLString, which
 * both find the root element and hand it to ParseXML. CopyFrom and the copy constructor clear the
 * target first, so a copy replaces the contents rather than merging into them.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAUpdateRegionsResponse {
	/**
	 * Nested request; it is copied, cleared and serialized through PSAUpdateRegionsRequest's own
	 * CopyFrom, Clear and ToJSONString/ToXMLString.
	 */
	public PSAUpdateRegionsRequest Request;
	/**
	 * Ids are kept in insertion order and duplicates stay as added; serialization hands the whole
	 * list to NumericSequence.
	 */
	public ArrayList<Integer> Successful;
	public ArrayList<Integer> Failed;
	/**
	 * An empty string means no error: ToJSONString and ToXMLString then leave the element out, and
	 * ParseXML leaves it empty when the element is absent.
	 */
	public String ErrorMsg;
	
    // *******************************************************************************
    // Constructors
    // *******************************************************************************
	public PSAUpdateRegionsResponse() {
		// Every field starts non-null so that CopyFrom, Clear and the serializers can dereference
		// them without checks.
		Request = new PSAUpdateRegionsRequest();
		Successful = new ArrayList<Integer>();
		Failed = new ArrayList<Integer>();
		ErrorMsg = "";
	}

	public PSAUpdateRegionsResponse(PSAUpdateRegionsResponse src) {
		this();
		this.CopyFrom(src);
	}
	
	// *******************************************************************************
    // Methods
    // *******************************************************************************	
	public void CopyFrom(PSAUpdateRegionsResponse src) {
		// Clearing first means a null src leaves this object empty, and a non-null src replaces
		// the lists instead of appending to them.
		this.Clear();
		if (src != null) {
			Request.CopyFrom(src.Request);
			// The element references go into this object's own list, so later adds or removes on
			// src's list do not reach this copy.
			Successful.addAll(src.Successful);
	    	Failed.addAll(src.Failed);
			ErrorMsg = src.ErrorMsg;
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	
	/**
	 * Resets every field to the state the no-arg constructor gives, whatever the flag holds.
	 */
	public void Clear(Boolean complete) {
		Request.Clear();
		Successful.clear();
    	Failed.clear();
		ErrorMsg = "";
	}

	
	
	public String ToJSONString() {		
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Request\":" + Request.ToJSONString());
		// The list is passed as an Integer array with the flag true, and the resulting sequence
		// text is wrapped in quotes, so it appears as a JSON string and not as an array.
		sb.append(",\"Successful\":\"" + NumericSequence.GenerateSequence(Successful.toArray(new Integer[Successful.size()]), true).toString() + "\"");
		sb.append(",\"Failed\":\"" + NumericSequence.GenerateSequence(Failed.toArray(new Integer[Failed.size()]), true).toString() + "\"");		
		// The key is omitted when the message is empty, so a JSON reader sees no ErrorMsg key
		// rather than an empty value.
		if (ErrorMsg.length() > 0) sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString() {
		return ToXMLString(true, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint) {
		return ToXMLString(prettyPrint, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return ToXMLString(prettyPrint, true, prefix);
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		// Example: prettyPrint true with prefix "  " gives indent "  ", childIndent "  " plus
		// SkinnyIndentation, and a \n newline; prettyPrint false makes all three empty, so the
		// whole document lands on one line.
		String indent = (prettyPrint ? prefix : "");
		String childIndent = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String newline = (prettyPrint ? "\n" : "");
		
		StringBuilder sb = new StringBuilder();		
		
		String attStr = GetAttributeString();
		// The leading space is added only when there are attributes, so the root tag never gets a
		// blank before its closing bracket.
		if (attStr.length() > 0) attStr = " " + attStr;
		

		// With includeHeader false neither the declaration nor the root element is written, which
		// leaves only the child elements for embedding inside another document.
		if (includeHeader) {
			sb.append(indent + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newline);
			sb.append(indent + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		
		// The request is rendered without its own header, so its fields sit directly inside this
		// Request element, indented from childIndent.
		sb.append(newline + childIndent + "<Request>" + Request.ToXMLString(false, false, childIndent) + newline + childIndent + "</Request>");	
		sb.append(newline + childIndent + "<Successful>" + NumericSequence.GenerateSequence(Successful.toArray(new Integer[Successful.size()]), true).toString() + "</Successful>");
		sb.append(newline + childIndent + "<Failed>" + NumericSequence.GenerateSequence(Failed.toArray(new Integer[Failed.size()]), true).toString() + "</Failed>");
		
		// escapeXml10 stops markup characters in the message from breaking the document; ParseXML
		// reads them back as plain text through getTextContent.
		if (ErrorMsg.length() > 0) sb.append(newline + childIndent + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		
		if (includeHeader) sb.append(newline + indent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
    }
	
	public String GetAttributeString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");

		return sb.toString();
	}
	
	// *******************************************************************************
    // File I/O
    // *******************************************************************************
	public static Boolean WriteToFile(String filename, PSAUpdateRegionsResponse src) {
		return WriteToFile(filename, src, null);
	}
	
	public static Boolean WriteToFile(String filename, PSAUpdateRegionsResponse src, Logger log) {
		Boolean rv = true;
		// A null src returns false without touching the file.
		if (src == null) rv = false;
		else {			
			String data = src.ToXMLString();
			PrintWriter out = null;
			try {
				// Opening the writer creates or truncates the file; if it cannot be opened the
				// exception becomes a false return, with a log line when a logger is given.
				out = new PrintWriter(filename);
				out.println(data);
			} catch (Exception e) {
				rv = false;
				String eMsg = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
				if (log != null) log.Print("ERROR in " + PSAUpdateRegionsResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			} finally {
				// Closing in finally releases the file on both paths, and an exception from close
				// is ignored so it cannot change rv.
				try { if (out != null) out.close(); } catch (Exception e) {}
			}
		}
		return rv;
	}

	public static PSAUpdateRegionsResponse ReadFromFile(String filename) {
		return ReadFromFile(filename, null);
	}
	
	public static PSAUpdateRegionsResponse ReadFromFile(String filename, Logger log) {
		PSAUpdateRegionsResponse rv = null;
		try {			
			File xmlFile = new File(filename);
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        // reject DOCTYPE declarations to prevent external entity resolution
	        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document xDoc = dBuilder.parse(xmlFile);
	        
	        // getElementsByTagName searches the whole document, so the first element named after
	        // this class is used even when it is nested; when there is none, rootNode is null and
	        // ParseXML returns null.
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateRegionsResponse.class.getSimpleName());	
	        Element rootNode = ((rootNodeList != null && rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null);
	          
	        rv = ParseXML(rootNode);
		} catch (Exception e) {
			String msg = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			if (log != null) log.Print("ERROR loading input file: '" + filename + "' -- " + msg);
		}
		return rv; 
	}

	
	/**
	 * Never returns null. On any failure, including a null src or a missing root, the result is an
	 * empty response whose ErrorMsg holds the message. The bytes are the text encoded as UTF-8.
	 */
	public static PSAUpdateRegionsResponse ParseXMLString(String src) {
			
		PSAUpdateRegionsResponse rv = new PSAUpdateRegionsResponse();
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        // reject DOCTYPE declarations to prevent external entity resolution
	        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        Document xDoc = dBuilder.parse(is);
	        
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSAUpdateRegionsResponse.class.getSimpleName());	
	        Element rootNode = ((rootNodeList != null && rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null);
	        
	        // Throwing here sends a missing root into the catch below, which records it in
	        // ErrorMsg instead of returning null.
	        if (rootNode == null) throw new Exception("root node '" + PSAUpdateRegionsResponse.class.getSimpleName() + "' could not be found");	               
	      
	        // CopyFrom is used rather than assignment so that rv stays the object created above.
	        rv.CopyFrom(ParseXML(rootNode));
		} catch (Exception e) {
			String msg = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			rv.ErrorMsg = "ERROR in " + PSAUpdateRegionsResponse.class.getSimpleName() + "::ParseXMLString() -- " + msg;
		}
		return rv;
	}
	
	
	public static PSAUpdateRegionsResponse ParseXML(Element src) {
		PSAUpdateRegionsResponse rv = null;
			
		if (src != null) {
			rv = new PSAUpdateRegionsResponse();
			
			// This initial Pair is replaced by each ValidateSequenceString result below.
			Pair<Boolean, NumericSequence> nSeq = new Pair<Boolean, NumericSequence>();
			
			Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
			// Only the first matching child is used and later duplicates are ignored; the same
			// rule applies to Successful, Failed and ErrorMsg.
			Element requestNode = ((requestNodeList != null && requestNodeList.length != 0) ? requestNodeList[0] : null);
			if (requestNode != null) rv.Request.CopyFrom(PSAUpdateRegionsRequest.ParseXML(requestNode));

			Element[] successfulNodeList = StringOperations.SelectNodes(src, "Successful");
			Element successfulNode = ((successfulNodeList != null && successfulNodeList.length != 0) ? successfulNodeList[0] : null);
			if (successfulNode != null) {
				nSeq = Validation.ValidateSequenceString(successfulNode.getTextContent().trim(), false, false);
				// When validation reports failure (Obj1 false) the list is left empty instead of
				// raising an error, so unreadable sequence text yields no ids.
				if (nSeq.Obj1) rv.Successful.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
			}
			
			Element[] failedNodeList = StringOperations.SelectNodes(src, "Failed");
			Element failedNode = ((failedNodeList != null && failedNodeList.length != 0) ? failedNodeList[0] : null);
			if (failedNode != null) {
				nSeq = Validation.ValidateSequenceString(failedNode.getTextContent().trim(), false, false);
				if (nSeq.Obj1) rv.Failed.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
			}
			
			Element[] errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
			Element errorMsgNode = ((errorMsgNodeList != null && errorMsgNodeList.length != 0) ? errorMsgNodeList[0] : null);
			if (errorMsgNode != null) rv.ErrorMsg = errorMsgNode.getTextContent().trim();
		}
		return rv;
	}

}
