/*
 * Holds lanes keyed by lane number and serializes them as a little-endian two-byte count, then
 * each lane's bytes in ascending lane-number order, then a one-byte flag. CopyFrom rebuilds each
 * entry by its exact runtime class. ParseByteArray reads the layout back by handing the remaining
 * bytes to PSATopoLane.ParseByteArray and re-serializing each parsed lane to know how far to
 * advance. GetReferenceLane resolves a lane number to a reference lane by following the
 * RefLaneNumber links of computed lanes.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

public class PSATopoLaneCollection {

	/**
	 * Keyed by each lane's GetKey value, its lane number; values may be plain, reference or
	 * computed lane types.
	 */
	public HashMap<Integer, PSATopoLane> Items = new HashMap<Integer, PSATopoLane>();

	/**
	 * Written as the last byte of ToByteArray and restored by ParseByteArray.
	 */
	private Boolean isComputedLane = false; // set during GetReferenceLane() when following redirects through computed lanes

    // 
    // constructors
    // 
    public PSATopoLaneCollection(){}
    
    public PSATopoLaneCollection(PSATopoLaneCollection src)
    {
        CopyFrom(src);
    }
    
    /**
     * Matches the exact runtime class, not instanceof, so each entry is rebuilt with its own copy
     * constructor. An entry of any other class, including a further subclass, is stored as null
     * under its key.
     */
    public void CopyFrom(PSATopoLaneCollection src)
    {
        Clear();

        if (src != null)
        {
            for (int key: src.Items.keySet())
            {
                if (src.Items.get(key).getClass().equals(PSATopoReferenceLane.class))
                {
                	Items.put(key, new PSATopoReferenceLane(src.Items.get(key)));                	
                }
                else if (src.Items.get(key).getClass().equals(PSATopoComputedLane.class))
                {
                	Items.put(key, new PSATopoComputedLane(src.Items.get(key)));
                	
                }
                else if (src.Items.get(key).getClass().equals(PSATopoLane.class))
                {
                	Items.put(key, new PSATopoLane(src.Items.get(key)));
                }
                else
                {
                    Items.put(key, null);
                }
            }
        }
    }   
    
    public void Clear()
    {
        Clear(true);
    }    
    
    public void Clear(Boolean complete)
    {
        Items.clear();
        // Also resets the flag, so a cleared collection serializes with a 0 final byte.
        isComputedLane = false;
    }
    
    /**
     * Example: lanes with keys 5 and 2 give 02 00, then lane 2's bytes, then lane 5's bytes, then
     * the flag byte.
     */
    public Byte[] ToByteArray()
    {
    	ArrayList<Byte> rv = new ArrayList<Byte>();
    	
    	//size of collection
    	rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Short.BYTES).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array())));
    	
    	//lanes sorted by lane number
    	//items may not be added sequentially - hence we must sort
    	ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        // HashMap iteration order is not defined, so sorting keeps the output the same for the
        // same contents.
        Collections.sort(sList);
        for(Integer laneNr : sList)
        {
        	rv.addAll(Arrays.asList(Items.get(laneNr).ToByteArray()));
        }
    	
    	//isComputedLane
        rv.add((byte)(isComputedLane ? 1 : 0));
    	
    	return rv.toArray(new Byte[rv.size()]);
    }

    /**
     * Lanes appear in the Items array in ascending lane-number order.
     */
    public String ToJSONString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("{");
        
        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());
        
        Collections.sort(sList);

        sb.append("\"Items\":[");
        for (int i = 0; i < sList.size(); i++)
        {
            if (i > 0) { sb.append(","); }
            sb.append(Items.get(sList.get(i)).ToJSONString());
        }
        sb.append("]");

        sb.append("}");

        return sb.toString();
    }
    
    //false if src is null or its key exists already. true otherwise
    public Boolean Add(PSATopoLane src)
    {
        Boolean rv;

        if (src == null)
        {
            rv = false;
        }
        else
        {
            int nKey = src.GetKey();
            // An existing lane with the same number is kept and never replaced.
            if (Items.containsKey(nKey))
            {
                rv = false;
            }
            else
            {
                Items.put(nKey, src);
                rv = true;
            }
        }

        return rv;
    }
    
    /**
     * Returns false at the first lane whose own IsValid fails; an empty collection is valid.
     */
    public Boolean IsValid()
    {
        ArrayList<Integer> sList = new ArrayList<Integer>(Items.keySet());

        Collections.sort(sList);

        for (int i = 0; i < sList.size(); i++)
        {
            if (Items.get(sList.get(i)).IsValid() == false)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts a fresh visited set for each lookup.
     */
    public PSATopoReferenceLane GetReferenceLane(int LaneNumber)
    {
        return GetReferenceLane(LaneNumber, new HashSet<Integer>());
    }

    /**
     * Returns the lane itself when it is a reference lane and follows RefLaneNumber when it is a
     * computed lane. It returns null for a missing number, a plain PSATopoLane, or a chain that
     * revisits a computed lane.
     */
    private PSATopoReferenceLane GetReferenceLane(int LaneNumber, HashSet<Integer> visited)
    {
        PSATopoReferenceLane rv = null;
        isComputedLane = false;

        if (!Items.containsKey(LaneNumber))
        {
            rv = null;
        }
        else if (Items.get(LaneNumber).getClass().equals(PSATopoReferenceLane.class))
        {
            rv = (PSATopoReferenceLane)Items.get(LaneNumber);
        }
        else if (Items.get(LaneNumber).getClass().equals(PSATopoComputedLane.class))
        {
            // HashSet.add returns false for a number already seen, so a cycle such as computed
            // lane 4 pointing to 7 and 7 pointing back to 4 ends with null instead of endless
            // recursion.
            if (!visited.add(LaneNumber))
            {
                rv = null;
            }
            else
            {
                isComputedLane = true;
                rv = GetReferenceLane(((PSATopoComputedLane)Items.get(LaneNumber)).RefLaneNumber, visited);
            }
        }
        else
        {
            rv = null;
        }

        return rv;
    }
    
    public static PSATopoLaneCollection ParseByteArray(Byte[] src)
    {
    	return ParseByteArray(src, null);
    }
    
    /**
     * Parsed lanes come back as plain PSATopoLane objects, whatever type was serialized. When two
     * lanes share a number, the first is kept and the later one's bytes are still consumed.
     */
    public static PSATopoLaneCollection ParseByteArray(Byte[] src, Logger log)
    {
    	PSATopoLaneCollection rv = new PSATopoLaneCollection();
    	
    	ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
    	
    	try
    	{
    		//number of topoLanes in collection
        	if(bList.size() < Short.BYTES)
        		throw new Exception("not long enough to include the number of Topo Lanes in the Collection");
        	short topoLaneLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Short.BYTES).toArray(new Byte[Short.BYTES]))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
        	bList.subList(0, Short.BYTES).clear();
        		
        	//parse lanes
    		for(int i=0; i<topoLaneLength; i++)
    		{
    			// Each lane is parsed from the head of all remaining bytes, then re-serialized
    			// below to find how many bytes it used so they can be dropped.
    			PSATopoLane topoLane = PSATopoLane.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
    			if(topoLane == null)
    				throw new Exception("failed to parse intersecton data at index-" + i + " of " + topoLaneLength);
    			
    			//add topo lane to collection
    			if(!rv.Items.containsKey(topoLane.LaneNumber))
    				rv.Items.put(topoLane.LaneNumber, topoLane);
    			
    			//remove bytes parsed from topoLane
    			Byte[] nBytesNeeded = topoLane.ToByteArray();
    			if(bList.size() < nBytesNeeded.length)
    				throw new Exception("not long enough to include the data for topo lane[" + i + "]");
    			bList.subList(0, nBytesNeeded.length).clear();
    		}
    		
    		//isComputedLane
    		if(bList.size() < 1)
    			throw new Exception("not long enough to include isComputedLane");
    		// Any positive byte value sets the flag.
    		rv.isComputedLane = (bList.get(0) > 0) ? true : false;
    		bList.remove(0);
        }
        catch(Exception e)
    	{
    		String s = "null";
        	if(e != null && e.getMessage() != null)
        		s = e.getMessage();
        	
        	if(log != null)
        		log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
        	
        	// Any failure discards the partly built collection.
        	rv = null;
    	}
    	
    	return rv;
    }
}
