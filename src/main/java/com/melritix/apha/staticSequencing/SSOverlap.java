/*
 * Models an overlap as a number plus a list of parent phase numbers, and answers what the overlap
 * shows at a given second of an SSSequence cycle and when it next changes. GetCurrentState reads
 * the parents' vehicle states from the sequence. GetNextChange uses GetLastContiguousPhase while a
 * parent is green and GetNextPhase otherwise, with all times wrapping modulo the sequence
 * duration. The class also copies from a controller overlap object and converts to JSON and to and
 * from a byte stream made of the overlap number, a parent count and one byte per parent.
 */
package com.melritix.apha.staticSequencing;

import com.melritix.apha.prediction.psa.PSAPredictionChange;
import com.melritix.apha.status.APIConstants;
import com.melritix.controllerLib.overlap.TTSOverlapObject;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;

public class SSOverlap 
{
	//PROPERTIES
	public int OverlapNr = 0;
	
	/**
	 * Phase numbers whose activity drives this overlap; list order matters, because the state and
	 * change lookups act on the first parent that matches.
	 */
	public ArrayList < Integer > Parents = new ArrayList < Integer > ();
	
	
	//CONSTRUCTORS
	public SSOverlap()
	{
		
	}
	
	
	public SSOverlap( SSOverlap src )
	{
		this.CopyFrom( src );
	}
	
	
	public SSOverlap( TTSOverlapObject src )
	{
		this.CopyFrom( src );
	}
	
	
	public void CopyFrom( TTSOverlapObject src )
	{
		this.Clear();
		
		if( src != null )
		{
			this.OverlapNr = src.OverlapNr;
			
			// Parents are appended after Clear, so the list ends up holding exactly the source's
			// parent phases.
			this.Parents.addAll( src.ParentPhases );
		}
	}
	
	
	public void CopyFrom( SSOverlap src )
	{
		this.Clear();
		
		if( src != null )
		{
			this.OverlapNr = src.OverlapNr;
			
			this.Parents.addAll( src.Parents );
		}
	}
	
	
	public void Clear()
	{
		this.Clear( true );
	}
	
	
	public void Clear( Boolean complete )
	{
		this.OverlapNr = 0;
		this.Parents.clear();
	}
	
	
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "{" );

			sb.append( "\"OverlapNr\":" + this.OverlapNr );
			
			sb.append( ",\"Parents\":[" );
			
			for( int i = 0; i < this.Parents.size(); i++ )
			{
				if( i > 0 )
				{
					sb.append( ',' );
				}
				
				sb.append( this.Parents.get( i ).toString() );
			}
			
			sb.append( ']' );
			
		sb.append( "}" );
		
		return sb.toString();
	}
	
	
	/**
	 * The first parent in Parents that is active at cycleSec settles the answer: green if that
	 * parent shows green, otherwise green or amber depending on what follows it. Red is returned
	 * only when no parent is active at all.
	 */
	public APIConstants.SignalState GetCurrentState( int cycleSec, SSSequence seq )
	{
		//DETERMINE IF THIS OVERLAP IS GREEN OR NOT AT THE GIVEN CYCLE SECOND
		SSPhaseGroup activePhases = seq.GetActiveSeqPhases( cycleSec );
		
		for( int pNr : this.Parents )
		{
			if( activePhases.Items.containsKey( pNr ) )
			{
				SSPhase cParentPhase = seq.GetPhase( pNr );
				APIConstants.SignalState cState = cParentPhase.GetVehStateAtTime( cycleSec );
				
				if( cState == APIConstants.SignalState.Green )
				{
					return cState;
				}
				else
				{
					// The second after the parent ends is checked, wrapping to 0 at the cycle end;
					// with a duration of 100 and a parent ending at 99, the check is made at
					// second 0. If a parent is active there, the overlap carries green through
					// this parent's clearance instead of going amber.
					int nextPhaseStart = cParentPhase.EndTime() + 1;
					
					if( nextPhaseStart >= seq.Duration() )
					{
						nextPhaseStart = 0;
					}
					
					SSPhaseGroup nextActivePhases = seq.GetActiveSeqPhases( nextPhaseStart );
					
					for( SSPhase cPhase : nextActivePhases.Items.values() )
					{
						if( this.Parents.contains( cPhase.ID ) )
						{
							return APIConstants.SignalState.Green;
						}
					}
					
					return APIConstants.SignalState.Amber;
				}
			}
		}
		
		//IF WE GOT THIS FAR, NO PARENT WAS ACTIVE DURING THE GIVEN TIME
		return APIConstants.SignalState.Red;
	}
	
	
	public PSAPredictionChange GetNextChange( int cycleSec, SSSequence seq )
	{
		PSAPredictionChange rv = new PSAPredictionChange();
		// Every prediction made here carries the same confidence of 15.
		rv.Confidence = 15;
		
		SSPhaseGroup activePhases = seq.GetActiveSeqPhases( cycleSec );
		
		for( int pNr : this.Parents )
		{
			if( activePhases.Items.containsKey( pNr ) )
			{
				SSPhase cPhase = seq.GetPhase( pNr );
				APIConstants.SignalState state = cPhase.GetVehStateAtTime( cycleSec );
				
				if( state != APIConstants.SignalState.Green )
				{
					// An active parent that is not green is passed over, so a parent in its
					// clearance falls through to the next-green search below.
					continue;
				}
				
				// While a parent is green, the change comes when the last phase of the chain of
				// parents running on from it begins its amber. With a duration of 100, cycleSec 90
				// and that amber at 20, the result is (20 + 100 - 90) % 100 = 30 seconds until
				// red.
				SSPhase nextPhase = this.GetLastContiguousPhase( pNr, seq );
				
				if( nextPhase != null )
				{
					rv.BulbColor = APIConstants.SignalState.Red;
					
					rv.TimeToChange = ( ( nextPhase.StartAmberTime()  + seq.Duration() ) - cycleSec ) % seq.Duration();
					
					return rv;
				}
			}
		}
		
		SSPhase nextGreenPhase = this.GetNextPhase( cycleSec, seq );
		
		if( nextGreenPhase == null )
		{
			// Null is returned only when GetNextPhase finds nothing, which happens when Parents is
			// empty.
			rv = null;
		}
		else
		{
			rv.BulbColor = APIConstants.SignalState.Green;
			
			rv.TimeToChange = ( ( nextGreenPhase.StartTime  + seq.Duration() ) - cycleSec ) % seq.Duration();
		}
		
		return rv;
	}
	
	
	/**
	 * Picks the parent whose start comes soonest after cycleSec, measured forward round the cycle.
	 * With a duration of 100 and cycleSec 80, starts at 10 and 90 give 30 and 10, so the phase
	 * starting at 90 wins. A start equal to cycleSec gives 0, and because the comparison is
	 * strict, ties keep the earlier parent in the list.
	 */
	public SSPhase GetNextPhase( int cycleSec, SSSequence seq )
	{
		SSPhase rv = null;
		int lastTimeToChange = 0;
		
		ArrayList < Integer > allPhases = new ArrayList < Integer > ();
		allPhases.addAll( this.Parents );
		
		for( int pNr : allPhases )
		{
			SSPhase cPhase = seq.GetPhase( pNr );
			
			if( rv == null )
			{
				rv = cPhase;
				lastTimeToChange = ( ( cPhase.StartTime  + seq.Duration() ) - cycleSec ) % seq.Duration();
			}
			else
			{
				int cTimeToChange = ( ( cPhase.StartTime  + seq.Duration() ) - cycleSec ) % seq.Duration();
				
				//REPLACE CURRENT NEXTPHASE IF THIS ONE STARTS SOONER!
				if( cTimeToChange < lastTimeToChange )
				{
					rv = cPhase;
					lastTimeToChange = cTimeToChange;
				}
			}
		}
		
		return rv;
	}
	
	
	/**
	 * Follows parents that start at, or run across, the current end time, repeating passes over
	 * Parents in list order so a link is found wherever the following phase appears in Parents.
	 */
	public SSPhase GetLastContiguousPhase( int currentPhaseNumber, SSSequence seq )
	{
		ArrayList < Integer > allPhases = new ArrayList < Integer > ();
		allPhases.addAll( this.Parents );
		
		//STARTS AT THE CURRENT ONE;
		SSPhase currentPhase = seq.GetPhase( currentPhaseNumber );
		
		SSPhase rv = currentPhase;
		int endTime = currentPhase.EndTime();
		
		// An end exactly at the cycle length is the same moment as second 0, so it is folded to 0
		// to match phases that start the next cycle.
		if( endTime == seq.Duration() )
		{
			endTime = 0;
		}
		
		for( int pass = 0; pass < allPhases.size(); pass++ )
		for( int pNr : allPhases )
		{
			// A parent starting at 40 continues a chain ending at 40, and so does one running from
			// 30 to 60, since it spans 40; either way the chain's end moves to that parent's end.
			SSPhase cPhase = seq.GetPhase( pNr );
			
			//IF THIS PHASE MATCHES THE ENDTIME, UPDATE THE RETURN VALUE AND ENDTIME!
			if( ( cPhase.StartTime == endTime ) || ( ( cPhase.StartTime < endTime ) && ( cPhase.EndTime() > endTime ) ) )
			{
				//UPDATE THE ENDTIME
				endTime = cPhase.EndTime();
				
				if( endTime == seq.Duration() )
				{
					endTime = 0;
				}
				
				//UPDATE THE RETURN VALUE
				rv = cPhase;
			}
		}
		
		return rv;
	}
	
	
	public Byte[] ToByteStream( Versioning v )
	{
		return this.ToByteStream( v, null );
	}
	
	
	public Byte[] ToByteStream( Versioning v, Logger log )
	{
		ArrayList < Byte > rv = new ArrayList < Byte > ();
		
		// Each value is cast to one byte, so overlap numbers, parent counts and parent numbers
		// above 255 keep only their low eight bits.
		try
		{
			//OVERLAP NUMBER
			rv.add( (byte)( this.OverlapNr ) );
		
			//NUMBER OF PARENT PHASES
			rv.add( (byte)( this.Parents.size() ) );
			
			//PARENT PHASES
			for( int parentPhase : this.Parents )
			{
				rv.add( (byte)( parentPhase ) );
			}
		}
		catch( Exception e )
		{
			String eMsg = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			// A message that already begins with ERROR is taken as reported by an inner call and
			// is not printed again.
			String s = eMsg.startsWith( "ERROR" ) ? eMsg : "ERROR in " + this.getClass().getSimpleName() + "::ToByteStream() -- " + eMsg;
			
			if( !eMsg.startsWith( "ERROR" ) && ( log != null ) )
			{
				log.Print( s );
			}
			
			rv.clear();
			
			//SINGLE ZERO BYTE
			rv.add( (byte)0 );
		}
		
		return rv.toArray( new Byte[ rv.size() ] );
	}
	
	
	public static Pair< Integer, SSOverlap> ParseByteStream(Byte[] src, Versioning v, int cOffset )
	{
		return ParseByteStream( src, v, cOffset, null );
	}
	
	
	public static Pair< Integer, SSOverlap> ParseByteStream(Byte[] src, Versioning v, int cOffset, Logger log )
	{
		Pair< Integer, SSOverlap> rv = new Pair< Integer, SSOverlap>();
		
		// Obj1 carries the read position and ends one past the last byte consumed; offset 10 with
		// two parents reads bytes 10 to 13 and ends at 14.
		rv.Obj1 = cOffset;
		rv.Obj2 = new SSOverlap();
		
		try
		{
			//OVERLAP NUMBER
			if( src.length < rv.Obj1 + 1 )
			{
				throw new Exception( "not long enough to include the overlap number" );
			}
			
			//COPIES THE OVERLAP NUMBER
			rv.Obj2.OverlapNr = src[ rv.Obj1 ] & 0x00ff;
			rv.Obj1++;
			
			//PARENT PHASES
			if( src.length < rv.Obj1 + 1 )
			{
				throw new Exception( "not long enough to include the number of parent phases" );
			}
			
			// Values are masked with 0xff so bytes read back as 0 to 255 instead of negative
			// numbers.
			int nParentPhases = src[ rv.Obj1 ] & 0x00ff;
			rv.Obj1++;
			
			for( int i = 0; i < nParentPhases; i++ )
			{
				// Each byte is bounds-checked before it is read, so a truncated stream raises a
				// described error instead of an index exception.
				if( src.length < rv.Obj1 + 1 )
				{
					throw new Exception( "not long enough to include the parent phase" );
				}
				
				rv.Obj2.Parents.add( ( src[ rv.Obj1 ] & 0x00ff ) );
				
				rv.Obj1++;
			}
		}
		catch( Exception e )
		{
			String s = ( ( e != null ) && ( e.getMessage() != null ) ) ? e.getMessage() : "null";
			
			if( log != null )
			{
				log.Print( "ERROR in SSOverlap::ParseByteStream() -- unable to decode data -- " + s );
			}
			
			rv = null;
		}
		
		return rv;
	}
}
