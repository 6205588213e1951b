package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * Names a region and lists its topology input files, keyed by file name.
 */
public class PSATopologyDateRegion 
{
	// object attributes
	public String Name														= "";
	public PSATopologyDateInputCollection Input								= new PSATopologyDateInputCollection();
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSATopologyDateRegion()
	{
		// no action required
	}
	
	public PSATopologyDateRegion(PSATopologyDateRegion src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSATopologyDateRegion src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		Name = src.Name;
		Input.CopyFrom(src.Input);
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		Name = "";
		Input.Clear(complete);
		
		// end module
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// ToString methods
	
	public String ToJSONString()
	{
		// local module attributes
		
		StringBuilder sb = new StringBuilder();
		String s = null;
		
		// start object
		
		sb.append("{");
		
		// add object attributes
		
		s = "\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\""; sb.append(s);
		
		s = ",\"Input\":" + Input.ToJSONString(); sb.append(s);
		
		// end object
		
		sb.append("}");
		
		// end function
		
		return sb.toString();
	}
	
	public String ToXMLString() {return ToXMLString(true, true, "");}
	public String ToXMLString(Boolean prettyPrint, String prefix) {return ToXMLString(prettyPrint, true, prefix);}
	/**
	 * Without the header only the child elements are written, for the caller to wrap in its own
	 * element (PSATopologyDateResponse uses Region). Each input sits in its own Input element, in
	 * name order.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		// local module attributes
		
		String p1 = (prettyPrint ? prefix : "");
		String p2 = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String nl = (prettyPrint ? "\n" : "");
		StringBuilder sb = new StringBuilder();
		
		// add object attributes
		
		if (includeHeader) {sb.append(p1 + "<" + getClass().getSimpleName() + ">");}
		sb.append(nl + p2 + "<Name>" + StringEscapeUtils.escapeXml10(Name) + "</Name>");
		ArrayList<String> sList = new ArrayList<String>(Input.Items.keySet());
		Collections.sort(sList);
		for (String key : sList)
		{
			sb.append(nl + p2 + "<Input>" + Input.Items.get(key).ToXMLString(prettyPrint, false, p2) + nl + p2 + "</Input>");
		}
		if (includeHeader) {sb.append(nl + p1 + "</" + getClass().getSimpleName() + ">");}
		
		// end function
		
		return sb.toString();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// static methods
	
	/**
	 * Returns null for a null element. Inputs are keyed by name; on a repeated name the first one
	 * wins, and inputs that fail to parse are skipped.
	 */
	public static PSATopologyDateRegion ParseXML(Element src)
	{
		// local function attributes
		
		PSATopologyDateRegion rv = null;
		Element[] nodeList = null;
		Element node = null;
		PSATopologyDateInput nInput = null;
		
		if (src == null)
		{
			return rv;
		}
		
		// parse children
		
		rv = new PSATopologyDateRegion();
		
		nodeList = StringOperations.SelectNodes(src, "Name");
		node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
		if (node != null) {rv.Name = node.getTextContent().trim();}
		
		nodeList = StringOperations.SelectNodes(src, "Input");
		if (nodeList != null)
		{
			for (Element cNode : nodeList)
			{
				nInput = PSATopologyDateInput.ParseXML(cNode);
				if ((nInput != null) && !rv.Input.Items.containsKey(nInput.Name)) {rv.Input.Items.put(nInput.Name, nInput);}
			}
		}
		
		// end function
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
