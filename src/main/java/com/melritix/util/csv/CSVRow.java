package com.melritix.util.csv;

import java.util.ArrayList;

/**
 * One line's fields as trimmed strings.
 */
public class CSVRow {
	public ArrayList<String> Columns = new ArrayList<String>();

	public CSVRow() {
	}

	public CSVRow(CSVRow src) { CopyFrom(src); }
	/**
	 * Creates CSVRow from provided string.
	 * @throws Exception Thrown if string does not meet column count requirements.
	 */
	public CSVRow(String cols, String delim, int minCols, int maxCols) throws Exception {
		// delim is a regular expression for String.split, so "|" or "." must be escaped. Trailing
		// empty fields are dropped, so "a,b,," gives 2 columns. An empty string gives one empty
		// column.
		String[] colHeaders = cols.split(delim);
		// A bound of 0 or less turns off that count check.
		if (minCols > 0 && colHeaders.length < minCols) throw new Exception("CSVRow() -- Row expects a minimum of " + minCols + " but was found to have only " + colHeaders.length);
		if (maxCols > 0 && colHeaders.length > maxCols) throw new Exception("CSVRow() -- Row expects a maximum of " + maxCols + " but was found to have " + colHeaders.length);
		// Fields are trimmed, so " a , b " gives "a" and "b".
		for (String colHeader : colHeaders) Columns.add(colHeader.trim());
	}
	/**
	 * Creates CSVRow from provided string.
	 */
	public CSVRow(String cols) throws Exception {
		this(cols, ",", -1, -1);
	}
	/**
	 * Creates CSVRow from provided string.
	 * @throws Exception Thrown if string does not meet column count requirements.
	 */
	public CSVRow(String cols, String delim) throws Exception {
		this(cols, delim, -1, -1);
	}
	/**
	 * Creates CSVRow from provided string.
	 * @throws Exception Thrown if string does not meet column count requirements.
	 */
	public CSVRow(String cols, int minCols, int maxCols) throws Exception {
		this(cols, ",", minCols, maxCols);
	}

	public void CopyFrom(CSVRow src) {
		Clear();
		if (null == src) return;
		for (String col : src.Columns) Columns.add(col);
	}

	public void Clear() {
		Columns.clear();
	}

	@Override public String toString() { return toString(","); }

	/**
	 * Fields are joined without quoting, so a field containing delim splits into more columns when
	 * read back.
	 */
	public String toString(String delim) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Columns.size(); i++) {
			if (i > 0) sb.append(delim);
			sb.append(Columns.get(i));
		}
		return sb.toString();
	}
}
