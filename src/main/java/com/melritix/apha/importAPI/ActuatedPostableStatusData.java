/*
 * Pairs an ImportStatusObject with a PSAUserCredentials so both travel as one unit. Copying and
 * clearing always act on both parts together, and IsEmpty looks only at the status data.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.actuatedImport.ImportStatusRegion;
import com.melritix.apha.uac.PSAUserCredentials;

public class ActuatedPostableStatusData
{
   public ImportStatusObject StatusData = new ImportStatusObject();
   public PSAUserCredentials Credentials = new PSAUserCredentials();
   
   public ActuatedPostableStatusData()
   {
   }
   
   public ActuatedPostableStatusData(ActuatedPostableStatusData src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(ActuatedPostableStatusData src)
   {
      // Clearing first means a null source leaves this object fully cleared rather than holding
      // old data.
      Clear();
      
      if(src != null)
      {         
         StatusData.CopyFrom(src.StatusData);
         Credentials.CopyFrom(src.Credentials);
      }
   }
   
   public void Clear()
   {
      Clear(true);
   }
   
   public void Clear(Boolean complete)
   {
      StatusData.Clear(complete);
      Credentials.Clear(complete);
   }
   
   public Boolean IsEmpty()
   {
      // Empty means no region holds any intersection entry, so an object with no regions at all
      // also gives true.
      for(ImportStatusRegion cReg : StatusData.Data.Items.values())
      {
         if(cReg.Intersections.Items.size() > 0)
            return false;
      }
      
      return true;
   }
}
