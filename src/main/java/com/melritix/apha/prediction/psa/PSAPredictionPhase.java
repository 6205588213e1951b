/*
 * Holds one signal group's current bulb color and its upcoming predicted changes, keyed by seconds
 * until each change. GetPredictions builds these from a static sequence by projecting alternating
 * green and red changes over a capped horizon; they can also be parsed from XML or bytes. They are
 * written out as JSON, XML or bytes, with changes listed in ascending key order. The byte writer
 * and byte parser mirror each other field by field, and the byte parser returns null instead of
 * throwing on bad input.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.PSAPredictionsRequest;
import com.melritix.apha.staticSequencing.SSOverlap;
import com.melritix.apha.staticSequencing.SSOverlapCollection;
import com.melritix.apha.staticSequencing.SSPhase;
import com.melritix.apha.staticSequencing.SSPhaseGroup;
import com.melritix.apha.staticSequencing.SSSequence;
import com.melritix.apha.status.APIConstants;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeSpan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSAPredictionPhase {
	
	public int PhaseNr = 0;
	public APIConstants.SignalState BulbColor = APIConstants.SignalState.Unknown;
	/**
	 * Keyed by TimeToChange, so two changes at the same second cannot coexist; the XML parser and
	 * GetPredictions keep the first one seen.
	 */
	public PSAPredictionChangeCollection PredictiveChanges = new PSAPredictionChangeCollection();
	
	public static String DefaultXMLTag = "Phase";
	/**
	 * Caps the horizon GetPredictions projects: 15 minutes, or 900 seconds.
	 */
	public static TimeSpan MaxHorizon = new TimeSpan(0, 0, 15, 0, 0);
	
	public PSAPredictionPhase() {
	}
	
	public PSAPredictionPhase(int _pNr) {
		PhaseNr = _pNr;
	}
	
	public PSAPredictionPhase(PSAPredictionPhase src) {
		CopyFrom(src);
	}
	
	/**
	 * Clearing first means a null source leaves a blank phase (number 0, Unknown color) rather
	 * than stale data.
	 */
	public void CopyFrom(PSAPredictionPhase src) {
		Clear();
		
		if (src != null) {
			PhaseNr = src.PhaseNr;
			BulbColor = src.BulbColor;
			PredictiveChanges.CopyFrom(src.PredictiveChanges);
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	
	/**
	 * A partial clear (false) keeps PhaseNr and passes the same flag down to the change
	 * collection; only a complete clear resets the number to 0.
	 */
	public void Clear(Boolean complete) {
		if (complete)
			PhaseNr = 0;
		
		BulbColor = APIConstants.SignalState.Unknown;
		PredictiveChanges.Clear(complete);
	}
	
	public String ToJSONString() {
		return ToJSONString(PSAPredictionsRequest.PredictionResponseTypes.Full);
	}
	
	/**
	 * Simplified uses short keys (sg, ps, cg) and the color abbreviation, and inlines each change
	 * in the same format, sorted by time; any other format writes full names and the enum name,
	 * and delegates the whole change collection to its own writer.
	 */
	public String ToJSONString(PSAPredictionsRequest.PredictionResponseTypes format) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		
		if (format == PSAPredictionsRequest.PredictionResponseTypes.Simplified) {
			sb.append("\"sg\":" + PhaseNr);
			sb.append(",\"ps\":\"" + APIConstants.Abbreviation(BulbColor) + "\"");
			sb.append(",\"cg\":[");
			
			ArrayList<Integer> sList = new ArrayList<Integer>(PredictiveChanges.Items.keySet());
			Collections.sort(sList);
						
			for (int i = 0; i < sList.size(); i++) {
				if (i > 0)
					sb.append(",");
				
				sb.append(PredictiveChanges.Items.get(sList.get(i)).ToJSONString(format));
			}
			
			sb.append("]");
		} else {
			sb.append("\"PhaseNr\":" + PhaseNr);
			sb.append(",\"BulbColor\":\"" + BulbColor.name() + "\"");
			sb.append(",\"PredictiveChanges\":" + PredictiveChanges.ToJSONString());
		}
		
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString(Boolean prettyPrint) {
		return ToXMLString(prettyPrint, true, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return ToXMLString(prettyPrint, true, prefix);
	}
	
	/**
	 * With pretty printing, the wrapper tag sits at prefix and each child one indentation step
	 * deeper on its own line; without it no whitespace is added. With includeHeader false the
	 * Phase tag is omitted, so a caller can embed the children in its own element.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String x = prettyPrint ? prefix : "";
		String p = prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "";
		String h = prettyPrint ? "\n" : "";
				
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader)
			sb.append(x + "<" + DefaultXMLTag + ">");
		
		sb.append(h + p + "<PhaseNr>" + PhaseNr + "</PhaseNr>");
		sb.append(h + p + "<BulbColor>" + BulbColor.name() + "</BulbColor>");		

		ArrayList<Integer> sList = new ArrayList<Integer>(PredictiveChanges.Items.keySet());
		Collections.sort(sList);
		
		for (int key : sList)
			sb.append(h + PredictiveChanges.Items.get(key).ToXMLString(PSAPredictionChange.DefaultXMLTag, p));

		if (includeHeader)
			sb.append(h + x + "</" + DefaultXMLTag + ">");
		
		return sb.toString();
	}
	
	/**
	 * Layout: a two-byte phase number in the shared byte order, one byte for the bulb color's
	 * ordinal, then the change collection's bytes. The number is cast to short, so only values in
	 * the signed 16-bit range read back unchanged.
	 */
	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short) PhaseNr).array())));
		rv.add((byte) BulbColor.ordinal());
		rv.addAll(Arrays.asList(PredictiveChanges.ToByteArray(v)));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public void RemoveZeroConfidencePredictions() {
		RemoveZeroConfidencePredictions(null);
	}
	
	/**
	 * Walks changes in ascending time order and drops those with confidence zero or below. After a
	 * change with confidence exactly 1 is kept, every later change is dropped. Example:
	 * confidences 15 at 5 s, 1 at 10 s and 15 at 20 s leave only 5 s and 10 s. Errors are only
	 * logged, and only when a logger is given.
	 */
	public void RemoveZeroConfidencePredictions(Logger log) {
		try {
			ArrayList<Integer> tList = new ArrayList<Integer>(PredictiveChanges.Items.keySet());
			Collections.sort(tList);
			
			Boolean endOfValidChanges = false;
			
			for (int key : tList)
				if (PredictiveChanges.Items.containsKey(key)) {
					if (endOfValidChanges || PredictiveChanges.Items.get(key).Confidence <= 0)
						PredictiveChanges.Items.remove(key);
					else if (PredictiveChanges.Items.get(key).Confidence == 1)
						endOfValidChanges = true;
				}
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			
			if (log != null)
				log.Print("ERROR in " + getClass().getSimpleName() + "::RemoveZeroConfidencePredictions() -- " + s);
		}
	}
	
	public static Pair<Integer, PSAPredictionPhase> ParseByteArray(Byte[] src, Versioning v, int cOffset) {
		return ParseByteArray(src, v, null, cOffset);
	}
	
	/**
	 * Reads from cOffset and returns the offset just past this phase along with the phase, so
	 * callers can chain reads. Any failure, including one in the nested change parse, yields null
	 * rather than a partial result.
	 */
	public static Pair<Integer, PSAPredictionPhase> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset) {
		Pair<Integer, PSAPredictionPhase> rv = new Pair<Integer, PSAPredictionPhase>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionPhase();
		
		try {
			// read the phase number
			if (src.length < (rv.Obj1 + 2))
				throw new Exception("not long enough to parse the phase number");
			
			rv.Obj2.PhaseNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 = rv.Obj1 + 2;
			
			// read the bulb color
			if (src.length < (rv.Obj1 + 1))
				throw new Exception("not long enough to parse the bulb color");
			
			// Java bytes are signed, so raw values 128 to 255 arrive negative and fail the lower
			// bound, as does anything at or past the Count entry.
			int tByte = src[rv.Obj1];
			
			if (tByte < 0 || tByte >= APIConstants.SignalState.Count.ordinal())
				throw new Exception("unexpected bulb color: " + tByte);
			
			rv.Obj2.BulbColor = APIConstants.SignalState.values()[tByte];
			rv.Obj1 = rv.Obj1 + 1;
			
			// read the predictive changes
			Pair<Integer, PSAPredictionChangeCollection> pChanges = PSAPredictionChangeCollection.ParseByteArray(src, v, log, rv.Obj1);
			rv.Obj1 = pChanges.Obj1;
			
			if (pChanges.Obj2 == null)
				throw new Exception("unable to parse change collection");
			
			rv.Obj2.PredictiveChanges.CopyFrom(pChanges.Obj2);
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			
			if (log != null)
				log.Print("ERROR in PSAPredictionPhase::ParseByteArray() -- " + s);
			
			rv = null;
		}
		
		return rv;
	}
	
	public static PSAPredictionPhase ParseXML(org.w3c.dom.Element src) {
		return ParseXML(src, null);
	}
	
	/**
	 * Missing or invalid PhaseNr and BulbColor elements leave the defaults 0 and Unknown. Changes
	 * that fail to parse are skipped, and a change whose TimeToChange repeats an earlier one is
	 * ignored. The Pair only carries the phase; its offset is never set.
	 */
	public static PSAPredictionPhase ParseXML(org.w3c.dom.Element src, Logger log) {
		if (src == null)
			return null;
		
		org.w3c.dom.Element[] tNodeList;
		Pair<Boolean,Integer> iVal;
		
		Pair<Integer, PSAPredictionPhase> rv = new Pair<Integer, PSAPredictionPhase>();
		rv.Obj2 = new PSAPredictionPhase();
		
		// parse phase number
		tNodeList = StringOperations.SelectNodes(src, "PhaseNr");
		org.w3c.dom.Element tNode = (tNodeList == null || tNodeList.length == 0) ? null : tNodeList[0];
		
		if (tNode != null) {
			iVal = Validation.ValidateIntegerString(tNode.getTextContent().trim());
			
			if (iVal.Obj1)
				rv.Obj2.PhaseNr = iVal.Obj2;
		}
		
		// parse the bulb color
		tNodeList = StringOperations.SelectNodes(src, "BulbColor");
		tNode = (tNodeList == null || tNodeList.length == 0) ? null : tNodeList[0];
		
		if (tNode != null)
			rv.Obj2.BulbColor = PSAPredictionChange.ParseSignalState(tNode.getTextContent().trim());
		
		// parse changes
		tNodeList = StringOperations.SelectNodes(src, PSAPredictionChange.DefaultXMLTag);
		
		if (tNodeList != null)
			for (int i = 0; i < tNodeList.length; i++) {
				PSAPredictionChange nChange = PSAPredictionChange.ParseXML(tNodeList[i], log);
				
				if (nChange != null && !rv.Obj2.PredictiveChanges.Items.containsKey(nChange.TimeToChange))
					rv.Obj2.PredictiveChanges.Items.put(nChange.TimeToChange, nChange);
			}
		
		return rv.Obj2;
	}
	
	public static PSAPredictionPhaseCollection GetPredictions(SSSequence tSeq, int cycleSec, int hz) {
		return GetPredictions(null, tSeq, cycleSec, hz, null);
	}
	
	public static PSAPredictionPhaseCollection GetPredictions(SSSequence tSeq, int cycleSec, int hz, Logger log) {
		return GetPredictions(null, tSeq, cycleSec, hz, log);
	}
	
	public static PSAPredictionPhaseCollection GetPredictions(SSOverlapCollection overlaps, SSSequence tSeq, int cycleSec, int hz) {
		return GetPredictions(overlaps, tSeq, cycleSec, hz, null);
	}
	
	/**
	 * For each phase with a positive ID, adds changes until one lands at or beyond hz capped at
	 * MaxHorizon; that last change is still included. Overlaps are stored under 200 plus their
	 * number. Every change gets confidence 15, and any exception makes the whole result null.
	 */
	public static PSAPredictionPhaseCollection GetPredictions(SSOverlapCollection overlaps, SSSequence tSeq, int cycleSec, int hz, Logger log) {
		PSAPredictionPhaseCollection rv = new PSAPredictionPhaseCollection();
		
		try {
			if (tSeq == null)
				throw new Exception("sequence is null");
			
			int cycleLength = tSeq.Duration();
			int maxHz = (int) Math.round(MaxHorizon.TotalSeconds());
			int _hz = (hz > maxHz) ? maxHz : hz;
			
			SSPhaseGroup allPhases = tSeq.GetAllPhases();
			
			for (SSPhase cPhase : allPhases.Items.values())
				if (cPhase.ID > 0) {
					APIConstants.SignalState cState = cPhase.GetVehStateAtTime(cycleSec);
					
					PSAPredictionPhase pPhase = new PSAPredictionPhase(cPhase.ID);
					// Amber is reported as Red. A phase that is green now predicts a change to red
					// first; any other state predicts a change to green first.
					pPhase.BulbColor = (cState == APIConstants.SignalState.Amber) ? APIConstants.SignalState.Red : cState;
					
					int timeToNextChangeToGreen, timeToNextChangeToRed;
					boolean changeToRed = (cState == APIConstants.SignalState.Green);
					int nPhase = 0;
					
					// Seconds until the next start, wrapped into the cycle; sitting exactly on the
					// start counts as a full cycle away. Example: cycle 100, StartTime 20,
					// cycleSec 90 gives (20+100-90)%100 = 30, while cycleSec 20 gives 100.
					timeToNextChangeToGreen = (cycleSec == cPhase.StartTime) ? cycleLength : ((cPhase.StartTime + cycleLength - cycleSec) % cycleLength);
					timeToNextChangeToRed = (cycleSec == cPhase.StartAmberTime()) ? cycleLength : ((cPhase.StartAmberTime() + cycleLength - cycleSec) % cycleLength);
					
					int tOffset = 0;
					
					while (tOffset < _hz) {
						PSAPredictionChange cChange = new PSAPredictionChange();
						
						cChange.BulbColor = changeToRed ? APIConstants.SignalState.Red : APIConstants.SignalState.Green;
						cChange.Confidence = 0x0f;
						// Every two iterations add one cycle length, so the times alternate.
						// Example: green now, cycle 100, red due in 10, green in 60, hz 120 gives
						// red at 10, green at 60, red at 110 and green at 160, and the loop stops
						// there since 160 ≥ 120.
						cChange.TimeToChange = (changeToRed) ? ((nPhase / 2 * cycleLength) + timeToNextChangeToRed) : ((nPhase / 2 * cycleLength) + timeToNextChangeToGreen);
						tOffset = cChange.TimeToChange;
						
						// The direction flips only when the time is new, so on a clash the same
						// color is retried at a later nPhase.
						if (!pPhase.PredictiveChanges.Items.containsKey(cChange.TimeToChange)) {
							pPhase.PredictiveChanges.Items.put(cChange.TimeToChange, cChange);
							changeToRed = !changeToRed;
						}
						
						nPhase++;
					}
					
					rv.Items.put(pPhase.PhaseNr, pPhase);
				}
			
			if (overlaps != null)
				for (SSOverlap cOverlap : overlaps.Items.values())
					if (cOverlap.OverlapNr > 0) {
						APIConstants.SignalState state = APIConstants.SignalState.Red;
						APIConstants.SignalState cState = cOverlap.GetCurrentState(cycleSec, tSeq);
						
						PSAPredictionPhase pPhase = new PSAPredictionPhase(200 + cOverlap.OverlapNr);
						pPhase.BulbColor = (cState == APIConstants.SignalState.Amber) ? APIConstants.SignalState.Red : cState;
						
						int changeTime = cycleSec;
						int nPhase = 0;
						int tOffset = 0;
						
						while (tOffset < _hz) {
							// GetNextChange measures time from changeTime, so the accumulated
							// offset is added to make it relative to cycleSec, and changeTime
							// moves to that change's place in the cycle. Example: cycleSec 90,
							// cycle 100 and a gap of 15 give a change at 15 and changeTime 5; a
							// next gap of 40 gives 55 and changeTime 45.
							PSAPredictionChange nChange = cOverlap.GetNextChange(changeTime, tSeq);
							
							int timeToChange = nChange.TimeToChange;
							nChange.TimeToChange += tOffset;
							changeTime = (nChange.TimeToChange + cycleSec) % cycleLength;
							tOffset += timeToChange;
							
							if (!pPhase.PredictiveChanges.Items.containsKey(nChange.TimeToChange))
								pPhase.PredictiveChanges.Items.put(nChange.TimeToChange, nChange);
							
							nPhase++;
						}
						
						rv.Items.put(pPhase.PhaseNr, pPhase);
					}
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			
			if (log != null)
				log.Print("ERROR in PSAPredictionPhase::GetPredictions() -- " + s);
			
			rv = null;
		}
		
		return rv;
	}
}
