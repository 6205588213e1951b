package com.melritix.util.data;

import org.apache.commons.lang3.StringEscapeUtils;

/** 
 * The {@link Quad} class is a data structure containing four (generic)
 * data values, which may be specific (e.g. Integer), or more generic (e.g. Object).
 */
@SuppressWarnings("unused")
public class Quad<T, U, V, W> {

	/**
	 * Fields start null, and the copy constructor keeps them null when src is null.
	 */
	public T Obj1;
	public U Obj2;
	public V Obj3;
	public W Obj4;

	public Quad() {
		Obj1 = null;
		Obj2 = null;
		Obj3 = null;
		Obj4 = null;
	}

	public Quad(T _obj1, U _obj2, V _obj3, W _obj4) {
		this();
		Set(_obj1, _obj2, _obj3, _obj4);
	}

	public Quad(Quad<T, U, V, W> src) {
		CopyFrom(src);
	}

	/**
	 * A null src leaves the current values. The references are shared, not copied.
	 */
	public void CopyFrom(Quad<T, U, V, W> src) {
		if (src != null) {
			Obj1 = src.Obj1;
			Obj2 = src.Obj2;
			Obj3 = src.Obj3;
			Obj4 = src.Obj4;
		}
	}

	public void Set(T _obj1, U _obj2, V _obj3, W _obj4) {
		Obj1 = _obj1;
		Obj2 = _obj2;
		Obj3 = _obj3;
		Obj4 = _obj4;
	}

	// <summary>
	// String representation of Quad.
	// </summary>
	// <returns>String representation.</returns>
	public String toString() { 
		// The default labels are [0] to [3].
		return toString("[0]", "[1]", "[2]", "[3]");
	}

	// <summary>
	// String representation of Quad.
	// </summary>
	// <returns>String representation.</returns>
	public String toString(String id1, String id2, String id3, String id4) {
		return id1 + ": <" + Obj1 + ">, " + 
			 id2 + ": <" + Obj2 + ">, " +
			 id3 + ": <" + Obj3 + ">, " +
			 id4 + ": <" + Obj4 + ">";
	}

	// <summary>
	// ToJSONString the Quad in a more storage efficient format (i.e. than toString()).
	// </summary>
	// <returns>String representation of the Quad in the JSON format.</returns>
	public String ToJSONString() {
		return ToJSONString("[0]", "[1]", "[2]", "[3]");
	}

	// <summary>
	// ToJSONString the Quad in a more storage efficient format (i.e. than toString()).
	// </summary>
	// <returns>String representation of the Quad in the JSON format.</returns>
	public String ToJSONString(String id1, String id2, String id3, String id4) {
		String rv = "";
		String field1Json;
		String field2Json;
		String field3Json;
		String field4Json;
		// All four values are quoted whatever their type. Quad(1, 2, null, "x") gives
		// {"[0]":"1","[1]":"2","[2]":"null","[3]":"x"}.
		field1Json = "\"" + id1 + "\":\"" + StringEscapeUtils.escapeJson(String.valueOf(Obj1)) + "\"";
		field2Json = ",\"" + id2 + "\":\"" + StringEscapeUtils.escapeJson(String.valueOf(Obj2)) + "\"";
		field3Json = ",\"" + id3 + "\":\"" + StringEscapeUtils.escapeJson(String.valueOf(Obj3)) + "\"";
		field4Json = ",\"" + id4 + "\":\"" + StringEscapeUtils.escapeJson(String.valueOf(Obj4)) + "\"";
		rv = "{" + field1Json + field2Json + field3Json + field4Json + "}";
		return rv;
	}

}
