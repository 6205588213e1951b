/*
 * Holds a session code and a session time and converts them to and from JSON text, XML text and a
 * little-endian byte record. ToByteArray writes a 2-byte code length, the UTF-8 code bytes and an
 * 8-byte time. ParseByteArray reads that same layout from a given offset and reports where the
 * record ended, so records can be read back to back. ParseXML reads the element form that
 * ToXMLString writes. Both parsers start from a fresh default instance, so a field they cannot
 * read keeps its empty or zero value.
 */
package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSASessionInfo
{
    public String       SessionCode;
    public long         SessionTime;

    public PSASessionInfo()
    {
        SessionCode = "";
        SessionTime = 0;
    }

    public PSASessionInfo(PSASessionInfo src)
        { CopyFrom(src); }

    public void CopyFrom(PSASessionInfo src)
    {
        // Clearing first means a null source leaves the empty code and zero time rather than
        // whatever this instance held before.
        Clear();
        if (src != null)
        {
            SessionCode = src.SessionCode;
            SessionTime = src.SessionTime;
        }
    }

    public void Clear()
        { Clear(true); }

    public void Clear(Boolean complete)
    {
        SessionCode = "";
        SessionTime = 0;
    }

    public String ToJSONString()
    {
        String  rv;
        String  sSessionCode;
        String  sSessionTime;

        sSessionCode = "\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
        // The time is emitted as a quoted string from TimeOperations, not as a JSON number, so
        // readers must parse that text form.
        sSessionTime = ",\"SessionTime\":\"" + TimeOperations.GetTimeString(SessionTime) + "\"";

        rv = "{" + sSessionCode + sSessionTime + "}";
        return rv;
    }

    public String ToXMLString()
        { return ToXMLString(true, true, ""); }
    public String ToXMLString(Boolean prettyPrint)
        { return ToXMLString(prettyPrint, true, ""); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
        { return ToXMLString(prettyPrint, includeHeader, ""); }
    public String ToXMLString(Boolean prettyPrint, String prefix)
        { return ToXMLString(prettyPrint, true, prefix); }
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
        StringBuilder   sbRV;
        String          pf;
        String          pfx;
        String          nl;

        // With pretty printing off, the prefix, indentation and newlines all collapse to empty and
        // the element comes out on one line. With includeHeader false no wrapper is written, but
        // when pretty each child line still starts with a newline.
        pf = (prettyPrint ? prefix : "");
        pfx = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
        nl = (prettyPrint ? "\n" : "");

        sbRV = new StringBuilder();
        if (includeHeader)
            { sbRV.append(pf + "<" + this.getClass().getSimpleName() + ">"); }
        sbRV.append(nl + pfx + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
        sbRV.append(nl + pfx + "<SessionTime>" + TimeOperations.GetTimeString(SessionTime) + "</SessionTime>");
        if (includeHeader)
            { sbRV.append(nl + pf + "</" + this.getClass().getSimpleName() + ">"); }
        return sbRV.toString();
    }

    public Byte[] ToByteArray()
    {
        ArrayList<Byte> rv = new ArrayList<>();
        Byte[]          rSessionCode;

        try
        {
            // The length prefix counts UTF-8 bytes, not characters. For example, a three-character
            // ASCII code gives 2 length bytes, 3 code bytes and 8 time bytes, 13 in total, all
            // little-endian to match ParseByteArray.
            rSessionCode = ArrayUtils.toObject(SessionCode.getBytes("UTF-8"));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) rSessionCode.length).array())));
            rv.addAll(Arrays.asList(rSessionCode));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(SessionTime).array())));
        }
        catch (Exception ex)
            { }

        return rv.toArray(new Byte[rv.size()]);
    }

    public static Pair<Integer, PSASessionInfo> ParseByteArray(Byte[] src, int cOffset)
    {
        return ParseByteArray(src, null, cOffset);
    }

    public static Pair<Integer, PSASessionInfo> ParseByteArray(Byte[] src, Logger log, int cOffset)
    {
        Pair<Integer, PSASessionInfo>    rv;
        String                  message;
        int                     sessionCodeLen;

        rv = new Pair();
        // Obj1 is the read cursor, and on success it is the index just past the record. For
        // example, offset 5 and a 3-byte code give 5 + 2 + 3 + 8 = 18.
        rv.Obj1 = cOffset;
        rv.Obj2 = new PSASessionInfo();

        try
        {
            // Each field is checked against the array length before it is read, and a short array
            // raises an exception that the catch turns into a null result.
            if (src.length < rv.Obj1 + 2)
                throw new Exception("not long enough to include the session code length");
            sessionCodeLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            rv.Obj1 += 2;

            if (src.length < rv.Obj1 + sessionCodeLen)
                throw new Exception("not long enough to include the session code - len=" + sessionCodeLen);
            rv.Obj2.SessionCode = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + sessionCodeLen)), "UTF-8");
            rv.Obj1 += sessionCodeLen;

            if (src.length < rv.Obj1 + 8)
                throw new Exception("not long enough to include the session time");
            rv.Obj2.SessionTime = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
            rv.Obj1 += 8;
        }
        catch (Exception ex)
        {
            // Any failure, including a null src, is logged when a logger was passed and yields
            // null rather than a partly filled record.
            message = ((ex == null || ex.getMessage() == null) ? "null" : ex.getMessage());
            if (log != null)
                { log.Print("ERROR in PSASessionInfo::ParseByteArray() -- " + message); }
            rv = null;
        }

        return rv;
    }

    public static PSASessionInfo ParseXML(Element src)
    {
        PSASessionInfo  rv;
        Element         sessionCodeNode;
        Element         sessionTimeNode;
        Pair<Boolean, Long>        dt;

        if (src == null)
            { rv = null; }
        else
        {
            rv = new PSASessionInfo();
            // dt starts with a zero time so it holds a value even when no SessionTime element
            // exists.
            dt = new Pair();
            dt.Obj2 = (long) 0;
            sessionCodeNode = null;
            sessionTimeNode = null;

            Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
            if (sessionCodeNodeList != null && sessionCodeNodeList.length != 0)
                { sessionCodeNode = sessionCodeNodeList[0]; }
            // Only the first SessionCode child is used, and its text is trimmed, so surrounding
            // whitespace in the XML is dropped.
            if (sessionCodeNode != null)
                { rv.SessionCode = sessionCodeNode.getTextContent().trim(); }

            Element[] sessionTimeNodeList = StringOperations.SelectNodes(src, "SessionTime");
            if (sessionTimeNodeList != null && sessionTimeNodeList.length != 0)
                { sessionTimeNode = sessionTimeNodeList[0]; }
            if (sessionTimeNode != null)
            {
                // The time is taken only when validation reports success in Obj1; otherwise
                // SessionTime keeps its zero default.
                dt = Validation.ValidateDateTimeStamp(sessionTimeNode.getTextContent().trim());
                if (dt.Obj1)
                    { rv.SessionTime = dt.Obj2; }
            }
        }

        return rv;
    }
}
