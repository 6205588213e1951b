package com.melritix.apha.actuatedImport;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * A named region holding TimingPlanInfo entries in Intersections.Items, keyed by SC number.
 */
public class TimingPlanInfoRegion {

	/**
	 * The name of this region.
	 */
	public String Name = "";
	
	/**
	 * A collection of 'TimingPlanInfo' objects.
	 */
	public TimingPlanInfoCollection Intersections = new TimingPlanInfoCollection();
	
	public TimingPlanInfoRegion()
	{
	}
	
	public TimingPlanInfoRegion(TimingPlanInfoRegion src)
	{
		// Field initializers run before this call, so Intersections exists when CopyFrom fills it.
		CopyFrom(src);
	}

	public TimingPlanInfoRegion(String _name)
	{
		Name = _name;
	}

	public void CopyFrom(TimingPlanInfoRegion src)
	{
		// Resetting first means a null src leaves an empty name and a cleared collection.
		Clear();
		if(src != null)
		{
			this.Name = src.Name;
			// Copies into this region's own collection rather than assigning src's, so the two
			// regions never share one collection object.
			this.Intersections.CopyFrom(src.Intersections);
		}
	}
	
	/**
	 * Reset member values to their defaults.
	 */
	public void Clear()
	{
		Clear(true);
	}
	
	/**
	 * Reset member values to their defaults.
	 * @param complete	&lt;true&gt; if all members should be cleared.
	 */
	public void Clear(Boolean complete)
	{
		// Name is always cleared. The complete flag only affects the collection.
		this.Name = "";
		this.Intersections.Clear(complete);
	}
	
	/**
	 * Get a JSON-formatted string representing this object.
	 * @return	A JSON-formatted string representing this object.
	 */
	public String ToJSONString()
	{
		String nameStr = "\"Name\":\"" + StringEscapeUtils.escapeJson(this.Name) + "\"";

		String intersectionsStr = ",\"Intersections\":" + this.Intersections.ToJSONString();
		
		return "{" + nameStr + intersectionsStr + "}";
	}
	
	/**
	 * Get an XML-formatted string of type 'TimingPlanInfoRegion' representing this object.
	 * @param v				The current version information.
	 * @param prettyPrint	&lt;true&gt; if the output should be formatted for human readability.
	 * @return				An XML-formatted string of type 'TimingPlanInfoRegion' representing this object.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint)
	{
		return ToXMLString(v, prettyPrint, true, "");
	}

	/**
	 * Get an XML-formatted string of type 'TimingPlanInfoRegion' representing this object, with or without the header.
	 * @param v				The current version information.
	 * @param prettyPrint	&lt;true&gt; if the output should be formatted for human readability.
	 * @param includeHeader	&lt;true&gt; if this node should include an XML header and enclosing tags.
	 * @return				An XML-formatted string of type 'TimingPlanInfoRegion' representing this object, with or without the header.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader)
	{
		return ToXMLString(v, prettyPrint, includeHeader, "");
	}

	/**
	 * Get an XML-formatted string of type 'TimingPlanInfoRegion' representing this object.
	 * @param v				The current version information.
	 * @param prettyPrint	&lt;true&gt; if the output should be formatted for human readability.
	 * @param indent		The indentation string.
	 * @return				An XML-formatted string of type 'TimingPlanInfoRegion' representing this object.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint, String indent)
	{
		return ToXMLString(v, prettyPrint, true, indent);
	}
	
	/**
	 * Get an XML-formatted string of type 'TimingPlanInfoRegion' representing this object, with or without the header.
	 * @param v				The current version information.
	 * @param prettyPrint	&lt;true&gt; if the output should be formatted for human readability.
	 * @param includeHeader	&lt;true&gt; if this node should include an XML header and enclosing tags.
	 * @param indent		The indentation string.
	 * @return				An XML-formatted string of type 'TimingPlanInfoRegion' representing this object, with or without the header.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, String indent)
	{
		// With prettyPrint false, all indentation and line breaks are empty and the output is one
		// line.
		String childIndent = (prettyPrint ? indent : "");
		// Children sit one SkinnyIndentation deeper than the enclosing tags.
		String indentTemp = (prettyPrint ? indent + StringOperations.SkinnyIndentation : "");
		String lineBreak = (prettyPrint ? "\n" : "");
		
		StringBuilder sb = new StringBuilder();
		
		if(includeHeader)
		{
			// Without the header, the output starts directly with the Name element, preceded by a
			// line break when pretty-printing.
			sb.append(childIndent + "<" + this.getClass().getSimpleName() + ">");
		}
		
		sb.append(lineBreak + indentTemp + "<Name>" + StringEscapeUtils.escapeXml10(this.Name) + "</Name>");
		
		// Entries are written in ascending SC number regardless of map order. For example, keys
		// 12, 3 and 7 are written as 3, 7, 12.
		ArrayList<Integer> sortedKeys = new ArrayList<Integer>(this.Intersections.Items.keySet());
		Collections.sort(sortedKeys);
		for(int scNr : sortedKeys)
		{
			// The tag name must stay "TimingPlanInfo" so ParseXML finds these elements again.
			sb.append(lineBreak + this.Intersections.Items.get(scNr).ToXMLString(TimingPlanInfo.class.getSimpleName(), indentTemp));
		}

		// Closing tag
		if(includeHeader)
		{
			sb.append(lineBreak + childIndent + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	/**
	 * Create a new 'TimingPlanInfoRegion' object from an XML object.
	 * @param src		The source node.
	 * @param v			The current version information.
	 * @return			A new 'TimingPlanInfoRegion' object from an XML object.
	 */
	public static TimingPlanInfoRegion ParseXML(org.w3c.dom.Element src, Versioning v)
	{
		return ParseXML(src, v, null);
	}

	/**
	 * Create a new 'TimingPlanInfoRegion' object from an XML object.
	 * @param src		The source node.
	 * @param v			The current version information.
	 * @param log		A Logger object for outputting log/error messages.
	 * @return			A new 'TimingPlanInfoRegion' object from an XML object.
	 */
	public static TimingPlanInfoRegion ParseXML(org.w3c.dom.Element src, Versioning v, Logger log)
	{
		TimingPlanInfoRegion result;
		
		// A null src gives null rather than an empty region.
		if(src == null) { result = null; }
		else 
		{
			Element[] nodeList;
			Element node;
			
			result = new TimingPlanInfoRegion();
			
			nodeList = StringOperations.SelectNodes(src, "Name");
			node = ((nodeList == null) || (nodeList.length == 0) ? null : nodeList[0]);
			if(node != null)
			{
				// The name is trimmed, and a missing Name element leaves "".
				result.Name = node.getTextContent().trim();
			}

			nodeList = StringOperations.SelectNodes(src, TimingPlanInfo.class.getSimpleName());
			int scNr;
			TimingPlanInfo tpObj;
			if(nodeList != null)
			{
				for(int i = 0; i < nodeList.length; i++)
				{
					tpObj = TimingPlanInfo.ParseXML(nodeList[i], v, log);
					if(tpObj != null)
					{
						// An entry whose SCNr was missing or invalid is keyed under 0.
						scNr = tpObj.SCNr;
						// The first entry for each SC number wins. For example, of two entries
						// with SCNr 5, only the earlier one is kept.
						if(!result.Intersections.Items.containsKey(scNr))
						{
							result.Intersections.Items.put(scNr, tpObj);
						}
					}
				}
			}
		}
		return result;
	}
	
}
