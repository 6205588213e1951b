package com.melritix.controllerLib;

import com.melritix.controllerLib.overlap.TTSOverlapCollection;
import com.melritix.controllerLib.phase.TTSStaticPhasePropertyCollection;
import com.melritix.controllerLib.schedule.TTSPlanCollection;
import com.melritix.controllerLib.schedule.TTSPlanSchedule;

/**
 * One controller's timing database: its number, the weekly plan schedule, the plans, the static
 * phase table and the overlaps. TTSControllerWriter / TTSControllerReader serialize it.
 */
public class TTSControllerInfo{
	/*
	 * Data Variables:
	 */
	public int SCNr = 0;
	public TTSPlanSchedule Schedule = new TTSPlanSchedule();
	public TTSPlanCollection Plans = new TTSPlanCollection();
	public TTSStaticPhasePropertyCollection Phases = new TTSStaticPhasePropertyCollection();
	public TTSOverlapCollection Overlaps = new TTSOverlapCollection();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSControllerInfo(){
	}
	public TTSControllerInfo(TTSControllerInfo src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	// A deep copy; a null src leaves this object cleared.
	public void CopyFrom(TTSControllerInfo src){
		this.Clear();

		if(src != null){
			this.SCNr = src.SCNr;
			this.Schedule.CopyFrom(src.Schedule);
			this.Plans.CopyFrom(src.Plans);
			this.Phases.CopyFrom(src.Phases);
			this.Overlaps.CopyFrom(src.Overlaps);
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.SCNr = 0;
		this.Schedule.Clear(complete);
		this.Plans.Clear(complete);
		this.Phases.Clear(complete);
		this.Overlaps.Clear(complete);
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		return "{\"SCNr\":" + this.SCNr + ",\"Schedule\":" + this.Schedule.ToJSONString() + ",\"Plans\":" + this.Plans.ToJSONString()
				+ ",\"Phases\":" + this.Phases.ToJSONString() + ",\"Overlaps\":" + this.Overlaps.ToJSONString() + "}";
	}

	/*
	 *	GENERAL INFORMATION RETRIEVAL:
	 */
	// Valid when it names a controller (SCNr > 0) and holds at least one plan.
	public Boolean IsValid(){
		return (this.SCNr > 0) && (this.Plans.Items.size() != 0);
	}
}
