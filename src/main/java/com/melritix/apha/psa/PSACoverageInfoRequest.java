/*
 * Holds the parameters of a coverage info request and converts them among JSON text, indented XML
 * text and a URL query string, and back from XML or a query-parameter map. Every writer puts in
 * some fields only for certain settings: latitude and longitude only for the Location filter, and
 * Region only for GetIntersections. The parsers start from a new instance's defaults and overwrite
 * a field only when its input is present and validates. The one exception is enum text, which
 * overwrites the field either way and becomes Unknown when it doesn't match. Each enum ends in
 * Count and Unknown, and the Parse* helpers match only the members declared before Count.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a request for Info services.
 */
public class PSACoverageInfoRequest
{
	/**
	 * Count marks the end of the real members: ParseMethod loops over ordinals below
	 * Count.ordinal(), so neither "Count" nor "Unknown" can be matched from text.
	 */
	public enum CoverageInfoTypes
	{
		GetRegions,
		GetIntersections,
		GetExpandedRegions,
		Count,
		Unknown;
	}

	/**
	 * As with CoverageInfoTypes, Count bounds the loop in ParseFilterType, and Unknown is what
	 * unmatched text or a null string yields.
	 */
	public enum FilterTypes
	{
		Location,
		Assignment,
		Count,
		Unknown;
	}

	/**
	 * As with CoverageInfoTypes, Count bounds the loop in ParseIntersectionType, and Unknown is
	 * what unmatched text or a null string yields.
	 */
	public enum IntersectionTypes
	{
		All,
		Actuated,
		FixedTime,
		FreeRunning,
		Gevas,
		Count,
		Unknown;
	}

	//  service and port information
	public static String DefaultServiceName = "Coverage";
	public static int DefaultBasePort = 6317;

	public CoverageInfoTypes Method = CoverageInfoTypes.Unknown;
	/**
	 * At zero or below, ToParameterString leaves maxResults out, while ToJSONString and
	 * ToXMLString always write it.
	 */
	public int MaxResults = 0;

	//  filter parameters:
	//  (assignment)
	public int TargetAssignment = 0;
	//  (filter selector)
	public FilterTypes FilterType = FilterTypes.Assignment;

	//  intersection filter parameters:
	public IntersectionTypes IntersectionType = IntersectionTypes.All;

	//  location-based:
	public GPSLocation Location = new GPSLocation();

	//  region parameter:
	public String Region = "";

	//  client parameters:
	public String SessionCode = "";
	/**
	 * ToXMLString writes this only when it is non-empty. ToParameterString never sends it, and
	 * ParseQueryParameters never sets it.
	 */
	public String ClientAddress = "";
	public boolean ReturnJSON = false;
	/**
	 * These two are boxed Booleans that every writer unboxes in a ternary, so they must hold a
	 * non-null value before any of the To*String methods is called.
	 */
	public Boolean LimitToUser = true;
	public Boolean UseGroups = false;

	public PSACoverageInfoRequest()
	{
	}

	/**
	 * The Location field initializer has already allocated a GPSLocation before CopyFrom runs, so
	 * CopyFrom can copy into it.
	 */
	public PSACoverageInfoRequest(PSACoverageInfoRequest src)
	{
		CopyFrom(src);
	}

	/**
	 * Clear runs first, so a null src leaves this object at its defaults. Location is copied
	 * through its own CopyFrom, so this instance keeps its own GPSLocation object instead of
	 * taking src's reference.
	 */
	public void CopyFrom(PSACoverageInfoRequest src)
	{
		Clear();
		if (src != null)
		{
			this.Method = src.Method;
			this.MaxResults = src.MaxResults;

			this.TargetAssignment = src.TargetAssignment;
			this.FilterType = src.FilterType;

			this.IntersectionType = src.IntersectionType;

			this.Location.CopyFrom(src.Location);

			this.Region = src.Region;

			this.SessionCode = src.SessionCode;
			this.ClientAddress = src.ClientAddress;
			this.ReturnJSON = src.ReturnJSON;
			this.UseGroups = src.UseGroups;
			this.LimitToUser = src.LimitToUser;
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	/**
	 * Restores the same values the field initializers set. The complete flag has no effect here
	 * except to be passed on to Location.Clear.
	 */
	public void Clear(boolean complete)
	{
		this.Method = CoverageInfoTypes.Unknown;
		this.MaxResults = 0;

		this.TargetAssignment = 0;
		this.FilterType = FilterTypes.Assignment;

		this.IntersectionType = IntersectionTypes.All;

		this.Location.Clear(complete);

		this.Region = "";

		this.SessionCode = "";
		this.ClientAddress = "";
		this.ReturnJSON = false;
		this.UseGroups = false;
		this.LimitToUser = true;
	}

	/**
	 * Booleans are written as the strings "yes" and "no", not as JSON true or false. Example:
	 * Method GetIntersections, FilterType Location and Region "N" produce TargetAssignment
	 * omitted, then Latitude and Longitude as bare numbers, then "Region":"N".
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Method\":\"" + this.Method.name() + "\"");
		sb.append(",\"MaxResults\":" + this.MaxResults);
		if (this.FilterType == FilterTypes.Assignment)
			sb.append(",\"TargetAssignment\":" + this.TargetAssignment);
		sb.append(",\"FilterType\":\"" + this.FilterType.name() + "\"");
		sb.append(",\"IntersectionType\":\"" + this.IntersectionType.name() + "\"");
		if (this.FilterType == FilterTypes.Location)
		{
			sb.append(",\"Latitude\":" + this.Location.Latitude);
			sb.append(",\"Longitude\":" + this.Location.Longitude);
		}
		if (this.Method == CoverageInfoTypes.GetIntersections)
			sb.append(",\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"");
		sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
		sb.append(",\"ReturnJSON\":\"" + (this.ReturnJSON ? "yes" : "no") + "\"");
		sb.append(",\"UseGroups\":\"" + (this.UseGroups ? "yes" : "no") + "\"");
		sb.append(",\"LimitToUser\":\"" + (this.LimitToUser ? "yes" : "no") + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The overloads default includeHeader to true, consolidated to false and prefix to empty.
	 */
	public String ToXMLString()
	{
		return ToXMLString(true, false, "");
	}

	public String ToXMLString(Boolean includeHeader, Boolean consolidated)
	{
		return ToXMLString(includeHeader, consolidated, "");
	}

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, false, prefix);
	}

	/**
	 * The wrapping element is named after the class's simple name, which is the tag ParseXMLString
	 * searches for. Each child line starts with a newline plus prefix plus
	 * StringOperations.SkinnyIndentation. With includeHeader false, there is no wrapper and the
	 * text starts with a newline.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader)
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		sb.append("\n" + childPrefix + "<Method>" + this.Method.name() + "</Method>");
		sb.append("\n" + childPrefix + "<MaxResults>" + this.MaxResults + "</MaxResults>");
		if (this.FilterType == FilterTypes.Assignment)
			sb.append("\n" + childPrefix + "<TargetAssignment>" + this.TargetAssignment + "</TargetAssignment>");
		sb.append("\n" + childPrefix + "<FilterType>" + this.FilterType.name() + "</FilterType>");
		sb.append("\n" + childPrefix + "<IntersectionType>" + this.IntersectionType.name() + "</IntersectionType>");
		if (this.FilterType == FilterTypes.Location)
		{
			sb.append("\n" + childPrefix + "<Latitude>" + this.Location.Latitude + "</Latitude>");
			sb.append("\n" + childPrefix + "<Longitude>" + this.Location.Longitude + "</Longitude>");
		}
		if (this.Method == CoverageInfoTypes.GetIntersections)
			sb.append("\n" + childPrefix + "<Region>" + StringEscapeUtils.escapeXml10(this.Region) + "</Region>");
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		// An empty ClientAddress produces no element, so ParseXML leaves the field at its empty
		// default.
		if (this.ClientAddress.length() > 0)
			sb.append("\n" + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
		// Consolidated output drops ReturnJSON, UseGroups and LimitToUser. ParseXML would then
		// give them their defaults of no, no and yes.
		if (!consolidated)
			sb.append("\n" + childPrefix + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
		if (!consolidated)
			sb.append("\n" + childPrefix + "<UseGroups>" + (this.UseGroups ? "yes" : "no") + "</UseGroups>");
		if (!consolidated)
			sb.append("\n" + childPrefix + "<LimitToUser>" + (this.LimitToUser ? "yes" : "no") + "</LimitToUser>");
		if (includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}

	/**
	 * The string starts with "?", and sessionCode and method are always included. Unlike the JSON
	 * and XML writers, targetAssignment depends only on being above zero and not on FilterType.
	 * For example, MaxResults 25 and TargetAssignment 0 add "&maxResults=25" and nothing for
	 * targetAssignment.
	 */
	public String ToParameterString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
		sb.append("&method=" + HTTPSender.EncodeURLParameter(this.Method.name()));
		if (this.MaxResults > 0)
			sb.append("&maxResults=" + this.MaxResults);
		if (this.TargetAssignment > 0)
			sb.append("&targetAssignment=" + this.TargetAssignment);
		// Unknown and Count are not sent, so a parser on the other side would keep its own default
		// of Assignment.
		if ((this.FilterType != FilterTypes.Unknown) && (this.FilterType != FilterTypes.Count))
			sb.append("&filterType=" + HTTPSender.EncodeURLParameter(this.FilterType.name()));
		if ((this.IntersectionType != IntersectionTypes.Unknown) && (this.IntersectionType != IntersectionTypes.Count))
			sb.append("&intersectionType=" + HTTPSender.EncodeURLParameter(this.IntersectionType.name()));
		if (this.FilterType == FilterTypes.Location)
		{
			sb.append("&latitude=" + this.Location.Latitude);
			sb.append("&longitude=" + this.Location.Longitude);
		}
		if (this.Method == CoverageInfoTypes.GetIntersections)
			sb.append("&region=" + HTTPSender.EncodeURLParameter(this.Region));
		sb.append("&useGroups=" + (this.UseGroups ? "yes" : "no"));
		sb.append("&limitToUser=" + (this.LimitToUser ? "yes" : "no"));
		sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));
		return sb.toString();
	}

	/**
	 * The match ignores case, so "getregions" gives GetRegions. "count" gives Unknown, and so does
	 * null, since equalsIgnoreCase(null) is false.
	 */
	public static CoverageInfoTypes ParseMethod(String cStr)
	{
		CoverageInfoTypes cMethod;
		for (int i = 0; i < CoverageInfoTypes.Count.ordinal(); i++)
		{
			cMethod = CoverageInfoTypes.values()[i];
			if (cMethod.name().equalsIgnoreCase(cStr))
				return cMethod;
		}
		return CoverageInfoTypes.Unknown;
	}	

	/**
	 * Same case-insensitive scan as ParseMethod, limited to the members before FilterTypes.Count.
	 */
	public static FilterTypes ParseFilterType(String cStr)
	{
		FilterTypes cFilter;
		for (int i = 0; i < FilterTypes.Count.ordinal(); i++)
		{
			cFilter = FilterTypes.values()[i];
			if (cFilter.name().equalsIgnoreCase(cStr))
				return cFilter;
		}
		return FilterTypes.Unknown;
	}	

	/**
	 * Same case-insensitive scan as ParseMethod, limited to the members before
	 * IntersectionTypes.Count.
	 */
	public static IntersectionTypes ParseIntersectionType(String cStr)
	{
		IntersectionTypes cIntersectionType;
		for (int i = 0; i < IntersectionTypes.Count.ordinal(); i++)
		{
			cIntersectionType = IntersectionTypes.values()[i];
			if (cIntersectionType.name().equalsIgnoreCase(cStr))
				return cIntersectionType;
		}
		return IntersectionTypes.Unknown;
	}	

	public static PSACoverageInfoRequest ParseXMLString(String src)
	{
		return ParseXMLString(src, null);
	}

	/**
	 * Any failure is caught, logged only when log is non-null, and turned into a null return. That
	 * covers a null src, bad UTF-8 conversion, malformed XML, a DOCTYPE, or a missing root
	 * element. A null exception message is logged as "null".
	 */
	public static PSACoverageInfoRequest ParseXMLString(String src, Logger log)
	{
		PSACoverageInfoRequest rv;
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//  reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);

			// getElementsByTagName searches every descendant in document order, so the request
			// element may sit nested inside other markup, and the first match is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACoverageInfoRequest.class.getSimpleName());
			Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element)rootNodeList.item(0);
			if (rootNode == null)
				throw new Exception("rootnode '" + PSACoverageInfoRequest.class.getSimpleName() + "' could not be found");

			rv = ParseXML(rootNode, log);
		}
		catch (Exception ex)
		{
			String s = ((ex == null) || (ex.getMessage() == null)) ? "null" : ex.getMessage();
			if (log != null)
				log.Print("ERROR in " + PSACoverageInfoRequest.class.getSimpleName() + "::ParseXMLString() -- " + s);
			rv = null;
		}
		return rv;
	}

	public static PSACoverageInfoRequest ParseXML(Element src)
	{
		return ParseXML(src, null);
	}

	/**
	 * A null element yields null. Otherwise each child tag is looked up with
	 * StringOperations.SelectNodes, only the first match is used, and its text is trimmed. A
	 * number or boolean is applied only when Validation reports it valid, so values such as "abc"
	 * leave the default in place.
	 */
	public static PSACoverageInfoRequest ParseXML(Element src, Logger log)
	{
		PSACoverageInfoRequest rv;
		if (src == null)
			rv = null;
		else
		{
			// These initial Pair objects are replaced by each Validation result before being read.
			Pair<Boolean, Integer> iVal = new Pair();
			Pair<Boolean, Double> dVal = new Pair();
			Pair<Boolean, Boolean> bVal = new Pair();
			rv = new PSACoverageInfoRequest();

			Element[] methodNodeList = StringOperations.SelectNodes(src, "Method");
			Element methodNode = ((methodNodeList == null) || (methodNodeList.length == 0)) ? null : methodNodeList[0];
			if (methodNode != null)
				rv.Method = ParseMethod(methodNode.getTextContent().trim());

			Element[] maxResultsNodeList = StringOperations.SelectNodes(src, "MaxResults");
			Element maxResultsNode = ((maxResultsNodeList == null) || (maxResultsNodeList.length == 0)) ? null : maxResultsNodeList[0];
			if (maxResultsNode != null)
			{
				iVal = Validation.ValidateIntegerString(maxResultsNode.getTextContent().trim());
				if (iVal.Obj1)
					rv.MaxResults = iVal.Obj2;
			}

			Element[] targetAssignmentNodeList = StringOperations.SelectNodes(src, "TargetAssignment");
			Element targetAssignmentNode = ((targetAssignmentNodeList == null) || (targetAssignmentNodeList.length == 0)) ? null : targetAssignmentNodeList[0];
			if (targetAssignmentNode != null)
			{
				iVal = Validation.ValidateIntegerString(targetAssignmentNode.getTextContent().trim());
				if (iVal.Obj1)
					rv.TargetAssignment = iVal.Obj2;
			}

			Element[] filterTypeNodeList = StringOperations.SelectNodes(src, "FilterType");
			Element filterTypeNode = ((filterTypeNodeList == null) || (filterTypeNodeList.length == 0)) ? null : filterTypeNodeList[0];
			// Unrecognized text sets FilterType to Unknown rather than keeping the Assignment
			// default. The filterType parameter is then left out of ToParameterString.
			if (filterTypeNode != null)
				rv.FilterType = ParseFilterType(filterTypeNode.getTextContent().trim());

			Element[] intersectionTypeNodeList = StringOperations.SelectNodes(src, "IntersectionType");
			Element intersectionTypeNode = ((intersectionTypeNodeList == null) || (intersectionTypeNodeList.length == 0)) ? null : intersectionTypeNodeList[0];
			if (intersectionTypeNode != null)
				rv.IntersectionType = ParseIntersectionType(intersectionTypeNode.getTextContent().trim());

			Element[] latitudeNodeList = StringOperations.SelectNodes(src, "Latitude");
			Element latitudeNode = ((latitudeNodeList == null) || (latitudeNodeList.length == 0)) ? null : latitudeNodeList[0];
			if (latitudeNode != null)
			{
				dVal = Validation.ValidateDoubleString(latitudeNode.getTextContent().trim());
				if (dVal.Obj1)
					rv.Location.Latitude = dVal.Obj2;
			}

			Element[] longitudeNodeList = StringOperations.SelectNodes(src, "Longitude");
			Element longitudeNode = ((longitudeNodeList == null) || (longitudeNodeList.length == 0)) ? null : longitudeNodeList[0];
			if (longitudeNode != null)
			{
				dVal = Validation.ValidateDoubleString(longitudeNode.getTextContent().trim());
				if (dVal.Obj1)
					rv.Location.Longitude = dVal.Obj2;
			}

			Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
			Element regionNode = ((regionNodeList == null) || (regionNodeList.length == 0)) ? null : regionNodeList[0];
			// Region is read whatever Method is, even though the writers emit it only for
			// GetIntersections.
			if (regionNode != null)
				rv.Region = regionNode.getTextContent().trim();

			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
			if (sessionCodeNode != null)
				rv.SessionCode = sessionCodeNode.getTextContent().trim();

			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? null : clientAddressNodeList[0];
			if (clientAddressNode != null)
				rv.ClientAddress = clientAddressNode.getTextContent().trim();

			Element[] returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			Element returnJsonNode = ((returnJsonNodeList == null) || (returnJsonNodeList.length == 0)) ? null : returnJsonNodeList[0];
			if (returnJsonNode != null)
			{
				bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.ReturnJSON = bVal.Obj2;
			}

			Element[] useGroupsNodeList = StringOperations.SelectNodes(src, "UseGroups");
			Element useGroupsNode = ((useGroupsNodeList == null) || (useGroupsNodeList.length == 0)) ? null : useGroupsNodeList[0];
			if (useGroupsNode != null)
			{
				bVal = Validation.ValidateBooleanString(useGroupsNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.UseGroups = bVal.Obj2;
			}

			Element[] limitToUserNodeList = StringOperations.SelectNodes(src, "LimitToUser");
			Element limitToUserNode = ((limitToUserNodeList == null) || (limitToUserNodeList.length == 0)) ? null : limitToUserNodeList[0];
			if (limitToUserNode != null)
			{
				bVal = Validation.ValidateBooleanString(limitToUserNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.LimitToUser = bVal.Obj2;
			}

		}
		return rv;
	}

	/**
	 * Keys are matched case-insensitively, and unknown keys are ignored. Values are used
	 * untrimmed, unlike in ParseXML. If two keys differ only in case, such as "Method" and
	 * "method", whichever the HashMap iterates last wins, and that order is unspecified.
	 */
	public static PSACoverageInfoRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSACoverageInfoRequest rv = new PSACoverageInfoRequest();
		Pair<Boolean, Integer> iVal = new Pair();
		// These starting values are overwritten by each Validation call before Obj2 is read.
		iVal.Obj2 = 0;
		Pair<Boolean, Double> dVal = new Pair();
		dVal.Obj2 = 0.0;
		Pair<Boolean, Boolean> bVal = new Pair();
		bVal.Obj2 = false;
		for (String key : src.keySet())
		{
			String cVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "limittouser":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.LimitToUser = bVal.Obj2;
					break;
				case "targetassignment":
					iVal = Validation.ValidateIntegerString(cVal);
					if (iVal.Obj1)
						rv.TargetAssignment = iVal.Obj2;
					break;
				case "filtertype":
					// Unrecognized text gives Unknown here too, replacing the Assignment default.
					rv.FilterType = ParseFilterType(cVal);
					break;
				case "latitude":
					dVal = Validation.ValidateDoubleString(cVal);
					if (dVal.Obj1)
						rv.Location.Latitude = dVal.Obj2;
					break;
				case "method":
					rv.Method = ParseMethod(cVal);
					break;
				case "region":
					// Region and SessionCode are stored exactly as given, with no validation or
					// trimming.
					rv.Region = cVal;
					break;
				case "sessioncode":
					rv.SessionCode = cVal;
					break;
				case "usegroups":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.UseGroups = bVal.Obj2;
					break;
				case "longitude":
					dVal = Validation.ValidateDoubleString(cVal);
					if (dVal.Obj1)
						rv.Location.Longitude = dVal.Obj2;
					break;
				case "intersectiontype":
					rv.IntersectionType = ParseIntersectionType(cVal);
					break;
				case "maxresults":
					iVal = Validation.ValidateIntegerString(cVal);
					if (iVal.Obj1)
						rv.MaxResults = iVal.Obj2;
					break;
				case "returnjson":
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
}
