/*
 * Holds a named region together with its coverage and topology, and converts it to and from JSON
 * and XML. In the XML form, Coverage and Topology are written as Base64 text of their byte arrays.
 * ParseXML reverses this by decoding each element and copying the parsed object into a fresh
 * instance. Clear resets all three fields to new empty objects, which is also the state the
 * no-argument constructor starts in.
 */
package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.util.data.StringOperations;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAServerMapTopologyRegion 
{
	/**
	 * Tag name used for the opening and closing element when includeHeader is true.
	 */
	public static String DefaultXMLHeader = "PSAServerMapTopologyRegion";
	
	public String Name;
	public PSARegionIntersectionObject Coverage;
	public PSATopoRegion Topology;
	
	public PSAServerMapTopologyRegion()
	{
		Name = "";
		Coverage = new PSARegionIntersectionObject();
		Topology = new PSATopoRegion();
	}
	
	public PSAServerMapTopologyRegion( PSAServerMapTopologyRegion src )
	{
		CopyFrom( src );
	}
	
	/**
	 * Copies Name and the Coverage and Topology references, so afterwards this object and src
	 * share the same Coverage and Topology instances; a null src leaves the cleared state.
	 */
	public void CopyFrom( PSAServerMapTopologyRegion src ) 
	{ 
		Clear();
		if ( src != null )
		{
			Name = src.Name;
			Coverage = src.Coverage;
			Topology = src.Topology;
		}
	}
	
	public void Clear() { Clear( true ); }
	@SuppressWarnings("unused")
	public void Clear( Boolean complete )
	{		
		Name = "";
		Coverage = new PSARegionIntersectionObject();
		Topology = new PSATopoRegion();
	}
	
	/**
	 * Coverage and Topology supply their own JSON text, which is inserted unquoted as nested
	 * values after the escaped Name.
	 */
	public String ToJSONString()
	{
		String nameJson = "\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\"";				
		String coverageJson = ",\"Coverage\":" + Coverage.ToJSONString();
		String topologyJson = ",\"Topology\":" + Topology.ToJSONString( false );
		
		return "{" + nameJson + coverageJson + topologyJson + "}";					
	}
	
	/**
	 * The no-argument form includes the header tags, with no indentation prefix.
	 */
	public String ToXMLString() { return ToXMLString( true, false, "" ); }
	public String ToXMLString( Boolean includeHeader ) { return ToXMLString( includeHeader, false, "" ); }
	public String ToXMLString( String prefix ) { return ToXMLString( true, false, prefix ); }
	/**
	 * Each child element starts on a new line indented by prefix plus SkinnyIndentation; without
	 * the header, the result begins with a newline and holds only the three child elements.
	 */
	public String ToXMLString( Boolean includeHeader, Boolean groupBySignal, String prefix )
	{
		String childIndent = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		
		String attStr = GetAttributeString();
		// A leading space separates attributes from the tag name only when there are any.
		if ( attStr.length() > 0 ) { attStr = " " + attStr; }		
		if ( includeHeader ) { sb.append( prefix + "<" + DefaultXMLHeader + attStr + ">" ); }

		// Coverage and Topology are written as Base64-encoded binary data
		sb.append( "\n" + childIndent + "<Name>" + StringEscapeUtils.escapeXml10(Name) + "</Name>" );
		String encodedData = Base64.encodeBase64String( ArrayUtils.toPrimitive( Coverage.ToByteArray() ) );	
		sb.append( "\n" + childIndent + "<Coverage>" + encodedData + "</Coverage>" );
		encodedData = Base64.encodeBase64String( ArrayUtils.toPrimitive( Topology.ToByteArray() ) );
		sb.append( "\n" + childIndent + "<Topology>" + encodedData + "</Topology>" );
		
		if ( includeHeader ) 
		{  
			sb.append( "\n" + prefix + "</" + DefaultXMLHeader + ">" ); 
		}
		return sb.toString();
	}
	
	public String GetAttributeString()
	{
		StringBuilder sb = new StringBuilder();

		return sb.toString();
	}
	
	/**
	 * Returns null for a null element; a missing child element leaves the matching field at its
	 * default.
	 */
	public static PSAServerMapTopologyRegion ParseXML( Element src )
	{
		PSAServerMapTopologyRegion result;
		Element nameNode, coverageNode, topologyNode;
		
		if ( src == null )
		{
			result = null;
		}		
		else
		{
			result = new PSAServerMapTopologyRegion();
			Element[] tElems;
									
			tElems = StringOperations.SelectNodes( src, "Name" );
			nameNode = ( tElems != null && tElems.length != 0 ? tElems[ 0 ] : null );										
			if ( nameNode != null )
			{
				// The parsed Name is trimmed, while ToXMLString only escapes it.
				result.Name = nameNode.getTextContent().trim();
			}
			
			// A nested element named after PSARegionIntersectionObject is parsed as XML first; a
			// Coverage element, if also present, is decoded from Base64 afterwards, so it is
			// copied in last.
			tElems = StringOperations.SelectNodes( src, PSARegionIntersectionObject.class.getSimpleName() );
			coverageNode = ( tElems != null && tElems.length != 0 ? tElems[ 0 ] : null );										
			if ( coverageNode != null )
			{
				result.Coverage.CopyFrom( PSARegionIntersectionObject.ParseXML( coverageNode ) );
			}
			
			tElems = StringOperations.SelectNodes( src, "Coverage" );
			coverageNode = ( tElems != null && tElems.length != 0 ? tElems[ 0 ] : null );										
			if ( coverageNode != null )
			{
				result.Coverage.CopyFrom( PSARegionIntersectionObject.ParseByteArray( ArrayUtils.toObject( Base64.decodeBase64( coverageNode.getTextContent().trim() ) ) ) );
			}

			tElems = StringOperations.SelectNodes( src, "Topology" );
			topologyNode = ( tElems != null && tElems.length != 0 ? tElems[ 0 ] : null );										
			if ( topologyNode != null )
			{
				result.Topology.CopyFrom( PSATopoRegion.ParseByteArray( ArrayUtils.toObject( Base64.decodeBase64( topologyNode.getTextContent().trim() ) ) ) );
			}			
		}
		return result;
	}
}
