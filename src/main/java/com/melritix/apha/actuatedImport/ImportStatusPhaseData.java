/*
 * Carries one vehicle or pedestrian phase's ID, signal color and call flag, and encodes them as
 * JSON or as exactly two bytes: the ID, then the color ordinal shifted left one bit with the call
 * flag in the low bit. ParseByteArray reads only those two bytes, ignores anything after them, and
 * returns null when fewer than two are present.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.status.APIConstants;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class ImportStatusPhaseData {
    public int ID = 0;
    public APIConstants.SignalState BulbColor = APIConstants.SignalState.Unknown;
    public boolean HasCall = false;

    public ImportStatusPhaseData() { }
    public ImportStatusPhaseData(int _id) { this.ID = _id; }
    public ImportStatusPhaseData(ImportStatusPhaseData src) { this.CopyFrom(src); }
    public ImportStatusPhaseData(int _id, APIConstants.SignalState _bulbColor) { this(_id); this.BulbColor = _bulbColor; }

    public void CopyFrom(ImportStatusPhaseData src) {
        this.Clear();
        if(src != null) { this.ID = src.ID; this.BulbColor = src.BulbColor; this.HasCall = src.HasCall; }
    }

    public void Clear() { this.Clear(true); }
    /**
     * complete false keeps the ID so the same phase can be reset for a new reading.
     */
    public void Clear(boolean complete) {
        if(complete) { this.ID = 0; }
        this.BulbColor = APIConstants.SignalState.Unknown;
        this.HasCall = false;
    }

    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"ID\":" + this.ID);
        sb.append(",\"BulbColor\":\"" + this.BulbColor.name() + "\"");
        // HasCall is emitted as the quoted string "true" or "false", not as a JSON boolean.
        sb.append(",\"HasCall\":\"" + ((this.HasCall) ? "true" : "false") + "\"");
        sb.append("}");
        return sb.toString();
    }

    public Byte[] ToByteArray(Versioning v) {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        // The ID is written as a single byte, so only IDs from 0 to 255 come back unchanged after
        // parsing.
        rv.add((byte)this.ID);
        int i = this.BulbColor.ordinal() << 1;
        rv.add((byte)(i + (this.HasCall ? 1 : 0)));
        return rv.toArray(new Byte[rv.size()]);
    }

    public static ImportStatusPhaseData ParseByteArray(Byte[] src, Versioning v) { return ParseByteArray(src, v, null); }
    public static ImportStatusPhaseData ParseByteArray(Byte[] src, Versioning v, Logger log) {
        ImportStatusPhaseData rv = new ImportStatusPhaseData();
        try
        {
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
            if(bList.size() < 1) { throw new Exception("not long enough to parse the phase number"); }
            // Masking with 0xFF reads the ID unsigned, so the byte value -1 becomes 255.
            rv.ID = (bList.get(0) & 0xFF);
            bList.remove(bList.get(0));

            if(bList.size() < 1) { throw new Exception("not long enough to parse the bulb color and call status encoding"); }
            byte eByte = bList.get(0);
            bList.remove(bList.get(0));
            // Example: a second byte of 5 gives HasCall true (5 % 2 = 1) and color ordinal 5 / 2 =
            // 2; ordinals at or past Count map to Unknown.
            rv.HasCall = ((eByte % 2) != 0);
            eByte = (byte)(eByte/2);
            rv.BulbColor = (eByte >= (byte) APIConstants.SignalState.Count.ordinal()) ?
                    APIConstants.SignalState.Unknown : APIConstants.SignalState.values()[eByte];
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
