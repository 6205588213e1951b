package com.melritix.apha.controllerStatus;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;

public class PSACtlStatusRegionCollection {
	public HashMap<String,PSACtlStatusRegion> Items = new HashMap<String,PSACtlStatusRegion>();
	
	/** Fallback Constructor.**/
	public PSACtlStatusRegionCollection() {}
	/** Copy Constructor. **/
	public PSACtlStatusRegionCollection(PSACtlStatusRegionCollection src) {
		CopyFrom(src);
	}
	
	/** Copies all data from the passed collection to this object.
	 * @param src	- PSACtlStatusRegionCollection to copy from.
	 */
	public void CopyFrom(PSACtlStatusRegionCollection src) { CopyFrom(src,null); }
	public void CopyFrom(PSACtlStatusRegionCollection src, PSARegionTargets targets) {
		// Only a full copy clears first; a targeted copy merges into the existing data.
		// CopyFrom(null) therefore empties the collection.
		if (targets == null) { this.Clear(); }
		if (src == null) { return; }
		
		if (targets == null) {
			for (String key : src.Items.keySet()) {
				Items.put(key, new PSACtlStatusRegion(src.Items.get(key)));
			}
		} else {
			// If the source lacks the target region, nothing changes and the region is not created
			// here.
			if (!src.Items.containsKey(targets.Region)) { return; }
			
			if (!Items.containsKey(targets.Region)) {
				Items.put(targets.Region, new PSACtlStatusRegion(targets.Region));
			}
			
			PSACtlStatusRegion cRegion=src.Items.get(targets.Region);
			PSACtlStatusRegion tRegion=Items.get(targets.Region);
			
			// Only the listed group numbers are copied. Numbers missing from the source region are
			// skipped, and other groups and regions stay untouched.
			for (int grpNr : targets.Targets) {
				if (cRegion.Groups.Items.containsKey(grpNr)) { 
					if (!tRegion.Groups.Items.containsKey(grpNr)) {
						tRegion.Groups.Items.put(grpNr,
								new PSACtlStatusGroup(cRegion.Groups.Items.get(grpNr)));
					} else { tRegion.Groups.Items.get(grpNr).CopyFrom(cRegion.Groups.Items.get(grpNr)); }
				}
			}
		}
	}
	
	/**Clears all data. **/
	public void Clear() { this.Clear(true); }
	/** Clears existing data where specified.
	 * @param complete	- Boolean indicating whether all data should be
	 * 						cleared from the collection.
	 */
	public void Clear(Boolean complete) {
		// Clear(false) keeps every region and its Name and empties only each region's groups.
		if (complete) { Items.clear(); }
		else {
			for (PSACtlStatusRegion region : Items.values()) {
				region.Clear(complete);
			}
		}
	}
	
	/** Updates the current object from the source provided.
	 * @param src	- PSACtlStatusRegionCollection to update from.
	 * @return		- Boolean indicating success of operation.
	 */
	public Boolean Update(PSACtlStatusRegionCollection src) { return Update(src, null); }
	public Boolean Update(PSACtlStatusRegionCollection src, Logger log) {
		try {
			if (src == null) { throw new Exception("source is null"); }
			
			// Regions are only added or merged, never removed. The result of each region's Update
			// is not checked.
			for (String cRegion : src.Items.keySet()) {
				if (!Items.containsKey(cRegion)) {
					Items.put(cRegion, new PSACtlStatusRegion(src.Items.get(cRegion)));
				} else { Items.get(cRegion).Update(src.Items.get(cRegion), log); }
			}
		} catch (Exception e) {
			if (log != null) { log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + e.getMessage()); }
			return false;
		}
		return true;
	}
	
	/** Returns a PSARegionTargetsCollection object for specific
	 *  use with Actuated targets.
	 * @return	- PSARegionTargetsCollection object.
	 */
	public PSARegionTargetsCollection GetTargets() {
		PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
		
		for (String reg : Items.keySet()) {
			PSARegionTargets cReg=new PSARegionTargets(reg);
			// Target numbers follow the map's key order, which is unordered.
			cReg.Targets.addAll(Items.get(reg).Groups.Items.keySet());
			
			rv.Items.put(reg, cReg);
		}
		
		return rv;
	}
	
	/** Compares the provided targets collection to the existing object
	 *  and finds common matches.
	 * @param targets	- PSARegionTargetsCollection to check against.
	 * @return			- PSACtlStatusRegionCollection of matches.
	 */
	public PSACtlStatusRegionCollection FilterTargets(PSARegionTargetsCollection targets) {
		// Removal works on the copy while iterating this object's map, so the loop's map is never
		// changed. Regions are matched by Name and groups by Number, so this relies on each map
		// key equalling that field.
		PSACtlStatusRegionCollection rv=new PSACtlStatusRegionCollection(this);
		
		for (PSACtlStatusRegion cReg : Items.values()) {
			if (!targets.Items.containsKey(cReg.Name)) { rv.Items.remove(cReg.Name); }
			else {
				PSACtlStatusRegion rRegion=rv.Items.get(cReg.Name);
				PSARegionTargets cTarget=targets.Items.get(cReg.Name);
				
				for (PSACtlStatusGroup cGroup : cReg.Groups.Items.values()) {
					if (!cTarget.Targets.contains(cGroup.Number)) { rRegion.Groups.Items.remove(cGroup.Number); }
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * PartialJSONString
	 * 
	 * This will release the JSON partial string representation of this object.
	 * @return PartialJSONString
	 */
	public String ToJSONString() {
		StringBuilder sb=new StringBuilder();
		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		// Keys are sorted so the JSON is the same on every call; each region is keyed by its map
		// key.
		Collections.sort(sList);
		
		sb.append("{");
		sb.append("\"Items\":{");
			for (int i=0; i<sList.size(); i++) {
				if (i>0) { sb.append(","); }
				sb.append("\"" + sList.get(i) + "\":");
				sb.append(Items.get(sList.get(i)).ToJSONString());
			}
		sb.append("}");
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * ByteArray
	 * 		2	- (Int16)	Region Count
	 * 		(0..N)Region Data
	 * 
	 * @return Byte[] representation of the current object
	 */
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv=new ArrayList<Byte>();
		
		// The region count is a signed Int16 in DefaultByteOrder. Regions follow in sorted-key
		// order, so equal collections give equal bytes. Example: 2 regions give the count bytes,
		// then region data for each.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)Items.size()).array())));
		
		ArrayList<String> sList = new ArrayList<String>(Items.keySet());
		Collections.sort(sList);
		for (String key : sList) {
			rv.addAll(Arrays.asList(Items.get(key).ToByteArray()));
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Parses the supplied byte[] overlay and releases a new object containing the values.
	 * 
	 * ByteArray
	 * 		2	- (Int16)	Region Count
	 * 		(0..N)Region Data
	 * 
	 * @param src		- the byte[] to parse the values from	
	 * @param v			- the current doc version being parsed
	 * @return			- a new PSACtlStatusRegionCollection object with the current values
	 */
	public static PSACtlStatusRegionCollection ParseByteArray(Byte[] src, Versioning v)
	{ return ParseByteArray(src, v, null); }
	public static PSACtlStatusRegionCollection ParseByteArray(Byte[] src, Versioning v, Logger log) {
		PSACtlStatusRegionCollection rv=new PSACtlStatusRegionCollection();
		
		try {
			int cOffset=0;
			
			//ByteArray - 2 Bytes
			if (src.length < cOffset + 2) { throw new Exception("not long enough to parse the region count"); }
			// The count is read as a signed short; zero or a negative value yields an empty
			// collection.
			int nRegions=(int)(ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, cOffset, cOffset + 2))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get());
			cOffset += 2;
			
			for (int i=0; i<nRegions; i++) {
				Pair<Integer, PSACtlStatusRegion> cRegion=
						PSACtlStatusRegion.ParseByteArray(src, v, cOffset, log);
				
				if (cRegion.Obj2 == null) { throw new Exception("unable to parse region at index: " + i); }
				// A repeated region name rejects the whole buffer and the method returns null.
				if (rv.Items.containsKey(cRegion.Obj2.Name)) { throw new Exception("region: " + cRegion.Obj2.Name + " already exists in the group"); }
				else {
					// The offset moves only after a region parses, and then to the absolute index
					// returned by the region parser. Bytes after the last region are not checked.
					cOffset = cRegion.Obj1.intValue();
					rv.Items.put(cRegion.Obj2.Name, cRegion.Obj2);
				}
			}
				
		} catch (Exception e) {
			if (log != null) { log.Print("ERROR in PSACtlStatusRegionCollection::ParseByteArray() -- " + e.getMessage()); }
			rv = null;
		}
		
		return rv;
	}
	
	/** Decodes the supplied data and requests a byte[] overlay representation
	 *  of the string, which is then parsed.
	 * @param src	- Base64 encoded string to decode and parse.
	 * @param v		- Versioning object.
	 * @return		- PSACtlStatusRegionCollection object.
	 */
	public static PSACtlStatusRegionCollection ParseEncodedData(String src, Versioning v)
	{ return ParseEncodedData(src, v, null); }
	public static PSACtlStatusRegionCollection ParseEncodedData(String src, Versioning v, Logger log) {
		try {
			// Any decode or parse exception gives null, and the log shows "null" when the
			// exception has no message.
			Byte[] bData=ArrayUtils.toObject(Base64.decodeBase64(src));
			
			return PSACtlStatusRegionCollection.ParseByteArray(bData, v, log);
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null) ? "null" : e.getMessage();
			if (log != null) { log.Print("ERROR in PSACtlStatusRegionCollection::ParseEncodedData() -- " + s); }
			return null;
		}
	}
}
