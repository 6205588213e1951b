/*
 * Keeps one phase's switch events in a map keyed by each event's time string and builds that
 * history from successive bulb-color readings. Update with phase data and a time adds an event
 * only when the color differs from the after-state of the last event in sorted key order; that
 * after-state becomes the new event's before-state. The other Update merges copies from another
 * collection, and RemoveOldData drops events older than a cutoff.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.status.APIConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhaseSwitchEventCollection
{
   /**
    * Keys are PhaseSwitchEvent.GetKey values, so each distinct switch time holds one event.
    */
   public HashMap<String, PhaseSwitchEvent> Items = new HashMap<String, PhaseSwitchEvent>();
   
   public PhaseSwitchEventCollection()
   {
   }
   
   public PhaseSwitchEventCollection(PhaseSwitchEventCollection src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PhaseSwitchEventCollection src)
   {
      Clear();
      if (src != null)
      {
         // Each event is copied, so later changes to src do not reach this collection.
         for (String key : src.Items.keySet())
            Items.put(key, new PhaseSwitchEvent(src.Items.get(key)));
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
      ArrayList<String> sList = new ArrayList<String>(Items.keySet());
      // Sorting the keys gives a JSON order that does not depend on HashMap iteration.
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
   
   public void Update(PhaseSwitchEventCollection src)
   {
      if (src != null)
      {
         for (String cKey : src.Items.keySet())
         {
            if (!Items.containsKey(cKey))
               Items.put(cKey, new PhaseSwitchEvent(src.Items.get(cKey)));
            else
            {
               // An existing key is overwritten only when the incoming event has a valid time; an
               // invalid incoming event leaves it untouched.
               if (src.Items.get(cKey).IsValid())
                  Items.get(cKey).CopyFrom(src.Items.get(cKey));
            }
         }
      }
   }
   public void Update(ImportStatusPhaseData src, long eventTime)
   {
      if (src == null)
         ;//do nothing
      else
      {
         ArrayList<String> sList = new ArrayList<String>(Items.keySet());
         Collections.sort(sList);
         PhaseSwitchEvent pEvent = null;
         PhaseSwitchEvent nEvent = null;
         // With no history there is no previous color, so the first reading always becomes an
         // event.
         if (sList.size() == 0)
         {
            //add in the new event to the list
            nEvent = new PhaseSwitchEvent(eventTime);
            
            //cannot assume from state, since this is the first event and might be the very first light coming on at a particular intersection since our import started
            nEvent.StateBefore = APIConstants.SignalState.Unknown;
            nEvent.StateAfter = src.BulbColor;
            
            Items.put(nEvent.GetKey(), nEvent);
         }
         else
         {
            // The last key in sorted order is treated as the latest event.
            pEvent = Items.get(sList.get(sList.size() - 1));
            // The same color as the previous after-state means no switch, so nothing is added; a
            // change at an eventTime whose key already exists replaces that entry.
            if (pEvent.StateAfter != src.BulbColor)
            {
               nEvent = new PhaseSwitchEvent(eventTime);
               nEvent.StateBefore = pEvent.StateAfter;
               nEvent.StateAfter = src.BulbColor;
               
               Items.put(nEvent.GetKey(), nEvent);
            }
         }
      }
   }
   
   //removes any data prior to cutoffTime
   public void RemoveOldData(long cutoffTime)
   {
      // Keys are copied first because removing from Items while iterating its key set would throw
      // ConcurrentModificationException.
      ArrayList<String> tList = new ArrayList<String>(Items.keySet());
      for (String cKey : tList)
      {
         if (Items.get(cKey).SwitchTime < cutoffTime)
            Items.remove(cKey);
      }
   }
}
