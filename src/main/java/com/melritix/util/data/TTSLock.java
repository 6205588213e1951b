package com.melritix.util.data;

import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

/**
 * General multi-threading lock class, demonstrates
 * generic method for locking that can be used
 */
public class TTSLock
{
    public static Logger LOG = new Logger( TTSLock.class );
    protected volatile Boolean Locked = false;
    
    /**
     * Class constructor, starts with a default
     * value, which may get updated later.
     */
    public TTSLock()
    {
        //Defaults were set as member values earlier
    }
    
    /**
     * Class constructor, copies from the specified source
     */
    public TTSLock( TTSLock src )
    {
        CopyFrom( src );
    }
    
    public void CopyFrom( TTSLock src )
    {
        Clear();
        if( src != null )
        {
            this.Locked = src.Locked;
        }
    }
    
    public void Clear()
    {
        Clear( true );
    }
    
    public void Clear( boolean complete )
    {
        this.Locked = false;
    }
    
    /**
     * Returns a representative string of the data associated with the
     * class
     * @return String representation
     */
    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "{" );
        
        sb.append( "\"Locked\":\"" + ( Locked ? "yes" : "no" ) + "\"" );
        
        sb.append( "}" );
        return sb.toString();
    }
    
    /**
     * Acquire the lock, blocking until we get it
     * */
    public Boolean AcquireLock()
    {
        return AcquireLock( new TimeSpan() );
    }
    
    /**
     * Attempts to acquire lock on the token, blocking until we either get it
     * or we expire the specified timeout limit
     * 
     * @param maxWaitTime Maximum amount of time to wait for a token before
     *          we give up and return. A TimeSpan value that is not positive
     *          means we wait effectively forever.
     * @return True if we get the lock, false if we give up before that
     * */
    public Boolean AcquireLock( TimeSpan maxWaitTime )
    {
        Boolean rv = false;
        try
        {
            long timeout;
            Boolean useTimeout = ( maxWaitTime.TotalMilliseconds() > 0 );
            if( useTimeout )
                timeout = TimeOperations.GetCurrentTime() + (long)maxWaitTime.TotalMilliseconds();
            else
                timeout = 0;
            
            while( true )
            {
                synchronized( this )
                {
                    if( !Locked )
                    {
                        Locked = true;
                        rv = true;
                        break;
                    }
                }
                Thread.sleep( 10 );
                
                if( useTimeout && TimeOperations.GetCurrentTime() >= timeout )
                {
                    break;
                }
            }
        }
        catch( Exception e )
        {
            String s = ( e == null || e.getMessage() == null ? "null" : e.getMessage() );
            LOG.Error( "ERROR in " + getClass().getSimpleName() + "::AcquireLock() -- " + s );
            rv = false;
        }
        
        return rv;
    }
    
    /**
     * Releases the lock currently held
     * */
    public void ReleaseLock()
    {
        Locked = false;
    }
}
