/*
 * Holds the parameters of a server-map query (a session code, an optional client address and two
 * yes/no switches) and moves them between several forms. Requests arrive from URL query parameters
 * through ParseQueryParameters, from an XML element through ParseXML, or from a file through
 * ReadFromFile, which finds the element named after this class and hands it to ParseXML. Going
 * out, the same fields are rendered as JSON, as XML (which WriteToFile saves) or as a query
 * string. Every parser starts from the defaults (empty code and address, LimitToUser true,
 * ReturnJSON false) and overwrites only what it can read.
 */
package com.melritix.apha.serverMap;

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

public class PSAServerMapRequest
{
// ###############################################################################################
// ################################### Public Static#Vars ########################################
// ###############################################################################################
    public static String DefaultServiceName = "ServerMap";
    public static String DefaultHubSuffix = "_Hub";
    public static int DefaultBasePort = 6711;

    
// ###############################################################################################
// ################################# Constructors / Specializers #################################
// ###############################################################################################
    public PSAServerMapRequest()
    {
    }
    
    /**
     * Field initializers run before CopyFrom, and CopyFrom clears first, so a null source gives a
     * default request.
     */
    public PSAServerMapRequest(PSAServerMapRequest src)
    {
        CopyFrom(src);
    }
    
    public void CopyFrom(PSAServerMapRequest src)
    {
        Clear();
        if (src != null)
        {
            SessionCode = src.SessionCode;
            ClientAddress = src.ClientAddress;
            LimitToUser = src.LimitToUser;
            ReturnJSON = src.ReturnJSON;
        }
    }
    
    public void Clear() { Clear(true); }
    
    /**
     * Restores the same defaults as the field initializers. The parsers keep these values whenever
     * input is missing or invalid.
     */
    public void Clear(Boolean complete)
    {
        SessionCode = "";
        ClientAddress = "";
        LimitToUser = true;
        ReturnJSON = false;
    }
    
    /**
     * Strings are JSON-escaped, and the two switches are emitted as quoted "yes"/"no" strings
     * rather than JSON booleans. Defaults with session code x give
     * {"SessionCode":"x","ClientAddress":"","LimitToUser":"yes","ReturnJSON":"no"}.
     */
    public String ToJSONString()
    {
        String rv = "{";
        
        rv += "\"SessionCode\":" + "\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        rv += ",\"ClientAddress\":" + "\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
        rv += ",\"LimitToUser\":" + "\"" + (LimitToUser ? "yes" : "no") + "\"";
        rv += ",\"ReturnJSON\":" + "\"" + (ReturnJSON ? "yes" : "no") + "\"";
        
        rv += "}";
        
        return rv;
    }

    public String ToXMLString() { return ToXMLString(true, true, ""); }
    public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
    public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
    /**
     * The wrapper element is named after the runtime class's simple name, which is the same name
     * ReadFromFile searches for, so renaming the class changes the file format. Text values are
     * XML-escaped, and the switches are written as yes/no for ParseXML to read back through
     * ValidateBooleanString.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
        String rv = "";
        
        String preIndent = (prettyPrint ? prefix : "");
        String indent = (prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "");
        String preNewline = (prettyPrint ? "\n" : "");
        
        StringBuilder sBld = new StringBuilder();
        if (includeHeader)
            sBld.append(preIndent + "<" + this.getClass().getSimpleName() + ">");

        sBld.append(preNewline + indent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        // ClientAddress is written only when non-empty, so it must not be null here. An empty
        // address and an absent element both parse back as empty.
        if (ClientAddress.length() > 0)
            sBld.append(preNewline + indent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        sBld.append(preNewline + indent + "<LimitToUser>" + (LimitToUser ? "yes" : "no") + "</LimitToUser>");
        sBld.append(preNewline + indent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");

        if (includeHeader)
            sBld.append(preNewline + preIndent + "</" + this.getClass().getSimpleName() + ">");
        
        rv = sBld.toString();
        return rv;
    }
    
    /**
     * Builds a query string beginning with "?" that carries the URL-encoded session code and both
     * switches, but not ClientAddress. Defaults with session code x give
     * ?sessionCode=x&limitToUser=yes&returnJSON=no, assuming x needs no encoding.
     * ParseQueryParameters matches these keys case-insensitively.
     */
    public String ToParameterString()
    {
        String rv = "";
        
        StringBuilder sBld = new StringBuilder();

        sBld.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
        sBld.append("&limitToUser=" + (LimitToUser ? "yes" : "no"));
        sBld.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
        
        rv =  sBld.toString();
        
        return rv;
    }

 
// ###############################################################################################
// ##################################### Public Variables ########################################
// ###############################################################################################
    public String SessionCode = "";
    public String ClientAddress = "";
    public Boolean LimitToUser = true;
    public Boolean ReturnJSON = false;
    
// ###############################################################################################
// ###################################### Public Functions #######################################
// ###############################################################################################
    public static Boolean WriteToFile(String filename, PSAServerMapRequest src)
    {
        return WriteToFile(filename, src, null);
    }    
    /**
     * Returns false when src is null or when opening or writing throws. PrintWriter creates or
     * truncates the file, which then receives the pretty-printed XML with its wrapper plus a
     * trailing newline. The logger is optional and is used only on failure.
     */
    public static Boolean WriteToFile(String filename, PSAServerMapRequest src, Logger log)
    {
        Boolean rv = false;
        
        if (src != null)
        {
            String data = src.ToXMLString();

            // Success is assumed once there is data to write, and it is reset to false only in the
            // catch block.
            rv = true;
            PrintWriter writer = null;

            try
            {
                writer = new PrintWriter(filename);
                writer.println(data);
            }
            catch (Exception e)
            {
                String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");

                if (log != null)
                    log.Print("ERROR in " + PSAServerMapRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
                rv = false;
            }
            finally
            {
                // Closing in finally releases the file handle even when writing fails. Close
                // errors are ignored because the result is already decided.
                if (writer != null)
                    try{writer.close();}catch(Exception ie){}
            }
        }

        return rv;
    }

    public static PSAServerMapRequest ReadFromFile(String filename) 
    {
        return ReadFromFile(filename, (Logger)null);
    }
    /**
     * Returns null when the file cannot be read or parsed, or when it holds no element named after
     * this class. The first such element anywhere in the document is used.
     */
    public static PSAServerMapRequest ReadFromFile(String filename, Logger log)
    {
        PSAServerMapRequest rv = null;

        try
        {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // keep DOCTYPEs and external entities out of the parse
            try
            {
                // Rejecting DOCTYPE declarations outright is tried first. Parsers that lack that
                // feature fall back to turning off external general and parameter entities, and if
                // those settings are unsupported too, parsing continues without them.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception fe)
            {
                try
                {
                    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception ie) {}
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);

            // getElementsByTagName searches the whole document in document order, so the request
            // element may be the root or nested deeper.
            NodeList nList = xDoc.getElementsByTagName(PSAServerMapRequest.class.getSimpleName());
            rv = ParseXML(nList != null && nList.getLength() != 0 ? (Element) nList.item(0) : null);
        }
        catch (Exception e)
        {
            String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");

            if (log != null)
                log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
            rv = null;
        }

        return rv;
    }
            
// ###############################################################################################
// ########################## Public Static Loose Parsers () #####################################
// ###############################################################################################
    public static PSAServerMapRequest ParseQueryParameters(HashMap<String, String> src)
    {
        // Keys are matched case-insensitively, so sessionCode, SESSIONCODE and sessioncode all set
        // SessionCode. Other keys, including any client address, are ignored. src must be
        // non-null. If two keys differ only in case, whichever the HashMap iterates last wins.
        PSAServerMapRequest rv = new PSAServerMapRequest();
        
        Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
        bVal.Obj2 = false;
        
        String mVal;
        
        for (String key : src.keySet()) 
        {
            mVal = src.get(key);
            switch (key.toLowerCase())
            {
                case "sessioncode" :
                    // The session code is taken exactly as given, without the trimming that
                    // ParseXML applies.
                    rv.SessionCode = mVal;
                    break;
                case "limittouser" :
                    // A switch value the validator rejects leaves the default in place, so
                    // returnJSON=maybe keeps ReturnJSON false.
                    bVal = Validation.ValidateBooleanString(mVal);
                    if (bVal.Obj1)
                        rv.LimitToUser = bVal.Obj2;
                    break;
                case "returnjson" :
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
    
    /**
     * Mirrors the query parser but reads child elements: only the first match counts, text is
     * trimmed, booleans are validated, and missing children leave defaults. A null element yields
     * null rather than a default request.
     */
    public static PSAServerMapRequest ParseXML(Element src)
    {
        PSAServerMapRequest rv;
        
        if (src == null)
            rv = null;
        else
        {
            Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
        
            rv = new PSAServerMapRequest();

            Element[] sNodeList;
            Element mNode;
            
            // SessionCode and ClientAddress are taken without validation, so any trimmed text,
            // even empty, replaces the default.
            sNodeList = StringOperations.SelectNodes(src, "SessionCode");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
                rv.SessionCode = mNode.getTextContent().trim();
            
            sNodeList = StringOperations.SelectNodes(src, "ClientAddress");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
                rv.ClientAddress = mNode.getTextContent().trim();
            
            sNodeList = StringOperations.SelectNodes(src, "LimitToUser");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
                if (bVal.Obj1)
                    rv.LimitToUser = bVal.Obj2;
            }
            
            sNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
                if (bVal.Obj1)
                    rv.ReturnJSON = bVal.Obj2;
            }
        }
        
        return rv;
    }
            
}
