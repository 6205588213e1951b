/*
 * Groups a named region with its JSON intersections and writes it as JSON or as a json_region XML
 * element, reading it back from the same element. The name is escaped for JSON or XML on output.
 * Every conversion of the intersections is handed to PSATopoJSONIntersectionCollection.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSATopoJSONRegion {
	public static String DefaultXMLHeader = "json_region";
	public static String PostURL = "http://provider.example:448/tlin/provider/v1/updateTopology";
	
	// Public Variables/Objects
	public String Name = "";
	
	public PSATopoJSONIntersectionCollection Intersections = new PSATopoJSONIntersectionCollection();

	
	public PSATopoJSONRegion() {} 	
	public PSATopoJSONRegion( PSATopoJSONRegion src ) { this.CopyFrom(src); }
    
    // Methods
    public void CopyFrom( PSATopoJSONRegion src ) {
		this.Clear();
		if( src != null ) { 
			this.Name = src.Name;
			
			// Copies into this region's own collection instead of sharing the source's, so later
			// edits to either region do not reach the other.
			this.Intersections.CopyFrom(src.Intersections);
		}
	}	
	
	public void Clear() { this.Clear(true); }
	/**
	 * The flag is not read; the name is reset and the intersections emptied.
	 */
	public void Clear( Boolean Complete ) {
		this.Name = "";
		
		this.Intersections.Clear();
		
	}	

	public String ToJSONString() { 
		String s = "\"Name\":\"" + StringEscapeUtils.escapeJson(this.Name) + "\"";
		// The intersections appear as a nested object, {"Items":[...]}, not as a bare array.
		String s1 = ",\"Intersections\":" + this.Intersections.ToJSONString();
		
		return "{" + s + s1 + "}"; 
	}
	
	////////// toString() Equivalents
	public String ToXMLString() { return this.ToXMLString( true, "" ); }
	public String ToXMLString( Boolean includeHeader ) { return this.ToXMLString( includeHeader, "" ); }
	public String ToXMLString( String prefix ) { return this.ToXMLString( true, prefix ); }
	public String ToXMLString( Boolean includeHeader, String prefix ) {
		String p2 = prefix + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();

		String attStr = GetAttributeString();
		if( attStr.length() > 0 ) { attStr = " " + attStr; }

		if( includeHeader ) { sb.append( prefix + "<" + DefaultXMLHeader + attStr + ">" ); }
		// The json_ints block is always written, even when empty, one indentation step deeper than
		// the region.
		sb.append( "\n" + this.Intersections.ToXMLString( true, p2 ) );
		if( includeHeader ) { sb.append( "\n" + prefix + "</" + DefaultXMLHeader + ">" ); }
		return sb.toString();
	}
	
	////Public Methods -- Attribute Strings
	public String GetAttributeString() {
		// The name is XML-escaped here, and getAttribute in ParseXML returns it unescaped, so a
		// round trip keeps it.
		String s = "name=\"" + StringEscapeUtils.escapeXml10(this.Name) + "\"";
		return "" + s;
	}		
	
	////Public Static Methods -- ParseXML
	public static PSATopoJSONRegion ParseXML( Element src ) { return PSATopoJSONRegion.ParseXML( src, null ); }
	public static PSATopoJSONRegion ParseXML( Element src, Logger log ) {
		if( src == null ) { return null; }
		
		PSATopoJSONRegion rv = new PSATopoJSONRegion();
		
		String nameAttr = src.getAttribute("name");
		// Whitespace around the name is trimmed on read.
		if( nameAttr != null ) { rv.Name = nameAttr.trim(); }

		Element intsNodeList = null;
		
		Element[] _intsNodeList = StringOperations.SelectNodes( src, PSATopoJSONIntersectionCollection.DefaultXMLHeader );
		// Only the first json_ints child is used; with none, the region keeps its empty
		// collection.
		if( ( _intsNodeList != null ) && ( _intsNodeList.length != 0 ) ) { intsNodeList = _intsNodeList[0]; }
		
		if( intsNodeList != null ) { 
			PSATopoJSONIntersectionCollection nInts = PSATopoJSONIntersectionCollection.ParseXML(intsNodeList, log); 
			// The parsed collection replaces the default instance instead of being merged into it.
			if( nInts != null ) { rv.Intersections = nInts; }
		}
		
		return rv;
	}
}
