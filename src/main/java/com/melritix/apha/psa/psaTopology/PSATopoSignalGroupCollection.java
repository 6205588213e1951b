/*
 * Holds signal groups keyed by ID and converts the whole set to and from bytes and JSON. The byte
 * form is a 2-byte little-endian count followed by each group's bytes in ascending ID order.
 * ParseByteArray reads the count, then parses groups one after another from the front of the same
 * shrinking list, stepping past each by the length of its re-serialized bytes.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class PSATopoSignalGroupCollection
{
    /**
     * Map from signal-group ID, as returned by GetKey, to the group; Add keeps at most one entry
     * per ID.
     */
    public HashMap<Integer, PSATopoSignalGroup> Items;
    
    public PSATopoSignalGroupCollection() { Items = new HashMap<Integer, PSATopoSignalGroup>(); }
    public PSATopoSignalGroupCollection(PSATopoSignalGroupCollection src)
    {
        Items = new HashMap<Integer, PSATopoSignalGroup>();
        CopyFrom(src);
    }

    /**
     * Each group is rebuilt through the copy constructor, so this collection holds new group
     * objects; a null src leaves it empty.
     */
    public void CopyFrom(PSATopoSignalGroupCollection src)
    {
        Clear();
        if (src != null)
            for (int key : src.Items.keySet())
                Items.put(key,new PSATopoSignalGroup(src.Items.get(key)));
    }
    public void Clear() { Clear(true); }
    public void Clear(Boolean complete) { Items.clear(); }
    
    public Byte[] ToByteArray()
    {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        // The count is cast to short, e.g. 3 groups write 03 00; more than 32767 groups do not fit
        // and read back as a negative count, for which the parse loop runs zero times.
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Short.BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array())));

        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);
        for (int sGNr : sList)
            rv.addAll(Arrays.asList(Items.get(sGNr).ToByteArray()));

        return rv.toArray(new Byte[rv.size()]);
    }
    
    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);
        sb.append("\"Items\":[" );
        for (int i = 0; i < sList.size(); i++)
        {
            if (i > 0)
                sb.append(",");
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");

        sb.append("}");

        return sb.toString();
    }


    /**
     * Rejects null and any ID already present, returning false and leaving the existing entry in
     * place; otherwise it stores src itself, not a copy.
     */
    public Boolean Add(PSATopoSignalGroup src)
    {
        Boolean rv = true;

        if( src == null )
            rv = false;
        else
        {
            int nKey = src.GetKey();

            if( Items.containsKey( nKey ) )
                rv = false;
            else
                Items.put( nKey, src );
        }

        return rv;
    }

    /**
     * An empty collection is valid; a single group with ID 0 or below makes the whole collection
     * invalid.
     */
    public Boolean IsValid()
    {
        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        Collections.sort(sList);

        for( int i = 0; i < sList.size(); i++ )
        {
            if( !Items.get( sList.get( i ) ).IsValid() )
                return false;
        }

        return true;
    }

    
    public static PSATopoSignalGroupCollection ParseByteArray(Byte[] src) { return ParseByteArray(src, null); }
    /**
     * A short buffer or any group that fails to parse makes the whole result null, even if earlier
     * groups succeeded; bytes left after the last counted group are ignored.
     */
    public static PSATopoSignalGroupCollection ParseByteArray(Byte[] src, Logger log)
    {
        PSATopoSignalGroupCollection rv = new PSATopoSignalGroupCollection();

        ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

        try
        {
            if (bList.size() < Short.BYTES)
                throw new Exception("not long enough to include the number of signal groups in the collection");
            int topoSignalGroupsLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Short.BYTES).toArray(new Byte[Short.BYTES]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            bList.subList(0, Short.BYTES).clear();

            for (int i = 0; i < topoSignalGroupsLength; i++)
            {

                PSATopoSignalGroup topoSignalGroup = PSATopoSignalGroup.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
                if (topoSignalGroup == null)
                    throw new Exception("failed to parse signal group data at index-" + i + " of " + topoSignalGroupsLength);
                // A repeated ID keeps the first group read; the later one is discarded, but its
                // bytes are still skipped below so the following groups stay aligned.
                if (!rv.Items.containsKey(topoSignalGroup.ID))
                {
                    rv.Items.put(topoSignalGroup.ID, topoSignalGroup);
                }

                Byte[] nBytesNeeded = topoSignalGroup.ToByteArray();
                if (bList.size() < nBytesNeeded.length)
                    throw new Exception("not long enough to include the data for signal group data[" + i + "]");
                // Trimming here is what moves the next pass on to the following group, since every
                // parse starts at the front of bList.
                bList.subList(0, nBytesNeeded.length).clear();
            }

        }
        catch( Exception e )
        {
            String s = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            if( log != null )
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            rv = null;
        }

        return rv;
    }
}
