package com.melritix.util.time;

/**
 * This is a pair of millisecond timestamps. Nothing keeps BeginTime at or before EndTime.
 */
public class TimeRange
{
  public long BeginTime = 0, EndTime = 0;


  /** Constructors
    */
  public TimeRange ()
  {
  }

  public TimeRange (long _bTime, long _eTime)
  {
    BeginTime = _bTime;
    EndTime = _eTime;
  }

  public TimeRange (TimeRange src)
  {
    CopyFrom (src);
  }


  /**  Copy the given source time range into "this" time range
    * @param src: time range to copy
    */
  public void CopyFrom (TimeRange src)
  {
    this.Clear ();
    if (src != null) {
      BeginTime = src.BeginTime;
      EndTime   = src.EndTime;
    }
  }


  /** Clear all of the timestamps
    */
  public void Clear ()
  {
    Clear (true);
  }

  public void Clear (Boolean complete)
  {
    BeginTime = 0;
    EndTime   = 0;
  }


  /** String representation
    */
  public String ToJSONString ()
  {
    String s = "\"BeginTime\":" + BeginTime;
    String s1 = ",\"EndTime\":" + EndTime;
    return ("{" + s + s1 + "}");
  }


  /** Get the difference in timestamps (in millis)
    * @return timespan of the difference of the timestamps (in millis)
    */
  public TimeSpan Difference()
  {
    TimeSpan rv = new TimeSpan ();
    // An end before the begin gives a negative span, signed as TimeSpan.SetDuration describes.
    long timeDiff = EndTime - BeginTime;
    rv.SetDuration (timeDiff);
    return rv;
  }

}
