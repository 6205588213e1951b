/*
 * Holds the data of a request whose default service name is AddIntersections: a session code, a
 * path, a region object and a topology file. It converts that data to JSON, to indented XML, to a
 * URL query string and to and from XML files. CopyFrom and Clear reset the two strings and
 * delegate to the nested objects' own CopyFrom and Clear, so this instance keeps its nested
 * objects. ToXMLString wraps the fields in an element named after the class. ReadFromFile and
 * ParseXMLString search for that element and pass the first match to ParseXML, which fills a fresh
 * instance one child tag at a time.
 */
package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoFile;
import com.melritix.util.data.StringOperations;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAPostIntersectionsRequest {
    public static String DefaultServiceName = "AddIntersections";
    public static int DefaultBasePort = 6317;

    /**
     * Fields start as empty strings and fresh objects rather than null, so the serializers below
     * can escape them and call the nested ToJSONString and ToXMLString without null checks.
     */
    public String SessionCode = "";
    public String Path = "";
    public PSARegionIntersectionObject Region = new PSARegionIntersectionObject();
    public PSATopoFile TopoFile = new PSATopoFile();

    //============================================= CONSTRUCTOR ==================
    public PSAPostIntersectionsRequest() { }
	public PSAPostIntersectionsRequest(PSAPostIntersectionsRequest src) {
		CopyFrom(src);
	}
	public void CopyFrom(PSAPostIntersectionsRequest src) {
		// Clearing first means a null src leaves this instance empty rather than holding its
		// previous values.
		Clear();
		if (src != null) {
            SessionCode = src.SessionCode;
            Path = src.Path;
            // Copies into the Region object this instance already holds, instead of taking src's
            // reference; the same applies to TopoFile on the next line.
            Region.CopyFrom(src.Region);
            TopoFile.CopyFrom(src.TopoFile);
		}
	}
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
        SessionCode = "";
        Path = "";
        Region.Clear();
        TopoFile.Clear();
	}

    //============================================================================
    public String ToJSONString() {
        // Each field after the first adds a leading comma, and the braces are added at the end,
        // giving for example {"SessionCode":"abc","Path":"x","Region":...,"TopoFile":...}. The
        // nested JSON text is inserted as returned, without escaping.
        String json = "";

        json += "\"SessionCode\":" + "\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        json += ",\"Path\":" + "\"" + StringEscapeUtils.escapeJson(Path) + "\"";
        json += ",\"Region\":" + Region.ToJSONString();
        json += ",\"TopoFile\":" + TopoFile.ToJSONString();
        json = "{" + json + "}";
        return json;
    }

    //============================================================================
    public String ToXMLString() { return ToXMLString(true,""); }
    public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader,""); }
    public String ToXMLString(String prefix) { return ToXMLString(true,prefix); }
    public String ToXMLString(Boolean includeHeader, String prefix) {
        // The wrapper tags use prefix, and every child line gets prefix plus SkinnyIndentation.
        // With includeHeader false, the output starts with a newline and the children keep that
        // extra indent.
        String localPrefix = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();

        // The tag comes from getSimpleName, which is the same name ReadFromFile and ParseXMLString
        // search for, so renaming the class changes the XML tag and stops older files from being
        // found.
        if (includeHeader) { sb.append((prefix + "<" + this.getClass().getSimpleName() + ">")); }
        sb.append(("\n" + localPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>"));
        sb.append(("\n" + localPrefix + "<Path>" + StringEscapeUtils.escapeXml10(Path) + "</Path>"));
        // localPrefix is written before the nested element and is also passed into the nested
        // serializer as its own prefix.
        sb.append(("\n" + localPrefix + Region.ToXMLString(true,localPrefix)));
        sb.append(("\n" + localPrefix + TopoFile.ToXMLString(true,localPrefix)));
        if (includeHeader) { sb.append(("\n" + prefix + "</" + this.getClass().getSimpleName() + ">")); }
        return sb.toString();
    }


    //============================================================================
    public String ToParameterString() {
        String parameters = "";

        // Only the session code goes into the query string. The string is still empty at this
        // point, so the ternary picks "?", which gives for example "?sessionCode=abc". Path,
        // Region and TopoFile are not sent this way.
        parameters += (parameters.length() == 0 ? "?" : "&") + "sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode);

        return parameters;
    }


    //============================================================================
    public static Boolean WriteToFile(String filename, PSAPostIntersectionsRequest src) { return WriteToFile(filename, src,null); }
    /**
     * Returns false for a null src, or when opening the file throws; the exception message is
     * logged only if log is non-null. PrintWriter(filename) creates or truncates the file, and
     * println adds a line separator after the XML.
     */
    public static Boolean WriteToFile(String filename, PSAPostIntersectionsRequest src, Logger log) {
        Boolean rv = false;

        if (src == null) {
            rv = false;
        } else {
            String data = src.ToXMLString();
            PrintWriter writer = null;
            rv = true;

            try {
                writer = new PrintWriter(filename);
                writer.println(data);
            } // try
            catch(Exception error) {
                String eMsg = ((error != null) && (error.getMessage() != null) ? error.getMessage() : "null");
                if (log != null) { log.Print("ERROR in " + PSAPostIntersectionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
                rv = false;
            }
            finally {
                if (writer != null) { try { writer.close(); } catch(Exception error) { } }
            } // finally
        } // if (src != null)



        return rv;

    } // method: WriteToFile()


    //============================================================================
    public static PSAPostIntersectionsRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
    /**
     * Returns null when parsing throws or when no element named after the class exists, because
     * ParseXML maps a null element to null. getElementsByTagName searches the whole document, so
     * the first matching element at any depth is used.
     */
    public static PSAPostIntersectionsRequest ReadFromFile(String filename, Logger log) {
        PSAPostIntersectionsRequest rv = null;
        try {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no external DTDs or schemas may be fetched while parsing
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document xDoc = builder.parse(xmlFile);
            NodeList nodes = xDoc.getElementsByTagName(PSAPostIntersectionsRequest.class.getSimpleName());
            Element rootNode = (nodes == null || nodes.getLength() == 0 ? null : (Element) nodes.item(0));

            rv = ParseXML(rootNode);

        } // try
        catch(Exception error) {
            String eMsg = ((error != null) && (error.getMessage() != null) ? error.getMessage() : "null");
            if (log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
            try { rv = null; }
            catch(Exception localErr) { }
        } // catch


        return rv;
    } // public static PSAPostIntersectionsRequest ReadFromFile(String filename, Logger log)


    //============================================================================
    public static PSAPostIntersectionsRequest ParseXMLString(String src) {
        // Any exception, including the missing-root exception thrown below or a
        // NullPointerException from a null src, is caught without logging, and the method returns
        // null.
        PSAPostIntersectionsRequest rv = null;
        try {
            // getBytes("UTF-8") encodes the text as UTF-8.
            ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no external DTDs or schemas may be fetched while parsing
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document xDoc = builder.parse(is);
            NodeList nodes = xDoc.getElementsByTagName(PSAPostIntersectionsRequest.class.getSimpleName());
            Element rootNode = (nodes == null || nodes.getLength() == 0 ? null : (Element) nodes.item(0));
            if (rootNode == null) {
                throw new Exception("root node '" + PSAPostIntersectionsRequest.class.getSimpleName() + "' could not be found");
            } else {
                rv = ParseXML(rootNode);

            }
        } // try
        catch(Exception error) {
        } // catch


        return rv;
    } // public static PSAPostIntersectionsRequest ParseXMLString(String src)

    //============================================================================
    public static PSAPostIntersectionsRequest ParseXML(Element src) {
        // A null element gives null. Otherwise each child is found by tag name through SelectNodes
        // and only its first match is read. Missing children leave the defaults in place, and text
        // is trimmed, so " abc " becomes "abc".
        PSAPostIntersectionsRequest rv = null;
        if (src == null) {
        } else {
            rv = new PSAPostIntersectionsRequest();
            Element[] nodes = null;
            Element cNode = null;

            nodes = StringOperations.SelectNodes(src, "SessionCode");
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            if (cNode != null) { rv.SessionCode = cNode.getTextContent().trim(); }

            nodes = StringOperations.SelectNodes(src, "Path");
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            if (cNode != null) { rv.Path = cNode.getTextContent().trim(); }

            nodes = StringOperations.SelectNodes(src, "PSARegionIntersectionObject");
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            // Region is replaced by the result of the nested parser rather than copied into the
            // existing object; TopoFile below works the same way.
            if (cNode != null) { rv.Region = PSARegionIntersectionObject.ParseXML(cNode); }

            nodes = StringOperations.SelectNodes(src, "PSATopoFile");
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            if (cNode != null) { rv.TopoFile = PSATopoFile.ParseXML(cNode); }

        } // if (src != null)

        return rv;
    } // ParseXML()

}
