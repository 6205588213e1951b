/*
 * Carries a relay status query (a session code, region targets, user names and dates) and converts
 * it to and from JSON, a binary layout and an XML wrapper. ToByteArray writes a little-endian,
 * length-prefixed layout, and ParseByteArray reads it back. ToXMLString compresses those bytes and
 * Base64-encodes them into a Data element, which ParseXML decodes. ParseXMLString locates the
 * element named after the class and passes it to ParseXML, so both XML directions depend on the
 * binary layout.
 */
package com.melritix.apha.relay;

import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Compression;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSARelayStatusRequest
{
	public static String DefaultServiceName = "RelayStatus";
	public static int DefaultBasePort = 5831;
	
	public String SessionCode = "";
	public PSARegionTargetsCollection Targets = new PSARegionTargetsCollection();
	public ArrayList<String> Users = new ArrayList<String>();
	/**
	 * Dates are held as raw long values. The binary form keeps each one as a full 8-byte long,
	 * while JSON shows only the formatted yyyyMMdd text.
	 */
	public ArrayList<Long> Dates = new ArrayList<Long>();
	
	public PSARelayStatusRequest()
	{
		
	}
	
	public PSARelayStatusRequest(PSARelayStatusRequest src)
	{
		CopyFrom(src);
	}
	
	public void CopyFrom(PSARelayStatusRequest src)
	{
		// Clearing first makes this a replacement rather than a merge; without it the addAll calls
		// would append to the existing users and dates. A null source leaves the object empty.
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode;
			Targets.CopyFrom(src.Targets);
			Users.addAll(src.Users);
			Dates.addAll(src.Dates);
		}
	}
	
	public void Clear() { Clear(true); }
	public void Clear(Boolean complete)
	{
		SessionCode = "";
		Targets.Clear();
		Users.clear();
		Dates.clear();
	}
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
		sb.append(",\"Targets\":" + Targets.ToJSONString());
		
		sb.append(",\"Users\":[");
		for (int i=0,j=Users.size(); i<j; i++)
		{
			if (i > 0) sb.append(',');
			sb.append("\"" + Users.get(i) + "\"");
		}
		sb.append(']');
		
		sb.append(",\"Dates\":[");
		for (int i=0,j=Dates.size(); i<j; i++)
		{
			if (i > 0) sb.append(',');
			// Each date is formatted by TimeOperations.GetTimeString with the pattern yyyyMMdd and
			// quoted, so JSON carries a date string rather than the stored long.
			sb.append("\"" + TimeOperations.GetTimeString(Dates.get(i), "yyyyMMdd") + "\"");
		}
		sb.append(']');
		
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString()
	{
		return ToXMLString(true, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint)
	{
		return ToXMLString(prettyPrint, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
	{
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, String prefix)
	{
		return ToXMLString(prettyPrint, true, prefix);
	}
	
	/**
	 * Indentation and newlines are applied only when prettyPrint is true. The prefix sets the
	 * outer indent, and the Data line gets one SkinnyIndentation more. With includeHeader false
	 * only the Data element is produced, which is how PSARelayStatusResponse nests a request
	 * inside its own Request element.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String headIndent = prettyPrint ? prefix : "";
		String childIndent = prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "";
		String newLine = prettyPrint ? "\n" : "";
		
		StringBuilder sb = new StringBuilder();
		// The tag is the runtime class's simple name, so an instance of a subclass would write a
		// tag that ParseXMLString, which looks for PSARelayStatusRequest, does not find.
		if (includeHeader) sb.append(headIndent + "<" + this.getClass().getSimpleName() + ">");
		
		// Data holds the ToByteArray bytes compressed and then Base64 encoded. ParseXML reverses
		// this with Compression.DecompressBase64String followed by ParseByteArray.
		byte[] bytes = Compression.Compress(ArrayUtils.toPrimitive(this.ToByteArray()));
		String encodedData = Base64.encodeBase64String(bytes);
		
		sb.append(newLine + childIndent + "<Data>" + encodedData + "</Data>");
		
		if (includeHeader) sb.append(newLine + headIndent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}
	
	/**
	 * The layout uses little-endian integers throughout. It holds a 2-byte session-code length and
	 * that many UTF-8 bytes, then the targets' own bytes, then a 2-byte user count with a 2-byte
	 * length and UTF-8 bytes per user. It ends with a 2-byte date count and 8 bytes per date. For
	 * example, SessionCode "AB" with no users and no dates gives 02 00 41 42, then the targets
	 * bytes, then 00 00 and 00 00.
	 */
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		try
		{
			Byte[] rSessionCode = ArrayUtils.toObject(SessionCode.getBytes("UTF-8"));
			// Each length and count is cast to short, so it must stay within 32767 to be read back
			// as a non-negative value; larger values wrap.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rSessionCode.length).array())));
			rv.addAll(Arrays.asList(rSessionCode));
			
			rv.addAll(Arrays.asList(Targets.ToByteArray()));
			
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Users.size()).array())));
			for (String s : Users)
			{
				Byte[] rUser = ArrayUtils.toObject(s.getBytes("UTF-8"));
				rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rUser.length).array())));
				rv.addAll(Arrays.asList(rUser));
			}
			
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Dates.size()).array())));
			for (Long l : Dates)
			{
				long date = l;
				rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(date).array())));
			}
		}
		catch (Exception e)
		{
			// On any failure the result is a single zero byte rather than a partial buffer.
			// ParseByteArray rejects that byte because it is shorter than the 2-byte session-code
			// length.
			rv.clear();
			rv.add((byte)0);
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static Pair<Integer, PSARelayStatusRequest> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}
	/**
	 * Reads the ToByteArray layout starting at cOffset and returns the absolute offset just past
	 * the last date together with the object. A null src, a short buffer or any other exception
	 * yields null instead, after printing the reason to log when a log is given.
	 */
	public static Pair<Integer, PSARelayStatusRequest> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		Pair<Integer, PSARelayStatusRequest> rv = new Pair<Integer, PSARelayStatusRequest>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSARelayStatusRequest();
		
		try
		{
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the session code length");
			short sessionCodeLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			// A negative length, from a stored value of 32768 or more, passes this check.
			// Arrays.copyOfRange then throws IllegalArgumentException, which also ends in the null
			// result.
			if (src.length < rv.Obj1 + sessionCodeLen) throw new Exception("not long enough to include the session code");
			rv.Obj2.SessionCode = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + sessionCodeLen)), "UTF-8");
			rv.Obj1 += sessionCodeLen;
			
			Pair<Integer, PSARegionTargetsCollection> regionTargets = PSARegionTargetsCollection.ParseByteArray(src, rv.Obj1, log);
			if (regionTargets.Obj2 == null) throw new Exception("region target collection is null"); 
			rv.Obj2.Targets = regionTargets.Obj2;
			// regionTargets.Obj1 is added to the running offset, so this code relies on it being
			// the number of bytes the targets consumed rather than an absolute position.
			rv.Obj1 += regionTargets.Obj1;
			
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the user count");
			short userCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			int i = 0;
			// A negative user count skips this loop, and parsing continues with the date count.
			for (i = 0; i < userCount; i++)
			{
				if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the username length at index " + i);
				short userLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
				rv.Obj1 += 2;
				if (src.length < rv.Obj1 + userLen) throw new Exception("not long enough to include the username at index " + i);
				rv.Obj2.Users.add(new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + userLen)), "UTF-8"));
				rv.Obj1 += userLen;
			}
			
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the date count");
			short dateCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			for (i = 0; i < dateCount; i++)
			{
				if (src.length < rv.Obj1 + 8) throw new Exception("not long enough to include the date at index " + i);
				rv.Obj2.Dates.add(ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get());
				rv.Obj1 += 8;
			}
		}
		catch (Exception e)
		{
			String errorMessage = ((e == null) || (e.getMessage() == null)) ? "null" : e.getMessage();
			if (log != null) log.Print("ERROR in PSARelayStatusRequest::ParseByteArray() -- " + errorMessage);
			rv = null;
		}
		
		return rv;
	}
	
	public static PSARelayStatusRequest ParseXMLString(String src)
	{
		PSARelayStatusRequest rv = null;
		
		try
		{
			// Any failure here, including a missing root element, is swallowed and null is
			// returned.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it, so no external entities get resolved
			try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (ParserConfigurationException pce) {}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
	        
	        // getElementsByTagName searches the whole document, so the first element with this
	        // name is used even if it is not the document root.
	        NodeList rootNodeList = xDoc.getElementsByTagName(PSARelayStatusRequest.class.getSimpleName());
	        Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element)rootNodeList.item(0);
	        if (rootNode == null) throw new Exception("rootnode '" + PSARelayStatusRequest.class.getSimpleName() + "' could not be found");
	        
	        rv = ParseXML(rootNode);
		} catch (Exception e) {}
		
		return rv;
	}
	/**
	 * Returns null when src is null or when SelectNodes finds no Data element.
	 */
	public static PSARelayStatusRequest ParseXML(Element src)
	{
		PSARelayStatusRequest rv = null;
		if (src != null)
		{
			Element[] dataNodeList = StringOperations.SelectNodes(src, "Data");
			Element dataNode = ((dataNodeList == null) || (dataNodeList.length == 0)) ? null : dataNodeList[0];
			if (dataNode != null)
			{
				// The text is trimmed first so that whitespace added by pretty printing is removed
				// before decoding.
				Byte[] databytes = ArrayUtils.toObject(Compression.DecompressBase64String(dataNode.getTextContent().trim()));
				Pair<Integer, PSARelayStatusRequest> relayStatusRequest = ParseByteArray(databytes, 0);
				
				rv = relayStatusRequest.Obj2;
			}
		}
		
		return rv;
	}
}
