package com.melritix.apha.status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

//----------------------------------------------------------------
//	<summary>
//		For storing the phase translation information for a single static control intersection
//	</summary>
public class SCPhaseTranslations {
	//----------------------------------------------------------------
	//	<summary>
	//		The number of the static control within the region
	//		that these translations apply to
	//	</summary>
	public int SCNr = 0;

	//----------------------------------------------------------------
	//	<summary>
	//		A HashMap containing the phase translations
	//	</summary>
	public HashMap<Integer, Integer> Translations = new HashMap<Integer, Integer>();

	//----------------------------------------------------------------
	//	<summary>
	//		An inverse HashMap used for quickly translating
	//		controller phases back to the static control number.
	//		Key = Controller Phase
	//		Value = Static Control Phase
	//	</summary>
	public HashMap<Integer, Integer> InverseTranslations = new HashMap<Integer, Integer>();

	//----------------------------------------------------------------
	//	<summary>
	//		Standard constructor
	//	</summary>
	public SCPhaseTranslations() {
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Constructor
	//	</summary>
	public SCPhaseTranslations(int _scNr) {
		this.SCNr = _scNr;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Copy constructor
	//	</summary>
	public SCPhaseTranslations(com.melritix.apha.status.SCPhaseTranslations src) {
		// Delegates to CopyFrom, so a null source gives SCNr 0 and empty maps.
		this.CopyFrom(src);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Assignment operator
	//	</summary>
	public void CopyFrom(com.melritix.apha.status.SCPhaseTranslations src) {
		// Clears first, so a null source gives SCNr 0 and empty maps.
		this.Clear();
		if (src != null) {
			this.SCNr = src.SCNr;
			// Both maps are copied entry by entry, each as given. Neither map is rebuilt from the
			// other.
			for (int pNr : src.Translations.keySet()) {
				this.Translations.put(pNr, src.Translations.get(pNr));
			}

			for (int pNr : src.InverseTranslations.keySet()) {
				this.InverseTranslations.put(pNr, src.InverseTranslations.get(pNr));
			}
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
	public void Clear(Boolean complete) {
		// SCNr goes back to 0 along with both maps.
		this.SCNr = 0;
		this.Translations.clear();
		this.InverseTranslations.clear();
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of a json string
	//	</summary>
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"SCNr\":" + this.SCNr);

		sb.append(",\"Translations\":[");
		// Keys are sorted so the output is stable.
		ArrayList<Integer> pList = new ArrayList<Integer>(this.Translations.keySet());
		Collections.sort(pList);
		for (int i = 0; i < pList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			// Each entry is written as a JSON string, not a pair. For example, 2 mapped to 6 is
			// written as "From 2 To 6".
			sb.append("\"From " + pList.get(i) + " To " + this.Translations.get(pList.get(i)) + "\"");
		}
		sb.append("]");

		sb.append(",\"InverseTranslations\":[");
		ArrayList<Integer> iList = new ArrayList<Integer>(this.InverseTranslations.keySet());
		Collections.sort(iList);
		for (int i = 0; i < iList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			// Here the From side is the controller phase and the To side is the static control
			// phase.
			sb.append("\"From " + iList.get(i) + " To " + this.InverseTranslations.get(iList.get(i)) + "\"");
		}
		sb.append("]");

		sb.append("}");
		return sb.toString();
	}
}
