package com.melritix.apha.psa;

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
 * Web-service response with the topology dates of one host. On OK status it carries the regions,
 * each in a Region element; otherwise the base Status and Message tell the failure.
 */
public class PSATopologyDateResponse extends WSGenericResponse{

	//////////////////////////////////////////////////////////////////
	//	Data Section												//
	//////////////////////////////////////////////////////////////////

	public PSATopologyDateRegionCollection						Regions	= new PSATopologyDateRegionCollection();

	//////////////////////////////////////////////////////////////////
	//	Public Section												//
	//////////////////////////////////////////////////////////////////

	public PSATopologyDateResponse(){
		super();
	}
	
	public PSATopologyDateResponse(WSGenericResponse src){
		super();

		CopyFrom(src);
	}
	
	public void CopyFrom(WSGenericResponse src){
		
		PSATopologyDateResponse	_src;
		
		super.CopyFrom(src);
		if(src!=null){
			// The class must match exactly. A subclass instance or a plain WSGenericResponse
			// copies only the base fields, and Regions keeps its cleared value.
			if(src.getClass()==PSATopologyDateResponse.class){
				_src	= (PSATopologyDateResponse)src;
				Regions.CopyFrom(_src.Regions);
			}
		}
	}

	public void Clear(){

		Clear(true);
	}

	public void Clear(Boolean complete){

		super.Clear(complete);
		Regions.Clear(complete);
	}

	//////////////////////////////////////////////////////////////////
	//	JSON String Methods											//
	//////////////////////////////////////////////////////////////////

	public String ToJSONString(){

		StringBuilder											sb;
		String													baseStr;

		sb	= new StringBuilder();
		// The base JSON's outer braces are stripped so its members merge into this object.
		baseStr	= super.ToJSONString().trim();
		if (baseStr.startsWith("{")){
			baseStr	= baseStr.substring(1).trim();
		}
		if (baseStr.endsWith("}")){
			baseStr	= baseStr.substring(0,baseStr.length()-1).trim();
		}
		sb.append("{");
		sb.append(baseStr);
		// Regions are written only for OK status, as in the XML form.
		if(Status==WSStatusTypes.OK){
			sb.append(",\"Regions\":" + Regions.ToJSONString());
		}
		sb.append("}");

		return(sb.toString());
	}

	//////////////////////////////////////////////////////////////////
	//	XML String Methods											//
	//////////////////////////////////////////////////////////////////

	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix){

		StringBuilder										sb;
		String												p1;
		String												p2;
		String												hr;
		ArrayList<String>									sList;

		p1		= (prettyPrint?prefix:"");
		p2		= (prettyPrint?(prefix + StringOperations.SkinnyIndentation):"");
		hr		= (prettyPrint?"\n":"");
		sb		= new StringBuilder();
		if(includeHeader){
			sb.append(p1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + hr);
			sb.append(p1 + "<" + getClass().getSimpleName() + ">");
		}
		// Base elements are written without their own wrapper, so they sit directly inside this
		// root element.
		sb.append(super.ToXMLString(prettyPrint,false,p1));
		if(Status==WSStatusTypes.OK){
			sList	= new ArrayList<String>(Regions.Items.keySet());
			// Regions are written in sorted name order, giving stable output regardless of
			// HashMap iteration.
			Collections.sort(sList);
			for(String key : sList){
				sb.append(hr + p2 + "<Region>" + Regions.Items.get(key).ToXMLString(prettyPrint,false,p2) + hr + p2 + "</Region>");
			}
		}
		if(includeHeader){
			sb.append(hr + p1 + "</" + getClass().getSimpleName() + ">");
		}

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

		// rv is created before parsing so that any failure still returns a response carrying the
		// error through SetError, never null.
		rv	= new PSATopologyDateResponse();
		if(verbose){
			LOG.Info(src);
		}
		try{
			stream	= new ByteArrayInputStream(src.getBytes("UTF-8"));
			factory	= DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			builder	= factory.newDocumentBuilder();
			xDoc	= builder.parse(stream);
			nodeList	= xDoc.getElementsByTagName(PSATopologyDateResponse.class.getSimpleName());
			rootNode	= (nodeList==null || nodeList.getLength()==0?null:(Element)nodeList.item(0));
			if(rootNode==null){
				throw(new Exception("root node '" + PSATopologyDateResponse.class.getSimpleName() + "' could not be found"));
			}
			// ParseXML builds this exact class, so CopyFrom's class check passes and Regions are
			// copied.
			rv.CopyFrom(ParseXML(rootNode));
		}catch(Exception e){
			s	= (e==null || e.getMessage()==null?"null":e.getMessage());
			rv.SetError("ERROR in " + PSATopologyDateResponse.class.getSimpleName() + "::ParseXMLString() -- " + s);
		}
		return(rv);
	}

	public static WSGenericResponse ParseXML(Element src){

		PSATopologyDateResponse									rv;
		PSATopologyDateRegion									nRegion;
		Element[]												regionNodes;

		if(src==null){
			rv	= null;
		}else{
			rv		= new PSATopologyDateResponse();
			// Base fields are parsed from the same element first, then the regions.
			rv.CopyFrom(WSGenericResponse.ParseXML(src));

			regionNodes	= StringOperations.SelectNodes(src,"Region");
			if(regionNodes!=null){
				for(Element cRegionNode : regionNodes){
					nRegion	= PSATopologyDateRegion.ParseXML(cRegionNode);
					if(nRegion!=null){
						// Duplicate region names keep the first occurrence and ignore later ones.
						// Regions that fail to parse (null) are skipped.
						if(!rv.Regions.Items.containsKey(nRegion.Name)){
							rv.Regions.Items.put(nRegion.Name, nRegion);
						}
					}
				}
			}
		}
		return(rv);
	}
}
