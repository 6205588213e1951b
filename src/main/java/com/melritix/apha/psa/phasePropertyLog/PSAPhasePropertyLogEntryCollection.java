package com.melritix.apha.psa.phasePropertyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Log entries keyed by SCNr. The key must equal the entry's own SCNr, because copying keys each
 * entry by that SCNr.
 */
public class PSAPhasePropertyLogEntryCollection {


	//properties
	/**
	 * Signal controller entry dictionary
	 */
	public HashMap<Integer, PSAPhasePropertyLogEntry> Items = new HashMap<>();//[SCNr, Entry]


	/**
	 * Constructor - default
	 */
	public PSAPhasePropertyLogEntryCollection(){}

	/**
	 * Constructor - copy
	 * @param src Source collection of phase property log entries
	 */
	public PSAPhasePropertyLogEntryCollection(PSAPhasePropertyLogEntryCollection src){
		CopyFrom(src);
	}


	/**
	 * Copy the properties of the input phase property log entry collection into the current instance. All properties are cleared before being copied. 
	 * @param src Source collection of phase property log entries
	 */
	public void CopyFrom(PSAPhasePropertyLogEntryCollection src){
		Clear();
		if(src != null){
			for(PSAPhasePropertyLogEntry cEntry : src.Items.values()){
				// Each entry is deep-copied and keyed again by its SCNr, so the copy shares no
				// entry objects with the source.
				Items.put(cEntry.SCNr, new PSAPhasePropertyLogEntry(cEntry));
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
		//sort the entries present in the current instance
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
		// SCNrs are sorted so the JSON output is stable. Each SCNr is written as a string key, for
		// example "3".
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){
				sb.append(",");
			}
			sb.append("\"" + String.valueOf(sList.get(i)) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}


}
