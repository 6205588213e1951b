package com.melritix.util.data;

import java.util.ArrayList;

/** 
 * The {@link NumericSequenceItem} class is a data structure that serves
 * as a base-class for all NumericSequence sequence management routines
 * (e.g. singles, ranges, etc.).
*/
@SuppressWarnings("unused")
public class NumericSequenceItem {

	// **** CONSTRUCTORS ****
	
	// <summary>
	// NumericSequenceItem default constructor. 
	// </summary>
	public NumericSequenceItem() {
	}

	// <summary>
	// NumericSequenceItem copy constructor. 
	// </summary>
	public NumericSequenceItem(NumericSequenceItem src) {
		// The base class holds no values. Contains is always false, ToArray is empty, toString is
		// "" and ToJSONString is "{}".
		CopyFrom(src);
	}
	
	// **** INITIALIZATION / RESET FUNCTIONS ****
	
	// <summary>
	// CopyFrom clears this instance of NumericSequenceItem and copies all value  attributes from
	// <code>src</code> to this instance.
	// </summary>
	// <param name="src">NumericSequenceItem instance to copy value  attributes from to this instance.</param>
	public void CopyFrom(NumericSequenceItem src) {
		// There is nothing to copy here. The subclass overrides do the copying and accept only a
		// source of their own exact class.
		Clear();
	}

	// <summary>
	// Clear sets all fields of <code>this</code> to their default values.
	// </summary>
	public void Clear() {
		// Dispatches to Clear(boolean), which subclasses override, so this also resets their
		// fields.
		Clear(true);
	}
	
	// <summary>
	// Clear sets all fields of <code>this</code> to their default values.
	// </summary>
	// <param name="complete">Unused.</param>
	public void Clear(boolean complete) {
	}
	
	// **** ACCESS FUNCTIONS ****
	
	// <summary>
	// String representation of NumericSequenceItem.
	// </summary>
	// <returns>String representation of NumericSequenceItem.</returns>
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

	// <summary>
	// ToJSONString the numeric sequence in a more storage efficient format (i.e. versus toString()).
	// </summary>
	// <returns>String representation of the numeric sequence using the JSON format.</returns>
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("}");
		return sb.toString();
	}
	
	// <summary>
	// Does this instance contain scalar <code>v</code>?
	// </summary>
	// <param name="v">Scalar value.</param>
	// <returns>True if this instance contains scalar <code>v</code>.</returns>
	public boolean Contains(int v) {
		// The default check is non-exclusive. NumericSequence.Remove also passes false.
		return Contains(v, false);
	}
	
	// <summary>
	// Does this instance contain scalar <code>v</code>?
	// </summary>
	// <param name="v">Scalar value.</param>
	// <returns>True if this instance contains scalar <code>v</code>.</returns>
	public boolean Contains(int v, boolean exclusive) {
		return false;
	}
	
	// <summary>
	// Converts the current range to an array of integer locations.
	// </summary>
	// <returns>Array of integer values the define the
	// sequence stored in the current range structure.</returns>
	public Integer[] ToArray() {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		return rv.toArray(new Integer[rv.size()]);
	}

}
