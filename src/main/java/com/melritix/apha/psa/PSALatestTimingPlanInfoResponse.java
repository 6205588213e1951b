/*
 * Wraps the answer to a timing plan info request: the echoed Request, the Data object, and an
 * ErrorMsg that takes Data's place whenever it is non-empty. ToJSONString and ToXMLString write
 * exactly one of Data or ErrorMsg after the Request. WriteToFile stores the full XML form.
 * ReadFromFile and ParseXMLString read it back by finding the root element named after this class
 * and passing it to ParseXML, which fills each child it finds. CopyFrom and Clear keep the nested
 * objects in place and refill them rather than replacing them.
 */
package com.melritix.apha.psa;

import com.melritix.apha.actuatedImport.ImportTimingPlanInfoObject;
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

// /////////////////////////////////////////////////////////////////////////////
//Class::PSALatestTimingPlanInfoResponse
//
//Description: Represents the response to a request for the applicable timing plan information for
//             one of the targets specified
// /////////////////////////////////////////////////////////////////////////////
public class PSALatestTimingPlanInfoResponse
{
	// ///////////////////////////////////////////////////////////////////////////
	// public member variables
	public PSALatestTimingPlanInfoRequest                 Request      = new PSALatestTimingPlanInfoRequest();
	/**
	 * Written out only while ErrorMsg is empty.
	 */
	public ImportTimingPlanInfoObject					  Data         = new ImportTimingPlanInfoObject();
	/**
	 * A non-empty value suppresses Data in both JSON and XML output and marks a failed parse in
	 * ParseXMLString.
	 */
	public String                                         ErrorMsg     = "";

	// ///////////////////////////////////////////////////////////////////////////
	// constructors
	public PSALatestTimingPlanInfoResponse() {}

	/**
	 * A null src gives the same state as the default constructor, because CopyFrom clears before
	 * checking for null.
	 */
	public PSALatestTimingPlanInfoResponse(PSALatestTimingPlanInfoResponse src)
	{
		CopyFrom(src);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// public methods
	public void CopyFrom(PSALatestTimingPlanInfoResponse src)
	{
		// Clearing first means a null src resets this object instead of leaving its old values
		// behind.
		this.Clear();
		if(src != null)
		{
			this.ErrorMsg = src.ErrorMsg;
			this.Request.CopyFrom(src.Request);
			this.Data.CopyFrom(src.Data);
		}
	}

	public void Clear() { this.Clear(true); }
	/**
	 * The complete flag is passed on to Request and Data only; ErrorMsg is emptied in every case.
	 */
	public void Clear(Boolean complete)
	{
		this.ErrorMsg          = "";
		this.Request.Clear(complete);
		this.Data.Clear(complete);
	}

	// converts the contents of this object to a JSON formatted string
	public String ToJSONString()
	{
		StringBuilder  sb = new StringBuilder();
		sb.append("{");

		sb.append("\"Request\":" + this.Request.ToJSONString(true));
		// Error and data are mutually exclusive here: with ErrorMsg "timeout" the result is
		// {"Request":...,"ErrorMsg":"timeout"} with no Data key at all.
		if(this.ErrorMsg.length() > 0) { sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(this.ErrorMsg) + "\""); }
		else { sb.append(",\"Data\":" + this.Data.ToJSONString()); }
		sb.append("}");

		return sb.toString();
	}

	// converts the contents of this object into a string representation of the XML that can be used to write out to a file
	public String ToXMLString() { return ToXMLString(true, ""); }
	public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
	/**
	 * The shorter overloads default includeHeader to true and prefix to "". Nested elements are
	 * indented one SkinnyIndentation step deeper than prefix.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();

		String attStr = this.GetAttributeString();
		// The space is added only when attributes exist, so the opening tag never ends in a stray
		// space.
		if(attStr.length() > 0) { attStr = " " + attStr; }

		// With includeHeader false, both the XML declaration and the root element are left out.
		// The result is then only the Request and Data or ErrorMsg fragments, which ParseXMLString
		// rejects because it needs the root element.
		if(includeHeader)
		{
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			sb.append(prefix + "<" + this.getClass().getSimpleName() + attStr + ">");
		}

		sb.append("\n" + childPrefix + "<Request>"   + this.Request.ToXMLString(false,   true, childPrefix) + "\n" + childPrefix + "</Request>");
		if(this.ErrorMsg.length() == 0)
		{
			sb.append("\n" + childPrefix + "<Data>"   + this.Data.ToXMLString(true,   false, childPrefix) + "\n" + childPrefix + "</Data>");
		}
		else
		{
			// Escaping keeps characters such as < and & in the message from breaking the document.
			// The parser in ParseXML turns them back when reading getTextContent.
			sb.append("\n" + childPrefix + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(this.ErrorMsg) + "</ErrorMsg>");
		}

		if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		return sb.toString();
	}

	/**
	 * Always returns the same fixed namespace and schema-location attributes; nothing in the
	 * object changes them.
	 */
	public String GetAttributeString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"LatestStatus.xsd\"");
		return sb.toString();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// static methods
	public static Boolean WriteToFile(String filename, PSALatestTimingPlanInfoResponse src) { return WriteToFile(filename, src, null); }
	/**
	 * Returns false for a null src or any write failure; a failure is logged only when log is
	 * non-null.
	 */
	public static Boolean WriteToFile(String filename, PSALatestTimingPlanInfoResponse src, Logger log)
	{
		if(src == null) { return false; }

		String data = src.ToXMLString();
		PrintWriter writer = null;

		Boolean rv = true;
		try
		{
			// Opening by name creates the file or truncates an existing one, so the XML replaces
			// any earlier contents.
			writer = new PrintWriter(filename);
			writer.println(data);
		}
		catch(Exception e)
		{
			String eMsg = "null";
			if((e != null) && (e.getMessage() != null)) { eMsg = e.getMessage(); }
			if(log != null) { log.Print("ERROR in " + PSALatestTimingPlanInfoResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
			rv = false;
		}
		finally
		{
			// The writer is closed here so the file handle is released even after a failed write.
			if(writer != null) { try { writer.close(); } catch(Exception e) { } }
		}
		return rv;
	}

	// loads the specified xml file into a PSALatestTimingPlanInfoResponse object
	public static PSALatestTimingPlanInfoResponse ReadFromFile(String filename) { return ReadFromFile(filename, null); }
	/**
	 * Returns null on any exception. It also returns null, without logging, when the root element
	 * is missing, because ParseXML returns null for a null element.
	 */
	public static PSALatestTimingPlanInfoResponse ReadFromFile(String filename, Logger log)
	{
		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws ParserConfigurationException when the parser does not support a
			// feature. That exception lands in the catch below, so the method returns null.
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);

			// try to select the root element
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestTimingPlanInfoResponse.class.getSimpleName());
			// getElementsByTagName searches the whole document in document order, so the first
			// element with this class name is used even if it is not the top-level one.
			Element rootNode = null;
			if((rootNodeList != null) && (rootNodeList.getLength() != 0)) { rootNode = (Element)rootNodeList.item(0); }

			return PSALatestTimingPlanInfoResponse.ParseXML(rootNode);
		}
		catch(Exception e)
		{
			String eMsg = "null";
			if((e != null) && (e.getMessage() != null)) { eMsg = e.getMessage(); }
			if(log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
		}
		return null;
	}

	// parses a string of XML into a PSALatestTimingPlanInfoResponse object
	public static PSALatestTimingPlanInfoResponse ParseXMLString(String src)
	{
		// Created before the try so that every failure still returns an object, with the cause
		// recorded in ErrorMsg, rather than null.
		PSALatestTimingPlanInfoResponse rv = new PSALatestTimingPlanInfoResponse();

		try
		{
			// The string is encoded as UTF-8 before parsing.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			// The same entity and DTD settings as ReadFromFile. A parse failure here is reported
			// through ErrorMsg rather than a log.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(stream);

			// try to select the root element
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestTimingPlanInfoResponse.class.getSimpleName());
			Element rootNode = null;
			if((rootNodeList != null) && (rootNodeList.getLength() != 0)) { rootNode = (Element)rootNodeList.item(0); }

			// make sure the root element was found
			if(rootNode == null) { throw new Exception("root node '" + PSALatestTimingPlanInfoResponse.class.getSimpleName() + "' could not be found"); }

			// parse the xml
			rv.CopyFrom(PSALatestTimingPlanInfoResponse.ParseXML(rootNode));
		}
		catch(Exception e)
		{
			String eMsg = "null";
			if((e != null) && (e.getMessage() != null)) { eMsg = e.getMessage(); }
			// A null src also ends up here, because getBytes throws inside the try. The non-empty
			// ErrorMsg then makes the JSON and XML output show the error instead of Data.
			rv.ErrorMsg = "ERROR in " + PSALatestTimingPlanInfoResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}

		return rv;
	}

	// parses an XML Element into a PSALatestTimingPlanInfoResponse object
	public static PSALatestTimingPlanInfoResponse ParseXML(Element src) { return ParseXML(src, null); }
	/**
	 * Only the first child with each name is read, and missing children keep their defaults.
	 * Nothing enforces that Data and ErrorMsg are exclusive, so both may be filled from one
	 * element.
	 */
	public static PSALatestTimingPlanInfoResponse ParseXML(Element src, Logger log)
	{
		if(src == null) { return null; }

		PSALatestTimingPlanInfoResponse rv = new PSALatestTimingPlanInfoResponse();

		Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
		Element requestNode = null;
		if((requestNodeList != null) && (requestNodeList.length != 0)) { requestNode = requestNodeList[0]; }
		if(requestNode != null) { rv.Request.CopyFrom(PSALatestTimingPlanInfoRequest.ParseXML(requestNode, log)); }

		Element[] dataNodeList = StringOperations.SelectNodes(src, "Data");
		Element dataNode = null;
		if((dataNodeList != null) && (dataNodeList.length != 0)) { dataNode = dataNodeList[0]; }
		if(dataNode != null)    { rv.Data.CopyFrom(ImportTimingPlanInfoObject.ParseXML(dataNode, log)); }

		Element[] errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
		Element errorMsgNode = null;
		if((errorMsgNodeList != null) && (errorMsgNodeList.length != 0)) { errorMsgNode = errorMsgNodeList[0]; }
		// The text is trimmed, so leading and trailing whitespace from pretty-printed XML is not
		// kept in the message.
		if(errorMsgNode != null){ rv.ErrorMsg = errorMsgNode.getTextContent().trim(); }

		return rv;
	}
}
