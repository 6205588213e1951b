/*
 * Holds the phase switch histories of many intersections, keyed by SCNr, and keeps them current
 * from import status. One Update merges another collection of the same type. The other Update
 * takes an ImportStatusIntersectionCollection, creates any missing intersection and passes each
 * one's phases and TSReceipt down so color changes are recorded. RemoveOldData trims each
 * intersection's phase history by a cutoff time.
 */
package com.melritix.apha.actuatedImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhaseSwitchIntersectionCollection
{
   public HashMap<Integer, PhaseSwitchIntersection> Items = new HashMap<Integer, PhaseSwitchIntersection>();
   
   public PhaseSwitchIntersectionCollection()
   {
   }
   
   public PhaseSwitchIntersectionCollection(PhaseSwitchIntersectionCollection src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PhaseSwitchIntersectionCollection src)
   {
      Clear();
      if (src != null)
      {
         // Intersections are copied through the copy constructor, so this collection does not
         // share them with src.
         for (int key : src.Items.keySet())
            Items.put(key, new PhaseSwitchIntersection(src.Items.get(key)));
      }
   }
   
   public void Clear() { Clear(true); }
   public void Clear(Boolean complete)
   {
      Items.clear();
   }
   
   public String ToJSONString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append("{");
      sb.append("\"Items\":[");
      ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
      Collections.sort(sList);
      for (int i = 0; i < sList.size(); i++)
      {
         if (i > 0)
            sb.append(",");
         sb.append(Items.get(sList.get(i)).ToJSONString());
      }
      sb.append("]");
      sb.append("}");
      return sb.toString();
   }
   
   public void Update(PhaseSwitchIntersectionCollection src)
   {
      if (src != null)
      {
         for (PhaseSwitchIntersection cIntersection : src.Items.values())
         {
            // A new intersection is copied in whole; for a known one only the phases are merged
            // through Phases.Update, so its SCNr stays as it is.
            if (!Items.containsKey(cIntersection.SCNr))
               Items.put(cIntersection.SCNr, new PhaseSwitchIntersection(cIntersection));
            else
               Items.get(cIntersection.SCNr).Phases.Update(cIntersection.Phases);
         }
      }
   }
   public void Update(ImportStatusIntersectionCollection src)
   {
      if (src != null)
      {
         for (ImportStatusIntersection cIntersection : src.Items.values())
         {
            if (!Items.containsKey(cIntersection.SCNr))
               Items.put(cIntersection.SCNr, new PhaseSwitchIntersection(cIntersection.SCNr));
            // Each intersection's TSReceipt value becomes the event time for any switch recorded
            // from its phases.
            Items.get(cIntersection.SCNr).Phases.Update(cIntersection.Phases, cIntersection.TSReceipt);
         }
      }
   }
   
   //removes any data prior to cutoffTime
   public void RemoveOldData(long cutoffTime)
   {
      // Only phase data is trimmed; intersections stay in Items even when all their events are
      // removed.
      for (PhaseSwitchIntersection cIntersection : Items.values())
         cIntersection.Phases.RemoveOldData(cutoffTime);
   }
}
