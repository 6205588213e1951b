package com.melritix.apha.psa.phasingLog;

import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * One approach in a phasing log, made of a numeric ID and a maneuver. Its binary form is 5 bytes:
 * the ID as a 4-byte int in PSACreatePhasingLogRequest.DefaultByteOrder, then the maneuver's
 * ordinal as one byte. For example, ID 258 with ordinal 3 in little-endian order gives 02 01 00 00
 * 03.
 */
public class PSAPhasingLogApproach extends Object
{
    public int ID;
     
    public PSATopoLane.PSAManeuverImage Maneuver;
    
    /**
     * Public constructor for a PSAPhasingLogApproach
     */
    public PSAPhasingLogApproach()
    {
        // Set the default field values
        Clear();
    }
    
    /**
     * Creates a PSAPhasingLogApproach from another one (copy constructor)
     * @param src PSAPhasingLogApproach to copy from
     */
    public PSAPhasingLogApproach(PSAPhasingLogApproach src)
    {
        CopyFrom(src);
    }
    
    /**
     * Copies data from another PSAPhasingLogApproach
     * <p>Error Conditions: If src is null, then the default field values for a new PSAPhasingLogApproach are used 
     * @param src PSAPhasingLogApproach to copy from
     */
    public void CopyFrom(PSAPhasingLogApproach src)
    {
        Clear();

        if(src != null)
        {
            ID = src.ID;
            // Maneuver is an enum constant, so sharing the reference is enough.
            Maneuver = src.Maneuver;
        }
    }
    
    /**
     * Sets the field values to the defaults for a new PSAPhasingLogApproach
     */
    public void Clear()
    {
        Clear(true);
    }
    
    /**
     * Sets the field values to the defaults for a new PSAPhasingLogApproach
     * @param complete Indicates if all fields should be cleared
     */
    public void Clear(Boolean complete)
    {
        ID = 0;
        // Unknown is also what a parsed XML without a Maneuver element keeps.
        Maneuver = PSATopoLane.PSAManeuverImage.Unknown;
    }
    
    /**
     * Generates a JSON string from this PSAPhasingLogApproach
     * @return String in JSON format
     */
    public String ToJSONString()
    {
        // Declare the return value
        StringBuilder sb = new StringBuilder();
        
        // Start
        sb.append("{");
        
        // Add the contents
        sb.append("\"ID\":" + ID);
        // JSON writes the lowercase constant name, while XML writes the name as declared.
        sb.append(",\"Maneuver\":\"" + Maneuver.name().toLowerCase() + "\"");
        
        // End and return
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Generates an XML string from this PSAPhasingLogApproach (with no TAB space prefix)
     * @return String in XML format
     */
    public String ToXMLString()
    {
        return ToXMLString(true, "");
    }
    
    /**
     * Generates an XML string from this PSAPhasingLogApproach (with no TAB space prefix)
     * @param includeHeader Indicates whether or not to append the opening and closing tags
     * @return String in XML format
     */
    public String ToXMLString(Boolean includeHeader)
    {
        return ToXMLString(includeHeader, "");
    }
    
    
    /**
     * Generates an XML string from this PSAPhasingLogApproach
     * @param prefix String to use as an indentation offset (e.g. "", or "\t\t")
     * @return String in XML format
     */
    public String ToXMLString(String prefix)
    {
        return ToXMLString(true, prefix);
    }
    
    /**
     * Generates an XML string from this PSAPhasingLogApproach
     * @param includeHeader Indicates whether or not to append the opening and closing tags
     * @param prefix String to use as an indentation offset (e.g. "", or "\t\t")
     * @return String in XML format
     */
    public String ToXMLString(Boolean includeHeader, String prefix)
    {
        // Create the child prefix
        String p2 = prefix + StringOperations.SkinnyIndentation;

        // Declare the return value
        StringBuilder sb = new StringBuilder();

        // Append the header if applicable
        if(includeHeader)
        {
            sb.append(prefix + "<" + getClass().getSimpleName() + ">");       
        }

        // Add the contents
        sb.append("\n" + p2 + "<ID>" + ID + "</ID>");
        sb.append("\n" + p2 + "<Maneuver>" + Maneuver.name() + "</Maneuver>");

        // Append the footer if applicable
        if(includeHeader)
        {
            sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
        }
        return sb.toString();
    }
    
    
    /**
     * Generates a list of bytes that cover the contents of this object
     * @return Byte array
     */
    public Byte[] ToByteArray()
    {
        // Declare the return value
        ArrayList<Byte> rv = new ArrayList<>();

        // Add the "ID" value
        rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(Integer.SIZE / 8).order(PSACreatePhasingLogRequest.DefaultByteOrder).putInt(ID).array())));

        // Add the "Maneuver" value
        Byte mByte = (byte)Maneuver.ordinal();
        // The ordinal is stored rather than the name, so reordering or inserting constants in
        // PSAManeuverImage changes what stored bytes mean. Ordinals above 127 become negative
        // bytes, which ParseByteArray cannot use as an index.
        rv.add(mByte);
        
        // Return as an array
        return rv.toArray(new Byte[rv.size()]);
    }
    
    /**
     * Generates a PSAPhasingLogApproach from a collection of bytes
     * @param src Bytes to parse
     * @return PSAPhasingLogApproach (or null upon error)
     */
    public static PSAPhasingLogApproach ParseByteArray(Byte[] src)
    {
        // No logger is passed, so failures give null silently.
        return ParseByteArray(src, (Logger)(null));
    }
    
    /**
     * Generates a PSAPhasingLogApproach from a collection of bytes
     * @param src Bytes to parse
     * @param log Logger object to use to log exception messages (-- optional use "null" for no logging)
     * @return PSAPhasingLogApproach (or null upon error)
     */
    public static PSAPhasingLogApproach ParseByteArray(Byte[] src, Logger log)
    {
        // Declare the return value
        PSAPhasingLogApproach rv = new PSAPhasingLogApproach();
        
        // Parse the byte array
        try
        {
            // Copy the byte array
            ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));

            // Parse the "ID" value
            if(bList.size() < Integer.SIZE / 8)
            {
                // Fewer than 4 bytes gives null.
                throw new Exception("not long enough to parse the id");
            }
            // This decodes the first 4 bytes in the same byte order that ToByteArray used.
            rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, Integer.SIZE / 8).toArray(new Byte[Integer.SIZE / 8]))).order(PSACreatePhasingLogRequest.DefaultByteOrder).asIntBuffer().get();
            // Consumed bytes are removed so the next field starts at index 0. Any bytes past the
            // maneuver are ignored.
            bList.subList(0, Integer.SIZE / 8).clear();
            
            // Parse the "Maneuver" value
            if(bList.size() < 1)
            {
                throw new Exception("not long enough to parse the maneuver");
            }
            // The signed byte indexes values(), so a negative or too-large ordinal throws and the
            // method returns null.
            rv.Maneuver = PSATopoLane.PSAManeuverImage.values()[bList.get(0).byteValue()];
            bList.subList(0, 1).clear();
        }
        catch(Exception e)
        {
            // Handle any exceptions
            String eMsg = (e != null && e.getMessage() != null ? e.getMessage() : "null");
            if(log != null)
            {
                log.Print("ERROR in PSAPhasingLogApproach::ParseByteArray() -- " + eMsg);
            }
            // Any failure, including a null src or null elements in it, returns null rather than a
            // partly filled object.
            rv = null;
        }
        
        // Return the result
        return rv;
    }
    
    /**
     * Generates an PSAPhasingLogApproach from a parsed XML node
     * @param src XML node to parse
     * @return PSAPhasingLogApproach
     */
    public static PSAPhasingLogApproach ParseXML(Element src)
    {
        // Declare the return value
        PSAPhasingLogApproach rv = null;
        
        // Parse the node
        if(src != null)
        {
            // Create the return value with default field values
            rv = new PSAPhasingLogApproach();

            // Parse the child nodes
            Pair<Boolean, Integer> intPair = new Pair<>();
            Element cNode;
            Element[] cNodeCollection;
            
            // ID
            cNode = null;
            cNodeCollection = StringOperations.SelectNodes(src, "ID");
            if(cNodeCollection != null && cNodeCollection.length != 0)
                cNode = cNodeCollection[0];
            if(cNode != null)
            {
                // Only the first ID child is read. ID is set only when its text validates as an
                // integer, and otherwise keeps 0.
                intPair = Validation.ValidateIntegerString(cNode.getTextContent().trim());
                if(intPair.Obj1)
                {
                    rv.ID = intPair.Obj2;
                }
            }
            
            // Maneuver
            cNode = null;
            cNodeCollection = StringOperations.SelectNodes(src, "Maneuver");
            if(cNodeCollection != null && cNodeCollection.length != 0)
                cNode = cNodeCollection[0];
            if(cNode != null)
                rv.Maneuver = PSATopoLane.ParseManeuverImageString(cNode.getTextContent().trim());
        }
        return rv;
    }
}
