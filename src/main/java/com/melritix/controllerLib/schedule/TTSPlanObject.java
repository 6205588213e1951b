package com.melritix.controllerLib.schedule;

import com.melritix.controllerLib.phase.TTSDynamicPhasePropertyCollection;
import com.melritix.controllerLib.phase.TTSStaticPhaseProperties;
import com.melritix.controllerLib.phase.TTSStaticPhasePropertyCollection;
import com.melritix.controllerLib.sequence.TTSPhaseSequence;
import com.melritix.controllerLib.sequence.TTSRingBarrier;
import com.melritix.controllerLib.sequence.TTSRingGroupObject;
import com.melritix.controllerLib.sequence.TTSRingObject;

import java.util.ArrayList;

/**
 * One timing plan (pattern) of the controller: its number, the programmed cycle and offset in
 * seconds, its ring-barrier sequence and its split table (keyed by phase number).
 *
 * The ring groups of Sequence are timed by Phases (see TTSRingGroupObject.Splits), so fill Phases
 * in place (or with CopyFrom) rather than assigning a new collection.
 */
public class TTSPlanObject{
	/*
	 * Data Variables:
	 */
	public int PlanId = 0;
	// programmed cycle in seconds; 0 (or less) marks a free plan, see IsFreeRunning
	public double CycleLength = 0.0;
	public double Offset = 0.0;
	public TTSPhaseSequence Sequence = new TTSPhaseSequence();
	public TTSDynamicPhasePropertyCollection Phases = new TTSDynamicPhasePropertyCollection();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSPlanObject(){
	}
	public TTSPlanObject(TTSPlanObject src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSPlanObject src){
		this.Clear();

		if(src != null){
			this.PlanId = src.PlanId;
			this.CycleLength = src.CycleLength;
			this.Offset = src.Offset;
			this.Phases.CopyFrom(src.Phases);
			this.Sequence.CopyFrom(src.Sequence);
			// the copied ring groups are timed by this plan's splits, not by those of src
			for(TTSRingGroupObject cGroup : this.Sequence.RingGroups.values()){
				cGroup.Splits = this.Phases;
			}
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.PlanId = 0;
		this.CycleLength = 0.0;
		this.Offset = 0.0;
		this.Sequence.Clear(complete);
		this.Phases.Clear(complete);
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		return "{\"PlanId\":" + this.PlanId + ",\"CycleLength\":" + this.CycleLength + ",\"Offset\":" + this.Offset
				+ ",\"Sequence\":" + this.Sequence.ToJSONString() + ",\"Phases\":" + this.Phases.ToJSONString() + "}";
	}

	/*
	 *	GENERAL INFORMATION RETRIEVAL:
	 */
	/**
	 * A plan is free running (not coordinated) when it has no cycle length: CycleLength <= 0, as a
	 * controller's "free" pattern has. A coordinated plan has a positive CycleLength.
	 */
	public boolean IsFreeRunning(){
		return this.CycleLength <= 0;
	}
	/**
	 * A plan is fixed time when its timing does not depend on detection: every phase its sequence
	 * serves (all ring groups, rings and barriers) is on max recall in the controller's static phase
	 * table (TTSStaticPhaseProperties.Vehicle.MaxRecall), so each phase times its full split every
	 * cycle. A served phase missing from the table, a plan serving no phase, or no table gives false.
	 */
	public boolean IsFixedTime(TTSStaticPhasePropertyCollection staticPhases){
		boolean rv = false;

		if(staticPhases != null){
			ArrayList<Integer> served = new ArrayList<Integer>();
			for(TTSRingGroupObject cGroup : this.Sequence.RingGroups.values()){
				for(TTSRingObject cRing : cGroup.Rings.values()){
					for(TTSRingBarrier cBarrier : cRing.Barriers){
						served.addAll(cBarrier.Phases);
					}
				}
			}

			rv = (served.size() != 0);
			for(int pNr : served){
				TTSStaticPhaseProperties cPhase = staticPhases.Items.get(pNr);
				if(cPhase == null || !cPhase.Vehicle.MaxRecall){
					rv = false;
					break;
				}
			}
		}

		return rv;
	}
}
