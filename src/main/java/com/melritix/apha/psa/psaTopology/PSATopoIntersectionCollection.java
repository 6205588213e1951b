/*
 * Holds a set of topology intersections keyed by ID and converts them to and from a little-endian
 * binary form, JSON, XML and DOM input. It also picks the nearest approach that fits a vehicle
 * position and heading. Every writer walks the keys in ascending order, so output does not depend
 * on HashMap iteration order. The binary reader and writer mirror each other: a 2-byte count, then
 * each intersection's own bytes. The reader learns how many bytes a record used by encoding the
 * parsed intersection again.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * Items holds at most one intersection per key; Add keys by GetKey() while ParseByteArray keys by
 * the ID field.
 */
public class PSATopoIntersectionCollection {
	public static String DefaultXMLHeader = "intersections";
	
   //Public Variables/Objects
	public HashMap<Integer,PSATopoIntersection> Items = new HashMap<Integer,PSATopoIntersection>();
	
   //Constructors
	public PSATopoIntersectionCollection(){}
	
	public PSATopoIntersectionCollection( PSATopoIntersectionCollection src ) { this.CopyFrom( src ); }
   
   //Methods
	public void CopyFrom( PSATopoIntersectionCollection src ) {
		this.Clear();
		// Each entry is rebuilt through the copy constructor, so the two collections hold separate
		// intersection objects; a null source leaves this collection empty because Clear ran
		// first.
		if( src != null ) { for( int key : src.Items.keySet() ) { this.Items.put( key, new PSATopoIntersection( src.Items.get( key ) ) ); } }
	}
	
	public void Clear() { this.Clear(true); }
	/**
	 * The flag is not read; both overloads just empty Items.
	 */
	public void Clear(Boolean Complete) {
		this.Items.clear();
	}	
	
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// Writes the entry count as a 2-byte little-endian short, so 3 entries start with 0x03
		// 0x00; the cast keeps only the low 16 bits of the size.
		rv.addAll( Arrays.asList( ArrayUtils.toObject( ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort( (short) this.Items.size() ).array() )) );
		
		ArrayList<Integer> sList = new ArrayList<Integer>( this.Items.keySet() );
		Collections.sort(sList);
		
		for( int ID : sList ) {
			// Each intersection's bytes follow the previous one with no separator or length
			// prefix, which is why ParseByteArray measures each record by encoding it again.
			rv.addAll( Arrays.asList( this.Items.get( ID ).ToByteArray() ) );
		}
		return rv.toArray( new Byte[rv.size()] );
	}	
	/**
	 * Produces {"Items":[...]} in ascending ID order, passing groupBySignal through to each
	 * intersection; an empty collection gives {"Items":[]}.
	 */
	public String ToJSONString( Boolean groupBySignal ) {
		StringBuilder sb = new StringBuilder();

		sb.append( "{" );
		
		ArrayList<Integer> sList = new ArrayList<Integer>( this.Items.keySet() );
		Collections.sort(sList);
		
		sb.append( "\"Items\":[" );
		for( int i = 0; i < sList.size(); i++ ) {
			if( i > 0 ) { sb.append( "," ); }
			
			sb.append( this.Items.get( sList.get( i ) ).ToJSONString(groupBySignal) );
		}
		sb.append( "]" );
		
		sb.append( "}" );		
		return sb.toString();
	}
	
	/**
	 * Same layout as ToJSONString, but each element comes from the intersection's condensed form.
	 */
	public String ToCondensedJSONString( Boolean groupBySignal ) {
		StringBuilder sb = new StringBuilder();

		sb.append( "{" );
		
		ArrayList<Integer> sList = new ArrayList<Integer>( this.Items.keySet() );
		Collections.sort(sList);
		
		sb.append( "\"Items\":[" );
		for( int i = 0; i < sList.size(); i++ ) {
			if( i > 0 ) { sb.append( "," ); }
			
			sb.append( this.Items.get( sList.get( i ) ).ToCondensedJSONString(groupBySignal) );
		}
		sb.append( "]" );
		
		sb.append( "}" );		
		return sb.toString();
	}	
	
	////Public Methods -- toString() Equivalents
	public String ToXMLString() { return this.ToXMLString( true, false, "" ); }
	public String ToXMLString( Boolean includeHeader ) { return this.ToXMLString( includeHeader, false, "" ); }
	public String ToXMLString( String prefix ) { return this.ToXMLString( true, false, prefix ); }
	/**
	 * Children sit one SkinnyIndentation step deeper than prefix and each starts on a new line;
	 * with includeHeader false the children are still written, just without the surrounding
	 * intersections element.
	 */
	public String ToXMLString( Boolean includeHeader, Boolean groupBySignal, String prefix ) {
		String p2 = prefix + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();
		if( includeHeader ) { sb.append( prefix + "<" + DefaultXMLHeader + ">" ); }
		if( this.Items.size() > 0 ) {
			ArrayList<Integer> sList = new ArrayList<Integer>( this.Items.keySet() );
			Collections.sort(sList);
						
			for( int key : sList ) { sb.append( "\n" + this.Items.get( key ).ToXMLString( true, groupBySignal, p2 ) ); }
		}
		if( includeHeader ) { sb.append( "\n" + prefix + "</" + DefaultXMLHeader + ">" ); }
		return sb.toString();
	}

	////Public Methods -- Add/Remove
	public Boolean Add( PSATopoIntersection src ) {
		// Null is rejected, and an already present key returns false and keeps the existing entry,
		// so the first intersection added for a key wins.
		if( src == null ) { return false; }
		
		int nKey = src.GetKey();
		if( this.Items.containsKey( nKey ) ) { return false; }
		
		this.Items.put( nKey, src );
		return true;
	}	
	
	////Public Methods -- IsValid
	public Boolean IsValid() {
		// An empty collection counts as valid; otherwise the first invalid intersection in ID
		// order ends the check with false.
		ArrayList<Integer> sList = new ArrayList<Integer>( this.Items.keySet() );
		Collections.sort(sList);
		
		for( int i = 0; i < sList.size(); i++ ) {
			if( !this.Items.get( sList.get( i ) ).IsValid() ) { return false; }
		}
		return true;
	}
	
	////Public Methods -- Matching
	public Pair<PSATopoApproach,PSATopoIntersection> ChooseLikelyApproach( GPSLocation position, Double bearing ) { return this.ChooseLikelyApproach( position, bearing, null ); }
	/**
	 * Returns null only for a null position; when no approach is plausible it returns a Pair
	 * holding two nulls, so callers must check its contents too.
	 */
	public Pair<PSATopoApproach,PSATopoIntersection> ChooseLikelyApproach( GPSLocation position, Double bearing, Logger log ) {
		if( position == null ) { return null; }
		
		Double nearestPlausibleApproachDistance = Double.MAX_VALUE;
		Pair<PSATopoApproach,PSATopoIntersection> nearestPlausibleApproach = new Pair<PSATopoApproach,PSATopoIntersection>(null,null);
		for( PSATopoIntersection cIntersection : this.Items.values() ) {
			for( PSATopoApproachObject _cApproach : cIntersection.Approaches.Items.values() ) {
				PSATopoApproach cApproach = _cApproach.Approach;

				if( cApproach.IsPlausibleBySteering( position, bearing, log ) ) {
					Double cDist = cApproach.GetDistanceFromSample( position, log );
					// An approach replaces the best only when strictly nearer: with distances 40,
					// 25, 25 the second wins and the equal third does not replace it. The negated
					// test also lets a NaN distance through. Ties between intersections fall to
					// HashMap iteration order.
					if( !( cDist >= nearestPlausibleApproachDistance ) ) {
						nearestPlausibleApproach.Set( cApproach, cIntersection );
						nearestPlausibleApproachDistance = cDist;
					}
				}
			}
		}
		return nearestPlausibleApproach;
	}
	
	////Public Static Methods -- Generators
	public static PSATopoIntersectionCollection ParseByteArray( Byte[] src ) { return PSATopoIntersectionCollection.ParseByteArray( src, null ); }
	public static PSATopoIntersectionCollection ParseByteArray( Byte[] src, Logger log ) {
		PSATopoIntersectionCollection rv = new PSATopoIntersectionCollection();
		try {
			// A null src makes this copy throw, which the catch below turns into a null result.
			ArrayList<Byte> bList = new ArrayList<Byte>( Arrays.asList(src) );

			if( bList.size() < 2 ) { throw new Exception( "not long enough to include the number of intersections in the group" ); }
			// Reads the count as a signed little-endian short: bytes 0x02 0x00 give 2, while a
			// count above 32767 reads as negative and the loop does not run.
			int intersectionsLength = (int) ByteBuffer.wrap( ArrayUtils.toPrimitive( bList.subList( 0, 2 ).toArray( new Byte[2] ) ) ).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			bList.subList( 0, 2 ).clear();
			
			for( int i = 0; i < intersectionsLength; i++ ) {
				PSATopoIntersection intersection = PSATopoIntersection.ParseByteArray( bList.toArray( new Byte[bList.size()] ), log );
				
				if( intersection == null ) { throw new Exception( "failed to parse intersecton data at index-" + i + " of " + intersectionsLength ); }
				// A repeated ID keeps the first intersection, but its bytes are still consumed
				// below.
				if( !rv.Items.containsKey( intersection.ID ) ) { rv.Items.put( intersection.ID, intersection ); }
				
				// The data carries no record length, so the parsed intersection is encoded again
				// and that many bytes are dropped from the front. This relies on
				// PSATopoIntersection's ParseByteArray and ToByteArray agreeing on length.
				Byte[] nBytesNeeded = intersection.ToByteArray();
				if( bList.size() < nBytesNeeded.length ) { throw new Exception( "not long enough to include the data for intersection[" + i + "]" ); }
				bList.subList( 0, nBytesNeeded.length ).clear();
			}
		} catch( Exception e ) {
			String s = ( ( ( e == null ) || ( e.getMessage() == null ) ) ? "null" : e.getMessage() );
			if( log != null ) { log.Print( "ERROR in PSATopoIntersectionCollection::ParseByteArray() -- " + s ); }
			
			// Any failure discards the partly built collection, so the caller gets either every
			// intersection or null.
			rv = null;
		}
		return rv;
	}
	
	public static PSATopoIntersectionCollection ParseXML( Element src ) { return PSATopoIntersectionCollection.ParseXML( src, null ); }
	/**
	 * Returns null only for a null element; an element with no intersection children gives an
	 * empty collection.
	 */
	public static PSATopoIntersectionCollection ParseXML( Element src, Logger log ) {
		if( src == null ) { return null; }
		
		PSATopoIntersectionCollection rv = new PSATopoIntersectionCollection();

		Element[] intersectionNodeList = StringOperations.SelectNodes( src, PSATopoIntersection.DefaultXMLHeader );
		if( intersectionNodeList != null ) {
			for( int i = 0; i < intersectionNodeList.length; i++ ) {
				try {
					PSATopoIntersection nIntersection = PSATopoIntersection.ParseXML( intersectionNodeList[i] );
				
					// Null or invalid intersections are dropped without logging, and a repeated
					// key is dropped by Add.
					if( ( nIntersection != null ) && nIntersection.IsValid() ) { rv.Add( nIntersection ); }
				} catch( Exception e ) {
					// A failing node is logged with its 1-based position and skipped, so later
					// nodes still load.
					String s = ( ( ( e == null ) || ( e.getMessage() == null ) ) ? "null" : e.getMessage() );
					if( log != null ) { log.Print( "ERROR in PSATopoIntersectionCollection::ParseXML(" + ( i + 1 ) + " of " + intersectionNodeList.length + ") -- " + s ); }
				}
			}
		}
		return rv;
	}
}
