/*
 * Holds a web login's username, password and email address, and converts them to JSON and XML and
 * back from XML. All three fields start as "", and copying goes through CopyFrom, which clears and
 * then copies each string.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.StringOperations;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

//
//    Synopsis
//    --------
//
//    Web application credentials
//
//    Definition
//    ----------
//
//    Defines a user's credentials for logging into the web application
//

public class PSAUserCredentials
{

    //----------------------------------------------------------------------------
    //
    //    Public Members
    //
    //----------------------------------------------------------------------------

    public String EmailAddress;
    public String Password;
    public String Username;

    //----------------------------------------------------------------------------
    //
    //    Constructors
    //
    //----------------------------------------------------------------------------

    public PSAUserCredentials()
    {

        //setup data members
        EmailAddress = "";
        Password = "";
        Username = "";

    }

    /**
     * The fields are initialised before CopyFrom so that a null source still leaves three empty
     * strings.
     */
    public PSAUserCredentials(PSAUserCredentials src)
    {

        //setup data members
        EmailAddress = "";
        Password = "";
        Username = "";

        //call common methods
        CopyFrom(src);

    }

    //----------------------------------------------------------------------------
    //
    //    Public Methods
    //
    //----------------------------------------------------------------------------

    public void CopyFrom(PSAUserCredentials src)
    {

        //clear current data
        Clear();

        //process parameter
        if (src != null)
        {
            EmailAddress = src.EmailAddress;
            Password = src.Password;
            Username = src.Username;
        }

    }

    public void Clear()
    {
    	Clear(true);
    }
    
    /**
     * All three fields are reset whatever the value of complete.
     */
    public void Clear(Boolean complete)
    {
        //reset values
        EmailAddress = "";
        Password = "";
        Username = "";
    }

    /**
     * Fields are written in the order Username, Password, EmailAddress, each JSON-escaped and
     * quoted.
     */
    public String ToJSONString()
    {

        //declare variables
        String s;

        //init variables
        s = "\"Username\":\"" + StringEscapeUtils.escapeJson(Username) + "\"";
        s += ",\"Password\":\"" + StringEscapeUtils.escapeJson(Password) + "\"";
        s += ",\"EmailAddress\":\"" + StringEscapeUtils.escapeJson(EmailAddress) + "\"";

        //return function value
        return "{" + s + "}";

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
     * With prettyPrint false, prefix and line breaks are dropped and everything is on one line.
     * All three elements are always written, even when empty, and each value is XML-escaped.
     * includeHeader controls only the wrapping element named after the runtime class.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {

        //declare variables
        StringBuilder sb;
        String p1, p2, hr;

        //init variables
        p1 = prettyPrint == true ? prefix : "";
        p2 = prettyPrint == true ? prefix + StringOperations.SkinnyIndentation : "";
        hr = prettyPrint == true ? "\n" : "";
        sb = new StringBuilder();

        //create xml string
        if (includeHeader)
        	sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
        sb.append(hr + p2 + "<Username>" + StringEscapeUtils.escapeXml10(Username) + "</Username>");
        sb.append(hr + p2 + "<Password>" + StringEscapeUtils.escapeXml10(Password) + "</Password>");
        sb.append(hr + p2 + "<EmailAddress>" + StringEscapeUtils.escapeXml10(EmailAddress) + "</EmailAddress>");
        if (includeHeader)
            sb.append(hr + p1 + "</" + this.getClass().getSimpleName() + ">");

        return sb.toString();

    }

    /**
     * A null element yields null. For each field, only the first matching element is read and its
     * text is trimmed; a missing element leaves that field as "".
     */
    public static PSAUserCredentials ParseXML(Element src)
    {

        //declare variables
        PSAUserCredentials rv;
        Element[] emailAddressNodeList;
        Element[] passwordNodeList;
        Element[] usernameNodeList;
        Element emailAddressNode;
        Element passwordNode;
        Element usernameNode;

        //init variables
        rv = null;

        //process xml node
        if (src != null)
        {
            rv = new PSAUserCredentials();

            //read in username
            usernameNodeList = StringOperations.SelectNodes(src, "Username");
            usernameNode = usernameNodeList != null && usernameNodeList.length != 0 ? usernameNodeList[0] : null;
            if (usernameNode != null)
                rv.Username = usernameNode.getTextContent().trim();

            //read in password
            passwordNodeList = StringOperations.SelectNodes(src, "Password");
            passwordNode = passwordNodeList != null && passwordNodeList.length != 0 ? passwordNodeList[0] : null;
            if (passwordNode != null)
                rv.Password = passwordNode.getTextContent().trim();

            //read in email address
            emailAddressNodeList = StringOperations.SelectNodes(src, "EmailAddress");
            emailAddressNode = emailAddressNodeList != null && emailAddressNodeList.length != 0 ? emailAddressNodeList[0] : null;
            if (emailAddressNode != null)
                rv.EmailAddress = emailAddressNode.getTextContent().trim();

        }

        //return function value
        return rv;

    }

}
