/*
 * Holds the parameters of a relevant-phases request: a region, a group number, a list of SC
 * numbers, a session code, a client address and a flag asking for a JSON reply. It can render them
 * as JSON, as indented XML or as a URL query string. WriteToFile saves the XML form inside an
 * element named after the class. ReadFromFile parses such a file, finds that element and passes it
 * to ParseXML, which rebuilds an instance one field at a time. Clear resets every field to the
 * constructor's defaults, and CopyFrom clears before copying.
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
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetRelevantPhasesDataRequest
{
    public static String DefaultServiceName = "GetRelevantPhasesDataRequest";

    public static Versioning CurrentVersion = new Versioning("1.0.0");
    
    //--------
    public String       Region;
    public int          GroupNr;
    /**
     * The instance owns this list. CopyFrom gives a copy its own list, and Clear empties the list
     * in place rather than replacing it, so the field is never null once construction is done.
     */
    public ArrayList<Integer> SCNrs;
    
    //--------
    public String SessionCode;
    public String ClientAddress;
    public Boolean ReturnJSON;
    
    //--------
    public GetRelevantPhasesDataRequest()
    {
        Region = "";
        GroupNr = 0;
        SCNrs = new ArrayList<>();
        
        SessionCode = "";
        ClientAddress = "";
        
        ReturnJSON = false;
    }
    
    public GetRelevantPhasesDataRequest( GetRelevantPhasesDataRequest src )
    {
        // this() has to run first. CopyFrom calls Clear, and Clear calls SCNrs.clear(), which
        // would throw NullPointerException while the list is still null.
        this();
        CopyFrom(src);
    }
    
    public void CopyFrom( GetRelevantPhasesDataRequest src )
    {
        // Clearing first means a null src produces an all-default object instead of keeping
        // earlier values.
        Clear();
        
        if( src != null ) 
        {
            Region = src.Region;
            SessionCode = src.SessionCode;
            // A new list means later changes to either request's SCNrs do not reach the other. The
            // String fields can be shared because strings are immutable.
            SCNrs = new ArrayList<>(src.SCNrs);
            GroupNr = src.GroupNr;
            
            ClientAddress = src.ClientAddress;
            
            ReturnJSON = src.ReturnJSON;
        }
    }
    
    public void Clear()
    {
        Clear(true);
    }
    
    public void Clear( Boolean complete ) 
    { 
        Region = "";
        SessionCode = "";
        // The list object is kept and emptied, so any outside holder of SCNrs sees it become
        // empty.
        SCNrs.clear();
        GroupNr = 0;
        
        ClientAddress = "";
        
        ReturnJSON = false;
    }
  
    public String ToJSONString() 
    {
        // Text fields are escaped for JSON, but GroupNr and ReturnJSON are written as quoted
        // strings: GroupNr 7 gives "GroupNr":"7", and ReturnJSON true gives "ReturnJSON":"yes".
        // SCNrs does not appear in this output.
        StringBuilder sb = new StringBuilder();
        
        sb.append("{");
        
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
        
        sb.append(",\"GroupNr\":\"" + GroupNr + "\"");
        
        sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");       
        
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
        
        sb.append(",\"ReturnJSON\":\"" + ( (ReturnJSON) ? "yes" : "no" ) + "\"");

        sb.append("}");
        
        return sb.toString(); 
    }
    
    public String ToXMLString() { return ToXMLString(true, false, ""); }
    public String ToXMLString( Boolean includeHeader, Boolean consolidated ) { return ToXMLString(includeHeader, consolidated, ""); }
    public String ToXMLString( String prefix ) { return ToXMLString(true, false, prefix); }
    /**
     * Child elements are indented by prefix plus SkinnyIndentation. When includeHeader is false,
     * no wrapper is written and the result begins with a newline, which suits embedding in a
     * larger document. When consolidated is true, ReturnJSON is left out.
     */
    public String ToXMLString( Boolean includeHeader, Boolean consolidated, String prefix ) 
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        
        StringBuilder sb = new StringBuilder();
        
        // The wrapper is named after the runtime class. For this class that is the name
        // ReadFromFile searches for, so a file written by WriteToFile can be read back.
        if( includeHeader ) 
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        
        sb.append( "\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
 
        sb.append( "\n" + p2 + "<GroupNr>" + GroupNr + "</GroupNr>");
        
        sb.append( "\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        
        // SCNrs is written in NumericSequence text form, which ParseXML reads back through
        // ValidateSequenceString.
        sb.append( "\n" + p2 + "<SCNrs>" + NumericSequence.GenerateSequence(SCNrs).toString() + "</SCNrs>");
        
        // An empty address is left out entirely, and ParseXML then keeps ClientAddress at its
        // default "".
        if( ClientAddress.length() > 0 ) 
            sb.append( "\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        
        if( !consolidated )
            sb.append("\n" + p2 + "<ReturnJSON>" + ( (ReturnJSON) ? "yes" : "no" ) + "</ReturnJSON>");
        
        if( includeHeader ) 
            sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
        
        return sb.toString();
    }
    
    /**
     * The result starts with '?' so it can be appended straight to a service URL. Text values are
     * URL-encoded, while numbers and the yes/no flag are written raw. ClientAddress is not sent.
     */
    public String ToParameterString() 
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));  
        
        sb.append("&region=" + HTTPSender.EncodeURLParameter(Region));
        
        sb.append("&SCNrs=" + NumericSequence.GenerateSequence(SCNrs).toString());
        
        sb.append("&groupNr=" + GroupNr);
        
        sb.append("&returnJSON=" + ( (ReturnJSON) ? "yes" : "no" ));

        return sb.toString(); 
    }
    
    //-------- --------  File IO  -------- --------
    public static Boolean WriteToFile(String filename, GetRelevantPhasesDataRequest src ) 
    {
    	return WriteToFile(filename, src, null);
    }
    
    /**
     * Returns false for a null src, or when opening or writing the file fails. The error is logged
     * only when log is non-null, and the writer is closed in every case.
     */
    public static Boolean WriteToFile(String filename, GetRelevantPhasesDataRequest src, Logger log ) 
    {
    	Boolean rv = true;
    	
    	if( src == null ) 
    	{
    		rv = false;
    	}
    	else 
    	{
    		String data = src.ToXMLString();
    			
    		PrintWriter writer = null;
    		try 
    		{ 
    			writer = new PrintWriter(filename); 
    			writer.println(data);
    			// PrintWriter does not throw on write errors; it only sets an internal flag.
    			// checkError flushes and reports that flag, turning a failed write into an
    			// exception that the catch block turns into false.
    			if( writer.checkError() ) throw new IOException("write failed");
    		} 
    		catch(Exception ex) 
    		{ 
    			rv = false; 
    			
    			String eMsg = (ex != null && ex.getMessage() != null) ? ex.getMessage() : "null";
    			
    			if( log != null ) 
    				log.Print("ERROR in " + GetRelevantPhasesDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); 
    			
    		} 
    		finally { try{ if(writer != null) writer.close(); } catch(Exception ex2) { } }
    	}
    	
    	return rv;
    }
    
    public static GetRelevantPhasesDataRequest ReadFromFile(String filename) 
    {
    	return ReadFromFile(filename, null);
    }
    
    /**
     * Every failure ends in null: an unreadable or malformed file, a rejected DOCTYPE, or no
     * element named after the class. Exceptions are caught here and never rethrown.
     */
    public static GetRelevantPhasesDataRequest ReadFromFile(String filename, Logger log) 
    {
    	try
    	{
    		File xmlFile = new File(filename);
    		
    		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    		// reject DOCTYPE declarations to prevent external entity resolution
    		docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		 
    		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    		 
    		Document xDoc = docBuilder.parse(xmlFile);
    		
    		// getElementsByTagName searches the whole document in document order, so the wrapper
    		// may be nested anywhere; only the first match is used.
    		NodeList rootNodeList = xDoc.getElementsByTagName( GetRelevantPhasesDataRequest.class.getSimpleName() );
    		Element rootNode = ( rootNodeList == null || rootNodeList.getLength() == 0 ) ? null : (Element)rootNodeList.item(0);
    		
    		GetRelevantPhasesDataRequest rv = ParseXML(rootNode);   
    		
    		return rv;
    	}
    	catch( Exception ex )
    	{
    		String eMsg = (ex != null && ex.getMessage() != null) ? ex.getMessage() : "null";
    		if( log != null ) 
        		log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
    	}
    	
    	return null;
    }
    
    /**
     * Returns null for a null element. Otherwise it starts from constructor defaults and
     * overwrites only the fields whose child element is present and valid, so missing tags keep
     * their defaults.
     */
    public static GetRelevantPhasesDataRequest ParseXML(Element src) 
    {
    	GetRelevantPhasesDataRequest rv = null;
    	
    	if( src == null ) 
    	{
    		rv = null;
    	}
    	else 
    	{
    		rv = new GetRelevantPhasesDataRequest();
    		
    		Pair<Boolean, Integer> nInt = new Pair<Boolean, Integer>();
    		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
    		
    		Element[] nodeList = null;
    		Element node = null;
    		
    		// Only the first child element with each name is read, and its text is trimmed before
    		// use.
    		nodeList = StringOperations.SelectNodes(src, "Region");
    		node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
    		if( node != null ) rv.Region = node.getTextContent().trim();
            	        
            nodeList = StringOperations.SelectNodes(src, "GroupNr");
    		node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
    		if( node != null ) 
    		{
    			// GroupNr is set only when the validation flag Obj1 is true. For example, text
    			// "abc" leaves GroupNr at 0.
    			nInt = Validation.ValidateIntegerString(node.getTextContent().trim(), false);
    			if( nInt.Obj1 ) rv.GroupNr = nInt.Obj2;
    		}
    		
    		
    		nodeList = StringOperations.SelectNodes(src, "SessionCode");
    		node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
    		if( node != null ) rv.SessionCode = node.getTextContent().trim();
    		
    		nodeList = StringOperations.SelectNodes(src, "SCNrs");
    		node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
    		if( node != null ) 
    		{
    			Pair<Boolean, NumericSequence> nSeq = Validation.ValidateSequenceString(node.getTextContent().trim(), false, false);
    			// The parsed numbers are appended to rv's fresh, empty list.
    			if( nSeq.Obj1 ) rv.SCNrs.addAll(nSeq.Obj2.ToList());
    		}
            
    		
            
            nodeList = StringOperations.SelectNodes(src, "ClientAddress");
    		node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
    		if( node != null ) rv.ClientAddress = node.getTextContent().trim();
    		
    		
    		nodeList = StringOperations.SelectNodes(src, "ReturnJSON");
    		node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
    		if( node != null ) 
    		{
    			// ReturnJSON changes only for a string that ValidateBooleanString accepts;
    			// otherwise it stays false.
    			bVal = Validation.ValidateBooleanString(node.getTextContent().trim());
    			if( bVal.Obj1 ) rv.ReturnJSON = bVal.Obj2;
    		}    		
    	}
    	
    	return rv;
    }
}
