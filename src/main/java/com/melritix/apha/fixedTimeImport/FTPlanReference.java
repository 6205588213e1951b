/*
 * Tracks where a fixed-time controller is in its plan cycle: a plan number, the second within that
 * plan's cycle, and the clock time in milliseconds at which that position holds.
 * GetNextPlanReference asks the TTSPlanSchedule for the next scheduled change and pushes it out to
 * the end of the running cycle. GetFuturePlanReference uses it to walk forward a number of
 * seconds, recursing once per plan change. Both static methods need the current plan to be in the
 * FTPlanInfoCollection with a positive Duration. They return null instead of throwing, and log the
 * reason only when a Logger is given.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.controllerLib.schedule.TTSPlanSchedule;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Quad;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.util.Calendar;

public class FTPlanReference 
{   
	// static data
	public static TimeSpan MaxTimeForTraversingSchedule = new TimeSpan(365, 0, 0, 0, 0);		// upper limit on the elapsed time when traversing the PlanSchedule
   	
	// data
   	public int PlanNr = 0;
   	/**
   	 * Seconds into the plan's cycle; GetFuturePlanReference wraps it modulo the plan's Duration.
   	 */
   	public int TimeInSequence = 0;
   	/**
   	 * Milliseconds at which the plan stands at TimeInSequence; compared directly with
   	 * Calendar.getTimeInMillis().
   	 */
   	public long ReferenceTime = 0;
   	
   	// constructor
   	public FTPlanReference() { }
   	public FTPlanReference(FTPlanReference src) 
   	{ 
   		this.CopyFrom(src); 
   	}
   	
   	// methods
   	public void CopyFrom(FTPlanReference src)
   	{
   		// Clears first, so a null source leaves this object all zero instead of keeping its old
   		// values.
   		this.Clear();
   		if(src != null)
   		{
	       	this.PlanNr = src.PlanNr;
	       	this.TimeInSequence = src.TimeInSequence;
	       	this.ReferenceTime = src.ReferenceTime;
   		}
   	}
   	public void Clear()
   	{
   		this.Clear(true);
   	}
   	/**
   	 * Resets every field whatever the flag says; Clear() passes true.
   	 */
   	public void Clear(boolean complete)
   	{
   		this.PlanNr = 0;
   		this.TimeInSequence = 0;
   		this.ReferenceTime = 0;
   	}
   	public String toString()
   	{
   		return "PlanNr=" + PlanNr + ", TimeInSequence=" + TimeInSequence + ", ReferenceTime=" + TimeOperations.GetTimeString(ReferenceTime);
   	}
   	public String ToJSONString()
   	{
   		String s = "\"PlanNr\":" + PlanNr;
   		String s1 = ",\"TimeInSequence\":" + TimeInSequence;
   		// ReferenceTime is written as a quoted, formatted time string, not as the raw
   		// milliseconds.
   		String s2 = ",\"ReferenceTime\":\"" + TimeOperations.GetTimeString(ReferenceTime) + "\"";
   		
   		return "{" + s + s1 + s2 + "}";
   	}
   	
   	// static methods
   	public static FTPlanReference GetNextPlanReference(TTSPlanSchedule schedule, FTPlanReference refPoint, FTPlanInfoCollection planInfo)
   	{
   		return GetNextPlanReference(schedule, refPoint, planInfo, (Logger)null);
   	}
   	@SuppressWarnings("null")
	public static FTPlanReference GetNextPlanReference(TTSPlanSchedule schedule, FTPlanReference refPoint, FTPlanInfoCollection planInfo, Logger log)
   	{
   		// Created up front so the catch block can name the class; it is replaced by null on any
   		// failure.
   		FTPlanReference rv = (new FTPlanReference());
   		try {
   			// validate params
   			if(schedule == null) throw new Exception("schedule is null");
   			if(refPoint == null) throw new Exception("reference point is null");
   			if(planInfo == null) throw new Exception("plan info is null");
   			if(planInfo.Items.containsKey(refPoint.PlanNr) == false) throw new Exception("referenced plan (" + refPoint.PlanNr + ") is not in plan info");
   			FTPlanInfo refPlan = planInfo.Items.get(refPoint.PlanNr);
   			if(refPlan.Duration <= 0) throw new Exception("referenced plan has no cycle length");
   			
   			Pair<Boolean,Quad<TimeOperations.DayOfWeek, Integer, TimeSpan, Integer>> nScheduledChange = schedule.GetNextScheduledChange(refPoint.ReferenceTime, log);
   			if(nScheduledChange.Obj1 == false) throw new Exception("failed to determine next scheduled change, from " + TimeOperations.GetTimeString(refPoint.ReferenceTime));
   			// Obj4 of the change tuple is the plan being switched to. A change to the plan already
   			// running changes nothing, so the reference point itself is returned, and
   			// GetFuturePlanReference relies on this to stop walking.
   			if(nScheduledChange.Obj2.Obj4 == refPoint.PlanNr)
   			{
   				//  next scheduled change is to the current plan on the schedule, handle this separately for simplicity
   				rv.CopyFrom(refPoint);
   			}
   			else
   			{
   				// get the time of the next scheduled change
   				Calendar dtChange = TimeOperations.GetCalendarByDOW(TimeOperations.GetTime(refPoint.ReferenceTime), nScheduledChange.Obj2.Obj3, nScheduledChange.Obj2.Obj1);
   				// The day-of-week calendar can land earlier in the week than the reference time,
   				// so whole weeks are added until the change is at or after it.
   				while(dtChange.getTimeInMillis() < refPoint.ReferenceTime) { dtChange.add(Calendar.DATE, 7); }
   				
   				// determine when the next scheduled change occurs
   				TimeSpan timeToChange = new TimeSpan((int)(dtChange.getTimeInMillis() - refPoint.ReferenceTime));
   				// Position in the running cycle when the change falls due. Example: TimeInSequence
   				// 10, change 125 s later and Duration 60 give (10+125)%60 = 15.
   				int cycleSecondAtScheduledChange = (refPoint.TimeInSequence + (int) Math.round(timeToChange.TotalSeconds())) % refPlan.Duration;
   				
   				// delay the change until the current cycle has completed
   				int cutPointTime = (cycleSecondAtScheduledChange == 0) ? 0 : (refPlan.Duration - cycleSecondAtScheduledChange % refPlan.Duration);
   				
   				rv.PlanNr = nScheduledChange.Obj2.Obj4;
   				// The new plan always starts at second 0 of its own cycle.
   				rv.TimeInSequence = 0;
   				// The seconds left in the running cycle are added so the new plan starts on a
   				// cycle boundary. Continuing the example, that is 60-15 = 45 s after the change,
   				// or 170 s after the reference time. A change that lands exactly on a boundary
   				// adds nothing.
   				dtChange.add(Calendar.SECOND, cutPointTime);
   				rv.ReferenceTime = dtChange.getTimeInMillis();
   			}
   		} catch (Exception e) {
   			// Every failure ends here, including a null result from the schedule; the caller sees
   			// only null.
   			String s = (e != null ? (e.getMessage() != null ? e.getMessage() : "null") : "null");
   			if(log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::GetNextPlanReference() -- " + s);
   			rv = null;
   		}
   		return rv;
   	}
   	public static FTPlanReference GetFuturePlanReference(TTSPlanSchedule schedule, FTPlanReference refPoint, FTPlanInfoCollection planInfo, int elapsedSeconds)
   	{
   		return GetFuturePlanReference(schedule, refPoint, planInfo, elapsedSeconds, (Logger)null);
   	}
   	public static FTPlanReference GetFuturePlanReference(TTSPlanSchedule schedule, FTPlanReference refPoint, FTPlanInfoCollection planInfo, int elapsedSeconds, Logger log)
   	{
   		FTPlanReference rv = (new FTPlanReference());
   		try {
   			// validate params
   			if(schedule == null) throw new Exception("schedule is null");
   			if(refPoint == null) throw new Exception("reference point is null");
   			if(planInfo == null) throw new Exception("plan info is null");
   			if(planInfo.Items.containsKey(refPoint.PlanNr) == false) throw new Exception("referenced plan (" + refPoint.PlanNr + ") is not in plan info");
   			if(elapsedSeconds > (int) MaxTimeForTraversingSchedule.TotalSeconds()) throw new Exception("elapsed time is too big (" + elapsedSeconds + " > " + MaxTimeForTraversingSchedule.toString() + ")");
   			FTPlanInfo refPlan = planInfo.Items.get(refPoint.PlanNr);
   			if(refPlan.Duration <= 0) throw new Exception("referenced plan has no cycle length");
   			
   			// get the next plan reference, in sequence
   			FTPlanReference nextPlan = GetNextPlanReference(schedule, refPoint, planInfo, log);
   			if(nextPlan == null) throw new Exception("unable to determine next plan from schedule");
   			
   			// Set here for the no-change branch; the recursive branch overwrites it with the
   			// deeper call's time.
   			rv.ReferenceTime = TimeOperations.AddTime(refPoint.ReferenceTime, (new TimeSpan(elapsedSeconds * 1000)));
   			// Makes sure the next change is not before the reference point, so timeToNextPlan
   			// below is never negative.
   			if(refPoint.ReferenceTime > nextPlan.ReferenceTime) throw new Exception("reference time is in the future");
   			
   			int timeToNextPlan = (int) Math.round(new TimeSpan((int) (nextPlan.ReferenceTime - refPoint.ReferenceTime)).TotalSeconds());
   			// The PlanNr test comes first because a same-plan result is a copy of refPoint with
   			// zero time to the change. Recursing on it would call this method again with the same
   			// arguments without end.
   			if(nextPlan.PlanNr == refPoint.PlanNr || elapsedSeconds < timeToNextPlan)
   			{
   				rv.PlanNr = refPoint.PlanNr;
   				// No plan change within the elapsed time, so just advance within the cycle. Example: 50 + 25 with
   				// Duration 60 gives 15.
   				rv.TimeInSequence = (refPoint.TimeInSequence + elapsedSeconds) % refPlan.Duration;
   			}
   			else
   			{
   				// Otherwise the seconds up to the change are spent, and the walk continues from
   				// the new plan at second 0 with what remains. Example: 300 s elapsed with a change
   				// 170 s away recurses with 130 s.
   				FTPlanReference _rv = GetFuturePlanReference(schedule, nextPlan, planInfo, (elapsedSeconds - timeToNextPlan), log);
   				if(_rv == null) throw new Exception("failed to traverse schedule (ref=" + refPoint.toString() + ")");
   				
   				rv.CopyFrom(_rv);
   			}
   		} catch (Exception e) {
   			String s = (e != null ? (e.getMessage() != null ? e.getMessage() : "null") : "null");
   			if(log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::GetFuturePlanReference() -- " + s);
   			rv = null;
   		}
   		return rv;
   	}
}
