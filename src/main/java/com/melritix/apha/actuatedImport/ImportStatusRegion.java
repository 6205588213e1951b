/*
 * Represents a named region holding a collection of intersection statuses, with JSON output, a
 * byte encoding, merging from another region and phase translation. The byte form is a 2-byte name
 * length in ImportStatusObject.DefaultByteOrder, the UTF-8 name bytes, then the intersection
 * collection bytes. ParseByteArray reads these in that order and returns null on failure; callers
 * move past a parsed region by the length of its re-serialized bytes.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.status.SCPhaseTranslationsRegion;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class ImportStatusRegion {
    public String Name = "";
    public ImportStatusIntersectionCollection Intersections = new ImportStatusIntersectionCollection();

    public ImportStatusRegion() { }
    public ImportStatusRegion(ImportStatusRegion src) { this.CopyFrom(src); }
    public ImportStatusRegion(String _name) { this.Name = _name; }

    public void CopyFrom(ImportStatusRegion src) {
        this.Clear();
        if(src != null) {
            this.Name = src.Name;
            this.Intersections.CopyFrom(src.Intersections);
        }
    }

    public void Clear() { this.Clear(true); }
    /**
     * Name is reset whatever complete is; only the intersections follow the flag.
     */
    public void Clear(Boolean complete) {
        this.Name = "";
        this.Intersections.Clear(complete);
    }

    public String ToJSONString() {
        // The name is JSON-escaped so that quotes or backslashes in it keep the output valid.
        String s = "\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\"";
        s = s + "," + "\"Intersections\":" + Intersections.ToJSONString();
        String rv = "{" + s + "}";
        return rv;
    }

    public Byte[] ToByteArray(Versioning v) {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        try
        {
            // The length prefix counts UTF-8 bytes, not characters: a four-letter ASCII name gives
            // a prefix of 4 followed by 4 bytes.
            Byte[] rName = ArrayUtils.toObject(this.Name.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(java.nio.ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)rName.length).array())));
            rv.addAll(Arrays.asList(rName));
            rv.addAll(Arrays.asList(this.Intersections.ToByteArray(v)));
        }
        catch (Exception e)
        {
            // If encoding fails, the result collapses to a single zero byte and anything already
            // appended is discarded.
            rv.clear();
            rv.add((byte)0);
        }
        return rv.toArray(new Byte[rv.size()]);
    }

    public Boolean Update(ImportStatusRegion src) { return Update(src, null); }
    /**
     * Merges by intersection number: intersections only in src are added as copies, ones in both
     * are overwritten from src, and ones only in this region stay; Name is left unchanged. Returns
     * false, logging if possible, when src is null or a step throws.
     */
    public Boolean Update(ImportStatusRegion src, Logger log) {
        try
        {
            if(src == null) { throw new Exception("source is null"); }
            for(int scNr : new ArrayList<Integer>(src.Intersections.Items.keySet())) {
                if(!this.Intersections.Items.containsKey(scNr)) {
                    this.Intersections.Items.put(scNr, new ImportStatusIntersection(src.Intersections.Items.get(scNr))); }
                else { this.Intersections.Items.get(scNr).CopyFrom(src.Intersections.Items.get(scNr)); }
            }
        }
        catch (Exception e)
        {
            String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
            if(log != null) { log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + s); }
            return false;
        }
        return true;
    }

    /**
     * Only intersections whose SCNr has an entry in the translations get their translation; the
     * rest are left alone, as is everything when translations is null.
     */
    public void TranslatePhases(SCPhaseTranslationsRegion translations) {
        if(translations != null) {
            for(ImportStatusIntersection cIntersection : this.Intersections.Items.values()) {
                if(translations.Intersections.Items.containsKey(cIntersection.SCNr)) {
                    cIntersection.TranslatePhases(translations.Intersections.Items.get(cIntersection.SCNr)); }
            }
        }
    }

    public static ImportStatusRegion ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
    public static ImportStatusRegion ParseByteArray(Byte[] src, Versioning v, Logger log) {
        ImportStatusRegion rv = new ImportStatusRegion();
        try
		{
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
            if(bList.size() < 2) { throw new Exception("not long enough to include the region's name length"); }
            // The length is read as a signed 16-bit value in the same byte order that ToByteArray
            // writes.
            short nameLen = java.nio.ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
            bList.subList(0, 2).clear();

            if(bList.size() < nameLen) { throw new Exception("not long enough to include the region's name - len=" + nameLen); }
            rv.Name = new String(ArrayUtils.toPrimitive(bList.subList(0, nameLen).toArray(new Byte[nameLen])), "UTF-8");
            bList.subList(0, nameLen).clear();

            ImportStatusIntersectionCollection iData = ImportStatusIntersectionCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), v, log);
            if(iData == null) { throw new Exception("unable to parse intersection data"); }
            rv.Intersections.CopyFrom(iData);

            // The intersection parser does not report how much it read, so its re-serialized
            // length is checked against the remaining bytes, and a shorter remainder fails the
            // parse.
            Byte[] nBytesNeeded = iData.ToByteArray(v);
            if(bList.size() < nBytesNeeded.length) { throw new Exception("unable to remove consumed bytes from the intersection data"); }
            bList.subList(0, nBytesNeeded.length).clear();
		}
		catch (Exception e)
		{
			String s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			if(log != null) { log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteArray() -- " + s); }
			rv = null;
		}
		return rv;
    }
}
