package com.melritix.apha.staticSequencing;

import java.util.ArrayList;
import java.util.HashMap;

//----------------------------------------------------------------
//	<summary>
//		For storing collections of SSSequenceRegion structures
//	</summary>
public class SSSequenceRegionCollection {
	//----------------------------------------------------------------
	//	<summary>
	//		The SSSequenceRegion objects for all regions in use
	//	</summary>
	public HashMap<String, com.melritix.apha.staticSequencing.SSSequenceRegion> Items = new HashMap<String, com.melritix.apha.staticSequencing.SSSequenceRegion>();

	//----------------------------------------------------------------
	//	<summary>
	//		Standard constructor
	//	</summary>
	public SSSequenceRegionCollection() {

	}

	//----------------------------------------------------------------
	//	<summary>
	//		Copy constructor
	//	</summary>
	public SSSequenceRegionCollection(com.melritix.apha.staticSequencing.SSSequenceRegionCollection src) {
		this.CopyFrom(src);
	}

	//----------------------------------------------------------------
	//	<summary>
	//		Assignment operator
	//	</summary>
	public void CopyFrom(com.melritix.apha.staticSequencing.SSSequenceRegionCollection src) {
		// Clears first, so a null source leaves the collection empty.
		this.Clear();
		if (src != null) {
			// Items is keyed by region name. Each region is rebuilt with its copy constructor,
			// which also copies RegionName and its intersections.
			ArrayList<String> names = new ArrayList<String>(src.Items.keySet());
			for (String name : names) {
				this.Items.put(name, new com.melritix.apha.staticSequencing.SSSequenceRegion(src.Items.get(name)));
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
