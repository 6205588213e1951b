/*
 * Holds the data of a request whose default service name is PostTopologyJSON: a session code, a
 * client address and a topology region. It converts that data to JSON, to indented XML and to and
 * from XML files. CopyFrom and Clear reset the two strings and delegate to the region's own
 * CopyFrom and Clear, so this instance keeps its region object. ToXMLString wraps the fields in an
 * element named after the class. ReadFromFile and ParseXMLString search for that element and pass
 * the first match to ParseXML, which builds a fresh instance from its children.
 */
package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoJSONRegion;
import com.melritix.util.data.StringOperations;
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

public class PSAPostTopologyJSONRequest {

    public static String DefaultServiceName = "PostTopologyJSON";
    public static int DefaultBasePort = 6317;

    /**
     * Fields start as empty strings and a fresh region rather than null, so serializing needs no
     * null checks.
     */
    public String SessionCode = "";
    public String ClientAddress = "";
    public PSATopoJSONRegion Region = new PSATopoJSONRegion();

    //============================================= CONSTRUCTOR ==================
    public PSAPostTopologyJSONRequest() { }
	public PSAPostTopologyJSONRequest(PSAPostTopologyJSONRequest src) {
		CopyFrom(src);
	}
	public void CopyFrom(PSAPostTopologyJSONRequest src) {
		// Clearing first means a null src leaves this instance empty rather than holding its
		// previous values.
		Clear();
		if (src != null) {
            SessionCode = src.SessionCode;
            ClientAddress = src.ClientAddress;
            // Copies into this instance's own Region object instead of taking src's reference.
            Region.CopyFrom(src.Region);
		}
	}
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
        SessionCode = "";
        ClientAddress = "";
        Region.Clear();
	}

    //============================================================================
    public String ToJSONString() {
        // Fields are joined with leading commas and then wrapped in braces, for example
        // {"SessionCode":"abc","ClientAddress":"","Region":...}. ClientAddress is always written
        // here, even when it is empty.
        String json = "";

        json += "\"SessionCode\":" + "\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        json += ",\"ClientAddress\":" + "\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
        json += ",\"Region\":" + Region.ToJSONString();
        json = "{" + json + "}";
        return json;
    }

    //============================================================================
    public String ToXMLString() { return ToXMLString(true, false,""); }
    public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated,""); }
    public String ToXMLString(String prefix) { return ToXMLString(true, false,prefix); }
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
        // Wrapper tags use prefix and child lines use prefix plus SkinnyIndentation. With
        // includeHeader false, the output starts with a newline.
        String localPrefix = prefix + StringOperations.SkinnyIndentation;

        StringBuilder sb = new StringBuilder();

        if (includeHeader) { sb.append((prefix + "<" + this.getClass().getSimpleName() + ">")); }
        sb.append(("\n" + localPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>"));
        // An empty ClientAddress is left out of the XML. ParseXML then leaves its default empty
        // string in place, so writing and reading back still give "".
        if (ClientAddress.length() > 0) { sb.append(("\n" + localPrefix + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>")); }
        // Unlike the lines above, nothing is written between the newline and the region's own
        // output; localPrefix is passed to the region serializer as its prefix.
        sb.append(("\n" + Region.ToXMLString(true, localPrefix)));
        if (includeHeader) { sb.append(("\n" + prefix + "</" + this.getClass().getSimpleName() + ">")); }
        return sb.toString();
    }



    //============================================================================
    public static Boolean WriteToFile(String filename, PSAPostTopologyJSONRequest src) { return WriteToFile(filename, src,null); }
    public static Boolean WriteToFile(String filename, PSAPostTopologyJSONRequest src, Logger log) {
        Boolean rv = false;

        if (src == null) {
            rv = false;
        } else {
            String data = src.ToXMLString();
            PrintWriter writer = null;
            // Set before the write; a caught exception or a write error makes the result false.
            rv = true;

            try {
                writer = new PrintWriter(filename);
                writer.println(data);
                // PrintWriter does not throw on write failures and only sets an internal flag, so
                // checkError is what turns a failed write into a false result here.
                if (writer.checkError()) { rv = false; }
            } // try
            catch(Exception error) {
                String eMsg = ((error != null) && (error.getMessage() != null) ? error.getMessage() : "null");
                if (log != null) { log.Print("ERROR in " + PSAPostTopologyJSONRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
                rv = false;
            }
            finally {
                if (writer != null) { try { writer.close(); } catch(Exception error) { } }
            } // finally
        } // if (src != null)



        return rv;

    } // method: WriteToFile()


    //============================================================================
    public static PSAPostTopologyJSONRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
    /**
     * Returns null when parsing throws, or when no element named after the class is found, because
     * ParseXML returns null for a null element. The exception message is logged only if log is
     * non-null.
     */
    public static PSAPostTopologyJSONRequest ReadFromFile(String filename, Logger log) {
        PSAPostTopologyJSONRequest rv = null;
        try {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no external DTDs or schemas may be fetched while parsing
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document xDoc = builder.parse(xmlFile);
            NodeList nodes = xDoc.getElementsByTagName(PSAPostTopologyJSONRequest.class.getSimpleName());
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
    } // public static PSAPostTopologyJSONRequest ReadFromFile(String filename, Logger log)


    //============================================================================
    public static PSAPostTopologyJSONRequest ParseXMLString(String src) {
        // Both the missing-root exception thrown below and any parse or encoding error, including
        // a NullPointerException from a null src, are caught silently, and the method returns
        // null.
        PSAPostTopologyJSONRequest rv = null;
        try {
            // getBytes("UTF-8") encodes the text as UTF-8.
            ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // no external DTDs or schemas may be fetched while parsing
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder builder = dbFactory.newDocumentBuilder();
            Document xDoc = builder.parse(is);
            NodeList nodes = xDoc.getElementsByTagName(PSAPostTopologyJSONRequest.class.getSimpleName());
            Element rootNode = (nodes == null || nodes.getLength() == 0 ? null : (Element) nodes.item(0));
            if (rootNode == null) {
                throw new Exception("root node '" + PSAPostTopologyJSONRequest.class.getSimpleName() + "' could not be found");
            } else {
                rv = ParseXML(rootNode);

            }
        } // try
        catch(Exception error) {
        } // catch


        return rv;
    } // public static PSAPostTopologyJSONRequest ParseXMLString(String src)

    //============================================================================
    public static PSAPostTopologyJSONRequest ParseXML(Element src) {
        // A null element gives null. Otherwise each child tag is looked up with SelectNodes, only
        // its first match is used, and text values are trimmed, so " abc " becomes "abc". Missing
        // tags keep the defaults.
        PSAPostTopologyJSONRequest rv = null;
        if (src == null) {
        } else {
            rv = new PSAPostTopologyJSONRequest();
            Element[] nodes = null;
            Element cNode = null;

            nodes = StringOperations.SelectNodes(src, "SessionCode");
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            if (cNode != null) { rv.SessionCode = cNode.getTextContent().trim(); }

            nodes = StringOperations.SelectNodes(src, "ClientAddress");
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            if (cNode != null) { rv.ClientAddress = cNode.getTextContent().trim(); }

            // The region's tag name comes from PSATopoJSONRegion.DefaultXMLHeader, so changing
            // that constant changes which element is read here.
            nodes = StringOperations.SelectNodes(src, PSATopoJSONRegion.DefaultXMLHeader);
            cNode = (nodes == null || nodes.length == 0 ? null : nodes[0]);
            if (cNode != null) {
                PSATopoJSONRegion cRegion = PSATopoJSONRegion.ParseXML(cNode);
                // The parsed region replaces the default only when it is non-null, so Region is
                // never set to null by this method.
                if (cRegion != null) { rv.Region = cRegion; }
            } // if (cNode != null)

        } // if (src != null)

        return rv;
    } // ParseXML()

} // class definition
