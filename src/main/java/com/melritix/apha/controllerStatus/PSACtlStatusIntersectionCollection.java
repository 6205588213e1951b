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
 * Intersections keyed by SCNr. The binary layout is a 2-byte count, then 6 bytes per intersection
 * in ascending SCNr order. For example, 2 intersections take 2 + 12 = 14 bytes.
 */
public class PSACtlStatusIntersectionCollection {
    // ###########################################
    // ############# public objects ##############
    // ###########################################
    public HashMap<Integer, PSACtlStatusIntersection> Items;

    // ###########################################
    // ######### constructor and cleanup #########
    // ###########################################
    public PSACtlStatusIntersectionCollection() {
        this.Items = new HashMap<Integer, PSACtlStatusIntersection>();
    }

    /**
     * Copy constructor
     * 
     * @param src The source object to make a copy of
     */
    public PSACtlStatusIntersectionCollection(final PSACtlStatusIntersectionCollection src) {
        this.Items = new HashMap<Integer, PSACtlStatusIntersection>();
        this.CopyFrom(src);
    }

    /**
     * Copies the data from the source object to this object
     * 
     * @param src The source object to make the copy from
     */
    public void CopyFrom(final PSACtlStatusIntersectionCollection src) {
        this.Clear();

        if (src != null) {
            // Each value goes through the copy constructor, so this collection shares no
            // intersection objects with src.
            for (int key : src.Items.keySet())
                this.Items.put(key, new PSACtlStatusIntersection(src.Items.get(key)));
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
        // Clear(false) keeps every key and object but resets each one's Confidence and
        // IsFreeRunning.
        if (complete)
            // close all of the items
            this.Items.clear();
        else
            // clear the intersection data
            for (final PSACtlStatusIntersection cInt : this.Items.values())
                cInt.Clear(complete);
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

        // get the list of intersections
        sList = new ArrayList<Integer>(this.Items.keySet());
        // Sorted keys give the same JSON for the same content, whatever the HashMap order.
        Collections.sort(sList);

        // add the intersection items
        sb.append("{");

        // start the collection of items
        sb.append("\"Items\":{");

        // build out each intersection
        for (int i = 0; i < sList.size(); i++) {
            // add the separator for all items but the first one
            if (i > 0)
                sb.append(",");

            // start this intersection
            sb.append("\"" + sList.get(i) + "\":");

            // add the intersection data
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

        // append the intersection data
        for (int key : sList)
            rv.addAll(Arrays.asList(this.Items.get(key).ToByteArray()));

        // return the array formed by the list
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * parses out a PSACtlStatusIntersectionCollection object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param _cOffset the current offset within the byte array to start parsing
     * @return the read PSACtlStatusIntersectionCollection object if successful, null otherwise
     */
    public static Pair<Integer, PSACtlStatusIntersectionCollection> ParseByteArray(final Byte[] src, final Versioning v, final int _cOffset) {
        return PSACtlStatusIntersectionCollection.ParseByteArray(src, v, _cOffset, null);
    }

    /**
     * parses out a PSACtlStatusIntersectionCollection object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param cOffset the current offset within the byte array to start parsing
     * @param log     the log file
     * @return the PSACtlStatusIntersectionCollection object if successful, null otherwise
     */
    public static Pair<Integer, PSACtlStatusIntersectionCollection> ParseByteArray(final Byte[] src, final Versioning v, final int cOffset, final Logger log) {
        int nIntersections;
        Pair<Integer, PSACtlStatusIntersectionCollection> rv;
        Pair<Integer, PSACtlStatusIntersection> cIntersection;

        rv = new Pair<Integer, PSACtlStatusIntersectionCollection>();

        // first object value is the current offset to start parsing from
        rv.Obj1 = cOffset;

        // second object value is the read object from the buffer
        rv.Obj2 = new PSACtlStatusIntersectionCollection();

        try {
            // parse out the number of intersection items
            if (src.length < rv.Obj1 + 2)
                throw new Exception("not long enough to parse the intersection count");

            // The count is read in the same byte order ToByteArray used. Each counted item then
            // needs 6 more bytes or the parse fails.
            nIntersections = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ImportStatusObject.DefaultByteOrder)
                    .asShortBuffer().get();
            rv.Obj1 += 2; // sizeof(short)

            // parse out each of the intersection items
            for (int i = 0; i < nIntersections; ++i) {
                // parse out the current intersection
                cIntersection = PSACtlStatusIntersection.ParseByteArray(src, v, rv.Obj1, log);
                if (cIntersection.Obj2 == null)
                    throw new Exception("unable to parse intersection at index: " + i);

                // ensure that the item hasn't already been added
                if (rv.Obj2.Items.containsKey(cIntersection.Obj2.SCNr))
                    throw new Exception("intersection sc" + cIntersection.Obj2.SCNr + " already exists in the group");

                // increment the offset
                rv.Obj1 = cIntersection.Obj1;

                // add the item to the collection
                rv.Obj2.Items.put(cIntersection.Obj2.SCNr, cIntersection.Obj2);
            }
        } catch (Exception e) {
            if (log != null)
                log.Print("ERROR in PSACtlStatusIntersectionCollection::ParseByteArray() -- " + e.getMessage());

            // Intersections already read are discarded, and the caller gets null with no offset.
            rv = null;
        }

        return rv;
    }
}
