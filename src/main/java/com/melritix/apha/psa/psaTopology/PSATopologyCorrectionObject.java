/*
 * Carries one topology-correction submission: user name, session code, region, SCNr, approach ID,
 * free-text Content and a timestamp. It is written out as JSON, or as XML with one child element
 * per field inside an element named after the class. ParseXMLString reads that XML back by
 * locating the class-named element and passing it to ParseXML. TimeStamp appears in neither output
 * nor the parser, so a round trip through XML always yields TimeStamp 0.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSATopologyCorrectionObject
{
    public static String DefaultServiceName = "TopologyCorrection";
    public static String DefaultBaseHost = "http://localhost";
    public static String DefaultBaseSuffix = "/APhA/Services";

    public static int DefaultBasePort = 6250;

    /**
     * Static logger that ParseXMLString writes its errors to, whatever logger is passed in.
     */
    public static Logger LOG = new Logger(PSATopologyCorrectionObject.class);

    public String Username;
    public String SessionCode;
    public String Region;
    public int SCNr;
    public int ApproachID;
    public String Content;
    public Long TimeStamp;

    public PSATopologyCorrectionObject()
    {
        Username = "";
        SessionCode = "";
        Region = "";
        SCNr = 0;
        ApproachID = 0;
        Content = "";
        TimeStamp = 0l;
    }
    /**
     * No field is initialized here because CopyFrom first calls Clear(true), which assigns every
     * field before anything is copied.
     */
    public PSATopologyCorrectionObject( PSATopologyCorrectionObject src ) { CopyFrom( src ); }
    public void CopyFrom( PSATopologyCorrectionObject src )
    {
        Clear();
        if( src != null )
        {
            Username = src.Username;
            SessionCode = src.SessionCode;
            Region = src.Region;
            SCNr = src.SCNr;
            ApproachID = src.ApproachID;
            Content = src.Content;
            TimeStamp = src.TimeStamp;
        }
    }
    public void Clear() { Clear(true); }
    /**
     * With complete false only TimeStamp is reset, and the identity and content fields are kept;
     * with true everything returns to empty strings and zeros.
     */
    public void Clear( Boolean complete )
    {
        if( complete )
        {
            Username = "";
            SessionCode = "";
            Region = "";
            SCNr = 0;
            ApproachID = 0;
            Content = "";
        }

        TimeStamp = 0l;
    }

    /**
     * Integer fields are written as quoted strings, e.g. SCNr 12 becomes "SCNr":"12", and text
     * fields are JSON-escaped; TimeStamp is not included.
     */
    public String ToJSONString()
    {
        String s = "";

        s += "\"Username\":\"" + StringEscapeUtils.escapeJson(Username) + "\"";
        s += ",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        s += ",\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
        s += ",\"SCNr\":\"" + SCNr + "\"";
        s += ",\"ApproachID\":\"" + ApproachID + "\"";
        s += ",\"Content\":\"" + StringEscapeUtils.escapeJson(Content) + "\"";

        s = "{" + s + "}";

        return s;
    }

    /**
     * Writes a single compact line with the enclosing element and SessionCode both included.
     */
    public String ToXMLString()
    {
        return ToXMLString( false, true, true, "" );
    }
    public String ToXMLString( Boolean prettyPrint )
    {
        return ToXMLString( prettyPrint, true, true, "" );
    }
    public String ToXMLString( Boolean prettyPrint, Boolean includeHeader )
    {
        return ToXMLString( prettyPrint, includeHeader, true, "" );
    }
    public String ToXMLString( Boolean prettyPrint, String prefix )
    {
        return ToXMLString( prettyPrint, true, true, prefix );
    }
    /**
     * prettyPrint false drops both newlines and indentation and ignores prefix, giving one line
     * such as <PSATopologyCorrectionObject><Username>a</Username>...; with it true each child goes
     * on its own line, indented one step past prefix. includeSessioncode false leaves out the
     * SessionCode element, and text values are escaped for XML 1.0.
     */
    public String ToXMLString( Boolean prettyPrint,  Boolean includeHeader, Boolean includeSessioncode, String prefix )
    {

        String x2 = ( prettyPrint ? prefix : "" );
        String p2 = ( prettyPrint ? prefix + StringOperations.SkinnyIndentation : "" );
        String s = ( prettyPrint ? "\n" : "" );

        StringBuilder sb = new StringBuilder();

        if( includeHeader )
        {
            // The tag is the runtime class's simple name, while ParseXMLString searches for the
            // fixed name PSATopologyCorrectionObject.
            sb.append(  x2 + "<" + this.getClass().getSimpleName() + ">" );
        }

        sb.append( s + p2 + "<Username>" + StringEscapeUtils.escapeXml10(Username) + "</Username>" );

        if( includeSessioncode )
            sb.append( s + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>" );

        sb.append( s + p2 + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>" );
        sb.append( s + p2 + "<SCNr>" + SCNr + "</SCNr>" );

        sb.append( s + p2 + "<ApproachID>" + ApproachID + "</ApproachID>" );
        sb.append( s + p2 + "<Content>" + StringEscapeUtils.escapeXml10(Content) + "</Content>" );

        if( includeHeader )
        {
            sb.append( s + x2 + "</" + this.getClass().getSimpleName() + ">" );
        }

        return sb.toString();

    }

    public static PSATopologyCorrectionObject ParseXMLString( String src )
    {
        return ParseXMLString( src, null );

    }
    /**
     * src is encoded as UTF-8 before parsing. Any failure, such as a null src, malformed XML or no
     * element with the class name, is logged to the static LOG at info level and returns null.
     */
    public static PSATopologyCorrectionObject ParseXMLString( String src, Logger log )
    {
        PSATopologyCorrectionObject rv;
        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations to prevent external entity resolution
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document xDoc = dBuilder.parse(is);

            // getElementsByTagName searches the whole document, so the first matching element in
            // document order is used, even when it is not the document root.
            NodeList rootNodeList = xDoc.getElementsByTagName(PSATopologyCorrectionObject.class.getSimpleName());
            Element rootNode;
            if (rootNodeList == null || rootNodeList.getLength() == 0)
                rootNode = null;
            else
                rootNode = (Element) rootNodeList.item(0);
            if (rootNode == null)
                throw new Exception("root node '" + PSATopologyCorrectionObject.class.getSimpleName() + "' could not be found");
            else
                rv = PSATopologyCorrectionObject.ParseXML( rootNode, log );
        }
        catch( Exception e )
        {
            String s = (e == null || e.getMessage() == null ? "null" : e.getMessage());
            LOG.Info("ERROR in " + PSATopologyCorrectionObject.class.getSimpleName() + "::ParseXMLString() -- " + s);
            rv = null;
        }

        return rv;
    }
    public static PSATopologyCorrectionObject ParseXML( Element src )

    {
        return ParseXML( src, null );
    }
    /**
     * A null element gives null. Each field comes from the first node SelectNodes returns for its
     * name, with its text trimmed, and an absent node leaves the default. SCNr and ApproachID are
     * set only when the trimmed text validates as an integer, so "abc" leaves 0.
     */
    public static PSATopologyCorrectionObject ParseXML( Element src, Logger log )
    {
        PSATopologyCorrectionObject rv;

        if( src == null )
            rv = null;
        else
        {

            Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>();
            iVal.Obj2 = 0;


            rv = new PSATopologyCorrectionObject();

            Element usernameNode;
            Element[] usernameNodeList = StringOperations.SelectNodes(src, "Username");
            if (usernameNodeList == null || usernameNodeList.length == 0)
                usernameNode = null;
            else
                usernameNode = usernameNodeList[0];
            if (usernameNode != null)
                rv.Username = usernameNode.getTextContent().trim();

            Element sessionCodeNode;
            Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
            if (sessionCodeNodeList == null || sessionCodeNodeList.length == 0)
                sessionCodeNode = null;
            else
                sessionCodeNode = sessionCodeNodeList[0];
            if (sessionCodeNode != null)
                rv.SessionCode = sessionCodeNode.getTextContent().trim();

            Element regionNode;
            Element[] regionNodeList = StringOperations.SelectNodes(src, "Region");
            if (regionNodeList == null || regionNodeList.length == 0)
                regionNode = null;
            else
                regionNode = regionNodeList[0];
            if (regionNode != null)
                rv.Region = regionNode.getTextContent().trim();

            Element scnrNode;
            Element[] scnrNodeList = StringOperations.SelectNodes(src, "SCNr");
            if (scnrNodeList == null || scnrNodeList.length == 0)
                scnrNode = null;
            else
                scnrNode = scnrNodeList[0];
            if (scnrNode != null)
            {
                iVal = Validation.ValidateIntegerString(scnrNode.getTextContent().trim());
                if (iVal.Obj1)
                    rv.SCNr = iVal.Obj2;
            }

            Element approachIDNode;
            Element[] approachIDNodeList = StringOperations.SelectNodes(src, "ApproachID");
            if (approachIDNodeList == null || approachIDNodeList.length == 0)
                approachIDNode = null;
            else
                approachIDNode = approachIDNodeList[0];
            if (approachIDNode != null)
            {
                iVal = Validation.ValidateIntegerString(approachIDNode.getTextContent().trim());
                if (iVal.Obj1)
                    rv.ApproachID = iVal.Obj2;
            }

            Element contentNode;
            Element[] contentNodeList = StringOperations.SelectNodes(src, "Content");
            if (contentNodeList == null || contentNodeList.length == 0)
                contentNode = null;
            else
                contentNode = contentNodeList[0];
            if (contentNode != null)
                rv.Content = contentNode.getTextContent().trim();

        }

        return rv;
    }
}
