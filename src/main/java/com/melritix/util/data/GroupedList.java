package com.melritix.util.data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

/** 
 * The {@link GroupedList} class is a data structure that associates one or more items of the specified
 * (generic) type (i.e. U) to the specified (generic) key (i.e. T), and provides methods for easily 
 * manipulating the resulting multi-dimensional data.
 */
@SuppressWarnings("unused")
public class GroupedList<T extends Comparable<T>, U extends Comparable<U>> {

	// All items (by parent key) in the grouped list.
	public HashMap<T, ArrayList<U>> Items = new HashMap<T, ArrayList<U>>();
	
	// **** CONSTRUCTORS ****
	
	// <summary>
	// GroupedList default constructor. 
	// </summary>
	public GroupedList() {
	}
	
	// <summary>
	// GroupedList copy constructor. 
	// </summary>
	public GroupedList(GroupedList<T, U> src) {
		// Goes through CopyFrom, so a null src gives an empty instance.
		CopyFrom(src);
	}
	
	// **** INITIALIZATION / RESET FUNCTIONS ****
	
	// <summary>
	// CopyFrom clears the GroupedList and then copies all key:item(s) from <code>src</code> to 
	// this instance.
	// </summary>
	// <param name="src">GroupedList instance to copy key:item(s) from to this instance.</param>
	public void CopyFrom(GroupedList<T, U> src) {
		// Clears first so that keys missing from src do not remain. A null src therefore leaves
		// this instance empty.
		Clear();
		if (src != null) {
			for (T key : src.Items.keySet()) {
				// Each key gets a new list, so later adds on either side do not show in the other.
				// The items themselves are the same references.
				Items.put(key, new ArrayList<U>(src.Items.get(key)));
			}
		}
	}
	
	// <summary>
	// Clear removes all key:item(s) from the GroupedList instance.
	// </summary>
	public void Clear() {
		Clear(true);
	}
	
	// <summary>
	// Clear removes all key:item(s) from the GroupedList instance.
	// </summary>
	// <param name="complete">Unused; all keys and items are always removed.</param>
	public void Clear(boolean complete) {
		Items.clear();
	}
	
	// **** ACCESS FUNCTIONS ****
	
	// <summary>
	// String representation of the GroupedList (using the string label "GroupedList").
	// </summary>
	// <returns>String representation of the GroupedList.</returns>
	public String toString() {
		return toString("GroupedList");
	}

	// <summary>
	// String representation of the GroupedList.
	// </summary>
	// <param name="name">Name (or tag) to include in the string.</param>
	// <returns>String representation of the GroupedList.</returns>
	public String toString(String name) {
		StringBuilder sb = new StringBuilder();
		// Keys are sorted so the output does not depend on HashMap iteration order.
		ArrayList<T> sList = new ArrayList<T>(Items.keySet());
		Collections.sort(sList);
		// Used only for its size, the total item count over all keys. Keys a:(1,2) and b:(3) give
		// "GroupedList(size:(2, 3): [<a: (1, 2)>, <b: (3)>]".
		ArrayList<U> allItems = new ArrayList<U>(Arrays.asList(GetAllItems()));
		sb.append(name);
		sb.append("(size:("+sList.size()+", "+allItems.size()+"): [");
		for (int i=0; i<sList.size(); i++) {
			if (i > 0) sb.append(", ");
			sb.append("<" + String.valueOf(sList.get(i)) + ": (");
			for (int j=0; j<Items.get(sList.get(i)).size(); j++) {
				if (j > 0) sb.append(", ");
				sb.append("" + String.valueOf(Items.get(sList.get(i)).get(j)));
			}
			sb.append(")>");
		}
		sb.append("]");
		return sb.toString();
	}

	// <summary>
	// String representation of the GroupedList (in JSON format).
	// </summary>
	// <returns>String representation of the GroupedList.</returns>
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"Items\":[");
		ArrayList<T> sList = new ArrayList<T>(Items.keySet());
		Collections.sort(sList);
		for (int i=0; i<sList.size(); i++) {
			if (i > 0) sb.append(",");
			sb.append("{");
			// A numeric key is written unquoted and any other key as a quoted string, and all of its
			// items are joined into one quoted string. Key 5 with items 1 and 2 gives
			// {"Key":5,"List":"1,2"}.
			sb.append("\"Key\":" + (sList.get(i) instanceof Number ? String.valueOf(sList.get(i)) : "\"" + StringEscapeUtils.escapeJson(String.valueOf(sList.get(i))) + "\""));
			sb.append(",\"List\":\"");
			for (int j=0; j<Items.get(sList.get(i)).size(); j++) {
				if (j > 0) sb.append(",");
				sb.append("" + StringEscapeUtils.escapeJson(String.valueOf(Items.get(sList.get(i)).get(j))));
			}
			sb.append("\"");
			sb.append("}");
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	// <summary>
	// Returns the number of keys in the GroupedList.
	// </summary>
	// <returns>Number of keys in the GroupedList.</returns>
	public int NumKeys() {
		return Items.size();
	}

	// <summary>
	// Returns array of all grouped list items in all group pairs.
	// </summary>
	// <returns>Array of all items (in all groups) in the grouped list.</returns>
	@SuppressWarnings("unchecked")
	public U[] GetAllItems() {
		ArrayList<U> rv = new ArrayList<U>();
		ArrayList<T> sList = new ArrayList<T>(Items.keySet());
		// Items come out grouped by sorted key, keeping each key's own list order.
		Collections.sort(sList);
		for (T key : sList) {
			rv.addAll(Items.get(key));
		}
		// U is erased to Comparable, so the array takes the class of the first item, and an empty
		// result is a Comparable array.
		return (U[])rv.toArray((Object[])Array.newInstance(rv.isEmpty() ? Comparable.class : rv.get(0).getClass(), rv.size()));
	}

	// <summary>
	// Hash lookup for key where a specific value is included.
	// </summary>
	// <param name="src">Source value to locate key for.</param>
	// <param name="eVal">Value returned if a match isn't found.</param>
	// <returns>Key containing the given value.</returns>
	public T FindParentKey(U src, T eVal) {
		// This is a linear scan in HashMap order. Add lets one value sit under several keys, so
		// which of those keys is returned is not fixed.
		for (T key : Items.keySet()) {
			if (Items.get(key).contains(src)) {
				return key;
			}
		}
		return eVal;
	}

	// <summary>
	// Hash lookup for key where a set of specific values are included.
	// </summary>
	// <param name="src">Source values to locate key for.</param>
	// <param name="eVal">Value returned if the an entry key cannot be found.</param>
	// <returns>Key containing the first item in <code>src</code> that has one, else <code>eVal</code>.</returns>
	public T FindParentKey(U[] src, T eVal) {
		for (U cSrc : src) {
			T rv = FindParentKey(cSrc, eVal);
			// A hit is detected by comparing strings with eVal, ignoring case. A found key whose
			// text matches eVal counts as not found. eVal must not be null.
			if (!rv.toString().equalsIgnoreCase(eVal.toString())) {
				return rv;
			}
		}
		return eVal;
	}
	
	// **** MANIPULATION FUNCTIONS ****

	// <summary>
	// Adds the specified <code>val</code> to the specified group <code>key</code>.
	// </summary>
	// <param name="key">Key that conatains <code>val</code>.</param>
	// <param name="val">Element to add to the grouped list.</param>
	public void Add(T key, U val) {
		Add(key, val, true);
	}
	
	// <summary>
	// Adds the specified <code>val</code> to the specified group <code>key</code>.
	// </summary>
	// <param name="key">Key that conatains <code>val</code>.</param>
	// <param name="val">Element to add to the grouped list.</param>
	// <param name="sorted">If true, sorts elements after operation.</param>
	public void Add(T key, U val, Boolean sorted) {
		// A key's list is created on first use.
		if (!Items.containsKey(key)) {
			Items.put(key, new ArrayList<U>());
		}
		// A value already under this key is ignored, but the same value may still be added under
		// other keys.
		if (!Items.get(key).contains(val)) {
			Items.get(key).add(val);
			// The list is re-sorted after every insert. sorted must not be null, because it is
			// unboxed.
			if (sorted) Collections.sort(Items.get(key));
		}
	}

	// <summary>
	// Adds the specified <code>allVals</code> to the specified group <code>key</code>.
	// </summary>
	// <param name="key">Key that conatains <code>allVal</code>.</param>
	// <param name="allVals">Element array to add to the grouped list.</param>
	public void AddRange(T key, U[] allVals) {
		AddRange(key, allVals, true);
	}

	// <summary>
	// Adds the specified <code>allVals</code> to the specified group <code>key</code>.
	// </summary>
	// <param name="key">Key that conatains <code>allVal</code>.</param>
	// <param name="allVals">Element array to add to the grouped list.</param>
	// <param name="sorted">If true, sorts elements after operation.</param>
	public void AddRange(T key, U[] allVals, Boolean sorted) {
		// Every element goes through Add, so duplicates are skipped and each one triggers its own
		// sort. allVals must not be null.
		for (U cVal : allVals) {
			Add(key, cVal, sorted);
		}
	}

}
