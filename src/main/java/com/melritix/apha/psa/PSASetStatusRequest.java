/*
 * Holds one set-status request (session code, client address, region, SCNr and verification
 * status) and converts it to and from JSON, an XML fragment, a URL query string, decoded query
 * parameters and XML files. ToXMLString and ParseXML form a matching pair: ParseXML looks up the
 * same element names that ToXMLString writes, and ReadFromFile and WriteToFile wrap them with file
 * input and output. ParseXML and ParseQueryParameters each start from a fresh object, so its
 * defaults (empty strings, SCNr 0, status Unknown) stand in for any value they do not find.
 * CopyFrom and Clear reset every field first, so a copy never keeps stale values.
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

public class PSASetStatusRequest 
{
	// class attributes
	public static String DefaultServiceName = "IntersectionStatus";
	public static int DefaultBasePort = 6317;
	
	// object attributes
	public String SessionCode  	   		   								   = "";
	public String ClientAddress										       = "";
	public String Region  													= "";
	public int SCNr                                                         = 0;
	
	/**
	 * Unknown is the value Clear restores and the value ParseVerificationStatus returns for any
	 * text it cannot match, so it also stands for a missing or unreadable status.
	 */
	public PSAIntersectionInfo.PSAVerificationStatus VerificationStatus 	= PSAIntersectionInfo.PSAVerificationStatus.Unknown;
	
	/////////////////////////////////////////////////////////////////////////////
	// constructor
	
	public PSASetStatusRequest()
	{
		
	}
	
	public PSASetStatusRequest(PSASetStatusRequest src)
	{
		CopyFrom(src);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// copy / clear methods
	
	public void  CopyFrom(PSASetStatusRequest src)
	{
		// initialize
		
		Clear();
		
		// Clear has already run, so a null source leaves this object reset to its defaults rather
		// than unchanged.
		if (src == null)
		{
			return;
		}
		
		// copy values
		
		SessionCode 	= src.SessionCode;
		ClientAddress	= src.ClientAddress;
		
		Region			= src.Region;
		SCNr 			= src.SCNr;
		
		VerificationStatus = src.VerificationStatus;
		
		// end function
	}
	
	public void Clear() {Clear(true);}
	public void Clear(Boolean complete)
	{
		// clear object attributes
		
		SessionCode 			 = "";
		ClientAddress 		 	 = "";
		Region 			 		 = "";
		SCNr 					 = 0;
		VerificationStatus		 = PSAIntersectionInfo.PSAVerificationStatus.Unknown;
		
		// end function
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// ToString methods
	
	public String ToJSONString()
	{
		// local attributes
		
		StringBuilder sb = new StringBuilder();
		String s = null;
		
		// start object
		
		sb.append("{");
		
		// add object attributes
		
		s = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\""; sb.append(s);
		s = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\""; sb.append(s);
		
		s = ",\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\""; sb.append(s);
		s = ",\"SCNr\":" + SCNr; sb.append(s);
		
		// The status is written as its enum constant name, the same text ParseVerificationStatus
		// compares against when reading it back.
		s = ",\"VerificationStatus\":\"" + VerificationStatus.name() + "\""; sb.append(s);
		
		// end object
		
		sb.append("}");
	
		// end function
		
		return sb.toString();
	}
	
	public String ToXMLString(){return ToXMLString(true,false);}
	public String ToXMLString(Boolean includeHeader, Boolean consolidated){return ToXMLString(includeHeader, consolidated, "");}
	
	public String ToXMLString(String prefix){return ToXMLString(true,false,prefix);}
	/**
	 * Writes each field as a child element on its own line, indented by prefix plus one
	 * SkinnyIndentation. With includeHeader false the wrapping element named after the class is
	 * left out, which is how PSASetStatusResponse nests these fields inside its own Request
	 * element.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		// initialize
		
		String p2 = prefix + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();

		// add header
		
		if (includeHeader)
		{
			// No XML declaration is written here, so WriteToFile produces a file whose root is
			// this element alone.
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
		
		// add values
				
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		// ClientAddress is the only optional element: it is left out when empty. SessionCode and
		// Region are always written, even as empty elements, and ParseXML keeps the empty default
		// when ClientAddress is missing.
		if (ClientAddress.length() > 0) 										{sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");}
					
		sb.append("\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
		sb.append("\n" + p2 + "<SCNr>" + SCNr + "</SCNr>");
		sb.append("\n" + p2 + "<VerificationStatus>" + 
				VerificationStatus.name() + "</VerificationStatus>");
		
		// add footer
		
		if (includeHeader)
		{
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds a query string that begins with "?" and leaves out ClientAddress. For SessionCode
	 * "ab", Region "R1", SCNr 12 and status Unknown it gives
	 * "?sessionCode=ab&region=R1&SCNr=12&verificationStatus=Unknown".
	 */
	public String ToParameterString()
	{
		// local attributes
		
		StringBuilder sb = new StringBuilder();
		String s = null;
		
		// initialize
		
		sb.setLength(0);
		
		// start request
		
		s = "?sessionCode=" + 
				HTTPSender.EncodeURLParameter(SessionCode) ;
		sb.append(s);
				
		s = "&region=" + HTTPSender.EncodeURLParameter(Region); sb.append(s);
		s =	"&SCNr=" + SCNr; sb.append(s);
		s =	"&verificationStatus=" + HTTPSender.EncodeURLParameter(VerificationStatus.name()); sb.append(s);
		
		return sb.toString();
	}

	/**
	 * Reads the decoded query parameters of a GET request, the keys ToParameterString writes;
	 * keys are matched without regard to case and unknown keys are ignored. An SCNr that is not a
	 * number leaves 0, and verificationStatus goes through ParseVerificationStatus. src must not be
	 * null.
	 */
	public static PSASetStatusRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSASetStatusRequest rv = new PSASetStatusRequest();
		Pair<Boolean, Integer> iVal;
		String mVal;

		// HashMap iteration order is unspecified, but each key sets a different field, so the
		// order does not change the result unless two keys differ only in case, such as region and
		// Region; then both write Region and either may win.
		for (String key : src.keySet())
		{
			mVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "sessioncode" :
					rv.SessionCode = mVal;
					break;
				case "region" :
					rv.Region = mVal;
					break;
				case "scnr" :
					// SCNr is stored only when ValidateIntegerString reports the text as valid
					// (Obj1 true); otherwise it keeps the value it already has.
					iVal = Validation.ValidateIntegerString(mVal);
					if (iVal.Obj1)
						rv.SCNr = iVal.Obj2;
					break;
				case "verificationstatus" :
					rv.VerificationStatus = ParseVerificationStatus(mVal);
					break;
				default:
					break;
			}
		}

		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// specialized methods
	
	public static PSAIntersectionInfo.PSAVerificationStatus ParseVerificationStatus(String cStr)
	{
		// local attributes
		
		PSAIntersectionInfo.PSAVerificationStatus rv = PSAIntersectionInfo.PSAVerificationStatus.Unknown;
		PSAIntersectionInfo.PSAVerificationStatus cVerificationStatus = PSAIntersectionInfo.PSAVerificationStatus.Unknown;
		
		// The loop stops before the Count constant, so Count and any constant declared after it
		// are never returned; the text "Count" therefore yields Unknown.
		for (int i = 0; i < PSAIntersectionInfo.PSAVerificationStatus.Count.ordinal(); i++)
		{
			cVerificationStatus = PSAIntersectionInfo.PSAVerificationStatus.values()[i];
			// Matching is exact and case-sensitive with no trimming. ParseXML trims before
			// calling, while ParseQueryParameters passes the value as received. A null cStr
			// matches nothing and falls through to Unknown.
			if (cVerificationStatus.name().equals(cStr))
			{
				return cVerificationStatus;
			}
		}
		
		rv = PSAIntersectionInfo.PSAVerificationStatus.Unknown;
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// Save methods
	
	public static Boolean WriteToFile (String filename, PSASetStatusRequest src)
	{
		Logger log = null;
		return WriteToFile(filename, src, log); 
	}
	
	/**
	 * Writes ToXMLString() to filename, replacing any existing file. Returns false for a null src
	 * or when an exception is thrown; log is optional and used only on failure.
	 */
	public static Boolean WriteToFile(String filename, PSASetStatusRequest src, Logger log)
	{
		// initialize
		
		Boolean rv = false;
			
		// check input
		
		if (src == null)
		{
			return rv;
		}
		
		// build xml
		
		String data = src.ToXMLString();
		
		// write xml to file
		
		PrintWriter writer = null;
		
		// rv is set before the try so that only the catch block can turn the result false.
		rv = true;
		
		try 
		{
			writer = new PrintWriter(filename);
			writer.println(data);
		} 		
		catch (Exception err) 
		{
			rv = false;
			
			String eMsg = "null";
			if ((err != null) && (err.getMessage() != null))
			{
				eMsg = err.getMessage();
			}	
			
			if (log != null)
			{
				log.Print("ERROR in " + PSASetStatusRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			}
		} 
		finally 
		{
			if (writer != null)
			{
				// Closing happens in finally so the file handle is released whether or not writing
				// succeeded; an error from close is ignored and does not change rv.
				try{writer.close();}catch (Exception err){;}
			}
		}
		
		return rv;
	}
	
	public static PSASetStatusRequest ReadFromFile(String filename)
	{
		Logger log = null;
		return ReadFromFile(filename, log); 
	}
	
	/**
	 * Returns null when the file cannot be read or parsed, which is logged if log is given. It
	 * also returns null, without logging, when no PSASetStatusRequest element exists.
	 */
	public static PSASetStatusRequest ReadFromFile(String filename, Logger log)
	{
		try
		{
			// local attributes
			
			PSASetStatusRequest rv = null;
			
			File xmlFile = new File(filename);
		    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		    // reject DOCTYPE declarations to prevent external entity resolution
		    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    
		    // parse XML file
		    
		    Document xDoc = dBuilder.parse(xmlFile);
		    
		    // get root element(s)
		    
		    NodeList rootNodeList = xDoc.getElementsByTagName(PSASetStatusRequest.class.getSimpleName());
		    Element rootNode = null;
		    // getElementsByTagName searches the whole document in order, so the first
		    // PSASetStatusRequest element anywhere is used, not only a root one. A
		    // PSASetStatusResponse file holds its request under a Request element instead, so it
		    // reads back as null here.
		    if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
		    {
		    	rootNode = (Element)rootNodeList.item(0);
		    }
		    
		    // parse root node
		    
		    rv = ParseXML(rootNode);
		    
		    // end function
		    
		    return rv;
		}
		catch (Exception err)
		{
			String eMsg = "null";
			if ((err != null) && (err.getMessage() != null))
			{
				eMsg = err.getMessage();
			}	
			
			if (log != null)
			{
				log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
			}
		}
		
		return null;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	/// ParseXML methods - assumes src is the element referencing the class name
	
	public static PSASetStatusRequest ParseXML(Element src)
	{
		// check input
		
		if (src == null)
		{
			// Only a null element gives null; any other element yields an object in which absent
			// child elements leave the constructor defaults.
			return null;
		}
		
		// local attributes
		
		PSASetStatusRequest rv = null;
		// Obj2 is set to 0 only as a placeholder; iVal is replaced by the result of
		// ValidateIntegerString before it is read.
		Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
				
		iVal.Obj2 = 0;
	
		Element[] nodeList = null;
		Element verificationStatusNode = null;
		Element scnrNode = null;
		Element regionNode = null;
		Element sessionCodeNode = null;
		Element clientAddressNode = null;
				
		// initialize return value
		
		rv = new PSASetStatusRequest();
		 
		// parse required attributes
		
		// parse verificationStatusNode
		nodeList = StringOperations.SelectNodes(src, "VerificationStatus");
		// For each field only the first element SelectNodes returns is used, and its text is
		// trimmed. Later duplicates are ignored, and " R1 " becomes "R1".
		verificationStatusNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			verificationStatusNode = nodeList[0];
		}
		if (verificationStatusNode != null)
		{
			rv.VerificationStatus = ParseVerificationStatus(verificationStatusNode.getTextContent().trim());
		}
		
		// parse scnrNode
		nodeList = StringOperations.SelectNodes(src, "SCNr");
		scnrNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			scnrNode = nodeList[0];
		}
		if (scnrNode != null)
		{
			// A non-numeric SCNr text leaves SCNr at 0, the same as an absent element.
			iVal = Validation.ValidateIntegerString(scnrNode.getTextContent().trim());
			if (iVal.Obj1)
			{
				rv.SCNr = iVal.Obj2;
			}
		}
		
		// parse regionNode
		nodeList = StringOperations.SelectNodes(src, "Region");
		regionNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			regionNode = nodeList[0];
		}
		if (regionNode != null)
		{
			rv.Region = regionNode.getTextContent().trim();
		}
		
		// parse sessionCodeNode
		nodeList = StringOperations.SelectNodes(src, "SessionCode");
		sessionCodeNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			sessionCodeNode = nodeList[0];
		}
		if (sessionCodeNode != null)
		{
			rv.SessionCode = sessionCodeNode.getTextContent().trim();
		}
		
		// parse clientAddressNode
		nodeList = StringOperations.SelectNodes(src, "ClientAddress");
		clientAddressNode = null;
		if ((nodeList != null) && (nodeList.length != 0))
		{
			clientAddressNode = nodeList[0];
		}
		if (clientAddressNode != null)
		{
			rv.ClientAddress = clientAddressNode.getTextContent().trim();
		}
		
		// end function
		
		return rv;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// end of class
}
