/*
 * Holds the inputs of a current-version request (a session code, an optional client address and a
 * yes/no JSON flag) and converts them between fields and JSON, XML and URL query text.
 * ToJSONString, ToXMLString and ToParameterString read the public fields directly. ParseXML
 * rebuilds an instance from an element whose children use the same tag names. ReadFromFile and
 * WriteToFile wrap that XML form around a file. Tags that are missing or rejected during parsing
 * leave the field defaults in place.
 */
package com.melritix.apha.maintenance;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetCurrentVersionRequest
{

  public static String DefaultServiceName = "GetCurrentVersionRequest";
  public static Versioning CurrentVersion = new Versioning("1.0.0");

  public GetCurrentVersionRequest()
  {
  }

  public GetCurrentVersionRequest(GetCurrentVersionRequest src)
  {
    CopyFrom(src);
  }

  /**
   * Clear runs first, so a null src leaves an emptied request rather than this instance's previous
   * values.
   */
  public void CopyFrom(GetCurrentVersionRequest src)
  {
    Clear();

    if (src != null)
    {
      SessionCode = src.SessionCode;
      ClientAddress = src.ClientAddress;
      ReturnJSON = src.ReturnJSON;
    }
  }

  public void Clear()
  {
    this.Clear(true);
  }

  /**
   * Restores the same defaults as the field initialisers, so a cleared request matches a newly
   * constructed one.
   */
  public void Clear(Boolean complete)
  {
    SessionCode = "";
    ClientAddress = "";
    ReturnJSON = false;
  }

  /**
   * ReturnJSON is written as the quoted string "yes" or "no", not as a JSON boolean. For example,
   * SessionCode a"b with an empty address and ReturnJSON true gives
   * {"SessionCode":"a\"b","ClientAddress":"","ReturnJSON":"yes"}.
   */
  public String ToJSONString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("{");
    sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
    sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
    sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");

    sb.append("}");

    return sb.toString();
  }

  public String ToXMLString()
  {
    return ToXMLString(true, false, "");
  }

  public String ToXMLString(Boolean includeHeader, Boolean consolidated)
  {
    return ToXMLString(includeHeader, consolidated, "");
  }

  public String ToXMLString(String prefix)
  {
    return ToXMLString(true, false, prefix);
  }

  /**
   * The tag name comes from the runtime class, which is the name ReadFromFile searches for. With
   * includeHeader false there is no wrapper and the text starts with a newline. ClientAddress is
   * skipped when empty, and consolidated drops ReturnJSON. For example, prefix "", SessionCode
   * "s1" and no address give the opening tag, then indented SessionCode and ReturnJSON lines, then
   * the closing tag.
   */
  public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
  {
    String childIndent = prefix + StringOperations.SkinnyIndentation;
    StringBuilder sb = new StringBuilder();

    if (includeHeader)
    {
      sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
    }

    sb.append("\n" + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
    if (ClientAddress.length() > 0) sb.append("\n" + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
    if (!consolidated) sb.append("\n" + childIndent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");

    if (includeHeader)
    {
      sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
    }

    return sb.toString();
  }

  /**
   * The query string starts with '?' and leaves ClientAddress out. Only the session code is
   * URL-encoded, because the flag is always yes or no.
   */
  public String ToParameterString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
    sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));

    return sb.toString();
  }

  public static Boolean WriteToFile(String filename, GetCurrentVersionRequest src)
  {
    return WriteToFile(filename, src, null);
  }

  /**
   * Writes the full XML form (wrapper on, not consolidated), replacing any existing file at that
   * path. Returns false for a null src or when opening or writing throws, and logs the message
   * only if log is given. Failures while closing are ignored.
   */
  public static Boolean WriteToFile(String filename, GetCurrentVersionRequest src, Logger log)
  {
    Boolean rv = false;

    if (src == null)
    {
      rv = false;
    }
    else
    {
      String data = src.ToXMLString();
      PrintWriter writer = null;
      rv = true;

      try
      {
        writer = new PrintWriter(filename);
        writer.println(data);
      }
      catch (Exception e)
      {
        String eMsg = "null";
        if ((e != null) && (e.getMessage() != null)) eMsg = e.getMessage();
        if (log != null) log.Print("ERROR in " + GetCurrentVersionRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
        rv = false;
      }
      finally
      {
        if (writer != null)
        {
          try
          {
            writer.close();
          }
          catch (Exception CloseEx)
          {// Intentionally ignored
          }
        }
      }
    }

    return rv;
  }

  public static GetCurrentVersionRequest ReadFromFile(String filename)
  {
    return ReadFromFile(filename, null);
  }

  /**
   * Any caught failure, such as a missing file, malformed XML or input carrying a DOCTYPE, is
   * logged when log is non-null and yields null.
   */
  public static GetCurrentVersionRequest ReadFromFile(String filename, Logger log)
  {
    GetCurrentVersionRequest rv = null;

    try
    {
      File xmlFile = new File(filename);
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Reject DOCTYPE declarations so external entities are never resolved
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document xDoc = dBuilder.parse(xmlFile);

      // getElementsByTagName searches the whole document in order, so the first element with this
      // class's simple name is used even when it is not the document root. If none is found,
      // ParseXML receives null and returns null.
      NodeList rootNodeList = xDoc.getElementsByTagName(GetCurrentVersionRequest.class.getSimpleName());
      Element rootNode = null;
      if ((rootNodeList == null) || (rootNodeList.getLength() == 0)) rootNode = null; else rootNode = (Element) rootNodeList.item(0);

      return ParseXML(rootNode);
    }
    catch (Exception e)
    {
      String eMsg = "null";
      if ((e != null) && (e.getMessage() != null)) eMsg = e.getMessage();
      if (log != null) log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg);
    }

    return rv;
  }

  /**
   * Returns null for a null element. Otherwise it starts from defaults and overwrites each field
   * only when its child tag is found, taking the first match and trimming its text.
   */
  public static GetCurrentVersionRequest ParseXML(Element src)
  {
    GetCurrentVersionRequest rv = null;

    if (src == null)
    {
      rv = null;
    }
    else
    {
      rv = new GetCurrentVersionRequest();
      Element tempElement = null;
      Pair<Boolean, Boolean> bVal = new Pair<>();

      tempElement = null;
      Element[] tagList_SessionCode = StringOperations.SelectNodes(src, "SessionCode");
      Element tagNode_SessionCode = null;
      if ((tagList_SessionCode == null) || (tagList_SessionCode.length == 0)) tagNode_SessionCode = null; else tagNode_SessionCode = tagList_SessionCode[0];
      tempElement = tagNode_SessionCode;

      if (tempElement != null) rv.SessionCode = tempElement.getTextContent().trim();

      tempElement = null;
      Element[] tagList_ClientAddress = StringOperations.SelectNodes(src, "ClientAddress");
      Element tagNode_ClientAddress = null;
      if ((tagList_ClientAddress == null) || (tagList_ClientAddress.length == 0)) tagNode_ClientAddress = null; else tagNode_ClientAddress = tagList_ClientAddress[0];
      tempElement = tagNode_ClientAddress;

      if (tempElement != null) rv.ClientAddress = tempElement.getTextContent().trim();

      tempElement = null;
      Element[] tagList_ReturnJSON = StringOperations.SelectNodes(src, "ReturnJSON");
      Element tagNode_ReturnJSON = null;
      if ((tagList_ReturnJSON == null) || (tagList_ReturnJSON.length == 0)) tagNode_ReturnJSON = null; else tagNode_ReturnJSON = tagList_ReturnJSON[0];
      tempElement = tagNode_ReturnJSON;

      if (tempElement != null)
      {
        // The pair's first value says whether the text was accepted. When it is false, ReturnJSON
        // keeps its default of false.
        bVal = Validation.ValidateBooleanString(tempElement.getTextContent().trim());
        if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
      }

    }

    return rv;
  }

  /**
   * These public fields are the whole request state, read and written directly by every serialiser
   * and by ParseXML.
   */
  public String SessionCode = "";
  public String ClientAddress = "";
  public Boolean ReturnJSON = false;

};
