/*
 * Keeps staged sequences keyed by plan number and turns them into JSON, CSV rows or a byte stream,
 * each time walking the keys in ascending order so the same contents give the same output whatever
 * order they were added in. The byte form is one count byte followed by each sequence's own bytes.
 * ParseByteStream reads that layout back from a given offset and returns the offset just past what
 * it read, together with the rebuilt collection. Copies are deep, built through the StagedSequence
 * copy constructor.
 */
package com.melritix.apha.stageBased;

import com.melritix.util.csv.CSVObject;
import com.melritix.util.csv.CSVRow;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class StagedSequenceCollection 
{
	//PROPERTIES
	public HashMap < Integer, StagedSequence > Items = new HashMap < Integer, StagedSequence > ();
	
	
	//CONSTRUCTORS
	public StagedSequenceCollection()
	{
		
	}
	
	public StagedSequenceCollection( StagedSequenceCollection src )
	{
		this.CopyFrom( src );
	}
	
	
	//METHODS
	public void CopyFrom( StagedSequenceCollection src )
	{
		// Clearing first means a null source leaves an empty collection rather than keeping the
		// old contents.
		this.Clear();
		
		if( src != null )
		{
			for( int key : src.Items.keySet() )
			{
				// Each entry is a new StagedSequence built from the source one, so the two
				// collections do not share sequence objects.
				this.Items.put( key, new StagedSequence( src.Items.get( key ) ) );
			}
		}
	}
	
	
	public void Clear()
	{
		this.Clear( true );
	}
	
	
	public void Clear( boolean complete )
	{
		this.Items.clear();
	}
	
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append( '{' );
		
		sb.append( "\"Items\":" + '[' );
		
		ArrayList < Integer > sList = new ArrayList < Integer > ( this.Items.keySet() );
		// Sorting the plan numbers fixes the array order instead of relying on the HashMap's
		// iteration order.
		Collections.sort( sList );
		
		for( int i = 0; i < sList.size(); i++ )
		{
			if( i > 0 )
			{
				sb.append( ',' );
			}
			
			sb.append( this.Items.get( sList.get( i ) ).ToJSONString() );
		}
		
		sb.append( ']' );
		
		sb.append( '}' );
		
		return sb.toString();
	}
	
	
	public CSVObject ToCSV()
	{
		CSVObject rv = new CSVObject();
		
		ArrayList < Integer > sList = new ArrayList < Integer > ( this.Items.keySet() );
		Collections.sort( sList );
		
		for( int i = 0; i < sList.size(); i++ )
		{
			// A blank row goes between consecutive sequences, so three sequences give their own
			// rows plus two empty rows, with none before the first.
			if( i > 0 )
			{
				CSVRow tempRow = new CSVRow();
				rv.Rows.add( tempRow );
			}
			
			rv.Rows.addAll( this.Items.get( sList.get(i) ).ToCSV().Rows );
		}
		
		return rv;
	}
	
	
	public Byte[] ToByteStream( Versioning v )
	{
		return this.ToByteStream( v, null );
	}
	
	
	public Byte[] ToByteStream( Versioning v, Logger log )
	{
		// Only the low eight bits of the size are written, so the count reads back correctly only
		// for up to 255 sequences.
		ArrayList < Byte > rv = new ArrayList < Byte > ();
		
		try
		{
			//NUMBER OF SEQUENCES
			rv.add( (byte)( this.Items.size() ) );
			
			//SEQUENCES
			ArrayList < Integer > sList = new ArrayList < Integer > ( this.Items.keySet() );
			Collections.sort( sList );
			
			for( int nSeq : sList )
			{
				//ADD THIS ONE'S BYTE VALUES TO THE MIX!
				rv.addAll( Arrays.asList( this.Items.get( nSeq ).ToByteStream(v, log ) ) );
			}
			
			
		}
		catch( Exception e )
		{
			String s = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			
			if( log != null )
			{
				log.Print( "ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + s );
			}
			
			// On any failure the partial output is dropped and replaced by a single zero count
			// byte, which ParseByteStream reads back as an empty collection.
			rv.clear();
			
			//0 SEQUENCES
			rv.add( (byte)0 );
		}
		
		
		return rv.toArray( new Byte[ rv.size() ] );
	}
	
	
	public static Pair< Integer, StagedSequenceCollection > ParseByteStream(Byte[] src, Versioning v, int cOffset )
	{
		return ParseByteStream( src, v, cOffset, null );
	}
	
	
	public static Pair< Integer, StagedSequenceCollection > ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log )
	{
		Pair< Integer, StagedSequenceCollection > rv = new Pair< Integer, StagedSequenceCollection >();
		
		rv.Obj1 = cOffset;
		rv.Obj2 = new StagedSequenceCollection();
		
		try
		{
			// The offset must point at a byte inside src; a 5-byte array with offset 5 fails here.
			// The count byte read next is masked to 0..255 so it is never negative.
			if( src.length < rv.Obj1 + 1 )
			{
				throw new Exception( "not long enough to include the number of plans" );
			}
			
			//NUMBER OF SEQUENCES
			int nPlans = src[ rv.Obj1 ] & 0x00ff;
			rv.Obj1++;
		
			for( int i = 0; i < nPlans; i++ )
			{
				//ADD THESE VALUES TO THE MIX!
				Pair < Integer, StagedSequence > cSeq = StagedSequence.ParseByteStream( src, v, rv.Obj1, log );
				rv.Obj1 = cSeq.Obj1;
				
				if( cSeq.Obj2 == null )
				{
					// One unreadable sequence makes the whole parse return null instead of a
					// partial collection.
					throw new Exception( "failed to parse plan[" + i + "] of " + nPlans );
				}
				
				//IF THIS PLAN ISN'T ALREADY IN THE COLLECTION, ADD AN ENTRY FOR IT
				if( !rv.Obj2.Items.containsKey( cSeq.Obj2.PlanNr ) )
				{
					// The key comes from the sequence's own PlanNr, not its position in the
					// stream. When two entries share a plan number the first one read is kept, and
					// the later one's bytes are still consumed.
					rv.Obj2.Items.put( cSeq.Obj2.PlanNr, cSeq.Obj2 );
				}
			}
		}
		catch( Exception e )
		{
			String s = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			
			if( log != null )
			{
				log.Print( "ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s );
			}
			
			// Callers get null rather than a pair, so no offset is left to resume reading after a
			// failure.
			rv = null;
		}
		
		
		return rv;
	}
}
