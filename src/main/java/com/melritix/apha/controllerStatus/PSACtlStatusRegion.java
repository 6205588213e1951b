package com.melritix.apha.controllerStatus;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSACtlStatusRegion {
	public String Name = "";
	public PSACtlStatusGroupCollection Groups = new PSACtlStatusGroupCollection();
	
	/** Fallback Constructor.**/
	public PSACtlStatusRegion() {}
	/** Copy Constructor. **/
	public PSACtlStatusRegion(PSACtlStatusRegion src) {
		CopyFrom(src);
	}
	/** Parameterized Constructor.
	 * @param _name	- String containing the name for the region.
	 */
	public PSACtlStatusRegion(String _name) {
		Name = _name;
	}
	
	/** Copies the values from the specified source object into the
	 * 	targeted object.
	 * @param src	- PSACtlStatusRegion to copy the values from.
	 */
	public void CopyFrom(PSACtlStatusRegion src) {
		// Clearing comes first, so CopyFrom(null) leaves an empty region with Name "" and no
		// groups.
		this.Clear();
		if (src != null) {
			Name = src.Name;
			Groups.CopyFrom(src.Groups);
		}
	}
	
	/** Clears all data (Name and all Groups).**/
	public void Clear() { this.Clear(true); }
	/** Clears existing data where specified.
	 * @param complete  - Boolean indicating whether all data should be
	 * 						cleared from the collection.
	 */
	public void Clear(Boolean complete) {
		// Clear(false) keeps the Name and drops only the groups.
		if (complete) { Name = ""; }
		
		Groups.Clear();
	}
	
	/**
	 * PartialJSONString
	 * 
	 * This will release the JSON partial string representation of this object.
	 * @return PartialJSONString
	 */
	public String ToJSONString() {
		String s, rv;
		s = "\"Name\":\"" + StringEscapeUtils.escapeJson(Name) + "\""; rv=s;
		s = ",\"Groups\":" + Groups.ToJSONString(); rv+=s;
		
		return "{" + rv + "}";
	}
	
	//---------------------------------------------------------------------------
	/** Returns an XML representation of the current object.
	 * @return								- String representation
	 */
	public String ToXMLString() { return ToXMLString(true, ""); }
	public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String p2=prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb=new StringBuilder();
		if (includeHeader) { sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); }
		
		sb.append("\n" + p2 + "<Name>" + StringEscapeUtils.escapeXml10(Name) + "</Name>");
		// Group numbers are sorted so the XML order is the same on every call, whatever order the
		// map keeps.
		ArrayList<Integer> sList = new ArrayList<Integer>(Groups.Items.keySet());
		Collections.sort(sList);
		for (int key : sList) {
			sb.append("\n" + Groups.Items.get(key).ToXMLString(true, p2));
		}
		
		if (includeHeader) { sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">"); }
		
		return sb.toString();
	}
	
	/**
	 * return a byte[] representation of the current object
	 * 
	 * ByteArray
	 * 		2	- (Int16) Length of the UTF-8 Region Name string
	 * 		X	- Region Name (in UTF-8 format)
	 * 		Y	- (N)Group Data
	 * 
	 *  
	 * @return	- Byte[] representation, or a single 0 byte on failure
	 */
	public Byte[] ToByteArray() {
		ArrayList<Byte> rv=new ArrayList<Byte>();
		
		try {
			Byte[] rName=ArrayUtils.toObject(Name.getBytes("UTF-8"));
			
			// The length prefix is the UTF-8 byte count, not the character count, written in
			// ImportStatusObject.DefaultByteOrder; ParseByteArray must read it in the same order.
			// Example: Name "North" gives prefix 5, then 5 name bytes, then the group bytes.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)rName.length).array())));
			rv.addAll(Arrays.asList(rName));
			
			rv.addAll(Arrays.asList(Groups.ToByteArray()));
		} catch (Exception e) {
			// Drops any partly written output so the caller gets a single zero byte instead of a
			// half-written name.
			rv.clear();
			rv.add((byte)0x00);
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	/** Updates the current object from the source provided.
	 * @param src	- PSACtlStatusRegion to update from.
	 * @return		- Boolean indicating success of operation.
	 */
	public Boolean Update(PSACtlStatusRegion src) { return Update(src, null); }
	public Boolean Update(PSACtlStatusRegion src, Logger log) {
		try {
			if (src == null) { throw new Exception("source is null"); }
			
			// Groups are only added or merged; none are removed and Name is left unchanged. New
			// groups go through the PSACtlStatusGroup copy constructor rather than sharing the
			// source instance.
			for (int grpNr : src.Groups.Items.keySet()) {
				if (!Groups.Items.containsKey(grpNr)) {
					Groups.Items.put(grpNr, new PSACtlStatusGroup(src.Groups.Items.get(grpNr)));
				} else { Groups.Items.get(grpNr).Update(src.Groups.Items.get(grpNr), log); }
			}
			
		} catch (Exception e) {
			// Groups handled before the exception keep their changes; only the return value
			// reports the failure.
			if (log != null) { log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + e.getMessage()); }
			return false;
		}
		return true;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * Parses the supplied byte[] overlay and releases a new object containing the values.
	 * 
	 * ByteArray
	 * 		2	- (Int16) Length of the UTF-8 Region Name string
	 * 		X	- Region Name (in UTF-8 format)
	 * 		Y	- (N)Group Data
	 * 
	 * 
	 * @param src		- the byte[] to parse the values from	
	 * @param v			- the current doc version being parsed
	 * @param cOffset	- the index within data that shall be parsed
	 * @return			- Pair<Integer, PSACtlStatusRegion> object with the new instance, and the data's new offset
	 */
	public static Pair<Integer, PSACtlStatusRegion> ParseByteArray(Byte[] src, Versioning v, int _cOffset) { return ParseByteArray(src, v, _cOffset, null); }
	public static Pair<Integer, PSACtlStatusRegion> ParseByteArray(Byte[] src, Versioning v, int cOffset, Logger log) {
		Pair<Integer,PSACtlStatusRegion> rv=new Pair<Integer,PSACtlStatusRegion>();
		// Obj1 is an absolute index into src and is advanced past each field it reads.
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSACtlStatusRegion();
		
		try {
			//ByteArray
			if (src.length < rv.Obj1 + 2) { throw new Exception("not long enough to include the region's name length"); }
			short nameLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ImportStatusObject.DefaultByteOrder).asShortBuffer().get(); 
			rv.Obj1 += 2;
			
			// Example: offset 10 with nameLen 5 reads the length from bytes 10-11 and the name
			// from bytes 12-16, and group data starts at 17.
			if (src.length < rv.Obj1 + nameLen) { throw new Exception("not long enough to include the region's name - len=" + nameLen); }
			rv.Obj2.Name = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + nameLen)),"UTF-8");
			
			rv.Obj1 += nameLen;
			
			//Y	- (N)Group Data
			Pair<Integer, PSACtlStatusGroupCollection> iData=
					PSACtlStatusGroupCollection.ParseByteArray(src, v, rv.Obj1, log);
			
			// On any failure the method returns null in place of the Pair, not a Pair holding a
			// null region.
			if (iData.Obj2 == null) { throw new Exception("unable to parse group data"); }
			rv.Obj2.Groups.CopyFrom(iData.Obj2);
			rv.Obj1 += iData.Obj1;
		} catch (Exception e) {
			if (log != null) { log.Print("ERROR in PSACtlStatusRegion::ParseByteArray() -- " + e.getMessage()); }
			rv=null;
		}
		
		return rv;
	}
	
	//---------------------------------------------------------------------------
	public static PSACtlStatusRegion ParseXML(Element src) { return ParseXML(src, null); }
	public static PSACtlStatusRegion ParseXML(Element src, Logger log) {
		PSACtlStatusRegion rv=null;
		// A null element gives null; a missing Name node leaves Name as "".
		if (src == null) { return rv; }
		
		rv=new PSACtlStatusRegion();
		
		Element[] nodeList = null;
		Element nNode = null;
		
		nodeList=StringOperations.SelectNodes(src, "Name");
		nNode=((null==nodeList || 0==nodeList.length) ? null : nodeList[0]);
		if (nNode != null ) { rv.Name=nNode.getTextContent().trim(); }
		
		nodeList=StringOperations.SelectNodes(src, "PSACtlStatusGroup");
		if (nodeList != null) {
			for (int i=0; i<nodeList.length; i++) {
				PSACtlStatusGroup nGroup=PSACtlStatusGroup.ParseXML(nodeList[i], log);
				// Null groups are skipped, and when two groups share a Number, the first one read
				// is kept.
				if (nGroup != null && !rv.Groups.Items.containsKey(nGroup.Number)) {
					rv.Groups.Items.put(nGroup.Number, nGroup);
				}
			}
		}
		
		return rv;
	}
}
