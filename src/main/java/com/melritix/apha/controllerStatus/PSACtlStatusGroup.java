package com.melritix.apha.controllerStatus;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * A numbered group of intersection statuses. It converts to and from JSON, XML and a binary form.
 * The binary layout is a 4-byte Number followed by the intersection collection's bytes, so a group
 * with 3 intersections takes 4 + 2 + 3×6 = 24 bytes.
 */
public class PSACtlStatusGroup {
    // ###########################################
    // ############# public members ##############
    // ###########################################
    public int Number;
    /**
     * The parsers key each intersection by its own SCNr, so a key and its value's SCNr agree for
     * parsed data.
     */
    public PSACtlStatusIntersectionCollection Intersections;

    // ###########################################
    // ######### constructor and cleanup #########
    // ###########################################
    public PSACtlStatusGroup() {
        this.Number = 0;
        this.Intersections = new PSACtlStatusIntersectionCollection();
    }

    /**
     * Constructor that takes a number value
     * 
     * @param _number The number to set
     */
    public PSACtlStatusGroup(final int _number) {
        this.Number = _number;
        this.Intersections = new PSACtlStatusIntersectionCollection();
    }

    /**
     * Copy constructor
     * 
     * @param src The source object to make a copy of
     */
    public PSACtlStatusGroup(final PSACtlStatusGroup src) {
        this.Number = 0;
        // Intersections must exist before CopyFrom runs, because CopyFrom starts with Clear, which
        // empties this collection.
        this.Intersections = new PSACtlStatusIntersectionCollection();
        this.CopyFrom(src);
    }

    /**
     * Copies the data from the source object to this object
     * 
     * @param src The source object to make the copy from
     */
    public void CopyFrom(final PSACtlStatusGroup src) {
        // Clearing first means a null source leaves this group reset to Number 0 with no
        // intersections, not holding its old data.
        this.Clear();

        if (src != null) {
            this.Number = src.Number;
            // This is a deep copy, since the collection's CopyFrom builds new intersection
            // objects. Later changes to src do not reach this group.
            this.Intersections.CopyFrom(src.Intersections);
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
        // With complete false the group keeps its Number and only loses its intersections.
        if (complete)
            this.Number = 0;

        this.Intersections.Clear();
    }

    /**
     * Converts the object into a JSON formatted string
     * 
     * @return A string representing the object in JSON format
     */
    public String ToJSONString() {
        StringBuilder sb;
        final String s1;

        sb = new StringBuilder();

        // Number is an int, so it needs no quoting or escaping in the JSON.
        s1 = "\"Number\":" + this.Number;
        sb.append(s1);

        // start the collection of intersections
        sb.append(",\"Intersections\":");

        // append the intersections to the string builder
        sb.append(this.Intersections.ToJSONString());

        // wrap the string in brackets
        return "{" + sb.toString() + "}";
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @return The xml formatted string
     */
    public String ToXMLString() {
        return this.ToXMLString(true, "");
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @param includeHeader Flag indicating whether to include the begin/end xml
     *                      header tags
     * @return The xml formatted string
     */
    public String ToXMLString(final Boolean includeHeader) {
        return this.ToXMLString(includeHeader, "");
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @param prefix Prefix string to prepend to the xml formatted string
     * @return The xml formatted string
     */
    public String ToXMLString(final String prefix) {
        return this.ToXMLString(true, prefix);
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @param includeHeader Flag indicating whether to include the begin/end xml
     *                      header tags
     * @param prefix Prefix string to prepend to the xml formatted string
     * @return The xml formatted string
     */
    public String ToXMLString(final Boolean includeHeader, final String prefix) {
        String p2;
        StringBuilder sb;
        ArrayList<Integer> sList;

        // Child elements are indented one step deeper than this element's own tags.
        p2 = prefix + StringOperations.SkinnyIndentation;
        sb = new StringBuilder();

        // build the header
        if (includeHeader)
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");

        // add various bits of data
        sb.append("\n" + p2 + "<Number>" + this.Number + "</Number>");

        // get the list of intersections
        sList = new ArrayList<Integer>(this.Intersections.Items.keySet());
        // Sorting by SC number keeps the output order stable for the same content, which HashMap
        // iteration does not.
        Collections.sort(sList);

        // add the xml for each intersection
        for (int key : sList)
            sb.append("\n" + this.Intersections.Items.get(key).ToXMLString(true, p2));

        // close the header
        if (includeHeader)
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");

        return sb.toString();
    }

    /**
     * Converts the object into a byte array
     * 
     * @return A Byte array representing this structure
     */
    public Byte[] ToByteArray() {
        final ArrayList<Byte> rv;

        rv = new ArrayList<Byte>();

        // The 4-byte Number uses ImportStatusObject.DefaultByteOrder. ParseByteArray reads it back
        // in the same order, so the two must change together.
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ImportStatusObject.DefaultByteOrder).putInt(this.Number).array())));
        rv.addAll(Arrays.asList(this.Intersections.ToByteArray()));

        // return the array formed by the list
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * Update the contents of this object using the contents from the passed in
     * object
     * 
     * @param src The object containing data to update this instance with
     */
    public Boolean Update(final PSACtlStatusGroup src) {
        return this.Update(src, null);
    }

    /**
     * Update the contents of this object using the contents from the passed in
     * object
     * 
     * @param src The object containing data to update this instance with
     * @param log The log file
     */
    public Boolean Update(final PSACtlStatusGroup src, final Logger log) {
        try {
            // A null source is logged and reported as false, and this group is left unchanged.
            if (src == null)
                throw new Exception("source is null");

            // This is a merge, not a replace. Intersections missing from src are kept, new ones
            // are added as copies, and existing ones take src's status fields. Number is never
            // changed here.
            for (int scNr : src.Intersections.Items.keySet()) {
                // add new items as they are found
                if (!this.Intersections.Items.containsKey(scNr))
                    this.Intersections.Items.put(scNr, new PSACtlStatusIntersection(src.Intersections.Items.get(scNr)));
                else
                    this.Intersections.Items.get(scNr).Update(src.Intersections.Items.get(scNr), log);
            }

        } catch (Exception e) {
            if (log != null)
                log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + e.getMessage());

            return false;
        }

        return true;
    }

    /**
     * parses out a PSACtlStatusGroup object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param _cOffset the current offset within the byte array to start parsing
     * @return the read PSACtlStatusGroup object and the new offset to start parsing from
     */
    public static Pair<Integer, PSACtlStatusGroup> ParseByteArray(final Byte[] src, final Versioning v, final int _cOffset) {
        return PSACtlStatusGroup.ParseByteArray(src, v, _cOffset, null);
    }

    /**
     * parses out a PSACtlStatusGroup object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param cOffset the current offset within the byte array to start parsing
     * @param log     the log file
     * @return the read PSACtlStatusGroup object and the new offset to start parsing from
     */
    public static Pair<Integer, PSACtlStatusGroup> ParseByteArray(final Byte[] src, final Versioning v, final int cOffset, final Logger log) {
        Pair<Integer, PSACtlStatusIntersectionCollection> iData;
        Pair<Integer, PSACtlStatusGroup> rv;

        rv = new Pair<Integer, PSACtlStatusGroup>();

        // first object value is the current offset to start parsing from
        rv.Obj1 = cOffset;

        // second object value is the read object from the buffer
        rv.Obj2 = new PSACtlStatusGroup();

        try {
            // try to read out the number of the group
            if (src.length < rv.Obj1 + 4)
                throw new Exception("not long enough to parse the number");

            // The length check above guarantees 4 real bytes here. Arrays.copyOfRange would
            // otherwise pad with nulls, which ArrayUtils.toPrimitive cannot unbox.
            rv.Obj2.Number = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4)))
                    .order(ImportStatusObject.DefaultByteOrder).asIntBuffer().get();
            rv.Obj1 += 4; // sizeof(int)

            // try to read out the intersection data
            iData = PSACtlStatusIntersectionCollection.ParseByteArray(src, v, rv.Obj1, log);
            if (iData.Obj2 == null)
                throw new Exception("unable to parse intersection data");

            rv.Obj2.Intersections.CopyFrom(iData.Obj2);
            // On success Obj1 points just past the last byte of this group, where the next group
            // starts.
            rv.Obj1 = iData.Obj1;
        } catch (Exception e) {
            if (log != null)
                log.Print("ERROR in PSACtlStatusGroup::ParseByteArray() -- " + e.getMessage());

            // Any failure gives null rather than a partly filled group, including an exception
            // from a nested parser.
            rv = null;
        }

        return rv;
    }

    /**
     * Parses out an object from an XML node
     * 
     * @param n The node to parse out the values from
     * @return The object parsed out from the XML
     */
    public static PSACtlStatusGroup ParseXML(final Element n) {
        return PSACtlStatusGroup.ParseXML(n, null);
    }

    /**
     * Parses out an object from an xml node
     * 
     * @param n    the xml node to retrieve data from
     * @param log  the log file
     * @return the requested object if successful, null otherwise
     */
    public static PSACtlStatusGroup ParseXML(final Element n, final Logger log) {
        PSACtlStatusGroup rv;
        Pair<Boolean, Integer> iVal;
        Element numberNode, intersectionNode;
        Element[] numberNodeList, intersectionNodeList;

        if (n == null)
            return null;

        rv = new PSACtlStatusGroup();
        iVal = new Pair<Boolean, Integer>();

        // find the Number node
        numberNodeList = StringOperations.SelectNodes(n, "Number");
        // Only the first Number child is used. A missing or non-integer value leaves Number at 0.
        numberNode = (numberNodeList != null && numberNodeList.length != 0) ? numberNodeList[0] : null;

        // parse out the group number
        if (numberNode != null) {
            iVal = Validation.ValidateIntegerString(numberNode.getTextContent().trim());
            if (iVal.Obj1.booleanValue())
                rv.Number = iVal.Obj2.intValue();
        }

        intersectionNodeList = StringOperations.SelectNodes(n, "PSACtlStatusIntersection");

        if (intersectionNodeList != null) {
            // parse each intersection node into an intersection object
            for (int i = 0; i < intersectionNodeList.length; i++) {
                intersectionNode = intersectionNodeList[i];

                // parse the intersection node
                final PSACtlStatusIntersection nIntersection = PSACtlStatusIntersection.ParseXML(intersectionNode, log);

                // add the parsed status intersection to the list
                if (nIntersection != null) {
                    // When two intersections share an SCNr, the first in document order is kept
                    // and later ones are dropped silently. The binary parser rejects the whole
                    // input instead.
                    if (!rv.Intersections.Items.containsKey(nIntersection.SCNr))
                        rv.Intersections.Items.put(nIntersection.SCNr, nIntersection);
                }
            }
        }

        // A non-null node always gives a group here. Missing or invalid children just leave their
        // defaults.
        return rv;
    }
}
