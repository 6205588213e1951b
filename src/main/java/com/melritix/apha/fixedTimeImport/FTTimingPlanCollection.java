/*
 * Maps integer keys to FTTimingPlanObject entries. CopyFrom deep-copies each plan through
 * FTTimingPlanObject's copy constructor. ToJSONString writes the plans inside an "Items" array in
 * ascending key order.
 */
package com.melritix.apha.fixedTimeImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FTTimingPlanCollection
{
 public HashMap<Integer,FTTimingPlanObject> Items = new HashMap<Integer,FTTimingPlanObject>();

 public FTTimingPlanCollection()
 {
 }

 public FTTimingPlanCollection(FTTimingPlanCollection src)
 {
  this.CopyFrom(src);
 }

 public void CopyFrom(FTTimingPlanCollection src)
 {
  this.Clear();
  if(src != null)
  {
   for(int key: src.Items.keySet())
   {
    this.Items.put(key,new FTTimingPlanObject(src.Items.get(key)));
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
 public void Clear(boolean complete)
 {
  this.Items.clear();
 }

 public String ToJSONString()
 {
  StringBuilder sb = new StringBuilder();

  sb.append("{");

  // Keys are sorted numerically so the output is stable, e.g. keys 10, 2 give plan 2 then plan 10.
  ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet()); Collections.sort(sList);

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
