/*
 * Holds one server host's numeric ID, company, street address, city, state, zip code, country and
 * a GPS location, and moves that data between objects, JSON and XML. Both constructors set every
 * field to an empty default first; CopyFrom and Clear then only overwrite fields, and the same
 * Location object stays in place for the host's whole life. ToXMLString writes each field as a
 * child element under DefaultXMLTag, and ParseXML reads those child names back, keeping the
 * default for any tag that is missing or whose number does not parse. IsValid treats a host as
 * usable only when its ID is positive.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAServerHost
{
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed statics
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static String DefaultXMLTag = "Host";
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Exposed instance variables
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public int ID;
	public String Company;
	public String StreetAddress;
	public String City;
	public String State;
	public String ZipCode;
	public String Country;
	/**
	 * Each host owns its Location object; CopyFrom and Clear change its contents in place, and
	 * only the constructors assign a new one.
	 */
	public GPSLocation Location;

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public PSAServerHost()
	{
		ID = 0;
		Company = "";
		StreetAddress = "";
		City = "";
		State = "";
		ZipCode = "";
		Country = "";
		Location = new GPSLocation();
	}
	public PSAServerHost(PSAServerHost src)
	{
		ID = 0;
		Company = "";
		StreetAddress = "";
		City = "";
		State = "";
		ZipCode = "";
		Country = "";
		// Fields must be set before CopyFrom, because CopyFrom calls Clear, which calls
		// Location.Clear and would fail on a null Location.
		Location = new GPSLocation();
		CopyFrom(src);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void CopyFrom(PSAServerHost src)
	{
		// Clearing first means a null source leaves the host at its empty defaults.
		Clear();
		if(src != null)
		{
			ID = src.ID;
			Company = src.Company;
			StreetAddress = src.StreetAddress;
			City = src.City;
			State = src.State;
			ZipCode = src.ZipCode;
			Country = src.Country;
			// Copying into this host's own Location keeps the two hosts from sharing one
			// GPSLocation object.
			Location.CopyFrom(src.Location);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		ID = 0;
		Company = "";
		StreetAddress = "";
		City = "";
		State = "";
		ZipCode = "";
		Country = "";
		Location.Clear(complete);
	}
	
	public Boolean InfoEqual(PSAServerHost host)
	{
		// ID is left out, so two records with different IDs but the same company, address and
		// coordinates count as equal. Coordinates are compared with ==, with no tolerance.
		return( City.equals(host.City) &&
				Company.equals(host.Company) &&
				StreetAddress.equals(host.StreetAddress) &&
				State.equals(host.State) &&
				ZipCode.equals(host.ZipCode) &&
				Country.equals(host.Country) &&
				(Location.Latitude == host.Location.Latitude) &&
				(Location.Longitude == host.Location.Longitude)
				)?true:false;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// JSON Operations
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public String ToJSONString()
	{
		// ID and Location are written without quotes; every text field is written inside quotes,
		// in the same order as the XML elements.
		String idPart = "\"ID\":" + ID;
		String companyPart = ",\"Company\":\"" + Company + "\"";
		String streetAddressPart = ",\"StreetAddress\":\"" + StreetAddress + "\"";
		String cityPart = ",\"City\":\"" + City + "\"";
		String statePart = ",\"State\":\"" + State + "\"";
		String zipCodePart = ",\"ZipCode\":\"" + ZipCode + "\"";
		String countryPart = ",\"Country\":\"" + Country + "\"";
		String locationPart = ",\"Location\":" + Location.ToJSONString();
		
		return "{" + idPart +
				companyPart +
				streetAddressPart +
				cityPart +
				statePart +
				zipCodePart +
				countryPart +
				locationPart +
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
		// With prettyPrint false the prefix, indent and newlines all become empty, so the whole
		// host comes out on one line, such as <Host><ID>5</ID><Company>...</Longitude></Host>;
		// with it true each child sits on its own line one indentation step deeper than prefix.
		String basePrefix = (prettyPrint == true)?prefix:"";
		String indent = (prettyPrint == true)?(prefix + StringOperations.SkinnyIndentation):"";
		String newLine = (prettyPrint == true)?"\n":"";

		StringBuilder sb = new StringBuilder();
		if(includeHeader) { sb.append(basePrefix + "<" + DefaultXMLTag + ">"); };

		sb.append(newLine + indent + "<ID>" + ID + "</ID>");
		// Text fields go through escapeXml10, so "A&B" is written as "A&amp;B"; getTextContent in
		// ParseXML returns the unescaped text. Numbers and coordinates are written as they are.
		sb.append(newLine + indent + "<Company>" + StringEscapeUtils.escapeXml10(Company) + "</Company>");
		sb.append(newLine + indent + "<StreetAddress>" + StringEscapeUtils.escapeXml10(StreetAddress) + "</StreetAddress>");
		sb.append(newLine + indent + "<City>" + StringEscapeUtils.escapeXml10(City) + "</City>");
		sb.append(newLine + indent + "<State>" + StringEscapeUtils.escapeXml10(State) + "</State>");
		sb.append(newLine + indent + "<ZipCode>" + StringEscapeUtils.escapeXml10(ZipCode) + "</ZipCode>");
		sb.append(newLine + indent + "<Country>" + StringEscapeUtils.escapeXml10(Country) + "</Country>");
		sb.append(newLine + indent + "<Latitude>" + Location.Latitude + "</Latitude>");
		sb.append(newLine + indent + "<Longitude>" + Location.Longitude + "</Longitude>");
		
		if(includeHeader) { sb.append(newLine + basePrefix + "</" + DefaultXMLTag + ">"); };
		return sb.toString();
	}

	public static PSAServerHost ParseXML(Element src)
	{
		// A null element gives null; any other element gives a host, with defaults for whatever it
		// lacks.
		PSAServerHost rv = null;
		
		if(src != null)
		{
			rv = new PSAServerHost();
			Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
			Pair<Boolean,Double> dVal = new Pair<Boolean,Double>();
			
			Element idNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"ID");
				if((list != null) && (list.length != 0)) { idNode = list[0]; }
			}
			// ValidateIntegerString reports success in Obj1 and the value in Obj2. For text such
			// as "abc" ID stays 0, so IsValid returns false for that host.
			if(idNode != null) { iVal = Validation.ValidateIntegerString(idNode.getTextContent().trim()); if(iVal.Obj1 == true) { rv.ID = iVal.Obj2; } }
			
			Element companyNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Company");
				if((list != null) && (list.length != 0)) { companyNode = list[0]; }
			}
			// Text is trimmed, so spaces or line breaks around a value are not kept.
			if(companyNode != null) { rv.Company = companyNode.getTextContent().trim(); }
			
			Element streetAddressNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"StreetAddress");
				if((list != null) && (list.length != 0)) { streetAddressNode = list[0]; }
			}
			if(streetAddressNode != null) { rv.StreetAddress = streetAddressNode.getTextContent().trim(); }
			
			Element cityNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"City");
				if((list != null) && (list.length != 0)) { cityNode = list[0]; }
			}
			if(cityNode != null) { rv.City = cityNode.getTextContent().trim(); }

			Element stateNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"State");
				if((list != null) && (list.length != 0)) { stateNode = list[0]; }
			}
			if(stateNode != null) { rv.State = stateNode.getTextContent().trim(); }

			Element zipCodeNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"ZipCode");
				if((list != null) && (list.length != 0)) { zipCodeNode = list[0]; }
			}
			if(zipCodeNode != null) { rv.ZipCode = zipCodeNode.getTextContent().trim(); }

			Element countryNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Country");
				if((list != null) && (list.length != 0)) { countryNode = list[0]; }
			}
			if(countryNode != null) { rv.Country = countryNode.getTextContent().trim(); }

			Element latitudeNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Latitude");
				if((list != null) && (list.length != 0)) { latitudeNode = list[0]; }
			}
			// Latitude and longitude follow the same pattern as ID: text that is not a valid
			// double leaves the value the new GPSLocation started with.
			if(latitudeNode != null) { dVal = Validation.ValidateDoubleString(latitudeNode.getTextContent().trim()); if(dVal.Obj1 == true) { rv.Location.Latitude = dVal.Obj2; } }

			Element longitudeNode=null;
			{ 	Element[] list = StringOperations.SelectNodes(src,"Longitude");
				if((list != null) && (list.length != 0)) { longitudeNode = list[0]; }
			}
			if(longitudeNode != null) { dVal = Validation.ValidateDoubleString(longitudeNode.getTextContent().trim()); if(dVal.Obj1 == true) { rv.Location.Longitude = dVal.Obj2; } }
		}
		
		return rv;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// Miscellaneous helpers
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public Boolean IsValid()
	{
		// The default 0 and any negative ID both fail.
		if(ID <= 0) { return false; }
		return true;
	}
}
