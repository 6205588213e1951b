/*
 * Holds a request to delete server connections, made of a session code, an optional client address
 * and a list of integer IDs, and converts it to and from JSON and XML. The XML form wraps the
 * fields in an element named after the class. ToXMLString writes that form and WriteToFile stores
 * it. ReadFromFile and ParseXMLString parse text into a DOM tree, find the first element with the
 * class name and pass it to ParseXML, which fills a new instance field by field. The ID list
 * travels as one text value built by NumericSequence and read back through
 * Validation.ValidateSequenceString. Both parsers get their factory from
 * CreateDocumentBuilderFactory.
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

public class PSADeleteServerConnectionsRequest
  {
    /**
     * Both defaults are static and not final, so reassigning either one changes it for every user
     * of the class in the process.
     */
    public static String DefaultServiceName = "DeleteServerConnections";
    public static int DefaultBasePort = 6711;
  
    /**
     * Neither string may be null when ToXMLString runs, since it calls ClientAddress.length()
     * directly; Clear and the constructors keep both at empty strings.
     */
    public String SessionCode = "";
    public String ClientAddress = "";
    /**
     * The list is created once and never replaced; CopyFrom and ParseXML add into it, so anyone
     * holding a reference to it sees later changes.
     */
    public ArrayList<Integer> IDs = new ArrayList<Integer>();

    //=========================================================================
    public PSADeleteServerConnectionsRequest()
      {
      }
    
    //=========================================================================
    public PSADeleteServerConnectionsRequest(PSADeleteServerConnectionsRequest src)
      {
        CopyFrom(src);
      }

    //=========================================================================
    public void CopyFrom(PSADeleteServerConnectionsRequest src)
      {
        // Clearing first keeps IDs from earlier contents from mixing with the copied ones; with a
        // null source the object is simply left empty.
        Clear();
        if (src == null)
          return;
        SessionCode = src.SessionCode;
        ClientAddress = src.ClientAddress;
        // The elements are added to this object's own list, so later changes to src.IDs do not
        // show up here.
        IDs.addAll(src.IDs);
      }
    
    //=========================================================================
    public void Clear()
      {
        // Delegates to Clear(true), which resets both strings to empty and empties the ID list.
        Clear(true);
      }

    //=========================================================================
    public void Clear(Boolean complete)
      {
        SessionCode = "";
        ClientAddress = "";
        IDs.clear();
      }

    //=========================================================================
    public String ToJSONString()
      {
        String data = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        data += ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
        // The IDs go out as one quoted string built by NumericSequence.GenerateSequence, not as a
        // JSON array, so a reader must parse that string back into numbers.
        data += ",\"IDs\":\"" + NumericSequence.GenerateSequence(IDs.toArray(new Integer[IDs.size()]), true).toString() + "\"";
        data = "{" + data + "}";
        return data;
      }

    //=========================================================================
    public String ToXMLString()
      {
        return ToXMLString(true, false, "");
      }
    
    //=========================================================================
    public String ToXMLString(Boolean includeHeader, Boolean consolidated)
      {
        return ToXMLString(includeHeader, consolidated, "");
      }
        
    //=========================================================================
    public String ToXMLString(String prefix)
      {
        return ToXMLString(true, false, prefix);
      }
    
    //=========================================================================
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
      {
        // Child elements are indented one step further than the prefix the caller supplies.
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        
        // Without the header only the child elements are produced, each starting with a newline;
        // the response class uses this to place these fields inside its own Request element.
        if (includeHeader)
          sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        // An empty address is left out entirely; ParseXML then keeps the default empty string, so
        // the value survives a round trip either way.
        if (ClientAddress.length() > 0)
          sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        // Always written, even for an empty list, as a single text value that ParseXML reads back
        // through Validation.ValidateSequenceString.
        sb.append("\n" + p2 + "<IDs>" + NumericSequence.GenerateSequence(IDs.toArray(new Integer[IDs.size()]), true).toString() + "</IDs>");
        if (includeHeader)
          sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        return sb.toString();
      }
 
    //=========================================================================
    public static Boolean WriteToFile(String filename, PSADeleteServerConnectionsRequest src)
      {
        return WriteToFile(filename, src, null);
      }
    
    //=========================================================================
    public static Boolean WriteToFile(String filename, PSADeleteServerConnectionsRequest src, Logger log)
      {
        // A null source writes nothing and returns false without logging.
        if (src == null)
          return false;
        String data = src.ToXMLString();
        PrintWriter fileWriter = null;
        try
          {
            // The PrintWriter constructor creates the file or truncates an existing one; if the
            // file cannot be opened, the exception is logged when a logger is given and false is
            // returned.
            fileWriter = new PrintWriter(filename);
            fileWriter.println(data);
          } 
        catch (Exception e) 
          {
            String eMsg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            if (log != null)
              log.Print("ERROR in " + PSADeleteServerConnectionsRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
            return false;
          } 
        finally
          {
            // Runs on both the success path and the failure path, so the writer is closed whenever
            // it was opened.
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
    public static PSADeleteServerConnectionsRequest ReadFromFile(String filename)
      {
        return ReadFromFile(filename, null);        
      }
    
    //=========================================================================
    public static PSADeleteServerConnectionsRequest ReadFromFile(String filename, Logger log)
      {
        PSADeleteServerConnectionsRequest rv = null;
        try
          {
            File xmlFile = new File(filename);
            DocumentBuilderFactory dbFactory = CreateDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(xmlFile);
            
            // getElementsByTagName searches the whole document, so the first element with the
            // class name is used even if it is not the document root.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerConnectionsRequest.class.getSimpleName());
            Element rootNode = null;
            if (rootNodeList != null && rootNodeList.getLength() != 0)
              rootNode = (Element)rootNodeList.item(0);
            // When no such element exists rootNode stays null, ParseXML returns null and the
            // caller gets null with nothing logged; parse and I/O errors end in the catch block
            // and also return null.
            rv = PSADeleteServerConnectionsRequest.ParseXML(rootNode);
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
    public static PSADeleteServerConnectionsRequest ParseXMLString(String src, Logger log)
      {
        PSADeleteServerConnectionsRequest rv = null;
        try 
          {
            // A null src throws here, and the catch block logs it before null is returned.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory factory = CreateDocumentBuilderFactory();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xDoc = builder.parse(inputStream);
            NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerConnectionsRequest.class.getSimpleName());
            Element rootNode = null;
            if (rootNodeList == null || rootNodeList.getLength() == 0)
              rootNode = null;
            else
              rootNode = (Element)rootNodeList.item(0);
            // Unlike ReadFromFile, a missing root element is turned into an exception so that it
            // gets logged; the method still returns null.
            if (rootNode == null)
              throw new Exception("root node '" + PSADeleteServerConnectionsRequest.class.getSimpleName() + "' could not be found");
            rv = PSADeleteServerConnectionsRequest.ParseXML(rootNode);
          } 
        catch (Exception e) 
          {
            String msg = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            if (log != null)
              log.Print("ERROR loading input string: '" + src + "' -- " + msg);
          }
        return rv;
      }
  
    //=========================================================================
    public static PSADeleteServerConnectionsRequest ParseXML(Element src)
      {
        // Returning null here is how both readers report a missing root element.
        if (src == null)
          return null;
        PSADeleteServerConnectionsRequest rv = new PSADeleteServerConnectionsRequest();
        String s;
        Pair<Boolean, NumericSequence> nSeq = new Pair<>();
        Element[] nodeList = null;
        Element node = null;
                
        // SessionCode 
        nodeList = StringOperations.SelectNodes(src, "SessionCode");
        // Only the first returned node is read; any further elements with the same name are
        // ignored.
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        if (node != null)
          rv.SessionCode = node.getTextContent().trim();
        
        // ClientAddress
        nodeList = StringOperations.SelectNodes(src, "ClientAddress");
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        if (node != null)
          rv.ClientAddress = node.getTextContent().trim();
        
        // IDs    
        nodeList = StringOperations.SelectNodes(src, "IDs");
        node = (nodeList == null || nodeList.length == 0) ? null : nodeList[0];
        if (node != null)
          {
            s = node.getTextContent().trim();
            // When the returned pair's first value is false, IDs is left empty and no error is
            // reported.
            nSeq = Validation.ValidateSequenceString(s, false, false);
            if (nSeq.Obj1)
              rv.IDs.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
          }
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
            // If the parser does not recognise the feature, setFeature throws
            // ParserConfigurationException and the factory falls back to not expanding entity
            // references.
            factory.setExpandEntityReferences(false);
          }
        return factory;
      }
  }
