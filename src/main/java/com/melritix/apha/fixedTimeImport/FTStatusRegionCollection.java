/*
 * Maps region names to FTStatusRegion objects. CopyFrom gives a deep copy by building each region
 * with FTStatusRegion's copy constructor. ToJSONString writes the regions inside an "Items" array,
 * ordered by name.
 */
package com.melritix.apha.fixedTimeImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FTStatusRegionCollection
{
 public HashMap<String,FTStatusRegion> Items = new HashMap<String,FTStatusRegion>();

 public FTStatusRegionCollection()
 {
 }

 public FTStatusRegionCollection(FTStatusRegionCollection src)
 {
  this.CopyFrom(src);
 }

 public void CopyFrom(FTStatusRegionCollection src)
 {
  this.Clear();
  if(src != null)
  {
   for(String key: src.Items.keySet())
   {
    this.Items.put(key,new FTStatusRegion(src.Items.get(key)));
   }
  }
 }

 public void Clear()
 {
  this.Clear(true);
 }

 /**
  * The complete flag has no effect here; the map is always emptied.
  */
 public void Clear(Boolean complete)
 {
  this.Items.clear();
 }

 public String ToJSONString()
 {
  StringBuilder sb = new StringBuilder();

  sb.append("{");

  // Names are sorted so the array order does not depend on HashMap iteration, e.g. keys "b","a"
  // give a then b.
  ArrayList<String> sList = new ArrayList<String>(this.Items.keySet()); Collections.sort(sList);

  // items
  sb.append("\"Items\":[");
  for(int i = 0; i < sList.size(); i++)
  {
   if(i > 0) { sb.append(","); }
   sb.append(this.Items.get(sList.get(i)).ToJSONString());
  }
  sb.append("]");

  sb.append("}");

  return sb.toString();
 }
}
