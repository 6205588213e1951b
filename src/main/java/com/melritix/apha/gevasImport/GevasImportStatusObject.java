package com.melritix.apha.gevasImport;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One imported Gevas status package: session code, package timestamp, per-region intersection
 * statuses, and the version they were written with. In XML each region carries its
 * intersections as one Base64-encoded byte block (see GevasStatusRegion).
 */
public class GevasImportStatusObject
{
	//STATIC PROPERTIES
	/**
	 * Byte order of every number in the Gevas byte streams.
	 */
	public static ByteOrder DefaultByteOrder = ByteOrder.LITTLE_ENDIAN;
	public static Versioning CurrentVersion = new Versioning("1.0.0");

	//PUBLIC PROPERTIES
	public String SessionCode = "";
	public long TSPackage = 0;
	public GevasStatusRegionCollection Data = new GevasStatusRegionCollection();
	public Versioning DataVersion = new Versioning(GevasImportStatusObject.CurrentVersion);

	//CONSTRUCTOR
	public GevasImportStatusObject()
	{
	}

	//COPY CONSTRUCTOR
	public GevasImportStatusObject(GevasImportStatusObject src)
	{
		this.CopyFrom(src);
	}

	//COPY FROM
	public void CopyFrom(GevasImportStatusObject src)
	{
		// Clearing first means a null src leaves this object empty rather than unchanged.
		this.Clear();

		if(src != null)
		{
			this.SessionCode = src.SessionCode;
			this.TSPackage = src.TSPackage;
			this.Data.CopyFrom(src.Data);
			this.DataVersion.CopyFrom(src.DataVersion);
		}
	}

	//CLEAR
	public void Clear()
	{
		this.Clear(true);
	}
	//CLEAR
	public void Clear(Boolean complete)
	{
		this.SessionCode = "";
		this.TSPackage = 0;
		this.Data.Clear(complete);
		this.DataVersion.CopyFrom(GevasImportStatusObject.CurrentVersion);
	}

	//TOJSONSTRING
	public String ToJSONString()
	{
		return ToJSONString(true);
	}
	//TOJSONSTRING
	public String ToJSONString(Boolean includePassword)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{");
		// The output is written in the current layout, so it is stamped with CurrentVersion.
		sb.append("\"DataVersion\":\"" + GevasImportStatusObject.CurrentVersion.toString() + "\"");
		if(includePassword)
		{
			sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"");
		}
		// JSON carries TSPackage as a formatted time string, while XML writes the raw long.
		sb.append(",\"TSPackage\":\"" + TimeOperations.GetTimeString(this.TSPackage) + "\"");
		sb.append(",\"Data\":" + this.Data.ToJSONString());
		sb.append("}");

		return sb.toString();
	}

	//TOXMLSTRING
	public String ToXMLString(Boolean prettyPrint)
	{
		return ToXMLString(prettyPrint, true, true, "");
	}
	//TOXMLSTRING
	public String ToXMLString(Boolean prettyPrint, String prefix)
	{
		return ToXMLString(prettyPrint, true, true, prefix);
	}
	//TOXMLSTRING
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		return ToXMLString(prettyPrint, includeHeader, true, prefix);
	}
	//TOXMLSTRING
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword)
	{
		return ToXMLString(prettyPrint, includeHeader, includePassword, "");
	}
	//TOXMLSTRING
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, Boolean includePassword, String prefix)
	{
		String indent = prettyPrint ? prefix : "";
		String childIndent = prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "";
		String lineBreak = prettyPrint ? "\n" : "";

		StringBuilder sb = new StringBuilder();

		// Without the header, ParseXMLString cannot find the root element of this output; the
		// caller then supplies the enclosing element.
		if(includeHeader)
		{
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		}
		// The Version tag must describe how the regions below are encoded, which is always
		// CurrentVersion.
		sb.append(lineBreak + childIndent + "<Version>" + GevasImportStatusObject.CurrentVersion.toString() + "</Version>");
		// When omitted, parsing this XML leaves SessionCode empty.
		if(includePassword)
		{
			sb.append(lineBreak + childIndent + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		}
		sb.append(lineBreak + childIndent + "<TSPackage>" + this.TSPackage + "</TSPackage>");

		// Regions are written in sorted name order so that equal data gives identical XML.
		ArrayList<String> sList = new ArrayList<String>(this.Data.Items.keySet());
		Collections.sort(sList);
		for(String cRegion : sList)
		{
			sb.append(lineBreak + this.Data.Items.get(cRegion).ToXMLString(GevasImportStatusObject.CurrentVersion, prettyPrint, true, childIndent));
		}

		if(includeHeader)
		{
			sb.append(lineBreak + indent + "</" + this.getClass().getSimpleName() + ">");
		}

		return sb.toString();
	}

	//UPDATE
	public Boolean Update(GevasImportStatusObject src)
	{
		return Update(src, null);
	}
	//UPDATE
	/**
	 * Merges region by region: new regions are copied in, existing ones are merged via
	 * GevasStatusRegion.Update, and regions missing from src are kept. SessionCode and TSPackage
	 * are not touched. Returns false on a null src or any failure; regions merged before the
	 * failure stay merged.
	 */
	public Boolean Update(GevasImportStatusObject src, Logger log)
	{
		try
		{
			if(src == null)
			{
				throw new Exception("source is null");
			}

			for(String cRegion : src.Data.Items.keySet())
			{
				if(!this.Data.Items.containsKey(cRegion))
				{
					this.Data.Items.put(cRegion, new GevasStatusRegion(src.Data.Items.get(cRegion)));
				}
				else if(!this.Data.Items.get(cRegion).Update(src.Data.Items.get(cRegion), log))
				{
					throw new Exception("unable to update region " + cRegion);
				}
			}
		}
		catch(Exception e)
		{
			String s = ((e == null) ? "null" : ((e.getMessage() == null) ? "null" : e.getMessage()));
			if(log != null)
			{
				log.Print("ERROR in " + GevasImportStatusObject.class.getSimpleName() + "::Update() -- " + s);
			}
			return false;
		}

		return true;
	}

	//PARSE XML STRING
	public static GevasImportStatusObject ParseXMLString(String src)
	{
		return ParseXMLString(src, null);
	}
	//PARSE XML STRING
	/**
	 * Any parse failure returns null rather than throwing; it is logged only when a logger is
	 * given.
	 */
	public static GevasImportStatusObject ParseXMLString(String src, Logger log)
	{
		GevasImportStatusObject rv;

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
			NodeList rootNodeList = xDoc.getElementsByTagName(GevasImportStatusObject.class.getSimpleName());
			Element rootNode = ((rootNodeList == null) || (rootNodeList.getLength() == 0)) ? null : (Element)rootNodeList.item(0);
			if(rootNode == null)
			{
				throw new Exception("rootnode '" + GevasImportStatusObject.class.getSimpleName() + "' could not be found");
			}
			rv = ParseXML(rootNode, log);
		}
		catch(Exception e)
		{
			String s = ((e == null) ? "null" : ((e.getMessage() == null) ? "null" : e.getMessage()));
			if(log != null)
			{
				log.Print("ERROR in " + GevasImportStatusObject.class.getSimpleName() + "::ParseXMLString() -- " + s);
			}
			rv = null;
		}

		return rv;
	}

	//PARSE XML
	public static GevasImportStatusObject ParseXML(Element src)
	{
		return ParseXML(src, null);
	}
	//PARSE XML
	/**
	 * Returns null only for a null element. A missing or invalid Version leaves DataVersion at
	 * CurrentVersion, and an invalid TSPackage leaves it at 0. If region names repeat, the first
	 * region is kept.
	 */
	public static GevasImportStatusObject ParseXML(Element src, Logger log)
	{
		GevasImportStatusObject rv = null;

		if(src != null)
		{
			Pair<Boolean, Versioning> tVer;
			Pair<Boolean, Long> lVal;
			Element[] nodeList;
			Element node;

			rv = new GevasImportStatusObject();

			nodeList = StringOperations.SelectNodes(src, "Version");
			node = ((nodeList == null) || (nodeList.length == 0)) ? null : nodeList[0];
			if(node != null)
			{
				tVer = Validation.ValidateVersionString(node.getTextContent().trim());
				if(tVer.Obj1)
				{
					rv.DataVersion.CopyFrom(tVer.Obj2);
				}
			}

			nodeList = StringOperations.SelectNodes(src, "SessionCode");
			node = ((nodeList == null) || (nodeList.length == 0)) ? null : nodeList[0];
			if(node != null)
			{
				rv.SessionCode = node.getTextContent().trim();
			}

			nodeList = StringOperations.SelectNodes(src, "TSPackage");
			node = ((nodeList == null) || (nodeList.length == 0)) ? null : nodeList[0];
			if(node != null)
			{
				lVal = Validation.ValidateLongString(node.getTextContent().trim());
				if(lVal.Obj1)
				{
					rv.TSPackage = lVal.Obj2;
				}
			}

			nodeList = StringOperations.SelectNodes(src, GevasStatusRegion.DefaultXMLTag);
			if(nodeList != null)
			{
				for(int i=0; i<nodeList.length; i++)
				{
					GevasStatusRegion cRegion = GevasStatusRegion.ParseXML(nodeList[i], rv.DataVersion, log);
					if((cRegion != null) && !rv.Data.Items.containsKey(cRegion.Name))
					{
						rv.Data.Items.put(cRegion.Name, cRegion);
					}
				}
			}
		}

		return rv;
	}
}
