/*
 * Holds one named region's timing plans, keyed by intersection number, and moves them between
 * in-memory, JSON, XML and binary forms. The XML and binary writers walk the intersection keys in
 * ascending order and hand each entry to TimingPlanObject, so their output does not depend on map
 * iteration order. ParseXML and ParseByteArray rebuild a region from those forms. The binary
 * parser also returns the offset just past what it consumed, so callers can chain reads. Update
 * and TranslatePhases change the Intersections collection in place, while GetInfoRegion builds a
 * separate summary region from it.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.status.SCPhaseTranslationsRegion;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

// Import Data Structures
//Offset    Memory Structure
//0x00 - 1 Byte  - number of intersections
//0x01 - variable bytes - array of:
//	0x00 - 4 bytes - intersection number
//	0x04 - variable bytes - intersection structure

public class TimingPlanRegion
{
	//Constructor(s)
	public TimingPlanRegion() 
	{
	}

	public TimingPlanRegion(TimingPlanRegion src)
	{
		// Copying goes through CopyFrom, which clears first, so a null source gives an empty
		// region with a blank name.
		this.CopyFrom(src);
	}
	
	public TimingPlanRegion(String _name) 
	{
		this.Name = _name;
	}

	//Properties
	public String Name = "";
	/**
	 * Map-like store from intersection number to TimingPlanObject; the methods below read and
	 * write it through Items.
	 */
	public TimingPlanCollection Intersections = new TimingPlanCollection();

	//Utility Functions
	public void CopyFrom(TimingPlanRegion src)
	{
		// Clearing first resets the fields even when src is null, and no entries from the previous
		// contents survive the copy.
		this.Clear();
		if (src != null)
		{
			this.Name = src.Name;
			this.Intersections.CopyFrom(src.Intersections);
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(Boolean complete)
	{
		this.Name = "";
		// The flag is passed on to the collection; the name is reset whatever the flag says.
		this.Intersections.Clear(complete);
	}
	public String ToJSONString() 
	{
		String s;
		
		// The name is JSON-escaped, and the result is one object of the form
		// {"Name":"A","Intersections":...}.
		s =             "\"Name\":\"" + StringEscapeUtils.escapeJson(this.Name) + "\"";
		s = s + ",\"Intersections\":" + this.Intersections.ToJSONString();

		return "{" + s + "}";
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint) 
	{
		return this.ToXMLString(v, prettyPrint, true, "", null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader)
	{
		return this.ToXMLString(v, prettyPrint, includeHeader, "", null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, String prefix) 
	{
		return this.ToXMLString(v, prettyPrint, true, prefix, null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		return this.ToXMLString(v, prettyPrint, includeHeader, prefix, null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Logger log)
	{
		return this.ToXMLString(v, prettyPrint, true, "", log);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, Logger log)
	{
		return this.ToXMLString(v, prettyPrint, includeHeader, "", log);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, String prefix, Logger log) 
	{
		return this.ToXMLString(v, prettyPrint, true, prefix, log);
	}
	/**
	 * With prettyPrint false, every indent and line-break string is empty, giving one unbroken
	 * line. With includeHeader false, the wrapping element named after this class is left out so
	 * the caller can supply its own.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, String prefix, Logger log)
	{
		String indent = (prettyPrint) ? "" + prefix : "";
		String childIndent = (prettyPrint) ? "" + prefix + StringOperations.SkinnyIndentation : "";
		String lineBreak = (prettyPrint) ? "\n" : "";
		
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader)
		{
			sb.append(
				indent + "<" + this.getClass().getSimpleName() + ">"
			);
		}

		sb.append(
			lineBreak + childIndent + "<Name>" + StringEscapeUtils.escapeXml10(this.Name)		+ "</Name>"
		);
		
		// Keys are copied and sorted so intersections come out in ascending number order, such as
		// 7, 12, 30. Each child is indented one level deeper than the region.
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Intersections.Items.keySet());
		Collections.sort(sList);
		
		for (int scNr : sList) 
		{
			sb.append(lineBreak		+ this.Intersections.Items.get(scNr).ToXMLString(v, prettyPrint, true, childIndent));
		}

		if (includeHeader)
		{
			sb.append(
				lineBreak + indent + "</" + this.getClass().getSimpleName() + ">"
			);
		}

		return sb.toString();
	}
	public Byte[] ToByteArray(Versioning v) 
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// The count is cast to one byte to fill the one-byte count field, which ParseByteArray
		// reads back as unsigned.
		rv.add((byte) this.Intersections.Items.size());
		
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Intersections.Items.keySet());
		Collections.sort(sList);
		
		for (int cKey : sList)
		{
			// Each entry is a 4-byte intersection number in ImportStatusObject.DefaultByteOrder,
			// followed by that object's own bytes.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ImportStatusObject.DefaultByteOrder).putInt(cKey).array())));
			rv.addAll(Arrays.asList(this.Intersections.Items.get(cKey).ToByteArray(v)));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	public Boolean Update(TimingPlanRegion src)
	{
		return this.Update(src, null);
	}
	/**
	 * Merges rather than replaces: entries in src are added or overwrite existing ones, entries
	 * found only here stay, and the name is left unchanged. A null src goes through the catch, is
	 * logged if a logger is given, and returns false.
	 */
	public Boolean Update(TimingPlanRegion src, Logger log)
	{
		try
		{
			if (src == null) { throw new Exception("source is null"); }
			
			for (int scNr : src.Intersections.Items.keySet())
			{
				if (!this.Intersections.Items.containsKey(scNr))
				{
					// New keys get a TimingPlanObject built from the source entry; existing keys
					// keep their object and take the source data through CopyFrom.
					this.Intersections.Items.put(scNr, new TimingPlanObject(src.Intersections.Items.get(scNr)));	
				}
				else
				{
					this.Intersections.Items.get(scNr).CopyFrom(src.Intersections.Items.get(scNr));
				}
			}
		}
		catch(Exception e)
		{
			if (log != null) 
			{
				log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + e.getMessage());
			}
			return false;
		}
		return true;
	}
	public void Update(TimingPlanObject src) 
	{
		// Keyed by the object's Data.SCNr, so an object with a stored number overwrites that
		// entry's data in place.
		if (this.Intersections.Items.containsKey(src.Data.SCNr))
		{
			this.Intersections.Items.get(src.Data.SCNr).CopyFrom(src);
		}
		else
		{
			this.Intersections.Items.put(src.Data.SCNr, new TimingPlanObject(src));
		}
	}
	public void TranslatePhases(SCPhaseTranslationsRegion translations) 
	{
		//translate all the phases in each intersection of this collection
		//using the translations from the specified translations collection
		//
		//for each intersection with translations in the translations collection
		//	replace the phase numbers in this collection
		
		if (translations != null)
		{
			for (TimingPlanObject cIntersection : this.Intersections.Items.values())
			{
				// Intersections with no entry in translations are left untouched, and a null
				// translations argument does nothing.
				if (translations.Intersections.Items.containsKey(cIntersection.Data.SCNr))
				{
					cIntersection.TranslatePhases(translations.Intersections.Items.get(cIntersection.Data.SCNr));
				}
			}
		}
	}
	public TimingPlanInfoRegion GetInfoRegion() 
	{
		return this.GetInfoRegion(TimeOperations.GetCurrentTime());
	}
	/**
	 * Builds a separate region with the same name. Intersections whose GetInfo returns null are
	 * skipped, and when two share an SCNr only the first one met is kept.
	 */
	public TimingPlanInfoRegion GetInfoRegion(long updateTime)
	{
		TimingPlanInfoRegion rv = new TimingPlanInfoRegion(this.Name);
		
		for (TimingPlanObject tpObj : this.Intersections.Items.values())
		{
			TimingPlanInfo tpInfo = tpObj.GetInfo(updateTime); 
			if ((tpInfo != null) && (!rv.Intersections.Items.containsKey(tpInfo.SCNr)))
			{
				rv.Intersections.Items.put(tpInfo.SCNr, tpInfo);
			}
		}
		
		return rv;
	}
	//Static Functions
	public static TimingPlanRegion ParseXML(Element src, Versioning v)
	{
		return TimingPlanRegion.ParseXML(src, v, null);
	}
	public static TimingPlanRegion ParseXML(Element src, Versioning v, Logger log)
	{
		TimingPlanRegion rv;
		
		if (src == null)
		{
			rv = null;
		}
		else
		{
			rv = new TimingPlanRegion();

			Element nameNode = null;
			// Only the first Name child is used; if none exists the name stays empty.
			Element[] nameNodeList = StringOperations.SelectNodes(src, "Name");
			if ((nameNodeList != null) && (nameNodeList.length != 0))
			{
				nameNode = nameNodeList[0];
			}
			if (nameNode != null)
			{
				rv.Name = nameNode.getTextContent().trim();
			}
			
			Element[] timingPlanNodeList = StringOperations.SelectNodes(src, TimingPlanObject.class.getSimpleName());
			if (timingPlanNodeList != null) 
			{
				for (int i = 0; i < timingPlanNodeList.length; i++)
				{
					// Children that fail to parse are skipped and a repeated key keeps the first
					// entry, so one bad child does not stop the whole region.
					TimingPlanObject tpObj = TimingPlanObject.ParseXML(timingPlanNodeList[i], v, log);
					if (tpObj != null)
					{
						int cKey = tpObj.GetKey();
						if (!rv.Intersections.Items.containsKey(cKey))
						{
							rv.Intersections.Items.put(cKey, tpObj);
						}
					}
				}
			}
		}		
		return rv;
	}
	public static Pair<Integer, TimingPlanRegion> ParseByteArray(Byte[] src, Versioning v, int cOffset)
	{
		return TimingPlanRegion.ParseByteArray(src, v, null, cOffset);
	}
	/**
	 * Returns the offset just past the region together with the parsed region. At offset 10 with a
	 * count byte of 2, the first intersection number fills bytes 11 to 14 and its structure starts
	 * at 15.
	 */
	public static Pair<Integer, TimingPlanRegion> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset)
	{
		Pair<Integer, TimingPlanRegion> rv;
		
		rv       = new Pair<Integer, TimingPlanRegion>();
		rv.Obj1  = cOffset;
		rv.Obj2  = new TimingPlanRegion();
		
		int i;
		int n;
		int scNr;
		
		Pair<Integer, TimingPlanObject> tPObj = null;
		
		try
		{
			// Only the count byte is checked up front; a buffer that runs short later surfaces as
			// an exception from the reads below.
			if (src.length < rv.Obj1.intValue() + 1) { throw new Exception("not long enough to include the number of intersections"); }
			
			n = src[rv.Obj1] & 0xFF;
			rv.Obj1++;
			
			for (i=0; i < n; i++)
			{
				scNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ImportStatusObject.DefaultByteOrder).asIntBuffer().get();
				rv.Obj1 = rv.Obj1 + 4;
				
				tPObj = TimingPlanObject.ParseByteArray(src, v, log, rv.Obj1);
				// The nested parser returns the offset after its own data, which becomes the start
				// of the next 4-byte intersection number.
				if (tPObj.Obj2 == null) { throw new Exception("unable to parse intersection at index: " + i); }
				rv.Obj1 = tPObj.Obj1;
				
				// Unlike ParseXML, a repeated intersection number here fails the whole parse.
				if (rv.Obj2.Intersections.Items.containsKey(scNr))
				{
					throw new Exception("Intersection: " + scNr +" already exists in collection");
				}
				else
				{
					rv.Obj2.Intersections.Items.put(scNr, tPObj.Obj2);
				}
			}
		}
		catch(Exception e)
		{
			String s;

			s = (e != null) && (e.getMessage() != null) ? e.getMessage() : "null";			
			if (log != null){ log.Print("ERROR in TimingPlanRegion::ParseByteArray() -- " + s); }
			// Any failure drops the partial result, so the caller gets null and no offset.
			rv = null;
		}
		return rv;
	}	
}
