package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class holds a controller status request
 */
public class PSAControllerStatusRequest 
{
	/**Holds the default ControllerStatus service name*/
	public static String DefaultServiceName = "ControllerStatus";
	/**Holds the default base port*/
	public static int DefaultBasePort = 5831;
	
	/**Holds the session code to be associated with the request*/
	public String SessionCode = "";
	/**Holds the client's address to be associated with the request*/
	public String ClientAddress = "";
	/**Holds the regions requested*/
	public PSARegionTargetsCollection Regions = new PSARegionTargetsCollection();
	
	/**
	 * Instantiates a new controller status request
	 */
	public PSAControllerStatusRequest()
	{
	}
	
	/**
	 * Constructor that takes a PSAControllerStatusRequest as a parameter.
	 * @param src is the PSAControllerStatusRequest that will be used to initialize this 
	 * PSAControllerStatusRequest.
	 */
	public PSAControllerStatusRequest(PSAControllerStatusRequest src)
	{
		// Copying from null leaves the new request empty, because CopyFrom clears first.
		CopyFrom(src);
	}
	
	/**
	 * Copies the PSAControllerStatusRequest passed in the parameter to this PSAControllerStatusRequest.
	 * @param src is the PSAControllerStatusRequest to copy.
	 */
	public void CopyFrom (PSAControllerStatusRequest src)
	{
		// Clearing first means a null src leaves this request empty instead of keeping earlier
		// values.
		Clear();
		if (src != null)
	    {
	      SessionCode = src.SessionCode;
	      ClientAddress = src.ClientAddress;
	      // Regions is filled in place, so this request keeps its own collection instance rather
	      // than taking src's reference.
	      Regions.CopyFrom(src.Regions);
	    }
	}
	
	/**
	 * Clears the PSAControllerStatusRequest
	 */
	public void Clear() { Clear(true); }
	
	/**
	 * Clears the PSAControllerStatusRequest, specifying whether to clear complete.
	 * @param complete specifies whether to clear complete.
	 */
	public void Clear(Boolean complete)
	{
		// The complete flag is not consulted here; every call resets all three fields.
		SessionCode = "";
		ClientAddress = "";
		Regions.Clear();
	}
	
	/**
	 * Returns the object as a json string
	 * @return Returns a json string representation of the object
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		sb.append(",\"Regions\":" + Regions.ToJSONString());
		sb.append("}");
		
		return sb.toString();
	}	
	
	/**
	 * Returns the object as an xml string
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString()
	{ return ToXMLString(true, false, ""); }
	
	/**
	 * Returns the object as an xml string
	 * @param includeHeader specifies whether to return root node header
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated)
	{ return ToXMLString(includeHeader, consolidated, ""); }
	
	/**
	 * Returns the object as an xml string
	 * @param prefix is the string to prepend at the start of the procedure
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString(String prefix)
	{ return ToXMLString(true, false, prefix); }
	
	/**
	 * Returns the object as an xml string
	 * @param includeHeader specifies whether to return root node header
	 * @param prefix is the string to prepend at the start of the procedure
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		// Child elements are indented one SkinnyIndentation step deeper than the prefix.
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		
		// With includeHeader false the fields are written without a root element so a caller can
		// wrap them, as the response does inside its Request element. The consolidated flag does
		// not change the output.
		if(includeHeader)
	      sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		
		// SessionCode is always written, even when empty, while ClientAddress is left out when
		// empty.
		sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		
		if(ClientAddress.length() > 0)
			sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		
		// Regions are written in sorted key order so the output does not depend on the map's
		// iteration order.
		String[] keys = Regions.Items.keySet().toArray(new String[Regions.Items.size()]);
		ArrayList<String> sList = new ArrayList<String>(Arrays.asList(keys));
		Collections.sort(sList);
		for (String key: sList)
			sb.append("\n" + Regions.Items.get(key).ToXMLString(true, p2));

		if(includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}

	/**
	 * Returns the object as a query parameter string
	 * @return Returns a query parameter string representation of the object
	 */
	public String ToParameterString()
	{
		StringBuilder sb = new StringBuilder();
		// Only the session code is URL-encoded; the targets text is appended as Regions.toString()
		// returns it. ClientAddress is not sent. The parameter names match those read by
		// ParseQueryParameters.
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&targets=" + Regions.toString());
		return sb.toString();
	}	

	/**
	 * Writes the object to an xml file
	 * @param filename is the name of the file to write.
	 * @param src is the object to write.
	 * @return Returns true if successful
	 */
	public static Boolean WriteToFile(String filename, PSAControllerStatusRequest src)
	{ return WriteToFile(filename, src, null); }
	
	/**
	 * Writes the object to an xml file
	 * @param filename is the name of the file to write.
	 * @param src is the object to write.
	 * @param log is the log for error notifications.
	 * @return Returns true if successful
	 */
	public static Boolean WriteToFile(String filename, PSAControllerStatusRequest src, Logger log)
	{
		// A null request returns false without creating or touching the file.
		if(src == null)
			return false;
		
		PrintWriter wr = null;
		String res = src.ToXMLString();
		  
		try {
			// PrintWriter creates or truncates the file and does not throw on later write errors,
			// so the catch covers failure to open the file.
			wr = new PrintWriter(filename);
			wr.println(res);
			
		} catch (Exception e) {
			String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			if(log != null) log.Print("ERROR in " + PSAControllerStatusRequest.class.getSimpleName() 
					+ "::WriteToFile(" + filename + ") -- " + eMsg);
			return false;
		} finally {
			// Closing flushes the text; errors on close are ignored and do not change the result.
			try { if(wr != null) wr.close(); } catch (Exception e) {}
	    }
		
		return true;		
	}
	
	/**
	 * Parses an xml file into the corresponding object. 
	 * @param filename is the input file name
	 * @return Returns the object generated by the input file
	 */
	public static PSAControllerStatusRequest ReadFromFile(String filename)
	{ return ReadFromFile(filename, null); }
	
	/**
	 * Parses an xml file into the corresponding object. 
	 * @param filename is the input file name
	 * @param log is the log for error notifications.
	 * @return Returns the object generated by the input file
	 */
	public static PSAControllerStatusRequest ReadFromFile(String filename, Logger log)
	{
		try 
		{
			// Any failure, including a missing root element, yields null; the error is logged only
			// when a log is given.
			File xf = new File(filename);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it
			try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ex) {}
			DocumentBuilder building = factory.newDocumentBuilder();
			Document xDoc = building.parse(xf);
      
			// The first element with this class's simple name anywhere in the document is used,
			// not only the document root.
			NodeList selNode = xDoc.getElementsByTagName(PSAControllerStatusRequest.class.getSimpleName());
      
			Element tEl = (selNode != null && selNode.getLength() != 0
					? (Element)selNode.item(0) : null);
      
			return ParseXML(tEl);
        	
		} catch (Exception e) {
			String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			if(log != null) log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
		}

		return null;
	}	
	
	/**
	 * Parses the root element of a valid PSAControllerStatusRequest xml file
	 * @param src is the root element to read
	 * @return Returns the PSAControllerStatusRequest read from the element, or null if the element is null
	 **/
	public static PSAControllerStatusRequest ParseXML(Element src)
	{
		PSAControllerStatusRequest rv = null;
	    
		if(src == null)
			return null;
	    else
	    {
	      rv = new PSAControllerStatusRequest();
        
	      Element[] fList;
	      Element tEl;
	  
	      // Read SessionCode
	      fList = StringOperations.SelectNodes(src, "SessionCode");
	  	  // Only the first SessionCode child counts and its text is trimmed; a missing element
	  	  // leaves the empty default.
	  	  tEl = (fList != null && fList.length != 0
	  			  ? fList[0] : null);      
	  	  if(tEl != null)      
	  		  rv.SessionCode = tEl.getTextContent().trim();
	  	  
	      // Read ClientAddress
	  	  fList = StringOperations.SelectNodes(src, "ClientAddress");
	  	  tEl = (fList != null && fList.length != 0
	  			  ? fList[0] : null);      
	  	  if(tEl != null)      
	  		  rv.ClientAddress = tEl.getTextContent().trim();
    
	  	  // Read regions
	  	  fList = StringOperations.SelectNodes(src, "PSARegionTargets");
	  	  if (fList != null)
	  	  {
	  		  for(int i = 0; i < fList.length; i++) 
	  		  {
	  			  PSARegionTargets nRegion = PSARegionTargets.ParseXML(fList[i]);
	  			  // Regions are keyed by their Region value, so a later duplicate replaces an
	  			  // earlier one.
	  			  rv.Regions.Items.put(nRegion.Region, nRegion);
	  		  }
	  	  }
	    }
	    
	    return rv;
	}

	/**
	 * Validates the parameters given in a query string
	 * @param src collection of query parameters given
	 * @return validated query
	 */
	public static PSAControllerStatusRequest ParseQueryParameters(HashMap<String, String> src)
	{
		// Keys are matched case-insensitively and unknown keys are ignored; missing keys leave the
		// empty defaults. src must not be null.
		PSAControllerStatusRequest rv = new PSAControllerStatusRequest();
		
		for(String key : src.keySet())
		{
			String cVal = src.get(key);
			
			switch(key.toLowerCase())
			{
				case "sessioncode":
					rv.SessionCode = cVal;					
					break;		
				case "targets":
					// The parsed collection replaces the Regions instance rather than being copied
					// into it.
					rv.Regions = PSARegionTargetsCollection.ParseString(cVal);
					break;		
			}
		}
		
		return rv;
	}

}
