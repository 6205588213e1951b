/*
 * Holds the parameters of a predictions data request and converts them between public fields and
 * three text forms: a JSON object, an indented XML fragment and a URL query string. The XML form
 * is also written to and read from files. WriteToFile saves ToXMLString() output, which is wrapped
 * in an element named after the class. ReadFromFile looks for that same element name before
 * handing the element to ParseXML, so the wrapper name and the lookup must stay in step for files
 * to read back. The mutable public fields are the only state shared by every method.
 */
package com.melritix.apha.maintenance;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetPredictionsDBDataRequest {
    // Constant(s)
    public static String DefaultServiceName = "GetPredictionsDBDataRequest";

    public static Versioning CurrentVersion = new Versioning("1.0.0");

    

    public String Region = "";
    public String SessionCode = "";
    public String ClientAddress = "";
    /**
     * Numeric timestamp; every serializer formats it with the pattern yyyy-MM-dd, so any
     * time-of-day part is dropped on output. Zero is both the initial and the cleared value.
     */
    public long TargetDate = 0L;
    /**
     * Written as the literal yes or no in every output form, never as true or false.
     */
    public Boolean ReturnJSON = false;
    /**
     * Held as separate integers but always emitted as one string built by
     * NumericSequence.GenerateSequence(SCNrs, true).
     */
    public ArrayList<Integer> SCNrs = new ArrayList<Integer>();
    
   

    //Default Constructor
    public GetPredictionsDBDataRequest(){}
    
  //Copy Constructor
    public GetPredictionsDBDataRequest(GetPredictionsDBDataRequest src){CopyFrom(src);}

   //Copy into this instance
    public void CopyFrom(GetPredictionsDBDataRequest src)
    {
    	// Clearing first empties SCNrs, so the addAll below replaces the old list contents instead
    	// of appending to them.
    	Clear();
    	if (src != null) {
    		this.Region = src.Region;
    		
    		this.SessionCode = src.SessionCode;
    		this.ClientAddress = src.ClientAddress;
    		this.TargetDate = src.TargetDate;
    		this.ReturnJSON = src.ReturnJSON;
    		// Copies the elements into this instance's own list, so later adds or removes on
    		// either list leave the other unchanged.
    		this.SCNrs.addAll(src.SCNrs);
    	}
    }
    
    //Reset
   // Clear this instance variables for reuse
    public void Clear() {Clear(true);}
    /**
     * Restores the same defaults the field initializers give a new instance; SCNrs is emptied in
     * place rather than replaced.
     */
    public void Clear(Boolean complete)
    {
    	this.Region = "";
    	this.SessionCode = "";
    	this.ClientAddress = "";
    	this.TargetDate = 0L;
    	this.ReturnJSON = false;
    
    	this.SCNrs.clear();
    	
    	
    }     
    
    /**
     * Every value, including the sequence, the date and the flag, is written as a quoted JSON
     * string, e.g. ReturnJSON true gives "ReturnJSON":"yes". ClientAddress is always included
     * here, even when empty, unlike in the XML form.
     */
    public String ToJSONString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{");
				
				sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");

				sb.append(",\"SCNrs\":\"" + NumericSequence.GenerateSequence(SCNrs, true).toString() + "\"");
				sb.append(",\"TargetDate\":\"" + TimeOperations.GetTimeString(TargetDate, "yyyy-MM-dd") + "\"");

				sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
				sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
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
     * prefix sets the base indentation, and child lines get prefix plus
     * StringOperations.SkinnyIndentation. ClientAddress is left out when empty and ReturnJSON when
     * consolidated is true. For example, ToXMLString(false, true) with an empty ClientAddress
     * gives only the Region, SCNrs, TargetDate and SessionCode lines. With includeHeader false
     * there is no wrapper and the text starts with a newline.
     */
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
    {
    	String indent = prefix + StringOperations.SkinnyIndentation;
    	StringBuilder sb = new StringBuilder();
    	
    	// getClass() gives the runtime class, so a subclass instance would be wrapped in the
    	// subclass's name, which ReadFromFile does not search for.
    	if (includeHeader) {sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");}

		sb.append("\n" + indent + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
 		sb.append("\n" + indent + "<SCNrs>" + NumericSequence.GenerateSequence(SCNrs, true).toString() + "</SCNrs>");
 		sb.append("\n" + indent + "<TargetDate>" + TimeOperations.GetTimeString(TargetDate, "yyyy-MM-dd") + "</TargetDate>");

		sb.append("\n" + indent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		if (ClientAddress.length() > 0) {sb.append("\n" + indent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");}
		if (!consolidated) {sb.append("\n" + indent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");}
		
		if (includeHeader) {sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");}
		return sb.toString();
    }
    
    /**
     * Starts with '?', so it fits only after a base URL that has no query yet; ClientAddress is
     * not sent. Every value is URL-encoded except returnJSON, which can only be yes or no.
     */
    public String ToParameterString()
    {
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
    		sb.append("&region=" + HTTPSender.EncodeURLParameter(Region));
    		
    		sb.append("&scNrs=" +  HTTPSender.EncodeURLParameter(NumericSequence.GenerateSequence(SCNrs, true).toString()));
    		sb.append("&targetDate=" +  HTTPSender.EncodeURLParameter(TimeOperations.GetTimeString(TargetDate, "yyyy-MM-dd")));
    		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
    		
    		return sb.toString();
    }


    
    //** STATIC FUNCTIONS *///
    //Writes the XML produced by ToXMLString to the given file.
    public static Boolean WriteToFile(String filename, GetPredictionsDBDataRequest src){return WriteToFile(filename, src, null);}
    /**
     * Returns false for a null src or when PrintWriter cannot open the file; an existing file is
     * truncated and overwritten. A message is logged only when log is non-null.
     */
    public static Boolean WriteToFile(String filename, GetPredictionsDBDataRequest src, Logger log)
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
    	    		 if (log != null) {log.Print("ERROR in " + GetPredictionsDBDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);}
    	    		 success = false;
    	    	 } finally {if (writer != null) {try {writer.close();} catch (Exception e) {}}}
	
    	 }
	
          return success;
    }
    
  //Reads an instance from an XML file; returns null on failure.
    public static GetPredictionsDBDataRequest ReadFromFile(String filename){return ReadFromFile(filename, null);}
    public static GetPredictionsDBDataRequest ReadFromFile(String filename, Logger log)
    {
    	try
    	 {
    		 File xmlFile = new File(filename);
    	     DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	     // Makes the parser throw on any DOCTYPE declaration, which the catch below turns into
    	     // a null result.
    	     dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	     DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    	     Document xDoc = dBuilder.parse(xmlFile);
    	             
    	     // Searches the whole document, so the matching element need not be the root; the
    	     // first match in document order is used.
    	     NodeList rootNodeList = xDoc.getElementsByTagName(GetPredictionsDBDataRequest.class.getSimpleName());
    	     
    	     Element xmlInstanceRoot = null;
    	     if (rootNodeList != null && rootNodeList.getLength() != 0) {xmlInstanceRoot = (Element) rootNodeList.item(0);}
    	     // When no matching element exists, ParseXML receives null and returns null, so a
    	     // missing wrapper yields null without a log message.
    	     GetPredictionsDBDataRequest result = GetPredictionsDBDataRequest.ParseXML(xmlInstanceRoot);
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
    public static GetPredictionsDBDataRequest ParseXML(Element src)
    {
    		GetPredictionsDBDataRequest result;

    		// Each child is found with StringOperations.SelectNodes, only its first match is used,
    		// and its text is trimmed. An absent child leaves the constructor default in place.
    		if (src == null) {result = null;}
    		else {
	    		result = new GetPredictionsDBDataRequest();
	    		
  			Element[] eArr;
  			Pair<Boolean, String> sVal = new Pair<Boolean, String>();
  			Pair<Boolean, Long> dTVal = new Pair<Boolean, Long>();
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
  				// SCNrs is filled only when validation reports success in Obj1; an invalid string
  				// leaves the list empty.
  				nSeq = Validation.ValidateSequenceString(scNode.getTextContent().trim(), false, false);
  				if (nSeq.Obj1) {result.SCNrs.addAll(nSeq.Obj2.ToList());}
  			}
  			
  			Element tdNode = null;
  			eArr = StringOperations.SelectNodes(src, "TargetDate");
  			if (eArr == null || eArr.length == 0) {tdNode = null;} else {tdNode = eArr[0];}
  			if (tdNode != null) {
  				// A value that fails validation leaves TargetDate at 0.
  				dTVal = Validation.ValidateDateTimeStamp(tdNode.getTextContent().trim());
  				if (dTVal.Obj1) {result.TargetDate = dTVal.Obj2;}
  			}
  			
  			Element jsonNode = null;
  			eArr = StringOperations.SelectNodes(src, "ReturnJSON");
  			if (eArr == null || eArr.length == 0) {jsonNode = null;} else {jsonNode = eArr[0];}
  			if (jsonNode != null) {
  				bVal = Validation.ValidateBooleanString(jsonNode.getTextContent().trim());
  				result.ReturnJSON = bVal.Obj2;
  			}
    		}
			return result;

    }

    
}
