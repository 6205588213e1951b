package com.melritix.apha.maintenance;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Data object class to request list of master stations in a given region from the SC database.
 */
public class GetRegionSCDBDataRequest {

    /**
     * default service name to use with this class
     */
    public static String DefaultServiceName = "GetRegionSCDBDataRequest";

    /**
     * current version of this class
     */
    public static Versioning CurrentVersion = new Versioning("1.0.0");

    /**
     * region to retrive status information for
     */
    public String Region = "";

    /**
     * session code provided by authentication server
     */
    public String SessionCode = "";

    /**
     * client address making the request
     */
    public String ClientAddress = "";

    /**
     * indicates whether data should be returned in JSON format
     */
    public Boolean ReturnJSON = false;

    /**
     * default constructor
     */
    public GetRegionSCDBDataRequest() {
    }

    /**
     * copy contructor
     * @param src object to copy data from
     */
    public GetRegionSCDBDataRequest(GetRegionSCDBDataRequest src) {
        this.CopyFrom(src);
    }

    /**
     * copies the given object into this object
     * @param src
     */
    public void CopyFrom(GetRegionSCDBDataRequest src) {
        // Clearing first means a null source leaves this object reset to empty values rather than
        // keeping what it held before.
        this.Clear();
        if (src != null) {
            this.Region = src.Region;
            this.SessionCode = src.SessionCode;
            this.ClientAddress = src.ClientAddress;
            this.ReturnJSON = src.ReturnJSON;
        }
    }

    /**
     * resets the data contained in this object to empty values
     */
    public void Clear() {
        // Both overloads reset all four fields to the same empty values.
        this.Clear(true);
    }

    /**
     * resets the data contained in this object to empty values
     * @param complete if true, completely clears the data, otherwise just resets the data in case it is being reused
     */
    public void Clear(Boolean complete) {
        this.Region = "";
        this.SessionCode = "";
        this.ClientAddress = "";
        this.ReturnJSON = false;
    }

    /**
     * converts the data contained within this object to a JSON format string
     * @return string with the data in this object in JSON format
     */
    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"");
        sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
        // ReturnJSON is written as the quoted string yes or no, not a JSON boolean, matching the
        // XML and parameter forms.
        sb.append(",\"ReturnJSON\":\"" + (this.ReturnJSON ? "yes" : "no") + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * converts the data contained within this object to an XML format string
     * @return string with the data in this object in XML format
     */
    public String ToXMLString() {
        return ToXMLString(true, false, "");
    }

    /**
     * converts the data contained within this object to an XML format string
     * @param includeHeader indicates whether or not to include an XML header indicating the object name
     * @param consolidated if true, the ReturnJSON element is left out
     * @return string with the data in this object in XML format
     */
    public String ToXMLString(Boolean includeHeader, Boolean consolidated) {
        return ToXMLString(includeHeader, consolidated, "");
    }

    /**
     * converts the data contained within this object to an XML format string
     * @param prefix string to put in front of each header to indent the content
     * @return string with the data in this object in XML format
     */
    public String ToXMLString(String prefix) {
        return ToXMLString(true, false, prefix);
    }

    /**
     * converts the data contained within this object to an XML format string
     * @param includeHeader indicates whether or not to include an XML header indicating the object name
     * @param consolidated if true, the ReturnJSON element is left out
     * @param prefix string to put in front of each header to indent the content
     * @return string with the data in this object in XML format
     */
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
        // Child elements sit one SkinnyIndentation deeper than the enclosing tag.
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        if (includeHeader) {
            // The tag is the runtime class's simple name; ReadFromFile finds the root by this
            // class's simple name, so renaming the class changes which files can be read back.
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        }
        // Each child starts with a newline, so without the header the output begins with a line
        // break.
        sb.append("\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(this.Region) + "</Region>");
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
        // An empty ClientAddress is left out entirely; ParseXML reads a missing element back as an
        // empty string, so the value survives a round trip.
        if (this.ClientAddress.length() > 0) {
            sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
        }
        // When consolidated, ReturnJSON is omitted and ParseXML leaves it false on reading.
        if (!consolidated) {
            sb.append("\n" + p2 + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
        }
        if (includeHeader) {
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }

    /**
     * converts the data contained within this object to an parameter string to be
     * appended onto the end of a simple get request
     * @return string with the data in this object in parameter list format
     */
    public String ToParameterString() {
        StringBuilder sb = new StringBuilder();

        // Only session code, region and the flag are sent; ClientAddress is not part of the query
        // string. Parameter names start lower case, unlike the XML tags.
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
        sb.append("&region=" + HTTPSender.EncodeURLParameter(this.Region));
        sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));

        return sb.toString();
    }

    /**
     * writes the data contained in the object to a file
     * @param filename name of the file to write the data to
     * @return indicates whether write succeeded or not
     */
    public static Boolean WriteToFile(String filename, GetRegionSCDBDataRequest src) {
        return WriteToFile(filename, src, null);
    }

    /**
     * writes the data contained in the object to a file
     * @param filename name of the file to write the data to
     * @return indicates whether write succeeded or not
     */
    public static Boolean WriteToFile(String filename, GetRegionSCDBDataRequest src, Logger log) {
        // A null source fails without logging anything.
        if (src == null) {
            return false;
        }
        String data = src.ToXMLString();

        PrintWriter w = null;
        Boolean rv = true;
        try {
            // Opening creates or truncates the file; a missing directory or denied access throws
            // here and makes the method return false.
            w = new PrintWriter(filename);
            w.println(data);
        } catch (Exception e) {
            String eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
            if (log != null) {
                log.Print("ERROR in " + GetRegionSCDBDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
            }
            rv = false;
        } finally {
            // Closing in finally releases the file even if writing throws; errors from close are
            // ignored so they cannot change the result.
            try {
                if (w != null) {
                    w.close();
                }
            } catch (Exception e) {
            }
        }
        return rv;
    }

    /**
     * reads the XML data contained a file into this object
     * @param filename name of the input file to read the contents of into this object
     * @return parsed object from the file or null if file was unable to be found or data was malformed
     */
    public static GetRegionSCDBDataRequest ReadFromFile(String filename) {
        return ReadFromFile(filename, null);
    }

    /**
     * reads the XML data contained a file into this object
     * @param filename name of the input file to read the contents of into this object
     * @param log Logger object to write log message if an error or other notification occurs
     * @return parsed object from the file or null if file was unable to be found or data was malformed
     */
    public static GetRegionSCDBDataRequest ReadFromFile(String filename, Logger log) {

        String eMsg;
        try {

            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no DOCTYPE declarations, so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document xDoc = builder.parse(xmlFile);
            // getElementsByTagName searches the whole document, so the element may be the root or
            // nested deeper; the first one in document order is used.
            NodeList rootNodeList = xDoc.getElementsByTagName(GetRegionSCDBDataRequest.class.getSimpleName());
            // A file without that element yields null from ParseXML and is returned as null
            // without a log message.
            Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element) rootNodeList.item(0);
            GetRegionSCDBDataRequest rv = ParseXML(rootNode);
            return rv;

        } catch (Exception e) {
            // A missing file, malformed XML or any DOCTYPE declaration ends up here and is logged
            // before returning null.
            eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
        }

        if (log != null) {
            log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
        }
        return null;

    }

    /**
     * parses the given XML node into an instance of this class
     * @param src XML node representing data for this class
     * @return GetRegionSCDBDataRequest object or null if data was malformed
     */
    public static GetRegionSCDBDataRequest ParseXML(Element src) {
        if (src == null) {
            return null;
        }

        GetRegionSCDBDataRequest rv = new GetRegionSCDBDataRequest();
        Pair<Boolean, Boolean> bVal = new Pair<>();
        Element reigonNode;
        Element sessionCodeNode;
        Element clientAddressNode;
        Element returnJsonNode;

        // Only the first matching element is used; a missing one leaves the field as an empty
        // string, and text is trimmed.
        Element[] reigonNodeList = StringOperations.SelectNodes(src, "Region");
        reigonNode = ((reigonNodeList == null) || (reigonNodeList.length == 0)) ? null : reigonNodeList[0];
        rv.Region = reigonNode == null ? "" : reigonNode.getTextContent().trim();

        Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
        sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
        rv.SessionCode = sessionCodeNode == null ? "" : sessionCodeNode.getTextContent().trim();

        Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
        clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? null : clientAddressNodeList[0];
        rv.ClientAddress = clientAddressNode == null ? "" : clientAddressNode.getTextContent().trim();

        Element[] returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
        returnJsonNode = ((returnJsonNodeList == null) || (returnJsonNodeList.length == 0)) ? null : returnJsonNodeList[0];
        // Without a ReturnJSON element the flag stays false.
        if (returnJsonNode != null) {
            bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
            rv.ReturnJSON = bVal.Obj2;
        }

        return rv;
    }

}
// CLASS_ENDS GetRegionSCDBDataRequest
