/*
 * Describes an edit to a user's region targets as three collections: regions to insert, regions
 * whose target set is replaced, and regions to remove. DetectChanges builds that description from
 * the current collection plus collections of added and dropped targets, working on copies of the
 * entries it needs. ApplyChanges then writes the description into a collection in place, handling
 * inserts, then replacements, then removals, so a later step overrides an earlier one for the same
 * region.
 */
package com.melritix.apha.uac;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;

import org.apache.commons.lang3.ArrayUtils;

//
//    Synopsis
//    --------
//
//    Information about changes to accounts
//
//    Definition
//    ----------
//
//    Defines changes
//

public class PSAUserCoverageChanges
{

    //----------------------------------------------------------------------------
    //
    //    Public Members
    //
    //----------------------------------------------------------------------------

    public PSARegionTargetsCollection NewRegions;
    public PSARegionTargetsCollection ModifiedRegions;
    public PSARegionTargetsCollection DroppedRegions;

    //----------------------------------------------------------------------------
    //
    //    Constructors
    //
    //----------------------------------------------------------------------------

    public PSAUserCoverageChanges()
    {

        //setup data members
        NewRegions = new PSARegionTargetsCollection();
        ModifiedRegions = new PSARegionTargetsCollection();
        DroppedRegions = new PSARegionTargetsCollection();

    }

    public PSAUserCoverageChanges(PSAUserCoverageChanges src)
    {

        //setup data members
        NewRegions = new PSARegionTargetsCollection();
        ModifiedRegions = new PSARegionTargetsCollection();
        DroppedRegions = new PSARegionTargetsCollection();

        //call common methods
        CopyFrom(src);

    }

    //----------------------------------------------------------------------------
    //
    //    Public Methods
    //
    //----------------------------------------------------------------------------

    public void CopyFrom(PSAUserCoverageChanges src)
    {

        //clear current data
        Clear();

        //process parameter
        if (src != null)
        {
            NewRegions.CopyFrom(src.NewRegions);
            ModifiedRegions.CopyFrom(src.ModifiedRegions);
            DroppedRegions.CopyFrom(src.DroppedRegions);
        }

    }

    public void Clear()
    {
    	Clear(true);
    }
    
    public void Clear(Boolean complete)
    {
        //reset values
    	NewRegions.Clear(complete);
    	ModifiedRegions.Clear(complete);
    	DroppedRegions.Clear(complete);
    }

    public String ToJSONString()
    {

        //declare variables
        String s;

        //init variables
        s = "\"NewRegions\":" + NewRegions.ToJSONString();
        s += ",\"ModifiedRegions\":" + ModifiedRegions.ToJSONString();
        s += ",\"DroppedRegions\":" + DroppedRegions.ToJSONString();

        //return function value
        return "{" + s + "}";

    }

    /**
     * This mutates src directly, and a null src does nothing. New regions overwrite any existing
     * entry with a copy. Dropped regions are removed last, so a region listed both as modified and
     * as dropped ends up absent.
     */
    public void ApplyChanges(PSARegionTargetsCollection src)
    {

        //check parameter
        if (src != null)
        {
            
        	//process new regions
        	for(PSARegionTargets nReg : NewRegions.Items.values())
        		src.Items.put(nReg.Region,new PSARegionTargets(nReg));
        	
        	//process modified regions
        	for(PSARegionTargets mReg : ModifiedRegions.Items.values())
        	{
        		// A missing region gets an empty entry first so that CopyFrom has something to
        		// write into.
        		if(src.Items.containsKey(mReg.Region) == false)
        			src.Items.put(mReg.Region,new PSARegionTargets());
        		src.Items.get(mReg.Region).CopyFrom(mReg);
        	}
        	
        	//process dropped regions
        	for(PSARegionTargets dReg : DroppedRegions.Items.values())
        		src.Items.remove(dReg.Region);
        	
        }

    }

    /**
     * Null arguments count as empty collections. Added targets are handled first: a region already
     * in src becomes a modified copy of its src entry with the added targets passed to
     * MergeTargets; otherwise a copy of the added entry goes into NewRegions. Dropped targets not
     * found in either NewRegions or src are ignored.
     */
    public static PSAUserCoverageChanges DetectChanges(PSARegionTargetsCollection _src, PSARegionTargetsCollection _addedData, PSARegionTargetsCollection _droppedData)
    {

    	//declare variables
    	PSARegionTargetsCollection src, addedData, droppedData;
    	PSAUserCoverageChanges rv;
    	
    	//initialize variables
    	src = _src == null ? new PSARegionTargetsCollection() : _src;
    	addedData = _addedData == null ? new PSARegionTargetsCollection() : _addedData;
    	droppedData = _droppedData == null ? new PSARegionTargetsCollection() : _droppedData;
    	rv = new PSAUserCoverageChanges();
    	
    	//process added data
    	for(PSARegionTargets cReg : addedData.Items.values())
    	{
    		if(src.Items.containsKey(cReg.Region))
    		{
    			rv.ModifiedRegions.Items.put(cReg.Region, new PSARegionTargets(src.Items.get(cReg.Region)));
    			// The copy made above is what receives the merge, so the entry in _src itself is
    			// not changed here.
    			rv.ModifiedRegions.Items.get(cReg.Region).MergeTargets(cReg.Targets.toArray(new Integer[cReg.Targets.size()]));
    		}
    		else
    			rv.NewRegions.Items.put(cReg.Region, new PSARegionTargets(cReg));
    	}

    	//process dropped data
    	for(PSARegionTargets cReg : droppedData.Items.values())
    	{
    		//see if in new regions
    		if(rv.NewRegions.Items.containsKey(cReg.Region))
    		{
    			// RemoveTargets takes primitive ints, so the Integer list is unboxed; MergeTargets
    			// takes the boxed array.
    			rv.NewRegions.Items.get(cReg.Region).RemoveTargets(ArrayUtils.toPrimitive(cReg.Targets.toArray(new Integer[cReg.Targets.size()])));
    			// A new region left with no targets is removed entirely, so nothing is inserted
    			// for it.
    			if(rv.NewRegions.Items.get(cReg.Region).Targets.size() == 0)
    				rv.NewRegions.Items.remove(cReg.Region);
    		}
    		else if(src.Items.containsKey(cReg.Region))
    		{
    			// The added pass may already have made a modified entry for this region; reusing
    			// it lets both the added and the dropped targets take effect.
    			if(rv.ModifiedRegions.Items.containsKey(cReg.Region) == false)
    				rv.ModifiedRegions.Items.put(cReg.Region, new PSARegionTargets(src.Items.get(cReg.Region)));
    			rv.ModifiedRegions.Items.get(cReg.Region).RemoveTargets(ArrayUtils.toPrimitive(cReg.Targets.toArray(new Integer[cReg.Targets.size()])));
    			if(rv.ModifiedRegions.Items.get(cReg.Region).Targets.size() == 0)
    			{
    				rv.ModifiedRegions.Items.remove(cReg.Region);
    				// A region emptied by drops moves to DroppedRegions as a copy of the dropped
    				// request's entry, not the src entry, and ApplyChanges only uses its Region
    				// name.
    				rv.DroppedRegions.Items.put(cReg.Region, new PSARegionTargets(cReg));
    			}
    		}
    	}
    	
    	//return function value
    	return rv;
    	
    }
    
}
