/*
 * Holds the parameters of a request for confidence table data and converts them to and from
 * several text forms: region, session code, client address, an SCNr, a target date, a table type
 * and a JSON flag. ToXMLString builds the XML that WriteToFile saves. ReadFromFile parses a file,
 * finds the first element named after the class and hands it to ParseXML, so the element names
 * written and read must stay in step. ToJSONString and ToParameterString give one-way JSON and URL
 * query forms.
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

/**
 * Plain data holder with public, mutable fields. Values are checked only when parsed from XML,
 * never on assignment.
 */
public class GetConfidenceDBDataRequest {

    // region local enums

    public enum confidenceTableTypes {
        intermediate, blendedphases, blendeddays, other, count, unknown
    }

    // endregion local enums

    // STATIC FIELDS
    public static String DefaultServiceName = "GetConfidenceDBDataRequest";
    /**
     * These statics are public and non-final, so a change made anywhere is seen by every caller in
     * the process.
     */
    public static Versioning CurrentVersion = new Versioning("1.0.4");
    public static int DefaultBasePort = 5942;
    public static int DefaultStatusLimit = 500;


    //  FIELDS
    public String TableType = "intermediate";
    /**
     * String fields start empty rather than null. ToXMLString calls ClientAddress.length(), so
     * assigning null to ClientAddress makes it throw NullPointerException.
     */
    public String Region = "";
    public String SessionCode = "";
    public String ClientAddress = "";

    /**
     * SCNr stays 0 and TargetDate stays 0L until set. ParseXML keeps these defaults when the
     * element is missing or fails validation.
     */
    public int SCNr = 0;
    public long TargetDate = 0L;

    /**
     * This is a boxed Boolean that the serializers unbox in a ternary, so a null value throws
     * NullPointerException there.
     */
    public Boolean ReturnJSON = false;


    // CONSTRUCTORS
    // -- default constructor
    public GetConfidenceDBDataRequest() {
        // nothing to construct
    }

    // -- copy constructor
    public GetConfidenceDBDataRequest(GetConfidenceDBDataRequest src) {
        CopyFrom(src);
    }

    // METHODS
    // -- make a deep copy (do not reference same objects)
    public void CopyFrom(GetConfidenceDBDataRequest src) {
        // Clearing before copying means a null src leaves this object cleared rather than
        // untouched.
        Clear();
        if (src != null) {
            // Every copied field is a String, a primitive or a Boolean, none of which can change
            // in place, so assigning references yields an independent copy.
            this.Region = src.Region;
            this.SessionCode = src.SessionCode;
            this.ClientAddress = src.ClientAddress;
            this.SCNr = src.SCNr;
            this.TargetDate = src.TargetDate;
            this.ReturnJSON = src.ReturnJSON;
            this.TableType = src.TableType;
        }
    }

    // -- clear all fields
    public void Clear() {
        Clear(true);
    }

    // @param complete : should all fields be cleared (true) or just the specific fields for this sub-class (false)
    public void Clear(Boolean complete) {
        // This resets all the same fields whichever value complete has. TableType becomes "" here,
        // while a newly constructed object starts with "intermediate".
        this.Region = "";
        this.SessionCode = "";
        this.ClientAddress = "";

        this.SCNr = 0;
        this.TargetDate = 0;
        this.ReturnJSON = false;
        this.TableType = "";
    }

    // COMPATIBILITY
    // -- convert a GetConfidenceDBDataRequest object to a JSON string
    public String ToJSONString() {
        // Keys come in a fixed order. Text fields pass through escapeJson, SCNr is written as a
        // bare number, TargetDate as the text from TimeOperations.GetTimeString, and ReturnJSON as
        // the string "yes" or "no" rather than a JSON boolean.
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"");
        sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
        sb.append(",\"SCNr\":" + this.SCNr);
        sb.append(",\"TargetDate\":\"" + TimeOperations.GetTimeString(this.TargetDate) + "\"");
        sb.append(",\"ReturnJSON\":\"" + (this.ReturnJSON ? "yes" : "no") +"\"");
        sb.append(",\"TableType\":\"" + this.TableType+ "\"");

        sb.append("}");

        return sb.toString();
    }

    // -- convert a GetConfidenceDBDataRequest object to an XML string
    public String ToXMLString() { return ToXMLString(true, false, ""); }

    public String ToXMLString(Boolean includeHeader, Boolean consolidated) {
        return ToXMLString(includeHeader, consolidated, "");
    }

    public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }

    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
        // Child elements sit one SkinnyIndentation step deeper than prefix, so an enclosing
        // serializer can pass its own indentation as prefix.
        String p2 = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();
        // Every child line starts with a newline, so with includeHeader false the result has no
        // wrapping element and begins with a newline.
        if (includeHeader) {
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        }

        sb.append("\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(this.Region) + "</Region>");
        sb.append("\n" + p2 + "<TableType>" + this.TableType + "</TableType>");
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
        // ClientAddress is written only when non-empty. ParseXML leaves it at "" when the element
        // is absent, so an empty value survives a round trip.
        if(this.ClientAddress.length() > 0) {
            sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
        }
        sb.append("\n" + p2 + "<SCNr>" + this.SCNr + "</SCNr>");
        sb.append("\n" + p2 + "<TargetDate>" + TimeOperations.GetTimeString(this.TargetDate) + "</TargetDate>");

        // consolidated omits only the ReturnJSON element, and a reader then keeps ReturnJSON at
        // false.
        if (!consolidated) {
            sb.append("\n" + p2 + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
        }

        if (includeHeader) {
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        }

        return sb.toString();
    }

    /**
     * The result begins with '?'. For example, SCNr 3 and ReturnJSON false give
     * ?sessionCode=…&region=…&scNr=3&targetDate=…&returnJSON=no&tabletype=…. Text values pass
     * through HTTPSender.EncodeURLParameter, and ClientAddress is not included.
     */
    public String ToParameterString() {
        StringBuilder sb = new StringBuilder();
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
        sb.append("&region=" + HTTPSender.EncodeURLParameter(this.Region));
        sb.append("&scNr=" + this.SCNr);
        sb.append("&targetDate=" + HTTPSender.EncodeURLParameter(TimeOperations.GetTimeString(this.TargetDate)));
        sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));
        sb.append("&tabletype=" + HTTPSender.EncodeURLParameter(this.TableType));
        return sb.toString();
    }

    // -- write XML representation of a GetConfidenceDBDataRequest object to supplied file
    public static Boolean WriteToFile(String filename, GetConfidenceDBDataRequest src) {
        return WriteToFile(filename, src, null);
    }

    /**
     * Returns false for a null src or when the PrintWriter constructor cannot open the file. That
     * constructor creates or truncates the file, and the finally block closes it whichever way the
     * try ends.
     */
    public static Boolean WriteToFile(String filename, GetConfidenceDBDataRequest src, Logger log) {
        Boolean rv = true;
        PrintWriter pw = null;
        if (src == null) {
            rv = false;
        }
        else {
            String sData = src.ToXMLString();
            try {
                pw = new PrintWriter(filename);
                pw.println(sData);
            }
            catch (Exception ex) {
                String eMsg = ((ex != null) && (ex.getMessage() != null) ? ex.getMessage() : "null");
                if (log != null) {
                    log.Print("ERROR in " + GetConfidenceDBDataRequest.class.getSimpleName() + "::WriteToFile(" +
                            filename + ") -- " + eMsg);
                }
                rv = false;
            }
            finally {
                if (pw != null) {
                    try { pw.close(); } catch (Exception ex) { }
                }
            }
        }
        return rv;
    }

    // -- create a GetConfidenceDBDataRequest object from an XML file
    public static GetConfidenceDBDataRequest ReadFromFile(String filename) {
        return ReadFromFile(filename, null);
    }

    /**
     * Any exception, from an unsupported parser feature through a missing file to malformed XML,
     * is caught, logged when log is given, and becomes a null result.
     */
    public static GetConfidenceDBDataRequest ReadFromFile(String filename, Logger log) {
        GetConfidenceDBDataRequest rv = null;
        try {
            String name = GetConfidenceDBDataRequest.class.getSimpleName();

            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);

            // getElementsByTagName searches the whole document, so the first element named after
            // this class is used whether it is the root or nested. When none exists, ParseXML
            // receives null and returns null.
            NodeList nList = xDoc.getElementsByTagName(name);
            Element xRoot = ((nList != null && nList.getLength() != 0) ? (Element)nList.item(0) : null);
            rv = ParseXML(xRoot);
        }
        catch (Exception ex) {
            String eMsg = ((ex != null) && (ex.getMessage() != null) ? ex.getMessage() : "null");
            if (log != null) {
                log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
            }
            rv = null;
        }
        return rv;
    }

    // TTS XML - getting sub-nodes ...
    public static GetConfidenceDBDataRequest ParseXML(Element src) {
        GetConfidenceDBDataRequest rv = null;
        if(src == null) {
            //nothing
        } else {
            rv = new GetConfidenceDBDataRequest();
            Pair<Boolean, Long> dt = new Pair<>();
            Pair<Boolean, Integer> iVal = new Pair<>();
            Pair<Boolean, Boolean> bVal = new Pair<>();

            Element[] nList = null;
            Element sCode = null;
            nList = StringOperations.SelectNodes(src, "SessionCode");
            sCode = (((nList != null) && (nList.length != 0)) ? nList[0] : null);

            if (sCode != null) rv.SessionCode = sCode.getTextContent().trim();

            Element[] nList2 = StringOperations.SelectNodes(src, "ClientAddress");
            Element cAddress = (((nList2 != null) && (nList2.length != 0)) ? nList2[0] : null);
            if (cAddress != null) rv.ClientAddress = cAddress.getTextContent().trim();

            nList = StringOperations.SelectNodes(src, "Region");
            Element reigon = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (reigon != null) rv.Region = reigon.getTextContent().trim();

            nList = StringOperations.SelectNodes(src, "SCNr");
            Element sCNr = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (sCNr != null) {
                    // A value is stored only when the validator's Obj1 reports success, so
                    // non-numeric text leaves SCNr at 0.
                    iVal = Validation.ValidateIntegerString(sCNr.getTextContent().trim());
                    if(iVal.Obj1) rv.SCNr = iVal.Obj2;
            }

            nList = StringOperations.SelectNodes(src, "TargetDate");
            Element targetDateStamp = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (targetDateStamp != null) {
                // The same success check applies here, so an unparseable stamp leaves TargetDate
                // at 0.
                dt = Validation.ValidateDateTimeStamp(targetDateStamp.getTextContent().trim());
                if (dt.Obj1) rv.TargetDate = dt.Obj2;
            }

            nList = StringOperations.SelectNodes(src, "ReturnJSON");
            Element returnJSON = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (returnJSON != null) {
                bVal = Validation.ValidateBooleanString(returnJSON.getTextContent().trim());
                if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
            }

            nList = StringOperations.SelectNodes(src, "TableType");
            Element tableType = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (tableType != null) {
                // TableType is copied as trimmed text and is not checked against the
                // confidenceTableTypes constants.
                rv.TableType = tableType.getTextContent().trim();
            }
        }
        return rv;
    }


}
