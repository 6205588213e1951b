package com.melritix.util.data;

import java.util.ArrayList;

/** 
 * The {@link NumericSequenceRangeItem} class is a data structure that serves
 * as a "grandchild" range element for all NumericSequence sequence management routines
 * (i.e. defines a range of elements).
*/
@SuppressWarnings("unused")
public class NumericSequenceRangeItem extends NumericSequenceItem {

	/**
	 * Never null; it starts as 0-0, and Clear resets it to 0-0 rather than to null.
	 */
	public Range<Integer> Range = new Range<Integer>(0, 0);

	// **** CONSTRUCTORS ****
	
	// <summary>
	// NumericSequenceRangeItem default constructor. 
	// </summary>
	public NumericSequenceRangeItem() {
	}

	// <summary>
	// Single value constructor.
	// </summary>
	// <param name="v">Constructs <code>this</code> as a range with start and end
	// values all equal to <code>v</code>.</param>
	public NumericSequenceRangeItem(int v) {
		this();
		Range.Set(v, v);
	}

	// <summary>
	// Range value constructor.
	// </summary>
	// <param name="v1">Starting value of the range. (Order insensitive.)</param>
	// <param name="v2">Ending value of the range. (Order insensitive.)</param>
	public NumericSequenceRangeItem(int v1, int v2) {
		this();
		// The order of the arguments does not matter: (7, 3) and (3, 7) both store 3-7.
		if (v1 < v2) {
			Range.Set(v1, v2);
		} else {
			Range.Set(v2, v1);
		}
	}

	// <summary>
	// NumericSequenceRangeItem copy constructor. 
	// </summary>
	public NumericSequenceRangeItem(NumericSequenceItem src) {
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
		// Exact-class check. A single-item source leaves this at 0-0 rather than converting it.
		if (src != null  && (src.getClass() == NumericSequenceRangeItem.class)) {
			NumericSequenceRangeItem _src = (NumericSequenceRangeItem)src;
			Range.CopyFrom(_src.Range);
		}
	}

	// <summary>
	// Clear sets all fields of <code>this</code> to their default values.
	// </summary>
	// <param name="complete">Unused.</param>
	public void Clear(boolean complete) {
		Range.Set(0, 0);
	}

	// **** ACCESS FUNCTIONS ****
	
	// <summary>
	// String representation of NumericSequenceRangeItem.
	// </summary>
	// <returns>String representation of NumericSequenceRangeItem.</returns>
	public String toString() {
		// Prints as "3-7". A one-value range prints as "5-5".
		return String.valueOf(Range.Start) + "-" + String.valueOf(Range.End);
	}

	// <summary>
	// ToJSONString the numeric sequence in a more storage efficient format (i.e. versus toString()).
	// </summary>
	// <returns>String representation of the numeric sequence using the JSON format.</returns>
	public String ToJSONString() {
		String rv = "";
		String rangeJson;
		// Gives {"Range":{"Start":3,"End":7}}.
		rangeJson = "\"Range\":" + Range.ToJSONString();
		rv = "{" + rangeJson + "}";
		return rv;
	}

	// **** MANIPULATION FUNCTIONS ****
	
	// <summary>
	// Does this instance contain scalar <code>v</code>?
	// </summary>
	// <param name="v">Scalar value.</param>
	// <returns>True if this instance contains scalar <code>v</code>.</returns>
	public boolean Contains(int v, boolean exclusive) {
		return RangeUtils.ContainsInteger(Range, v, exclusive);
	}
	
	// <summary>
	// Converts the current range to an array of integer locations.
	// </summary>
	// <returns>Array of integer values the define the
	// sequence stored in the current range structure.</returns>
	public Integer[] ToArray() {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		// Every value is boxed, so a wide range makes a very large array. Start above End gives an
		// empty array. End must be below Integer.MAX_VALUE, or i wraps around and the loop never
		// stops.
		for (int i=Range.Start; i<=Range.End; i++) {
			rv.add(i);
		}
		return rv.toArray(new Integer[rv.size()]);
	}

}
