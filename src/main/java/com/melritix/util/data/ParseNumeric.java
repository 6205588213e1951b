package com.melritix.util.data;

/** 
 * ParseNumeric class provides methods for safely converting strings to 
 * numeric values.  The resulting values/types currently supported are
 * int, long, double, float, and boolean.  To prevent the resulting
 * program from crashing due to a single issue, all methods return
 * zero for the numeric variants, and false for boolean results, if 
 * the input string (i.e. src) cannot be safely converted.  
 * 
 * The ParseNumeric functions also allow the user to specify an alternate
 * value to return if the target string cannot be safely converted to 
 * its numeric state.
 * 
 * If an invalid input string cannot be converted to a valid numeric
 * value, the program traps the resulting exception and returns
 * the default value (e.g. 0), and does not crash or halt execution.
 */
@SuppressWarnings("unused")
public class ParseNumeric {

	// <summary>
	// Converts string to integer.
	// </summary>
	// <param name="src">String.</param>
	// <returns>Integer value embedded in string.</returns> 
	public static int TryParseInt(String src) {
		// An unparsable string gives 0.
		return TryParseInt(src, 0);
	}
	
	// <summary>
	// Converts string to integer.
	// </summary>
	// <param name="src">String.</param>
	// <param name="defaultVal">Value returned if an error exists during the conversion.</param>
	// <returns>Integer value embedded in string.</returns> 
	public static int TryParseInt(String src, int defaultVal) {
		int rv;
		try {
			// Null, empty, decimal or out-of-range input all fall back to defaultVal. For example,
			// "12.5" and "2147483648" both return the default.
			rv = Integer.parseInt(src);
		} catch (Exception e) {
			rv = defaultVal;
		}
		return rv;
	}
	
	// <summary>
	// Converts string to long integer.
	// </summary>
	// <param name="src">String.</param>
	// <returns>Long integer value embedded in string.</returns> 
	public static long TryParseLong(String src) {
		return TryParseLong(src, 0);
	}
	
	// <summary>
	// Converts string to long integer.
	// </summary>
	// <param name="src">String.</param>
	// <param name="defaultVal">Value returned if an error exists during the conversion.</param>
	// <returns>Long integer value embedded in string.</returns> 
	public static long TryParseLong(String src, long defaultVal) {
		long rv;
		try {
			// Null, empty, decimal or out-of-range input fall back to defaultVal.
			rv = Long.parseLong(src);
		} catch (Exception e) {
			rv = defaultVal;
		}
		return rv;
	}
	
	// <summary>
	// Converts string to float.
	// </summary>
	// <param name="src">String.</param>
	// <returns>Float value embedded in string.</returns> 
	public static float TryParseSingle(String src) {
		return TryParseSingle(src, 0);
	}
	
	// <summary>
	// Converts string to float.
	// </summary>
	// <param name="src">String.</param>
	// <param name="defaultVal">Value returned if an error exists during the conversion.</param>
	// <returns>Float value embedded in string.</returns> 
	public static float TryParseSingle(String src, float defaultVal) {
		float rv;
		try {
			// Surrounding whitespace is accepted. An out-of-range magnitude such as "1e50" returns
			// Infinity, not the default.
			rv = Float.parseFloat(src);
		} catch (Exception e) {
			rv = defaultVal;
		}
		return rv;
	}
	
	// <summary>
	// Converts string to double.
	// </summary>
	// <param name="src">String.</param>
	// <returns>Double value embedded in string.</returns> 
	public static double TryParseDouble(String src) {
		return TryParseDouble(src, 0);
	}	
	// <summary>
	// Converts string to double.
	// </summary>
	// <param name="src">String.</param>
	// <param name="defaultVal">Value returned if an error exists during the conversion.</param>
	// <returns>Double value embedded in string.</returns> 
	public static double TryParseDouble(String src, double defaultVal) {
		double rv;
		try {
			// Surrounding whitespace is accepted. "NaN" and "Infinity" parse rather than fall
			// back.
			rv = Double.parseDouble(src);
		} catch (Exception e) {
			rv = defaultVal;
		}
		return rv;
	}	

	// <summary>
	// Converts string to boolean.
	// </summary>
	// <param name="src">String.</param>
	// <returns>Boolean value embedded in string.</returns> 
	public static boolean TryParseBool(String src) {
		return TryParseBool(src, false);
	}	
	// <summary>
	// Converts string to boolean.
	// </summary>
	// <param name="src">String.</param>
	// <param name="defaultVal">Value returned if an error exists during the conversion.</param>
	// <returns>Boolean value embedded in string.</returns> 
	public static boolean TryParseBool(String src, boolean defaultVal) {
		boolean rv;
		try {
			// A null src throws here and returns defaultVal.
			String _src = src.toLowerCase();
			// "yes" is replaced anywhere in the text: "YES" gives true, but "yesyes" is no boolean
			// word. "no" gives false, and any other text returns defaultVal.
			_src = _src.replace("yes", "true");
			rv = (_src.equals("true") || _src.equals("false") || _src.equals("no")) ? Boolean.parseBoolean(_src) : defaultVal;
		} catch (Exception e) {
			rv = defaultVal;
		}
		return rv;
	}	

}
