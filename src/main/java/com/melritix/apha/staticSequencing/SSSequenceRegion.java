package com.melritix.apha.staticSequencing;

import java.util.ArrayList;
import java.util.HashMap;

//----------------------------------------------------------------
//	<summary>
//		For storing a region's current sequence information
//	</summary>
public class SSSequenceRegion {
	//----------------------------------------------------------------
	//	<summary>
	//		The name of the region that this information applies to
	//	</summary>
	public String RegionName = "";

	//----------------------------------------------------------------
	//	<summary>
	//		Intersection information needed for the sequence window
	//		display and sequencer.
	//	</summary>
	public HashMap<Integer, SSSequenceIntersection> Items = new HashMap<Integer, SSSequenceIntersection>();

	//----------------------------------------------------------------
	//	<summary>
	//		Standard constructor
	//	</summary>
	public SSSequenceRegion() {

	}

	//----------------------------------------------------------------
	//	<summary>
	//		Copy constructor
	//	</summary>
	public SSSequenceRegion(com.melritix.apha.staticSequencing.SSSequenceRegion src) {
		// Delegates to CopyFrom, so a null source leaves an empty name and no intersections.
		this.CopyFrom(src);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Constructor
	//	</summary>
	public SSSequenceRegion(String _RegionName) {
		this.RegionName = _RegionName;
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Assignment operator
	//	</summary>
	public void CopyFrom(com.melritix.apha.staticSequencing.SSSequenceRegion src) {
		// Clears first, so a null source leaves the region with an empty name and no
		// intersections.
		this.Clear();
		if (src != null) {
			this.RegionName = src.RegionName;

			// The keys are copied to a list before iterating. Each intersection is rebuilt through
			// its copy constructor, so the two regions never share intersection objects at this
			// level.
			ArrayList<Integer> scnrs = new ArrayList<Integer>(src.Items.keySet());
			for (int scnr : scnrs) {
				this.Items.put(scnr, new SSSequenceIntersection(src.Items.get(scnr)));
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
		// RegionName is reset to an empty string, not null, so callers can read it without a null
		// check.
		this.RegionName = "";
		this.Items.clear();
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Represent the data in the form of a json string
	//	</summary>
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("}");
		return sb.toString();
	}
}
