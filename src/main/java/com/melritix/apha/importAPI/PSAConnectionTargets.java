/*
 * Holds one HTTP connection together with the per-region targets reached through it, and renders
 * both as a JSON object.
 */
package com.melritix.apha.importAPI;

import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.http.HTTPConnectionObject;

public class PSAConnectionTargets
{
   public HTTPConnectionObject Connection = new HTTPConnectionObject();
   public PSARegionTargetsCollection Targets = new PSARegionTargetsCollection();
   
   public PSAConnectionTargets()
   {
   }
   
   public PSAConnectionTargets(PSAConnectionTargets src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PSAConnectionTargets src)
   {
      Clear();
      
      if(src != null)
      {
         Connection.CopyFrom(src.Connection);
         Targets.CopyFrom(src.Targets);
      }
   }
   
   public void Clear()
   {
      Clear(true);
   }
   
   public void Clear(Boolean complete)
   {
      // Only a complete clear resets the connection; a partial clear keeps the connection and
      // clears just the targets.
      if(complete)
         Connection.Clear(complete);
      Targets.Clear(complete);
   }
   
   public String ToJSONString()
   {
      String s = "\"Connection\":" + Connection.ToJSONString();
      // Targets is written as a quoted string built from its toString() output, not as a nested
      // JSON value.
      String s1 = ",\"Targets\":\"" + Targets.toString() + "\"";
      return "{" + s + s1 + "}";
   }
   
}
