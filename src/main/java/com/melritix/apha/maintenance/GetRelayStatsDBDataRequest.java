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

/**
 * Data object class to request relay statistics of a station from the database
 */
public class GetRelayStatsDBDataRequest {

    /**
     * default service name to use with this class
     */
    public static String DefaultServiceName = "GetRelayStatsDBDataRequest";

    /**
     * current version of this class
     */
    public static Versioning CurrentVersion = new Versioning("1.0.4");

    public static int DefaultStatusLimit = 500;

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
     * SCNr of the station to get the status of
     */
    public int SCNr = 0;

    /**
     * target date for the data being requested
     */
    public long TargetDate = 0L;

    /**
     * indicates whether data should be returned in JSON format
     */
    public Boolean ReturnJSON = false;

    /**
     * default constructor
     */
    public GetRelayStatsDBDataRequest() {

    }

    /**
     * copy contructor
     * @param src object to copy data from
     */
    public GetRelayStatsDBDataRequest(GetRelayStatsDBDataRequest src) {
        this.CopyFrom(src);
    }

    /**
     * copies the given object into this object
     * @param src
     */
    public void CopyFrom(GetRelayStatsDBDataRequest src) {
        // Clearing first means a null source leaves this object reset, with SCNr and TargetDate
        // back at 0.
        this.Clear();
        if (src != null) {
            this.Region = src.Region;
            this.SessionCode = src.SessionCode;
            this.ClientAddress = src.ClientAddress;
            this.SCNr = src.SCNr;
            this.TargetDate = src.TargetDate;
            this.ReturnJSON = src.ReturnJSON;
        }
    }

    /**
     * resets the data contained in this object to empty values
     */
    public void Clear() {
        // Both overloads reset all six fields to the same empty values.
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
        this.SCNr = 0;
        this.TargetDate = 0L;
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
        // SCNr is a bare JSON number; every other value, TargetDate included, is a quoted string.
        sb.append(",\"SCNr\":" + this.SCNr + "");
        // TargetDate is written as text by GetTimeString and read back by ValidateDateTimeStamp,
        // so the two formats must agree for a round trip to keep the date.
        sb.append(",\"TargetDate\":\"" + TimeOperations.GetTimeString(this.TargetDate) + "\"");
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
        // Child elements sit one SkinnyIndentation deeper than the enclosing tag; each starts with
        // a newline, so without the header the output begins with a line break.
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        if (includeHeader) {
            // The tag is the runtime class's simple name, the same name ReadFromFile searches for.
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        }
        sb.append("\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(this.Region) + "</Region>");
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
        // An empty ClientAddress is left out; ParseXML reads a missing element back as an empty
        // string.
        if (this.ClientAddress.length() > 0) {
            sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
        }
        // SCNr and TargetDate are always written, even at their default of 0.
        sb.append("\n" + p2 + "<SCNr>" + this.SCNr + "</SCNr>");
        sb.append("\n" + p2 + "<TargetDate>" + TimeOperations.GetTimeString(this.TargetDate) + "</TargetDate>");
        // When consolidated, ReturnJSON is omitted and ParseXML leaves it false.
        if (!consolidated) {
            sb.append("\n" + p2 + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
        }
        if (includeHeader) {
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }

    /**
     * converts the data contained within this object to a parameter string to be
     * appended onto the end of a simple get request
     * @return string with the data in this object in parameter list format
     */
    public String ToParameterString() {
        StringBuilder sb = new StringBuilder();

        // ClientAddress is not sent. The text values are URL-encoded; SCNr and the yes or no flag
        // are emitted as they are.
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
        sb.append("&region=" + HTTPSender.EncodeURLParameter(this.Region));
        sb.append("&scNr=" + this.SCNr);
        // The date goes out in the same GetTimeString form used in the XML, encoded for the query
        // string.
        sb.append("&targetDate=" + HTTPSender.EncodeURLParameter(TimeOperations.GetTimeString(this.TargetDate)));
        sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));

        return sb.toString();

    }

    /**
     * writes the data contained in the object to a file
     * @param filename name of the file to write the data to
     * @return indicates whether write succeeded or not
     */
    public static Boolean WriteToFile(String filename, GetRelayStatsDBDataRequest src) {
        return WriteToFile(filename, src, null);
    }

    /**
     * writes the data contained in the object to a file
     * @param filename name of the file to write the data to
     * @return indicates whether write succeeded or not
     */
    public static Boolean WriteToFile(String filename, GetRelayStatsDBDataRequest src, Logger log) {
        // A null source fails without logging anything.
        if (src == null) {
            return false;
        }
        String data = src.ToXMLString();

        PrintWriter w = null;
        Boolean rv = true;
        try {
            // Opening creates or truncates the file; a failure to open throws here and makes the
            // method return false.
            w = new PrintWriter(filename);
            w.println(data);
        } catch (Exception e) {
            String eMsg = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
            if (log != null) {
                log.Print("ERROR in " + GetRelayStatsDBDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
            }
            rv = false;
        } finally {
            // Closing in finally releases the file even if writing throws; close errors are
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
    public static GetRelayStatsDBDataRequest ReadFromFile(String filename) {
        return ReadFromFile(filename, null);
    }

    /**
     * reads the XML data contained a file into this object
     * @param filename name of the input file to read the contents of into this object
     * @return parsed object from the file or null if file was unable to be found or data was malformed
     */
    public static GetRelayStatsDBDataRequest ReadFromFile(String filename, Logger log) {

        String eMsg;

        try {

            File xmlFile = new File(filename);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no DOCTYPE declarations, so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document xDoc = builder.parse(xmlFile);
            // Searches the whole document, so the element may be nested below the root; the first
            // in document order is used. If none exists, ParseXML returns null and nothing is
            // logged.
            NodeList rootNodeList = xDoc.getElementsByTagName(GetRelayStatsDBDataRequest.class.getSimpleName());
            Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element) rootNodeList.item(0);

            GetRelayStatsDBDataRequest rv = ParseXML(rootNode);

            return rv;

        } catch (Exception e) {
            // A missing file, malformed XML or any DOCTYPE declaration lands here and is logged
            // before null is returned.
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
     * @return GetRelayStatsDBDataRequest object or null if data was malformed
     */
    public static GetRelayStatsDBDataRequest ParseXML(Element src) {
        if (src == null) {
            return null;
        }
        GetRelayStatsDBDataRequest rv = new GetRelayStatsDBDataRequest();

        Pair<Boolean, Integer> iVal = new Pair<>();
        Pair<Boolean, Long> dt = new Pair<>();
        Pair<Boolean, Boolean> bVal = new Pair<>();
        Element reigonNode;
        Element sessionCodeNode;
        Element clientAddressNode;
        Element sCNrNode;
        Element targetDateNode;
        Element returnJsonNode;

        // Each field is looked up by its element name, so the order of elements in the file does
        // not matter; only the first of each is used and its text is trimmed.
        Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
        sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
        rv.SessionCode = sessionCodeNode == null ? "" : sessionCodeNode.getTextContent().trim();

        Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
        clientAddressNode = ((clientAddressNodeList == null) || (clientAddressNodeList.length == 0)) ? null : clientAddressNodeList[0];
        rv.ClientAddress = clientAddressNode == null ? "" : clientAddressNode.getTextContent().trim();

        Element[] reigonNodeList = StringOperations.SelectNodes(src, "Region");
        reigonNode = ((reigonNodeList == null) || (reigonNodeList.length == 0)) ? null : reigonNodeList[0];
        rv.Region = reigonNode == null ? "" : reigonNode.getTextContent().trim();

        Element[] sCNrNodeList = StringOperations.SelectNodes(src, "SCNr");
        sCNrNode = ((sCNrNodeList == null) || (sCNrNodeList.length == 0)) ? null : sCNrNodeList[0];
        // Text that fails integer validation leaves SCNr at 0 instead of rejecting the whole
        // object.
        if (sCNrNode != null) {
            iVal = Validation.ValidateIntegerString(sCNrNode.getTextContent().trim());
            if (iVal.Obj1) {
                rv.SCNr = iVal.Obj2;
            }
        }

        Element[] targetDateNodeList = StringOperations.SelectNodes(src, "TargetDate");
        targetDateNode = ((targetDateNodeList == null) || (targetDateNodeList.length == 0)) ? null : targetDateNodeList[0];
        if (targetDateNode != null) {
            // An unreadable date leaves TargetDate at 0; the object is still returned.
            dt = Validation.ValidateDateTimeStamp(targetDateNode.getTextContent().trim());
            if (dt.Obj1) {
                rv.TargetDate = dt.Obj2;
            }
        }

        Element[] returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
        returnJsonNode = ((returnJsonNodeList == null) || (returnJsonNodeList.length == 0)) ? null : returnJsonNodeList[0];
        if (returnJsonNode != null) {
            bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
            // Only a validated boolean string changes the flag; anything else keeps it false.
            if (bVal.Obj1) {
                rv.ReturnJSON = bVal.Obj2;
            }
        }

        return rv;
    }

}
// CLASS_ENDS GetRelayStatsDBDataRequest
