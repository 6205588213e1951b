package com.melritix.apha.status;

//----------------------------------------------------------------
//	<summary>
//		A collection of common constants and utility methods
//	</summary>
public class APIConstants {
	//----------------------------------------------------------------
	//	<summary>
	//		Defined types of communications
	//	</summary>
	public static enum CommunicationTypes {
		/**
		 * Count has ordinal 11, the number of types listed before it. New types go before Count to
		 * keep that true. Siemens, Count and Unknown are false in every predicate below.
		 */
		AB3418E, NextPhase40, TrafficWare, NTCIP, FixedTime, RingBarrier, Siemens, Transcore, Trends, FreeRunning, Arcadia, Count, Unknown
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Defined types of controller interval encoding
	//	</summary>
	public static enum IntervalEncoding {
		/**
		 * Count, Unknown and Inactive come last, so adding an encoding before Count changes the
		 * ordinals of those three.
		 */
		AB16_Walk, AB16_FDW, AB16_MinGreen, AB16_Unused, AB16_AddedInitial, AB16_PassageResting, AB16_MaxGap,
		AB16_MinGap, AB16_RedRest, AB16_Preemption, AB16_StopTime, AB16_RedRevert, AB16_MaxTermination, AB16_GapTermination,
		AB16_ForceOff, AB16_RedClearance,
		// NextPhase40 interval encoding
		NP40_GreenIntervalUnspecified, NP40_GreenWithWalk, NP40_GreenWithFDW, NP40_MinGreen, NP40_GreenExtending,
		NP40_GreenMaxRecall, NP40_GreenCoordinationHold, NP40_GreenPriorityHold, NP40_GreenDwellOrRest,
		NP40_YellowForUnspecifiedReason, NP40_YellowDueToGap, NP40_YellowDueToMax, NP40_YellowDueToCoordinationForceOff,
		NP40_YellowDueToPriorityForceOff, NP40_Red, NP40_PhaseNext, NP40_GreenDueToExternalHold, NP40_GreenDwellWalk,
		NP40_GreenDueToPreemptHold, NP40_GreenDueToAdaptiveHold, NP40_GreenFlashing, NP40_GreenClearance,
		NP40_YellowDueToExternalForceOff, NP40_YellowDueToAdaptiveForceOff, NP40_YellowDueToConfigurationChange,
		NP40_YellowDueToTerminateDetector, NP40_VehicleRedWithWalk, NP40_Dark,
		// NTCIP interval encoding
		NTCIP_Uncollected, NTCIP_Green, NTCIP_Amber, NTCIP_Red, NTCIP_Walk, NTCIP_FDW,
		// Fixed Time Interval encoding
		FT_Uncollected, FT_Green, FT_Amber, FT_Red, FT_Walk, FT_FDW,
		// For common counting within the enum type
		Count, Unknown, Inactive
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Possible states of a signal indication (lamp status)
	//	</summary>
	public static enum SignalState {
		/**
		 * Count has ordinal 6, the number of states listed before it.
		 */
		Green, Amber, Red, RedAmber, Permissive, GreenWithPed, Count, Unknown
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Indication if the given communication type uses NTCIP objects
	//	</summary>
	public static Boolean UsesNTCIP(CommunicationTypes cType) {
		// Only TrafficWare and NTCIP give true; every other type falls through to false. Switching
		// on a null value throws NullPointerException, and the same holds for every switch in this
		// class.
		switch (cType) {
		case TrafficWare:
		case NTCIP:
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Indication if the given communication type matches the
	//		required criteria
	//	</summary>
	public static Boolean IsFixedTime(CommunicationTypes cType) {
		switch (cType) {
		case FixedTime:
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Indication if the given communication type matches the
	//		required criteria
	//	</summary>
	public static Boolean IsActuated(CommunicationTypes cType) {
		switch (cType) {
		case TrafficWare:
		case NTCIP:
		// Siemens, FixedTime, Trends and FreeRunning are not in this list, so they return false.
		case Arcadia:
		case NextPhase40:
		case AB3418E:
		case RingBarrier:
		case Transcore:
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Indication if the given communication type matches the
	//		required criteria
	//	</summary>
	public static Boolean IsFreeRunning(CommunicationTypes cType) {
		switch (cType) {
		case FreeRunning:
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Indication if the given communication type matches the
	//		required criteria
	//	</summary>
	public static Boolean IsGevas(CommunicationTypes cType) {
		switch (cType) {
		case Trends:
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Return the abbreviation for the given signal state
	//	</summary>
	public static String Abbreviation(SignalState cState) {
		switch (cState) {
		case Green:
			return "G";
		case Amber:
			return "A";
		case Red:
			return "R";
		case RedAmber:
			// RedAmber is abbreviated "E", not "R". Count and Unknown give "?".
			return "E";
		case Permissive:
			return "P";
		case GreenWithPed:
			return "W";
		}
		return "?";
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Return the simple state of the given SignalState value
	//	</summary>
	public static SignalState SimpleState(SignalState cState) {
		switch (cState) {
		// Amber, RedAmber and Permissive all count as Red here. For example,
		// SimpleState(Permissive) is Red.
		case Amber:
		case Red:
		case RedAmber:
		case Permissive:
			return SignalState.Red;
		case GreenWithPed:
		case Green:
			return SignalState.Green;
		}
		// Count and Unknown map to Unknown.
		return SignalState.Unknown;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		for the given signal state, return if it is
	//		considered active or not
	//	</summary>
	//	<remark>
	//		Green with ped is also considered an active signal
	//	</remark>
	public static Boolean IsActive(SignalState cState) {
		switch (cState) {
		// Permissive counts as inactive even though SimpleState also maps it to Red. Amber and
		// RedAmber count as active.
		case Red:
		case Permissive:
			return false;
		case Green:
		case Amber:
		case RedAmber:
		case GreenWithPed:
			return true;
		}
		return false;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		For the given state, if ped actuated, treat this as a
	//		GreenWithPed
	//	</summary>
	public static SignalState LogicState(SignalState cState, Boolean pedActive) {
		SignalState rv = SimpleState(cState);
		// pedActive is read only when the simple state is Green, and a null value there throws
		// NullPointerException on unboxing. GreenWithPed with pedActive false gives Green; Amber
		// with pedActive true stays Red.
		if (rv == SignalState.Green && pedActive == true) {
			rv = SignalState.GreenWithPed;
		}
		return rv;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Indication if the given signal state is a valid one for
	//		receiving a transfer request
	//	</summary>
	public static Boolean IsValidBase(SignalState cState) {
		// Only the three basic states Green, Amber and Red are valid bases. Count and Unknown give
		// false.
		switch (cState) {
		case RedAmber:
		case Permissive:
		case GreenWithPed:
			return false;
		case Green:
		case Amber:
		case Red:
			return true;
		}
		return false;
	}
}
