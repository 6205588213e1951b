/*
 * Holds a request for relay status intervals: a session code, a region targets collection, a list
 * of user names and a list of date values. It can render itself as JSON for display, as a
 * length-prefixed little-endian byte layout, and as XML whose Data element carries that byte
 * layout compressed and Base64-encoded. On the way back, ParseXMLString finds the element named
 * after the class, ParseXML decompresses its Data text, and ParseByteArray reads the fields in the
 * same order ToByteArray writes them, so those two methods must change together. Parsing failures
 * come back as null rather than as exceptions.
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

public class PSARelayStatusIntervalsRequest {

	//variables
	public static String DefaultServiceName = "RelayStatusIntervals";
	/**
	 * These defaults are public static and not final, so any code can reassign them.
	 */
	public static int DefaultBasePort = 5831;

	//instance variables
	public String SessionCode = "";
	public PSARegionTargetsCollection Targets = new PSARegionTargetsCollection();
	public ArrayList<String> Users = new ArrayList<String>();
	/**
	 * Each date is written to the byte layout as an 8-byte little-endian long and read back
	 * unchanged.
	 */
	public ArrayList<Long> Dates = new ArrayList<Long>();

	//constructors
	public PSARelayStatusIntervalsRequest () { }
	/**
	 * Delegates to CopyFrom, so a null source gives an empty request.
	 */
	public PSARelayStatusIntervalsRequest (PSARelayStatusIntervalsRequest src) { CopyFrom(src); }

	//methods to clear the data on this object
	public void CopyFrom (PSARelayStatusIntervalsRequest src) {
		// Clearing first matters because the list copies below append, and without it entries
		// already held would remain alongside the copied ones.
		Clear();
		if (src != null) {
			SessionCode = src.SessionCode;
			Targets.CopyFrom(src.Targets);
			Users.addAll(src.Users);
			Dates.addAll(src.Dates);
		}
	}
	public void Clear() { Clear(true); }
	/**
	 * The complete flag is not consulted, so both overloads reset every field.
	 */
	public void Clear (Boolean complete) {

		SessionCode = "";
		Targets.Clear();
		Users.clear();
		Dates.clear();

	}

	//method that returns this object as JSON
	public String ToJSONString() {

		StringBuilder rv = new StringBuilder();
		rv.append("{");
		rv.append("\"SessionCode\":\""+StringEscapeUtils.escapeJson(SessionCode)+"\"");
		rv.append(",\"Targets\":"+Targets.ToJSONString());

		rv.append(",\"Users\":[");
		for (int i = 0, j = Users.size(); i < j; i++) {
			if (i > 0) { rv.append(','); }
			rv.append("\""+Users.get(i)+"\"");
		}
		rv.append(']');

		rv.append(",\"Dates\":[");
		for (int i = 0, j = Dates.size(); i < j; i++) {
			if (i > 0) { rv.append(','); }
			// Each date goes through TimeOperations with the pattern yyyyMMdd, so the JSON holds a
			// quoted formatted string, not the stored number.
			rv.append("\""+TimeOperations.GetTimeString(Dates.get(i), "yyyyMMdd")+"\"");
		}
		rv.append(']');
		rv.append("}");

		return rv.toString();
	}

	//methods that render this object as XML
	public String ToXMLString() { return ToXMLString(true, true, ""); }
	public String ToXMLString (Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
	public String ToXMLString (Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
	public String ToXMLString (Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
	public String ToXMLString (Boolean prettyPrint, Boolean includeHeader, String prefix) {
		// When prettyPrint is false, the prefixes and the newline are all empty, which puts the
		// whole element on one line.
		String p1 = (prettyPrint ? prefix : "");
		String p2 = (prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "");
		String s = (prettyPrint ? "\n" : "");

		StringBuilder rv = new StringBuilder();
		//add the root node, if directed
		if (includeHeader) { rv.append(p1+"<"+this.getClass().getSimpleName()+">"); }

		//add the payload data elements
		byte[] bytes = Compression.Compress(ArrayUtils.toPrimitive(this.ToByteArray()));
		// This is the reverse of ParseXML, which calls DecompressBase64String on the trimmed Data
		// text and then ParseByteArray from offset 0.
		String encodedData = Base64.encodeBase64String(bytes);
		rv.append(s+p2+"<Data>"+encodedData+"</Data>");

		//finish off the XML and return
		if (includeHeader) { rv.append(s+p1+"</"+this.getClass().getSimpleName()+">"); }
		return rv.toString();

	}

	//methods that return this object as a byte array
	public Byte[] ToByteArray () {

		//define the variable we will return
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// Any exception in the block below discards the partial output, and the method returns a
		// single zero byte instead.
		try {

			//add the session code string
			Byte[] rSessionCode = ArrayUtils.toObject(SessionCode.getBytes("UTF-8"));
			// The layout is a 2-byte little-endian length followed by the UTF-8 bytes; for example
			// "AB" becomes 02 00 41 42. The short cast keeps only the low 16 bits, so lengths
			// above 32767 come back negative when read as a signed short.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rSessionCode.length).array())));
			rv.addAll(Arrays.asList(rSessionCode));

			//add the targets collection
			rv.addAll(Arrays.asList(Targets.ToByteArray()));

			//add the users
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Users.size()).array())));
			// Each user name uses the same length-then-bytes form as the session code; for example
			// "bob" becomes 03 00 62 6F 62, after the 2-byte count written above.
			for (String s : Users) {
				Byte[] rUser = ArrayUtils.toObject(s.getBytes("UTF-8"));
				rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rUser.length).array())));
				rv.addAll(Arrays.asList(rUser));
			}

			//add the dates
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Dates.size()).array())));
			// A null element fails when it is unboxed for putLong, and the catch below then turns
			// the whole output into the single zero byte.
			for (Long date : Dates) {
				rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(date).array())));
			}

		}
		catch (Exception e) {
			//no log reference, so do not log the error
			//return a single zero byte
			rv.clear();
			rv.add((byte)0);
		}

		// The result is boxed Byte[]; callers that compress it first unbox it with
		// ArrayUtils.toPrimitive.
		return rv.toArray(new Byte[rv.size()]);

	}

	//methods that parse this object from a byte array
	public static Pair<Integer, PSARelayStatusIntervalsRequest> ParseByteArray (Byte[] src, int cOffset) { return ParseByteArray(src, cOffset, (Logger)null); }
	/**
	 * Obj1 of the result is the offset just past this request, which lets a caller keep reading
	 * data that follows it. The whole result is null on any failure, with the message printed only
	 * when a logger is given.
	 */
	public static Pair<Integer, PSARelayStatusIntervalsRequest> ParseByteArray (Byte[] src, int cOffset, Logger log) {

		Pair<Integer, PSARelayStatusIntervalsRequest> rv = new Pair<>();
		rv.Obj1 = cOffset;
		rv.Obj2 =new PSARelayStatusIntervalsRequest();

		try {

			//extract the session code string
			if (src.length < rv.Obj1+2) { throw new Exception("not long enough to include the session code length"); }
			// The length is read as a signed short. A value with its high bit set is negative,
			// which makes copyOfRange throw because its end index is below its start; the catch
			// then returns null.
			short sessionCodeLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			// This check is needed because copyOfRange on an object array pads past the end with
			// null elements, and toPrimitive would then fail on them.
			if (src.length < rv.Obj1+sessionCodeLen) { throw new Exception("not long enough to include the session code"); }
			rv.Obj2.SessionCode = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+sessionCodeLen)), "UTF-8");
			rv.Obj1 += sessionCodeLen;

			//extract the targets collection
			Pair<Integer, PSARegionTargetsCollection> regionTargets = PSARegionTargetsCollection.ParseByteArray(src, rv.Obj1, log);
			if (regionTargets.Obj2 == null) { throw new Exception("region target collection is null"); }
			rv.Obj2.Targets = regionTargets.Obj2;
			rv.Obj1 = regionTargets.Obj1;

			//read the number of users
			if (src.length < rv.Obj1+2) { throw new Exception("not long enough to include the user count"); }
			short userCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;

			//read each username
			for (int i = 0; i < userCount; i++) {

				//read the username length
				if (src.length < rv.Obj1+2) { throw new Exception("not long enough to include the username length at index " + i); }
				short userLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
				rv.Obj1 += 2;

				//read the username
				if (src.length < rv.Obj1+userLen) { throw new Exception("not long enough to include the username at index " + i); }
				rv.Obj2.Users.add(new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+userLen)), "UTF-8"));
				rv.Obj1 += userLen;

			}

			//read the number of dates
			if (src.length < rv.Obj1+2) { throw new Exception("not long enough to include the date count"); }
			short dateCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;

			//read each date
			for (int i = 0; i < dateCount; i++) {

				//read the date
				if (src.length < rv.Obj1+8) { throw new Exception("not long enough to include the date at index " + i); }
				rv.Obj2.Dates.add(ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+8))).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get());
				rv.Obj1 += 8;

			}

		}
		catch (Exception e) {
			String s = (e == null ? "null" : (e.getMessage() == null ? "null" : e.getMessage()));
			if (log != null) { log.Print("ERROR in PSARelayStatusIntervalsRequest::ParseByteArray() -- "+s); }
			// Anything already read is discarded, so callers never see a partially filled request.
			rv = null;
		}

		return rv;

	}

	//methods that extract this object from an XML string
	public static PSARelayStatusIntervalsRequest ParseXMLString (String src) {

		PSARelayStatusIntervalsRequest rv = null;

		//extract the root node
		try {

			//get the root node
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//refuse document type declarations where the parser supports it
			try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); }
			catch (ParserConfigurationException pce) { }
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xDoc = db.parse(stream);
			NodeList nl;
			Element rootNode;
			// getElementsByTagName searches the whole document, so the element may be nested below
			// another root; the first match is used.
			nl = xDoc.getElementsByTagName(PSARelayStatusIntervalsRequest.class.getSimpleName());
			rootNode = (nl == null || nl.getLength() == 0 ? null : (Element) nl.item(0));
			if (rootNode == null) { throw new Exception("rootnode '" + PSARelayStatusIntervalsRequest.class.getSimpleName() + "' could not be found"); }

			//return the parsed data structure
			rv = ParseXML(rootNode);

		}
		catch (Exception e) {
			//unable to parse the XML
		}

		return rv;

	}
	public static PSARelayStatusIntervalsRequest ParseXML (Element src) {

		PSARelayStatusIntervalsRequest rv = null;
		if (src == null) { return null; }

		//extract the data
		rv = null;
		Element[] subnodes;
		Element subnode;
		subnodes = StringOperations.SelectNodes(src, "Data");
		subnode = (subnodes == null || subnodes.length == 0 ? null : subnodes[0]);
		if (subnode != null) {
			Byte[] databytes = ArrayUtils.toObject(Compression.DecompressBase64String(subnode.getTextContent().trim()));
			// The two-argument overload passes no logger, so byte-level errors are not printed,
			// and any bytes after the request are ignored.
			Pair<Integer, PSARelayStatusIntervalsRequest> Obj = PSARelayStatusIntervalsRequest.ParseByteArray(databytes, 0);
			if (Obj != null && Obj.Obj2 != null) {
				rv = Obj.Obj2;
			}
		}

		return rv;

	}

}
