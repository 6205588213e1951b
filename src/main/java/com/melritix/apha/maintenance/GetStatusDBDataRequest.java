/*
 * Holds the parameters of a status DB data request: a region, a session code, a client address,
 * one SC number, a target date kept as a long, and a JSON-reply flag. It renders them as JSON,
 * indented XML or a URL query string, writing the date in yyyy-MM-dd form each time. WriteToFile
 * saves the wrapped XML form, and ReadFromFile finds the element named after the class and hands
 * it to ParseXML to rebuild an instance. Clear sets every field back to the constructor defaults,
 * and CopyFrom clears before copying.
 */
package com.melritix.apha.maintenance;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetStatusDBDataRequest
{
    public static String DefaultServiceName = "GetStatusDBDataRequest";

    public static Versioning CurrentVersion = new Versioning("1.0.4");
    
    public static int DefaultBasePort = 5942;
    
    public static int DefaultStatusLimit = 500;
    
    //--------
    public String       Region;
    public String       SessionCode;
    public String ClientAddress;
    public int          SCNr;
    /**
     * Defaults to 0. Every output formats it through TimeOperations.GetTimeString with pattern
     * yyyy-MM-dd, so only the calendar date leaves the object.
     */
    public long         TargetDate;
    
    public Boolean ReturnJSON;
    
    //--------
    public GetStatusDBDataRequest()
    {
        Region = "";
        SessionCode = "";
        ClientAddress = "";
        
        SCNr = 0;
        TargetDate = 0L;
        
        ReturnJSON = false;
    }
    
    public GetStatusDBDataRequest( GetStatusDBDataRequest src )
    {
        // No call to this() is needed here, because CopyFrom begins with Clear, which assigns
        // every field. The fields are therefore set even when src is null.
        CopyFrom(src);
    }
    
    public void CopyFrom( GetStatusDBDataRequest src )
    {
        // Clearing first means a null src leaves an all-default object.
        Clear();
        
        // All the fields are Strings, primitives or a Boolean, so plain assignment already gives
        // an independent copy.
        if( src != null ) 
        {
            Region = src.Region;
            SessionCode = src.SessionCode;
            ClientAddress = src.ClientAddress;
            
            SCNr = src.SCNr;
            TargetDate = src.TargetDate;
            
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
        ClientAddress = "";
        
        SCNr = 0;
        TargetDate = 0L;
        
        ReturnJSON = false;
        
    }
  
    /**
     * Text values are escaped. SCNr is an unquoted JSON number, while
     * ReturnJSON is the quoted string "yes" or "no".
     */
    public String ToJSONString() 
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("{");
        
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");      
        
        sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");       
        
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");  
       
        sb.append(",\"SCNr\":" + SCNr);
        
        sb.append(",\"TargetDate\":\"" + TimeOperations.GetTimeString(TargetDate,"yyyy-MM-dd") + "\"");
        
        sb.append(",\"ReturnJSON\":\"" + ( (ReturnJSON) ? "yes" : "no" ) + "\"");

        sb.append("}");
        
        return sb.toString(); 
    }
    
    public String ToXMLString() { return ToXMLString(true, false, ""); }
    public String ToXMLString( Boolean includeHeader, Boolean consolidated ) { return ToXMLString(includeHeader, consolidated, ""); }
    public String ToXMLString( String prefix ) { return ToXMLString(true, false, prefix); }
    /**
     * Child elements are indented by prefix plus SkinnyIndentation. Without the header the output
     * is only the child elements and begins with a newline; with consolidated set, ReturnJSON is
     * omitted.
     */
    public String ToXMLString( Boolean includeHeader, Boolean consolidated, String prefix ) 
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        
        StringBuilder sb = new StringBuilder();
        
        if( includeHeader ) 
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        
        sb.append( "\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
               
        sb.append( "\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        
        // An empty address is skipped, and ParseXML then leaves ClientAddress at "".
        if( ClientAddress.length() > 0 ) 
        	sb.append( "\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        
        sb.append( "\n" + p2 + "<SCNr>" + SCNr + "</SCNr>");   
        
        // The date is written as yyyy-MM-dd text, which ParseXML hands to ValidateDateTimeStamp
        // when reading it back.
        sb.append( "\n" + p2 + "<TargetDate>" + TimeOperations.GetTimeString(TargetDate,"yyyy-MM-dd") + "</TargetDate>");   
             
        if( !consolidated )
            sb.append("\n" + p2 + "<ReturnJSON>" + ( (ReturnJSON) ? "yes" : "no" ) + "</ReturnJSON>");
        
        if( includeHeader ) 
            sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
        
        return sb.toString();
    }
    
   
    /**
     * The result begins with '?' for direct appending to a URL. SessionCode, Region and the
     * formatted date are URL-encoded, SCNr and the yes/no flag are written raw, and ClientAddress
     * is not included.
     */
    public String ToParameterString() 
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));  
        
        sb.append("&region=" + HTTPSender.EncodeURLParameter(Region));
                
        sb.append("&scNr=" + SCNr);
        
        sb.append("&targetDate=" + HTTPSender.EncodeURLParameter(TimeOperations.GetTimeString(TargetDate,"yyyy-MM-dd")));
        
        sb.append("&returnJSON=" + ( (ReturnJSON) ? "yes" : "no" ));

        return sb.toString(); 
    }
    
    //-------- --------  File IO  -------- --------
    public static Boolean WriteToFile(String filename, GetStatusDBDataRequest src ) 
    {
        return WriteToFile(filename, src, null);
    }
    
    /**
     * Returns false for a null src, or when an exception is thrown while the PrintWriter is
     * created or used, for example for a path that cannot be opened. The message is logged only
     * when log is given, and the writer is closed in every case.
     */
    public static Boolean WriteToFile(String filename, GetStatusDBDataRequest src, Logger log ) 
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
            } 
            catch(Exception ex) 
            { 
                rv = false; 
                
                String eMsg = (ex != null && ex.getMessage() != null) ? ex.getMessage() : "null";
                
                if( log != null ) 
                    log.Print("ERROR in " + GetStatusDBDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); 
                
            } 
            finally { try{ if(writer != null) writer.close(); } catch(Exception ex2) { } }
        }
        
        return rv;
    }
    
        
    public static GetStatusDBDataRequest ReadFromFile(String filename) 
    {
        return ReadFromFile(filename, null);
    }
    
    /**
     * Returns null when the file cannot be read or parsed, when a DOCTYPE is rejected, or when no
     * element named after the class exists. Exceptions are logged if a logger is given and are
     * never rethrown.
     */
    public static GetStatusDBDataRequest ReadFromFile(String filename, Logger log) 
    {
        try
        {
            File xmlFile = new File(filename);
            
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations to prevent external entity resolution
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            Document xDoc = docBuilder.parse(xmlFile);

            // The tag search covers the whole document, so only the first element with the class
            // name anywhere in the file is parsed.
            NodeList rootNodeList = xDoc.getElementsByTagName( GetStatusDBDataRequest.class.getSimpleName() );
            Element rootNode = ( rootNodeList == null || rootNodeList.getLength() == 0 ) ? null : (Element)rootNodeList.item(0);

            GetStatusDBDataRequest rv = ParseXML(rootNode);   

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
     * Returns null for a null element. Otherwise it starts from defaults and overwrites only the
     * fields whose child element exists, taking the first such child and trimming its text.
     */
    public static GetStatusDBDataRequest ParseXML(Element src) 
    {
        GetStatusDBDataRequest rv = null;
        
        if( src == null ) 
        {
            rv = null;
        }
        else 
        {
            rv = new GetStatusDBDataRequest();
            
            Pair<Boolean, Integer> nInt = new Pair<Boolean, Integer>();
            Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
            // Holds the result of validating the date text: a success flag in Obj1 and the parsed
            // long value in Obj2.
            Pair<Boolean, Long>    dt   = new Pair<Boolean, Long>();
            
            Element[] nodeList = null;
            Element node = null;
            
            nodeList = StringOperations.SelectNodes(src, "Region");
            node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
            if( node != null ) rv.Region = node.getTextContent().trim();
                        
            nodeList = StringOperations.SelectNodes(src, "SessionCode");
            node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
            if( node != null ) rv.SessionCode = node.getTextContent().trim();
            
            nodeList = StringOperations.SelectNodes(src, "ClientAddress");
            node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
            if( node != null ) rv.ClientAddress = node.getTextContent().trim();
            
            nodeList = StringOperations.SelectNodes(src, "SCNr");
            node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
            if( node != null ) 
            {
                nInt = Validation.ValidateIntegerString(node.getTextContent().trim());
                rv.SCNr = nInt.Obj2;
            }
            
            nodeList = StringOperations.SelectNodes(src, "TargetDate");
            node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
            if( node != null ) 
            {
                dt = Validation.ValidateDateTimeStamp(node.getTextContent().trim());      
                // TargetDate is taken only when validation succeeds; otherwise it keeps the
                // default 0.
                if( dt.Obj1 ) rv.TargetDate = dt.Obj2;
            }
            
            nodeList = StringOperations.SelectNodes(src, "ReturnJSON");
            node = ( nodeList == null || nodeList.length == 0 ) ? null : nodeList[0];
            if( node != null ) 
            {
                bVal = Validation.ValidateBooleanString(node.getTextContent().trim());
                rv.ReturnJSON = bVal.Obj2;
            }          
        }
        
        return rv;
    }
}
