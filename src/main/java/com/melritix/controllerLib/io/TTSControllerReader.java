/*
 * Rebuilds a TTSControllerInfo from its XML or Base64 binary form, and separately reads the plan
 * schedule block embedded in a byte array. The XML path is lenient: every section is optional,
 * unreadable values fall back to 0, 0.0 or false, and entries without a readable key are dropped.
 * The binary path is strict: ReadPlanSchedule, ReadCount, ReadIntegerList and PutNew throw on
 * anything out of range or repeated. A short read also throws, and the single catch in each public
 * method turns any of these failures into a logged false or null result. Both paths share GetNode
 * and the Get* helpers (XML) or the ByteBuffer readers (binary), and field order must match
 * TTSControllerWriter exactly.
 */
package com.melritix.controllerLib.io;

import com.melritix.controllerLib.TTSControllerInfo;
import com.melritix.controllerLib.overlap.TTSOverlapObject;
import com.melritix.controllerLib.phase.TTSDynamicPhaseProperties;
import com.melritix.controllerLib.phase.TTSStaticPhaseProperties;
import com.melritix.controllerLib.schedule.TTSPlanDaySchedule;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.controllerLib.schedule.TTSPlanSchedule;
import com.melritix.controllerLib.schedule.TTSPlanScheduledItem;
import com.melritix.controllerLib.sequence.TTSRingBarrier;
import com.melritix.controllerLib.sequence.TTSRingGroupObject;
import com.melritix.controllerLib.sequence.TTSRingObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations.DayOfWeek;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * Reads the forms TTSControllerWriter writes (the layouts are described there). The ring groups
 * read are linked to the split table of their plan.
 */
public class TTSControllerReader{
	/*
	 * XML:
	 */
	/**
	 * Reads the controller from the direct children of src, ignoring any other children (such as
	 * CurrentPlan, TimeStamp and Version of a TimingPlanObject). Missing or unreadable values keep
	 * their defaults; an entry without a readable key is skipped, and of two entries with the same
	 * key the first is kept. Returns null for a null src or when reading fails.
	 */
	public static TTSControllerInfo ParseXML(Element src, Versioning v, Logger log){
		// Stays null for a null src and is reset to null if any step throws.
		TTSControllerInfo rv = null;

		if(src != null){
			try{
				rv = new TTSControllerInfo();
				rv.SCNr = GetInteger(src, "SCNr", 0);

				Element scheduleNode = GetNode(src, "PlanSchedule");
				if(scheduleNode != null){
					for(Element dayNode : StringOperations.SelectNodes(scheduleNode, "Day")){
						DayOfWeek cDay = GetDay(dayNode);
						if(cDay == null){ continue; }
						// The day schedule is created the first time a day is seen, so two Day
						// elements naming the same day merge; the second only adds time keys the
						// first lacked.
						if(!rv.Schedule.Schedule.containsKey(cDay)){ rv.Schedule.Schedule.put(cDay, new TTSPlanDaySchedule()); }
						TTSPlanDaySchedule cDaySchedule = rv.Schedule.Schedule.get(cDay);
						for(Element itemNode : StringOperations.SelectNodes(dayNode, "Item")){
							Pair<Boolean, Integer> key = GetInteger(itemNode, "TimeKey");
							// The key must read as a minute of the day: TimeKey 1440 or -5 is
							// dropped. An item with no readable PlanId gets plan 0.
							if(key.Obj1 && key.Obj2 >= 0 && key.Obj2 < 24 * 60 && !cDaySchedule.Items.containsKey(key.Obj2)){
								cDaySchedule.Items.put(key.Obj2, new TTSPlanScheduledItem(GetInteger(itemNode, "PlanId", 0)));
							}
						}
					}
				}

				Element plansNode = GetNode(src, "Plans");
				if(plansNode != null){
					for(Element planNode : StringOperations.SelectNodes(plansNode, "Plan")){
						TTSPlanObject cPlan = ParsePlan(planNode);
						// Key falls back to the plan's PlanId, so a Plan with PlanId 4 and no Key
						// lands at key 4. ParsePlan runs first, so a duplicate is fully parsed and
						// then discarded.
						int key = GetInteger(planNode, "Key", cPlan.PlanId);
						if(!rv.Plans.Items.containsKey(key)){ rv.Plans.Items.put(key, cPlan); }
					}
				}

				Element phasesNode = GetNode(src, "StaticPhases");
				if(phasesNode != null){
					for(Element phaseNode : StringOperations.SelectNodes(phasesNode, "Phase")){
						Pair<Boolean, Integer> pNr = GetInteger(phaseNode, "PhaseNr");
						// A Phase without a readable PhaseNr, or repeating one already read, is
						// skipped entirely.
						if(pNr.Obj1 && !rv.Phases.Items.containsKey(pNr.Obj2)){
							TTSStaticPhaseProperties cPhase = new TTSStaticPhaseProperties();
							// Missing or unreadable numbers become 0.0, MaxRecall false and
							// PedPhaseNr 0.
							cPhase.Vehicle.MinGreen = GetDouble(phaseNode, "MinGreen");
							cPhase.Vehicle.Amber = GetDouble(phaseNode, "Amber");
							cPhase.Vehicle.RedClr = GetDouble(phaseNode, "RedClr");
							cPhase.Vehicle.MaxRecall = GetBoolean(phaseNode, "MaxRecall");
							cPhase.Pedestrian.PhaseNr = GetInteger(phaseNode, "PedPhaseNr", 0);
							cPhase.Pedestrian.DelayWalk = GetDouble(phaseNode, "DelayWalk");
							cPhase.Pedestrian.Walk = GetDouble(phaseNode, "Walk");
							cPhase.Pedestrian.PedClr = GetDouble(phaseNode, "PedClr");
							rv.Phases.Items.put(pNr.Obj2, cPhase);
						}
					}
				}

				Element overlapsNode = GetNode(src, "Overlaps");
				if(overlapsNode != null){
					for(Element overlapNode : StringOperations.SelectNodes(overlapsNode, "Overlap")){
						TTSOverlapObject cOverlap = new TTSOverlapObject();
						cOverlap.OverlapNr = GetInteger(overlapNode, "OverlapNr", 0);
						cOverlap.ParentPhases.addAll(GetIntegerList(overlapNode, "ParentPhases"));
						// Same fallback as plans: without a readable Key the overlap is stored
						// under its OverlapNr.
						int key = GetInteger(overlapNode, "Key", cOverlap.OverlapNr);
						if(!rv.Overlaps.Items.containsKey(key)){ rv.Overlaps.Items.put(key, cOverlap); }
					}
				}
			}catch(Exception e){
				String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
				if(log != null){ log.Print("ERROR in TTSControllerReader::ParseXML() -- " + s);}
				// A partly built controller is discarded rather than returned.
				rv = null;
			}
		}

		return rv;
	}

	/*
	 * BINARY:
	 */
	/**
	 * Fills target in place from the Base64 text GetEncodedString wrote and returns true. On any
	 * failure (bad or truncated data, trailing bytes, null arguments) it logs, leaves target cleared
	 * and returns false.
	 */
	public static boolean DecodeData(TTSControllerInfo target, Versioning v, String src, Logger log){
		boolean rv = false;

		try{
			if(target == null){ throw new Exception("target is null");}
			// target is cleared before src is checked, so a null src still leaves target empty.
			target.Clear();
			if(src == null){ throw new Exception("data is null");}

			// The byte order must be the writer's, or every multi-byte value reads back scrambled.
			ByteBuffer bb = ByteBuffer.wrap(Base64.decodeBase64(src)).order(TTSControllerWriter.DefaultByteOrder);
			// Reading goes into a separate object, so target only receives data once the whole
			// stream and the trailing-byte check have passed.
			TTSControllerInfo data = new TTSControllerInfo();

			// Fields are read in exactly the writer's order; moving one read shifts every read
			// after it.
			data.SCNr = bb.getInt();
			data.Schedule.CopyFrom(ReadPlanSchedule(bb));

			int nPlans = ReadCount(bb);
			for(int i = 0; i < nPlans; i++){
				// The map key comes before the plan's own PlanId, and the two may differ.
				int key = bb.getInt();
				TTSPlanObject cPlan = new TTSPlanObject();
				cPlan.PlanId = bb.getInt();
				cPlan.CycleLength = bb.getDouble();
				cPlan.Offset = bb.getDouble();
				cPlan.Sequence.CycleLength = bb.getDouble();
				cPlan.Sequence.OffsetRefPoint = bb.getDouble();
				int nGroups = ReadCount(bb);
				for(int g = 0; g < nGroups; g++){
					int gNr = bb.getInt();
					TTSRingGroupObject cGroup = new TTSRingGroupObject(cPlan.Phases);
					int nRings = ReadCount(bb);
					for(int r = 0; r < nRings; r++){
						int rKey = bb.getInt();
						TTSRingObject cRing = new TTSRingObject();
						cRing.RingNr = bb.getInt();
						int nBarriers = ReadCount(bb);
						for(int b = 0; b < nBarriers; b++){
							TTSRingBarrier cBarrier = new TTSRingBarrier();
							cBarrier.BarrierNr = bb.getInt();
							cBarrier.Phases.addAll(ReadIntegerList(bb));
							cRing.Barriers.add(cBarrier);
						}
						// Unlike the XML path, which keeps the first entry, a repeated ring key
						// fails the whole decode.
						PutNew(cGroup.Rings, rKey, cRing);
					}
					PutNew(cPlan.Sequence.RingGroups, gNr, cGroup);
				}
				// Splits follow the ring groups, so they are put into cPlan.Phases after the
				// groups were built on it.
				int nSplits = ReadCount(bb);
				for(int p = 0; p < nSplits; p++){
					int pNr = bb.getInt();
					PutNew(cPlan.Phases.Items, pNr, new TTSDynamicPhaseProperties(bb.getDouble()));
				}
				PutNew(data.Plans.Items, key, cPlan);
			}

			int nPhases = ReadCount(bb);
			for(int i = 0; i < nPhases; i++){
				int pNr = bb.getInt();
				TTSStaticPhaseProperties cPhase = new TTSStaticPhaseProperties();
				cPhase.Vehicle.MinGreen = bb.getDouble();
				cPhase.Vehicle.Amber = bb.getDouble();
				cPhase.Vehicle.RedClr = bb.getDouble();
				// Any nonzero byte reads as true, not only 1.
				cPhase.Vehicle.MaxRecall = (bb.get() != 0);
				cPhase.Pedestrian.PhaseNr = bb.getInt();
				cPhase.Pedestrian.DelayWalk = bb.getDouble();
				cPhase.Pedestrian.Walk = bb.getDouble();
				cPhase.Pedestrian.PedClr = bb.getDouble();
				PutNew(data.Phases.Items, pNr, cPhase);
			}

			int nOverlaps = ReadCount(bb);
			for(int i = 0; i < nOverlaps; i++){
				int key = bb.getInt();
				TTSOverlapObject cOverlap = new TTSOverlapObject();
				cOverlap.OverlapNr = bb.getInt();
				cOverlap.ParentPhases.addAll(ReadIntegerList(bb));
				PutNew(data.Overlaps.Items, key, cOverlap);
			}

			// Leftover bytes mean the stream does not match the layout, so it is rejected instead
			// of partly accepted.
			if(bb.hasRemaining()){ throw new Exception(bb.remaining() + " unexpected bytes after the data");}

			target.CopyFrom(data);
			rv = true;
		}catch(Exception e){
			// A short read throws BufferUnderflowException, which has no message, so its class
			// name is logged instead.
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
			if(log != null){ log.Print("ERROR in TTSControllerReader::DecodeData() -- " + s);}
			rv = false;
		}

		return rv;
	}
	/**
	 * Reads the plan schedule block starting at src[cOffset]. Obj1 is the offset just past the
	 * block and Obj2 the schedule; on failure (truncated data, a day past Saturday, a time key
	 * outside 0..1439, a repeated day or key) Obj1 stays cOffset and Obj2 is null.
	 */
	public static Pair<Integer, TTSPlanSchedule> ParseByteArrayForPlanSchedule(Byte[] src, Versioning v, int cOffset, Logger log){
		// Defaults to the failure result, so callers can test Obj2 for null.
		Pair<Integer, TTSPlanSchedule> rv = new Pair<Integer, TTSPlanSchedule>(cOffset, null);

		try{
			if(src == null){ throw new Exception("source is null");}
			// An offset equal to src.length is allowed here, but the empty buffer then fails on
			// the first byte read.
			if(cOffset < 0 || cOffset > src.length){ throw new Exception("offset " + cOffset + " is outside the data");}

			// Only the bytes from cOffset onward are wrapped, so buffer positions count from
			// cOffset.
			ByteBuffer bb = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, cOffset, src.length))).order(TTSControllerWriter.DefaultByteOrder);
			TTSPlanSchedule schedule = ReadPlanSchedule(bb);

			// position() is the number of bytes consumed; e.g. cOffset 10 and one day with two
			// items gives 1 + 1 + 2 + 2 × 6 = 16 bytes, so Obj1 is 26.
			rv.Obj1 = cOffset + bb.position();
			rv.Obj2 = schedule;
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : e.getClass().getSimpleName();
			if(log != null){ log.Print("ERROR in TTSControllerReader::ParseByteArrayForPlanSchedule() -- " + s);}
			rv.Obj1 = cOffset;
			rv.Obj2 = null;
		}

		return rv;
	}

	/*
	 * HELPERS:
	 */
	private static TTSPlanSchedule ReadPlanSchedule(ByteBuffer bb) throws Exception{
		TTSPlanSchedule rv = new TTSPlanSchedule();

		// Masking reads the byte as unsigned: 0xFF gives 255, not -1, and is then rejected as more
		// than 7.
		int nDays = bb.get() & 0xFF;
		if(nDays > 7){ throw new Exception("too many days in the schedule: " + nDays);}
		for(int d = 0; d < nDays; d++){
			int cDayNr = bb.get() & 0xFF;
			// Only day numbers from 0 up to Saturday's ordinal map to a DayOfWeek, so indexing
			// values() below cannot go out of range.
			if(cDayNr > DayOfWeek.Saturday.ordinal()){ throw new Exception("invalid day: " + cDayNr);}
			DayOfWeek cDay = DayOfWeek.values()[cDayNr];
			if(rv.Schedule.containsKey(cDay)){ throw new Exception("day repeated: " + cDay.name());}

			TTSPlanDaySchedule cDaySchedule = new TTSPlanDaySchedule();
			// The unsigned 16-bit count is not checked against the bytes left; truncated data
			// still fails on the underflow of a later read.
			int nItems = bb.getShort() & 0xFFFF;
			for(int i = 0; i < nItems; i++){
				// Unsigned, so the key is never negative and only the upper bound needs checking.
				int key = bb.getShort() & 0xFFFF;
				if(key >= 24 * 60){ throw new Exception("invalid time key: " + key);}
				if(cDaySchedule.Items.containsKey(key)){ throw new Exception("time key repeated: " + key);}
				cDaySchedule.Items.put(key, new TTSPlanScheduledItem(bb.getInt()));
			}
			rv.Schedule.put(cDay, cDaySchedule);
		}

		return rv;
	}
	// A count can never exceed the bytes left, which guards against corrupt counts.
	private static int ReadCount(ByteBuffer bb) throws Exception{
		int rv = bb.getInt();
		// E.g. a count of 1000 with 12 bytes left is rejected at once instead of looping until
		// underflow.
		if(rv < 0 || rv > bb.remaining()){ throw new Exception("invalid count: " + rv);}
		return rv;
	}
	private static ArrayList<Integer> ReadIntegerList(ByteBuffer bb) throws Exception{
		ArrayList<Integer> rv = new ArrayList<Integer>();
		int n = ReadCount(bb);
		// Each element is a 4-byte int in the buffer's order.
		for(int i = 0; i < n; i++){ rv.add(bb.getInt()); }
		return rv;
	}
	private static <T> void PutNew(java.util.HashMap<Integer, T> dst, int key, T value) throws Exception{
		// Any repeated key fails the binary decode rather than overwriting the earlier entry.
		if(dst.containsKey(key)){ throw new Exception("key repeated: " + key);}
		dst.put(key, value);
	}
	private static TTSPlanObject ParsePlan(Element src){
		TTSPlanObject rv = new TTSPlanObject();

		// Missing plan fields keep 0 or 0.0; a Plan without Sequence or Splits gets empty ones.
		rv.PlanId = GetInteger(src, "PlanId", 0);
		rv.CycleLength = GetDouble(src, "CycleLength");
		rv.Offset = GetDouble(src, "Offset");

		Element sequenceNode = GetNode(src, "Sequence");
		if(sequenceNode != null){
			rv.Sequence.CycleLength = GetDouble(sequenceNode, "CycleLength");
			rv.Sequence.OffsetRefPoint = GetDouble(sequenceNode, "OffsetRefPoint");
			for(Element groupNode : StringOperations.SelectNodes(sequenceNode, "RingGroup")){
				Pair<Boolean, Integer> gNr = GetInteger(groupNode, "GroupNr");
				// A RingGroup with no readable GroupNr, or with a number already read, is skipped
				// along with all its rings.
				if(!gNr.Obj1 || rv.Sequence.RingGroups.containsKey(gNr.Obj2)){ continue; }
				// The group is built on rv.Phases before the Splits section below fills that
				// collection.
				TTSRingGroupObject cGroup = new TTSRingGroupObject(rv.Phases);
				for(Element ringNode : StringOperations.SelectNodes(groupNode, "Ring")){
					TTSRingObject cRing = new TTSRingObject();
					cRing.RingNr = GetInteger(ringNode, "RingNr", 0);
					for(Element barrierNode : StringOperations.SelectNodes(ringNode, "Barrier")){
						TTSRingBarrier cBarrier = new TTSRingBarrier();
						cBarrier.BarrierNr = GetInteger(barrierNode, "BarrierNr", 0);
						cBarrier.Phases.addAll(GetIntegerList(barrierNode, "Phases"));
						cRing.Barriers.add(cBarrier);
					}
					// Without a readable Key the ring is stored under its RingNr, and the first
					// ring with a given key wins.
					int rKey = GetInteger(ringNode, "Key", cRing.RingNr);
					if(!cGroup.Rings.containsKey(rKey)){ cGroup.Rings.put(rKey, cRing); }
				}
				rv.Sequence.RingGroups.put(gNr.Obj2, cGroup);
			}
		}

		Element splitsNode = GetNode(src, "Splits");
		if(splitsNode != null){
			for(Element phaseNode : StringOperations.SelectNodes(splitsNode, "Phase")){
				Pair<Boolean, Integer> pNr = GetInteger(phaseNode, "PhaseNr");
				// A split whose Split value is missing or unreadable is stored as 0.0.
				if(pNr.Obj1 && !rv.Phases.Items.containsKey(pNr.Obj2)){
					rv.Phases.Items.put(pNr.Obj2, new TTSDynamicPhaseProperties(GetDouble(phaseNode, "Split")));
				}
			}
		}

		return rv;
	}
	private static Element GetNode(Element src, String tag){
		Element[] nodeList = StringOperations.SelectNodes(src, tag);
		// Only the first matching element is used; later siblings with the same tag are ignored.
		return (nodeList != null && nodeList.length != 0) ? nodeList[0] : null;
	}
	private static Pair<Boolean, Integer> GetInteger(Element src, String tag){
		Element node = GetNode(src, tag);
		// Text is trimmed so the line breaks and indentation of pretty-printed XML do not make a
		// value unreadable.
		return (node != null) ? Validation.ValidateIntegerString(node.getTextContent().trim()) : new Pair<Boolean, Integer>(false, 0);
	}
	private static int GetInteger(Element src, String tag, int defVal){
		Pair<Boolean, Integer> iVal = GetInteger(src, tag);
		// defVal is returned only when the tag is missing or its text is not an integer.
		return iVal.Obj1 ? iVal.Obj2 : defVal;
	}
	private static double GetDouble(Element src, String tag){
		Element node = GetNode(src, tag);
		Pair<Boolean, Double> dVal = (node != null) ? Validation.ValidateDoubleString(node.getTextContent().trim()) : null;
		// Missing nodes and unreadable text both give 0.0, so a stored 0.0 cannot be told apart
		// from a missing value.
		return (dVal != null && dVal.Obj1) ? dVal.Obj2 : 0.0;
	}
	private static boolean GetBoolean(Element src, String tag){
		Element node = GetNode(src, tag);
		Pair<Boolean, Boolean> bVal = (node != null) ? Validation.ValidateBooleanString(node.getTextContent().trim()) : null;
		// Missing or unreadable text gives false.
		return (bVal != null && bVal.Obj1) ? bVal.Obj2 : false;
	}
	// "2,3" gives [2, 3]; unreadable entries are skipped.
	private static ArrayList<Integer> GetIntegerList(Element src, String tag){
		ArrayList<Integer> rv = new ArrayList<Integer>();
		Element node = GetNode(src, tag);
		if(node != null){
			// E.g. " 4 , ,7,7" gives [4, 7, 7]: blanks are skipped, while order and duplicates are
			// kept.
			for(String cVal : node.getTextContent().split(",")){
				if(cVal.trim().length() == 0){ continue; }
				Pair<Boolean, Integer> iVal = Validation.ValidateIntegerString(cVal.trim());
				if(iVal.Obj1){ rv.add(iVal.Obj2); }
			}
		}
		return rv;
	}
	// The day named in the DayOfWeek child (any case), Sunday..Saturday only.
	private static DayOfWeek GetDay(Element src){
		Element node = GetNode(src, "DayOfWeek");
		if(node != null){
			String name = node.getTextContent().trim();
			// A missing, empty or unknown name finds no match and yields null, which makes
			// ParseXML skip the whole Day.
			for(int d = 0; d <= DayOfWeek.Saturday.ordinal(); d++){
				if(DayOfWeek.values()[d].name().equalsIgnoreCase(name)){ return DayOfWeek.values()[d]; }
			}
		}
		return null;
	}
}
