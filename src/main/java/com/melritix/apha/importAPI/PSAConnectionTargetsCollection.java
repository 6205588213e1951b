/*
 * Groups region targets by connection address. AddTarget creates one PSAConnectionTargets per
 * distinct address and collects sorted, unique target numbers per region under it. ToJSONString
 * writes the entries in address order, but only each entry's own text, never the keys.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.http.HTTPConnectionObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PSAConnectionTargetsCollection
{
   
   /**
    * Keyed by HTTPConnectionObject.Address as filled in by AddTarget.
    */
   public HashMap<String, PSAConnectionTargets> Items = new HashMap<String, PSAConnectionTargets>();
   
   public PSAConnectionTargetsCollection()
   {
   }
   
   public PSAConnectionTargetsCollection(PSAConnectionTargetsCollection src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PSAConnectionTargetsCollection src)
   {
      Clear();
      
      if(src != null)
      {
         for(String cKey : src.Items.keySet())
         {
            Items.put(cKey, new PSAConnectionTargets(src.Items.get(cKey)));
         }
      }
   }
   
   public void Clear()
   {
      Clear(true);
   }
   
   public void Clear(Boolean complete)
   {
      // The complete flag has no effect here; every entry is dropped either way.
      Items.clear();
   }
   
   public String ToJSONString()
   {
      StringBuilder sb = new StringBuilder();
      
      sb.append("{");
      
         sb.append("\"Items\":[");
         
         ArrayList<String> sList = new ArrayList<String>(Items.keySet());
         // Sorting the keys makes output order independent of HashMap iteration; for example,
         // addresses b and a are written a then b.
         Collections.sort(sList);
         
         for(int i = 0; i < sList.size(); i++)
         {
            if(i > 0)
            {
               sb.append(",");
            }
            sb.append(Items.get(sList.get(i)).ToJSONString());
         }
         
         sb.append("]");
      
      sb.append("}");
      
      return sb.toString();
   }
   
   public void AddTarget(HTTPConnectionObject connObj, String region, int target)
   {
      // Calls with a null connection, an empty address, an empty region or a target of zero or
      // less are ignored.
      if(connObj != null && connObj.Address.length() != 0 && region.length() != 0 && target > 0)
      {
         if(!Items.containsKey(connObj.Address))
         {
            // The first connection seen for an address is copied in; later calls with the same
            // address reuse it and do not update its settings.
            Items.put(connObj.Address, new PSAConnectionTargets());
            Items.get(connObj.Address).Connection.CopyFrom(connObj);
         }
         PSARegionTargetsCollection targets = Items.get(connObj.Address).Targets;
         
         if(!targets.Items.containsKey(region))
            targets.Items.put(region, new PSARegionTargets(region));
         // Keeps each region's list duplicate-free and ascending: adding 5 then 3 gives [3, 5],
         // and adding 5 again changes nothing.
         if(!targets.Items.get(region).Targets.contains(target))
         {
            targets.Items.get(region).Targets.add(target);
            Collections.sort(targets.Items.get(region).Targets);
         }
      }
   }
}
