/*
 * Holds one status import package (a session code, a package timestamp, region data and the data
 * version) and converts it to and from JSON and XML. A copy either clones all region data or, when
 * a PSARegionTargets is given, merges only the listed intersections of one region into what is
 * already held. Update merges another package in region by region, and FilterTargets returns a
 * pruned copy. Output always stamps CurrentVersion. ParseXML reads the Version element into
 * DataVersion and uses it to choose how to decode the Base64 Data payload: as one region's
 * intersections under the older layout, or as the full region collection.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.apha.status.SCPhaseTranslationsRegionCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImportStatusObject
{
   public static java.nio.ByteOrder DefaultByteOrder = java.nio.ByteOrder.LITTLE_ENDIAN;
   
   public static String DefaultServiceName = "StatusImporter";
   public static String DefaultBaseHost = "http://localhost";
   public static String DefaultBaseSuffix = "/APhA/Services";
   public static int DefaultBasePort = 6260;
  
   /**
    * Written as the version into every JSON and XML output and passed to ToByteArray. New and
    * cleared objects take their DataVersion from it.
    */
   public static Versioning CurrentVersion = new Versioning ("1.0.5");

   public static Logger LOG = new Logger (ImportStatusObject.class);
   
   public String SessionCode;
   /**
    * Package time as a long. XML carries the raw number, JSON carries TimeOperations.GetTimeString
    * of it, and ParseXML reads only the raw form.
    */
   public long TSPackage;
   /**
    * Keyed by region name. Each region holds intersections keyed by SC number.
    */
   public ImportStatusRegionCollection Data;
   /**
    * The version the data was read with. ParseXML uses it to decide how to decode Data, but output
    * writes CurrentVersion instead.
    */
   public Versioning DataVersion;
   
   public ImportStatusObject ()
   {
      this.SessionCode = "";
      this.TSPackage = 0L;
      this.Data = new ImportStatusRegionCollection ();
      this.DataVersion = new Versioning (CurrentVersion);
   }

   public ImportStatusObject (ImportStatusObject src)
   {
      this (src, null);
   }
   
   public ImportStatusObject (ImportStatusObject src, PSARegionTargets targets)
   {
      this.SessionCode = "";
      this.TSPackage = 0L;
      // Fields are set up before CopyFrom because a targeted CopyFrom skips Clear and writes
      // straight into Data.
      this.Data = new ImportStatusRegionCollection ();
      this.DataVersion = new Versioning (CurrentVersion);
      this.CopyFrom (src, targets);
   }
   
   public void CopyFrom (ImportStatusObject src)
   {
      this.CopyFrom (src, null);
   }
   
   public void CopyFrom (ImportStatusObject src, PSARegionTargets targets)
   {
      // Only a full copy resets this object. A targeted copy merges into what is already here, so
      // calls for several regions or target lists add up.
      if (targets == null)
         this.Clear ();
      if (src != null)
      {
         this.SessionCode = src.SessionCode;
         this.TSPackage = src.TSPackage;
         if (targets == null)
            this.Data.CopyFrom (src.Data);
         else if (src.Data.Items.containsKey (targets.Region))
         {
            if (!this.Data.Items.containsKey (targets.Region))
               this.Data.Items.put (targets.Region, new ImportStatusRegion (targets.Region));
            ImportStatusRegion cRegion = src.Data.Items.get (targets.Region);
            ImportStatusRegion tRegion = this.Data.Items.get (targets.Region);
            for (int scNr : targets.Targets)
            {
               // Target numbers missing from the source region are skipped. For example, targets 3
               // and 7 against source intersections 3 and 5 copy only 3.
               if (!cRegion.Intersections.Items.containsKey (scNr))
                  continue;
               // An existing intersection is overwritten in place and a missing one is added as a
               // new copy. Intersections not in the target list stay untouched.
               if (tRegion.Intersections.Items.containsKey (scNr))
                  tRegion.Intersections.Items.get (scNr).CopyFrom (cRegion.Intersections.Items.get (scNr));
               else
                  tRegion.Intersections.Items.put (scNr, new ImportStatusIntersection (cRegion.Intersections.Items.get (scNr)));
            }
         }
         this.DataVersion.CopyFrom (src.DataVersion);
      }
   }
   
   public void Clear ()
   {
      this.Clear (true);
   }
   
   public void Clear (boolean complete)
   {
      this.SessionCode = "";
      this.TSPackage = 0L;
      // The flag is passed on to the region collection. The other fields are reset whatever its
      // value.
      this.Data.Clear (complete);
      this.DataVersion.CopyFrom (CurrentVersion);
   }
   
   public String ToJSONString ()
   {
      return this.ToJSONString (true, false);
   }
   
   public String ToJSONString (Boolean includePassword, Boolean encodeData)
   {
      StringBuilder sb = new StringBuilder ();
      sb.append ("{");
      sb.append ("\"DataVersion\":\"" + CurrentVersion.toString () + "\"");
      if (includePassword)
         sb.append (",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
      // TSPackage appears here as a formatted time string, unlike the raw number in ToXMLString.
      sb.append (",\"TSPackage\":\"" + TimeOperations.GetTimeString (this.TSPackage) + "\"");
      if (!encodeData)
      {
         sb.append (",\"Data\":" + this.Data.ToJSONString ());
      }
      else
      {
         // The Byte array from ToByteArray is unboxed into a primitive array because the Base64
         // encoder takes byte[].
         ArrayList<Byte> byteList = new ArrayList<Byte> (Arrays.asList (this.Data.ToByteArray (CurrentVersion)));
         String encodedData = org.apache.commons.codec.android.binary.Base64.encodeBase64String (ArrayUtils.toPrimitive (byteList.toArray (new Byte [byteList.size ()])));
         sb.append (",\"Data\":\"" + encodedData + "\"");
      }
      sb.append ("}");
      return sb.toString ();
   }
   
   public String ToXMLString (Boolean prettyPrint)
   {
      return this.ToXMLString (prettyPrint, true, true, "");
   }
   
   public String ToXMLString (Boolean prettyPrint, Boolean includeHeader, Boolean includePassword)
   {
      return this.ToXMLString (prettyPrint, includeHeader, includePassword, "");
   }
   
   
   public String ToXMLString (Boolean prettyPrint, String prefix)
   {
      return this.ToXMLString (prettyPrint, true, true, prefix);
   }
   
   public String ToXMLString (Boolean prettyPrint, Boolean includeHeader, Boolean includePassword, String prefix)
   {
      String headerIndent = (prettyPrint)?prefix:"";
      String childIndent = (prettyPrint)?prefix + StringOperations.SkinnyIndentation:"";
      String newline = (prettyPrint)?"\n":"";
      
      StringBuilder sb = new StringBuilder ();
      
      if (includeHeader)
         sb.append (headerIndent + "<" + this.getClass ().getSimpleName () + ">");
      sb.append (newline + childIndent + "<Version>" + CurrentVersion.toString () + "</Version>");
      if (includePassword)
         sb.append (newline + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
      // The raw long is written so ParseXML can read it back with ValidateLongString.
      sb.append (newline + childIndent + "<TSPackage>" + this.TSPackage + "</TSPackage>");
      // Data is always Base64-encoded here, using the same CurrentVersion that the Version element
      // states, so ParseXML decodes it with a matching version.
      ArrayList<Byte> byteList = new ArrayList<Byte> (Arrays.asList (this.Data.ToByteArray (CurrentVersion)));
      String encodedData = org.apache.commons.codec.android.binary.Base64.encodeBase64String (ArrayUtils.toPrimitive (byteList.toArray (new Byte [byteList.size ()])));
      sb.append (newline + childIndent + "<Data>" + encodedData + "</Data>");
      if (includeHeader)
         sb.append (newline + headerIndent + "</" + this.getClass ().getSimpleName () + ">");
      
      return sb.toString ();
   }
   
   public Boolean Update (ImportStatusObject src)
   {
      return this.Update (src, null);
   }
   
   public Boolean Update (ImportStatusObject src, Logger log)
   {
      try
      {
         // A null source goes through the catch block, so the method returns false instead of
         // throwing. Without a log, the failure is silent.
         if (src == null) 
            throw new Exception ("source is null");
         // Regions found only in this object are kept, regions found only in src are copied in,
         // and shared regions are merged by ImportStatusRegion.Update.
         ArrayList<String> regionKeys = new ArrayList<String> (src.Data.Items.keySet ());
         for (String regionKey : regionKeys)
         {
            if (!this.Data.Items.containsKey (regionKey))
               this.Data.Items.put (regionKey, new ImportStatusRegion (src.Data.Items.get (regionKey)));
            else
               this.Data.Items.get (regionKey).Update (src.Data.Items.get (regionKey));
         }
      }
      catch (Exception e)
      {
         String message = (e == null || e.getMessage () == null)?"null":e.getMessage ();
         if (log != null)
            log.Print ("ERROR in " + ImportStatusObject.class.getSimpleName () + "::Update() -- " + message);
         return false;
      }
      
      return true;
   }
   
   public void TranslatePhases (SCPhaseTranslationsRegionCollection translations)
   {
      if (translations != null)
      {
         // Regions without an entry in translations keep their phases. A null translations leaves
         // everything unchanged.
         for (ImportStatusRegion rReg : this.Data.Items.values ())
         {
            if (translations.Items.containsKey (rReg.Name))
               rReg.TranslatePhases (translations.Items.get (rReg.Name));
         }
      }
   }
   
   public PSARegionTargetsCollection GetTargets ()
   {
      PSARegionTargetsCollection rv = new PSARegionTargetsCollection ();
      // Builds one entry per region that lists all of its intersection numbers, the same shape the
      // targeted CopyFrom takes.
      for (String reg : this.Data.Items.keySet ())
      {
         PSARegionTargets cReg = new PSARegionTargets (reg);
         cReg.Targets.addAll (this.Data.Items.get (reg).Intersections.Items.keySet ());
         rv.Items.put (reg, cReg);
      }
      return rv;
   }
   
   public ImportStatusObject FilterTargets (PSARegionTargetsCollection targets, Boolean asGroups, PSARegionIntersectionCollection iMap)
   {
      // All work happens on a full copy, so this object is not changed and removals from result do
      // not disturb the loops over this.Data.
      ImportStatusObject result = new ImportStatusObject (this);
      
      //filter for targets
      for (ImportStatusRegion cReg : this.Data.Items.values ())
      {
         // Regions missing from targets are dropped entirely.
         if (!targets.Items.containsKey (cReg.Name))
         {
            result.Data.Items.remove (cReg.Name);
            continue;
         }
         ImportStatusRegion rRegion = result.Data.Items.get (cReg.Name);
         PSARegionTargets cTarget = targets.Items.get (cReg.Name);
         PSARegionIntersectionObject iRegion = (iMap == null || !iMap.Items.containsKey (cReg.Name))?null:iMap.Items.get (cReg.Name);
         for (ImportStatusIntersection cIntersection : cReg.Intersections.Items.values ())
         {
            // With asGroups, an intersection survives only if iMap knows it and its Group is in
            // the target list, so a region with no iMap entry loses every intersection. Otherwise
            // the SC number itself must be listed. For example, intersection 12 in group 4 stays
            // for targets {4} with asGroups and is removed for targets {4} without it.
            if ((asGroups)?
               (iRegion == null || !iRegion.Intersections.Items.containsKey (cIntersection.SCNr) || 
                !cTarget.Targets.contains (iRegion.Intersections.Items.get (cIntersection.SCNr).Group)):
                !cTarget.Targets.contains (cIntersection.SCNr))
               rRegion.Intersections.Items.remove (cIntersection.SCNr);
         }
      }
      
      return result;
   }
   
   public static ImportStatusObject ParseXMLString (String src)
   {
      return ImportStatusObject.ParseXMLString (src, null);
   }
   
   public static ImportStatusObject ParseXMLString (String src, Logger log)
   {
      ImportStatusObject result = null;
      
      try
      {
         // The DOM parser reads the string's bytes. Any failure, including malformed XML, is
         // logged when a log is given and ends in a null result.
         ByteArrayInputStream stream = new ByteArrayInputStream (src.getBytes ());
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance ();
         //keep external entities out of the parsed document where the parser supports it
         try
         {
            factory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
         }
         catch (ParserConfigurationException pce)
         {
            //feature not supported by this parser
         }
         DocumentBuilder builder = factory.newDocumentBuilder ();
         Document xDoc = builder.parse(stream);
         
         Element rootNode = null;
         // The first element with this class's simple name anywhere in the document is used, so it
         // may be wrapped in other elements.
         NodeList rootNodeList = xDoc.getElementsByTagName (ImportStatusObject.class.getSimpleName ());
         rootNode = (rootNodeList == null || rootNodeList.getLength () == 0)?null:(Element) rootNodeList.item (0);
         if (rootNode == null) 
            throw new Exception ("rootnode '" + ImportStatusObject.class.getSimpleName () + "' could not be found");
         
         result = ImportStatusObject.ParseXML (rootNode, log);
      }
      catch (Exception e)
      {
         String message = (e == null || e.getMessage () == null)?"null":e.getMessage ();
         if (log != null)
            log.Print ("ERROR in " + ImportStatusObject.class.getSimpleName () + "::ParseXMLString() -- " + message);
         return null;
      }
      
      return result;
   }
   
   public static ImportStatusObject ParseXML (Element src)
   {
      return ImportStatusObject.ParseXML (src, null);
   }
   
   public static ImportStatusObject ParseXML (Element src, Logger log)
   {
      if (src == null) return null;
      
      Pair <Boolean,Versioning> tVer = null;
      Pair <Boolean,Long> lVal = null;
      
      ImportStatusObject result = new ImportStatusObject ();
      
      //Older than Version 1.0.3 support (loads the content to the newly defined collections)
      Element versionNode = null;
      // Without a Version element, or with one that fails validation, DataVersion keeps
      // CurrentVersion and the data is treated as the newer layout.
      Element[] versionNodeList = StringOperations.SelectNodes (src, "Version");
      versionNode = (versionNodeList == null || versionNodeList.length == 0)?null:versionNodeList[0];
      if (versionNode != null)
      {
         tVer = Validation.ValidateVersionString (versionNode.getTextContent ().trim ());
         if (tVer.Obj1) result.DataVersion.CopyFrom (tVer.Obj2);
      }
      
      // Packages older than 1.0.3 name a single region in RegionID. It is created empty here so
      // the Data payload can be loaded into it below.
      if (result.DataVersion.OlderThan ("1.0.3"))
      {
         Element regionIDNode = null;
         Element[] regionIDNodeList = StringOperations.SelectNodes (src, "RegionID");
         regionIDNode = (regionIDNodeList == null || regionIDNodeList.length == 0)?null:regionIDNodeList[0];
         if (regionIDNode != null)
         {
            ImportStatusRegion tRegion = new ImportStatusRegion (regionIDNode.getTextContent ().trim ());
            result.Data.Items.put (tRegion.Name, tRegion);
         }
      }
      
      Element sessionCodeNode = null;
      Element[] sessionCodeNodeList = StringOperations.SelectNodes (src, "SessionCode");
      sessionCodeNode = (sessionCodeNodeList == null || sessionCodeNodeList.length == 0)?null:sessionCodeNodeList[0];
      if (sessionCodeNode != null) result.SessionCode = sessionCodeNode.getTextContent ().trim ();

      Element tsPackageNode = null;
      Element[] tsPackageNodeList = StringOperations.SelectNodes (src, "TSPackage");
      tsPackageNode = (tsPackageNodeList == null || tsPackageNodeList.length == 0)?null:tsPackageNodeList[0];
      if (tsPackageNode != null)
      {
         // A TSPackage that does not validate as a long leaves the timestamp at 0.
         lVal = Validation.ValidateLongString (tsPackageNode.getTextContent ().trim ());
         if (lVal.Obj1) result.TSPackage = lVal.Obj2;
      }
      
      Element dataNode = null;
      Element[] dataNodeList = StringOperations.SelectNodes (src, "Data");
      dataNode = (dataNodeList == null || dataNodeList.length == 0)?null:dataNodeList[0];
      if (dataNode != null)
      {
        // For version 1.0.2, the payload is one intersection collection placed in the RegionID
        // region; if RegionID was absent there is no region and the payload is ignored. From 1.0.3
        // on, it decodes to the whole region collection.
        if (result.DataVersion.OlderThan ("1.0.3"))
        {
           //get specified region's intersection collection and replace its contents with parsed intersection collection
           ArrayList<String> rList = new ArrayList<String> (result.Data.Items.keySet ());
           if (rList.size () > 0) result.Data.Items.get (rList.get (0)).Intersections.CopyFrom (ImportStatusIntersectionCollection.ParseEncodedData (dataNode.getTextContent ().trim (), result.DataVersion, log));
        }
        else
        {
           //get entire region collection and replace its contents with parsed region collection
           result.Data.CopyFrom (ImportStatusRegionCollection.ParseEncodedData (dataNode.getTextContent ().trim (), result.DataVersion, log));
        }
      }
      
      return result;
   }
}
