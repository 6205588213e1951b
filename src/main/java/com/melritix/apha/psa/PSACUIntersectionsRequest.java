/*
 * Holds a session code, a client address and a map of region intersection objects keyed by region
 * name, and moves that state between XML, JSON, files and copies. ToXMLString writes a root
 * element named after the class, with one Region element per map entry in sorted key order.
 * ParseXML reads the same layout back. ReadFromFile and ParseXMLString first find the root element
 * by the class's simple name and then hand it to ParseXML. WriteToFile and ReadFromFile pair up
 * through the default ToXMLString, which writes the root wrapper but no XML declaration.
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

public class PSACUIntersectionsRequest {
    /**
     * Both defaults are public, static and non-final, so any code can reassign them; nothing in
     * this class reads them.
     */
    public static String DefaultServiceName = "UpdateIntersections";
    public static int DefaultBasePort = 6317;

    public String SessionCode = "";
    public String ClientAddress = "";
    /**
     * ParseXML keys each entry by its Region.Name, and ToXMLString walks these keys in sorted
     * order.
     */
    public PSARegionIntersectionCollection Regions = new PSARegionIntersectionCollection();

    public PSACUIntersectionsRequest() { return; }
    public PSACUIntersectionsRequest(PSACUIntersectionsRequest src) { CopyFrom(src); }

    public void CopyFrom(PSACUIntersectionsRequest src) {
        // Clearing before copying means a null src leaves this object reset to empty strings and
        // an empty Regions map, not unchanged.
        Clear(Boolean.valueOf(true));
        if(src != null) {
            SessionCode = src.SessionCode;
            ClientAddress = src.ClientAddress;
            // Regions keeps its own collection instance; the source entries arrive through the
            // collection's CopyFrom rather than by sharing the field.
            Regions.CopyFrom(src.Regions);
        }
        return;
    }
    public void Clear() { Clear(Boolean.valueOf(true)); }
    public void Clear(Boolean complete) {
        SessionCode = "";
        ClientAddress = "";
        Regions.Clear();
        return;
    }
    public String ToJSONString() {
        String rv = "";
        String sessionJson = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        String clientJson = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
        // All three keys are always present, even when empty; Regions is added as raw JSON from
        // the collection, so it is neither quoted nor escaped here.
        String regionsJson = ",\"Regions\":" + Regions.ToJSONString();
        rv = "{" + sessionJson + clientJson + regionsJson + "}";
        return rv;
    }
    public String ToXMLString() { return ToXMLString(Boolean.valueOf(true), Boolean.valueOf(false), ""); }
    public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
    public String ToXMLString(String prefix) {
        return ToXMLString(Boolean.valueOf(true), Boolean.valueOf(false), prefix);
    }    
    /**
     * The wrapper tags use prefix, and the children use prefix plus SkinnyIndentation. With
     * includeHeader false, only the child elements are produced, each starting with a newline.
     * PSACUIntersectionsResponse uses that form to embed a request inside its own Request element.
     */
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
        String childPrefix = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        if(includeHeader == true) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
        sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        // ClientAddress is written only when non-empty, while SessionCode is always written.
        // ParseXML leaves a missing element at the default empty string, so both forms read back
        // the same.
        if(ClientAddress.length() > 0) { sb.append("\n" + childPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>"); }
        ArrayList<String> sList = new ArrayList<String>(Regions.Items.keySet());
        // Sorting the keys makes output independent of the map's iteration order, so equal content
        // always serialises to the same text.
        Collections.sort(sList); 
        for(String name : sList) {
            // Each region gets childPrefix as its own prefix, so its children nest one level
            // deeper than the Region tag.
            sb.append("\n" + childPrefix + "<Region>" + Regions.Items.get(name).ToXMLString(Boolean.valueOf(false), childPrefix) + "\n" + childPrefix + "</Region>"); 
        }
        if(includeHeader == true) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
        return sb.toString();
    }
    public static Boolean WriteToFile(String filename, PSACUIntersectionsRequest src) { return WriteToFile(filename, src, null); }
    public static Boolean WriteToFile(String filename, PSACUIntersectionsRequest src, Logger log) {
        Boolean rv = false;
        if(src == null) { return rv; }
        String data = src.ToXMLString();
        // rv is set true before the write, and only the catch turns it false, so the result
        // reports whether opening or writing threw. The PrintWriter constructor creates the file
        // or truncates an existing one.
        rv = true;
        PrintWriter writer = null; 
        try { 
            writer = new PrintWriter(filename); 
            writer.println(data); 
        } catch(Exception ex) {
            String eMsg = "null";
            if(ex != null && ex.getMessage() != null) {  eMsg = ex.getMessage(); } 
            if(log != null) { log.Print("ERROR in " + PSACUIntersectionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); } 
            rv = false; 
        } finally { 
            // Closing in finally releases the file handle even when println throws; an error from
            // close is ignored and does not change rv.
            try { if(writer != null) { writer.close(); } } catch(Exception ex) { ; } 
        } // END try/.../finally
        return rv; 
    }
    public static PSACUIntersectionsRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
    public static PSACUIntersectionsRequest ReadFromFile(String filename, Logger log) {
        PSACUIntersectionsRequest rv = null;    
        try {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to prevent external entity resolution
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);
            // getElementsByTagName searches the whole document, so the first element bearing the
            // class name is used even if it is not the document root.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACUIntersectionsRequest.class.getSimpleName());
            Element rootNode = null;
            if(rootNodeList != null && rootNodeList.getLength() != 0) { rootNode = ((Element)rootNodeList.item(0)); }
            // If no such element exists, rootNode stays null and ParseXML returns null. The caller
            // then gets null with no log entry, since only parse or I/O exceptions reach the
            // logger.
            rv = PSACUIntersectionsRequest.ParseXML(rootNode); 
        } catch (Exception ex) {
            String eStr = (ex.getMessage() == null ? "null" : ex.getMessage());
            if(log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eStr); } 
            rv = null;
        }        
        return rv;
    } // END of ReadFromFile(String, Logger)
    
    /**
     * Returns null on any failure, including a null src or a missing root element, and nothing is
     * logged. The text is encoded as UTF-8 for the parser.
     */
    public static PSACUIntersectionsRequest ParseXMLString(String src) {
        PSACUIntersectionsRequest rv = null;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to prevent external entity resolution
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(inputStream);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACUIntersectionsRequest.class.getSimpleName());
            Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0 ? (Element)rootNodeList.item(0) : null);
            if(rootNode == null) { throw new Exception("root node '" + PSACUIntersectionsRequest.class.getSimpleName() + "' could not be found"); }
            rv = PSACUIntersectionsRequest.ParseXML(rootNode);
        } catch (Exception ex) { ; }            
        return rv;
    } // END of ParseXMLString(String)
            
    public static PSACUIntersectionsRequest ParseXML(Element src) {
        PSACUIntersectionsRequest rv = null;
        if(src == null) { return rv; }
        rv = new PSACUIntersectionsRequest();
        Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
        // Only the first SessionCode match is used, and its text is trimmed, so whitespace from
        // pretty-printed XML is dropped.
        Element sessionCodeNode = (sessionCodeNodeList != null && sessionCodeNodeList.length != 0 ? sessionCodeNodeList[0] : null);
        if(sessionCodeNode != null) { rv.SessionCode = sessionCodeNode.getTextContent().trim(); }                   
        Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
        Element clientAddressNode = (clientAddressNodeList != null && clientAddressNodeList.length != 0 ? clientAddressNodeList[0] : null);
        if(clientAddressNode != null) { rv.ClientAddress = clientAddressNode.getTextContent().trim(); }        
        Element regionNode = null;
        Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
        if(regionNodeList != null) {
            for(int i = 0; i < regionNodeList.length; i++) {
                regionNode = regionNodeList[i];
                PSARegionIntersectionObject cRegion = PSARegionIntersectionObject.ParseXML(regionNode); 
                if(cRegion != null) { 
                    // Regions that fail to parse are skipped. When two Region elements carry the
                    // same name, for example two named X, the first is kept and the later one is
                    // dropped, not merged.
                    if(rv.Regions.Items.containsKey(cRegion.Region.Name) == false) { rv.Regions.Items.put(cRegion.Region.Name, cRegion); }
                }
            }
        }
        return rv;
    } // END of ParseXML(Element)    
} // END of PSACUIntersectionsRequest
