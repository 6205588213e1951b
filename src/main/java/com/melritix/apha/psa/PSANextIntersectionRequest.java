/*
 * Carries the parameters of one lookup (result and distance limits, a geo-referenced sample, a
 * session code, a client address and a response-format flag) and renders them as JSON, indented
 * XML or a URL query string, or rebuilds them from XML. The limits start from public static
 * defaults that Clear reapplies, so changing a static default affects every instance created or
 * cleared afterwards. The nested Sample object belongs to the request and is filled in place by
 * CopyFrom, Clear and ParseXML rather than replaced.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSANextIntersectionRequest
{

    public static String DefaultServiceName = "NextIntersection";
    public static int DefaultBasePort = 6317;
    public static int DefaultMaxResults = 1;
    public static int DefaultMaxDistance = 500;

    public int MaxResults = DefaultMaxResults;
    public int MaxDistance = DefaultMaxDistance;
    /**
     * Created once per request and never reassigned in this class; copying and clearing delegate
     * to its own methods.
     */
    public PSAGeoReferencedSample Sample = new PSAGeoReferencedSample();
    public String SessionCode = "";
    public String ClientAddress = "";
    public Boolean ReturnJSON = false;

    public PSANextIntersectionRequest()
    {
        super();
    }

    public PSANextIntersectionRequest(PSANextIntersectionRequest src)
    {
        super();
        CopyFrom(src);
    }

    public void CopyFrom(PSANextIntersectionRequest src)
    {
        Clear();
        if (src != null) {
            this.MaxResults = src.MaxResults;
            this.MaxDistance = src.MaxDistance;
            // Copies into this request's own Sample through its CopyFrom instead of taking over
            // the source's reference.
            this.Sample.CopyFrom(src.Sample);
            this.SessionCode = src.SessionCode;
            this.ClientAddress = src.ClientAddress;
            this.ReturnJSON = src.ReturnJSON;
        }
    }

    public void Clear()
    {
        Clear(true);
    }

    public void Clear(Boolean complete)
    {
        MaxResults = DefaultMaxResults;
        MaxDistance = DefaultMaxDistance;
        // The complete flag is passed on to the sample, while this class's own fields are reset
        // the same way in either case.
        Sample.Clear(complete);
        SessionCode = "";
        ClientAddress = "";
        ReturnJSON = false;
    }

    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"MaxResults\":" + MaxResults);
        sb.append(",\"MaxDistance\":" + MaxDistance);
        sb.append(",\"Sample\":" + Sample.ToJSONString());
        sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
        sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
        // ReturnJSON is written as the string "yes" or "no", not as a JSON boolean, matching the
        // XML and query-string forms.
        sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");
        sb.append("}");
        return sb.toString();
    }

    /**
     * The shorter overloads default includeHeader to true, consolidated to false and prefix to the
     * empty string.
     */
    public String ToXMLString()
    {
        return ToXMLString(true, false, "");
    }

    public String ToXMLString(Boolean includeHeader, Boolean consolidated)
    {
        return ToXMLString(includeHeader, consolidated, "");
    }

    public String ToXMLString(String prefix)
    {
        return ToXMLString(true, false, prefix);
    }

    /**
     * Always pretty-prints, with each child on a new line indented by prefix plus
     * SkinnyIndentation. ClientAddress is emitted only when it is non-empty, and ReturnJSON is
     * left out when consolidated is true.
     */
    public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
    {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        StringBuilder sb = new StringBuilder();
        if (includeHeader) {
            sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
        }
        sb.append("\n" + p2 + "<MaxResults>" + MaxResults + "</MaxResults>");
        sb.append("\n" + p2 + "<MaxDistance>" + MaxDistance + "</MaxDistance>");
        // The sample's own XML, produced at the inner indentation, is wrapped in a Sample element
        // whose closing tag goes on its own line.
        sb.append("\n" + p2 + "<Sample>" + Sample.ToXMLString(true, false, p2) + "\n" + p2 + "</Sample>");
        sb.append("\n" + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        if (ClientAddress.length() > 0) {
            sb.append("\n" + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
        }
        if (!consolidated) {
            sb.append("\n" + p2 + "<ReturnJSON>" + (String) ((ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");
        }
        if (includeHeader) {
            sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }

    /**
     * Builds a query string that begins with "?". Only the session code is URL-encoded; the
     * limits, coordinates and heading are appended through plain string conversion, and
     * ClientAddress is not included. With default limits, the middle of the string reads
     * "&maxResults=1&maxDistance=500".
     */
    public String ToParameterString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
        sb.append("&maxResults=" + MaxResults);
        sb.append("&maxDistance=" + MaxDistance);
        sb.append("&latitude=" + Sample.Location.Latitude);
        sb.append("&longitude=" + Sample.Location.Longitude);
        sb.append("&heading=" + Sample.Heading);
        sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
        return sb.toString();
    }

    /**
     * Returns null for a null element. Otherwise it starts from a new request with default values
     * and overwrites a field only where the first matching child element exists and, for the
     * numbers and the flag, its trimmed text validates.
     */
    public static PSANextIntersectionRequest ParseXML(Element src)
    {
        PSANextIntersectionRequest rv;
        if (src == null) {
            rv = null;
        } else {
            Element[] tNodeList;
            Element tNode;
            Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
            Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
            iVal.Obj2 = Integer.valueOf(0).intValue();
            bVal.Obj2 = false;
            rv = new PSANextIntersectionRequest();
            tNodeList = StringOperations.SelectNodes(src, "MaxResults");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
                if (iVal.Obj1.booleanValue()) {
                    rv.MaxResults = iVal.Obj2.intValue();
                }
            }
            tNodeList = StringOperations.SelectNodes(src, "MaxDistance");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
                if (iVal.Obj1.booleanValue()) {
                    rv.MaxDistance = iVal.Obj2.intValue();
                }
            }
            tNodeList = StringOperations.SelectNodes(src, "Sample");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                // The Sample element is parsed into a separate object, which is then copied into
                // the request's own Sample.
                rv.Sample.CopyFrom(PSAGeoReferencedSample.ParseXML(tNode));
            }
            tNodeList = StringOperations.SelectNodes(src, "SessionCode");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                rv.SessionCode = tNode.getTextContent().trim();
            }
            tNodeList = StringOperations.SelectNodes(src, "ClientAddress");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                rv.ClientAddress = tNode.getTextContent().trim();
            }
            tNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
            tNode = tNodeList == null || tNodeList.length == 0 ? null : tNodeList[0];
            if (tNode != null) {
                bVal = Validation.ValidateBooleanString(tNode.getTextContent().trim());
                // Text that ValidateBooleanString rejects leaves ReturnJSON at false.
                if (bVal.Obj1.booleanValue()) {
                    rv.ReturnJSON = bVal.Obj2.booleanValue();
                }
            }
        }
        return rv;
    }
}
