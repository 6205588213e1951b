package com.melritix.controllerLib.schedule;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Quad;
import com.melritix.util.data.Triple;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeOperations.DayOfWeek;
import com.melritix.util.time.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The weekly time-of-day plan schedule: per day of the week (Sunday..Saturday; days without entries
 * may be absent), the entries keyed by the minute of the day at which their plan starts. An entry
 * stays in force until the next entry in weekly order, so the schedule wraps from Saturday back to
 * Sunday. Times taken from timestamps are read in TimeOperations.DefaultZoneAbbr.
 */
public class TTSPlanSchedule{
	/*
	 * STATICS:
	 */
	private static final int MinutesPerDay = 24 * 60;

	/*
	 * Data Variables:
	 */
	public HashMap<DayOfWeek, TTSPlanDaySchedule> Schedule = new HashMap<DayOfWeek, TTSPlanDaySchedule>();

	/*
	 * CONSTRUCTORS:
	 */
	public TTSPlanSchedule(){
	}
	public TTSPlanSchedule(TTSPlanSchedule src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSPlanSchedule src){
		this.Clear();

		if(src != null){
			for(DayOfWeek cDay : src.Schedule.keySet()){
				this.Schedule.put(cDay, new TTSPlanDaySchedule(src.Schedule.get(cDay)));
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
		this.Schedule.clear();
	}

	/*
	 * SERIALIZATION:
	 */
	// Days are written in week order, by name.
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		for(DayOfWeek cDay : DayOfWeek.values()){
			if(this.Schedule.containsKey(cDay)){
				if(sb.length() > 0){ sb.append(","); }
				sb.append("\"" + cDay.name() + "\":" + this.Schedule.get(cDay).ToJSONString());
			}
		}
		return "{\"Schedule\":{" + sb.toString() + "}}";
	}

	/*
	 * DATA GETTERS:
	 */
	// Number of entries over all days.
	public int GetNumberOfScheduledItems(){
		return this.GetSortedItems().size();
	}
	/**
	 * Number of distinct (time key, PlanId) pairs over all days, so a daily pattern repeated on
	 * several days counts once. 0 means nothing is scheduled, and 1 means one plan runs all week.
	 */
	public int GetNumberOfUniqueScheduledItems(){
		HashSet<String> rv = new HashSet<String>();
		for(Triple<DayOfWeek, Integer, Integer> cItem : this.GetSortedItems()){
			rv.add(cItem.Obj2 + ":" + cItem.Obj3);
		}
		return rv.size();
	}
	/**
	 * The entry in force at dt: the latest entry at or before dt's day and minute, going back over
	 * the start of the week when needed (then the entry lies in the previous week). Obj2 holds
	 * (day, time key, PlanId). With nothing scheduled Obj1 is false and Obj2 is (Unknown, 0, 0).
	 */
	public Pair<Boolean, Triple<DayOfWeek, Integer, Integer>> GetPlanIDByDateAndTime(long dt){
		Pair<Boolean, Triple<DayOfWeek, Integer, Integer>> rv = new Pair<Boolean, Triple<DayOfWeek, Integer, Integer>>(false, new Triple<DayOfWeek, Integer, Integer>(DayOfWeek.Unknown, 0, 0));

		ArrayList<Triple<DayOfWeek, Integer, Integer>> items = this.GetSortedItems();
		if(items.size() != 0){
			rv.Obj1 = true;
			rv.Obj2 = new Triple<DayOfWeek, Integer, Integer>(items.get(GetIndexInForce(items, GetWeekPosition(dt))));
		}

		return rv;
	}
	// The next entry after dt, whatever its plan: GetNextScheduledChange(dt, false), logging when
	// nothing is scheduled.
	public Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> GetNextScheduledChange(long dt, Logger log){
		Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> rv = this.GetNextScheduledChange(dt, false);
		if(!rv.Obj1 && log != null){ log.Print("ERROR in TTSPlanSchedule::GetNextScheduledChange() -- nothing is scheduled"); }
		return rv;
	}
	/**
	 * The first entry after dt's day and minute in weekly order, wrapping around the week (so the
	 * day may fall earlier in dt's calendar week; with one entry that entry is returned). With
	 * skipSamePlan, entries that keep the plan in force at dt are passed over, giving the next plan
	 * change; when every entry runs that plan, the first entry after dt is returned all the same.
	 * Obj2 holds (day, time key, time of day of the key, PlanId). With nothing scheduled Obj1 is
	 * false and Obj2 is (Unknown, 0, 00:00:00, 0).
	 */
	public Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> GetNextScheduledChange(long dt, boolean skipSamePlan){
		Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> rv = GetNoChange();

		ArrayList<Triple<DayOfWeek, Integer, Integer>> items = this.GetSortedItems();
		if(items.size() != 0){
			int pos = GetWeekPosition(dt);
			int start = GetIndexAfter(items, pos);
			int pick = start;
			if(skipSamePlan){
				int cPlanId = items.get(GetIndexInForce(items, pos)).Obj3;
				for(int i = 0; i < items.size(); i++){
					int idx = (start + i) % items.size();
					if(items.get(idx).Obj3 != cPlanId){
						pick = idx;
						break;
					}
				}
			}
			rv = GetChange(items.get(pick));
		}

		return rv;
	}
	/**
	 * The entry that follows the entry at (dow, key) in weekly order, wrapping around the week; a
	 * schedule of one entry gives that same entry back. (dow, key) need not be an entry itself.
	 * Obj2 as in GetNextScheduledChange(long, boolean).
	 */
	public Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> GetNextScheduledChange(DayOfWeek dow, int key){
		Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> rv = GetNoChange();

		ArrayList<Triple<DayOfWeek, Integer, Integer>> items = this.GetSortedItems();
		if(items.size() != 0 && dow != null){
			rv = GetChange(items.get(GetIndexAfter(items, dow.ordinal() * MinutesPerDay + key)));
		}

		return rv;
	}

	/*
	 * STATIC HELPERS:
	 */
	/**
	 * How long a schedule entry actually runs: the scheduled duration rounded up to whole cycles,
	 * since the running plan finishes its cycle before the change. For example, 30 min with a 100 s
	 * cycle gives 1800 s -> 18 cycles = 1800 s, and 31 min gives 19 cycles = 1900 s. A cycle length
	 * of 0 or less, or a duration of 0 or less, leaves the duration as it is.
	 */
	public static TimeSpan GetActualScheduledItemDuration(TimeSpan scheduled, int cycleLength){
		TimeSpan rv = new TimeSpan();

		if(scheduled != null){
			long ms = Math.round(scheduled.TotalMilliseconds());
			if(cycleLength > 0 && ms > 0){
				long cycleMs = cycleLength * 1000L;
				ms = ((ms + cycleMs - 1) / cycleMs) * cycleMs;
			}
			rv.SetDuration(ms);
		}

		return rv;
	}

	// Entries of Sunday..Saturday as (day, time key, PlanId), in weekly order.
	private ArrayList<Triple<DayOfWeek, Integer, Integer>> GetSortedItems(){
		ArrayList<Triple<DayOfWeek, Integer, Integer>> rv = new ArrayList<Triple<DayOfWeek, Integer, Integer>>();

		for(int d = 0; d < 7; d++){
			DayOfWeek cDay = DayOfWeek.values()[d];
			TTSPlanDaySchedule cDaySchedule = this.Schedule.get(cDay);
			if(cDaySchedule != null){
				ArrayList<Integer> keys = new ArrayList<Integer>(cDaySchedule.Items.keySet());
				Collections.sort(keys);
				for(int key : keys){
					TTSPlanScheduledItem cItem = cDaySchedule.Items.get(key);
					if(cItem != null){ rv.add(new Triple<DayOfWeek, Integer, Integer>(cDay, key, cItem.PlanId)); }
				}
			}
		}

		return rv;
	}
	// Minute of the week (Sunday 00:00 is 0) of an entry or of a timestamp.
	private static int GetWeekPosition(Triple<DayOfWeek, Integer, Integer> item){
		return item.Obj1.ordinal() * MinutesPerDay + item.Obj2;
	}
	private static int GetWeekPosition(long dt){
		Calendar cal = TimeOperations.GetTime(dt);
		return (cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * MinutesPerDay + cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}
	// Last entry at or before pos; the week's last entry when pos comes before every entry.
	private static int GetIndexInForce(ArrayList<Triple<DayOfWeek, Integer, Integer>> items, int pos){
		int rv = items.size() - 1;
		for(int i = 0; i < items.size() && GetWeekPosition(items.get(i)) <= pos; i++){ rv = i; }
		return rv;
	}
	// First entry after pos; the week's first entry when none follows.
	private static int GetIndexAfter(ArrayList<Triple<DayOfWeek, Integer, Integer>> items, int pos){
		for(int i = 0; i < items.size(); i++){
			if(GetWeekPosition(items.get(i)) > pos){ return i; }
		}
		return 0;
	}
	private static Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> GetChange(Triple<DayOfWeek, Integer, Integer> item){
		return new Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>>(true, new Quad<DayOfWeek, Integer, TimeSpan, Integer>(item.Obj1, item.Obj2, TTSPlanScheduledItem.GetTimeByKey(item.Obj2), item.Obj3));
	}
	private static Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>> GetNoChange(){
		return new Pair<Boolean, Quad<DayOfWeek, Integer, TimeSpan, Integer>>(false, new Quad<DayOfWeek, Integer, TimeSpan, Integer>(DayOfWeek.Unknown, 0, new TimeSpan(), 0));
	}
}
