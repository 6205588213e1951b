/*
 * Pairs a timing-plan import object with user credentials. The copy constructor and CopyFrom reset
 * both parts before copying, Clear passes its flag to both, and IsEmpty inspects only the timing
 * data.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanRegion;
import com.melritix.apha.uac.PSAUserCredentials;

public class ActuatedPostableTimingData 
{   
   public ImportTimingPlanObject TimingData = new ImportTimingPlanObject();
   public PSAUserCredentials Credentials = new PSAUserCredentials();
   
   public ActuatedPostableTimingData()
   {
   }
   
   public ActuatedPostableTimingData(ActuatedPostableTimingData src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(ActuatedPostableTimingData src)
   {
      // Runs even when src is null, so copying null resets this object instead of leaving stale
      // timing data.
      Clear();
      if(src != null)
      {         
         TimingData.CopyFrom(src.TimingData);
         Credentials.CopyFrom(src.Credentials);
      }
   }
   
   public void Clear()
   {
      Clear(true);
   }
   
   public void Clear(Boolean complete)
   {
      TimingData.Clear(complete);
      Credentials.Clear(complete);
   }
   
   public Boolean IsEmpty()
   {
      // Returns false at the first region with any intersection; no regions, or only empty ones,
      // give true.
      for(TimingPlanRegion tpReg : TimingData.Data.Items.values())
      {
         if(tpReg.Intersections.Items.size() > 0)
            return false;
      }
      return true;
   }
   
}
