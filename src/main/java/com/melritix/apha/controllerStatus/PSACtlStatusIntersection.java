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

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * Status of one intersection, identified by SCNr. The binary form is always 6 bytes: a 4-byte
 * SCNr, 1 byte of Confidence, then 1 free-running flag byte.
 */
public class PSACtlStatusIntersection {
    // ###########################################
    // ############# public members ##############
    // ###########################################
    public int SCNr;
    public int Confidence;
    public Boolean IsFreeRunning;

    // ###########################################
    // ######### constructor and cleanup #########
    // ###########################################
    public PSACtlStatusIntersection() {
        this.SCNr = 0;
        this.Confidence = 0;
        this.IsFreeRunning = false;
    }

    /**
     * Constructor that takes an sc number value
     * 
     * @param _scNr The sc number to set
     */
    public PSACtlStatusIntersection(final int _scNr) {
        this.SCNr = _scNr;
        this.Confidence = 0;
        this.IsFreeRunning = false;
    }

    /**
     * Copy constructor
     * 
     * @param src The source object to make a copy of
     */
    public PSACtlStatusIntersection(final PSACtlStatusIntersection src) {
        // There are no field initialisers. CopyFrom clears first, so a null src gives SCNr 0,
        // Confidence 0 and IsFreeRunning false.
        this.CopyFrom(src);
    }

    /**
     * Copies the data from the source object to this object
     * 
     * @param src The source object to make the copy from
     */
    public void CopyFrom(final PSACtlStatusIntersection src) {
        this.Clear();

        if (src != null) {
            this.SCNr = src.SCNr;
            this.Confidence = src.Confidence;
            this.IsFreeRunning = src.IsFreeRunning;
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
     * @param complete flag indicating whether to clear all data, or just wipe
     *             out the collections of objects
     */
    public void Clear(final Boolean complete) {
        // With complete false the SCNr is kept, so the object still names its intersection while
        // its status is reset.
        if (complete)
            this.SCNr = 0;

        this.Confidence = 0;
        this.IsFreeRunning = false;
    }

    /**
     * Converts the object into a JSON formatted string
     * 
     * @return a string representing the object in JSON format
     */
    public String ToJSONString() {
        StringBuilder sb;

        sb = new StringBuilder();

        sb.append("{");

        sb.append("\"SCNr\":" + this.SCNr);
        sb.append(",\"Confidence\":" + this.Confidence);
        sb.append(",\"IsFreeRunning\":" + ((this.IsFreeRunning) ? "true" : "false"));

        sb.append("}");

        return sb.toString();
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @return the xml formatted string
     */
    public String ToXMLString() {
        return this.ToXMLString(true, "");
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @param includeHeader flag indicating whether to include the begin/end xml
     *                      header tags
     * @return the xml formatted string
     */
    public String ToXMLString(final Boolean includeHeader) {
        return this.ToXMLString(includeHeader, "");
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @param prefix prefix string to prepend to the xml formatted string
     * @return the xml formatted string
     */
    public String ToXMLString(final String prefix) {
        return this.ToXMLString(true, prefix);
    }

    /**
     * Converts the object into an xml formatted string
     * 
     * @param includeHeader flag indicating whether to include the begin/end xml
     *                      header tags
     * @param prefix prefix string to prepend to the xml formatted string
     * @return the xml formatted string
     */
    public String ToXMLString(final Boolean includeHeader, final String prefix) {
        String p2;
        StringBuilder sb;

        p2 = prefix + StringOperations.SkinnyIndentation;
        sb = new StringBuilder();

        // build the header
        if (includeHeader)
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");

        // add various bits of data
        sb.append("\n" + p2 + "<SCNr>" + this.SCNr + "</SCNr>");
        sb.append("\n" + p2 + "<Confidence>" + this.Confidence + "</Confidence>");
        sb.append("\n" + p2 + "<IsFreeRunning>" + ((this.IsFreeRunning) ? "true" : "false") + "</IsFreeRunning>");

        // close the header
        if (includeHeader)
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");

        return sb.toString();
    }

    /**
     * Update the contents of this object using the contents from the passed in
     * object
     * 
     * @param src the object containing data to update this instance with
     */
    public Boolean Update(final PSACtlStatusIntersection src) {
        return this.Update(src, null);
    }

    /**
     * Update the contents of this object using the contents from the passed in
     * object
     * 
     * @param src the object containing data to update this instance with
     * @param log the log file
     */
    public Boolean Update(final PSACtlStatusIntersection src, final Logger log) {
        try {
            if (src == null)
                throw new Exception("source is null");

            // SCNr stays as it is; only the two status fields are taken from src.
            this.Confidence = src.Confidence;
            this.IsFreeRunning = src.IsFreeRunning;

        } catch (Exception e) {
            if (log != null)
                log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + e.getMessage());

            return false;
        }

        return true;
    }

    /**
     * Converts the object into a byte array
     * 
     * @return a Byte array representing this structure
     */
    public Byte[] ToByteArray() {
        final ArrayList<Byte> rv;

        rv = new ArrayList<Byte>();

        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ImportStatusObject.DefaultByteOrder).putInt(this.SCNr).array())));
        // Only the low 8 bits are written, and the reader treats the byte as unsigned. Confidence
        // therefore round-trips only for 0 to 255; for example, 300 reads back as 44.
        rv.add((byte) this.Confidence); // integer value
        // The flag is inverted: true is written as 0 and false as 1. ParseByteArray treats 0 as
        // free running and any other value as not.
        rv.add((this.IsFreeRunning) ? (byte) 0 : (byte) 1); // 0 = free running

        // return the array formed by the list
        return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * parses out a PSACtlStatusIntersection object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param _cOffset the current offset within the byte array to start parsing
     * @return a wrapper object holding both the new offset within the src
     *         buffer as well as the read object from the buffer. returns null
     *         if the operation failed
     */
    public static Pair<Integer, PSACtlStatusIntersection> ParseByteArray(final Byte[] src, final Versioning v, final int _cOffset) {
        return PSACtlStatusIntersection.ParseByteArray(src, v, _cOffset, null);
    }

    /**
     * parses out a PSACtlStatusIntersection object from an array of bytes
     * 
     * @param src     the byte array to parse the object from
     * @param v       the version number that was used to write the byte array
     * @param cOffset the current offset within the byte array to start parsing
     * @param log     the log file
     * @return a wrapper object holding both the new offset within the src
     *         buffer as well as the read object from the buffer. returns null
     *         if the operation failed
     */
    public static Pair<Integer, PSACtlStatusIntersection> ParseByteArray(final Byte[] src, final Versioning v, final int cOffset, final Logger log) {
        Pair<Integer, PSACtlStatusIntersection> rv;

        rv = new Pair<Integer, PSACtlStatusIntersection>();

        // first object value is the current offset to start parsing from
        rv.Obj1 = cOffset;

        // second object value is the read object from the buffer
        rv.Obj2 = new PSACtlStatusIntersection();

        try {
            // first 4 bytes is the scnr
            if (src.length < rv.Obj1 + 4)
                throw new Exception("not long enough to parse the sc number");

            // The 4-byte SCNr uses ImportStatusObject.DefaultByteOrder, matching ToByteArray.
            rv.Obj2.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ImportStatusObject.DefaultByteOrder).asIntBuffer().get();
            rv.Obj1 += 4; // sizeof(int)

            // next byte represents the status
            if (src.length < rv.Obj1 + 1)
                throw new Exception("not long enough to parse the status byte");

            // Without the mask a byte like -56 would give a negative Confidence. Masked, it gives
            // 200.
            rv.Obj2.Confidence = (int) src[rv.Obj1] & 0xff; // read as unsigned
            ++rv.Obj1; // sizeof(byte)

            // next byte is the free running flag
            if (src.length < rv.Obj1 + 1)
                throw new Exception("not long enough to parse the free running byte");

            // Any nonzero byte, not just 1, means not free running.
            rv.Obj2.IsFreeRunning = src[rv.Obj1] == 0;
            // On success Obj1 has moved exactly 6 bytes past the start offset.
            ++rv.Obj1; // sizeof(byte)

        } catch (Exception e) {
            if (log != null)
                log.Print("ERROR in PSACtlStatusIntersection::ParseByteArray() -- " + e.getMessage());

            // A short buffer gives null, so callers must check the Pair itself before reading the
            // offset or the object.
            rv = null;
        }

        return rv;
    }

    /**
     * Parses out an object from an XML node
     * 
     * @param n the node to parse out the values from
     * @return the object parsed out from the XML
     */
    public static PSACtlStatusIntersection ParseXML(final Element n) {
        return PSACtlStatusIntersection.ParseXML(n, null);
    }

    /**
     * Parses out an object from an xml node
     * 
     * @param n   the xml node to retrieve data from
     * @param log the log file
     * @return the requested object if successful, null otherwise
     */
    public static PSACtlStatusIntersection ParseXML(final Element n, final Logger log) {
        PSACtlStatusIntersection rv;
        Pair<Boolean, Integer> iVal;
        Pair<Boolean, Boolean> bVal;
        Element scNrNode, confidenceNode, isFreeRunningNode;
        Element[] scNrNodeList, confidenceNodeList, isFreeRunningNodeList;

        if (n == null)
            return null;

        iVal = new Pair<Boolean, Integer>();
        bVal = new Pair<Boolean, Boolean>();
        rv = new PSACtlStatusIntersection();

        // find the scNr node
        scNrNodeList = StringOperations.SelectNodes(n, "SCNr");
        // Only the first SCNr child is used. Missing or non-integer text leaves SCNr at 0, which
        // then serves as the map key.
        scNrNode = (scNrNodeList != null && scNrNodeList.length != 0) ? scNrNodeList[0] : null;

        // parse out the intersection scNr
        if (scNrNode != null) {
            iVal = Validation.ValidateIntegerString(scNrNode.getTextContent().trim());
            if (iVal.Obj1)
                rv.SCNr = iVal.Obj2;
        }

        // find the confidence node
        confidenceNodeList = StringOperations.SelectNodes(n, "Confidence");
        confidenceNode = (confidenceNodeList != null && confidenceNodeList.length != 0) ? confidenceNodeList[0] : null;

        // parse out the intersection confidence
        if (confidenceNode != null) {
            iVal = Validation.ValidateIntegerString(confidenceNode.getTextContent().trim());
            // XML Confidence is not range-checked. Values outside 0 to 255 change when written to
            // the binary form.
            if (iVal.Obj1)
                rv.Confidence = iVal.Obj2;
        }

        // find the isfreerunning node
        isFreeRunningNodeList = StringOperations.SelectNodes(n, "IsFreeRunning");
        isFreeRunningNode = (isFreeRunningNodeList != null && isFreeRunningNodeList.length != 0) ? isFreeRunningNodeList[0] : null;

        if (isFreeRunningNode != null) {
            bVal = Validation.ValidateBooleanString(isFreeRunningNode.getTextContent().trim());
            // Text that does not validate as a boolean leaves IsFreeRunning false.
            if (bVal.Obj1)
                rv.IsFreeRunning = bVal.Obj2;
        }

        return rv;
    }
}
