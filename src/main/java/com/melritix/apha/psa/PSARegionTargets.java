package com.melritix.apha.psa;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * Holds one region name and its target numbers. Targets may contain duplicates in any order; only
 * MergeTargets and RemoveTargets sort the list. The ByteArray, String and CompressedXML parsers
 * return null rather than throwing on malformed input.
 */
@SuppressWarnings("all")
/** The PSARegionTargets class is used to hold a list of targets for a given region.
 * Region objects are used to store ephemeris data, and scan coverage data.
 * Ephemeris servers use Region objects to store which objects would theoretically be 
 * seen on their sensor from the region.  Scanner clients use Region objects to store the actual targets seen 
 * on a sensor, for the given scan time range.
*/
public class PSARegionTargets
{	
	/** The name of the sensor that the object is tracking */
	public String Region = "";
	/** The list of targets being tracked */
	public ArrayList<Integer> Targets = new ArrayList<Integer>();
	
	/** Initializes a PSARegionTargets object, using an empty sensor name */
	public PSARegionTargets()
	{
	}
		
	/** Initializes a PSARegionTargets object as a copy of the specified source.
	 * @param src (Required) The PSARegionTargets object to copy
	 */
	public PSARegionTargets( PSARegionTargets src )
	{
		// CopyFrom clears first, so a null source leaves an empty name and an empty list.
		CopyFrom( src );
	}
	
	/** Initializes a PSARegionTargets object, using the specified sensor name and an empty target list.
	 * @param _region (Required) The string sensor name
	 */
	public PSARegionTargets( String _region )
	{
		Region = _region;
	}
	
	/** Initializes a PSARegionTargets object, using the specified sensor name and list of targets.
	 * @param region (Required) The string sensor name
	 * @param targets (Required) The integer array of targets
	 */
	public PSARegionTargets( String region, ArrayList<Integer> targets )
	{
		Region = region;
		// The elements are copied, so later changes to the caller's list do not reach this object.
		// A null list throws.
		Targets.addAll( targets );
	}
	
	/** Copies the specified source PSARegionTargets object.
	 * @param src (Required) The PSARegionTargets object to copy.
	 */
	public void CopyFrom( PSARegionTargets src )
	{
		Clear();
		if ( src != null )
		{
			Region = src.Region;
			Targets.addAll( src.Targets );
		}
	}
		
	/** Clears all Region info 
	 */
	public void Clear()
	{
		Clear( true );
	}
	
	/** Clears all Region info 
	 */
	@SuppressWarnings("unused")
	public void Clear( Boolean complete )
	{
		Region = "";
		Targets.clear();
	}
	
	/** Adds every target of the specified source object that is not yet present in the current
	 * PSARegionTargets.
	 * @param src
	 */
	public void Update( PSARegionTargets src )
	{
		// Appends only targets not already present, in source order and without sorting;
		// duplicates already in this list stay. Each contains check scans the whole list, so cost
		// grows with the product of both sizes. A null source throws.
		for ( int target : src.Targets )
		{
			if ( !Targets.contains( target ) )
			{
				Targets.add( target );
			}
		}	
	}
	
	@Override
	public String toString()
	{
		// The format is "Name:[sequence]", which is the form ParseString reads back.
		String result = Region + 
					":[" + 
					NumericSequence.GenerateSequence( Targets.toArray( new Integer[ Targets.size() ] ), true ).toString() + 
					"]";
		
		return result;
	}
	
	/** Generates a JSON string for the PSARegionTargets object 
	 * @return the JSON string for the PSARegionTargets object
	 */
	public String ToJSONString()
	{
		String nameJson = "\"Region\":\"" + StringEscapeUtils.escapeJson(Region) + "\"";
		// Targets are written as one JSON string holding the sequence text, not as a JSON array of
		// numbers.
		String targetsJson = ",\"Targets\":\"" + NumericSequence.GenerateSequence( Targets.toArray( new Integer[ Targets.size() ] ), true ).toString() + "\"";					
		return "{" + nameJson + targetsJson + "}";		 
	}
	
	public String GetCompressedXMLAttributeString()
	{
		String regionAtt = "Region=\"" + Region + "\"";
		// This uses the one-argument GenerateSequence overload, unlike the other writers, which
		// pass true.
		String targetsAtt = " Targets=\""
						+ NumericSequence.GenerateSequence( Targets.toArray( new Integer[ Targets.size() ] ) ).toString()
						+ "\"";
		return regionAtt + targetsAtt;
	}
	
	/** Generates an XML string for the PSARegionTargets object
	 * @return the XML string for the PSARegionTargets object
	 */
	public String ToXMLString()
	{
		return ToXMLString( true, true, "" );
	}
	
	/** Generates an XML string for the PSARegionTargets object
	 * @param prettyPrint (Required) Indicates whether the generated XML string should be pretty-printed.
	 * @return the XML string for the PSARegionTargets object
	 */
	public String ToXMLString( Boolean prettyPrint )
	{
		return ToXMLString( prettyPrint, true, "" );
	}
	
	/** Generates an XML string for the PSARegionTargets object
	 * @param prettyPrint (Required) Indicates whether the generated XML string should be pretty-printed.
	 * @param includeHeader (Required) Indicates whether the top level tags for this object should be included.
	 * @return the XML string for the PSARegionTargets object
	 */
	public String ToXMLString( Boolean prettyPrint, Boolean includeHeader )
	{
		return ToXMLString( prettyPrint, includeHeader, "" );
	}
	
	/** Generates an XML string for the PSARegionTargets object
	 * @param prettyPrint (Required) Indicates whether the generated XML string should be pretty-printed.
	 * @param prefix (Required) The string value that should contain any indentation characters for the element string 
	 * @return the XML string for the PSARegionTargets object
	 */
	public String ToXMLString( Boolean prettyPrint, String prefix )
	{
		return ToXMLString( prettyPrint, true, prefix );
	}
	
	/** Generates an XML string for the PSARegionTargets object
	 * @param prettyPrint (Required) Indicates whether the generated XML string should be pretty-printed.
	 * @param includeHeader (Required) Indicates whether the top level tags for this object should be included.
	 * @param prefix (Required) The string value that should contain any indentation characters for the element string 
	 * @return the XML string for the PSARegionTargets object
	 */
	public String ToXMLString( Boolean prettyPrint, Boolean includeHeader, String prefix )
	{
		// When prettyPrint is false, prefix is ignored and no newlines are written.
		String indent = (prettyPrint ? prefix : "");
		String childIndent = (prettyPrint ? prefix + StringOperations.SkinnyIndentation : "");
		String newline = (prettyPrint ? "\n" : "");
		StringBuilder sb = new StringBuilder();
		if ( includeHeader ) { sb.append( indent + "<" + getClass().getSimpleName() + ">" ); }
		sb.append( newline + childIndent + "<Region>" + StringEscapeUtils.escapeXml10(Region) + "</Region>" );
		sb.append( newline + childIndent + "<Targets>" + NumericSequence.GenerateSequence( Targets.toArray( new Integer[ Targets.size() ] ), true ).toString() + "</Targets>" );
		if ( includeHeader ) { sb.append( newline + indent + "</" + getClass().getSimpleName() + ">" ); }
		return sb.toString();
	}
	
	public String ToCompressedXMLString()
	{	
		return ToCompressedXMLString( PSARegionTargets.class.getSimpleName() );
	}
	
	public String ToCompressedXMLString( String tagName )
	{
		StringBuilder sb = new StringBuilder();
		String attStr = GetCompressedXMLAttributeString().trim();
		// attStr always begins with Region=, so the output looks like <PSARegionTargets
		// Region="R1" Targets="..." /> with a space before the closing slash.
		sb.append( "<" + tagName + " " + attStr + ( attStr.length() > 0 ? " " : "" ) + "/>" );
		return sb.toString();
	}
	
	/** Generates a byte array representation of the PSARegionTargets
	 * @return a byte array of the PSARegionTargets
	 */
	public Byte[] ToByteArray()
	{
		// The layout is little-endian throughout: a 2-byte name length, the UTF-8 name bytes, a
		// 4-byte target count, then 4 bytes per target. Region "AB" with targets [5] gives 02 00
		// 41 42 01 00 00 00 05 00 00 00, which is 12 bytes. ParseByteArray reads the same layout.
		ArrayList<Byte> result = new ArrayList<Byte>();
		try 
		{
			Byte[] regionAry = ArrayUtils.toObject( Region.getBytes( "UTF-8" ) );
			// The length prefix is the UTF-8 byte count, not the character count, and it must fit
			// in a signed 16-bit value.
			result.addAll( Arrays.asList( ArrayUtils.toObject(		    		 																	
			    		 	  ByteBuffer.allocate( 2 )
						      		.order( ByteOrder.LITTLE_ENDIAN )
						      		.putShort( (short)regionAry.length )
						      		.array() ) ) );
			result.addAll( Arrays.asList( regionAry ) );
			result.addAll( Arrays.asList( ArrayUtils.toObject(		    		 																	
							  ByteBuffer.allocate( 4 )
						      		.order( ByteOrder.LITTLE_ENDIAN )
						      		.putInt( Targets.size() )
						      		.array() ) ) );
			for ( int target : Targets )
			{
				result.addAll( Arrays.asList( ArrayUtils.toObject(		    		 																	
									 ByteBuffer.allocate( 4 )
								      		.order( ByteOrder.LITTLE_ENDIAN )
								      		.putInt( target )
								      		.array() ) ) );
			}
		}
		catch ( Exception e )
		{
		}
		return( result.toArray( new Byte[ result.size() ] ) );
	}		
	
	public void MergeTargets( Integer[] src )
	{
		// The method works on a copy, so Targets is replaced in one step after sorting.
		ArrayList<Integer> result = new ArrayList<Integer>( Targets );

		for ( int cTarget : src )
		{
			// Zero and negative values are skipped, but existing non-positive entries in Targets
			// are kept. The result is sorted ascending; for example, [7,3] merged with [3,1,0]
			// gives [1,3,7].
			if ( cTarget > 0 )
			{
				if ( !result.contains( cTarget ) )
				{
					result.add( cTarget );
				}
			}
		}
		Collections.sort( result );
		
		Targets.clear();
		Targets.addAll( result );					
	}
	
	public void RemoveTargets( int[] src )
	{
		ArrayList<Integer> result = new ArrayList<Integer>( Targets );

		// cTarget is boxed to Integer, so remove(Object) deletes the first matching value. An int
		// would make it delete by index instead. Each occurrence in src removes only one copy of a
		// duplicated target.
		for ( Integer cTarget : src )
		{
			if ( cTarget > 0 )
			{
				result.remove( cTarget );
			}
		}
		Collections.sort( result );
		
		Targets.clear();
		Targets.addAll( result );					
	}
	
	public static Pair<Integer, PSARegionTargets> ParseByteArray( Byte[] src, int cOffset ) { return ParseByteArray( src, (Logger)null, cOffset ); }
    /**
     * Obj1 returns the offset just past the parsed record, so callers can read consecutive
     * records. Any short buffer or bad value yields a null pair, not a partial object.
     */
    public static Pair<Integer, PSARegionTargets> ParseByteArray( Byte[] src, Logger log, int cOffset )
	{
		Pair<Integer, PSARegionTargets> result = new Pair<Integer, PSARegionTargets>();
		result.Obj1 = cOffset;
		result.Obj2 = new PSARegionTargets();
		
		try 
	    {
			short len;
			int targetCount;
			// Each read checks the remaining length first, so truncated input fails with a named
			// message.
			if ( src.length - result.Obj1 < 2 ) { throw new Exception( "not long enough to include the region name length" ); }
			len = ByteBuffer.wrap( ArrayUtils.toPrimitive( Arrays.copyOfRange( src, result.Obj1, result.Obj1 + 2 ) ) )
					.order( ByteOrder.LITTLE_ENDIAN )
					.asShortBuffer()
					.get();
			result.Obj1 += 2;
			// A negative len makes copyOfRange throw, and that is caught like any other error.
			if ( src.length - result.Obj1 < len ) { throw new Exception( "not long enough to include the region name - len=" + len ); }
			result.Obj2.Region = new String( ArrayUtils.toPrimitive( Arrays.copyOfRange( src, result.Obj1, result.Obj1 + len ) ), "UTF-8" );
			result.Obj1 += len;
			if ( src.length - result.Obj1 < 4 ) { throw new Exception( "not long enough to include the target count" ); }
			targetCount = ByteBuffer.wrap( ArrayUtils.toPrimitive( Arrays.copyOfRange( src, result.Obj1, result.Obj1 + 4 ) ) )
					.order( ByteOrder.LITTLE_ENDIAN )
					.asIntBuffer()
					.get();
			result.Obj1 += 4;
			// targetCount is not checked against the remaining bytes up front. The per-target
			// length check stops a count that is too large for the buffer.
			for ( int i = 0; i < targetCount; i++ )
			{
				if ( src.length - result.Obj1 < 4 ) { throw new Exception( "not long enough to include the target at index " + i ); }
				result.Obj2.Targets.add( ByteBuffer.wrap( ArrayUtils.toPrimitive( Arrays.copyOfRange( src, result.Obj1, result.Obj1 + 4 ) ) )
						.order( ByteOrder.LITTLE_ENDIAN )
						.asIntBuffer()
						.get() );
				result.Obj1 += 4;
			}
	    }
	    catch ( Exception e )
		{
	    	String message = ( e != null && e.getMessage() != null ) ? e.getMessage() : "null";
	    	if ( log != null ) { log.Print( "ERROR in PSARegionTargets::ParseByteArray() -- " + message ); }
	    	result = null;
		}		
		return result;
	}		
	
	public static PSARegionTargets ParseString( String src )
	{
		PSARegionTargets result = new PSARegionTargets();
		Pair<Boolean, NumericSequence> nSeq;
		String[] parts;
		String tStr;
		
		nSeq = new Pair<Boolean, NumericSequence>();
		
		tStr = src.trim();
		// The input must split into exactly two parts on ":". A name containing a colon returns
		// null, and so does "R1:" with nothing after it, because split drops the trailing empty
		// part. Brackets around the sequence are optional.
		parts = tStr.split( ":" );
		if ( parts.length != 2 ) 
		{
			result = null;
		}
		else
		{
			result.Region = parts[ 0 ].trim();
			tStr = parts[1].trim();
			if ( tStr.startsWith( "[" ) ) { tStr = tStr.substring( 1 ).trim(); }
			if ( tStr.endsWith( "]" ) ) { tStr = tStr.substring( 0, tStr.length() - 1 ).trim(); }
			// An invalid sequence makes the whole result null, rather than a region with no
			// targets.
			nSeq = Validation.ValidateSequenceString( tStr, false, false );		
			if ( !nSeq.Obj1 ) 
			{
				result = null;
			}
			else
			{
				result.Targets.addAll( Arrays.asList( nSeq.Obj2.ToArray() ) );
			}
		}
		return result;
	}
	
	public static PSARegionTargets ParseXML( Element src )
	{
		PSARegionTargets result;
		
		if ( src == null )
		{
			result = null;
		}		
		else
		{
			result = new PSARegionTargets();
			Element regionNode, targetsNode;
			Pair<Boolean, NumericSequence> nSeq = new Pair<Boolean, NumericSequence>();
			Element[] tElems;
			
			// Only the first Region and Targets children are read. A missing child leaves the
			// empty default, and an invalid sequence leaves the list empty instead of failing.
			tElems = StringOperations.SelectNodes( src, "Region" );
			regionNode = ( tElems != null && tElems.length != 0 ? tElems[ 0 ] : null );										
			if ( regionNode != null )
			{
				result.Region = regionNode.getTextContent();
			}

			tElems = StringOperations.SelectNodes( src, "Targets" );
			targetsNode = ( tElems != null && tElems.length != 0 ? tElems[ 0 ] : null );										
			if ( targetsNode != null )
			{
				nSeq = Validation.ValidateSequenceString( targetsNode.getTextContent().trim(), false, false );		
				if ( nSeq.Obj1 )
				{
					if ( nSeq.Obj2 != null )
					{
						result.Targets.addAll( Arrays.asList( nSeq.Obj2.ToArray() ) );
					}
				}
			}
		}
		return result;
	}
	
	public static PSARegionTargets ParseCompressedXML( Element src )
	{
		PSARegionTargets result;
		
		if ( src == null )
		{
			result = null;
		}		
		else
		{
			String regionAtt, targetsAtt;
			result = new PSARegionTargets();
			Pair<Boolean, NumericSequence> nSeq = new Pair<Boolean, NumericSequence>();
						
			// DOM getAttribute returns an empty string for a missing attribute, so an absent
			// Region gives an empty name.
			regionAtt = src.getAttribute( "Region" );
			if ( regionAtt != null && regionAtt != null )
			{
				result.Region = regionAtt.trim();
			}

			targetsAtt = src.getAttribute( "Targets" );
			if ( targetsAtt != null && targetsAtt != null )
			{
				nSeq = Validation.ValidateSequenceString( targetsAtt.trim(), false, false );		
				if ( nSeq.Obj1 )
				{
					result.Targets.addAll( Arrays.asList( nSeq.Obj2.ToArray() ) );
				}
			}
		}
		return result;
	}
}
