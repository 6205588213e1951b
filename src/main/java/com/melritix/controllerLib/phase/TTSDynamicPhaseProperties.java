package com.melritix.controllerLib.phase;

/**
 * The per-plan timing of one phase. Split is the phase's split in seconds, amber and red clearance
 * included, so green = Split - (Amber + RedClr) of the phase's static properties.
 */
public class TTSDynamicPhaseProperties{
	/*
	 * Data Variables:
	 */
	public double Split = 0.0;

	/*
	 * CONSTRUCTORS:
	 */
	public TTSDynamicPhaseProperties(){
	}
	public TTSDynamicPhaseProperties(double _split){
		this.Split = _split;
	}
	public TTSDynamicPhaseProperties(TTSDynamicPhaseProperties src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSDynamicPhaseProperties src){
		this.Clear();

		if(src != null){
			this.Split = src.Split;
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.Split = 0.0;
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		return "{\"Split\":" + this.Split + "}";
	}
}
