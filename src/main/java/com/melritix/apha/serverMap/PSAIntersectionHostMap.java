/*
 * Holds one intersection's mapping from its SC number to a group number and a host name, and moves
 * it between XML attributes, JSON text and copies. ParseXML builds an instance from an element's
 * scNr, groupNr and host attributes, ToXMLString writes the same three attributes back as a
 * self-closing element, and IsValid checks that all three are filled. Update merges another
 * instance only when the SC numbers match, which lets the collection types key entries by SCNr.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;

import org.w3c.dom.Element;

public class PSAIntersectionHostMap {

    public int SCNr = 0;
    public int GroupNr = 0;
    public String Host = "";

    // Constructors

    public PSAIntersectionHostMap() {
    }

    public PSAIntersectionHostMap(int _scNr) {
        SCNr = _scNr;
    }

    public PSAIntersectionHostMap(PSAIntersectionHostMap src) {
        CopyFrom(src);
    }

    // Protocol

    public void CopyFrom(PSAIntersectionHostMap src) {
        // Resetting first means a null source leaves this instance at SCNr 0, GroupNr 0 and an
        // empty host rather than keeping its old values.
        Clear();
        if (src != null) {
            SCNr = src.SCNr;
            GroupNr = src.GroupNr;
            Host = src.Host;
        }
    }

    public void Clear() {
        Clear(true);
    }

    /**
     * With complete false only GroupNr and Host are reset and SCNr is kept, so the entry stays
     * identified by the SC number it is keyed under.
     */
    public void Clear(Boolean complete) {
        if (complete)
            SCNr = 0;
        GroupNr = 0;
        Host = "";
    }

    public String ToJSONString() {
        return ToJSONString(false);
    }

    public String ToJSONString(Boolean simplified) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"SCNr\":" + SCNr);
        // The simplified form drops GroupNr, e.g. SCNr 5 and host h1 give {"SCNr":5,"Host":"h1"}.
        if (!simplified)
            sb.append(",\"GroupNr\":" + GroupNr);
        sb.append(",\"Host\":\"" + Host + "\"");
        sb.append("}");
        return sb.toString();
    }

    public String GetAttributesString() {
        String s = "scNr=\"" + SCNr + "\"";
        String g = " groupNr=\"" + GroupNr + "\"";
        String h = " host=\"" + Host + "\"";
        return s + g + h;
    }

    public String ToXMLString() {
        return ToXMLString(getClass().getSimpleName(), true, "");
    }

    public String ToXMLString(Boolean prettyPrint) {
        return ToXMLString(getClass().getSimpleName(), prettyPrint, "");
    }

    public String ToXMLString(String header, Boolean prettyPrint) {
        return ToXMLString(header, prettyPrint, "");
    }

    public String ToXMLString(Boolean prettyPrint, String prefix) {
        return ToXMLString(getClass().getSimpleName(), prettyPrint, prefix);
    }

    public String ToXMLString(String header, Boolean prettyPrint, String prefix) {
        // The result is a single self-closing element, e.g. prefix "  ", header Target, SCNr 5,
        // GroupNr 2 and host h1 give   <Target scNr="5" groupNr="2" host="h1" />.
        String attrStr = GetAttributesString();
        if (attrStr.length() > 0)
            attrStr = " " + attrStr;
        return prefix + "<" + header + attrStr + " />";
    }

    // Validation

    public Boolean IsValid() {
        // SCNr and GroupNr must be positive and Host must contain a non-whitespace character, so
        // the defaults from the no-argument constructor are rejected.
        if (SCNr <= 0) return false;
        if (GroupNr <= 0) return false;
        if (Host.trim().length() == 0) return false;
        return true;
    }

    // Operations

    public void Update(PSAIntersectionHostMap src) {
        if (src != null) {
            // Entries for a different SC number are ignored, so a merge never changes which
            // intersection this object describes.
            if (SCNr == src.SCNr) {
                GroupNr = src.GroupNr;
                Host = src.Host;
            }
        }
    }

    // Parsing

    public static PSAIntersectionHostMap ParseXML(Element src) {
        PSAIntersectionHostMap rv = null;
        if (src == null)
            return rv;

        rv = new PSAIntersectionHostMap();

        Pair<Boolean, Integer> iVal = new Pair<>();

        String sSCNr = src.getAttribute("scNr");
        if (sSCNr != null) {
            // An attribute that fails integer validation leaves the field at its default 0, which
            // IsValid later rejects.
            iVal = Validation.ValidateIntegerString(sSCNr);
            if (iVal.Obj1)
                rv.SCNr = iVal.Obj2;
        }

        String sGroupNr = src.getAttribute("groupNr");
        if (sGroupNr != null) {
            iVal = Validation.ValidateIntegerString(sGroupNr);
            if (iVal.Obj1)
                rv.GroupNr = iVal.Obj2;
        }

        String sHost = src.getAttribute("host");
        if (sHost != null)
            rv.Host = sHost;

        return rv;
    }

}
