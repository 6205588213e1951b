package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.stageBased.StagedSequenceCollection;
import com.melritix.apha.staticSequencing.SSSequencePlanGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

//----------------------------------------------------------------------------------------------------	
//	Class:		FTPlanInfoCollection
//	Desc:		class for storing a collection of FTPlanInfo keyed by plan number
//----------------------------------------------------------------------------------------------------	
public class FTPlanInfoCollection {

//	Members
	public HashMap<Integer, FTPlanInfo> Items;
	
	
//	Constructor / destructor
	public FTPlanInfoCollection() {
		// Items is created here, and the other constructors call this() before CopyFrom. Without
		// that, Clear would hit a null map.
		this.Items = new HashMap<Integer, FTPlanInfo>();
	}
	public FTPlanInfoCollection(FTPlanInfoCollection src) {
		this();
		this.CopyFrom(src);
	}
	public FTPlanInfoCollection(StagedSequenceCollection src) {
		this();
		this.CopyFrom(src);
	}
	public FTPlanInfoCollection(SSSequencePlanGroup src) {
		this();
		this.CopyFrom(src);
	}
	
	// Copy from a peer struct
	public void CopyFrom(StagedSequenceCollection src) {
		
		//	start from scratch
		this.Clear();
		
		//	check if all empty
		if (src != null) {
			// Keys come from the source map's keys, not from each FTPlanInfo.PlanNr.
			for (int pNr : src.Items.keySet()) {
				this.Items.put(pNr, new FTPlanInfo(src.Items.get(pNr)));
			}		
		}
	}
	// Copy from a peer struct
	public void CopyFrom(SSSequencePlanGroup src) {
		
		//	start from scratch
		this.Clear();
		
		//	check if all empty
		if (src != null) {

			for (int pNr : src.Items.keySet()) {
				this.Items.put(pNr, new FTPlanInfo(src.Items.get(pNr)));
			}		
		}
	}
	
	// Copy from a peer struct
	public void CopyFrom(FTPlanInfoCollection src) {
		
		//	start from scratch
		this.Clear();
		
		//	check if all empty
		if (src != null) {
			for (int pNr : src.Items.keySet()) {
				this.Items.put(pNr, new FTPlanInfo(src.Items.get(pNr)));
			}		
		}
	}

	
	// Clear all variables
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(boolean complete) {
		
		//	clear all members
		this.Items.clear();
	}
	
	//	convert object to a JSON string
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		//	place object start in string
		sb.append("{");
		
		//	place list of items in string
		sb.append("\"Items\":["); {														//	start item list
			// bFirst puts a comma before every item except the first.
			boolean bFirst = true;
			ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
			// Sorted so that the same plans always produce the same JSON order.
			Collections.sort(sList);
			for (int i = 0; i < sList.size(); i++) {
				//	place comma after first 
				if (!bFirst) {
					sb.append(",");
				}
				bFirst = false;
				
				//	place contents of item in string
				sb.append(this.Items.get(sList.get(i)).ToJSONString());
			}
		} sb.append("]");																//	finish item list
		
		//	place object end in string
		sb.append("}");
		
		return sb.toString();
	}
	
}
