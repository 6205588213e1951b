/*
 * Models one ring of a signal timing plan as an ordered list of SSPhase entries, with two maps
 * from vehicle and pedestrian phase numbers to list positions. A ring is built from controller
 * ring and barrier data by laying phases end to end from a start offset and stretching the last
 * phase's red to fill each barrier's target duration. It can also be built from minimum greens,
 * deep-copied, written as a key string, JSON or bytes, and parsed back from those forms. The maps
 * stay consistent only when phases enter through AddPhase and leave through RemovePhase. Dummy
 * phases are appended to Phases directly and never appear in the maps.
 */
package com.melritix.apha.staticSequencing;

import com.melritix.controllerLib.phase.TTSDynamicPhaseProperties;
import com.melritix.controllerLib.phase.TTSDynamicPhasePropertyCollection;
import com.melritix.controllerLib.phase.TTSStaticPhaseProperties;
import com.melritix.controllerLib.phase.TTSStaticPhasePropertyCollection;
import com.melritix.controllerLib.sequence.TTSRingBarrier;
import com.melritix.controllerLib.sequence.TTSRingObject;
import com.melritix.util.data.Distribution;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class SSRing {
	
	public static Logger LOG = new Logger(SSRing.class);

	public int ID;
	public int StartTime;
	public ArrayList<SSPhase> Phases;
	/**
	 * Vehicle phase number to its index in Phases; GetPhase re-checks each entry against the list
	 * before trusting it.
	 */
	public HashMap<Integer, Integer> PhaseIndices;
	/**
	 * Pedestrian phase number to the index of the SSPhase carrying it, which can be the same entry
	 * as its vehicle phase.
	 */
	public HashMap<Integer, Integer> PedPhaseIndices;
	
	public SSRing() {
		ID = 0;
		StartTime = 0;
		Phases = new ArrayList<>();
		PhaseIndices = new HashMap<>();
		PedPhaseIndices = new HashMap<>();
	}

	public SSRing(int _id) {
		this();
		ID = _id;
	}

	public SSRing(int _id, TTSRingBarrier src, TTSStaticPhasePropertyCollection staticPhases, TTSDynamicPhasePropertyCollection dynPhases, int targetDuration) {
		this();
		CopyFrom(_id, src, staticPhases, dynPhases, targetDuration, 0);
	}
	
	public SSRing(int _id, TTSRingBarrier src, TTSStaticPhasePropertyCollection staticPhases, TTSDynamicPhasePropertyCollection dynPhases, int targetDuration, int tOffset) {
		this();
		CopyFrom(_id, src, staticPhases, dynPhases, targetDuration, tOffset);
	}
	
	public SSRing(SSRing src) {
		this();
		CopyFrom(src);
	}
	
	public SSRing(TTSRingObject src, TTSStaticPhasePropertyCollection staticPhases, TTSDynamicPhasePropertyCollection dynPhases, Distribution<Integer, Integer> barrierDurations) {
		this();
		CopyFrom(src, staticPhases, dynPhases, barrierDurations);
	}
	
	/**
	 * Builds each barrier with the per-barrier CopyFrom at a running offset and merges its phases.
	 * A barrier with no entry in barrierDurations is skipped and does not advance the offset. For
	 * example, durations of 40 and 30 give the second barrier's phases a start of 40. A phase
	 * whose number is already present is dropped by AddPhase.
	 */
	public void CopyFrom(TTSRingObject src, TTSStaticPhasePropertyCollection staticPhases, TTSDynamicPhasePropertyCollection dynPhases, Distribution<Integer, Integer> barrierDurations) {
		Clear();
		if (src != null) {
			ID = src.RingNr;
			StartTime = 0;
			if ((barrierDurations != null) && (staticPhases != null) && (dynPhases != null)) {
				int cOffset = 0;
				for (TTSRingBarrier cBar: src.Barriers) {
					if (barrierDurations.Items.containsKey(cBar.BarrierNr)) {
						int targetDuration = barrierDurations.Items.get(cBar.BarrierNr);
						SSRing bRing = new SSRing(src.RingNr, cBar, staticPhases, dynPhases, targetDuration, cOffset);
						for (SSPhase cPhase: bRing.Phases) {
							AddPhase(cPhase);
						}
						cOffset += targetDuration;
					}
				}
			}
		}
	}

	public void CopyFrom(int _id, TTSRingBarrier src, TTSStaticPhasePropertyCollection staticPhases, TTSDynamicPhasePropertyCollection dynPhases, int targetDuration) {
		CopyFrom(_id, src, staticPhases, dynPhases, targetDuration, 0);
	}
	
	/**
	 * Phases missing from either property collection are skipped. Green is the split minus amber
	 * and red clearance: split 30, amber 4, red clearance 2 gives a green of 24.
	 */
	public void CopyFrom(int _id, TTSRingBarrier src, TTSStaticPhasePropertyCollection staticPhases, TTSDynamicPhasePropertyCollection dynPhases, int targetDuration, int tOffset) {
		Clear();
		ID = _id;
		StartTime = tOffset;
		if ((src == null) || (dynPhases == null) || (staticPhases == null)) return;
		int cOffset = tOffset;
		for (int pNr: src.Phases) {
			if (dynPhases.Items.containsKey(pNr) && staticPhases.Items.containsKey(pNr)) {
				TTSStaticPhaseProperties staticPhase = staticPhases.Items.get(pNr);
				TTSDynamicPhaseProperties dynPhase = dynPhases.Items.get(pNr);
				int amberTime = (int)staticPhase.Vehicle.Amber;
				int clrTime = (int)staticPhase.Vehicle.RedClr;
				int greenTime = (int)dynPhase.Split - (amberTime+clrTime);
				SSPhase nPhase;
				if (staticPhase.Pedestrian.IsValid()) {
					int pedDelay = (int)staticPhase.Pedestrian.DelayWalk;
					int pedClr = (int)staticPhase.Pedestrian.PedClr;
					// Walk time is what remains of the maximum pedestrian phase duration after the
					// walk delay and the pedestrian clearance.
					int pedWalk = (int)staticPhase.Pedestrian.ComputeMaxPhaseDuration() - (pedDelay+pedClr);
					nPhase = new SSPhase(pNr, staticPhase.Pedestrian.PhaseNr, cOffset, greenTime, amberTime, clrTime, pedDelay, pedWalk, pedClr);
				} else {
					nPhase = new SSPhase(pNr, cOffset, greenTime, amberTime, clrTime);
				}
				AddPhase(nPhase);
				// Advancing by the phase's full duration makes the next phase start exactly where
				// this one ends.
				cOffset += nPhase.Duration();
			}
		}
		// With tOffset 10, phases ending at 45 and a target of 40, the gap is 5 and is added to
		// the last phase's red. If the phases overrun the target, the gap is negative and nothing
		// is trimmed.
		int gapTime = targetDuration - (cOffset - tOffset);
		if ((gapTime > 0) && (Phases.size() != 0)) {
			Phases.get(Phases.size()-1).RedDuration += gapTime;
		}
	}	
	
	/**
	 * Each phase is copied through the SSPhase copy constructor, so the two rings share no phase
	 * objects. The index maps are copied entry by entry.
	 */
	public void CopyFrom(SSRing src) {
		Clear();
		if (src != null) {
			ID = src.ID;
			StartTime = src.StartTime;
			for (SSPhase p: src.Phases) {
				Phases.add(new SSPhase(p));
			}
			for (int pNr: src.PhaseIndices.keySet()) {
				PhaseIndices.put(pNr, src.PhaseIndices.get(pNr));
			}
			for (int pNr: src.PedPhaseIndices.keySet()) {
				PedPhaseIndices.put(pNr, src.PedPhaseIndices.get(pNr));
			}
		}
	}
	
	public void Clear() {
		Clear(true);
	} public void Clear(boolean complete) {
		StartTime = 0;
		if (complete) {
			ID = 0;
			Phases.clear();
			PhaseIndices.clear();
			PedPhaseIndices.clear();		
		} else {
			for (SSPhase p: Phases) {
				p.Clear(complete);
			}
		}
	}

	public String ToKey() {return ToKey(true);}
	/**
	 * Joins the phase keys with underscores in list order, dummy phases included.
	 */
	public String ToKey(boolean condensed) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<Phases.size(); i++) {
			if (i > 0) sb.append("_");
			sb.append(Phases.get(i).ToKey(condensed));
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {return toString(true);}
	public String toString(boolean condensed) {
		return ToKey(condensed);
	}
	
	public String ToJSONString() {return ToJSONString(false);}
	/**
	 * Writes only the ID and the phase array, not StartTime; Parse reads this same layout back.
	 */
	public String ToJSONString(boolean condensed) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"ID\":"+ID);
		sb.append(",\"Phases\":[");
		for (int i=0; i<Phases.size(); i++) {
			if (i > 0) sb.append(",");
			sb.append(Phases.get(i).ToJSONString(condensed));
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}
	
	public Byte[] ToByteStream(Versioning v) {
		return ToByteStream(v, null);
	}
	/**
	 * The layout is one count byte followed by each phase's bytes in list order.
	 */
	public Byte[] ToByteStream(Versioning v, Logger log) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		try {
			//# of phases
			rv.add((byte)Phases.size());		
			for (SSPhase cPhase: Phases) {
				rv.addAll(Arrays.asList(cPhase.ToByteStream(v, log)));
			}
		} catch (Exception e) {
			String eMsg = ((e != null) && (e.getMessage() != null)) ? (e.getMessage()) : ("null");
			String s = eMsg;
			// A message already starting with "ERROR" is not printed here, so only other failures
			// are logged. In every failure case the output is a single zero count byte, which
			// decodes as an empty ring.
			if (!s.startsWith("ERROR")) {
				s = "ERROR in " + getClass().getSimpleName() + "::ToByteStream() -- " + eMsg;
			}
			if (!eMsg.startsWith("ERROR")) {if (log != null) log.Print(s);}
			//reset the return value
			rv.clear(); 
			//# of phases
			rv.add((byte)0); 
		}
		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * Sums every phase, dummies included, so it measures the ring's length regardless of
	 * StartTime.
	 */
	public int Duration() {
		int _duration = 0;
		for (SSPhase p: Phases) {
			_duration += p.Duration();
		}
		return _duration;
	}

	public int EndTime() {
		return StartTime + Duration();
	}
	
	/**
	 * A negative start is clamped to 0. The phase is appended without touching the index maps, so
	 * any number of dummies can be added and GetPhase never finds them.
	 */
	public void AddDummyPhase(int startTime, int duration) {
		int i = (startTime < 0) ? 0 : startTime;
		Phases.add(new SSPhase(0, i, duration));
	}

	/**
	 * Accepts a phase only if it has a positive vehicle or pedestrian number and neither number is
	 * already mapped. It returns false and leaves the ring unchanged otherwise. The index recorded
	 * is the list size before the append, which is the new phase's position.
	 */
	public boolean AddPhase(SSPhase src) {
		boolean rv = false;
		if ((src != null) && ((src.ID > 0) || (src.PedID > 0))) {
			if ((src.ID <= 0) || (!PhaseIndices.containsKey(src.ID))) {
				if ((src.PedID <= 0) || (!PedPhaseIndices.containsKey(src.PedID))) {
					if (src.ID > 0) {
						PhaseIndices.put(src.ID, Phases.size());
					}
					if (src.PedID > 0) {
						PedPhaseIndices.put(src.PedID, Phases.size());
					}
					Phases.add(src);
					rv = true;
				}
			}
		}
		return rv;
	}

	/**
	 * Lookup goes only through the vehicle phase number. A phase whose number has no entry in
	 * PhaseIndices is left in place.
	 */
	public void RemovePhase(SSPhase src) {
		if (src != null) {
			int pNr = src.ID;
			int pedNr = src.PedID;
			if (PhaseIndices.containsKey(pNr)) {
				if ((PhaseIndices.get(pNr) >= 0) && (PhaseIndices.get(pNr) < Phases.size())) {
					Phases.remove(PhaseIndices.get(pNr).intValue());
				}
				// After the removal, the removed index holds the following phase. Every later
				// mapped entry is shifted down by one to match its new position.
				for (int i=PhaseIndices.get(pNr); i<Phases.size(); i++) {
					if (PhaseIndices.containsKey(Phases.get(i).ID)) {
						PhaseIndices.put(Phases.get(i).ID, PhaseIndices.get(Phases.get(i).ID)-1);
					}
					if (PedPhaseIndices.containsKey(Phases.get(i).PedID)) {
						PedPhaseIndices.put(Phases.get(i).PedID, PedPhaseIndices.get(Phases.get(i).PedID)-1);
					}					
				}
				PhaseIndices.remove(pNr);
				if (PedPhaseIndices.containsKey(pedNr)) {
					PedPhaseIndices.remove(pedNr);
				}
			}
		}
	}
	
	public SSPhase EndPhase() {
		if (Phases.size() == 0) return null;
		return Phases.get(Phases.size()-1);
	}
	
	/**
	 * Returns null rather than a wrong phase when the stored index is out of range or points at a
	 * phase with a different ID.
	 */
	public SSPhase GetPhase(int pNr) {
		if (!PhaseIndices.containsKey(pNr)) return null;
		if ((PhaseIndices.get(pNr) < 0) || (PhaseIndices.get(pNr) >= Phases.size())) return null;
		if (Phases.get(PhaseIndices.get(pNr)).ID != pNr) return null;
		return Phases.get(PhaseIndices.get(pNr));
	}
	
	public SSPhase GetPedPhase(int pNr) {
		if (!PedPhaseIndices.containsKey(pNr)) return null;
		if ((PedPhaseIndices.get(pNr) < 0) || (PedPhaseIndices.get(pNr) >= Phases.size())) return null;
		if (Phases.get(PedPhaseIndices.get(pNr)).PedID != pNr) return null;
		return Phases.get(PedPhaseIndices.get(pNr));
	}
	
	/**
	 * A phase is active when its interval contains tOffset, with the end excluded: a phase running
	 * from 10 to 30 matches 10 through 29 but not 30. Results are copies keyed by ID, so dummies
	 * sharing ID 0 overwrite one another.
	 */
	public SSPhaseGroup GetActiveSeqPhases(int tOffset) {
		SSPhaseGroup rv = new SSPhaseGroup();
		for (SSPhase p: Phases) {
			if ((p.StartTime <= tOffset) && (p.EndTime() > tOffset)) {
				rv.Items.put(p.ID, new SSPhase(p));
			}
		}
		return rv;
	}
	
	public static SSRing Parse(String jsonStr) {return Parse(jsonStr, null);}
	/**
	 * Takes the text between the first "{" and the last "}". The ID comes from the text before the
	 * first comma, with the "ID" label and colons stripped. The result is null if the braces, that
	 * comma, a valid ID or a non-empty phase array is missing.
	 */
	public static SSRing Parse(String jsonStr, Logger log) {
		SSRing rv;
		int bStart = jsonStr.indexOf("{");
		int bEnd = jsonStr.lastIndexOf("}");
		if ((bStart < 0) || (bEnd <= (bStart+1))) {
			rv = null;
		} else {
			rv = new SSRing();
			String tStr = jsonStr.substring(bStart+1, bEnd).trim();
			int pIdIdx = tStr.indexOf(",");
			if (pIdIdx <= 0) {
				rv = null;
			} else {  // parse the ring ID
				Pair<Boolean,Integer> iVal = new Pair<Boolean,Integer>(); //(valid,value)
				iVal = Validation.ValidateIntegerString(tStr.substring(0, pIdIdx).replace("\"ID\"","").trim().replace(":","").trim());
				if (!iVal.Obj1) {
					rv = null;
				} else {  // parse the phases
					rv.ID = iVal.Obj2;
					int pStart = tStr.indexOf("[");
					int pEnd = tStr.lastIndexOf("]");
					if ((pStart < 0) || (pEnd <= (pStart+1))) {
						rv = null;
					} else {
						// Splitting on "}," strips the closing brace from every block but the
						// last, and the next lines restore it. A phase parsed with ID 0 is
						// re-added as a dummy from its start time and red duration.
						String[] pBlocks = tStr.substring(pStart+1, pEnd).trim().split("},");
						for (int i=0; i<pBlocks.length; i++) {
							String _pStr = pBlocks[i].trim();
							if (!_pStr.endsWith("}")) _pStr += "}";
							SSPhase cPhase = SSPhase.Parse(_pStr);
							if (cPhase != null) {
								if (cPhase.ID == 0) { // dummy phase
									rv.AddDummyPhase(cPhase.StartTime, cPhase.RedDuration);
								} else {  // add the green phase
									rv.AddPhase(cPhase);
								}
							}
						}
					}
				}
			}
		}
		return rv;
	}

	public static SSRing ParseSequenceString(String src) {return ParseSequenceString(src, null);}
	/**
	 * Takes the text between the first "<" and the last ">" and splits it into phase blocks on
	 * ")_". Blank blocks are dropped, and each block gets back the ")" the split removed.
	 */
	public static SSRing ParseSequenceString(String src, Logger log) {
		SSRing rv;
		int bStart = src.indexOf("<");
		int bEnd = src.lastIndexOf(">");
		if ((bStart < 0) || (bEnd <= (bStart+1))) {
			rv = null;
		} else {
			rv = new SSRing();
			String tStr = (src.substring(bStart+1, bEnd)).trim();
			ArrayList<String> sList = new ArrayList<>();
			String [] pBlocks = (tStr.split("\\)_"));
			for (String temp : pBlocks) {
				if (!temp.trim().isEmpty()) {
					sList.add(temp);
				} 
			}
			
			for (int i=0; i<sList.size(); i++) {
				// the ')' is removed by split, add it back
				String _pStr = sList.get(i).trim(); 
				if (!_pStr.endsWith(")")) _pStr += ")";
				SSPhase cPhase = SSPhase.ParseSequenceString(_pStr); 
				if (cPhase != null) {
					if (cPhase.ID == 0) { // dummy phase
						rv.AddDummyPhase(cPhase.StartTime, cPhase.RedDuration);
					} else {  // add the green phase
						rv.AddPhase(cPhase);
					}				
				}	
			}
		}
		return rv;
	}
	
	public static Pair<Integer, SSRing> ParseByteStream(Byte[] src, Versioning v, int cOffset) {
		return ParseByteStream(src, v, cOffset, null);
	}
	/**
	 * Returns the offset just past the ring's bytes paired with the ring, or null on any failure,
	 * without a partial result. Each phase's StartTime is set to the ring's duration so far,
	 * laying phases end to end from 0. Phases with neither a positive vehicle nor a positive
	 * pedestrian number are appended directly, because AddPhase would reject them.
	 */
	public static Pair<Integer, SSRing> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log) {
		Pair<Integer, SSRing> rv = new Pair<>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new SSRing();
		try {
			if (src.length < (rv.Obj1+1)) {
				throw new Exception("not long enough to include the number of phases");
			}
			// Masking reads the count byte as unsigned, giving 0 to 255 phases.
			int nPhases = src[rv.Obj1] & 0xFF;
			rv.Obj1++; // phaseCount
			for (int i=0; i<nPhases; i++) {
				Pair<Integer, SSPhase> cPhase = SSPhase.ParseByteStream(src, v, rv.Obj1, log);
				rv.Obj1 = cPhase.Obj1;
				if (cPhase.Obj2 == null) {
					throw new Exception("failed to parse phase[" + i + "] of " + nPhases);
				} else {
					cPhase.Obj2.StartTime = rv.Obj2.Duration();
					if ((cPhase.Obj2.ID <= 0) && (cPhase.Obj2.PedID <= 0)) { // dummy phase
						rv.Obj2.Phases.add(cPhase.Obj2);
					} else {
						rv.Obj2.AddPhase(cPhase.Obj2);
					}
				}
			}			
		} catch (Exception e) {
			String s = ((e != null) && (e.getMessage() != null)) ? (e.getMessage()) : ("null");
			if (log != null) { 
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- unable to decode data -- " + s);
			}
			rv = null;
		}
		return rv;
	}

	/**
	 * Returns null if src or staticPhases is null. Barriers are laid out in order, with the offset
	 * advanced by each phase actually added, and no padding toward a target duration.
	 */
	public static SSRing CreateMinimumRing(TTSRingObject src, TTSStaticPhasePropertyCollection staticPhases) {
		SSRing rv = new SSRing();
		if (src == null) {
			rv = null;
		} else {
			rv.ID = src.RingNr;
			rv.StartTime = 0;
			if (staticPhases == null) {
				rv = null;
			} else {
				int cOffset = 0;
				for (TTSRingBarrier cBar: src.Barriers) {
					SSRing bRing = CreateMinimumRing(src.RingNr, cBar, staticPhases, cOffset);
					if (bRing != null) {
						for (SSPhase cPhase: bRing.Phases) {
							rv.AddPhase(cPhase);
							cOffset += cPhase.Duration();
						}
					}
				}
			}
		}
		return rv;
	}
	
	/**
	 * Each phase gets its minimum green instead of a split-derived green, and no gap is filled at
	 * the end. Phases absent from staticPhases are skipped.
	 */
	public static SSRing CreateMinimumRing(int _id, TTSRingBarrier src, TTSStaticPhasePropertyCollection staticPhases, int tOffset) {
		SSRing rv = new SSRing();
		rv.ID = _id;
		rv.StartTime = tOffset;
		if (src == null) {
			rv = null;
		} else if (staticPhases == null) {
			rv = null;
		} else {
			int cOffset = tOffset;
			for (int pNr: src.Phases) {
				if (staticPhases.Items.containsKey(pNr)) {
					TTSStaticPhaseProperties staticPhase = staticPhases.Items.get(pNr);
					int amberTime = (int)staticPhase.Vehicle.Amber;
					int clrTime = (int)staticPhase.Vehicle.RedClr;
					int greenTime = (int)staticPhase.Vehicle.MinGreen;
					SSPhase nPhase;
					if (staticPhase.Pedestrian.IsValid()) {
						int pedDelay = (int)staticPhase.Pedestrian.DelayWalk;
						int pedClr = (int)staticPhase.Pedestrian.PedClr;
						int pedWalk = (int)staticPhase.Pedestrian.ComputeMaxPhaseDuration() - (pedDelay+pedClr);
						nPhase = new SSPhase(pNr, staticPhase.Pedestrian.PhaseNr, cOffset, greenTime, amberTime, clrTime, pedDelay, pedWalk, pedClr);
					} else {
						nPhase = new SSPhase(pNr, cOffset, greenTime, amberTime, clrTime);
					}
					rv.AddPhase(nPhase);
					cOffset += nPhase.Duration();
				}
			}
		}
		return rv;
	}
	
}
