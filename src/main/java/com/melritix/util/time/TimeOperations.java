package com.melritix.util.time;

import com.melritix.util.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * All members are static. The Default* fields are public and mutable, so reassigning one changes
 * every overload that does not take an explicit zone, format or range.
 */
public class TimeOperations
{
  private static final Logger  LOG = new Logger (TimeOperations.class);

  public static String DefaultZoneAbbr = "GMT-7";
  public static String DefaultDateTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
  public static String DefaultTimeSpanFormat = "HH:mm:ss";
  /**
   * The step is five minutes, so a day has 288 time indexes, numbered 0 through 287.
   */
  public static TimeSpan DefaultTimeRange = new TimeSpan (0,0,5,0,0);
  /**
   * This is 86,400,000 ms. The product is computed in int and fits.
   */
  public static long    OneDay = 24 * 60 * 60 * 1000;

  /**
   * Ordinals 0..6 equal Calendar.DAY_OF_WEEK minus one, since Calendar.SUNDAY is 1.
   * GetCalendarByDOW relies on this order, and Count and Unknown come after Saturday.
   */
  public enum DayOfWeek {Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Count, Unknown}

  /** Get the time at millis   @return the Calendar with a ts millis timestamp
    * Note:  this method uses the DefaultZoneAbbr time zone
    */
  public static Calendar GetTime (long ts)
  {
    return GetTimeInZone (ts, DefaultZoneAbbr);
  }

  /**
   * The instant is always ts. The zone only decides which local fields the returned Calendar
   * reports.
   */
  public static Calendar GetTimeInZone (long ts, String zoneAbbr)
  {
    Calendar cTime = GetCurrentCalendarInZone (zoneAbbr);
    cTime.setTimeInMillis (ts);
    return cTime;
  }

  public static String GetTimeString (long ts)
  {
    return GetTimeString (ts, DefaultDateTimeFormat);
  }

  public static String GetTimeString (long ts, String fmt)
  {
    return GetTimeString (GetTime (ts), fmt);
  }

  public static String GetTimeString (Calendar ts)
  {
    return GetTimeString (ts, DefaultDateTimeFormat);
  }

  public static String GetTimeString (Calendar ts, String fmt)
  {
    return GetTimeString (ts, fmt, DefaultZoneAbbr);
  }

  public static String GetTimeString (Calendar ts, String fmt, String zoneAbbr)
  {
    // Each call builds its own SimpleDateFormat. Instances are not thread-safe, so sharing one
    // across callers of these static methods would need locking.
    SimpleDateFormat tf = new SimpleDateFormat (fmt);
    tf.setTimeZone(TimeZone.getTimeZone(zoneAbbr));
    return tf.format(ts.getTime());
  }

  public static Calendar ParseCalendarTimeString (String src)
  {
    return ParseCalendarTimeString (src, DefaultDateTimeFormat);
  }

  public static Calendar ParseCalendarTimeString (String src, String fmt)
  {
    return ParseCalendarTimeString (src, fmt, DefaultZoneAbbr);
  }

  public static Calendar ParseCalendarTimeString (String src, String fmt, String zoneAbbr)
  {
    Calendar rv = Calendar.getInstance(TimeZone.getTimeZone(zoneAbbr));
    rv.setTimeInMillis(ParseTimeString (src, fmt, zoneAbbr));
    return rv;
  }

  /** Parse the timestamp (millis) from a time string
    * @param src: source string time  @return the timestamp (millis) from a time string (0 if it cannot be parsed)
    * Note:  this method uses the DefaultZoneAbbr time zone
    */
  public static long ParseTimeString (String src)
  {
    return ParseTimeString (src, DefaultDateTimeFormat);
  }

  public static long ParseTimeString (String src, String fmt)
  {
    return ParseTimeString (src, fmt, DefaultZoneAbbr);
  }

  /**
   * Any parse failure returns 0, including a null src, so callers cannot tell a failure from a
   * real epoch timestamp. The format is lenient by default, so out-of-range fields roll over:
   * month 13 of one year parses as January of the next.
   */
  public static long ParseTimeString (String src, String fmt, String zoneAbbr)
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat (fmt);
    dateFormat.setTimeZone(TimeZone.getTimeZone(zoneAbbr));
    Date dt = null;
    try {
      dt = dateFormat.parse(src);
    } catch (Exception e) {
      String eMsg = e.getMessage ();
      if (eMsg == null)  eMsg = "error message is null";
      LOG.Error ("ERROR in TimeOperations::ParseCalendarTimeString() -- " + eMsg);
    }
    return dt == null ? 0 : dt.getTime();
  }

  /** Get Time String  -- from a time index
    * @param tIdx: time index  @param fmt: date format    @return the time string from the corresponding time index
    */
  public static String GetTimeStringFromIndex (int tIdx)
  {
    return GetTimeStringFromIndex (tIdx, DefaultTimeRange, DefaultTimeSpanFormat);
  }

  public static String GetTimeStringFromIndex (int tIdx, String fmt)
  {
    return GetTimeStringFromIndex (tIdx, DefaultTimeRange, fmt);
  }

  public static String GetTimeStringFromIndex (int tIdx, TimeSpan timeRange)
  {
    return GetTimeStringFromIndex (tIdx, timeRange, DefaultTimeSpanFormat);
  }

  /**
   * The fields are set and formatted in DefaultZoneAbbr. With the 5-minute default, index 13 is
   * 65 min and prints "01:05:00".
   */
  public static String GetTimeStringFromIndex (int tIdx, TimeSpan timeRange, String fmt)
  {
    int hr  = TimeOperations.GetHourOfTimeIndex    (tIdx, timeRange);
    int min = TimeOperations.GetMinuteOfTimeIndex  (tIdx, timeRange);
    int sec = TimeOperations.GetSecondOfTimeIndex  (tIdx, timeRange);
    Calendar tCal = GetCurrentCalendar ();
    tCal.set (Calendar.HOUR_OF_DAY, hr);
    tCal.set (Calendar.MINUTE     , min);
    tCal.set (Calendar.SECOND     , sec);
    String rv = GetTimeString (tCal, fmt);
    return rv;
  }


  /** Get the corresponding time index from the millis timestamp (midnight is index 0)
    * @param ts: timestamp  @param timeRange: time range (= step size)
    * @return the time index from the corresponding timestamp (midnight is index 0)
    * Note:  this method uses the DefaultZoneAbbr time zone
    */
  public static int GetTimeIndex (long ts)
  {
    return GetTimeIndex (ts, DefaultTimeRange);
  }

  public static int GetTimeIndex (long ts, TimeSpan timeRange)
  {
    Calendar cCal = GetCurrentCalendar ();
    cCal.setTimeInMillis (ts);
    return GetTimeIndex (cCal, timeRange);
  }

  public static int GetTimeIndex (Calendar ts)
  {
    return GetTimeIndex (ts, DefaultTimeRange);
  }

  /**
   * The index is floor(elapsed since midnight / range). For example, 13:47:30 is 49,650,000 ms,
   * and 49,650,000 / 300,000 = 165.5, giving 165. A zero-length range divides by 0.0, and the int
   * cast then yields Integer.MAX_VALUE, or 0 at exactly midnight where 0/0 is NaN.
   */
  public static int GetTimeIndex (Calendar ts, TimeSpan timeRange)
  {
    TimeSpan daySpan = TimeSpan.GetTimeSpanFromDay (ts);
    int nRanges = (int)Math.floor (daySpan.TotalMilliseconds() / timeRange.TotalMilliseconds ());
    return nRanges;
  }


  /** Get the hour of the corresponding integer time index
    * @param tIdx: time index  @return the hour of the corresponding integer time index
    */
  public static int GetHourOfTimeIndex (int tIdx)
  {
    return GetHourOfTimeIndex (tIdx, DefaultTimeRange);
  }

  /**
   * A null range gives 0. Only the hour field of the product survives, so indexes past one day
   * wrap: 300 × 5 min = 25 h, which returns hour 1. The minute and second variants below follow
   * the same pattern.
   */
  public static int GetHourOfTimeIndex (int tIdx, TimeSpan timeRange)
  {
    int rv = 0;
    if (timeRange == null) {
      rv = 0;
    } else {
      int ms = (int)Math.floor (timeRange.TotalMilliseconds () * tIdx);
      TimeSpan ts = new TimeSpan (ms);
      rv = ts.Hours;
    }
    return rv;
  }

  /** Get the minute of the corresponding integer time index
    * @param tIdx: time index  @return the minute of the corresponding integer time index
    */
  public static int GetMinuteOfTimeIndex (int tIdx)
  {
    return GetMinuteOfTimeIndex (tIdx, DefaultTimeRange);
  }

  public static int GetMinuteOfTimeIndex (int tIdx, TimeSpan timeRange)
  {
    int rv = 0;
    if (timeRange == null) {
      rv = 0;
    } else {
      int ms = (int)Math.floor (timeRange.TotalMilliseconds () * tIdx);
      TimeSpan ts = new TimeSpan (ms);
      rv = ts.Minutes;
    }
    return rv;
  }

  /** Get the second of the corresponding integer time index
   * @param tIdx: time index    @return the second of the corresponding integer time index
    */
  public static int GetSecondOfTimeIndex (int tIdx)
  {
    return GetSecondOfTimeIndex (tIdx, DefaultTimeRange);
  }

  /**
   * Seconds are non-zero only for ranges that are not whole minutes. For example, with a 30-second
   * range, index 3 is 90 s, which gives second 30.
   */
  public static int GetSecondOfTimeIndex (int tIdx, TimeSpan timeRange)
  {
    int rv = 0;
    if (timeRange == null) {
      rv = 0;
    } else {
      int ms = (int)Math.floor (timeRange.TotalMilliseconds () * tIdx);
      TimeSpan ts = new TimeSpan (ms);
      rv = ts.Seconds;
    }
    return rv;
  }


  /** Get the utc offset
    * @return the TimeSpan utc offset
    */
  public static TimeSpan GetUtcOffset ()
  {
    return GetUtcOffset (TimeZone.getDefault(), GetCurrentTime ());
  }

  public static TimeSpan GetUtcOffset (long dt)
  {
    return GetUtcOffset (TimeZone.getDefault(), dt);
  }

  public static TimeSpan GetUtcOffset (TimeZone tz)
  {
    return GetUtcOffset (tz, GetCurrentTime ());
  }

  /**
   * getOffset(dt) includes any daylight saving in effect at dt, and a null zone falls back to the
   * JVM default. The offset is stored unnormalized in Milliseconds, so a zone seven hours behind
   * UTC gives Milliseconds -25,200,000 and Hours 0. Read it with TotalMilliseconds.
   */
  public static TimeSpan GetUtcOffset (TimeZone tz, long dt)
  {
    TimeZone zone = tz == null ? TimeZone.getDefault() : tz;
    TimeSpan offset = new TimeSpan(0, 0, 0, 0, zone.getOffset(dt));
    return offset;
  }


  /** Get the given date time shifted by the current utc offset of the default time zone
    * @return the shifted date time in milliseconds
    */
  public static long GetUTCMillis ()
  {
    return GetUTCMillis (GetCurrentTime ());
  }

  /**
   * The offset added is the JVM default zone's offset as of now, not as of dt. For a zone behind
   * UTC the result is earlier than dt.
   */
  public static long GetUTCMillis (long dt)
  {
    long rv = dt;
    rv += (long)GetUtcOffset ().TotalMilliseconds ();
    return rv;
  }


  /** Get current timestamp
    */
  public static long GetCurrentTime ()
  {
    return GetCurrentTimeInZone (DefaultZoneAbbr);
  }

  /**
   * Every Calendar instance reads the same system clock, so the returned millis do not depend on
   * zoneAbbr.
   */
  public static long GetCurrentTimeInZone (String zoneAbbr)
  {
    Calendar ts = GetCurrentCalendarInZone (zoneAbbr);
    return ts.getTimeInMillis ();
  }

  /**
   * This is midnight of the current day in DefaultZoneAbbr, not in the JVM default zone.
   */
  public static long GetMidnight ()
  {
    Calendar ts = GetCurrentCalendar ();
    ts.set(Calendar.HOUR_OF_DAY, 0);
    ts.set(Calendar.MINUTE, 0);
    ts.set(Calendar.SECOND, 0);
    ts.set(Calendar.MILLISECOND, 0);
    ts.add(Calendar.DAY_OF_MONTH, 0);
    return ts.getTimeInMillis();
  }

  public static Calendar GetCurrentCalendar ()
  {
    return GetCurrentCalendarInZone (DefaultZoneAbbr);
  }

  /**
   * An unknown zone ID yields GMT rather than an error. The same applies wherever
   * TimeZone.getTimeZone is called here.
   */
  public static Calendar GetCurrentCalendarInZone (String zoneAbbr)
  {
    Calendar ts = Calendar.getInstance(TimeZone.getTimeZone(zoneAbbr));
    return ts;
  }


  /** Get the time stamp of the specified time of day on today's date
    * @param dt: date (its time of day is used)
    * @return the timestamp (millis) of the given time of day, but on today's date
    */
  public static long GetTimestampToday (Calendar dt)
  {
    return GetCalendarToday (dt).getTimeInMillis ();
  }

  /**
   * "Today" and the result come from the JVM default zone, while dt's time fields are read in dt's
   * own zone.
   */
  public static Calendar GetCalendarToday (Calendar dt)
  {
    Calendar rv = GetCalendarWithDay (dt, Calendar.getInstance ());
    return rv;
  }

  public static long GetTimestampToday (TimeSpan ts)
  {
    return GetCalendarToday (ts).getTimeInMillis ();
  }

  /**
   * Days is ignored. Out-of-range fields roll over through Calendar leniency, so Hours 25 becomes
   * 01:00 tomorrow.
   */
  public static Calendar GetCalendarToday (TimeSpan ts)
  {
    Calendar rv = Calendar.getInstance ();
    rv.set (Calendar.HOUR_OF_DAY, ts.Hours);
    rv.set (Calendar.MINUTE   , ts.Minutes);
    rv.set (Calendar.SECOND   , ts.Seconds);
    rv.set (Calendar.MILLISECOND, ts.Milliseconds);
    return rv;
  }


  /** Get the time stamp of the given date with the specified day
    * @param dt:   date       @param day:  desired day
    * @return the timestamp (millis) of specified date on the given day
    */
  public static long GetTimestampWithDay (Calendar dt, Calendar day)
  {
    return GetCalendarWithDay (dt, day).getTimeInMillis ();
  }

  /**
   * The date comes from day and the time of day from dt, each read in its own calendar's zone. The
   * six-argument set leaves the milliseconds from getInstance, hence the separate MILLISECOND set.
   */
  public static Calendar GetCalendarWithDay (Calendar dt, Calendar day)
  {
    Calendar rv = Calendar.getInstance ();
    rv.set (day.get (Calendar.YEAR), day.get (Calendar.MONTH), day.get (Calendar.DAY_OF_MONTH), dt.get (Calendar.HOUR_OF_DAY), dt.get (Calendar.MINUTE), dt.get (Calendar.SECOND));
    rv.set (Calendar.MILLISECOND, dt.get (Calendar.MILLISECOND));
    return rv;
  }


  /** Get the time stamp of the given time of day on the specified day-of-week
    * @param ts:  time of day  @param dow:  desired day-of-week
    * @return the timestamp (millis) of the given time on the given day of week
    *
    * NOTE:  without a reference date, the week of the current date is used
    */
  public static long GetTimestampByDOW (TimeSpan ts, DayOfWeek dow)
  {
    return GetCalendarByDOW (ts, dow).getTimeInMillis ();
  }

  public static long GetTimestampByDOW (Calendar refDate, TimeSpan ts, DayOfWeek dow)
  {
    return GetCalendarByDOW (refDate, ts, dow).getTimeInMillis ();
  }

  public static Calendar GetCalendarByDOW (TimeSpan ts, DayOfWeek dow)
  {
    return GetCalendarByDOW (Calendar.getInstance (), ts, dow);
  }

  /**
   * The result stays in refDate's Sunday-first week. For example, with refDate a Wednesday
   * (DAY_OF_WEEK 4) and dow Monday (ordinal 1), the offset is 1 - 3 = -2 days. Count and Unknown
   * land past Saturday, in the following week.
   */
  public static Calendar GetCalendarByDOW (Calendar refDate, TimeSpan ts, DayOfWeek dow)
  {
    Calendar rv = GetCalendarWithDay (GetCalendarToday (ts), refDate);
    int nDaysToOffset = dow.ordinal () - (rv.get (Calendar.DAY_OF_WEEK) - 1);
    rv.add (Calendar.DATE, nDaysToOffset);
    return rv;
  }


  /** Get the number of seconds since midnight today
    * @param dt:  the current time
    * @return the number of seconds since midnight *today*
    */
  public static int GetSecondsSinceMidnight (long dt)
  {
    // Midnight is taken in DefaultZoneAbbr. A dt before midnight gives negative seconds, and one
    // more than a full day after gives 0. For example, 01:00:05 gives 3605.
    long midnight = GetMidnight ();
    long rv = dt - midnight;
    return rv > OneDay ? 0 : (int)(rv / 1000L);
  }


  /** Add to the time
    * @param ts:  start date       @param dt:  days / hours / minutes / seconds / milliseconds to add
    * @return the updated time
    */
  public static long AddTime (long ts, TimeSpan dt)
  {
    Calendar cTime = GetCurrentCalendar ();
    cTime.setTimeInMillis (ts);
    Calendar rv = AddTime (cTime, dt);
    return rv.getTimeInMillis ();
  }

  /**
   * ts is copied, never modified, and a null dt returns the unchanged copy. Fields are added
   * largest first, each normalized by Calendar. Days are calendar days in DefaultZoneAbbr, and
   * DAY_OF_YEAR carries across year end.
   */
  public static Calendar AddTime (Calendar ts, TimeSpan dt)
  {
    Calendar rv = GetCurrentCalendar ();
    rv.setTimeInMillis (ts.getTimeInMillis ());
    if (dt != null) {
      rv.add (Calendar.DAY_OF_YEAR   , dt.Days);
      rv.add (Calendar.HOUR_OF_DAY   , dt.Hours);
      rv.add (Calendar.MINUTE        , dt.Minutes);
      rv.add (Calendar.SECOND        , dt.Seconds);
      rv.add (Calendar.MILLISECOND   , dt.Milliseconds);
    }
    return rv;
  }


  /** Subtract from the time
    * @param ts:  start date       @param dt:  days / hours / minutes / seconds / milliseconds to subtract
    * @return the updated time
    */
  public static long SubtractTime (long ts, TimeSpan dt)
  {
    Calendar cTime = GetCurrentCalendar ();
    cTime.setTimeInMillis (ts);
    Calendar rv = SubtractTime (cTime, dt);
    return rv.getTimeInMillis ();
  }

  /**
   * This mirrors AddTime with every field negated. A null dt returns an unchanged copy.
   */
  public static Calendar SubtractTime (Calendar ts, TimeSpan dt)
  {
    Calendar rv = GetCurrentCalendar ();
    rv.setTimeInMillis (ts.getTimeInMillis ());
    if (dt != null) {
      rv.add (Calendar.DAY_OF_YEAR   , -dt.Days);
      rv.add (Calendar.HOUR_OF_DAY   , -dt.Hours);
      rv.add (Calendar.MINUTE        , -dt.Minutes);
      rv.add (Calendar.SECOND        , -dt.Seconds);
      rv.add (Calendar.MILLISECOND   , -dt.Milliseconds);
    }
    return rv;
  }


  /** Get the time difference between the two time stamps
    * @param c1:  first time stamp   @param c2:  second time stamp  @return the time difference between the two time stamps
    */
  public static TimeSpan CalendarTimeDifference (Calendar c1, Calendar c2)
  {
    // The result holds field-by-field differences and is not normalized; if either argument is
    // null it is a zero span. For example, 10:05 minus 09:55 gives Hours 1 and Minutes -10, and
    // TotalMilliseconds still yields 600,000. Days uses DAY_OF_YEAR, so 1 January minus 31
    // December gives 1 - 365 = -364.
    TimeSpan rv = new TimeSpan ();
    if ((c1 != null) && (c2 != null)) {
      rv.Days           = c1.get(Calendar.DAY_OF_YEAR) - c2.get (Calendar.DAY_OF_YEAR);
      rv.Hours          = c1.get(Calendar.HOUR_OF_DAY) - c2.get (Calendar.HOUR_OF_DAY);
      rv.Minutes        = c1.get(Calendar.MINUTE     ) - c2.get (Calendar.MINUTE     );
      rv.Seconds        = c1.get(Calendar.SECOND     ) - c2.get (Calendar.SECOND     );
      rv.Milliseconds   = c1.get(Calendar.MILLISECOND) - c2.get (Calendar.MILLISECOND);
    }
    return rv;
  }


  /** Sleep until the specified time
    * @param ts:  next fire timestamp
    */
  public static void SleepUntilTime (Calendar ts)
  {
    SleepUntilTime (ts, DefaultZoneAbbr);
  }

  public static void SleepUntilTime (Calendar ts, String zoneAbbr)
  {
    SleepUntilTime (ts.getTimeInMillis(), zoneAbbr);
  }

  public static void SleepUntilTime (long ts)
  {
    SleepUntilTime (ts, DefaultZoneAbbr);
  }

  /**
   * The loop polls every 10 ms, so wake-up lags ts by up to about 10 ms plus scheduling delay. A
   * ts already past returns at once. An interrupt ends the wait; it is logged and not rethrown.
   */
  public static void SleepUntilTime (long ts, String zoneAbbr)
  {
    try {
      while (GetCurrentTimeInZone(zoneAbbr) < ts) {
        Thread.sleep(10);
      }   // while
    } catch (Exception e) {
      if (e instanceof InterruptedException)  Thread.currentThread ().interrupt ();
      String eMsg = e.getMessage ();
      if (eMsg == null)  eMsg = "error message is null";
      LOG.Error ("ERROR in TimeOperations::SleepUntilTime() -- " + eMsg);
    }
  }


  /** Check whether the timestamp lies after the year 1990
    * @param dt:  timestamp to check
    */
  public static Boolean IsValid (long dt)
  {
    // The year is read in DefaultZoneAbbr. 1990 itself fails; the first passing instant is
    // 1991-01-01 00:00 in that zone.
    Calendar cal = GetTime(dt);
    return cal.get(Calendar.YEAR) > 1990? true : false;
  }

}
