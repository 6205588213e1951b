package com.melritix.apha.actuatedImport;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * The current-plan info of each intersection, per region, and the version it was written with.
 */
public class ImportTimingPlanInfoObject
{
	//Static Members
	public static Versioning CurrentVersion = new Versioning("1.0.0");

	//Properties
	public TimingPlanInfoRegionCollection Data = new TimingPlanInfoRegionCollection();
	public Versioning DataVersion = new Versioning(ImportTimingPlanInfoObject.CurrentVersion);

	//Constructor(s)
	public ImportTimingPlanInfoObject()
	{
	}
	public ImportTimingPlanInfoObject(ImportTimingPlanInfoObject src)
	{
		this.CopyFrom(src);
	}

	//Utility Functions
	public void CopyFrom(ImportTimingPlanInfoObject src)
	{
		// Clearing first means a null src leaves this object empty rather than unchanged.
		this.Clear();
		if (src != null)
		{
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
		this.Data.Clear(complete);
		this.DataVersion.CopyFrom(ImportTimingPlanInfoObject.CurrentVersion);
	}
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		// The output is written in the current layout, so it is stamped with CurrentVersion.
		sb.append("\"DataVersion\":\"" + ImportTimingPlanInfoObject.CurrentVersion.toString() + "\"");
		sb.append(",\"Data\":" + this.Data.ToJSONString());
		sb.append("}");

		return sb.toString();
	}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		String indent = (prettyPrint) ? prefix : "";
		String childIndent = (prettyPrint) ? prefix + StringOperations.SkinnyIndentation : "";
		String lineBreak = (prettyPrint) ? "\n" : "";

		StringBuilder sb = new StringBuilder();

		if (includeHeader)
		{
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		}

		// ParseXML reads the regions with the version written here.
		sb.append(lineBreak + childIndent + "<Version>" + ImportTimingPlanInfoObject.CurrentVersion.toString() + "</Version>");

		// Regions are written in sorted name order so that equal data gives identical XML.
		ArrayList<String> sList = new ArrayList<String>(this.Data.Items.keySet());
		Collections.sort(sList);
		for (String cRegion : sList)
		{
			sb.append(lineBreak + this.Data.Items.get(cRegion).ToXMLString(ImportTimingPlanInfoObject.CurrentVersion, prettyPrint, true, childIndent));
		}

		if (includeHeader)
		{
			sb.append(lineBreak + indent + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}

	//Static Functions
	public static ImportTimingPlanInfoObject ParseXML(Element src)
	{
		return ImportTimingPlanInfoObject.ParseXML(src, null);
	}
	/**
	 * Returns null only for a null element. A missing or invalid Version leaves DataVersion at
	 * CurrentVersion. If region names repeat, the first region is kept.
	 */
	public static ImportTimingPlanInfoObject ParseXML(Element src, Logger log)
	{
		ImportTimingPlanInfoObject rv;

		if (src == null)
		{
			rv = null;
		}
		else
		{
			Pair<Boolean, Versioning> tVer;

			rv = new ImportTimingPlanInfoObject();

			Element[] versionNodeList = StringOperations.SelectNodes(src, "Version");
			Element versionNode = ((versionNodeList == null) || (versionNodeList.length == 0)) ? null : versionNodeList[0];
			if (versionNode != null)
			{
				tVer = Validation.ValidateVersionString(versionNode.getTextContent().trim());
				if (tVer.Obj1) { rv.DataVersion.CopyFrom(tVer.Obj2); }
			}

			Element[] regionNodeList = StringOperations.SelectNodes(src, TimingPlanInfoRegion.class.getSimpleName());
			if (regionNodeList != null)
			{
				for (int i = 0; i < regionNodeList.length; i++)
				{
					TimingPlanInfoRegion cRegion = TimingPlanInfoRegion.ParseXML(regionNodeList[i], rv.DataVersion, log);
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
