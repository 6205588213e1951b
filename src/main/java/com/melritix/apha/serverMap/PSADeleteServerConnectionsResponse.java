/*
 * Holds the result of a delete-server-connections call: a copy of the request, the IDs that
 * succeeded, the IDs that failed and an optional error message. It converts to and from JSON and
 * XML and reads and writes files in the same pattern as the request class. Its XML nests the
 * request's fields inside a Request element by calling the request's ToXMLString without its root
 * element, and ParseXML reads that element back through
 * PSADeleteServerConnectionsRequest.ParseXML. The two parsing paths report errors differently:
 * ReadFromFile logs and returns null, while ParseXMLString always returns an instance and records
 * the failure in ErrorMsg.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSADeleteServerConnectionsResponse 
  {
    /**
     * Always holds its own request instance; CopyFrom and ParseXML copy into it instead of
     * replacing it, so these methods never leave the field null.
     */
    public PSADeleteServerConnectionsRequest Request = new PSADeleteServerConnectionsRequest();
    public ArrayList<Integer> Successful = new ArrayList<Integer>();
    public ArrayList<Integer> Failed = new ArrayList<Integer>();
    /**
     * An empty string means no error; ToJSONString and ToXMLString omit the field when it is
     * empty.
     */
    public String ErrorMsg = "";

    //=========================================================================
    public PSADeleteServerConnectionsResponse()
      {
      }
    
    //=========================================================================
    public PSADeleteServerConnectionsResponse(PSADeleteServerConnectionsResponse src)
      {
        CopyFrom(src);
      }

    //=========================================================================
    public void CopyFrom(PSADeleteServerConnectionsResponse src)
      {
        // Clear runs first and also clears the nested request, so copied values are never appended
        // to earlier contents.
        Clear();
        if (src == null)
          return;
        // The request is copied field by field through its own CopyFrom, so the two responses do
        // not share one request instance.
        Request.CopyFrom(src.Request);
        Successful.addAll(src.Successful);
        Failed.addAll(src.Failed);
        ErrorMsg = src.ErrorMsg;
      }
    
    //=========================================================================
    public void Clear()
      {
        Clear(true);
      }
    
    //=========================================================================
    public void Clear(Boolean complete)
      {
        Request.Clear();
        Successful.clear();
        Failed.clear();
        ErrorMsg = "";
      }  
  
    //=========================================================================
    public String ToJSONString()
      {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // The nested request goes in as a JSON object, while the two ID lists below go in as
        // quoted strings built by NumericSequence.
        sb.append("\"Request\":" + Request.ToJSONString());
        sb.append(",\"Successful\":\"" + NumericSequence.GenerateSequence(Successful.toArray(new Integer[Successful.size()]), true).toString() + "\"");
        sb.append(",\"Failed\":\"" + NumericSequence.GenerateSequence(Failed.toArray(new Integer[Failed.size()]), true).toString() + "\"");
        if (ErrorMsg.length() > 0)
          sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
        sb.append("}");
        return sb.toString();
      }
 
    //=========================================================================
    public String ToXMLString()
      {
        // Defaults to pretty printing with both the XML declaration and the root element; the
        // request's header flag, by contrast, covers only its root element.
        return ToXMLString(true, true, "");
      }
    
    //=========================================================================
    public String ToXMLString(Boolean prettyPrint)
      {
        return ToXMLString(prettyPrint, true, "");
      }
        
    //=========================================================================
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
      {
        return ToXMLString(prettyPrint, includeHeader, "");
      }
    
    //=========================================================================
    public String ToXMLString(Boolean prettyPrint, String prefix)
      {
        return ToXMLString(prettyPrint, true, prefix);
      }
    
    //=========================================================================
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
      {
        // With prettyPrint false the prefix, the indentation and the newlines are all dropped, so
        // the prefix argument has no effect in compact output.
        String p1 = (prettyPrint ? prefix : "");
        String p2 = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
        String nl = (prettyPrint ? "\n" : "");
        StringBuilder sb = new StringBuilder();
        // The schema attributes are added only to the opening root tag, so they vanish when
        // includeHeader is false.
        String attStr = GetAttributeString();
        if (attStr.length() > 0)
          attStr = " " + attStr;

        if (includeHeader)
          {
            // includeHeader covers both the XML declaration and the root element; without it only
            // the child elements are emitted.
            sb.append(p1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + nl);
            sb.append(p1 + "<" + this.getClass().getSimpleName() + attStr + ">");
          }
        
        // The request fields sit directly inside <Request>, without the request's own root
        // element. They always carry a newline and indentation, even in compact output.
        sb.append(nl + p2 + "<Request>" + Request.ToXMLString(false, false, p2) + nl + p2 + "</Request>");
        // Both lists are always written, even when empty, as text values from NumericSequence that
        // ParseXML reads back through Validation.ValidateSequenceString.
        sb.append(nl + p2 + "<Successful>" + NumericSequence.GenerateSequence(Successful.toArray(new Integer[Successful.size()]), true).toString() + "</Successful>");
        sb.append(nl + p2 + "<Failed>" + NumericSequence.GenerateSequence(Failed.toArray(new Integer[Failed.size()]), true).toString() + "</Failed>");
        // escapeXml10 escapes markup characters in the message, and ParseXML trims the text when
        // it reads it back.
        if (ErrorMsg.length() > 0)
          sb.append(nl + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
        
        if (includeHeader)
          sb.append(nl + p1 + "</" + this.getClass().getSimpleName() + ">");
        return sb.toString();
      }

    //=========================================================================
    public String GetAttributeString()
      {
        // Returns a fixed string, so every response root carries the same two attributes.
        StringBuilder sb = new StringBuilder();
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
        return sb.toString();
      }
    
    //=========================================================================
    public static Boolean WriteToFile(String filename, PSADeleteServerConnectionsResponse src)
      {
        return WriteToFile(filename, src, null);
      }
    
    //=========================================================================
    public static Boolean WriteToFile(String filename, PSADeleteServerConnectionsResponse src, Logger log)
      {
        // Follows the same rules as the request's WriteToFile: a null source returns false, an
        // open failure is logged when a logger is given and returns false, and otherwise the file
        // is overwritten with the pretty-printed XML and true is returned.
        if (src == null)
          return false;
        String data = src.ToXMLString();
        PrintWriter fileWriter = null;
        try
          {
            fileWriter = new PrintWriter(filename);
            fileWriter.println(data);
          } 
        catch (Exception e) 
          {
            String eMsg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            if (log != null)
              log.Print("ERROR in " + PSADeleteServerConnectionsResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
            return false;
          } 
        finally
          {
            if (fileWriter != null)
              { 
                try 
                  { 
                    fileWriter.close(); 
                  } 
                catch (Exception f) { }
              }
          }
        return true;
      }

    //=========================================================================
    public static PSADeleteServerConnectionsResponse ReadFromFile(String filename)
      {
        return ReadFromFile(filename, null);        
      }
    
    //=========================================================================
    public static PSADeleteServerConnectionsResponse ReadFromFile(String filename, Logger log)
      {
        PSADeleteServerConnectionsResponse rv = null;
        try
          {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = CreateDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);
            
            // The first element named after the class anywhere in the document is used; if there
            // is none, ParseXML receives null and null is returned without a log message.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerConnectionsResponse.class.getSimpleName());
            Element rootNode = null;
            if (rootNodeList != null && rootNodeList.getLength() != 0)
              rootNode = (Element)rootNodeList.item(0);
            rv = PSADeleteServerConnectionsResponse.ParseXML(rootNode);
          } 
        catch (Exception ee) 
          {
            String msg = (ee == null || ee.getMessage() == null ? "null" : ee.getMessage());
            if (log != null)
              log.Print("ERROR loading input file: '" + filename + "' -- " + msg);
          }
        return rv;
      }

    //=========================================================================
    public static PSADeleteServerConnectionsResponse ParseXMLString(String src)
      {
        // The instance is created before parsing, so callers always get an object back; after a
        // failure every field is empty except ErrorMsg.
        PSADeleteServerConnectionsResponse rv = new PSADeleteServerConnectionsResponse();
        try 
          {
            // A null src makes getBytes throw, and that exception reaches the catch block like any
            // parse error.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory factory = CreateDocumentBuilderFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xDoc = builder.parse(inputStream);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerConnectionsResponse.class.getSimpleName());
            Element rootNode = null;
            if (rootNodeList == null || rootNodeList.getLength() == 0)
              rootNode = null;
            else
              rootNode = (Element)rootNodeList.item(0);
            if (rootNode == null)
              throw new Exception("root node '" + PSADeleteServerConnectionsResponse.class.getSimpleName() + "' could not be found");
            // CopyFrom clears rv and then fills it from the parsed instance; ParseXML cannot
            // return null here because the root element was checked just above.
            rv.CopyFrom(PSADeleteServerConnectionsResponse.ParseXML(rootNode));
          } 
        catch (Exception e) 
          {
            String msg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            // The failure is stored in the returned object instead of a log. An ErrorMsg parsed
            // from the XML itself also ends up in this field, so a non-empty value alone does not
            // show which of the two happened.
            rv.ErrorMsg = "ERROR in " + PSADeleteServerConnectionsResponse.class.getSimpleName() + "::ParseXMLString() -- " + msg;
          }
        return rv;
      }

    //=========================================================================
    public static PSADeleteServerConnectionsResponse ParseXML(Element src)
      {
        // ReadFromFile depends on this to return null when the root element is missing.
        if (src == null)
          return null;
        PSADeleteServerConnectionsResponse rv = new PSADeleteServerConnectionsResponse();
        String s;
        Pair<Boolean, NumericSequence> nSeq = new Pair<>();
        Element[] nodeList = null;
        Element node = null;
      
        // Request
        nodeList = StringOperations.SelectNodes(src, "Request");
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        // The request parser reads SessionCode, ClientAddress and IDs directly under the Request
        // element, which matches the root-less form that ToXMLString writes.
        if (node != null)
          rv.Request.CopyFrom(PSADeleteServerConnectionsRequest.ParseXML(node));
        
        // Successful
        nodeList = StringOperations.SelectNodes(src, "Successful");
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        if (node != null)
          {
            s = node.getTextContent().trim();
            nSeq = Validation.ValidateSequenceString(s, false, false);
            // A sequence that fails validation leaves Successful empty and records no error;
            // Failed below is handled the same way.
            if (nSeq.Obj1)
              rv.Successful.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
          }
        
        // Failed
        nodeList = StringOperations.SelectNodes(src, "Failed");
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        if (node != null)
          {
            s = node.getTextContent().trim();
            nSeq = Validation.ValidateSequenceString(s, false, false);
            if (nSeq.Obj1)
              rv.Failed.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
          }
        
        // ErrorMsg
        nodeList = StringOperations.SelectNodes(src, "ErrorMsg");
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        if (node != null)
          rv.ErrorMsg = node.getTextContent().trim();
        return rv;
      }

    //=========================================================================
    // Builds a parser factory that refuses DOCTYPE declarations, so external
    // entities in the input are never resolved.
    private static DocumentBuilderFactory CreateDocumentBuilderFactory()
      {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
          {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
          }
        catch (ParserConfigurationException e)
          {
            // The same fallback as in the request class applies when the parser does not know the
            // DOCTYPE feature.
            factory.setExpandEntityReferences(false);
          }
        return factory;
      }
  }
