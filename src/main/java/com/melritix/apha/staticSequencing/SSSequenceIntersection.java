/*
 * Holds SSSequence objects keyed by plan id under one SCNr number; copying clears first, then
 * copies SCNr and builds a new SSSequence for each entry, so the copy holds no sequence object of
 * its source.
 */
package com.melritix.apha.staticSequencing;

import java.util.ArrayList;
import java.util.HashMap;

public class SSSequenceIntersection {

	public int							SCNr				= 0;
	public HashMap<Integer, SSSequence>	Items				= new HashMap<Integer, SSSequence>();
	
	//constructors
	public SSSequenceIntersection(){
		
	}
	
	public SSSequenceIntersection(int _SCNr){
		SCNr = _SCNr;
	}
	
	public SSSequenceIntersection(SSSequenceIntersection src){
		CopyFrom(src);
	}
	
	//copy functions
	public void CopyFrom(SSSequenceIntersection src){
		// Clearing first drops keys absent from src; with a null src the object ends empty with
		// SCNr 0.
		Clear();
		
		if (src != null){
			SCNr = src.SCNr;
			
			ArrayList<Integer> planIds = new ArrayList<Integer>(src.Items.keySet());
			
			for (int planId : planIds){
				Items.put(planId, new SSSequence(src.Items.get(planId)));
			}
		}
	}
	
	//clearing functions
	public void Clear(){
		Clear(true);
	}
	
	/**
	 * Either value of complete resets SCNr and empties Items.
	 */
	public void Clear(Boolean complete){
		SCNr = 0;
		Items.clear();
	}
	
	//JSON functions
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("}");
		
		return sb.toString();
	}
}
