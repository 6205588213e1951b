/*
 * Pairs a copy of an intersections request with two region-target maps, one for successful and one
 * for failed regions, plus an error message, and converts that state to and from JSON, XML and
 * files. ToXMLString nests the request's header-less XML inside a Request element. It then writes
 * one Successful or Failed element per map entry in sorted key order, followed by the error
 * message when non-empty. ParseXML reverses that layout, handing the Request element to
 * PSACUIntersectionsRequest.ParseXML and each Successful or Failed element to
 * PSARegionTargets.ParseCompressedXML. ReadFromFile returns null on failure, whereas
 * ParseXMLString always returns an object and reports failure through ErrorMsg.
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

public class PSACUIntersectionsResponse {
    /**
     * CopyFrom, Clear and ParseXML all fill this instance in place rather than replacing it.
     */
    public PSACUIntersectionsRequest Request = new PSACUIntersectionsRequest();
    /**
     * ParseXML keys both maps by each entry's Region value; ToXMLString emits them in sorted key
     * order.
     */
    public PSARegionTargetsCollection Successful = new PSARegionTargetsCollection();
    public PSARegionTargetsCollection Failed = new PSARegionTargetsCollection();
    /**
     * An empty value means no error; both serialisers omit the ErrorMsg field entirely in that
     * case.
     */
    public String ErrorMsg = "";

    public PSACUIntersectionsResponse() { return; }
    public PSACUIntersectionsResponse(PSACUIntersectionsResponse src) { CopyFrom(src); }

    public void CopyFrom(PSACUIntersectionsResponse src) {
        // Clearing first means a null src resets every field instead of leaving stale data.
        Clear(Boolean.valueOf(true));
        if(src != null) {
            Request.CopyFrom(src.Request); 
            Successful.CopyFrom(src.Successful);
            Failed.CopyFrom(src.Failed);
            ErrorMsg = src.ErrorMsg;
        }
        return;
    }
    public void Clear() { Clear(Boolean.valueOf(true)); }
    public void Clear(Boolean complete) {
        Request.Clear();
        Successful.Clear();
        Failed.Clear();
        ErrorMsg = "";
        return;
    }
    public String ToJSONString() {
        String rv = "";
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"Request\":" + Request.ToJSONString());
        sb.append(",\"Successful\":" + Successful.ToJSONString());
        sb.append(",\"Failed\":" + Failed.ToJSONString());
        // ErrorMsg is the only optional key; Request, Successful and Failed are always present.
        if(ErrorMsg.length() > 0) { sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\""); }
        sb.append("}");
        rv = sb.toString();
        return rv;
    }
    /**
     * The default output is pretty-printed and carries the XML declaration and the schema
     * attributes on the root element.
     */
    public String ToXMLString() { return ToXMLString(Boolean.valueOf(true), Boolean.valueOf(true), ""); }
    public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, Boolean.valueOf(true), ""); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }    
    public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, Boolean.valueOf(true), prefix); }    
    /**
     * When prettyPrint is false, linePrefix, childPrefix and newline all become empty, so this
     * object's own tags run together on one line. The Request body still comes from
     * PSACUIntersectionsRequest.ToXMLString, which inserts its own newlines and indentation
     * regardless. With prettyPrint true and prefix "", children are indented by one
     * SkinnyIndentation.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
        String linePrefix = (prettyPrint == true ? prefix : "");
        String childPrefix = (prettyPrint == true ? prefix + StringOperations.SkinnyIndentation : "");
        String newline = (prettyPrint == true ? "\n" : "");
        StringBuilder sb = new StringBuilder();
        String attStr = GetAttributeString();
        if(attStr.length() > 0) { attStr = " " + attStr; }
        // With includeHeader false, neither the declaration nor the root element is written, so
        // the result is a fragment of child elements only.
        if(includeHeader == true) {
            sb.append(linePrefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newline);
            sb.append(linePrefix + "<" + this.getClass().getSimpleName() + attStr + ">");
        }
        // Request is written without its own wrapper, so its fields sit directly inside the
        // Request element. That is the shape PSACUIntersectionsRequest.ParseXML expects when
        // ParseXML below passes it this element.
        sb.append(newline + childPrefix + "<Request>" + Request.ToXMLString(false, Boolean.valueOf(false), childPrefix) + newline + childPrefix + "</Request>");
        ArrayList<String> sList = new ArrayList<String>(Successful.Items.keySet());
        Collections.sort(sList); 
        // ToCompressedXMLString receives the element name, so each entry becomes a Successful or
        // Failed element that ParseXML later selects by that same name.
        for(String name : sList) { sb.append(newline + childPrefix + Successful.Items.get(name).ToCompressedXMLString("Successful")); }
        ArrayList<String> fList = new ArrayList<String>(Failed.Items.keySet());
        Collections.sort(fList);
        for(String name : fList) { sb.append(newline + childPrefix + Failed.Items.get(name).ToCompressedXMLString("Failed")); }
        if(ErrorMsg.length() > 0) {
            sb.append(newline + childPrefix + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
        }
        if(includeHeader == true) {
            sb.append(newline + linePrefix + "</" + this.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }
    /**
     * The result is a fixed string, independent of object state, and is attached only to the root
     * element when includeHeader is true.
     */
    public String GetAttributeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
        return sb.toString();
    }
    public static Boolean WriteToFile(String filename, PSACUIntersectionsResponse src) { return WriteToFile(filename, src, null); }
    public static Boolean WriteToFile(String filename, PSACUIntersectionsResponse src, Logger log) {
        Boolean rv = false;
        if(src == null) { return rv; }
        // The default form includes the declaration and the root element whose name ReadFromFile
        // searches for, so the written file can be read back.
        String data = src.ToXMLString();
        rv = true;
        PrintWriter writer = null; 
        try { 
            writer = new PrintWriter(filename); 
            writer.println(data); 
        } catch(Exception ex) {
            String eMsg = "null";
            if(ex != null && ex.getMessage() != null) {  eMsg = ex.getMessage(); } 
            if(log != null) { log.Print("ERROR in " + PSACUIntersectionsResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); } 
            rv = false; 
        } finally { 
            try { if(writer != null) { writer.close(); } } catch(Exception ex) { ; } 
        } // END try/.../finally
        return rv;
    } // END of WriteToFile(String, PSACUIntersectionsResponse)
    public static PSACUIntersectionsResponse ReadFromFile(String filename) { return ReadFromFile(filename, null); }
    public static PSACUIntersectionsResponse ReadFromFile(String filename, Logger log) {
        PSACUIntersectionsResponse rv = null;
        try {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to prevent external entity resolution
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACUIntersectionsResponse.class.getSimpleName());
            Element rootNode = null;
            if(rootNodeList != null && rootNodeList.getLength() != 0) { rootNode = ((Element)rootNodeList.item(0)); }
            // A missing root leaves rootNode null and ParseXML returns null, so the caller gets
            // null with no log entry.
            rv = PSACUIntersectionsResponse.ParseXML(rootNode);
        } catch(Exception ex) {
            String eMsg = "null";
            if(ex != null && ex.getMessage() != null) {  eMsg = ex.getMessage(); }
            if(log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
            rv = null;
        }
        return rv;
    } // END of ReadFromFile(String, Logger)
    public static PSACUIntersectionsResponse ParseXMLString(String src) {
        // rv exists before the try so the catch always has an object to record the error in. A
        // null src makes getBytes throw and ends on that same path.
        PSACUIntersectionsResponse rv = new PSACUIntersectionsResponse();
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to prevent external entity resolution
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(inputStream);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACUIntersectionsResponse.class.getSimpleName());
            Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0 ? (Element)rootNodeList.item(0) : null);
            if(rootNode == null) { throw new Exception("root node '" + PSACUIntersectionsResponse.class.getSimpleName() + "' could not be found"); }
            // ParseXML cannot return null here because the root was checked above; CopyFrom then
            // copies the parsed result into rv.
            rv.CopyFrom(PSACUIntersectionsResponse.ParseXML(rootNode));
        } catch (Exception ex) { 
            String eStr = (ex != null && ex.getMessage() != null ? ex.getMessage() : "null");
            // The message is stored rather than logged or thrown, and the maps stay empty. A
            // non-empty ErrorMsg can also come from an ErrorMsg element in valid XML, so callers
            // cannot use it alone to tell a parse failure apart.
            rv.ErrorMsg = "ERROR in " + PSACUIntersectionsResponse.class.getSimpleName() + "::ParseXMLString() -- " + eStr;
        }
        return rv;
    } // END of ParseXMLString(String)
    
    public static PSACUIntersectionsResponse ParseXML(Element src) {
        PSACUIntersectionsResponse rv = null;
        if(src == null) { return rv; }
        rv = new PSACUIntersectionsResponse();
        Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
        Element requestNode = (requestNodeList != null && requestNodeList.length != 0 ? requestNodeList[0] : null);
        // Only the first Request element is used; when it is absent, the request keeps its cleared
        // defaults.
        if(requestNode != null) { rv.Request.CopyFrom(PSACUIntersectionsRequest.ParseXML(requestNode)); }             
        Element regionNode = null;
        Element[] successfulNodeList = StringOperations.SelectNodes(src, "Successful");
        if(successfulNodeList != null) {
            for(int i = 0; i < successfulNodeList.length; i++) {
                regionNode = successfulNodeList[i];
                PSARegionTargets cRegion = PSARegionTargets.ParseCompressedXML(regionNode); 
                if(cRegion != null) { 
                    // The first entry for a given Region wins; later duplicates are dropped, not
                    // merged.
                    if(rv.Successful.Items.containsKey(cRegion.Region) == false) { rv.Successful.Items.put(cRegion.Region, cRegion); }
                }
            }
        }
        regionNode = null;    
        Element[] failedNodeList = StringOperations.SelectNodes(src, "Failed");
        if(failedNodeList != null) {
            for(int i = 0; i < failedNodeList.length; i++) {
                regionNode = failedNodeList[i];
                PSARegionTargets cRegion = PSARegionTargets.ParseCompressedXML(regionNode); 
                if(cRegion != null) { 
                    // Failed entries follow the same first-wins rule, independently of Successful,
                    // so one region may appear in both maps.
                    if(rv.Failed.Items.containsKey(cRegion.Region) == false) { rv.Failed.Items.put(cRegion.Region, cRegion); }
                }
            }
        }
        Element errorMsgNode = null;
        Element[] errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
        errorMsgNode = (errorMsgNodeList != null && errorMsgNodeList.length != 0 ? errorMsgNodeList[0] : null);
        // The text is trimmed to drop pretty-print whitespace; when the element is absent,
        // ErrorMsg stays empty.
        if(errorMsgNode != null) { rv.ErrorMsg = errorMsgNode.getTextContent().trim(); }                   
        return rv;
    } // END of ParseXML (Element)    
}
