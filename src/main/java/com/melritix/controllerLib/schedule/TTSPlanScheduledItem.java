package com.melritix.controllerLib.schedule;

import com.melritix.util.time.TimeSpan;

/**
 * One entry of a day's plan schedule: the plan that starts at the entry's time key and runs until
 * the next entry. The time key is the minute of the day, 0..1439, under which
 * TTSPlanDaySchedule.Items holds the entry.
 */
public class TTSPlanScheduledItem{
	/*
	 * STATICS:
	 */
	private static final int MinutesPerDay = 24 * 60;

	/*
	 * Data Variables:
	 */
	public int PlanId = 0;

	/*
	 * CONSTRUCTORS:
	 */
	public TTSPlanScheduledItem(){
	}
	public TTSPlanScheduledItem(int _planId){
		this.PlanId = _planId;
	}
	public TTSPlanScheduledItem(TTSPlanScheduledItem src){
		this.CopyFrom(src);
	}

	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TTSPlanScheduledItem src){
		this.Clear();

		if(src != null){
			this.PlanId = src.PlanId;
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
	}

	/*
	 * SERIALIZATION:
	 */
	public String ToJSONString(){
		return "{\"PlanId\":" + this.PlanId + "}";
	}

	/*
	 * STATIC HELPERS:
	 */
	// Time of day of a time key. For example, key 450 gives 07:30:00.
	public static TimeSpan GetTimeByKey(int key){
		int _key = ((key % MinutesPerDay) + MinutesPerDay) % MinutesPerDay;
		return new TimeSpan(0, _key / 60, _key % 60, 0, 0);
	}
	// Time key of a time of day: its whole minutes, seconds dropped and days wrapped away. For
	// example, 07:30:59 gives 450. The fields need not be normalized (0 h 90 min gives 90).
	public static int GetTimeKey(TimeSpan ts){
		int rv = 0;
		if(ts != null){
			long minutes = (long)Math.floor(ts.TotalMinutes());
			rv = (int)(((minutes % MinutesPerDay) + MinutesPerDay) % MinutesPerDay);
		}
		return rv;
	}
	/**
	 * Weight of one minute of the day when schedules are scored minute by minute
	 * (TimingPlanObject.IsActuated / GetFTTransitionType): a plain traffic-volume profile.
	 * Peak minutes 07:00-08:59 and 16:00-18:59 weigh 2.0, the rest of 06:00-21:59 weighs 1.0,
	 * and the night (22:00-05:59) weighs 0.5. Minutes outside 0..1439 wrap around the day.
	 */
	public static double GetScaleFactorByTime(int minute){
		int m = ((minute % MinutesPerDay) + MinutesPerDay) % MinutesPerDay;
		double rv;

		if((m >= 7 * 60 && m < 9 * 60) || (m >= 16 * 60 && m < 19 * 60)){ rv = 2.0; }
		else if(m >= 6 * 60 && m < 22 * 60){ rv = 1.0; }
		else{ rv = 0.5; }

		return rv;
	}
}
