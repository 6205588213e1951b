/*
 * Wraps one intersection's topology as raw JSON text together with its integer ID, and moves it to
 * and from an isect XML element and a JSON object. An ID of zero or below marks it invalid, which
 * is also what a failed ID parse leaves behind.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSATopoJSONIntersection {
	public static String DefaultXMLHeader = "isect";
	
	// Public Variables/Objects
	public String JSON = "";

	public int ID = 0;
	
	public PSATopoJSONIntersection(){}

	public PSATopoJSONIntersection( PSATopoJSONIntersection src ) { this.CopyFrom(src); }
    
    public void CopyFrom( PSATopoJSONIntersection src ) {
		this.Clear();
		if( src != null ) { 
			this.JSON = src.JSON;
			
			this.ID = src.ID;
		}
	}	
	
	public void Clear() { this.Clear(true); }
	public void Clear( Boolean Complete ) {
		this.JSON = "";
		
		this.ID = 0;
	}	
	
	/**
	 * Collections use this value as their map key.
	 */
	public int GetKey() { return this.ID; }
	
	////Public Methods -- IsValid
	public Boolean IsValid() { return ( ( this.ID <= 0 ) ? false : true ); }
	
	////Public Methods -- toString() Equivalents
	public String ToJSONString() { 
		String s = "\"ID\":" + this.ID;
		// The stored JSON is emitted as an escaped string value, not as a nested object, so a
		// reader gets text that must be parsed again.
		String s1 = ",\"JSON\":\"" + StringEscapeUtils.escapeJson( this.JSON ) + "\"";
		
		return "{" + s + s1 + "}"; 
	}	
	public String ToXMLString() { return ToXMLString( true, "" ); }
	public String ToXMLString( Boolean includeHeader ) { return ToXMLString( includeHeader, "" ); }
	public String ToXMLString( String prefix ) { return this.ToXMLString( true, prefix ); }
	public String ToXMLString( Boolean includeHeader, String prefix ) {
		StringBuilder sb = new StringBuilder();
		
		String attStr = GetAttributeString();
		if( attStr.length() > 0 ) { attStr = " " + attStr; }
		
		if( includeHeader ) { sb.append( prefix + "<" + DefaultXMLHeader + attStr + ">" ); }
		
		// The text is XML-escaped and placed on its own unindented line; the trim in ParseXML
		// removes that leading newline on the way back in.
		sb.append( "\n" + StringEscapeUtils.escapeXml10( this.JSON ) );
		
		if( includeHeader ) { sb.append( "\n" + prefix + "</" + DefaultXMLHeader + ">" ); }
		return sb.toString();
	}
	
	public String GetAttributeString() {
		String s = "id=\"" + this.ID + "\"";
		return "" + s;
	}
	
	////Public Static Methods -- ParseXML
	public static PSATopoJSONIntersection ParseXML( Element src ) {
		if( src == null ) { return null; }
		
		Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
		iVal.Obj2 = 0;
		
		PSATopoJSONIntersection rv = new PSATopoJSONIntersection();

		String Attr = src.getAttribute( "id" );
		if( Attr != null ) { 
			iVal = Validation.ValidateIntegerString( Attr.trim() );
			// When the id text is not a valid integer, ID stays 0 and IsValid rejects the object.
			if( iVal.Obj1 ) { rv.ID = iVal.Obj2; }
		}
		
		// getTextContent returns the text already unescaped, which undoes the escaping done by
		// ToXMLString.
		rv.JSON = src.getTextContent().trim();

		return rv;
	}
	
}
