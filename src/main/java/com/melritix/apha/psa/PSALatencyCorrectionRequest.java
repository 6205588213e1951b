/*
 * Holds one client's latency-correction request as six public fields and converts it to JSON,
 * indented XML, a URL query string and an XML file. WriteToFile stores ToXMLString output with its
 * wrapper tag. ReadFromFile parses that file, finds the element named after the class and passes
 * it to ParseXML, which reads back the child elements ToXMLString writes. The object is a plain
 * mutable record that CopyFrom and Clear overwrite field by field.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Purpose: Used to hold a LatencyCorrection Request from a Client Device

public class PSALatencyCorrectionRequest
{
	//Class Members
	public static String DefaultServiceName = "LatencyCorrection";
	public static int DefaultBasePort = 5831;
	
	//Instance Members
	public String SessionCode; 
	public String ClientAddress;
	public String Region;
	public int Group;
	public int SCNr;
	public int LatencyCorrection;

	//Constructor(s)
	public PSALatencyCorrectionRequest()
	{
		SessionCode = "";
		ClientAddress = "";
		Region = "";
		Group = 0;
		SCNr = 0;
		LatencyCorrection = 0;
	}
	public PSALatencyCorrectionRequest(PSALatencyCorrectionRequest src)
	{
		// The fields have no initializers, so this constructor relies on CopyFrom calling Clear
		// first. A null src then gives the same empty defaults as the no-argument constructor, not
		// null strings.
		CopyFrom(src);
	}
	
	//Copy Method
	public void CopyFrom(PSALatencyCorrectionRequest src)
	{
		// Clearing before the null check means CopyFrom(null) resets this object rather than
		// keeping old values. Strings are immutable, so sharing the references with src is enough.
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode; 
			ClientAddress = src.ClientAddress;
			Region = src.Region;
			Group = src.Group;
			SCNr = src.SCNr;
			LatencyCorrection = src.LatencyCorrection;
		}
	}
	//Clear Method
	public void Clear() {Clear(true);}
	/**
	 * Strings are reset to empty rather than null, which ToXMLString relies on when it calls
	 * ClientAddress.length().
	 */
	public void Clear(Boolean complete)
	{
		SessionCode = "";
		ClientAddress = "";
		Region = "";
		Group = 0;
		SCNr = 0;
		LatencyCorrection = 0;
	}
	
	//ToJSON Method
	public String ToJSONString()
	{
		//Initialize Variables
		String sessionCode = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"";
		// Every field is always written, numbers unquoted and strings JSON-escaped. For example
		// SessionCode "AB12", empty ClientAddress, Region "North", Group 2, SCNr 7 and
		// LatencyCorrection -40 give
		// {"SessionCode":"AB12","ClientAddress":"","Region":"North","Group":2,"SCNr":7,"LatencyCorrection":-40}.
		String clientAddress = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"";
		String region = ",\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"";
		String group = ",\"Group\":" + this.Group;
		String SCNr = ",\"SCNr\":" + this.SCNr;
		String latencyCorrection = ",\"LatencyCorrection\":" + this.LatencyCorrection;
		
		//Return a JSON formatted String
		return "{" + sessionCode + clientAddress + region + group + SCNr + latencyCorrection + "}";
	}

	//ToXML Method
	public String ToXMLString() { return ToXMLString(true, false, ""); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }
	/**
	 * Each child starts with a newline and is indented one StringOperations.SkinnyIndentation step
	 * past prefix. With includeHeader false there is no wrapper tag and the text begins with a
	 * newline, so a caller embedding it must supply the enclosing element.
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
		// ClientAddress is the only optional child and is left out when empty; ParseXML then
		// leaves the field at "", so the empty value survives a write and read.
		if (this.ClientAddress.length() > 0) { sb.append("\n" + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>"); } 
		sb.append("\n" + childPrefix + "<Region>" + StringEscapeUtils.escapeXml10(this.Region) + "</Region>");
		sb.append("\n" + childPrefix + "<Group>" + this.Group + "</Group>");
		sb.append("\n" + childPrefix + "<SCNr>" + this.SCNr + "</SCNr>");
		sb.append("\n" + childPrefix + "<LatencyCorrection>" + this.LatencyCorrection + "</LatencyCorrection>");
		
		//Close XML Record Tag
		if (includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }

		//Return
		return sb.toString();		
	}
	
	//ToParameterString Method
	public String ToParameterString()
	{
		//Initialize Variables
		String sessionCode = "?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode);
		// ClientAddress is never sent as a parameter. Only the string fields are URL-encoded, and
		// the names differ in case (sessionCode, region, Group), so the receiver must match them
		// exactly, e.g. ?sessionCode=AB12&region=North&Group=2&SCNr=7&LatencyCorrection=-40.
		String region = "&region=" + HTTPSender.EncodeURLParameter(this.Region);
		String group = "&Group=" + this.Group;
		String SCNr = "&SCNr=" + this.SCNr;
		String latencyCorrection = "&LatencyCorrection=" + this.LatencyCorrection;
		
		//Return Parameter String
		return sessionCode + region + group + SCNr + latencyCorrection;
	}
	
	//Write Method
	public static Boolean WriteToFile(String filename, PSALatencyCorrectionRequest src) { return WriteToFile(filename, src, null); }
	/**
	 * Returns false when src is null or when opening or writing the file throws, and sends the
	 * message to log only if one is given. PrintWriter(filename) creates or truncates the file.
	 * The record is written with its wrapper tag and an empty prefix, the form ReadFromFile looks
	 * for.
	 */
	public static Boolean WriteToFile(String filename, PSALatencyCorrectionRequest src, Logger log)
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
				if (log != null) { log.Print("ERROR in " + PSALatencyCorrectionRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
				rv = false;				
			}
			finally { if (writer != null) { try { writer.close(); } catch(Exception ex) {} } }				
		}
		//Return
		return rv;
	}

	//Read Method
	public static PSALatencyCorrectionRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
	public static PSALatencyCorrectionRequest ReadFromFile(String filename, Logger log)
	{
		//Initialize Variables
		PSALatencyCorrectionRequest rv = null;

		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			//Refuse DOCTYPE declarations so no external entities get resolved
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			// getElementsByTagName searches the whole document in order, so the first element
			// named PSALatencyCorrectionRequest is used even when nested. When none exists,
			// rootNode stays null and ParseXML returns null.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatencyCorrectionRequest.class.getSimpleName());
			Element rootNode = null;
			if ((rootNodeList != null) && rootNodeList.getLength() != 0) { rootNode = (Element)rootNodeList.item(0); }		

			rv = ParseXML(rootNode);
		}
		catch (Exception ex)
		{
			// Any failure, such as a missing file, malformed XML or a DOCTYPE declaration, ends
			// here and the method returns null.
			String eMsg = ((ex != null) && (ex.getMessage() != null)) ? ex.getMessage() : "null";
			if (log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
		}
		
		//Return
		return rv;
	}
	
	//ParseXML Method
	public static PSALatencyCorrectionRequest ParseXML(Element src)
	{
		//Initialize Variables
		PSALatencyCorrectionRequest rv = null;

		// A null element gives a null result rather than an empty request, so callers must check
		// for null.
		if (src == null) {}
		else
		{
			// iVal is replaced by each ValidateIntegerString result, once per numeric child.
			Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
			iVal.Obj2 = 0;
			Element tNode;
			Element[] tNodeList;

			//Instantiate our return Value
			rv = new PSALatencyCorrectionRequest();

			// LatencyCorrection.SCNr
			tNodeList = StringOperations.SelectNodes(src, "SCNr");
			// Only the first match is used; a missing element leaves the field at its constructor
			// default.
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
				// The field is set only when validation reports success in Obj1, so text such as
				// "abc" leaves SCNr at 0 instead of throwing.
				if (iVal.Obj1.booleanValue())
				{
					rv.SCNr = iVal.Obj2.intValue();
				}
			}

			// LatencyCorrection.Group
			tNodeList = StringOperations.SelectNodes(src, "Group");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
				if (iVal.Obj1.booleanValue())
				{
					rv.Group = iVal.Obj2.intValue();
				}
			}
			
			// LatencyCorrection.LatencyCorrection
			tNodeList = StringOperations.SelectNodes(src, "LatencyCorrection");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
				if (iVal.Obj1.booleanValue())
				{
					rv.LatencyCorrection = iVal.Obj2.intValue();
				}
			}

			// LatencyCorrection.Region
			tNodeList = StringOperations.SelectNodes(src, "Region");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				// Text is trimmed, so leading or trailing whitespace in Region is not kept across
				// a write and read.
				rv.Region = tNode.getTextContent().trim();
			}

			// LatencyCorrection.SessionCode
			tNodeList = StringOperations.SelectNodes(src, "SessionCode");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				rv.SessionCode = tNode.getTextContent().trim();
			}

			// LatencyCorrection.ClientAddress
			tNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			tNode = ((tNodeList == null) || (tNodeList.length == 0)) ? null : tNodeList[0];
			if (tNode != null)
			{
				// When the element is absent ClientAddress stays "", matching ToXMLString leaving
				// it out when empty.
				rv.ClientAddress = tNode.getTextContent().trim();
			}
		}

		//Return
		return rv;		
	}
}
