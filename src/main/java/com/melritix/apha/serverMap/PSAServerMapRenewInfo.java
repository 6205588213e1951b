/*
 * Tracks the progress of one renew request: whether it was sent and when, whether a response came
 * back and was valid, and how many attempts were made. A fresh or cleared object holds false and
 * zero everywhere. IsActive reports whether anything has moved away from that state, which
 * separates an untouched record from one in progress. ResendTimout turns the attempt count into a
 * growing wait. The state is written as JSON or XML and read back from an XML element by ParseXML,
 * which starts from defaults and overwrites only the fields whose child elements validate.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.time.TimeSpan;

import org.w3c.dom.Element;

public class PSAServerMapRenewInfo
{
    /**
     * Name of the wrapping element that ToXMLString writes when includeHeader is true. ParseXML
     * does not check the tag of the element it is given, so any element with the right children
     * parses.
     */
    public static String DefaultXMLTag = "RenewInfo";
// ###############################################################################################
// ################################# Constructors / Specializers #################################
// ###############################################################################################
    public PSAServerMapRenewInfo()
    {
        RequestSent = false;
        ResponseReceived = false;
        ResponseValid = false;
        Attempts = 0;
        RequestTime = (long)0;
    }
    
    /**
     * CopyFrom clears first, so a null source yields the same default state as the no-argument
     * constructor.
     */
    public PSAServerMapRenewInfo(PSAServerMapRenewInfo src)
    {
        CopyFrom(src);
    }
    
    public void CopyFrom(PSAServerMapRenewInfo src)
    {
        // Clearing before the null check means CopyFrom(null) resets this object instead of
        // leaving its old values in place.
        Clear();
        if (src != null)
        {
            RequestSent = src.RequestSent;
            ResponseReceived = src.ResponseReceived;
            ResponseValid = src.ResponseValid;
            Attempts = src.Attempts;
            RequestTime = src.RequestTime;
        }
    }
    
    public void Clear() { Clear(true); }
    
    /**
     * Resets every field to the values IsActive treats as inactive, the same values the
     * no-argument constructor sets.
     */
    public void Clear(Boolean complete)
    {
        RequestSent = false;
        ResponseReceived = false;
        ResponseValid = false;
        Attempts = 0;
        RequestTime = (long)0;
    }

    public String ToJSONString()
    {
        String rv = "";
        
        // Booleans and numbers are written bare. For example, RequestSent true and Attempts 2 with
        // everything else default give
        // {"RequestSent":true,"RequestTime":0,"ResponseReceived":false,"ResponseValid":false,"Attempts":2}.
        String sMsg = "\"RequestSent\":" + RequestSent;
        String cMsg = "\"RequestTime\":" + RequestTime;
        sMsg += (cMsg.length()> 0 ? ("," + cMsg) : ("")); 
        cMsg = "\"ResponseReceived\":" + ResponseReceived;
        sMsg += (cMsg.length()> 0 ? ("," + cMsg) : ("")); 
        cMsg = "\"ResponseValid\":" + ResponseValid;
        sMsg += (cMsg.length()> 0 ? ("," + cMsg) : ("")); 
        cMsg = "\"Attempts\":" + Attempts;
        sMsg += (cMsg.length()> 0 ? ("," + cMsg) : ("")); 
        
        rv = "{" + sMsg + "}";
        return rv;
    }
    
    /**
     * Returns true as soon as any field differs from its cleared value. Only an object with every
     * flag false and both numbers zero reports inactive.
     */
    public Boolean IsActive()
    {
        return ((RequestSent ? true :
            (ResponseReceived ? true :
             (ResponseValid ? true :  
              (Attempts != 0 ? true :
               (RequestTime != 0 ? true : false))))));
    }

    /**
     * Picks a tier by Attempts: 0 to 2 get the shortest span, 3 to 4 the next, 5 to 6 the next, 7
     * through 10 the next (that bound is inclusive), and 11 or more the longest. So Attempts 10
     * still falls in the fourth tier, and 11 moves to the last.
     */
    public TimeSpan ResendTimout()
    {
        TimeSpan rv;
        
        // back off further the more attempts have been made
        if (Attempts < 3)
            rv = new TimeSpan(0, 0, 0, 5, 0);
        else if (Attempts < 5)
            rv = new TimeSpan(0, 0, 0, 10, 0);
        else if (Attempts < 7)
            rv = new TimeSpan(0, 0, 0, 30, 0);
        else if (Attempts <= 10)
            rv = new TimeSpan(0, 0, 1, 0, 0);
        else
            rv = new TimeSpan(0, 0, 5, 0, 0);
                
        return rv;
    }
    
    public String ToXMLString() { return ToXMLString(true, true, ""); }
    public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
    public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
    /**
     * With pretty printing, each child goes on its own line, indented one step past prefix.
     * Without it, prefix is ignored and the output is a single line. With includeHeader false,
     * only the five child elements are produced, for embedding in a caller's own wrapper.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
        String rv = "";
        
        String preIndent = (prettyPrint ? prefix : "");
        String indent = (prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "");
        String preNewline = (prettyPrint ? "\n" : "");
        
        StringBuilder sBld = new StringBuilder();
        if (includeHeader)
            sBld.append(preIndent + "<" + DefaultXMLTag + ">");

        sBld.append(preNewline + indent + "<RequestSent>" + RequestSent + "</RequestSent>");
        sBld.append(preNewline + indent + "<RequestTime>" + RequestTime + "</RequestTime>");
        sBld.append(preNewline + indent + "<ResponseReceived>" + ResponseReceived + "</ResponseReceived>");
        sBld.append(preNewline + indent + "<ResponseValid>" + ResponseValid + "</ResponseValid>");
        sBld.append(preNewline + indent + "<Attempts>" + Attempts + "</Attempts>");

        if (includeHeader)
            sBld.append(preIndent + "</" + DefaultXMLTag + ">");
        
        rv = sBld.toString();
        return rv;
    }
    
    /**
     * Returns null for a null element. Otherwise it returns a default object in which each field
     * is replaced only when its first matching child exists and that child's trimmed text passes
     * the matching validator, so missing or malformed children keep their defaults instead of
     * failing the parse.
     */
    public static PSAServerMapRenewInfo ParseXML(Element src)
    {
        PSAServerMapRenewInfo rv;
        
        if (src == null)
            rv = null;
        else
        {
            rv = new PSAServerMapRenewInfo();

            Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            Pair<Boolean, Long> dtVal = new Pair<Boolean, Long>();
        
            Element[] sNodeList;
            Element mNode;
            
            sNodeList = StringOperations.SelectNodes(src, "RequestSent");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
                if (bVal.Obj1)
                    rv.RequestSent = bVal.Obj2;
            }
            sNodeList = StringOperations.SelectNodes(src, "RequestTime");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                // RequestTime is read through the date-time stamp validator rather than the
                // integer one, so its text must satisfy that validator to be taken.
                dtVal = Validation.ValidateDateTimeStamp(mNode.getTextContent().trim());
                if (dtVal.Obj1)
                    rv.RequestTime = dtVal.Obj2;
            }
            sNodeList = StringOperations.SelectNodes(src, "ResponseReceived");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
                if (bVal.Obj1)
                    rv.ResponseReceived = bVal.Obj2;
            }
            sNodeList = StringOperations.SelectNodes(src, "ResponseValid");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                bVal = Validation.ValidateBooleanString(mNode.getTextContent().trim());
                if (bVal.Obj1)
                    rv.ResponseValid = bVal.Obj2;
            }
            sNodeList = StringOperations.SelectNodes(src, "Attempts");
            mNode = (sNodeList != null && sNodeList.length != 0 ? sNodeList[0] : null);
            if (mNode != null)
            {
                // An Attempts value that fails integer validation leaves the count at 0.
                iVal = Validation.ValidateIntegerString(mNode.getTextContent().trim());
                if (iVal.Obj1)
                    rv.Attempts = iVal.Obj2;
            }
        }
        
        return rv;
    }
    
// ###############################################################################################
// ##################################### Public Variables ########################################
// ###############################################################################################
    public Boolean RequestSent;
    public Boolean ResponseReceived;
    public Boolean ResponseValid;
    /**
     * Attempts drives the tier chosen by ResendTimout, and RequestTime is zero until set or
     * parsed.
     */
    public int Attempts;
    public long RequestTime;
    
}
