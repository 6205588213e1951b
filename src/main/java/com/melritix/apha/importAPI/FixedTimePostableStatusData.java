/*
 * Pairs fixed-time import status data with user credentials, copying and clearing both parts
 * together; IsEmpty checks only the status regions.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.fixedTimeImport.FTStatusRegion;
import com.melritix.apha.fixedTimeImport.FixedTimeImportStatusObject;
import com.melritix.apha.uac.PSAUserCredentials;

public class FixedTimePostableStatusData 
{
      
   public FixedTimeImportStatusObject StatusData = new FixedTimeImportStatusObject();
   public PSAUserCredentials Credentials = new PSAUserCredentials();
   
   public FixedTimePostableStatusData()
   {
   }
   
   public FixedTimePostableStatusData(FixedTimePostableStatusData src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(FixedTimePostableStatusData src)
   {
      // Reset before copying so that a null source yields an empty object.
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
      // A region counts as holding data if either its phase-based or its stage-based collection
      // has an entry; for example, a region with no phase data but one stage entry makes the whole
      // object non-empty.
      for(FTStatusRegion ftReg : StatusData.Data.Items.values())
      {
         if(ftReg.PhaseBasedData.Items.size() > 0)
            return false;
         if(ftReg.StageBasedData.Items.size() > 0)
            return false;
      }
      
      return true;
   }
   
}
