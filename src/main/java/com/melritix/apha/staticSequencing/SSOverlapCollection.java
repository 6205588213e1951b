/*
 * Holds overlaps keyed by overlap number and moves them between controller data, JSON, CSV and the
 * byte stream that SSOverlap defines. The byte stream is a count byte followed by each overlap's
 * bytes in ascending number order, and ParseByteStream rebuilds it while advancing an absolute
 * offset. CSV output and input share the SubColumnNames enum, whose ordinals before Count fix the
 * column positions. JSON and CSV follow the map's iteration order rather than sorted numbers.
 */
package com.melritix.apha.staticSequencing;

import com.melritix.controllerLib.overlap.TTSOverlapCollection;
import com.melritix.util.csv.CSVObject;
import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class SSOverlapCollection 
{
	//PROPERTIES
	public HashMap< Integer , SSOverlap > Items = new HashMap< Integer, SSOverlap >();
	
	
	//CONSTRUCTORS
	public SSOverlapCollection()
	{
		
	}
	
	
	public SSOverlapCollection( SSOverlapCollection src )
	{
		this.CopyFrom( src );
	}
	
	
	//METHODS
	public void CopyFrom( TTSOverlapCollection src )
	{
		// Clearing first means a null source leaves an empty collection.
		this.Clear();
		
		if( src != null )
		{
			ArrayList < Integer > keys = new ArrayList < Integer > ( src.Items.keySet() );
			
			for( int key : keys )
			{
				this.Items.put( key, new SSOverlap( src.Items.get( key ) ) );
			}
		}
	}
	
	
	public void CopyFrom( SSOverlapCollection src )
	{
		this.Clear();
		
		if( src != null )
		{
			ArrayList < Integer > keys = new ArrayList < Integer > ( src.Items.keySet() );
			
			for( int key : keys )
			{
				// Each overlap is rebuilt through the SSOverlap copy constructor, so the two
				// collections share no SSOverlap objects.
				this.Items.put( key, new SSOverlap( src.Items.get( key ) ) );
			}
		}
	}
	
	
	public void Clear()
	{
		this.Clear( true );
	}
	
	
	public void Clear( Boolean complete )
	{
		this.Items.clear();
	}
	
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "{" );
		
			sb.append( "\"Items\":{" );
			
				ArrayList < Integer > keys = new ArrayList < Integer > ( Items.keySet() );
				
				for( int i = 0; i < keys.size(); i++ )
				{
					if( i > 0 )
					{
						sb.append( ',' );
					}
					
					// Keys become quoted JSON member names, so overlap 3 is written as "3":
					// followed by that overlap's object.
					sb.append( "\"" + keys.get( i ) + "\":" + this.Items.get( keys.get( i ) ).ToJSONString() );
				}
				
			sb.append( '}' );
			
		sb.append( "}" );
		
		return sb.toString();
	}
	
	
	public Byte[] ToByteStream( Versioning v )
	{
		return this.ToByteStream( v, null );
	}
	
	
	public Byte[] ToByteStream( Versioning v, Logger log )
	{
		ArrayList < Byte > rv = new ArrayList < Byte > ();
		
		// The count is written as one byte, so it reads back correctly only for up to 255
		// overlaps.
		try
		{
			//NUMBER OF OVERLAPS
			rv.add( (byte)( this.Items.size() ) );
			
			//OVERLAPS
			ArrayList < Integer > sList = new ArrayList < Integer > ( this.Items.keySet() );
			// Sorting gives the same byte layout regardless of insertion order.
			Collections.sort( sList );
			
			for( int oNr : sList )
			{
				rv.addAll( Arrays.asList( this.Items.get( oNr ).ToByteStream(v, log ) ) );
			}
		}
		catch( Exception e )
		{
			String eMsg = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			String s = eMsg.startsWith( "ERROR" ) ? eMsg : "ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + eMsg;
			
			if( !eMsg.startsWith( "ERROR" ) && ( log != null ) )
			{
				log.Print( s );
			}
			
			rv.clear();
			
			//0 OVERLAPS
			rv.add( (byte)0 );
		}
		
		
		return rv.toArray( new Byte[ rv.size() ] );
	}
	
	
	public CSVObject ToCSV()
	{
		CSVObject rv = new CSVObject();
		
		//ADDS THE COLUMN HEADERS
		rv.Rows.add( SSOverlapCollection.GetCSVColumnHeaders() );
		
		for( SSOverlap cOverlap : this.Items.values() )
		{
			rv.Rows.add( SSOverlapCollection.GetOverlapRow( cOverlap ) );
		}
		
		return rv;
	}
	
	
	public static CSVRow GetOverlapRow( SSOverlap overlap )
	{
		CSVRow rv = new CSVRow();
		
		// The loop stops at Count's ordinal, so only the Overlap and Parents columns are written,
		// with Parents rendered as NumericSequence text.
		for( int j = 0; j < SubColumnNames.Count.ordinal(); j++ )
		{
			switch( SubColumnNames.values()[j] )
			{
				case Overlap:
					rv.Columns.add( "" + overlap.OverlapNr );
					break;
					
				case Parents:
					NumericSequence nSeq = NumericSequence.GenerateSequence( overlap.Parents );
					rv.Columns.add( nSeq.toString() );
					break;
					
				default:
					break;
			}
		}
		
		return rv;
	}
	
	
	public static CSVRow GetCSVColumnHeaders()
	{
		//ARRANGE A ROW OF EMPTY COLUMN HEADERS, ONE PER SUBCOLUMN
		CSVRow rv = new CSVRow();
		
		for( int j = 0; j < SubColumnNames.Count.ordinal(); j++ )
		{
			String cVal = "";
			
			rv.Columns.add( cVal );
		}
		
		return rv;
	}
	
	
	public static Pair< Integer, SSOverlapCollection> ParseByteStream(Byte[] src, Versioning v, int cOffset )
	{
		return ParseByteStream( src, v, cOffset, null );
	}
	
	
	public static Pair< Integer, SSOverlapCollection> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log )
	{
		Pair< Integer, SSOverlapCollection> rv = new Pair< Integer, SSOverlapCollection>();
		
		rv.Obj1 = cOffset;
		rv.Obj2 = new SSOverlapCollection();
		
		try
		{
			//NUMBER OF OVERLAPS
			if( src.length < rv.Obj1 + 1 )
			{
				throw new Exception( "not long enough to include the number of overlaps" );
			}
		
			int nOverlaps = src[ rv.Obj1 ] & 0x00ff;
			rv.Obj1++;
			
			for( int i = 0; i < nOverlaps; i++ )
			{
				Pair< Integer, SSOverlap > cOverlap = SSOverlap.ParseByteStream(src, v, rv.Obj1, log );
			
				//THE RETURNED OFFSET IS ALREADY ABSOLUTE
				rv.Obj1 = cOverlap.Obj1;
			
				if( cOverlap.Obj2 != null )
				{
					// On a duplicate overlap number the first one read is kept, and the later one
					// still advances the offset.
					if( !rv.Obj2.Items.containsKey( cOverlap.Obj2.OverlapNr ) )
					{
						rv.Obj2.Items.put( cOverlap.Obj2.OverlapNr, cOverlap.Obj2 );
					}
				}
			}
		}
		catch( Exception e )
		{
			String s = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			
			if( log != null )
			{
				log.Print( "ERROR in SSOverlapCollection::ParseByteStream() -- unable to decode data -- " + s );
			}
			
			rv = null;
		}
		
		
		return rv;
	}
	
	
	public static SSOverlapCollection ParseCSV( CSVObject src )
	{
		return SSOverlapCollection.ParseCSV( src, null );
	}
	
	
	public static SSOverlapCollection ParseCSV( CSVObject src, Logger log )
	{
		SSOverlapCollection rv = new SSOverlapCollection();
		
		try
		{
			if( src == null )
			{
				throw new Exception( "source is null" );
			}
			else if( src.Rows.size() < 1 )
			{
				// A source with only the header row passes this check and yields an empty
				// collection.
				throw new Exception( "not enough rows in source (" + src.Rows.size() + " < 1)" );
			}
			
			Pair< Boolean, Integer > iVal = new Pair< Boolean, Integer >();
			Pair< Boolean, NumericSequence > nSeq = new Pair< Boolean, NumericSequence >();
			
			//ASSUME THE FIRST ROW CONTAINS COLUMN HEADERS AND SKIP ANY I/O FOR THE FIRST ROW!
			for( int i = 1; i < src.Rows.size(); i++ )
			{
				CSVRow cRow = src.Rows.get( i );
				SSOverlap nOverlap = new SSOverlap();
				
				// A row with fewer than two columns aborts the whole parse, which then returns
				// null even if earlier rows were fine.
				if( cRow.Columns.size() < 2 )
				{
					throw new Exception( "not enough columns in row " + i + " (" + cRow.Columns.size() + " < 2)" );
				}
				else
				{
					for( int j = 0; j < Math.min( cRow.Columns.size(), SubColumnNames.Count.ordinal() ); j++ )
					{
						// Column position selects the SubColumnNames entry, and any column from
						// Count onward is ignored.
						switch( SubColumnNames.values()[j] )
						{
							case Overlap:
								iVal = Validation.ValidateIntegerString( cRow.Columns.get(j).trim() );
								
								// An overlap number that fails validation leaves OverlapNr at 0,
								// so that row is stored under key 0.
								if( iVal.Obj1 )
								{
									nOverlap.OverlapNr = iVal.Obj2;
								}
								
								break;
								
							case Parents:
								nSeq = Validation.ValidateSequenceString( cRow.Columns.get(j).trim(), false, false );
								
								// A parents column that fails validation leaves the overlap with
								// no parents.
								if( nSeq.Obj1 )
								{
									nOverlap.Parents.addAll( Arrays.asList( nSeq.Obj2.ToArray() ) );
								}
								
								break;
								
							default:
								break;
						}
					}
				}
				
				// put overwrites, so a later row with the same overlap number replaces an earlier
				// one, unlike the byte parser, which keeps the first.
				rv.Items.put( nOverlap.OverlapNr, nOverlap );
			}
		}
		catch( Exception e )
		{
			String s = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			
			if( log != null )
			{
				log.Print( "ERROR in " + rv.getClass().getSimpleName() + "::ParseCSV() -- " + s );
			}
			
			rv = null;
		}
		
		return rv;
	}
	
	
	/**
	 * Ordinals map to column positions: Overlap is column 0 and Parents column 1, and Count's
	 * ordinal of 2 is the number of columns. Unknown sits after Count, so the column loops never
	 * reach it.
	 */
	public enum SubColumnNames 
	{
		Overlap,
		Parents,
		Count,
		Unknown
	}
}
