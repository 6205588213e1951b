/*
 * Holds a fixed-time import status: a session code, a package timestamp and, per region name,
 * phase-based and stage-based status data keyed by intersection number. Instances start empty, are
 * built from an actuated ImportStatusObject, or copy another instance either wholly or for one
 * region's target list, and Update merges in another instance's regions. Output goes to JSON or
 * XML, and ParseXMLString/ParseXML read XML back, using the Version element to choose between the
 * pre-1.0.3 layout (one RegionID plus Base64 byte streams) and per-region elements. GetTargets,
 * TotalIntersections and FilterTargets read or prune the region map by intersection number.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.psa.PSARegionIntersectionCollection;
import com.melritix.apha.psa.PSARegionIntersectionObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FixedTimeImportStatusObject 
{
	/**
	 * Default byte order for this object
	 * <ul>
	 *  <li> Default Value = {@link ByteOrder#LITTLE_ENDIAN}
	 * </ul>
	 */
	public static ByteOrder DefaultByteOrder = ByteOrder.LITTLE_ENDIAN;
	
	/**
	 * Default service name
	 * <ul>
	 *  <li> Default Value = "FixedTimeStatusImporter"
	 * </ul>
	 */
	public static String DefaultServiceName = "FixedTimeStatusImporter";
	/**
	 * Default base host
	 * <ul>
	 *  <li> Default Value = "http://localhost"
	 * </ul>
	 */
	public static String DefaultBaseHost = "http://localhost";
	/**
	 * Default base suffix
	 * <ul>
	 *  <li> Default Value = "/APhA/Services"
	 * </ul>
	 */
	public static String DefaultBaseSuffix = "/APhA/Services";
	/**
	 * Default base port
	 * <ul>
	 *  <li> Default Value = 6240
	 * </ul>
	 */
	public static int DefaultBasePort = 6240;
	/**
	 * Current data version of this object
	 */
	public static Versioning CurrentVersion = new Versioning("1.0.4");
	
	public static Logger LOG = new Logger(FixedTimeImportStatusObject.class);
	
	/**
	 * Written to JSON and XML only when includePassword is true; reset to "" by Clear.
	 */
	public String SessionCode;
	
	/**
	 * The XML output writes this raw long, while JSON writes the string from
	 * TimeOperations.GetTimeString; 0 after construction or Clear.
	 */
	public long TSPackage;
	
	/**
	 * Regions keyed by name; each region holds PhaseBasedData and StageBasedData maps keyed by
	 * intersection number (SCNr).
	 */
	public FTStatusRegionCollection Data;
	
	/**
	 * Version the data was read or copied with; parsing uses it to pick the stored layout, but
	 * both writers output CurrentVersion instead.
	 */
	public Versioning DataVersion;
	
	public ArrayList<String> AddressChain;
	
	public FixedTimeImportStatusObject()
	{
		SessionCode = "";
		TSPackage = 0L;
		Data = new FTStatusRegionCollection();
		// Starts at the current version, so a parsed object without a valid Version element is
		// treated as the newer layout.
		DataVersion = new Versioning(CurrentVersion);
		AddressChain = new ArrayList<String>();
	}
	
	/**
	 * Takes session code and timestamp from the actuated status and converts each of its regions
	 * through the FTStatusRegion constructor; DataVersion stays at CurrentVersion.
	 */
	public FixedTimeImportStatusObject(ImportStatusObject src)
	{
		this();
		
		this.SessionCode = src.SessionCode;
		this.TSPackage = src.TSPackage;
		
		ArrayList<String> rList = new ArrayList<String>(src.Data.Items.keySet());
		
		for (String region : rList)
		{
			this.Data.Items.put(region, new FTStatusRegion(src.Data.Items.get(region)));
		}
	}
	
	/**
	 * Starts from an empty object, so with non-null targets the result holds only the target
	 * region's listed intersections.
	 */
	public FixedTimeImportStatusObject(FixedTimeImportStatusObject src, PSARegionTargets targets)
	{
		this();
		
		CopyFrom(src, targets);
	}
	
	public FixedTimeImportStatusObject(FixedTimeImportStatusObject src)
	{
		this(src, null);
	}
	
	
	public void CopyFrom(FixedTimeImportStatusObject src)
	{
		CopyFrom(src, null);
	}
	
	/**
	 * With null targets this clears the object and copies everything from src. With targets it
	 * keeps existing data and merges only the listed intersections of targets.Region, leaving
	 * other regions alone. A null src with null targets just clears; with targets it changes
	 * nothing.
	 */
	public void CopyFrom(FixedTimeImportStatusObject src, PSARegionTargets targets)
	{
		if (targets == null)
			Clear();
		
		if (src != null)
		{
			this.SessionCode = src.SessionCode;
			this.TSPackage = src.TSPackage;
			
			if (targets == null)
			{
				Data.CopyFrom(src.Data);
			}
			else if (src.Data.Items.containsKey(targets.Region))
			{
				// Reached only when the source has the target region; creating it here keeps the
				// lookup below from returning null.
				if (!this.Data.Items.containsKey(targets.Region))
				{
					this.Data.Items.put(targets.Region, new FTStatusRegion(targets.Region));
					this.Data.Items.put(targets.Region, new FTStatusRegion(targets.Region));
				}
				FTStatusRegion cRegion = src.Data.Items.get(targets.Region);
				FTStatusRegion tRegion = this.Data.Items.get(targets.Region);
				
				// Phase data takes precedence: a number present in both source maps copies only
				// its phase entry, and numbers in neither are ignored. Example: targets [3, 7],
				// source phase map has 3 and stage map has 7, so 3 goes to tRegion's phase map and
				// 7 to its stage map, each updated in place if it already exists.
				for (int scNr : targets.Targets)
				{
					if (cRegion.PhaseBasedData.Items.containsKey(scNr))
					{
						if (!tRegion.PhaseBasedData.Items.containsKey(scNr))
							tRegion.PhaseBasedData.Items.put(scNr, new FTPhaseStatusData(cRegion.PhaseBasedData.Items.get(scNr)));
						else
							tRegion.PhaseBasedData.Items.get(scNr).CopyFrom(cRegion.PhaseBasedData.Items.get(scNr));
					}
					else if (cRegion.StageBasedData.Items.containsKey(scNr))
					{
						if (!tRegion.StageBasedData.Items.containsKey(scNr))
							tRegion.StageBasedData.Items.put(scNr, new FTStageStatusData(cRegion.StageBasedData.Items.get(scNr)));
						else
							tRegion.StageBasedData.Items.get(scNr).CopyFrom(cRegion.StageBasedData.Items.get(scNr));
					}
				}
			}
			
			// Done in both modes, so a partial copy also adopts the source's version.
			DataVersion.CopyFrom(src.DataVersion);
		}
	}
	
	public void Clear()
	{
		Clear(true);
	}
	
	/**
	 * complete is passed only to Data.Clear; session code, timestamp and version are reset either
	 * way.
	 */
	public void Clear(Boolean complete)
	{
		this.SessionCode = "";
		this.TSPackage = 0L;
		this.Data.Clear(complete);
		this.DataVersion.CopyFrom(CurrentVersion);
	}
	
	public String ToJSONString()
	{
		// Default output includes the session code.
		return ToJSONString(true, false); 
	}
	
	public String ToJSONString(Boolean includePassword, Boolean encodeData)
	{
		// Fields are joined in a fixed order (DataVersion, SessionCode, TSPackage, Data), and the
		// later parts rely on DataVersion coming first for their leading commas.
		String version = "\"DataVersion\":\"" + CurrentVersion.toString() + "\"";
		String sessionCode = includePassword ? ",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"" : "";
		String tsPackage = ",\"TSPackage\":\"" + TimeOperations.GetTimeString(this.TSPackage) + "\"";
		String data = ",\"Data\":" + this.Data.ToJSONString();

		return "{" + version + sessionCode + tsPackage + data + "}";
	}
	
	public String ToXMLString(Boolean prettyPrint)
	{
		return ToXMLString(prettyPrint, true, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword)
	{
		return ToXMLString(prettyPrint, includeHeader, includePassword, "");
	}

	public String ToXMLString(Boolean prettyPrint, String prefix)
	{
		return ToXMLString(prettyPrint, true, true, prefix);
	}
	
	/**
	 * The prefix applies only when pretty printing, with children indented one SkinnyIndentation
	 * deeper. With includeHeader false no enclosing element is written, so the caller must wrap
	 * the output; in pretty mode it then begins with a line break.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword, String prefix)
	{
		String indent, childIndent, lineEnd;

		indent = prettyPrint ? prefix : "";
		childIndent = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		lineEnd = prettyPrint ? "\n" : "";

		StringBuilder sb = new StringBuilder();

		if (includeHeader)
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		sb.append(lineEnd + childIndent + "<Version>" + CurrentVersion.toString() + "</Version>");
		if (includePassword)
			sb.append(lineEnd + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		sb.append(lineEnd + childIndent + "<TSPackage>" + this.TSPackage + "</TSPackage>");
		ArrayList<String> sList = new ArrayList<String>(this.Data.Items.keySet());
		
		// Sorting region names makes the output order independent of the map's iteration order.
		Collections.sort(sList);
		
		for (String cRegion : sList)
		{
			sb.append(lineEnd + this.Data.Items.get(cRegion).ToXMLString(CurrentVersion, prettyPrint, true, childIndent));
		}
		
		if (includeHeader)
			sb.append(lineEnd + indent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}
	
	public static FixedTimeImportStatusObject ParseXMLString(String src)
	{
		return ParseXMLString(src, null);
	}
	
	/**
	 * Returns null on any failure: bad encoding, parse error or missing root element. The message
	 * is printed only when log is non-null. The root is searched anywhere in the document, and the
	 * first match is used.
	 */
	public static FixedTimeImportStatusObject ParseXMLString(String src, Logger log)
	{
		FixedTimeImportStatusObject rv = null;

		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			// Refuse DTDs so that external entities are never resolved
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException pce)
			{
				// Fallback when the parser does not support that feature: entity references are
				// left unexpanded instead.
				factory.setExpandEntityReferences(false);
			}
			
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			Element rootNode = null;
			NodeList rootNodeList = xDoc.getElementsByTagName(FixedTimeImportStatusObject.class.getSimpleName());

			if (rootNodeList != null && rootNodeList.getLength() != 0)
				rootNode = (Element)rootNodeList.item(0);

			if (rootNode == null)
				throw new Exception("rootnode '" + FixedTimeImportStatusObject.class.getSimpleName() + "' could not be found");

			rv = ParseXML(rootNode, log);
		}
		catch (Exception e)
		{
			String message = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			
			if (log != null)
			{
				log.Print("ERROR in " + FixedTimeImportStatusObject.class.getSimpleName() + "::ParseXMLString() -- " + message);
			}
		}

		return rv;
	}

	public Boolean Update(FixedTimeImportStatusObject src)
	{
		return Update(src, null);
	}
	
	/**
	 * Merges region by region: regions new to this object are copied in and existing ones go
	 * through FTStatusRegion.Update. Regions only in this object remain, and SessionCode,
	 * TSPackage and DataVersion are not touched. Returns false for a null source, or if an
	 * exception occurs, in which case regions merged before the failure stay merged.
	 */
	public Boolean Update(FixedTimeImportStatusObject src, Logger log)
	{
		try
		{
			if (src == null)
				throw new Exception("source is null");
			
			for (String cRegion : src.Data.Items.keySet())
			{
				if (!this.Data.Items.containsKey(cRegion))
					this.Data.Items.put(cRegion, new FTStatusRegion(src.Data.Items.get(cRegion)));
				else
					this.Data.Items.get(cRegion).Update(src.Data.Items.get(cRegion));
			}
		}
		catch (Exception e)
		{
			String message = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			
			if (log != null)
			{
				log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + message);
			}
			
			return false;
		}
		
		return true;
	}
  
	/**
	 * Builds one PSARegionTargets per region from its phase numbers, then merges in its stage
	 * numbers. Example: phase keys {1, 4} and stage key {9} give a target list for that region
	 * built from 1, 4 and 9.
	 */
	public PSARegionTargetsCollection GetTargets()
	{
		PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
		
		for (String reg : this.Data.Items.keySet())
		{
			PSARegionTargets cReg = new PSARegionTargets(reg);
			
			cReg.Targets.addAll(this.Data.Items.get(reg).PhaseBasedData.Items.keySet());
			
			cReg.MergeTargets(new ArrayList<Integer>(this.Data.Items.get(reg).StageBasedData.Items.keySet()).toArray(new Integer[this.Data.Items.get(reg).StageBasedData.Items.keySet().size()]));
			
			rv.Items.put(reg, cReg);
		}
		
		return rv;
	}
	
	/**
	 * Sums phase and stage entries over all regions; a number present in both maps of one region
	 * counts twice.
	 */
	public int TotalIntersections()
	{
		int rv = 0;
		
		for  (FTStatusRegion tRegion : this.Data.Items.values())
		{
			rv += tRegion.PhaseBasedData.Items.size();
			rv += tRegion.StageBasedData.Items.size();
		}
		
		return rv;
	}
	
	/**
	 * Returns a filtered copy and leaves this object unchanged; it loops over this object's maps
	 * while removing from the copy's. Regions absent from targets are dropped, and kept regions
	 * stay even if they end up empty. targets must be non-null.
	 */
	public FixedTimeImportStatusObject FilterTargets(PSARegionTargetsCollection targets, Boolean asGroups, PSARegionIntersectionCollection iMap)
	{
		FixedTimeImportStatusObject rv = new FixedTimeImportStatusObject(this);
		
		FTStatusRegion rRegion;
		PSARegionTargets cTarget;
		PSARegionIntersectionObject iRegion;
		
		for (FTStatusRegion cReg : this.Data.Items.values())
		{
			if (!targets.Items.containsKey(cReg.Name))
				rv.Data.Items.remove(cReg.Name);
			else
			{
				rRegion = rv.Data.Items.get(cReg.Name);
				cTarget = targets.Items.get(cReg.Name);
				
				if (iMap != null && iMap.Items.containsKey(cReg.Name))
					iRegion = iMap.Items.get(cReg.Name);
				else
					iRegion = null;
				
				for (FTPhaseStatusData cIntersection : cReg.PhaseBasedData.Items.values())
				{
					// Without groups an entry is kept when its SCNr is listed. With groups it is
					// kept when iMap maps that SCNr to a listed Group. Example: targets [2] with
					// intersection 15 in group 2 and 16 in group 5 keeps 15 and removes 16. With
					// no iMap entry for the region, every intersection is removed.
					if (asGroups ? (iRegion != null && iRegion.Intersections.Items.containsKey(cIntersection.SCNr) && cTarget.Targets.contains(iRegion.Intersections.Items.get(cIntersection.SCNr).Group)) : cTarget.Targets.contains(cIntersection.SCNr))
					{
						// Keep object
					}
					else
						rRegion.PhaseBasedData.Items.remove(cIntersection.SCNr);
				}

				for (FTStageStatusData cIntersection : cReg.StageBasedData.Items.values())
				{
					if (asGroups ? (iRegion != null && iRegion.Intersections.Items.containsKey(cIntersection.SCNr) && cTarget.Targets.contains(iRegion.Intersections.Items.get(cIntersection.SCNr).Group)) : cTarget.Targets.contains(cIntersection.SCNr))
					{
						// Keep object
					}
					else
						rRegion.StageBasedData.Items.remove(cIntersection.SCNr);
				}
			}
		}
		
		return rv;
	}
	
	public static FixedTimeImportStatusObject ParseXML(Element src)
	{
		return ParseXML(src, null);
	}
	
	/**
	 * Returns null only for a null element; otherwise it always returns an object, and missing or
	 * invalid elements leave the constructor defaults. Version is read first because it selects
	 * the layout for everything after it.
	 */
	public static FixedTimeImportStatusObject ParseXML(Element src, Logger log)
	{
		FixedTimeImportStatusObject rv = null;
		
		if (src != null)
		{
			Pair<Boolean, Versioning> tVer;
			Pair<Boolean, Long> lVal;
			
			Element[] itemList;
			Element Item;
			
			tVer = new Pair<Boolean, Versioning>();
			lVal = new Pair<Boolean, Long>();

			rv = new FixedTimeImportStatusObject();

			itemList = StringOperations.SelectNodes(src, "Version");
			Item = (itemList == null || itemList.length == 0) ? null : itemList[0];
			
			if (Item != null)
			{
				// An invalid version string leaves CurrentVersion in place.
				tVer = Validation.ValidateVersionString(Item.getTextContent().trim());
				
				if (tVer.Obj1)
					rv.DataVersion.CopyFrom(tVer.Obj2);
			}

			// Before version 1.0.3 the region was stored in a single RegionID property
			if (rv.DataVersion.OlderThan("1.0.3"))
			{
				// Creates an empty region named by the RegionID text, to be filled from the byte
				// streams below.
				itemList = StringOperations.SelectNodes(src, "RegionID");
				Item = (itemList == null || itemList.length == 0) ? null : itemList[0];
				
				if (Item != null)
				{
					FTStatusRegion tReg = new FTStatusRegion(Item.getTextContent().trim());
					
					rv.Data.Items.put(tReg.Name, tReg);
				}
			}
			
			itemList = StringOperations.SelectNodes(src, "SessionCode");
			Item = (itemList == null || itemList.length == 0) ? null : itemList[0];
			
			if (Item != null)
				rv.SessionCode = Item.getTextContent().trim();

			itemList = StringOperations.SelectNodes(src, "TSPackage");
			Item = (itemList == null || itemList.length == 0) ? null : itemList[0];
			
			if (Item != null)
			{
				// An invalid number leaves TSPackage at 0.
				lVal = Validation.ValidateLongString(Item.getTextContent().trim());
				
				if (lVal.Obj1)
					rv.TSPackage = lVal.Obj2;
			}

			// Before version 1.0.3 the data of the single region was stored as encoded byte streams
			if (rv.DataVersion.OlderThan("1.0.3"))
			{
				ArrayList<String> rList = new ArrayList<String>(rv.Data.Items.keySet());
				FTStatusRegion tRegion;
				String encodedData;

				// Without a RegionID there is no region, so the old-layout byte streams are
				// skipped entirely.
				if (rList.size() > 0)
				{
					// rList holds at most the one region added from RegionID.
					tRegion = rv.Data.Items.get(rList.get(0));
					
					itemList = StringOperations.SelectNodes(src, "PhaseBasedData");
					Item = (itemList == null || itemList.length == 0) ? null : itemList[0];
					
					if (Item != null)
					{
						encodedData = Item.getTextContent().trim();
						
						try
						{
							// Decode or parse errors are logged when a log is given, leaving this region's
							// phase-based data empty while parsing continues.
							ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(ArrayUtils.toObject(Base64.decodeBase64(encodedData))));
							
							// The Base64 text is decoded and boxed into a Byte[] for
							// ParseByteStream, which receives DataVersion so version-dependent
							// byte layouts can be handled.
							tRegion.PhaseBasedData.CopyFrom(FTPhaseBasedStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]), rv.DataVersion, log));
						}
						catch (Exception e)
						{
							String message = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
							
							if (log != null)
								log.Print("ERROR in " + FixedTimeImportStatusObject.class.getSimpleName() + "::ParseXML() -- " + message);
							
						}
					}
	
					itemList = StringOperations.SelectNodes(src, "StageBasedData");
					Item = (itemList == null || itemList.length == 0) ? null : itemList[0];
					
					if (Item != null)
					{
						encodedData = Item.getTextContent().trim();
						
						try
						{
							// Handled in its own try block, so a stage stream failure does not
							// discard phase data already parsed.
							ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(ArrayUtils.toObject(Base64.decodeBase64(encodedData))));
							
							tRegion.StageBasedData.CopyFrom(FTStageBasedStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]), rv.DataVersion, log));
						}
						catch (Exception e)
						{
							String message = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
							
							if (log != null)
								log.Print("ERROR in " + FixedTimeImportStatusObject.class.getSimpleName() + "::ParseXML() -- " + message);
							
						}
					}
				}
			}
			else
			{
				// Newer layout: each region element is parsed with the document's version; null
				// results are skipped, and when names repeat the first region is kept.
				Element[] regionObjectNodeList = StringOperations.SelectNodes(src, FTStatusRegion.DefaultXMLTag);
				
				if (regionObjectNodeList != null)
				{
					FTStatusRegion cRegion;
					
					for (int i = 0; i < regionObjectNodeList.length; i++)
					{
						cRegion = FTStatusRegion.ParseXML(regionObjectNodeList[i], rv.DataVersion, log);
						
						if (cRegion != null)
						{
							if (!rv.Data.Items.containsKey(cRegion.Name))
								rv.Data.Items.put(cRegion.Name, cRegion);
						}
					}
				}
			}
		}
		
		return rv;
	}
}
