/*
 * Keeps connection records in a map keyed by integer position and converts the whole set to and
 * from a count-prefixed byte stream, an XML wrapper element and a JSON array. Each record is
 * handled by PSATopoConnectionInfo. Every writer walks the keys in ascending order and never
 * writes the keys themselves, so both parsers, which build their result through Add, renumber
 * records 1..n in the order read. Add stores a copy of each record, so the caller's object is not
 * shared with the map.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSATopoConnectionInfoCollection {
    
    public static String DefaultXMLHeader = "connectsTo";

    /**
     * Add fills keys 1..n, while CopyFrom keeps the source's keys as they are.
     */
    public HashMap<Integer, PSATopoConnectionInfo> Items = new HashMap<>();
    
    public PSATopoConnectionInfoCollection() {
        // nothing
    }
    
    public PSATopoConnectionInfoCollection(PSATopoConnectionInfoCollection src) {
        CopyFrom(src);
    }
    
    /**
     * Deep copy: each record is copied and keeps its source key, whereas Add would renumber it.
     */
    public void CopyFrom(PSATopoConnectionInfoCollection src) {
        Clear();
        
        if(src != null) {
            for( int Index : src.Items.keySet() ) {
                Items.put(Index, new PSATopoConnectionInfo(src.Items.get(Index)));
            }
        }
    }
    
    public void Clear() {
        Clear(true);
    }
    
    public void Clear(Boolean complete) {
        Items.clear();
    }
    
    /**
     * Layout is a 2-byte little-endian count, then each record's 10 bytes by ascending key, so two
     * records give 2 + 20 = 22 bytes. The size is cast to short, keeping only its low 16 bits.
     */
    public Byte[] ToByteArray() {
        ArrayList<Byte> rv = new ArrayList<>();

        // NOTE: each item has a unique index so ignore the keys from the Items member

        // Count 2 bytes
        rv.addAll( Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)Items.size()).array() )) );
        
        // sorted list of keys (ie indices)
        ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
        Collections.sort(sList);

        for(int laneNr : sList) {
            rv.addAll( Arrays.asList(Items.get(laneNr).ToByteArray() ) );
        }

        return rv.toArray(new Byte[rv.size()]);
    }
    
    /**
     * Produces {"Items":[...]} with records in ascending key order; the keys themselves are not
     * output.
     */
    public String ToJSONString() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
        Collections.sort(sList);
        
        sb.append("\"Items\":[");
        for(Integer i = 0; i < sList.size(); i++) {
            if(i > 0) sb.append(",");
            sb.append(Items.get(sList.get(i)).ToJSONString() );
        }
        sb.append("]");
        sb.append("}");
        
        return sb.toString();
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
     * Each record goes on its own line, indented one step deeper than prefix. An empty collection
     * with header gives the start and end tags on two lines. With includeHeader false, only the
     * record lines are returned, each starting with a newline.
     */
    public String ToXMLString(Boolean includeHeader, String prefix) {
        String p2 = prefix + StringOperations.SkinnyIndentation;
        
        StringBuilder sb = new StringBuilder();
        
        if(includeHeader) {
            sb.append( prefix + "<" + DefaultXMLHeader + ">" );
        }
        
        if(Items.size() > 0 ) {
            ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
            Collections.sort(sList);

            for(int Index : sList) {
                sb.append("\n" + Items.get(Index).ToXMLString(true, p2) );
            }
        }
        
        if(includeHeader) {
            sb.append( "\n" + prefix + "</" + DefaultXMLHeader + ">" );
        }
        
        return sb.toString();
    }
    
    public static PSATopoConnectionInfoCollection ParseByteArray(Byte[] src) {
        return ParseByteArray(src, null);
    }
    
    /**
     * Each record is parsed from the front of the remaining bytes. Its length is found by
     * serialising the parsed record again, so a change to the record layout carries over here. Any
     * failure makes the whole result null, and bytes after the counted records are ignored. The
     * count is read as a signed short, so a count of 32768 or more reads as negative and yields an
     * empty collection.
     */
    public static PSATopoConnectionInfoCollection ParseByteArray(Byte[] src, Logger log) {
        PSATopoConnectionInfoCollection rv = new PSATopoConnectionInfoCollection();
     
        ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
        
        try {
            // first 2 bytes should be a short containing the number of Topo Connection Infos in the collection
            if(bList.size() < 2)
                throw new Exception("not long enough to include the number of topo connection infos in the collection");
            
            // get size of the collection and drop the size info from the bList
            short topoConnectionInfosLength = ByteBuffer.wrap( ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2])) ).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
                        
            bList.subList(0, 2).clear();
                        
            // now parse all of the topo connection infos one by one
            for(short i = 0; i < topoConnectionInfosLength; i++) {
                PSATopoConnectionInfo topoConnectionInfo = PSATopoConnectionInfo.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
                if(topoConnectionInfo == null)
                    throw new Exception("failed to parse topo connection info data at index-" + i + " of " + topoConnectionInfosLength);
                
                rv.Add(topoConnectionInfo);
                
                // Only the length of this array is used, and it is always 10 for a record that
                // parsed.
                Byte[] nBytesNeeded = topoConnectionInfo.ToByteArray(); 
                
                if( bList.size() < nBytesNeeded.length )
                    throw new Exception("not long enough to include the data for topo connection info[" + i + "]" );

                bList.subList(0, nBytesNeeded.length).clear();
            }
            
        } catch(Exception e) {
            String s = "null";
            if(e != null && e.getMessage() != null) 
                s = e.getMessage();
            if( log != null ) log.Print("ERROR in " + rv.getClass().getSimpleName()+ "::ParseByteStream() -- " + s);
            rv = null;
        }

        return rv;
    }
        
    /**
     * Returns null only for a null element. Records come from the connectionInformation elements
     * that SelectNodes finds under src, and Add numbers them in the order returned; a null record
     * is skipped.
     */
    public static PSATopoConnectionInfoCollection ParseXML(Element src) {
        PSATopoConnectionInfoCollection rv = null;
        
        if(src == null)
            return rv;
        
        rv = new PSATopoConnectionInfoCollection();
        
        Element[] connectionNodeList = StringOperations.SelectNodes(src, PSATopoConnectionInfo.DefaultXMLHeader);
        if(connectionNodeList != null) {
            for(int i = 0; i < connectionNodeList.length; i++) {
                PSATopoConnectionInfo nConnection = PSATopoConnectionInfo.ParseXML(connectionNodeList[i]);
                if(nConnection != null)
                    rv.Add(nConnection);
            }
        }
        
        return rv;
    }
    
    /**
     * The new key is size + 1, e.g. 4 for a map holding three records. Returns false for a null
     * src or when that key is already taken, which needs Items to have been changed other than
     * through Add.
     */
    public Boolean Add(PSATopoConnectionInfo src) {
        Boolean b = false;
        
        if(src == null)
            return b;
        
        PSATopoConnectionInfo _src = new PSATopoConnectionInfo(src);
        
        int Index = Items.size()+1;
        
        if(Items.containsKey(Index)) {
            return b;
        }
        
        Items.put(Index, _src);
        return true;
    }
}
