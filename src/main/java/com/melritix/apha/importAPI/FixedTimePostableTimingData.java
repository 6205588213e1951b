/*
 * Pairs a fixed-time timing-plan import object with user credentials. Both are copied and cleared
 * together, and IsEmpty examines only the timing regions.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.fixedTimeImport.FTTimingPlanRegion;
import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
import com.melritix.apha.uac.PSAUserCredentials;

public class FixedTimePostableTimingData
{   
   public FixedTimeImportTimingPlanObject TimingData = new FixedTimeImportTimingPlanObject();
   public PSAUserCredentials Credentials = new PSAUserCredentials();
   
   public FixedTimePostableTimingData()
   {
   }
   
   public FixedTimePostableTimingData(FixedTimePostableTimingData src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(FixedTimePostableTimingData src)
   {
      // Clearing first means a null src leaves both parts cleared, since the null check guards
      // only the copy.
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
      // True unless some region has at least one intersection, so an object with regions but no
      // intersections still counts as empty.
      for(FTTimingPlanRegion tpReg : TimingData.Data.Items.values())
      {
         if(tpReg.Intersections.Items.size() > 0)
            return false;
      }
      
      return true;
   }
   
}
