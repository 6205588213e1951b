package com.melritix.apha.staticSequencing;

import com.melritix.util.csv.CSVObject;
import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

//----------------------------------------------------------------
//	<summary>
//		This class is for storing SSSequencePlan objects
//		for an entire site
//	</summary>
public class SSSequencePlanGroup {
	//----------------------------------------------------------------
	//	<summary>
	//		The SSSequencePlan objects associated with this instance
	//	</summary>
	public HashMap<Integer, SSSequencePlan> Items = new HashMap<Integer, SSSequencePlan>();

	//----------------------------------------------------------------
	//	<summary>
	//		Standard constructor
	//	</summary>
	public SSSequencePlanGroup() {
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Copy constructor
	//	</summary>
	public SSSequencePlanGroup(com.melritix.apha.staticSequencing.SSSequencePlanGroup src) {
		// Delegates to CopyFrom, so a null source gives an empty group.
		this.CopyFrom(src);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Constructor
	//	</summary>
	public SSSequencePlanGroup(com.melritix.controllerLib.schedule.TTSPlanCollection src,
			com.melritix.controllerLib.TTSControllerInfo pData) {
		// Each plan in the collection is converted using the same controller info.
		this.CopyFrom(src, pData);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Assignment operator
	//	</summary>
	public void CopyFrom(com.melritix.controllerLib.schedule.TTSPlanCollection src,
			com.melritix.controllerLib.TTSControllerInfo pData) {
		// Clears first, so plans from earlier contents never survive, and a null source leaves the
		// group empty.
		this.Clear();
		if (src != null) {
			for (int key : src.Items.keySet()) {
				this.Items.put(key, new SSSequencePlan(src.Items.get(key), pData));
			}
		}
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Assignment operator
	//	</summary>
	public void CopyFrom(com.melritix.apha.staticSequencing.SSSequencePlanGroup src) {
		// Clears first, so the result holds only the source's plan numbers.
		this.Clear();
		if (src != null) {
			for (int key : src.Items.keySet()) {
				// A new SSSequencePlan is built for each entry, so the two groups never share plan
				// objects at this level.
				this.Items.put(key, new SSSequencePlan(src.Items.get(key)));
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
	public void Clear(boolean complete) {
		Items.clear();
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of a json string
	//	</summary>
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"Items\":[");
		// Plans are written in ascending plan number order so the output does not depend on
		// HashMap iteration order. Only the plans are written; the map keys are not.
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(this.Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");

		sb.append("}");
		return sb.toString();
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Convert to a byte stream
	//	</summary>
	public Byte[] ToByteStream(Versioning v) {
		return this.ToByteStream(v, null);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Convert to a byte stream
	//	</summary>
	public Byte[] ToByteStream(Versioning v, Logger log) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		try {
			// The plan count is written as a single byte. ParseByteStream reads it back unsigned
			// (0 to 255). For example, plans 2, 5 and 9 give a first byte of 3, then the plans 2,
			// 5, 9 in that order.
			rv.add((byte) this.Items.size());
			// Sorting gives a stable byte layout; the parser does not depend on the order because
			// it keys each plan by its own PlanNr.
			ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
			Collections.sort(sList);
			for (int pNr : sList) {
				rv.addAll(Arrays.asList(this.Items.get(pNr).ToByteStream(v, log)));
			}
		} catch (Exception e) {
			String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			// A message that already starts with "ERROR" is kept as it is and is not logged again
			// here. Any other message gets this class and method as a prefix.
			String s = (eMsg.startsWith("ERROR") ? eMsg
					: ("ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + eMsg));

			if (!eMsg.startsWith("ERROR") && log != null) {
				log.Print(s);
			}

			// On any failure the whole stream becomes a single zero byte, which ParseByteStream
			// reads back as an empty group.
			rv.clear();
			rv.add((byte) 0);
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Convert to a CSV object
	//	</summary>
	public CSVObject ToCSV() {
		CSVObject rv = new CSVObject();
		// Plans go in ascending plan number order. A blank row goes between consecutive plans,
		// never before the first or after the last. For example, plans 1 and 5 give the rows of 1,
		// one blank row, then the rows of 5.
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0)
				rv.Rows.add(new CSVRow());
			rv.Rows.addAll(this.Items.get(sList.get(i)).ToCSV().Rows);
		}
		return rv;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		return the max cycle length out of all individual plans
	//		within this object
	//	</summary>
	public int GetMaxCycleLength() {
		return GetMaxCycleLength(null);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		return the max cycle length out of all individual plans
	//		within this object
	//	</summary>
	public int GetMaxCycleLength(Logger log) {
		// Starts at 0, so an empty group, or one whose durations are all 0 or less, returns 0.
		int cycleLength = 0;

		for (SSSequencePlan cPlan : this.Items.values()) {
			if (cPlan.Sequence.Duration() > cycleLength) {
				cycleLength = cPlan.Sequence.Duration();
			}
		}

		return cycleLength;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Parse the byte stream to re-initialize values
	//	</summary>
	public static Pair<Integer, SSSequencePlanGroup> ParseByteStream(Byte[] src, Versioning v, int cOffset) {
		return ParseByteStream(src, v, cOffset, null);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Parse the byte stream to re-initialize values
	//	</summary>
	public static Pair<Integer, SSSequencePlanGroup> ParseByteStream(Byte[] src, Versioning v, int cOffset,
			Logger log) {
		// Obj1 is the running read offset into src; Obj2 is the group being built.
		Pair<Integer, SSSequencePlanGroup> rv = new Pair<Integer, SSSequencePlanGroup>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new SSSequencePlanGroup();

		try {
			// At least one byte at cOffset is needed for the plan count. A null src also ends up
			// in the catch below.
			if (src.length < rv.Obj1 + 1) {
				throw new Exception("not long enough to include the number of plans");
			}
			// Masked with 0xff so the count reads as unsigned, 0 to 255. A count of 0 gives an
			// empty group with the offset moved one byte past cOffset.
			int nPlans = src[rv.Obj1] & 0xff;
			rv.Obj1++;

			for (int i = 0; i < nPlans; i++) {
				Pair<Integer, SSSequencePlan> cPlan = SSSequencePlan.ParseByteStream(src, v, rv.Obj1, log);
				// The offset is advanced before the null check. This only matters to the loop,
				// because any failure discards the whole result.
				rv.Obj1 = cPlan.Obj1;
				if (cPlan.Obj2 == null) {
					throw new Exception("unable to parse byte stream for plan[" + i + "] of " + nPlans);
				}
				// If a plan number appears twice, the first plan read is kept and later ones are
				// skipped, but their bytes are still consumed.
				if (!rv.Obj2.Items.containsKey(cPlan.Obj2.PlanNr)) {
					rv.Obj2.Items.put(cPlan.Obj2.PlanNr, cPlan.Obj2);
				}
			}
		} catch (Exception e) {
			String s = (e != null && e.getMessage() != null ? e.getMessage() : "null");
			if (log != null) {
				log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- unable to decode data -- "
						+ s);
			}
			// Any failure returns null rather than a partial group, so callers must check for null
			// before reading the offset.
			rv = null;
		}

		return rv;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Parse out the form from a csv file to re-initialize values
	//	</summary>
	public static SSSequencePlanGroup ParseCSV(String filename) {
		return ParseCSV(filename, null);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Parse out the form from a csv file to re-initialize values
	//	</summary>
	public static SSSequencePlanGroup ParseCSV(String filename, Logger log) {
		SSSequencePlanGroup rv = null;

		return rv;
	}
}
