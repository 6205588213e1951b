/*
 * Carries the parameters of a server map topology request: a session code, a client address, a
 * millisecond timestamp and a connection number. It renders them as JSON, as XML or as a URL query
 * string, and ParseXML rebuilds them from an XML element. On writing, the timestamp passes through
 * TimeOperations.GetUTCMillis before formatting. When reading, ParseXML adds the UTC offset to the
 * parsed value. The three outputs differ in which fields they carry and how they encode them.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.time.TimeOperations;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAServerMapTopologyRequest {

	//////////////////////////////////////////////////////////////////
	//	Data Section												//
	//////////////////////////////////////////////////////////////////

	public String						SessionCode;

	public String						ClientAddress;

	/**
	 * Held in milliseconds; all three writers format it through GetUTCMillis, and ParseXML stores
	 * the parsed stamp plus the UTC offset.
	 */
	public long							latestTS;

	public int							ConnectionID;

	//////////////////////////////////////////////////////////////////
	//	Public Section												//
	//////////////////////////////////////////////////////////////////

	public static String						DefaultXMLHeader					= "PSAServerMapTopologyRequest";
	public static String						DefaultServiceName					= "ServerMapTopology";

	public PSAServerMapTopologyRequest(){

		SessionCode	= "";
		ClientAddress	= "";
		latestTS	= 0;
		ConnectionID	= 0;
	}
	
	public PSAServerMapTopologyRequest(PSAServerMapTopologyRequest src){

		CopyFrom(src);
	}
	
	public void CopyFrom(PSAServerMapTopologyRequest src){
		
		// Clearing before the copy makes a null src reset every field to its default instead of
		// keeping the old values.
		Clear();
		if(src!=null){
			SessionCode	= src.SessionCode;
			ClientAddress	= src.ClientAddress;
			latestTS	= src.latestTS;
			ConnectionID	= src.ConnectionID;
		}
	}

	public void Clear(){

		Clear(true);
	}

	public void Clear(Boolean complete){

		SessionCode	= "";
		ClientAddress	= "";
		latestTS	= 0;
		ConnectionID	= 0;
	}

	public String ToJSONString(){

		String										s;
		String										s1;
		String										s2;
		String										s3;

		// Every value is written as a JSON string, ConnectionID included, and ClientAddress is
		// always emitted, even when empty, unlike in the XML form.
		s	= "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		s1	= ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		s2	= ",\"LatestTS\":\"" + TimeOperations.GetTimeString(TimeOperations.GetUTCMillis(latestTS)) + "\"";
		s3	= ",\"ConnectionID\":\"" + ConnectionID + "\"";
		
		return("{" + s + s1 + s2 + s3 + "}");
	}

	/**
	 * The shorter overloads default to pretty-printing, an included header and an empty prefix.
	 */
	public String ToXMLString(){

		return(ToXMLString(true,true,""));
	}

	public String ToXMLString(Boolean prettyPrint){

		return(ToXMLString(prettyPrint,true,""));
	}

	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader){

		return(ToXMLString(prettyPrint,includeHeader,""));
	}

	public String ToXMLString(Boolean prettyPrint, String prefix){

		return(ToXMLString(prettyPrint,true,prefix));
	}

	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix){

		StringBuilder												sb;
		String														p1;
		String														p2;
		String														s;

		// Without pretty-printing, the prefix is dropped, so the output has no newlines or
		// indentation. With it, the wrapper sits at prefix and each field sits one
		// SkinnyIndentation deeper.
		prefix	= (prettyPrint?prefix:"");
		p1	= prefix;
		p2	= (prettyPrint?(prefix + StringOperations.SkinnyIndentation):"");
		s	= (prettyPrint?"\n":"");
		sb	= new StringBuilder();
		if(includeHeader){
			sb.append(s + p1 + "<" + DefaultXMLHeader + ">");
		}
		sb.append(s + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		// An empty ClientAddress writes no element; ParseXML then leaves the field at its empty
		// default, so the value survives a round trip.
		if(ClientAddress.length()>0){
			sb.append(s + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}
		sb.append(s + p2 + "<LatestTS>" + TimeOperations.GetTimeString(TimeOperations.GetUTCMillis(latestTS)) + "</LatestTS>");
		sb.append(s + p2 + "<ConnectionID>" + ConnectionID + "</ConnectionID>");
		if(includeHeader){
			sb.append(s + p1 + "</" + DefaultXMLHeader + ">");
		}

		return(sb.toString());
	}

	/**
	 * The query string starts with '?' and omits ClientAddress. Only SessionCode goes through
	 * EncodeURLParameter.
	 */
	public String ToParameterString(){

		String										s;
		String										s1;
		String										s2;

		s	= "?SessionCode=" + HTTPSender.EncodeURLParameter(SessionCode);
		s1	= "&LatestTS=" + TimeOperations.GetTimeString(TimeOperations.GetUTCMillis(latestTS));
		s2	= "&ConnectionID=" + ConnectionID;
		
		return(s + s1 + s2);
	}

	/**
	 * Returns null for a null src. Otherwise, each field is read from the first matching child of
	 * that name, and a missing element or one that fails validation leaves the constructor default
	 * in place.
	 */
	public static PSAServerMapTopologyRequest ParseXML(Element src){

		PSAServerMapTopologyRequest										rv;
		Pair<Boolean,Long>												valLong;
		Pair<Boolean,Integer>											valInteger;
		Element[]														nodeList;
		Element															getRequestNode;
		Element															clientAddressNode;
		Element															connectionIDNode;

		if(src==null){
			rv	= null;
		}else{ 
			rv	= new PSAServerMapTopologyRequest();
			valLong	= new Pair<Boolean,Long>();
			valInteger	= new Pair<Boolean,Integer>();
					
			nodeList	= StringOperations.SelectNodes(src, "SessionCode"); 
			getRequestNode	= (nodeList==null || nodeList.length==0?null:nodeList[0]);
			if(getRequestNode!=null){
				rv.SessionCode	= getRequestNode.getTextContent().trim();
			}

			nodeList	= StringOperations.SelectNodes(src, "ClientAddress"); 
			clientAddressNode	= (nodeList==null || nodeList.length==0?null:nodeList[0]);
			if(clientAddressNode!=null){
				rv.ClientAddress	= clientAddressNode.getTextContent().trim();
			}

			nodeList	= StringOperations.SelectNodes(src, "LatestTS"); 
			getRequestNode	= (nodeList==null || nodeList.length==0?null:nodeList[0]);
			if(getRequestNode!=null){
				// ValidateDateTimeStamp returns a success flag in Obj1 and the value in Obj2; the
				// value is used only when the flag is true.
				valLong	= Validation.ValidateDateTimeStamp(getRequestNode.getTextContent().trim());
				if(valLong.Obj1){
					// The UTC offset is added to the parsed milliseconds; this pairs with the
					// GetUTCMillis call the writers apply to latestTS.
					rv.latestTS	= valLong.Obj2 + (long)TimeOperations.GetUtcOffset().TotalMilliseconds();
				}
			}

			nodeList	= StringOperations.SelectNodes(src, "ConnectionID"); 
			connectionIDNode	= (nodeList==null || nodeList.length==0?null:nodeList[0]);
			if(connectionIDNode!=null){
				// A ConnectionID that is not a valid integer string leaves the field at 0.
				valInteger	= Validation.ValidateIntegerString(connectionIDNode.getTextContent().trim());
				if(valInteger.Obj1){
					rv.ConnectionID	= valInteger.Obj2;
				}
			}

		}
		return(rv);
	}
}
