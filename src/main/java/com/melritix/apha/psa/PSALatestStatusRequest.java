/*
 * Holds a client's request for the latest status of a set of region targets, tied to a session
 * code, and converts it to JSON, indented XML, a URL query string and an XML file. It can also be
 * built from HTTP query parameters. Targets is carried as the text of PSARegionTargets.toString()
 * in every output form and rebuilt with PSARegionTargets.ParseString on input, so those two must
 * stay in step. ReturnJSON is written as "yes" or "no" and read back through
 * Validation.ValidateBooleanString. WriteToFile and ReadFromFile pair through ToXMLString and
 * ParseXML.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Purpose: Used to hold a LatestStatus Request from a Client Device

public class PSALatestStatusRequest
{
	//Static Members
	public static String DefaultServiceName = "LatestStatus";
	public static String DefaultActuatedSuffix = "_Act";
	public static String DefaultFixedTimeSuffix = "_FT";
	public static String DefaultGevasSuffix = "_Gev";
	/**
	 * Instances read this value when built and when cleared, so changing it changes the ReturnJSON
	 * default of later requests and of every later Clear.
	 */
	public static Boolean DefaultReturnJSON = false;
	
	//Instance Members
	public Boolean ReturnJSON = DefaultReturnJSON;
	public String SessionCode = ""; 
	/**
	 * Targets is created here and then changed in place by CopyFrom and Clear, which both need it
	 * to be non-null.
	 */
	public PSARegionTargets Targets = new PSARegionTargets(); 
	
	//Constructor(s)
	public PSALatestStatusRequest()
	{
		ReturnJSON = DefaultReturnJSON; 
		SessionCode = "";
		Targets = new PSARegionTargets();
	}
	/**
	 * Field initializers run before this body, so Targets already exists when CopyFrom calls
	 * Targets.CopyFrom on it.
	 */
	public PSALatestStatusRequest(PSALatestStatusRequest src)
	{
		CopyFrom(src);
	}
	
	//Copy Method
	public void CopyFrom(PSALatestStatusRequest src)
	{
		// Clearing first means a null src resets this object to defaults instead of keeping
		// earlier values.
		Clear();
		if (src != null)
		{
			this.ReturnJSON = src.ReturnJSON;
			this.SessionCode = src.SessionCode; 
			this.Targets.CopyFrom(src.Targets);
		}
	}

	//Clear Method
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		this.ReturnJSON = DefaultReturnJSON; 
		this.SessionCode = "";
		this.Targets.Clear();
	}
	
	//ToJSON Method
	public String ToJSONString()
	{
		return ToJSONString(false);
	}
	/**
	 * With consolidated true, ReturnJSON is left out. For example SessionCode "AB12" and
	 * ReturnJSON false give {"SessionCode":"AB12","Targets":"…","ReturnJSON":"no"}, with Targets
	 * always written as a quoted string of its toString() text.
	 */
	public String ToJSONString(Boolean consolidated)
	{
		//Initialize Variables
		StringBuilder sb = new StringBuilder();
		
		//Open JSON Record Brace
		sb.append("{");

		String sessionCode = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"";
		sb.append(sessionCode);
		
		sb.append(",\"Targets\":\"" + this.Targets.toString() + "\"");
		
		//Add Fields:
		if (!consolidated) { sb.append(",\"ReturnJSON\":\"" + ((this.ReturnJSON) ? "yes" : "no") + "\""); }
		
		//Close JSON Record Brace
		sb.append("}");

		//Return
		return sb.toString();
	}

	//ToXML Method
	public String ToXMLString() { return ToXMLString(true, false, ""); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }
	/**
	 * With consolidated true the ReturnJSON child is omitted, and ParseXML then leaves ReturnJSON
	 * at DefaultReturnJSON. Otherwise the layout is a wrapper tag only when includeHeader is true,
	 * with each child on a new line one SkinnyIndentation step past prefix.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		//Initialize Variables
		String childPrefix = prefix + StringOperations.SkinnyIndentation;

		StringBuilder sb = new StringBuilder();

		//Open XML Record Tag
		if (includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
		
		//Add Children:
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		sb.append("\n" + childPrefix + "<Targets>" + this.Targets.toString() + "</Targets>");

		if (!consolidated) { sb.append("\n" + childPrefix + "<ReturnJSON>" + ((this.ReturnJSON) ? "yes" : "no") + "</ReturnJSON>"); }

		//Close XML Record Tag
		if (includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }

		//Return
		return sb.toString();		
	}
	
	//ToParameterString Method
	public String ToParameterString()
	{
		//Initialize Variables
		StringBuilder sb = new StringBuilder();

		// Unlike the JSON and XML forms, ReturnJSON is always included here. Only sessionCode and
		// targets are URL-encoded, since returnJSON is always yes or no; for example
		// ?sessionCode=AB12&targets=…&returnJSON=no.
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
		sb.append("&targets=" + HTTPSender.EncodeURLParameter(this.Targets.toString()));
		sb.append("&returnJSON=" + ((this.ReturnJSON) ? "yes" : "no"));
		
		//Return Parameter String
		return sb.toString();
	}

	/**
	 * Reads the decoded query parameters of a GET request, the keys ToParameterString writes;
	 * keys are matched without regard to case and unknown keys are ignored. targets is read with
	 * PSARegionTargets.ParseString; text it cannot read leaves Targets empty. src must not be null.
	 */
	public static PSALatestStatusRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSALatestStatusRequest rv = new PSALatestStatusRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;
		String mVal;

		// Keys are handled independently, so HashMap order does not matter. The exception is two
		// keys that differ only in case, where whichever the map yields last wins.
		for (String key : src.keySet())
		{
			mVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "sessioncode" :
					rv.SessionCode = mVal;
					break;
				case "targets" :
					PSARegionTargets tRegion = PSARegionTargets.ParseString(mVal);
					if (tRegion != null)
						rv.Targets.CopyFrom(tRegion);
					break;
				case "returnjson" :
					// A value that fails validation leaves ReturnJSON at its default rather than
					// raising an error.
					bVal = Validation.ValidateBooleanString(mVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
				default:
					break;
			}
		}

		return rv;
	}
	
	//Write Method
	public static Boolean WriteToFile(String filename, PSALatestStatusRequest src) { return WriteToFile(filename, src, null); }
	/**
	 * Returns false for a null src or when opening or writing throws, logging only if log is
	 * given. The file gets ToXMLString() with the wrapper tag that ReadFromFile searches for.
	 */
	public static Boolean WriteToFile(String filename, PSALatestStatusRequest src, Logger log)
	{
		//Initialize Variables
		Boolean rv = true;
		
		if (src == null) { rv = false; }
		else
		{
			String data = src.ToXMLString();
			PrintWriter writer = null;
			
			try 
			{ 
				writer = new PrintWriter(filename); 
				writer.println(data);
			}
			catch(Exception ex)
			{
				String eMsg = ((ex != null) && (ex.getMessage() != null)) ? ex.getMessage() : "null";
				if (log != null) { log.Print("ERROR in " + PSALatestStatusRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
				rv = false;				
			}
			finally { if (writer != null) { try { writer.close(); } catch(Exception ex) {} } }				
		}
		//Return
		return rv;
	}

	//Read Method
	public static PSALatestStatusRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
	public static PSALatestStatusRequest ReadFromFile(String filename, Logger log)
	{
		//Initialize Variables
		PSALatestStatusRequest rv = null;

		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			//Refuse DOCTYPE declarations so no external entities get resolved
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			// The first element named PSALatestStatusRequest anywhere in the document is used.
			// Without one, ParseXML gets null and the method returns null, as it does after any
			// parse error.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestStatusRequest.class.getSimpleName());
			Element rootNode = null;
			if ((rootNodeList != null) && rootNodeList.getLength() != 0) { rootNode = (Element)rootNodeList.item(0); }		

			rv = ParseXML(rootNode);
		}
		catch (Exception ex)
		{
			String eMsg = ((ex != null) && (ex.getMessage() != null)) ? ex.getMessage() : "null";
			if (log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
		}
		
		//Return
		return rv;
	}
	
	//ParseXML Method
	public static PSALatestStatusRequest ParseXML(Element src)
	{
		return ParseXML(src, null);
	}
	public static PSALatestStatusRequest ParseXML(Element src, Logger log)
	{
		//Initialize Variables
		PSALatestStatusRequest rv = null;

		// A null element yields null, not an empty request.
		if (src == null) {}
		else
		{
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
			bVal.Obj1 = false;
			Element tNode;
			Element[] tNodeList;

			//Instantiate our return Value
			rv = new PSALatestStatusRequest();

			// LatestStatusRequest.ReturnJSON
			tNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				bVal = Validation.ValidateBooleanString(tNode.getTextContent().trim());
				// ReturnJSON changes only when validation succeeds; otherwise it keeps
				// DefaultReturnJSON.
				if (bVal.Obj1.booleanValue())
				{
					rv.ReturnJSON = bVal.Obj2;
				}
			}
			
			// LatestStatusRequest.SessionCode
			tNodeList = StringOperations.SelectNodes(src, "SessionCode");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				// Text is trimmed, so surrounding whitespace in SessionCode is lost on read.
				rv.SessionCode = tNode.getTextContent().trim();
			}

			// LatestStatusRequest.Targets
			tNodeList = StringOperations.SelectNodes(src, "Targets");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				// When ParseString cannot read the text and returns null, Targets stays empty
				// instead of failing the whole parse. A missing Targets element has the same
				// result.
				PSARegionTargets tRegion = PSARegionTargets.ParseString(tNode.getTextContent().trim());
				if (tRegion != null)
				{
					rv.Targets.CopyFrom(tRegion);
				}
			}
		}

		//Return
		return rv;		
	}	
}
