package com.melritix.apha.psa;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.io.File;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// /////////////////////////////////////////////////////////////////////////////
//Class::PSALatestTimingPlanRequest
//
//Description: Represents a request for the latest timing plan of the
//             specified targets
// /////////////////////////////////////////////////////////////////////////////
public class PSALatestTimingPlanRequest
{
	// ///////////////////////////////////////////////////////////////////////////
	// public static defaults
	public static String DefaultServiceName = "LatestTimingPlan";
	public static String DefaultActuatedSuffix   = "_Act";
	public static String DefaultFixedTimeSuffix  = "_FT";
	public static Boolean DefaultReturnJSON = false;

	// ///////////////////////////////////////////////////////////////////////////
	// public member variables
	public Boolean                                        ReturnJSON         = DefaultReturnJSON;
	/**
	 * Travels as plain text in the XML, JSON and URL forms, and as length-prefixed UTF-8 in the
	 * byte form.
	 */
	public String                                         SessionCode        = "";
	public PSARegionTargets                               Targets            = new PSARegionTargets();

	// ///////////////////////////////////////////////////////////////////////////
	// constructors
	public PSALatestTimingPlanRequest() {}

	public PSALatestTimingPlanRequest(PSALatestTimingPlanRequest src)
	{
		this.CopyFrom(src);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// public methods
	public void CopyFrom(PSALatestTimingPlanRequest src)
	{
		this.Clear();
		if(src != null)
		{
			this.ReturnJSON = src.ReturnJSON;
			this.SessionCode = src.SessionCode;
			this.Targets.CopyFrom(src.Targets);
		}
	}

	public void Clear() { this.Clear(true); }
	/**
	 * The complete flag has no effect here; every field is reset to its default.
	 */
	public void Clear(Boolean complete)
	{
		this.ReturnJSON = DefaultReturnJSON;
		this.SessionCode = "";
		this.Targets.Clear();
	}

	// converts the contents of this object to a JSON formatted string
	public String ToJSONString() { return this.ToJSONString(false); }

	// returns a JSON representation of this object
	public String ToJSONString(Boolean consolidated)
	{
		// The consolidated form omits ReturnJSON. Targets is written as a quoted string from its
		// toString, and ReturnJSON as "yes" or "no" rather than as a JSON boolean.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		sb.append(",\"Targets\":\""     + this.Targets.toString() + "\"");
		if(!consolidated)
		{
			sb.append(",\"ReturnJSON\":\"" + ((this.ReturnJSON) ? "yes" : "no") + "\"");
		}
		sb.append("}");
		return sb.toString();
	}

	// converts the contents of this object into a string representation of the XML that can be used to write out to a file
	public String ToXMLString() { return ToXMLString(true, false, ""); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated) { return ToXMLString(includeHeader, consolidated, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, false, prefix); }
	public String ToXMLString(Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String childPrefix = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		// Without the header no enclosing element is written, so the caller must wrap the output
		// before ParseXML can read it back.
		if(includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
		sb.append("\n" + childPrefix + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		sb.append("\n" + childPrefix + "<Targets>"     + this.Targets.toString() + "</Targets>");
		if(!consolidated)
		{
			sb.append("\n" + childPrefix + "<ReturnJSON>" + ((this.ReturnJSON) ? "yes" : "no") + "</ReturnJSON>");
		}
		if(includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		return sb.toString();
	}

	// returns this object as URL parameters for a web service call
	public String ToParameterString()
	{
		// The string starts with "?" so it can be appended directly to a service address. Session
		// code and targets are URL-encoded, and the flag is always "yes" or "no".
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode="         + HTTPSender.EncodeURLParameter(this.SessionCode));
		sb.append("&targets="              + HTTPSender.EncodeURLParameter(this.Targets.toString()));
		sb.append("&returnJSON="          + ((this.ReturnJSON) ? "yes" : "no"));
		return sb.toString();
	}

	/**
	 * Reads the decoded query parameters of a GET request, the keys ToParameterString writes;
	 * keys are matched without regard to case and unknown keys are ignored. targets is read with
	 * PSARegionTargets.ParseString; text it cannot read leaves Targets empty. src must not be null.
	 */
	public static PSALatestTimingPlanRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSALatestTimingPlanRequest rv = new PSALatestTimingPlanRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;
		String mVal;

		for (String key : src.keySet())
		{
			mVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "sessioncode" :
					rv.SessionCode = mVal;
					break;
				case "targets" :
					PSARegionTargets tRegion = PSARegionTargets.ParseString(mVal);
					if (tRegion != null)
						rv.Targets.CopyFrom(tRegion);
					break;
				case "returnjson" :
					bVal = Validation.ValidateBooleanString(mVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
				default:
					break;
			}
		}

		return rv;
	}

	// returns a byte representation of the overall object
	public Byte[] ToByteArray()
	{
		// Layout is 1 flag byte, a 2-byte session code length, the UTF-8 session code, then the
		// target bytes. For ReturnJSON true and session code "ab", the first 5 bytes are 1, the
		// two length bytes for 2, then the two characters.
		ArrayList<Byte> rv = new ArrayList<Byte>();
		try
		{
			rv.add((byte)((this.ReturnJSON) ? 1 : 0));

			Byte[] sessionCodeBytes = ArrayUtils.toObject(this.SessionCode.getBytes("UTF-8"));
			// The length is the UTF-8 byte count stored as a signed short, so only codes up to
			// 32767 bytes can be read back. ParseByteArray decodes it as little-endian, so the two
			// sides agree only while DefaultByteOrder is little-endian.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) sessionCodeBytes.length).array())));
			rv.addAll(Arrays.asList(sessionCodeBytes));

			// evaluate and add the targets bytes
			rv.addAll(Arrays.asList(this.Targets.ToByteArray()));
		}
		catch(Exception e){};
		
		// convert the arraylist back into a simple array
		return rv.toArray(new Byte[rv.size()]);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// static methods
	// parses a byte representation of the PSALatestTimingPlanRequest into a Pair<Integer, PSALatestTimingPlanRequest>
	//    Obj1 = the new offset into src to continue parsing
	//    Obj2 = the parsed results
	//    null = if there is an error
	public static Pair<Integer, PSALatestTimingPlanRequest> ParseByteArray(Byte[] src, int cOffset) { return ParseByteArray(src, null, cOffset); }
	/**
	 * Returns the offset just past the parsed request together with the request, or null on any
	 * failure, including a null src. The failure is logged only when a logger is given.
	 */
	public static Pair<Integer, PSALatestTimingPlanRequest> ParseByteArray(Byte[] src, Logger log, int cOffset)
	{
		Pair<Integer, PSALatestTimingPlanRequest> rv = new Pair<Integer, PSALatestTimingPlanRequest>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSALatestTimingPlanRequest();

		try
		{
			//////////////////////////////////////////////////////////////////////////////////////////
			// return JSON flag = 1 byte
			if((src.length - rv.Obj1) < 1){ throw new Exception("not long enough to include the return JSON flag"); }
			// Only a byte of exactly 1 means true; any other value reads as false.
			rv.Obj2.ReturnJSON = (src[rv.Obj1] == 1);
			rv.Obj1++;

			//////////////////////////////////////////////////////////////////////////////////////////
			// session code length = 2 bytes
			if((src.length - rv.Obj1) < 2){ throw new Exception("not long enough to include the session code length"); }
			short codeLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2)))
					.order(ByteOrder.LITTLE_ENDIAN)
					.asShortBuffer()
					.get();
			rv.Obj1 += 2;

			// use the returned length to read in that number of bytes worth of text for the session code
			if((src.length - rv.Obj1) < codeLen) { throw new Exception("not long enough to include the session code - len=" + codeLen); }
			// The declared length must fit in what remains of src; otherwise parsing stops and
			// null is returned.
			rv.Obj2.SessionCode = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + codeLen)), "UTF-8");
			rv.Obj1 += codeLen;

			//////////////////////////////////////////////////////////////////////////////////////////
			// parse the targets region that follows the session code
			Pair<Integer, PSARegionTargets> targetsPair = PSARegionTargets.ParseByteArray(Arrays.copyOfRange(src, rv.Obj1, src.length), log, 0);
			if(targetsPair.Obj2 == null) { throw new Exception("unable to parse targets"); }
			// Targets were parsed from a copy starting at index 0, so their offset is relative and
			// is added here. With cOffset 10 and a two-byte session code, targets start at 15; if
			// they take 6 bytes, the returned offset is 21.
			rv.Obj1 += targetsPair.Obj1;
			rv.Obj2.Targets = targetsPair.Obj2;
		}
		catch(Exception e)
		{
			String eMsg = "null";
			if((e != null) && (e.getMessage() != null)) { eMsg = e.getMessage(); }
			if(log != null) { log.Print("ERROR in " + PSALatestTimingPlanRequest.class.getSimpleName() + "::ParseByteArray() -- " + eMsg); }
			rv = null;
		}

		// if there was a failure - then pass back null
		return rv;
	}

	public static Boolean WriteToFile(String filename, PSALatestTimingPlanRequest src) { return WriteToFile(filename, src, null); }
	/**
	 * Returns false for a null source or any write failure. The file is overwritten with the XML,
	 * including the header.
	 */
	public static Boolean WriteToFile(String filename, PSALatestTimingPlanRequest src, Logger log)
	{
		if(src == null) { return false; }

		String data = src.ToXMLString();
		PrintWriter writer = null;

		Boolean rv = true;
		try
		{
			writer = new PrintWriter(filename);
			writer.println(data);
		}
		catch(Exception e)
		{
			String eMsg = "null";
			if((e != null) && (e.getMessage() != null)) { eMsg = e.getMessage(); }
			if(log != null) { log.Print("ERROR in " + PSALatestTimingPlanRequest.class.getSimpleName() + "::WriteToFile(" + filename + ") -- " + eMsg); }
			rv = false;
		}
		finally
		{
			if(writer != null) { try { writer.close(); } catch(Exception e) { } }
		}
		return rv;
	}

	// loads the specified xml file into a PSALatestTimingPlanRequest object
	public static PSALatestTimingPlanRequest ReadFromFile(String filename) { return ReadFromFile(filename, null); }
	/**
	 * Returns null on any failure or when no element named after this class is found. Errors are
	 * logged only when a logger is given.
	 */
	public static PSALatestTimingPlanRequest ReadFromFile(String filename, Logger log)
	{
		try
		{
			File xmlFile = new File(filename);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);

			// try to select the root element
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALatestTimingPlanRequest.class.getSimpleName());
			Element rootNode = null;
			if((rootNodeList != null) && (rootNodeList.getLength() != 0)) { rootNode = (Element)rootNodeList.item(0); }

			return PSALatestTimingPlanRequest.ParseXML(rootNode);
		}
		catch(Exception e)
		{
			String eMsg = "null";
			if((e != null) && (e.getMessage() != null)) { eMsg = e.getMessage(); }
			if(log != null) { log.Print("ERROR loading input file: '" + filename + "' -- " + eMsg); }
		}
		return null;
	}

	// parses an XML Element into a PSALatestTimingPlanRequest object
	public static PSALatestTimingPlanRequest ParseXML(Element src) { return ParseXML(src, null); }
	/**
	 * Returns null only for a null element. Missing or unreadable children keep their defaults,
	 * and only the first match of each child is used.
	 */
	public static PSALatestTimingPlanRequest ParseXML(Element src, Logger log)
	{
		if(src == null) { return null; }
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj1 = false;

		PSALatestTimingPlanRequest rv = new PSALatestTimingPlanRequest();

		Element[] returnJsonNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
		Element returnJsonNode = null;
		if((returnJsonNodeList != null) && (returnJsonNodeList.length != 0)) { returnJsonNode = returnJsonNodeList[0]; }
		if(returnJsonNode != null)
		{
			// ReturnJSON changes only when the text validates as a boolean; otherwise the default
			// stays.
			bVal = Validation.ValidateBooleanString(returnJsonNode.getTextContent().trim());
			if(bVal.Obj1) { rv.ReturnJSON = bVal.Obj2; }
		}

		Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
		Element sessionCodeNode = null;
		if((sessionCodeNodeList != null) && (sessionCodeNodeList.length != 0)) { sessionCodeNode = sessionCodeNodeList[0]; }
		if(sessionCodeNode != null){ rv.SessionCode = sessionCodeNode.getTextContent().trim(); }

		Element[] targetsNodeList = StringOperations.SelectNodes(src, "Targets");
		Element targetsNode = null;
		if((targetsNodeList != null) && (targetsNodeList.length != 0)) { targetsNode = targetsNodeList[0]; }
		if(targetsNode != null)
		{
			// A null result from ParseString leaves Targets empty.
			PSARegionTargets tRegion = PSARegionTargets.ParseString(targetsNode.getTextContent().trim());
			if(tRegion != null) { rv.Targets.CopyFrom(tRegion); }
		}

		return rv;
	}
}
