/*
 * Extends the generic web-service response with an error message, a timestamp, a copy of the
 * request and a collection of regions. ToJSONString and ToXMLString combine the base class's
 * output with these fields, writing the timestamp and regions only when Status is OK and the error
 * message otherwise. ParseXMLString turns text into a DOM and finds the root element named after
 * this class. It passes that element to ParseXML, which fills the base fields, then the request,
 * error, timestamp and regions. Any exception during parsing becomes an error status on the
 * returned response instead of propagating.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAServerMapTopologyResponse extends WSGenericResponse{

	//////////////////////////////////////////////////////////////////
	//	Data Section												//
	//////////////////////////////////////////////////////////////////

	public String												ErrorMsg	= "";

	public long													TimeStamp	= 0;

	/**
	 * Request and Data are owned instances; Clear and CopyFrom reset or copy into them in place
	 * and never replace them.
	 */
	public PSAServerMapTopologyRequest							Request	= new PSAServerMapTopologyRequest();

	public PSAServerMapTopologyRegionCollection					Data	= new PSAServerMapTopologyRegionCollection();

	//////////////////////////////////////////////////////////////////
	//	Public Section												//
	//////////////////////////////////////////////////////////////////

	public PSAServerMapTopologyResponse(){
		super();
	}
	
	public PSAServerMapTopologyResponse(WSGenericResponse src){
		super();

		CopyFrom(src);
	}
	
	public void CopyFrom(WSGenericResponse src){
		
		PSAServerMapTopologyResponse	_src;
		
		// Base fields are always taken from src. The fields of this class are copied only when
		// src's runtime class is exactly this class, so a subclass instance does not match.
		super.CopyFrom(src);
		if(src!=null){
			if(src.getClass()==PSAServerMapTopologyResponse.class){
				_src	= (PSAServerMapTopologyResponse)src;
				ErrorMsg	= _src.ErrorMsg;
				TimeStamp	= _src.TimeStamp;
				Request.CopyFrom(_src.Request);
				Data.CopyFrom(_src.Data);
			}
		}
	}

	public void Clear(){

		Clear(true);
	}

	public void Clear(Boolean complete){

		// The base part, the error, the timestamp and both owned members are all reset, passing
		// the same complete flag down.
		super.Clear(complete);
		ErrorMsg	= "";
		TimeStamp	= 0;
		Request.Clear(complete);
		Data.Clear(complete);
	}

	//////////////////////////////////////////////////////////////////
	//	JSON String Methods											//
	//////////////////////////////////////////////////////////////////

	public String ToJSONString(){

		StringBuilder											sb;
		String													baseStr;

		sb	= new StringBuilder();
		// The base JSON object is unwrapped so its members can be merged into this one. For
		// example, a base string {"A":1} yields output beginning {"A":1,"Request":.
		baseStr	= super.ToJSONString().trim();
		if (baseStr.startsWith("{")){
			baseStr	= baseStr.substring(1).trim();
		}
		if (baseStr.endsWith("}")){
			baseStr	= baseStr.substring(0,baseStr.length()-1).trim();
		}
		sb.append("{");
		// When the base emits nothing between its braces, no leading comma is written.
		if(baseStr.length()>0){
			sb.append(baseStr);
			sb.append(",");
		}
		sb.append("\"Request\":" + Request.ToJSONString());
		if(Status==WSStatusTypes.OK){
			sb.append(",\"TimeStamp\":\"" + TimeOperations.GetTimeString(TimeStamp) + "\"");
			sb.append(",\"Data\":" + Data.ToJSONString());
		}else{
			sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
		}
		sb.append("}");

		return(sb.toString());
	}

	//////////////////////////////////////////////////////////////////
	//	XML String Methods											//
	//////////////////////////////////////////////////////////////////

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

		StringBuilder										sb;
		String												p1;
		String												p2;
		String												hr;
		String												attStr;
		ArrayList<String>									sList;

		// p1 is where the base content is written, and p2 is one SkinnyIndentation deeper for this
		// class's own elements; both collapse to empty without pretty-printing.
		p1		= (prettyPrint?prefix:"");
		p2		= (prettyPrint?(prefix + StringOperations.SkinnyIndentation):"");
		hr		= (prettyPrint?"\n":"");
		sb		= new StringBuilder();
		attStr	= GetAttributeString();
		if(attStr.length()>0){
			attStr	= " " + attStr;
		}
		if(includeHeader){
			// The XML declaration is always followed by a newline, even when prettyPrint is false.
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			// The root element is named after the runtime class's simple name and carries the
			// schema attributes from GetAttributeString.
			sb.append(prefix + "<" + getClass().getSimpleName() + attStr + ">");
		}
		// The base class writes its content without its own header, so its elements sit directly
		// under this root.
		sb.append(super.ToXMLString(prettyPrint,false,p1));
		sb.append(hr + p2 + "<Request>" + Request.ToXMLString(prettyPrint, false, p2) + hr + p2 + "</Request>");
		if(Status==WSStatusTypes.OK){
			sb.append(hr + p2 + "<Timestamp>" + TimeOperations.GetTimeString(TimeStamp) + "</Timestamp>");
			if(Data.Items.size()>0){
				// Region elements are written in sorted key order, so their order does not depend
				// on HashMap iteration.
				sList	= new ArrayList<String>(Data.Items.keySet());
				Collections.sort(sList);
				for(String key : sList){
					sb.append(hr + Data.Items.get(key).ToXMLString(true,true,p2));
				}
			}
		}else{
			sb.append(hr + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
		}
		if(includeHeader){
			sb.append(hr + prefix + "</" + getClass().getSimpleName() + ">");
		}

		return(sb.toString());
	}

	public String GetAttributeString(){

		StringBuilder								sb;

		sb	= new StringBuilder();
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"PSATopology.xsd\"");
		
		return(sb.toString());
	}
	
	//////////////////////////////////////////////////////////////////
	//	Static Methods												//
	//////////////////////////////////////////////////////////////////

	public static WSGenericResponse ParseXMLString(String src){

		WSGenericResponse											rv;
		
		ByteArrayInputStream									stream;
		DocumentBuilderFactory									factory;
		DocumentBuilder											builder;
		Document												xDoc;
		Element													rootNode;
		NodeList												nodeList;
		String													s;

		// The response is created before the try block, so any failure is recorded on it through
		// SetError. This covers a null src, malformed XML and a missing root, and the caller
		// always receives a non-null result.
		rv	= new PSAServerMapTopologyResponse();
		if(verbose){
			LOG.Info(src);
		}
		try{
			stream	= new ByteArrayInputStream(src.getBytes("UTF-8"));
			factory	= DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder	= factory.newDocumentBuilder();
			xDoc	= builder.parse(stream);
			// The root is the first element anywhere in the document with this class's simple
			// name, not necessarily the document element.
			nodeList	= xDoc.getElementsByTagName(PSAServerMapTopologyResponse.class.getSimpleName());
			rootNode	= (nodeList==null || nodeList.getLength()==0?null:(Element)nodeList.item(0));
			if(rootNode==null){
				throw(new Exception("root node '" + PSAServerMapTopologyResponse.class.getSimpleName() + "' could not be found"));
			}
			rv.CopyFrom(ParseXML(rootNode));
		}catch(Exception e){
			// A missing exception message is reported as the text "null".
			s	= (e==null || e.getMessage()==null?"null":e.getMessage());
			rv.SetError("ERROR in " + PSAServerMapTopologyResponse.class.getSimpleName() + "::ParseXMLString() -- " + s);
		}
		return(rv);
	}

	/**
	 * Returns null for a null src. Otherwise, it builds a response from the first Request,
	 * ErrorMsg and Timestamp children, plus every region element.
	 */
	public static WSGenericResponse ParseXML(Element src){

		PSAServerMapTopologyResponse							rv;
		Pair<Boolean,String>									val;
		Pair<Boolean,Long>										valLong;
		PSAServerMapTopologyRegion								nRegion;
		Element[]												regionNodes;
		Element													requestNode;
		Element													errorMsgNode;
		Element													timestampNode;

		if(src==null){
			rv	= null;
		}else{
			val		= new Pair<Boolean,String>();
			rv		= new PSAServerMapTopologyResponse();
			// Base fields are filled first from the generic parser and copied in through CopyFrom.
			rv.CopyFrom(WSGenericResponse.ParseXML(src));

			regionNodes	= StringOperations.SelectNodes(src,"Request");
			requestNode	= (regionNodes==null || regionNodes.length==0?null:regionNodes[0]);
			if(requestNode!=null){
				rv.Request.CopyFrom(PSAServerMapTopologyRequest.ParseXML(requestNode));
			}

			regionNodes	= StringOperations.SelectNodes(src,"ErrorMsg");
			errorMsgNode	= (regionNodes==null || regionNodes.length==0?null:regionNodes[0]);
			if(errorMsgNode!=null){
				rv.ErrorMsg	= errorMsgNode.getTextContent().trim();
			}

			regionNodes	= StringOperations.SelectNodes(src,"Timestamp");
			timestampNode	= (regionNodes==null || regionNodes.length==0?null:regionNodes[0]);
			if(timestampNode!=null){
				valLong	= Validation.ValidateDateTimeStamp(timestampNode.getTextContent().trim());
				if(valLong.Obj1){
					// Unlike the request's LatestTS, this value has no offset added, as the
					// writer adds none.
					rv.TimeStamp	= valLong.Obj2;
				}
			}
			
			regionNodes	= StringOperations.SelectNodes(src,PSAServerMapTopologyRegion.DefaultXMLHeader);
			// Regions are located by the region class's DefaultXMLHeader element name, and a
			// region that fails to parse is skipped.
			if(regionNodes!=null){
				for(Element cRegionNode : regionNodes){
					nRegion	= PSAServerMapTopologyRegion.ParseXML(cRegionNode);
					if(nRegion!=null){
						// The first region with a given Name wins; later duplicates are dropped
						// rather than overwriting it.
						if(!rv.Data.Items.containsKey(nRegion.Name)){
							rv.Data.Items.put(nRegion.Name, nRegion);
						}
					}
				}
			}
		}
		return(rv);
	}
}
