package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;

import org.w3c.dom.Element;

/**
 * A GPS position with a heading. Heading is a math angle in degrees (90 = north), as
 * PSATopoApproach.IsPlausibleBySteering expects.
 */
public class PSAGeoReferencedSample
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public GPSLocation Location;
	public Double Heading;

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSAGeoReferencedSample()
	{
		Location = new GPSLocation();
		Heading = 0.0;
	}
	/**
	 * Location must exist before CopyFrom runs, because CopyFrom calls Clear, which calls
	 * Location.Clear.
	 */
	public PSAGeoReferencedSample(PSAGeoReferencedSample src)
	{
		Location = new GPSLocation();
		Heading = 0.0;
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSAGeoReferencedSample src)
	{
		// Resetting first means a null src leaves this sample at its defaults.
		Clear();
		if(src != null)
		{
			// Location is copied into this sample's own GPSLocation instead of sharing the source
			// object, which callers often assign directly.
			Location.CopyFrom(src.Location);
			Heading = src.Heading;
		}
	}
	
	public void Clear() { Clear(true); }
	/**
	 * Callers may have assigned Location directly, so a fresh object is made rather than clearing
	 * one that may be shared.
	 */
	public void Clear(Boolean complete)
	{
		Location = new GPSLocation();
		Heading = 0.0;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		String locationPart = "\"Location\":" + Location.ToJSONString();
		String headingPart = ",\"Heading\":" + Heading;
		
		return "{" + locationPart +
				headingPart +
				"}";
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// XML Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToXMLString() { return ToXMLString(true,true,""); }
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader,String prefix)
	{
		// With prettyPrint false, the prefix, indentation and newlines are all dropped, and the
		// element is written on one line.
		String basePrefix = (prettyPrint == true)?prefix:"";
		String indent = (prettyPrint == true)?(prefix + StringOperations.SkinnyIndentation):"";
		String newLine = (prettyPrint == true)?"\n":"";

		StringBuilder sb = new StringBuilder();
		if(includeHeader) { sb.append(basePrefix + "<" + this.getClass().getSimpleName() + ">"); };

		// Latitude and Longitude are written as flat sibling elements rather than a nested
		// Location element, matching the latitude/longitude/heading of the request's query form.
		sb.append(newLine + indent + "<Latitude>" + Location.Latitude + "</Latitude>");
		sb.append(newLine + indent + "<Longitude>" + Location.Longitude + "</Longitude>");
		sb.append(newLine + indent + "<Heading>" + Heading + "</Heading>");
		
		if(includeHeader) { sb.append(newLine + basePrefix + "</" + this.getClass().getSimpleName() + ">"); };
		return sb.toString();
	}

	/**
	 * Returns null for a null src. Missing or unreadable elements keep their defaults. Only the
	 * first element with each tag name is read, and its text is trimmed.
	 */
	public static PSAGeoReferencedSample ParseXML(Element src)
	{
		PSAGeoReferencedSample rv = null;
		
		if(src != null)
		{
			rv = new PSAGeoReferencedSample();
			Pair<Boolean,Double> dVal = new Pair<Boolean,Double>();
			
			Element latitudeNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Latitude");
				if((list != null) && (list.length != 0)) { latitudeNode = list[0]; }
			}
			if(latitudeNode != null) { dVal = Validation.ValidateDoubleString(latitudeNode.getTextContent().trim()); if(dVal.Obj1 == true) { rv.Location.Latitude = dVal.Obj2; } }

			Element longitudeNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Longitude");
				if((list != null) && (list.length != 0)) { longitudeNode = list[0]; }
			}
			if(longitudeNode != null) { dVal = Validation.ValidateDoubleString(longitudeNode.getTextContent().trim()); if(dVal.Obj1 == true) { rv.Location.Longitude = dVal.Obj2; } }

			Element headingNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Heading");
				if((list != null) && (list.length != 0)) { headingNode = list[0]; }
			}
			if(headingNode != null) { dVal = Validation.ValidateDoubleString(headingNode.getTextContent().trim()); if(dVal.Obj1 == true) { rv.Heading = dVal.Obj2; } }
		}
		
		return rv;
	}
}
