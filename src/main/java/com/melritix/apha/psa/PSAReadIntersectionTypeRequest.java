/*
 * Holds a request made up of a session code, a client address and a collection of region targets,
 * and converts it to JSON and XML and back. The targets are kept in a collection keyed by region.
 * XML output walks those keys in sorted order, and XML input fills the collection by putting each
 * parsed target under its Region. The file and string readers parse a document, find the first
 * element named after the class and pass it to ParseXML, returning null on failure. WriteToFile
 * writes the output of ToXMLString().
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAReadIntersectionTypeRequest {
    /**
     * These defaults are public, static and not final, so any code can change them for every later
     * user of the class.
     */
    public static int DefaultBasePort = 6317;
    public static String DefaultServiceName = "ReadIntersectionType";
    
    public String SessionCode;
    public String ClientAddress;
    public PSARegionTargetsCollection RegionTargets;

    public PSAReadIntersectionTypeRequest() {
        SessionCode = "";
        ClientAddress = "";
        RegionTargets = new PSARegionTargetsCollection();
    }
    /**
     * Runs the default constructor first so RegionTargets exists before CopyFrom fills it.
     */
    public PSAReadIntersectionTypeRequest(PSAReadIntersectionTypeRequest src) { this(); CopyFrom(src); }

    public void CopyFrom(PSAReadIntersectionTypeRequest src) {
        // Clearing first means a null source leaves empty strings and an empty target collection.
        Clear();
        if ( src == null )
            return;
        SessionCode = src.SessionCode;
        ClientAddress = src.ClientAddress;
        RegionTargets.CopyFrom(src.RegionTargets);
    }

    public void Clear() { Clear(true); }
    /**
     * The complete flag has no effect here: SessionCode and ClientAddress become empty and
     * RegionTargets is cleared either way.
     */
    public void Clear(Boolean complete) {
        SessionCode = "";
        ClientAddress = "";
        RegionTargets.Clear();
    }

    /**
     * Both strings are always written, even when empty, unlike the XML form, which omits an empty
     * ClientAddress. For example, a fresh request gives
     * {"SessionCode":"","ClientAddress":"","RegionTargets":...}.
     */
    public String ToJSONString() {
        String s = "\"SessionCode\":\""+StringEscapeUtils.escapeJson(SessionCode)+"\"";
        s += ",\"ClientAddress\":\""+StringEscapeUtils.escapeJson(ClientAddress)+"\"";
        s += ",\"RegionTargets\":"+RegionTargets.ToJSONString();
        return "{"+s+"}";
    }

    public String ToXMLString() { return ToXMLString(true, ""); }
    public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
    public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
    /**
     * Unlike the response class, no XML declaration is written, only the root element, and only
     * when includeHeader is true.
     */
    public String ToXMLString(Boolean includeHeader, String prefix) {
        String indent = prefix+StringOperations.SkinnyIndentation;
        String itemIndent = indent+StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        if ( includeHeader )
            sb.append(prefix + "<"+getClass().getSimpleName()+">");
        sb.append("\n" + indent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        // An empty ClientAddress is left out; ParseXML then keeps its default empty value, so
        // reading the output back gives the same result.
        if ( ClientAddress.length() > 0 )
            sb.append("\n" + indent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        sb.append("\n" + indent + "<RegionTargets>");
        // The keys are copied and sorted in String natural order so the output does not depend on
        // the collection's iteration order. For example, regions B and A are written A first, then
        // B.
        ArrayList<String> sList = new ArrayList<String>(RegionTargets.Items.keySet());
        Collections.sort(sList);
        for (String name : sList)
            sb.append("\n"+itemIndent + RegionTargets.Items.get(name).ToXMLString(true, includeHeader, indent));
        sb.append("\n" + indent + "</RegionTargets>");

        if ( includeHeader )
            sb.append("\n" + prefix + "</"+getClass().getSimpleName()+">");
        return sb.toString();
    }

    public static Boolean WriteToFile(String filename, PSAReadIntersectionTypeRequest src) { return WriteToFile(filename, src, null); }
    /**
     * Writes ToXMLString() with its root element to the file, creating or truncating it. It
     * returns false for a null source or a file that cannot be opened.
     */
    public static Boolean WriteToFile(String filename, PSAReadIntersectionTypeRequest src, Logger log) {
        Boolean result = true;
        if ( src == null ) return false;
        String data = src.ToXMLString();

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(filename);
            writer.println(data);
            // The finally block still closes and flushes the writer after this return.
            return true;
        } catch (Exception err) {
            String eMsg = (err != null && err.getMessage() != null) ? err.getMessage() : "null";
            if ( log != null )
                log.Print("ERROR in "+PSAReadIntersectionTypeRequest.class.getSimpleName()+"::WriteToFile("+filename+") -- "+eMsg);
            result = false;
        } finally {
            if ( writer != null ) try { writer.close(); } catch (Exception errC) {}
        }
        return result;
    }

    public static PSAReadIntersectionTypeRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
    /**
     * Returns null on any parse or I/O failure, logging it when a logger is given. It also returns
     * null, without logging, when the root element is absent.
     */
    public static PSAReadIntersectionTypeRequest ReadFromFile(String filename, Logger log) {
        try {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSAReadIntersectionTypeRequest.class.getSimpleName());
            Element rootNode = ( rootNodeList != null && rootNodeList.getLength() != 0 ) ? (Element) rootNodeList.item(0) : null;
            // ParseXML returns null for a null root, which is how a missing root element becomes a
            // null result here.
            PSAReadIntersectionTypeRequest rv = ParseXML(rootNode);
            return rv;
        } catch (Exception err) {
            String eMsg = ( err != null && err.getMessage() != null ) ? err.getMessage() : "null";
            if ( log != null )
                log.Print("ERROR loading input file: '"+filename+"' -- "+eMsg);
        }
        return null;
    }

    public static PSAReadIntersectionTypeRequest ParseXMLString(String src) { return ParseXMLString(src, null); }
    /**
     * Returns null on any failure and logs it only when a logger is given. A null src also ends
     * here, because getBytes throws inside the try.
     */
    public static PSAReadIntersectionTypeRequest ParseXMLString(String src, Logger log) {
        try {
            // The bytes are the text encoded as UTF-8.
            ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(stream);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSAReadIntersectionTypeRequest.class.getSimpleName());
            Element rootNode = ( rootNodeList != null && rootNodeList.getLength() != 0 ) ? (Element) rootNodeList.item(0) : null;
            // The explicit throw sends a missing root element through the same catch and logging
            // path as parse errors.
            if ( rootNode == null ) throw new Exception("rootnode '"+PSAReadIntersectionTypeRequest.class.getSimpleName()+"' could not be found");
            PSAReadIntersectionTypeRequest rv = ParseXML(rootNode);
            return rv;
        } catch (Exception err) {
            String eMsg = ( err != null && err.getMessage() != null ) ? err.getMessage() : "null";
            if ( log != null )
                log.Print("ERROR in "+PSAReadIntersectionTypeRequest.class.getSimpleName()+"::ParseXMLString() -- "+eMsg);
        }
        return null;
    }

    /**
     * Returns null only for a null element; missing children leave their fields at the defaults.
     */
    public static PSAReadIntersectionTypeRequest ParseXML(Element src) {
        if ( src == null ) return null;
        PSAReadIntersectionTypeRequest rv = new PSAReadIntersectionTypeRequest();

        Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
        Element sessionCodeNode = ( sessionCodeNodeList != null && sessionCodeNodeList.length != 0 ) ? sessionCodeNodeList[0] : null;
        // The text is trimmed, so whitespace around the value is removed.
        if ( sessionCodeNode != null )
            rv.SessionCode = sessionCodeNode.getTextContent().trim();

        Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
        Element clientAddressNode = ( clientAddressNodeList != null && clientAddressNodeList.length != 0 ) ? clientAddressNodeList[0] : null;
        if ( clientAddressNode != null )
            rv.ClientAddress = clientAddressNode.getTextContent().trim();

        Element[] filterNodeList = StringOperations.SelectNodes(src, "RegionTargets");
        Element filterNode = ( filterNodeList != null && filterNodeList.length != 0 ) ? filterNodeList[0] : null;

        // Only PSARegionTargets elements under the first RegionTargets element are read, and
        // targets whose parse returns null are skipped.
        if ( filterNode != null ) {
            Element[] regionTargetsNodes = StringOperations.SelectNodes(filterNode, "PSARegionTargets");
            if ( regionTargetsNodes != null ) {
                for (Element regionTargetsNode : regionTargetsNodes) {
                    PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNode);
                    if (nRegion == null) continue;
                    // Targets are stored under their Region, so when two entries share a Region
                    // only the later one is kept.
                    rv.RegionTargets.Items.put(nRegion.Region, nRegion);
                }
            }
        }

        return rv;
    }
}
