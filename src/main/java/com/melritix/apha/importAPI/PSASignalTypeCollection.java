/*
 * Sorts signal targets into actuated, fixed-time and free-running sets, each a collection of
 * target numbers per region. FilterTargets narrows a copy of this object to the requested regions
 * and numbers, matched either directly or through intersection groups. GetTargets merges the three
 * sets into one per-region collection. Copy, clear, Update and ToJSONString each act on all three
 * sets in the same order.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;

import java.util.ArrayList;

public class PSASignalTypeCollection 
{   
   public PSARegionTargetsCollection ActuatedSignals = new PSARegionTargetsCollection();
   public PSARegionTargetsCollection FixedTimeSignals = new PSARegionTargetsCollection();
   public PSARegionTargetsCollection FreeRunningSignals = new PSARegionTargetsCollection();
   
   public PSASignalTypeCollection()
   {
   }
   
   public PSASignalTypeCollection(PSASignalTypeCollection src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PSASignalTypeCollection src)
   {
      Clear();
      
      if(src != null)
      {
         ActuatedSignals.CopyFrom(src.ActuatedSignals);
         FixedTimeSignals.CopyFrom(src.FixedTimeSignals);
         FreeRunningSignals.CopyFrom(src.FreeRunningSignals);
      }
   }
   
   public void Clear()
   {
      Clear(true);
   }
   
   public void Clear(Boolean complete)
   {
      // The complete flag is not passed on; each set always gets a full Clear().
      ActuatedSignals.Clear();
      FixedTimeSignals.Clear();
      FreeRunningSignals.Clear();
   }
   
   
   public void Update(PSASignalTypeCollection src)
   {
      // Each set is updated only from the set of the same type in src.
      ActuatedSignals.Update(src.ActuatedSignals);
      FixedTimeSignals.Update(src.FixedTimeSignals);
      FreeRunningSignals.Update(src.FreeRunningSignals);
   }
   
   /**
    * All edits are made through rv, the object built by the copy constructor. The targets argument
    * lists the wanted regions and, per region, either wanted target numbers or, when asGroups is
    * true, wanted group numbers.
    */
   public PSASignalTypeCollection FilterTargets(PSARegionTargetsCollection targets, Boolean asGroups, PSARegionIntersectionCollection iMap)
   {
      PSASignalTypeCollection rv = new PSASignalTypeCollection(this);
            
      // Region keys are read into a list first, and the loop removes entries only from rv's map.
      ArrayList<String> actuatedRegions = new ArrayList<String>(ActuatedSignals.Items.keySet());
      for(String cReg : actuatedRegions)
      {
         if(!targets.Items.containsKey(cReg))
         {
            // A region absent from targets is dropped whole; a region that is present stays even
            // if every number in it is removed below.
            rv.ActuatedSignals.Items.remove(cReg);
         }
         else
         {
            PSARegionTargets rRegion = rv.ActuatedSignals.Items.get(cReg);
            PSARegionTargets cTarget = targets.Items.get(cReg);
            
            PSARegionIntersectionObject iRegion = null;
            // iMap may be null or lack the region; then iRegion stays null and, in group mode, no
            // number in this region survives.
            if(iMap != null && iMap.Items.containsKey(cReg))
               iRegion = iMap.Items.get(cReg);
            
            for(int scnr : ActuatedSignals.Items.get(cReg).Targets)
            {
               Boolean removeTarget = true;
               if(asGroups)
               {
                  // Group mode keeps a number only when the region's intersection map has it and
                  // its Group is requested. With targets R1=[2], intersection 7 in group 2 stays
                  // and intersection 8 in group 3 goes.
                  if(iRegion != null && 
                     iRegion.Intersections.Items.containsKey(scnr) && 
                     cTarget.Targets.contains(iRegion.Intersections.Items.get(scnr).Group))
                  {
                     removeTarget = false;
                  }
               }
               else
               {
                  // Direct mode keeps a number only if it is listed itself; for example, requested
                  // [7] keeps 7 and drops 8.
                  if(cTarget.Targets.contains(scnr))
                     removeTarget = false;
               }
               
               // The Integer cast selects List.remove(Object), so the value is removed rather than
               // the element at index scnr.
               if(removeTarget)
                  rRegion.Targets.remove((Integer)scnr);
            }            
         }
      }
      
      // Same filtering as for the actuated set, applied to fixed-time regions.
      ArrayList<String> fixedTimeRegions = new ArrayList<String>(FixedTimeSignals.Items.keySet());
      for(String cReg : fixedTimeRegions)
      {
         if(!targets.Items.containsKey(cReg))
         {
            rv.FixedTimeSignals.Items.remove(cReg);
         }
         else
         {
            PSARegionTargets rRegion = rv.FixedTimeSignals.Items.get(cReg);
            PSARegionTargets cTarget = targets.Items.get(cReg);
            
            PSARegionIntersectionObject iRegion = null;
            if(iMap != null && iMap.Items.containsKey(cReg))
               iRegion = iMap.Items.get(cReg);
            
            for(int scnr : FixedTimeSignals.Items.get(cReg).Targets)
            {
               Boolean removeTarget = true;
               if(asGroups)
               {
                  if(iRegion != null && 
                     iRegion.Intersections.Items.containsKey(scnr) && 
                     cTarget.Targets.contains(iRegion.Intersections.Items.get(scnr).Group))
                  {
                     removeTarget = false;
                  }
               }
               else
               {
                  if(cTarget.Targets.contains(scnr))
                     removeTarget = false;
               }
               
               if(removeTarget)
                  rRegion.Targets.remove((Integer)scnr);
            }            
         }
      }
      
      // Same filtering again, applied to free-running regions.
      ArrayList<String> freeRunningRegions = new ArrayList<String>(FreeRunningSignals.Items.keySet());
      for(String cReg : freeRunningRegions)
      {
         if(!targets.Items.containsKey(cReg))
         {
            rv.FreeRunningSignals.Items.remove(cReg);
         }
         else
         {
            PSARegionTargets rRegion = rv.FreeRunningSignals.Items.get(cReg);
            PSARegionTargets cTarget = targets.Items.get(cReg);
            
            PSARegionIntersectionObject iRegion = null;
            if(iMap != null && iMap.Items.containsKey(cReg))
               iRegion = iMap.Items.get(cReg);
            
            for(int scnr : FreeRunningSignals.Items.get(cReg).Targets)
            {
               Boolean removeTarget = true;
               if(asGroups)
               {
                  if(iRegion != null && 
                     iRegion.Intersections.Items.containsKey(scnr) && 
                     cTarget.Targets.contains(iRegion.Intersections.Items.get(scnr).Group))
                  {
                     removeTarget = false;
                  }
               }
               else
               {
                  if(cTarget.Targets.contains(scnr))
                     removeTarget = false;
               }
               
               if(removeTarget)
                  rRegion.Targets.remove((Integer)scnr);
            }            
         }
      }
      
      return rv;
   }
   
   
   public PSARegionTargetsCollection GetTargets()
   {
      // Builds a fresh collection; the three sets are read but not modified.
      PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
      
      for(PSARegionTargets cRegion : ActuatedSignals.Items.values())
      {
         // Regions are keyed by each entry's Region field, so a region present in several sets
         // collects into a single entry.
         if(!rv.Items.containsKey(cRegion.Region))
            rv.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region));
         // Numbers are appended in set order, actuated then fixed-time then free-running, without
         // sorting or removing duplicates: R1 actuated [4] and fixed-time [4, 2] give [4, 4, 2].
         for(int scnr : cRegion.Targets)
            rv.Items.get(cRegion.Region).Targets.add(scnr);
      }
      
      for(PSARegionTargets cRegion : FixedTimeSignals.Items.values())
      {
         if(!rv.Items.containsKey(cRegion.Region))
            rv.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region));
         for(int scnr : cRegion.Targets)
            rv.Items.get(cRegion.Region).Targets.add(scnr);
      }
      
      for(PSARegionTargets cRegion : FreeRunningSignals.Items.values())
      {
         if(!rv.Items.containsKey(cRegion.Region))
            rv.Items.put(cRegion.Region, new PSARegionTargets(cRegion.Region));
         for(int scnr : cRegion.Targets)
            rv.Items.get(cRegion.Region).Targets.add(scnr);
      }
      
      return rv;
   }
   
   public String ToJSONString()
   {
      // Each set is rendered by its own ToJSONString under a fixed member name, giving one object
      // with three members.
      String s = "\"ActuatedSignals\":" + ActuatedSignals.ToJSONString();
      String s1 = ",\"FixedTimeSignals\":" + FixedTimeSignals.ToJSONString();
      String s2 = ",\"FreeRunningSignals\":" + FreeRunningSignals.ToJSONString();
      
      return "{" + s + s1 + s2 + "}";
   }
   
   
}
