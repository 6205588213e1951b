package com.melritix.util.data;

/** 
 * The {@link Range} class is a data structure containing a start
 * and end value used to represent a sequence.
 */
@SuppressWarnings("unused")
public class Range<T extends Number> {

	/**
	 * Start and End are null after the default constructor or Clear, and every method checks for
	 * that. Start may be above End.
	 */
	public T Start;
	public T End;

	// **** CONSTRUCTORS ****
	
	// <summary>
	// Range default constructor. 
	// </summary>
	public Range() {
	}
	
	// <summary>
	// Range constructor. 
	// </summary>
	// <param name="_start">Value for <seq>Start</seq> parameter of the instance.</param>
	// <param name="_end">Value for <seq>End</seq> parameter of the instance.</param>
	public Range(T _start, T _end) {
		this();
		Set(_start, _end);
	}
	
	// <summary>
	// Range copy constructor. 
	// </summary>
	public Range(Range<T> src) {
		CopyFrom(src);
	}
	
	// **** INITIALIZATION / RESET FUNCTIONS ****

	// <summary>
	// Set assigns <seq>Start</seq> and <seq>End</seq> as given, in that order.
	// </summary>
	public void Set(T _start, T _end) {
		Start = _start;
		End = _end;
	}
	
	// <summary>
	// CopyFrom copies all attributes from <code>src</code>
	// into <code>this</code> instance (<seq>this</seq>).
	// </summary>
	// <param name="src">Range instance to copy attributes from.</param>
	public void CopyFrom(Range<T> src) {
		// A null src leaves the current values. The references are shared.
		if (src != null) {
			Start = src.Start;
			End = src.End;
		}
	}
	
	// <summary>
	// Clear sets all fields of <code>this</code> to null.
	// </summary>
	public void Clear() {
		Clear(true);
	}

	// <summary>
	// Clear sets all fields of <code>this</code> to null.
	// </summary>
	// <param name="complete">Unused.</param>
	public void Clear(Boolean complete) {
		// Resets to null, unlike NumericSequenceRangeItem, which resets its range to 0-0.
		Start = null;
		End = null;
	}

	// **** ACCESS FUNCTIONS ****
		
	// <summary>
	// ToKey returns a string representation of the range, which can be used as a keyed entry
	// in a map.
	// </summary>
	// <returns>String formatted range representation.</returns>
	public String ToKey() {
		// Returns an empty string if either end is null. 1 and 5 give "1 - 5".
		if (Start != null && End != null) {

			// If generic primitive.
			if (Start.getClass().isPrimitive()) {
				return String.format("%1.2f", Start)+" - "+String.format("%1.2f", End);
			} else {
				return Start.toString()+" - "+End.toString();
			}
			
		} else {
			return "";
		}
	}

	// <summary>
	// String representation of Range.
	// </summary>
	// <returns>String representation.</returns>
	public String toString() {		
		return Start+" - "+End;
	}

	// <summary>
	// ToJSONString the Range in a more storage efficient format (i.e. than toString()).
	// </summary>
	// <returns>String representation of the Range in the JSON format.</returns>
	public String ToJSONString() {
		String rv = "";
		String startJson;
		String endJson;
		startJson = "\"Start\":" + Start;
		endJson = ",\"End\":" + End;
		rv = "{" + startJson + endJson + "}";
		return rv;
	}

	// <summary>
	// Calculates the position (value) that fits with <code>pct</code> in the current range.
	// </summary>
	// <returns>Value in range that fits with <code>pct</code> in the current range, from
	// zero to one.</returns>
	@SuppressWarnings("unchecked")
	public T FitInRange(Double pct) throws Exception {
		if (Start != null && End != null) {
			// Linear interpolation that is not clamped: Start 10, End 20, pct 0.25 gives 12.5, and
			// pct 1.5 gives 25. The result is always boxed as a Double, and a null pct throws on
			// unboxing.
			return (T)((Double)(Start.doubleValue() + (End.doubleValue()-Start.doubleValue())*pct));
		} else {
			return null;
		}
	}

	// <summary>
	// Checks to see if scalar value <code>v</code> falls between start and 
	// end of this range structure (inclusive).
	// </summary>
	// <param name="v">Scalar value.</param>
	// <returns>True if scalar value falls between range start and end.</returns>
	public Boolean ContainsValue(T v) {
		return ContainsValue(v, true, true);
	}
	
	// <summary>
	// Checks to see if scalar value <code>v</code> falls between
	// start and end of this range instance.
	// </summary>
	// <param name="v">Scalar value.</param>
	// <param name="includeMin">True if this range start value should be included.</param>
	// <param name="includeMax">True if this range end value should be included.</param>
	// <returns>True if scalar value falls between range start and end, else false.</returns>
	public Boolean ContainsValue(T v, Boolean includeMin, Boolean includeMax) {
		Boolean result;
		if (Start != null && End != null) {

			// Set min value.
			T _min;
			// Min and max are chosen from either end, so Start 10 with End 2 still contains 5.
			if (Start.doubleValue() < End.doubleValue()) {
				_min = Start;
			} else {
				_min = End;
			}
			
			// Set max value.
			T _max;
			if (Start.doubleValue() > End.doubleValue()) {
				_max = Start;
			} else {
				_max = End;
			}
			
			// Check min value.
			if (includeMin) {
				// Comparisons are done as doubles. Exclusive bounds reject the endpoints: in 1-5,
				// v 1 fails when includeMin is false. v and the flags must not be null.
				if (v.doubleValue() < _min.doubleValue()) {
					return false;
				}
			} else {
				if (v.doubleValue() <= _min.doubleValue()) {
					return false;
				}
			}
			
			// Check max value.
			if (includeMax) {
				if (v.doubleValue() > _max.doubleValue()) {
					return false;
				}
			} else {
				if (v.doubleValue() >= _max.doubleValue()) {
					return false;
				}
			}
			result = true;
		} else {
			// A range with a null end contains nothing.
			result = false;
		}
		return result;
	}

}
