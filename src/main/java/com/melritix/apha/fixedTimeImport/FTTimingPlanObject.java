/*
 * Holds one controller's fixed-time timing plan state and moves it between three forms: a JSON
 * string, an XML element whose Data child carries a Base64-encoded binary payload, and conversion
 * from actuated timing-plan objects. ToByteStream writes the payload with version-gated header
 * fields, and ParseXML reads them back in the same order. The version used for reading comes from
 * the XML's Version element. SequenceType decides which of the two schedule objects,
 * IntervalBasedData or PhaseBasedData, is written and read after the header; the other is left
 * untouched.
 */
package com.melritix.apha.fixedTimeImport;

import com.melritix.apha.actuatedImport.ImportTimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanInfo;
import com.melritix.apha.actuatedImport.TimingPlanObject;
import com.melritix.apha.actuatedImport.TimingPlanRegion;
import com.melritix.apha.stageBased.StagedIntersection;
import com.melritix.apha.staticSequencing.SSSequenceSchedule;
import com.melritix.controllerLib.schedule.TTSPlanObject;
import com.melritix.controllerLib.schedule.TTSPlanScheduledItem;
import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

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

public class FTTimingPlanObject {

	// DefaultXMLTag = Unique string identifier for the type in the XML format
	public static String DefaultXMLTag = "TimingPlan";
	/**
	 * Clear copies these static defaults into the instance fields, so changing them at runtime
	 * changes what later cleared or new objects start with.
	 */
	public static TransitionTypes DefaultTransitionType = TransitionTypes.Coordinated2;
	public static int DefaultNumCoordTransitionCycles = 3;
	public static TimeSpan DefaultCoordSyncTime = new TimeSpan(0, 0, 0);

	// SCNr = controller SCNr
	public int SCNr = 0;
	/**
	 * Checked against UnsupportedPlans by GetInfo to decide whether the running plan is supported.
	 */
	public int CurrentPlan = 0;
	// TimeStamp = time the data object was created
	public long TimeStamp = 0;
	/**
	 * Written to the payload as a 2-byte value only for versions newer than 1.0.4; when read back
	 * it is interpreted as minutes.
	 */
	public TimeSpan CoordSyncTime = DefaultCoordSyncTime;
	public int NumCoordTransitionCycles = DefaultNumCoordTransitionCycles;
	public TransitionTypes TransitionType = DefaultTransitionType;
	/**
	 * Selects which schedule object is serialised; values other than IntervalBased and PhaseBased
	 * mean no schedule data follows the header.
	 */
	public FixedTimeSequenceTypes SequenceType = FixedTimeSequenceTypes.Unknown;
	public StagedIntersection IntervalBasedData = new StagedIntersection();
	public SSSequenceSchedule PhaseBasedData = new SSSequenceSchedule();
	/**
	 * Plan ids that fixed-time operation cannot run; parsing and conversion skip duplicates, and
	 * the payload stores each id in one byte.
	 */
	public ArrayList<Integer> UnsupportedPlans = new ArrayList<Integer>();

	public FTTimingPlanObject() {}
	
	public FTTimingPlanObject(int _scNr) {
		this.SCNr = _scNr;
	}
	
	public FTTimingPlanObject(FTTimingPlanObject src) {
		this.CopyFrom(src);
	}
	
	/**
	 * Clears first so the addAll on UnsupportedPlans does not stack onto old entries; a null
	 * source leaves the object fully cleared. CoordSyncTime is assigned by reference, so both
	 * objects then share one TimeSpan instance.
	 */
	public void CopyFrom(FTTimingPlanObject src) {
		this.Clear();
		
		if (src != null) {
			this.SCNr = src.SCNr;
			this.CurrentPlan = src.CurrentPlan;
			this.TimeStamp = src.TimeStamp;
			this.CoordSyncTime = src.CoordSyncTime;
			this.NumCoordTransitionCycles = src.NumCoordTransitionCycles;
			this.SequenceType = src.SequenceType;
			this.TransitionType = src.TransitionType;
			this.IntervalBasedData.CopyFrom(src.IntervalBasedData);
			this.PhaseBasedData.CopyFrom(src.PhaseBasedData);
			this.UnsupportedPlans.addAll(src.UnsupportedPlans);
		}
	}
	
	public void Clear() {
		this.Clear(true);
	}
	
	/**
	 * With complete false the controller number survives and the flag is passed on to both
	 * schedule objects, so a reset keeps the object bound to the same controller.
	 */
	public void Clear(boolean complete) {
		if (complete == true) {
			this.SCNr = 0;
		}
		this.CurrentPlan = 0;
		this.TimeStamp = 0;
		this.CoordSyncTime = DefaultCoordSyncTime;
		this.NumCoordTransitionCycles = DefaultNumCoordTransitionCycles;
		this.TransitionType = DefaultTransitionType;
		this.SequenceType = FixedTimeSequenceTypes.Unknown;
		this.IntervalBasedData.Clear(complete);
		this.PhaseBasedData.Clear(complete);
		this.UnsupportedPlans.clear();
	}
	
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"SCNr\":" + this.SCNr);
		sb.append(",\"CurrentPlan\":" + this.CurrentPlan);
		sb.append(",\"TimeStamp\":\"" + TimeOperations.GetTimeString(this.TimeStamp) + "\"");
		sb.append(",\"CoordSyncTime\":\"" + this.CoordSyncTime.toString() + "\"");
		sb.append(",\"NumCoordTransitionCycles\":" + this.NumCoordTransitionCycles);
		sb.append(",\"TransitionType\":\"" + this.TransitionType.name() + "\"");
		sb.append(",\"SequenceType\":\"" + this.SequenceType.name() + "\"");
		// The unsupported plans go out as one quoted string built by NumericSequence rather than
		// as a JSON array.
		sb.append(",\"UnsupportedPlans\":\"" + NumericSequence.GenerateSequence(this.UnsupportedPlans.toArray(new Integer[this.UnsupportedPlans.size()]), true).toString() + "\"");

		// Only the schedule matching SequenceType is emitted; for Unknown or Count the object has
		// no Data key at all.
		if (this.SequenceType == FixedTimeSequenceTypes.IntervalBased) {
			sb.append(",\"Data\":" + this.IntervalBasedData.ToJSONString());
		} else if (this.SequenceType == FixedTimeSequenceTypes.PhaseBased) {
			sb.append(",\"Data\":" + this.PhaseBasedData.ToJSONString());
		}
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString(Versioning v, Boolean includeHeader, Boolean prettyPrint) {
		return this.ToXMLString(v, includeHeader, prettyPrint, "", null);
	}
	
	public String ToXMLString(Versioning v, Boolean includeHeader, Boolean prettyPrint, Logger log) {
		return this.ToXMLString(v, includeHeader, prettyPrint, "", log);
	}
	
	public String ToXMLString(Versioning v, Boolean includeHeader, Boolean prettyPrint, String prefix) {
		return this.ToXMLString(v, includeHeader, prettyPrint, prefix, null);
	}
	
	/**
	 * On any exception the method returns an error string in place of XML, so callers must check
	 * for a leading "ERROR". Messages that already start with "ERROR" are returned unchanged and
	 * are not logged again.
	 */
	public String ToXMLString(Versioning v, Boolean includeHeader, Boolean prettyPrint, String prefix, Logger log) {
		String rv;
		String s;
		
		// Indentation and line breaks are produced only when prettyPrint is true; otherwise the
		// XML is one unbroken line.
		String linePrefix = ((prettyPrint == true ? prefix : ""));
		String childPrefix = ((prettyPrint == true ? prefix + StringOperations.SkinnyIndentation : ""));
		String lineBreak = ((prettyPrint == true ? "\n" : ""));
		
		StringBuilder sb = new StringBuilder();

		try {
			if (includeHeader == true) {
				sb.append(linePrefix + "<" + DefaultXMLTag + ">");
			}
			sb.append(lineBreak + childPrefix + "<SCNr>" + this.SCNr + "</SCNr>");
			sb.append(lineBreak + childPrefix + "<CurrentPlan>" + this.CurrentPlan + "</CurrentPlan>");
			sb.append(lineBreak + childPrefix + "<TimeStamp>" + TimeOperations.GetTimeString(this.TimeStamp) + "</TimeStamp>");
			// The writer's version is stored beside the payload so ParseXML can pick the same
			// field layout when decoding.
			sb.append(lineBreak + childPrefix + "<Version>" + v.toString() + "</Version>");
			
			ArrayList<Byte> bList = new ArrayList<Byte>();
			// The boxed byte stream is unboxed into a primitive array before Base64 encoding.
			bList.addAll(Arrays.asList(this.ToByteStream(v, log)));
			String encodedData = Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
			
			sb.append(lineBreak + childPrefix + "<Data>" + encodedData + "</Data>");
			if (includeHeader == true) {
				sb.append(linePrefix + "</" + DefaultXMLTag + ">");
			}
		} catch (Exception e) {
			String eMsg = ((e != null && e.getMessage() != null ? e.getMessage() : "null"));
			s = ((eMsg.startsWith("ERROR") == true ? eMsg : "ERROR in " + this.getClass().getSimpleName() + "::ToXMLString() -- " + eMsg));

			if (eMsg.startsWith("ERROR") == false && log != null) {
				log.Print(s);
			}
			return s;
		}
		rv = sb.toString();
		
		return rv;
	}
	
	public Byte[] ToByteStream(Versioning v) {
		return this.ToByteStream(v, null);
	}

	/**
	 * Layout, in order: sequence-type ordinal; sync time (2 bytes, newer than 1.0.4); cycle count
	 * and transition ordinal (newer than 1.0.2); unsupported-plan count and ids (newer than
	 * 1.0.3); then the schedule bytes. For a phase-based plan at a version past 1.0.4 with
	 * defaults and unsupported plans 3 and 7, this gives 1, two time bytes, 3, 3, 2, 3, 7, then
	 * the schedule.
	 */
	public Byte[] ToByteStream(Versioning v, Logger log) {
		Byte[] rv;
		ArrayList<Byte> rvl = new ArrayList<Byte>();
		
		rvl.add((byte)this.SequenceType.ordinal());
		if (v.NewerThan("1.0.4") == true) {
			int sTime = TTSPlanScheduledItem.GetTimeKey(this.CoordSyncTime);
			rvl.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(FixedTimeImportStatusObject.DefaultByteOrder).putShort((short)sTime).array())));			
		}
		if (v.NewerThan("1.0.2") == true) {
			// Narrowed to one byte, so counts above 255 keep only their low eight bits; the same
			// holds for the plan count and plan ids below.
			rvl.add((byte)this.NumCoordTransitionCycles);
			rvl.add((byte)this.TransitionType.ordinal());
		}
		if (v.NewerThan("1.0.3") == true) {
			rvl.add((byte)this.UnsupportedPlans.size());
			for (int cPlan : this.UnsupportedPlans) {
				rvl.add((byte)cPlan);
			}
		}
		if (this.SequenceType == FixedTimeSequenceTypes.IntervalBased) {
			rvl.addAll(Arrays.asList(this.IntervalBasedData.ToByteStream(v, log)));
		} else if (this.SequenceType == FixedTimeSequenceTypes.PhaseBased) {
			rvl.addAll(Arrays.asList(this.PhaseBasedData.ToByteStream(v, log)));
		}
		rv = rvl.toArray(new Byte[rvl.size()]);
		
		return rv;
	}
	
	public TimingPlanInfo GetInfo() {
		return GetInfo(TimeOperations.GetCurrentTime());
	}
	
	/**
	 * CurrentPlanSupported is true unless CurrentPlan appears in UnsupportedPlans; LastUpdated is
	 * taken from the argument, not from TimeStamp.
	 */
	public TimingPlanInfo GetInfo(long updateTime) {
		TimingPlanInfo rv = new TimingPlanInfo();
		rv.SCNr = this.SCNr;
		rv.CurrentPlan = this.CurrentPlan;
		rv.LastUpdated = updateTime;
		rv.CurrentPlanSupported = (this.UnsupportedPlans.contains(this.CurrentPlan) == false);
		return rv;
	}
	
	public Boolean IsValid() {
		// Only a positive controller number counts as valid.
		return (this.SCNr <= 0 ? false : true);
	}

	public static FTTimingPlanObject ParseXMLString(String src, Versioning v) {
		return ParseXMLString(src, v, null);
	}
	
	/**
	 * Takes the first TimingPlan element found anywhere in the parsed document. A parse failure or
	 * missing element is logged and yields null.
	 */
	public static FTTimingPlanObject ParseXMLString(String src, Versioning v, Logger log) {
		FTTimingPlanObject rv = null;
		
		try {
	        ByteArrayInputStream is = new ByteArrayInputStream(src.getBytes("UTF-8"));
	
	        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	        // refuse external entities where the parser supports switching them off
	        try {
	        	// Both features are switched off together in one try; a parser that rejects the
	        	// first also skips the second.
	        	builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (ParserConfigurationException fe) {
	        	// parser does not know these features
	        }
	        builderFactory.setExpandEntityReferences(false);
	        DocumentBuilder builder = builderFactory.newDocumentBuilder();
	        Document xDoc = builder.parse(is);
	        
	        Element rootNode = null;
			NodeList rootNodeList = xDoc.getElementsByTagName(DefaultXMLTag);
			if (rootNodeList != null && rootNodeList.getLength() != 0) {
				rootNode = (Element)rootNodeList.item(0);
			}

			if (rootNode == null) {
				throw new Exception("root node '" + DefaultXMLTag + "' could not be found");
			}
			
			rv = ParseXML(rootNode, v, log);
		} catch (Exception e) {
			String eMsg = ((e != null && e.getMessage() != null) ? e.getMessage() : "null");
			if (log != null) {
				log.Print("ERROR in " + FTTimingPlanObject.class.getSimpleName() + "::ParseXMLString() -- " + eMsg);
			}
			rv = null;
		}
		
		return rv;
	}
	
	public static FTTimingPlanObject ParseXML(Element src, Versioning v) {
		return ParseXML(src, v, null);
	}
	
	/**
	 * Child elements that are missing or fail validation leave their defaults in place, so a
	 * TimingPlan with no Data element still yields a non-null object with SequenceType Unknown.
	 * Only a Data payload that cannot be decoded makes the result null.
	 */
	public static FTTimingPlanObject ParseXML(Element src, Versioning v, Logger log) {
		FTTimingPlanObject rv = null;

		if (src == null) {
			rv = null;
		} else {
			rv = new FTTimingPlanObject();
			
			int iSeq = 0;
			new Pair<>();
			new Pair<>();
			new Pair<>();
			// Starts from a copy of the caller's version; a valid Version element below overrides
			// it, matching the layout to the version the data was written with.
			Versioning _v = new Versioning(v);

			Pair<Boolean, Integer> iVal;
			Element[] nodeList;
			Element scNrNode = null;
			nodeList = StringOperations.SelectNodes(src, "SCNr");
			if (nodeList != null && nodeList.length != 0) {
				scNrNode = nodeList[0];
			}
			if (scNrNode != null) {
				iVal = Validation.ValidateIntegerString(scNrNode.getTextContent().trim(), false);
				if (iVal.Obj1 == true) {
					rv.SCNr = iVal.Obj2; 
				}
			}

			Element currentPlanNode = null;
			nodeList = StringOperations.SelectNodes(src, "CurrentPlan");
			if (nodeList != null && nodeList.length != 0) {
				currentPlanNode = nodeList[0];
			}
			if (currentPlanNode != null) {
				iVal = Validation.ValidateIntegerString(currentPlanNode.getTextContent().trim(), false);
				if (iVal.Obj1 == true) {
					rv.CurrentPlan = iVal.Obj2; 
				}
			}
			
			Element timeStampNode = null;
			nodeList = StringOperations.SelectNodes(src, "TimeStamp");
			if (nodeList != null && nodeList.length != 0) {
				timeStampNode = nodeList[0];
			}
			if (timeStampNode != null) {
				Pair<Boolean, Long> dt = Validation.ValidateDateTimeStamp(timeStampNode.getTextContent().trim());
				if (dt.Obj1 == true) {
					rv.TimeStamp = dt.Obj2;
				}
			}

			Element versionNode = null;
			nodeList = StringOperations.SelectNodes(src, "Version");
			if (nodeList != null && nodeList.length != 0) {
				versionNode = nodeList[0];
			}
			if (versionNode != null) {
				Pair<Boolean, Versioning> vVal = Validation.ValidateVersionString(versionNode.getTextContent().trim());
				if (vVal.Obj1 == true) {
					_v.CopyFrom(vVal.Obj2);
				}
			}
			
			Element dataNode = null;
			nodeList = StringOperations.SelectNodes(src, "Data");
			if (nodeList != null && nodeList.length != 0) {
				dataNode = nodeList[0];
			}
			if (dataNode != null) {
				String encodedData = dataNode.getTextContent().trim();
				int index = 0;
				try {
					Byte[] byteArray = ArrayUtils.toObject(Base64.decodeBase64(encodedData));
	
					if (byteArray.length < 1) {
						throw new Exception("not long enough to include the sequence type");
					}
					// Ordinals at or above Count, the sentinel, map to Unknown; Unknown then skips
					// the schedule branches below.
					rv.SequenceType = (byteArray[index] >= FixedTimeSequenceTypes.Count.ordinal() ? FixedTimeSequenceTypes.Unknown : FixedTimeSequenceTypes.values()[byteArray[index]]);
					index++;
					if (_v.NewerThan("1.0.4") == true) {
						if (byteArray.length < 3) {
							throw new Exception("not long enough to include the scheduled start time");
						}
						// Reads bytes 1 and 2 (index is 1 here, upper bound 3) as a short in the
						// shared byte order and converts it to minutes.
						rv.CoordSyncTime = TimeSpan.GetTimeSpanFromMinutes(ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(byteArray, index, 3))).order(FixedTimeImportStatusObject.DefaultByteOrder).asShortBuffer().get());
						index += 2;
					}
					if (_v.NewerThan("1.0.2") == true) {
						if (byteArray.length < (index + 1)) {
							throw new Exception("not long enough to include the number of cycles during coordinated transition");
						}
						// Masking with 0xFF reads the byte as 0 to 255 instead of a signed value.
						rv.NumCoordTransitionCycles = byteArray[index] & 0xFF;
						index++;
						if (byteArray.length < (index + 1)) {
							throw new Exception("not long enough to include the transition type");
						}
						// Out-of-range transition ordinals fall back to DefaultTransitionType, not
						// Unknown.
						rv.TransitionType = (byteArray[index] >= TransitionTypes.Count.ordinal() ? DefaultTransitionType : TransitionTypes.values()[byteArray[index]]);
						index++;
					}
					if (_v.NewerThan("1.0.3") == true) {
						if (byteArray.length < (index + 1)) {
							throw new Exception("not long enough to include the number of unsupported plans");
						}
						int nUnsupportedPlans = byteArray[index] & 0xFF;
						index++;

						if (nUnsupportedPlans > 0) {
							// Checks that every listed plan byte is present before reading any of
							// them.
							if (byteArray.length < (index + nUnsupportedPlans)) {
								throw new Exception("not long enough to include the unsupported plans (" + nUnsupportedPlans + ")");
							}
							for (int i = 0; i < nUnsupportedPlans; i++) {
								if (rv.UnsupportedPlans.contains(byteArray[index + i] & 0xFF) == false) {
									rv.UnsupportedPlans.add(byteArray[index + i] & 0xFF);
								}
							}
							index += nUnsupportedPlans;
						}
					}
					if (rv.SequenceType == FixedTimeSequenceTypes.IntervalBased) {
						// The schedule parser starts at the offset reached after the header and
						// returns a null object on failure, which is raised here so the whole
						// result becomes null.
						Pair<Integer, StagedIntersection> iSequence = StagedIntersection.ParseByteStream(byteArray, _v, index, log);
						iSeq = iSequence.Obj1;
						if (iSequence.Obj2 == null) {
							throw new Exception("failed to parse stage based schedule data");
						}
						// The controller number from XML is pushed into the parsed schedule before
						// it is copied, since the payload does not carry it here.
						iSequence.Obj2.SCNr = rv.SCNr;
						rv.IntervalBasedData.CopyFrom(iSequence.Obj2);
					} else if (rv.SequenceType == FixedTimeSequenceTypes.PhaseBased) {
						Pair<Integer, SSSequenceSchedule> pSequence = SSSequenceSchedule.ParseByteStream(byteArray, _v, index, log);
						iSeq = pSequence.Obj1;
						if (pSequence.Obj2 == null) {
							throw new Exception("failed to parse phase based schedule data");
						}
						pSequence.Obj2.SCNr = rv.SCNr;
						rv.PhaseBasedData.CopyFrom(pSequence.Obj2);
					}
					
				} catch (Exception e) {
					String eMsg = ((e != null && e.getMessage() != null ? e.getMessage() : "null"));
					if (log != null) {
						log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseXML() -- unable to decode data -- " + eMsg);
					}
					rv = null;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Always produces a phase-based object built from the actuated data, with LiveCoordinated
	 * passed in when obtaining the transition type. Each plan that is not fixed-time is marked
	 * unsupported, as is each plan whose free-running state does not match the transition type:
	 * under FreeRunning only free-running plans are kept, and otherwise only plans that are not
	 * free running.
	 */
	public static FTTimingPlanObject ConvertFromActuatedData(TimingPlanObject actuatedObj) {
		FTTimingPlanObject rv = new FTTimingPlanObject();
		rv.CurrentPlan = actuatedObj.CurrentPlan;
		rv.SCNr = actuatedObj.Data.SCNr;
		rv.SequenceType = FixedTimeSequenceTypes.PhaseBased;
		rv.PhaseBasedData = new SSSequenceSchedule(actuatedObj);
		rv.TimeStamp = actuatedObj.TimeStamp;
		rv.TransitionType = actuatedObj.GetFTTransitionType(TransitionTypes.LiveCoordinated);
		
		for (TTSPlanObject plan : actuatedObj.Data.Plans.Items.values()) {
			if (rv.UnsupportedPlans.contains(plan.PlanId) == false) {
				if (plan.IsFixedTime(actuatedObj.Data.Phases) == false) {
					rv.UnsupportedPlans.add(plan.PlanId);
				} else if (rv.TransitionType == TransitionTypes.FreeRunning) {
					if (plan.IsFreeRunning() == false) {
						rv.UnsupportedPlans.add(plan.PlanId);
					}
				} else {
					if (plan.IsFreeRunning() == true) {
						rv.UnsupportedPlans.add(plan.PlanId);
					}
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Builds an import object at the current fixed-time version and converts each actuated region,
	 * storing it under the converted region's name.
	 */
	public static FixedTimeImportTimingPlanObject ConvertFromActuatedData(ImportTimingPlanObject actuatedData) {
		FixedTimeImportTimingPlanObject rv = new FixedTimeImportTimingPlanObject();
		rv.DataVersion = new Versioning(FixedTimeImportTimingPlanObject.CurrentVersion);
		rv.SessionCode = actuatedData.SessionCode;
		rv.TSPackage = actuatedData.TSPackage;
		// loop thru the regions appending the converted data onto the fixed time object
		for (TimingPlanRegion cRegion : actuatedData.Data.Items.values()) {
			FTTimingPlanRegion tRegion = null;
			tRegion = FTTimingPlanRegion.ConvertFromActuatedData(cRegion);
				
			rv.Data.Items.put(tRegion.Name, tRegion);
		}
		
		return rv;
	}
	
	/**
	 * True only for the three coordinated transition kinds; every other value, including None,
	 * Count and Unknown, returns false.
	 */
	public static Boolean RequiresCycleSecondTranslation(TransitionTypes cType) {
		Boolean rv;
		
		switch (cType) {
			case Coordinated:
			case Coordinated2:
			case LiveCoordinated:
				rv = true;
				break;
			default:
				rv = false;
				break;
		}
		return rv;
	}
	
	/**
	 * Count marks the number of real types and is the bound used when decoding; Unknown sits after
	 * it so it is never produced by an in-range byte.
	 */
	public enum FixedTimeSequenceTypes {
		IntervalBased,
		PhaseBased,
		Count,
		Unknown
	}
	
	/**
	 * As with the sequence types, Count bounds valid decoded ordinals, and None through
	 * LiveCoordinated are the values a payload byte can map to.
	 */
	public enum TransitionTypes {
		None,
		Immediate,
		Coordinated,
		Coordinated2,
		FreeRunning,
		LiveCoordinated,
		Count,
		Unknown
	}
}
