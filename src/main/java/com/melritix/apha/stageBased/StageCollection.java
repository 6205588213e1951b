/*
 * Keeps stages in a map under integer keys and renders them as a JSON object whose Items array
 * lists each stage's JSON. CopyFrom builds a new Stage for every entry, so the copy's stages can
 * change without affecting the source.
 */
package com.melritix.apha.stageBased;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class StageCollection
{
	///////////////////////////////
	// members ////////////////////
	public HashMap<Integer, Stage> Items = new HashMap<Integer, Stage>();
	
	///////////////////////////////
	// constructors ///////////////
	public StageCollection(){}
	public StageCollection(StageCollection src){ CopyFrom(src); }
	
	///////////////////////////////
	// methods ////////////////////
	public void CopyFrom(StageCollection src)
	{
		Clear();
		if(src != null)
		{
			for(int key : src.Items.keySet())
			{
				Items.put(key, new Stage(src.Items.get(key)));
			}
		}
	}
	
	public void Clear(){ Clear(true); }
	/**
	 * The flag has no effect; both overloads empty the map.
	 */
	public void Clear(boolean complete)
	{
		Items.clear();
	}
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{\"Items\":[");
		
		// Sorting the keys makes the output order stable regardless of HashMap iteration; the keys
		// themselves are not written.
		ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); ++i)
		{
			if(i > 0){ sb.append(","); }
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		
		sb.append("]}");
		
		return sb.toString();
	}
}
