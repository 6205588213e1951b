/*
 * Keeps region outlines in a map keyed by region name, with clearing, deep copying and JSON
 * output. Both constructors leave the map either empty or filled from another collection. CopyFrom
 * and ToJSONString work on Items as it stands, and each outline writes its own JSON.
 */
package com.melritix.apha.psa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Region outlines keyed by region name. Copies are deep: each outline is rebuilt through its own
 * copy constructor.
 */
public class PSARegionOutlineCollection{

	//////////////////////////////////////////////////////////////////
	//	Public Section												//
	//////////////////////////////////////////////////////////////////

	public HashMap<String, PSARegionOutline> Items = new HashMap<String, PSARegionOutline>();

	public PSARegionOutlineCollection(){

	}
	
	public PSARegionOutlineCollection(PSARegionOutlineCollection src){

		CopyFrom(src);
	}
	
	public void CopyFrom(PSARegionOutlineCollection src){
		
		// Clearing first makes src replace the current entries rather than merge with them, and a
		// null src leaves the map empty.
		Clear();
		if(src!=null){
			for(String key : src.Items.keySet()){
				Items.put(key, new PSARegionOutline(src.Items.get(key)));
			}
		}
	}

	public void Clear(){

		Clear(true);
	}

	/**
	 * The complete flag is not read, so every entry is removed.
	 */
	public void Clear(Boolean complete){

		Items.clear();
	}

	public String ToJSONString(){

		StringBuilder											sb;
		ArrayList<String>										sList;
		int														ii;

		sb	= new StringBuilder();
		sb.append("{");
		sList	= new ArrayList<String>(Items.keySet());
		// Sorted keys fix the array order: keys b and a give a's JSON, then b's. The keys
		// themselves are not written, and an empty map gives {"Items":[]}.
		Collections.sort(sList);
		sb.append("\"Items\":[");
		for(ii=0;ii<sList.size();ii++){
			if(ii>0){
				sb.append(",");
			}
			sb.append(Items.get(sList.get(ii)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");

		return(sb.toString());
	}

}
