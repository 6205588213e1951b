/*
 * Static helpers that turn user-entered text into typed values, each returning a Pair whose Obj1
 * is the success flag and whose Obj2 holds the parsed value or a default. Most validators trim
 * first and treat blank input as success with the default value, and any exception, including the
 * one raised by trimming a null, is caught and becomes a false flag. Composite parsers are built
 * on ValidateIntegerString, and the HTTP parser also reuses ValidateIPAddressString, so a change
 * to integer rules alters sequence, range, version, time-span, port and date handling too.
 */
package com.melritix.util.data;

import com.melritix.util.gui.Versioning;
import com.melritix.util.http.HTTPConnectionObject;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class Validation {

	public static Pair<Boolean, String> ValidateIPAddressString(String cVal) {
		Pair<Boolean, String> rv = new Pair<Boolean, String>(true, "");
		Pair<Boolean, Integer[]> result = ValidateIPAddressOctets(cVal);
		rv.Obj1 = result.Obj1;
		StringBuilder sb = new StringBuilder();
		// Only the first slot is tested, which stops the loop when blank input left every slot
		// null and makes Obj2 an empty string.
		for(int i=0; result.Obj2[0] != null && i < result.Obj2.length; i++) {
			if(i > 0) sb.append(".");
			sb.append("" + result.Obj2[i]);
		}
		rv.Obj2 = sb.toString();
		return rv;
	}
	
	/**
	 * Needs exactly four dot-separated parts, each an integer from 0 to 255, and stops at the
	 * first bad part, leaving later slots null. "1.2.3." splits into three parts because Java
	 * drops trailing empties, so it fails, and "1..2.3" fails because the empty part throws in
	 * parseInt.
	 */
	public static Pair<Boolean, Integer[]> ValidateIPAddressOctets(String cVal) {
		Pair<Boolean, Integer[]> rv = new Pair<Boolean, Integer[]>(true, new Integer[4]);
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0)
				return rv;
			String[] octets = _tStr.split("\\.");
			rv.Obj1 = (octets.length == rv.Obj2.length);
			if(!rv.Obj1) return rv;
			for(int i=0; i < octets.length; i++) {
				rv.Obj2[i] = Integer.parseInt(octets[i].trim());
				rv.Obj1 = (rv.Obj2[i] >= 0 && rv.Obj2[i] <= 255);
				if(!rv.Obj1) return rv;
			}
		} catch (Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	public static Pair<Boolean, HTTPConnectionObject> ValidateHTTPConnectionString(String cVal) {
		return ValidateHTTPConnectionString(cVal, false);
	}
	
	public static Pair<Boolean, HTTPConnectionObject> ValidateHTTPConnectionString(String cVal, Boolean asIPAddress) {
		Pair<Boolean, HTTPConnectionObject> rv = new Pair<Boolean, HTTPConnectionObject>(true, new HTTPConnectionObject());
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0)
				return rv;
			String[] preParts = { "http://", "https://", "ftp://" };
			for(String preStr : preParts) {
				// The startsWith check is case-sensitive, so an upper-case scheme is not stripped
				// and stays in the address.
				if(_tStr.startsWith(preStr)) {
					_tStr = _tStr.substring(preStr.length()).trim();
					if(preStr.equalsIgnoreCase("https://"))
						rv.Obj2.SecureConnection = true;
					break;
				}
			}
			String[] ipParts = _tStr.split(":");
			// More than one colon, as in "a:b:c", fails here before any address is stored.
			rv.Obj1 = (ipParts.length <= 2);
			if(!rv.Obj1) return rv;
			if(asIPAddress) {
				Pair<Boolean, String> addResult = ValidateIPAddressString(ipParts[0].trim());
				rv.Obj1 = addResult.Obj1;
				rv.Obj2.Address = addResult.Obj2;
			} else {
				if(ipParts.length == 2) {
					rv.Obj2.Address = ipParts[0].trim();
				} else {
					String addpath = _tStr.trim();
					int slashIndex = addpath.indexOf("/");
					// Requiring an index above zero keeps a leading slash as part of the address
					// rather than yielding an empty address.
					if(slashIndex > 0) {
						rv.Obj2.Address = addpath.substring(0, slashIndex).trim();
						rv.Obj2.Path = addpath.substring(slashIndex).trim();
					} else {
						rv.Obj2.Address = addpath;
					}
				}
			}
			if(rv.Obj1 && ipParts.length == 2) {
				String portpath = ipParts[1].trim();
				int slashIndex = portpath.indexOf("/");
				if(slashIndex > 0) {
					rv.Obj2.Path = portpath.substring(slashIndex).trim();
					portpath = portpath.substring(0, slashIndex).trim();
				}
				// Ports may not be negative, and an empty port such as "host:" passes with port 0.
				Pair<Boolean, Integer> portNum = ValidateIntegerString(portpath, false);
				rv.Obj1 = portNum.Obj1;
				rv.Obj2.Port = portNum.Obj2;
			}
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	public static Pair<Boolean, Integer> ValidateIntegerString(String cVal) {
		return ValidateIntegerString(cVal, true);
	}
	
	/**
	 * A blank string gives success with 0, while overflow or non-digits throw in parseInt and give
	 * false. When negatives are refused, Obj2 still holds the parsed negative value even though
	 * Obj1 is false.
	 */
	public static Pair<Boolean, Integer> ValidateIntegerString(String cVal, boolean acceptNegatives) {
		Pair<Boolean, Integer> rv = new Pair<Boolean, Integer>(true, 0);
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0) {
				return rv;
			}
			rv.Obj2 = Integer.parseInt(_tStr); 
			rv.Obj1 = acceptNegatives ? true : rv.Obj2 >= 0;
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	public static Pair<Boolean, Long> ValidateLongString(String cVal) {
		return ValidateLongString(cVal, true);
	}
	
	/**
	 * Follows the same rules as the Integer version, with the long range used for overflow.
	 */
	public static Pair<Boolean, Long> ValidateLongString(String cVal, boolean acceptNegatives) {
		Pair<Boolean, Long> rv = new Pair<Boolean, Long>(true, 0L);
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0) {
				return rv;
			}
			rv.Obj2 = Long.parseLong(_tStr); 
			rv.Obj1 = acceptNegatives ? true : rv.Obj2 >= 0L;
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}

	/**
	 * parseDouble also accepts forms such as "NaN", "Infinity" and exponent notation, and no range
	 * check is made.
	 */
	public static Pair<Boolean, Double> ValidateDoubleString(String cVal) {
		Pair<Boolean, Double> rv = new Pair<Boolean, Double>(true, 0.0);
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0) {
				return rv;
			}
			rv.Obj2 = Double.parseDouble(_tStr); 
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}

	public static Pair<Boolean, Boolean> ValidateBooleanString(String cVal) {
		Pair<Boolean, Boolean> rv = new Pair<Boolean, Boolean>(true, false);
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0) {
				return rv;
			}
			// Obj2 is true for "yes" or "true" in any case. Obj1 is true only for those words or
			// for "no"/"false", so "maybe" gives false with Obj2 false.
			rv.Obj2 = ((_tStr.equalsIgnoreCase("yes") || _tStr.equalsIgnoreCase("true")));
			rv.Obj1 = (rv.Obj2 || (_tStr.equalsIgnoreCase("no") || _tStr.equalsIgnoreCase("false")));
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	// accepts any value as-is
	public static Pair<Boolean, String> ValidateURIString(String cVal) {
		// A null passes through unchanged with success, since nothing is trimmed or parsed.
		Pair<Boolean, String> rv = new Pair<Boolean, String>(true, cVal);
		return rv;
	}
	
	/**
	 * Parses comma-separated singles and ranges, such as "1,3-5,-2", into NumericSequence items.
	 * The first bad chunk throws and the flag turns false, but items added before it stay in Obj2.
	 */
	public static Pair<Boolean, NumericSequence> ValidateSequenceString(String cVal, Boolean acceptsNegatives, Boolean acceptsZero) {
		Pair<Boolean, NumericSequence> rv = new Pair<Boolean, NumericSequence>(true, new NumericSequence());
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0)
				return rv;
			String [] chunks = _tStr.split(",");
			for(int i = 0; i < chunks.length; i++) {
				// Searching for "-" from index 1 lets a leading minus mark a negative single, as
				// in "-2", rather than a range.
				if(chunks[i].trim().indexOf("-", 1) > 0) {
					// try to parse a range string
					Pair<Boolean, NumericSequenceRangeItem> result = ValidateRangeString(chunks[i].trim(), acceptsNegatives, acceptsZero);
					// When zero is refused, any range whose bounds include zero is refused, so
					// "-1-3" fails while "1-3" passes.
					if(!result.Obj1 || (!acceptsZero && result.Obj2.Range.Start <= 0 && result.Obj2.Range.End >= 0))
						throw new Exception("failed to parse range string");
					rv.Obj2.Items.add(result.Obj2);
				} else {
					// try to parse a single
					Pair<Boolean, Integer> result = ValidateIntegerString(chunks[i].trim(), acceptsNegatives);
					// An empty chunk, as in "1,,2", parses as 0, so it is added when zero is
					// allowed and fails otherwise.
					if(!result.Obj1 || (!acceptsZero && result.Obj2 == 0))
						throw new Exception("failed to parse single item");
					rv.Obj2.Items.add(new NumericSequenceSingleItem(result.Obj2));
				}
			}
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	public static Pair<Boolean, NumericSequenceRangeItem> ValidateRangeString(String cVal, Boolean acceptsNegatives, Boolean acceptsZero) {
		Pair<Boolean, NumericSequenceRangeItem> rv = new Pair<Boolean, NumericSequenceRangeItem>(true, new NumericSequenceRangeItem());
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0)
				return rv;
			// Splits only at a hyphen that follows a digit, with optional spaces between, so signs
			// on the bounds survive. For example "-5 - -2" yields "-5" and " -2", giving Start -5
			// and End -2.
			String [] chunks = _tStr.split("(?<=\\d)\\s*\\-");
			if(chunks.length != 2)
				throw new Exception("unexpected number of blocks");
			Pair<Boolean, Integer> result = new Pair<Boolean, Integer>(false, 0);
			result = ValidateIntegerString(chunks[0].trim(), acceptsNegatives);
			if(!result.Obj1)
				throw new Exception("failed to parse lhs");
			rv.Obj2.Range.Start = result.Obj2;
			result = ValidateIntegerString(chunks[1].trim(), acceptsNegatives);
			if(!result.Obj1)
				throw new Exception("failed to parse rhs");
			rv.Obj2.Range.End = result.Obj2;
			// Equal bounds are allowed, while reversed bounds fail.
			if(rv.Obj2.Range.Start > rv.Obj2.Range.End) 
				throw new Exception("range bounds are out of order");
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}

	public static Pair<Boolean, Versioning> ValidateVersionString(String cVal) {
		Pair<Boolean, Versioning> rv = new Pair<Boolean, Versioning>(true, new Versioning());
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0)
				return rv;
			// Each dot-separated part must be a non-negative integer and is passed to Set with its
			// position, so "1.2.3" calls Set(1,0), Set(2,1) and Set(3,2). An empty part, as in
			// "1..2", counts as 0.
			String[] vchunks = _tStr.split("\\.");
			for(int i = 0; i < vchunks.length; i++ ) {
				Pair<Boolean, Integer> rCheck = ValidateIntegerString(vchunks[i].trim(), false);
				rv.Obj1 = rCheck.Obj1;
				if(!rv.Obj1) return rv;
				rv.Obj2.Set(rCheck.Obj2 , i);
			}
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	public static Pair<Boolean, TimeSpan> ValidateTimeSpanString(String cVal) {
		return ValidateTimeSpanString(cVal, true, true);
	}
	
	/**
	 * Reads an optional sign, then a clock block HH[:MM[:SS[.mmm]]], then an optional day count
	 * with a D or d suffix. For example "-01:30:00 2d" gives hours 1, minutes 30 and days -2
	 * before the sign and zero checks run.
	 */
	public static Pair<Boolean, TimeSpan> ValidateTimeSpanString(String cVal, Boolean acceptsNegatives, Boolean acceptZero) {
		Pair<Boolean, TimeSpan> rv = new Pair<Boolean, TimeSpan>(true, new TimeSpan());
		try {
			String _tStr = cVal.trim();
			if(_tStr.length() == 0)
				return rv;
			boolean negativeTime = false;
			String _spanStr = _tStr.trim();
			if(_spanStr.startsWith("+")) {
				_spanStr = _spanStr.substring(1).trim();
			} else
			if(_spanStr.startsWith("-")) {
				negativeTime = true;
				_spanStr = _spanStr.substring(1).trim();
			}
			// split on white space, "+" or "-"
			String[] tSpanFrmtChunks = _spanStr.split("(\\+)|(\\-)|(\\s)");
			// Removing separators turns the clock block into fixed-width digits, so "01:30:00.250"
			// becomes "013000250". Fields are read by position without range checks, and a field
			// of fewer than two digits is ignored, so "5" leaves hours at 0.
			_spanStr = (tSpanFrmtChunks[0].replaceAll(":", "").replaceAll("\\.", "")).trim();
			Pair<Boolean, Integer> result = new Pair<Boolean, Integer>(false, 0);
			int hr = 0;
			int mn = 0;
			int sc = 0;
			int ms = 0;
			int days = 0;
			if(_spanStr.length() >= 2) {
				result = ValidateIntegerString(_spanStr.substring(0, 2), true);
				if(!result.Obj1) 
					throw new Exception("failed to parse hours");
				hr = result.Obj2;
			}
			if(_spanStr.length() >= 4) {
				result = ValidateIntegerString(_spanStr.substring(2, 4), true);
				if(!result.Obj1) 
					throw new Exception("failed to parse minutes");
				mn = result.Obj2;
			}
			if(_spanStr.length() >= 6) {
				result = ValidateIntegerString(_spanStr.substring(4, 6), true);
				if(!result.Obj1) 
					throw new Exception("failed to parse seconds");
				sc = result.Obj2;
			}
			if(_spanStr.length() >= 9) {
				result = ValidateIntegerString(_spanStr.substring(6, 9), true);
				if(!result.Obj1) 
					throw new Exception("failed to parse milliseconds");
				ms = result.Obj2;
			}
			// Only the second piece is read. A double space between clock and days leaves that
			// piece empty, so days parse as 0 and the real count is ignored.
			if(tSpanFrmtChunks.length > 1) {
				_spanStr = tSpanFrmtChunks[1].trim();
				int dayIdx = _spanStr.indexOf("D");
				// An index above zero removes the suffix only when digits come before it.
				if(dayIdx > 0) _spanStr = _spanStr.substring(0, dayIdx).trim();
				dayIdx = _spanStr.indexOf("d");
				if(dayIdx > 0) _spanStr = _spanStr.substring(0, dayIdx).trim();
				result = ValidateIntegerString(_spanStr, true);
				if(!result.Obj1) 
					throw new Exception("failed to parse days");
				days = result.Obj2;
			}
			// The sign applies only to the most significant non-zero field, in the order days,
			// hours, minutes, seconds, milliseconds.
			if(negativeTime) {
				if(days != 0) days *= -1; else
				if(hr != 0) hr *= -1; else
				if(mn != 0) mn *= -1; else
				if(sc != 0) sc *= -1; else
				if(ms != 0) ms *= -1;
			}
			rv.Obj2.CopyFrom(new TimeSpan(days, hr, mn, sc, ms));
			// The sign and zero checks use the total after construction, so a fully zero span
			// still counts as zero even when a minus sign was given.
			if(!acceptsNegatives && rv.Obj2.TotalMilliseconds() < 0)
				throw new Exception("unwanted negative time");
			if(!acceptZero && rv.Obj2.TotalMilliseconds() == 0)
				throw new Exception("unwanted zero time");
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	/**
	 * The Calendar is read even on failure, when it still holds the initial GetTime(0L) value, so
	 * callers must check Obj1 before using the millis.
	 */
	public static Pair<Boolean, Long> ValidateDateTimeStamp(String src) {
		Pair<Boolean, Calendar> dtresult = ValidateDateTimeString(src);
		Pair<Boolean, Long> rv = new Pair<Boolean, Long>(dtresult.Obj1, dtresult.Obj2.getTimeInMillis());  
		return rv;
	}
	
	/**
	 * Accepts yyyyMMdd[HHmmss[SSS]] with "-", ":", "." and spaces ignored, plus an optional
	 * "+hh[mm]" offset. The Calendar is set only after every check passes, so on failure Obj2
	 * keeps the initial GetTime(0L) value.
	 */
	public static Pair<Boolean, Calendar> ValidateDateTimeString(String src) {
		Pair<Boolean, Calendar> rv = new Pair<Boolean, Calendar>(true, TimeOperations.GetTime(0L));
		try {
			
			String _tStr = src.trim();
			if(_tStr.length() == 0) {
				return rv;
			}
			
			String [] chunks = _tStr.split("\\+");
			int hrOffset = 0;
			int mnOffset = 0;
			// Attempt to extract offsets if supplied
			if(chunks.length <= 2 && chunks.length != 0) {
				if(chunks.length ==  2) {
					String offformat = chunks[1].replace("-", "").replace(":", "").replace(".", "").replace(" ", "").trim();
					Pair<Boolean, Integer> result = new Pair<Boolean, Integer>(false, 0);
					if(offformat.length() >= 2) {
						result = ValidateIntegerString(offformat.substring(0, 2), false);
						if(!result.Obj1)
							throw new Exception("failed to parse offset hours");
						hrOffset = result.Obj2;
					}
					if(offformat.length() >= 4) {
						result = ValidateIntegerString(offformat.substring(2, 4), false);
						if(!result.Obj1)
							throw new Exception("failed to parse offset minutes");
						mnOffset = result.Obj2;
					}
				}
			} else {
				throw new Exception("unexpected block definitions");
			}
			
			// With separators removed, 8 to 13 digits give a date only, and the digits after the
			// eighth are ignored.
			_tStr = chunks[0].replace("-", "").replace(":", "").replace(".", "").replace(" ", "").trim();
			
			if(_tStr.length() < 8) {
				throw new Exception("unexpected date length");
			}

			// layout: yyyyMMdd[HHmmss[SSS]]
			Pair<Boolean, Integer> result = ValidateIntegerString(_tStr.substring(0, 4), false);
			if(!result.Obj1)
				throw new Exception("failed to parse year");
			int yr = result.Obj2;
			result = ValidateIntegerString(_tStr.substring(4, 6), false);
			if(!result.Obj1)
				throw new Exception("failed to parse month");
			if(result.Obj2 <= 0 || result.Obj2 > 12) 
				throw new Exception("invalid month");
			int mo = result.Obj2;
			result = ValidateIntegerString(_tStr.substring(6, 8), false);
			if(!result.Obj1)
				throw new Exception("failed to parse day");
			// Days are checked only against 1 to 31, not against the length of the month.
			if(result.Obj2 <= 0 || result.Obj2 > 31) 
				throw new Exception("invalid day");
			int dy = result.Obj2;
			int hr = 0;
			int mn = 0;
			int sc = 0;
			if(_tStr.length() >= 14) {
				result = ValidateIntegerString(_tStr.substring(8, 10), false);
				if(!result.Obj1)
					throw new Exception("failed to parse hour");
				if(result.Obj2 < 0 || result.Obj2 >= 24) 
					throw new Exception("invalid hour");
				hr = result.Obj2;
				result = ValidateIntegerString(_tStr.substring(10, 12), false);
				if(!result.Obj1)
					throw new Exception("failed to parse minute");
				if(result.Obj2 < 0 || result.Obj2 >= 60)
					throw new Exception("invalid minute");
				mn = result.Obj2;
				result = ValidateIntegerString(_tStr.substring(12, 14), false);
				if(!result.Obj1)
					throw new Exception("failed to parse second");
				if(result.Obj2 < 0 || result.Obj2 >= 60)
					throw new Exception("invalid second");
				sc = result.Obj2;
			}
			int ms = 0;
			if(_tStr.length() >= 17) {
				result = ValidateIntegerString(_tStr.substring(14, 17), false);
				if(!result.Obj1)
					throw new Exception("failed to parse millisecond");
				if(result.Obj2 < 0 || result.Obj2 >= 1000)
					throw new Exception("invalid millisecond");
				ms = result.Obj2;
			}
			
			// Calendar months are zero-based, and the six-argument set leaves MILLISECOND
			// untouched, which is why it is set separately next.
			rv.Obj2.set(yr, mo - 1, dy, hr, mn, sc);
			rv.Obj2.set(Calendar.MILLISECOND, ms);
			// The offset is subtracted, so "+05:30" moves the time back 5 hours 30 minutes.
			if(hrOffset != 0)
				rv.Obj2.add(Calendar.HOUR_OF_DAY, -1 * hrOffset);
			if(mnOffset != 0)
				rv.Obj2.add(Calendar.MINUTE, -1 * mnOffset);
			
		} catch(Exception e) {
			rv.Obj1 = false;
		}
		return rv;
	}
	
	/**
	 * Splits on commas without trimming, so "a, b" yields "a" and " b", and empty input yields one
	 * empty string. Trailing empty pieces are dropped by split, and a null input is caught,
	 * leaving the flag false and the list empty.
	 */
	public static Pair<Boolean, ArrayList<String>> ValidateKeyString(String cVal) {
		Pair<Boolean, ArrayList<String>> keys = new Pair<Boolean, ArrayList<String>>(true, new ArrayList<String>());
		try {
			String [] keyArray = cVal.split(",");
			ArrayList<String> argArray = new ArrayList<String>(Arrays.asList(keyArray));
			keys.Obj2 = argArray;   
		} catch(Exception e) {
			keys.Obj1 = false;
			return keys;
		}
		keys.Obj1 = true;
		return keys;
	}
	
}
