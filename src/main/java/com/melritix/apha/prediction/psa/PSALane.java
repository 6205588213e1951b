package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.apha.psa.psaTopology.PSATopoReferenceLane;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * One lane of an approach: lane number, movement, signal head, signal group and or-signal group.
 */
public class PSALane {
	//  Class Attributes  ////////////////////////////////////////////////////////////////////////////////////////////
	public static String DefaultXMLTag="Lane";
	public static PSATopoLane.PSAManeuverImage DefaultMovement=PSATopoLane.PSAManeuverImage.Straight;
	public static PSATopoLane.PSASignalConfig DefaultSignalHead=PSATopoLane.PSASignalConfig.vt_3bulb;
	/**
	 * This switch is shared by every lane in the process. It decides whether signalHead and orSGNr
	 * appear in JSON and XML, and whether the byte form carries a real signal-head ordinal plus a
	 * 2-byte OrSGNr. Changing it changes the encoded length of every lane.
	 */
	public static Boolean SupportSignalheadConfigurations=false;

	//  Instance Attributes  /////////////////////////////////////////////////////////////////////////////////////////
	public int LaneNr=0;
	public PSATopoLane.PSAManeuverImage Movement=PSALane.DefaultMovement;
	public PSATopoLane.PSASignalConfig SignalHead=PSALane.DefaultSignalHead;
	public int SGNr=0;
	public int OrSGNr=0;
	
	//  Constructors  ////////////////////////////////////////////////////////////////////////////////////////////////
	public PSALane() {
		
	}
	
	public PSALane(PSALane src) {
		this.CopyFrom(src);
		
	}//end PSALane(PSALane) copy constructor
	
	public PSALane(PSATopoLane src) {
		this.CopyFrom(src);
		
	}//end PSALane(PSATopoLane) constructor - clone lane
	
	//  Public Methods  //////////////////////////////////////////////////////////////////////////////////////////////
	public void CopyFrom(PSALane src) {
		this.Clear();
		
		if (null==src) {
			return;
		}//end if source is null
		
		this.LaneNr=src.LaneNr;
		this.Movement=src.Movement;
		this.SignalHead=src.SignalHead;
		this.SGNr=src.SGNr;
		this.OrSGNr=src.OrSGNr;
	}//end CopyFrom(PSALane) method
	
	/**
	 * Copies only when src's class is exactly PSATopoReferenceLane, so subclasses do not match;
	 * otherwise all fields stay as they were. Nothing is cleared first. OrSGNr receives the same
	 * signal group as SGNr. src must not be null.
	 */
	public void CopyFrom(PSATopoLane src) {
		
		//copy lane settings, if the source is a reference lane
		if (src.getClass()==PSATopoReferenceLane.class) {
			PSATopoReferenceLane refLane=(PSATopoReferenceLane)src;
			this.Movement=refLane.ManeuverImage;
			this.LaneNr= refLane.LaneNumber;
			this.SignalHead=refLane.SignalConfig;
			this.SGNr=refLane.SignalGroup;
			this.OrSGNr=refLane.SignalGroup;
		}//end if this is a reference lane
		
	}//end CopyFrom(PSATopoLane)
	
	public void Clear() { this.Clear(true); }//end Clear() method
	
	/**
	 * complete is not used; every field is always reset.
	 */
	public void Clear(Boolean complete) {
		this.LaneNr=0;
		this.Movement=PSALane.DefaultMovement;
		this.SignalHead=PSALane.DefaultSignalHead;
		this.SGNr=0;
		this.OrSGNr=0;
		
	}//end Clear(Boolean) method

	public String ToJSONString() {
		StringBuilder sb=new StringBuilder();
		
		sb.append("{");
		
		sb.append("\"LaneNr\":" + this.LaneNr);
		sb.append(",\"Movement\":\"" + this.Movement.name() + "\"");
		
		if (PSALane.SupportSignalheadConfigurations) {
			sb.append(",\"SignalHead\":\"" + this.SignalHead.name() + "\"");
			
		}//end if supporting signal head configurations
		
		sb.append(",\"SGNr\":" + this.SGNr);
		
		// orSGNr is omitted when it is zero or negative, even with the switch on.
		if (PSALane.SupportSignalheadConfigurations && this.OrSGNr > 0) {
			sb.append(",\"OrSGNr\":" + this.OrSGNr);
			
		}//end if supporting signal head configurations and OrSGNr is defined
		
		sb.append("}");
		
		return sb.toString();
	}//end ToJSONString() method

	/**
	 * The result is never empty, because laneNr, movement and sgNr are always written. With the
	 * switch off, it looks like: laneNr="2" movement="Straight" sgNr="5".
	 */
	public String GetXMLAttributeString() {
		StringBuilder sb=new StringBuilder();
		
		sb.append("laneNr=\"" + this.LaneNr +"\"");
		sb.append(" movement=\"" + this.Movement.name() + "\"");
		
		if (PSALane.SupportSignalheadConfigurations) {
			sb.append(" signalHead=\"" + this.SignalHead.name() + "\"");
			
		}//end if supporting signal head configurations
		
		sb.append(" sgNr=\"" + this.SGNr +"\"");
		
		if (PSALane.SupportSignalheadConfigurations && this.OrSGNr > 0) {
			sb.append(" orSGNr=\"" + this.OrSGNr + "\"");
			
		}//end if printing orSGNr
		
		return sb.toString();
	}//end GetXMLAttributeString() method
	
	public String ToXMLString() {
		return this.ToXMLString(PSALane.DefaultXMLTag, "");
		
	}//end ToXMLString() method - default

	public  String ToXMLString(String header, String prefix) {
		StringBuilder sb=new StringBuilder();
		
		String attStr=this.GetXMLAttributeString();
		if (attStr.length() > 0) {attStr=" " +attStr; }//end if attribute string length > 0
		// The default call then gives <Lane laneNr="2" movement="Straight" sgNr="5" />.
		sb.append(prefix+"<"+header+attStr+" />");
		
		return sb.toString();
	}//end ToXMLString(String,String) method

	/**
	 * The layout is a 2-byte lane number, a 1-byte movement ordinal, a 1-byte signal-head ordinal
	 * or -1, a 2-byte SGNr, and a 2-byte OrSGNr only with the switch on. That is 6 bytes with the
	 * switch off and 8 with it on. Shorts use PSAPredictionObject.DefaultByteOrder, which the
	 * parser also uses. Numbers are cut to 16 bits, so they round-trip only within -32768..32767.
	 */
	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv=new ArrayList<Byte>();
		
		//lane number
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)this.LaneNr).array())));
		
		//movement
		rv.add((byte)this.Movement.ordinal());
		
		//signal head
		if (PSALane.SupportSignalheadConfigurations) {
			// Enum ordinals are the encoded values, so reordering the enum constants changes the
			// byte format.
			rv.add((byte)this.SignalHead.ordinal());
			
		} else {
			// -1 matches no ordinal, and the parser reads it as "no signal head and no OrSGNr
			// follow".
			rv.add((byte)-1);
			
		}//end if/else PSALane.SupportSignalheadConfigurations
		
		//SGNr
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)this.SGNr).array())));
		
		//OrSGNr
		if (PSALane.SupportSignalheadConfigurations) {
			// Unlike JSON and XML, this is written even when OrSGNr is 0.
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)this.OrSGNr).array())));
			
		}//end if supporting signal head configurations
		
		return rv.toArray(new Byte[rv.size()]);
	}//end ToByteArray(Versioning) method

	public static Pair<Integer,PSALane> ParseByteArray(Byte[] src,Versioning v,int cOffset) {
		return PSALane.ParseByteArray(src, v, null, cOffset);
		
	}//end ParseByteArray(Byte[],Versioning,int) method - no logging

	/**
	 * Returns the offset just past the lane together with the lane, or null on failure. Whether
	 * OrSGNr is read depends on the encoded signal-head byte, not on the local switch, so lanes
	 * written with either setting parse.
	 */
	public static Pair<Integer,PSALane> ParseByteArray(Byte[] src,Versioning v,Logger log,int cOffset) {
		Pair<Integer,PSALane> rv=new Pair<Integer,PSALane>();
		rv.Obj1=cOffset;
		rv.Obj2=new PSALane();
		
		try {
			int tByte=-1;
			Boolean supportsSignalConfiguration=false;
			
			//parse lane number
			if (src.length < rv.Obj1+2) {
				throw new Exception("not long enough to parse the lane number");
				
			}//end if src is not long enough
			
			rv.Obj2.LaneNr=ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1=rv.Obj1+2;
			
			//parse movement
			if (src.length < rv.Obj1+1) {
				throw new Exception("not long enough to parse the movement type");
				
			}//end if src is not long enough
			
			tByte=(int)src[rv.Obj1];
			// Count's ordinal is the exclusive upper bound, and negative bytes are rejected too.
			if (tByte < 0 || tByte >= PSATopoLane.PSAManeuverImage.Count.ordinal()) {
				throw new Exception("unexpected movement type: " + tByte);
				
			}//end if movement type is outside of expected range
			
			rv.Obj2.Movement=PSATopoLane.PSAManeuverImage.values()[tByte];
			rv.Obj1++;
			
			//parse signal head; an out-of-range value means no signal head configuration is encoded
			if (src.length < rv.Obj1+1) {
				throw new Exception("not long enough to parse the signal head type");
				
			}//end if src is not long enough
			
			tByte=(int)src[rv.Obj1];
			// An out-of-range byte leaves SignalHead at its default.
			supportsSignalConfiguration=tByte >= 0 && tByte < PSATopoLane.PSASignalConfig.Count.ordinal();
			if (supportsSignalConfiguration) {
				rv.Obj2.SignalHead=PSATopoLane.PSASignalConfig.values()[tByte];
			}//end if supports signal configuration type
			
			rv.Obj1++;
			
			//parse signal group number
			if (src.length < rv.Obj1+2) {
				throw new Exception("not long enough to parse the signal group number");
				
			}//end if src is not long enough
			
			rv.Obj2.SGNr=ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1=rv.Obj1+2;
			
			//parse or-signal group number
			if (supportsSignalConfiguration) {
				// Reached only when the signal-head byte was a valid ordinal; otherwise OrSGNr
				// stays 0.
				if (src.length < rv.Obj1+2) {
					throw new Exception("not long enough to parse the or-signal group number");
					
				}//end if src is not long enough
				
				rv.Obj2.OrSGNr=ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
				rv.Obj1=rv.Obj1+2;
				
			}//end if signal head configuration is encoded
			
		} catch(Exception e) {
			String message=null==e ? null : e.getMessage();
			if (null==message) { message="null";}//end if message is null
			if (null != log) {log.Print("ERROR in PSALane::ParseByteArray() -- " + message);}//end if logging
			// Any failure discards the partial lane.
			rv=null;
			
		}//end try/catch block
		
		return rv;
	}//end ParseByteArray(Byte[],Versioning,Logger,int) method

 	public static PSALane ParseXML(Element src) {
		return PSALane.ParseXML(src, (Logger)null);
		
	}//end ParseXML(Element) method - no log

	/**
	 * Returns null only when src is null. Under DOM an absent attribute reads as an empty string,
	 * so every attribute value still reaches its parser. Numbers the validator rejects leave the
	 * field at 0. signalHead and orSGNr are read regardless of the switch.
	 */
	public static PSALane ParseXML(Element src,Logger log) {
		PSALane rv=null;
		
		//check inputs for fail conditions
		if (null==src) {return rv;}//end if source is null
		
		Pair<Boolean,Integer> iVal=null;
		rv=new PSALane();
		
		//parse lane number
		String laneNrAttr=src.getAttribute("laneNr");
		if (null!=laneNrAttr) {
			iVal=Validation.ValidateIntegerString(laneNrAttr);
			if(iVal.Obj1) { rv.LaneNr=iVal.Obj2; }//end if lane number is valid
			
		}//end if lane number attribute exists
		
		//parse movement
		String movementAttr=src.getAttribute("movement");
		if (null!=movementAttr) {
			rv.Movement=PSATopoLane.ParseManeuverImageString(movementAttr);
		}//end if movement attribute is defined
		
		//parse signal head
		String signalHeadAttr=src.getAttribute("signalHead");
		if (null!=signalHeadAttr) {
			rv.SignalHead=PSATopoLane.ParseSignalConfigString(signalHeadAttr);
			
		}//end if signal head attribute is defined
		
		//parse signal group number
		String sgNrAttr=src.getAttribute("sgNr");
		if (null!=sgNrAttr) {
			iVal=Validation.ValidateIntegerString(sgNrAttr);
			if (iVal.Obj1) { rv.SGNr=iVal.Obj2;}//end if signal group number is valid
			
		}//end if signal group number attribute exists
		
		//parse or-signal group number
		String orSGNrAttr=src.getAttribute("orSGNr");
		if (null!=orSGNrAttr) {
			iVal=Validation.ValidateIntegerString(orSGNrAttr);
			if (iVal.Obj1) { rv.OrSGNr=iVal.Obj2;}//end if or-signal group number is valid
			
		}//end if or-signal group number attribute exists
		
		return rv;
	}//end ParseXML(Element,Logger) method
	
}//end PSALane class
