/*
 * Holds one region's ID, name, code, GPS location and time zone offset, and converts it to and
 * from a binary layout, JSON and XML. ToByteArray writes the fields in a fixed order, and
 * ParseByteArray reads them back in that order by consuming bytes from the front of a list,
 * returning null on any shortfall. ParseXML fills a fresh instance from child elements and keeps
 * the defaults for any element that is absent.
 */
package com.melritix.apha.psa;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSARegionInfo
{
	public PSARegionInfo()
	{
		// A new instance starts with the offset that TimeOperations.GetUtcOffset() returns rather
		// than a zero span, and Clear resets to that same value.
		TimeZoneOffset = TimeOperations.GetUtcOffset();
	}

	public PSARegionInfo(PSARegionInfo src)
	{
		// CopyFrom clears first, so a null source gives an instance in its cleared state.
		CopyFrom(src);
	}

	public int ID = 0;
	public String Name = "";
	public String Code = "";
	public GPSLocation Location = new GPSLocation();
	public TimeSpan TimeZoneOffset = new TimeSpan();

	public void CopyFrom(PSARegionInfo src)
	{
		Clear();
		if(src != null)
		{
			ID = src.ID;
			Name = src.Name;
			Code = src.Code;
			// Location and TimeZoneOffset are filled through their own CopyFrom instead of taking
			// the source's references.
			Location.CopyFrom(src.Location);
			TimeZoneOffset.CopyFrom(src.TimeZoneOffset);
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	/**
	 * The complete flag only reaches Location.Clear; the other fields reset the same way either
	 * way.
	 */
	public void Clear(boolean complete)
	{
		ID = 0;
		Name = "";
		Code = "";
		Location.Clear(complete);
		TimeZoneOffset.CopyFrom(TimeOperations.GetUtcOffset());
	}

	/**
	 * Layout: a 4-byte little-endian ID, a 2-byte name length in
	 * ImportStatusObject.DefaultByteOrder, the UTF-8 name, a 2-byte code length, the UTF-8 code,
	 * the location's own bytes, then the offset's total milliseconds as an 8-byte little-endian
	 * double. Any exception is swallowed and the bytes appended so far are returned.
	 */
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();

		try
		{
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(ID).array())));

			// Lengths count encoded bytes, not characters, because the reader slices bytes with
			// them; "Aé" is two characters but three UTF-8 bytes.
			Byte[] rName = ArrayUtils.toObject(Name.getBytes("UTF-8"));
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) rName.length).array())));
			rv.addAll(Arrays.asList(rName));

			Byte[] rCode = ArrayUtils.toObject(Code.getBytes("UTF-8"));
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) rCode.length).array())));
			rv.addAll(Arrays.asList(rCode));

			rv.addAll(Arrays.asList(Location.ToByteArray()));
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN).putDouble(TimeZoneOffset.TotalMilliseconds()).array())));
		}
		catch (Exception e) { }

		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * Fields go out in fixed order, with Name and Code JSON-escaped and the offset quoted, so ID 7
	 * with Name "A" starts {"ID":7,"Name":"A",...
	 */
	public String ToJSONString()
	{
		String s = "\"ID\":" + ID;
		String s1 = ",\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\"";
		String s2 = ",\"Code\":\"" + StringEscapeUtils.escapeJson(Code) + "\"";
		String s3 = ",\"Location\":" + Location.ToJSONString();
		String s4 = ",\"TimeZoneOffset\":\"" + TimeSpan.toString(TimeZoneOffset, false) + "\"";

		return "{" + s + s1 + s2 + s3 + s4 + "}";
	}

	public String ToXMLString()
	{
		return ToXMLString(true, "");
	}

	public String ToXMLString(Boolean includeHeader)
	{
		return ToXMLString(includeHeader, "");
	}

	public String ToXMLString(String prefix)
	{
		return ToXMLString(true, prefix);
	}

	/**
	 * With includeHeader false, the wrapper element named after the runtime class is left out and
	 * the output begins with a newline. Children sit one SkinnyIndentation deeper than prefix.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if(includeHeader) sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		sb.append("\n" + p2 + "<ID>" + ID + "</ID>");
		sb.append("\n" + p2 + "<Name>" + StringEscapeUtils.escapeXml10(Name) + "</Name>");
		sb.append("\n" + p2 + "<Code>" + StringEscapeUtils.escapeXml10(Code) + "</Code>");
		sb.append("\n" + Location.ToXMLString("Location", p2));
		sb.append("\n" + p2 + "<TimeZoneOffset>" + TimeSpan.toString(TimeZoneOffset, false) + "</TimeZoneOffset>");
		if (includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");

		return sb.toString();
	}

	public static PSARegionInfo ParseByteArray(Byte[] src)
	{
		return ParseByteArray(src, null);
	}

	/**
	 * Reads the ToByteArray layout field by field, with both length prefixes read little-endian.
	 * Any short field or thrown exception logs the message (when a log is given) and yields null.
	 */
	public static PSARegionInfo ParseByteArray(Byte[] src, Logger log)
	{
		PSARegionInfo rv = new PSARegionInfo();

		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

			if(bList.size() < 4)
			{
				throw new Exception("not long enough to include the intersection id");
			}

			rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			// Removing the consumed bytes keeps every later read at index 0.
			bList.subList(0, 4).clear();

			if(bList.size() < 2)
			{
				throw new Exception("not long enough to include the region's name length");
			}
			short nameLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			bList.subList(0, 2).clear();

			// A negative length passes this check, but the slice then throws and the catch turns
			// that into a null result.
			if(bList.size() < nameLen)
			{
				throw new Exception("not long enough to include the region's name - len=" + nameLen);
			}
			rv.Name = new String(ArrayUtils.toPrimitive(bList.subList(0, nameLen).toArray(new Byte[nameLen])), "UTF-8");
			bList.subList(0, nameLen).clear();

			if(bList.size() < 2)
			{
				throw new Exception("not long enough to include the code's length");
			}
			short codeLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			bList.subList(0, 2).clear();

			if(bList.size() < codeLength)
			{
				throw new Exception("not long enough to include the code's - len=" + codeLength);
			}
			rv.Code = new String(ArrayUtils.toPrimitive(bList.subList(0, codeLength).toArray(new Byte[codeLength])), "UTF-8");
			bList.subList(0, codeLength).clear();

			// GPSLocation.ParseByteArray gets all remaining bytes and does not report how many it
			// used. The parsed location is therefore serialized again, and that length is skipped,
			// which requires it to re-serialize to exactly the bytes it was read from.
			GPSLocation location = GPSLocation.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if(location == null) throw new Exception("failed to parse the GPS Location");
			rv.Location.CopyFrom(location);
			Byte[] nBytesNeeded = location.ToByteArray();

			if(bList.size() < nBytesNeeded.length)
			{
				throw new Exception("not long enough to include the data for the GPS Location");
			}
			bList.subList(0, nBytesNeeded.length).clear();

			if(bList.size() < 8)
			{
				throw new Exception("not long enough to include the time zone offset");
			}
			double timeZoneOffset = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(java.nio.ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
			// The double is truncated to int, and a new TimeSpan replaces the existing object.
			rv.TimeZoneOffset = new TimeSpan((int)timeZoneOffset);
			bList.subList(0, 8).clear();
		}
		catch (Exception e)
		{
			String s = (((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null");
			if(log != null) log.Print("ERROR in PSARegionInfo::ParseByteArray() -- " + s);
			rv = null;
		}

		return rv;
	}

	/**
	 * Returns null only for a null element. Each child is otherwise optional, and a missing or
	 * invalid one leaves the default: ID 0, empty strings, a new location, the constructor's UTC
	 * offset.
	 */
	public static PSARegionInfo ParseXML(Element src)
	{
		PSARegionInfo rv;

		if (src == null)
		{
			rv = null;
		}
		else
		{
			rv = new PSARegionInfo();

			Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
			Pair<Boolean, TimeSpan> ts = new Pair<Boolean, TimeSpan>();

			{
				Element idNode;
				// When several nodes share the name, only the first is used.
				Element[] idNodeList = StringOperations.SelectNodes(src, "ID");
				if ((idNodeList == null) || (idNodeList.length == 0)) idNode = null;
				else idNode = idNodeList[0];

				if (idNode != null)
				{
					// ID changes only when Obj1 reports a valid integer string; otherwise it stays
					// 0.
					iVal = Validation.ValidateIntegerString(idNode.getTextContent().trim());
					if (iVal.Obj1) rv.ID = iVal.Obj2;
				}
			}

			{
				Element nameNode;
				Element[] nameNodeList = StringOperations.SelectNodes(src, "Name");
				if ((nameNodeList == null) || (nameNodeList.length == 0)) nameNode = null;
				else nameNode = nameNodeList[0];

				if (nameNode != null)
				{
					rv.Name = nameNode.getTextContent().trim();
				}
			}

			{
				Element codeNode;
				Element[] codeNodeList = StringOperations.SelectNodes(src, "Code");
				if ((codeNodeList == null) || (codeNodeList.length == 0)) codeNode = null;
				else codeNode = codeNodeList[0];

				if (codeNode != null)
				{
					rv.Code = codeNode.getTextContent().trim();
				}
			}

			{
				Element locationNode;
				Element[] locationNodeList = StringOperations.SelectNodes(src, "Location");
				if ((locationNodeList == null) || (locationNodeList.length == 0)) locationNode = null;
				else locationNode = locationNodeList[0];

				if (locationNode != null)
				{
					rv.Location.CopyFrom(GPSLocation.ParseXML(locationNode));
				}
			}

			{
				Element tzoNode;
				Element[] tzoNodeList = StringOperations.SelectNodes(src, "TimeZoneOffset");
				if ((tzoNodeList == null) || (tzoNodeList.length == 0)) tzoNode = null;
				else tzoNode = tzoNodeList[0];

				if (tzoNode != null)
				{
					// The offset is copied into the existing TimeSpan only when Obj1 reports a
					// valid string.
					ts = Validation.ValidateTimeSpanString(tzoNode.getTextContent().trim());
					if (ts.Obj1) rv.TimeZoneOffset.CopyFrom(ts.Obj2);
				}
			}
		}

		return rv;
	}
}
