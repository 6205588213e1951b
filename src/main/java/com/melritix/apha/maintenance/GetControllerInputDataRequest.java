/*
 * Holds the parameters of a request for controller input data and converts them to JSON, XML and
 * URL query text: region, session code, client address, a list of SCNr integers and a JSON flag.
 * ToXMLString feeds WriteToFile. ReadFromFile parses a file, locates the first element named after
 * the class and passes it to ParseXML, so the element names written and read must match. The SCNr
 * list is written as the text of NumericSequence.GenerateSequence in every form and read back
 * through Validation.ValidateSequenceString.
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
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetControllerInputDataRequest {

    // STATIC FIELDS
    public static String DefaultServiceName = "GetControllerInputDataRequest";
    public static Versioning CurrentVersion = new Versioning("1.0.0");

    // FIELDS

    public String Region = "";
    public String SessionCode = "";
    public String ClientAddress = "";

    public Boolean ReturnJSON = false;

    /**
     * This object owns the list and never replaces it: Clear empties it in place and CopyFrom
     * refills it. Anyone holding a reference to SCNrs therefore sees those changes.
     */
    public ArrayList<Integer> SCNrs = new ArrayList<>();


    // CONSTRUCTORS
    // -- default constructor
    public GetControllerInputDataRequest() {
        // nothing to construct
    }

    // -- copy constructor
    public GetControllerInputDataRequest(GetControllerInputDataRequest src) {
        CopyFrom(src);
    }

    // METHODS
    // -- make a deep copy (do not reference same objects)
    public void CopyFrom(GetControllerInputDataRequest src) {
        // Clear runs first so the list is empty before the source entries are appended. Without
        // it, copied numbers would pile up on top of existing ones.
        Clear();
        if (src != null) {
            this.Region = src.Region;
            this.SessionCode = src.SessionCode;
            this.ClientAddress = src.ClientAddress;
            this.ReturnJSON = src.ReturnJSON;
            // addAll copies the elements into this object's own list, so later edits to src.SCNrs
            // do not show here. The Integer elements themselves are immutable.
            this.SCNrs.addAll(src.SCNrs);
        }
    }

    // -- clear all fields
    public void Clear() {
        Clear(true);
    }

    // @param complete : should all fields be cleared (true) or just the specific fields for this sub-class (false)
    public void Clear(Boolean complete) {
        this.Region = "";
        this.SessionCode = "";
        this.ClientAddress = "";
        this.ReturnJSON = false;
        // Emptying the list in place keeps the same list instance that CopyFrom and ParseXML
        // append to.
        this.SCNrs.clear();
    }

    // COMPATIBILITY
    // -- convert a GetControllerInputDataRequest object to a JSON string
    public String ToJSONString() {
        // SCNrs is written as a quoted string rather than a JSON array, using the same sequence
        // text as the XML and query forms. ReturnJSON likewise becomes "yes" or "no".
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"");
        sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
        sb.append(",\"SCNrs\":\"" + (NumericSequence.GenerateSequence(this.SCNrs, true)).toString() + "\"");
        sb.append(",\"ReturnJSON\":\"" + (this.ReturnJSON ? "yes" : "no") +"\"");

        sb.append("}");

        return sb.toString();
    }

    // -- convert a GetControllerInputDataRequest object to an XML string
    public String ToXMLString() { return ToXMLString(true, false, ""); }

    public String ToXMLString(Boolean includeHeader, Boolean consolidated) {
        return ToXMLString(includeHeader, consolidated, "");
    }

    public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }

    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
        // Child lines sit one SkinnyIndentation deeper than prefix. With includeHeader false the
        // output has no enclosing element and starts with a newline.
        String p2 = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();
        if (includeHeader) {
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        }

        sb.append("\n" + p2 + "<Region>" + StringEscapeUtils.escapeXml10(this.Region) + "</Region>");
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
        // ClientAddress appears only when non-empty. ParseXML leaves it at "" when the element is
        // absent, so an empty value survives a round trip.
        if(this.ClientAddress.length() > 0) {
            sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
        }
        sb.append("\n" + p2 + "<SCNrs>" + (NumericSequence.GenerateSequence(this.SCNrs, true)).toString() + "</SCNrs>");
        // consolidated omits only the ReturnJSON element, which a reader then leaves at false.
        if (!consolidated) {
            sb.append("\n" + p2 + "<ReturnJSON>" + (this.ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
        }

        if (includeHeader) {
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        }

        return sb.toString();
    }

    /**
     * The result begins with '?' and carries the whole encoded sequence text as one scNrs value,
     * for example ?sessionCode=…&region=…&scNrs=…&returnJSON=no. ClientAddress is not sent.
     */
    public String ToParameterString() {
        StringBuilder sb = new StringBuilder();
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(this.SessionCode));
        sb.append("&region=" + HTTPSender.EncodeURLParameter(this.Region));
        sb.append("&scNrs=" + HTTPSender.EncodeURLParameter(NumericSequence.GenerateSequence(this.SCNrs, true).toString()));
        sb.append("&returnJSON=" + (this.ReturnJSON ? "yes" : "no"));
        return sb.toString();
    }

    // -- write XML representation of a GetControllerInputDataRequest object to supplied file
    public static Boolean WriteToFile(String filename, GetControllerInputDataRequest src) {
        return WriteToFile(filename, src, null);
    }

    /**
     * Returns false for a null src or a file the PrintWriter constructor cannot open. That
     * constructor creates or truncates the file, and the finally block closes it.
     */
    public static Boolean WriteToFile(String filename, GetControllerInputDataRequest src, Logger log) {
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
                    log.Print("ERROR in " + GetControllerInputDataRequest.class.getSimpleName() + "::WriteToFile(" +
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

    // -- create a GetControllerInputDataRequest object from an XML file
    public static GetControllerInputDataRequest ReadFromFile(String filename) {
        return ReadFromFile(filename, null);
    }

    /**
     * Any exception in parser setup, file access or parsing is caught, logged when log is given,
     * and yields null. A document with no element of this class's name also yields null through
     * ParseXML.
     */
    public static GetControllerInputDataRequest ReadFromFile(String filename, Logger log) {
        GetControllerInputDataRequest rv = null;
        try {
            String name = GetControllerInputDataRequest.class.getSimpleName();

            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);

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
    public static GetControllerInputDataRequest ParseXML(Element src) {
        GetControllerInputDataRequest rv = null;
        if(src == null) {
            //nothing
        } else {
            rv = new GetControllerInputDataRequest();
            Pair<Boolean, Long> dt = new Pair<>();
            Pair<Boolean, Integer> iVal = new Pair<>();

            Element[] nList = null;
            Element regionNode = null;
            nList = StringOperations.SelectNodes(src, "Region");
            regionNode = (((nList != null) && (nList.length != 0)) ? nList[0] : null);

            if (regionNode != null) rv.Region = regionNode.getTextContent().trim();

            Element sCode = null;
            nList = StringOperations.SelectNodes(src, "SessionCode");
            sCode = (((nList != null) && (nList.length != 0)) ? nList[0] : null);

            if (sCode != null) rv.SessionCode = sCode.getTextContent().trim();

            Element[] nList2 = StringOperations.SelectNodes(src, "ClientAddress");
            Element cAddress = (((nList2 != null) && (nList2.length != 0)) ? nList2[0] : null);
            if (cAddress != null) rv.ClientAddress = cAddress.getTextContent().trim();

            nList = StringOperations.SelectNodes(src, "SCNrs");
            Element cNr = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (cNr != null) {
                // The trimmed text is parsed into a NumericSequence whose ToList entries are
                // appended. Since rv is new, SCNrs ends up holding exactly the parsed entries.
                Pair<Boolean, NumericSequence> nSeq = Validation.ValidateSequenceString(cNr.getTextContent().trim(), false, false);
                rv.SCNrs.addAll(nSeq.Obj2.ToList());
            }

            Element returnJSON = null;
            nList = StringOperations.SelectNodes(src, "ReturnJSON");
            returnJSON = (((nList != null) && (nList.length != 0)) ? nList[0] : null);
            if (returnJSON != null) {
                // The validation result's Obj2 is stored as ReturnJSON directly, so whatever the
                // validator returns for text it rejects is what ends up in the field.
                rv.ReturnJSON = Validation.ValidateBooleanString(returnJSON.getTextContent().trim()).Obj2;
            }
        }
        return rv;
    }


}
