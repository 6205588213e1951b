/*
 * Holds a request to delete server coverage for a set of keys, along with a session code and
 * client address, and converts it to and from text. The static readers find the first element
 * named after the class and pass it to ParseXML, which fills a new instance. ToXMLString writes
 * the XML form these readers take back. Keys are stored as one comma-joined string, and ParseXML
 * turns that string back into a list through Validation.ValidateKeyString. ToJSONString gives a
 * one-way JSON view that uses the same comma-joined key list.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSADeleteServerCoverageRequest
{
  /**
   * String. Service name to use in APIs.
   */
  public static String DefaultServiceName = "DeleteServerCoverage";
  /**
   * int. Base port for the service in APIs.
   */
  public static int DefaultBasePort = 6711;
  /**
   * string. the session code for the request
   */
  public String SessionCode = "";
  /**
   * string. the client address
   */
  public String ClientAddress = "";
  /**
   * ArrayList of string. the keys to remove coverage for
   */
  public ArrayList<String> Keys = new ArrayList<String>();
  
  public PSADeleteServerCoverageRequest() { }
  
  /**
   * Starts from an empty request and copies src's values into it; a null src yields an empty
   * request.
   */
  public PSADeleteServerCoverageRequest(PSADeleteServerCoverageRequest src)
  {
    CopyFrom(src);
  }
  
  public void CopyFrom(PSADeleteServerCoverageRequest src)
  {
    // Clearing first matters because addAll appends rather than replaces, so Keys would otherwise
    // keep entries from the earlier state; with a null src the object simply ends up empty.
    Clear();
    if (src != null)
    {
      this.SessionCode = src.SessionCode;
      this.ClientAddress = src.ClientAddress;
      this.Keys.addAll(src.Keys);
    }
  }
  
  public void Clear() { Clear(true); }
  
  /**
   * The complete flag does not change what is reset: both overloads empty all three fields and
   * keep the same Keys list instance.
   */
  public void Clear(Boolean complete)
  {
    this.SessionCode = "";
    this.ClientAddress = "";
    this.Keys.clear();
  }
  public String ToJSONString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
    sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"");
    StringBuilder listString = new StringBuilder();
    // Keys are emitted as one JSON string, not an array: for Keys [a, b] this appends
    // ,"Keys":"a,b", and an empty list gives "Keys":"".
    for (int i = 0; i < this.Keys.size(); i++) { if (i > 0) { listString.append(","); } listString.append(this.Keys.get(i)); }sb.append(",\"Keys\":\"" + listString.toString() + "\"");
    sb.append("}");
    return sb.toString();
  }
  
  public String ToXMLString()
  {
    // Defaults to writing the enclosing root element with no outer prefix.
    return ToXMLString(true, false, "");
  }
  
  public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
  public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }
  
  /**
   * Children are indented one SkinnyIndentation deeper than prefix and each begins with a newline,
   * so the output starts with a line break even without the header; includeHeader only adds the
   * enclosing element named after the class. SessionCode is always written, ClientAddress only
   * when non-empty, and Keys always, as an empty element when there are no keys.
   */
  public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix) {
    String p2 = "" + prefix + StringOperations.SkinnyIndentation;
    
    

    StringBuilder sb = new StringBuilder();
    if (includeHeader)
    {
      sb.append("" + prefix + "<" + getClass().getSimpleName() + ">");
    }
    sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
    if (this.ClientAddress.length() > 0)
    {
      sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
    }
    StringBuilder listString = new StringBuilder();
    // Keys [k1, k2] produce <Keys>k1,k2</Keys>, the comma-joined form that ParseXML reads back.
    for (int i = 0; i < this.Keys.size(); i++) { if (i > 0) { listString.append(","); } listString.append(this.Keys.get(i)); }sb.append("\n" + p2 + "<Keys>" + listString.toString() + "</Keys>");
    if (includeHeader)
    {
      sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
    }
    return sb.toString();
  }
  
  
  public static Boolean WriteToFile(String filename, PSADeleteServerCoverageRequest src)
  {
    return WriteToFile(filename, src, null);
  }
  
  /**
   * Writes ToXMLString() output followed by a line separator, creating or truncating the file.
   * Returns false for a null src or when an exception is thrown, for example when the file cannot
   * be opened, and logs the message only when log is non-null.
   */
  public static Boolean WriteToFile(String filename, PSADeleteServerCoverageRequest src, Logger log)
  {
    Boolean rv = true;
    if (src == null)
    {
      return false;
    }
    
    String data = src.ToXMLString();
    PrintWriter writer = null;
    rv = true;
    try {
      writer = new PrintWriter(filename);
      
      writer.println(data);
    }
    catch (Exception ex) {
      String eMsg = "null";
      if ((ex != null) && (ex.getMessage() != null)) { eMsg = ex.getMessage();
      }
      if (log != null) { log.Print("ERROR in " + PSADeleteServerCoverageRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
      }
      rv = false;
    }
    finally
    {
      // Closing in finally releases the file whether or not writing failed; any error from close
      // is ignored so it cannot change rv.
      if (writer != null)
      {
        try {
          writer.close();
        }catch(Exception localException) {}
      }
    }
    return rv;
  }
  
  public static PSADeleteServerCoverageRequest ReadFromFile(String filename)
  {
    return ReadFromFile(filename, null);
  }
  
  /**
   * Parses the file and hands the first element named after the class, in document order, to
   * ParseXML. When no such element exists, ParseXML receives null and the result is null. Any
   * parse or I/O error is logged when log is set and also yields null.
   */
  public static PSADeleteServerCoverageRequest ReadFromFile(String filename, Logger log)
  {
    PSADeleteServerCoverageRequest rv = null;
    Element rootNode = null;
    try {
      File xmlFile = new File(filename);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // keep external entities out of parsed input
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document xDoc = builder.parse(xmlFile);
      NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerCoverageRequest.class.getSimpleName());
      if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
      {
        rootNode = (Element)rootNodeList.item(0);
      }
      
      rv = ParseXML(rootNode);
    }
    catch (Exception e) {
      String s = "null";
      if ((e != null) && (e.getMessage() != null)) { s = e.getMessage();
      }
      if (log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + s);
      }
      rv = null;
    }
    return rv;
  }
  
  /**
   * Unlike ReadFromFile, a missing root element is raised as an exception so that it gets logged.
   * On any failure, including a null src, the result stays null, and the logged message includes
   * the whole input string.
   */
  public static PSADeleteServerCoverageRequest ParseXMLString(String src, Logger log)
  {
    PSADeleteServerCoverageRequest rv = null;
    Element rootNode = null;
    try {
      // getBytes("UTF-8") encodes the text as UTF-8.
      ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // keep external entities out of parsed input
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document xDoc = builder.parse(stream);
      NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerCoverageRequest.class.getSimpleName());
      if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
      {
        rootNode = (Element)rootNodeList.item(0);
      }
      if (rootNode == null)
      {
        throw new Exception("root node '" + PSADeleteServerCoverageRequest.class.getSimpleName() + "' could not be found");
      }
      rv = ParseXML(rootNode);
    } catch (Exception e) {
      String s = "null";
      if ((e != null) && (e.getMessage() != null)) { s = e.getMessage();
      }
      if (log != null) { log.Print("ERROR loading input string: '" + src + "' -- " + s);
      }
    }
    return rv;
  }
  
  /**
   * Builds a new request from the first SessionCode, ClientAddress and Keys elements returned by
   * StringOperations.SelectNodes, trimming each text. Absent elements leave the defaults, and a
   * null src returns null.
   */
  public static PSADeleteServerCoverageRequest ParseXML(Element src)
  {
    PSADeleteServerCoverageRequest rv = null;
    if (src == null) { return rv;
    }
    rv = new PSADeleteServerCoverageRequest();
    
    Element[] nodeList = null;
    Pair<Boolean, ArrayList<String>> sList = new Pair<>();
    
    Element sessionCodeNode = null;
    nodeList = StringOperations.SelectNodes(src, "SessionCode");
    if ((nodeList != null) && (nodeList.length != 0)) { sessionCodeNode = nodeList[0];
    }
    if (sessionCodeNode != null) { rv.SessionCode = sessionCodeNode.getTextContent().trim();
    }
    Element clientAddressNode = null;
    nodeList = StringOperations.SelectNodes(src, "ClientAddress");
    if ((nodeList != null) && (nodeList.length != 0)) { clientAddressNode = nodeList[0];
    }
    if (clientAddressNode != null) { rv.ClientAddress = clientAddressNode.getTextContent().trim();
    }
    Element keysNode = null;
    nodeList = StringOperations.SelectNodes(src, "Keys");
    if ((nodeList != null) && (nodeList.length != 0)) { keysNode = nodeList[0];
    }
    if (keysNode != null)
    {
      // Keys are added only when the validation flag Obj1 is true; otherwise Keys stays empty,
      // since the list is added whole or not at all.
      sList = Validation.ValidateKeyString(keysNode.getTextContent().trim());
      if (sList.Obj1.booleanValue()) { rv.Keys.addAll(sList.Obj2);
      }
    }
    return rv;
  }
}
