/*
 * Holds one region name with a collection of per-intersection phase translations, and supports
 * copying, resetting and JSON output. CopyFrom resets through Clear before copying, so copying
 * null leaves an empty region. Clear(complete) passes its flag on to the collection, and
 * ToJSONString nests the collection's own JSON under "Intersections".
 */
package com.melritix.apha.status;

import org.apache.commons.lang3.StringEscapeUtils;

public class SCPhaseTranslationsRegion {
	public String Region = "";
	public SCPhaseTranslationsCollection Intersections = new SCPhaseTranslationsCollection();
	
	public SCPhaseTranslationsRegion() {
	}

	/**
	 * Field initializers run before this body, so Intersections already exists when CopyFrom fills
	 * it.
	 */
	public SCPhaseTranslationsRegion(SCPhaseTranslationsRegion src) {
		this.CopyFrom(src);
	}

	public SCPhaseTranslationsRegion(String _region) {
		this.Region = _region;
	}

	//***************************************************************************
	//*** Class interface
	//***************************************************************************

	//---------------------------------------------------------------------------
	//--- Copy SCPhaseTranslationsRegion src into this object
	public void CopyFrom(SCPhaseTranslationsRegion src) {
		this.Clear();
		if (src != null) {
			this.Region = src.Region;
			this.Intersections.CopyFrom(src.Intersections);
		}
	}

	//***************************************************************************
	//*** Clear (reset) the contents of this object
	//***************************************************************************
	public void Clear() {
		this.Clear(true);
	}

	//---------------------------------------------------------------------------
	//--- Clear (reset) the contents of this object
	public void Clear(Boolean complete) {
		this.Region = "";
		this.Intersections.Clear(complete);
	}

	//***************************************************************************
	//*** XML and JSON Conversion Methods
	//***************************************************************************

	public String ToJSONString() {
		// Region is JSON-escaped so quotes or backslashes in the name keep the object valid; an
		// empty name gives "Region":"".
		String t1 = "\"Region\":\"" + StringEscapeUtils.escapeJson(this.Region) + "\"";
		String t2 = ",\"Intersections\":" + this.Intersections.ToJSONString();
		return "{" + t1 + t2 + "}";
	}
}
