package com.melritix.apha.staticSequencing;

import com.melritix.controllerLib.TTSControllerInfo;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.controllerLib.sequence.TTSPhaseSequence;
import com.melritix.controllerLib.sequence.TTSRingGroupObject;
import com.melritix.controllerLib.sequence.TTSRingObject;
import com.melritix.util.data.Distribution;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds one ring per ring number. Key, JSON and byte output all walk the rings in ascending
 * ring-number order, so equal sequences give equal output whatever the HashMap order.
 */
public class SSSequence {
	
	public static Logger				LOG					= new Logger(SSSequence.class);

	public HashMap<Integer, SSRing>		Rings				= new HashMap<Integer, SSRing>();
	
	//constructors
	public SSSequence(){
		
	}
	
	public SSSequence(SSPhaseGroup allPhases, SSPhaseAddressGroup addresses){
		CopyFrom(allPhases, addresses);
	}
	
	public SSSequence(SSSequence src){
		CopyFrom(src);
	}
	
	public SSSequence(TTSControllerInfo src, int planNr){
		CopyFrom(src, planNr);
	}
	
	public SSSequence(TTSControllerInfo src){
		this(src, 0);
	}
	
	//copy functions
	public void CopyFrom(TTSControllerInfo src){
		CopyFrom(src, 0);
	}
	
	public void CopyFrom(TTSControllerInfo src, int planNr){
		Clear();
		
		// A null controller or an unknown plan number leaves the sequence empty rather than
		// failing.
		if (src != null && src.Plans.Items.containsKey(planNr)){
			TTSPlanObject cPlan = src.Plans.Items.get(planNr);
			
			TTSPhaseSequence pSeq = cPlan.Sequence;
			
			ArrayList<Integer> rgList = new ArrayList<Integer>(pSeq.RingGroups.keySet());
			// Only the lowest-numbered ring group of the plan is used; the others are ignored.
			Collections.sort(rgList);
			
			if (rgList.size() == 0){
				//this isn't allowed (fails to throw an error, rather than dithing implicitly)
				
			}else{
				TTSRingGroupObject cGroup = pSeq.RingGroups.get(rgList.get(0));
				
				Distribution<Integer, Integer> BarrierDurations = cGroup.GetBarrierDurations();
				
				for (TTSRingObject cRing : cGroup.Rings.values()){
					SSRing nRing = new SSRing(cRing, src.Phases, cPlan.Phases, BarrierDurations);
					
					// Rings that add up to zero duration are left out, so the map can hold fewer
					// rings than the ring group.
					if (nRing.Duration() != 0){
						Rings.put(cRing.RingNr, nRing);
					}
				}
			}
		}
	}
	
	public void CopyFrom(SSPhaseGroup allPhases, SSPhaseAddressGroup addresses){
		Clear();
		
		if (allPhases != null && addresses != null){
			ArrayList<Integer> rings = new ArrayList<Integer>(Arrays.asList(addresses.GetAllRings()));
			Collections.sort(rings);
	
			for (int rNr : rings){
				Rings.put(rNr, new SSRing(rNr));
				
				ArrayList<Integer> phases = new ArrayList<Integer>(Arrays.asList(addresses.GetAllPhasesInRing(rNr)));
				
				for (int pNr : phases){
					// Phases with an address but no entry in allPhases are skipped. Their ring is
					// still created, even if it ends up empty.
					if (allPhases.Items.containsKey(pNr)){
						SSPhase cPhase = allPhases.Items.get(pNr);
						Rings.get(rNr).AddPhase(new SSPhase(cPhase));
					}
				}
			}
		}
	}
	
	public void CopyFrom(SSSequence src){
		Clear();
		
		if (src != null){
			for (int rKey : src.Rings.keySet()){
				Rings.put(rKey, new SSRing(src.Rings.get(rKey)));
			}
		}
	}
	
	//clearing functions
	public void Clear(){
		Clear(true);
	}
	
	/**
	 * With complete false, the ring entries stay in the map and each ring is cleared in place.
	 */
	public void Clear(boolean complete){
		if (complete){
			Rings.clear();
		}else{
			for (SSRing cRing : Rings.values()){
				cRing.Clear(complete);
			}
		}
	}
	
	//string representation functions
	public String ToKey(){
		return ToKey(true);
	}
	
	/**
	 * The format is "<ring>_<ring>..." in ring-number order; ParseSequenceString reads this back
	 * by splitting at each '>'.
	 */
	public String ToKey(boolean condensed){
		StringBuilder sb = new StringBuilder();
		
		ArrayList<Integer> rList = new ArrayList<Integer>(Rings.keySet());
		Collections.sort(rList);
		for (int i = 0; i < rList.size(); i++){
			if (i > 0) {sb.append("_");}
			sb.append("<" + Rings.get(rList.get(i)).ToKey(condensed) + ">");
		}
		
		return sb.toString();
	}
	
	@Override
	public String toString(){
		return toString("", true);
	}
	
	public String toString(String name){
		return toString(name, true);
	}
	
	public String toString(boolean condensed){
		return toString("", condensed);
	}
	
	public String toString(String name, boolean condensed){
		StringBuilder sb = new StringBuilder();
		
		if (name.trim().length() > 0) {sb.append(name + ": ");}
		
		sb.append(ToKey(condensed));
		
		return sb.toString();
	}
	
	//JSON functions
	public String ToJSONString(){
		return ToJSONString(false);
	}
	
	public String ToJSONString(boolean condensed){
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Rings\":[");
			ArrayList<Integer> sList = new ArrayList<Integer>(Rings.keySet());
			Collections.sort(sList);
			for (int i = 0; i < sList.size(); i++){
				if (i > 0) {sb.append(",");}
				sb.append(Rings.get(sList.get(i)).ToJSONString(condensed));
			}
		sb.append("]");
		sb.append("}");
		
		return sb.toString();
	}
	
	//byte stream export functions
	public Byte[] ToByteStream(Versioning v){
		return ToByteStream(v, null);
	}
	
	public Byte[] ToByteStream(Versioning v, Logger log){
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		try{
			// The ring count is one byte, so it must be 0-255. ParseByteStream reads it back
			// unsigned.
			rv.add((byte)Rings.size());
			
			ArrayList<Integer> rList = new ArrayList<Integer>(Rings.keySet());
			Collections.sort(rList);
			for (int rNr : rList){
				rv.addAll(Arrays.asList(Rings.get(rNr).ToByteStream(v, log)));
			}
		}catch (Exception e){
			String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			// Messages that already start with "ERROR" are passed up unchanged and not logged
			// again, so each error is printed once.
			String s = (eMsg.startsWith("ERROR") ? eMsg : "ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + eMsg);
			if (!eMsg.startsWith("ERROR") && log != null){log.Print(s);}
			
			// On any failure the whole stream becomes a single 0 byte, which reads back as a
			// sequence with no rings.
			rv.clear();
			rv.add((byte)0);
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	//duration functions
	public int Duration(){
		// Only the first ring in map order is measured. This relies on all rings having the same
		// length, which Append keeps by padding. An empty sequence gives 0.
		int i = 0;
		
		if (Rings.size() != 0){
			ArrayList<Integer> rList = new ArrayList<Integer>(Rings.keySet());
			for (int r = 0; r < 1; r++){
				i = Rings.get(rList.get(r)).Duration();
			}
		}
		
		return i;
	}
	
	public Distribution<Integer, Double> GetPhaseDurations(){
		Distribution<Integer, Double> rv = new Distribution<Integer, Double>();
		
		SSPhaseGroup pGroup = GetAllPhases();
		for (SSPhase p : pGroup.Items.values()){
			rv.Items.put(p.ID, (double)p.Duration());
		}
		
		return rv;
	}
	
	//phase retrieval functions
	public SSPhaseGroup GetAllPhases(){
		return GetAllPhasesWithAddresses().Obj1;
	}
	
	public Pair<SSPhaseGroup, SSPhaseAddressGroup> GetAllPhasesWithAddresses(){
		Pair<SSPhaseGroup, SSPhaseAddressGroup> rv = new Pair<SSPhaseGroup, SSPhaseAddressGroup>(new SSPhaseGroup(), new SSPhaseAddressGroup());
		
		for (SSRing cRing : Rings.values()){
			for (int i = 0; i < cRing.Phases.size(); i++){
				SSPhase cPhase = cRing.Phases.get(i);
				// Phases are keyed by ID and the first ring reached wins. The address position is
				// 1-based within its ring.
				if (!rv.Obj1.Items.containsKey(cPhase.ID)) {rv.Obj1.Items.put(cPhase.ID, new SSPhase(cPhase));}
				if (!rv.Obj2.Items.containsKey(cPhase.ID)) {rv.Obj2.Items.put(cPhase.ID, new SSPhaseAddress(cPhase.ID, cRing.ID, i + 1));}
			}
		}
		
		return rv;
	}
	
	public SSPhaseGroup GetActiveSeqPhases(int tOffset){
		SSPhaseGroup rv = new SSPhaseGroup();
		
		for (SSRing cRing : Rings.values()){
			SSPhaseGroup pg = cRing.GetActiveSeqPhases(tOffset);
			rv.AddRange(pg);
		}
		
		return rv;
	}
	
	public SSPhase GetPhase(int pNr){
		for (SSRing cRing : Rings.values()){
			// The first ring in map order that holds the phase wins.
			SSPhase cPhase = cRing.GetPhase(pNr);
			if (cPhase != null) {return cPhase;}
		}
		
		return null;
	}
	
	public SSPhase GetPedPhase(int pNr){
		for (SSRing cRing : Rings.values()){
			SSPhase cPhase = cRing.GetPedPhase(pNr);
			if (cPhase != null) {return cPhase;}
		}
		
		return null;
	}
	
	public int GetStartOfFirstPhase(ArrayList<Integer> pNrs){
		SSPhase p = GetFirstPhaseToStart(pNrs);
		// A result of 0 is returned both when no phase is found and when the first phase starts at
		// time 0.
		return (p == null ? 0 : p.StartTime);
	}
	
	public SSPhase GetFirstPhaseToStart(ArrayList<Integer> pNrs){
		int minStart = 0;
		SSPhase rv = null;
		
		for (int pNr : pNrs){
			SSPhase p = GetPhase(pNr);
			if (p != null){
				// minStart only counts once rv is set. On a tie, the phase listed earlier in pNrs
				// is kept.
				if (rv == null || p.StartTime < minStart){
					rv = p;
					minStart = rv.StartTime;
				}
			}
		}
		
		return rv;
	}
	
	public SSSequence SubSequence(int startTime){
		return SubSequence(startTime, Duration());
	}
	
	public SSSequence SubSequence(int startTime, int endTime){
		int _startTime;
		
		//build a defensive-copy of this
		if (startTime < 0){_startTime = 0;}else{_startTime = startTime;}
		SSSequence rv = new SSSequence(this);
		
		//go through and process each ring (in order going from lowest ring-number to highest, although this shouldn't make a difference here)
		ArrayList<Integer> rList = new ArrayList<Integer>(rv.Rings.keySet());
		Collections.sort(rList);
		for (int rNr : rList){
			SSRing cRing = rv.Rings.get(rNr);
			
			//remove any phases that start after the end-time and trim the last-intervals at the end
			//if the final interval includes an amber time and the end-time comes anywhere before the end of the initial green, the final interval is all green-time
			//... unless ped-phases are active, in which the pedestrian-times are trimmed as well
			
			//remove or trim any phases that end before the start-time or which start after the end-time
			for (int i = cRing.Phases.size() - 1; i >= 0; i--){
				SSPhase cPhase = cRing.Phases.get(i);
				
				// The bounds are half-open: a phase ending exactly at startTime, or starting
				// exactly at endTime, is dropped.
				if (cPhase.EndTime() <= startTime || cPhase.StartTime >= endTime){
					//this phase should be removed entirely, as the sub-sequence will not encounter it at all
					cRing.RemovePhase(cPhase);
					
				}else{
					//this phase overlaps the interval between the start-time and the end-time
					
					//if this phase is longer than it needs to be, trim it down to end at the end-time
					if (cPhase.EndTime() > endTime){
						// The cases test from the latest interval back to the earliest: red,
						// amber, green, ped clearance, walk, walk delay. Example: start 10, green
						// 20, amber 3, endTime 32 gives red 0 and amber 2, so the phase now ends
						// at 32.
						if (endTime >= cPhase.StartTime + cPhase.GreenDuration + cPhase.AmberDuration){
							//only trim this phase's red-time at the end
							
							cPhase.RedDuration = endTime - (cPhase.StartTime + cPhase.GreenDuration + cPhase.AmberDuration);
							
						}else if (endTime >= cPhase.StartTime + cPhase.GreenDuration){
							//push the end-time into the amber period
							cPhase.RedDuration = 0;
							cPhase.AmberDuration = (endTime - (cPhase.StartTime + cPhase.GreenDuration));
							
						}else if (endTime >= cPhase.StartTime + cPhase.DelayWalk + cPhase.WalkDuration + cPhase.PedClearance){
							//push the end-time into the green period
							cPhase.AmberDuration = 0;
							cPhase.RedDuration = 0;
							cPhase.GreenDuration = endTime - cPhase.StartTime;
							
						}else if (endTime >= cPhase.StartTime + cPhase.DelayWalk + cPhase.WalkDuration){
							//push the end-time into the ped-clearance period
							cPhase.AmberDuration = 0;
							cPhase.RedDuration = 0;
							cPhase.PedClearance = endTime - (cPhase.StartTime + cPhase.DelayWalk + cPhase.WalkDuration);
							cPhase.GreenDuration = endTime - cPhase.StartTime;
							
						}else if (endTime >= cPhase.StartTime + cPhase.DelayWalk){
							//push the end-time into the walk-duration
							cPhase.PedClearance = 0;
							cPhase.AmberDuration = 0;
							cPhase.RedDuration = 0;
							cPhase.WalkDuration = (endTime - (cPhase.StartTime + cPhase.DelayWalk));
							cPhase.GreenDuration = endTime - cPhase.StartTime;
							
						}else{
							//cut-off the phase entirely by ending it with walk-Delay
							cPhase.WalkDuration = 0;
							cPhase.PedClearance = 0;
							cPhase.AmberDuration = 0;
							cPhase.RedDuration = 0;
							cPhase.DelayWalk = endTime - cPhase.StartTime;
							cPhase.GreenDuration = endTime - cPhase.StartTime;
						}
					}
					
					//if this phase starts before the start-time, trim its intervals by the difference
					if (cPhase.StartTime < _startTime){
						// dt is how far the phase reaches before the new start; for example, start
						// 10 and _startTime 25 give 15. The branch is chosen by which interval
						// contains that point.
						int dt = _startTime - cPhase.StartTime;
						
						if (dt >= cPhase.GreenDuration + cPhase.AmberDuration){
							//only trim the red-time down
							cPhase.RedDuration -= dt - (cPhase.GreenDuration + cPhase.AmberDuration);
							cPhase.PedClearance = 0;
							cPhase.WalkDuration = 0;
							cPhase.DelayWalk = 0;
							cPhase.AmberDuration = 0;
							cPhase.GreenDuration = 0;
							
						}else if (dt >= cPhase.GreenDuration){
							//only trim the amber-time down
							cPhase.AmberDuration -= dt - cPhase.GreenDuration;
							cPhase.PedClearance = 0;
							cPhase.WalkDuration = 0;
							cPhase.DelayWalk = 0;
							cPhase.GreenDuration = 0;
							
						}else if (dt >= cPhase.DelayWalk + cPhase.WalkDuration + cPhase.PedClearance){
							//only trim the green-time down
							cPhase.GreenDuration -= dt;
							cPhase.PedClearance = 0;
							cPhase.WalkDuration = 0;
							cPhase.DelayWalk = 0;
							
						}else if (dt >= cPhase.DelayWalk + cPhase.WalkDuration){
							//trim the ped-clearance time as well
							cPhase.GreenDuration -= dt;
							cPhase.PedClearance -= dt - (cPhase.DelayWalk + cPhase.WalkDuration);
							cPhase.WalkDuration = 0;
							cPhase.DelayWalk = 0;
							
						}else if (dt >= cPhase.DelayWalk){
							//trim the walk-duration as well
							cPhase.GreenDuration -= dt;
							cPhase.WalkDuration -= dt - cPhase.DelayWalk;
							cPhase.DelayWalk = 0;
							
						}else{
							//trim the ped-delay as well
							cPhase.GreenDuration -= dt;
							cPhase.DelayWalk -= dt;
						}
						cPhase.StartTime = _startTime;
					}
				}
			}
			
			//shift all start-times so that they are relative to the start-time
			for (SSPhase p : cRing.Phases){
				p.StartTime -= _startTime;
			}
		}
		
		return rv;
	}
	
	/**
	 * Drops unlisted phases in every ring, then packs the rest back to back from 0. Rings can end
	 * up with different lengths or empty.
	 */
	public SSSequence SubSequence(ArrayList<Integer> supportedPhases){
		//build a defensive-copy of this
		SSSequence rv = new SSSequence(this);
		
		//go through and process each ring (in order going from lowest ring-number to highest, although this shouldn't make a difference here)
		ArrayList<Integer> rList = new ArrayList<Integer>(rv.Rings.keySet());
		Collections.sort(rList);
		for (int rNr : rList){
			SSRing cRing = rv.Rings.get(rNr);
			
			//remove any phases that are not supported
			for (int i = cRing.Phases.size() - 1; i >= 0; i--){
				SSPhase cPhase = cRing.Phases.get(i);
				if (!supportedPhases.contains(cPhase.ID)){
					cRing.RemovePhase(cPhase);
				}
			}
			
			//go through and adjust all start-times to come right after one-another (starting at zero)
			int tOffset = 0;
			for (SSPhase p : cRing.Phases){
				p.StartTime = tOffset;
				tOffset += p.Duration();
			}
		}
		
		return rv;
	}
	
	public void Append(SSSequence rhs){
		if (rhs != null){
			// Both lengths are taken before any change, since the padding below alters
			// this.Duration().
			int lhsDuration = this.Duration();
			int rhsDuration = rhs.Duration();
			
			for (int rNr : rhs.Rings.keySet()){
				if (!this.Rings.containsKey(rNr)){
					this.Rings.put(rNr, new SSRing(rNr));
					
					// A ring new to this sequence is first filled with a placeholder as long as
					// the left side, so the right-hand phases land after it.
					if (lhsDuration > 0){this.Rings.get(rNr).AddDummyPhase(0, lhsDuration);}
				}
			}
			
			int maxDuration = 0;
			for (int rNr : this.Rings.keySet()){
				if (!rhs.Rings.containsKey(rNr)){
					// Rings missing from rhs are padded by the rhs duration instead.
					if (rhsDuration > 0){this.Rings.get(rNr).AddDummyPhase(lhsDuration, rhsDuration);}
					
				}else{
					for (SSPhase p : rhs.Rings.get(rNr).Phases){
						SSPhase _p = new SSPhase(p);
						
						// When AddPhase refuses a phase, it is merged into the ring's last phase
						// instead, which changes that phase's length.
						if (!this.Rings.get(rNr).AddPhase(_p)){
							SSPhase endPhase = this.Rings.get(rNr).EndPhase();
							if (endPhase != null){
								endPhase.Append(_p);
							}
						}
					}
					
					// Start times are rebuilt from 0 because merges change the phase lengths.
					int cOffset = 0;
					for (SSPhase p : this.Rings.get(rNr).Phases){
						p.StartTime = cOffset;
						cOffset += p.Duration();
					}
					
					if (cOffset > maxDuration){maxDuration = cOffset;}
				}
			}
			
			// Every ring is padded to the longest so that Duration(), which reads a single ring,
			// stays valid.
			for (int rNr : this.Rings.keySet()){
				int cDuration = this.Rings.get(rNr).Duration();
				if (cDuration < maxDuration){
					this.Rings.get(rNr).AddDummyPhase(cDuration, maxDuration - cDuration);
				}
			}
		}
	}
	
	public static SSSequence Parse(String jsonStr){
		return Parse(jsonStr, null);
	}
	
	public static SSSequence Parse(String jsonStr, Logger log){
		int bStart = jsonStr.indexOf("[");
		int bEnd = jsonStr.lastIndexOf("]");
		
		// The first '[' and the last ']' bound the ring list. An empty "[]" or a missing bracket
		// returns null.
		if (bStart >= 0 && bEnd > bStart + 1){
			SSSequence rv = new SSSequence();
			
			String tStr = jsonStr.substring(bStart + 1, bEnd).trim();
			
			int cOffset = 0;
			while (true){
				int rIdx = tStr.indexOf("]", cOffset);
				if (rIdx < 0) {	break; }//stop once there aren't any more rings to process
				
				// Each chunk ends before the next ']' and gets "]}" put back, so a ring may hold
				// only one ']'. The characters after it stay at the front of the next chunk.
				String rStr = tStr.substring(cOffset, rIdx).trim() + "]}";
				cOffset = rIdx + 1;//start the next sequence after this closing-brace
				
				SSRing cRing = SSRing.Parse(rStr);
				// Null rings and repeated ring IDs are skipped; the first one wins.
				if (cRing != null && !rv.Rings.containsKey(cRing.ID)){
					rv.Rings.put(cRing.ID, cRing);
				}
			}
			
			//compare the original string with the new JSON string
			String testStr = rv.ToJSONString();
			// The round-trip check compares against the non-condensed form, ignoring case, and
			// only logs.
			if (!testStr.equalsIgnoreCase(jsonStr) && log != null){
				log.Print("SSSequence::Parse() -- source does not match result:\n" + jsonStr + "\n" + testStr);
			}
			
			return rv;
		}
		
		return null;
	}
	
	public static SSSequence ParseSequenceString(String src){
		return ParseSequenceString(src, null);
	}
	
	public static SSSequence ParseSequenceString(String src, Logger log){
		int bStart = src.indexOf("[");
		int bEnd = src.lastIndexOf("]");
		
		if (bStart >= 0 && bEnd > bStart + 1){
			SSSequence rv = new SSSequence();
			
			String tStr = src.substring(bStart + 1, bEnd).trim();
			
			int cOffset = 0;
			int ringID = 1; //used to increment as we parse each ring, since the ring_id isn't anywhere in this string
			while (true){
				int rIdx = tStr.indexOf(">", cOffset);
				if (rIdx < 0) {	break; }//stop once there aren't any more rings to process
				
				String rStr = tStr.substring(cOffset, rIdx).trim() + ">";
				cOffset = rIdx + 1;//start the next sequence after this closing-brace
				
				// The characters after each '>' (such as the "_" separator from ToKey) stay at the
				// front of the next chunk.
				SSRing cRing = SSRing.ParseSequenceString(rStr);
				// Ring numbers are not in this format, so rings are numbered 1, 2, 3... in text
				// order.
				cRing.ID = ringID;
				if (!rv.Rings.containsKey(cRing.ID)){ //shouldn't EVER happen with the logic above
					rv.Rings.put(cRing.ID, cRing);
					ringID += 1;
				}
			}
			
			return rv;
		}
		
		return null;
	}
	
	public static Pair<Integer, SSSequence> ParseByteStream(Byte[] src, Versioning v, int cOffset){
		return ParseByteStream(src, v, cOffset, null);
	}
	
	/**
	 * Obj1 is the offset just past the bytes read. The result is null on any failure.
	 */
	public static Pair<Integer, SSSequence> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log){
		Pair<Integer, SSSequence> rv = new Pair<Integer, SSSequence>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new SSSequence();
		
		try{
			if (src.length < rv.Obj1 + 1){
				throw new Exception("not long enough to include the number of rings");
			}
			
			// The byte is masked so the ring count reads as 0-255.
			int nRings = src[rv.Obj1] & 0xFF; rv.Obj1 += 1;
			
			for (int i = 0; i < nRings; i++){
				Pair<Integer, SSRing> cRing = SSRing.ParseByteStream(src, v, rv.Obj1, log);
				if (cRing.Obj2 == null){
					throw new Exception("failed to parse ring[" + i + "] of " + nRings);
				}
				
				ArrayList<Integer> sList = new ArrayList<Integer>(rv.Obj2.Rings.keySet());
				Collections.sort(sList);
				// Ring numbers are not stored in the stream, so rings get the highest existing ID
				// + 1: 1, 2, 3... in stream order.
				cRing.Obj2.ID = (rv.Obj2.Rings.size() == 0 ? 1 : rv.Obj2.Rings.get(sList.get(sList.size() - 1)).ID + 1);
				
				if (!rv.Obj2.Rings.containsKey(cRing.Obj2.ID)){
					rv.Obj2.Rings.put(cRing.Obj2.ID, cRing.Obj2);
				}
				
				rv.Obj1 = cRing.Obj1;
			}
		}catch (Exception e){
			String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			
			if (log != null){log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- unable to decode data -- " + s);}
			
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Returns null for a null controller, an unknown plan or a plan with no ring groups. Otherwise
	 * it uses only the lowest ring group and can return a sequence with no rings.
	 */
	public static SSSequence CreateMinumumSequence(TTSControllerInfo src, int planNr){
		SSSequence rv = new SSSequence();
		
		if (src == null){
			rv = null;
		}else if (!src.Plans.Items.containsKey(planNr)){
			rv = null;
		}else{
			TTSPlanObject cPlan = src.Plans.Items.get(planNr);
			
			TTSPhaseSequence pSeq = cPlan.Sequence;
			
			ArrayList<Integer> rgList = new ArrayList<Integer>(pSeq.RingGroups.keySet());
			Collections.sort(rgList);
			
			if (rgList.size() == 0){
				//this isn't allowed (fails to throw an error, rather than dithing implicitly)
				rv = null;
				
			}else{
				TTSRingGroupObject cGroup = pSeq.RingGroups.get(rgList.get(0));
				
				for (TTSRingObject cRing : cGroup.Rings.values()){
					SSRing nRing = SSRing.CreateMinimumRing(cRing, src.Phases);
					
					if (nRing.Duration() != 0){
						rv.Rings.put(cRing.RingNr, nRing);
					}
				}
			}
		}
		
		return rv;
	}
}
