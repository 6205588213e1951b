/*
 * Holds the result of a delete-server-coverage request: the request it answers, two key lists
 * named Successful and Failed, and an error message. It converts all of this to and from XML and
 * to JSON. The XML nests the request's fields directly inside a Request element without the
 * request's own root, and ParseXML rebuilds the request by passing that element to
 * PSADeleteServerCoverageRequest.ParseXML. Successful and Failed are stored as comma-joined
 * strings and turned back into lists through Validation.ValidateKeyString. The file readers return
 * null on failure, whereas ParseXMLString always returns an object and reports failure through
 * ErrorMsg.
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

public class PSADeleteServerCoverageResponse
{
  /**
   * PSADeleteServerCoverageRequest object. The original request.
   */
  public PSADeleteServerCoverageRequest Request = new PSADeleteServerCoverageRequest();
  /**
   * ArrayList of string. Keys which were successfully deleted.
   */
  public ArrayList<String> Successful = new ArrayList<String>();
  /**
   * ArrayList of string. Keys which were NOT successfully deleted.
   */
  public ArrayList<String> Failed = new ArrayList<String>();
  /**
   * string. Error message.
   */
  public String ErrorMsg = "";
  
  public PSADeleteServerCoverageResponse() {}
  
  public PSADeleteServerCoverageResponse(PSADeleteServerCoverageResponse src)
  {
    CopyFrom(src);
  }
  
  public void CopyFrom(PSADeleteServerCoverageResponse src)
  {
    // Clearing first matters because addAll appends, so the lists would otherwise keep their old
    // entries. The Request is copied field by field into the existing instance, and a null src
    // leaves everything empty.
    Clear();
    if (src != null)
    {
      this.Request.CopyFrom(src.Request);
      this.Successful.addAll(src.Successful);
      this.Failed.addAll(src.Failed);
      this.ErrorMsg = src.ErrorMsg;
    }
  }
  
  public void Clear() { Clear(true); }
  
  /**
   * The complete flag does not change what is reset: all four fields are emptied and the same
   * Request instance is kept.
   */
  public void Clear(Boolean complete)
  {
    this.Request.Clear();
    this.Successful.clear();
    this.Failed.clear();
    this.ErrorMsg = "";
  }
  public String ToJSONString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    // The request is nested as a JSON object, while Successful and Failed become comma-joined
    // strings; for example, Successful [a, b] and an empty Failed give
    // "Successful":"a,b","Failed":"".
    sb.append("\"Request\":" + this.Request.ToJSONString());
    StringBuilder listString = new StringBuilder();
    for (int i = 0; i < this.Successful.size(); i++) { if (i > 0) { listString.append(","); } listString.append(this.Successful.get(i)); }sb.append(",\"Successful\":\"" + listString.toString() + "\"");
    // Resets the shared builder so the Failed string does not start with the Successful keys.
    listString.setLength(0);
    for (int i = 0; i < this.Failed.size(); i++) { if (i > 0) { listString.append(","); } listString.append(this.Failed.get(i)); }sb.append(",\"Failed\":\"" + listString.toString() + "\"");
    // ErrorMsg is left out entirely when it is empty.
    if (this.ErrorMsg.length() > 0)
    {
      sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(this.ErrorMsg) + "\"");
    }
    sb.append("}");
    return sb.toString();
  }
  
  public String ToXMLString()
  {
    // Defaults to pretty-printed output with both the XML declaration and the root element.
    return ToXMLString(true, true, "");
  }
  
  public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
  public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
  public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
  
  /**
   * With prettyPrint false, p1, p2 and h2 stay empty, so this object's elements run together on
   * one line and prefix has no effect on them. With prettyPrint true, each element starts on a new
   * line, indented one SkinnyIndentation past prefix. includeHeader adds both the XML declaration
   * and the root element carrying GetAttributeString's attributes.
   */
  public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
    String p1 = "";
    String p2 = "";
    String h2 = "";
    if (prettyPrint) {
      p1 = prefix;
      p2 = "" + prefix + StringOperations.SkinnyIndentation;
      h2 = "\n";
    }
    


    StringBuilder sb = new StringBuilder();
    String attStr = GetAttributeString();
    // The separating space is added only for a non-empty attribute string, so an empty one would
    // give a bare root tag.
    if (attStr.length() > 0)
    {
      attStr = " " + attStr;
    }
    if (includeHeader) {
      sb.append("" + p1 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + h2);
      sb.append("" + p1 + "<" + getClass().getSimpleName() + attStr + ">");
    }
    // The request is written without its own root element, so its fields sit directly inside
    // Request. The request's children always begin with a newline, even when prettyPrint is false.
    sb.append("" + h2 + p2 + "<Request>" + this.Request.ToXMLString(false, false, p2) + h2 + p2 + "</Request>");
    StringBuilder listString = new StringBuilder();
    // Successful and Failed are always written, as empty elements when their lists are empty, in
    // the comma-joined form that ParseXML reads back.
    for (int i = 0; i < this.Successful.size(); i++) { if (i > 0) { listString.append(","); } listString.append(this.Successful.get(i)); }sb.append("" + h2 + p2 + "<Successful>" + listString.toString() + "</Successful>");
    // Same reset as in ToJSONString, so Failed starts from an empty builder.
    listString.setLength(0);
    for (int i = 0; i < this.Failed.size(); i++) { if (i > 0) { listString.append(","); } listString.append(this.Failed.get(i)); }sb.append("" + h2 + p2 + "<Failed>" + listString.toString() + "</Failed>");
    // ErrorMsg is written only when non-empty, escaped for XML 1.0.
    if (this.ErrorMsg.length() > 0)
    {
      sb.append("" + h2 + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(this.ErrorMsg) + "</ErrorMsg>");
    }
    if (includeHeader)
    {
      sb.append("" + h2 + p1 + "</" + getClass().getSimpleName() + ">");
    }
    return sb.toString();
  }
  
  /**
   * Returns the XML Schema instance namespace declaration and a schema location of
   * PSAServerMap.xsd, separated by a space, for use in the root tag.
   */
  public String GetAttributeString() {
    StringBuilder sb = new StringBuilder();
    
    sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
    sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");
    return sb.toString();
  }
  
  public static Boolean WriteToFile(String filename, PSADeleteServerCoverageResponse src)
  {
    return WriteToFile(filename, src, null);
  }
  
  /**
   * Writes the full ToXMLString() output, pretty-printed and including the declaration, plus a
   * line separator, creating or truncating the file. Returns false for a null src or when an
   * exception is thrown, and logs only when log is given.
   */
  public static Boolean WriteToFile(String filename, PSADeleteServerCoverageResponse src, Logger log)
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
      if (log != null) { log.Print("ERROR in " + PSADeleteServerCoverageResponse.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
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
  
  public static PSADeleteServerCoverageResponse ReadFromFile(String filename)
  {
    return ReadFromFile(filename, null);
  }
  
  /**
   * Uses the first element named after the class, in document order. A missing root makes ParseXML
   * return null, and any parse or I/O error is logged when log is set and yields null.
   */
  public static PSADeleteServerCoverageResponse ReadFromFile(String filename, Logger log)
  {
    PSADeleteServerCoverageResponse rv = null;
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
      NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerCoverageResponse.class.getSimpleName());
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
   * Always returns a response object. On success it holds the parsed values; on any failure,
   * including a missing root element or a null src, it is an empty response whose ErrorMsg names
   * this method and the exception message.
   */
  public static PSADeleteServerCoverageResponse ParseXMLString(String src)
  {
    PSADeleteServerCoverageResponse rv = new PSADeleteServerCoverageResponse();
    Element rootNode = null;
    try {
      ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // keep external entities out of parsed input
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document xDoc = builder.parse(stream);
      NodeList rootNodeList = xDoc.getElementsByTagName(PSADeleteServerCoverageResponse.class.getSimpleName());
      if ((rootNodeList != null) && (rootNodeList.getLength() != 0))
      {
        rootNode = (Element)rootNodeList.item(0);
      }
      if (rootNode == null)
      {
        throw new Exception("root node '" + PSADeleteServerCoverageResponse.class.getSimpleName() + "' could not be found");
      }
      // rootNode is non-null here, so ParseXML returns a filled object. Copying it into rv keeps
      // rv the single instance that the catch block can also write its error to.
      rv.CopyFrom(ParseXML(rootNode));
    } catch (Exception e) {
      String s = "null";
      if ((e != null) && (e.getMessage() != null)) { s = e.getMessage();
      }
      rv.ErrorMsg = ("ERROR in " + PSADeleteServerCoverageResponse.class.getSimpleName() + "::ParseXMLString() -- " + s);
    }
    return rv;
  }
  
  /**
   * Builds a response from the first Request, Successful, Failed and ErrorMsg elements returned by
   * StringOperations.SelectNodes. Absent elements keep their defaults, and a null src returns
   * null.
   */
  public static PSADeleteServerCoverageResponse ParseXML(Element src)
  {
    PSADeleteServerCoverageResponse rv = null;
    if (src == null) { return rv;
    }
    rv = new PSADeleteServerCoverageResponse();
    Element[] nodeList = null;
    Pair<Boolean, ArrayList<String>> sList = new Pair<>();
    
    Element requestNode = null;
    nodeList = StringOperations.SelectNodes(src, "Request");
    if ((nodeList != null) && (nodeList.length != 0)) { requestNode = nodeList[0];
    }
    if (requestNode != null) {
      // The Request element holds the request's fields without their own root, as ToXMLString
      // writes them, so it goes straight to the request's ParseXML; the result is copied into the
      // existing Request instance.
      rv.Request.CopyFrom(PSADeleteServerCoverageRequest.ParseXML(requestNode));
    }
    Element successfulNode = null;
    nodeList = StringOperations.SelectNodes(src, "Successful");
    if ((nodeList != null) && (nodeList.length != 0)) { successfulNode = nodeList[0];
    }
    if (successfulNode != null) {
      // Each list is filled only when the validation flag Obj1 is true; otherwise it stays empty,
      // since the list is added whole or not at all.
      sList = Validation.ValidateKeyString(successfulNode.getTextContent().trim());
      if (sList.Obj1.booleanValue()) {
        rv.Successful.addAll(sList.Obj2);
      }
    }
    Element failedNode = null;
    nodeList = StringOperations.SelectNodes(src, "Failed");
    if ((nodeList != null) && (nodeList.length != 0)) { failedNode = nodeList[0];
    }
    if (failedNode != null) {
      sList = Validation.ValidateKeyString(failedNode.getTextContent().trim());
      if (sList.Obj1.booleanValue()) {
        rv.Failed.addAll(sList.Obj2);
      }
    }
    Element errorMsgNode = null;
    nodeList = StringOperations.SelectNodes(src, "ErrorMsg");
    if ((nodeList != null) && (nodeList.length != 0)) { errorMsgNode = nodeList[0];
    }
    if (errorMsgNode != null) { rv.ErrorMsg = errorMsgNode.getTextContent().trim();
    }
    return rv;
  }
}
