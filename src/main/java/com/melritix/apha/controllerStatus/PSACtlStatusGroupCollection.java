package com.melritix.apha.controllerStatus;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Groups keyed by group Number. The binary layout is a 2-byte group count, then each group's bytes
 * in ascending Number order.
 */
public class PSACtlStatusGroupCollection {
    // ###########################################
    // ############# public objects ##############
    // ###########################################
    public HashMap<Integer, PSACtlStatusGroup> Items;

    // ###########################################
    // ######### constructor and cleanup #########
    // ###########################################
    public PSACtlStatusGroupCollection() {
        this.Items = new HashMap<Integer, PSACtlStatusGroup>();
    }

    /**
     * Copy constructor
     * 
     * @param src The source object to make a copy of
     */
    public PSACtlStatusGroupCollection(final PSACtlStatusGroupCollection src) {
        this.Items = new HashMap<Integer, PSACtlStatusGroup>();
        this.CopyFrom(src);
    }

    /**
     * Copies the data from the source object to this object
     * 
     * @param src The source object to make the copy from
     */
    public void CopyFrom(final PSACtlStatusGroupCollection src) {
        this.Clear();

        if (src != null) {
            // Each group goes through its copy constructor, so this collection shares no group or
            // intersection objects with src.
            for (int key : src.Items.keySet())
                this.Items.put(key, new PSACtlStatusGroup(src.Items.get(key)));
        }
    }

    /**
     * Clears all data stored in the object
     */
    public void Clear() {
        this.Clear(true);
    }

    /**
     * Clears data stored in the object
     * 
     * @param complete Flag indicating whether to clear all data, or just
     *             wipe out the collections of objects
     */
    public void Clear(final Boolean complete) {
        // Clear(false) keeps every group and its Number but empties each group's intersections.
        if (complete)
            // close all of the items
            this.Items.clear();
        else
            // clear the group data
            for (final PSACtlStatusGroup cGroup : this.Items.values())
                cGroup.Clear(complete);
    }

    /**
     * Converts the object into a JSON formatted string
     * 
     * @return A string representing the object in JSON format
     */
    public String ToJSONString() {
        StringBuilder sb;
        ArrayList<Integer> sList;

        sb = new StringBuilder();

        // get the list of groups
        sList = new ArrayList<Integer>(this.Items.keySet());
        // Sorted keys give the same JSON for the same content, whatever the HashMap order.
        Collections.sort(sList);

        // add the group items
        sb.append("{");

        // start the collection of items
        sb.append("\"Items\":{");

        // build out each group
        for (int i = 0; i < sList.size(); i++) {
            // add the separator for all items but the first one
            if (i > 0)
                sb.append(",");

            // start this group
            sb.append("\"" + sList.get(i) + "\":");

            // add the group data
            sb.append(this.Items.get(sList.get(i)).ToJSONString());
        }

        sb.append("}");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Converts the object into a byte array
     * 
     * @return A Byte array representing this structure
     */
    public Byte[] ToByteArray() {
        final ArrayList<Byte> rv;
        ArrayList<Integer> sList;

        rv = new ArrayList<Byte>();

        // first add the size of the map
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) this.Items.size()).array())));

        // get the sorted list of map indexes and sort them
        sList = new ArrayList<Integer>(this.Items.keySet());
        Collections.sort(sList);

        // append the group data
        for (int key : sList)
            rv.addAll(Arrays.asList(this.Items.get(key).ToByteArray()));

        // return the array formed by the list
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * parses out a PSACtlStatusGroupCollection object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param index   the current offset within the byte array to start parsing
     * @return the read PSACtlStatusGroupCollection object if successful, null otherwise
     */
    public static Pair<Integer, PSACtlStatusGroupCollection> ParseByteArray(final Byte[] src, final Versioning v, final int index) {
        return PSACtlStatusGroupCollection.ParseByteArray(src, v, index, null);
    }

    /**
     * parses out a PSACtlStatusGroupCollection object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param index   the current offset within the byte array to start parsing
     * @param log     the log file
     * @return the read PSACtlStatusGroupCollection object if successful, null otherwise
     */
    public static Pair<Integer, PSACtlStatusGroupCollection> ParseByteArray(final Byte[] src, final Versioning v, final int index, final Logger log) {
        int nGroups;
        Pair<Integer, PSACtlStatusGroupCollection> rv;
        Pair<Integer, PSACtlStatusGroup> cGroup;

        rv = new Pair<Integer, PSACtlStatusGroupCollection>();

        // first object value is the current offset to start parsing from
        rv.Obj1 = index;

        // second object value is the read object from the buffer
        rv.Obj2 = new PSACtlStatusGroupCollection();

        try {
            // parse out the number of group items
            if (src.length < rv.Obj1 + 2)
                throw new Exception("not long enough to parse the group count");

            // The 2-byte count is read in the same byte order that ToByteArray used. A count of 0
            // gives an empty collection and uses only these 2 bytes.
            nGroups = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer()
                    .get();
            rv.Obj1 += 2; // sizeof(short)

            // parse out each of the group items
            for (int i = 0; i < nGroups; ++i) {
                // parse out the current group
                cGroup = PSACtlStatusGroup.ParseByteArray(src, v, rv.Obj1, log);
                if (cGroup.Obj2 == null)
                    throw new Exception("unable to parse group at index: " + i);

                // ensure that the item hasn't already been added
                if (rv.Obj2.Items.containsKey(cGroup.Obj2.Number))
                    throw new Exception("group number " + cGroup.Obj2.Number + " already exists in the region");

                // increment the offset
                rv.Obj1 = cGroup.Obj1;

                // Keying by the parsed Number keeps each key equal to its group's Number.
                rv.Obj2.Items.put(cGroup.Obj2.Number, cGroup.Obj2);
            }
        } catch (Exception e) {
            if (log != null)
                log.Print("ERROR in PSACtlStatusGroupCollection::ParseByteArray() -- ::Update() -- " + e.getMessage());

            // Groups already read are discarded, so callers get null and never a partial
            // collection or a stale offset.
            rv = null;
        }

        return rv;
    }
}
