/*
 * Holds the answer to a host-deletion request: a copy of the request, the IDs listed as successful
 * and as failed, and an error message. It uses the same JSON, XML, file and DOM conversions as
 * PSADeleteHostsRequest. Its XML form adds an XML declaration and schema attributes on the root.
 * The request's fields are written without their own wrapper inside a Request element, and
 * ParseXML reads that element back through PSADeleteHostsRequest.ParseXML. ParseXMLString differs
 * from the request's version by always returning an object and recording any failure in ErrorMsg
 * instead of logging it.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSADeleteHostsResponse 
{
	// Variables
	public PSADeleteHostsRequest Request;
	public ArrayList<Integer> Successful;
	public ArrayList<Integer> Failed;
	public String ErrorMsg;
	
	// Constructor(s)
	public PSADeleteHostsResponse ()
	{
		// Request is this object's own instance from construction; CopyFrom and ParseXML fill it
		// in place rather than assigning another response's request.
		Request = new PSADeleteHostsRequest();
		Successful = new ArrayList<Integer>();
		Failed = new ArrayList<Integer>();
		ErrorMsg = "";
	}
	
	public PSADeleteHostsResponse (PSADeleteHostsResponse src)
	{
		// The no-argument constructor runs first so the lists and Request exist before CopyFrom
		// clears and fills them.
		this();
		CopyFrom(src);
	}
	
	// Methods
	public void CopyFrom (PSADeleteHostsResponse src)
	{
		// Clearing first means a null source leaves an empty response.
		Clear();
		if (src != null)
		{
			// Copies field by field into this object's Request, so the two responses do not share
			// one request instance.
			Request.CopyFrom(src.Request);
			Successful.addAll(src.Successful);
			Failed.addAll(src.Failed);
			ErrorMsg = src.ErrorMsg;
		}
	}
	public void Clear ()
	{
		Clear(true);
	}
	public void Clear (Boolean complete)
	{
		Request.Clear();
		Successful.clear();
		Failed.clear();
		ErrorMsg = "";
	}
	
	/**
	 * Request appears as a nested JSON object while Successful and Failed are quoted sequence
	 * strings, e.g. {"Request":{...},"Successful":"...","Failed":"..."}; ErrorMsg is added only
	 * when non-empty.
	 */
	public String ToJSONString ()
	{
		StringBuilder output = new StringBuilder();
		output.append("{");
		// Request
		output.append("\"Request\":" + Request.ToJSONString());
		// Successful
		String successStr = NumericSequence.GenerateSequence(Successful.toArray(new Integer[Successful.size()]), true).toString();
		output.append(",\"Successful\":" + "\"" + successStr + "\"");
		// Failed
		String failedStr = NumericSequence.GenerateSequence(Failed.toArray(new Integer[Failed.size()]), true).toString();
		output.append(",\"Failed\":" + "\"" + failedStr + "\"");
		// ErrorMsg
		if (ErrorMsg.length() > 0)
		{
			output.append(",\"ErrorMsg\":" + "\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		}
		output.append("}");
		
		return output.toString();
	}
	
	public String ToXMLString ()
	{
		return ToXMLString(true, true, "");
	}
	public String ToXMLString (Boolean prettyPrint)
	{
		return ToXMLString(prettyPrint, true, "");
	}
	public String ToXMLString (Boolean prettyPrint, Boolean includeHeader)
	{
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	public String ToXMLString (Boolean prettyPrint, String prefix)
	{
		return ToXMLString(prettyPrint, true, prefix);
	}
	/**
	 * Without prettyPrint both prefixes and the line break stay empty, so the prefix argument has
	 * no effect, yet the embedded request still puts each of its fields on a new line because
	 * Request.ToXMLString always adds one.
	 */
	public String ToXMLString (Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String prefix1 = "";
		String prefix2 = "";
		String ln = "";
		
		if (prettyPrint)
		{
			prefix1 = prefix;
			prefix2 = prefix + StringOperations.SkinnyIndentation;
			ln = "\n";
		}
		
		StringBuilder output = new StringBuilder();
		// Attributes go only on the root start tag, and the leading space is added here so an
		// empty attribute string leaves a bare tag.
		String attStr = this.GetAttributeString();
		if (attStr.length() > 0)
		{
			attStr = " " + attStr;
		}
		
		// header
		if (includeHeader)
		{
			// The declaration depends on includeHeader, so a response written without a header has
			// neither the declaration nor the root tags.
			output.append(prefix1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + ln);
			output.append(prefix1 + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		
		// Request
		output.append(ln + prefix2 + "<Request>" + Request.ToXMLString(false, false, prefix2) + ln + prefix2 + "</Request>");
		// Successful
		String successStr = NumericSequence.GenerateSequence(Successful.toArray(new Integer[Successful.size()]), true).toString();
		// Successful and Failed elements are written even for empty lists.
		output.append(ln + prefix2 + "<Successful>" + successStr + "</Successful>");
		// Failed
		String failedStr = NumericSequence.GenerateSequence(Failed.toArray(new Integer[Failed.size()]), true).toString();
		output.append(ln + prefix2 + "<Failed>" + failedStr + "</Failed>");
		// ErrorMsg
		if (ErrorMsg.length() > 0)
		{
			output.append(ln + prefix2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		}
		
		// footer
		if (includeHeader)
		{
			output.append(ln + prefix1 + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return output.toString();
	}
	
	/**
	 * Declares the XML Schema instance namespace and names PSAServerMap.xsd as the schema for the
	 * unqualified root element.
	 */
	public String GetAttributeString ()
	{
		StringBuilder rv = new StringBuilder();
		
		rv.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		rv.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
		
		return rv.toString();
	}
	
	public static Boolean WriteToFile (String filespec, PSADeleteHostsResponse src)
	{
		return WriteToFile(filespec, src, null);
	}
	public static Boolean WriteToFile (String filespec, PSADeleteHostsResponse src, Logger log)
	{
		Boolean rv = false;
		
		if (src == null)
		{
			rv = false;
		}
		else
		{
			rv = true;				// assume success
			
			// output XML string
			String data = src.ToXMLString();
			
			// write to file
			//    this is to prevent an empty file from being created if ToXMLString() fails
			PrintWriter outfile = null;
			try
			{
				// PrintWriter creates or truncates the target, and a path it cannot open gives
				// false plus a log line when a Logger is given. The default ToXMLString used here
				// puts an XML declaration at the top of the file.
				outfile = new PrintWriter(filespec);
				outfile.println(data);
			}
			catch (Exception ex)
			{
				// set default error message
				String eMsg = "null";
				
				// update error message, if available, from exception
				if ((ex != null) && (ex.getMessage() != null))
				{
					eMsg = ex.getMessage();
				}
				
				// log error, if possible
				if (log != null)
				{
					log.Print("ERROR in " + PSADeleteHostsResponse.class.getSimpleName() + "::WriteToFile(" + filespec + ") -- " + eMsg);
				}
				
				rv = false;
			}
			finally
			{
				if (outfile != null)
				{
					try
					{
						// Closing flushes the text to the file; an exception on close is ignored.
						outfile.close();
					}
					catch (Exception ex)
					{
						
					}
				}
			}
		}
		
		return rv;
	}
	
	public static PSADeleteHostsResponse ReadFromFile (String filespec)
	{
		return ReadFromFile(filespec, null);
	}
	public static PSADeleteHostsResponse ReadFromFile (String filespec, Logger log)
	{
		PSADeleteHostsResponse rv = null;
		
		try 
		{
			// Load input file
			File xmlFile = new File(filespec);
			// If the parser does not support the feature set below, setFeature throws and the
			// method returns null.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to keep external entities out
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			// Get root node
			Element rootNode = null;
			// The search covers the whole document, so the first element with this class name in
			// document order becomes the root.
			NodeList nList = xDoc.getElementsByTagName(PSADeleteHostsResponse.class.getSimpleName());
			// A missing root leaves rootNode null and ParseXML returns null without logging.
			if ((nList != null) && (nList.getLength() != 0))
			{
				rootNode = (Element) nList.item(0);
			}
			
			// Process records
			rv = ParseXML(rootNode);
		}
		catch (Exception ex)
		{
			// set default error message
			String eMsg = "null";
			
			// update error message, if available, from exception
			if ((ex != null) && (ex.getMessage() != null))
			{
				eMsg = ex.getMessage();
			}
			
			// log error, if possible
			if (log != null)
			{
				log.Print("ERROR loading input file: '" + filespec + "' -- " + eMsg);
			}
			
			// Any failure, such as a missing file or malformed XML, ends as null.
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Never returns null: it starts from an empty response, and on failure returns it with empty
	 * fields and an ErrorMsg naming the cause, e.g. text without a PSADeleteHostsResponse element
	 * reports the missing root node. Callers must read ErrorMsg to tell a parse failure from a
	 * parsed response that itself carried an error message.
	 */
	public static PSADeleteHostsResponse ParseXMLString (String src)
	{
		PSADeleteHostsResponse rv = new PSADeleteHostsResponse();
		
		try 
		{
			// Import String as input stream
			InputStream instr = new ByteArrayInputStream(src.getBytes("UTF-8"));
			
			// Build XML document
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to keep external entities out
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(instr);
			
			// Get root node
			Element rootNode = null;
			NodeList nList = xDoc.getElementsByTagName(PSADeleteHostsResponse.class.getSimpleName());
			if ((nList != null) && (nList.getLength() != 0))
			{
				rootNode = (Element) nList.item(0);
			}
			if (rootNode == null)
			{
				throw new Exception("root node '" + PSADeleteHostsResponse.class.getSimpleName() + "' could not be found");
			}
			
			// Process records
			rv.CopyFrom(PSADeleteHostsResponse.ParseXML(rootNode));
		}
		catch (Exception ex)
		{
			// set default error message
			String eMsg = "null";
			
			// update error message, if available, from exception
			if ((ex != null) && (ex.getMessage() != null))
			{
				eMsg = ex.getMessage();
			}
			
			// record error message in response object
			rv.ErrorMsg = "ERROR in " + PSADeleteHostsResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}
		
		return rv;
	}
	
	/**
	 * The Request child is passed to PSADeleteHostsRequest.ParseXML, which reads SessionCode,
	 * ClientAddress and IDs directly under it, matching the unwrapped form ToXMLString writes; any
	 * missing child keeps its empty default.
	 */
	public static PSADeleteHostsResponse ParseXML (Element src)
	{
		PSADeleteHostsResponse rv = null;
		
		if (src == null)
		{
			rv = null;
		}
		else
		{
			rv = new PSADeleteHostsResponse();

			Pair<Boolean, NumericSequence> nSeq;
			Element n;
			
			// Request
			n = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "Request");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					rv.Request.CopyFrom(PSADeleteHostsRequest.ParseXML(n));
				}
			}
			
			// Successful
			n = null; nSeq = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "Successful");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					// A sequence string that fails validation leaves the list empty and raises no
					// error; Failed below behaves the same way.
					nSeq = Validation.ValidateSequenceString(n.getTextContent().trim(), false, false);
					if (nSeq.Obj1)
					{
						rv.Successful.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
					}
				}
			}
			
			// Failed
			n = null; nSeq = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "Failed");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					nSeq = Validation.ValidateSequenceString(n.getTextContent().trim(), false, false);
					if (nSeq.Obj1)
					{
						rv.Failed.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
					}
				}
			}
			
			// ErrorMsg
			n = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "ErrorMsg");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					// The message is trimmed like the other text fields, so leading or trailing
					// spaces in it do not survive a round trip.
					rv.ErrorMsg = n.getTextContent().trim();
				}
			}
		}
		
		return rv;
	}
}
