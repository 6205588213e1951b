package com.melritix.apha.actuatedImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A class to represent a collection of phase summaries with events
 */
public class PhaseSwitchPhaseEventCollection {
	/**
	 * Keyed by PhaseNr. Update relies on the key matching the phase's own number.
	 */
	public HashMap<Integer, PhaseSwitchPhaseEvent> Items = new HashMap<Integer, PhaseSwitchPhaseEvent>();

	public PhaseSwitchPhaseEventCollection() {
	}

	public PhaseSwitchPhaseEventCollection(PhaseSwitchPhaseEventCollection src) {
		this.CopyFrom(src);
	}

	public void CopyFrom(PhaseSwitchPhaseEventCollection src) {
		this.Clear();
		if (src != null) {
			for (int key : src.Items.keySet()) {
				// Each phase is rebuilt through the copy constructor, so the two collections do
				// not share phase objects.
				this.Items.put(key, new PhaseSwitchPhaseEvent(src.Items.get(key)));
			}
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * Both forms empty the map.
	 */
	public void Clear(Boolean complete) {
		this.Items.clear();
	}

	/**
	 * A method to convert an instance of this object's data to JSON
	 * 
	 * @return a JSON representation of the data in this object
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Items\":[");
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);

		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {sb.append(",");}
			sb.append(this.Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	public void Update(PhaseSwitchPhaseEventCollection src) {
		if (src != null) {
			for (PhaseSwitchPhaseEvent cPhase : src.Items.values()) {
				// Unknown phase numbers are added as copies, and known ones have their events
				// merged.
				if (!this.Items.containsKey(cPhase.PhaseNr)) {
					this.Items.put(cPhase.PhaseNr, new PhaseSwitchPhaseEvent(cPhase));
				} else {
					this.Items.get(cPhase.PhaseNr).Events.Update(cPhase.Events);
				}
			}
		}
	}

	public void Update(ImportStatusPhaseCollection src, long eventTime) {
		if (src != null) {
			PhaseSwitchPhaseEvent ePhase;
			for (ImportStatusPhase cPhase : src.Items.values()) {
				if (!this.Items.containsKey(cPhase.PhaseNr)) {
					// A phase seen for the first time starts with only its number. Its VehPhase
					// state is then merged at eventTime.
					this.Items.put(cPhase.PhaseNr, new PhaseSwitchPhaseEvent(cPhase.PhaseNr));
				}
				ePhase = this.Items.get(cPhase.PhaseNr);
				ePhase.Events.Update(cPhase.VehPhase, eventTime);
			}
		}
	}

	/**
	 * A method to remove data records that are older than the given cutoff time
	 */
	public void RemoveOldData(long cutoffTime) {
		for (PhaseSwitchPhaseEvent cPhase : this.Items.values()) {
			cPhase.Events.RemoveOldData(cutoffTime);
		}
	}

}
