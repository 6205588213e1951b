/*
 * Holds one egress identifier, -1 until set, and converts it to and from a 4-byte little-endian
 * value, a self-closing XML element and a one-field JSON object. ParseByteArray returns null when
 * the bytes cannot be read; ParseXML returns null only for a null element.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoEgress {
    
    public static String DefaultXMLHeader = "egress";
    
    /**
     * Used as the initial value and by Clear; it is public and non-final, so assigning it changes
     * both.
     */
    public static int DefaultID = -1;
    
    public int ID = DefaultID;
    
    public PSATopoEgress() {
        // nothing
    }
    
    public PSATopoEgress(PSATopoEgress src) {
        CopyFrom(src);
    }

    public void CopyFrom(PSATopoEgress src) {
        Clear();
        
        if(src != null) {
            ID = src.ID;
        }
    }

    public void Clear() {
        Clear(true);
    }

    public void Clear(Boolean complete) {
        ID = DefaultID;
    }
    
    /**
     * ID 7 becomes 07 00 00 00.
     */
    public Byte[] ToByteArray() {
        ArrayList<Byte> rv = new ArrayList<>();
        
        // ID 4 bytes
        rv.addAll( Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ID).array() )) );

        return rv.toArray(new Byte[rv.size()]);
    }
        
    /**
     * ID 7 gives {"ID":7}.
     */
    public String ToJSONString() {
        String s = "\"ID\":" + ID;
        
        return "{" + s + "}";
    }

    public String ToXMLString() {
        return ToXMLString(true, "");
    }

    public String ToXMLString(Boolean includeHeader) {
        return ToXMLString(includeHeader, "");
    }

    public String ToXMLString(String prefix) {
        return ToXMLString(true, prefix);
    }

    /**
     * Writes prefix + <egress id="7"/> for ID 7, or an empty string when includeHeader is false.
     */
    public String ToXMLString(Boolean includeHeader, String prefix) {
        StringBuilder sb = new StringBuilder();
        
        String attStr = GetAttributeString();

        if(attStr.length() > 0)
            attStr = " " + attStr;
        
        if(includeHeader) {
            sb.append( prefix + "<" + DefaultXMLHeader + attStr + "/>" );
        }
        
        return sb.toString();
    }
    
    public String GetAttributeString() {
        String s = "id=\""+ID+"\"";
        
        return ""+s;
    }
    
    public static PSATopoEgress ParseByteArray(Byte[] src) {
        return ParseByteArray(src, null);
    }
    
    /**
     * Has no explicit length check: fewer than 4 bytes makes subList throw, which the catch turns
     * into null, logged when log is non-null. Bytes after the first 4 are ignored.
     */
    public static PSATopoEgress ParseByteArray(Byte[] src, Logger log) {
        PSATopoEgress rv = new PSATopoEgress();
        
        try {
            ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
            
            // ID 4 bytes
            rv.ID = ByteBuffer.wrap( ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4])) ).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
        } catch (Exception e) {
            String s = "null";
            if(e != null && e.getMessage() != null)
                s = e.getMessage();

            if(log != null)
                log.Print("ERROR in PSARegionIntersectionObject::ParseByteArray() -- " + s);

            rv = null;
        }
        
        return rv;
    }
    
    /**
     * ID is set only when Validation accepts the trimmed attribute as an integer; otherwise it
     * stays -1.
     */
    public static PSATopoEgress ParseXML(Element src) {
        PSATopoEgress rv = null;
        Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
        iVal.Obj2 = 0;
        
        if(src == null)
            return rv;

        rv = new PSATopoEgress();

        String Attr = "";
                
        // ID
        Attr = src.getAttribute("id");
        if( Attr != null ) {
            iVal = Validation.ValidateIntegerString(Attr.trim());
            if(iVal.Obj1 == true) {
                rv.ID = iVal.Obj2;
            }
        }
        
        return rv;
    }

}
