package com.melritix.apha.psa.phasePropertyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Regions keyed by region name. The key must equal the region's own RegionName, because copying
 * keys each region by that name.
 */
public class PSAPhasePropertyLogRegionCollection {


	//properties
	/**
	 * Region dictionary
	 */
	public HashMap<String, PSAPhasePropertyLogRegion> Items = new HashMap<>();//[RegionName, Region]


	/**
	 * Constructor - default
	 */
	public PSAPhasePropertyLogRegionCollection(){}

	/**
	 * Constructor - copy
	 * @param src Source collection of phase property log regions
	 */
	public PSAPhasePropertyLogRegionCollection(PSAPhasePropertyLogRegionCollection src){
		CopyFrom(src);
	}


	/**
	 * Copy the properties of the input phase property log region collection into the current instance. All properties are cleared before being copied. 
	 * @param src Source collection of phase property log regions
	 */
	public void CopyFrom(PSAPhasePropertyLogRegionCollection src){
		Clear();
		if(src != null){
			for(PSAPhasePropertyLogRegion cRegion : src.Items.values()){
				// Each region is deep-copied and keyed again by its name, so the copy shares no
				// region objects with the source.
				Items.put(cRegion.RegionName, new PSAPhasePropertyLogRegion(cRegion));
			}
		}
	}


	/**
	 * Clear the properties of the current instance 
	 */
	public void Clear(){
		Clear(true);
	}


	/**
	 * Clear the properties of the current instance 
	 * @param complete Not used
	 */
	public void Clear(Boolean complete){
		Items.clear();
	}


	/**
	 * Get a JSON string representation of the current instance. 
	 * @return JSON string
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		//Items
		sb.append("\"Items\":{");
		//sort the regions present in the current instance
		ArrayList<String> sList = new ArrayList<>(Items.keySet());
		// Names are sorted so the JSON output is stable.
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){
				sb.append(",");
			}
			sb.append("\"" + sList.get(i) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}


}
