/*
 * Holds one named region's fixed-time status as two integer-keyed collections, one phase-based and
 * one stage-based. A region can be built empty, by name, as a deep copy, or from an imported
 * actuated region, which fills only the phase-based side. ToJSONString nests each collection's own
 * JSON, while ToXMLString writes each non-empty collection as Base64 text of its versioned byte
 * stream. ParseXML reads that XML back and should get the same Versioning the writer used. Update
 * merges another region's entries into this one in place.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.actuatedImport.ImportStatusRegion;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class FTStatusRegion
{
 /**
  * Element name that ToXMLString wraps around the region when the header is included.
  */
 public static String DefaultXMLTag = "Region";
 public String Name = "";
 public FTPhaseBasedStatusCollection PhaseBasedData = new FTPhaseBasedStatusCollection();
 public FTStageBasedStatusCollection StageBasedData = new FTStageBasedStatusCollection();

 public FTStatusRegion()
 {
 }

 /**
  * Copies the name and builds one FTPhaseStatusData for each entry of src.Intersections under the
  * same key; StageBasedData stays empty.
  */
 public FTStatusRegion(ImportStatusRegion src)
 {
  this.Name = src.Name;
  ArrayList<Integer> keys = new ArrayList<Integer>(src.Intersections.Items.keySet());
  for(int scNr : keys)
   this.PhaseBasedData.Items.put(scNr,new FTPhaseStatusData(src.Intersections.Items.get(scNr)));
 }

 public FTStatusRegion(FTStatusRegion src)
 {
  this.CopyFrom(src);
 }

 public FTStatusRegion(String _name)
 {
  this.Name = _name;
 }

 /**
  * Clearing first means a null src leaves an empty region with an empty name, not the old
  * contents.
  */
 public void CopyFrom(FTStatusRegion src)
 {
  this.Clear();
  if(src != null)
  {
   this.Name = src.Name;
   this.PhaseBasedData.CopyFrom(src.PhaseBasedData);
   this.StageBasedData.CopyFrom(src.StageBasedData);
  }
 }

 public void Clear()
 {
  this.Clear(true);
 }

 /**
  * With complete false the name is kept; the flag is passed on to both collections.
  */
 public void Clear(Boolean complete)
 {
  if(complete) { this.Name = ""; }
  this.PhaseBasedData.Clear(complete);
  this.StageBasedData.Clear(complete);
 }

 /**
  * Only Name is escaped here, so the result looks like
  * {"Name":"x","PhaseBasedData":...,"StageBasedData":...}.
  */
 public String ToJSONString()
 {
  String nameJson = "\"Name\":\"" + StringEscapeUtils.escapeJson(this.Name) + "\"";
  String phaseJson = ",\"PhaseBasedData\":" + this.PhaseBasedData.ToJSONString();
  String stageJson = ",\"StageBasedData\":" + this.StageBasedData.ToJSONString();
  return "{" + nameJson + phaseJson + stageJson + "}";
 }

 public String ToXMLString(Versioning versioning, Boolean prettyPrint)
 {
  return this.ToXMLString(versioning,prettyPrint,true,"");
 }

 public String ToXMLString(Versioning versioning, Boolean prettyPrint, Boolean includeHeader)
 {
  return this.ToXMLString(versioning,prettyPrint,includeHeader,"");
 }

 public String ToXMLString(Versioning versioning, Boolean prettyPrint, String prefix)
 {
  return this.ToXMLString(versioning,prettyPrint,true,prefix);
 }

 /**
  * With prettyPrint true and prefix "  ", the Region tags sit at "  " and each child at "  " plus
  * SkinnyIndentation, each child on its own line. With prettyPrint false the output has no
  * indentation or newlines. With includeHeader false only the child elements are written, and the
  * output then starts with a newline when prettyPrint is true.
  */
 public String ToXMLString(Versioning versioning, Boolean prettyPrint, Boolean includeHeader, String prefix)
 {
  String headerIndent = ((prettyPrint) ? prefix : "");
  String childIndent = ((prettyPrint) ? prefix + StringOperations.SkinnyIndentation : "");
  String newLine = ((prettyPrint) ? "\n" : "");
  StringBuilder sb = new StringBuilder();

  // header
  if(includeHeader) { sb.append(headerIndent + "<" + FTStatusRegion.DefaultXMLTag + ">"); }

  // name
  sb.append(newLine + childIndent + "<Name>" + StringEscapeUtils.escapeXml10(this.Name) + "</Name>");

  // phase-based data
  if(this.PhaseBasedData.Items.size() > 0)
  {
   // The byte array from ToByteStream is boxed into a list and unboxed again to get a primitive
   // array for Base64. An empty collection writes no element at all, so ParseXML leaves that side
   // empty.
   ArrayList<Byte> bList = new ArrayList<Byte>();
   bList.addAll(Arrays.asList(this.PhaseBasedData.ToByteStream(versioning)));
   String eData = org.apache.commons.codec.android.binary.Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
   sb.append(newLine + childIndent + "<PhaseBasedData>" + eData + "</PhaseBasedData>");
  }

  // stage-based data
  if(this.StageBasedData.Items.size() > 0)
  {
   ArrayList<Byte> bList = new ArrayList<Byte>();
   bList.addAll(Arrays.asList(this.StageBasedData.ToByteStream(versioning)));
   String eData = org.apache.commons.codec.android.binary.Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
   sb.append(newLine + childIndent + "<StageBasedData>" + eData + "</StageBasedData>");
  }

  // footer
  if(includeHeader) { sb.append(newLine + headerIndent + "</" + FTStatusRegion.DefaultXMLTag + ">"); }

  return sb.toString();
 }

 public Boolean Update(FTStatusRegion src)
 {
  return this.Update(src,null);
 }

 /**
  * This is a merge, not a replace: keys present only in this region are kept and Name is never
  * changed. A new key gets a fresh copy, and an existing key is copied into in place. A null src
  * is thrown and caught like any other failure. Any failure returns false, logs only if log is
  * given, and can leave the merge partly done.
  */
 public Boolean Update(FTStatusRegion src, Logger log)
 {
  try
  {
   if(src == null) { throw new Exception("source is null"); } // source must be provided
   else
   {
    // add items as needed (deep copy)
    for(int scNr : src.PhaseBasedData.Items.keySet())
    {
     if(!this.PhaseBasedData.Items.containsKey(scNr))
     {
      this.PhaseBasedData.Items.put(scNr,new FTPhaseStatusData(src.PhaseBasedData.Items.get(scNr)));
     }
     else { this.PhaseBasedData.Items.get(scNr).CopyFrom(src.PhaseBasedData.Items.get(scNr)); }
    }
    for(int scNr : src.StageBasedData.Items.keySet())
    {
     if(!this.StageBasedData.Items.containsKey(scNr))
     {
      this.StageBasedData.Items.put(scNr,new FTStageStatusData(src.StageBasedData.Items.get(scNr)));
     }
     else { this.StageBasedData.Items.get(scNr).CopyFrom(src.StageBasedData.Items.get(scNr)); }
    }
   }
  }
  catch(Exception e)
  {
   // Falls back to the text "null" when the exception carries no message.
   String s = (((e == null) || (e.getMessage() == null)) ? "null" : e.getMessage());
   if(log != null) { log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + s); }
   return false;
  }

  return true;
 }

 public static FTStatusRegion ParseXML(Element src, Versioning versioning)
 {
  return FTStatusRegion.ParseXML(src, versioning, null);
 }

 /**
  * Returns null only for a null element; otherwise it always returns a region. Only the first
  * Name, PhaseBasedData and StageBasedData child is read. A decode or parse failure in one
  * collection is logged, and that collection stays empty while the rest is still read.
  */
 public static FTStatusRegion ParseXML(Element src, Versioning versioning, Logger log)
 {
  FTStatusRegion region = null;
  if(src != null)
  {
   region = new FTStatusRegion();

   // name
   Element nameNode = null;
   Element[] nameNodeList = StringOperations.SelectNodes(src,"Name"); if((nameNodeList != null) && (nameNodeList.length != 0)) { nameNode = nameNodeList[0]; }
   if(nameNode != null) { region.Name = nameNode.getTextContent().trim(); }

   // phase based data
   Element pBaseDataNode = null;
   Element[] pBaseDataNodeList = StringOperations.SelectNodes(src,"PhaseBasedData"); if((pBaseDataNodeList != null) && (pBaseDataNodeList.length != 0)) { pBaseDataNode = pBaseDataNodeList[0]; }
   if(pBaseDataNode != null)
   {
    String encodedData = pBaseDataNode.getTextContent().trim();
    try
    {
     ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(ArrayUtils.toObject(Base64.decodeBase64(encodedData))));
     // The byte stream must be read with the same Versioning that ToXMLString used to write it.
     region.PhaseBasedData.CopyFrom(FTPhaseBasedStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]),versioning,log));
    } catch(Exception e) { if(log != null) { log.Print("ERROR in " + FTStatusRegion.class.getSimpleName() + "::ParseXML() -- " + e.getMessage()); } }
   }

   // stage based data
   Element stageBaseDataNode = null;
   Element[] iBaseDataNodeList = StringOperations.SelectNodes(src,"StageBasedData"); if((iBaseDataNodeList != null) && (iBaseDataNodeList.length != 0)) { stageBaseDataNode = iBaseDataNodeList[0]; }
   if(stageBaseDataNode != null)
   {
    String encodedData = stageBaseDataNode.getTextContent().trim();
    try
    {
     ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(ArrayUtils.toObject(Base64.decodeBase64(encodedData))));
     region.StageBasedData.CopyFrom(FTStageBasedStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]),versioning,log));
    } catch(Exception e) { if(log != null) { log.Print("ERROR in " + FTStatusRegion.class.getSimpleName() + "::ParseXML() -- " + e.getMessage()); } }
   }
  }
  return region;
 }
}
