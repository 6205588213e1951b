/*
 * Holds the parameters of a timing-plan database data request and converts them to JSON, to XML
 * and to a URL query string, and writes them to and reads them from XML files. The parameters are
 * region, session code, client address, SC number list, target date and two output flags.
 * ReadFromFile parses a file with DTDs refused, takes the first element named after this class and
 * passes it to ParseXML. ParseXML starts from constructor defaults and overwrites only fields
 * whose child element is present and passes validation. WriteToFile writes the full XML form with
 * its wrapping element, so its files can be read back by ReadFromFile.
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
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetTimingPlanDBDataRequest 
{
	public static String DefaultServiceName = "GetTimingPlanDBDataRequest";

	public static Versioning CurrentVersion = new Versioning("1.0.6");

	public static int DefaultBasePort = 5942;

    public static int DefaultStatusLimit = 500;
	
	public String											Region;
	public String											SessionCode;
	public String											ClientAddress;
    public Boolean                                          LiveTimingInfo;
	/**
	 * Every output form writes this list as the string from
	 * NumericSequence.GenerateSequence(SCNrs, true). ParseXML reads it back through
	 * Validation.ValidateSequenceString.
	 */
	public ArrayList<Integer>								SCNrs;
	/**
	 * Zero when no valid date has been set. It is written through TimeOperations.GetTimeString and
	 * read back through Validation.ValidateDateTimeStamp.
	 */
	public Long												TargetDate;
	public Boolean											ReturnJSON;
	
	/**
	 * Sets the same defaults that Clear restores: empty strings, an empty SCNrs list, TargetDate
	 * 0, ReturnJSON false and LiveTimingInfo true.
	 */
	public GetTimingPlanDBDataRequest()
	{
		Region = "";
		SessionCode = "";
		ClientAddress = "";
        LiveTimingInfo = true;
		SCNrs = new ArrayList<Integer>();
		TargetDate = 0L;
		ReturnJSON = false;
	}//GetTimingPlanDBDataRequest constructor

	public GetTimingPlanDBDataRequest(GetTimingPlanDBDataRequest src)
	{
		// Runs the default constructor first so that SCNrs exists before CopyFrom appends into it.
		this();
		CopyFrom(src);
	}//GetTimingPlanDBDataRequest constructor

	public void CopyFrom(GetTimingPlanDBDataRequest src)
	{
		// Resetting first means a null source leaves plain defaults, and SCNrs does not keep
		// entries from an earlier state.
		Clear();
		
		if(src == null) return;
		
		Region = src.Region;
		SessionCode = src.SessionCode;
		ClientAddress = src.ClientAddress;
		TargetDate = src.TargetDate;
		ReturnJSON = src.ReturnJSON;
		LiveTimingInfo = src.LiveTimingInfo;
		// Appends the source's elements into this instance's own list rather than sharing the
		// source list, so later changes to the source list do not reach this copy.
		SCNrs.addAll(src.SCNrs);
	}//CopyFrom

	public void Clear() { Clear(true); }
	
	/**
	 * Resets the fields to the constructor defaults and empties the existing SCNrs list in place
	 * instead of replacing it.
	 */
	public void Clear(Boolean complete)
	{
		Region = "";
		SessionCode = "";
		ClientAddress = "";
		TargetDate = 0L;
		ReturnJSON = false;
		LiveTimingInfo = true;
		SCNrs.clear();
	}//Clear
	
	/**
	 * Every value is emitted as a JSON string, including the sequence, the date text and the
	 * flags. For example, ReturnJSON false gives "ReturnJSON":"no". Only the three free-text
	 * fields go through escapeJson.
	 */
	public String ToJSONString()
	{
		StringBuilder sb;
		
		sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
		sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		sb.append(",\"SCNrs\":\"" + NumericSequence.GenerateSequence(SCNrs, true).toString() + "\"");
		sb.append(",\"TargetDate\":\"" + TimeOperations.GetTimeString(TargetDate) + "\"");
		sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");
        sb.append(",\"LiveTimingInfo\":\"" + (LiveTimingInfo ? "yes" : "no") + "\"");
		sb.append("}");
          
        return sb.toString();      
	}//ToJSONString
	
	public String ToXMLString() { return ToXMLString(true, false, ""); }
	
	public String ToXMLString(Boolean includeHeader, Boolean consolidated)
	{
		return ToXMLString(includeHeader, consolidated, "");
	}//ToXMLString
	
	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, false, prefix);
	}//ToXMLString
	
	/**
	 * The prefix indents the wrapping element, and child lines get one extra SkinnyIndentation.
	 * Each child line begins with a newline. With includeHeader false only the child lines are
	 * produced, with no wrapping element.
	 */
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String childPrefix;
		StringBuilder sb;
		
		childPrefix = prefix + StringOperations.SkinnyIndentation;
		
		sb = new StringBuilder();
		
		// The tag is the runtime class's simple name, while ReadFromFile searches for
		// GetTimingPlanDBDataRequest's own simple name. The two match only for this class itself.
		if(includeHeader) sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		
		sb.append("\n" + childPrefix + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		
		// An empty ClientAddress is left out entirely. ParseXML then keeps its default empty
		// string, so the round trip is unchanged.
		if(ClientAddress.length() > 0) sb.append("\n" + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		sb.append("\n" + childPrefix + "<SCNrs>" + NumericSequence.GenerateSequence(SCNrs, true).toString() + "</SCNrs>");
		sb.append("\n" + childPrefix + "<TargetDate>" + TimeOperations.GetTimeString(TargetDate) + "</TargetDate>");
		// The consolidated form drops both flags. A reader of that form falls back to ReturnJSON
		// false and LiveTimingInfo true.
		if(!consolidated) sb.append("\n" + childPrefix + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
        if(!consolidated) sb.append("\n" + childPrefix + "<LiveTimingInfo>" + (LiveTimingInfo ? "yes" : "no") + "</LiveTimingInfo>");
		
		if(includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();			
	}//ToXMLString
	
	/**
	 * The string starts with "?" so it can be appended straight onto a base URL. ClientAddress is
	 * not sent. The flags need no encoding because they are only ever yes or no.
	 */
	public String ToParameterString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&region=" + HTTPSender.EncodeURLParameter(Region));
		sb.append("&scNrs=" + HTTPSender.EncodeURLParameter(NumericSequence.GenerateSequence(SCNrs, true).toString()));
		sb.append("&targetDate=" + HTTPSender.EncodeURLParameter(TimeOperations.GetTimeString(TargetDate)));
		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
        sb.append("&liveTimingInfo=" + (LiveTimingInfo ? "yes" : "no"));
		
		return sb.toString();		
	}//ToParameterString
	
	public static Boolean WriteToFile(String filename, GetTimingPlanDBDataRequest src)
	{
		return WriteToFile(filename, src, null);
	}//WriteToFile
	
	/**
	 * Returns false for a null source or for any exception while opening or writing, and logs the
	 * error only when a logger is given. Opening the PrintWriter creates the file or truncates an
	 * existing one.
	 */
	public static Boolean WriteToFile(String filename, GetTimingPlanDBDataRequest src, Logger log)
	{
		Boolean rv;
		String data;
		PrintWriter output;
		String eMsg;
		
		if(src == null) return false;
		
		rv = true;
		
		data = src.ToXMLString();
		
		output = null;
		
		try
		{
			output = new PrintWriter(filename);
			output.println(data);
		}
		catch(Exception ex)
		{
			eMsg = (ex != null && ex.getMessage() != null) ? ex.getMessage() : "null"; 
			
			if(log != null) log.Print("ERROR in " + GetTimingPlanDBDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
			rv = false;
		}
		finally
		{
			// Closing in finally also flushes the buffered text. A failure during close is
			// swallowed, so it does not change the return value.
			if(output != null) 
			{
				try { output.close(); } catch(Exception ex2) {}
			}
		}
		
		return rv;		
	}//WriteToFile
	
	public static GetTimingPlanDBDataRequest ReadFromFile(String filename)
	{
        return ReadFromFile(filename, null);
    }//ReadFromFile   
        
    /**
     * Returns null when parsing throws, when no matching element exists, or when the file cannot
     * be read. Errors are logged only if a logger is supplied.
     */
    public static GetTimingPlanDBDataRequest ReadFromFile(String filename, Logger log)
    {
        GetTimingPlanDBDataRequest rv;
        File xmlFile;
        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document xDoc;
        String eMsg;
        Exception ex;
        NodeList rootNodeList;
        
        rv = null;
                
        try
        {	                        
            xmlFile = new File(filename);
            dbFactory = DocumentBuilderFactory.newInstance();
            // Refuse DTDs and external entities
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // XInclude processing and entity-reference expansion are also switched off, so the
            // parsed tree contains only the file's own content.
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            dBuilder = dbFactory.newDocumentBuilder();
            xDoc = dBuilder.parse(xmlFile);
            
            // getElementsByTagName searches the whole document in document order, so the request
            // element may be nested anywhere. When several exist, only the first is parsed.
            rootNodeList = xDoc.getElementsByTagName(GetTimingPlanDBDataRequest.class.getSimpleName());
            
            rv = ParseXML((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element) rootNodeList.item(0));        
        }//try
        catch(Exception ex2)
        {
            ex = ex2;
            
            eMsg = (ex != null && ex.getMessage() != null) ? ex.getMessage() : "null";
            if(log != null) log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
            
            rv = null;
        }//catch
        
        return rv;  
    }//ReadFromFile	
                	
    /**
     * Returns null for a null element; otherwise it always returns an object. Each field uses the
     * first child found by SelectNodes, with its text trimmed. A missing or invalid value silently
     * keeps its default instead of failing the parse.
     */
    public static GetTimingPlanDBDataRequest ParseXML(Element src)
    {
		GetTimingPlanDBDataRequest rv;
        Pair<Boolean, Long> dt;
        Pair<Boolean, NumericSequence> nSeq;
        Pair<Boolean, Boolean> bVal;
		Element[] sessionCodeNodeList;
		Element[] clientAddressNodeList;
		Element[] reigonNodeList;
		Element[] sCNrsNodeList;
		Element[] targetDateNodeList;
		Element[] returnJsonNodeList;
		Element[] liveTimingInfoNodeList;
		Element sessionCodeNode;
		Element clientAddressNode;
		Element reigonNode;
		Element sCNrsNode;
		Element targetDateNode;
		Element returnJsonNode;
		Element liveTimingInfoNode;
		
		if(src == null) return null;
		
		rv = new GetTimingPlanDBDataRequest();

		nSeq = null;
        dt = null;
        bVal = null;
        
        sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
        sessionCodeNode = (sessionCodeNodeList == null || sessionCodeNodeList.length == 0) ? null : sessionCodeNodeList[0];        
        if(sessionCodeNode != null) rv.SessionCode = sessionCodeNode.getTextContent().trim();
		
        clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
        clientAddressNode = (clientAddressNodeList == null || clientAddressNodeList.length == 0) ? null : clientAddressNodeList[0];        
        if(clientAddressNode != null) rv.ClientAddress = clientAddressNode.getTextContent().trim();
		
        reigonNodeList = StringOperations.SelectNodes(src, "Region");
        reigonNode = (reigonNodeList == null || reigonNodeList.length == 0) ? null : reigonNodeList[0];        
        if(reigonNode != null) rv.Region = reigonNode.getTextContent().trim();
		
        sCNrsNodeList = StringOperations.SelectNodes(src, "SCNrs");
        sCNrsNode = (sCNrsNodeList == null || sCNrsNodeList.length == 0) ? null : sCNrsNodeList[0];        
        if(sCNrsNode != null) 
        {
            // Obj1 reports whether the text was valid. Only then are the parsed numbers added, so
            // bad text leaves SCNrs empty.
            nSeq = Validation.ValidateSequenceString(sCNrsNode.getTextContent().trim(), false, false);
            if(nSeq.Obj1) rv.SCNrs.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
        }
		
        targetDateNodeList = StringOperations.SelectNodes(src, "TargetDate");
        targetDateNode = (targetDateNodeList == null || targetDateNodeList.length == 0) ? null : targetDateNodeList[0];        
        if(targetDateNode != null) 
        {            
            // An unparseable date keeps TargetDate at 0.
            dt = Validation.ValidateDateTimeStamp(targetDateNode.getTextContent().trim());
            if(dt.Obj1) rv.TargetDate = dt.Obj2;
        }
		
        returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
        returnJsonNode = (returnJsonNodeList == null || returnJsonNodeList.length == 0) ? null : returnJsonNodeList[0];        
        if(returnJsonNode != null) 
        {
            // Text that ValidateBooleanString rejects leaves ReturnJSON at its false default.
            bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
            if(bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
        }

        liveTimingInfoNodeList = StringOperations.SelectNodes(src, "LiveTimingInfo");
        liveTimingInfoNode = (liveTimingInfoNodeList == null || liveTimingInfoNodeList.length == 0) ? null : liveTimingInfoNodeList[0];        
        if(liveTimingInfoNode != null) 
        {
            bVal = Validation.ValidateBooleanString(liveTimingInfoNode.getTextContent().trim());
            // LiveTimingInfo stays true when its element is missing or its text is rejected,
            // matching the constructor default.
            if(bVal.Obj1) rv.LiveTimingInfo = bVal.Obj2;
        }
                
		return rv;   
    }//ParseXML
}//GetTimingPlanDBDataRequest
