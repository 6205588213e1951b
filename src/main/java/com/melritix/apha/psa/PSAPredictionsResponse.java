/*
 * Holds a prediction reply made up of the request that produced it, the prediction data and an
 * error message, and converts it to and from JSON and XML. The constructors create the Request and
 * Data members, and CopyFrom and Clear change them in place through their own CopyFrom and Clear
 * methods. ToXMLString and ParseXML are paired: the Request, Data and ErrorMsg elements written
 * under a root named after the class are the ones read back. The file and string readers only
 * parse the document and find that root, then hand it to ParseXML.
 */
package com.melritix.apha.psa;

import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAPredictionsResponse {
    public PSAPredictionsRequest Request;
    public PSAPredictionObject Data;
    public String ErrorMsg;

    public PSAPredictionsResponse() {
        Request = new PSAPredictionsRequest();
        Data = new PSAPredictionObject();
        ErrorMsg = "";
    }

    /**
     * Calls this() first so Request and Data exist before CopyFrom writes into them.
     */
    public PSAPredictionsResponse(PSAPredictionsResponse src) {
        this();
        CopyFrom(src);
    }

    public void CopyFrom(PSAPredictionsResponse src) {
        // Clearing first means a null source leaves an empty response, with a blank ErrorMsg and a
        // cleared request and data, rather than keeping old values.
        Clear();
        if ( src == null ) return;
        ErrorMsg = src.ErrorMsg;
        Request.CopyFrom(src.Request);
        Data.CopyFrom(src.Data);
    }

    public void Clear() { Clear(true); }
    /**
     * The complete flag is passed on unchanged to the request and the data, and ErrorMsg is reset
     * in either case.
     */
    public void Clear(Boolean complete) {
        ErrorMsg = "";
        Request.Clear(complete);
        Data.Clear(complete);
    }

    /**
     * By default the password is included and the data is not encoded.
     */
    public String ToJSONString() { return ToJSONString(true, false); }
    public String ToJSONString(Boolean includePassword, Boolean encodeData) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // In the simplified format only the data's members are emitted, with no Request wrapper
        // and no ErrorMsg, so an error message does not appear in this output.
        if ( Request.ResponseFormat == PSAPredictionsRequest.PredictionResponseTypes.Simplified ) {
            String dResp = Data.ToJSONString(includePassword, Request.IncludeTopology, encodeData, Request.ResponseFormat);
            // The data's own outer braces are stripped so its members sit directly inside this
            // object. For example, '{ "X":1 }' becomes '"X":1' and is wrapped again as '{"X":1}'.
            // Text with no leading or trailing brace is appended as it is.
            if ( dResp.startsWith("{") ) dResp = dResp.substring(1).trim();
            if ( dResp.endsWith("}") ) dResp = dResp.substring(0, dResp.length()-1).trim();
            sb.append(dResp);
        } else {
            sb.append( "\"Request\":"+Request.ToJSONString(true) );
            // In the full format a non-empty ErrorMsg takes the place of the Data member, so only
            // one of the two is written.
            if ( ErrorMsg.length() > 0 )
                sb.append( ",\"ErrorMsg\":\""+StringEscapeUtils.escapeJson(ErrorMsg)+"\"" );
            else
                sb.append( ",\"Data\":"+Data.ToJSONString(includePassword, Request.IncludeTopology, encodeData, Request.ResponseFormat) );
        }
        sb.append("}");
        return sb.toString();
    }

    public String ToXMLString() { return ToXMLString(true, ""); }
    public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
    public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
    public String ToXMLString(Boolean includeHeader, String prefix) {
        // Child elements are written one indentation level deeper than the caller's prefix.
        String indent = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();

        // The schema attributes are placed only on the root element, which is written only when
        // includeHeader is true.
        String attStr = GetAttributeString();
        if ( attStr.length() > 0 )
            attStr = " "+attStr;

        // Without the header, neither the XML declaration nor the root element is written, so the
        // caller must supply the enclosing element.
        if ( includeHeader ) {
            sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append(prefix + "<"+getClass().getSimpleName()+attStr+">");
        }
        if ( Request.ResponseFormat == PSAPredictionsRequest.PredictionResponseTypes.Simplified ) {
            // simplified output is written at the caller's level, without the extra indentation
            String dResp = Data.ToXMLString(true, Request.IncludeTopology, false, false, prefix, Request.ResponseFormat);
            sb.append(dResp);
        } else {
            sb.append("\n" + indent + "<Request>" + Request.ToXMLString(false, true, indent) + "\n" + indent + "</Request>");

            // An empty ErrorMsg selects the Data element; otherwise the message is written
            // XML-escaped instead of the data.
            if (ErrorMsg.length() == 0) {
                sb.append("\n" + indent + "<Data>" + Data.ToXMLString(true, Request.IncludeTopology, false, false, indent, Request.ResponseFormat) + "\n" + indent + "</Data>");
            } else {
                sb.append("\n" + indent + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
            }
        }
        if ( includeHeader )
            sb.append("\n" + prefix + "</"+getClass().getSimpleName()+">");
        return sb.toString();
    }

    /**
     * Returns a fixed attribute string that does not depend on any field of the response.
     */
    public String GetAttributeString() {
        StringBuilder sb = new StringBuilder();
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        sb.append(" xsi:noNamespaceSchemaLocation=\"LiveStatus.xsd\"");
        return sb.toString();
    }

    public static Boolean WriteToFile(String filename, PSAPredictionsResponse src) { return WriteToFile(filename, src, null); }
    /**
     * Writes the full document, declaration and root included, to the named file, creating or
     * truncating it. It returns false for a null source or when the file cannot be opened.
     * PrintWriter's print methods do not throw IOException, so only a failure to open the file
     * reaches the catch.
     */
    public static Boolean WriteToFile(String filename, PSAPredictionsResponse src, Logger log) {
        Boolean result = true;
        if ( src == null ) return false;
        String data = src.ToXMLString(true);

        PrintWriter writer = null;
        try {
            writer = new PrintWriter(filename);
            writer.println(data);
            // The finally block still runs after this return, so the writer is closed and flushed
            // on success as well.
            return true;
        } catch (Exception err) {
            String eMsg = (err != null && err.getMessage() != null) ? err.getMessage() : "null";
            if ( log != null )
                log.Print("ERROR in "+PSAPredictionsResponse.class.getSimpleName()+"::WriteToFile("+filename+") -- "+eMsg);
            result = false;
        } finally {
            if ( writer != null ) try { writer.close(); } catch (Exception errC) {}
        }
        return result;
    }

    public static PSAPredictionsResponse ReadFromFile(String filename) { return ReadFromFile(filename, null); }
    /**
     * Returns null on any parse or I/O failure, logging it when a logger is given. It also returns
     * null, without logging, when no element named after the class exists, because ParseXML
     * returns null for a null root.
     */
    public static PSAPredictionsResponse ReadFromFile(String filename, Logger log) {
        try {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // This parser feature makes the parse fail for any document that contains a DOCTYPE
            // declaration.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);
            // getElementsByTagName searches the whole document in document order, so the first
            // matching element is used even if it is nested.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSAPredictionsResponse.class.getSimpleName());
            Element rootNode = ( rootNodeList != null && rootNodeList.getLength() != 0 ) ? (Element) rootNodeList.item(0) : null;
            PSAPredictionsResponse rv = PSAPredictionsResponse.ParseXML(rootNode, log);
            return rv;
        } catch (Exception err) {
            String eMsg = ( err != null && err.getMessage() != null ) ? err.getMessage() : "null";
            if ( log != null )
                log.Print("ERROR loading input file: '"+filename+"' -- "+eMsg);
        }
        return null;
    }

    /**
     * Unlike ReadFromFile, this never returns null. Any failure, including a missing root or a
     * null src, yields an empty response whose ErrorMsg reads, for example, "ERROR in
     * PSAPredictionsResponse::ParseXMLString() -- root node ...". A caller therefore sees parse
     * errors and error messages from the document in the same field.
     */
    public static PSAPredictionsResponse ParseXMLString(String src) {
        PSAPredictionsResponse rv = new PSAPredictionsResponse();
        try {
            // getBytes("UTF-8") encodes the text as UTF-8.
            ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(stream);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSAPredictionsResponse.class.getSimpleName());
            Element rootNode = ( rootNodeList != null && rootNodeList.getLength() != 0 ) ? (Element) rootNodeList.item(0) : null;
            if ( rootNode == null ) throw new Exception("root node '"+PSAPredictionsResponse.class.getSimpleName()+"' could not be found");
            rv.CopyFrom( ParseXML(rootNode) );
        } catch (Exception err) {
            String eMsg = ( err != null && err.getMessage() != null ) ? err.getMessage() : "null";
            rv.ErrorMsg = "ERROR in "+PSAPredictionsResponse.class.getSimpleName()+"::ParseXMLString() -- "+eMsg;
        }
        return rv;
    }

    public static PSAPredictionsResponse ParseXML(Element src) { return ParseXML(src, null); }
    /**
     * Returns null only for a null element; a missing Request, Data or ErrorMsg child leaves that
     * member at its default.
     */
    public static PSAPredictionsResponse ParseXML(Element src, Logger log) {
        if ( src == null ) return null;
        PSAPredictionsResponse rv = new PSAPredictionsResponse();

        // Only the first matching Request element is used, and any further ones are ignored.
        Element[] requestNodeList = StringOperations.SelectNodes(src, "Request");
        Element requestNode = ( requestNodeList != null && requestNodeList.length != 0 ) ? requestNodeList[0] : null;
        if ( requestNode != null )
            rv.Request.CopyFrom( PSAPredictionsRequest.ParseXML(requestNode, log) );

        // do Data
        Element[] dataNodeList = StringOperations.SelectNodes(src, "Data");
        Element dataNode = ( dataNodeList != null && dataNodeList.length != 0 ) ? dataNodeList[0] : null;
        // Data is parsed after Request because the data parser receives
        // rv.Request.IncludeTopology. Reversing the order would pass the default value instead of
        // the one read from the document.
        if ( dataNode != null )
            rv.Data.CopyFrom( PSAPredictionObject.ParseXML(dataNode, rv.Request.IncludeTopology, log) );

        Element[] errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
        Element errorMsgNode = ( errorMsgNodeList != null && errorMsgNodeList.length != 0 ) ? errorMsgNodeList[0] : null;
        // A document may set both Data and ErrorMsg; on output, a non-empty ErrorMsg hides Data.
        if ( errorMsgNode != null )
            rv.ErrorMsg = errorMsgNode.getTextContent().trim();

        return rv;
    }
}
