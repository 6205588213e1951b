/*
 * Holds the parameters of a topology query (result limit, target assignment, region, filter type,
 * GPS point, session and client data, output flags) and converts them to and from JSON, XML and
 * URL query strings. ToParameterString produces the query string that ParseQueryParameters reads
 * back, and ToXMLString produces the element that ParseXMLString and ParseXML read back. The
 * filter type decides which optional values are written: TargetAssignment only for Assignment, and
 * Latitude and Longitude only for Location. All fields are public and mutable, and CopyFrom and
 * Clear reset them in place.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSATopologyRequest {


	//---------------------------------------- M E M B E R S -------------------------------------------------------

	// default service name
	public static String DefaultServiceName = "Topology";

	// max number of results to return
	public int MaxResults = 0;
	// target assignment
	public int TargetAssignment = 0;
	// region name of interest
	public String Region = "";
	// filter type
	public PSACoverageInfoRequest.FilterTypes FilterType = PSACoverageInfoRequest.FilterTypes.Assignment;

	// gps location
	public GPSLocation Location = new GPSLocation();

	// session code
	public String SessionCode = "";
	// address of the requesting client
	public String ClientAddress = "";

	// whether or not to return JSON string as response
	public Boolean ReturnJSON = false;
	// whether or not to group the results by signal
	public Boolean GroupBySignal = false;


	//---------------------------------------- C O N S T R U C T O R S ---------------------------------------------


	// default constructor
	public PSATopologyRequest(){
	}

	// copy constructor
	public PSATopologyRequest (PSATopologyRequest src){
		// Field initializers have already created Location, so CopyFrom can write into it; a null
		// src leaves every field at its default.
		CopyFrom (src);
	}


	//---------------------------------------- S E R I A L I Z A T I O N -------------------------------------------


	// copy all members
	//
	public void CopyFrom (PSATopologyRequest src){
		// Clearing first means a null src yields a default object rather than keeping stale
		// values.
		Clear();
		if (src == null) return;
		MaxResults = src.MaxResults;
		TargetAssignment = src.TargetAssignment;
		Region = src.Region;
		FilterType = src.FilterType;
		// The existing Location object is updated through its own CopyFrom, not replaced by the
		// source's reference.
		Location.CopyFrom(src.Location);
		SessionCode=src.SessionCode;
		ClientAddress=src.ClientAddress;
		ReturnJSON=src.ReturnJSON;
		GroupBySignal=src.GroupBySignal;
	}


	// clear all members
	//
	public void Clear(){
		Clear(true);
	}
	/**
	 * The complete flag is only passed on to Location.Clear; every other field is always reset to
	 * its default.
	 */
	public void Clear(Boolean complete){
		MaxResults = 0;
		TargetAssignment = 0;
		Region = "";
		FilterType = PSACoverageInfoRequest.FilterTypes.Assignment;
		Location.Clear(complete);
		SessionCode = "";
		ClientAddress = "";
		ReturnJSON = false;
		GroupBySignal = false;
	}


	// Convert to JSON string
	//
	public String ToJSONString(){
		// Only Assignment filters write TargetAssignment, and only Location filters write Latitude
		// and Longitude. The two flags are written as "yes"/"no" strings, not JSON booleans, so a
		// default object gives ...,"ReturnJSON":"no","GroupBySignal":"no"}.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"MaxResults\":"+MaxResults);
		if (FilterType == PSACoverageInfoRequest.FilterTypes.Assignment)
			sb.append(",\"TargetAssignment\":"+TargetAssignment);
		sb.append(",\"Region\":\""+StringEscapeUtils.escapeJson(Region)+"\"");
		sb.append(",\"FilterType\":\""+FilterType.name()+"\"");
		if (FilterType == PSACoverageInfoRequest.FilterTypes.Location){
			sb.append(",\"Latitude\":"+Location.Latitude);
			sb.append(",\"Longitude\":"+Location.Longitude);
		}
		sb.append(",\"SessionCode\":\""+StringEscapeUtils.escapeJson(SessionCode)+"\"");
		sb.append(",\"ClientAddress\":\""+StringEscapeUtils.escapeJson(ClientAddress)+"\"");
		sb.append(",\"ReturnJSON\":\""+ (ReturnJSON ? "yes" : "no") +"\"");
		sb.append(",\"GroupBySignal\":\""+ (GroupBySignal ? "yes" : "no") +"\"");
		sb.append("}");
		return sb.toString();
	}


	// Convert to XML string
	//
	public String ToXMLString(){
		return ToXMLString(true,false,"");
	}
	public String ToXMLString(Boolean includeHeader, Boolean consolidated){
		return ToXMLString(includeHeader,consolidated,"");
	}
	public String ToXMLString(String prefix){
		return ToXMLString(true,false,prefix);
	}
	/**
	 * With includeHeader the fields are wrapped in an element named after the class, which is the
	 * root that ParseXMLString looks for. Without it, the output is just the child elements, each
	 * starting with a newline. Consolidated drops ReturnJSON and GroupBySignal, and ParseXML then
	 * leaves both false.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix){
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader) sb.append(prefix+"<"+getClass().getSimpleName()+">");
		sb.append("\n"+p2+"<MaxResults>"+MaxResults+"</MaxResults>");
		if (FilterType == PSACoverageInfoRequest.FilterTypes.Assignment)
			sb.append("\n"+p2+"<TargetAssignment>"+TargetAssignment+"</TargetAssignment>");
		sb.append("\n"+p2+"<Region>"+StringEscapeUtils.escapeXml10(Region)+"</Region>");
		sb.append("\n"+p2+"<FilterType>"+FilterType.name()+"</FilterType>");
		if (FilterType == PSACoverageInfoRequest.FilterTypes.Location){
			sb.append("\n"+p2+"<Latitude>"+Location.Latitude+"</Latitude>");
			sb.append("\n"+p2+"<Longitude>"+Location.Longitude+"</Longitude>");
		}
		sb.append("\n"+p2+"<SessionCode>"+StringEscapeUtils.escapeXml10(SessionCode)+"</SessionCode>");
		// An empty ClientAddress is left out entirely; on parsing, the missing element keeps the
		// default empty string.
		if (ClientAddress.length()>0) sb.append("\n"+p2+"<ClientAddress>"+StringEscapeUtils.escapeXml10(ClientAddress)+"</ClientAddress>");
		if (!consolidated) sb.append("\n"+p2+"<ReturnJSON>"+(ReturnJSON ? "yes" : "no")+"</ReturnJSON>");
		if (!consolidated) sb.append("\n"+p2+"<GroupBySignal>"+(GroupBySignal ? "yes" : "no")+"</GroupBySignal>");
		if (includeHeader) sb.append("\n"+prefix+"</"+getClass().getSimpleName()+">");
		return sb.toString();
	}


	// Convert to constructed parameter string
	//
	public String ToParameterString(){
		// ClientAddress is never written here. Zero values for MaxResults and TargetAssignment,
		// and the Unknown and Count filter types, are left out, so parsing restores the defaults 0
		// and Assignment. For example, Region "North East" with MaxResults 5 and no flags
		// contributes "&region=North+East&maxResults=5" and ends with
		// "&groupBySignal=no&returnJSON=no".
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode="+HTTPSender.EncodeURLParameter(SessionCode));
		// URLEncoder turns a space into '+'. If encoding throws, the exception is swallowed and
		// the region parameter is simply missing.
		try {sb.append("&region="+URLEncoder.encode(Region,"UTF-8"));} catch (Exception e){}
		if (MaxResults > 0)        sb.append("&maxResults="+MaxResults);
		if (TargetAssignment > 0)  sb.append("&targetAssignment="+TargetAssignment);
		if (FilterType != PSACoverageInfoRequest.FilterTypes.Unknown && FilterType != PSACoverageInfoRequest.FilterTypes.Count)
			sb.append("&filterType="+HTTPSender.EncodeURLParameter(FilterType.name()));
		if (FilterType == PSACoverageInfoRequest.FilterTypes.Location){
			sb.append("&latitude="+Location.Latitude);
			sb.append("&longitude="+Location.Longitude);
		}
		sb.append("&groupBySignal="+(GroupBySignal ? "yes" : "no"));
		sb.append("&returnJSON="+(ReturnJSON ? "yes" : "no"));
		return sb.toString();
	}


	// parse a request object from the query parameters of ToParameterString
	//
	public static PSATopologyRequest ParseQueryParameters (HashMap<String,String> src){
		// Keys are matched case-insensitively and unknown keys are ignored. A missing key, or a
		// value that fails validation, leaves that field at its default, so {"maxResults":"abc"}
		// yields MaxResults 0.
		PSATopologyRequest rv = new PSATopologyRequest();
		// These holders only receive the results of the Validate calls below; their initial values
		// are never read.
		Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
		Pair<Boolean,Double> dVal = new Pair<Boolean,Double>();
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		for (String key : src.keySet()){
			String cVal = src.get(key);
			switch (key.toLowerCase()){
				case "sessioncode" :
					rv.SessionCode = cVal;
					break;
				case "region" :
					// ToParameterString encodes the region with URLEncoder, so a space arrives as '+'.
					rv.Region = cVal.replace('+', ' ');
					break;
				case "maxresults" :
					iVal = Validation.ValidateIntegerString(cVal);
					if (iVal.Obj1)
						rv.MaxResults = iVal.Obj2;
					break;
				case "targetassignment" :
					iVal = Validation.ValidateIntegerString(cVal);
					if (iVal.Obj1)
						rv.TargetAssignment = iVal.Obj2;
					break;
				case "filtertype" :
					rv.FilterType = PSACoverageInfoRequest.ParseFilterType(cVal);
					break;
				case "latitude" :
					dVal = Validation.ValidateDoubleString(cVal);
					if (dVal.Obj1)
						rv.Location.Latitude = dVal.Obj2;
					break;
				case "longitude" :
					dVal = Validation.ValidateDoubleString(cVal);
					if (dVal.Obj1)
						rv.Location.Longitude = dVal.Obj2;
					break;
				case "groupbysignal" :
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.GroupBySignal = bVal.Obj2;
					break;
				case "returnjson" :
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
				default:
					break;
			}
		}
		return rv;
	}


	// parse a request object from XML
	//
	public static PSATopologyRequest ParseXMLString (String src){
		return ParseXMLString(src,(Logger)null);
	}
	/**
	 * The string is parsed as UTF-8 with a DOM parser, and the first element named after this
	 * class is used as the root, wherever it sits in the document. Any failure, including
	 * malformed XML, a missing root or a null src, is caught, printed to log when one is given,
	 * and turned into a null return.
	 */
	public static PSATopologyRequest ParseXMLString (String src, Logger log){
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf  = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db          = dbf.newDocumentBuilder();
			Document xDoc               = db.parse(stream);
			NodeList rootNodeList       = xDoc.getElementsByTagName(PSATopologyRequest.class.getSimpleName());
			Element rootNode            = (rootNodeList==null || rootNodeList.getLength()==0) ? null : (Element) rootNodeList.item(0);
			// Throwing here sends a missing root through the same catch, log and null-return path
			// as a parse error.
			if (rootNode==null) throw new Exception("rootnode '"+PSATopologyRequest.class.getSimpleName()+"' could not be found");
			return ParseXML(rootNode,log);	
		} catch (Exception e){
			String s = (e==null || e.getMessage()==null ? "null" : e.getMessage());
			if (log != null) log.Print("ERROR in "+PSATopologyRequest.class.getSimpleName()+"::ParseXMLString() -- "+s);
		}	
		return null;
	}


	// parse a request object from an XML Element
	//
	public static PSATopologyRequest ParseXML (Element src){
		return ParseXML (src,(Logger)null);
	}
	/**
	 * Returns null only for a null element. Otherwise each field takes the trimmed text of the
	 * first matching child, numbers and flags are stored only when validation succeeds, and
	 * missing or invalid children keep the defaults of a new object.
	 */
	public static PSATopologyRequest ParseXML (Element src, Logger log){
		if (src == null) return null;
		PSATopologyRequest rv = new PSATopologyRequest();
		Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
		Pair<Boolean,Double> dVal = new Pair<Boolean,Double>();
		Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();
		Element[] nodeList = null;
		Element node = null;
		nodeList = StringOperations.SelectNodes(src,"MaxResults");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) {
			iVal = Validation.ValidateIntegerString(node.getTextContent().trim());
			if (iVal.Obj1)
				rv.MaxResults = iVal.Obj2;
		}
		nodeList = StringOperations.SelectNodes(src,"TargetAssignment");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) {
			iVal = Validation.ValidateIntegerString(node.getTextContent().trim());
			if (iVal.Obj1)
				rv.TargetAssignment = iVal.Obj2;
		}
		nodeList = StringOperations.SelectNodes(src,"Region");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.Region = node.getTextContent().trim();
		nodeList = StringOperations.SelectNodes(src,"FilterType");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		// FilterType is read independently of Latitude, Longitude and TargetAssignment, so all of
		// them are taken from the XML whatever the filter says.
		if (node != null) rv.FilterType = PSACoverageInfoRequest.ParseFilterType(node.getTextContent().trim());
		nodeList = StringOperations.SelectNodes(src,"Latitude");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) {
			dVal = Validation.ValidateDoubleString(node.getTextContent().trim());
			if (dVal.Obj1)
				rv.Location.Latitude = dVal.Obj2;
		}
		nodeList = StringOperations.SelectNodes(src,"Longitude");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) {
			dVal = Validation.ValidateDoubleString(node.getTextContent().trim());
			if (dVal.Obj1)
				rv.Location.Longitude = dVal.Obj2;
		}
		nodeList = StringOperations.SelectNodes(src,"SessionCode");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.SessionCode = node.getTextContent().trim();
		nodeList = StringOperations.SelectNodes(src,"ClientAddress");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) rv.ClientAddress = node.getTextContent().trim();
		nodeList = StringOperations.SelectNodes(src,"ReturnJSON");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) {
			bVal = Validation.ValidateBooleanString(node.getTextContent().trim());
			if (bVal.Obj1)
				rv.ReturnJSON = bVal.Obj2;
		}
		nodeList = StringOperations.SelectNodes(src,"GroupBySignal");
		node = (nodeList==null || nodeList.length==0 ? null : nodeList[0]);
		if (node != null) {
			bVal = Validation.ValidateBooleanString(node.getTextContent().trim());
			if (bVal.Obj1)
				rv.GroupBySignal = bVal.Obj2;
		}
		return rv;
	}
}
