/*
 * Holds an XML topology document whose root carries intersection elements, each keyed by an
 * integer id attribute, and edits that document in place. Most lookups and edits first rebuild an
 * id-to-element map with GetNodeMap, so TopoFile must be set before they are called. ToXMLString
 * serializes the document, compresses it and Base64-encodes it inside a Content element. ParseXML
 * reverses that path and rebuilds the document through GetFileFromString. Failures while
 * serializing or parsing are swallowed and show up as a null string or a null document.
 */
package com.melritix.apha.psa.psaTopology;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;

public class PSATopoFile {

    /**
     * The wrapped document. It is null after Clear or after a failed parse, and methods that read
     * its root then fail with a NullPointerException.
     */
    public Document TopoFile;

    public PSATopoFile() {
        TopoFile = null;
    }

    public PSATopoFile(PSATopoFile src) { CopyFrom(src); }

    public void CopyFrom(PSATopoFile src) {
        Clear();
        // Deep-copies the source document so that later edits on either side stay separate. A null
        // source, or a source with no document, leaves this one cleared.
        if ((src != null) && (src.TopoFile != null))
            TopoFile = (Document) src.TopoFile.cloneNode(true);
    }

    public void Clear() { Clear(true); }
    /**
     * The complete flag has no effect here; both overloads just drop the document.
     */
    public void Clear(Boolean complete) {
        TopoFile = null;
    }

    public String GetFileAsString() {
        String s = null;
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // A transformer with no stylesheet copies the DOM unchanged into the writer, which
            // yields the document's XML text.
            Transformer transformer = tFactory.newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(TopoFile), new StreamResult(writer));
            s =  writer.getBuffer().toString();
        }
        catch (Exception e) { }
        return s;
    }

    /**
     * Built anew on each call, so it always reflects the current document. The map holds the live
     * elements, not copies.
     */
    public java.util.HashMap<Integer, org.w3c.dom.Element> GetNodeMap() {
        java.util.HashMap<Integer, org.w3c.dom.Element> rv =
                new java.util.HashMap<Integer, org.w3c.dom.Element>();
        org.w3c.dom.Element[] intersectionNodeList = com.melritix.util.data.StringOperations.SelectNodes(
                TopoFile.getDocumentElement(), "intersection" );
        if (intersectionNodeList != null) {
            for (org.w3c.dom.Element intersectionNode : intersectionNodeList) {
                String idAttr = intersectionNode.getAttribute("id");
                try {
                    // An id that is missing or not an integer makes parseInt throw, and that
                    // element is left out. If two elements share an id, the later one in the
                    // selected array replaces the earlier one.
                    rv.put(Integer.parseInt(idAttr), intersectionNode);
                }
                catch (Exception e) { }
            }
        }
        return rv;
    }

    public org.w3c.dom.Element GetIntersection(int id) {
        java.util.HashMap<Integer, org.w3c.dom.Element> nodeMap = GetNodeMap();
        // Returns the live element, so changes to it change the document itself.
        return !nodeMap.containsKey(id) ? null : nodeMap.get(id);
    }

    public ArrayList<org.w3c.dom.Element> GetIntersections(ArrayList<Integer> idList) {
        ArrayList<org.w3c.dom.Element> rv = new ArrayList<org.w3c.dom.Element>();
        java.util.HashMap<Integer, org.w3c.dom.Element> nodeMap = GetNodeMap();
        // The result follows the order of idList. Ids with no matching element are skipped, so the
        // result may be shorter than idList.
        for (Integer scNr : idList) {
            if (nodeMap.containsKey(scNr))
                rv.add((org.w3c.dom.Element) nodeMap.get(scNr).cloneNode(true));
        }
        return rv;
    }

    public ArrayList<org.w3c.dom.Element> GetAllIntersections() {
        ArrayList<org.w3c.dom.Element> rv = new ArrayList<org.w3c.dom.Element>();
        org.w3c.dom.Element[] intersectionNodeList = com.melritix.util.data.StringOperations.SelectNodes(
                TopoFile.getDocumentElement(), "intersection" );
        if (intersectionNodeList != null) {
            for (org.w3c.dom.Element element : intersectionNodeList) {
                // These are deep clones, so callers can alter the returned elements without
                // touching TopoFile.
                rv.add((org.w3c.dom.Element) element.cloneNode(true));
            }
        }
        return rv;
    }

    public void RemoveIntersections(ArrayList<Integer> idList) {
        java.util.HashMap<Integer, org.w3c.dom.Element> nodeMap = GetNodeMap();
        org.w3c.dom.Element root = TopoFile.getDocumentElement();
        if (root != null) {
            for (Integer scnr : idList) {
                if (nodeMap.containsKey(scnr)) {

                    org.w3c.dom.Element intersectionNode = nodeMap.get(scnr);
                    // The DOM's removeChild needs the element to be a direct child of root.
                    root.removeChild(intersectionNode);
                }
            }
        }
    }

    public void RemoveAllIntersection() {
        org.w3c.dom.Element root = TopoFile.getDocumentElement();
        org.w3c.dom.Element[] intersectionNodeList = com.melritix.util.data.StringOperations.SelectNodes(
                root, "intersection" );
        if (intersectionNodeList != null) {
            for (org.w3c.dom.Element intersectionNode : intersectionNodeList) {
                root.removeChild(intersectionNode);
            }
        }
    }

    public void AddIntersections(Document src) {
        AddIntersections(src, true);
    }
    public void AddIntersections(Document src, Boolean replace) {
        if (src != null) {
            org.w3c.dom.Element[] intersectionNodes =
                    com.melritix.util.data.StringOperations.SelectNodes(
                            src.getDocumentElement(), "intersection");
            ArrayList<org.w3c.dom.Element> allNodes = new ArrayList<org.w3c.dom.Element>();
            // Collects the nodes into a list so that the list overload does the id matching and
            // importing.
            for (org.w3c.dom.Element intersectionNode : intersectionNodes) {
                allNodes.add(intersectionNode);
            }
            AddIntersections(allNodes, replace);
        }
    }

    public void AddIntersections(ArrayList<org.w3c.dom.Element> src) {
        AddIntersections(src, true);
    }
    public void AddIntersections(ArrayList<org.w3c.dom.Element> src, Boolean replace) {
        if (src != null) {
            org.w3c.dom.Element root = TopoFile.getDocumentElement();
            // The map is built once before the loop, so it only knows the elements that were in
            // the document when the call began.
            java.util.HashMap<Integer, org.w3c.dom.Element> nodeMap = GetNodeMap();
            if (root != null) {
                for (org.w3c.dom.Element intersectionNode : src) {

                    String idAttr = intersectionNode.getAttribute("id");
                    try {
                        // A missing or non-integer id throws here, and the catch below skips that
                        // element.
                        int iVal = Integer.parseInt(idAttr);

                        org.w3c.dom.Element existingIntersectionNode = null;
                        if (nodeMap.containsKey(iVal))
                            existingIntersectionNode = nodeMap.get(iVal);

                        // With replace set, the old element is removed and the new one is appended
                        // at the end of root, so a replaced intersection moves to the last
                        // position. Example: elements with ids 1, 2, 3, after replacing id 1, end
                        // up in the order 2, 3, 1.
                        if ((existingIntersectionNode != null) && replace) {
                            existingIntersectionNode.getParentNode().removeChild(
                                    existingIntersectionNode);
                            // importNode copies the element into this document, because a node
                            // owned by another Document cannot be appended directly.
                            org.w3c.dom.Node newNode =
                                    TopoFile.importNode(intersectionNode, true);
                            root.appendChild(newNode);
                        }
                        else if ((existingIntersectionNode != null) && !replace) {
                            // With replace off, an id that is already present keeps its existing
                            // element and the incoming one is dropped.
                            continue;
                        }
                        else {
                            org.w3c.dom.Node newNode =
                                    TopoFile.importNode(intersectionNode, true);
                            root.appendChild(newNode);
                        }
                    }
                    catch (Exception e) { }
                }
            }
        }
    }

    public String ToJSONString() {
        String topoString = GetFileAsString();
        // The whole XML text becomes one escaped JSON string under the key File.
        String s = "\"File\":\"" + StringEscapeUtils.escapeJson(topoString) + "\"";
        return "{" + s + "}";
    }

    public String ToXMLString() {
        return ToXMLString(true, "");
    }

    public String ToXMLString(Boolean includeHeader) {
        return  ToXMLString(includeHeader, "");
    }

    public String ToXMLString(String prefix) {
        return ToXMLString(true, prefix);
    }

    public String ToXMLString(Boolean includeHeader, String prefix) {
        // Child lines are indented by one SkinnyIndentation more than prefix.
        String p2 = prefix + com.melritix.util.data.StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        // The wrapper element is named after the runtime class of the object.
        if (includeHeader)
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");

        // The XML is compressed and then Base64-encoded so it fits as plain text inside Content;
        // ParseXML undoes both steps.
        byte[] fileBytes = com.melritix.util.data.Compression.Compress(GetFileAsString());
        String base64String = Base64.encodeBase64String(fileBytes);

        // Without the header, the result still starts with a line break followed by the indented
        // Content element.
        sb.append("\n" + p2 + "<Content>" + base64String + "</Content>");

        if (includeHeader)
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        return sb.toString();
    }


    /**
     * Always returns an object. Its TopoFile stays null when src has no Content child or when
     * decoding, decompressing or parsing fails.
     */
    public static PSATopoFile ParseXML(org.w3c.dom.Element src) {
        PSATopoFile rv = new PSATopoFile();


        org.w3c.dom.Element[] contentNodeList =
                com.melritix.util.data.StringOperations.SelectNodes(src, "Content");
        // Only the first Content element is used.
        org.w3c.dom.Element contentNode =
                ((contentNodeList == null) || (contentNodeList.length == 0)) ? null : contentNodeList[0];

        if (contentNode != null) {
            try {
                // The text is trimmed so that whitespace around the Base64 in indented XML does
                // not reach the decoder.
                byte[] fileBytes = com.melritix.util.data.Compression.DecompressBase64String(
                        contentNode.getTextContent().trim());
                String xmlString = new String(fileBytes, "UTF-8");
                rv.TopoFile = GetFileFromString(xmlString);
            }
            catch (Exception e) {
                rv.TopoFile = null;
            }
        }

        return rv;
    }

    public static Document GetFileFromString(String src) {
        Document document = null;
        try {
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            // Keep external entities from being resolved; not every parser supports these features
            try {
                dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e) { }
            DocumentBuilder builder = dFactory.newDocumentBuilder();
            // The string is encoded to UTF-8 bytes before parsing. A null src or malformed XML is
            // caught below and yields null.
            document = builder.parse(new org.xml.sax.InputSource(new ByteArrayInputStream(src.getBytes("UTF-8"))));
        }
        catch (Exception e) { }
        return document;
    }

}
