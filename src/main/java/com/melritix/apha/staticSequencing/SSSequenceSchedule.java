package com.melritix.apha.staticSequencing;

import com.melritix.apha.actuatedImport.TimingPlanObject;
import com.melritix.apha.fixedTimeImport.FTPhaseStatusData;
import com.melritix.apha.fixedTimeImport.FTPlanInfo;
import com.melritix.apha.fixedTimeImport.FTPlanInfoCollection;
import com.melritix.apha.fixedTimeImport.FTPlanReference;
import com.melritix.apha.fixedTimeImport.FTTimingPlanObject;
import com.melritix.apha.status.SCCycleInfo;
import com.melritix.apha.status.SCSynchInfo;
import com.melritix.controllerLib.io.TTSControllerReader;
import com.melritix.controllerLib.io.TTSControllerWriter;
import com.melritix.controllerLib.schedule.TTSPlanSchedule;
import com.melritix.controllerLib.schedule.TTSPlanScheduledItem;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Quad;
import com.melritix.util.data.Triple;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeOperations.DayOfWeek;
import com.melritix.util.time.TimeSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class SSSequenceSchedule
{
	public int SCNr = 0;
	
	public TTSPlanSchedule Schedule = new TTSPlanSchedule();
	public SSSequencePlanGroup Plans = new SSSequencePlanGroup();
		
	public FTPlanInfoCollection PlanInfo = new FTPlanInfoCollection();
	
	public SSOverlapCollection Overlaps = new SSOverlapCollection();

	
	public SSSequenceSchedule()
	{
		// default constructor
	}
	public SSSequenceSchedule(int _scNr)
	{
		// basic selfconstructor
		SCNr = _scNr;
	}
	public SSSequenceSchedule(TimingPlanObject src)
	{
		// controller copyfrom constructor
		CopyFrom(src);
	}
	public SSSequenceSchedule(SSSequenceSchedule src)
	{
		// selfconstructor
		CopyFrom(src);
	}
	/**
	 * Clear runs before the null check, so a null source leaves an empty schedule with SCNr 0.
	 */
	public void CopyFrom(TimingPlanObject src)
	{
		// controller copyfrom method
		Clear();
		if(src == null) { return; }
		
		SCNr = src.Data.SCNr;
		Schedule.CopyFrom(src.Data.Schedule);
		Plans.CopyFrom(src.Data.Plans, src.Data);
		// PlanInfo is derived from Plans, so it must be copied after Plans.
		PlanInfo.CopyFrom(Plans);
		Overlaps.CopyFrom(src.Data.Overlaps);
	}
	public void CopyFrom(SSSequenceSchedule src)
	{
		// selfcopyfrom method
		Clear();
		if(src == null) { return; }
		
		SCNr = src.SCNr;
		Schedule.CopyFrom(src.Schedule);
		Plans.CopyFrom(src.Plans);
		PlanInfo.CopyFrom(src.PlanInfo);
		Overlaps.CopyFrom(src.Overlaps);
	}
	public void Clear()
	{
		// basic clear
		Clear(true);
	}
	/**
	 * SCNr is always reset to 0; complete is only passed on to the members.
	 */
	public void Clear(Boolean complete)
	{
		SCNr = 0;
		Schedule.Clear(complete);
		Plans.Clear(complete);
		PlanInfo.Clear(complete);
		Overlaps.Clear(complete);
	}
	public String ToJSONString()
	{
		String s = "\"SCNr\":" + SCNr;
		String s1 = ",\"Schedule\":" + Schedule.ToJSONString();
		String s2 = ",\"Plans\":" + Plans.ToJSONString();
		String s3 = ",\"PlanInfo\":" + PlanInfo.ToJSONString();
		String s4 = ",\"Overlaps\":" + Overlaps.ToJSONString();
		return "{" + s + s1 + s2 + s3 + s4 + "}";
	}
	public Byte[] ToByteStream(Versioning v)
	{
		return ToByteStream(v, null);
	}
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// The write order of schedule, plans, then overlaps must match ParseByteStream, including
		// the same "1.0.5" version gate.
		rv.addAll(TTSControllerWriter.GetPlanScheduleAsByteStream(Schedule, v, log));
		rv.addAll(Arrays.asList(Plans.ToByteStream(v, log)));
		
		// overlaps are only part of streams newer than 1.0.5
		if(v.NewerThan("1.0.5")) 
		{ 
			rv.addAll(Arrays.asList(Overlaps.ToByteStream(v, log)));
			
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	/**
	 * Days are scanned in enum order from index 0 to 6, and items by ascending time key. Entries
	 * whose plan id has no plan are skipped.
	 */
	public SSSequencePlan GetFirstScheduledPlan()
	{
		// returns first plan in the schedule, null otherwise
		SSSequencePlan rv;
		ArrayList<Integer> tList;
		TTSPlanScheduledItem cItem;
		
		for(int i=0; i < 7; ++i)
		{	rv = null;
			DayOfWeek cDOW = DayOfWeek.values()[i];
			if(Schedule.Schedule.containsKey(cDOW))
			{	// have data for DOW
				tList = new ArrayList<Integer>(Schedule.Schedule.get(cDOW).Items.keySet());
				Collections.sort(tList);
				for(int tKey : tList)
				{	cItem = Schedule.Schedule.get(cDOW).Items.get(tKey);
					if(!Plans.Items.containsKey(cItem.PlanId)) { continue; }
					rv = Plans.Items.get(cItem.PlanId);
					return rv;
				}
			}
		}
		
		return null;
	}
	/**
	 * Returns the lowest-numbered plan that is not FreeRunning. Only Obj2.Obj1 is filled; Obj1,
	 * Obj2.Obj2 and Obj2.Obj3 stay null.
	 */
	public Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> GetFirstCoordinatedPlan()
	{
		// will return first coordinated plan if exists, else null
		ArrayList<Integer> pList = new ArrayList<Integer>(Plans.Items.keySet());
		Collections.sort(pList);
		
		Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> rv = null;
		
		for(int pNr : pList)
		{	rv = new Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
			rv.Obj2 = new Triple<SSSequencePlan, DayOfWeek, TimeSpan>();
			rv.Obj2.Obj1 = Plans.Items.get(pNr);
			
			if(rv.Obj2.Obj1.FreeRunning) { continue; }
			
			return rv;
		}
		
		return null;
		
	}
	
	/**
	 * Never returns null. When nothing known is scheduled, Obj1 is false and Obj2 holds an empty
	 * plan, Sunday and a new TimeSpan, so callers must test Obj1 or the plan.
	 */
	public Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> 
							GetPlanByDateAndTime(long dt)
	{
		// returns the plan scheduled at dt; Obj1 is false if no known plan is scheduled
		Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> rv;
		Pair<Boolean, Triple<DayOfWeek, Integer, Integer>> cPlan;
		
		rv = new Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
		rv.Obj1 = false;
		rv.Obj2 = new Triple<SSSequencePlan, DayOfWeek, TimeSpan>();
		rv.Obj2.Obj1 = new SSSequencePlan();
		rv.Obj2.Obj2 = DayOfWeek.Sunday;
		rv.Obj2.Obj3 = new TimeSpan();
		
		cPlan = Schedule.GetPlanIDByDateAndTime(dt);
		
		if(cPlan.Obj1)
		{	// have cDOW and cTimeKey
			
			// Any day whose ordinal is past Saturday, such as Unknown, is reported as Sunday.
			rv.Obj2.Obj2 = cPlan.Obj2.Obj1.ordinal() <= DayOfWeek.Saturday.ordinal() ?
					cPlan.Obj2.Obj1 : DayOfWeek.Sunday;
			
			rv.Obj2.Obj3.CopyFrom(TTSPlanScheduledItem.GetTimeByKey(cPlan.Obj2.Obj2));
			
			if(Plans.Items.containsKey(cPlan.Obj2.Obj3))
			{	// have plan number
				rv.Obj2.Obj1 = Plans.Items.get(cPlan.Obj2.Obj3);
				rv.Obj1 = true;
			}
		}
		
		return rv;
	}
	/**
	 * A plan number with no plan gives 0, which the callers treat as unable to coordinate.
	 */
	public int GetPlanCycleLength(int planNr)
	{
		// returns planNr's cycle length, 0 otherwise
		if(!Plans.Items.containsKey(planNr)) { return 0; }
		return Plans.Items.get(planNr).Sequence.Duration();
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfo(
			long dt, 
			SCSynchInfo synchInfo, 
			FTTimingPlanObject.TransitionTypes transitionType, 
			int numCyclesInTransition,
			TimeSpan coordSyncTime, 
			Boolean verbose)
	{
		// basic
		return GetLiveCycleInfo(dt, synchInfo, -1, transitionType, numCyclesInTransition, coordSyncTime, verbose, null);
	}
	public Triple<SCCycleInfo, Long, Long> GetLiveCycleInfo(
			long dt, 
			SCSynchInfo synchInfo, 
			FTTimingPlanObject.TransitionTypes transitionType, 
			int numCyclesInTransition, 
			TimeSpan coordSyncTime,
			Boolean verbose, 
			Logger log)
	{
		// basic
		return GetLiveCycleInfo(dt, synchInfo, -1, transitionType, numCyclesInTransition, coordSyncTime, verbose, log);
	}
	
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfo(long dt, SCSynchInfo synchInfo, int synchPlan, 
					FTTimingPlanObject.TransitionTypes transitionType, 
					int numCyclesInTransition, TimeSpan coordSyncTime,
					Boolean verbose)
	{
		// selector
		// Note -- if transitionType is FreeRunning and synchInfo is null, this will return null
		//	         use GetPlanByDateAndTime() in this case!
		return GetLiveCycleInfo(dt, synchInfo, synchPlan, transitionType, numCyclesInTransition, coordSyncTime, verbose, null);
	}
	/**
	 * None and Immediate with a single schedule item use one constant plan. Immediate with several
	 * items steps through the schedule. With no schedule items, the lowest-numbered coordinated
	 * plan is used. The default case returns rv with a null Obj1.
	 */
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfo(long dt, SCSynchInfo synchInfo, int synchPlan, 
					FTTimingPlanObject.TransitionTypes transitionType, 
					int numCyclesInTransition, TimeSpan coordSyncTime,
					Boolean verbose, Logger log)
	{
		// selector
		// Note -- if transitionType is FreeRunning and synchInfo is null, this will return null
		//	         use GetPlanByDateAndTime() in this case!
		
		Logger _log = null;
		
		// Logging happens only when verbose is true and a log is supplied.
		if(verbose) { _log = log; }
		
		Triple<SCCycleInfo, Long, Long> rv;
		int nScheduledItems;
		
		rv = new Triple<SCCycleInfo, Long, Long>();
		rv.Obj2 = (long)0;
		rv.Obj3 = (long)0;
		rv.Obj1 = null;
		
		nScheduledItems = Schedule.GetNumberOfUniqueScheduledItems();
		if(_log != null)
		{	_log.Print("GetLiveCycleInfo() -- nScheduledItems: " + nScheduledItems);
		}
		
		long dtStart = TimeOperations.GetCurrentTime();
		
		switch(transitionType)
		{
		case None:
		case Immediate:
			
			// scheduled member data is singular here (or needs to be looked at as if it were)
			if(	transitionType == FTTimingPlanObject.TransitionTypes.Immediate &&
				nScheduledItems > 1)
			{	rv.Obj1 = GetLiveCycleInfoViaScheduleStepper(dt, synchInfo, synchPlan, verbose, log);	}
			else
			{
				Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> cPlan = 
						new Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
				
				if(nScheduledItems == 0)
				{	cPlan = GetFirstCoordinatedPlan();	}
				else
				{	cPlan = GetPlanByDateAndTime(dt);	}
				
				// Null here only means no coordinated plan exists; GetPlanByDateAndTime never
				// returns null.
				if(cPlan == null) { return null; }
				
				rv.Obj1 = GetLiveCycleInfoViaConstantPlan(dt, synchInfo, cPlan.Obj2.Obj1.PlanNr, verbose, log);
			}
			
			break;
			
		case Coordinated:
		case Coordinated2:
			
			rv = GetLiveCycleInfoViaCoordination(dt, synchInfo, transitionType, 
					numCyclesInTransition, coordSyncTime, verbose, log);
			break;
			
		case FreeRunning:
			
			rv = GetLiveCycleInfoViaFreeRunning(dt, synchInfo, verbose, log);
			break;
			
		case LiveCoordinated:
			
			rv = GetLiveCycleInfoViaLiveCoordinated(dt, synchInfo, coordSyncTime, verbose, log);
			break;
		default:
			break;
		
		}
		
		long dtEnd = TimeOperations.GetCurrentTime();
		if(_log != null)
		{	_log.Print("GetLiveCycleInfo() -- took " + (new TimeSpan((int)(dtEnd - dtStart))).toString());
		}
		
		return rv;
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaCoordination(long dt, 
			FTTimingPlanObject.TransitionTypes transitionType,
			int numCyclesInTransition,
			TimeSpan coordSyncTime,
			Boolean verbose)
	{
		// basic
		return GetLiveCycleInfoViaCoordination(dt, null, transitionType, numCyclesInTransition, coordSyncTime, verbose, null);
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaCoordination(long dt, 
			FTTimingPlanObject.TransitionTypes transitionType, 
			int numCyclesInTransition,
			TimeSpan coordSyncTime,
			Boolean verbose, 
			Logger log)
	{
		// basic
		return GetLiveCycleInfoViaCoordination(dt, null, transitionType, numCyclesInTransition, coordSyncTime, verbose, log);
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaCoordination(long dt, SCSynchInfo synchInfo, 
			FTTimingPlanObject.TransitionTypes transitionType,
			int numCyclesInTransition,
			TimeSpan coordSyncTime, 
			Boolean verbose)
	{
		// basic
		return GetLiveCycleInfoViaCoordination(dt, synchInfo, 
												transitionType, 
												numCyclesInTransition, 
												coordSyncTime, 
												verbose, 
												null);
	}
			
	/**
	 * Obj1 carries plan and cycle second, and Obj3 carries the transition end time. Null is
	 * returned when there is no cycle length or the plan is still in transition.
	 */
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaCoordination(long dt, SCSynchInfo synchInfo, 
										FTTimingPlanObject.TransitionTypes transitionType, 
										int numCyclesInTransition,
										TimeSpan coordSyncTime, Boolean verbose, Logger log)
	{
		// Note -- while method preference is to always obtain cycle data from synchInfo
		//		    rather than predicting/calculating from schedule/plan information, this
		//			method proves the exception and does not utilize synchInfo during
		//			coordinated scheduling
		
		Triple<SCCycleInfo, Long, Long> rv;
		Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> cPlan;
		long planStart;
		long _dt;
		Calendar dtCal;
		Calendar planStartCal;
		TimeSpan durationInPlan;
		int cycleLength;
		int offset;
		int _durationInPlan;
		
		rv = new Triple<SCCycleInfo, Long, Long>();
		rv.Obj1 = new SCCycleInfo();
		rv.Obj2 = (long)0;
		rv.Obj3 = (long)0;
		
		_dt = dt;
		_dt = (500 + _dt)/1000 * 1000;
		
		DayOfWeek cDOW = DayOfWeek.Sunday;
		TimeSpan cTime;
		cTime = new TimeSpan();
		cPlan = new Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
		cPlan = GetPlanByDateAndTime(_dt);
		
		if(cPlan == null)
		{	rv = null;	}
		
		else
		{	// have plan info
			cycleLength = cPlan.Obj2.Obj1.Sequence.Duration();
			if(cycleLength == 0)
			{	// unable to get cyclelength -- cannot coordinate
				rv = null;
			}
			else
			{	
				offset = cPlan.Obj2.Obj1.Offset;
				// Java's % keeps the sign of the left operand. Offset 130 with cycle 100 gives 30,
				// and a negative Offset stays negative.
				offset = offset % cycleLength; // normalize offset to <= cycleLength
				dtCal = TimeOperations.GetTime(_dt);
				planStart = TimeOperations.GetTimestampByDOW(dtCal, cPlan.Obj2.Obj3, cPlan.Obj2.Obj2);
				
				// because the calculation above only identifies the plan boundary based upon DOW and TimeOfDay
				// whereas the boundary can cross over the beginning/end of the week, we may need to
				// walk the planstart backwards to the actual day (if indeed this condition exists --
				// signaled by the returned planStart value being greater than the given dt)
				if(planStart > _dt)
				{	// walk planStart back by one week
					planStart -= TimeOperations.OneDay * 7L;
				}
				planStartCal = TimeOperations.GetTime(planStart);
				
				
				// calculate difference in timestamps
				durationInPlan = TimeOperations.CalendarTimeDifference(dtCal, planStartCal);
				_durationInPlan = (int)durationInPlan.TotalSeconds();

				// The plan is still in transition for its first numCyclesInTransition + 1 cycles.
				// For example, 2 transition cycles of 90 s give 270 s. Obj3 is then set to the end
				// of that window and is kept if the cycle second is still returned below.
				if(_durationInPlan < (numCyclesInTransition + 1)*cycleLength)
				{	
					// still within the transition period of the plan
					
					rv.Obj3 = ((cPlan.Obj2.Obj1.Offset == 0 ? 
								0 : cycleLength-offset) + (numCyclesInTransition * cycleLength)) * 1000L + planStart;
					
					//	determine if we can proceed
					if(transitionType == FTTimingPlanObject.TransitionTypes.Coordinated2)
					{
							
						// get prior cycle info as well
						Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> pPlan;
						pPlan = new Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
						pPlan = GetPlanByDateAndTime(planStart - 5*60*1000);
						if(pPlan == null) { return null;	}
						
						// Only a change of plan number at the boundary needs a phased transition.
						// The same plan number falls through to the plain cycle-second
						// calculation.
						if(pPlan.Obj2.Obj1.PlanNr != cPlan.Obj2.Obj1.PlanNr)
						{	// have a change in plan numbers -- will need to calculate
							// number of cycles to complete transition 
							
							int planStartFromCoordSync;
							int oldCycLength, oldCycSec;
							int newCycSec;
							int totalTransitionNeeded;
							int nTransitionsNeeded;
							Double maxTransitionAsPctCycle;
							Double maxTransitionPerCycle;

							
							oldCycLength = pPlan.Obj2.Obj1.Sequence.Duration();
							if(oldCycLength <= 0) { return null; } // cannot be carte blanche
							
							planStartFromCoordSync = GetTimeSinceCoordination(planStart, coordSyncTime);
							
							// These are the positions of the old and new plans in their own cycles
							// at planStart, both measured from coordSyncTime. Their distance is
							// folded so it never exceeds half a cycle. For example, cycle 100 with
							// old 10 and new 80 gives 70, which becomes 30.
							oldCycSec = (pPlan.Obj2.Obj1.Offset + planStartFromCoordSync) % oldCycLength;
							newCycSec = (cPlan.Obj2.Obj1.Offset + planStartFromCoordSync) % cycleLength;
							totalTransitionNeeded = Math.abs((newCycSec-oldCycSec) % cycleLength);
							if(totalTransitionNeeded > cycleLength/2)
							{	// way around is shorter
								totalTransitionNeeded = cycleLength - totalTransitionNeeded;
							}
							
							
							// determine maxTransitionPerCycle as some % of cycleLength
							maxTransitionAsPctCycle = 0.2;
							// At most 20% of the new cycle may be absorbed per cycle. For a 100 s
							// cycle that is 20 s, so a 30 s shift needs ceil(1.5) = 2 cycles.
							maxTransitionPerCycle = maxTransitionAsPctCycle*cycleLength;
							
							// determine number of cycles required in entirety for transition
							nTransitionsNeeded = (int)Math.ceil(Double.valueOf(totalTransitionNeeded / maxTransitionPerCycle));
							
							// The time to finish the transition is the remainder of the first
							// cycle after the offset, plus the transition cycles. Offset 30, cycle
							// 100 and 2 transitions give 70 + 200 = 270 s. A zero Offset skips the
							// first term.
							int totalTimeForTransition = 
									((cPlan.Obj2.Obj1.Offset == 0) ? 0 : cycleLength - offset) 
									+ ((nTransitionsNeeded) * cycleLength);

							if(_durationInPlan < totalTimeForTransition)
							{	// too soon in recovery mode
								rv.Obj3 = planStart + (totalTimeForTransition * 1000);
								return null;
							}

						}
						
					}
					else
					if(transitionType == FTTimingPlanObject.TransitionTypes.Coordinated)
					{
						// no need for special consideration if have entered the
						// coordinated plan, no matter the cycles in recovery
						int totalTimeForTransition = 
								((cPlan.Obj2.Obj1.Offset == 0) ? 0 : cycleLength - offset) 
								+ ((numCyclesInTransition) * cycleLength);
						if(_durationInPlan < totalTimeForTransition)
						{	// too soon in recovery mode
							rv.Obj3 = planStart + (totalTimeForTransition * 1000);
							return null;
						}
					}
					else
					{	// unsupported transition type
						return null;
					}
				}
				
				
				cTime = new TimeSpan(0, dtCal.get(Calendar.HOUR_OF_DAY), 
										dtCal.get(Calendar.MINUTE),
										dtCal.get(Calendar.SECOND),
										dtCal.get(Calendar.MILLISECOND));
				// The cycle second is derived from the time of day alone. Seconds since
				// coordSyncTime plus the normalized offset, modulo the cycle, gives the result.
				// For example, 3610 s past sync with offset 30 and cycle 100 gives 3640 % 100 =
				// 40.
				int totalSecondsInDay = GetTimeSinceCoordination(_dt, coordSyncTime);				
				
				totalSecondsInDay += offset; // correct for offset
				
				rv.Obj1.PlanNr = cPlan.Obj2.Obj1.PlanNr;
				rv.Obj1.CycleSecond = totalSecondsInDay % cycleLength;
			}
			
		}
		
		return rv;
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaFreeRunning(long dt, SCSynchInfo synchInfo, Boolean verbose)
	{
		return GetLiveCycleInfoViaFreeRunning(dt, synchInfo, verbose, null);
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaFreeRunning(long dt, SCSynchInfo synchInfo, 
										Boolean verbose, Logger log)
	{
		Triple<SCCycleInfo, Long, Long> rv;
		long _dt;
		
		rv = new Triple<SCCycleInfo, Long, Long>();
		rv.Obj2 = (long)0;
		rv.Obj3 = (long)0;
		
		@SuppressWarnings("unused")
		Logger _log = null;
		
		if(verbose) { _log = log; }
		
		if(synchInfo == null)
		{	// cannot proceed without reference data
			rv = null;
		}
		else
		{	// have reference data -- we will assume:
			//		1) it is submitted in local-time on the same day as dt
			//		2) it is accurate per the reference data
			
			_dt = dt;
			_dt = 1000*((_dt+500)/1000); // round to nearest second
			
			long cCycleTime;
			cCycleTime = synchInfo.SynchTime;
			cCycleTime = 1000*((cCycleTime+500)/1000); // round to nearest second
			// The rounded synch time is written back into the caller's synchInfo, so the caller's
			// object is changed.
			synchInfo.SynchTime = cCycleTime;
			
			if(Schedule.GetNumberOfUniqueScheduledItems() == 0)
			{	// cannot proceed without schedule/plan information
				rv = null;
			}
			else
			{	// have scheduled information 
				// The synch reference must be strictly earlier than dt. Equal or later times
				// return null.
				if(_dt <= cCycleTime)
				{	// cannot handle this case
					rv = null;
				}
				else
				{	
					// obtain cycle length for current reference time (cCycleTime)
					DayOfWeek cRefDOW = DayOfWeek.Unknown;
					int cRefTimeKey = 0;
					
					Pair<Boolean, Triple<DayOfWeek, Integer, Integer>>currRefPlan =
								Schedule.GetPlanIDByDateAndTime(cCycleTime);
					
					// The plan the schedule lists at the synch time must match the plan reported
					// in synchInfo, or no cycle is predicted.
					if(currRefPlan.Obj2.Obj3.intValue() != synchInfo.PlanNr)
					{	// synchInfo has plan that conflicts with timing schedule
						rv = null;
					}
					else
					if(!PlanInfo.Items.containsKey(currRefPlan.Obj2.Obj3))
					{	// have cycleTime for plan specified, but not defined in PlanInfo
						rv = null;
					}
					else
					{	// have metadata for current cycle time
						FTPlanInfo _currRefPlan = PlanInfo.Items.get(currRefPlan.Obj2.Obj3);
						
						DayOfWeek nRefDOW;
						long nRefTS;
						
						// submitted plan matches what is expected to be running

						Pair<Boolean, Triple<DayOfWeek, Integer, Integer>>prevRefPlan =
								Schedule.GetPlanIDByDateAndTime(cCycleTime + (synchInfo.CycleSecond-1)*-1000L);
						
						// note -- we use cCycleTime and _internal_ synchInfo.CycleSecond
						//		   as the prefix for the current cycle's data to get prior
						//			 DOW data -- however, we use the passed _dt for our checks


						if(!currRefPlan.Obj2.Obj3.equals(prevRefPlan.Obj2.Obj3))
						{	// we have recently transitioned within schedule/plan interface
						
							cRefDOW = currRefPlan.Obj2.Obj1;
							cRefTimeKey = currRefPlan.Obj2.Obj2;
							if(cRefDOW.ordinal() < 7)
							{	// have transition destination
								rv.Obj2 = TimeOperations.GetTimestampByDOW(
										TimeOperations.GetTime(cCycleTime),
										TTSPlanScheduledItem.GetTimeByKey(cRefTimeKey), 
										cRefDOW);
								
								while(rv.Obj2 > cCycleTime)
								{	// prior to current plan timer
									rv.Obj2 -= (TimeOperations.OneDay * 7L);  // decrement by one week
								}
								
								
								// check if it is time to come out of the transition
								int elapsedTimeSinceTransition =
										(int)Math.round((_dt - rv.Obj2) / 1000);
								
								
								// we have both sync time and schedule time, so make a decision
								if(	elapsedTimeSinceTransition >= 0 &&
									elapsedTimeSinceTransition < _currRefPlan.Duration)
								{	// not yet time, retrytime is updated
									rv.Obj3 = rv.Obj3 + _currRefPlan.Duration;
								}
								return null;
							}
							else
							{	// unaccounted for cDOW index -- unable to account for schedule
								rv = null;
							}
						}
						else
						{	// else not recently transitioned from schedules/plans
							
							
							// first, we'll check basic schedule data
							nRefDOW = DayOfWeek.Unknown;
							nRefTS = cCycleTime + (_currRefPlan.Duration - synchInfo.CycleSecond - 1) * 1000L;
							// identify the plan scheduled where the current plan ends
							Pair<Boolean, Triple<DayOfWeek, Integer, Integer>>nextRefPlan =
									Schedule.GetPlanIDByDateAndTime(nRefTS);
							if(!currRefPlan.Obj2.Obj3.equals(nextRefPlan.Obj2.Obj3))
							{	// the current and next reference plans configured for
								// live coordination differ
								//	--> need meta data for nextPlan, then check for time
								//      between _dt and cycleTime to which plan-expires
								
								if(!PlanInfo.Items.containsKey(nextRefPlan.Obj2.Obj3))
								{	// no plan info available for next reference plan
									rv = null;
								}
								else
								{	// have plan info for next reference plan
									
									FTPlanInfo _nextRefPlan = PlanInfo.Items.get(nextRefPlan.Obj2.Obj3);
									if(nRefDOW.ordinal() < 7)
									{	// have transition destination
										rv.Obj2 = TimeOperations.GetTimestampByDOW(
												TimeOperations.GetTime(nRefTS),
												TTSPlanScheduledItem.GetTimeByKey(cRefTimeKey), 
												cRefDOW);
										
										while(rv.Obj2 > nRefTS)
										{	// prior to current plan timer
											rv.Obj2 -= (TimeOperations.OneDay * 7L);  // decrement by one week
										}
										
										int elapsedTimeSinceTransition =(int)Math.round(_dt - rv.Obj2/1000);
										
										
										if(	elapsedTimeSinceTransition >= 0 &&
											elapsedTimeSinceTransition < _nextRefPlan.Duration)
										{	// not yet time, retrytime is updated
											rv.Obj3 = rv.Obj2 + _nextRefPlan.Duration;
										}
										return null;
									}
									else
									{	// unaccounted for cDOW index -- unable to account for schedule
										rv = null;
									}
								}
							}
							else
							{	
								// not expecting a change yet -- need delta to next scheduled plan for this DOW
								Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>>nextChange =
										Schedule.GetNextScheduledChange(cCycleTime, true);

								if(nextChange.Obj1)
								{	
									rv.Obj2 = TimeOperations.GetTimestampByDOW(
											TimeOperations.GetTime(cCycleTime),
											nextChange.Obj2.Obj3, 
											nextChange.Obj2.Obj1);
									// The next change is moved forward a week at a time until it
									// is not before the synch time.
									while(rv.Obj2 < cCycleTime)
									{	// have to walk ahead one week to get to the _actual_ next
										rv.Obj2 += TimeOperations.OneDay * 7L;
									}
									
									
									
									// we have next scheduled refChange
									if(rv.Obj2 <= _dt)
									{	// next scheduled change has already been reached
										
										FTPlanInfo _nextRefPlan;
										if(!PlanInfo.Items.containsKey(nextChange.Obj2.Obj4))
										{	// no plan info available for next reference plan
											return null;
										}
										
										_nextRefPlan = 
												PlanInfo.Items.get(nextChange.Obj2.Obj4);
										
										int timeSinceTransition = 
												(int)Math.round(_dt - rv.Obj2/1000);
										
										if(timeSinceTransition < _nextRefPlan.Duration)
										{	// 	--> is that too soon?
											rv.Obj3 = rv.Obj2 + _nextRefPlan.Duration;
										}
										return null;
										
									}// end if(rv.Obj2 <= _dt)
								}// end if(nextChange.Obj1)	
							
								// This is reached only when no plan boundary lies between the
								// synch time and dt. The cycle second advances by whole elapsed
								// seconds and wraps at the plan's Duration. For example, 40 + 75
								// with Duration 100 gives 15.
								rv.Obj1 = new SCCycleInfo();
								rv.Obj1.PlanNr = synchInfo.PlanNr;
								int elapsedTime = (int)Math.round((_dt - cCycleTime)/1000);
								rv.Obj1.CycleSecond = 
										(synchInfo.CycleSecond + elapsedTime) % _currRefPlan.Duration;
							}// end else coordination meta data consistent
						}// end else (currRefPlan.Obj2.Obj3 != prevRefPlan.Obj2.Obj3)
					}// end else have metadata for current cycle time
				}// end else have scheduled information 
			}// end else have reference data
		}
		
		return rv;
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaLiveCoordinated(long dt, SCSynchInfo synchInfo, TimeSpan coordSyncTime,
																			Boolean verbose)
	{
		return GetLiveCycleInfoViaLiveCoordinated(dt, synchInfo, coordSyncTime, verbose, null);
	}
	public Triple<SCCycleInfo, Long, Long> 
		GetLiveCycleInfoViaLiveCoordinated(long dt, SCSynchInfo synchInfo, TimeSpan coordSyncTime,
										   Boolean verbose, Logger log)
	{
		Triple<SCCycleInfo, Long, Long> rv;
		long _dt;
		
		rv = new Triple<SCCycleInfo, Long, Long>();
		rv.Obj2 = (long)0;
		rv.Obj3 = (long)0;
		
		@SuppressWarnings("unused")
		Logger _log = null;
		
		if(verbose) { _log = log; }
		
		if(synchInfo == null)
		{	// cannot proceed without reference data
			rv = null;
		}
		else
		{	// have reference data -- we will assume:
			//		1) it is submitted in local-time on the same day as dt
			//		2) it is accurate per the reference data
			
			_dt = dt;
			_dt = 1000*((_dt+500)/1000); // round to nearest second
			
			long cCycleTime;
			cCycleTime = synchInfo.SynchTime;
			cCycleTime = 1000*((cCycleTime+500)/1000); // round to nearest second
			// As in the free-running path, the rounding is stored back into the caller's
			// synchInfo.
			synchInfo.SynchTime = cCycleTime;
			
			Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> cPlan;
			cPlan = new Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
			cPlan = GetPlanByDateAndTime(_dt);
				
			TimeSpan durationInPlan;
			int cycleLength;
			int offset;
			long planStart;
			int _durationInPlan;
				
			if(cPlan.Obj2.Obj1 == null)
			{	// have no metadata for plan
					rv = null;
			}
			else
			{	// have metadata for plan
				cycleLength = cPlan.Obj2.Obj1.Sequence.Duration();
				if(cycleLength == 0)
				{	// unable to coordinate without cycle length definition
					rv = null;
				}	
				else
				{	// have valid cycleLength
					
					if(Schedule.GetNumberOfUniqueScheduledItems() == 0)
					{	// cannot proceed without schedule/plan information
						rv = null;
					}
					else
					{							
						offset = cPlan.Obj2.Obj1.Offset % cycleLength; 
						// normalize offset to <= cycleLength
								
						planStart = TimeOperations.GetTimestampByDOW(
								TimeOperations.GetTime(_dt), cPlan.Obj2.Obj3, cPlan.Obj2.Obj2);
							
						// because the calculation above only identifies the plan boundary based upon DOW and TimeOfDay
						// whereas the boundary can cross over the beginning/end of the week, we may need to
						// walk the planstart backwards to the actual day (if indeed this condition exists --
						// signaled by the returned planStart value being greater than the given dt)
							
						if(planStart > _dt)
						{	// walk planStart back by one week
							planStart -= (TimeOperations.OneDay * 7L);
						}
							
						// calculate difference in timestamps
						durationInPlan = TimeOperations.CalendarTimeDifference(
							TimeOperations.GetTime(_dt), TimeOperations.GetTime(planStart));
						_durationInPlan = (int)durationInPlan.TotalSeconds();
									
						DayOfWeek cDOW = DayOfWeek.Unknown;
						Pair<Boolean, Triple<DayOfWeek, Integer, Integer>>currRefPlan =
									Schedule.GetPlanIDByDateAndTime(cCycleTime);
						if(currRefPlan.Obj2.Obj3.intValue() != synchInfo.PlanNr)
						{	// current signal isn't for the plan number requested
								rv = null;
						}
						else
						if(!PlanInfo.Items.containsKey(currRefPlan.Obj2.Obj3))
						{	// have cycleTime for plan specified, but not defined in PlanInfo
								rv = null;
						}
						else
						{	// have metadata for current cycle time
							FTPlanInfo _currRefPlan = PlanInfo.Items.get(currRefPlan.Obj2.Obj3);
										
							// submitted plan matches what is expected to be running
	
							Pair<Boolean, Triple<DayOfWeek, Integer, Integer>>prevRefPlan =
									Schedule.GetPlanIDByDateAndTime(cCycleTime + (synchInfo.CycleSecond-1)*-1000L);
									
							// note -- we use cCycleTime and _internal_ synchInfo.CycleSecond
							//		   as the prefix for the current cycle's data to get prior
							//		   DOW data -- however, we use the passed _dt for our checks
	
							if(!currRefPlan.Obj2.Obj3.equals(prevRefPlan.Obj2.Obj3))
							{	// we have recently transitioned within schedule/plan interface
										
								// get prior cycle info as well
								Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>> pPlan;
								pPlan = new 
									Pair<Boolean, Triple<SSSequencePlan, DayOfWeek, TimeSpan>>();
								// get last cycle info from prior recorded planStart date
								pPlan = GetPlanByDateAndTime(planStart-(5*60*1000));
								if(pPlan.Obj2.Obj1 == null) { return null;	}
								
								int planStartFromCoordSync;
								int oldCycLength, oldCycSec;
								int newCycSec;
								int totalTransitionNeeded;
								int nTransitionsNeeded;
								Double maxTransitionAsPctCycle;
								Double maxTransitionPerCycle;
								
								oldCycLength = pPlan.Obj2.Obj1.Sequence.Duration();
								if(oldCycLength <= 0) { return null; } // cannot be carte blanche
								
								planStartFromCoordSync = 
										GetTimeSinceCoordination(planStart, coordSyncTime);
								
								
								// Same shortest-way transition estimate as in
								// GetLiveCycleInfoViaCoordination, again capped at 20% of the
								// cycle per cycle.
								oldCycSec = (pPlan.Obj2.Obj1.Offset + planStartFromCoordSync) % oldCycLength;
								newCycSec = (cPlan.Obj2.Obj1.Offset + planStartFromCoordSync) % cycleLength;
								totalTransitionNeeded = Math.abs((newCycSec-oldCycSec) % cycleLength);
								if(totalTransitionNeeded > cycleLength/2)
								{	// way around is shorter
									totalTransitionNeeded = cycleLength - totalTransitionNeeded;
								}
								
								
								// determine maxTransitionPerCycle as some % of cycleLength
								maxTransitionAsPctCycle = 0.2;
								maxTransitionPerCycle = maxTransitionAsPctCycle*cycleLength;
								
								// determine number of cycles required in entirety for transition
								nTransitionsNeeded = (int)Math.ceil(
										totalTransitionNeeded / maxTransitionPerCycle);
								
								// determine number of seconds required for transition
								int totalTimeForTransition;
								totalTimeForTransition = 
										((cPlan.Obj2.Obj1.Offset == 0) ? 0 : cycleLength - offset) 
										+ ((nTransitionsNeeded) * cycleLength);
								// if the offset is zero, we're already in continuation point --
								// need no special consideration for entering plans with offsets
							
								if(_durationInPlan < totalTimeForTransition)
								{	// too soon in recovery mode
									rv.Obj3 = (totalTimeForTransition / 1000) + planStart;
									return null;
								}
							}
							rv.Obj1 = new SCCycleInfo();
							rv.Obj1.PlanNr = synchInfo.PlanNr;
							// round down to whole seconds
							int elapsedTime = 
									(int)((Math.round(_dt-cCycleTime)) / 1000);
							// Adding Duration before the second modulo keeps the cycle second
							// within 0..Duration-1 even when the sum is negative. For example, -5
							// gives (-5 + 100) % 100 = 95.
							rv.Obj1.CycleSecond = 
									((synchInfo.CycleSecond + elapsedTime) % 
											_currRefPlan.Duration + 
											_currRefPlan.Duration) % 
									_currRefPlan.Duration;
						}
					}					
				}			
			}
		}
		
		return rv;
	}
	public SCCycleInfo 	GetLiveCycleInfoViaConstantPlan(long dt, SCSynchInfo synchInfo, 
														    int cPlan, Boolean verbose) 
	{
		return GetLiveCycleInfoViaConstantPlan(dt, synchInfo, cPlan, verbose, null);
	}
	public SCCycleInfo 	GetLiveCycleInfoViaConstantPlan(long dt, SCSynchInfo synchInfo, 
														int cPlan, Boolean verbose, Logger log) 
	{
		SCCycleInfo rv;
		int cCycleLength;
		int iCycSec;
		
		Logger _log = null;
		
		if(verbose) { _log = log; }
		
		if(synchInfo == null)
		{	// not a valid synchInfo
			rv = null;
		}
		else
		if(!Plans.Items.containsKey(cPlan))
		{	// synchInfo has plan that we cannot interpret
			rv = null;
		}
		else
		{	// have valid plan number
		
			// round dt to the nearest whole second -- use for tTime
			long _dt = dt;
			Calendar tCal = TimeOperations.GetTime(_dt);
			int tMillis = tCal.get(Calendar.MILLISECOND);
			int msCorrection;
			
			// Rounds dt to the nearest whole second. 730 ms adds 270 ms and 230 ms subtracts 230
			// ms, so _dt always ends on .000.
			if(tMillis >= 500) { msCorrection = 1000 - tMillis; }
			else { msCorrection = tMillis * -1; }
			
			_dt += msCorrection;
			
			// synchInfo reference -- use for iTime
			long iTime = synchInfo.SynchTime;
			Calendar sCal = TimeOperations.GetTime(iTime);
			iCycSec = synchInfo.CycleSecond; // this gives us cycleSec @ iTime, not plus one
			
			int iMillis;
			long cCycleTime;
			if(!TimeOperations.IsValid(iTime))
			{	// have no information from which to complete cycle
				rv = null;
			}
			else
			{	// synchTime is valid
				
				if(_log != null)
					_log.Print("Getting Live Cycle Info via Constant Plan(" + cPlan + ")");
				if(_log != null)
					_log.Print("   aTime:'" + TimeOperations.GetTimeString(dt) + "'");
				if(_log != null)
					_log.Print("   tTime:'" + TimeOperations.GetTimeString(_dt) + "'");
				if(_log != null)
					_log.Print("   iTime:'" + TimeOperations.GetTimeString(iTime) +
							"', @ cycSec: " + iCycSec);
				
				iMillis = sCal.get(Calendar.MILLISECOND);
				if(iMillis >= 500) { iMillis = iMillis - 1000; }
				
				// A synch millisecond of 500 or more becomes negative, so the cycle start lands on
				// the next whole second. For example, iTime 12:00:10.600 at CycleSecond 10 gives
				// iMillis -400, and cCycleTime = iTime - 9600 ms = 12:00:01.000.
				cCycleTime = iTime - ((iCycSec*1000L) + iMillis); 
									   // reference time in the cycle
				
				rv = new SCCycleInfo();
				
				// get plan data from referenced cycle time
				cCycleLength = GetPlanCycleLength(cPlan);
				if(cCycleLength <= 0)
				{	// unable to get valid cycle length
					rv = null;
				}
				else
				{	
					// elapsed time since the referenced cycle start
					TimeSpan eTime;
						
					// The difference is narrowed to int before it becomes a TimeSpan, so the time
					// since the cycle start must fit in an int.
					eTime = new TimeSpan((int)(_dt - cCycleTime));
					
					if(_log != null)
						_log.Print("   cTime:'" + TimeOperations.GetTimeString(cCycleTime) +
								"', eTime (plan-" + cPlan + "):'" + eTime.toString() +
								"' --> nTime:'" + 
								TimeOperations.GetTimeString(cCycleTime + (long)eTime.TotalMilliseconds()) +
								"'");
					
					
					// with our new eTime, calculate cycleSecond in plan..
					rv.PlanNr = cPlan;		
					// The rounded elapsed seconds since the cycle start are mapped to the plan's
					// cycle second by the plan itself.
					rv.CycleSecond = Plans.Items.get(cPlan).GetCycleSecondInPlan((int)Math.round(eTime.TotalSeconds()));				
					
						
					if(_log != null)
								_log.Print("   CycleSecond: " + rv.CycleSecond);
				}
			}
		}
		
		return rv;
	}
	public SCCycleInfo 
		GetLiveCycleInfoViaScheduleStepper(long dt, SCSynchInfo synchInfo, Boolean verbose)
	{
		return GetLiveCycleInfoViaScheduleStepper(dt, synchInfo, -1, verbose, null);
	}
	public SCCycleInfo 
		GetLiveCycleInfoViaScheduleStepper(long dt, SCSynchInfo synchInfo, 
										   Boolean verbose, Logger log)
	{
		return GetLiveCycleInfoViaScheduleStepper(dt, synchInfo, -1, verbose, log);
	}
	public SCCycleInfo 
		GetLiveCycleInfoViaScheduleStepper(long dt, SCSynchInfo synchInfo, int synchPlan, 
										   Boolean verbose)
	{
		return GetLiveCycleInfoViaScheduleStepper(dt, synchInfo, synchPlan, verbose, null);
	}
	public SCCycleInfo 
		GetLiveCycleInfoViaScheduleStepper(long dt, SCSynchInfo synchInfo, int synchPlan, 
										   Boolean verbose, Logger log)
	{
		SCCycleInfo rv;
		Pair<Boolean, Triple<DayOfWeek,Integer,Integer>> cPlan;
		Pair<Boolean, Quad<DayOfWeek,Integer,TimeSpan, Integer>> nChange;
		int cPlanId;
		long cCycleTime;
		int cCycleLength;
		DayOfWeek cDOW;
		DayOfWeek nDOW;
		int cTimeKey;
		int nTimeKey;
		long cScheduledChange;
		TimeSpan cScheduledItemDuration;
		TimeSpan cActualItemDuration;
		TimeSpan eTime;
		long iTime;
		Calendar iCal;
		TimeSpan nScheduledChange;
		int iMillis;
		int iCycSec;
		int nPlanId;
		
		Logger _log = null;
		
		if(verbose) { _log = log; }
			
		if(synchInfo == null)
		{	// have no basic referencing information to proceed
			rv = null;
		}	
		else
		{	// have basic reference information
			
			// synchInfo reference -- use for iTime
			iTime = synchInfo.SynchTime;
			iCal = TimeOperations.GetTime(iTime);
			iCycSec = synchInfo.CycleSecond;
			
			if(!TimeOperations.IsValid(iTime))
			{	// have no information from which to complete cycle
				return null;
			}
				
			iMillis = iCal.get(Calendar.MILLISECOND);
			if(iMillis >= 500) { iMillis = iMillis - 1000; }	

			// calculate cycle time based upon synch information, correct for
			//	partial seconds
			cCycleTime = iTime - ((iCycSec*1000L) + iMillis); 

			// round dt to the nearest whole second -- use for _dt
			Calendar tCal = TimeOperations.GetTime(dt);
			int tMillis = tCal.get(Calendar.MILLISECOND);
			int msCorrection;
				
			// Same nearest-second rounding as in the constant-plan path, so _dt and cCycleTime are
			// both on whole seconds when compared.
			if(tMillis >= 500) { msCorrection = 1000 - tMillis; }
			else { msCorrection = tMillis * -1; }

			long _dt = dt + msCorrection;
			
			rv = new SCCycleInfo();
			
			if(this.Schedule.GetNumberOfUniqueScheduledItems() == 0)
			{	// no schedule data -- cannot schedule step, return null
				rv = null;
			}
			else
			if(_dt < cCycleTime)
			{	// cannot handle
				rv = null;
			}	
			else
			{	
				// need to obtain basic day/time schedule data
				
				cPlan = Schedule.GetPlanIDByDateAndTime(cCycleTime);
				if(!cPlan.Obj1)
				{	// schedule busted? we have no schedule data
					rv = null;
				}
				else
				{	// have schedule, get information
					
					cDOW = cPlan.Obj2.Obj1;
					cTimeKey = cPlan.Obj2.Obj2;
					cPlanId = cPlan.Obj2.Obj3;
					
					// synchPlan is -1 from the short overloads, so this branch runs only when a
					// positive plan number was requested and differs from the scheduled one.
					if(synchPlan > 0 && synchPlan != cPlanId)
					{	// requested plan isn't what should be running
						if(!PlanInfo.Items.containsKey(synchPlan))
						{	// cannot grab plan info -- cannot calculate plan matching sync plan
							return null;
						}	
						else
						if(cCycleTime + (PlanInfo.Items.get(synchPlan).Duration * 1000L) 
								> _dt)
						{	// cTime is already prior the requested plan's termination
							cPlanId = synchPlan;
							return GetLiveCycleInfoViaConstantPlan(_dt, synchInfo, cPlanId, 
																   verbose, log);
						}
						else
						{	// have to update cTime to latest cycleSecond ==>> recurse
							// A copy is used so the caller's synchInfo is left unchanged. The
							// recursion restarts at cycle second 0 on the scheduled plan.
							SCSynchInfo nSynchInfo = new SCSynchInfo(synchInfo);
							nSynchInfo.CycleSecond = 0;
							nSynchInfo.SynchTime = cCycleTime + 
													(PlanInfo.Items.get(synchPlan).Duration * 1000L);
							nSynchInfo.PlanNr = cPlanId;
							
							return GetLiveCycleInfoViaScheduleStepper(_dt, nSynchInfo, 
																	  cPlanId, verbose, log);
						
						}
						
					}
					
					
					cCycleLength = GetPlanCycleLength(cPlanId);
					if(cCycleLength <= 0)
					{	// no valid coordination plan-entry found
						rv = null;
					}
					else
					{	// have valid plan for coordination
						
						nChange = Schedule.GetNextScheduledChange(cPlan.Obj2.Obj1, cPlan.Obj2.Obj2);
						
						if(!nChange.Obj1)
						{	// no next change scheduled -- must be free running
							rv = null; 
						}
						else
						{	// have nextChange reference in schedule
																						
							nDOW = nChange.Obj2.Obj1;
							nTimeKey = nChange.Obj2.Obj2;
							nScheduledChange = new TimeSpan(nChange.Obj2.Obj3);
							nPlanId = nChange.Obj2.Obj4;

							eTime = new TimeSpan();
							
							// When the next change points back to the same day and time key, the
							// schedule repeats one entry, so it is treated as a constant plan.
							if(cDOW == nDOW && cTimeKey == nTimeKey)
							{	// already in schedule plan
								return GetLiveCycleInfoViaConstantPlan(_dt, synchInfo, cPlanId, verbose, log);
							}
							else
							{					
									
								// --> schedule plans
																
								if(_log != null)
									_log.Print("Getting Live Cycle Info via Schedule Stepper");
								if(_log != null)
									_log.Print("   tTime:'" + TimeOperations.GetTimeString(_dt) + "'");
								if(_log != null)
									_log.Print("   iTime:'" + TimeOperations.GetTimeString(iTime) +
										"', @ cycSec: " + iCycSec);
			
								cScheduledChange = TimeOperations.GetTimestampByDOW(
											TimeOperations.GetTime(cCycleTime), nScheduledChange, nDOW);
								// A change that falls before the cycle start this week belongs to
								// next week. TimeSpan(7,0,0,0,0) is seven days in the same field
								// order as the constructor call in
								// GetLiveCycleInfoViaCoordination.
								if(cScheduledChange < cCycleTime) 
								{	cScheduledChange += 
									(long)new TimeSpan(7,0,0,0,0).TotalMilliseconds();
								} // set to next week, same DOW
									
								cScheduledItemDuration = new TimeSpan((int)(cScheduledChange - cCycleTime));
								
								if((int)Math.round(cScheduledItemDuration.TotalSeconds()) <= 0)
								{	// negative time on plan, or impartial millisec rounding 
									// causing problems -- cannot handle
									rv = null;
								}
								else
								{
									cActualItemDuration = TTSPlanSchedule.GetActualScheduledItemDuration(cScheduledItemDuration, cCycleLength);
									
									if((int)Math.round(cActualItemDuration.TotalSeconds()) <= 0)
									{	// negative time on plan, or impartial millisec rounding 
										// causing problems -- cannot handle
										rv = null;
									}
									else
									{									
										// This walks forward item by item. Each pass moves
										// cCycleTime to where the next item actually starts, until
										// one item covers _dt. A missing next change or a
										// non-positive duration ends the walk with null.
										do
										{	// check to see if is currentPlan is still expected and
											//	can iterate to next plan if time boundaries expired
												
											if(	(long)cActualItemDuration.TotalMilliseconds() + cCycleTime >= _dt)
											{	// currentPlan still running
												eTime.CopyFrom(new TimeSpan((int)(_dt - cCycleTime)));
												
												if(_log != null)
													_log.Print("   cTime:'"+TimeOperations.GetTimeString(cCycleTime)+
														"', eTime (plan-" + cPlanId + "):'" + eTime.toString() +
														"' --> nTime:'" + 
														TimeOperations.GetTimeString(((long)eTime.TotalMilliseconds()) + cCycleTime) + "'");
												
												// obtain currentPlan, get cycleSecond based on eTime, return
												if(!Plans.Items.containsKey(cPlanId))
												{	// unable to get cycle second -- cannot coordiante
													return null;
												}
												else
												{									
													
													rv.PlanNr = cPlanId;
													rv.CycleSecond = Plans.Items.get(cPlanId).GetCycleSecondInPlan(
																			(int)Math.round(eTime.TotalSeconds()));
	
													if(_log != null)
														_log.Print("   CycleSecond: " + rv.CycleSecond);

													return rv;
												}
											}
											
											// .. and if not:
												
											if(_log != null)
												_log.Print("   cTime:'"+TimeOperations.GetTimeString(cCycleTime)+
													"', eTime (plan-" + cPlan + "):'" + cActualItemDuration.toString() +
													"' --> nTime:'" + 
													TimeOperations.GetTimeString(((long)cActualItemDuration.TotalMilliseconds()) + cCycleTime) + "'");
											
											// requested reference is for a future plan
											// update recursive references, continue
											cDOW = nDOW;
											cTimeKey = nTimeKey;
											cPlanId = nPlanId;
											cCycleLength = GetPlanCycleLength(cPlanId);
											// The next item starts after the actual duration, not
											// the scheduled one, because the running plan's cycles
											// may carry it past the nominal change time.
											cCycleTime += Math.round(cActualItemDuration.TotalMilliseconds());																							
											
											nChange = Schedule.GetNextScheduledChange(cDOW, cTimeKey);
											if(!nChange.Obj1)
											{	// no next change scheduled 
												return null;
											}										
											
											nDOW = nChange.Obj2.Obj1;
											nTimeKey = nChange.Obj2.Obj2;
											nScheduledChange.CopyFrom(new TimeSpan(nChange.Obj2.Obj3));
											nPlanId = nChange.Obj2.Obj4;
												
											cScheduledChange = TimeOperations.GetTimestampByDOW(
													TimeOperations.GetTime(cCycleTime), 
																nScheduledChange, nDOW);
											if(cScheduledChange < cCycleTime) 
											{	cScheduledChange += 
												(long)new TimeSpan(7,0,0,0,0).TotalMilliseconds();
											} // set to next week, same DOW
											cScheduledItemDuration.CopyFrom(new TimeSpan((int)(cScheduledChange - cCycleTime)));
											
											if((int)Math.round(cScheduledItemDuration.TotalSeconds()) <= 0)
											{	// negative time on plan, or impartial millisec rounding 
												// causing problems -- cannot handle
												rv = null;
												break;
											}
											
											cActualItemDuration.CopyFrom(
												TTSPlanSchedule.GetActualScheduledItemDuration(
													cScheduledItemDuration, cCycleLength));
										}
											// iterate until currentPlan is still expected OR rv failure
										while((int)Math.round(cActualItemDuration.TotalSeconds()) > 0); 
										return null;
									}// end else iterate for currentPlan
								}
							} // end else --> have schedule plans
						} // end else have nextChange reference in schedule
					}// end else have valid plan for coordination
				}// end else have schedule, get information
			}// end else have basic schedule information
		}// end else have basic reference information

		return rv;
		
	}
	
	
	
	public FTPhaseStatusData GetStatus(FTPhaseStatusData refData, int elapsedSeconds)
	{
		return GetStatus(refData, elapsedSeconds, null);
	}
	public FTPhaseStatusData GetStatus(FTPhaseStatusData refData, int elapsedSeconds, Logger log)
	{
		FTPhaseStatusData rv;
		rv = new FTPhaseStatusData();
		
		FTPlanReference pRef;
		FTPlanReference nRef;
		FTPlanInfo cPlan;

		// Every failure inside is logged when a log is given, and null is returned instead of a
		// partial status.
		try
		{
			if(refData == null) 
				throw new Exception("reference data is null");
			
			pRef = new FTPlanReference();
			pRef.ReferenceTime = refData.TSReceipt;
			pRef.PlanNr = refData.PlanNr;
			if(!PlanInfo.Items.containsKey(refData.PlanNr))
				throw new Exception("referenced plan (" + refData.PlanNr + 
									") is unexpected");
			cPlan = PlanInfo.Items.get(refData.PlanNr);
			// A cycle second equal to the plan's Duration is still accepted; only larger values
			// are rejected.
			if(cPlan.Duration < refData.CycleSecond)
				throw new Exception("referenced time in cycle (" + refData.CycleSecond + 
						") exceeds timing plan definitions for plan-" + refData.PlanNr + 
						" (" + cPlan.Duration + ")");
			pRef.TimeInSequence = refData.CycleSecond;
			
			nRef = FTPlanReference.GetFuturePlanReference(
					this.Schedule, pRef, this.PlanInfo, elapsedSeconds, log);
			if(nRef == null)
				throw new Exception("unable to get future plan reference");
			
			// This also advances refData.TSReceipt in the caller's object by elapsedSeconds.
			rv.TSReceipt = refData.TSReceipt += elapsedSeconds*1000L;
			if(!PlanInfo.Items.containsKey(nRef.PlanNr))
				throw new Exception("computed plan (" + nRef.PlanNr + 
									") is unexpected");
			rv.PlanNr = nRef.PlanNr;
			rv.CycleSecond = nRef.TimeInSequence;
			
		}
		catch(Exception e)
		{
			String s = ((e != null) && (e.getMessage() != null) ? 
					e.getMessage() : "null");
			if(log != null)
				log.Print("ERROR in " + this.getClass().getSimpleName() + 
						  "::GetStatus() -- " + s);
			
			rv = null;
		}
		
		return rv;
	}
	
	public static Pair<Integer, SSSequenceSchedule> ParseByteStream(Byte[] src, Versioning v, int cOffset)
	{
		// basic
		return ParseByteStream(src, v, cOffset, null);
	}
	/**
	 * Obj1 carries the read position forward after each section. Any section that fails to parse
	 * makes the whole result null rather than a partly filled schedule.
	 */
	public static Pair<Integer, SSSequenceSchedule> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log)
	{
		// parse method
		Pair<Integer, SSSequenceSchedule> rv = new Pair<Integer, SSSequenceSchedule>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new SSSequenceSchedule();
		
		try
		{	
			Pair<Integer, TTSPlanSchedule> schedule = TTSControllerReader.ParseByteArrayForPlanSchedule(
					src, v, rv.Obj1, log);
			
			rv.Obj1 = schedule.Obj1;
			if(schedule.Obj2 == null) 
				throw new Exception("failed to parse schedule");
			
			rv.Obj2.Schedule.CopyFrom(schedule.Obj2);
			
			Pair<Integer, SSSequencePlanGroup> planGroup = SSSequencePlanGroup.ParseByteStream(
					src, v, rv.Obj1, log);
			
			rv.Obj1 = planGroup.Obj1;
			if(planGroup.Obj2 == null) 
				throw new Exception("failed to parse plan group");
			
			rv.Obj2.Plans.CopyFrom(planGroup.Obj2);
			// PlanInfo is not in the stream; it is rebuilt from the parsed plan group.
			rv.Obj2.PlanInfo.CopyFrom(planGroup.Obj2);
			
			if(v.NewerThan("1.0.5")) 
			{ 
				Pair<Integer, SSOverlapCollection> overlaps = SSOverlapCollection.ParseByteStream(
						src, v, rv.Obj1, log);
				
				rv.Obj1 = overlaps.Obj1;
				if(overlaps.Obj2 == null) 
					throw new Exception("failed to parse overlaps");
				rv.Obj2.Overlaps.CopyFrom(overlaps.Obj2);
			}
			
				
		}
		catch(Exception e)
		{	
			String s = ((e != null) && (e.getMessage() != null) ? e.getMessage() : "null");
			if(log != null)
				log.Print("ERROR in " + rv.getClass().getSimpleName() + 
					  "::ParseByteStream() -- " + s);
			
			rv = null;
		}	
		
			
		return rv;
	}
	public static int GetTimeSinceCoordination(long dt, TimeSpan coordSyncTime)
	{
		// Adding 86400 before the modulo keeps the result non-negative when dt is earlier in the
		// day than coordSyncTime. For example, dt at 01:00 (3600 s) with sync at 02:00 (7200 s)
		// gives (3600 - 7200 + 86400) % 86400 = 82800.
		return 	(int)Math.round(
				(TimeOperations.GetSecondsSinceMidnight(dt) 
				-	coordSyncTime.TotalSeconds() + 86400) % 86400
				);
	}
}
