/*
 * Groups import status objects under a time key and moves them between memory, JSON and XML. Items
 * maps each key to a list of objects. CopyFrom and the copy constructor deep-copy every list
 * through the ImportStatusObject copy constructor, so a copy shares no object with its source.
 * ToXMLString writes one Interval element per key in sorted order and nests each object's own XML.
 * ParseXML reads that form back and regroups the objects under keys formatted from their
 * TSPackage.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.data.StringOperations;
import com.melritix.util.time.TimeOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Element;

public class ImportStatusIntervalCollection
{
   /**
    * Keys written by ParseXML have the form yyyyMMdd HH:mm:ss. Each list keeps its objects in
    * insertion order, and a missing key means no objects for that time.
    */
   public HashMap<String,ArrayList<ImportStatusObject>> Items;
   
   public ImportStatusIntervalCollection ()
   {
      Items = new HashMap<String, ArrayList<ImportStatusObject>> ();
   }
   
   public ImportStatusIntervalCollection (ImportStatusIntervalCollection src)
   {
      // Items must exist before CopyFrom runs, because CopyFrom starts with Clear, which calls
      // Items.clear.
      this.Items = new HashMap<String, ArrayList<ImportStatusObject>> ();
      this.CopyFrom (src);
   }
   
   public void CopyFrom (ImportStatusIntervalCollection src)
   {
      // Existing keys are dropped first, so afterwards the collection holds only the source's
      // keys. A null source leaves it empty.
      this.Clear ();
      if (src != null)
      {
         ArrayList<String> keys = new ArrayList<String> (src.Items.keySet ());
         for (String key : keys)
         {
            this.Items.put (key, new ArrayList<ImportStatusObject> ());
            for (ImportStatusObject obj : src.Items.get (key))
               this.Items.get (key).add (new ImportStatusObject (obj));
         }
      }
   }
   
   public void Clear ()
   {
      this.Clear (true);
   }
   
   public void Clear (Boolean complete)
   {
      this.Items.clear ();
   }
   
   /**
    * This method is used to generate the JSON code to represent this object with all its contents.
    * @return JSON code to represent this object with all its contents.
    */
   public String ToJSONString ()
   {
      StringBuilder sb = new StringBuilder ();
      sb.append ("{");
      sb.append ("\"Items\":{");
      // Keys follow HashMap iteration order here, which is unspecified, whereas ToXMLString sorts
      // them.
      ArrayList<String> keys = new ArrayList<String> (this.Items.keySet ());
      for (int i = 0; i < keys.size (); i++)
      {
         if (i > 0)
            sb.append (",");
         sb.append ("\"" + keys.get (i) + "\":");
         sb.append ("[");
         for (int j = 0; j < this.Items.get (keys.get (i)).size (); j++)
         {
            if (j > 0)
               sb.append (",");
            sb.append (this.Items.get (keys.get (i)).get (j).ToJSONString ());
         }  
         sb.append ("]");
      }
      sb.append ("}");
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
      // Without pretty printing, every indent and newline becomes an empty string and the output
      // is a single line. With it, intervals sit one indentation step under prefix and their
      // contents two steps.
      String headerIndent = (prettyPrint)?prefix:"";
      String childIndent = (prettyPrint)?prefix + StringOperations.SkinnyIndentation:"";
      String grandchildIndent = (prettyPrint)?childIndent + StringOperations.SkinnyIndentation:"";
      String newline = (prettyPrint)?"\n":"";
      
      StringBuilder sb = new StringBuilder ();
      
      if (includeHeader)
         sb.append (headerIndent + "<" + this.getClass ().getSimpleName () + ">");
      ArrayList<String> keys = new ArrayList<String> (this.Items.keySet ());
      // The fields are fixed-width and run from year down to seconds, so for keys in the ParseXML
      // form string order matches time order; 09:00:00 sorts before 10:00:00 on the same day.
      Collections.sort (keys);
      for (String key : keys)
      {
         sb.append (newline + childIndent + "<Interval>");
         sb.append (newline + grandchildIndent + "<Time>" + key + "</Time>");
         ArrayList<ImportStatusObject> objs = this.Items.get (key);
         for (ImportStatusObject obj : objs)
            sb.append (newline + obj.ToXMLString (prettyPrint, true, includePassword, grandchildIndent));
         sb.append (newline + childIndent + "</Interval>");
      }
      if (includeHeader)
         sb.append (newline + headerIndent + "</" + this.getClass ().getSimpleName () + ">");
      
      return sb.toString ();
   }
   
   public static ImportStatusIntervalCollection ParseXML (Element src)
   {
      ImportStatusIntervalCollection result = new ImportStatusIntervalCollection ();
      
      // Only Interval children are read. If there are none, or the lookup returns null, the result
      // is an empty collection.
      Element[] importStatusObjectNodes = StringOperations.SelectNodes (src, "Interval");
      if (importStatusObjectNodes != null)
      {
         for (Element element : importStatusObjectNodes)
         {
            Element[] objNodeList = StringOperations.SelectNodes (element, "ImportStatusObject");
            // Every ImportStatusObject in each Interval is read. The Time text is not
            // used; the key is rebuilt from each object's TSPackage.
            for (Element objNode : objNodeList)
            {
               ImportStatusObject nObj = ImportStatusObject.ParseXML (objNode);
               if (nObj != null)
               {
                  // Objects whose TSPackage falls in the same second land in one list, so two
                  // Interval blocks for the same time merge into one key when read.
                  String timestring = TimeOperations.GetTimeString (nObj.TSPackage, "yyyyMMdd HH:mm:ss");
                  if (!result.Items.containsKey (timestring))
                     result.Items.put (timestring, new ArrayList<ImportStatusObject> ());
                  result.Items.get (timestring).add (nObj);
               }
            }
         }
      }
      else
      {
         return result;
      }
      
      return result;
   }
}
