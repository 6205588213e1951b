/*
 * Holds the parameters of a quarantine data request: region, session code, client address, a list
 * of SCNrs and a JSON flag. It converts them to a JSON object, an indented XML fragment or a URL
 * query string. The XML form is written to files by WriteToFile and rebuilt by ReadFromFile.
 * ReadFromFile finds the first element named after the class and passes it to ParseXML, which
 * fills a fresh instance field by field. Every method reads or writes the same mutable public
 * fields.
 */
package com.melritix.apha.maintenance;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetQuarantineDataRequest {
    // Constant(s)
    public static String DefaultServiceName = "GetQuarantineDataRequest";

    public static Versioning CurrentVersion = new Versioning("1.0.0");

    

    public String Region = "";
    public String SessionCode = "";
    public String ClientAddress = "";
    /**
     * Emitted as yes or no in every output form.
     */
    public Boolean ReturnJSON = false;
    /**
     * Serialized as a single string from NumericSequence.GenerateSequence(SCNrs, true) and parsed
     * back through Validation.ValidateSequenceString.
     */
    public ArrayList<Integer> SCNrs = new ArrayList<Integer>();
    
   

    //Default Constructor
    public GetQuarantineDataRequest(){}
    
  //Copy Constructor
    public GetQuarantineDataRequest(GetQuarantineDataRequest src){CopyFrom(src);}

   //Copy into this instance
    public void CopyFrom(GetQuarantineDataRequest src)
    {
    	// Emptying SCNrs here keeps addAll below from appending to a list left over from earlier
    	// use.
    	Clear();
    	if (src != null) {
    		this.Region = src.Region;
    		
    		this.SessionCode = src.SessionCode;
    		this.ClientAddress = src.ClientAddress;
    		
    		this.ReturnJSON = src.ReturnJSON;
    		// Copies the elements into this instance's own list rather than sharing the source
    		// list.
    		this.SCNrs.addAll(src.SCNrs);
    	}
    }
    
    //Reset
   // Clear this instance variables for reuse
    public void Clear() {Clear(true);}
    /**
     * Resets each field to its initial default; the list object is kept and emptied.
     */
    public void Clear(Boolean complete)
    {
    	this.Region = "";
    	this.SessionCode = "";
    	this.ClientAddress = "";
    	
    	this.ReturnJSON = false;
    
    	this.SCNrs.clear();
    	
    	
    }     
    
    
    /**
     * Keys appear in the order Region, SessionCode, ClientAddress, SCNrs, ReturnJSON, and all
     * values are JSON strings. ClientAddress is written even when empty.
     */
    public String ToJSONString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{");

										
		sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
		
		sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
					
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		
		sb.append(",\"SCNrs\":\"" + NumericSequence.GenerateSequence(SCNrs, true).toString() + "\"");
		
		sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");

		sb.append("}");
		return sb.toString();
    }
    
   
       // default to consolidated = false
    public String ToXMLString(){return ToXMLString(true, false, "");}
    public String ToXMLString(Boolean includeHeader, Boolean consolidated){return ToXMLString(includeHeader, consolidated, "");}
    // default to includeHeader = true
    public String ToXMLString(String prefix){return ToXMLString(true, false, prefix);}
    /**
     * With includeHeader true the lines sit inside an element named after the runtime class, at
     * the indentation given by prefix. Children are indented one SkinnyIndentation further. An
     * empty ClientAddress is omitted, and consolidated true drops ReturnJSON. For example, an
     * empty ClientAddress with consolidated true leaves only Region, SessionCode and SCNrs.
     */
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
    {
    	String indent = prefix + StringOperations.SkinnyIndentation;
    	StringBuilder sb = new StringBuilder();
    	
    	if (includeHeader) {sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");}

		sb.append("\n" + indent + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");

		sb.append("\n" + indent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		
		if (ClientAddress.length() > 0) {sb.append("\n" + indent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");}
		
		sb.append("\n" + indent + "<SCNrs>" + NumericSequence.GenerateSequence(SCNrs, true).toString() + "</SCNrs>");
		
		if (!consolidated) {sb.append("\n" + indent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");}
		
		if (includeHeader) {sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
    }
    
    /**
     * The leading '?' means it must follow a URL with no query; ClientAddress is not included, and
     * only returnJSON is left unencoded because it is always yes or no.
     */
    public String ToParameterString()
    {
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
    		sb.append("&region=" + HTTPSender.EncodeURLParameter(Region));

     		sb.append("&scNrs=" +  HTTPSender.EncodeURLParameter(NumericSequence.GenerateSequence(SCNrs, true).toString()));
    		
    		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
    	
    		return sb.toString();
    }


    
    //** STATIC FUNCTIONS *///
    //Writes the XML produced by ToXMLString to the given file.
    public static Boolean WriteToFile(String filename, GetQuarantineDataRequest src){return WriteToFile(filename, src, null);}
    /**
     * False is returned for a null src or when the file cannot be opened; opening truncates any
     * existing file. Logging happens only when log is non-null, and the writer is closed in
     * finally.
     */
    public static Boolean WriteToFile(String filename, GetQuarantineDataRequest src, Logger log)
    {
    	Boolean success = true;
    	 if (src == null) {success = false;} // reject null input immediately
    	 else {

    	    	String data = src.ToXMLString();
    	    	 
    	    	 PrintWriter writer = null;
    	    	 try {
	    	    	 writer = new PrintWriter(filename);
	    	    	 writer.println(data);

    	    	 } catch (Exception e) { 
    	    		 String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
    	    		 if (log != null) {log.Print("ERROR in " + GetQuarantineDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);}
    	    		 success = false;
    	    	 } finally {if (writer != null) {try {writer.close();} catch (Exception e) {}}}
	
    	 }
	
          return success;
    }
    
  //Reads an instance from an XML file; returns null on failure.
    public static GetQuarantineDataRequest ReadFromFile(String filename){return ReadFromFile(filename, null);}
    public static GetQuarantineDataRequest ReadFromFile(String filename, Logger log)
    {
    	try
    	 {
    		 File xmlFile = new File(filename);
    	     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	     // DOCTYPE declarations make parsing throw, and the catch below returns null for that
    	     // case as for any other parse or I/O error.
    	     dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    	     Document xDoc = dBuilder.parse(xmlFile);
    	             
    	     NodeList rootNodeList = xDoc.getElementsByTagName(GetQuarantineDataRequest.class.getSimpleName());
    	     
    	     
    	     Element xmlInstanceRoot = null;
    	     if (rootNodeList != null && rootNodeList.getLength() != 0) {xmlInstanceRoot = (Element) rootNodeList.item(0);}
    	     // If the document has no element named after the class, ParseXML gets null and the
    	     // method returns null without logging.
    	     GetQuarantineDataRequest result = GetQuarantineDataRequest.ParseXML(xmlInstanceRoot);
    	     return result;
    	 } catch (Exception e) {
    		 String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
    		 if (log != null) {
    			 log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
    		 }
    		 return null;
    	 }
    }
    
  //Builds an instance from the given XML element; returns null for a null element
    public static GetQuarantineDataRequest ParseXML(Element src)
    {
    		GetQuarantineDataRequest result;

    		// Children are read one by one with SelectNodes, using only the first match and its
    		// trimmed text; a missing child keeps the default value.
    		if (src == null) {result = null;}
    		else {
	    		result = new GetQuarantineDataRequest();
	    		
  			Element[] eArr;
  			
  			Pair<Boolean, String> sVal = new Pair<Boolean, String>();
  			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();

  			Pair<Boolean, NumericSequence> nSeq;
 			
  			Element rNode = null;
  			eArr = StringOperations.SelectNodes(src, "Region");
  			if (eArr == null || eArr.length == 0) {rNode = null;} else {rNode = eArr[0];}
  			if (rNode != null) {
  				result.Region = rNode.getTextContent().trim();
  			}
  			
  			
  			Element sessionNode = null;
  			eArr = StringOperations.SelectNodes(src, "SessionCode");
  			if (eArr == null || eArr.length == 0) {sessionNode = null;} else {sessionNode = eArr[0];}
  			if (sessionNode != null) {
  				result.SessionCode = sessionNode.getTextContent().trim();
  			}
  			
  			Element cNode = null;
  			eArr = StringOperations.SelectNodes(src, "ClientAddress");
  			if (eArr == null || eArr.length == 0) {cNode = null;} else {cNode = eArr[0];}
  			if (cNode != null) {
  				result.ClientAddress = cNode.getTextContent().trim();
  			}
  			
  			Element scNode = null;
  			eArr = StringOperations.SelectNodes(src, "SCNrs");
  			if (eArr == null || eArr.length == 0) {scNode = null;} else {scNode = eArr[0];}
  			if (scNode != null) {
  				// Validate the sequence
  				nSeq = Validation.ValidateSequenceString(scNode.getTextContent().trim(), false, false);
  				// The parsed sequence is added only when Obj1 reports a valid string, so bad input
  				// leaves SCNrs empty.
  				if (nSeq.Obj1) {result.SCNrs.addAll(Arrays.asList(nSeq.Obj2.ToArray()));}
  			}
  			
  			Element jsonNode = null;
  			eArr = StringOperations.SelectNodes(src, "ReturnJSON");
  			if (eArr == null || eArr.length == 0) {jsonNode = null;} else {jsonNode = eArr[0];}
  			if (jsonNode != null) {
  				bVal = Validation.ValidateBooleanString(jsonNode.getTextContent().trim());
  				// An unrecognized value leaves ReturnJSON false because the result is applied only
  				// when Obj1 is true.
  				if (bVal.Obj1) {result.ReturnJSON = bVal.Obj2;}
  			}
    		}
			return result;

    }

    
}
