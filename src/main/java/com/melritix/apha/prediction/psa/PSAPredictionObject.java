/*
 * Wraps a region collection of predictions with a session code, a package timestamp and a data
 * version, and converts it to JSON, to XML and back from XML. Every serialiser stamps TSPackage
 * with the current time when it is called. XML always carries Data as Base64 of the region
 * collection's binary form, while JSON carries it either as nested JSON or as Base64. The copy,
 * update and filter operations move intersections between the nested region and intersection maps
 * by region name and SCNr. ParseXMLString builds a DOM and hands the root element to ParseXML,
 * which reads Version before Data because the version is passed to the decoder of the encoded
 * Data.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.PSAPredictionsRequest.PredictionResponseTypes;
import com.melritix.apha.psa.PSARegionTargets;
import com.melritix.apha.psa.PSARegionTargetsCollection;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAPredictionObject {
	/**
	 * The binary writers and readers of counts use this order, so encoding and decoding must agree
	 * on it.
	 */
	public static ByteOrder DefaultByteOrder = ByteOrder.LITTLE_ENDIAN;
	
	public static String DefaultServiceName = "Predictions";
	public static String DefaultBaseHost = "http://localhost";
	public static String DefaultBaseSuffix = "/APhA/Services";
	public static int DefaultActuatedPort = 5831;
	
	/**
	 * New objects start at this version, Clear resets to it, and every serialiser writes it and
	 * passes it to ToByteArray.
	 */
	public static Versioning CurrentVersion = new Versioning("1.0.5");
	
	/**
	 * ParseXMLString reports its errors here, whether or not a logger is passed in.
	 */
	public static Logger LOG = new Logger(PSAPredictionObject.class);
	
	public String SessionCode;
	public long TSPackage;
	public PSAPredictionRegionCollection Data;
	
	/**
	 * Version of the data this object holds; ParseXML sets it from the Version element, and
	 * CopyFrom takes it from the source.
	 */
	public Versioning DataVersion;
	
	public PSAPredictionObject() { 
		this.SessionCode = "";
		this.TSPackage = 0;
		this.Data = new PSAPredictionRegionCollection();
		this.DataVersion = new Versioning(PSAPredictionObject.CurrentVersion);
	}
	
	public PSAPredictionObject(PSAPredictionObject src) {
		this(src, null);
	}
	/**
	 * Every field is set up before CopyFrom runs, because with targets given CopyFrom does not
	 * clear and writes straight into Data.
	 */
	public PSAPredictionObject(PSAPredictionObject src, PSARegionTargets targets) {
		this.SessionCode = "";
		this.TSPackage = 0;
		this.Data = new PSAPredictionRegionCollection();
		this.DataVersion = new Versioning(PSAPredictionObject.CurrentVersion);
		CopyFrom(src, targets);
	}
	
	public void CopyFrom(PSAPredictionObject src) { CopyFrom(src, null); }
	/**
	 * With no targets this is a full replacement: clear, then copy every region. With targets, the
	 * existing data stays and only the listed SCNr intersections of the target region are brought
	 * in, as new copies when absent or through CopyFrom when present; listed numbers missing from
	 * the source are skipped. For example, targets region A with [3, 7], a source holding only 3,
	 * and a destination holding only 7: 3 is added and 7 is left as it was. SessionCode, TSPackage
	 * and DataVersion are always taken from the source.
	 */
	public void CopyFrom(PSAPredictionObject src, PSARegionTargets targets) {
		if(targets == null) Clear();
		if(src != null) {
			SessionCode = src.SessionCode;
			TSPackage = src.TSPackage;
			
			//if there are no targets, just copy the data over
			if(targets == null) {
				Data.CopyFrom(src.Data);
			} 
			//the targets were specified, so only update the data for those targets
			else {
				if(src.Data.Items.containsKey(targets.Region)) {
					//make sure the target region is in the destination
					if(!Data.Items.containsKey(targets.Region)) Data.Items.put(targets.Region, new PSAPredictionRegion(targets.Region));
					
					PSAPredictionRegion cRegion = src.Data.Items.get(targets.Region);
					PSAPredictionRegion tRegion = Data.Items.get(targets.Region);
					for(int scNr : targets.Targets) {
						if(cRegion.Intersections.Items.containsKey(scNr)) {
							if(!tRegion.Intersections.Items.containsKey(scNr)) {
								//add the intersection (no overwrite)
								tRegion.Intersections.Items.put(scNr, new PSAPredictionIntersection(cRegion.Intersections.Items.get(scNr)));
							} else {
								//update the intersection object
								tRegion.Intersections.Items.get(scNr).CopyFrom(cRegion.Intersections.Items.get(scNr));
							}
						}
					}
				}
			}
			
			DataVersion.CopyFrom(src.DataVersion);
		}
	}
	
	public void Clear() { Clear(true); }
	/**
	 * Header fields are always reset; complete only decides how deeply Data is cleared.
	 */
	public void Clear(Boolean complete) {
		SessionCode = "";
		TSPackage = 0;
		Data.Clear(complete);
		
		DataVersion.CopyFrom(CurrentVersion);
	}
	
	public String ToJSONString() { return ToJSONString(true, false, false, PredictionResponseTypes.Full); }
	public String ToJSONString(PredictionResponseTypes format) { return ToJSONString(true, false, false, format); }
	public String ToJSONString(Boolean includePassword, Boolean includeTopology, Boolean encodeData) { return ToJSONString(includePassword, includeTopology, encodeData, PredictionResponseTypes.Full); }
	/**
	 * Overwrites TSPackage with the current time on each call, so serialising changes the object.
	 * Simplified output uses the short keys ts and rg, with regions sorted by name; Full output
	 * writes CurrentVersion rather than this object's DataVersion, adds SessionCode only when
	 * includePassword is set, and writes the timestamp as stored rather than through GetUTCMillis.
	 */
	public String ToJSONString(Boolean includePassword, Boolean includeTopology, Boolean encodeData, PredictionResponseTypes format) {
		StringBuilder sb = new StringBuilder();

		//update the package time
		TSPackage = TimeOperations.GetCurrentTime();
		
		sb.append("{");
		
		if(format == PredictionResponseTypes.Simplified) {
			//timestamp
			sb.append("\"ts\":\"" + TimeOperations.GetUTCMillis(TSPackage) + "\"");
			sb.append(",\"rg\":[");
			
			ArrayList<String> sList = new ArrayList<String>(Data.Items.keySet());
			Collections.sort(sList);
			
			for(int i = 0; i < sList.size(); i++) {
				if(i > 0) sb.append(",");
				
				sb.append(Data.Items.get(sList.get(i)).ToJSONString(includeTopology, format));
			}
			sb.append("]");
		} else {
			//version
			sb.append("\"DataVersion\":\"" + PSAPredictionObject.CurrentVersion.toString() + "\"");
			
			//session code
			if(includePassword) sb.append(",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"");
			
			//package timestamp
			sb.append(",\"TSPackage\":\"" + TSPackage + "\"");
			
			
			//data
			if(!encodeData) {
				sb.append(",\"Data\":" + Data.ToJSONString(includeTopology));
			} else {
				// The region collection's binary form, written with CurrentVersion, is
				// Base64-encoded into a JSON string.
				ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(Data.ToByteArray(includeTopology, PSAPredictionObject.CurrentVersion)));
				String encodedData = Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
				sb.append(",\"Data\":\"" + encodedData + "\"");
			}
		}
		
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString() { return ToXMLString(true, false, true, true, "", PredictionResponseTypes.Full); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology) { return ToXMLString(prettyPrint, includeTopology, true, true, "", PredictionResponseTypes.Full); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader, Boolean includePassword) { return ToXMLString(prettyPrint, includeTopology, includeHeader, includePassword, "", PredictionResponseTypes.Full); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, String prefix) { return ToXMLString(prettyPrint, includeTopology, true, true, prefix, PredictionResponseTypes.Full); }
	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader, Boolean includePassword, String prefix) { return ToXMLString(prettyPrint, includeTopology, includeHeader, includePassword, prefix, PredictionResponseTypes.Full); }
	/**
	 * Indentation and newlines appear only with prettyPrint: with prefix "  " the wrapper tag is
	 * indented by "  " and each child by "  " plus SkinnyIndentation. Without prettyPrint all
	 * three strings are empty and the output is one line. includeHeader false leaves bare child
	 * elements. Simplified omits Version and SessionCode. Both formats stamp TSPackage with the
	 * current time and emit Data as Base64 of the binary form.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader, Boolean includePassword, String prefix, PredictionResponseTypes format) {
		StringBuilder sb;
		
		String x2 = (prettyPrint) ? (prefix): ("");
		String p2 = (prettyPrint) ? (prefix + StringOperations.SkinnyIndentation): ("");
		String h2 = (prettyPrint) ? ("\n"): ("");
		
		sb = new StringBuilder();
		
		//header
		if(includeHeader) sb.append(x2 + "<" + getClass().getSimpleName() + ">");
		
		if(format == PredictionResponseTypes.Simplified) {
			//update the package time
			TSPackage = TimeOperations.GetCurrentTime();
			
			sb.append(h2 + p2 + "<" + "TSPackage" + ">" + TimeOperations.GetUTCMillis(TSPackage) + "</" + "TSPackage" + ">");
			
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(Data.ToByteArray(includeTopology, PSAPredictionObject.CurrentVersion)));
			String encodedData = Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
			sb.append(h2 + p2 + "<" + "Data" + ">" + encodedData + "</" + "Data" + ">");
		} else {
			//version
			sb.append(h2 + p2 + "<" + "Version" + ">" + CurrentVersion.toString() + "</" + "Version" + ">");
			
			//session code
			if(includePassword) sb.append(h2 + p2 + "<" + "SessionCode" + ">" + StringEscapeUtils.escapeXml10(SessionCode) + "</" + "SessionCode" + ">");
			
			//package time
			TSPackage = TimeOperations.GetCurrentTime();
			sb.append(h2 + p2 + "<" + "TSPackage" + ">" + TimeOperations.GetUTCMillis(TSPackage) + "</" + "TSPackage" + ">");
			
			//data
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(Data.ToByteArray(includeTopology, PSAPredictionObject.CurrentVersion)));
			String encodedData = Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
			sb.append(h2 + p2 + "<" + "Data" + ">" + encodedData + "</" + "Data" + ">");
		}
		
		
		
		//footer
		if(includeHeader) sb.append(h2 + x2 + "</" + getClass().getSimpleName() + ">");
		
		return sb.toString();
	}

	public Boolean Update(PSAPredictionObject src) { return Update(src, null); }
	/**
	 * Merges src into this object: regions only in src are added as copies, regions in both are
	 * merged by the region's own Update, and regions only here are kept. Returns false when src is
	 * null or a step throws, and logs only if a logger is given.
	 */
	public Boolean Update(PSAPredictionObject src, Logger log) {
		try {
			//validate the source object
			if(src == null) throw new Exception("source is null");
			
			for(String cRegion : src.Data.Items.keySet()) {
				if(!Data.Items.containsKey(cRegion)) {
					Data.Items.put(cRegion, new PSAPredictionRegion(src.Data.Items.get(cRegion)));
				} else {
					Data.Items.get(cRegion).Update(src.Data.Items.get(cRegion), log);
				}
			}
		} catch(Exception e) {
			String s = (e == null || e.getMessage() == null) ? ("null"): (e.getMessage());
			if(log != null) log.Print("ERROR in " + getClass().getSimpleName() + "::Update() -- " + s);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds one target entry per region, listing every intersection key the region holds.
	 */
	public PSARegionTargetsCollection GetTargets() {
		PSARegionTargetsCollection rv = new PSARegionTargetsCollection();
		for(String reg : Data.Items.keySet()) {
			PSARegionTargets cReg = new PSARegionTargets(reg);
			cReg.Targets.addAll(Data.Items.get(reg).Intersections.Items.keySet());
			
			rv.Items.put(reg, cReg); 
		}
		
		return rv;
	}
	
	/**
	 * Works on a copy and leaves this object unchanged. Regions without a target are removed. In a
	 * targeted region, intersections whose SCNr is not listed are removed. The loops walk this
	 * object's maps while removing from the copy's maps, so no map is changed while it is being
	 * iterated.
	 */
	public PSAPredictionObject FilterTargets(PSARegionTargetsCollection targets) {
		//begin by copying all the object
		PSAPredictionObject rv = new PSAPredictionObject(this);
		
		//loop over all regions
		for(PSAPredictionRegion cReg : Data.Items.values()) {
			//check for a matching target region
			if(!targets.Items.containsKey(cReg.Name)) {
				//if no target for that region was specified, then the region can be removed
				rv.Data.Items.remove(cReg.Name);
			} else {
				//region is contained in both objects... so need to loop over each intersection in the region
				PSAPredictionRegion rRegion = rv.Data.Items.get(cReg.Name);
				PSARegionTargets cTarget = targets.Items.get(cReg.Name);
				// Example: target list [2] against intersections 1 and 2 removes 1 from the copy.
				for(PSAPredictionIntersection cIntersection : cReg.Intersections.Items.values()) {
					//if the current intersection is not in the target array, then it can be removed
					if(!cTarget.Targets.contains(cIntersection.SCNr)) rRegion.Intersections.Items.remove(cIntersection.SCNr);
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Only each phase's PredictiveChanges are cleared; regions, intersections and phases all stay
	 * in place.
	 */
	public void RemovePredictions() {
		for(PSAPredictionRegion cReg : Data.Items.values()) {
			for(PSAPredictionIntersection cIntersection : cReg.Intersections.Items.values()) {
				for(PSAPredictionPhase cPhase : cIntersection.Phases.Items.values()) {
					//clear the predictive changes for the phase
					cPhase.PredictiveChanges.Clear();
				}
			}
		}
	}
	
	/**
	 * Each region applies its own removal rule.
	 */
	public void RemoveZeroConfidencePredictions() {
		for(PSAPredictionRegion cReg : Data.Items.values()) {
			cReg.RemoveZeroConfidencePredictions();
		}
	}
	
	public static PSAPredictionObject ParseXMLString(String src, Boolean includeTopology) { return ParseXMLString(src, includeTopology, null); }
	/**
	 * Any failure, including a missing root element, returns null. The root is the first element
	 * in document order with this class's simple name, so it may be nested inside other elements.
	 */
	public static PSAPredictionObject ParseXMLString(String src, Boolean includeTopology, Logger log) {
		PSAPredictionObject rv;
		
		try {
			//generate the xml doc from the source string
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//keep external entities out of the parse where the parser supports it
			try {
				// Turns off external general and parameter entities; a parser that rejects these
				// features throws ParserConfigurationException, which is caught so parsing goes on
				// without them.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				//the parser does not support these features
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			
			//find the root node
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAPredictionObject.class.getSimpleName());
			Element rootNode = (rootNodeList == null || rootNodeList.getLength() == 0) ? (null): ((Element)rootNodeList.item(0));
			 
			 if(rootNode == null) throw new Exception("root node '" + PSAPredictionObject.class.getSimpleName() + "' could not be found");
			 
			//parse the object from the root node
			rv = PSAPredictionObject.ParseXML(rootNode, includeTopology, log);
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null) ? ("null"): (e.getMessage());
			LOG.Info("ERROR in " + PSAPredictionObject.class.getSimpleName() + "::ParseXMLString() -- " + s);
			
			rv = null;
		}
		
		return rv;
	}
	
	public static PSAPredictionObject ParseXML(Element src, Boolean includeTopology) { return ParseXML(src, includeTopology, null); }
	/**
	 * A null element returns null. A child that is missing or unparseable leaves its default:
	 * empty SessionCode, TSPackage 0, or DataVersion equal to CurrentVersion. When several
	 * children share a name, only the first is used.
	 */
	public static PSAPredictionObject ParseXML(Element src, Boolean includeTopology, Logger log) {
		PSAPredictionObject rv;
		
		if(src == null) rv = null;
		else {
			Pair<Boolean, Integer> iVal = new Pair<Boolean, Integer>();
			Pair<Boolean, Long> lVal = new Pair<Boolean, Long>();
			
			rv = new PSAPredictionObject();
			
			//get the data version
			Element[] versionNodeList = StringOperations.SelectNodes(src, "Version");
			Element versionNode = (versionNodeList == null || versionNodeList.length == 0) ? (null): (versionNodeList[0]);
			if(versionNode != null) {
				// An invalid version string is ignored, and the current version is kept.
				Pair<Boolean, Versioning> tVer = Validation.ValidateVersionString(versionNode.getTextContent().trim());
				if(tVer.Obj1) rv.DataVersion.CopyFrom(tVer.Obj2); 
			}
			
			//parse the session code
			Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
			Element sessionCodeNode = (sessionCodeNodeList == null || sessionCodeNodeList.length == 0) ? (null): (sessionCodeNodeList[0]);
			if (sessionCodeNode != null) {
				rv.SessionCode = sessionCodeNode.getTextContent().trim();
			}
		
			//parse the timestamp of the package creation
			Element[] tsPackageNodeList = StringOperations.SelectNodes(src, "TSPackage");
			Element tsPackageNode = (tsPackageNodeList == null || tsPackageNodeList.length == 0) ? (null): (tsPackageNodeList[0]);
			if(tsPackageNode != null) {
				lVal = Validation.ValidateLongString(tsPackageNode.getTextContent().trim());
				// TSPackage is read as a long and passed through GetUTCMillis before it is stored.
				if(lVal.Obj1) rv.TSPackage = TimeOperations.GetUTCMillis(lVal.Obj2);
			}
			
			//parse the region collection
			Element[] dataNodeList = StringOperations.SelectNodes(src, "Data");
			Element dataNode = (dataNodeList == null || dataNodeList.length == 0) ? (null): (dataNodeList[0]);
			if(dataNode != null) { 
				// The version read above is passed to the decoder together with the trimmed Base64
				// text, so Version has to be parsed before Data.
				rv.Data.CopyFrom(PSAPredictionRegionCollection.ParseEncodedData(dataNode.getTextContent().trim(), includeTopology, rv.DataVersion, log)); 
			}
		}
		
		return rv;
	}
}
