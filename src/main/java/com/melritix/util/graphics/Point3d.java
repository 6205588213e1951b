/*
 * Represents a point or vector in three dimensions through public X, Y and Z doubles, with
 * arithmetic, measurement and conversion helpers around them. Set, CopyFrom, SetByIndex, Transform
 * and Normalize change this instance, while Add, Subtract, Cross, Scale and Divide return new
 * instances and leave this one as it was. The text, JSON, XML and byte forms are read back by
 * static parsers: Parse reads the comma text from ToLatLonString, ParseXML reads the element from
 * ToXMLString, and ParseByteArray reads the 24 bytes from ToByteArray. Many methods treat a null
 * argument as the origin, a copy or zero instead of throwing.
 */
package com.melritix.util.graphics;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Node;

public class Point3d {

    /*
     *m_Members
     */
    public double X=0.0;
    public double Y=0.0;
    public double Z=0.0;
    
    /*
     *m_Construction/Destruction
     */
    public Point3d() { super(); }
    public Point3d(double _x, double _y, double _z) { Set(_x,_y,_z); }
    public Point3d(Point2d p) { CopyFrom(p); }
    public Point3d(Point3d v) { CopyFrom(v); }
    
    /**
     * Midpoint constructor: each coordinate is the average of the two, e.g. (0,0,0) and (2,4,6)
     * give (1,2,3); if either argument is null the point stays at the origin.
     */
    public Point3d(Point3d v1, Point3d v2) {
        if( (v1 != null) && (v2 != null) ) {
            X = (v1.X + v2.X) / 2.0;
            Y = (v1.Y + v2.Y) / 2.0;
            Z = (v1.Z + v2.Z) / 2.0;
        }
    }
    
    /**
     * Centroid of three points, e.g. (0,0,0), (3,0,0) and (0,3,0) give (1,1,0); any null argument
     * leaves the origin.
     */
    public Point3d(Point3d v1, Point3d v2, Point3d v3) {
        if( (v1 != null) && (v2 != null) && (v3 != null) ) {
            X = (v1.X + v2.X + v3.X) / 3.0;
            Y = (v1.Y + v2.Y + v3.Y) / 3.0;
            Z = (v1.Z + v2.Z + v3.Z) / 3.0;
        }
    }
    
    /*
     *m_Public Methods
     */
    public void     CopyFrom(Point2d src) {
        // Clearing first means Z always ends at 0, and a null src leaves all three at 0 rather
        // than keeping old values.
        Clear();
        if( src != null ) {
            X = src.X; Y = src.Y;
        }
    }
    
    public void     CopyFrom(Point3d v) {
        Clear();
        if( v != null ) {
            X = v.X; Y = v.Y; Z = v.Z;
        }
    }
    
    public void     Clear() { Clear(true); }
    public void     Clear(boolean complete) {
        X = 0.0;
        Y = 0.0;
        Z = 0.0;
    }
    
    /**
     * Writes X, Y and Z in that order as 8-byte little-endian IEEE doubles, 24 bytes in total, the
     * layout ParseByteArray reads.
     */
    public Byte[]   ToByteArray() {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(X).array())));
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(Y).array())));
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(Z).array())));
        return rv.toArray(new Byte[rv.size()]);
    }
    
    public void     Set(double _x, double _y, double _z) {
        X = _x; Y = _y; Z = _z;
    }
    
    public void     SetByIndex(int idx, double v) {
        // The index is reduced modulo 3, so 3 sets X and 4 sets Y; Java's remainder keeps the
        // sign, so -1 gives -1, hits default and changes nothing, while -3 gives 0 and sets X.
        switch(idx % 3) {
            case 0: X = v; break;
            case 1: Y = v; break;
            case 2: Z = v; break;
            default: break;
        }
    }
    
    public void     Transform(Matrix4x4 m) {
        if( m != null ) {
            // Treats the point as (X,Y,Z,1): columns 0-2 of rows 0-2 rotate or scale and column 3
            // translates; row 3 is never read, so there is no perspective divide. Results go to
            // temporaries so the old X and Y still feed _y and _z. A null matrix leaves the point
            // unchanged.
            double _x = m.GetCell(0,0)*X + m.GetCell(0,1)*Y + m.GetCell(0,2)*Z + m.GetCell(0,3);
            double _y = m.GetCell(1,0)*X + m.GetCell(1,1)*Y + m.GetCell(1,2)*Z + m.GetCell(1,3);
            double _z = m.GetCell(2,0)*X + m.GetCell(2,1)*Y + m.GetCell(2,2)*Z + m.GetCell(2,3);
            X = _x; Y = _y; Z = _z;
        }
    }
    
    public double   Length() {
        return Math.sqrt((X*X) + (Y*Y) + (Z*Z));
    }
    
    public Point3d  Normalize() {
        // Divides in place and returns this for chaining; a zero-length point gives 0/0, so every
        // coordinate becomes NaN.
        double len = Length();
        X /= len; Y /= len; Z /= len;
        return this;
    }
    
    public boolean Equals(final Point3d v1) { 
        // Exact comparison with no tolerance, so a point holding NaN never matches, not even
        // itself; this is not Object.equals, so collections do not call it.
        return ((v1 != null) && (X == v1.X) && (Y == v1.Y) && (Z == v1.Z));
    }

    public String   ToString() { return ToString(false); }
    public String   ToString(Boolean limitPrecision) {
        final StringBuilder sb = new StringBuilder();
        // The pattern keeps at most two decimals and drops trailing zeros, so 3.14159 prints as
        // 3.14 and 2.0 as 2, with the decimal mark of the default locale; without limitPrecision
        // the full double text is used, e.g. [1.0, 2.5, 3.0].
        final DecimalFormat df = new DecimalFormat("0.##");
        sb.append("["); 
        sb.append((limitPrecision?df.format(X):""+X) + ", ");
        sb.append((limitPrecision?df.format(Y):""+Y) + ", ");
        sb.append((limitPrecision?df.format(Z):""+Z));
        sb.append("]"); 
        return sb.toString();
    }
    
    public String   ToLatLonString() {
        // Strips brackets and spaces from the full-precision text, so [1.5, 2.0, 3.0] becomes
        // 1.5,2.0,3.0, the form Parse reads with its default comma.
        return ToString(false)
                .replace("[","")
                .replace("]","")
                .replace(" ","");
    }
    
    /**
     * Produces e.g. {"X":1.0,"Y":2.0,"Z":3.0} from Java's default double text.
     */
    public String   ToJSONString() {
    final String    jsonX = "\"X\":"+X;
    final String    jsonY = ",\"Y\":"+Y;
    final String    jsonZ = ",\"Z\":"+Z;
        return "{"+jsonX+jsonY+jsonZ+"}";
    }
    
    public String   GetXMLAttributeString() {
    final String    attX = "X=\"" + X + "\"";
    final String    attY = " Y=\"" + Y + "\"";
    final String    attZ = " Z=\"" + Z + "\"";
        return attX+attY+attZ;
    }
    
    /**
     * The tag is the runtime class's simple name, so a subclass is written under its own name; the
     * output looks like <Point3d X="1.0" Y="2.0" Z="3.0" />.
     */
    public String    ToXMLString() { return ToXMLString( getClass().getSimpleName() ); }
    public String   ToXMLString(final String tag) {
    final StringBuilder sb = new StringBuilder();
        String attStr = GetXMLAttributeString();
        if( attStr.length() > 0 ) { attStr = " " + attStr; }
        sb.append("<"+tag+attStr+" />");
        return sb.toString();
    }
    
    public Point3d Add(Point3d rhs) { 
        // A null rhs returns a copy of this point; in every case the result is a new object.
        return (rhs == null) ? new Point3d(this) : new Point3d(X+rhs.X,Y+rhs.Y,Z+rhs.Z);
    }
    
    public Point3d Subtract(Point3d rhs) { 
        return (rhs == null) ? new Point3d(this) : new Point3d(X-rhs.X,Y-rhs.Y,Z-rhs.Z);
    }
    
    public Point3d Cross(Point3d rhs) { 
        // Right-handed cross product, e.g. (1,0,0) x (0,1,0) = (0,0,1); a null rhs gives the zero
        // vector.
        return (rhs == null) ? new Point3d() : 
            new Point3d((Y*rhs.Z)-(Z*rhs.Y),(Z*rhs.X)-(X*rhs.Z),(X*rhs.Y)-(Y*rhs.X));
    }
    
    public Point3d Scale(double sF) {
        return new Point3d(X*sF,Y*sF,Z*sF);
    }

    /**
     * A zero divisor follows IEEE rules, giving infinities, or NaN for coordinates that are 0.
     */
    public Point3d Divide(double sF) {
        return new Point3d(X/sF,Y/sF,Z/sF);
    }

    public double Dot(Point3d rhs) { 
        return (rhs == null) ? 0.0 : (X*rhs.X)+(Y*rhs.Y)+(Z*rhs.Z);
    }
    
    /**
     * Squared distance, which needs no square root; from (0,0,0) to (3,4,0) it is 25. A null
     * argument returns 0, the same result as a coincident point.
     */
    public double DSquared(final Point3d v) {
        if( v == null ) { return 0.0; }
        final Point3d v2 = Subtract(v);
        return (v2.X*v2.X) + (v2.Y*v2.Y) + (v2.Z*v2.Z);
    }

    /**
     * Tests whether this point lies on the segment v0-v1 within 0.0001: because pU has unit
     * length, |pU x pW| is the perpendicular distance to the infinite line, and a dot-product test
     * then keeps the point between the endpoints.
     */
    public Boolean IsOnLine(Point3d v0, Point3d v1) {
        // validate the inputs
        if( v0 == null ) { return false; }
        if( v1 == null ) { return false; }
        
        // decide on an epsilon -- 0.0001
        final double eps = 0.0001;
        
        // is this equivalent to v0 or v1?
        if( DSquared(v0) <= eps*eps ) { return true; }
        // Squared distances are compared with eps squared to avoid roots; because the endpoints
        // are checked before the length test, a point at an endpoint of a zero-length segment
        // still returns true.
        if( DSquared(v1) <= eps*eps ) { return true; }
        
        // validate line length
        if( v0.DSquared(v1) <= eps*eps ) { return false; }
        
        // get a unit vector along the line
        final Point3d pU = v1.Subtract(v0).Normalize();
        
        // create vector to target
        final Point3d pW = this.Subtract(v0);
        
        // cross and get length
        final double d = pU.Cross(pW).Length();
        
        // if not within epsilon, it's off the line
        if( d > eps ) { return false; }

        // double check that it lies between the endpoints
        final Point3d pV1 = this.Subtract(v1);
        final Point3d pV2 = this.Subtract(v0);
        // (P-v1)·(P-v0) <= 0 means the endpoints lie on opposite sides of P: with v0=(0,0,0),
        // v1=(2,0,0) and P=(1,0,0) the dot is (-1)(1) = -1, true; P=(3,0,0) gives (1)(3) = 3,
        // false.
        final double pV3 = pV1.Dot(pV2);
        if( pV3 <= 0.0 )
        { return true; }
        else
        { return false; }
    }

    public static Point3d   Parse(final String src) { return Parse(src,","); }
    /**
     * String.split treats delim as a regular expression, so . or | must be escaped, and it drops
     * trailing empty pieces, so "1,2," splits into two and is rejected. Exactly three valid
     * numbers are needed; any failure returns null, never a partial point.
     */
    public static Point3d   Parse(final String src, final String delim) {
    Point3d rv = new Point3d();
        
        // split the string
        final String[] coords = src.split(delim);
        if( coords.length != 3 ) { return null; }
        
        // try to convert each to double
        Pair<Boolean,Double> cVal = new Pair<Boolean,Double>();
        
        // try the first
        cVal = Validation.ValidateDoubleString(coords[0]);
        if( !cVal.Obj1 ) { return null; }
        rv.X = cVal.Obj2;
        
        // try the second
        cVal = Validation.ValidateDoubleString(coords[1]);
        if( !cVal.Obj1 ) { return null; }
        rv.Y = cVal.Obj2;
        
        // try the third
        cVal = Validation.ValidateDoubleString(coords[2]);
        if( !cVal.Obj1 ) { return null; }
        rv.Z = cVal.Obj2;
        
        // that is all
        return rv;
    }
    
    /**
     * Drops Z and keeps X and Y.
     */
    public Point2d  Reduce() {
        return new Point2d(X,Y);
    }

    public static Point3d ParseByteArray(final Byte[] src) {
        return ParseByteArray(src,null);
    }
    
    /**
     * Reads the first 24 bytes as little-endian X, Y and Z; bytes past 24 are ignored. Short
     * input, a null array or a null element ends in the catch, which logs when a logger is given
     * and returns null.
     */
    public static Point3d ParseByteArray(final Byte[] src, final Logger log) {
        Point3d rv = new Point3d();
        
        // try to parse
        try {
            ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
            
            if( bList.size() < 8 ) { throw new Exception("not long enough to include the X"); }
            rv.X = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0,8).toArray(new Byte[8])))
                    .order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            // Removing the eight consumed bytes lets the next read start again at index 0.
            bList.subList(0,8).clear();
            
            if( bList.size() < 8 ) { throw new Exception("not long enough to include the Y"); }
            rv.Y = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0,8).toArray(new Byte[8])))
                    .order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0,8).clear();
            
            if( bList.size() < 8 ) { throw new Exception("not long enough to include the Z"); }
            rv.Z = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0,8).toArray(new Byte[8])))
                    .order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get();
            bList.subList(0,8).clear();
            
        } catch (Exception e) {
            // An exception with no message is logged with the text null.
            final String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
            if( log != null ) { log.Print("ERROR in Point3d::ParseByteArray() -- " + s); }
            rv = null;
        
        }
        
        // that's all
        return rv;
    }
    
    /**
     * X, Y and Z are each read from the attribute of that name, trimmed and validated; a missing
     * or invalid attribute leaves that coordinate at 0, so a non-null node never yields null. src
     * should be an element, because other DOM nodes return null from getAttributes().
     */
    public static Point3d   ParseXML(final Node src) {
    Point3d rv;
        // validate inputs
        if( src == null ) { return null; }
        
        // start processing
        rv = new Point3d();
        Pair<Boolean,Double> dVal = new Pair<Boolean,Double>();
        
        // has an X?
        final Node xAtt = src.getAttributes().getNamedItem("X");
        if( (xAtt != null) && (xAtt.getNodeValue() != null) ) {
            dVal = Validation.ValidateDoubleString(xAtt.getNodeValue().trim());
            if( dVal.Obj1 ) {
                rv.X = dVal.Obj2;
            }
        }
        
        // has an Y?
        final Node yAtt = src.getAttributes().getNamedItem("Y");
        if( (yAtt != null) && (yAtt.getNodeValue() != null) ) {
            dVal = Validation.ValidateDoubleString(yAtt.getNodeValue().trim());
            if( dVal.Obj1 ) {
                rv.Y = dVal.Obj2;
            }
        }
        
        // has an Z?
        final Node zAtt = src.getAttributes().getNamedItem("Z");
        if( (zAtt != null) && (zAtt.getNodeValue() != null) ) {
            dVal = Validation.ValidateDoubleString(zAtt.getNodeValue().trim());
            if( dVal.Obj1 ) {
                rv.Z = dVal.Obj2;
            }
        }
        
        // that is all
        return rv;
    }
}
