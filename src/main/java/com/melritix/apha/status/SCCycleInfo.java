package com.melritix.apha.status;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import org.w3c.dom.Element;

//----------------------------------------------------------------
//	<summary>
//		For storing cycle-specific information
//		that can be supplied to the client
//	</summary>
public class SCCycleInfo {
	/**
	 * One logger is shared by all instances. ParseXML uses it because it is static.
	 */
	public static Logger LOG = new Logger(SCCycleInfo.class);

	//----------------------------------------------------------------
	//	<summary>
	//		Second within the current cycle
	//	</summary>
	public int CycleSecond = 0;

	//----------------------------------------------------------------
	//	<summary>
	//		The active plan number
	//	</summary>
	public int PlanNr = 0;

	//----------------------------------------------------------------
	//	<summary>
	//		Standard constructor
	//	</summary>
	public SCCycleInfo() {

	}

	//----------------------------------------------------------------
	//	<summary>
	//		Copy constructor
	//	</summary>
	public SCCycleInfo(com.melritix.apha.status.SCCycleInfo src) {
		this.CopyFrom(src);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Assignment operator
	//	</summary>
	public void CopyFrom(com.melritix.apha.status.SCCycleInfo src) {
		// Clears first, so a null source resets both fields to 0.
		this.Clear();
		if (src != null) {
			this.CycleSecond = src.CycleSecond;
			this.PlanNr = src.PlanNr;
		}
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Reset to a null state,
	//		calling the reset methods for any objects as necessary.
	//	</summary>
	public void Clear() {
		this.Clear(true);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Reset to a null state,
	//		calling the reset methods for any objects as necessary.
	//	</summary>
	public void Clear(boolean complete) {
		this.CycleSecond = 0;
		this.PlanNr = 0;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of a json string
	//	</summary>
	public String ToJSONString() {
		// For example, CycleSecond 12 and PlanNr 3 give {"CycleSecond":12,"PlanNr":3}.
		String s = "\"CycleSecond\":" + this.CycleSecond;
		String s1 = ",\"PlanNr\":" + this.PlanNr;
		return ("{" + s + s1 + "}");
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of an xml string
	//	</summary>
	public String ToXMLString() {
		return ToXMLString(true, "");
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of an xml string
	//	</summary>
	public String ToXMLString(Boolean includeHeader) {
		return ToXMLString(includeHeader, "");
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of an xml string
	//	</summary>
	public String ToXMLString(String prefix) {
		return ToXMLString(true, prefix);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of an xml string
	//	</summary>
	public String ToXMLString(Boolean includeHeader, String prefix) {
		// Child elements are indented one SkinnyIndentation step deeper than the wrapper element.
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();

		// The wrapper element name comes from the runtime class name, so a subclass writes its own
		// tag. Without the header, the output starts with a newline and has no wrapper element.
		if (includeHeader)
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");

		sb.append("\n" + p2 + "<CycleSecond>" + CycleSecond + "</CycleSecond>");
		sb.append("\n" + p2 + "<PlanNr>" + PlanNr + "</PlanNr>");

		if (includeHeader)
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");

		return sb.toString();
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Parse storage from xml
	//	</summary>
	public static SCCycleInfo ParseXML(Element root) {
		SCCycleInfo rv;
		// A null root gives null, not a default instance.
		if (root == null) {
			rv = null;
		} else {
			Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
			rv = new SCCycleInfo();

			try {
				Element[] cycleSecondNodeList = StringOperations.SelectNodes(root, "CycleSecond");
				// Only the first CycleSecond element is used. A missing element or a non-integer
				// value leaves the field at 0.
				Element cycleSecondNode = (cycleSecondNodeList == null || cycleSecondNodeList.length == 0 ? null : cycleSecondNodeList[0]);
				if (cycleSecondNode != null) {
					// The text is trimmed first, so surrounding whitespace or newlines in the XML
					// do not make the value fail validation.
					iVal = Validation.ValidateIntegerString(cycleSecondNode.getTextContent().trim(), false);
					if (iVal.Obj1) {
						rv.CycleSecond = iVal.Obj2;
					}
				}

				Element[] planNrNodeList = StringOperations.SelectNodes(root, "PlanNr");
				Element planNrNode = (planNrNodeList == null || planNrNodeList.length == 0 ? null : planNrNodeList[0]);
				if (planNrNode != null) {
					iVal = Validation.ValidateIntegerString(planNrNode.getTextContent().trim(), false);
					if (iVal.Obj1) {
						rv.PlanNr = iVal.Obj2;
					}
				}
			} catch (Exception e) {
				String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
				LOG.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseXML() -- " + s);
				// Any exception while reading returns null and discards any field that was already
				// parsed.
				rv = null;
			}
		}

		return rv;
	}
}
