package com.melritix.apha.actuatedImport;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import org.w3c.dom.Element;

/**
 * An object that contains information about the actuated controller's current timing plan.
 * 
 */
public class TimingPlanInfo {

	/**
	 * This intersection's SC number.
	 */
	public int SCNr;
	
	/**
	 * The current timing plan.
	 */
	public int CurrentPlan;
	
	/**
	 * The time when the current timing plan was last updated.
	 */
	public long LastUpdated;
	
	/**
	 * Set to <b>true</b> if the current timing plan is supported.
	 */
	public Boolean CurrentPlanSupported;
	
	/**
	 * Default constructor.
	 */
	public TimingPlanInfo()
	{
		this.SCNr = 0;
		this.CurrentPlan = 0;
		this.LastUpdated = 0;
		this.CurrentPlanSupported = false;
	}
	
	/**
	 * Copy constructor.
	 * @param src	The source object.
	 */
	public TimingPlanInfo(TimingPlanInfo src)
	{
		// Goes through CopyFrom, which calls Clear first, so a null src still leaves every field
		// at its default.
		CopyFrom(src);
	}
	
	/**
	 * Make a deep copy from the specified object.
	 * @param src	The source object.
	 */
	public void CopyFrom(TimingPlanInfo src)
	{
		// Resetting first means a null src gives defaults instead of keeping this object's old
		// values.
		Clear();
		if(src != null)
		{
			this.SCNr = src.SCNr;
			this.CurrentPlan = src.CurrentPlan;
			this.LastUpdated = src.LastUpdated;
			// CurrentPlanSupported must stay non-null because ToJSONString and
			// GetXMLAttributeString unbox it in a ternary.
			this.CurrentPlanSupported = src.CurrentPlanSupported;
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
		// With complete false, SCNr is kept so the entry keeps its identity and only its plan data
		// is reset.
		if(complete)
		{
			this.SCNr = 0;
		}
		this.CurrentPlan = 0;
		this.LastUpdated = 0;
		this.CurrentPlanSupported = false;
	}
	
	/**
	 * Get a JSON-formatted string representing this object.
	 * @return	A JSON-formatted string representing this object.
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");

		sb.append("\"SCNr\":" + this.SCNr);
		sb.append(",\"CurrentPlan\":" + this.CurrentPlan);
		sb.append(",\"LastUpdated\":\"" + TimeOperations.GetTimeString(this.LastUpdated) + "\"");
		// Written as the quoted strings "yes" or "no", not as JSON true or false.
		sb.append(",\"CurrentPlanSupported\":\"" + (this.CurrentPlanSupported ? "yes" : "no") + "\"");
		
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Get a concatenation of all members in an XML attribute string.
	 * @return	A list of space-separated name-value pairs.
	 */
	public String GetXMLAttributeString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("scNr=\"" + this.SCNr + "\"");
		sb.append(" currentPlan=\"" + this.CurrentPlan + "\"");
		sb.append(" lastUpdated=\"" + TimeOperations.GetTimeString(this.LastUpdated) + "\"");
		sb.append(" currentPlanSupported=\"" + (this.CurrentPlanSupported ? "yes" : "no") + "\"");
		
		return sb.toString();
	}

	/**
	 * Get an XML-formatted string of type 'TimingPlanInfo' representing this object.
	 * @return	An XML-formatted string of type 'TimingPlanInfo' representing this object.
	 */
	public String ToXMLString()
	{
		// The tag name comes from the class name, "TimingPlanInfo". This matches the child name
		// that TimingPlanInfoRegion.ParseXML selects.
		return ToXMLString(this.getClass().getSimpleName(), "");
	}
	
	/**
	 * Get an XML-formatted string representing this object.
	 * @param tagName	The tag name.
	 * @param indent	The indentation string.
	 */
	public String ToXMLString(String tagName, String indent)
	{
		StringBuilder sb = new StringBuilder();
		
		String attStr = GetXMLAttributeString();
		// The leading space separates the tag name from the attributes. The check keeps the output
		// "<tag />" if there were no attributes.
		if(attStr.length() > 0)
		{
			attStr = " " + attStr;
		}
		// A self-closing element, so all data travels in attributes.
		sb.append(indent + "<" + tagName + attStr + " />");
		
		return sb.toString();
	}
	
	/**
	 * Create a new 'TimingPlanInfo' object from an XML node.
	 * @param src		The source node.
	 * @param v			The current version information.
	 * @return			A new 'TimingPlanInfo' object from an XML node.
	 */
	public static TimingPlanInfo ParseXML(org.w3c.dom.Element src, Versioning v)
	{
		return ParseXML(src, v, null);
	}
	
	/**
	 * Create a new 'TimingPlanInfo' object from an XML node.
	 * @param src		The source node.
	 * @param v			The current version information.
	 * @param log		A Logger object for outputting log/error messages.
	 * @return			A new 'TimingPlanInfo' object from an XML node.
	 */
	public static TimingPlanInfo ParseXML(org.w3c.dom.Element src, Versioning v, Logger log)
	{
		TimingPlanInfo result;
		
		// A null src gives null, not a default object, so callers must check for it.
		if(src == null) { result = null; }
		else
		{
			Pair<Boolean, Long> dateTime;
			Pair<Boolean, Integer> intVal;
			Pair<Boolean, Boolean> boolVal;

			// Starts from defaults (SCNr 0, plan 0, LastUpdated 0, unsupported). Any child that is
			// missing or fails validation leaves its default.
			result = new TimingPlanInfo();

			Element[] nodeList = StringOperations.SelectNodes(src, "SCNr");
			// Only the first matching child is used, and later duplicates are ignored.
			Element node = ((nodeList == null) || (nodeList.length == 0) ? null : nodeList[0]);
			if((node != null) || src.hasAttribute("scNr"))
			{
				intVal = Validation.ValidateIntegerString((node != null ? node.getTextContent() : src.getAttribute("scNr")).trim());
				// Obj1 is the validity flag and Obj2 the parsed value. Invalid text is skipped
				// silently and nothing is logged.
				if(intVal.Obj1)
				{
					result.SCNr = intVal.Obj2;
				}
			}
			
			nodeList = StringOperations.SelectNodes(src, "CurrentPlan");
			node = ((nodeList == null) || (nodeList.length == 0) ? null : nodeList[0]);
			if((node != null) || src.hasAttribute("currentPlan"))
			{
				intVal = Validation.ValidateIntegerString((node != null ? node.getTextContent() : src.getAttribute("currentPlan")).trim());
				if(intVal.Obj1)
				{
					result.CurrentPlan = intVal.Obj2;
				}
			}

			nodeList = StringOperations.SelectNodes(src, "LastUpdated");
			node = ((nodeList == null) || (nodeList.length == 0) ? null : nodeList[0]);
			if((node != null) || src.hasAttribute("lastUpdated"))
			{
				dateTime = Validation.ValidateDateTimeStamp((node != null ? node.getTextContent() : src.getAttribute("lastUpdated")).trim());
				if(dateTime.Obj1)
				{
					result.LastUpdated = dateTime.Obj2;
				}
			}
			
			nodeList = StringOperations.SelectNodes(src, "CurrentPlanSupported");
			node = ((nodeList == null) || (nodeList.length == 0) ? null : nodeList[0]);
			if((node != null) || src.hasAttribute("currentPlanSupported"))
			{
				boolVal = Validation.ValidateBooleanString((node != null ? node.getTextContent() : src.getAttribute("currentPlanSupported")).trim());
				if(boolVal.Obj1)
				{
					result.CurrentPlanSupported = boolVal.Obj2;
				}
			}
			
		}
		return result;
	}
	
}
