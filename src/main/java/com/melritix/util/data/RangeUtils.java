/*
 * Static helpers that read and change a generic Range through its Start and End fields, where
 * either end may be the larger. The min and max readers compare both ends, so the range's
 * direction never matters, and the contains and update methods are built on them. Shift, append,
 * update, add and expand write into the range passed in, so every holder of that object sees the
 * change. On a null range the readers return zero or false and the other methods do nothing,
 * except Expand, which needs a non-null range and amount.
 */
package com.melritix.util.data;

public class RangeUtils {
	/**
	 * Returns the larger end whichever field holds it, e.g. Start 5.0 and End 2.0 give 5.0; a null
	 * range gives 0.0, the same as a range whose maximum is zero.
	 */
	public static double RangeMaxDouble(Range<Double> src) {
		double r=0.0;
		if(src!=null) {
			r = (((double)(src.Start)) > ((double)(src.End))) ? (double)(src.Start) : (double)(src.End);
		}
		return r;
	}

	public static float RangeMaxSingle(Range<Float> src) {
		float r=0;
		if(src!=null) {
			r = (((float)(src.Start)) > ((float)(src.End))) ? (float)(src.Start) : (float)(src.End);
		}
		return r;
	}

	public static int RangeMaxInteger(Range<Integer> src) {
		int r=0;
		if(src!=null) {
			r = (((int)(src.Start)) > ((int)(src.End))) ? (int)(src.Start) : (int)(src.End);
		}
		return r;
	}
	
	public static double RangeMinDouble(Range<Double> src) {
		double r=0.0;
		if(src!=null) {
			r = (((double)(src.Start)) < ((double)(src.End))) ? (double)(src.Start) : (double)(src.End);
		}
		return r;
	}

	public static float RangeMinSingle(Range<Float> src) {
		float r=0;
		if(src!=null) {
			r = (((float)(src.Start)) < ((float)(src.End))) ? (float)(src.Start) : (float)(src.End);
		}
		return r;
	}

	public static int RangeMinInteger(Range<Integer> src) {
		int r=0;
		if(src!=null) {
			r = (((int)(src.Start)) < ((int)(src.End))) ? (int)(src.Start) : (int)(src.End);
		}
		return r;
	}

	public static boolean ContainsSingle(Range<Float> src,float v) {
		return ContainsSingle(src,v,false);
	}

	/**
	 * The bounds come from the min and max helpers, so a reversed range such as (8,3) inclusively
	 * contains 3 and 8, while exclusive mode rejects both ends; the Boolean is unboxed, so it must
	 * not be null, and the two-argument overload passes false.
	 */
	public static boolean ContainsSingle(Range<Float> src,float v,Boolean exclusive) {
		boolean r = false;
		if(src!=null) {
			float _min = RangeMinSingle(src);
			float _max = RangeMaxSingle(src);
			if(exclusive) {
				r =(_min<v) && (_max>v);
			} else {
				r =(_min<=v) && (_max>=v);
			}
		}
		return r;
	}

	public static boolean ContainsDouble(Range<Double>src,double v) {
		return ContainsDouble(src,v,false);
	}

	public static boolean ContainsDouble(Range<Double>src,double v,Boolean exclusive) {
		boolean r = false;
		if(src!=null) {
			double _min = RangeMinDouble(src);
			double _max = RangeMaxDouble(src);
			if(exclusive) {
				r =(_min<v) && (_max>v);
			} else {
				r =(_min<=v) && (_max>=v);
			}
		}
		return r;
	}

	public static boolean ContainsInteger(Range<Integer> src,int v) {
		return ContainsInteger(src,v,false);
	}

	public static boolean ContainsInteger(Range<Integer> src,int v,Boolean exclusive) {
		boolean r = false;
		if(src!=null) {
			int _min = RangeMinInteger(src);
			int _max = RangeMaxInteger(src);
			if(exclusive) {
				r =(_min<v) && (_max>v);
			} else {
				r =(_min<=v) && (_max>=v);
			}
		}
		return r;
	}
    
	/**
	 * Moves both ends by dx, keeping length and direction, e.g. (2,5) shifted by 3 becomes (5,8).
	 */
	public static void ShiftDouble(Range<Double> src,double dx) {
		if(src!=null) {
			src.Start = src.Start+dx;
			src.End = src.End+dx;
		}
	}

	public static void ShiftSingle(Range<Float> src,float dx) {
		if(src!=null) {
			src.Start = src.Start+dx;
			src.End = src.End+dx;
		}
	}

	public static void ShiftInteger(Range<Integer> src,int dx) {
		if(src!=null) {
			src.Start = src.Start+dx;
			src.End = src.End+dx;
		}
	}

	/**
	 * Adds rhs to lhs end by end, Start to Start and End to End, leaving rhs unchanged, e.g. (1,4)
	 * plus (2,3) gives (3,7).
	 */
	public static void AppendRangeDouble(Range<Double> lhs,Range<Double> rhs) {
		if((lhs!=null)&&(rhs!=null)) {
			lhs.Start += rhs.Start;
			lhs.End += rhs.End;
		}
	}

	public static void AppendRangeSingle(Range<Float> lhs,Range<Float> rhs) {
		if((lhs!=null)&&(rhs!=null)) {
			lhs.Start += rhs.Start;
			lhs.End += rhs.End;
		}
	}

	public static void AppendRangeInteger(Range<Integer> lhs,Range<Integer> rhs) {
		if((lhs!=null)&&(rhs!=null)) {
			lhs.Start += rhs.Start;
			lhs.End += rhs.End;
		}
	}

	/**
	 * Interpolates from Start toward End: pct 0 gives Start, 1 gives End, and values outside 0..1
	 * extrapolate; (10,20) at 0.25 gives 12.5, reversed (20,10) gives 17.5.
	 */
	public static double FitInRangeDouble(Range<Double> src,double pct) {
		double tVal = 0.0;
		if(src!=null) {
			tVal = src.Start;
			tVal += (src.End-src.Start) * pct;
		}
		return tVal;
	}
    
	public static float FitInRangeSingle(Range<Float> src,double pct) {
		float tVal = 0.0f;
		if(src!=null) {
			tVal = src.Start;
			// The double product is added to a float, and the compound assignment narrows the sum
			// back to float.
			tVal += (((float)src.End)-((float)(src.Start))) * pct;
		}
		return tVal;
	}

	public static int FitInRange(Range<Integer> src,double pct) {
		int tVal = 0;
		if(src!=null) {
			tVal = src.Start;
			// The compound assignment truncates the double sum toward zero, so (0,10) at 0.25
			// gives 2 and (0,-10) gives -2.
			tVal += (src.End-src.Start) * pct;
		}
		return tVal;
	}

	public static void UpdateMinDouble(Range<Double> src,double v) {
		UpdateMinDouble(src,v,true);
	}

	/**
	 * With keepMin true v replaces the lower end only when below it; with false it replaces it
	 * whenever it is not below, so (2,5) with 3 becomes (3,5). The field holding the lower end is
	 * chosen, so (5,2) with 1 becomes (5,1); equal ends overwrite End.
	 */
	public static void UpdateMinDouble(Range<Double> src,double v,Boolean keepMin) {
		if(src!=null) {
			if(((v<RangeMinDouble(src))==keepMin)) {
				if(src.Start<src.End) {
					src.Start = v;
				} else {
					src.End = v;
				}
			}
		}
	}

	public static void UpdateMinSingle(Range<Float> src,float v) {
		UpdateMinSingle(src,v,true);
	}

	public static void UpdateMinSingle(Range<Float> src,float v,Boolean keepMin) {
		if(src!=null) {
			if(((v<RangeMinSingle(src))==keepMin)) {
				if(src.Start<src.End) {
					src.Start = v;
				} else {
					src.End = v;
				}
			}
		}
	}

	public static void UpdateMinInteger(Range<Integer> src,int v) {
		UpdateMinInteger(src,v,true);
	}

	public static void UpdateMinInteger(Range<Integer> src,int v,Boolean keepMin) {
		if(src!=null) {
			if(((v<RangeMinInteger(src))==keepMin)) {
				if(src.Start<src.End) {
					src.Start = v;
				} else {
					src.End = v;
				}
			}
		}
	}

	public static void UpdateMaxDouble(Range<Double> src,double v) {
		UpdateMaxDouble(src,v,true);
	}

	/**
	 * Mirrors the minimum update on the upper end: (2,5) with 9 becomes (2,9), (5,2) with 9
	 * becomes (9,2), and equal ends overwrite Start.
	 */
	public static void UpdateMaxDouble(Range<Double> src,double v,Boolean keepMax) {
		if(src!=null) {
			if(((v>RangeMaxDouble(src))==keepMax)) {
				if(src.Start<src.End) {
					src.End = v;
				} else {
					src.Start = v;
				}
			}
		}
	}
    
	public static void UpdateMaxSingle(Range<Float> src,float v) {
		UpdateMaxSingle(src,v,true);
	}

	public static void UpdateMaxSingle(Range<Float> src,float v,Boolean keepMax) {
		if(src!=null) {
			if(((v>RangeMaxSingle(src))==keepMax)) {
				if(src.Start<src.End) {
					src.End = v;
				} else {
					src.Start = v;
				}
			}
		}
	}

	public static void UpdateMaxInteger(Range<Integer> src,int v) {
		UpdateMaxInteger(src,v,true);
	}

	public static void UpdateMaxInteger(Range<Integer> src,int v,Boolean keepMax) {
		if(src!=null) {
			if(((v>RangeMaxInteger(src))==keepMax)) {
				if(src.Start<src.End) {
					src.End = v;
				} else {
					src.Start = v;
				}
			}
		}
	}

	/**
	 * Minimum then maximum update widens the range to take v; from (3,3), v 1 gives (3,1) and v 7
	 * gives (7,3).
	 */
	public static void AddValue(Range<Double> src,Double v) {
		UpdateMinDouble(src,v);
		UpdateMaxDouble(src,v);
	}
    
	public static void AddValue(Range<Float> src,float v) {
		UpdateMinSingle(src,v);
		UpdateMaxSingle(src,v);
	}

	public static void AddValue(Range<Integer> src,int v) {
		UpdateMinInteger(src,v);
		UpdateMaxInteger(src,v);
	}
    
	/**
	 * Pushes each end outward by v in the range's own direction; a negative v narrows it, e.g.
	 * (2,5) with -2 gives (4,3) before the swap below.
	 */
	public static void Expand(Range<Double>src,Double v) {
		Boolean flipEnds = false;
		if(src.Start<=src.End) {
			src.Start = src.Start-v;
			src.End = src.End+v;
			flipEnds = src.Start>src.End;
		} else {
			src.Start = src.Start+v;
			src.End = src.End-v;
			flipEnds = src.End>src.Start;
		}
		// Swapping restores the original direction when narrowing crossed the ends, so (4,3)
		// becomes (3,4).
		if(flipEnds) { Double tVal = src.Start; src.Start = src.End; src.End= tVal; }
	}

	public static void Expand(Range<Float>src,Float v) {
		Boolean flipEnds = false;
		if(src.Start<=src.End) {
			src.Start = src.Start-v;
			src.End = src.End+v;
			flipEnds = src.Start>src.End;
		} else {
			src.Start = src.Start+v;
			src.End = src.End-v;
			flipEnds = src.End>src.Start;
		}
		if(flipEnds) { Float tVal = src.Start; src.Start = src.End; src.End= tVal; }
	}

	public static void Expand(Range<Integer>src,int v) {
		Boolean flipEnds = false;
		if((int)src.Start<=(int)src.End) {
			src.Start = (int)src.Start-v;
			src.End = (int)src.End+v;
			flipEnds = (int)src.Start>(int)src.End;
		} else {
			src.Start = (int)src.Start+v;
			src.End = (int)src.End-v;
			flipEnds = (int)src.End>(int)src.Start;
		}
		if(flipEnds) {Integer tVal = src.Start; src.Start = src.End; src.End = tVal; }
	}
}
