package com.melritix.util.data;

import java.util.ArrayList;

/** 
 * The {@link NumericSequenceSingleItem} class is a data structure that serves
 * as a "grandchild" scalar (/ single) element for all NumericSequence sequence 
 * management routines.
*/
@SuppressWarnings("unused")
public class NumericSequenceSingleItem extends NumericSequenceItem {

	/**
	 * Defaults to 0, and Clear resets it to 0.
	 */
	public int Value;

	// **** CONSTRUCTORS ****
	
	// <summary>
	// NumericSequenceSingleItem default constructor. 
	// </summary>
	public NumericSequenceSingleItem() {
		Value = 0;
	}
	
	// <summary>
	// Assignment constructor.
	// </summary>
	// <param name="val">Integer.</param>
	public NumericSequenceSingleItem(int val) {
		this();
		Value = val;
	}

	// <summary>
	// NumericSequenceSingleItem copy constructor. 
	// </summary>
	public NumericSequenceSingleItem(NumericSequenceItem src) {
		CopyFrom(src);
	}
	
	// **** INITIALIZATION / RESET FUNCTIONS ****
	
	// <summary>
	// CopyFrom clears this instance of NumericSequenceItem and copies all value  attributes from
	// <code>src</code> to this instance.
	// </summary>
	// <param name="src">NumericSequenceItem instance to copy value  attributes from to this instance.</param>
	public void CopyFrom(NumericSequenceItem src) {
		Clear();
		// Exact-class check. A range source leaves Value at 0.
		if (src != null && (src.getClass() == NumericSequenceSingleItem.class)) {
			NumericSequenceSingleItem _src = (NumericSequenceSingleItem)src;
			Value = _src.Value;
		}
	}

	// <summary>
	// Clear sets all fields of <code>this</code> to their default values.
	// </summary>
	// <param name="complete">Unused.</param>
	public void Clear(boolean complete) {
		Value = 0;
	}

	// **** ACCESS FUNCTIONS ****
	
	// <summary>
	// String representation of NumericSequenceSingleItem.
	// </summary>
	// <returns>String representation of NumericSequenceSingleItem.</returns>
	public String toString() {
		// Prints the bare value, for example "5".
		return "" + Value;
	}

	// <summary>
	// ToJSONString the numeric sequence in a more storage efficient format (i.e. versus toString()).
	// </summary>
	// <returns>String representation of the numeric sequence using the JSON format.</returns>
	public String ToJSONString() {
		String rv = "";
		String valueJson;
		// Gives {"Value":5}.
		valueJson = "\"Value\":" + Value;
		rv = "{" + valueJson + "}";
		return rv;
	}

	// **** MANIPULATION FUNCTIONS ****
	
	// <summary>
	// Does this instance contain scalar <code>v</code>?
	// </summary>
	// <param name="v">Scalar value.</param>
	// <returns>True if this instance contains scalar <code>v</code>.</returns>
	public boolean Contains(int v, boolean exclusive) {
		// exclusive is ignored, so a single item always contains its own value.
		return (v == Value);
	}
	
	// <summary>
	// Converts the current range to an array of integer locations. 
	// </summary>
	// <returns>Array of integer values the define the
	// sequence stored in the current range structure.</returns>
	public Integer[] ToArray() {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		rv.add(Value);
		return rv.toArray(new Integer[rv.size()]);
	}

}
