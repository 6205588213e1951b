package com.melritix.util.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** 
 * The {@link NumericSequence} class is a data structure that stores a list of 
 * NumericSequenceItem (grandchild) objects, and includes methods for converting
 * ranges in the form of "1-3, 5, 7, 9" to an associated string, or an associated
 * list of integer values (i.e. using the NumericSequenceItem grandchildren to
 * build the resulting data structure). 
 */
@SuppressWarnings("unused")
public class NumericSequence {

	/**
	 * Items may overlap or be out of order until Rebuild runs. ToArray and ToList remove
	 * duplicates.
	 */
	public ArrayList<NumericSequenceItem> Items = new ArrayList<NumericSequenceItem>();

	// **** CONSTRUCTORS ****
	
	// <summary>
	// NumericSequence default constructor. 
	// </summary>
	public NumericSequence() {
	}

	// <summary>
	// NumericSequence copy constructor. 
	// </summary>
	public NumericSequence(NumericSequence src) {
		CopyFrom(src);
	}
	
	public NumericSequence(String src, Boolean acceptsNegatives, Boolean acceptsZero) {
		this();
		Pair<Boolean, NumericSequence> nSeq = Validation.ValidateSequenceString(src, acceptsNegatives, acceptsZero);
		// If validation fails, the sequence stays empty.
		if (nSeq.Obj1.booleanValue()) {
			CopyFrom(nSeq.Obj2);
		}
	}
	
	// **** INITIALIZATION / RESET FUNCTIONS ****

	// <summary>
	// CopyFrom clears this instance of NumericSequence and copies all items from <code>src</code>
	// to this instance of NumericSequence.
	// </summary>
	// <param name="src">NumericSequence instance to copy attributes from to this instance.</param>
	public void CopyFrom(NumericSequence src) {
		Clear();
		if (src != null) {
			for (NumericSequenceItem seqItem : src.Items) {
				// Matching is on the exact class. Items of any other class, including the base
				// class, are dropped. Copies are new objects, so editing this does not change src.
				if (seqItem.getClass() == NumericSequenceSingleItem.class) {
					Items.add(new NumericSequenceSingleItem(seqItem));
				} else if (seqItem.getClass() == NumericSequenceRangeItem.class) {
					Items.add(new NumericSequenceRangeItem(seqItem));
				}
			}
		}
	}

	// <summary>
	// Clear removes all items from <code>this</code>.
	// </summary>
	public void Clear() {
		Clear(true);
	}
	
	// <summary>
	// Clear removes all items from <code>this</code>.
	// </summary>
	// <param name="complete">Unused.</param>
	public void Clear(boolean complete) {
		Items.clear();
	}

	/**
	 * Rebuild takes the current list of items stored in the <code>Items</code>
	 * list, and rebuilds the associated sequence using (overwriting) the 
	 * existing values in the <code>Items</code> list.
	 */
	public void Rebuild() {
		// Flattens to sorted distinct values and then regroups them into runs. Items 5, 1-3 and
		// 2-4 become 1,2,3,4,5 and then the single range 1-5.
		Integer[] sList = ToArray();
		CopyFrom(GenerateSequence(sList));
	}

	// **** ACCESS FUNCTIONS ****
	
	// <summary>
	// String representation of NumericSequence.
	// </summary>
	// <returns>String representation of NumericSequence.</returns>
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<Items.size(); i++) {
			if (i > 0) sb.append(",");
			sb.append(Items.get(i).toString());
		}
		return sb.toString();
	}

	// <summary>
	// ToJSONString the numeric sequence in a more storage efficient format (i.e. versus toString()).
	// </summary>
	// <returns>String representation of the numeric sequence using the JSON format.</returns>
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Items\":[");
		for (int i=0; i<Items.size(); i++) {
			if (i > 0) sb.append(",");
			sb.append(Items.get(i).ToJSONString());
		}
		sb.append("]");
		sb.append("}");
		return sb.toString();
	}

	// <summary>
	// Converts the current sequence range to an array of integer
	// locations (with sorting).
	// </summary>
	// <returns>Array of integer values the define the
	// sequence stored by the numeric sequence.</returns>
	public Integer[] ToArray() {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		for(NumericSequenceItem cItem : Items) {
			Integer[] nItems = cItem.ToArray();
			for(int v : nItems) {
			// contains is a linear search, so large or overlapping ranges cost quadratic time.
			if (!rv.contains(v)) { rv.add(v); }
			}
		}
		Collections.sort(rv);
		return rv.toArray(new Integer[rv.size()]);
	}

	// <summary>
	// Converts the current sequence range to a sorted list of integer
	// locations.
	// </summary>
	// <returns>List of integer values the define the
	// sequence stored by the numeric sequence.</returns>
	public ArrayList<Integer> ToList() {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		for(NumericSequenceItem cItem : Items) {
			ArrayList<Integer> nItems = new ArrayList<Integer>(Arrays.asList(cItem.ToArray()));
			for(int v : nItems) {
			if (!rv.contains(v)) { rv.add(v); }
			}
		}
		Collections.sort(rv);
		return rv;
	}
	
	// <summary>
	// Determines if value exists in the NumericSequence. 
	// </summary>
	// <param name="v">Integer value.</param>
	// <returns>True if value is in the NumericSequence else false.</returns>
	public boolean Contains(int v) {
		boolean result;
		for(NumericSequenceItem cItem : Items) {
			if (cItem.Contains(v)) {
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}

	/**
	 * ContainsSequence returns true if every sequence item stored in
	 * <code>seq</code> is also held in the <code>Items</code> list of the
	 * current instance (i.e. <code>this</code>).
	 * 
	 * @param seq Specimen sequence.
	 * @return True if all items of <code>seq</code> are held in this instance, else false.
	 */
	public Boolean ContainsSequence(NumericSequence seq) {
		Boolean result;
		for(NumericSequenceItem cItem : seq.Items) {
			// The item classes do not override equals, so an item matches only if it is the same
			// object. Equal-valued items from another instance do not count.
			if (!Items.contains(cItem)) {
				result = false;
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * MergeSequences augments existing sequence items stored in the current
	 * instance -- i.e. <code>this</code>, <seq>A</seq> by adding all items
	 * from the specimen sequence (<seq>B</seq>), and then rebuilding the
	 * resulting sequence (from the augmented list of items).
	 * 
	 * @param seq Sequence whose items are merged into this instance.
	 */
	public void MergeSequences(NumericSequence seq) {

		for(NumericSequenceItem cItem : seq.Items) {
			// Adds seq's own objects, but Rebuild then replaces every item with a new copy. seq
			// must not be null.
			if (!Items.contains(cItem)) { Items.add(cItem); }
		}
		Rebuild();
	}

	// <summary>
	// Removes value from the NumericSequence structure. 
	// </summary>
	// <param name="v">Integer value.</param>
	public void Remove(int v) throws Exception {
		Range<Integer> cRange;

		for (int i=0; i<Items.size(); i++) {

			// A single item ends the search. Range items keep the loop going, so v is taken out of
			// every later range that holds it.
			if (Items.get(i).Contains(v, false)) {

				// If single item size matches scalar value.
				if (Items.get(i).getClass() == NumericSequenceSingleItem.class) {
					Items.remove(i);
					return;
				
				// Else if range contains scalar value....
				} else if (Items.get(i).getClass() == NumericSequenceRangeItem.class) {
					cRange = ((NumericSequenceRangeItem)Items.get(i)).Range;
					
					// if single between item.
					if (cRange.Start.intValue() == cRange.End.intValue()) {
						Items.remove(i);
						i--;
						
					// else if matches start of range....
					} else if (cRange.Start == v) {
						// Trims one end, so 1-5 without 1 becomes 2-5. A range reduced to one
						// value stays a range item such as 2-2.
						cRange.Set(cRange.Start+1, cRange.End);
						
					// else if matches end of range....
					} else if (cRange.End == v) {
						cRange.Set(cRange.Start, cRange.End-1);
						
					// else if inside range....
					} else {
						// Splits around v, so 1-5 without 3 becomes 1-2 followed by the new 4-5.
						cRange.Set(cRange.Start, v-1);
						Items.add(i+1, new NumericSequenceRangeItem(v+1, cRange.End));
					}
					
				} else {
					// Only the two known item classes are handled.
					throw (new Exception("ERROR in NumericSequence::Remove() -- type("+Items.get(i).getClass().getSimpleName()+") is not supported"));
				}
				
			}
		}
	}

	// **** MANIPULATION FUNCTIONS ****

	// <summary>
	// Generates a NumericSequence using the integer values in <code>src</code>
	// (with sorting).
	// </summary>
	// <param name="src">List of integer values to generate a NumericSequence from.</param>
	// <returns>NumericSequence generated from the integer values in <code>src</code>.</returns>
	public static NumericSequence GenerateSequence(Integer[] src) {
		// These overloads sort by default.
		return GenerateSequence(new ArrayList<Integer>(Arrays.asList(src)), true);
	}
	
	// <summary>
	// Generates a NumericSequence using the integer values in <code>src</code>.
	// </summary>
	// <param name="src">List of integer values to generate a NumericSequence from.</param>
	// <param name="sorted">If true, the values in <code>src</code> are sorted first.</param>
	// <returns>NumericSequence generated from the integer values in <code>src</code>.</returns>
	public static NumericSequence GenerateSequence(Integer[] src, Boolean sorted) {
		return GenerateSequence(new ArrayList<Integer>(Arrays.asList(src)), sorted);
	}
	
	// <summary>
	// Generates a NumericSequence using the integer values in <code>src</code>
	// (with sorting).
	// </summary>
	// <param name="src">List of integer values to generate a NumericSequence from.</param>
	// <returns>NumericSequence generated from the integer values in <code>src</code>.</returns>
	public static NumericSequence GenerateSequence(ArrayList<Integer> src) {
		return GenerateSequence(src, true);
	}

	// <summary>
	// Generates a NumericSequence using the integer values in <code>src</code>.
	// </summary>
	// <param name="src">List of integer values to generate a NumericSequence from.</param>
	// <param name="sorted">If true, the values in <code>src</code> are sorted first.</param>
	// <returns>NumericSequence generated from the integer values in <code>src</code>.</returns>
	public static NumericSequence GenerateSequence(ArrayList<Integer> src, Boolean sorted) {
		NumericSequence rv;
		ArrayList<Integer> sList;
		NumericSequenceRangeItem cRange;
		
		rv = new NumericSequence();
		sList = new ArrayList<Integer>(src);
		// Input is not deduplicated. Sorted [1,1,2] gives the items 1 and 1-2, which overlap.
		if (sorted) Collections.sort(sList);
		cRange = null;
		for (int i=0; i<sList.size(); i++) {
			if (cRange == null) {
				cRange = new NumericSequenceRangeItem(sList.get(i));
			} else {
				// If incremental range.
				if (sList.get(i) == cRange.Range.End+1) {
					cRange.Range.End = sList.get(i);
				} else {
					// Runs of length one become single items, so they print as "5" rather than
					// "5-5".
					if (cRange.Range.Start.intValue() == cRange.Range.End.intValue()) {
						rv.Items.add(new NumericSequenceSingleItem(cRange.Range.Start));
					} else {
						rv.Items.add(cRange);
					}
					cRange = new NumericSequenceRangeItem(sList.get(i));
				}
			}
		}
		// Flushes the last run. Empty input gives an empty sequence.
		if (cRange != null) {
			if (cRange.Range.Start.intValue() == cRange.Range.End.intValue()) {
				rv.Items.add(new NumericSequenceSingleItem(cRange.Range.Start));
			} else {
				rv.Items.add(cRange);
			}
		}

		return rv;
	}
	
}
