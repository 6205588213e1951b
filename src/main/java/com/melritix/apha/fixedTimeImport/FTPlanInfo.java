package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.stageBased.StagedSequence;
import com.melritix.apha.staticSequencing.SSSequencePlan;

//----------------------------------------------------------------------------------------------------	
//	Class:		FTPlanInfo
//	Desc:		class for storing info about a fixed time plan and actuated plan
//----------------------------------------------------------------------------------------------------	
public class FTPlanInfo {
	//	Members
	public int PlanNr;
	public int Duration;
	
	// Constructor/destructor
	public FTPlanInfo() {
		PlanNr = 0;
		Duration = 0;
	}
	/**
	 * A null source leaves PlanNr and Duration at 0.
	 */
	public FTPlanInfo(FTPlanInfo src) {
		this.CopyFrom(src);
	}
	public FTPlanInfo(StagedSequence src) {
		this.CopyFrom(src);
	}
	public FTPlanInfo(SSSequencePlan src) {
		this.CopyFrom(src);
	}
	
	// Copy from a peer
	public void CopyFrom(StagedSequence src) {
		this.Clear();
		
		//	check if empty object
		if (src != null) {
			this.PlanNr = src.PlanNr;
			// Duration comes from the sequence's own calculation and is not stored as a field
			// there.
			this.Duration = src.Duration();		
		}
	}
	// Copy from a peer struct
	public void CopyFrom(SSSequencePlan src) {
		this.Clear();
		
		//	check if all empty
		if (src != null) {
			this.PlanNr = src.PlanNr;
			// Duration is taken from the plan's Sequence.
			this.Duration = src.Sequence.Duration();
		}
	}
	// Copy from a peer struct
	public void CopyFrom(FTPlanInfo src) {
		this.Clear();
		
		//	check if all empty
		if (src != null) {
			this.PlanNr = src.PlanNr;
			this.Duration = src.Duration;		
		}
	}
	
	// Clear all variables
	public void Clear() {
		this.Clear(true);
	}
	/**
	 * The complete flag has no effect; both overloads reset both fields.
	 */
	public void Clear(Boolean complete) {
		
		//	clear all members 
		this.PlanNr = 0;		
		this.Duration = 0;
	}
	
	//	convert object to a JSON string
	public String ToJSONString() {
		// Members are built first and the braces are wrapped around them on return.
		StringBuilder sb = new StringBuilder();
		
		//	place member information in string
		sb.append("\"PlanNr\":" + this.PlanNr);
		sb.append(",\"Duration\":" + this.Duration);
		
		//	place pair and object start/end in string
		return ("{" + sb.toString() + "}");
	}
	

}
