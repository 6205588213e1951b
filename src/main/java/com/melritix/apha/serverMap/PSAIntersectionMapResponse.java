/*
 * Carries the answer to an intersection map request: the inherited status fields, the echoed
 * request, and a region-keyed collection of host maps. CopyFrom, Clear and both serializers each
 * handle the base class first and then Request and Data. ToXMLString wraps the base fields, the
 * request and each region in a root tag named after the class. ParseXMLString finds that tag, and
 * ParseXML rebuilds the same parts from it. A parse failure returns a response holding the error
 * text instead of throwing.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Web-service response to an intersection map request: the echoed request and, per region, the
 * host serving each intersection. Errors travel in the inherited Status and Message.
 */
public class PSAIntersectionMapResponse extends WSGenericResponse{

	//////////////////////////////////////////////////////////////////
	//	Data Section												//
	//////////////////////////////////////////////////////////////////

	public PSAIntersectionMapRequest							Request	= new PSAIntersectionMapRequest();

	/**
	 * Keyed by region name; ParseXML uses each parsed region's Region field as the key.
	 */
	public PSAIntersectionHostMapRegionCollection				Data	= new PSAIntersectionHostMapRegionCollection();

	//////////////////////////////////////////////////////////////////
	//	Public Section												//
	//////////////////////////////////////////////////////////////////

	public PSAIntersectionMapResponse(){
		super();
	}
	
	public PSAIntersectionMapResponse(WSGenericResponse src){
		super();

		// Field initializers have already created Request and Data when this runs, so CopyFrom can
		// copy into them.
		CopyFrom(src);
	}
	
	public void CopyFrom(WSGenericResponse src){
		
		PSAIntersectionMapResponse	_src;
		
		// Base fields are handed to WSGenericResponse before the class check, so they are passed
		// on even when src is not this exact class.
		super.CopyFrom(src);
		if(src!=null){
			// The class must match exactly. A subclass instance or a plain WSGenericResponse
			// copies only the base fields, and the fields declared here keep their cleared values.
			if(src.getClass()==PSAIntersectionMapResponse.class){
				_src	= (PSAIntersectionMapResponse)src;
				Request.CopyFrom(_src.Request);
				Data.CopyFrom(_src.Data);
			}
		}
	}

	public void Clear(){

		// The no-argument form is a complete clear.
		Clear(true);
	}

	public void Clear(Boolean complete){

		// The same complete flag is passed unchanged to the base, to Request and to Data.
		super.Clear(complete);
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
		// The base object's braces are stripped so its fields merge into this one object; for
		// example, base text "{ \"A\":1 }" becomes "\"A\":1".
		baseStr	= super.ToJSONString().trim();
		if (baseStr.startsWith("{")){
			baseStr	= baseStr.substring(1).trim();
		}
		if (baseStr.endsWith("}")){
			baseStr	= baseStr.substring(0,baseStr.length()-1).trim();
		}
		sb.append("{");
		// An empty base leaves no leading comma, giving {"Request":...,"Data":...}.
		if(baseStr.length()>0){
			sb.append(baseStr);
			sb.append(",");
		}
		sb.append("\"Request\":" + Request.ToJSONString());
		sb.append(",\"Data\":" + Data.ToJSONString());
		sb.append("}");

		return(sb.toString());
	}

	//////////////////////////////////////////////////////////////////
	//	XML String Methods											//
	//////////////////////////////////////////////////////////////////

	public String ToXMLString(){

		// Defaults are pretty printing, header included and no prefix.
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
		ArrayList<String>									sList;

		// Without pretty printing, the prefixes and newline are all empty, so the output is one
		// line.
		p1		= (prettyPrint?prefix:"");
		p2		= (prettyPrint?(prefix + StringOperations.SkinnyIndentation):"");
		hr		= (prettyPrint?"\n":"");
		sb		= new StringBuilder();
		// includeHeader controls both the XML declaration and the root element; without it, only
		// the inner elements are written, for embedding in another document.
		if(includeHeader){
			sb.append(p1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + hr);
			sb.append(p1 + "<" + getClass().getSimpleName() + ">");
		}
		// The base fields are written without their own wrapper, so they become direct children of
		// the root that ParseXML reads.
		sb.append(super.ToXMLString(prettyPrint,false,p1));
		// The request's children sit inside a Request tag, which is the tag ParseXML selects.
		sb.append(hr + p2 + "<Request>" + Request.ToXMLString(prettyPrint, false, p2) + hr + p2 + "</Request>");
		// The keys are copied into a list because a HashMap key set cannot be sorted in place.
		sList	= new ArrayList<String>(Data.Items.keySet());
		// Regions are written in sorted name order, giving stable output regardless of HashMap
		// iteration. Each carries its own PSAIntersectionHostMapRegion tag, which ParseXML
		// selects.
		Collections.sort(sList);
		for(String key : sList){
			sb.append(hr + Data.Items.get(key).ToXMLString(prettyPrint,true,p2));
		}
		if(includeHeader){
			sb.append(hr + p1 + "</" + getClass().getSimpleName() + ">");
		}

		return(sb.toString());
	}

	//////////////////////////////////////////////////////////////////
	//	Static Methods												//
	//////////////////////////////////////////////////////////////////

	public static PSAIntersectionMapResponse ParseXMLString(String src){

		PSAIntersectionMapResponse								rv;
		
		ByteArrayInputStream									stream;
		DocumentBuilderFactory									factory;
		DocumentBuilder											builder;
		Document												xDoc;
		Element													rootNode;
		NodeList												nodeList;
		String													s;

		// The response exists before the try block, so the error path always has an object to
		// return.
		rv	= new PSAIntersectionMapResponse();
		if(verbose){
			LOG.Info(src);
		}
		try{
			// A null src throws here and is caught below, so the caller gets an error response
			// rather than an exception.
			stream	= new ByteArrayInputStream(src.getBytes("UTF-8"));
			factory	= DocumentBuilderFactory.newInstance();
			// keep DOCTYPEs and external entities out of the parse
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			builder	= factory.newDocumentBuilder();
			xDoc	= builder.parse(stream);
			// The tag is searched throughout the document, so the root may be nested; only the
			// first match is used.
			nodeList	= xDoc.getElementsByTagName(PSAIntersectionMapResponse.class.getSimpleName());
			rootNode	= (nodeList==null || nodeList.getLength()==0?null:(Element)nodeList.item(0));
			if(rootNode==null){
				throw(new Exception("root node '" + PSAIntersectionMapResponse.class.getSimpleName() + "' could not be found"));
			}
			rv.CopyFrom(ParseXML(rootNode));
		}catch(Exception e){
			// Some exceptions carry no message, and the text "null" is used for them.
			s	= (e==null || e.getMessage()==null?"null":e.getMessage());
			rv.SetError("ERROR in " + PSAIntersectionMapResponse.class.getSimpleName() + "::ParseXMLString() -- " + s);
		}
		return(rv);
	}

	public static PSAIntersectionMapResponse ParseXML(Element src){

		PSAIntersectionMapResponse								rv;
		PSAIntersectionHostMapRegion							nRegion;
		Element[]												nodes;
		Element													requestNode;

		// A null element yields null; ParseXMLString never passes null because it throws first.
		if(src==null){
			rv	= null;
		}else{
			rv		= new PSAIntersectionMapResponse();
			// Base status fields are parsed from the same root element.
			rv.CopyFrom(WSGenericResponse.ParseXML(src));

			// Only the first Request child is used; any others are ignored.
			nodes		= StringOperations.SelectNodes(src,"Request");
			requestNode	= (nodes==null || nodes.length==0?null:nodes[0]);
			if(requestNode!=null){
				rv.Request.CopyFrom(PSAIntersectionMapRequest.ParseXML(requestNode));
			}

			// Regions are matched by their class-named tag, the same tag ToXMLString writes for
			// each region.
			nodes	= StringOperations.SelectNodes(src,PSAIntersectionHostMapRegion.class.getSimpleName());
			if(nodes!=null){
				for(Element cRegionNode : nodes){
					nRegion	= PSAIntersectionHostMapRegion.ParseXML(cRegionNode);
					if(nRegion!=null){
						// Duplicate region names keep the first occurrence and ignore later ones.
						if(!rv.Data.Items.containsKey(nRegion.Region)){
							rv.Data.Items.put(nRegion.Region, nRegion);
						}
					}
				}
			}
		}
		return(rv);
	}
}
