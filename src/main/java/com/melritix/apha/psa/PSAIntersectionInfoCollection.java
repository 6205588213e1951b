/*
 * Keeps intersection records in a map keyed by SCNr and converts the set to bytes and JSON.
 * ToByteArray writes a 2-byte little-endian count followed by each record's bytes in ascending key
 * order. ParseByteArray reads the count and then decodes records one after another, learning each
 * record's length by re-encoding it. CopyFrom copies each record through the record copy
 * constructor.
 */
package com.melritix.apha.psa;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class PSAIntersectionInfoCollection {
    //#region Instance Variables
    public HashMap<Integer, PSAIntersectionInfo> Items = new HashMap<Integer, PSAIntersectionInfo>();
    //#endregion

    //#region Constructors
    public PSAIntersectionInfoCollection(){}
    public PSAIntersectionInfoCollection(PSAIntersectionInfoCollection src) { CopyFrom(src); }
    //#endregion

    //#region Methods
    public void CopyFrom(PSAIntersectionInfoCollection src) {
        Clear();

        if(src != null) {
            for(int key : src.Items.keySet()) {
                // The copy constructor gives each key its own record, so later edits to the source
                // do not reach this collection.
                Items.put(key, new PSAIntersectionInfo(src.Items.get(key)));
            }
        }
    }

    public void Clear() {
        Clear(true);
    }

    /**
     * The complete flag is not used; the map is always emptied.
     */
    public void Clear(boolean complete) {
        Items.clear();
    }

    public Byte[] ToByteArray() {
        ArrayList<Byte> rv = new ArrayList<Byte>();

        // The count is cast to short, so the header matches the record count only up to 32767
        // records.
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(((short)Items.size())).array())));

        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        // Sorting the keys gives the same bytes for the same content whatever the map's iteration
        // order.
        Collections.sort(sList);

        for(int scNr : sList) {
            rv.addAll(Arrays.asList(Items.get(scNr).ToByteArray()));
        }

        return rv.toArray(new Byte[rv.size()]);
    }

    //#region Static Methods
    static public PSAIntersectionInfoCollection ParseByteArray(Byte[] src) {
        return ParseByteArray(src, null);
    }

    static public PSAIntersectionInfoCollection ParseByteArray(Byte[] src, Logger log) {
        PSAIntersectionInfoCollection rv = new PSAIntersectionInfoCollection();
        ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

        try {
            if (bList.size() < 2) throw new Exception("not long enough to include the number of intersections in the group");
            // The count is read as a signed short, so a header above 32767 turns negative and the
            // loop below runs zero times.
            int intersectionsLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, 2).clear();

            for(int i = 0; i < intersectionsLength; ++i) {
                PSAIntersectionInfo intersection = PSAIntersectionInfo.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
                if(intersection == null) throw new Exception("failed to parse intersecton data at index-" + i + " of " + intersectionsLength);
                // With a duplicate SCNr the first record is kept, but the later one's bytes are
                // still consumed below.
                if(!rv.Items.containsKey(intersection.SCNr)) rv.Items.put(intersection.SCNr, intersection);
                // A record's byte length is found by re-encoding it, which assumes encoding
                // reproduces exactly the bytes that were parsed.
                Byte[] nBytesNeeded = intersection.ToByteArray();
                if (bList.size() < nBytesNeeded.length) throw new Exception("not long enough to include the data for intersection[" + i + "]");
                bList.subList(0, nBytesNeeded.length).clear();
            }

        } catch (Exception ex) {
            String s = (ex == null || ex.getMessage() == null ? "null" : ex.getMessage());

            if (log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);

            // One bad record discards the whole collection rather than returning the records read
            // so far.
            rv = null;
        }

        return rv;
    }
    //#endregion

    public String ToJSONString() {
        // "{"Items":{"scnr":{},...}}"
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        // Keys are sorted ascending and written as quoted strings, for example
        // {"Items":{"3":{...},"7":{...}}}.
        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);
        sb.append("\"Items\":" + "{");
        for(int i = 0; i < sList.size(); ++i) {
            if(i > 0) sb.append(",");
            sb.append("\"" + sList.get(i) + "\":");
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("}");
        sb.append("}");

        return sb.toString();
    }

    //#endregion
}
