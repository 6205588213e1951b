/*
 * Holds a request to create or update server coverage: a session code, a client address and a
 * collection of coverage entries keyed by each entry's GetKey. Instances start empty and are
 * filled by CopyFrom or by the static parsers, then rendered as JSON or XML text. ReadFromFile and
 * ParseXMLString build a DOM, pick the first element named after the class and pass it to
 * ParseXML, which fills a new instance; WriteToFile saves the ToXMLString output. The writer and
 * ParseXML share the element names SessionCode, ClientAddress and Server, so a written file can be
 * read back.
 */
package com.melritix.apha.serverMap;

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
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSACUServerCoverageRequest
{
	public String SessionCode = "";
	public String ClientAddress = "";
	public PSAServerCoverageCollection Coverage = new PSAServerCoverageCollection();

	/**
	 * Static and not final, so any caller may reassign these shared defaults for every later user.
	 */
	public static String DefaultCreateServiceName = "CreateServerCoverage";
	public static String DefaultUpdateServiceName = "UpdateServerCoverage";
	public static int DefaultBasePort = 6711;

	public PSACUServerCoverageRequest()
	{
	}

	public PSACUServerCoverageRequest(PSACUServerCoverageRequest src)
	{
		CopyFrom(src);
	}

	/**
	 * Clears first so that a null source leaves this object empty instead of keeping old values;
	 * Coverage is then filled through its own CopyFrom.
	 */
	public void CopyFrom(PSACUServerCoverageRequest src)
	{
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			Coverage.CopyFrom(src.Coverage);
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(Boolean complete)
	{
		// Both strings are reset to empty rather than null, which ToXMLString relies on when it
		// calls ClientAddress.length().
		SessionCode = "";
		ClientAddress = "";
		Coverage.Clear();
	}


	//// JSON


	public String ToJSONString()
	{
		// Only the strings are escaped here; Coverage supplies its own JSON text. For example,
		// SessionCode abc with an empty ClientAddress gives
		// {"SessionCode":"abc","ClientAddress":"","Coverage":...}.
		String s = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		String s1 = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		String s2 = ",\"Coverage\":" + Coverage.ToJSONString();

		return "{" + s + s1 + s2 + "}";
	}


	//// XML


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
	 * includeHeader wraps the output in an element named after the class, with no XML declaration;
	 * each child line starts with a newline, then prefix plus one SkinnyIndentation.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String p2 = prefix + StringOperations.SkinnyIndentation;

		StringBuilder sb = new StringBuilder();

		// Header
		if (includeHeader)
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");

		// SessionCode
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");

		// ClientAddress
		if (ClientAddress.length() > 0)
			sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");

		// Coverage
		ArrayList<String> sList = new ArrayList<String>(Coverage.Items.keySet());
		Collections.sort(sList);
		for (String key : sList)
			sb.append("\n" + p2 + "<Server>" + Coverage.Items.get(key).ToXMLString(true, false, p2) + "\n" + p2 + "</Server>");

		// End Header
		if (includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");

		return sb.toString();
	}




	/////  File IO



	public static Boolean WriteToFile(String filename, PSACUServerCoverageRequest src)
	{
		return WriteToFile(filename, src, null);
	}

	public static Boolean WriteToFile(String filename, PSACUServerCoverageRequest src, Logger log)
	{
		Boolean ok = true;

		// A null source writes nothing and returns false without logging.
		if (src == null)
			ok = false;
		else
		{
			String data = src.ToXMLString();
			PrintWriter out = null;

			try
			{
				// Creates or truncates the file. Any exception is logged when a logger is given
				// and makes the method return false; the finally block closes the writer in either
				// case.
				out = new PrintWriter(filename);
				out.println(data);
			}
			catch (Exception ex)
			{
				String eMsg = "null";
				if ((ex != null) && (ex.getMessage() != null))
					eMsg = ex.getMessage();

				if (log != null)
					log.Print("ERROR in " + PSACUServerCoverageRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);

				ok = false;
			}

			finally
			{
				if (out != null) try { out.close(); } catch(Exception ex) {}
			}
		}

		return ok;
	}

	public static PSACUServerCoverageRequest ReadFromFile(String filename)
	{
		return ReadFromFile(filename, null);
	}

	public static PSACUServerCoverageRequest ReadFromFile(String filename, Logger log)
	{
		PSACUServerCoverageRequest rv = null;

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
			org.w3c.dom.Document xDoc = builder.parse(xmlFile);

			// getElementsByTagName searches the whole document in order, so the first element
			// named after the class becomes the root. If there is none, ParseXML receives null and
			// the method returns null without logging.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerCoverageRequest.class.getSimpleName());
			Element rootNode = null;
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element) rootNodeList.item(0);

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

	public static PSACUServerCoverageRequest ParseXMLString(String src, Logger log)
	{
		PSACUServerCoverageRequest rv = null;

		try
		{
			// getBytes("UTF-8") encodes the text as UTF-8. A null src throws inside the
			// try, so it is logged and null is returned.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			org.w3c.dom.Document xDoc = builder.parse(stream);

			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUServerCoverageRequest.class.getSimpleName());
			Element rootNode = null;
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
				rootNode = (Element) rootNodeList.item(0);

			// Throwing here sends a missing root through the catch block, so the caller gets null
			// and, with a logger, a message that quotes the whole input string.
			if (rootNode == null)
				throw new Exception("root node '" + PSACUServerCoverageRequest.class.getSimpleName() + "' could not be found");

			rv = ParseXML(rootNode);
		}

		catch (Exception ex)
		{
			String eMsg = "null";
			if ((ex != null) && (ex.getMessage() != null))
				eMsg = ex.getMessage();

			if (log != null)
				log.Print("ERROR loading input string: '" + src + "' -- " + eMsg);

			rv = null;
		}

		return rv;
	}

	/**
	 * Returns null for a null element. Otherwise each string takes the trimmed text of its first
	 * matching child and stays empty when that child is absent.
	 */
	public static PSACUServerCoverageRequest ParseXML(Element src)
	{
		PSACUServerCoverageRequest rv = null;

		if (src != null)
		{
			rv = new PSACUServerCoverageRequest();

			// SessionCode
			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = null;
			if ((sessionCodeNodeList != null) && (sessionCodeNodeList.length != 0))
				sessionCodeNode = sessionCodeNodeList[0];
			if (sessionCodeNode != null)
				rv.SessionCode = sessionCodeNode.getTextContent().trim();

			// ClientAddress
			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = null;
			if ((clientAddressNodeList != null) && (clientAddressNodeList.length != 0))
				clientAddressNode = clientAddressNodeList[0];
			if (clientAddressNode != null)
				rv.ClientAddress = clientAddressNode.getTextContent().trim();

			// Coverage
			Element[] serverNodeList = StringOperations.SelectNodes(src, "Server");
			if (serverNodeList != null)
			{
				for (int i = 0; i < serverNodeList.length; i++)
				{
					PSAServerCoverage cServer = PSAServerCoverage.ParseXML(serverNodeList[i]);
					// When two Server elements produce the same key, the first one parsed is kept
					// and later ones are dropped; entries that parse to null are skipped.
					if ((cServer != null) && (!rv.Coverage.Items.containsKey(cServer.GetKey())))
						rv.Coverage.Items.put(cServer.GetKey(), cServer);
				}
			}
		}

		return rv;
	}

}
