/*
 * Holds one controller's timing-plan snapshot: the active plan number, a timestamp, and the full
 * controller data (plans, phases, weekly schedule). It converts that snapshot to and from a
 * length-prefixed binary form, XML and JSON, and the binary and XML readers mirror the matching
 * writers' layouts. The analysis methods first gather the plan ids the weekly schedule uses. They
 * then walk every minute of each scheduled day and weigh which kind of plan is running, to
 * classify the controller as actuated, free running or coordinated.
 */
package com.melritix.apha.actuatedImport;

import com.melritix.apha.fixedTimeImport.FTTimingPlanObject;
import com.melritix.apha.status.SCPhaseTranslations;
import com.melritix.controllerLib.TTSControllerInfo;
import com.melritix.controllerLib.io.TTSControllerReader;
import com.melritix.controllerLib.io.TTSControllerWriter;
import com.melritix.controllerLib.schedule.TTSPlanDaySchedule;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.controllerLib.schedule.TTSPlanScheduledItem;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimingPlanObject{
	/*
	 * STATICS:
	 */
	public static String DefaultXMLTag = "TimingPlanObject";

	/*
	 * Data Variables:
	 */
	public int CurrentPlan = 0;
	/**
	 * Written to binary through GetUTCMillis, and ParseByteArray subtracts the UTC offset on the
	 * way back in.
	 */
	public long TimeStamp = 0;
	/**
	 * Always non-null: CopyFrom and Clear fill or reset this instance and never replace it.
	 */
	public TTSControllerInfo Data = new TTSControllerInfo();

	/*
	 * CONSTRUCTORS:
	 */
	public TimingPlanObject(){
	}
	/**
	 * Copies through CopyFrom, so a null source gives an empty object.
	 */
	public TimingPlanObject(TimingPlanObject src){
		this.CopyFrom(src);
	}
	/*
	 * ASSIGNMENT:
	 */
	public void CopyFrom(TimingPlanObject src){
		// Clearing first means a null source leaves the object reset rather than partly old.
		this.Clear();

		if(src != null){
			this.CurrentPlan = src.CurrentPlan;
			this.TimeStamp = src.TimeStamp;
			this.Data.CopyFrom(src.Data);
		}
	}

	/*
	 * CLEARING:
	 */
	public void Clear(){
		this.Clear(true);
	}
	/**
	 * Resets every field whatever the flag, so Clear() and Clear(false) behave the same here.
	 */
	public void Clear(boolean complete){
		this.CurrentPlan = 0;
		this.TimeStamp = 0;
		this.Data.Clear();
	}

	/*
	 * SERIALIZATION: 
	 */
	// layout: timestamp (8 bytes), length of the encoded data (4 bytes), encoded data
	public Byte[] ToByteArray(Versioning v){
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// Eight-byte timestamp in ImportStatusObject.DefaultByteOrder, which ParseByteArray must
		// read with the same order.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ImportStatusObject.DefaultByteOrder).putLong(TimeOperations.GetUTCMillis(this.TimeStamp)).array())));
		
		String encodedData = TTSControllerWriter.GetEncodedString(this.Data, v);
		// The writer yields Base64 text, so it is decoded here to store raw bytes. ParseByteArray
		// re-encodes them before handing them to the reader.
		Byte[] byteData = ArrayUtils.toObject(Base64.decodeBase64(encodedData));	
		// The length prefix counts raw bytes. For example, 100 data bytes give a 112-byte array: 8
		// timestamp, 4 length and 100 data.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ImportStatusObject.DefaultByteOrder).putInt(byteData.length).array())));
		
		rv.addAll(Arrays.asList(byteData));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	public String ToJSONString(){
		String planPart = "\"CurrentPlan\":" + String.valueOf(this.CurrentPlan);
		String stampPart = ",\"TimeStamp\":\"" + TimeOperations.GetTimeString(this.TimeStamp) + "\"";
		String dataPart = ",\"Data\":" + this.Data.ToJSONString();
		return "{" + planPart + stampPart + dataPart + "}";
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint){
		return ToXMLString(v, prettyPrint, true, "", null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader){
		return ToXMLString(v, prettyPrint, includeHeader, "", null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, String prefix){
		return ToXMLString(v, prettyPrint, true, prefix, null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, String prefix){
		return ToXMLString(v, prettyPrint, includeHeader, prefix, null);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Logger log){
		return ToXMLString(v, prettyPrint, true, "", log);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, Logger log){
		return ToXMLString(v, prettyPrint, includeHeader, "", log);
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, String prefix, Logger log){
		return ToXMLString(v, prettyPrint, true, prefix, log);
	}
	/**
	 * The overloads above default includeHeader to true, prefix to "" and log to null. Without
	 * pretty printing, indents and newlines collapse to empty strings, so all elements land on one
	 * line.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, String prefix, Logger log){
		String headerIndent = prettyPrint ? prefix : "";
		String childIndent = prettyPrint ? prefix + StringOperations.SkinnyIndentation : "";
		String newLine = prettyPrint ? "\n" : "";
		
		Versioning _v = new Versioning(v);
				
		StringBuilder sb = new StringBuilder();
		if(includeHeader){ sb.append(headerIndent + "<" + TimingPlanObject.DefaultXMLTag + ">");}
		
		sb.append(newLine + childIndent + "<CurrentPlan>" + this.CurrentPlan + "</CurrentPlan>");
		sb.append(newLine + childIndent + "<TimeStamp>" + TimeOperations.GetTimeString(this.TimeStamp) + "</TimeStamp>");
		// The version is written so ParseXML can pick the matching Data layout, even if the reader
		// was given another version.
		sb.append(newLine + childIndent + "<Version>" + _v.toString() + "</Version>");
		
		// Before 1.0.4 the controller data sits inside a Data element one indent deeper. From
		// 1.0.4 on, its elements are written directly beside CurrentPlan at the caller's prefix.
		// ParseXML keys on the same test.
		if(_v.OlderThan("1.0.4")){
			sb.append(newLine + childIndent + "<Data>" + TTSControllerWriter.ToXMLStream(this.Data, _v, prettyPrint, false, childIndent, log) + newLine + childIndent + "</Data>");	
		}else{
			sb.append(TTSControllerWriter.ToXMLStream(this.Data, _v, prettyPrint, false, prefix, log));
		}
				
		if(includeHeader){ sb.append(newLine + headerIndent + "</" + TimingPlanObject.DefaultXMLTag + ">");}
		
		return sb.toString();
	}

	/*
	 * DATA GETTERS:
	 */
	public int GetKey(){
		// The controller's SCNr serves as this object's key.
		return this.Data.SCNr;
	}
	public TimingPlanInfo GetInfo(){
		return this.GetInfo(TimeOperations.GetCurrentTime());
	}
	/**
	 * Builds a summary with SCNr and CurrentPlan; LastUpdated is the given time, not TimeStamp.
	 */
	public TimingPlanInfo GetInfo(long updateTime){
		TimingPlanInfo rv = new TimingPlanInfo();

		rv.SCNr = this.Data.SCNr;
		rv.CurrentPlan = this.CurrentPlan;

		rv.LastUpdated = updateTime;

		return rv;
	}
	
	/*
	 *	GENERAL INFORMATION RETRIEVAL: 
	 */
	public Boolean IsValid(){
		return this.Data.IsValid();
	}
	
	/*
	 * MANIPULATION:
	 */
	public void TranslatePhases(SCPhaseTranslations translations){
		///TODO:  implement
	}
	
	public FTTimingPlanObject.TransitionTypes GetFTTransitionType(){
		return this.GetFTTransitionType(FTTimingPlanObject.DefaultTransitionType);
	}
	/**
	 * Returns the default when the schedule has no items. Otherwise it scores scheduled minutes of
	 * free-running against coordinated fixed-time plans, and a tie chooses LiveCoordinated.
	 */
	public FTTimingPlanObject.TransitionTypes GetFTTransitionType(FTTimingPlanObject.TransitionTypes defTransitionType){
		FTTimingPlanObject.TransitionTypes rv = defTransitionType;
		
		if(this.Data.Schedule.GetNumberOfScheduledItems() != 0){
			/*
			 * preprocess the used plans list: 
			 */	
			ArrayList<Integer> usedPlans = new ArrayList<Integer>();
			for(TTSPlanDaySchedule day : this.Data.Schedule.Schedule.values()){
				for(TTSPlanScheduledItem item : day.Items.values()){
					// A plan scheduled several times is added repeatedly; contains() below is
					// unaffected.
					usedPlans.add(item.PlanId);
				}
			}
			
			/*
			 * build up the free/coordinated plan lists: 
			 */	
			Double freeScore = 0.0, coordinatedScore = 0.0;
			ArrayList<Integer> freePlans = new ArrayList<Integer>();
			ArrayList<Integer> coordinatedPlans = new ArrayList<Integer>();
			for(TTSPlanObject plan : this.Data.Plans.Items.values()){
				// Only scheduled fixed-time plans are sorted. Items using any other plan clear
				// both flags, so their minutes score for neither side.
				if(usedPlans.contains(plan.PlanId) && plan.IsFixedTime(this.Data.Phases)){
					if(plan.IsFreeRunning()){freePlans.add(plan.PlanId);}
					else{coordinatedPlans.add(plan.PlanId);}
				}
			}
			
			/*
			 * test the schedule: 
			 */
			Boolean isFree = false, isCoordinated = false;
			for(int d = 0; d < 7; d++){
				TimeOperations.DayOfWeek cDay = TimeOperations.DayOfWeek.values()[d];
				if(this.Data.Schedule.Schedule.containsKey(cDay)){
					TTSPlanDaySchedule planDay = this.Data.Schedule.Schedule.get( TimeOperations.DayOfWeek.values()[d] );
					// Items are keyed by minute of day (0–1439). A plan stays in effect from its
					// item until the next one, so each minute adds its scale factor to the running
					// side.
					for(int i = 0; i < 1440; i++){
						if(planDay.Items.containsKey(i)){
							TTSPlanScheduledItem item = planDay.Items.get(i);
							
							// The flags live outside the day loop, so a day's minutes before its
							// first item still count for the plan carried over from the previous
							// scheduled day.
							isFree = false;
							isCoordinated = false;
							if(freePlans.contains(item.PlanId)){
								isFree = true;
							}else if(coordinatedPlans.contains(item.PlanId)){
								isCoordinated = true;
							}
						}
						
						// Minutes are weighted by GetScaleFactorByTime. Were each factor 1, a free
						// item at minute 0 and a coordinated one at minute 360 would score 360
						// free against 1080 coordinated.
						Double scaleFactor = TTSPlanScheduledItem.GetScaleFactorByTime(i);
						if(isFree){freeScore += scaleFactor;}
						if(isCoordinated){coordinatedScore += scaleFactor;}
					}
				}
			}
			
			rv = (coordinatedScore >= freeScore) ? FTTimingPlanObject.TransitionTypes.LiveCoordinated : FTTimingPlanObject.TransitionTypes.FreeRunning;
		}
		
		return rv;
	}
	
	/**
	 * With no schedule, returns true as soon as any plan is neither fixed-time nor free running.
	 * With a schedule, it compares weighted minutes of actuated and fixed-time plans instead.
	 */
	public Boolean IsActuated(){
		Boolean rv = false;
		
		if(this.Data.Schedule.GetNumberOfScheduledItems() == 0){
			for(TTSPlanObject plan : this.Data.Plans.Items.values()){
				if(!plan.IsFixedTime(this.Data.Phases) && !plan.IsFreeRunning()){
					rv = true;
					break;
				}
			}
		}else{	
			/*
			 * preprocess the used plans list: 
			 */	
			ArrayList<Integer> usedPlans = new ArrayList<Integer>();
			for(TTSPlanDaySchedule day : this.Data.Schedule.Schedule.values()){
				for(TTSPlanScheduledItem item : day.Items.values()){
					usedPlans.add(item.PlanId);
				}
			}
			
			/*
			 * build up the actuated/free/FT plan lists: 
			 */	
			Double ftScore = 0.0, actScore = 0.0;
			ArrayList<Integer> ftPlans = new ArrayList<Integer>();
			ArrayList<Integer> actPlans = new ArrayList<Integer>();
			ArrayList<Integer> freePlans = new ArrayList<Integer>();
			for(TTSPlanObject plan : this.Data.Plans.Items.values()){
				// Scheduled plans split three ways. Free-running non-fixed-time plans count toward
				// neither score below.
				if(usedPlans.contains(plan.PlanId)){
					if(plan.IsFixedTime(this.Data.Phases)){
						ftPlans.add(plan.PlanId);
					}else{ 
						if(plan.IsFreeRunning()){
							freePlans.add(plan.PlanId);
						}else{
							actPlans.add(plan.PlanId);
						}
					}
				}
			}
			
			/*
			 * test the schedule: 
			 */
			Boolean isActuated = false, isFT = false;
			for(int d = 0; d < 7; d++){
				TimeOperations.DayOfWeek cDay = TimeOperations.DayOfWeek.values()[d];
				if(this.Data.Schedule.Schedule.containsKey(cDay)){
					TTSPlanDaySchedule planDay = this.Data.Schedule.Schedule.get( TimeOperations.DayOfWeek.values()[d] );
					for(int i = 0; i < 1440; i++){
						// Uses the same minute walk and carried-over state as GetFTTransitionType,
						// with actuated and fixed-time plans in place of free and coordinated.
						if(planDay.Items.containsKey(i)){
							TTSPlanScheduledItem item = planDay.Items.get(i);
							
							isActuated = false;
							isFT = false;
							if(actPlans.contains(item.PlanId)){
								isActuated = true;
							}else if(ftPlans.contains(item.PlanId)){
								isFT = true;
							}
						}
						
						Double scaleFactor = TTSPlanScheduledItem.GetScaleFactorByTime(i);
						// Actuated minutes weigh ten times as much, so one actuated minute
						// balances ten fixed-time minutes with equal factors.
						if(isActuated){actScore += 10.0 * scaleFactor;}
						if(isFT){ftScore += scaleFactor;}
					}
				}
			}
			
			// Ties, including both scores being zero, count as actuated.
			rv = (actScore >= ftScore) ? true : false;
		}
		
		return rv;
	}
	/**
	 * Returns true only if every relevant plan is free running. That means all plans when the
	 * schedule is empty, otherwise only those the schedule uses; with no plans at all it returns
	 * true.
	 */
	public Boolean IsFreeRunning(){
		Boolean rv = true;
		
		ArrayList<Integer> usedPlans = new ArrayList<Integer>();
		for(TTSPlanDaySchedule day : this.Data.Schedule.Schedule.values()){
			for(TTSPlanScheduledItem item : day.Items.values()){
				usedPlans.add(item.PlanId);
			}
		}
		for(TTSPlanObject plan : this.Data.Plans.Items.values()){
			// Scheduled plan ids missing from Plans are never checked, since the loop walks only
			// existing plans.
			if((usedPlans.size() == 0 || usedPlans.contains(plan.PlanId)) && !plan.IsFreeRunning()){
				rv = false;
				break;
			}
		}
		
		return rv;
	}
	
	/*
	 * STATIC PARSING:
	 */
	public static TimingPlanObject ParseXMLString(String src, Versioning v){
    	return ParseXMLString(src, v, (Logger)null);
    }
	/**
	 * Returns null when the text fails to parse, has no root element or raises any exception; the
	 * message is logged when a logger is given.
	 */
	public static TimingPlanObject ParseXMLString(String src, Versioning v, Logger log){
		TimingPlanObject rv = null;
		
		try{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			try{
				// External entities are switched off. A parser that rejects these features is
				// still used, relying on the entity-expansion setting below.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			
			// The root is found by the class's simple name, not by DefaultXMLTag, and only the
			// first match is read.
			NodeList rootNodeList = xDoc.getElementsByTagName(TimingPlanObject.class.getSimpleName());
			Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0) ? (Element)rootNodeList.item(0) : null;
			if(rootNode == null){ throw new Exception("rootnode '" + TimingPlanObject.class.getSimpleName() + "' could not be found");}
			
			rv = TimingPlanObject.ParseXML(rootNode, v, log);
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){ log.Print("ERROR in " + TimingPlanObject.class.getSimpleName() + "::ParseXMLString() -- " + s);}
			rv = null;
		}
		
		return rv;
	}
	public static TimingPlanObject ParseXML(Element src, Versioning v){
		return ParseXML(src, v, (Logger)null);
	}
	/**
	 * Returns null only for a null element. Missing or invalid CurrentPlan or TimeStamp values
	 * leave the zero defaults.
	 */
	public static TimingPlanObject ParseXML(Element src, Versioning v, Logger log){
		TimingPlanObject rv = null;
		
		if(src != null){
			Pair<Boolean, Integer> iVal;
			Pair<Boolean, Long> dt;
			Pair<Boolean, Versioning> vVal;
			Element currentNode;
			
			iVal = new Pair<Boolean, Integer>();
			dt = new Pair<Boolean, Long>();
			vVal = new Pair<Boolean, Versioning>();
			
			rv = new TimingPlanObject();
			Versioning _v = new Versioning(v);
	
			currentNode = null;
			Element[] currentPlanNode = StringOperations.SelectNodes(src, "CurrentPlan");
			currentNode = (currentPlanNode != null && currentPlanNode.length != 0) ? currentPlanNode[0] : null;
			if(currentNode != null){
				iVal = Validation.ValidateIntegerString(currentNode.getTextContent().trim());
				if(iVal.Obj1){rv.CurrentPlan = (int)iVal.Obj2;}
			}
			
			currentNode = null;
			Element[] timeStampNode = StringOperations.SelectNodes(src, "TimeStamp");
			currentNode = (timeStampNode != null && timeStampNode.length != 0) ? timeStampNode[0] : null;
			if(currentNode != null){
				dt = Validation.ValidateDateTimeStamp(currentNode.getTextContent().trim());
				if(dt.Obj1){rv.TimeStamp = (long)dt.Obj2;}
			}
			
			currentNode = null;
			Element[] versionNode = StringOperations.SelectNodes(src, "Version");
			currentNode = (versionNode != null && versionNode.length != 0) ? versionNode[0] : null;
			if(currentNode != null){
				vVal = Validation.ValidateVersionString(currentNode.getTextContent().trim());
				// A Version element overrides the caller's version, so the Data layout follows how
				// the document was written.
				if(vVal.Obj1){_v.CopyFrom(vVal.Obj2);}
			}
			
			if(_v.OlderThan("1.0.4")){
				currentNode = null;
				Element[] dataNode = StringOperations.SelectNodes(src, "Data");
				currentNode = (dataNode != null && dataNode.length != 0) ? dataNode[0] : null;
				if(currentNode != null){rv.Data.CopyFrom(TTSControllerReader.ParseXML(currentNode, _v, log));}
			}else{
				// From 1.0.4 on, the controller fields are siblings of CurrentPlan, so the reader
				// gets the root element itself.
				rv.Data.CopyFrom(TTSControllerReader.ParseXML(src, _v, log));
			}
		}
		
		return rv;
	}
	public static Pair<Integer, TimingPlanObject> ParseByteArray(Byte[] src, Versioning v, int cOffset){
		return TimingPlanObject.ParseByteArray(src, v, (Logger)null, cOffset);
	}
	/**
	 * Reads from cOffset and returns the offset just past this record with the parsed object, so
	 * records can be read in sequence. It returns null if the array is too short or the length is
	 * invalid.
	 */
	public static Pair<Integer, TimingPlanObject> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset){
		Pair<Integer, TimingPlanObject> rv = new Pair<Integer, TimingPlanObject>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new TimingPlanObject();
		
		try{	
			if(src.length < rv.Obj1 + 8){ throw new Exception("not long enough to include the Timestamp");}
			else{
				// The bytes are converted from Byte objects to primitives so ByteBuffer can read
				// them in the writer's byte order.
				long cTimestamp = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(ImportStatusObject.DefaultByteOrder).asLongBuffer().get();
				rv.Obj2.TimeStamp = cTimestamp - (long)TimeOperations.GetUtcOffset().TotalMilliseconds();
				rv.Obj1 += 8;
			}
			
			if(src.length < rv.Obj1 + 4){ throw new Exception("not long enough to include the length of the encoded data");}
			else{
				int dataLength = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ImportStatusObject.DefaultByteOrder).asIntBuffer().get();
				rv.Obj1 += 4;
				
				// A negative or oversized length is rejected before copying, so copyOfRange never
				// reads past the array.
				if(dataLength < 0 || dataLength > src.length - rv.Obj1){ throw new Exception("not long enough to include the encoded data");}
				
				/*
				 * decode the data using the TTSControllerReader.
				 */
				String cData = Base64.encodeBase64String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + dataLength)));
				// A decode failure is only logged. The object is still returned and the offset
				// still moves past the data, so later records stay aligned.
				if(!TTSControllerReader.DecodeData(rv.Obj2.Data, v, cData, log)){
					if(log != null){ log.Print("ERROR in TimingPlanObject::ParseByteArray() -- unable to decode data");}
				}
				rv.Obj1 += dataLength;
			}
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){ log.Print("ERROR in TimingPlanObject::ParseByteArray() -- " + s);}
			rv = null;
		}
		
		return rv;
	}
}
