/*
 * Holds one signal state change of a phase (when it happened, and the states before and after)
 * with matching readers and writers for each format. ToByteArray writes a 9-byte record: an 8-byte
 * time, then one byte packing both states. ParseByteArray reads that record back from an offset
 * and returns the offset just past it, so callers can read records one after another. ParseXML
 * reads the at, from and to attributes that GetXMLAttributeString writes, and GetKey gives the
 * time string that a collection uses as this event's map key.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.prediction.psa.PSAPredictionChange;
import com.melritix.apha.status.APIConstants;
import com.melritix.apha.status.APIConstants.SignalState;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PhaseSwitchEvent
{
   public long SwitchTime = 0; //time in milliseconds of when the switch occurred
   public APIConstants.SignalState StateBefore = APIConstants.SignalState.Unknown; //signal state of the phase before the switch
   public APIConstants.SignalState StateAfter = APIConstants.SignalState.Unknown; //signal state the phase switched to
   
   public PhaseSwitchEvent()
   {
   }
   
   public PhaseSwitchEvent(long _switchTime)
   {
      SwitchTime = _switchTime;
      //StateBefore and StateAfter default to Unknown and need to be filled in before putting into the collection
   }
   
   public PhaseSwitchEvent(long _switchTime, SignalState _stateAfter)
   {
      SwitchTime = _switchTime;
      StateAfter = _stateAfter;
   }
   
   public PhaseSwitchEvent(long _switchTime, SignalState _stateBefore, SignalState _stateAfter)
   {
      SwitchTime = _switchTime;
      StateAfter = _stateAfter;
      StateBefore = _stateBefore;
   }
   
   /**
    * Copy constructor; a null source yields a default event, since CopyFrom clears first.
    */
   public PhaseSwitchEvent(PhaseSwitchEvent src)
   {
      CopyFrom(src);
   }
   
   public void CopyFrom(PhaseSwitchEvent src)
   {
      // Clearing first means a null src leaves SwitchTime at 0 and both states Unknown, rather
      // than keeping old values.
      Clear();
      if (src != null)
      {
         SwitchTime = src.SwitchTime;
         StateBefore = src.StateBefore;
         StateAfter = src.StateAfter;
      }
   }
   
   public void Clear() { Clear(true); }
   /**
    * Either overload resets all three fields; the complete flag does not change what is reset.
    */
   public void Clear(Boolean complete)
   {
      SwitchTime = 0;
      StateBefore = APIConstants.SignalState.Unknown;
      StateAfter = APIConstants.SignalState.Unknown;
   }
   
   public Byte[] ToByteArray()
   {
      ArrayList<Byte> rv = new ArrayList<Byte>();
      // The time goes through TimeOperations.GetUTCMillis before being written as 8 bytes in
      // ImportStatusObject.DefaultByteOrder; ParseByteArray subtracts the UTC offset when reading
      // it back.
      rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Long.BYTES).order(ImportStatusObject.DefaultByteOrder).putLong(TimeOperations.GetUTCMillis(SwitchTime)).array())));
      //state before in the high nibble, state after in the low nibble
      Byte encodedStates = (byte)((StateBefore.ordinal() << 4) + StateAfter.ordinal());
      rv.add(encodedStates);
      return rv.toArray(new Byte[rv.size()]);
   }
   
   public String ToJSONString()
   {
      String timePart = "\"SwitchTime\":\"" + TimeOperations.GetTimeString(SwitchTime) + "\"";
      String beforePart = ",\"StateBefore\":\"" + StateBefore.name() + "\"";
      String afterPart = ",\"StateAfter\":\"" + StateAfter.name() + "\"";
      return "{" + timePart + beforePart + afterPart + "}";
   }
   
   public String GetXMLAttributeString()
   {
      String timePart = "at=\"" + TimeOperations.GetTimeString(SwitchTime) + "\"";
      String beforePart = " from=\"" + StateBefore.name() + "\"";
      String afterPart = " to=\"" + StateAfter.name() + "\"";
      return timePart + beforePart + afterPart;
   }
   
   public String ToXMLString()
   {
      // The element name defaults to the class's simple name, giving <PhaseSwitchEvent at="..."
      // from="..." to="..." />.
      return ToXMLString(PhaseSwitchEvent.class.getSimpleName());
   }
   
   public String ToXMLString(String tag)
   {
      StringBuilder sb = new StringBuilder();
      String attStr = GetXMLAttributeString();
      if (attStr.length() > 0)
         attStr = " " + attStr;
      sb.append("<" + tag + attStr + " />");
      return sb.toString();
   }
   
   public String GetKey()
   {
      // Two events with the same time string share a key, so a collection keyed on it keeps only
      // one of them.
      return TimeOperations.GetTimeString(SwitchTime);
   }
   
   public Boolean IsValid()
   {
      // Only the time is checked; Unknown states still count as valid.
      if (!TimeOperations.IsValid(SwitchTime))
         return false;
      return true;
   }
   
   public static PhaseSwitchEvent ParseXML(Element src)
   {
      PhaseSwitchEvent rv = null;
      if (src == null)
         return rv;
      
      rv = new PhaseSwitchEvent();
      Pair<Boolean, ?> dt = new Pair<Boolean, Object>();
      String atAtt = src.getAttribute("at");
      if (atAtt != null)
      {
         // If the timestamp fails validation, SwitchTime stays at 0.
         dt = Validation.ValidateDateTimeStamp(atAtt.trim());
         if (dt.Obj1)
            rv.SwitchTime = (long)dt.Obj2;
      }
      atAtt = src.getAttribute("from");
      // States are read with PSAPredictionChange.ParseSignalState from the name() text that
      // GetXMLAttributeString writes.
      if (atAtt != null)
         rv.StateBefore = PSAPredictionChange.ParseSignalState(atAtt.trim());
      atAtt = src.getAttribute("to");
      if (atAtt != null)
         rv.StateAfter = PSAPredictionChange.ParseSignalState(atAtt.trim());
      
      return rv;
   }
   
   public static Pair<Integer, PhaseSwitchEvent> ParseByteArray(Byte[] src, Versioning version, int cOffset)
   {
      return ParseByteArray(src, version, cOffset, null);
   }
   /**
    * Reads one 9-byte record starting at cOffset; on success Obj1 is the offset just past it, so
    * cOffset 10 gives 19. Any failure, including a short array or a null src, is caught, logged
    * when log is given, and turns the result into null instead of a pair. The version argument is
    * not read.
    */
   public static Pair<Integer, PhaseSwitchEvent> ParseByteArray(Byte[] src, Versioning version, int cOffset, Logger log)
   {
      Pair<Integer, PhaseSwitchEvent> rv = new Pair<Integer, PhaseSwitchEvent>();
      rv.Obj1 = cOffset;
      rv.Obj2 = new PhaseSwitchEvent();
      try
      {
         int i = rv.Obj1;
         if (src.length - i < Long.BYTES) //8
            throw new Exception("not long enough for the switch time");
         // Bytes i to i+7 are read in the default byte order, then the UTC offset in milliseconds
         // is subtracted, matching the GetUTCMillis call in ToByteArray.
         rv.Obj2.SwitchTime = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, i, i + (Long.BYTES)))).order(ImportStatusObject.DefaultByteOrder).asLongBuffer().get() - (long)TimeOperations.GetUtcOffset().TotalMilliseconds();

         i += Long.BYTES; //8
         if (src.length - i < Byte.BYTES) //1
            throw new Exception("not long enough for the state encoding");
         //state before in the high nibble, state after in the low nibble
         int state0 = src[i] >> 4;
         // The shift works on a signed byte, so a byte with the high bit set gives a negative high
         // nibble; the byte 0x23 gives state0 2 and state1 3.
         int state1 = src[i] & 0x0F;
         // Nibbles that are negative, or at or above the Count ordinal, map to Unknown instead of
         // indexing past the enum.
         rv.Obj2.StateBefore = ((state0 < 0) || (state0 >= SignalState.Count.ordinal())) ? SignalState.Unknown : SignalState.values()[state0];
         rv.Obj2.StateAfter = ((state1 < 0) || (state1 >= SignalState.Count.ordinal())) ? SignalState.Unknown : SignalState.values()[state1];
         
         i++;
         // Obj1 is updated only here, after the whole record has been read.
         rv.Obj1 = i;
      }
      catch (Exception e)
      {
         String s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
         if (log != null)
            log.Print("ERROR in PhaseSwitchEvent::ParseByteArray() -- " + s);
         rv = null;
      }
      return rv;
   }
}
