/*
 * Describes a request to read phase property logs: a session code, a client address and a set of
 * region targets keyed by region name. It can be written as JSON, as XML or as a URL query string.
 * It is rebuilt from an XML string by ParseXMLString, which finds the root element and passes it
 * to ParseXML. DefaultServiceName and DefaultBasePort are static and mutable, so changing them
 * affects every caller that reads them.
 */
package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.StringOperations;
import com.melritix.util.http.HTTPSender;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAReadPhasePropertyLogRequest
{
	public static String DefaultServiceName = "ReadPhasePropertyLog";
	public static int DefaultBasePort = 6317;

	public String SessionCode;
	public String ClientAddress;
	public PSARegionTargetsCollection Regions;

	public PSAReadPhasePropertyLogRequest()
	{
		SessionCode = "";
		ClientAddress = "";
		Regions = new PSARegionTargetsCollection();
	}

	public PSAReadPhasePropertyLogRequest(PSAReadPhasePropertyLogRequest src)
	{
		this();
		CopyFrom(src);
	}

	public void CopyFrom(PSAReadPhasePropertyLogRequest src)
	{
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			Regions.CopyFrom(src.Regions);
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(Boolean complete)
	{
		SessionCode = "";
		ClientAddress = "";
		Regions.Clear();
	}

	public String ToJSONString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		{
			sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
			sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
			sb.append(",\"Regions\":" + Regions.ToJSONString());
		}
		sb.append("}");
		return sb.toString();
	}

	public String ToXMLString()
	{
		return ToXMLString(true, "");
	}

	public String ToXMLString(Boolean includeHeader)
	{
		return ToXMLString(includeHeader, "");
	}

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, prefix);
	}

	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		final String p2 = prefix + StringOperations.SkinnyIndentation;
		final StringBuilder sb = new StringBuilder();
		if (includeHeader) sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		// ClientAddress is written only when non-empty, while SessionCode is always written,
		// possibly as an empty element. ParseXML leaves ClientAddress empty when its element is
		// absent, so both cases read back the same.
		if (ClientAddress.length() > 0) sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		// Regions are written in sorted name order, each as a Region element holding the target's
		// children without their own header.
		ArrayList<String> sList = new ArrayList<String>(Regions.Items.keySet());
		Collections.sort(sList);
		for (String name : sList) sb.append("\n" + p2 + "<Region>" + Regions.Items.get(name).ToXMLString(false, p2) + "\n" + p2 + "</Region>");
		if (includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}

	/**
	 * Only the session code is URL-encoded here. The targets value is whatever the regions
	 * collection's toString returns, appended as is.
	 */
	public String ToParameterString()
	{
		String s = "?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode);
		s += ("&targets=" + Regions.toString());
		return s;
	}

	/**
	 * The string is encoded as UTF-8 before parsing. The root is the first element anywhere in the
	 * document whose tag is this class's simple name, not necessarily the document element. Any
	 * failure, including a null string, malformed XML, a DOCTYPE declaration or a missing root, is
	 * swallowed and returns null, so callers cannot tell these cases apart.
	 */
	public static PSAReadPhasePropertyLogRequest ParseXMLString(String src)
	{
		PSAReadPhasePropertyLogRequest rv = null;
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity expansion
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Entity references are kept as nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			NodeList rootNode = xDoc.getElementsByTagName(PSAReadPhasePropertyLogRequest.class.getSimpleName());
			if ((rootNode == null) || (rootNode.getLength() == 0)) throw new Exception("root node '" + PSAReadPhasePropertyLogRequest.class.getSimpleName() + "' could not be found");
			rv = PSAReadPhasePropertyLogRequest.ParseXML((Element)rootNode.item(0));
		}
		catch (Exception e)
		{
		}
		return rv;
	}

	/**
	 * A null element gives null. Missing SessionCode or ClientAddress elements leave empty
	 * strings, and both values are trimmed. Regions that fail to parse are skipped, and when two
	 * share a name the first one wins.
	 */
	public static PSAReadPhasePropertyLogRequest ParseXML(Element src)
	{
		PSAReadPhasePropertyLogRequest rv = null;
		if (src == null) rv = null;
		else
		{
			rv = new PSAReadPhasePropertyLogRequest();
			Element sessionCodeNode = null;
			{
				Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
				sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? (null) : (sessionCodeNodeList[0]);
			}
			if (sessionCodeNode != null) rv.SessionCode = sessionCodeNode.getTextContent().trim();
			Element clientAddressNode = null;
			{
				Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
				clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? (null) : (clientAddressNodeList[0]);
			}
			if (clientAddressNode != null) rv.ClientAddress = clientAddressNode.getTextContent().trim();
			Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
			if (regionNodeList != null)
			{
				for (Element cRegionNode : regionNodeList)
				{
					PSARegionTargets cRegion = PSARegionTargets.ParseXML(cRegionNode);
					if ((cRegion != null) && (!rv.Regions.Items.containsKey(cRegion.Region))) rv.Regions.Items.put(cRegion.Region, cRegion);
				}
			}
		}
		return rv;
	}
}
