package com.melritix.util.time;

import java.util.Calendar;

/**
 * Fields are public and need not be normalized. The component constructors store values as given,
 * so (0,0,90,0,0) keeps Minutes 90. SetDuration, Add and toString normalize.
 */
public class TimeSpan
{
  public int Days = 0, Hours = 0, Minutes = 0, Seconds = 0, Milliseconds = 0;


  /** Constructors
    */
  public TimeSpan ()
  {
  }

  public TimeSpan (int _ms)
  {
    SetDuration (_ms);
  }

  public TimeSpan (int _day, int _hr, int _min, int _sec, int _ms)
  {
    Days = _day;
    Hours = _hr;
    Minutes = _min;
    Seconds = _sec;
    Milliseconds = _ms;
  }

  public TimeSpan (TimeSpan src)
  {
    CopyFrom (src);
  }

  public TimeSpan (int _hr, int _min, int _sec)
  {
    this (0, _hr, _min, _sec, 0);
  }

  public TimeSpan (int _day, int _hr, int _min, int _sec)
  {
    this (_day, _hr, _min, _sec, 0);
  }


  /**  Copy the given source time span into "this" time span
    * @param src: time span to copy
    */
  public void CopyFrom (TimeSpan src)
  {
    this.Clear ();
    if (src != null) {
      Days = src.Days;
      Hours = src.Hours;
      Minutes = src.Minutes;
      Seconds = src.Seconds;
      Milliseconds = src.Milliseconds;
    }
  }


  /** Clear all of the durations
    */
  public void Clear ()
  {
    Days = 0;
    Hours = 0;
    Minutes = 0;
    Seconds = 0;
    Milliseconds = 0;
  }


  /**  Add the given timespan into "this" timespan
    * @param ts: time span to be added to current time span
    */
  public TimeSpan Add (TimeSpan ts)
  {
    // The sum is cast to long before it is normalized.
    SetDuration ((long)(TotalMilliseconds() + ts.TotalMilliseconds()));
    return this;
  }


  /** Set the duration (in milliseconds)
    */
  public void SetDuration (long _ms)
  {
    // Java / and % truncate toward zero, so a negative input makes every non-zero field negative:
    // -90,000 gives Minutes -1 and Seconds -30. A positive example: 90,061,001 gives 1 d 1 h 1 min
    // 1 s 1 ms.
    long cTime = _ms;
    Milliseconds = (int)(cTime % 1000);  cTime /= 1000;
    Seconds = (int)(cTime % 60);         cTime /= 60;
    Minutes = (int)(cTime % 60);         cTime /= 60;
    Hours = (int)(cTime % 24);           cTime /= 24;
    Days = (int)(cTime);
    if ((_ms < 0) && (Days >= 0)) {
      if (Hours > 0) {
        Hours *= -1;
      } else if (Minutes > 0) {
        Minutes *= -1;
      } else if (Seconds > 0) {
        Seconds *= -1;
      } else if (Milliseconds > 0) {
        Milliseconds = Milliseconds * -1;
      }
    }
  }


  /** String representation
    */
  @Override
  public String toString ()
  {
    return this.toString (false, false);
  }

  public String toString (Boolean forceMS)
  {
    return this.toString (forceMS, false);
  }

  /**
   * This rewrites this object's fields, which is why the static overloads format a copy. The sign
   * is printed once, from the total. Days appear as a suffix, so 25 h prints "01:00:00 +1d".
   */
  public String toString (Boolean forceMS, Boolean forceDay)
  {
    long duration = (long)TotalMilliseconds ();   // normalize the fields; the sign is shown separately
    SetDuration (duration);
    int dy  = Math.abs (Days);
    int hr  = Math.abs (Hours);
    int min = Math.abs (Minutes);
    int sec = Math.abs (Seconds);
    int ms  = Math.abs (Milliseconds);
    StringBuilder sb = new StringBuilder ();
    if (duration < 0)    sb.append ("-");
    if (hr  < 10)        sb.append ("0");
    sb.append (hr + ":");
    if (min < 10)        sb.append ("0");
    sb.append (min + ":");
    if (sec < 10)        sb.append ("0");
    sb.append ("" + sec);
    if (forceMS || (ms > 0)) {
      sb.append (".");
      if (ms < 100)      sb.append ("0");
      if (ms < 10)       sb.append ("0");
      sb.append ("" + ms);
    }
    if (forceDay || (dy > 0)) {
      sb.append (" +" + dy + "d");
    }
    return sb.toString ();
  }

  public static String toString (TimeSpan ts)
  {
    return TimeSpan.toString (ts, false, false);
  }

  public static String toString (TimeSpan ts, Boolean forceMS)
  {
    return TimeSpan.toString (ts, forceMS, false);
  }

  public static String toString (TimeSpan ts, Boolean forceMS, Boolean forceDay)
  {
    TimeSpan _ts = new TimeSpan (ts);
    return _ts.toString (forceMS, forceDay);
  }


  /** TotalDays:       total duration (in days)          @return the total duration (in days)
    * TotalHours:      total duration (in hours)         @return the total duration (in hours)
    * TotalMinutes:    total duration (in minutes)       @return the total duration (in minutes)
    * TotalSeconds:    total duration (in seconds)       @return the total duration (in seconds)
    * TotalMilliseconds: total duration (in milliseconds)    @return the total duration (in milliseconds)
    */
  public double TotalDays ()
  {
    return (TotalHours() / 24.0);
  }

  public double TotalHours ()
  {
    return (TotalMinutes() / 60.0);
  }

  public double TotalMinutes ()
  {
    return (TotalSeconds() / 60.0);
  }

  public double TotalSeconds ()
  {
    return (TotalMilliseconds () / 1000.0);
  }

  /**
   * The computation is in double, so mixed-sign components simply add: Minutes 1 with Seconds -30
   * gives 30,000.
   */
  public double TotalMilliseconds ()
  {
    double rv = (24.0 * Days) + Hours;
    rv = (60.0 * rv) + Minutes;
    rv = (60.0 * rv) + Seconds;
    return ((1000.0 * rv) + Milliseconds);
  }


  /** Get the total amount of seconds since midnight
  * @return the total number of seconds since midnight
  */
  public static int GetNumberOfSecondsSinceMidnight (long ts)
  {
    // This uses the JVM default zone, unlike TimeOperations, which defaults to DefaultZoneAbbr.
    Calendar dt = Calendar.getInstance ();
    dt.setTimeInMillis (ts);
    int rv = (dt.get (Calendar.HOUR_OF_DAY) * 60 * 60) + (dt.get (Calendar.MINUTE) * 60) + dt.get (Calendar.SECOND);
    return rv;
  }


  /** GetTimeSpanFromYear:    time elapsed since the start of the year   @param src: date to extract from
    * GetTimeSpanFromMonth:   time elapsed since the start of the month  @param src: date to extract from
    * GetTimeSpanFromDay:     time elapsed since midnight                @param src: date to extract from
    * GetTimeSpanFromHour:    time elapsed since the start of the hour   @param src: date to extract from
    * GetTimeSpanFromMinute:  time elapsed since the start of the minute @param src: date to extract from
    * @return:  the corresponding TimeSpan
    */
  public static TimeSpan GetTimeSpanFromYear (Calendar src)
  {
    // Each level fills one more field. Days is zero-based, so 1 January 00:00:00.000 gives a zero
    // span.
    TimeSpan rv = GetTimeSpanFromDay (src);
    rv.Days = src.get (Calendar.DAY_OF_YEAR) - 1; // make index zero based
    return rv;
  }

  public static TimeSpan GetTimeSpanFromMonth (Calendar src)
  {
    TimeSpan rv = GetTimeSpanFromDay (src);
    rv.Days = src.get(Calendar.DAY_OF_MONTH) - 1; // make  index zero based
    return rv;
  }

  public static TimeSpan GetTimeSpanFromDay (Calendar src)
  {
    TimeSpan rv = GetTimeSpanFromHour (src);
    rv.Hours = src.get (Calendar.HOUR_OF_DAY);
    return rv;
  }

  public static TimeSpan GetTimeSpanFromHour (Calendar src)
  {
    TimeSpan rv = GetTimeSpanFromMinute (src);
    rv.Minutes = src.get (Calendar.MINUTE);
    return rv;
  }

  public static TimeSpan GetTimeSpanFromMinute (Calendar src)
  {
    TimeSpan rv = new TimeSpan ();
    rv.Seconds = src.get (Calendar.SECOND);
    rv.Milliseconds = src.get (Calendar.MILLISECOND);
    return rv;
  }


  /** Build a TimeSpan (hours and minutes) from a number of minutes
    */
  public static TimeSpan GetTimeSpanFromMinutes (double v)
  {
    // The cast drops fractional minutes, so 150.9 gives 2 h 30 min. Negative input makes both
    // fields negative: -90 gives -1 h -30 min.
    TimeSpan rv = new TimeSpan ();
    rv.Hours = (int)v / 60;
    rv.Minutes = (int)v % 60;
    return rv;
  }
}
