package com.melritix.util.data;

/** 
 * The {@link Pair} class is a data structure containing two (generic)
 * data values, which may be specific (e.g. Integer), or more generic (e.g. Object).
 */
@SuppressWarnings("unused")
public class Pair<T, U> {

	public T Obj1;
	public U Obj2;

	/**
	 * Fields start null, and the copy constructor keeps them null when src is null.
	 */
	public Pair() {
		Obj1 = null;
		Obj2 = null;
	}

	public Pair(T _obj1, U _obj2) {
		this();
		Set(_obj1, _obj2);
	}

	public Pair(Pair<T, U> src) {
		CopyFrom(src);
	}

	/**
	 * Unlike the other CopyFrom methods there is no Clear, so a null src leaves the current
	 * values. Both references are shared.
	 */
	public void CopyFrom(Pair<T, U> src) {
		if (src != null) {
			Obj1 = src.Obj1;
			Obj2 = src.Obj2;
		}
	}

	public void Set(T _obj1, U _obj2) {
		Obj1 = _obj1;
		Obj2 = _obj2;
	}

	// <summary>
	// String representation of Pair.
	// </summary>
	// <returns>String representation.</returns>
	public String toString() {
		return toString("[0]", "[1]");
	}

	// <summary>
	// String representation of Pair.
	// </summary>
	// <returns>String representation.</returns>
	public String toString(String id1, String id2) {
		// Pair(1, true) gives "[0]: <1>, [1]: <true>".
		return id1 + ": <" + Obj1 + ">, " + id2 + ": <" + Obj2 + ">";
	}

	// <summary>
	// ToJSONString the Pair in a more storage efficient format (i.e. than toString()).
	// </summary>
	// <returns>String representation of the Pair in the JSON format.</returns>
	public String ToJSONString() {
		return ToJSONString("[0]", "[1]");
	}

	// <summary>
	// ToJSONString the Pair in a more storage efficient format (i.e. than toString()).
	// </summary>
	// <returns>String representation of the Pair in the JSON format.</returns>
	public String ToJSONString(String id1, String id2) {
		String rv = "";
		String field1Json;
		String field2Json;
		// Both values are quoted whatever their type, and null becomes the text "null". Pair(1,
		// true) gives {"[0]":"1","[1]":"true"}.
		field1Json = "\"" + id1 + "\":\"" + Obj1 + "\"";
		field2Json = ",\"" + id2 + "\":\"" + Obj2 + "\"";
		rv = "{" + field1Json + field2Json + "}";
		return rv;
	}

}
