package com.melritix.apha.actuatedImport;

import com.melritix.apha.fixedTimeImport.FixedTimeImportTimingPlanObject;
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
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One imported package of actuated timing plans: session code, package timestamp, the plans per
 * region, and the version they were written with.
 */
public class ImportTimingPlanObject
{
	//Static Members
	public static String DefaultServiceName = "PlanImporter";

	/**
	 * From 1.0.4 on, TimingPlanObject writes its controller data straight into its own element.
	 */
	public static Versioning CurrentVersion = new Versioning("1.0.5");

	//Properties
	public String SessionCode = "";
	public long TSPackage = 0;
	public TimingPlanRegionCollection Data = new TimingPlanRegionCollection();
	public Versioning DataVersion = new Versioning(ImportTimingPlanObject.CurrentVersion);

	//Constructor(s)
	public ImportTimingPlanObject()
	{
	}
	public ImportTimingPlanObject(ImportTimingPlanObject src)
	{
		this.CopyFrom(src);
	}

	//Utility Functions
	public void CopyFrom(ImportTimingPlanObject src)
	{
		// Clearing first means a null src leaves this object empty rather than unchanged.
		this.Clear();
		if (src != null)
		{
			this.SessionCode = src.SessionCode;
			this.TSPackage = src.TSPackage;
			this.Data.CopyFrom(src.Data);
			this.DataVersion.CopyFrom(src.DataVersion);
		}
	}
	public void Clear()
	{
		this.Clear(true);
	}
	public void Clear(Boolean complete)
	{
		this.SessionCode = "";
		this.TSPackage = 0;
		this.Data.Clear(complete);
		this.DataVersion.CopyFrom(ImportTimingPlanObject.CurrentVersion);
	}
	public String ToJSONString()
	{
		return this.ToJSONString(true);
	}
	public String ToJSONString(Boolean includePassword)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		// The output is written in the current layout, so it is stamped with CurrentVersion.
		sb.append("\"DataVersion\":\"" + ImportTimingPlanObject.CurrentVersion.toString() + "\"");
		if (includePassword)
		{
			sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		}
		// JSON carries TSPackage as a formatted time string, while XML writes the raw long.
		sb.append(",\"TSPackage\":\"" + TimeOperations.GetTimeString(this.TSPackage) + "\"");
		sb.append(",\"Data\":" + this.Data.ToJSONString());
		sb.append("}");

		return sb.toString();
	}
	public String ToXMLString(Boolean prettyPrint)
	{
		return this.ToXMLString(prettyPrint, true, true, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword, String prefix)
	{
		String indent = (prettyPrint) ? prefix : "";
		String childIndent = (prettyPrint) ? prefix + StringOperations.SkinnyIndentation : "";
		String lineBreak = (prettyPrint) ? "\n" : "";

		StringBuilder sb = new StringBuilder();

		// Without the header, ParseXMLString cannot find the root element of this output.
		if (includeHeader)
		{
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		}

		// The Version tag must describe how the regions below are written, which is always
		// CurrentVersion.
		sb.append(lineBreak + childIndent + "<Version>" + ImportTimingPlanObject.CurrentVersion.toString() + "</Version>");
		// When omitted, parsing this XML leaves SessionCode empty.
		if (includePassword)
		{
			sb.append(lineBreak + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		}
		sb.append(lineBreak + childIndent + "<TSPackage>" + this.TSPackage + "</TSPackage>");

		// Regions are written in sorted name order so that equal data gives identical XML.
		ArrayList<String> sList = new ArrayList<String>(this.Data.Items.keySet());
		Collections.sort(sList);
		for (String cRegion : sList)
		{
			sb.append(lineBreak + this.Data.Items.get(cRegion).ToXMLString(ImportTimingPlanObject.CurrentVersion, prettyPrint, true, childIndent));
		}

		if (includeHeader)
		{
			sb.append(lineBreak + indent + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}
	public Boolean Update(ImportTimingPlanObject src)
	{
		return this.Update(src, null);
	}
	/**
	 * Merges region by region: new regions are copied in, existing ones are merged via
	 * TimingPlanRegion.Update, and regions missing from src are kept. SessionCode and TSPackage
	 * are not touched. Returns false on a null src or any failure; regions merged before the
	 * failure stay merged.
	 */
	public Boolean Update(ImportTimingPlanObject src, Logger log)
	{
		try
		{
			if (src == null) { throw new Exception("source is null"); }

			for (String cRegion : src.Data.Items.keySet())
			{
				if (!this.Data.Items.containsKey(cRegion))
				{
					this.Data.Items.put(cRegion, new TimingPlanRegion(src.Data.Items.get(cRegion)));
				}
				else if (!this.Data.Items.get(cRegion).Update(src.Data.Items.get(cRegion), log))
				{
					throw new Exception("unable to update region " + cRegion);
				}
			}
		}
		catch (Exception e)
		{
			String message = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
			if (log != null) { log.Print("ERROR in " + ImportTimingPlanObject.class.getSimpleName() + "::Update() -- " + message); }
			return false;
		}
		return true;
	}

	/**
	 * Each region's targets are all the SC numbers it currently holds; a region without plans
	 * still gets an entry.
	 */
	public PSARegionTargetsCollection GetTargets()
	{
		PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
		for (String reg : this.Data.Items.keySet())
		{
			PSARegionTargets cReg = new PSARegionTargets(reg);
			cReg.Targets.addAll(this.Data.Items.get(reg).Intersections.Items.keySet());
			rv.Items.put(reg, cReg);
		}
		return rv;
	}

	/**
	 * Works on a deep copy and loops over this object's maps while removing from the copy's.
	 * targets must not be null. Regions absent from targets are dropped whole. With asGroups, a
	 * plan survives only if iMap knows its SCNr and that intersection's Group is targeted;
	 * otherwise the SCNr itself must be targeted.
	 */
	public ImportTimingPlanObject FilterTargets(PSARegionTargetsCollection targets, Boolean asGroups, PSARegionIntersectionCollection iMap)
	{
		ImportTimingPlanObject rv = new ImportTimingPlanObject(this);

		for (TimingPlanRegion cReg : this.Data.Items.values())
		{
			if (!targets.Items.containsKey(cReg.Name))
			{
				rv.Data.Items.remove(cReg.Name);
				continue;
			}
			TimingPlanRegion rRegion = rv.Data.Items.get(cReg.Name);
			PSARegionTargets cTarget = targets.Items.get(cReg.Name);
			PSARegionIntersectionObject iRegion = ((iMap == null) || !iMap.Items.containsKey(cReg.Name)) ? null : iMap.Items.get(cReg.Name);
			// Plans are keyed by SCNr (TimingPlanObject.GetKey).
			for (int scNr : cReg.Intersections.Items.keySet())
			{
				if ((asGroups) ?
					((iRegion == null) || !iRegion.Intersections.Items.containsKey(scNr) || !cTarget.Targets.contains(iRegion.Intersections.Items.get(scNr).Group)) :
					!cTarget.Targets.contains(scNr))
				{
					rRegion.Intersections.Items.remove(scNr);
				}
			}
		}

		return rv;
	}
	/**
	 * Keeps only the regions and SC numbers listed in targets.
	 */
	public ImportTimingPlanObject FilterActuated(PSARegionTargetsCollection targets)
	{
		return this.FilterTargets(targets, false, null);
	}
	/**
	 * Keeps only the regions and SC numbers listed in targets and converts them to fixed-time
	 * plans.
	 */
	public FixedTimeImportTimingPlanObject FilterFixedTime(PSARegionTargetsCollection targets)
	{
		return FixedTimeImportTimingPlanObject.ConvertFromActuatedData(this.FilterTargets(targets, false, null));
	}

	//Static Functions
	public static ImportTimingPlanObject ParseXMLString(String src)
	{
		return ImportTimingPlanObject.ParseXMLString(src, null);
	}
	/**
	 * Any parse failure returns null rather than throwing; it is logged only when a logger is
	 * given.
	 */
	public static ImportTimingPlanObject ParseXMLString(String src, Logger log)
	{
		ImportTimingPlanObject rv;
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			// The root is the first element with this class's simple name anywhere in the
			// document.
			NodeList rootNodeList = xDoc.getElementsByTagName(ImportTimingPlanObject.class.getSimpleName());
			Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element)rootNodeList.item(0);
			if (rootNode == null) { throw new Exception("rootnode '" + ImportTimingPlanObject.class.getSimpleName() + "' could not be found"); }
			rv = ImportTimingPlanObject.ParseXML(rootNode, log);
		}
		catch (Exception e)
		{
			String message = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
			if (log != null) { log.Print("ERROR in " + ImportTimingPlanObject.class.getSimpleName() + "::ParseXMLString() -- " + message); }
			rv = null;
		}
		return rv;
	}
	public static ImportTimingPlanObject ParseXML(Element src)
	{
		return ImportTimingPlanObject.ParseXML(src, null);
	}
	/**
	 * Returns null only for a null element. A missing or invalid Version leaves DataVersion at
	 * CurrentVersion, and an invalid TSPackage leaves it at 0. If region names repeat, the first
	 * region is kept.
	 */
	public static ImportTimingPlanObject ParseXML(Element src, Logger log)
	{
		ImportTimingPlanObject rv;

		if (src == null)
		{
			rv = null;
		}
		else
		{
			Pair<Boolean, Versioning> tVer;
			Pair<Boolean, Long> lVal;

			rv = new ImportTimingPlanObject();

			Element[] versionNodeList = StringOperations.SelectNodes(src, "Version");
			Element versionNode = ((versionNodeList == null) || (versionNodeList.length == 0)) ? null : versionNodeList[0];
			if (versionNode != null)
			{
				tVer = Validation.ValidateVersionString(versionNode.getTextContent().trim());
				if (tVer.Obj1) { rv.DataVersion.CopyFrom(tVer.Obj2); }
			}

			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = ((sessionCodeNodeList == null) || (sessionCodeNodeList.length == 0)) ? null : sessionCodeNodeList[0];
			if (sessionCodeNode != null) { rv.SessionCode = sessionCodeNode.getTextContent().trim(); }

			Element[] tsPackageNodeList = StringOperations.SelectNodes(src, "TSPackage");
			Element tsPackageNode = ((tsPackageNodeList == null) || (tsPackageNodeList.length == 0)) ? null : tsPackageNodeList[0];
			if (tsPackageNode != null)
			{
				lVal = Validation.ValidateLongString(tsPackageNode.getTextContent().trim());
				if (lVal.Obj1) { rv.TSPackage = lVal.Obj2; }
			}

			Element[] regionNodeList = StringOperations.SelectNodes(src, TimingPlanRegion.class.getSimpleName());
			if (regionNodeList != null)
			{
				for (int i = 0; i < regionNodeList.length; i++)
				{
					TimingPlanRegion cRegion = TimingPlanRegion.ParseXML(regionNodeList[i], rv.DataVersion, log);
					if ((cRegion != null) && !rv.Data.Items.containsKey(cRegion.Name))
					{
						rv.Data.Items.put(cRegion.Name, cRegion);
					}
				}
			}
		}

		return rv;
	}
}
