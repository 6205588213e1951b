package com.melritix.apha.actuatedImport;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * An object to store a phase's data on transitions
 * 	This essential hold a phase number and any events which occurred
 * 	during the time frame to which we will associate the history
 */
public class PhaseSwitchPhaseEvent {
	public int							PhaseNr = 0;
	public PhaseSwitchEventCollection	Events = new PhaseSwitchEventCollection();

	public PhaseSwitchPhaseEvent() {
	}

	public PhaseSwitchPhaseEvent(int _phaseNr) {
		this.PhaseNr = _phaseNr;
	}

	public PhaseSwitchPhaseEvent(PhaseSwitchPhaseEvent src) {
		this.CopyFrom(src);
	}

	public void CopyFrom(PhaseSwitchPhaseEvent src) {
		// Clearing first means a null src leaves this object emptied, not unchanged.
		this.Clear();
		if (src != null) {
			this.PhaseNr = src.PhaseNr;
			this.Events.CopyFrom(src.Events);
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * With complete false, PhaseNr is kept and only the events are cleared.
	 */
	public void Clear(Boolean complete) {
		if (complete) {
			this.PhaseNr = 0;
		}
		this.Events.Clear(complete);
	}

	/**
	 * A method to convert an instance of this object's data to byte array form
	 */
	public Byte[] ToByteArray() {
		// Byte layout: 1 byte with the low 8 bits of PhaseNr, then the event count as a 2-byte
		// short in ImportStatusObject.DefaultByteOrder, then each event's own bytes.
		// ParseByteArray reads the same order.
		ArrayList<Byte> rv = new ArrayList<Byte>();
		rv.add((byte) this.PhaseNr);
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short) this.Events.Items.size()).array()))); 
		// Events are written in HashMap iteration order, not sorted by key as in the JSON and XML
		// output.
		for (PhaseSwitchEvent cEvent : this.Events.Items.values()) {
			rv.addAll(Arrays.asList(cEvent.ToByteArray()));
		}
		return rv.toArray(new Byte[rv.size()]);
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"PhaseNr\":" + this.PhaseNr);
		// Keys are sorted so the output order stays the same between runs, whatever order the
		// HashMap holds them in.
		ArrayList<String> sList = new ArrayList<String>(this.Events.Items.keySet());
		Collections.sort(sList);

		sb.append(",\"Events\":[");
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {sb.append(",");}
			sb.append(this.Events.Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	public String GetXMLAttributeString() {
		String rv = "";
		String s;

		rv += ((s = "phaseNr=\"" + this.PhaseNr + "\"") == null) ? "" : s;

		return rv;
	}
	public String ToXMLString() {
		return this.ToXMLString(this.getClass().getSimpleName(), true, "");
	}
	public String ToXMLString(Boolean prettyPrint) {
		return this.ToXMLString(this.getClass().getSimpleName(), prettyPrint, "");
	}
	public String ToXMLString(String tag, Boolean prettyPrint) {
		return this.ToXMLString(tag, prettyPrint, "");
	}
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return this.ToXMLString(this.getClass().getSimpleName(), prettyPrint, prefix);
	}
	public String ToXMLString(String tag, Boolean prettyPrint, String prefix) {
		String x = (prettyPrint ? prefix : "");						// otherIndentation
		String p = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");	// childIndentation
		String h = (prettyPrint ? "\n" : "");						// header
		String attStr = this.GetXMLAttributeString();
		attStr = ((attStr.length() > 0) ? " " + attStr : "");
		StringBuilder sb = new StringBuilder();

		// This method writes its own indentation before the opening tag, unlike PhaseSwitchRegion,
		// whose caller writes it.
		sb.append(x + "<" + tag + attStr + ">");
		ArrayList<String> sList = new ArrayList<String>(this.Events.Items.keySet());
		Collections.sort(sList);
		for (String key : sList) {
			sb.append(h + p + this.Events.Items.get(key).ToXMLString("Event"));
		}
		sb.append(h + x + "</" + tag + ">");

		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public static PhaseSwitchPhaseEvent ParseXML(Element src) {
		if (src == null) {return null;}
		PhaseSwitchPhaseEvent rv = new PhaseSwitchPhaseEvent();
		Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
		String s;

		// A missing or non-integer attribute leaves PhaseNr at 0.
		if ((s = src.getAttribute("phaseNr")) != null) {
			if ((iVal = Validation.ValidateIntegerString(s.trim())).Obj1) {
				rv.PhaseNr = iVal.Obj2;
			}
		}

		Element[] eventNodesList = StringOperations.SelectNodes(src, "Event");
		if (eventNodesList != null) {
			PhaseSwitchEvent nEvent;
			String cKey;
			for (Element cEventNode : eventNodesList) {
				if ((nEvent = PhaseSwitchEvent.ParseXML(cEventNode)) != null) {
					// When two Event nodes give the same key, the first one is kept.
					if (!rv.Events.Items.containsKey(cKey = nEvent.GetKey())) {
						rv.Events.Items.put(cKey, nEvent);
					}
				}
			}
		}
		return rv;
	}

	@SuppressWarnings("unchecked")
	public static Pair<Integer, PhaseSwitchPhaseEvent> ParseByteArray(Byte[] src, Versioning v, int cOffset) {
		return PhaseSwitchPhaseEvent.ParseByteArray(src, v, null, cOffset);
	}

	/**
	 * A method to parse the data for this object from the given byte array
	 * 
	 * @param src the source byte array
	 * @param v the versioning we are using
	 * @param log the logger to put evidence in
	 * @param cOffset the offset we are starting at
	 * @return null on failure, otherwise a pair containing the offset after the object in the byte array, and the PhaseSwitchPhaseEvent object extracted
	 */
	public static Pair<Integer, PhaseSwitchPhaseEvent> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset) {
		Pair<Integer, PhaseSwitchPhaseEvent> rv = new Pair<Integer, PhaseSwitchPhaseEvent>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PhaseSwitchPhaseEvent();
		int nEvents;
		String s;

		// Any exception, including one thrown while parsing a nested event, makes the whole result
		// null. The message is logged only when a logger is given.
		try {
			// Each field is length-checked before it is read, so a truncated buffer gives null
			// instead of a partial object.
			if (src.length < rv.Obj1 + 1) {throw new Exception("not long enough for the phase number");}
			rv.Obj2.PhaseNr = src[rv.Obj1];
			rv.Obj1++;
			if (src.length < rv.Obj1 + 2) {throw new Exception("not long enough for the number of events");}
			nEvents = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;
			Pair<Integer, PhaseSwitchEvent> cEvent;
			String key;
			for (int i = 0; i < nEvents; i++) {
				cEvent = PhaseSwitchEvent.ParseByteArray(src, v, rv.Obj1, log);
				rv.Obj1 = cEvent.Obj1;
				// Every event read is passed over, but only valid ones are stored. A repeated key
				// replaces the earlier event, whereas ParseXML keeps the first.
				if (cEvent.Obj2 != null && cEvent.Obj2.IsValid()) {
					key = cEvent.Obj2.GetKey();
					rv.Obj2.Events.Items.put(key, cEvent.Obj2);
				}
			}
		} catch (Exception e) {
			s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			if (log != null) {log.Print("ERROR in PhaseSwitchPhaseEvent::ParseByteArray() -- " + s);}
			rv = null;
		}
		return rv;
	}

}
