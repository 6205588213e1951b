/*
 * Represents the outcome of a supplier map call: the request that produced it, a collection of
 * supplier map entries and an optional error message. ParseXMLString parses raw XML, finds the
 * root element and hands it to ParseXML. ParseXML passes the Request node to the request parser
 * and each SupplierMap node to PSASupplierMap.ParseXML. ToXMLString and ToJSONString write the
 * same three parts back out, rendering the embedded request through its own serializers.
 * ParseXMLString does not throw on failure; it reports the problem through ErrorMsg instead.
 */
package com.melritix.apha.supplierMap;

import com.melritix.util.data.StringOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSASupplierMapResponse {

    // create and copy constructors
        public PSASupplierMapResponse() { }
        public PSASupplierMapResponse(PSASupplierMapResponse src) {
            // A null src leaves every field at its default because CopyFrom clears first and then
            // returns.
            CopyFrom(src);
        }

    // member variables
        public PSASupplierMapRequest Request = new PSASupplierMapRequest();
        public PSASupplierMapCollection SupplierMap = new PSASupplierMapCollection();
        /**
         * An empty string means no error. Both serializers write the message only when it is
         * non-empty.
         */
        public String ErrorMsg = "";

    // copy member variables from another instance
        public void CopyFrom(PSASupplierMapResponse src) {

            // clear member variables
                Clear();

            // check parameter
                if (src == null) return;

            // copy member variables
                ErrorMsg = src.ErrorMsg;
                Request.CopyFrom(src.Request);
                // Request and SupplierMap are refilled in place, so the references held by this
                // instance never change.
                SupplierMap.CopyFrom(src.SupplierMap);

        }

    // clear member variables
        public void Clear() {
            Clear(true);
        }
        /**
         * The complete flag is passed down unchanged to both nested objects.
         */
        public void Clear(Boolean complete) {
            ErrorMsg = "";
            Request.Clear(complete);
            SupplierMap.Clear(complete);
        }

    // output method
        public String ToJSONString() {

            // declare variables
                StringBuilder sb = new StringBuilder();

            // begin building JSON string
                sb.append("{");
                sb.append("\"Request\":" + Request.ToJSONString());
                sb.append(",\"SupplierMap\":" + SupplierMap.ToJSONString());
                // The ErrorMsg key is omitted entirely when there is no message, so JSON readers
                // must treat it as optional.
                if (ErrorMsg.length() > 0) {
                    sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
                }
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
         * Unlike the request, includeHeader here adds both the XML declaration and a root element
         * carrying the schema attributes. With includeHeader false, only the child elements are
         * produced.
         */
        public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {

            // declare variables
                String indent1 = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
                String indent0;
                String newline = (prettyPrint ? "\n" : "");
                StringBuilder sb = new StringBuilder();
                String attStr;

            // set indention levels
                indent0 = (prettyPrint ? prefix : "");

            // attributes for root node
                attStr = GetAttributeString();
                // A separating space is added only when there are attributes, so the tag never
                // ends in a stray space.
                if (attStr.length() > 0) attStr = " " + attStr;

            // create XML header (if necessary) and start of root node
                if (includeHeader) {
                    sb.append(indent0 + "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + newline);
                    sb.append(indent0 + "<" + this.getClass().getSimpleName() + attStr + ">");
                }

            // request data
                sb.append(newline + indent1 + "<Request>" + Request.ToXMLString(prettyPrint,false,indent1) + newline + indent1 + "</Request>");

            // supplier map data
                ArrayList<String> sList = new ArrayList<String>(SupplierMap.Items.keySet());
                // Keys are sorted so entries come out in a stable order regardless of the map's
                // iteration order.
                Collections.sort(sList);
                for (String cKey : sList) {
                    // Each entry is rendered headerless at indent1 and wrapped here, the same
                    // pattern used for the request's RegionTargets.
                    sb.append(newline + indent1 + "<SupplierMap>" + SupplierMap.Items.get(cKey).ToXMLString(prettyPrint,false,indent1) + newline + indent1 + "</SupplierMap>");
                } //for cKey

            // error message
                if (ErrorMsg.length() > 0) {
                    sb.append(newline + indent1 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
                } //if

            // close root node (XML document only)
                if (includeHeader) {
                    sb.append(newline + indent0 + "</" + this.getClass().getSimpleName() + ">");
                }

            // return XML string
                return sb.toString();

        }

    // attribute string generation
        public String GetAttributeString() {

            // declare variables
                StringBuilder sb = new StringBuilder();

            // namespaces and XML schema
                sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
                sb.append(" xsi:noNamespaceSchemaLocation=\"PSAServerMap.xsd\"");

            // return attribute string
                return sb.toString();

        }

    // parse XML data
        public static PSASupplierMapResponse ParseXMLString(String src) {

            // declare variables
                PSASupplierMapResponse rv = new PSASupplierMapResponse();
                String s;

            // process XML string
                try {

                    // read XML data (no DOCTYPE / external entities)
                        ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
                        // The bytes are decoded as UTF-8. With DOCTYPE declarations disallowed,
                        // any document that contains one fails in builder.parse and ends up as an
                        // ErrorMsg.
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document xDoc = builder.parse(stream);

                    // find root node
                        NodeList rootNodeList = xDoc.getElementsByTagName(PSASupplierMapResponse.class.getSimpleName());
                        Element rootNode;
                        // getElementsByTagName searches the whole document, so the first element
                        // with this name in document order is used even if it is not the top
                        // element.
                        if (rootNodeList == null || rootNodeList.getLength() == 0) {
                            rootNode = null;
                        } else {
                            rootNode = (Element) rootNodeList.item(0);
                        } //if

                    // check root node
                        if (rootNode == null) {
                            // Throwing here sends a missing root through the same catch path as a
                            // parse error.
                            throw new Exception("root node '" + PSASupplierMapResponse.class.getSimpleName() + "' could not be found");
                        }

                    // copy into return instance
                        rv.CopyFrom(ParseXML(rootNode));

                } catch (Exception e) {
                    // A null src also fails inside the try and is reported here. An exception
                    // without a message is recorded with the text "null".
                    s = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
                    // CopyFrom is the last step in the try, so a failure while reading or parsing
                    // leaves rv with default fields and only ErrorMsg set.
                    rv.ErrorMsg = "ERROR in " + PSASupplierMapResponse.class.getSimpleName() + "::ParseXMLString() -- " + s;
                } //try

            // return parsed object
                return rv;

        }
        /**
         * Returns null only for a null src; missing child nodes leave defaults in place.
         */
        public static PSASupplierMapResponse ParseXML(Element src) {

            // declare variables
                PSASupplierMapResponse rv;
                Element[] nodeList;
                Element node;

            // create default return value
                rv = null;

            // check parameter
                if (src == null) return rv;

            // create return value
                rv = new PSASupplierMapResponse();

            // request node
                nodeList = StringOperations.SelectNodes(src,"Request");
                if (nodeList == null || nodeList.length == 0) node = null;
                else                                          node = nodeList[0];
                if (node != null) {
                    // Only the first Request node is used, and its fields are copied into the
                    // existing Request object.
                    rv.Request.CopyFrom(PSASupplierMapRequest.ParseXML(node));
                } //if

            // process all supplier map nodes
                nodeList = StringOperations.SelectNodes(src,"SupplierMap");
                if (nodeList != null) {
                    for (int i = 0; i < nodeList.length; i++) {

                        // declare variables
                            PSASupplierMap cSupplierMap = PSASupplierMap.ParseXML(nodeList[i]);

                        // check new value
                            if (cSupplierMap == null) {
                                // A SupplierMap node that cannot be parsed is skipped.
                                continue;
                            } //if

                        // add?
                            String cKey = cSupplierMap.GetKey();
                            // The first entry for a key wins and later duplicates are dropped,
                            // whereas the request's region targets are merged instead.
                            if (!rv.SupplierMap.Items.containsKey(cKey)) {
                                rv.SupplierMap.Items.put(cKey,cSupplierMap);
                            } //if

                    } //for i
                } //if

            // error message
                nodeList = StringOperations.SelectNodes(src,"ErrorMsg");
                if (nodeList == null || nodeList.length == 0) node = null;
                else                                          node = nodeList[0];
                if (node != null) {
                    // A stored error message is read back with surrounding whitespace trimmed.
                    rv.ErrorMsg = node.getTextContent().trim();
                } //if

            // return parsed object
                return rv;

        }

} //class PSASupplierMapResponse
