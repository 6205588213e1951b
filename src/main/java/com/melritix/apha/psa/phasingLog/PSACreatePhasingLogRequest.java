package com.melritix.apha.psa.phasingLog;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Request sent to create or update a phasing log. It carries a session code, a client address and
 * regions keyed by region name. The static defaults are shared settings, and DefaultByteOrder is
 * also the byte order of PSAPhasingLogApproach's binary form.
 */
public class PSACreatePhasingLogRequest
{
    /**
     * PSAPhasingLogApproach reads this in both ToByteArray and ParseByteArray at call time.
     * Changing it makes bytes written under the old order decode to different IDs.
     */
    public static ByteOrder DefaultByteOrder = ByteOrder.LITTLE_ENDIAN;

    public static String DefaultCreateServiceName = "CreatePhasingLog";

    public static String DefaultUpdateServiceName = "UpdatePhasingLog";

    public static int DefaultBasePort = 6317;

    public String SessionCode = "";

    public String ClientAddress = "";

    public PSAPhasingLogRegionCollection Regions = new PSAPhasingLogRegionCollection();

    /**
     * Public constructor for a PSACreatePhasingLogRequest
     */
    public PSACreatePhasingLogRequest()
    {
    }

    /**
     * Creates a PSACreatePhasingLogRequest from another one (copy constructor)
     *
     * @param src PSACreatePhasingLogRequest to copy from
     */
    public PSACreatePhasingLogRequest(PSACreatePhasingLogRequest src)
    {
        CopyFrom(src);
    }

    /**
     * Copies from another PSACreatePhasingLogRequest <p>Error Conditions: If src is null, then the default field
     * values for a new PSACreatePhasingLogRequest are used
     *
     * @param src PSACreatePhasingLogRequest to copy from
     */
    public void CopyFrom(PSACreatePhasingLogRequest src)
    {
        // Clearing first means a null src leaves every field at its default.
        Clear();
        if(src != null)
        {
            SessionCode = src.SessionCode;
            ClientAddress = src.ClientAddress;
            Regions.CopyFrom(src.Regions);
        }
    }

    /**
     * Sets the field values to the defaults for a new PSACreatePhasingLogRequest
     */
    public void Clear()
    {
        Clear(true);
    }

    /**
     * Sets the field values to the defaults for a new PSACreatePhasingLogRequest
     *
     * @param complete Indicates if all fields should be cleared
     */
    public void Clear(Boolean complete)
    {
        SessionCode = "";
        ClientAddress = "";
        Regions.Clear();
    }

    /**
     * Generates a JSON string from this PSACreatePhasingLogRequest
     *
     * @return String in JSON format
     */
    public String ToJSONString()
    {
        // Declare the return value
        StringBuilder sb = new StringBuilder();

        // Start
        sb.append("{");

        // Add the contents
        sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
        // JSON always includes ClientAddress, even when it is empty, while the XML form omits it
        // in that case.
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
        sb.append(",\"Regions\":" + Regions.ToJSONString());

        // End and return
        sb.append("}");
        return sb.toString();
    }

    /**
     * Generates an XML string from this PSACreatePhasingLogRequest (with no TAB space prefix)
     *
     * @return String in XML format
     */
    public String ToXMLString()
    {
        return ToXMLString(true, "");
    }

    /**
     * Generates an XML string from this PSACreatePhasingLogRequest (with no TAB space prefix)
     *
     * @param includeHeader Indicates whether or not to append the opening and closing tags
     *
     * @return String in XML format
     */
    public String ToXMLString(Boolean includeHeader)
    {
        return ToXMLString(includeHeader, "");
    }

    /**
     * Generates an XML string from this PSACreatePhasingLogRequest
     *
     * @param prefix String to use as an indentation offset (e.g. "", or "\t\t")
     *
     * @return String in XML format
     */
    public String ToXMLString(String prefix)
    {
        return ToXMLString(true, prefix);
    }

    /**
     * Generates an XML string from this PSACreatePhasingLogRequest
     *
     * @param includeHeader Indicates whether or not to append the opening and closing tags
     * @param prefix String to use as an indentation offset (e.g. "", or "\t\t")
     *
     * @return String in XML format
     */
    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        // Create the child prefix
        String p2 = prefix + StringOperations.SkinnyIndentation;

        // Declare the return value
        StringBuilder sb = new StringBuilder();

        // Append the header if applicable
        if(includeHeader) {sb.append(prefix + "<" + getClass().getSimpleName() + ">");}

        // Add the contents
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        // ClientAddress is omitted when empty. ParseXML then leaves the default "", so the round
        // trip keeps the same value.
        if(ClientAddress.length() > 0) {sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");}
        // Region names are sorted so the XML order stays stable regardless of the map's iteration
        // order.
        ArrayList<String> sList = new ArrayList<>(Regions.Items.keySet());
        Collections.sort(sList);
        for(String name : sList)
        {
            sb.append("\n" + p2 + "<Region>" + Regions.Items
                .get(name)
                .ToXMLString(false, p2) + "\n" + p2 + "</Region>");
        }

        // Append the footer if applicable
        if(includeHeader) {sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");}
        return sb.toString();
    }

    /**
     * Writes the contents of a PSACreatePhasingLogRequest to disk as XML (**Note, this will replace the contents of an existing file)
     *
     * @param filename Name of file to write to
     * @param src PSACreatePhasingLogRequest object to write to disk
     *
     * @return Indicates whether or not the file write was successful
     */
    public static Boolean WriteToFile(String filename, PSACreatePhasingLogRequest src)
    {
        // The cast selects the Logger overload, so no errors are logged.
        return WriteToFile(filename, src, (Logger)(null));
    }

    /**
     * Writes the contents of a PSACreatePhasingLogRequest to disk as XML (**Note, this will replace the contents of an existing file)
     *
     * @param filename Name of file to write to
     * @param src PSACreatePhasingLogRequest object to write to disk
     * @param log Logger object to use to log exception messages (-- optional use "null" for no logging)
     *
     * @return Indicates whether or not the file write was successful
     */
    public static Boolean WriteToFile(String filename, PSACreatePhasingLogRequest src, Logger log)
    {
        // Declare the return value
        Boolean rv = true;

        // Parse the src
        if(src == null) {rv = false;}
        else
        {
            String xSrc = src.ToXMLString();
            PrintWriter writer = null;
            try
            {
                // This creates the file, or truncates an existing one to zero length before
                // writing. A failure to open it, such as a missing directory, lands in the catch.
                writer = new PrintWriter(filename);
                writer.println(xSrc);
            }
            catch(Exception e)
            {
                // Handle exceptions
                String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
                if(log != null)
                {
                    log.Print("ERROR in " + PSACreatePhasingLogRequest.class.getSimpleName() +
                        "::WriteToFile(" + filename + ") -- " + eMsg);
                }
                // Any caught failure gives false. The message goes only to log, and only when one
                // is given.
                rv = false;
            }
            finally
            {
                // Handle closing the writer
                if(writer != null)
                {
                    // Closing flushes the buffered text to the file, and it runs on both the
                    // success and failure paths.
                    try {writer.close();}
                    catch(Exception e) {}
                }
            }
        }

        return rv;
    }

    /**
     * Reads the contents of an XML file and creates a new object (will return null object on exception)
     *
     * @param filename Name of existing file to read in
     *
     * @return PSACreatePhasingLogRequest, or null object upon failure
     */
    public static PSACreatePhasingLogRequest ReadFromFile(String filename)
    {
        // No logger is passed, so failures give null silently.
        return ReadFromFile(filename, (Logger)null);
    }

    /**
     * Reads the contents of an XML file and creates a new object (will return null object on exception)
     *
     * @param filename Name of existing file to read in
     * @param log Logger object to use to log exception messages (-- optional use "null" for no logging)
     *
     * @return PSACreatePhasingLogRequest, or null object upon failure
     */
    public static PSACreatePhasingLogRequest ReadFromFile(String filename, Logger log)
    {
        // Declare the return value
        PSACreatePhasingLogRequest rv;

        // Load the file and parse
        try
        {
            // Load the XML file
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xDoc = db.parse(xmlFile);

            // Find the root node
            Element rootNode = null;
            // The root may be nested anywhere in the document. If it is absent, rootNode stays
            // null and ParseXML returns null, so the caller gets null with nothing logged.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACreatePhasingLogRequest.class.getSimpleName());
            if((rootNodeList != null) && (rootNodeList.getLength() != 0)) {rootNode = (Element)(rootNodeList.item(0));}

            // Parse the root node
            rv = ParseXML(rootNode);
        }
        catch(Exception e1)
        {
            // Log an error message, and return null
            String eMsg1 = (e1 != null && e1.getMessage() != null ? e1.getMessage() : "null");
            if(log != null)
            {
                log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg1);
            }
            // Any failure to read or parse the file, including a missing file, gives null.
            rv = null;
        }

        return rv;
    }

    /**
     * Generates an PSACreatePhasingLogRequest from an XML string
     *
     * @param src XML string to parse
     *
     * @return PSACreatePhasingLogRequest, or null upon error
     */
    public static PSACreatePhasingLogRequest ParseXMLString(String src)
    {
        // Declare the return value
        PSACreatePhasingLogRequest rv = null;

        // Parse the XML
        try
        {
            // Convert the string to an XML DOM
            ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xDoc = db.parse(inputStream);

            // Find the root node
            Element rootNode = null;
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACreatePhasingLogRequest.class.getSimpleName());
            if((rootNodeList != null) && (rootNodeList.getLength() != 0)) {rootNode = (Element)(rootNodeList.item(0));}

            // Check to see if the root node was found
            if(rootNode == null)
            {
                // This is caught just below, so a missing root gives null like any other parse
                // error.
                throw new Exception("root node '" +
                    PSACreatePhasingLogRequest.class.getSimpleName() +
                    "' could not be found");
            }

            // Parse the root node
            rv = ParseXML(rootNode);
        }
        catch(Exception e)
        {
        }

        // Every failure, including a null src or a missing root, ends here as null, and no message
        // is kept.
        return rv;
    }

    /**
     * Generates an PSACreatePhasingLogRequest from a parsed XML node
     *
     * @param src XML node to parse
     *
     * @return PSACreatePhasingLogRequest
     */
    public static PSACreatePhasingLogRequest ParseXML(Element src)
    {
        // Declare the return value
        PSACreatePhasingLogRequest rv = null;

        // Parse the node
        if(src != null)
        {
            // Create the return value with default field values
            rv = new PSACreatePhasingLogRequest();

            // Parse the child nodes
            Element cNode;
            Element[] cNodeCollection;
            // SessionCode
            cNode = null;
            // Only the first SessionCode child is read, and its text is trimmed. When the child is
            // absent, the default "" stays.
            cNodeCollection = StringOperations.SelectNodes(src, "SessionCode");
            if(cNodeCollection != null && cNodeCollection.length != 0) {cNode = cNodeCollection[0];}
            if(cNode != null) {rv.SessionCode = cNode.getTextContent().trim();}

            // ClientAddress
            cNode = null;
            cNodeCollection = StringOperations.SelectNodes(src, "ClientAddress");
            if(cNodeCollection != null && cNodeCollection.length != 0) {cNode = cNodeCollection[0];}
            if(cNode != null) {rv.ClientAddress = cNode.getTextContent().trim();}

            // Regions
            cNodeCollection = StringOperations.SelectNodes(src, "Region");
            if(cNodeCollection != null)
            {
                for(Element cRegionNode : cNodeCollection)
                {
                    PSAPhasingLogRegion cRegion = PSAPhasingLogRegion.ParseXML(cRegionNode);
                    // Regions that fail to parse are skipped. On a repeated RegionName, the first
                    // one wins.
                    if(cRegion != null && !rv.Regions.Items.containsKey(cRegion.RegionName))
                    {
                        rv.Regions.Items.put(cRegion.RegionName, cRegion);
                    }
                }
            }
        }

        return rv;
    }
}
