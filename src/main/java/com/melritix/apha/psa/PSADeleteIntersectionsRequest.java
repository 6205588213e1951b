package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

//********************************************************************************************************************************
//	CLASS: PSADeleteIntersectionsRequest
//********************************************************************************************************************************

public class PSADeleteIntersectionsRequest 
{
	/**
	 * All fields start non-null and Clear() keeps them so; the serializers append them without
	 * checks. Targets lists the intersections to delete per region, as the response's Successful
	 * and Failed do.
	 */
	public String SessionCode = "";
	public PSARegionTargetsCollection Targets = new PSARegionTargetsCollection();

	//********************************************************************************************************************************
	//	PSADeleteIntersectionsRequest() methods
	//********************************************************************************************************************************
	
	public PSADeleteIntersectionsRequest()
	{
		
	}
	
	public PSADeleteIntersectionsRequest(PSADeleteIntersectionsRequest src)
	{
		CopyFrom(src);
	}

	//********************************************************************************************************************************
	//	Core methods
	//********************************************************************************************************************************

	public void CopyFrom(PSADeleteIntersectionsRequest src)
	{
		// Clearing first means a null src leaves this object empty instead of keeping stale
		// values.
		Clear();
		if(src != null)
		{
			SessionCode = src.SessionCode;
			// The regions are copied into this object's own collection, so later changes to
			// src.Targets do not show up here.
			Targets.CopyFrom(src.Targets);
		}
	}

	//********************************************************************************************************************************
	
	public void Clear()
	{
		Clear(true);
	}
	
	public void Clear(Boolean complete)
	{
		SessionCode = "";
		Targets.Clear();
	}

	//********************************************************************************************************************************
	//	Generic serialization methods
	//********************************************************************************************************************************

	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"Targets\":" + Targets.ToJSONString());

		sb.append("}");
		return sb.toString();
	}

	//********************************************************************************************************************************
	//	ToXMLString()
	//********************************************************************************************************************************

	public String ToXMLString()
	{
		return ToXMLString(true, "");
	}
	
	//********************************************************************************************************************************

	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		// p1 indents the root tags and p2 the children. Line breaks are always written; this class
		// has no compact form and no XML declaration.
		String p1 = prefix;
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();

		if(includeHeader)
		{
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
		
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		ArrayList<String> targetKeys = new ArrayList<String>(Targets.Items.keySet());
		// Keys are sorted so the output order does not depend on map iteration order.
		Collections.sort(targetKeys);
		for(String name : targetKeys)
		{
			// One compact <Targets Region="" Targets=""/> element per region, the form the
			// response uses for Successful and Failed.
			sb.append("\n" + p2 + Targets.Items.get(name).ToCompressedXMLString("Targets"));
		}

		if(includeHeader)
		{
			sb.append("\n" + p1 + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}

	//********************************************************************************************************************************
	//	ParseXML()
	//********************************************************************************************************************************

	public static PSADeleteIntersectionsRequest ParseXML(Element src)
	{
		PSADeleteIntersectionsRequest rv = null;
		if(src == null) { }
		else // src != null
		{
			rv = new PSADeleteIntersectionsRequest();

			Element [] node_list;
			Element node;
			
			// Parse <SessionCode> node
			
			node_list = StringOperations.SelectNodes(src, "SessionCode"); 
			node = (node_list != null && node_list.length != 0 ? node_list[0] : null);
			if(node != null)
			{
				// Elements that are missing leave the field at its default "".
				rv.SessionCode = node.getTextContent().trim();	
			}
			
			// Parse <Targets> nodes
			
			node_list = StringOperations.SelectNodes(src, "Targets"); 
			if(node_list != null)
			{
				for(int i = 0; i < node_list.length; i++)
				{
					// Entries that do not parse (null) are skipped. When a Region repeats, the
					// first occurrence wins.
					PSARegionTargets cRegion = PSARegionTargets.ParseCompressedXML(node_list[i]);
					if(cRegion != null && !rv.Targets.Items.containsKey(cRegion.Region))
					{
						rv.Targets.Items.put(cRegion.Region, cRegion);
					}
				}
			}

		}
		return rv;
	}

	
}
