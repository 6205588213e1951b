package com.melritix.controllerLib.phase;

/**
 * The controller-wide settings of one phase: its vehicle intervals and recall, and its pedestrian
 * movement. All times are in seconds. Vehicle and Pedestrian are never null.
 */
public class TTSStaticPhaseProperties{
	/*
	 * Data Variables:
	 */
	public VehicleProperties Vehicle = new VehicleProperties();
	public PedestrianProperties Pedestrian = new PedestrianProperties();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSStaticPhaseProperties(){
	}
	public TTSStaticPhaseProperties(TTSStaticPhaseProperties src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSStaticPhaseProperties src){
		this.Clear();

		if(src != null){
			this.Vehicle.CopyFrom(src.Vehicle);
			this.Pedestrian.CopyFrom(src.Pedestrian);
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	public void Clear(boolean complete){
		this.Vehicle.Clear(complete);
		this.Pedestrian.Clear(complete);
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		return "{\"Vehicle\":" + this.Vehicle.ToJSONString() + ",\"Pedestrian\":" + this.Pedestrian.ToJSONString() + "}";
	}

	/**
	 * Vehicle intervals. MaxRecall is the phase's max recall: the phase is called and timed to its
	 * full split every cycle whatever the detection, which is what TTSPlanObject.IsFixedTime reads.
	 */
	public static class VehicleProperties{
		public double MinGreen = 0.0;
		public double Amber = 0.0;
		public double RedClr = 0.0;
		public boolean MaxRecall = false;

		public void CopyFrom(VehicleProperties src){
			this.Clear();

			if(src != null){
				this.MinGreen = src.MinGreen;
				this.Amber = src.Amber;
				this.RedClr = src.RedClr;
				this.MaxRecall = src.MaxRecall;
			}
		}
		public void Clear(){
			this.Clear(true);
		}
		public void Clear(boolean complete){
			this.MinGreen = 0.0;
			this.Amber = 0.0;
			this.RedClr = 0.0;
			this.MaxRecall = false;
		}
		public String ToJSONString(){
			return "{\"MinGreen\":" + this.MinGreen + ",\"Amber\":" + this.Amber + ",\"RedClr\":" + this.RedClr + ",\"MaxRecall\":" + this.MaxRecall + "}";
		}
	}

	/**
	 * Pedestrian movement served with the phase. PhaseNr is the pedestrian phase number; 0 means
	 * the phase has no pedestrian movement.
	 */
	public static class PedestrianProperties{
		public int PhaseNr = 0;
		public double DelayWalk = 0.0;
		public double Walk = 0.0;
		public double PedClr = 0.0;

		public void CopyFrom(PedestrianProperties src){
			this.Clear();

			if(src != null){
				this.PhaseNr = src.PhaseNr;
				this.DelayWalk = src.DelayWalk;
				this.Walk = src.Walk;
				this.PedClr = src.PedClr;
			}
		}
		public void Clear(){
			this.Clear(true);
		}
		public void Clear(boolean complete){
			this.PhaseNr = 0;
			this.DelayWalk = 0.0;
			this.Walk = 0.0;
			this.PedClr = 0.0;
		}

		// A pedestrian movement is configured when it has a phase number and some time to run.
		public boolean IsValid(){
			return (this.PhaseNr > 0) && (this.ComputeMaxPhaseDuration() > 0);
		}
		// The longest pedestrian service: walk delay, walk and pedestrian clearance. For example,
		// delay 2, walk 11 and clearance 7 give 20.
		public double ComputeMaxPhaseDuration(){
			return this.DelayWalk + this.Walk + this.PedClr;
		}

		public String ToJSONString(){
			return "{\"PhaseNr\":" + this.PhaseNr + ",\"DelayWalk\":" + this.DelayWalk + ",\"Walk\":" + this.Walk + ",\"PedClr\":" + this.PedClr + "}";
		}
	}
}
