/*
 * Holds the properties of one signal phase, a maneuver plus five on/off flags, and converts it to
 * and from JSON, XML and a compact two-byte form. A new instance has the maneuver Unknown and
 * every flag false, and Clear restores that state. CopyFrom clears before copying, so a null
 * source leaves the defaults. ToByteArray and ParseByteArray must keep the same bit order. The
 * collection parser relies on the length of ToByteArray's output to know how many bytes each phase
 * consumed.
 */
package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

import org.w3c.dom.Element;

public class PSAPhasePropertyLogPhase
{
	/**
	 * This also serves as the phase's key in the collection's map. The byte form stores only its
	 * ordinal, so reordering the enum changes what previously written bytes mean.
	 */
	public PSATopoLane.PSAManeuverImage Maneuver;
	public Boolean Overlap;
	public Boolean Dark;
	public Boolean MajorStreet;
	public Boolean ProtectedPermissive;
	public Boolean FlashingYellow;

	public PSAPhasePropertyLogPhase()
	{
		Maneuver = PSATopoLane.PSAManeuverImage.Unknown;
		Overlap = false;
		Dark = false;
		MajorStreet = false;
		ProtectedPermissive = false;
		FlashingYellow = false;
	}

	public PSAPhasePropertyLogPhase(PSAPhasePropertyLogPhase src)
	{
		CopyFrom(src);
	}

	/**
	 * Each field is copied by reference, but the Boolean values and the enum constant are
	 * immutable, so the copy shares no changeable state with src.
	 */
	public void CopyFrom(PSAPhasePropertyLogPhase src)
	{
		Clear();
		if (src != null)
		{
			Maneuver = src.Maneuver;
			Overlap = src.Overlap;
			Dark = src.Dark;
			MajorStreet = src.MajorStreet;
			ProtectedPermissive = src.ProtectedPermissive;
			FlashingYellow = src.FlashingYellow;
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(Boolean complete)
	{
		Maneuver = PSATopoLane.PSAManeuverImage.Unknown;
		Overlap = false;
		Dark = false;
		MajorStreet = false;
		ProtectedPermissive = false;
		FlashingYellow = false;
	}

	/**
	 * Maneuver is written as its lower-cased enum name, unlike the XML form, which writes the name
	 * as declared. Flags are written as bare JSON booleans.
	 */
	public String ToJSONString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		{
			sb.append("\"Maneuver\":\"" + Maneuver.name().toLowerCase() + "\"");
			sb.append(",\"Overlap\":" + (((Overlap) ? "true" : "false")));
			sb.append(",\"Dark\":" + (((Dark) ? "true" : "false")));
			sb.append(",\"MajorStreet\":" + (((MajorStreet) ? "true" : "false")));
			sb.append(",\"ProtectedPermissive\":" + (((ProtectedPermissive) ? "true" : "false")));
			sb.append(",\"FlashingYellow\":" + (((FlashingYellow) ? "true" : "false")));
		}
		sb.append("}");
		return sb.toString();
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
	 * With includeHeader false, the opening and closing tags are left out so a caller can wrap the
	 * children in its own element. Children are indented one step past prefix and each starts with
	 * a newline, so without a header the result begins with a newline.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		final String p2 = prefix + StringOperations.SkinnyIndentation;
		final StringBuilder sb = new StringBuilder();
		if (includeHeader) sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		sb.append("\n" + p2 + "<Maneuver>" + Maneuver.name() + "</Maneuver>");
		sb.append("\n" + p2 + "<Overlap>" + (((Overlap) ? "true" : "false")) + "</Overlap>");
		sb.append("\n" + p2 + "<Dark>" + (((Dark) ? "true" : "false")) + "</Dark>");
		sb.append("\n" + p2 + "<MajorStreet>" + (((MajorStreet) ? "true" : "false")) + "</MajorStreet>");
		sb.append("\n" + p2 + "<ProtectedPermissive>" + (((ProtectedPermissive) ? "true" : "false")) + "</ProtectedPermissive>");
		sb.append("\n" + p2 + "<FlashingYellow>" + (((FlashingYellow) ? "true" : "false")) + "</FlashingYellow>");
		if (includeHeader) sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		return sb.toString();
	}

	/**
	 * The result is always two bytes: the maneuver's ordinal, then a flag byte with Overlap in bit
	 * 0 through FlashingYellow in bit 4. For example, Overlap and MajorStreet set gives bits 0 and
	 * 2, so the flag byte is 5. The ordinal is cast to a byte, so only ordinals 0 to 127 read back
	 * through ParseByteArray.
	 */
	public Byte[] ToByteArray()
	{
		final ArrayList<Byte> rv = new ArrayList<Byte>();
		Byte mByte = (byte) Maneuver.ordinal();
		rv.add(mByte);
		BitSet flags = new BitSet(8);
		Byte flagByte [] = new Byte [1];
		flags.set(0, Overlap); // first bit
		flags.set(1, Dark); // second bit
		flags.set(2, MajorStreet); // third bit
		flags.set(3, ProtectedPermissive); // fourth bit
		flags.set(4, FlashingYellow); // fifth bit
		// use an individual byte to represent the bitset
		byte[] flagBits = flags.toByteArray();
		// BitSet.toByteArray returns an empty array when no bit is set, so an all-false phase
		// needs this explicit zero.
		flagByte[0] = (flagBits.length > 0) ? flagBits[0] : (byte) 0;
		rv.add(flagByte[0]);
		return rv.toArray(new Byte[rv.size()]);
	}

	public static PSAPhasePropertyLogPhase ParseByteArray(Byte [] src)
	{
		return ParseByteArray(src, null);
	}

	/**
	 * The first byte is read as an index into the maneuver enum and the second as the flag byte;
	 * any later bytes are ignored. Any exception, such as too few bytes, a null array or a byte
	 * outside the enum's range (negative bytes included), is logged when log is given. It then
	 * makes the result null rather than a partly filled phase.
	 */
	public static PSAPhasePropertyLogPhase ParseByteArray(Byte [] src, Logger log)
	{
		PSAPhasePropertyLogPhase rv = new PSAPhasePropertyLogPhase();
		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			if(bList.size() < 1) throw new Exception("not long enough to parse the maneuver");
			rv.Maneuver = PSATopoLane.PSAManeuverImage.values()[bList.get(0)];
			bList.remove(bList.get(0));
			if(bList.size() < 1) throw new Exception("not long enough to parse the flags");
			Byte[] flagsBytes = bList.toArray(new Byte[bList.size()]);
			// Bits are tested at the same positions ToByteArray sets them in, and the top three
			// bits are not read.
			Byte flagsByte = flagsBytes[0];
			// overlap flag
			rv.Overlap = ((flagsByte & 1) != 0);
			// dark
			rv.Dark = (((flagsByte >> 1) & 1) != 0);
			// major street
			rv.MajorStreet = (((flagsByte >> 2) & 1) != 0);
			// protected permissive
			rv.ProtectedPermissive = (((flagsByte >> 3) & 1) != 0);
			// flashing yellow
			rv.FlashingYellow = (((flagsByte >> 4) & 1) != 0);
			bList.subList(0, 1).clear();
		}
		catch(Exception e)
		{
			String s = (e != null) ? ((e.getMessage() != null) ? (e.getMessage()) : ("null")) : ("null");
			if(log != null) log.Print("ERROR in PSAPhasePropertyLogPhase::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}

	/**
	 * A null element gives null. A missing Maneuver child leaves Unknown. Each flag becomes true
	 * only when its child's trimmed text is exactly the lower-case word true, so True, 1 or a
	 * missing element all read as false. Only the first matching child of each name is used.
	 */
	public static PSAPhasePropertyLogPhase ParseXML(Element src)
	{
		PSAPhasePropertyLogPhase rv = null;
		if(src == null) rv = null;
		else
		{
			rv = new PSAPhasePropertyLogPhase();
			Element maneuverNode = null;
			{
				Element[] maneuverNodeList = StringOperations.SelectNodes(src, "Maneuver");
				maneuverNode = ((maneuverNodeList == null) || (maneuverNodeList.length == 0)) ? (null) : (maneuverNodeList[0]);
			}
			if(maneuverNode != null) rv.Maneuver = PSATopoLane.ParseManeuverImageString(maneuverNode.getTextContent().trim());
			Element overlapNode = null;
			{
				Element[] overlapNodeList = StringOperations.SelectNodes(src, "Overlap");
				overlapNode = ((overlapNodeList == null) || (overlapNodeList.length == 0)) ? (null) : (overlapNodeList[0]);
			}
			if((overlapNode != null) && (overlapNode.getTextContent().trim().equals("true"))) rv.Overlap = true;
			Element darkNode = null;
			{
				Element[] darkNodeList = StringOperations.SelectNodes(src, "Dark");
				darkNode = ((darkNodeList == null) || (darkNodeList.length == 0)) ? (null) : (darkNodeList[0]);
			}
			if((darkNode != null) && (darkNode.getTextContent().trim().equals("true"))) rv.Dark = true;
			Element majorStreetNode = null;
			{
				Element[] majorStreetNodeList = StringOperations.SelectNodes(src, "MajorStreet");
				majorStreetNode = ((majorStreetNodeList == null) || (majorStreetNodeList.length == 0)) ? (null) : (majorStreetNodeList[0]);
			}
			if((majorStreetNode != null) && (majorStreetNode.getTextContent().trim().equals("true"))) rv.MajorStreet = true;
			Element protectedPermissiveNode = null;
			{
				Element[] protectedPermissiveNodeList = StringOperations.SelectNodes(src, "ProtectedPermissive");
				protectedPermissiveNode = ((protectedPermissiveNodeList == null) || (protectedPermissiveNodeList.length == 0)) ? (null) : (protectedPermissiveNodeList[0]);
			}
			if((protectedPermissiveNode != null) && (protectedPermissiveNode.getTextContent().trim().equals("true"))) rv.ProtectedPermissive = true;
			Element flashingYellowNode = null;
			{
				Element[] flashingYellowNodeList = StringOperations.SelectNodes(src, "FlashingYellow");
				flashingYellowNode = ((flashingYellowNodeList == null) || (flashingYellowNodeList.length == 0)) ? (null) : (flashingYellowNodeList[0]);
			}
			if((flashingYellowNode != null) && (flashingYellowNode.getTextContent().trim().equals("true"))) rv.FlashingYellow = true;
		}
		return rv;
	}
}
