/*
 * Extends the base coverage response with a collection of region-group objects, keyed by region
 * name, and converts the whole response to and from JSON and XML. ParseXMLString turns text into a
 * DOM, finds the element named after this class and hands it to ParseXML. ParseXML lets the base
 * parser read the shared fields and then adds one entry for each Region child element. Parsing,
 * the copy constructor and outside callers all move data through CopyFrom, so the base fields and
 * the region map travel together.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSACoverageInfoExpandedGroupsResponse extends PSACoverageInfoResponse
{
    /**
     * Keyed by each entry's Region.Name; ParseXML fills it, and ToXMLString writes it out in
     * sorted key order.
     */
    public PSARegionGroupCollection Regions = new PSARegionGroupCollection();

    public PSACoverageInfoExpandedGroupsResponse()
    {
    }

    public PSACoverageInfoExpandedGroupsResponse(PSACoverageInfoResponse src)
    {
        CopyFrom(src);
    }

    /**
     * Base fields are copied in every case, but Regions is copied only when src is this class or a
     * subclass, so copying from a plain base response leaves Regions as it was.
     */
    public void CopyFrom(PSACoverageInfoResponse src)
    {
        super.CopyFrom(src);
        if(src != null && PSACoverageInfoExpandedGroupsResponse.class.isAssignableFrom(src.getClass()))
        {
            PSACoverageInfoExpandedGroupsResponse _src = (PSACoverageInfoExpandedGroupsResponse)src;
            Regions.CopyFrom(_src.Regions);
        }
    }

    /**
     * Clears the base state first and then the regions, passing the same flag to both.
     */
    public void Clear(Boolean complete)
    {
        super.Clear(complete);
        Regions.Clear(complete);
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        // merge the base class fields into this object
        String superStr = super.ToJSONString();
        // Strips the outer braces of the base object so its members sit beside Regions in one
        // object: for example {"A":1} becomes "A":1, and the result is {"A":1,"Regions":...}.
        if(superStr.startsWith("{")) superStr = superStr.substring(1).trim();
        if(superStr.endsWith("}")) superStr = superStr.substring(0, superStr.length() - 1).trim();
        sb.append(superStr);
        // A comma is needed only when both parts have content; with no regions the Regions key is
        // left out entirely.
        if(superStr.length() > 0 && Regions.Items.size() > 0) sb.append(",");
        if(Regions.Items.size() > 0) sb.append("\"Regions\":" + Regions.ToJSONString());
        sb.append("}");

        return sb.toString();
    }

    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        String attStr = GetAttributeString();

        if(attStr.length() > 0) attStr = " " + attStr;
        if(includeHeader)
        {
            // With a header, the output is wrapped in an XML declaration and an element named
            // after the runtime class, which is the element name ParseXMLString looks for.
            sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append(prefix + "<" + getClass().getSimpleName() + attStr + ">");
        }
        sb.append(super.ToXMLString(false, prefix));
        // Regions are written only while no error message is recorded.
        if(ErrorMsg.length() == 0)
        {
            if(Regions.Items.size() > 0)
            {
                ArrayList<String> sList = new ArrayList<String>(Regions.Items.keySet());

                // The keys are region names, so the order is lexicographic: "B10" sorts before
                // "B2".
                Collections.sort(sList);

                for(String key : sList)
                {
                    // Each region gets its own Region element, indented one step deeper than the
                    // base content; ParseXML reads these same elements back.
                    sb.append("\n" + p2 + "<Region>" + Regions.Items.get(key).ToXMLString(false, p2) + "\n" + p2 + "</Region>");
                }
            }
        }

        if(includeHeader) sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");

        return sb.toString();
    }

    public static PSACoverageInfoResponse ParseXMLString(String src)
    {
        PSACoverageInfoExpandedGroupsResponse rv = new PSACoverageInfoExpandedGroupsResponse();

        try
        {
            // Encodes the text as UTF-8, matching the declaration that ToXMLString writes.
            ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try
            {
                // Turns off resolution of external general and parameter entities; a parser that
                // rejects these features is still used with its default settings.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException ignored)
            {
                // parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xDoc = builder.parse(stream);
            // getElementsByTagName searches the whole document, so the first matching element in
            // document order is used even if it is not the root.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACoverageInfoExpandedGroupsResponse.class.getSimpleName());
            Element rootNode = null;

            if (rootNodeList != null && rootNodeList.getLength() != 0) rootNode = (Element) rootNodeList.item(0);
            if (rootNode == null)
            {
                throw (new Exception("root node '" + PSACoverageInfoExpandedGroupsResponse.class.getSimpleName() + "' could not be found"));
            }

            // ParseXML builds a separate instance; copying it into rv lets one object carry either
            // the parsed data or the error.
            rv.CopyFrom(ParseXML(rootNode));
        }
        catch (Exception e)
        {
            // Any encoding, parsing or lookup failure ends here, so problems come back in ErrorMsg
            // and are not thrown; an exception with no message is reported as null.
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");

            rv.ErrorMsg = "ERROR in " + PSACoverageInfoExpandedGroupsResponse.class.getSimpleName() + "::ParseXMLString() -- " + s;
        }

        return rv;
    }

    public static PSACoverageInfoResponse ParseXML(Element src)
    {
        PSACoverageInfoExpandedGroupsResponse rv = null;

        // A null element gives a null result.
        if(src != null)
        {
            rv = new PSACoverageInfoExpandedGroupsResponse();
            // The base fields are filled first, then the Region children are added.
            rv.CopyFrom(PSACoverageInfoResponse.ParseXML(src));

            PSARegionGroupObject nRegion = null;
            Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
            if(regionNodeList != null)
            {
                for(int i = 0; i < regionNodeList.length; i++)
                {
                    nRegion = PSARegionGroupObject.ParseXML(regionNodeList[i]);
                    // If two Region elements share a name, the first one parsed is kept and later
                    // ones are dropped; null parse results are skipped.
                    if(nRegion != null && !rv.Regions.Items.containsKey(nRegion.Region.Name)) rv.Regions.Items.put(nRegion.Region.Name, nRegion);
                }
            }
        }

        return rv;
    }
}
