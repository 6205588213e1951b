package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.psaTopology.PSATopoApproachObject;
import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * An approach is an ID plus its lanes, keyed by lane number. It can be written to and read from
 * XML with ToXMLString and ParseXML, and to and from bytes with ToByteArray and ParseByteArray.
 */
public class PSAApproach {
	
	//  Instance Attributes  /////////////////////////////////////////////////////////////////////////////////////////
	public static String DefaultXMLTag="Approach";
	public  int ApproachID=0;
	public  PSALaneCollection Lanes=new PSALaneCollection();

	//  Constructors  ////////////////////////////////////////////////////////////////////////////////////////////////
	public PSAApproach() {
		
	}//end PSAApproach() default constructor
	
	public PSAApproach(PSAApproach src) {
		this.CopyFrom(src);
		
	}//end PSAApproach(PSAApproach src) copy constructor
	
	public PSAApproach(PSATopoApproachObject src) {
		this.CopyFrom(src);
		
	}//end PSAApproach(PSATopoApproachObject) constructor - topology-based clone
	
	//  Public Methods  //////////////////////////////////////////////////////////////////////////////////////////////
	public void CopyFrom(PSAApproach src) {
		// Clearing runs before the null check. A null source therefore leaves an empty approach
		// with ID 0 rather than the previous content.
		Clear();
		
		if (null==src) {
			return;
		}//end if src is null
		this.ApproachID=src.ApproachID;
		this.Lanes.CopyFrom(src.Lanes);
		
	}//end CopyFrom(PSAApproach) method
	
	public void CopyFrom(PSATopoApproachObject src) {
		// This merges rather than replaces, since nothing is cleared first. ApproachID is
		// overwritten, but a lane already stored under a lane number is kept and the topology lane
		// with that number is skipped. src must not be null.
		this.ApproachID=src.Approach.ID;
		
		//copy any lanes whose lane number is not yet defined
		for(PSATopoLane lane : src.Approach.Lanes.Items.values()) {
			
			if (!this.Lanes.Items.containsKey(lane.LaneNumber)) {
				this.Lanes.Items.put(lane.LaneNumber, new PSALane(lane));
				
			}//end if lane number is not defined
			
		}//end loop to copy lanes
		
	}//end CopyFrom(PSATopoApproachObject) method
	
	public void Clear() { this.Clear(true);}//end Clear() method
	
	/**
	 * complete is only passed on to the lane collection.
	 */
	public void Clear(Boolean complete) {
		this.ApproachID=0;
		this.Lanes.Clear(complete);
		
	}//end Clear(Boolean) method
	
	/**
	 * Produces {"ApproachID":3,"Lanes":...}, where the lane part comes from the lane collection.
	 */
	public String ToJSONString() {
		String rv="";
		
		String vApproachID="\"ApproachID\":" + this.ApproachID;
		String vLanes=",\"Lanes\":" + this.Lanes.ToJSONString();

		rv= "{" + vApproachID + vLanes + "}";
		return rv;
	}
	
	public String ToXMLString(Boolean prettyPrint) {
		return this.ToXMLString(prettyPrint,true,"");
		
	}//end ToXMLString(Boolean) method
	
	public String ToXMLString(Boolean prettyPrint,Boolean includeHeader) {
		return this.ToXMLString(prettyPrint,includeHeader,"");
		
	}//end ToXMLString(Boolean,Boolean) method
	
	public  String ToXMLString(Boolean prettyPrint,String prefix) {
		return this.ToXMLString(prettyPrint,true,prefix);
		
	}//end ToXMLString(Boolean,String) method
	
	/**
	 * With prettyPrint true, header on and prefix "", an approach with ID 3 gives "<Approach>",
	 * then a newline and an indented "<ApproachID>3</ApproachID>", then one line per lane, then
	 * "</Approach>". Lane elements get no prefix or indent. With includeHeader false and
	 * prettyPrint true, the result starts with a newline.
	 */
	public  String ToXMLString(Boolean prettyPrint,Boolean includeHeader,String prefix) {
		
		String linePrefix=!prettyPrint ? "" : prefix;
		String indent=!prettyPrint ? "" : (prefix + StringOperations.SkinnyIndentation);
		String newline=!prettyPrint ? "" : "\n";
		StringBuilder sb=new StringBuilder();
		
		if (includeHeader) {
			sb.append(linePrefix + "<"+PSAApproach.DefaultXMLTag+">");
			
		}//end if including header
		
		sb.append(newline + indent + "<ApproachID>" + this.ApproachID + "</ApproachID>");
		
		// Lanes are written in ascending lane-number order, so the output does not depend on map
		// order.
		ArrayList<Integer> sList=new ArrayList<Integer>(this.Lanes.Items.keySet());
		Collections.sort(sList);
		
		for(int key : sList) {
			sb.append(newline + this.Lanes.Items.get(key).ToXMLString());
			
		}//end loop to print lanes
		
		if (includeHeader) {
			sb.append(newline + linePrefix + "</"+PSAApproach.DefaultXMLTag+">");
			
		}//end if including header
		
		return sb.toString();
	}
	
	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv=new ArrayList<Byte>();
		
		// Only the low 8 bits are written, and the parser reads the byte as signed. An ID
		// therefore round-trips only within -128..127; for example, 200 comes back as -56.
		rv.add((byte)this.ApproachID);
		rv.addAll(Arrays.asList(this.Lanes.ToByteArray(v)));
		
		return rv.toArray(new Byte[rv.size()]);
	}//end ToByteArray(Versioning) method

	public static Pair<Integer,PSAApproach> ParseByteArray(Byte[] src,Versioning v,int cOffset) {
		return PSAApproach.ParseByteArray(src, v, null, cOffset);
		
	}//end ParseByteArray(Byte[],Versioning,int) method - no logging
	
	/**
	 * The layout is one ID byte followed by the lane collection's bytes. Returns the offset just
	 * past this approach together with the approach, or null on any failure. The failure is logged
	 * only when log is non-null.
	 */
	public static Pair<Integer,PSAApproach> ParseByteArray(Byte[] src,Versioning v,Logger log,int cOffset) {
		Pair<Integer,PSAApproach> rv=new Pair<Integer,PSAApproach>();
		rv.Obj1=cOffset;
		rv.Obj2=new PSAApproach();
		
		try {
			
			//validate minimum byte array length
			if (src.length < rv.Obj1+1) {
				throw new Exception("not long enough to parse the approach id");
				
			}//end if src is not long enough
			
			//parse approach id
			rv.Obj2.ApproachID=(int)src[rv.Obj1];
			rv.Obj1++;
			
			//parse lanes
			Pair<Integer,PSALaneCollection> cLanes=PSALaneCollection.ParseByteArray(src, v, log, rv.Obj1);
			if (null==cLanes.Obj2) {
				throw new Exception("unable to parse lane collection");
				
			}//end if lanes were not parsed
			rv.Obj1=cLanes.Obj1;
			rv.Obj2.Lanes.CopyFrom(cLanes.Obj2);
			
		} catch(Exception e) {
			String message=null==e ? null : e.getMessage();
			if (null==message) { message="null";}//end if message is null
			if (null != log) {log.Print("ERROR in PSAApproach::ParseByteArray() -- " + message);}//end if logging
			// Any failure discards the partly filled approach, so callers get either a complete
			// result or null.
			rv=null;
			
		}//end try/catch block
		
		return rv;	
	}//end ParseByteArray(Byte[],Versioning,Logger,int) method
	
	public static PSAApproach ParseXML(Element src) {
		return PSAApproach.ParseXML(src, (Logger)null);
	
	}//end ParseXML(Element) method - no logger
	
	/**
	 * Returns null only when src is null. Only the first ApproachID node is used, and a missing or
	 * rejected value leaves the ID at 0.
	 */
	public static PSAApproach ParseXML(Element src,Logger log) {
		PSAApproach rv=null;
		
		//check inputs for fail conditions
		if (null==src) {return rv;}//end if source is null
		
		Pair<Boolean,Integer> iVal=null;
		rv=new PSAApproach();
		Element[] nodes=null;
		Element cNode=null;
		
		//select approach id
		nodes=StringOperations.SelectNodes(src,"ApproachID");
		cNode=null!=nodes && nodes.length!=0 ? nodes[0] : null;
		
		if (null!=cNode) {
			iVal=Validation.ValidateIntegerString(cNode.getTextContent().trim());
			if (iVal.Obj1) {
				rv.ApproachID=iVal.Obj2;
			}//end if approach id is valid
		}//end if approach id node was retrieved
		
		nodes=StringOperations.SelectNodes(src, PSALane.DefaultXMLTag);
		if (null!=nodes) {
			for(int i=0;i<nodes.length;i++) {
				
				PSALane nLane=PSALane.ParseXML(nodes[i], log);
				
				// The first lane with a given lane number wins. Later lanes with the same number,
				// and nodes the lane parser returned null for, are dropped without error.
				if (null!=nLane && !rv.Lanes.Items.containsKey(nLane.LaneNr)) {
					rv.Lanes.Items.put(nLane.LaneNr, nLane);
				}//end if nLane is defined and lane number is not already defined
			}//end loop to parse and add lanes
		}//end if any lane nodes were selected
		
		return rv;
	}//end ParseXML(Element,Logger) method
	
}//end PSAApproach class
