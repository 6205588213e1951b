/*
 * Holds a three-part version number (major, minor, build) and compares it with other versions
 * field by field, major first, then minor, then build. String input goes through
 * Validation.ValidateVersionString. When that reports failure, the object stays at 0.0.0, so the
 * string overloads of OlderThan, NewerThan and Matches compare against 0.0.0 for text that does
 * not validate.
 */
package com.melritix.util.gui;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;

public class Versioning {

	/* CORE DATA */
	public int MajorVersion;
	public int MinorVersion;
	public int Build;
	
	/* CTOR/DTOR/CONVERSION */
	public Versioning() {
		this.MajorVersion = 0;
		this.MinorVersion = 0;
		this.Build        = 0;
	}
	public Versioning(Versioning src) {
		this();
		this.CopyFrom(src);
	}
	public Versioning(String src) {
		this();
		this.CopyFrom(src);
	}
	/**
	 * Clears first so that a rejected string leaves 0.0.0 rather than the previous value.
	 */
	public void CopyFrom(String src) {
		this.Clear();
		Pair<Boolean,Versioning> tVersion = Validation.ValidateVersionString(src);
		if (tVersion.Obj1 == true) {
			this.CopyFrom(tVersion.Obj2);
		}
	}
	public void CopyFrom(Versioning src) {
		this.Clear();
		if (src != null) {
			this.MajorVersion = src.MajorVersion;
			this.MinorVersion = src.MinorVersion;
			this.Build        = src.Build;
		}
	}
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(boolean complete) {
		this.MajorVersion = 0;
		this.MinorVersion = 0;
		this.Build        = 0;
	}
	public String toString() {
		return this.MajorVersion+"."+this.MinorVersion+"."+this.Build;
	}
	public String ToJSONString() {
		String tStr = "";
		// Yields a one-key object, e.g. {"Version":"1.2.3"}.
		String s = 
				"\"Version\":\""+
				toString()+
				"\""
		;
		tStr += s;
		tStr = "{"+tStr+"}";
		return tStr;
	}
	
	/* UTILITY */
	public void Set(int v, int idx) {
		// Indices other than 0, 1 and 2 leave all fields unchanged.
		switch (idx) {
			case 0 : this.MajorVersion = v; break;
			case 1 : this.MinorVersion = v; break;
			case 2 : this.Build        = v; break;
		}
	}
	public boolean OlderThan(String vStr) {
		return OlderThan(new Versioning(vStr));
	}
	public boolean OlderThan(Versioning v) {
		boolean rv = false;
		if (v != null) {
			if (this.MajorVersion < v.MajorVersion) {
				rv = true;
			} else if (this.MajorVersion <= v.MajorVersion) {
				if (this.MinorVersion < v.MinorVersion) {
					rv = true;
				} else if (this.MinorVersion <= v.MinorVersion) {
					if (this.Build < v.Build) {
						rv = true;
					}
				}
			}
		}
		return rv;
	}
	public boolean NewerThan(String vStr) {
		return NewerThan(new Versioning(vStr));		
	}
	public boolean NewerThan(Versioning v) {
		boolean rv = false;
		if (v != null) {
			if (this.MajorVersion > v.MajorVersion) {
				rv = true;
			} else if (this.MajorVersion >= v.MajorVersion) {
				if (this.MinorVersion > v.MinorVersion) {
					rv = true;
				} else if (this.MinorVersion >= v.MinorVersion) {
					if (this.Build > v.Build) {
						rv = true;
					}
				}
			}
		}
		return rv;
	}
	public Boolean Matches(String vStr) {
		return Matches(new Versioning(vStr));
	}
	/**
	 * True only when neither side is newer or older, which means all three fields are equal; a
	 * null argument gives false.
	 */
	public Boolean Matches(Versioning v) {
		Boolean rv = null;
		if (v == null) {
			rv = false;
		} else if (this.NewerThan(v)) {
			rv = false;
		} else if (this.OlderThan(v)) {
			rv = false;
		} else {
			rv = true;
		}
		return rv;
	}
}
