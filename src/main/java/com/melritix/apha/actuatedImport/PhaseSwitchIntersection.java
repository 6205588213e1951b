/*
 * Groups the phase switch histories of one intersection, identified by SCNr, and reads or writes
 * them as XML, JSON or a compact byte form. ToByteArray writes a phase count byte followed by each
 * phase's bytes in phase-number order, and ParseByteArray reads that layout back from an offset.
 * With encoded set, JSON and XML carry those bytes as a Base64 string instead of listing the
 * phases. ParseXML accepts either form, reading the data attribute first, then the Phase children,
 * then the id attribute. Per-phase work is passed to PhaseSwitchPhaseEventCollection and
 * PhaseSwitchPhaseEvent.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PhaseSwitchIntersection
{
   /**
    * Intersection number; PhaseSwitchIntersectionCollection uses it as the map key.
    */
   public int SCNr = 0;
   public PhaseSwitchPhaseEventCollection Phases = new PhaseSwitchPhaseEventCollection();
   
   public PhaseSwitchIntersection()
   {
   }
   
   public PhaseSwitchIntersection(int _scNr)
   {
      SCNr = _scNr;
   }
   
   public PhaseSwitchIntersection(PhaseSwitchIntersection src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PhaseSwitchIntersection src)
   {
      Clear();
      if (src != null)
      {
         SCNr = src.SCNr;
         Phases.CopyFrom(src.Phases);
      }
   }
   
   public void Clear() { Clear(true); }
   /**
    * With complete false, SCNr is kept and only the phase data is cleared, through
    * Phases.Clear(false).
    */
   public void Clear(Boolean complete)
   {
      if (complete)
         SCNr = 0;
      Phases.Clear(complete);
   }
   
   public Byte[] ToByteArray()
   {
      ArrayList<Byte> rv = new ArrayList<Byte>();
      // The count is stored as one byte that ParseByteArray reads as a signed value, so the count
      // that reads back as written is 0 to 127.
      rv.add((byte)Phases.Items.size());
      ArrayList<Integer> sList = new ArrayList<Integer>(Phases.Items.keySet());
      // Phases are written in ascending phase number, so the byte output does not depend on
      // HashMap order.
      Collections.sort(sList);
      for (int pNr : sList)
         rv.addAll(Arrays.asList(Phases.Items.get(pNr).ToByteArray()));
      return rv.toArray(new Byte[rv.size()]);
   }
   
   public String ToJSONString()
   {
      return ToJSONString(false);
   }
   public String ToJSONString(Boolean encoded)
   {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      sb.append("\"SCNr\":" + SCNr);
      
      // Unencoded output lists each phase's JSON; encoded output replaces the list with a Data
      // string holding the Base64 of ToByteArray.
      if (!encoded)
      {
         ArrayList<Integer> sList = new ArrayList<Integer>(Phases.Items.keySet());
         Collections.sort(sList);
         sb.append(",\"Phases\":[");
         for (int i = 0; i < sList.size(); i++)
         {
            if (i > 0)
               sb.append(",");
            sb.append(Phases.Items.get(sList.get(i)).ToJSONString());
         }
         sb.append("]");
      }
      else
      {
         String eString = "";
         try
         {
            Byte[] bData = ToByteArray();
            eString = Base64.encodeBase64String(ArrayUtils.toPrimitive(bData));
         }
         catch (Exception e) 
         { 
            // On failure the error text is put in place of the Base64 value instead of being
            // thrown.
            eString = "ERROR encoding data -- " + ((e == null || e.getMessage() == null) ? "null" : e.getMessage());
         }
         sb.append(",\"Data\":" + "\"" + eString + "\"");
      }
      
      sb.append("}");
      return sb.toString();
   }
   
   public String GetXMLAttributeString()
   {
      return GetXMLAttributeString(false);
   }
   public String GetXMLAttributeString(Boolean encoded)
   {
      StringBuilder sb = new StringBuilder();
      sb.append("id=\"" + SCNr + "\"");
      
      // Only encoded output adds a data attribute; otherwise ToXMLString writes the phases as
      // child elements.
      if (encoded)
      {
         String eString = "";
         try
         {
            Byte[] bData = ToByteArray();
            eString = Base64.encodeBase64String(ArrayUtils.toPrimitive(bData));
         }
         catch (Exception e) 
         { 
            eString = "ERROR encoding data -- " + ((e == null || e.getMessage() == null) ? "null" : e.getMessage());
         }
         sb.append(" data=\"" + eString + "\"");
      }
      
      return sb.toString();
   }
   
   public String ToXMLString()
   {
      // Default output is pretty-printed and unencoded, with no outer indentation.
      return ToXMLString(true, this.getClass().getSimpleName(), false, "");
   }
   
   public String ToXMLString(Boolean prettyPrint, Boolean encoded)
   {
      return ToXMLString(prettyPrint, this.getClass().getSimpleName(), encoded, "");
   }
   
   public String ToXMLString(Boolean prettyPrint, String tag, Boolean encoded)
   {
      return ToXMLString(prettyPrint, tag, encoded, "");
   }
   
   public String ToXMLString(Boolean prettyPrint, Boolean encoded, String prefix)
   {
      return ToXMLString(prettyPrint, this.getClass().getSimpleName(), encoded, prefix);
   }
   
   public String ToXMLString(Boolean prettyPrint, String tag, Boolean encoded, String prefix)
   {
      // With prettyPrint off, the indentation and newline strings are empty, so the whole element
      // comes out on one line.
      String outerIndent = prettyPrint ? prefix : "";
      String innerIndent = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
      String newline = prettyPrint ? "\n" : "";
      String attStr = GetXMLAttributeString(encoded);
      if (attStr.length() > 0)
         attStr = " " + attStr;
      StringBuilder sb = new StringBuilder();
      // Unencoded output wraps the phase elements in an open and close tag; encoded output is a
      // self-closing element whose data attribute holds every phase, and that element gets no
      // outerIndent.
      if (!encoded)
      {
         sb.append(outerIndent + "<" + tag + attStr + ">");
         ArrayList<Integer> sList = new ArrayList<Integer>(Phases.Items.keySet());
         Collections.sort(sList);
         // innerIndent is passed down so each nested phase element is indented one level deeper.
         for (int key : sList)
            sb.append(newline + innerIndent + Phases.Items.get(key).ToXMLString("Phase", prettyPrint, innerIndent));
         sb.append(newline + outerIndent + "</" + tag + ">");
      }
      else
         sb.append("<" + tag + attStr + " />");
      return sb.toString();
   }
   
   public static PhaseSwitchIntersection ParseXML(Element src)
   {
      return ParseXML(src, null, null);
   }
   public static PhaseSwitchIntersection ParseXML(Element src, Versioning version)
   {
      return ParseXML(src, version, null);
   }
   public static PhaseSwitchIntersection ParseXML(Element src, Logger log)
   {
      return ParseXML(src, null, log);
   }
   public static PhaseSwitchIntersection ParseXML(Element src, Versioning version, Logger log)
   {
      PhaseSwitchIntersection rv = null;
      if (src == null)
         return rv;
      
      rv = new PhaseSwitchIntersection();
      Pair<Boolean, ?> iVal = new Pair<Boolean, Object>();
      // The data attribute is read first because CopyFrom replaces the whole object, including
      // SCNr and the phases; reading it later would wipe any Phase children and the id already
      // parsed.
      String idAtt = src.getAttribute("data");
      if (idAtt != null && !idAtt.isEmpty())
      {
         int cOffset = 0;
         Byte[] bData = ArrayUtils.toObject(Base64.decodeBase64(idAtt));
         // This overload takes the logger before the offset, unlike
         // PhaseSwitchEvent.ParseByteArray. A failed byte parse returns null and is skipped,
         // leaving rv without phases.
         Pair<Integer, PhaseSwitchIntersection> bParsed = ParseByteArray(bData, version, log, cOffset);
         if (bParsed != null)
            rv.CopyFrom(bParsed.Obj2);
      }
      Element[] phaseNodesList = StringOperations.SelectNodes(src, "Phase");
      PhaseSwitchPhaseEvent nPhase = null;
      if (phaseNodesList != null)
      {
         for (Element cPhaseNode : phaseNodesList)
         {
            nPhase = PhaseSwitchPhaseEvent.ParseXML(cPhaseNode);
            // A phase number already filled from the data attribute is kept, so encoded data wins
            // over a Phase child with the same number.
            if (nPhase != null && !rv.Phases.Items.containsKey(nPhase.PhaseNr))
               rv.Phases.Items.put(nPhase.PhaseNr, nPhase);
         }
      }
      // The id is read last so that it overrides the SCNr of 0 copied in from a byte parse, since
      // the byte form carries no intersection number.
      idAtt = src.getAttribute("id");
      if (idAtt != null)
      {
         iVal = Validation.ValidateIntegerString(idAtt.trim());
         if (iVal.Obj1)
            rv.SCNr = (int)iVal.Obj2;
      }
      return rv;
   }

   public static Pair<Integer, PhaseSwitchIntersection> ParseByteArray(Byte[] src, Versioning version, int cOffset) 
   { 
      return ParseByteArray(src, version, null, cOffset);
   }
   /**
    * Returns the offset just past the last phase read, together with the parsed intersection, or
    * null on any exception, which is logged when log is given. For bytes {2, ...} at offset 0, the
    * count is 2 and phase parsing starts at offset 1.
    */
   public static Pair<Integer, PhaseSwitchIntersection> ParseByteArray(Byte[] src, Versioning version, Logger log, int cOffset)
   {
      Pair<Integer, PhaseSwitchIntersection> rv = new Pair<Integer, PhaseSwitchIntersection>();
      rv.Obj1 = cOffset;
      rv.Obj2 = new PhaseSwitchIntersection();
      Pair<Integer, PhaseSwitchPhaseEvent> cPhase = null;
      try
      {
         int i = rv.Obj1;
         //number of phases
         if (src.length < i + 1)
            throw new Exception("not long enough for the number of phases");
         // The count is a signed byte, so a value with the high bit set is negative and the loop
         // reads no phases.
         int nPhases = src[i];
         rv.Obj1 = ++i;
         for (int p = 0; p < nPhases; p++)
         {
            // If this call returns null, reading Obj2 throws inside the try and the whole parse
            // returns null.
            cPhase = PhaseSwitchPhaseEvent.ParseByteArray(src, version, log, rv.Obj1);
            // When a phase parses with a null Obj2, neither the offset nor the map changes on that
            // pass through the loop.
            if (cPhase.Obj2 != null)
            {
               rv.Obj1 = cPhase.Obj1;
               rv.Obj2.Phases.Items.put(cPhase.Obj2.PhaseNr, cPhase.Obj2);
            }
         }
      }
      catch (Exception e) 
      {
         String s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
         if (log != null)
            log.Print("ERROR in PhaseSwitchIntersection::ParseByteArray() -- " + s);
         rv = null;
      }
      return rv;
   }
}
