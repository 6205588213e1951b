package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPConnectionObject;

import org.w3c.dom.Element;

/**
 * ID and address of one PSA server. The ID keys the server map and the host outlines. Most
 * requests use only IPAddress.Address and take the port from the service name; geo-referenced
 * predictions use the whole address, port and path included.
 */
public class PSAServerConnection
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed statics
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static String DefaultXMLTag = "Connection";
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int ID;
	public HTTPConnectionObject IPAddress;

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSAServerConnection()
	{
		ID = 0;
		IPAddress = new HTTPConnectionObject();
	}
	/**
	 * IPAddress must exist before CopyFrom runs, because CopyFrom calls Clear, which calls
	 * IPAddress.Clear.
	 */
	public PSAServerConnection(PSAServerConnection src)
	{
		ID = 0;
		IPAddress = new HTTPConnectionObject();
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSAServerConnection src)
	{
		// Resetting first means a null src leaves this connection with ID 0 and the default
		// address.
		Clear();
		if(src != null)
		{
			ID = src.ID;
			// The address is copied into this connection's own object instead of sharing the
			// source object.
			IPAddress.CopyFrom(src.IPAddress);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		ID = 0;
		IPAddress.Clear(complete);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		String idPart = "\"ID\":" + ID;
		String ipAddressPart = ",\"IPAddress\":" + IPAddress.ToJSONString();
		
		return "{" + idPart +
				ipAddressPart +
				"}";
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// XML Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToXMLString() { return ToXMLString(true,true,""); }
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint,true,""); }
	public String ToXMLString(Boolean prettyPrint,String prefix) { return ToXMLString(prettyPrint,true,prefix); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader) { return ToXMLString(prettyPrint,includeHeader,""); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader,String prefix)
	{
		// With prettyPrint false, the prefix, indentation and newlines are all dropped, and the
		// element is written on one line.
		String basePrefix = (prettyPrint == true)?prefix:"";
		String indent = (prettyPrint == true)?(prefix + StringOperations.SkinnyIndentation):"";
		String newLine = (prettyPrint == true)?"\n":"";

		StringBuilder sb = new StringBuilder();
		// DefaultXMLTag is also the tag PSAServerMap.ParseXML and the connection requests look
		// for, so both sides change together.
		if(includeHeader) { sb.append(basePrefix + "<" + DefaultXMLTag + ">"); };

		sb.append(newLine + indent + "<ID>" + ID + "</ID>");
		// The address parts are written as flat sibling elements. HTTPConnectionObject.ParseXML
		// reads IPAddress as its fallback for Address, so ParseXML hands it this same element.
		sb.append(newLine + indent + "<IPAddress>" + IPAddress.Address + "</IPAddress>");
		sb.append(newLine + indent + "<Port>" + IPAddress.Port + "</Port>");
		sb.append(newLine + indent + "<Path>" + IPAddress.Path + "</Path>");
		
		if(includeHeader) { sb.append(newLine + basePrefix + "</" + DefaultXMLTag + ">"); };
		return sb.toString();
	}

	/**
	 * Returns null for a null src. Missing elements keep their defaults. Only the first element
	 * with each tag name is read, and its text is trimmed.
	 */
	public static PSAServerConnection ParseXML(Element src)
	{
		PSAServerConnection rv = null;
		
		if(src != null)
		{
			rv = new PSAServerConnection();
			Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
			
			Element idNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"ID");
				if((list != null) && (list.length != 0)) { idNode = list[0]; }
			}
			// ID changes only if the text validates as an integer; otherwise it stays 0.
			if(idNode != null) { iVal = Validation.ValidateIntegerString(idNode.getTextContent().trim()); if(iVal.Obj1 == true) { rv.ID = iVal.Obj2; } }
			
			// IPAddress, Port and Path are children of this element, so the whole element is
			// parsed as the address.
			rv.IPAddress.CopyFrom(HTTPConnectionObject.ParseXML(src));
		}
		
		return rv;
	}
}
