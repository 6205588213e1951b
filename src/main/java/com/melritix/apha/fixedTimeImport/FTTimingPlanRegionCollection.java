package com.melritix.apha.fixedTimeImport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Regions keyed by region name.
 */
public class FTTimingPlanRegionCollection
{
    // Public variables

    /**
     * The subordinate elements
     */
    public HashMap<String,FTTimingPlanRegion> Items = new HashMap<String,FTTimingPlanRegion>();

    // Constructors

    /**
     * Non-data constructor
     */
    public FTTimingPlanRegionCollection()
    {
    }

    /**
     * Copy constructor
     */
    public FTTimingPlanRegionCollection(FTTimingPlanRegionCollection src)
    {
        // Copy the data
        CopyFrom(src);
    }

    // Methods

    /**
     * Copies the source data into this instance
     */
    public void CopyFrom(FTTimingPlanRegionCollection src)
    {
        // Clear the data
        Clear();

        // Check for no data
        if (src == null) return;

        // Normal case; copy the data
        for (String key : src.Items.keySet() ) Items.put(key, new FTTimingPlanRegion(src.Items.get(key)));
    }

    // Methods -- Clear

    /**
     * Clears the written variables
     */
    public void Clear() { Clear(true); }

    /**
     * Clears the written variables
     */
    public void Clear(Boolean complete)
    {
        // Normal reset
        Items.clear();
    }

    // Methods -- ToJSONString

    /**
     * Converts the instance to its JSON representation as a string
     */
    public String ToJSONString()
    {
        // Set the return variable and common variables
        StringBuilder               sb      = new StringBuilder();

        // Create a temp list and sort the keys
        ArrayList<String>  sList      = new ArrayList<String> (Items.keySet() );
        // Regions are emitted sorted by name, so output does not depend on map order.
        Collections.sort(sList);

        // Open the element
        sb.append("{");

        // Open the items array
        sb.append("\"Items\":[");

        // Each item after the first is preceded by a comma. Example: two regions give
        // {"Items":[{...},{...}]}.
        for (int nodeIndex = 0; nodeIndex < sList.size(); nodeIndex++)
        {
            // Add the node delimiter
            if (nodeIndex > 0) sb.append(",");

            // Append the children nodes
            sb.append(Items.get(sList.get(nodeIndex)).ToJSONString());
        }

        // An empty collection still produces {"Items":[]}.
        sb.append("]");

        // Close the element
        sb.append("}");

        // Return the JSON string
        return sb.toString();
    }

    // Methods -- Update

    /**
     * Updates the instance with data from the source.
     * By default, items not in the source are kept
     */
    public void Update(FTTimingPlanRegionCollection src) { Update(src, false); }

    /**
     * Updates the instance with data from the source and controls the deletion logic.
     * If the full replacement flag is false, items not in the source are not deleted.
     */
    public void Update(FTTimingPlanRegionCollection src, Boolean fullReplacement)
    {
        // Check for errors
        if (src == null) return;

        // Check for delete
        if (fullReplacement)
        {
            // Create a temp list and sort the keys
            ArrayList<String> origNames = new ArrayList<String>(Items.keySet() );
            // Removal loops over a separate copy of the keys, so entries can be removed from Items
            // without disturbing the loop.
            Collections.sort(origNames);

            // Loop through the sorted keys and delete those not in the source
            for (String origReg : origNames )
            {
                // Only in full-replacement mode are regions absent from the source removed.
                if      (!src.Items.containsKey(origReg) ) Items.remove(origReg);
            }
        }

        // Create a temp list and sort the Keys
        ArrayList<String>  regNames       = new ArrayList<String> (src.Items.keySet() );
        // An existing region is merged through FTTimingPlanRegion.Update, so its name and any
        // plans missing from the source are kept. A new name gets a region constructed from the
        // source entry.
        Collections.sort(regNames);

        // Update the regions
        for (String regName : regNames)
        {
            // Update the region
            if (Items.containsKey(regName) ) Items.get(regName).Update(src.Items.get(regName) );

            // Add the region
            else { Items.put(regName, new FTTimingPlanRegion(src.Items.get(regName)) ); }
        }
    }
}
