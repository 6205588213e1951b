/*
 * Extends the base coverage response with a collection of group-info objects keyed by integer
 * group ID, and converts it to and from JSON and XML. ParseXMLString parses text into a DOM, finds
 * the element named after this class and passes it to ParseXML. ParseXML fills the base fields
 * through the base parser and then adds one entry for each Group child. CopyFrom carries the base
 * fields and the group map between instances and is used by both the constructor and the parser.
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

public class PSACoverageInfoGroupsResponse extends PSACoverageInfoResponse
{
    /**
     * Integer keys taken from each PSAGroupInfo.ID; ToXMLString walks them in ascending numeric
     * order.
     */
    public PSAGroupInfoCollection  Groups  = new PSAGroupInfoCollection();

    public PSACoverageInfoGroupsResponse()
    {
    }

    public PSACoverageInfoGroupsResponse(PSACoverageInfoResponse src)
    {
        CopyFrom(src);
    }

    /**
     * Groups is copied only when src is this class or a subclass; otherwise only the base fields
     * are taken.
     */
    public void CopyFrom(PSACoverageInfoResponse src)
    {
        super.CopyFrom(src);
        if(src != null && PSACoverageInfoGroupsResponse.class.isAssignableFrom(src.getClass()))
        {
            PSACoverageInfoGroupsResponse _src = (PSACoverageInfoGroupsResponse)src;
            Groups.CopyFrom(_src.Groups);
        }
    }

    /**
     * Only the group collection is cleared here, with the flag passed through to it.
     */
    public void Clear(Boolean complete)
    {
        Groups.Clear(complete);
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        // merge the base class fields into this object
        String superStr = super.ToJSONString();
        // Unwraps the base JSON object so its members join Groups in one object: {"A":1} becomes
        // "A":1, and the result is {"A":1,"Groups":...}.
        if(superStr.startsWith("{")) superStr = superStr.substring(1).trim();
        if(superStr.endsWith("}")) superStr = superStr.substring(0, superStr.length() - 1).trim();
        sb.append(superStr);
        // The comma goes in only when base members exist and at least one group follows.
        if(superStr.length() > 0 && Groups.Items.size() > 0) sb.append(",");

        // An empty group map leaves the Groups key out of the JSON.
        if(Groups.Items.size() > 0) sb.append("\"Groups\":" + Groups.ToJSONString());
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
            // With a header, the output is wrapped in a declaration and an element named after the
            // runtime class, the name the parser searches for.
            sb.append(prefix + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append(prefix + "<" + getClass().getSimpleName() + attStr + ">");
        }
        sb.append(super.ToXMLString(false, prefix));
        // Groups are written only while no error message is set.
        if(ErrorMsg.length() == 0)
        {
            if(Groups.Items.size() > 0)
            {
               ArrayList<Integer> sList = new ArrayList<Integer>(Groups.Items.keySet());

                // The keys are integers, so the sort is numeric: 2 comes before 10.
                Collections.sort(sList);
                
                for(int key: sList)
                {
                  // One Group element per entry, one indentation step deeper; ParseXML reads these
                  // same elements back.
                  sb.append("\n" + p2 + "<Group>" + Groups.Items.get(key).ToXMLString(false, p2) + "\n" + p2 + "</Group>");
               }
            }
        }

        if(includeHeader) sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");

        return sb.toString();
    }

    public static PSACoverageInfoResponse ParseXMLString(String src)
    {
        PSACoverageInfoGroupsResponse rv = new PSACoverageInfoGroupsResponse();

        try
        {
            // UTF-8 matches the encoding that the generated declaration states.
            ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try
            {
                // Turns off external entity resolution where the parser allows it; otherwise the
                // parser keeps its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException ignored)
            {
                // parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xDoc = builder.parse(stream);
            // The search covers the whole document, and the first matching element wins.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSACoverageInfoGroupsResponse.class.getSimpleName());
            Element rootNode = null;

            if (rootNodeList != null && rootNodeList.getLength() != 0) rootNode = (Element) rootNodeList.item(0);
            if (rootNode == null)
            {
                throw (new Exception("root node '" + PSACoverageInfoGroupsResponse.class.getSimpleName() + "' could not be found"));
            }

            // Copies the parsed instance into rv so the same object is returned on success and on
            // failure.
            rv.CopyFrom(ParseXML(rootNode));
        }
        catch (Exception e)
        {
            // All failures are turned into an ErrorMsg on an otherwise empty response and are not
            // thrown; a missing message shows as null.
            String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");

            rv.ErrorMsg = "ERROR in " + PSACoverageInfoGroupsResponse.class.getSimpleName() + "::ParseXMLString() -- " + s;
        }

        return rv;
    }

    public static PSACoverageInfoResponse ParseXML(Element src)
    {
        PSACoverageInfoGroupsResponse rv = null;

        // A null element produces a null result.
        if(src != null)
        {
            rv = new PSACoverageInfoGroupsResponse();
            rv.CopyFrom(PSACoverageInfoResponse.ParseXML(src));

            Element[]   groupNodeList  = StringOperations.SelectNodes(src, "Group");
            PSAGroupInfo nGroup = null;

            if(groupNodeList != null)
            {
                for(int i = 0; i < groupNodeList.length; i++)
                {
                    nGroup = PSAGroupInfo.ParseXML(groupNodeList[i]);
                    // When Group elements repeat an ID, the first one is kept; null results are
                    // skipped.
                    if(nGroup != null && !rv.Groups.Items.containsKey(nGroup.ID)) rv.Groups.Items.put(nGroup.ID, nGroup);
                }
            }


        }

        return rv;
    }
}
