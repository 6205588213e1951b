/*
 * Extends the synchronization record with a computed time and a nested cycle-info object. Copying,
 * clearing, JSON output and XML output each run the base step first and then handle the two extra
 * fields. ParseXML reuses the base parser before reading ComputedTime and ComputedCycleInfo from
 * the same element.
 */
package com.melritix.apha.status;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import org.w3c.dom.Element;

public class SCSynchInfoExt extends SCSynchInfo {
	public static Logger LOG = new Logger(SCSynchInfoExt.class);

	public long ComputedTime = 0;
	public SCCycleInfo ComputedCycleInfo = new SCCycleInfo();
	
	public SCSynchInfoExt() {
	}
	
	public SCSynchInfoExt(SCSynchInfo src) {
		this.CopyFrom(src);
	}

	@Override
	public void CopyFrom(SCSynchInfo src) {
		super.CopyFrom(src);
		if (src != null) {
			// Extra fields are copied only when the source's runtime class is exactly
			// SCSynchInfoExt. A plain SCSynchInfo source leaves them at the values reset by
			// super.CopyFrom.
			if (src.getClass() == SCSynchInfoExt.class) {
				SCSynchInfoExt _src = (SCSynchInfoExt) src;
				this.ComputedTime = _src.ComputedTime;
				this.ComputedCycleInfo.CopyFrom(_src.ComputedCycleInfo);
			}
		}
	}

	@Override
	public void Clear(boolean complete) {
		// The base Clear() also reaches this override, which is how base CopyFrom resets the extra
		// fields.
		super.Clear(complete);
		this.ComputedTime = 0;
		this.ComputedCycleInfo.Clear(complete);
	}

	@Override
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		String bStr         = super.ToJSONString().trim();
		// The base JSON object is unwrapped so its members merge into one flat object with the
		// extra fields. If nothing remains after stripping the braces, the separating comma is
		// skipped.
		if (bStr.startsWith("{")) bStr = bStr.substring(1).trim();
		if (bStr.endsWith("}"))   bStr = bStr.substring(0, bStr.length() - 1).trim();
		
		sb.append("{");
		if (bStr.length() > 0) {
			sb.append(bStr);
			sb.append(",");
		}
		sb.append("\"ComputedTime\":\"" + TimeOperations.GetTimeString(this.ComputedTime, "yyyy-MM-dd HH:mm:ss.SSS") + "\"");
		sb.append(",\"ComputedCycleInfo\":" + this.ComputedCycleInfo.ToJSONString());
		sb.append("}");
		return sb.toString();
	}
	
	@Override
	public String ToXMLString(boolean includeHeader, String prefix) {
		String h2="\n";
		String h3="\n";
		String p1 = prefix;
		String p2 = prefix + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();
		if (includeHeader)
			sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
			
		// With includeHeader false, the base adds only its child elements at the same indentation,
		// so all fields sit under one wrapper named after this class.
		sb.append(super.ToXMLString(false, prefix));
		sb.append(h2 + p2 + "<ComputedTime>" + TimeOperations.GetTimeString(this.ComputedTime, "yyyy-MM-dd HH:mm:ss.SSS") + "</ComputedTime>");
		// The nested cycle info is written without its own wrapper, indented from p2, inside a
		// ComputedCycleInfo element.
		sb.append(h2 + p2 + "<ComputedCycleInfo>" + this.ComputedCycleInfo.ToXMLString(Boolean.valueOf(false), p2) + h2 + p2 + "</ComputedCycleInfo>");

		if (includeHeader)
			sb.append(h3 + p1 + "</" + this.getClass().getSimpleName() + ">");

    	return sb.toString();

	}

	public static SCSynchInfoExt ParseXML(Element src) {
		if (src == null) return null;

		// Temporary object value caches for (type conversion &) validation
		Pair<Boolean, Long> lVal = new Pair<Boolean, Long>();

		// Inside the try, base fields come from SCSynchInfo.ParseXML. If that returns null,
		// CopyFrom(null) only resets, so base fields stay zero and parsing continues with the
		// extra elements.
		SCSynchInfoExt rv = new SCSynchInfoExt();
		
		// Process XML node list
		try {
			// Process inherited properties
			rv.CopyFrom(SCSynchInfo.ParseXML(src));
			
			// Process ComputedTime
			Element[] computedTimeNodeList = StringOperations.SelectNodes(src, "ComputedTime");
			Element computedTimeNode = computedTimeNodeList != null && computedTimeNodeList.length != 0 ? computedTimeNodeList[0] : null;
			if (computedTimeNode != null) {
				lVal = Validation.ValidateDateTimeStamp(computedTimeNode.getTextContent().trim());
				if (lVal.Obj1.booleanValue())
					rv.ComputedTime = lVal.Obj2.longValue();
			}
			
			// Process ComputedCycleInfo object
			Element[] computedCycleInfoNodeList = StringOperations.SelectNodes(src, "ComputedCycleInfo");
			Element computedCycleInfoNode = computedCycleInfoNodeList != null && computedCycleInfoNodeList.length != 0 ? computedCycleInfoNodeList[0] : null;
			if (computedCycleInfoNode != null) 
				rv.ComputedCycleInfo.CopyFrom(SCCycleInfo.ParseXML(computedCycleInfoNode));
			
		} catch (Exception ex) {
			String msg = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();
			LOG.Info("ERROR in SCSynchInfoExt::ParseXML() -- " + msg);
			rv = null;
		}

		return rv;
	}
	
}
