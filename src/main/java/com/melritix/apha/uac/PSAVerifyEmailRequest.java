/*
 * Carries a verification code, an optional client address and a flag choosing a JSON reply, for an
 * email verification call. A request can be built from XML or from query parameters, and written
 * out as JSON, XML or a query string. Each form carries a different set of fields: the query
 * string omits ClientAddress, and parsing query parameters never sets it. Copying goes through
 * CopyFrom, which clears and then copies all three fields.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

//
//    Synopsis
//    --------
//
//    Requests that a new user account be verified at the account service
//
//    Definition
//    ----------
//
//    Defines a request that a new user account is verified
//

public class PSAVerifyEmailRequest
{

    //----------------------------------------------------------------------------
    //
    //    Public Data Members
    //
    //----------------------------------------------------------------------------

    public static String DefaultServiceName = "VerifyEmail";
    /**
     * Static and non-final, so one value is shared by every instance and can be reassigned at
     * runtime.
     */
    public String VerificationCode;
    public String ClientAddress;
    /**
     * Defaults to false in every constructor and after Clear.
     */
    public Boolean ReturnJSON;

    //----------------------------------------------------------------------------
    //
    //    Constructors
    //
    //----------------------------------------------------------------------------

    public PSAVerifyEmailRequest()
    {

        //setup data members
        VerificationCode = "";
        ClientAddress = "";
        ReturnJSON = false;

    }

    public PSAVerifyEmailRequest(PSAVerifyEmailRequest src)
    {

        //setup data members
        VerificationCode = "";
        ClientAddress = "";
        ReturnJSON = false;

        //call common methods
        CopyFrom(src);

    }

    //----------------------------------------------------------------------------
    //
    //    Public Methods
    //
    //----------------------------------------------------------------------------

    public void CopyFrom(PSAVerifyEmailRequest src)
    {

        //clear current data
        Clear();

        //handle paramter
        if (src != null)
        {
            VerificationCode = src.VerificationCode;
            ClientAddress = src.ClientAddress;
            ReturnJSON = src.ReturnJSON;
        }

    }

    public void Clear()
    {
    	Clear(true);
    }
    
    public void Clear(Boolean complete)
    {
        //reset values
        VerificationCode = "";
        ClientAddress = "";
        ReturnJSON = false;
    }

    /**
     * ReturnJSON is written as the string "yes" or "no", not as a JSON boolean.
     */
    public String ToJSONString()
    {

        //declare variables
        StringBuilder sb;

        //init variables
        sb = new StringBuilder();
        sb.append("{");
        sb.append("\"VerificationCode\":\"" + VerificationCode + "\"");
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
        sb.append(",\"ReturnJSON\":\"" + (ReturnJSON == true ? "yes" : "no") + "\"");
        sb.append("}");

        //return function value
        return sb.toString();

    }

    public String ToXMLString()
    {
    	return ToXMLString(true,true,"");
    }
    
    public String ToXMLString(Boolean prettyPrint)
    {
    	return ToXMLString(prettyPrint,true,"");
    }

    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
    {
    	return ToXMLString(prettyPrint,includeHeader,"");
    }

    public String ToXMLString(Boolean prettyPrint, String prefix)
    {
    	return ToXMLString(prettyPrint,true,prefix);
    }
    
    /**
     * ClientAddress is written only when it is non-empty, and ParseXML leaves it as "" when the
     * element is absent, so the value survives a round trip either way. ReturnJSON is always
     * written as yes or no.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {

        //declare variables
        StringBuilder sb;
        String p1, p2, hr;

        //init string builder
        p1 = prettyPrint == true ? prefix : "";
        p2 = prettyPrint == true ? prefix + StringOperations.SkinnyIndentation : "";
        hr = prettyPrint == true ? "\n" : "";
        sb = new StringBuilder();

        //create xml string
        if (includeHeader)
        	sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
        sb.append(hr + p2 + "<VerificationCode>" + VerificationCode + "</VerificationCode>");
        if (ClientAddress.length() > 0)
            sb.append(hr + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        sb.append(hr + p2 + "<ReturnJSON>" + (ReturnJSON == true ? "yes" : "no") + "</ReturnJSON>");
        if (includeHeader)
            sb.append(hr + p1 + "</" + this.getClass().getSimpleName() + ">");

        return sb.toString();

    }

    /**
     * Output starts with "?" and carries only the code and the flag. For example, code X1 with
     * ReturnJSON true gives "?verificationCode=" + the encoded X1 + "&returnJSON=yes".
     */
    public String ToParameterString()
    {

        //declare variables
        StringBuilder sb;

        //init variables
        sb = new StringBuilder();

        //add in parameters
        sb.append("?verificationCode=" + HTTPSender.EncodeURLParameter(VerificationCode));
        sb.append("&returnJSON=" + (ReturnJSON == true ? "yes" : "no"));

        //return function value
        return sb.toString();

    }

    /**
     * A null element yields null. Each field uses the first matching element with its text
     * trimmed.
     */
    public static PSAVerifyEmailRequest ParseXML(Element src)
    {

        //declare variables
        Pair<Boolean, Boolean> bVal;
        Element clientAddressNode;
        Element[] clientAddressNodeList;
        Element returnJSONNode;
        Element[] returnJSONNodeList;
        Element verificationCodeNode;
        Element[] verificationCodeNodeList;
        PSAVerifyEmailRequest rv;

        //init variables
        bVal = new Pair<Boolean, Boolean>();
        bVal.Obj2 = false; //default value if not specified
        rv = null;

        //parse incoming node
        if (src != null)
        {
            rv = new PSAVerifyEmailRequest();

            //get verification code
            verificationCodeNodeList = StringOperations.SelectNodes(src, "VerificationCode");
            verificationCodeNode = verificationCodeNodeList != null && verificationCodeNodeList.length != 0 ? verificationCodeNodeList[0] : null;
            if (verificationCodeNode != null)
                rv.VerificationCode = verificationCodeNode.getTextContent().trim();

            //get client address
            clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
            clientAddressNode = clientAddressNodeList != null && clientAddressNodeList.length != 0 ? clientAddressNodeList[0] : null;
            if (clientAddressNode != null)
                rv.ClientAddress = clientAddressNode.getTextContent().trim();

            //get return json flag
            returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
            returnJSONNode = returnJSONNodeList != null && returnJSONNodeList.length != 0 ? returnJSONNodeList[0] : null;
            if (returnJSONNode != null)
            {
                bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
                // The flag is taken only when Obj1 of the validation result is true; otherwise
                // ReturnJSON keeps its default of false.
                if (bVal.Obj1 == true)
                    rv.ReturnJSON = bVal.Obj2;
            }

        }

        //return function value
        return rv;

    }

    /**
     * Unlike ParseXML, this always returns a new object. Keys are matched case-insensitively, and
     * only verificationcode and returnjson are read. If two keys differ only in case, the one the
     * HashMap yields last wins, and that order is not defined.
     */
    public static PSAVerifyEmailRequest ParseQueryParameters(HashMap<String, String> src)
    {

        //declare variables
        Pair<Boolean, Boolean> bVal;
        PSAVerifyEmailRequest rv;
        String key, cVal;
        Iterator iterator;

        //init variables
        bVal = new Pair<Boolean, Boolean>();
        bVal.Obj2 = false; //default value if not specified
        rv = new PSAVerifyEmailRequest();

        //parse incoming parameters
        iterator = src.keySet().iterator();
        while (iterator.hasNext())
        {
            key = (String)iterator.next();
            cVal = src.get(key);
            switch (key.toLowerCase())
            {
                case "verificationcode":
                    // The value is stored as given, without the trimming ParseXML applies.
                    rv.VerificationCode = cVal;
                    break;
                case "returnjson":
                    bVal = Validation.ValidateBooleanString(cVal);
                    // An unrecognised boolean string leaves ReturnJSON at false.
                    if (bVal.Obj1 == true)
                        rv.ReturnJSON = bVal.Obj2;
                    break;
            }
        }

        //return function value
        return rv;

    }

}
