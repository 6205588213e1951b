package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;

import org.w3c.dom.Element;

/**
 * One topology input file of a region and the time it was last modified. TSModified travels as
 * the plain number, so it reads back unchanged.
 */
public class PSATopologyDateInput 
{
	// object attributes
	public String Name														= "";
	public long TSModified													= 0;
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor(s)
	
	public PSATopologyDateInput()
	{
		// no action required
	}
	
	public PSATopologyDateInput(PSATopologyDateInput src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSATopologyDateInput src)
	{
		// initialize
		
		Clear();
		
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		Name = src.Name;
		TSModified = src.TSModified;
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		Name = "";
		TSModified = 0;
		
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
		
		s = "\"Name\":\"" + Name + "\""; sb.append(s);
		
		s = ",\"TSModified\":" + TSModified; sb.append(s);
		
		// end object
		
		sb.append("}");
		
		// end function
		
		return sb.toString();
	}
	
	public String ToXMLString() {return ToXMLString(true, true, "");}
	public String ToXMLString(Boolean prettyPrint, String prefix) {return ToXMLString(prettyPrint, true, prefix);}
	/**
	 * Without the header only the child elements are written, for the caller to wrap in its own
	 * element (PSATopologyDateRegion uses Input).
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
		sb.append(nl + p2 + "<Name>" + Name + "</Name>");
		sb.append(nl + p2 + "<TSModified>" + TSModified + "</TSModified>");
		if (includeHeader) {sb.append(nl + p1 + "</" + getClass().getSimpleName() + ">");}
		
		// end function
		
		return sb.toString();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// static methods
	
	/**
	 * Returns null for a null element. A missing or unreadable child keeps its default.
	 */
	public static PSATopologyDateInput ParseXML(Element src)
	{
		// local function attributes
		
		PSATopologyDateInput rv = null;
		Element[] nodeList = null;
		Element node = null;
		Pair<Boolean, Long> lVal = null;
		
		if (src == null)
		{
			return rv;
		}
		
		// parse children
		
		rv = new PSATopologyDateInput();
		
		nodeList = StringOperations.SelectNodes(src, "Name");
		node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
		if (node != null) {rv.Name = node.getTextContent().trim();}
		
		nodeList = StringOperations.SelectNodes(src, "TSModified");
		node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
		if (node != null)
		{
			lVal = Validation.ValidateLongString(node.getTextContent().trim());
			if (lVal.Obj1) {rv.TSModified = lVal.Obj2;}
		}
		
		// end function
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
