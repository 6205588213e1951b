package com.melritix.apha.psa;

import com.melritix.apha.controllerStatus.PSACtlStatusRegionCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class holds response data from a target service request
 */
public class PSAControllerStatusResponse
{
	/**Holds the current version number*/
	public static Versioning CurrentVersion = new Versioning("1.0.2");
	
	/**Holds the request this is a response to */
	public PSAControllerStatusRequest Request = new PSAControllerStatusRequest();
	
	/**Holds the controller status data collection*/
	public PSACtlStatusRegionCollection Data = new PSACtlStatusRegionCollection();
	
	/**Holds the version associated with the response*/
	public Versioning Version = new Versioning(CurrentVersion);
	
	/**Stores error message if present*/
	public String ErrorMsg = "";
	
	/**
	 * Instantiates a new controller status response
	 */
	public PSAControllerStatusResponse()
	{
	}
	
	/**
	 * Constructor that takes a PSAControllerStatusResponse as a parameter.
	 * @param src is the PSAControllerStatusResponse that will be used to initialize this 
	 * PSAControllerStatusResponse.
	 */
	public PSAControllerStatusResponse (PSAControllerStatusResponse src)
	{
		// Copying from null leaves the new response empty apart from Version.
		CopyFrom(src);
	}
	
	/**
	 * Copies the PSAControllerStatusResponse passed in the parameter to this PSAControllerStatusResponse.
	 * @param src is the PSAControllerStatusResponse to copy.
	 */
	public void CopyFrom (PSAControllerStatusResponse src)
	{
		// Clearing first means a null src leaves this response empty instead of keeping earlier
		// values.
		Clear();
		if (src != null)
	    {
	      Request.CopyFrom(src.Request);
	      Data.CopyFrom(src.Data);
	      // Version is neither cleared nor copied, so it keeps this object's own value; a response
	      // filled through CopyFrom, as ParseXMLString does, keeps its default version.
	      ErrorMsg = src.ErrorMsg;
	    }
	}
	
	/**
	 * Clears the PSAControllerStatusResponse
	 */
	public void Clear() { Clear(true); }
	
	/**
	 * Clears the PSAControllerStatusResponse, specifying whether to clear complete.
	 * @param complete specifies whether to clear complete. 
	 */
	public void Clear(Boolean complete)
	{
		Request.Clear();
		// Only Data receives the complete flag; Request and ErrorMsg are always reset.
		Data.Clear(complete);
		ErrorMsg = "";
	}
	
	/**
	 * Returns the object as a json string
	 * @return Returns a json string representation of the object
	 */
	public String ToJSONString()
	{ return ToJSONString(false); }	
	
	/**
	 * Returns the object as a json string
	 * @param encodeData is set to request the data be encoded
	 * @return Returns a json string representation of the object
	 */
	public String ToJSONString(Boolean encodeData)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");		
		sb.append("\"Request\":" + Request.ToJSONString());
	    
	    // A non-empty ErrorMsg replaces Data entirely. With encodeData the data is written as a
	    // Base64 string of its byte form instead of a nested JSON object.
	    if(ErrorMsg.length() > 0)
	    	sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
	    else if (!encodeData)
	    	sb.append(",\"Data\":" + Data.ToJSONString());
	    else
	    {
	      // ToByteArray yields boxed bytes, which Base64 needs as a primitive array.
	      byte[] bData = ArrayUtils.toPrimitive(Data.ToByteArray());
	      String encodedData = Base64.encodeBase64String(bData);
	      sb.append(",\"Data\":\"" + encodedData + "\"");
	    }
	    
		sb.append("}");
		
		return sb.toString();
	}	
	
	/**
	 * Returns the object as an xml string
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString()
	{ return ToXMLString(true, ""); }
	
	/**
	 * Returns the object as an xml string
	 * @param includeHeader specifies whether to return root node header
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString(Boolean includeHeader)
	{ return ToXMLString(includeHeader, ""); }
	
	/**
	 * Returns the object as an xml string
	 * @param prefix is the string to prepend at the start of the procedure
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString(String prefix)
	{ return ToXMLString(true, prefix); }
	
	/**
	 * Returns the object as an xml string
	 * @param includeHeader specifies whether to return root node header
	 * @param prefix is the string to prepend at the start of the procedure
	 * @return Returns an xml string representation of the object
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
			    
		String attStr = GetAttributeString();
		if(attStr.length() > 0)
			attStr = " " + attStr;
      
		// The XML declaration and the root element with its schema attributes are written only
		// when includeHeader is set.
		if(includeHeader)
		{
			sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
			sb.append(prefix + "<" + this.getClass().getSimpleName() + attStr + ">");
		}
		
		// The request is written without its own root so its fields sit directly inside Request,
		// which is where ParseXML reads them back.
		sb.append("\n" + p2 + "<Request>" + 
				Request.ToXMLString(false, true, p2) +
				"\n" + p2 + "</Request>");
		// The Version element always carries CurrentVersion, not this object's Version field.
		sb.append("\n" + p2 + "<Version>" + CurrentVersion.toString() + "</Version>");
		
	    // Data and ErrorMsg are mutually exclusive in the output, and Data is always Base64 in
	    // XML.
	    if(ErrorMsg.length() == 0)
	    {
	      byte[] bData = ArrayUtils.toPrimitive(Data.ToByteArray());
	      String encodedData = Base64.encodeBase64String(bData);
	      sb.append("\n" + p2 + "<Data>" + encodedData + "</Data>");
	    }
	    else
	    	sb.append("\n" + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");

		if(includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}	
	
	/**
	 * Returns a string containing attributes to attach to the root node
	 * @return Returns a string of attributes
	 */
	public String GetAttributeString()
	{
		StringBuilder sb = new StringBuilder();

		// These attributes point schema validation at LiveStatus.xsd without placing the elements
		// in a namespace.
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xsi:noNamespaceSchemaLocation=\"LiveStatus.xsd\"");
		
		return sb.toString();
	}
	
	/**
	 * Writes the object to an xml file
	 * @param filename is the name of the file to write.
	 * @param src is the object to write.
	 * @return Returns true if successful
	 */
	public static Boolean WriteToFile(String filename, PSAControllerStatusResponse src)
	{ return WriteToFile(filename, src, null); }
	
	/**
	 * Writes the object to an xml file
	 * @param filename is the name of the file to write.
	 * @param src is the object to write.
	 * @param log is the log for error notifications.
	 * @return Returns true if successful
	 */
	public static Boolean WriteToFile(String filename, PSAControllerStatusResponse src, Logger log)
	{
		if(src == null)
			return false;
		
		PrintWriter wr = null;
		String res = src.ToXMLString();
		  
		try {
			// PrintWriter does not report write errors after opening, so true means the file was
			// opened and closed.
			wr = new PrintWriter(filename);
			wr.println(res);
			
		} catch (Exception e) {
			String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			if(log != null) log.Print("ERROR in " + PSAControllerStatusResponse.class.getSimpleName() 
					+ "::WriteToFile(" + filename + ") -- " + eMsg);
			return false;
		} finally {
			try { if(wr != null) wr.close(); } catch (Exception e) {}
	    }
		
		return true;		
	}
	
	/**
	 * Parses an xml file into the corresponding object. 
	 * @param filename is the input file name
	 * @return Returns the object generated by the input file
	 */
	public static PSAControllerStatusResponse ReadFromFile(String filename)
	{ return ReadFromFile(filename, null); }
	
	/**
	 * Parses an xml file into the corresponding object. 
	 * @param filename is the input file name
	 * @param log is the log for error notifications.
	 * @return Returns the object generated by the input file
	 */
	public static PSAControllerStatusResponse ReadFromFile(String filename, Logger log)
	{
	    try 
	    {
	      File xf = new File(filename);
	      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	      // Refuse DOCTYPE declarations where the parser supports it
	      try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ex) {}
	      DocumentBuilder building = factory.newDocumentBuilder();
	      Document xDoc = building.parse(xf);
	      
	      // The first matching element anywhere in the document is used; when none exists ParseXML
	      // returns null and so does this method.
	      NodeList selNode = xDoc.getElementsByTagName(PSAControllerStatusResponse.class.getSimpleName());
	      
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
	 * Parses an xml string
	 * @param src is the string to parse
	 * @return Returns parsed object. Check the ErrorMsg to determine
	 * if there were problems parsing the summary (returned object's ErrorMsg will have 
	 * details).
	 */
	public static PSAControllerStatusResponse ParseXMLString(String src)
	{
		// This method never returns null: parse failures, a null src and a missing root all end up
		// in ErrorMsg.
		PSAControllerStatusResponse rv = new PSAControllerStatusResponse();
		
	    try
	    {		
	      // The string is converted to UTF-8 bytes before parsing.
	      ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
	      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	      // Refuse DOCTYPE declarations where the parser supports it
	      try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ex) {}
	      DocumentBuilder building = factory.newDocumentBuilder();
	      Document xDoc = building.parse(stream);
	      NodeList selNode = xDoc.getElementsByTagName(PSAControllerStatusResponse.class.getSimpleName());	      
	      Element tEl = (selNode != null && selNode.getLength() != 0
	        					 ? (Element)selNode.item(0) : null);
	      
	      // A missing root is reported as an error instead of returning an empty response.
	      if(tEl == null)
	        throw new Exception("root node '" + PSAControllerStatusResponse.class.getSimpleName() + "' could not be found");
	      
	      rv.CopyFrom(ParseXML(tEl));
	      
	    } catch (Exception e) {
	      String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
	      rv.ErrorMsg = "ERROR in " + PSAControllerStatusResponse.class.getSimpleName() + "::ParseXMLString() -- " + eMsg;
	    }

	    return rv;
	}

	
	/**
	 * Parses the root element of a valid PSAControllerStatusResponse xml file
	 * @param src is the root element to read
	 * @return Returns the response as read from the xml element. Check the
     * returned object's ErrorMsg to determine whether there were problems
     * parsing the xml element (the ErrorMsg will have details).
	 **/
	public static PSAControllerStatusResponse ParseXML(Element src)
	{
		PSAControllerStatusResponse rv = null;
	    
		if(src == null)
			return null;
	    else
	    {	     
	      Pair<Boolean, Versioning> tVer = new Pair<Boolean, Versioning>();
	      rv = new PSAControllerStatusResponse();        
	      Element[] fList;
	      Element tEl;
	
	      // Read Request
	      fList = StringOperations.SelectNodes(src, "Request");
	  	  tEl = (fList != null && fList.length != 0
	  			  ? fList[0] : null);
	  	  // An absent Request element leaves the request empty.
	  	  if(tEl != null)      
	  		rv.Request.CopyFrom(PSAControllerStatusRequest.ParseXML(tEl));
	  	  
	      // Read Version
	  	  fList = StringOperations.SelectNodes(src, "Version");
	  	  tEl = (fList != null && fList.length != 0
	  			  ? fList[0] : null);      
	  	  // A Version that fails validation leaves the CurrentVersion default; a missing Version
	  	  // element is read as 1.0.1.
	  	  if(tEl != null)      
	      {
	        tVer = Validation.ValidateVersionString(tEl.getTextContent().trim());
	        if(tVer.Obj1)
	        	rv.Version.CopyFrom(tVer.Obj2);
	      } else {
	    	  // Version isn't present. Must be a 1.0.1.
	    	  rv.Version = new Versioning("1.0.1");
	      }
	  	  
	      // Read Data
	  	  fList = StringOperations.SelectNodes(src, "Data");
	  	  // Data is decoded according to rv.Version, so Version must be read before this step.
	  	  tEl = (fList != null && fList.length != 0
	  			  ? fList[0] : null);      
	  	  if(tEl != null)      
	  		  rv.Data.CopyFrom(PSACtlStatusRegionCollection.ParseEncodedData(tEl.getTextContent().trim(), rv.Version));	  
	  	  
	      // Read ErrorMsg
	  	  fList = StringOperations.SelectNodes(src, "ErrorMsg");
	  	  tEl = (fList != null && fList.length != 0
	  			  ? fList[0] : null);      
	  	  // ErrorMsg is read independently of Data, so a parsed response can carry both.
	  	  if(tEl != null)      
	  		rv.ErrorMsg = tEl.getTextContent().trim();
	    }
	    
	    return rv;
	}

}
