package com.melritix.apha.psa.phasingLog;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.StringOperations;
import com.melritix.util.http.HTTPSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * Request to read phasing logs for a session, targeting regions by name. It is sent as a GET, so
 * a server reads it back with ParseQueryParameters.
 */
public class PSAReadPhasingLogRequest
{
	/**
	 * Communication.GetPSAServicePort gives this service name its own branch, which returns
	 * DefaultBasePort. It is the port of the other phasing-log and phase-property-log services.
	 */
	public static String DefaultServiceName = "ReadPhasingLog";
	public static int DefaultBasePort = 6317;

	public String SessionCode;
	public String ClientAddress;
	public PSARegionTargetsCollection Regions;

	public PSAReadPhasingLogRequest()
	{
		SessionCode = "";
		ClientAddress = "";
		Regions = new PSARegionTargetsCollection();
	}

	public PSAReadPhasingLogRequest(PSAReadPhasingLogRequest src)
	{
		this();
		CopyFrom(src);
	}

	public void CopyFrom(PSAReadPhasingLogRequest src)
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
		// An empty ClientAddress is left out. ParseXML then keeps the default empty string, so a
		// round trip is unchanged.
		if (ClientAddress.length() > 0) sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		ArrayList<String> sList = new ArrayList<String>(Regions.Items.keySet());
		Collections.sort(sList);
		// Regions are written in name order, each without its own root element, inside a Region
		// element.
		for (String name : sList) sb.append("\n" + p2 + "<Region>" + Regions.Items.get(name).ToXMLString(true, false, p2) + "\n" + p2 + "</Region>");
		if (includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}

	/**
	 * The session code and the targets text from Regions.toString() are URL-encoded, so region
	 * names with spaces survive; ClientAddress is not sent. ParseQueryParameters reads it back.
	 */
	public String ToParameterString()
	{
		String s = "?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode);
		s += ("&targets=" + HTTPSender.EncodeURLParameter(Regions.toString()));
		return s;
	}

	/**
	 * Reads the decoded query parameters of a GET request; keys are matched without regard to
	 * case and unknown keys are ignored. targets is read with PSARegionTargetsCollection.ParseString,
	 * which skips regions that fail to parse. src must not be null.
	 */
	public static PSAReadPhasingLogRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSAReadPhasingLogRequest rv = new PSAReadPhasingLogRequest();
		for (String key : src.keySet())
		{
			String cVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "sessioncode":
					rv.SessionCode = cVal;
					break;
				case "targets":
					rv.Regions.CopyFrom(PSARegionTargetsCollection.ParseString(cVal));
					break;
				default:
					break;
			}
		}
		return rv;
	}

	public static PSAReadPhasingLogRequest ParseXML(Element src)
	{
		PSAReadPhasingLogRequest rv = null;
		if (src == null) rv = null;
		else
		{
			rv = new PSAReadPhasingLogRequest();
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
					// The first region with a given name wins. Later duplicates and regions that
					// fail to parse are dropped.
					if ((cRegion != null) && (!rv.Regions.Items.containsKey(cRegion.Region))) rv.Regions.Items.put(cRegion.Region, cRegion);
				}
			}
		}
		return rv;
	}
}
