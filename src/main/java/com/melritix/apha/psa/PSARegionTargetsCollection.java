package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Items is keyed by each entry's Region value. Changing an entry's Region afterwards does not move
 * its key.
 */
@SuppressWarnings("all")
/** The PSARegionTargetsCollection object is a collection of PSARegionTargets objects.
 * Ephemeris servers use PSARegionTargetsCollection objects to store which objects would theoretically be 
 * seen on their sensor from the region.  Scanner clients use PSARegionTargetsCollection objects to store the 
 * actual targets seen on a sensor, for the given scan time range. 
 */
public class PSARegionTargetsCollection 
{
	/** The collection of PSARegionTargets objects.  The entry key for each item is its PSARegionTargets Region value */
	public HashMap<String, PSARegionTargets> Items = new HashMap<String, PSARegionTargets>();
	
	/** Initializes a PSARegionTargetsCollection object.
	 */
	public PSARegionTargetsCollection()
	{
	}
	
	/** Initializes a PSARegionTargetsCollection object as a copy of the specified source object.
	 * @param src (Required) The PSARegionTargetsCollection object to copy
	 */
	public PSARegionTargetsCollection( PSARegionTargetsCollection src )
	{
		CopyFrom( src );		
	}
	
	/** Initializes a PSARegionTargetsCollection object, containing one region and its targets.
	 * @param region The region name.
	 * @param targets The list of targets for the region.
	 */
	public PSARegionTargetsCollection( String region, ArrayList<Integer> targets )
	{
		PSARegionTargets nRegion = new PSARegionTargets( region, targets );
		Items.put( nRegion.Region, nRegion );
	}
	
	/** Copies the specified source PSARegionTargetsCollection object.
	 * @param src (Required) The PSARegionTargetsCollection object to copy
	 */
	public void CopyFrom( PSARegionTargetsCollection src )
	{
		Clear();
		if ( src != null )
		{
			for ( String key : src.Items.keySet() )
			{
				// Each entry is copied through the PSARegionTargets copy constructor, so the two
				// collections never share target lists.
				Items.put( key, new PSARegionTargets( src.Items.get( key ) ) );					
			}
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
		Items.clear();
	}
	
	/** Updates the PSARegionTargetsCollection with all of the specified source object contents.
	 * If any key value is not present in the current PSARegionTargetsCollection, then a new
	 * PSARegionTargets object for that key is added; the source targets are then merged into it.
	 * @param src (Required) The source object to retrieve unmatched key values from
	 */
	public void Update( PSARegionTargetsCollection src )
	{
		// Regions missing here are created empty and then filled, so lists from src are not shared
		// by reference. A null source throws.
		for ( PSARegionTargets cRegion : src.Items.values() )
		{
			if ( !Items.containsKey( cRegion.Region ) )
			{
				Items.put( cRegion.Region, new PSARegionTargets( cRegion.Region ) );
			}
			Items.get( cRegion.Region ).Update( cRegion );
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb;
		ArrayList<String> sList;
		
		sb = new StringBuilder();
		sList = new ArrayList<String>( Items.keySet() );
		// Keys are sorted so the text is stable from run to run. Entries are joined with "; ",
		// which ParseString splits on.
		Collections.sort( sList );
		for ( int i = 0; i < sList.size(); i++ )
		{
			if ( i > 0 ) { sb.append( "; " ); }
			sb.append( Items.get( sList.get( i ) ).toString() );
		}
		
		return sb.toString();
	}
	
	/** Generates a JSON string for the PSARegionTargetsCollection object
	 * @return the JSON string for the PSARegionTargetsCollection object
	 */
	public String ToJSONString()
	{
		StringBuilder sb;
		ArrayList<String> sList;
		
		sb = new StringBuilder();
		sb.append( "{" );
		sb.append( "\"Items\":[" );
		sList = new ArrayList<String>( Items.keySet() );
		Collections.sort( sList );
		for ( int i = 0; i < sList.size(); i++ )
		{
			if ( i > 0 ) { sb.append( "," ); }
			sb.append( Items.get( sList.get( i ) ).ToJSONString() );
		}
		sb.append( "]" );
		sb.append( "}" );
		
		return sb.toString();
	}
	
	/** Generates a byte array representation of the PSARegionTargetsCollection
	 * @return a byte array of the PSARegionTargetsCollection
	 */
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> result = new ArrayList<Byte>();
		// The layout is a 4-byte little-endian region count, followed by each region's own record
		// back to back. Region order follows HashMap iteration and is not sorted, unlike toString
		// and ToJSONString.
		result.addAll( Arrays.asList( ArrayUtils.toObject(		    		 																	
						 ByteBuffer.allocate( 4 )
					      		.order( ByteOrder.LITTLE_ENDIAN )
					      		.putInt( Items.size() )
					      		.array() ) ) );		
		ArrayList<String> keys = new ArrayList<String>( Items.keySet() );
		for( String key : keys )
		{
			result.addAll( Arrays.asList( Items.get( key ).ToByteArray() ) );
		}					
		return( result.toArray( new Byte[ result.size() ] ) );
	}		
	
	public Boolean ContainsATarget()
	{
		Boolean result = false;
		for ( PSARegionTargets cRegion : Items.values() )
		{
			if ( cRegion.Targets.size() > 0 )
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	public Boolean ContainsTarget( String region, int target )
	{
		// An absent region gives false rather than an error.
		Boolean result = true;
		PSARegionTargets tRegion;
		
		if ( !Items.containsKey( region ) )
		{
			result = false;
		}
		else
		{
			tRegion = Items.get( region );
			result = tRegion.Targets.contains( target );
		}
		return result;
	}
	
	/**
	 * Returns true when some region appears in both collections and they share at least one target
	 * number. A null argument gives false.
	 */
	public Boolean ContainsTarget( PSARegionTargetsCollection coverage )
	{
		Boolean result = false;
		PSARegionTargets tRegion;
		
		if ( coverage != null )
		{
			for ( PSARegionTargets cRegion : coverage.Items.values() )
			{
				if ( Items.containsKey( cRegion.Region ) )
				{
					tRegion = Items.get( cRegion.Region );
					for ( int cTarget : cRegion.Targets )
					{
						if ( tRegion.Targets.contains( cTarget ) )
						{
							result = true;
							break;
						}
					}
					if ( result ) { break; }
				}
			}
		}
		return result;
	}
	
	public int TotalTargets()
	{
		int result = 0;
		
		for ( PSARegionTargets cRegion : Items.values() )
		{
			// A target listed under two regions is counted once for each region.
			result += cRegion.Targets.size();
		}
		return result;
	}
	
	public static Pair<Integer, PSARegionTargetsCollection> ParseByteArray( Byte[] src, int cOffset ) { return ParseByteArray( src, cOffset, (Logger)null ); }
    public static Pair<Integer, PSARegionTargetsCollection> ParseByteArray( Byte[] src, int cOffset, Logger log )
	{
		Pair<Integer, PSARegionTargetsCollection> result = new Pair<Integer, PSARegionTargetsCollection>();
		result.Obj1 = cOffset;
		result.Obj2 = new PSARegionTargetsCollection();
		
		try 
	    {
			Pair<Integer, PSARegionTargets> rData;
			int dataSize;			
			int itemCount;
			if ( src.length - result.Obj1 < 4 ) { throw new Exception( "not long enough to include the item count" ); }
			itemCount = ByteBuffer.wrap( ArrayUtils.toPrimitive( Arrays.copyOfRange( src, result.Obj1, result.Obj1 + 4 ) ) )
					.order( ByteOrder.LITTLE_ENDIAN )
					.asIntBuffer()
					.get();
			result.Obj1 += 4;
			for ( int i = 0; i < itemCount; i++ )
			{
				dataSize = 0;
				
				rData = PSARegionTargets.ParseByteArray( src, log, result.Obj1 );
				// A single failing region record aborts the whole parse, and the method returns
				// null.
				if ( rData.Obj2 == null ) { throw new Exception( "unable to parse region at index " + i ); }
				result.Obj1 = rData.Obj1;								
				// A repeated region name overwrites the earlier record instead of merging with it.
				result.Obj2.Items.put( rData.Obj2.Region, rData.Obj2 );				
				result.Obj1 += dataSize;
			}
	    }
	    catch ( Exception e )
		{
	    	String message = ( e != null && e.getMessage() != null ) ? e.getMessage() : "null";
	    	if ( log != null ) { log.Print( "ERROR in PSARegionTargetsCollection::ParseByteArray() -- " + message ); }
	    	result = null;
		}		
		return result;
	}
    
	public static PSARegionTargetsCollection ParseString( String src )
	{
		PSARegionTargetsCollection result = new PSARegionTargetsCollection();
		String[] parts;
		PSARegionTargets cRegion;
		
		// Parts that fail to parse are skipped silently. Repeated region names are merged through
		// MergeTargets, which also drops zero and negative targets and sorts each list.
		parts = src.split(";");
		for ( int i = 0; i < parts.length; i++ )
		{
			cRegion = PSARegionTargets.ParseString( parts[ i ].trim() );
			if ( cRegion != null )
			{
				if ( !result.Items.containsKey( cRegion.Region ) )
				{
					result.Items.put( cRegion.Region, new PSARegionTargets( cRegion.Region ) );
				}
				result.Items.get( cRegion.Region ).MergeTargets( cRegion.Targets.toArray( new Integer[ cRegion.Targets.size() ] ) );
			}
		}
		return result;
	}
}
