/*
 * Represents a 2D point or vector as X and Y with value-style arithmetic: Add, Subtract, Scale and
 * Divide return new objects, while Set, Normalize and CopyFrom change this one. ToByteArray and
 * ParseByteArray are inverse 16-byte little-endian encodings, and GetClosestPointToLine projects a
 * point onto a segment through the 3D dot product.
 */
package com.melritix.util.graphics;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class Point2d {
	public double X = 0.0d;
	public double Y = 0.0d;

	public double S;
	public double T;

	public Point2d() { }

	public Point2d(double _x, double _y)	{
		this.Set(_x, _y);
	}

	public Point2d(Point2d src)	{
		this.CopyFrom(src);
	}

	public void CopyFrom(Point2d src) {
		this.Clear();
		if (src != null) {
			this.X 	= src.X;
			this.Y 	= src.Y;
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	public void Clear(boolean complete) {
		this.X = 0.0d;
		this.Y = 0.0d;
	}


	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// Each coordinate becomes 8 little-endian IEEE 754 bytes, X first, giving 16 boxed bytes
		// that ParseByteArray reads back in the same order.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.X).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.Y).array())));

		return rv.toArray(new Byte[rv.size()]);
	}


	public void Set(double _x, double _y) {
		this.X 	= _x;
		this.Y	= _y;
	}

	/**
	 * SetS, SetT, GetS and GetT read and write X and Y; the S and T fields are not involved.
	 */
	public void SetS(double _s) {
		this.X 	= _s;
	}

	public void SetT(double _t) {
		this.Y 	= _t;
	}

	public double GetS() { return this.X; }
	public double GetT() { return this.Y; }

	public void SetByIndex(int idx, double v) {
		// Even idx writes X and odd writes Y; a negative odd idx gives -1, reaches default and
		// changes nothing.
		switch (idx % 2) {
			case 0:
				this.X = v;
				break;
			case 1:
				this.Y = v;
				break;
			default:
				break;
		}
	}

	public double Length() {
		return Math.sqrt((this.X * this.X) + (this.Y * this.Y));
	}

	/**
	 * Divides in place and returns this for chaining; a zero-length point becomes NaN, NaN.
	 */
	public Point2d Normalize() {
		double len 	= this.Length();
		this.X 		/= len;
		this.Y 		/= len;
		
		return this;
	}

	public boolean Equals(Point2d v1) {
		return (v1 != null) && 
			(this.X == v1.X) &&
			(this.Y == v1.Y);
	}

	public String ToString() {
		return this.ToString(false);
	}
	/**
	 * With limitPrecision, up to two decimals in the default locale, e.g. 3.14159 gives 3.14 and
	 * 2.0 gives 2; otherwise full double text, e.g. [2.0, 3.5].
	 */
	public String ToString(Boolean limitPrecision) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(((limitPrecision) ? new DecimalFormat("0.##").format(this.X) : this.X + "") + ", ");
		sb.append((limitPrecision) ? new DecimalFormat("0.##").format(this.Y) : this.Y + "");
		sb.append("]");

		return sb.toString();
	}

	public String ToJSONString() {
		String s = "\"X\":";
		// Locale.ROOT keeps a dot as the decimal separator, e.g. {"X":1.50,"Y":-2.00}, where a
		// comma-decimal locale would break the JSON.
		s += String.format(Locale.ROOT, "%1.2f", this.X);

		String s1 = ",\"Y\":";
		s1 += String.format(Locale.ROOT, "%1.2f", this.Y);

		return "{" + s + s1 + "}";
	}

	public Point2d Add(Point2d rhs) {
		// A null rhs returns a copy of this, so the result is never this object itself.
		return (rhs == null) ? new Point2d(this) : new Point2d(this.X + rhs.X, this.Y + rhs.Y);
	}

	public Point2d Subtract(Point2d rhs) {
		return(rhs == null) ? new Point2d(this) : new Point2d(this.X - rhs.X, this.Y - rhs.Y);
	}

	public Point2d Scale(double sF) {
		return new Point2d(this.X * sF, this.Y * sF);
	}

	public Point2d Divide(double sF) {
		return new Point2d(this.X / sF, this.Y / sF);
	}

	public Point3d To3D() {
		return new Point3d(this);
	}

	/**
	 * atan2 gives (-pi, pi]; adding 2*pi moves negatives into [0, 2*pi), e.g. (0, -1) gives
	 * 3*pi/2.
	 */
	public Double GetBearing() {
		Double rv = Math.atan2(this.Y, this.X);
		while (rv < 0.0d) {
			rv += (Math.PI * 2.0d);
		}
		return rv;
	}

	/**
	 * p, s0 and s1 must be non-null. sf is the projection fraction clamped to the segment ends:
	 * p=(1,1), s0=(0,0), s1=(2,0) gives sf = 2/4 = 0.5 and (1,0), while p=(3,1) gives sf = 1.5 and
	 * a copy of s1. A zero-length segment returns a copy of s0.
	 */
	public static Point2d GetClosestPointToLine(Point2d p, Point2d s0, Point2d s1) {
		Point2d vP	= p.Subtract(s0);
		Point2d vS	= s1.Subtract(s0);

		Point2d rv 	= new Point2d();

		Double len	= vS.Length();
		if (len == 0.0f) {
			rv = new Point2d(s0);
		}
		else {
			Double sf 	= (vP.To3D().Dot(vS.To3D())) / (len * len); // ** IMPORTANT ** -- need project on distance == (LS^2) in order to get fraction in 0:1 range
			rv 			= (sf <= 0.0d) ? new Point2d(s0) : ((sf >= 1.0d) ? new Point2d(s1) : s0.Add(vS.Scale(sf)));
		}

		return rv;
	}

	public static Point2d ParseByteArray(Byte[] src) {
		return ParseByteArray(src, null);
	}
	/**
	 * Any failure, including a null src, fewer than 16 bytes or a null element, is caught and
	 * yields null, logged only when log is given; bytes past the first 16 are ignored.
	 */
	public static Point2d ParseByteArray(Byte[] src, Logger log) {
		Point2d rv = new Point2d();

		try {
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

			if (bList.size() < 8) { throw new Exception("not long enough to include the X"); }
			rv.X = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
			// drop the consumed bytes so the next read starts at the Y
			bList.subList(0, 8).clear();

			if (bList.size() < 8) { throw new Exception("not long enough to include the Y"); }
			rv.Y = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
			bList.subList(0, 8).clear();
		}
		catch (Exception e) {
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if (log != null) { log.Print("ERROR in Point2d::ParseByteArray() -- " + s); }
			rv = null;
		}

		return rv;
	}
}
