/*
 * Carries the inputs of a logic-database data request (region, session code, optional client
 * address, SCNr, a target timestamp, a table type string and a yes/no JSON flag) and converts them
 * between fields and JSON, XML and URL query text. ParseXML reads an element back into an
 * instance, and ReadFromFile and WriteToFile wrap the XML form around a file. TargetDate is held
 * as a Long and rendered through TimeOperations.GetTimeString in every text form. ParseXML reads
 * it back through Validation.ValidateDateTimeStamp. The enum field tableType, longTermMaster and
 * shortTermMaster take no part in copying or serialisation.
 */
package com.melritix.apha.maintenance;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.File;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetLogicDBDataRequest
{
	/**
	 * These are the possible values of the tableType field. Nothing in this class converts between
	 * them and the TableType string.
	 */
	public enum tableTypes
	{
		intermediate,
		shortterm,
		longterm,
		other,
		count,
		unknown;
	};
	
	/**
	 * Starts at intermediate, the same word the TableType string defaults to, but no code here
	 * links the two fields.
	 */
	public tableTypes tableType = tableTypes.intermediate;
	
	
	
  public static String DefaultServiceName = "GetLogicDBDataRequest";
  public static Versioning CurrentVersion = new Versioning("1.0.0");

  public static int DefaultStatusLimit = 500;

  public GetLogicDBDataRequest()
  {
  }

  public GetLogicDBDataRequest(GetLogicDBDataRequest src)
  {
    CopyFrom(src);
  }

  /**
   * Clear runs first, so a null src yields a cleared request. Only the seven serialised fields are
   * copied.
   */
  public void CopyFrom(GetLogicDBDataRequest src)
  {
    Clear();

    if (src != null)
    {
      Region = src.Region;
      SessionCode = src.SessionCode;
      ClientAddress = src.ClientAddress;
      SCNr = src.SCNr;
      TargetDate = src.TargetDate;
      ReturnJSON = src.ReturnJSON;
      TableType = src.TableType;
      
    }
  }

  public void Clear()
  {
    this.Clear(true);
  }

  /**
   * Resets the serialised fields. TableType becomes an empty string rather than the initialiser's
   * "intermediate", so a cleared request differs from a freshly built one in that field.
   */
  public void Clear(Boolean complete)
  {
    Region = "";
    SessionCode = "";
    ClientAddress = "";
    SCNr = 0;
    TargetDate = 0L;
    ReturnJSON = false;
    TableType = "";
  }

  /**
   * SCNr is written as a bare number and TableType is inserted as it stands. TargetDate appears as
   * the text from GetTimeString, and the flag as the string "yes" or "no". For example, SCNr 7
   * with ReturnJSON false gives ..."SCNr":7,..."ReturnJSON":"no"...
   */
  public String ToJSONString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("{");
    sb.append("\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"");
    sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
    sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
    sb.append(",\"SCNr\":" + SCNr);
    sb.append(",\"TargetDate\":\"" + TimeOperations.GetTimeString(TargetDate) + "\"");
    sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");
    sb.append(",\"TableType\":\"" + TableType + "\"");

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
   * Emits Region, SessionCode and TableType unconditionally, and ClientAddress only when
   * non-empty. SCNr and TargetDate follow, then ReturnJSON unless consolidated. For example,
   * consolidated true with an empty address gives five child elements. The element order differs
   * from the JSON order, which ParseXML accepts because it looks each tag up by name.
   */
  public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
  {
    String childIndent = prefix + StringOperations.SkinnyIndentation;
    StringBuilder sb = new StringBuilder();

    if (includeHeader)
    {
      sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
    }

    sb.append("\n" + childIndent + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>");
    sb.append("\n" + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
    sb.append("\n" + childIndent + "<TableType>" + TableType + "</TableType>");
    if (ClientAddress.length() > 0) sb.append("\n" + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
    sb.append("\n" + childIndent + "<SCNr>" + SCNr + "</SCNr>");
    sb.append("\n" + childIndent + "<TargetDate>" + TimeOperations.GetTimeString(TargetDate) + "</TargetDate>");
    if (!consolidated) sb.append("\n" + childIndent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");

    if (includeHeader)
    {
      sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
    }

    return sb.toString();
  }

  /**
   * Query keys start with a lower-case letter and ClientAddress is left out. Every value except
   * SCNr and the yes/no flag goes through URL encoding. For example, SCNr 3 appears as &scNr=3
   * after the encoded session code and region.
   */
  public String ToParameterString()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
    sb.append("&region=" + HTTPSender.EncodeURLParameter(Region));
    sb.append("&scNr=" + SCNr);
    sb.append("&targetDate=" + HTTPSender.EncodeURLParameter(TimeOperations.GetTimeString(TargetDate)));
    sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
    sb.append("&tableType=" + HTTPSender.EncodeURLParameter(TableType));

    return sb.toString();
  }

  public static Boolean WriteToFile(String filename, GetLogicDBDataRequest src)
  {
    return WriteToFile(filename, src, null);
  }

  /**
   * Writes the default XML form (wrapper on, not consolidated) over any existing file. Returns
   * false when src is null or when opening or writing throws, and logs the message only if log is
   * supplied.
   */
  public static Boolean WriteToFile(String filename, GetLogicDBDataRequest src, Logger log)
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
        if (log != null) log.Print("ERROR in " + GetLogicDBDataRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg);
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

  public static GetLogicDBDataRequest ReadFromFile(String filename)
  {
    return ReadFromFile(filename, null);
  }

  /**
   * Parse errors, missing files and input carrying a DOCTYPE are caught here, logged when log is
   * non-null, and give null.
   */
  public static GetLogicDBDataRequest ReadFromFile(String filename, Logger log)
  {
    GetLogicDBDataRequest rv = null;

    try
    {
      File xmlFile = new File(filename);
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // Reject DOCTYPE declarations so external entities are never resolved
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      Document xDoc = dBuilder.parse(xmlFile);

      // Takes the first element anywhere in the document with this class's simple name. If there
      // is none, ParseXML(null) returns null.
      NodeList rootNodeList = xDoc.getElementsByTagName(GetLogicDBDataRequest.class.getSimpleName());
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
   * Each field is looked up by tag name, in any order, and only the first element SelectNodes
   * returns counts, with its text trimmed. Numeric, date and flag tags go through Validation
   * helpers whose pair's first value marks success. A rejected value leaves the default; for
   * example, <SCNr>x</SCNr> keeps SCNr at 0.
   */
  public static GetLogicDBDataRequest ParseXML(Element src)
  {
    GetLogicDBDataRequest rv = null;

    if (src == null)
    {
      rv = null;
    }
    else
    {
      rv = new GetLogicDBDataRequest();
      Element tempElement = null;
      Pair<Boolean, Long> dt = new Pair<>();
      Pair<Boolean, Boolean> bVal = new Pair<>();
      Pair<Boolean, Integer> iVal = new Pair<>();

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
      Element[] tagList_Region = StringOperations.SelectNodes(src, "Region");
      Element tagNode_Region = null;
      if ((tagList_Region == null) || (tagList_Region.length == 0)) tagNode_Region = null; else tagNode_Region = tagList_Region[0];
      tempElement = tagNode_Region;

      if (tempElement != null) rv.Region = tempElement.getTextContent().trim();

      tempElement = null;
      Element[] tagList_TableType = StringOperations.SelectNodes(src, "TableType");
      Element tagNode_TableType = null;
      if ((tagList_TableType == null) || (tagList_TableType.length == 0)) tagNode_TableType = null; else tagNode_TableType = tagList_TableType[0];
      tempElement = tagNode_TableType;

      // The TableType text is taken without validation, so any string is accepted, including one
      // that matches no tableTypes name.
      if (tempElement != null) rv.TableType = tempElement.getTextContent().trim();

      tempElement = null;
      Element[] tagList_SCNr = StringOperations.SelectNodes(src, "SCNr");
      Element tagNode_SCNr = null;
      if ((tagList_SCNr == null) || (tagList_SCNr.length == 0)) tagNode_SCNr = null; else tagNode_SCNr = tagList_SCNr[0];
      tempElement = tagNode_SCNr;

      if (tempElement != null)
      {
        iVal = Validation.ValidateIntegerString(tempElement.getTextContent().trim());
        if (iVal.Obj1) rv.SCNr = iVal.Obj2;
      }

      tempElement = null;
      Element[] tagList_TargetDate = StringOperations.SelectNodes(src, "TargetDate");
      Element tagNode_TargetDate = null;
      if ((tagList_TargetDate == null) || (tagList_TargetDate.length == 0)) tagNode_TargetDate = null; else tagNode_TargetDate = tagList_TargetDate[0];
      tempElement = tagNode_TargetDate;

      if (tempElement != null)
      {
        // If the text is not accepted as a timestamp, TargetDate keeps its default of 0.
        dt = Validation.ValidateDateTimeStamp(tempElement.getTextContent().trim());
        if (dt.Obj1) rv.TargetDate = dt.Obj2;
      }

      tempElement = null;
      Element[] tagList_ReturnJSON = StringOperations.SelectNodes(src, "ReturnJSON");
      Element tagNode_ReturnJSON = null;
      if ((tagList_ReturnJSON == null) || (tagList_ReturnJSON.length == 0)) tagNode_ReturnJSON = null; else tagNode_ReturnJSON = tagList_ReturnJSON[0];
      tempElement = tagNode_ReturnJSON;

      if (tempElement != null)
      {
        bVal = Validation.ValidateBooleanString(tempElement.getTextContent().trim());
        if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
      }

    }

    return rv;
  }

  /**
   * CopyFrom, Clear and the serialisers here never read or set longTermMaster or shortTermMaster.
   */
  public Boolean longTermMaster = false;
  public Boolean shortTermMaster = false;
  public String Region = "";
  public String SessionCode = "";
  public String ClientAddress = "";
  public int SCNr = 0;
  public Long TargetDate = 0L;
  public Boolean ReturnJSON = false;
  public String TableType = "intermediate";

};
