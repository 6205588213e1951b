package com.melritix.util.csv;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Holds a header row, data rows and error messages. Load and write failures go into Errors instead
 * of being thrown.
 */
public class CSVObject {
	public CSVRow ColHeaders;
	public ArrayList<CSVRow> Rows;
	public ArrayList<String> Errors;

	public CSVObject() {
		ColHeaders = new CSVRow();
		Rows = new ArrayList<CSVRow>();
		Errors = new ArrayList<String>();
	}

	public CSVObject(CSVObject src) { this(); CopyFrom(src); }
	/**
	 * Copy settings from provided source object.
	 * Prior contents will be removed.
	 * @param src Source object from which to load.
	 */
	public void CopyFrom(CSVObject src) {
		// Clearing first means prior contents never survive, even when src is null.
		Clear();
		if (null == src) return;
		ColHeaders.CopyFrom(src.ColHeaders);
		// Each row is copied into a new CSVRow, so later edits do not reach the source.
		for (CSVRow cRow : src.Rows) Rows.add(new CSVRow(cRow));
		Errors.addAll(src.Errors);
	}
	/**
	 * Reset object to default values.
	 */
	public void Clear() {
		ColHeaders.Clear();
		Rows.clear();
		Errors.clear();
	}
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param filename Name of file to load, including path (if specified).
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(String filename) { return LoadFromFile(filename, ",", null); }
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param filename Name of file to load, including path (if specified).
	 * @param _colHeaders Provide column names when known.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(String filename, CSVRow _colHeaders) { return LoadFromFile(filename, ",", _colHeaders); }
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param filename Name of file to load, including path (if specified).
	 * @param delim Delimeter used to separate columns.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(String filename, String delim) { return LoadFromFile(filename, delim, null); }
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param filename Name of file to load, including path (if specified).
	 * @param delim Delimeter used to separate columns.
	 * @param _colHeaders Provide column names when known.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(String filename, String delim, CSVRow _colHeaders) {
		return LoadFromFile(filename, delim, _colHeaders, 0);
	}
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param filename Name of file to load, including path (if specified).
	 * @param delim Delimeter used to separate columns.
	 * @param _colHeaders Provide column names when known.
	 * @param nSkip Number of rows to skip when processing file.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(String filename, String delim, CSVRow _colHeaders, int nSkip) {
		// Never returns null. Errors from the reader overload are carried over by CopyFrom, and a
		// failure to open the file adds its own entry.
		CSVObject rv = new CSVObject();
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader(filename));
			rv.CopyFrom(LoadFromFile(fileReader, delim, _colHeaders, nSkip));
		} catch (Exception e) {
			String eMsg = e.getMessage();
			if (null == eMsg) eMsg = "error message is null";
			rv.Errors.add("Exception in CSVObject::LoadFromFile() -- " + eMsg);
		} finally {
			if (null != fileReader) {
				// A failure on close is ignored, because the result is already filled.
				try { fileReader.close(); } catch (Exception e) { }
			}
		}
		return rv;
	}
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param reader Reader already loaded and otherwise ready.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(BufferedReader reader) { return LoadFromFile(reader, ",", null); }
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param reader Reader already loaded and otherwise ready.
	 * @param _colHeaders Column headers, if known.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(BufferedReader reader, CSVRow _colHeaders) {
		return LoadFromFile(reader, ",", _colHeaders);
	}
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param reader Reader already loaded and otherwise ready.
	 * @param delim Delimeter used to separate columns.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(BufferedReader reader, String delim) {
		return LoadFromFile(reader, delim, null);
	}
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param reader Reader already loaded and otherwise ready.
	 * @param delim Delimeter used to separate columns.
	 * @param _colHeaders Column headers, if known.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(BufferedReader reader, String delim, CSVRow _colHeaders) {
		return LoadFromFile(reader, delim, _colHeaders, 0);
	}
	/**
	 * Read contents of CSV file and returns new CSVObject containing file contents.
	 * @param reader Reader already loaded and otherwise ready.
	 * @param delim Delimeter used to separate columns.
	 * @param _colHeaders Column headers, if known.
	 * @param nSkip Number of rows to skip when processing file.
	 * @return New CSVObject object containing file contents.
	 */
	public static CSVObject LoadFromFile(BufferedReader reader, String delim, CSVRow _colHeaders, int nSkip) {
		// The reader is not closed here; the caller keeps ownership of it.
		CSVObject rv = new CSVObject();
		if (reader == null) {
			rv.Errors.add("ERROR in CSVObject::LoadFromFile() -- reader was null");
			return rv;
		}
		try {
			String cLine = "";
			boolean firstRow = true;
			// With headers supplied, the first line after the skipped ones is read as data, not as
			// headers.
			if (_colHeaders != null) {
				firstRow = false;
				rv.ColHeaders.CopyFrom(_colHeaders);
			}
			int nLines = 0;
			while ((cLine = reader.readLine()) != null) {
				if (nLines++ < nSkip) continue;
				// Cap the counter once past the skipped lines
				nLines = (nLines > nSkip) ? nSkip : nLines;
				// Lines are split without quote handling, so a quoted field that contains the
				// delimiter becomes several columns.
				CSVRow cRow = new CSVRow(cLine, delim);
				if (firstRow) {
					firstRow = false;
					rv.ColHeaders.CopyFrom(cRow);
					continue;
				}
				rv.Rows.add(cRow);
			}
			return rv;
		} catch (Exception e) {
			// Rows read before the failure stay in the result alongside the error.
			String eMsg = e.getMessage();
			if (null == eMsg) eMsg = "error message is null";
			rv.Errors.add("Exception in CSVObject::LoadFromFile() -- " + eMsg);
			return rv;
		}
	}
	/**
	 * Writes contents of source object to provided file.
	 * @param filename Name of file to be created, including path (if specified).
	 * @param src Source object containing data to be written.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToFile(String filename, CSVObject src) { return WriteToFile(filename, src, ",", true); }
	/**
	 * Writes contents of source object to provided file.
	 * @param filename Name of file to be created, including path (if specified).
	 * @param src Source object containing data to be written.
	 * @param delim Delimeter used to separate columns.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToFile(String filename, CSVObject src, String delim) {
		return WriteToFile(filename, src, delim, true);
	}
	/**
	 * Writes contents of source object to provided file.
	 * @param filename Name of file to be created, including path (if specified).
	 * @param src Source object containing data to be written.
	 * @param delim Delimeter used to separate columns.
	 * @param includeColHeaders Flag indicating whether to include column headers.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToFile(String filename, CSVObject src, String delim, boolean includeColHeaders) {
		if (null == src) return false;
		// Errors is cleared first, so afterwards it holds only this write's failures.
		src.Errors.clear();
		boolean rv = true;
		PrintWriter fileWriter = null;
		try {
			// Opening with PrintWriter(String) creates the file or truncates an existing one.
			fileWriter = new PrintWriter(filename);
			rv = WriteToFile(fileWriter, src, delim, includeColHeaders);
			if (rv && fileWriter.checkError()) {
				rv = false;
				src.Errors.add("ERROR in CSVObject::WriteToFile() -- write to file failed");
			}
		} catch (Exception e) {
			rv = false;
			String eMsg = e.getMessage();
			if (null == eMsg) eMsg = "error message is null";
			src.Errors.add("Exception in CSVObject::WriteToFile() -- " + eMsg);
		} finally {
			if (null != fileWriter) {
				try { fileWriter.close(); } catch (Exception e) { }
			}
		}
		return rv;
	}
	/**
	 * Writes contents of source object to provided PrintWriter.
	 * @param writer PrintWriter to which contents will be written.
	 * @param src Source object containing data to be written.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToFile(PrintWriter writer, CSVObject src) {
		return WriteToFile(writer, src, ",", true);
	}
	/**
	 * Writes contents of source object to provided PrintWriter.
	 * @param writer PrintWriter to which contents will be written.
	 * @param src Source object containing data to be written.
	 * @param delim Delimeter used to separate columns.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToFile(PrintWriter writer, CSVObject src, String delim) {
		return WriteToFile(writer, src, delim, true);
	}
	/**
	 * Writes contents of source object to provided PrintWriter.
	 * @param writer PrintWriter to which contents will be written.
	 * @param src Source object containing data to be written.
	 * @param delim Delimeter used to separate columns.
	 * @param includeColHeaders Flag indicating whether to include column headers.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToFile(PrintWriter writer, CSVObject src, String delim, boolean includeColHeaders) {
		// PrintWriter does not throw on I/O errors, so this catch only sees runtime exceptions.
		if (writer == null || src == null) return false;
		src.Errors.clear();
		boolean rv = true;
		try {
			// Headers with no columns still produce one empty line.
			if (includeColHeaders) writer.println(src.ColHeaders.toString(delim));
			for (CSVRow cRow : src.Rows) writer.println(cRow.toString(delim));
		} catch (Exception e) {
			rv = false;
			String eMsg = e.getMessage();
			if (null == eMsg) eMsg = "error message is null";
			src.Errors.add("Exception in CSVObject::WriteToFile() -- " + eMsg);
		}
		return rv;
	}
	/**
	 * Spit out arbitrary string object to text file.
	 * @param filename File to be created.
	 * @param src String to be printed to file.
	 * @return Flag indicating whether operation was successful.
	 */
	public static boolean WriteToTextFile(String filename, String src) {
		// Null text returns false without touching the file. Any exception also gives false, with
		// no message kept.
		if (null == src) return false;
		boolean rv = true;
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(filename);
			// The text is written as is, with no trailing newline added.
			writer.write(src);
			writer.flush();
		} catch (Exception e) {
			rv = false;
		} finally {
			if (null != writer) {
				try { writer.close(); } catch (Exception e) { }
			}
		}
		return rv;
	}
}
