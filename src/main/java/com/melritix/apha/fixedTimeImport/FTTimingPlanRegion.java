package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.actuatedImport.TimingPlanInfo;
import com.melritix.apha.actuatedImport.TimingPlanInfoRegion;
import com.melritix.apha.actuatedImport.TimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanRegion;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * A named region holding fixed-time timing plans in Intersections, keyed by integer SCNr.
 */
public class FTTimingPlanRegion
{
    // Static variables

    /**
     * The default XML node's tag
     */
    public static String DefaultXMLTag       = "Region";

    // Public variables

    /**
     * The name of the region
     */
    public String                 Name      = "";

    /**
     * The timing plan objects
     */
    public FTTimingPlanCollection    Intersections = new FTTimingPlanCollection();

    // Constructors

    /**
     * Non-data constructor
     */
    public FTTimingPlanRegion()
    {
    }

    /**
     * Copy constructor
     */
    public FTTimingPlanRegion(FTTimingPlanRegion src)
    {
        // Copy the data
        CopyFrom(src);
    }

    /**
     * Name constructor
     */
    public FTTimingPlanRegion(String _name)
    {
        // Store the name
        Name = _name;
    }

    // Methods

    /**
     * Copies the source data into this instance
     */
    public void CopyFrom(FTTimingPlanRegion src)
    {
        // Clear the data
        Clear();

        // Check for no data
        if (src == null) return;

        // Normal case; copy the data
        Name            = src.Name;
        // Clear() runs first, so a null source leaves this region with an empty name and no plans
        // rather than the old data.
        Intersections   .CopyFrom(src.Intersections);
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
        Name = "";
        // The name is always reset. The complete flag is only passed on to the plan collection.
        Intersections.Clear(complete);
    }

    // Methods -- ToJSONString

    /**
     * Converts the instance to its JSON representation as a string
     */
    public String ToJSONString()
    {
        // Get the children nodes
        String nameJson             = "\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\"";
        // The comma separating the two members is part of this fragment, so it must stay second.
        // Example: {"Name":"North","Intersections":...}.
        String intersectionsJson    = ",\"Intersections\":" + Intersections.ToJSONString();

        return "{" + nameJson + intersectionsJson + "}";
    }

    // Methods -- ToXMLString

    /**
     * Converts the instance to its string representation
     */
    public String ToXMLString(Versioning version, Boolean prettyPrint)
    {
        // Return the XML string
        return ToXMLString(version, prettyPrint, true, "");
    }

    /**
     * Converts the instance to its string representation
     */
    public String ToXMLString(Versioning version, Boolean prettyPrint, Boolean includeHeader)
    {
        // Return the XML string
        return ToXMLString(version, prettyPrint, includeHeader, "");
    }

    /**
     * Converts the instance to its string representation
     */
    public String ToXMLString(Versioning version, Boolean prettyPrint, String prefix)
    {
        // Return the XML string
        return ToXMLString(version, prettyPrint, true, prefix);
    }

    /**
     * Converts the instance to its string representation
     */
    public String ToXMLString(Versioning version, Boolean prettyPrint, Boolean includeHeader, String prefix)
    {
        // Set the indentations
        String indent                   = (prettyPrint ? prefix                                              : "");
        // Children go one SkinnyIndentation deeper only when pretty printing. Otherwise the indent
        // and line breaks are empty and the output is a single line.
        String childPrefix              = (prettyPrint ? prefix + StringOperations.SkinnyIndentation         : "");

        // Set the line break
        String lineBreak               = (prettyPrint ? "\n" : "");

        // Set the initial text
        StringBuilder sb                = new StringBuilder();
        int                 scNr;

        // Create the header tags
        if (includeHeader)
        {
            // With includeHeader false, only the child nodes are emitted, with no Region wrapper,
            // for a caller that writes its own enclosing element.
            sb.append(indent + "<" + DefaultXMLTag + ">");
        }

        // Get the children nodes
        sb.append(lineBreak + childPrefix + "<Name>" + StringEscapeUtils.escapeXml10(Name) + "</Name>");

        // Create a temp list and sort the Keys
        ArrayList<Integer>  sList       = new ArrayList<Integer> (Intersections.Items.keySet() );
        // Plans are written in ascending SCNr order, so the same content always gives the same
        // XML.
        Collections.sort(sList);

        // Loop through the sorted keys generate XML
        for (int scIndex = 0; scIndex < sList.size(); ++scIndex)
        {
            // Get the intersection number
            scNr = sList.get(scIndex);

            // Append the record
            sb.append(lineBreak + Intersections.Items.get(scNr).ToXMLString(version, true, prettyPrint, childPrefix));
        }

        // Append the footer tags
        if(includeHeader)
        {
            sb.append(lineBreak + indent + "</" + DefaultXMLTag + ">");
        }

        // Return the XML string
        return sb.toString();
    }

    // Methods -- Update

    /**
     * Updates the instance with data from the source.
     * By default, updates all data in this instance with source data.
     */
    public Boolean Update(FTTimingPlanRegion src) { return Update(src, null); }

    /**
     * Updates the instance with data from the source.
     * By default, updates all data in this instance with source data.
     */
    public Boolean Update(FTTimingPlanRegion src, Logger log)
    {
        // Every failure, including a null source, ends in a false result. It is logged only when a
        // log is supplied.
        try
        {            
            // Check for errors
            if (src == null                                    ) throw new Exception("source is null");

            // Update the subs
            Integer                             scNr;

            // This is a merge, not a replacement. Plans present here but absent from the source
            // are kept, and the region name is never changed.
            for (Iterator<Integer> iter = (src.Intersections.Items.keySet()).iterator(); iter.hasNext(); )
            {
                scNr = iter.next();
                // A new key gets an object constructed from the source entry, so the source's
                // instance is not stored here.
                if (!Intersections.Items.containsKey(scNr)) { Intersections.Items.put(scNr, new FTTimingPlanObject(src.Intersections.Items.get(scNr))); }
                else { Intersections.Items.get(scNr).CopyFrom(src.Intersections.Items.get(scNr)); }
            }
        }

        // Check for an exception
        catch (Exception e)
        {
            // Get the exception message
            String errorMessage = (e != null && e.getMessage() != null ? e.getMessage() : "null");

            // Write the exception, if informed
            if (log != null) log.Print("ERROR in " + getClass().getSimpleName() + "::Update() -- " + errorMessage);

            // Return a false reply
            return false;
        }

        // Return a successful result
        return true;
    }

    // Methods -- GetInfoRegion

    /**
     * Returns the timing plan info region for this region
     * Keeps only the first record for each SCNr
     */
    public TimingPlanInfoRegion GetInfoRegion()
    {
        // Get the current time and call the timed method
        return GetInfoRegion(TimeOperations.GetCurrentTime());
    }

    /**
     * Returns the timing plan info region for this region
     * Keeps only the first record for each SCNr
     */
    public TimingPlanInfoRegion GetInfoRegion(long updateTime)
    {
        // Set the return variables
        TimingPlanInfoRegion rv = new TimingPlanInfoRegion(Name);
        // Results are keyed by the info's own SCNr. A null info is skipped, and if two plans yield
        // the same SCNr only the first visited is kept.
        TimingPlanInfo      tpInfo;

        // Loop through all of the subs and update the region
        for (FTTimingPlanObject tpObj : Intersections.Items.values())
        {
            // Get the timing plan info for this intersection
            tpInfo = tpObj.GetInfo(updateTime);

            // If the intersection has a value, and is not already in the region, add it
            if      (tpInfo != null &&
                    !rv.Intersections.Items.containsKey(tpInfo.SCNr)) rv.Intersections.Items.put(tpInfo.SCNr, tpInfo);
        }

        // Return the timing plan info
        return rv;
    }

    // Methods -- Static

    // Methods -- Static -- ParseXML

    /**
     * Parses an XML node into a new instance of its type
     */
    public static FTTimingPlanRegion ParseXML(Element src, Versioning version)
    {
        // Return the parsed data
        return ParseXML(src, version, null);
    }

    /**
     * Parses an XML node into a new instance of its type
     */
    public static FTTimingPlanRegion ParseXML(Element src, Versioning version, Logger log)
    {
        // Check for no source, and return nothing
        if (src == null)
        {
            // A missing element yields null, not an empty region.
            return null;
        }

        // Store the source
        FTTimingPlanRegion rv             = new FTTimingPlanRegion();


        // Read the data
        Element[]                   nodes;
        Element                     node;

        // //////////////
        // Region Name //
        // //////////////
        nodes                           = StringOperations.SelectNodes(src, "Name");
        // Only the first Name child is used. With none, the name stays "".
        node                            = ( (nodes != null && nodes.length != 0) ? nodes[0] : null);

        // Surrounding whitespace from the XML text is dropped.
        if (node != null) rv.Name       = node.getTextContent().trim();

        // //////////////
        // Timing Plan //
        // //////////////
        FTTimingPlanObject           tpObj;
        // Plan nodes are looked up with the plan type's own tag.
        Element[]                   tpNodes                         = StringOperations.SelectNodes(src, FTTimingPlanObject.DefaultXMLTag);

        // A null node list is treated as a region with no plans.
        if (tpNodes != null)
        {
            // Plans are stored in document order. A plan that fails to parse is skipped, and for a
            // repeated SCNr the first occurrence wins.
            for (int nodeIndex = 0; nodeIndex < tpNodes.length; nodeIndex++)
            {
                // Parse the timing plan
                tpObj = FTTimingPlanObject.ParseXML(tpNodes[nodeIndex], version, log);

                // Store the timing plan, if valid and not already present
                if (tpObj != null && !rv.Intersections.Items.containsKey(tpObj.SCNr)) rv.Intersections.Items.put(tpObj.SCNr, tpObj);
            }
        }

        // Return the result
        return rv;
    }

    // Methods -- Static -- ConvertFromActuatedData

    /**
     * Converts an actuated timing plan region to a fixed time region
     */
    public static FTTimingPlanRegion ConvertFromActuatedData(TimingPlanRegion actuatedRegion)
    {
        // Set the return value
        FTTimingPlanRegion rv     = new FTTimingPlanRegion();

        // Convert the simple fields
        rv.Name         = actuatedRegion.Name;

        // Convert the actuated timing plans
        FTTimingPlanObject nObj;

        // Loop through each timing plan and convert them
        for (TimingPlanObject tObj : actuatedRegion.Intersections.Items.values())
        {
            // Convert
            nObj                            = FTTimingPlanObject.ConvertFromActuatedData(tObj);

            // Store it
            rv.Intersections    .Items.put(nObj.SCNr, nObj);
        }

        // Return the result
        return rv;
    }
}
