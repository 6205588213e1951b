/*
 * Keeps intersection status objects keyed by SCNr and moves the whole set between JSON, a binary
 * form and Base64 text. The binary form is a 2-byte count followed by each intersection's bytes in
 * ascending SCNr order. Parsing walks the same sequence, re-serializing each parsed intersection
 * to learn how many bytes to drop before reading the next. ParseEncodedData decodes Base64 and
 * hands the bytes to ParseByteArray; a parse failure is logged when a logger is given and returns
 * null.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

public class ImportStatusIntersectionCollection {

  /**
   * Keyed by each intersection's SCNr; ParseByteArray rejects a second entry with the same number.
   */
  public HashMap<Integer, ImportStatusIntersection> Items = new HashMap<>();

  public ImportStatusIntersectionCollection() { }
  public ImportStatusIntersectionCollection(ImportStatusIntersectionCollection src) { CopyFrom(src); }

  /**
   * Each intersection is duplicated through its copy constructor rather than shared with src.
   */
  public void CopyFrom(ImportStatusIntersectionCollection src) {
    Clear();
    if (src != null) {
      for (int key : src.Items.keySet()) { Items.put(key, new ImportStatusIntersection(src.Items.get(key))); }
    }
  }

  public void Clear() { Clear(true); }

  /**
   * A partial clear keeps every key and each intersection's SCNr and ComType, resetting only their
   * status data.
   */
  public void Clear(boolean complete) {
    if (complete) {
      Items.clear();
    } else {
      for (ImportStatusIntersection intersection : Items.values()) {
        intersection.Clear(false);
      }
    }
  }

  /**
   * Sorting the keys makes output order independent of HashMap iteration order.
   */
  public String ToJSONString() {
    StringBuilder sb = new StringBuilder();
    ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
    Collections.sort(sList);
    sb.append("{");
    sb.append("\"Items\":[");
    for (int i = 0; i < sList.size(); i++) {
      if (i > 0) { sb.append(","); }
      sb.append(Items.get(sList.get(i)).ToJSONString());
    }
    sb.append("]");
    sb.append("}");
    return sb.toString();
  }

  public Byte[] ToByteArray(Versioning v) {
    ArrayList<Byte> rv = new ArrayList<>();
    // The count is stored as a 16-bit value.
    rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)Items.size()).array())));
    ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
    Collections.sort(sList);
    for (int scNr : sList) { rv.addAll(Arrays.asList(Items.get(scNr).ToByteArray(v))); }
    return rv.toArray(new Byte[rv.size()]);
  }

  public static ImportStatusIntersectionCollection ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
  public static ImportStatusIntersectionCollection ParseByteArray(Byte[] src, Versioning v, Logger log) {
    ImportStatusIntersectionCollection rv = new ImportStatusIntersectionCollection();

    try {
      ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));

      if (bList.size() < 2) { throw new Exception("not long enough to parse the intersection count"); }
      // The count is read as a signed short; a negative value makes the loop run zero times.
      int nIntersections = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
      bList.subList(0, 2).clear();

      for (int i = 0; i < nIntersections; i++) {
        // Each intersection parse receives all remaining bytes, since its length is not known
        // beforehand.
        ImportStatusIntersection cIntersection = ImportStatusIntersection.ParseByteArray(bList.toArray(new Byte[bList.size()]), v, log);
        if (cIntersection == null) { throw new Exception("unable to parse intersection at index: " + i); }
        if (rv.Items.containsKey(cIntersection.SCNr)) { throw new Exception("intersection " + cIntersection.SCNr + " already exists in the group"); }
        rv.Items.put(cIntersection.SCNr, cIntersection);

        // The consumed length comes from re-serializing the parsed intersection with the same
        // version, relying on it producing the bytes it was read from.
        Byte[] nBytesNeeded = cIntersection.ToByteArray(v);
        if (bList.size() < nBytesNeeded.length) { throw new Exception ("unable to remove consumed bytes from intersection at index: " + i); }
        bList.subList(0, nBytesNeeded.length).clear();
      }

    } catch (Exception e) {
      String s = e == null ? "null" : (e.getMessage() == null ? "null" : e.getMessage());
      if (log != null) { log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteArray() -- " + s); }
      rv = null;
    }

    return rv;
  }

  public static ImportStatusIntersectionCollection ParseEncodedData(String src, Versioning v) { return ParseEncodedData(src, v, null); }
  public static ImportStatusIntersectionCollection ParseEncodedData(String src, Versioning v, Logger log) {
    ImportStatusIntersectionCollection rv;
    try {
      // Any decoding or parsing exception yields null, and ParseByteArray also returns null on its
      // own failures.
      ArrayList<Byte> bData = new ArrayList<>(Arrays.asList(ArrayUtils.toObject(Base64.decodeBase64(src))));
      rv = ParseByteArray(bData.toArray(new Byte[bData.size()]), v, log);

    } catch (Exception e) {
      String s = e == null ? "null" : (e.getMessage() == null ? "null" : e.getMessage());
      if (log != null) { log.Print("ERROR in " + ImportStatusIntersectionCollection.class.getSimpleName() + "::ParseEncodedData() -- " + s); }
      rv = null;
    }
    return rv;
  }

}
