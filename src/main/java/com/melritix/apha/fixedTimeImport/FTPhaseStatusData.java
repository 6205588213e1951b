package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.actuatedImport.ImportStatusIntersection;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

//----------------------------------------------------------------------------------------------------	
//	Class:		FTPhaseStatusData
//	Desc:		class for storing status data for a fixed time plan for a specific intersection
//----------------------------------------------------------------------------------------------------	
public class FTPhaseStatusData {
	
//	Enums
	public enum AlertTypes {
		/**
		 * Ordinals travel as one byte on the wire, so reordering these constants changes the
		 * meaning of stored data.
		 */
		Normal,
		PreemptActive,
		Offline,
		Flash,
		PatternTransition,
		OffsetSeeking,
		Other,
		/**
		 * Count marks the end of valid wire values. A byte at or above it parses as Unknown.
		 */
		Count,
		Unknown
	}

//	Members
	public int SCNr = 0;				//	intersection id
	public int PlanNr = 0;				//	current plan
	public int CycleSecond = 0;			//	current location in the cycle
	public int Drift = 0;
	/**
	 * Unboxed in ToJSONString and ToByteStream, so it must not be null.
	 */
	public Boolean DriftIncluded = false;
	public AlertTypes AlertType = AlertTypes.Unknown;
	public long TSReceipt = 0;			//	last received


	// Constructor/destructor
	public FTPhaseStatusData() {}
	public FTPhaseStatusData(int _scNr) {
		this.SCNr = _scNr;
	}
	/**
	 * Drift and DriftIncluded keep their defaults. A null Preemption throws in GetAlertType's
	 * switch.
	 */
	public FTPhaseStatusData(ImportStatusIntersection src) {
		this.SCNr = src.SCNr;
		this.PlanNr = src.PlanNr;
		this.CycleSecond = src.CycleSecond;
		this.AlertType = FTPhaseStatusData.GetAlertType(src.Preemption);
		this.TSReceipt = src.TSReceipt;
	}
	public FTPhaseStatusData(FTPhaseStatusData src) {
		this.CopyFrom(src);
	}

	// Copy from a peer struct
	public void CopyFrom(FTPhaseStatusData src) {
		
		//	start from scratch
		this.Clear();
		
		//	check if all empty
		if (src != null) {
			this.SCNr = src.SCNr;
			this.PlanNr = src.PlanNr;
			this.CycleSecond = src.CycleSecond;
			this.Drift = src.Drift;
			this.DriftIncluded = src.DriftIncluded;
			this.AlertType = src.AlertType;
			this.TSReceipt = src.TSReceipt;
		}
	}
	
	// Clear all variables
	public void Clear() {
		this.Clear(true);
	}
	/**
	 * With complete false, SCNr is kept so the record still belongs to its intersection.
	 */
	public void Clear(boolean complete) {
		
		//	clear all members
		if (complete) {
			this.SCNr = 0;
		}
		this.PlanNr = 0;
		this.CycleSecond = 0;
		this.Drift = 0;
		this.DriftIncluded = false;
		this.AlertType = AlertTypes.Unknown;
		this.TSReceipt = 0;
	}

	
	//	convert object to a JSON string
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"SCNr\":" + this.SCNr);
		sb.append(",\"PlanNr\":" + this.PlanNr);
		sb.append(",\"CycleSecond\":" + this.CycleSecond);
		sb.append(",\"Drift\":" + this.Drift);
		sb.append(",\"DriftIncluded\":" + (this.DriftIncluded ? "true" : "false"));
		sb.append(",\"AlertType\":\"" + this.AlertType.name() + "\"");
		sb.append(",\"TSReceipt\":\"" + TimeOperations.GetTimeString(this.TSReceipt) + "\"");
		sb.append("}");
		
		return sb.toString();
	}

	//	convert to a byte stream
	public Byte[] ToByteStream(Versioning v) {
		return this.ToByteStream(v, null);
	}
	public Byte[] ToByteStream(Versioning v, Logger log) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		//	encode the scnr, if the alert type requires it.  This is used to differentiate between phase status data and alert data
		short eSCNr = (short)((NeedsAlertMessage(this.AlertType)) ? this.SCNr * -1 : this.SCNr);
		// This layout does not depend on v. It matches what the parser expects for versions newer
		// than 1.0.3: 16 bytes, or 17 with the alert byte.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(FixedTimeImportStatusObject.DefaultByteOrder).putShort(eSCNr).array())));
		
		//	alert flag included  (1 byte)
		if (NeedsAlertMessage(this.AlertType)) {
			rv.add((byte)this.AlertType.ordinal());
		}

		//	always add plan, cycle second and timestamp for receipt
		rv.add((byte)this.PlanNr);
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(FixedTimeImportStatusObject.DefaultByteOrder).putShort((short)this.CycleSecond).array())));
		
		//	include drift information
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(FixedTimeImportStatusObject.DefaultByteOrder).putShort((short)this.Drift).array())));
		// Always written as a flag byte, even when drift is not included, so that the record
		// length stays fixed.
		if (this.DriftIncluded) {
			rv.add((byte)1);
		}
		else {
			rv.add((byte)0);
		}

		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(FixedTimeImportStatusObject.DefaultByteOrder).putLong(this.TSReceipt).array())));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
//	Check if object is valid
	public Boolean IsValid() {
		// Drift and AlertType are not checked.
		if (this.SCNr <= 0) {
			return false;
		}
		if (this.PlanNr <= 0) {
			return false;
		}
		if (!TimeOperations.IsValid(this.TSReceipt)) {
			return false;
		}
		if (this.CycleSecond < 0) {
			return false;
		}
		return true;
	}

	//	Merge information from the passed in object to this one
	public void Merge(FTPhaseStatusData src) {
		
		//	only if the object exists
		if (src != null) {
			// Overwrites every field, including SCNr, without clearing first. A null source leaves
			// this object unchanged.
			this.SCNr = src.SCNr;
			this.PlanNr = src.PlanNr;
			this.CycleSecond = src.CycleSecond;
			this.Drift = src.Drift;
			this.DriftIncluded = src.DriftIncluded;
			this.AlertType = src.AlertType;
			this.TSReceipt = src.TSReceipt;
		}
	}


	//	parse from byte stream
	public static Pair<Integer, FTPhaseStatusData> ParseByteStream(Byte[] src, int cOffset, Versioning v) {
		return FTPhaseStatusData.ParseByteStream(src, cOffset, v, null);
	}
	/**
	 * Returns the offset after the record together with the object, or null on any failure.
	 * Partial results are discarded.
	 */
	public static Pair<Integer, FTPhaseStatusData> ParseByteStream(Byte[] src, int cOffset, Versioning v, Logger log) {
		Pair<Integer, FTPhaseStatusData> rv = new Pair<Integer, FTPhaseStatusData>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new FTPhaseStatusData();
		
		//	use copy to prevent changes
		Versioning _v = new Versioning(v);
		
		//	major try/catch for error checking
		try {
			
//	short		intersection id			(2 bytes, negative when an alert type follows)
//	byte		alert type				(1 byte, depending on version and id sign)
//	byte		plan					(1 byte)
//	short	 	cycle second			(2 bytes)
//	short	 	drift					(2 bytes, newer versions only)
//	byte		drift included			(1 byte, newer versions only)
//	long		timestamp				(8 bytes)

			//	length should at least include the intersection id
			if (src.length < rv.Obj1 + 2) {
				throw new Exception("not long enough to include the intersection id");
			}
			// Read as a signed short so that a negative id can signal that an alert byte follows.
			rv.Obj2.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;
			
			//	test id for negative value, which indicates it is an alert type message
			//	also, compare the version to ensure we are looking at a data set with matching version 
			if (_v.NewerThan("1.0.2") && rv.Obj2.SCNr < 0) {
				
				//	swap back into positive integer
				rv.Obj2.SCNr = rv.Obj2.SCNr * -1;
				
				//	parse alert flag byte
				if (src.length < rv.Obj1 + 1) {
					throw new Exception("not long enough to include the alert type");
				}
				// Negative bytes, and bytes at or above Count, map to Unknown.
				rv.Obj2.AlertType = (src[rv.Obj1] >= 0 && src[rv.Obj1] < AlertTypes.Count.ordinal()) ? AlertTypes.values()[src[rv.Obj1]] : AlertTypes.Unknown;
				rv.Obj1 += 1;
			}

			//	version 1.0.2	alert flag included
			if (_v.Matches("1.0.2")) {
				// Version 1.0.2 always has an alert byte after the id, whatever its sign. Older
				// versions have none, so AlertType stays Unknown.
				if (src.length < rv.Obj1 + 1) {
					throw new Exception("not long enough to include the alert type");
				}
				rv.Obj2.AlertType = (src[rv.Obj1] >= 0 && src[rv.Obj1] < AlertTypes.Count.ordinal()) ? AlertTypes.values()[src[rv.Obj1]] : AlertTypes.Unknown;
				rv.Obj1 += 1;
			}
			
			//	length should at least include the plan
			if (src.length < rv.Obj1 + 1) {
				throw new Exception("not long enough to include the plan number");
			}
			// Signed byte, so plans above 127 come back negative.
			rv.Obj2.PlanNr = src[rv.Obj1];
			rv.Obj1 += 1;
			
			//	length should at least include the cycle second
			if (src.length < rv.Obj1 + 2) {
				throw new Exception("not long enough to include the cycle second");
			}
			rv.Obj2.CycleSecond = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;
			
			//	drift included when newer than 1.0.3
			if (_v.NewerThan("1.0.3")) {

				//	length should at least include the drift
				if (src.length < rv.Obj1 + 2) {
					throw new Exception("not long enough to include the drift");
				}
				rv.Obj2.Drift = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get();
				rv.Obj1 += 2;
				
				if (src.length < rv.Obj1 + 1) {
					throw new Exception("not long enough to include the drift included flag");
				}
				// Any nonzero byte counts as true.
				if (src[rv.Obj1] == 0) {
					rv.Obj2.DriftIncluded = false;
				}
				else {
					rv.Obj2.DriftIncluded = true;
				}
				rv.Obj1 += 1;
			}

			//	length should at least include the timestamp
			if (src.length < rv.Obj1 + 8) {
				throw new Exception("not long enough to include the timestamp");
			}
			rv.Obj2.TSReceipt = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(FixedTimeImportStatusObject.DefaultByteOrder).asLongBuffer().get();
			rv.Obj1 += 8;
		}
		catch (Exception e) {
			String s = (e != null && e.getMessage() != null)
					? e.getMessage()
					: "null";
			if (log != null) {
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
			}
			rv = null;
		}
		return rv;
	}
	
	//	Returns whether this alert type requires an alert
	public static Boolean NeedsAlertMessage(AlertTypes eType) {
		// Only Count and Unknown return false. Those records are written with a positive id and no
		// alert byte.
		Boolean rv;
		switch (eType) {
			case Normal:
			case PreemptActive:
			case Offline:
			case Flash:
			case PatternTransition:
			case OffsetSeeking:
			case Other:
				rv = true;
				break;
			default:
				rv = false;
				break;
		}
		return rv;
	}
	
	//	Returns alert type based on preemption type
	public static AlertTypes GetAlertType(ImportStatusIntersection.PreemptTypes preempt) {
		AlertTypes rv;
		// Preemption types not listed here map to Unknown.
		switch (preempt) {
			case NoPreemption:
				rv = AlertTypes.Normal;
				break;
			case GeneralPreemption:
			case EmergencyPreemption:
			case RailroadPreemption:
			case TransitPreemption:
			case AltPreempt:
				rv = AlertTypes.PreemptActive;
				break;
			case PatternTransitionPreemption:
				rv = AlertTypes.PatternTransition;
				break;
			default:
				rv = AlertTypes.Unknown;
				break;
		}
		return rv;
	}

}
