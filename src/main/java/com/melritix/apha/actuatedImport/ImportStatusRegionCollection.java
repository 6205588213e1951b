/*
 * Keeps regions keyed by name and converts the whole set to JSON, to bytes, and back from bytes or
 * a Base64 string. The byte form is a 2-byte region count in ImportStatusObject.DefaultByteOrder
 * followed by each region's bytes in name order. Parsing walks the regions one by one, advancing
 * by each parsed region's re-serialized length, and returns null if any region fails or a name
 * repeats. ParseEncodedData is the entry point for Base64 text: it decodes, then delegates.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

public class ImportStatusRegionCollection {
    public HashMap<String, ImportStatusRegion> Items = new HashMap<>();

    public ImportStatusRegionCollection() { }
    public ImportStatusRegionCollection(ImportStatusRegionCollection src) { this.CopyFrom(src); }
    public void CopyFrom(ImportStatusRegionCollection src) {
        this.Clear();
        // Each region is copied into a new ImportStatusRegion, so the two collections share no
        // region objects.
        if(src != null) { for(String cKey : src.Items.keySet()) { this.Items.put(cKey, new ImportStatusRegion(src.Items.get(cKey))); } }
    }

    public void Clear() { this.Clear(true); }
    /**
     * The complete flag has no effect here; every call empties the map.
     */
    @SuppressWarnings("UnusedReturnValue")
    public void Clear(Boolean complete) {
        this.Items.clear();
    }

    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
            sb.append("\"Items\":[");
            ArrayList<String> sList = new ArrayList<>(this.Items.keySet());
            // Keys are sorted so that the JSON, like the byte output, lists regions in the same
            // order on every call whatever the HashMap iteration order is.
            Collections.sort(sList);
            for(int i = 0; i < sList.size(); i++) {
                if(i > 0) { sb.append(","); }
                sb.append(this.Items.get(sList.get(i)).ToJSONString());
            }
            sb.append("]");
        sb.append("}");
        return sb.toString();
    }

    public Byte[] ToByteArray(Versioning v) {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        rv.addAll(Arrays.asList(ArrayUtils.toObject(java.nio.ByteBuffer.allocate(2).order(
                ImportStatusObject.DefaultByteOrder).putShort((short)this.Items.size()).array())));

        ArrayList<String> sList = new ArrayList<>(this.Items.keySet());
        Collections.sort(sList);
        for(String regName : sList) { rv.addAll(Arrays.asList(this.Items.get(regName).ToByteArray(v))); }

        return rv.toArray(new Byte[rv.size()]);
    }

    public static ImportStatusRegionCollection ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
    public static ImportStatusRegionCollection ParseByteArray(Byte[] src, Versioning v, Logger log) {
        ImportStatusRegionCollection rv = new ImportStatusRegionCollection();
        try
        {
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
            if(bList.size() < 2) { throw new Exception("not long enough to parse the region count"); }

            // Example: a count of 0 skips the loop and returns an empty collection, not null.
            int nRegions = java.nio.ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
            bList.subList(0, 2).clear();

            for (int i = 0; i < nRegions; i++) {
                ImportStatusRegion cRegion = ImportStatusRegion.ParseByteArray(bList.toArray(new Byte[bList.size()]), v, log);
                if (cRegion == null) { throw new Exception("unable to parse region at index: " + i); }
                if (rv.Items.containsKey(cRegion.Name)) { throw new Exception("region " + cRegion.Name + " already exists in the group"); }
                rv.Items.put(cRegion.Name, cRegion);

                // Re-serializing the parsed region gives the number of input bytes it used; those
                // are removed so the next iteration starts at the following region.
                Byte[] nBytesNeeded = cRegion.ToByteArray(v);
                if (bList.size() < nBytesNeeded.length) { throw new Exception("unable to remove consumed bytes from region at inded: " + i); }
                bList.subList(0, nBytesNeeded.length).clear();
            }
        }
        catch (Exception e)
        {
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null) { log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteArray() -- " + s); }
            rv = null;
        }
        return rv;
    }

    public static ImportStatusRegionCollection ParseEncodedData(String src, Versioning v) { return ParseEncodedData(src, v, null); }
    public static ImportStatusRegionCollection ParseEncodedData(String src, Versioning v, Logger log) {
        ImportStatusRegionCollection rv = null;
        // Base64 decoding happens first; a failure there, or a null from ParseByteArray, leaves
        // the result null.
        try { Byte[] bData = ArrayUtils.toObject(Base64.decodeBase64(src)); rv = ImportStatusRegionCollection.ParseByteArray(bData, v, log); }
        catch (Exception e)
        {
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            // rv is still null here, so the class name comes from the class itself
            if(log != null) { log.Print("ERROR in " + ImportStatusRegionCollection.class.getSimpleName() + "::ParseEncodedData() -- " + s); }
            rv = null;
        }
        return rv;
    }
}
