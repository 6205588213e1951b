/*
 * Holds the outcome of a server coverage create or update: a copy of the request, lists of keys
 * that succeeded and failed, and an error message. It is rendered as JSON or XML and read back
 * from XML. The two key lists travel as comma-joined text, and ParseXML rebuilds them through
 * Validation.ValidateKeyString. The Request element reuses PSACUServerCoverageRequest's writer and
 * parser for its body. ReadFromFile returns null on failure, while ParseXMLString always returns
 * an object and reports failure in ErrorMsg.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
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

public class PSACUServerCoverageResponse
{
	public PSACUServerCoverageRequest Request = new PSACUServerCoverageRequest();
	public ArrayList<String> Successful = new ArrayList<String>();
	public ArrayList<String> Failed = new ArrayList<String>();
	public String ErrorMsg = "";

	public PSACUServerCoverageResponse()
	{
	}

	public PSACUServerCoverageResponse(PSACUServerCoverageResponse src)
	{
		CopyFrom(src);
	}

	/**
	 * Clearing first means a null src yields an empty response. Keys are appended into this
	 * object's own lists, so later changes to src's lists do not show here.
	 */
	public void CopyFrom(PSACUServerCoverageResponse src)
	{
		Clear();
		if (src != null)
		{
			Request.CopyFrom(src.Request);
			Successful.addAll(src.Successful);
			Failed.addAll(src.Failed);
			ErrorMsg = src.ErrorMsg;
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(Boolean complete)
	{
		Request.Clear();
		Successful.clear();
		Failed.clear();
		// Keeps ErrorMsg non-null, since both writers call its length.
		ErrorMsg = "";
	}


	//// JSON


	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// Request
		sb.append("\"Request\":" + Request.ToJSONString());

		// One builder serves both lists and is emptied with setLength(0) between them. Each list
		// becomes a single JSON string, not an array: Successful [a, b] gives "Successful":"a,b",
		// and an empty list gives "".
		StringBuilder listString = new StringBuilder();

		// Successful
		for (int i = 0; i < Successful.size(); i++)
		{
			if (i > 0)
				listString.append(",");
			listString.append(Successful.get(i));
		}
		sb.append(",\"Successful\":\"" + listString.toString() + "\"");

		// Failed
		listString.setLength(0);
		for (int i = 0; i < Failed.size(); i++)
		{
			if (i > 0)
				listString.append(",");
			listString.append(Failed.get(i));
		}
		sb.append(",\"Failed\":\"" + listString.toString() + "\"");

		// ErrorMsg
		if (ErrorMsg.length() > 0)
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");

		sb.append("}");

		return sb.toString();
	}


	//// XML


	public String ToXMLString()
	{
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

	/**
	 * With prettyPrint false, prefix, indentation and line breaks are all dropped at this level.
	 * includeHeader adds the XML declaration and a root element named after the class, which
	 * carries the schema attributes; without it the result is a bare run of child elements.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String p = "", p2 = "", h = "";
		if (prettyPrint)
		{
			p = prefix;
			p2 = prefix + StringOperations.SkinnyIndentation;
			h = "\n";
		}

		StringBuilder sb = new StringBuilder();

		// Attribute string
		String attStr = GetAttributeString();
		if (attStr.length() > 0) attStr = " " + attStr;

		// Header
		if (includeHeader)
		{
			sb.append(p + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + h);
			sb.append(p + "<" + this.getClass().getSimpleName() + attStr + ">");
		}

		// Request
		sb.append(h + p2 + "<Request>" + Request.ToXMLString(false, false, p2) + h + p2 + "</Request>");

		StringBuilder listString = new StringBuilder();

		// Successful
		for (int i = 0; i < Successful.size(); i++)
		{
			if (i > 0)
				listString.append(",");
			listString.append(Successful.get(i));
		}
		// Uses the same comma-joined form as the JSON, for example <Successful>a,b</Successful>,
		// which ParseXML passes to Validation.ValidateKeyString.
		sb.append(h + p2 + "<Successful>" + listString.toString() + "</Successful>");

		// Failed
		listString.setLength(0);
		for (int i = 0; i < Failed.size(); i++)
		{
			if (i > 0)
				listString.append(",");
			listString.append(Failed.get(i));
		}
		sb.append(h + p2 + "<Failed>" + listString.toString() + "</Failed>");

		// ErrorMsg
		if (ErrorMsg.length() > 0)
			sb.append(h + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");

		if (includeHeader)
		{
			sb.append(h + p + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}

	/**
	 * Returns the fixed XML Schema instance namespace declaration and the schema file name placed
	 * on the root element.
	 */
	public String GetAttributeString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" " + "xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
		return sb.toString();
	}


	//// File IO


	public static Boolean WriteToFile(String filename, PSACUServerCoverageResponse src)
	{
		return WriteToFile(filename, src, null);
	}

	/**
	 * Writes the pretty-printed form with its header. Returns false for a null src or on any
	 * exception, and logs only when log is non-null.
	 */
	public static Boolean WriteToFile(String filename, PSACUServerCoverageResponse src, Logger log)
	{
		Boolean ok = true;

		if (src == null)
			ok = false;
		else
		{
			String data = src.ToXMLString();
			PrintWriter out = null;

			try
			{
				out = new PrintWriter(filename);
				out.println(data);
			}
			catch (Exception ex)
			{
				String eMsg = "null";
				if ((ex != null) && (ex.getMessage() != null))
					eMsg = ex.getMessage();

				if (log != null)
					log.Print("ERROR in " + PSACUServerCoverageResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);

				ok = false;
			}

			finally
			{
				if (out != null) try { out.close(); } catch(Exception ex) {}
			}
		}

		return ok;
	}

	public static PSACUServerCoverageResponse ReadFromFile(String filename)
	{
		return ReadFromFile(filename, null);
	}

	public static PSACUServerCoverageResponse ReadFromFile(String filename, Logger log)
	{
		PSACUServerCoverageResponse rv = null;

		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(xmlFile);

			// As in the request reader, the first element named after the class is the root; a
			// file without one gives null with no log entry.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerCoverageResponse.class.getSimpleName());
			Element rootNode = null;
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element )rootNodeList.item(0);

			rv = ParseXML(rootNode);
		}

		catch (Exception ex)
		{
			String eMsg = "null";
			if ((ex != null) && (ex.getMessage() != null))
				eMsg = ex.getMessage();

			if (log != null)
				log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);

			rv = null;
		}

		return rv;
	}

	/**
	 * Never returns null. On any failure (a null src, a parse error or a missing root) it returns
	 * an empty response whose ErrorMsg names this method and gives the exception message, or the
	 * word null when there is none.
	 */
	public static PSACUServerCoverageResponse ParseXMLString(String src)
	{
		PSACUServerCoverageResponse rv = new PSACUServerCoverageResponse();

		try
		{
			// getBytes("UTF-8") encodes the text as UTF-8.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);

			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerCoverageResponse.class.getSimpleName());
			Element rootNode = null;
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element )rootNodeList.item(0);

			if (rootNode == null)
				throw new Exception("root node '" + PSACUServerCoverageResponse.class.getSimpleName() + "' could not be found");

			rv.CopyFrom(ParseXML(rootNode));
		}

		catch (Exception ex)
		{
			String eMsg = "null";
			if ((ex != null) && (ex.getMessage() != null))
				eMsg = ex.getMessage();
			rv.ErrorMsg = "ERROR in " + PSACUServerCoverageResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
		}

		return rv;
	}

	/**
	 * Returns null for a null element. Every child is optional, and a missing child leaves its
	 * default in place.
	 */
	public static PSACUServerCoverageResponse ParseXML(Element src)
	{
		PSACUServerCoverageResponse rv = null;

		if (src != null)
		{
			rv = new PSACUServerCoverageResponse();

			Pair<Boolean, ArrayList<String> > sList = new Pair<Boolean, ArrayList<String>>();

			// Request
			Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
			Element requestNode = null;
			if ((requestNodeList != null) && (requestNodeList.length != 0))
				requestNode = requestNodeList[0];
			if (requestNode != null)
				rv.Request.CopyFrom(PSACUServerCoverageRequest.ParseXML(requestNode));

			// Successful
			Element[] successfulNodeList = StringOperations.SelectNodes(src, "Successful");
			Element successfulNode = null;
			if ((successfulNodeList != null) && (successfulNodeList.length != 0))
				successfulNode = successfulNodeList[0];
			if (successfulNode != null)
			{
				// The trimmed text goes to Validation.ValidateKeyString, and its list is added
				// only when the pair's first value is true; otherwise the list stays empty.
				sList = Validation.ValidateKeyString(successfulNode.getTextContent().trim());
				if (sList.Obj1)
					rv.Successful.addAll(sList.Obj2);
			}

			// Failed
			Element[] failedNodeList = StringOperations.SelectNodes(src, "Failed");
			Element failedNode = null;
			if ((failedNodeList != null) && (failedNodeList.length != 0))
				failedNode = failedNodeList[0];
			if (failedNode != null)
			{
				sList = Validation.ValidateKeyString(failedNode.getTextContent().trim());
				if (sList.Obj1)
					rv.Failed.addAll(sList.Obj2);
			}

			// ErrorMsg
			Element[] errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
			Element errorMsgNode = null;
			if ((errorMsgNodeList != null) && (errorMsgNodeList.length != 0))
				errorMsgNode = errorMsgNodeList[0];
			if (errorMsgNode != null)
				rv.ErrorMsg = errorMsgNode.getTextContent().trim();
		}

		return rv;
	}


}
