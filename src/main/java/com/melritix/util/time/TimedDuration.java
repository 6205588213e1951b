package com.melritix.util.time;

import java.util.ArrayList;

/**
 * This pairs a value of any type with a millisecond timestamp. CopyFrom shares the Duration
 * reference rather than copying the value.
 */
public class TimedDuration<T>
{
  public long                 TimeStamp = 0;
  public T                    Duration;


  /** Constructors
    */
  public TimedDuration ()
  {
  }

  public TimedDuration (TimedDuration<T> src)
  {
    CopyFrom (src);
  }

  public TimedDuration (T _duration, long _timestamp)
  {
    Duration = _duration;
    TimeStamp = _timestamp;
  }


  /**  Copy the given source duration/timestamp into "this" duration/timestamp
    * @param src: timed duration to copy
    */
  public void CopyFrom (TimedDuration<T> src)
  {
    // Clear throws when the value's class has no usable no-arg constructor. The exception is
    // dropped, and the fields are then reset here.
    try {
      this.Clear ();
    } catch (Exception e) {
      Duration      = null;
      TimeStamp     = 0;
    }
    if (src != null) {
      Duration      = src.Duration;
      TimeStamp     = src.TimeStamp;
    }
  }


  /** Clear all of the durations
    */
  public void Clear () throws Exception
  {
    Clear (true);
  }

  public void Clear (Boolean complete) throws Exception
  {
    // The class comes from the current value, so a null Duration stays null. Boxed numbers keep
    // their value because they have no no-arg constructor. Any other type is replaced by a fresh
    // no-arg instance.
    Class<T> kType = this.GetKeyType ();
    if (kType == null)  Duration = null;
    else if ((kType != Double.class) && (kType != Float.class) && (kType != Long.class) && (kType != Integer.class) && (kType != Short.class) && (kType != Byte.class)) {
      Duration    = kType.newInstance ();
    }
    TimeStamp     = 0;
  }


  /**  Get the template key data type (class) (null if class not found)
    * @return template key data type (class) (null if class not found)
    */
  @SuppressWarnings("unchecked")
  public Class<T> GetKeyType ()
  {
    // A subclass instance reports its own runtime class, and a null value gives null.
    ArrayList<T> tList = new ArrayList<T> ();
    tList.add (Duration);
    Class<T> rv = null;
    if (tList.isEmpty ()) {
      rv = null;
    } else {
      T tKey = tList.get (0);
      rv = tKey == null ? null : (Class<T>)tKey.getClass ();
    }
    return rv;
  }


  /** String representation
   */
   public String ToJSONString ()
   {
     String s = "\"Duration\":" + Duration;
     String s1 = ",\"TimeStamp\":" + TimeStamp;
     return ("{" + s + s1 + "}");
   }

}
