/*
 * Holds a user name and a collection of region target sets, and converts them to and from JSON,
 * XML and a compact little-endian byte form. Every constructor first creates an empty name and an
 * empty collection, and copying goes through CopyFrom, which clears and then copies the name and
 * regions. ToByteArray writes a 2-byte length, the UTF-8 name bytes and then the collection's own
 * bytes. ParseByteArray reads that same layout from a given offset and returns the offset just
 * past the record together with the object, or null on any failure. ParseXML reads UserName and
 * Region elements, keeping the first entry for each region name.
 */
package com.melritix.apha.uac;

import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

//
//    Synopsis
//    --------
//
//    Coverage data
//
//    Definition
//    ----------
//
//    Defines the entities targeted by a subscriber
//

public class PSAUserCoverage
{

    //----------------------------------------------------------------------------
    //
    //    Public Members
    //
    //----------------------------------------------------------------------------

    public String UserName;
    /**
     * Region target sets whose Items map is keyed by region name. Every constructor creates it, so
     * the other methods use it without a null check; ParseByteArray replaces it with the parsed
     * collection.
     */
    public PSARegionTargetsCollection Regions;

    //----------------------------------------------------------------------------
    //
    //    Constructors
    //
    //----------------------------------------------------------------------------

    public PSAUserCoverage()
    {

        //setup data members
        UserName = "";
        Regions = new PSARegionTargetsCollection();

    }

    /**
     * The fields must exist before CopyFrom runs, because CopyFrom calls Clear, which calls
     * Regions.Clear and would fail on a null collection.
     */
    public PSAUserCoverage(PSAUserCoverage src)
    {

        //setup data members
        UserName = "";
        Regions = new PSARegionTargetsCollection();

        //call common routines
        CopyFrom(src);

    }

    /**
     * Only the name is set here; the region collection stays empty.
     */
    public PSAUserCoverage(String _userName)
    {

        //setup data members
        UserName = "";
        Regions = new PSARegionTargetsCollection();

        //call common routines
        UserName = _userName;

    }

    //----------------------------------------------------------------------------
    //
    //    Public Methods
    //
    //----------------------------------------------------------------------------

    public void CopyFrom(PSAUserCoverage src)
    {

        //clear current data
        Clear();

        //check what we got
        if (src != null)
        {
            UserName = src.UserName;
            // The collection's contents go into this object's existing instance, so the source's
            // collection reference is not taken over.
            Regions.CopyFrom(src.Regions);
        }

    }

    public void Clear()
    {
    	Clear(true);
    }
    
    /**
     * With complete false the user name is kept, and the flag is passed on to the collection's own
     * Clear.
     */
    public void Clear(Boolean complete)
    {
        //reset values
    	if(complete)
    		UserName = "";
        Regions.Clear(complete);
    }

    public String ToJSONString()
    {

        //declare variables
        String s;

        //init variables
        s = "\"UserName\":\"" + StringEscapeUtils.escapeJson(UserName) + "\"";
        // The collection supplies its own JSON, which is embedded here as a raw value, not as a
        // quoted string.
        s += ",\"Regions\":" + Regions.ToJSONString();

        //return function value
        return "{" + s + "}";

    }

    public String ToXMLString()
    {
    	return ToXMLString(true,true,"");
    }
    
    public String ToXMLString(Boolean prettyPrint)
    {
    	return ToXMLString(prettyPrint,true,"");
    }

    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader)
    {
    	return ToXMLString(prettyPrint,includeHeader,"");
    }

    public String ToXMLString(Boolean prettyPrint, String prefix)
    {
    	return ToXMLString(prettyPrint,true,prefix);
    }
    
    /**
     * When prettyPrint is false, p1, p2 and hr are all empty, so the output is one line and prefix
     * has no effect. When it is true, child elements sit one SkinnyIndentation deeper than prefix.
     * With includeHeader false, the wrapping element named after the runtime class is left out, so
     * a caller can embed the children in its own element.
     */
    public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
    {

        //declare variables
        StringBuilder sb;
        ArrayList<String> sList;
        String p1, p2, hr;

        //init variables
        p1 = prettyPrint == true ? prefix : "";
        p2 = prettyPrint == true ? prefix + StringOperations.SkinnyIndentation : "";
        hr = prettyPrint == true ? "\n" : "";
        sb = new StringBuilder();

        //create xml string
        if (includeHeader)
        	sb.append(p1 + "<" + this.getClass().getSimpleName() + ">");
        sb.append(hr + p2 + "<UserName>" + StringEscapeUtils.escapeXml10(UserName) + "</UserName>");
        // Region names are sorted so the element order does not depend on the map's iteration
        // order.
        sList = new ArrayList<String>(Regions.Items.keySet());
        Collections.sort(sList);

        //loop through the values
        for (String regName : sList)
        {
            // Each region writes its body without its own header at the deeper indent p2, and the
            // Region element here wraps that body.
            sb.append(hr + p2 + "<Region>" + Regions.Items.get(regName).ToXMLString(prettyPrint, false, p2) + hr + p2 + "</Region>");
        }

        if (includeHeader)
        	sb.append(hr + p1 + "</" + this.getClass().getSimpleName() + ">");

        return sb.toString();

    }

    /**
     * Only the trimmed name length is checked against PSAUserAccount.MinimumUserNameLength; the
     * regions play no part in validity.
     */
    public Boolean IsValid()
    {

        //make sure there's a name!
        if (UserName.trim().length() < PSAUserAccount.MinimumUserNameLength)
            return false;
        else
            return true;

    }

    public Byte[] ToByteArray()
    {

        //declare variables
        byte[] rUserName;
        ArrayList<Byte> rv;

        //init variables
        rv = new ArrayList<Byte>();

        //do conversion
        try
        {

            //handle username
            rUserName = UserName.getBytes("UTF-8");
            // The name's byte count (not its character count) is written as a little-endian short;
            // a three-byte name gives 03 00 followed by those three bytes.
            rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)rUserName.length).array())));
            rv.addAll(Arrays.asList(ArrayUtils.toObject(rUserName)));

            //handle coverage data
            rv.addAll(Arrays.asList(Regions.ToByteArray()));

        }
        catch(Exception e)
        {
            //nothing to do
        }

        //return function value
        return rv.toArray(new Byte[rv.size()]);

    }

    public static Pair<Integer, PSAUserCoverage> ParseByteArray(Byte[] src, int cOffset)
    {
    	return ParseByteArray(src, null, cOffset);
    }

    /**
     * Obj1 of the result is the offset just after this record, so a caller can parse consecutive
     * records. Example: with cOffset 10 and a 3-byte name, bytes 10–11 hold the length, bytes
     * 12–14 hold the name, and the regions are parsed from offset 15. Any exception makes the
     * result null, and the message is printed only when log is given.
     */
    public static Pair<Integer, PSAUserCoverage> ParseByteArray(Byte[] src, Logger log, int cOffset)
    {

        //declare variables
        int usernameLen;
        Pair<Integer, PSARegionTargetsCollection> rData;
        Pair<Integer, PSAUserCoverage> rv;
        String s;

        //init variables
        rv = new Pair<Integer, PSAUserCoverage>();

        //parse string
        try
        {

            //check to make sure we have enough data
            rv.Obj1 = cOffset;
            rv.Obj2 = new PSAUserCoverage();
            // Each length is checked before it is read, so the copyOfRange calls stay inside src.
            if (src.length < rv.Obj1 + 2)
                throw new Exception("not long enough to include the username length");

            //handle username
            usernameLen = (int)ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
            rv.Obj1 += 2;
            if (src.length < rv.Obj1 + usernameLen)
                throw new Exception("not long enough to include the session code - len=" + usernameLen);
            rv.Obj2.UserName = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + usernameLen)), "UTF-8");
            rv.Obj1 += usernameLen;

            //handle coverage data
            rData = PSARegionTargetsCollection.ParseByteArray(src, rv.Obj1, log);
            if (rData.Obj2 == null)
                throw new Exception("unable to parse regions");
            else
            {
                rv.Obj2.Regions = rData.Obj2;
                // After the regions, the offset is whatever the collection parser reports, not a
                // value computed here.
                rv.Obj1 = rData.Obj1;
            }

        }
        catch(Exception e)
        {

            //print out error, set return value
            s = e != null && e.getMessage() != null ? e.getMessage() : "null";
            if (log != null) log.Print("ERROR in PSAUserCoverage::ParseByteArray() -- " + s);
            // On failure the partly built object is discarded, not returned.
            rv = null;
        }

        //return function value
        return rv;

    }

    /**
     * A null element yields null. A missing UserName leaves the name as "", and only the first
     * matching UserName element is used.
     */
    public static PSAUserCoverage ParseXML(Element src)
    {

        //declare variables
        Element[] regionNodeList;
        Element[] userNameNodeList;
        Element inputNode;
        Element userNameNode;
        PSAUserCoverage rv;
        PSARegionTargets nRegion;

        //init variables
        nRegion = null;
        rv = null;

        //parse xml
        if (src != null)
        {
            rv = new PSAUserCoverage();

            //read in user name
            userNameNodeList = StringOperations.SelectNodes(src, "UserName");
            userNameNode = userNameNodeList != null && userNameNodeList.length != 0 ? userNameNodeList[0] : null;
            if (userNameNode != null)
                rv.UserName = userNameNode.getTextContent().trim();

            //read in regions data
            regionNodeList = StringOperations.SelectNodes(src, "Region");
            if (regionNodeList != null)
            {
                for (int i = 0; i < regionNodeList.length; i++)
                {
                    inputNode = regionNodeList[i];
                    nRegion = PSARegionTargets.ParseXML(inputNode);
                    if (nRegion != null)
                    {
                        // If a region name appears more than once, the first parsed entry is kept
                        // and later ones are ignored; null parses are skipped.
                        if (rv.Regions.Items.containsKey(nRegion.Region) == false)
                            rv.Regions.Items.put(nRegion.Region, nRegion);
                    }
                }
            }

        }

        //return function value
        return rv;

    }

}
