package com.melritix.controllerLib.io;

import com.melritix.controllerLib.TTSControllerInfo;
import com.melritix.controllerLib.overlap.TTSOverlapObject;
import com.melritix.controllerLib.phase.TTSStaticPhaseProperties;
import com.melritix.controllerLib.schedule.TTSPlanDaySchedule;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.controllerLib.schedule.TTSPlanSchedule;
import com.melritix.controllerLib.sequence.TTSRingBarrier;
import com.melritix.controllerLib.sequence.TTSRingGroupObject;
import com.melritix.controllerLib.sequence.TTSRingObject;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations.DayOfWeek;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Writes a TTSControllerInfo in the three forms TTSControllerReader reads back. None depends on
 * the version: every version uses the same layout. Maps are written in ascending key order and
 * lists in their own order, so equal data gives equal output.
 *
 * XML (ToXMLStream): sibling elements, with no wrapper unless includeHeader asks for
 * <TTSControllerInfo>:
 *   <SCNr/>
 *   <PlanSchedule> <Day> <DayOfWeek>Monday</DayOfWeek> <Item> <TimeKey/> <PlanId/> </Item>* </Day>* </PlanSchedule>
 *   <Plans> <Plan> <Key/> <PlanId/> <CycleLength/> <Offset/>
 *       <Sequence> <CycleLength/> <OffsetRefPoint/>
 *           <RingGroup> <GroupNr/> <Ring> <Key/> <RingNr/> <Barrier> <BarrierNr/> <Phases>1,2</Phases> </Barrier>* </Ring>* </RingGroup>*
 *       </Sequence>
 *       <Splits> <Phase> <PhaseNr/> <Split/> </Phase>* </Splits> </Plan>* </Plans>
 *   <StaticPhases> <Phase> <PhaseNr/> <MinGreen/> <Amber/> <RedClr/> <MaxRecall/> <PedPhaseNr/> <DelayWalk/> <Walk/> <PedClr/> </Phase>* </StaticPhases>
 *   <Overlaps> <Overlap> <Key/> <OverlapNr/> <ParentPhases>2,3</ParentPhases> </Overlap>* </Overlaps>
 * Key is the map key, which may differ from the item's own number. Decimals are written with
 * Double.toString, so they read back exactly.
 *
 * Binary, little-endian (GetEncodedString is its standard Base64):
 *   SCNr i32, plan schedule (below),
 *   nPlans i32, per plan: Key i32, PlanId i32, CycleLength f64, Offset f64,
 *     Sequence.CycleLength f64, Sequence.OffsetRefPoint f64,
 *     nGroups i32, per group: GroupNr i32, nRings i32, per ring: Key i32, RingNr i32,
 *       nBarriers i32, per barrier: BarrierNr i32, nPhases i32, phase i32 each,
 *     nSplits i32, per split: PhaseNr i32, Split f64,
 *   nStaticPhases i32, per phase: PhaseNr i32, MinGreen f64, Amber f64, RedClr f64, MaxRecall u8 (0/1),
 *     Pedestrian.PhaseNr i32, DelayWalk f64, Walk f64, PedClr f64,
 *   nOverlaps i32, per overlap: Key i32, OverlapNr i32, nParents i32, parent i32 each.
 *
 * Plan schedule (GetPlanScheduleAsByteStream; self-delimiting, embedded without a length):
 *   nDays u8, per day in week order: day u8 (Sunday 0 .. Saturday 6), nItems u16,
 *     per item in time-key order: time key u16 (minute of the day, 0..1439), PlanId i32.
 * An empty schedule is the single byte 0.
 */
public class TTSControllerWriter{
	/*
	 * STATICS:
	 */
	static final String DefaultXMLTag = "TTSControllerInfo";
	static final ByteOrder DefaultByteOrder = ByteOrder.LITTLE_ENDIAN;

	/*
	 * XML:
	 */
	/**
	 * With prettyPrint each element starts on a new line, the top-level ones indented by prefix plus
	 * one StringOperations.SkinnyIndentation. On failure (such as a null entry in a map) the error is
	 * logged and "" is returned, which reads back as an empty controller.
	 */
	public static String ToXMLStream(TTSControllerInfo src, Versioning v, Boolean prettyPrint, Boolean includeHeader, String prefix, Logger log){
		String rv;

		try{
			boolean pretty = (prettyPrint != null) && prettyPrint;
			String nl = pretty ? "\n" : "";
			String step = pretty ? StringOperations.SkinnyIndentation : "";
			String indent = (pretty && prefix != null) ? prefix : "";
			String i1 = indent + step;
			TTSControllerInfo data = (src != null) ? src : new TTSControllerInfo();

			StringBuilder sb = new StringBuilder();
			if((includeHeader != null) && includeHeader){ sb.append(indent + "<" + DefaultXMLTag + ">"); }

			sb.append(nl + i1 + "<SCNr>" + data.SCNr + "</SCNr>");
			AppendSchedule(sb, data.Schedule, nl, i1, step);

			sb.append(nl + i1 + "<Plans>");
			for(int key : Sorted(data.Plans.Items.keySet())){
				AppendPlan(sb, key, data.Plans.Items.get(key), nl, i1 + step, step);
			}
			sb.append(nl + i1 + "</Plans>");

			String i2 = i1 + step, i3 = i2 + step;
			sb.append(nl + i1 + "<StaticPhases>");
			for(int pNr : Sorted(data.Phases.Items.keySet())){
				TTSStaticPhaseProperties cPhase = data.Phases.Items.get(pNr);
				sb.append(nl + i2 + "<Phase>");
				sb.append(nl + i3 + "<PhaseNr>" + pNr + "</PhaseNr>");
				sb.append(nl + i3 + "<MinGreen>" + cPhase.Vehicle.MinGreen + "</MinGreen>");
				sb.append(nl + i3 + "<Amber>" + cPhase.Vehicle.Amber + "</Amber>");
				sb.append(nl + i3 + "<RedClr>" + cPhase.Vehicle.RedClr + "</RedClr>");
				sb.append(nl + i3 + "<MaxRecall>" + cPhase.Vehicle.MaxRecall + "</MaxRecall>");
				sb.append(nl + i3 + "<PedPhaseNr>" + cPhase.Pedestrian.PhaseNr + "</PedPhaseNr>");
				sb.append(nl + i3 + "<DelayWalk>" + cPhase.Pedestrian.DelayWalk + "</DelayWalk>");
				sb.append(nl + i3 + "<Walk>" + cPhase.Pedestrian.Walk + "</Walk>");
				sb.append(nl + i3 + "<PedClr>" + cPhase.Pedestrian.PedClr + "</PedClr>");
				sb.append(nl + i2 + "</Phase>");
			}
			sb.append(nl + i1 + "</StaticPhases>");

			sb.append(nl + i1 + "<Overlaps>");
			for(int key : Sorted(data.Overlaps.Items.keySet())){
				TTSOverlapObject cOverlap = data.Overlaps.Items.get(key);
				sb.append(nl + i2 + "<Overlap>");
				sb.append(nl + i3 + "<Key>" + key + "</Key>");
				sb.append(nl + i3 + "<OverlapNr>" + cOverlap.OverlapNr + "</OverlapNr>");
				sb.append(nl + i3 + "<ParentPhases>" + Join(cOverlap.ParentPhases) + "</ParentPhases>");
				sb.append(nl + i2 + "</Overlap>");
			}
			sb.append(nl + i1 + "</Overlaps>");

			if((includeHeader != null) && includeHeader){ sb.append(nl + indent + "</" + DefaultXMLTag + ">"); }
			rv = sb.toString();
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){ log.Print("ERROR in TTSControllerWriter::ToXMLStream() -- " + s);}
			rv = "";
		}

		return rv;
	}

	/*
	 * BINARY:
	 */
	// Standard Base64 of the binary form; "" when the data cannot be written (e.g. a null entry).
	public static String GetEncodedString(TTSControllerInfo src, Versioning v){
		String rv;

		try{
			TTSControllerInfo data = (src != null) ? src : new TTSControllerInfo();
			ArrayList<Byte> bytes = new ArrayList<Byte>();

			AddInt(bytes, data.SCNr);
			WritePlanSchedule(bytes, data.Schedule);

			AddInt(bytes, data.Plans.Items.size());
			for(int key : Sorted(data.Plans.Items.keySet())){
				TTSPlanObject cPlan = data.Plans.Items.get(key);
				AddInt(bytes, key);
				AddInt(bytes, cPlan.PlanId);
				AddDouble(bytes, cPlan.CycleLength);
				AddDouble(bytes, cPlan.Offset);
				AddDouble(bytes, cPlan.Sequence.CycleLength);
				AddDouble(bytes, cPlan.Sequence.OffsetRefPoint);
				AddInt(bytes, cPlan.Sequence.RingGroups.size());
				for(int gNr : Sorted(cPlan.Sequence.RingGroups.keySet())){
					TTSRingGroupObject cGroup = cPlan.Sequence.RingGroups.get(gNr);
					AddInt(bytes, gNr);
					AddInt(bytes, cGroup.Rings.size());
					for(int rKey : Sorted(cGroup.Rings.keySet())){
						TTSRingObject cRing = cGroup.Rings.get(rKey);
						AddInt(bytes, rKey);
						AddInt(bytes, cRing.RingNr);
						AddInt(bytes, cRing.Barriers.size());
						for(TTSRingBarrier cBarrier : cRing.Barriers){
							AddInt(bytes, cBarrier.BarrierNr);
							AddIntegerList(bytes, cBarrier.Phases);
						}
					}
				}
				AddInt(bytes, cPlan.Phases.Items.size());
				for(int pNr : Sorted(cPlan.Phases.Items.keySet())){
					AddInt(bytes, pNr);
					AddDouble(bytes, cPlan.Phases.Items.get(pNr).Split);
				}
			}

			AddInt(bytes, data.Phases.Items.size());
			for(int pNr : Sorted(data.Phases.Items.keySet())){
				TTSStaticPhaseProperties cPhase = data.Phases.Items.get(pNr);
				AddInt(bytes, pNr);
				AddDouble(bytes, cPhase.Vehicle.MinGreen);
				AddDouble(bytes, cPhase.Vehicle.Amber);
				AddDouble(bytes, cPhase.Vehicle.RedClr);
				bytes.add((byte)(cPhase.Vehicle.MaxRecall ? 1 : 0));
				AddInt(bytes, cPhase.Pedestrian.PhaseNr);
				AddDouble(bytes, cPhase.Pedestrian.DelayWalk);
				AddDouble(bytes, cPhase.Pedestrian.Walk);
				AddDouble(bytes, cPhase.Pedestrian.PedClr);
			}

			AddInt(bytes, data.Overlaps.Items.size());
			for(int key : Sorted(data.Overlaps.Items.keySet())){
				TTSOverlapObject cOverlap = data.Overlaps.Items.get(key);
				AddInt(bytes, key);
				AddInt(bytes, cOverlap.OverlapNr);
				AddIntegerList(bytes, cOverlap.ParentPhases);
			}

			rv = Base64.encodeBase64String(ArrayUtils.toPrimitive(bytes.toArray(new Byte[bytes.size()])));
		}catch(Exception e){
			rv = "";
		}

		return rv;
	}
	/**
	 * The plan schedule block embedded in the fixed-time byte streams. It never throws: a schedule
	 * that cannot be written (a day past Saturday, a time key outside 0..1439, a null entry) is
	 * logged and written as the single byte 0, which reads back as an empty schedule.
	 */
	public static ArrayList<Byte> GetPlanScheduleAsByteStream(TTSPlanSchedule src, Versioning v, Logger log){
		ArrayList<Byte> rv = new ArrayList<Byte>();

		try{
			WritePlanSchedule(rv, (src != null) ? src : new TTSPlanSchedule());
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){ log.Print("ERROR in TTSControllerWriter::GetPlanScheduleAsByteStream() -- " + s);}
			rv.clear();
			rv.add((byte)0);
		}

		return rv;
	}

	/*
	 * HELPERS:
	 */
	private static void WritePlanSchedule(ArrayList<Byte> dst, TTSPlanSchedule src) throws Exception{
		ArrayList<DayOfWeek> days = new ArrayList<DayOfWeek>(src.Schedule.keySet());
		Collections.sort(days);

		dst.add((byte)days.size());
		for(DayOfWeek cDay : days){
			if(cDay.ordinal() > DayOfWeek.Saturday.ordinal()){ throw new Exception("invalid day: " + cDay.name());}
			TTSPlanDaySchedule cDaySchedule = src.Schedule.get(cDay);

			dst.add((byte)cDay.ordinal());
			AddShort(dst, cDaySchedule.Items.size());
			for(int key : Sorted(cDaySchedule.Items.keySet())){
				if(key < 0 || key >= 24 * 60){ throw new Exception("invalid time key: " + key);}
				AddShort(dst, key);
				AddInt(dst, cDaySchedule.Items.get(key).PlanId);
			}
		}
	}
	private static void AppendSchedule(StringBuilder sb, TTSPlanSchedule src, String nl, String indent, String step){
		String i1 = indent + step, i2 = i1 + step, i3 = i2 + step;

		sb.append(nl + indent + "<PlanSchedule>");
		for(DayOfWeek cDay : DayOfWeek.values()){
			TTSPlanDaySchedule cDaySchedule = src.Schedule.get(cDay);
			if(cDaySchedule != null){
				sb.append(nl + i1 + "<Day>");
				sb.append(nl + i2 + "<DayOfWeek>" + cDay.name() + "</DayOfWeek>");
				for(int key : Sorted(cDaySchedule.Items.keySet())){
					sb.append(nl + i2 + "<Item>");
					sb.append(nl + i3 + "<TimeKey>" + key + "</TimeKey>");
					sb.append(nl + i3 + "<PlanId>" + cDaySchedule.Items.get(key).PlanId + "</PlanId>");
					sb.append(nl + i2 + "</Item>");
				}
				sb.append(nl + i1 + "</Day>");
			}
		}
		sb.append(nl + indent + "</PlanSchedule>");
	}
	private static void AppendPlan(StringBuilder sb, int key, TTSPlanObject src, String nl, String indent, String step){
		String i1 = indent + step, i2 = i1 + step, i3 = i2 + step, i4 = i3 + step, i5 = i4 + step;

		sb.append(nl + indent + "<Plan>");
		sb.append(nl + i1 + "<Key>" + key + "</Key>");
		sb.append(nl + i1 + "<PlanId>" + src.PlanId + "</PlanId>");
		sb.append(nl + i1 + "<CycleLength>" + src.CycleLength + "</CycleLength>");
		sb.append(nl + i1 + "<Offset>" + src.Offset + "</Offset>");

		sb.append(nl + i1 + "<Sequence>");
		sb.append(nl + i2 + "<CycleLength>" + src.Sequence.CycleLength + "</CycleLength>");
		sb.append(nl + i2 + "<OffsetRefPoint>" + src.Sequence.OffsetRefPoint + "</OffsetRefPoint>");
		for(int gNr : Sorted(src.Sequence.RingGroups.keySet())){
			TTSRingGroupObject cGroup = src.Sequence.RingGroups.get(gNr);
			sb.append(nl + i2 + "<RingGroup>");
			sb.append(nl + i3 + "<GroupNr>" + gNr + "</GroupNr>");
			for(int rKey : Sorted(cGroup.Rings.keySet())){
				TTSRingObject cRing = cGroup.Rings.get(rKey);
				sb.append(nl + i3 + "<Ring>");
				sb.append(nl + i4 + "<Key>" + rKey + "</Key>");
				sb.append(nl + i4 + "<RingNr>" + cRing.RingNr + "</RingNr>");
				for(TTSRingBarrier cBarrier : cRing.Barriers){
					sb.append(nl + i4 + "<Barrier>");
					sb.append(nl + i5 + "<BarrierNr>" + cBarrier.BarrierNr + "</BarrierNr>");
					sb.append(nl + i5 + "<Phases>" + Join(cBarrier.Phases) + "</Phases>");
					sb.append(nl + i4 + "</Barrier>");
				}
				sb.append(nl + i3 + "</Ring>");
			}
			sb.append(nl + i2 + "</RingGroup>");
		}
		sb.append(nl + i1 + "</Sequence>");

		sb.append(nl + i1 + "<Splits>");
		for(int pNr : Sorted(src.Phases.Items.keySet())){
			sb.append(nl + i2 + "<Phase>");
			sb.append(nl + i3 + "<PhaseNr>" + pNr + "</PhaseNr>");
			sb.append(nl + i3 + "<Split>" + src.Phases.Items.get(pNr).Split + "</Split>");
			sb.append(nl + i2 + "</Phase>");
		}
		sb.append(nl + i1 + "</Splits>");
		sb.append(nl + indent + "</Plan>");
	}
	private static ArrayList<Integer> Sorted(java.util.Collection<Integer> src){
		ArrayList<Integer> rv = new ArrayList<Integer>(src);
		Collections.sort(rv);
		return rv;
	}
	// Comma-separated, in list order: [2, 3] gives "2,3".
	private static String Join(List<Integer> src){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < src.size(); i++){
			if(i > 0){ sb.append(","); }
			sb.append(src.get(i).intValue());
		}
		return sb.toString();
	}
	private static void AddIntegerList(ArrayList<Byte> dst, List<Integer> src){
		AddInt(dst, src.size());
		for(int cVal : src){ AddInt(dst, cVal); }
	}
	private static void AddShort(ArrayList<Byte> dst, int src) throws Exception{
		if(src < 0 || src > 0xFFFF){ throw new Exception("value out of range for two bytes: " + src);}
		Add(dst, ByteBuffer.allocate(2).order(DefaultByteOrder).putShort((short)src).array());
	}
	private static void AddInt(ArrayList<Byte> dst, int src){
		Add(dst, ByteBuffer.allocate(4).order(DefaultByteOrder).putInt(src).array());
	}
	private static void AddDouble(ArrayList<Byte> dst, double src){
		Add(dst, ByteBuffer.allocate(8).order(DefaultByteOrder).putDouble(src).array());
	}
	private static void Add(ArrayList<Byte> dst, byte[] src){
		for(byte b : src){ dst.add(b); }
	}
}
