/*
 * Holds one intersection's status snapshot and converts it to JSON and to a versioned binary form.
 * The snapshot covers the identifier, communication type, request and receipt timestamps, cycle
 * second, plan, preemption state, transit detectors and a phase collection. ToByteArray and
 * ParseByteArray share one field order, whose optional parts depend on the Versioning argument.
 * The parser learns how many phase bytes it consumed by re-serializing the parsed phases.
 * TranslatePhases renumbers phases in place from a translation table, and the static helpers
 * convert preemption and transit-detector values to and from packed integer codes.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.fixedTimeImport.FTPhaseStatusData;
import com.melritix.apha.psa.phasingLog.PSACreatePhasingLogRequest;
import com.melritix.apha.status.APIConstants;
import com.melritix.apha.status.SCPhaseTranslations;
import com.melritix.util.data.BitwiseOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class ImportStatusIntersection {

  /**
   * Count sits at ordinal 6 and is the upper bound for directly indexed codes; AltPreempt (7) and
   * Unknown (8) lie past it, so parsing maps byte 7 to AltPreempt and any other byte of 6 or more
   * to Unknown.
   */
  public enum PreemptTypes { NoPreemption, GeneralPreemption, EmergencyPreemption, RailroadPreemption, TransitPreemption, PatternTransitionPreemption, Count, AltPreempt, Unknown };

  public int SCNr = 0;
  public APIConstants.CommunicationTypes ComType = APIConstants.CommunicationTypes.Unknown;

  public long TSRequest = 0;
  public long TSReceipt = 0;

  public int CycleSecond = 0;
  public int PlanNr = 0;
  /**
   * Meaningful only when Preemption is AltPreempt; only then is it written to JSON and, in the
   * versions that allow it, to the binary form.
   */
  public int AltPreempt = 0;
  public PreemptTypes Preemption = PreemptTypes.Unknown;

  /**
   * Each entry is written as a single byte in the binary form, so only its low eight bits travel.
   */
  public ArrayList<Integer> TransitDetectors = new ArrayList<>();

  public ImportStatusPhaseCollection Phases = new ImportStatusPhaseCollection();

  public ImportStatusIntersection() { }
  public ImportStatusIntersection(int _scNr, APIConstants.CommunicationTypes _comType) { SCNr = _scNr; ComType = _comType; }
  public ImportStatusIntersection(ImportStatusIntersection src) { CopyFrom(src); }
  public ImportStatusIntersection(int _scNr) { this(_scNr, APIConstants.CommunicationTypes.Unknown); }

  /**
   * Clears first so the detector list and phases are replaced rather than appended to; a null
   * source leaves a completely cleared object.
   */
  public void CopyFrom(ImportStatusIntersection src) {
    Clear();
    if (src != null) {
      SCNr = src.SCNr;
      ComType = src.ComType;
      TSRequest = src.TSRequest;
      TSReceipt = src.TSReceipt;
      CycleSecond = src.CycleSecond;
      PlanNr = src.PlanNr;
      AltPreempt = src.AltPreempt;
      Preemption = src.Preemption;
      TransitDetectors.addAll(src.TransitDetectors);
      Phases.CopyFrom(src.Phases);
    }
  }

  public void Clear() { Clear(true); }
  /**
   * With complete false, SCNr and ComType survive and only the status data is reset; the same flag
   * is passed on to the phase collection.
   */
  public void Clear(boolean complete) {
    if (complete) { SCNr = 0; ComType = APIConstants.CommunicationTypes.Unknown; }
    TSRequest = 0;
    TSReceipt = 0;
    CycleSecond = 0;
    PlanNr = 0;
    AltPreempt = 0;
    Preemption = PreemptTypes.Unknown;
    TransitDetectors.clear();
    Phases.Clear(complete);
  }

  /**
   * Detector numbers are emitted as quoted strings, and AltPreemption appears only when Preemption
   * is AltPreempt.
   */
  public String ToJSONString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"SCNr\":" + SCNr);
    sb.append(",\"ComType\":\"" + ComType.name() + "\"");
    sb.append(",\"TSRequest\":\"" + TimeOperations.GetTimeString(TSRequest) + "\"");
    sb.append(",\"TSReceipt\":\"" + TimeOperations.GetTimeString(TSReceipt) + "\"");
    sb.append(",\"CycleSecond\":" + CycleSecond);
    sb.append(",\"PlanNr\":" + PlanNr);
    sb.append(",\"Preemption\":\"" + Preemption.name() + "\"");
    if (Preemption == PreemptTypes.AltPreempt) { sb.append(",\"AltPreemption\":" + AltPreempt); }
    sb.append(",\"TransitDetectors\":[");
    for (int i = 0; i < TransitDetectors.size(); i++) {
      if (i > 0) { sb.append(","); }
      sb.append("\"" + String.valueOf(TransitDetectors.get(i)) + "\"");
    }
    sb.append("]");
    sb.append(",\"Phases\":" + Phases.ToJSONString());
    sb.append("}");
    return sb.toString();
  }

  /**
   * Layout is a 2-byte SCNr, a 1-byte ComType ordinal only before 1.0.2, 8-byte TSRequest, 8-byte
   * TSReceipt, 2-byte CycleSecond, 1-byte PlanNr, the preemption block, the optional
   * transit-detector block, then the phase bytes. Multi-byte fields use
   * ImportStatusObject.DefaultByteOrder. SCNr and CycleSecond are cut to 16 bits and PlanNr to 8
   * bits.
   */
  public Byte[] ToByteArray(Versioning v) {
    ArrayList<Byte> rv = new ArrayList<>();
    rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)SCNr).array())));
    if (v.OlderThan("1.0.2")) { rv.add((byte)ComType.ordinal()); }
    rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ImportStatusObject.DefaultByteOrder).putLong(TSRequest).array())));
    rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ImportStatusObject.DefaultByteOrder).putLong(TSReceipt).array())));
    rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)CycleSecond).array())));
    rv.add((byte)PlanNr);
    // preemption
    if (v.OlderThan("1.0.2") || v.NewerThan("1.0.3")) {
      // The full ordinal is written, followed by a 4-byte AltPreempt value only for AltPreempt;
      // ParseByteArray applies the same version test to know whether those four bytes follow.
      rv.add((byte)(byte)Preemption.ordinal());
      if (Preemption == PreemptTypes.AltPreempt) { rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ImportStatusObject.DefaultByteOrder).putInt(AltPreempt).array()))); }
    } else {
      // From 1.0.2 through 1.0.3 there is no field for the alternate value, so AltPreempt goes out
      // as GeneralPreemption and the reader cannot tell them apart.
      rv.add((byte)(Preemption == PreemptTypes.AltPreempt ? PreemptTypes.GeneralPreemption.ordinal() : (byte)Preemption.ordinal()));
    }
    // transit detectors
    if (v.NewerThan("1.0.4") && ComType == APIConstants.CommunicationTypes.Trends) {
      // The detector count is stored in one byte ahead of one byte per detector.
      rv.add((byte)TransitDetectors.size());
      for (int det : TransitDetectors) { rv.add((byte)det); }
    }
    // phases
    rv.addAll(Arrays.asList(Phases.ToByteArray(v)));

    return rv.toArray(new Byte[rv.size()]);
  }

  /**
   * The first pass copies each phase that has a translation entry under its new number, setting
   * VehPhase.ID to that number and PedPhase.ID to that number plus 100. For example, phase 2
   * translated to 6 gets IDs 6 and 106. The source is moved out of Phases into sourcePhases. When
   * several sources map to the same number, only the first one visited is taken and the rest stay
   * in Phases under their own numbers. The second pass then inserts the translated phases.
   */
  public void TranslatePhases(SCPhaseTranslations translations) {
    // A null table leaves the phases unchanged.
    if (translations == null) { return; }
    ImportStatusPhaseCollection translatedPhases = new ImportStatusPhaseCollection();
    ImportStatusPhaseCollection sourcePhases = new ImportStatusPhaseCollection();
    HashMap<Integer, Integer> sourceNrs = new HashMap<>();
    // Keys are copied to a list because the loop removes entries from Phases.Items while
    // iterating.
    ArrayList<Integer> pList = new ArrayList<>(Phases.Items.keySet());
    for (int pNr : pList) {
      if (translations.Translations.containsKey(pNr)) {
        ImportStatusPhase tPhase = new ImportStatusPhase(Phases.Items.get(pNr));
        tPhase.PhaseNr = translations.Translations.get(pNr);
        tPhase.VehPhase.ID = tPhase.PhaseNr;
        tPhase.PedPhase.ID = tPhase.PhaseNr + 100;
        if (!translatedPhases.Items.containsKey(tPhase.PhaseNr)) {
          translatedPhases.Items.put(tPhase.PhaseNr, tPhase);
          sourceNrs.put(tPhase.PhaseNr, pNr);
          sourcePhases.Items.put(pNr, Phases.Items.remove(pNr));
        }
      }
    }

    for (ImportStatusPhase tPhase : translatedPhases.Items.values()) {
      // A translated phase never replaces an untranslated phase that already holds that number;
      // in that case the source phase stays under its original number.
      if (!Phases.Items.containsKey(tPhase.PhaseNr)) {
        Phases.Items.put(tPhase.PhaseNr, new ImportStatusPhase(tPhase));
      } else {
        // sourceNrs maps each translated number back to the phase it came from, so the moved
        // source can be restored under its old number.
        int sNr = sourceNrs.get(tPhase.PhaseNr);
        Phases.Items.put(sNr, sourcePhases.Items.get(sNr));
      }
    }
  }

  public static ImportStatusIntersection ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
  /**
   * Reads fields in the order ToByteArray writes them, consuming bytes from the front of a working
   * list and checking the remaining length before each field. Any shortfall or exception is logged
   * when log is non-null and yields null rather than a partly filled object.
   */
  public static ImportStatusIntersection ParseByteArray(Byte[] src, Versioning v, Logger log) {
    ImportStatusIntersection rv = new ImportStatusIntersection();

    try {
      ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));

      if (bList.size() < 2) { throw new Exception("not long enough to parse the intersection ID"); }
      rv.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
      bList.subList(0, 2).clear();

      if (v.OlderThan("1.0.2")) {
        if (bList.size() < 1) { throw new Exception("not long enough to parse the communication type"); }
        rv.ComType = bList.get(0) >= (byte)APIConstants.CommunicationTypes.Count.ordinal() ? APIConstants.CommunicationTypes.Unknown : APIConstants.CommunicationTypes.values()[bList.get(0)];
        // remove(Object) drops the first element equal to the head, which is the head itself.
        bList.remove(bList.get(0));
      } else {
        // From 1.0.2 on the type is not transmitted, and the parsed object always gets
        // RingBarrier.
        rv.ComType = APIConstants.CommunicationTypes.RingBarrier;
      }

      if (bList.size() < 8) { throw new Exception("not long enough to parse the request timestamp"); }
      rv.TSRequest = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ImportStatusObject.DefaultByteOrder).asLongBuffer().get();
      bList.subList(0, 8).clear();

      if (bList.size() < 8) { throw new Exception("not long enough to parse the receipt timestamp"); }
      rv.TSReceipt = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ImportStatusObject.DefaultByteOrder).asLongBuffer().get();
      bList.subList(0, 8).clear();

      if (bList.size() < 2) { throw new Exception("not long enough to parse the cycle second"); }
      rv.CycleSecond = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
      bList.subList(0, 2).clear();

      if (bList.size() < 1) { throw new Exception("not long enough to parse the plan number"); }
      // Masked so plan numbers 128 to 255 are not read as negative.
      rv.PlanNr = bList.get(0) & 0xFF;
      bList.remove(bList.get(0));

      // preemption
      if (v.OlderThan("1.0.2") || v.NewerThan("1.0.3")) {
        if (bList.size() < 1) { throw new Exception("not long enough to parse the preemption code"); }
        // Bytes 0 to 5 index the enum directly, byte 7 is AltPreempt, and any other value of 6 or
        // more becomes Unknown.
        rv.Preemption = bList.get(0) >= (byte)PreemptTypes.Count.ordinal() ? (bList.get(0) == (byte)PreemptTypes.AltPreempt.ordinal() ? PreemptTypes.AltPreempt : PreemptTypes.Unknown) : PreemptTypes.values()[bList.get(0)];
        bList.remove(bList.get(0));
        
        if (rv.Preemption == PreemptTypes.AltPreempt) {
          if (bList.size() < 4) { throw new Exception("not long enough to parse the alternate preemption"); }
          rv.AltPreempt = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(ImportStatusObject.DefaultByteOrder).asIntBuffer().get();
          bList.subList(0, 4).clear();
        }       
      } else {
        if (bList.size() < 1) { throw new Exception("not long enough to parse the preemption code"); }
        rv.Preemption = bList.get(0) >= (byte)PreemptTypes.Count.ordinal() ? (bList.get(0) == (byte)PreemptTypes.AltPreempt.ordinal() ? PreemptTypes.AltPreempt : PreemptTypes.Unknown) : PreemptTypes.values()[bList.get(0)];
        bList.remove(bList.get(0));

        // Mirrors the writer, which sends AltPreempt as GeneralPreemption in this version range.
        if (rv.Preemption == PreemptTypes.AltPreempt) { rv.Preemption = PreemptTypes.GeneralPreemption; }
      }

      // transit detectors
      if (v.NewerThan("1.0.4") && rv.ComType == APIConstants.CommunicationTypes.Trends) {
        if (bList.size() < 1) { throw new Exception("not long enough to parse the length of the transit detector array"); }
        int len = bList.get(0) & 0xFF;
        bList.remove(bList.get(0));

        if (bList.size() < len) { throw new Exception("not long enough to parse the transit detectors"); }
        // Each detector byte is widened to int with sign extension, so a byte above 127 is stored
        // as a negative number.
        for (int i = 0; i < len; i++) { rv.TransitDetectors.add((int)bList.get(i)); }
        bList.subList(0, len).clear();
      }

      // The phase parser receives every remaining byte and does not report how many it used.
      ImportStatusPhaseCollection allPhases = ImportStatusPhaseCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), v, log);
      if (allPhases == null) { throw new Exception("unable to parse phase collection"); }
      rv.Phases.CopyFrom(allPhases);
      // The consumed length is taken from re-serializing the parsed phases, which matches only
      // while the phase ToByteArray reproduces exactly the bytes it was parsed from.
      Byte[] nBytesNeeded = allPhases.ToByteArray(v);
      if (bList.size() < nBytesNeeded.length) { throw new Exception("unable to remove consumed bytes from the phase collection"); }
      bList.subList(0, nBytesNeeded.length).clear();

    } catch (Exception e) {
      String s = e == null ? "null" : (e.getMessage() == null ? "null" : e.getMessage());
      if (log != null) { log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteArray() -- " + s); }
      rv = null;
    }

    return rv;
  }

  /**
   * Returns altPreempt unchanged for AltPreempt. Otherwise it builds a 32-entry bit list: eight
   * leading false entries, then one entry per type from GeneralPreemption to
   * PatternTransitionPreemption that is true only for pType, then false padding.
   */
  public static int PreemptionToByteCode(PreemptTypes pType, int altPreempt) {

    // return early if this is an alternate preemption
    if (pType == PreemptTypes.AltPreempt) { return altPreempt; }

    // populate the bit list
    ArrayList<Boolean> src = new ArrayList<>();
    for (int i = 0; i < 8; i++) { src.add(false); }
    for (int i = 0; i < PreemptTypes.Count.ordinal(); i++) {
      // NoPreemption has no entry of its own, so for it all five type entries stay false.
      if (i == PreemptTypes.NoPreemption.ordinal()) { continue; }
      src.add(i == pType.ordinal());
    }
    for (int i = src.size(); i < 32; i++) { src.add(false); }

    // convert the bits to an integer
    int rv = ByteBuffer.wrap(ArrayUtils.toPrimitive(src.subList(0, 4).toArray(new Byte[4]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();

    return rv;
  }

  /**
   * Unpacks byteCode as eight little-endian bytes into bits and returns the type for the first set
   * bit at index 8 or later, using code = index − 7. Index 8 gives 1 (GeneralPreemption), index 12
   * gives 5 (PatternTransitionPreemption), and index 13 or beyond gives Unknown. With no such bit,
   * NoPreemption is returned.
   */
  public static PreemptTypes ByteCodeToPreemption(long byteCode) {
    Boolean[] bits = BitwiseOperations.DecodeBytes(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(byteCode).array()));
    for (int i = 8, j = bits.length; i < j; i++) {
      int code = i - 7;
      if (bits[i] == true) {
        return code >= PreemptTypes.Count.ordinal() ? PreemptTypes.Unknown : PreemptTypes.values()[code];
      }
    }

    return PreemptTypes.NoPreemption;
  }

  /**
   * PreemptActive, Offline, Flash, OffsetSeeking and Other all collapse into GeneralPreemption; an
   * unmatched alert gives Unknown.
   */
  public static PreemptTypes FTAlertToPreemption(FTPhaseStatusData.AlertTypes alert) {
    switch (alert) {
      case Normal:
        return PreemptTypes.NoPreemption;
      case PreemptActive:
      case Offline:
      case Flash:
      case OffsetSeeking:
      case Other:
        return PreemptTypes.GeneralPreemption;
      case PatternTransition:
        return PreemptTypes.PatternTransitionPreemption;
      default:
        return PreemptTypes.Unknown;
    }
  }

  /**
   * Keeps the low byte of at most the first eight detector numbers, pads with zeros to eight bytes
   * and packs them into a long in ImportStatusObject.DefaultByteOrder. For example, [3, 5] becomes
   * bytes 3, 5, 0, 0, 0, 0, 0, 0.
   */
  public static long EncodeTransitDetectors(int[] src) {
    ArrayList<Byte> rv = new ArrayList<>();
    for (int i = 0; i < 8 && i < src.length; i++) { rv.add((byte)src[i]); }
    // When src has eight or more entries this loop adds nothing.
    for (int i = src.length; i < 8; i++) { rv.add((byte)0); }
    return ByteBuffer.wrap(ArrayUtils.toPrimitive(rv.subList(0, 8).toArray(new Byte[8]))).order(ImportStatusObject.DefaultByteOrder).asLongBuffer().get();
  }

  /**
   * Always returns eight values, zero padding included, unpacked in
   * PSACreatePhasingLogRequest.DefaultByteOrder; each byte is sign-extended, so 200 comes back as
   * −56.
   */
  public static Integer[] DecodeTransitDetectors(long src) {
    ArrayList<Integer> rv = new ArrayList<>();
    ArrayList<Byte> bList =  new ArrayList<>(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(PSACreatePhasingLogRequest.DefaultByteOrder).putLong(src).array())));
    for (Byte cByte : bList) { rv.add((int)cByte); }
    return rv.toArray(new Integer[rv.size()]);
  }

}
