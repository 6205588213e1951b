/*
 * Holds a reduced view of a user account: username, email address and access type. It can be
 * filled from a full PSAUserAccount, taking the name and email from its Credentials, or copied
 * from another instance. It converts to JSON and XML text and parses back from the XML element
 * form. Defaults are empty strings and the Unknown access type, which Clear restores before every
 * copy.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.StringOperations;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSASimpleUser
{
    public String                   Username;
    public String                   EmailAddress;
    public PSAUserAccount.PSAAccessTypes    AccessType;

    public PSASimpleUser()
    {
        Username = "";
        EmailAddress = "";
        AccessType = PSAUserAccount.PSAAccessTypes.Unknown;
    }

    public PSASimpleUser(PSASimpleUser src)
        { CopyFrom(src); }

    public PSASimpleUser(PSAUserAccount src)
        { CopyFrom(src); }

    public void CopyFrom(PSAUserAccount src)
    {
        // Clear runs first so a null account leaves the defaults. Otherwise the name and email
        // come from the account's Credentials object and the access type from the account itself.
        Clear();
        if (src != null)
        {
            Username = src.Credentials.Username;
            EmailAddress = src.Credentials.EmailAddress;
            AccessType = src.AccessType;
        }
    }

    public void CopyFrom(PSASimpleUser src)
    {
        // Same reset-then-copy order as the account overload, so a null source leaves the
        // defaults.
        Clear();
        if (src != null)
        {
            Username = src.Username;
            EmailAddress = src.EmailAddress;
            AccessType = src.AccessType;
        }
    }

    public void Clear()
        { Clear(true); }

    public void Clear(Boolean complete)
    {
        // Restores the constructor defaults and is called by both CopyFrom overloads before they
        // copy.
        Username = "";
        EmailAddress = "";
        AccessType = PSAUserAccount.PSAAccessTypes.Unknown;
    }

    public String ToJSONString()
    {
        String  rv;
        String  sUsername;
        String  sEmailAddress;
        String  sAccessType;

        sUsername = "\"Username\":\"" + StringEscapeUtils.escapeJson(Username) + "\"";
        sEmailAddress = ",\"EmailAddress\":\"" + StringEscapeUtils.escapeJson(EmailAddress) + "\"";
        // The access type is written by its enum constant name, the same text ToXMLString emits
        // and ParseXML hands to PSAUserAccount.ParseAccessTypes.
        sAccessType = ",\"AccessType\":\"" + AccessType.name() + "\"";

        rv = "{" + sUsername + sEmailAddress + sAccessType + "}";
        return rv;
    }

    public String ToXMLString()
        { return ToXMLString(true, true, ""); }
    public String ToXMLString(Boolean prettyPrint)
        { return ToXMLString(prettyPrint, true, ""); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
        { return ToXMLString(prettyPrint, includeHeader, ""); }
    public String ToXMLString(Boolean prettyPrint, String prefix)
        { return ToXMLString(prettyPrint, true, prefix); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
        StringBuilder   sbRV;
        String          pf;
        String          pfx;
        String          nl;

        // Turning off pretty printing drops the prefix, indentation and newlines. includeHeader
        // controls only the wrapping element, which is named after the runtime class, so a
        // subclass instance gets its own class name as the tag.
        pf = (prettyPrint ? prefix : "");
        pfx = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
        nl = (prettyPrint ? "\n" : "");

        sbRV = new StringBuilder();
        if (includeHeader)
            { sbRV.append(pf + "<" + this.getClass().getSimpleName() + ">"); }
        sbRV.append(nl + pfx + "<Username>" + StringEscapeUtils.escapeXml10(Username) + "</Username>");
        sbRV.append(nl + pfx + "<EmailAddress>" + StringEscapeUtils.escapeXml10(EmailAddress) + "</EmailAddress>");
        sbRV.append(nl + pfx + "<AccessType>" + AccessType.name() + "</AccessType>");
        if (includeHeader)
            { sbRV.append(nl + pf + "</" + this.getClass().getSimpleName() + ">"); }
        return sbRV.toString();
    }

    public static PSASimpleUser ParseXML(Element src)
    {
        PSASimpleUser  rv;
        Element         usernameNode;
        Element         emailAddressNode;
        Element         accessTypeNode;

        // A null element yields null. Otherwise each field is read from its first matching child,
        // trimmed, and left at its default when that child is missing.
        if (src == null)
            { rv = null; }
        else
        {
            rv = new PSASimpleUser();
            usernameNode = null;
            emailAddressNode = null;
            accessTypeNode = null;

            Element[] usernameNodeList = StringOperations.SelectNodes(src, "Username");
            if (usernameNodeList != null && usernameNodeList.length != 0)
                { usernameNode = usernameNodeList[0]; }
            if (usernameNode != null)
                { rv.Username = usernameNode.getTextContent().trim(); }

            Element[] emailAddressNodeList = StringOperations.SelectNodes(src, "EmailAddress");
            if (emailAddressNodeList != null && emailAddressNodeList.length != 0)
                { emailAddressNode = emailAddressNodeList[0]; }
            if (emailAddressNode != null)
                { rv.EmailAddress = emailAddressNode.getTextContent().trim(); }

            Element[] accessTypeNodeList = StringOperations.SelectNodes(src, "AccessType");
            if (accessTypeNodeList != null && accessTypeNodeList.length != 0)
                { accessTypeNode = accessTypeNodeList[0]; }
            // The trimmed text is converted by PSAUserAccount.ParseAccessTypes, so the accepted
            // spellings are whatever that method allows.
            if (accessTypeNode != null)
                { rv.AccessType = PSAUserAccount.ParseAccessTypes(accessTypeNode.getTextContent().trim()); }
        }

        return rv;
    }
}
