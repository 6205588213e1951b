/*
 * Holds the parameters of a supplier map request (a session code, a client address, a JSON flag
 * and a collection of region targets) and converts them between several forms. An instance is
 * built by ParseXML from an element or by ParseQueryParameters from a key/value map. It is written
 * back out with ToJSONString, ToXMLString or ToParameterString. Targets is never reassigned after
 * construction; CopyFrom and Clear work on that same collection in place, and the response class
 * that embeds a request relies on this.
 */
package com.melritix.apha.supplierMap;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSASupplierMapRequest {

    // class constants
        public static String DefaultServiceName = "SupplierMap";
        public static int DefaultBasePort = 6441;

    // create and copy constructors
        public PSASupplierMapRequest() { }
        public PSASupplierMapRequest(PSASupplierMapRequest src) {
            // Fields already hold their initial values here, so a null src leaves an empty request
            // with ReturnJSON false.
            CopyFrom(src);
        }

    // member variables
        public String SessionCode = "";
        public String ClientAddress = "";
        public Boolean ReturnJSON = false;
        public PSARegionTargetsCollection Targets = new PSARegionTargetsCollection();

    // copy member variables from another instance
        public void CopyFrom(PSASupplierMapRequest src) {

            // clear member variables
                Clear();

            // check parameter
                if (src == null) return;

            // copy member variables
                SessionCode = src.SessionCode;
                ClientAddress = src.ClientAddress;
                ReturnJSON = src.ReturnJSON;
                // Targets is refilled through its own CopyFrom rather than assigned, so any code
                // already holding this Targets reference sees the new contents.
                Targets.CopyFrom(src.Targets);

        }

    // clear member variables
        public void Clear() {
            Clear(true);
        }
        /**
         * The complete flag only reaches Targets.Clear; the three scalar fields are reset either
         * way.
         */
        public void Clear(Boolean complete) {
            SessionCode   = "";
            ClientAddress = "";
            ReturnJSON    = false;
            Targets.Clear(complete);
        }

    // output method
        public String ToJSONString() {

            // declare variables
                StringBuilder sb = new StringBuilder();

            // begin building JSON string
                sb.append("{");
                sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
                sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
                // ReturnJSON is written as the quoted string "yes" or "no" rather than a JSON
                // boolean, the same spelling the XML and query forms use.
                sb.append(",\"ReturnJSON\":\"" + (ReturnJSON?"yes":"no") + "\"");
                // The targets output is inserted unquoted and unescaped, so Targets.ToJSONString
                // must itself produce a complete JSON value.
                sb.append(",\"Targets\":" + Targets.ToJSONString());
                sb.append("}");

            // return JSON string
                return sb.toString();

        }
        public String ToXMLString() {
            return ToXMLString(true,true,"");
        }
        public String ToXMLString(Boolean prettyPrint) {
            return ToXMLString(prettyPrint,true,"");
        }
        public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
            return ToXMLString(prettyPrint,includeHeader,"");
        }
        public String ToXMLString(Boolean prettyPrint, String prefix) {
            return ToXMLString(prettyPrint,true,prefix);
        }
        /**
         * indent0 is the caller's prefix and indent1 is one SkinnyIndentation deeper. With
         * prettyPrint false all three spacing strings are empty and the result is a single line.
         * Here includeHeader only adds the wrapping root element; no XML declaration is written.
         * Every child line starts with newline, so a headerless result begins with a line break
         * when pretty-printing, which lets the response place it directly after its opening
         * Request tag.
         */
        public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {

            // declare variables
                String indent1 = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
                String indent0;
                String newline = (prettyPrint ? "\n" : "");
                StringBuilder sb = new StringBuilder();

            // set indention levels
                indent0 = (prettyPrint ? prefix : "");

            // create start of root node (if necessary)
                if (includeHeader) {
                    // The root element name comes from the runtime class, so a subclass would be
                    // written under its own simple name.
                    sb.append(indent0 + "<" + this.getClass().getSimpleName() + ">");
                }

            // session code
                sb.append(newline + indent1 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");

            // client address
                if (ClientAddress.length() > 0) {
                    // ClientAddress is left out when empty, whereas SessionCode is always written
                    // even if empty.
                    sb.append(newline + indent1 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
                }

            // return JSON
                sb.append(newline + indent1 + "<ReturnJSON>" + (ReturnJSON?"yes":"no") + "</ReturnJSON>");

            // process targets
                ArrayList<String> sList = new ArrayList<String>(Targets.Items.keySet());
                // Region keys are sorted as strings so the element order does not depend on the
                // map's iteration order.
                Collections.sort(sList);
                for (String region : sList) {
                    // Each region is rendered without its own root element and with indent1 as its
                    // prefix, so its children sit one level deeper; the RegionTargets wrapper is
                    // written here.
                    sb.append(newline + indent1 + "<RegionTargets>" + Targets.Items.get(region).ToXMLString(prettyPrint,false,indent1) + newline + indent1 + "</RegionTargets>");
                } //for

            // close root node (if necessary)
                if (includeHeader) {
                    sb.append(newline + indent0 + "</" + this.getClass().getSimpleName() + ">");
                }

            // return XML string
                return sb.toString();

        }
        /**
         * The result starts with "?", so it is meant to follow a URL path directly. ClientAddress
         * is not included. Targets is encoded from its toString() form, not from ToJSONString.
         */
        public String ToParameterString() {

            // declare variables
                StringBuilder sb = new StringBuilder();

            // build string
                sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
                sb.append("&returnJSON=" + (ReturnJSON?"yes":"no"));
                sb.append("&targets=" + HTTPSender.EncodeURLParameter(Targets.toString()));

            // return request string
                return sb.toString();

        }

    // parse XML data
        public static PSASupplierMapRequest ParseXML(Element src) {

            // declare variables
                PSASupplierMapRequest rv;
                // Returns null only for a null src. Any child node that is missing leaves that
                // field at its default.
                Element[] nodeList;
                Element node;

            // create default return value
                rv = null;

            // check parameter
                if (src == null) return rv;

            // declare variables
                Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();

            // create return value
                rv = new PSASupplierMapRequest();

            // session code
                nodeList = StringOperations.SelectNodes(src,"SessionCode");
                // SelectNodes may return null or an empty array; both are treated as an absent
                // node, and only the first match is used.
                if (nodeList == null || nodeList.length == 0) node = null;
                else                                          node = nodeList[0];
                if (node != null) {
                    rv.SessionCode = node.getTextContent().trim();
                } //if

            // client address
                nodeList = StringOperations.SelectNodes(src,"ClientAddress");
                if (nodeList == null || nodeList.length == 0) node = null;
                else                                          node = nodeList[0];
                if (node != null) {
                    rv.ClientAddress = node.getTextContent().trim();
                } //if

            // return JSON
                nodeList = StringOperations.SelectNodes(src,"ReturnJSON");
                if (nodeList == null || nodeList.length == 0) node = null;
                else                                          node = nodeList[0];
                if (node != null) {
                    // Obj1 gates the assignment and Obj2 supplies the value, so text that fails
                    // validation leaves ReturnJSON at its default false.
                    bVal = Validation.ValidateBooleanString(node.getTextContent().trim());
                    if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
                } //if

            // process all RegionTargets nodes
                nodeList = StringOperations.SelectNodes(src,"RegionTargets");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.length; i++) {

                        // declare variables
                            PSARegionTargets nRegionTargets = PSARegionTargets.ParseXML(nodeList[i]);

                        // check new value
                            if (nRegionTargets == null) {
                                // A RegionTargets node that cannot be parsed is skipped instead of
                                // aborting the whole request.
                                continue;
                            } //if

                        // add region?
                            if (!rv.Targets.Items.containsKey(nRegionTargets.Region)) {
                                // A fresh entry is stored rather than the parsed object, so
                                // several nodes for the same region merge into one entry.
                                rv.Targets.Items.put(nRegionTargets.Region,new PSARegionTargets(nRegionTargets.Region));
                            } //if

                        // process all targets
                            for (int cTarget : nRegionTargets.Targets) {
                                // The contains check keeps targets distinct within a region. For
                                // example, nodes for one region with targets [3,1] and [1,2] merge
                                // into [1,2,3].
                                if (!rv.Targets.Items.get(nRegionTargets.Region).Targets.contains(cTarget)) {
                                    rv.Targets.Items.get(nRegionTargets.Region).Targets.add(cTarget);
                                } //if
                            } //for cTarget
                            // The list is sorted after each node is merged, so it stays ascending
                            // however the nodes were ordered.
                            Collections.sort(rv.Targets.Items.get(nRegionTargets.Region).Targets);

                    } //for i
                } //if

            // return parsed object
                return rv;

        }
        /**
         * src must not be null, because keySet is called on it directly. Keys are matched
         * case-insensitively and unknown keys are ignored. If the same key appears in two casings,
         * whichever the HashMap yields last wins.
         */
        public static PSASupplierMapRequest ParseQueryParameters(HashMap<String,String> src) {

            // declare variables
                PSASupplierMapRequest rv = new PSASupplierMapRequest();
                Pair<Boolean,Boolean> bVal = new Pair<Boolean,Boolean>();

            // process all entries
                bVal.Obj2 = false;
                for (String key : src.keySet()) {

                    // get current value
                        String cVal = src.get(key);

                    // check key
                        switch (key.toLowerCase()) {

                            // target regions
                                case "targets": {
                                    // The parsed collection replaces any earlier targets
                                    // completely rather than merging with them.
                                    rv.Targets.CopyFrom(PSARegionTargetsCollection.ParseString(cVal));
                                } break;

                            // session code
                                case "sessioncode": {
                                    // The value is taken as given, without the trimming ParseXML
                                    // applies.
                                    rv.SessionCode = cVal;
                                } break;

                            // return JSON
                                case "returnjson": {
                                    bVal = Validation.ValidateBooleanString(cVal);
                                    // An unrecognised value leaves ReturnJSON unchanged, so the
                                    // false default survives.
                                    if (bVal.Obj1) rv.ReturnJSON = bVal.Obj2;
                                } break;

                        } //switch

                } //for key

            // return parsed object
                return rv;

        }

} //class PSASupplierMapRequest
