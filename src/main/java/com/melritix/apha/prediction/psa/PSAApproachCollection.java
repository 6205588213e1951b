package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.psaTopology.PSATopoApproachCollection;
import com.melritix.apha.psa.psaTopology.PSATopoApproachObject;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Approaches keyed by approach ID. Every path that adds an item uses the approach's own ApproachID
 * as the key.
 */
public class PSAApproachCollection {
	//  Instance Attributes  /////////////////////////////////////////////////////////////////////////////////////////
	public HashMap<Integer,PSAApproach> Items=new HashMap<Integer,PSAApproach>();
	
	//  Constructors  ////////////////////////////////////////////////////////////////////////////////////////////////
	public PSAApproachCollection() {
		
	}//end PSAApproachCollection() default constructor - do nothing
	
	public PSAApproachCollection(PSAApproachCollection src) {
		CopyFrom(src);
		
	}//end PSAApproachCollection(PSAApproachCollection) copy constructor
	
	//  Public Methods  //////////////////////////////////////////////////////////////////////////////////////////////
	public void CopyFrom(PSAApproachCollection src) {
		// Clearing runs before the null check, so a null source leaves the collection empty.
		Clear();
		
		if (null==src) {
			return;
		}//end if src is null
		
		for(int key : src.Items.keySet()) {
			this.Items.put(key,new PSAApproach(src.Items.get(key)));
			
		}//end loop to copy items
		
	}//end CopyFrom(PSAApproachCollection) method
	
	/**
	 * This merges without clearing. Approaches already present keep their entry, and only the
	 * first topology object per ID is added. src must not be null.
	 */
	public void CopyFrom(PSATopoApproachCollection src) {
		
		//copy items
		for(PSATopoApproachObject obj : src.Items.values()) {
			
			if (!this.Items.containsKey(obj.Approach.ID)) {
				this.Items.put(obj.Approach.ID, new PSAApproach(obj));
			}//end if key is not already defined
			
		}//end loop to copy items from the topology object
		
	}//end CopyFrom(PSATopoApproachCollection) method

	public void Clear() { this.Clear(true); }//end clear() method
	
	/**
	 * complete is not used; all items are always dropped.
	 */
	public void Clear(Boolean complete) {
		this.Items.clear();
		
	}//end Clear(Boolean) method
	
	public String ToJSONString() {
		StringBuilder sb=new StringBuilder();
		ArrayList<Integer> sList=new ArrayList<Integer>(this.Items.keySet());
		// Keys are sorted so the output order is stable. An empty collection gives {"Items":[]}.
		Collections.sort(sList);
		
		sb.append("{");
		sb.append("\"Items\":[");
		
		for(int i=0;i<sList.size();i++) {
			if (i>0) {sb.append(",");}//end if this is not the first key
			
			sb.append(this.Items.get(sList.get(i)).ToJSONString());
		}//end loop to print keys

		sb.append("]");
		sb.append("}");
		
		return sb.toString();
	}//end ToJSONString() method
	
	public Byte[] ToByteArray(Versioning v) {
		// The layout is one count byte, then each approach in ascending ID order. The count is cut
		// to 8 bits and read back as signed, so at most 127 approaches round-trip.
		ArrayList<Byte> rv=new ArrayList<Byte>();
		
		//add items count
		rv.add((byte)this.Items.size());
		
		//add items
		ArrayList<Integer> sList=new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);
		
		// IDs that share the same low byte are written identically (for example 1 and 257), and
		// the parser then rejects the second as a duplicate.
		for(int key : sList){
			rv.addAll(Arrays.asList(this.Items.get(key).ToByteArray(v)));
			
		}//end loop to add items
		
		return rv.toArray(new Byte[rv.size()]);
	}//end ToByteArray(Versioning) method
	
	public static Pair<Integer,PSAApproachCollection> ParseByteArray(Byte[] src,Versioning v,int cOffset) {
		return PSAApproachCollection.ParseByteArray(src, v, null, cOffset);
		
	}//end ParseByteArray(Byte[],Versioning,int) method - no logging
	
	/**
	 * Returns the offset just past the last approach together with the collection, or null on any
	 * failure. A count byte that reads as negative yields zero approaches.
	 */
	public static Pair<Integer,PSAApproachCollection> ParseByteArray(Byte[] src,Versioning v,Logger log,int cOffset) {
		Pair<Integer,PSAApproachCollection> rv=new Pair<Integer,PSAApproachCollection>();
		rv.Obj1=cOffset;
		rv.Obj2=new PSAApproachCollection();
		
		try {
			//check for minimum byte array length
			if (src.length < rv.Obj1+1) {
				throw new Exception("not long enough to parse the approach count");
				
			}//end if not long enough to parse the items count
			
			//get the approach count
			int nApproaches=(int)src[rv.Obj1];
			rv.Obj1++;
			
			//parse approaches
			for(int i=0; i<nApproaches; i++) {
				Pair<Integer,PSAApproach> cApproach=PSAApproach.ParseByteArray(src,v,log,rv.Obj1);
				
				if (null==cApproach.Obj2) {
					throw new Exception("unable to parse approach at index: " + i);
					
				} else if (rv.Obj2.Items.containsKey(cApproach.Obj2.ApproachID)) {
					// A repeated ID fails the whole parse instead of overwriting the earlier
					// approach.
					throw new Exception("approach " +cApproach.Obj2.ApproachID+" already exists in the group");
					
				} else {
					// The offset advances only after an approach has been accepted.
					rv.Obj1=cApproach.Obj1;
					rv.Obj2.Items.put(cApproach.Obj2.ApproachID, cApproach.Obj2);
					
				}//end if/else parsed successfully and not already defined
				
			}//end loop to parse approaches
			
		} catch(Exception e) {
			String message=null==e ? null : e.getMessage();
			if (null==message) { message="null";}//end if message is null
			if (null != log) {log.Print("ERROR in PSAApproachCollection::ParseByteArray() -- " + message);}//end if logging
			// Any failure discards the partial collection.
			rv=null;
		}//end try/catch block
		
		return rv;
	}//end ParseByteArray(Byte[],Versioning,Logger,int) method
	
}//end PSAApproachCollection class
