/*
 * Carries the answer to an intersection-type read: the echoed request, four region-keyed target
 * collections for fixed-time, actuated, free-running and Gevas intersections, and an error message
 * that is empty when there is none. ParseXMLString turns text into a DOM, finds the first element
 * named after the class and passes it to ParseXML, which fills a fresh instance one optional
 * section at a time; ToJSONString and ToXMLString go the other way. GetIntersectionType answers
 * which of the four collections lists a given intersection number under a region. CopyFrom always
 * clears first, so a copy never keeps entries from before.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAReadIntersectionTypeResponse {
	//<editor-fold defaultstate="collapsed" desc="Instance Fields">
	public PSAReadIntersectionTypeRequest Request = new PSAReadIntersectionTypeRequest();
	/**
	 * Each collection's Items maps a region name to that region's targets; ParseXML keys entries
	 * by the parsed Region value and GetIntersectionType looks them up by the same name.
	 */
	public PSARegionTargetsCollection FixedTime = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection Actuated = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection FreeRunning = new PSARegionTargetsCollection();
	public PSARegionTargetsCollection Gevas = new PSARegionTargetsCollection();
	/**
	 * Kept as an empty string for no error; both serializers leave the ErrorMsg entry out when it
	 * is empty.
	 */
	public String ErrorMsg = "";
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Constructors">
	public PSAReadIntersectionTypeResponse() {
	}
	public PSAReadIntersectionTypeResponse(PSAReadIntersectionTypeResponse src) {
		// Field initializers have already allocated every collection by the time this runs, so
		// CopyFrom can clear and fill them.
		CopyFrom(src);
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Copy Methods">
	public void CopyFrom(PSAReadIntersectionTypeResponse src) {
		// Clearing first means a null src yields an empty response instead of leaving earlier
		// contents in place.
		Clear();
		if (src != null) {
			Request.CopyFrom(src.Request);
			FixedTime.CopyFrom(src.FixedTime);
			Actuated.CopyFrom(src.Actuated);
			FreeRunning.CopyFrom(src.FreeRunning);
			Gevas.CopyFrom(src.Gevas);
			// Strings are immutable, so sharing the reference with src is enough here.
			ErrorMsg = src.ErrorMsg;
		}
	}
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Clear Methods">
	public void Clear() {
		Clear(true);
	}
	public void Clear(Boolean complete) {
		Request.Clear();
		FixedTime.Clear();
		Actuated.Clear();
		FreeRunning.Clear();
		Gevas.Clear();
		ErrorMsg = "";
	}
	//</editor-fold>
	//<editor-fold desc="Methods">
	public PSACoverageInfoRequest.IntersectionTypes GetIntersectionType(String regionName, int scNr) {
		// Actuated, FixedTime, FreeRunning and Gevas are searched in turn.
		if (Actuated.Items.containsKey(regionName)) {
			// The containsKey guard keeps get from returning null for an unknown region. The
			// search order sets precedence: if a region lists scNr under both Actuated and
			// FixedTime, the result is Actuated.
			if (Actuated.Items.get(regionName).Targets.contains(scNr)) {
				return PSACoverageInfoRequest.IntersectionTypes.Actuated;
			}
		}
		if (FixedTime.Items.containsKey(regionName)) {
			if (FixedTime.Items.get(regionName).Targets.contains(scNr)) {
				return PSACoverageInfoRequest.IntersectionTypes.FixedTime;
			}
		}
		if (FreeRunning.Items.containsKey(regionName)) {
			if (FreeRunning.Items.get(regionName).Targets.contains(scNr)) {
				return PSACoverageInfoRequest.IntersectionTypes.FreeRunning;
			}
		}
		if (Gevas.Items.containsKey(regionName)) {
			if (Gevas.Items.get(regionName).Targets.contains(scNr)) {
				return PSACoverageInfoRequest.IntersectionTypes.Gevas;
			}
		}
		// Reached when no collection holds scNr for the region.
		return PSACoverageInfoRequest.IntersectionTypes.Unknown;
	}

	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			// Sections are written in a fixed order, each as the nested object from its own
			// ToJSONString; every key but the first begins with a comma, so no separator tracking
			// is needed.
			sb.append("\"Request\":" + Request.ToJSONString());
			sb.append(",\"FixedTime\":" + FixedTime.ToJSONString());
			sb.append(",\"Actuated\":" + Actuated.ToJSONString());
			sb.append(",\"FreeRunning\":" + FreeRunning.ToJSONString());
			sb.append(",\"Gevas\":" + Gevas.ToJSONString());
			if (ErrorMsg.length() > 0) {
				// escapeJson handles quotes, backslashes and control characters so the message
				// stays a valid JSON string, e.g. a double quote in the message gets a backslash
				// before it.
				sb.append(",\"ErrorMsg\":\"" + StringEscapeUtils.escapeJson(ErrorMsg) + "\"");
			}
		sb.append("}");		
		return sb.toString();
	}

	public String ToXMLString() {
		return ToXMLString(true,"");
	}
	public String ToXMLString(Boolean includeHeader) {
		return ToXMLString(includeHeader,"");
	}
	public String ToXMLString(String prefix) {
		return ToXMLString(true,prefix);
	}
	public String ToXMLString(Boolean includeHeader, String prefix) {
		// p2 indents the section elements one level below prefix and p3 indents region entries two
		// levels below; with an empty prefix they are one and two SkinnyIndentation units.
		String p2 = prefix + StringOperations.SkinnyIndentation;
		String p3 = p2 + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			// With includeHeader false the class element is left out, but the sections still begin
			// with a newline, which suits embedding inside a caller's own element.
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
			// Request writes only its fields (header false), so they sit inside the Request
			// element that ParseXML searches for.
			sb.append("\n" + p2 + "<Request>" + Request.ToXMLString(false,p2) + "\n" + p2 + "</Request>");
			sb.append("\n" + p2 + "<FixedTime>");
				ArrayList<String> sList = new ArrayList<String>(FixedTime.Items.keySet());
				// Region names are sorted so the output order does not depend on the collection's
				// iteration order, e.g. North is written before South.
				Collections.sort(sList);
				for(String name:sList) {
				// Each region entry gets true, the caller's includeHeader and p2 as its arguments,
				// with p3 prepended to the line.
				sb.append("\n" + p3 + FixedTime.Items.get(name).ToXMLString(true,includeHeader,p2));
				}
			sb.append("\n" + p2 + "</FixedTime>");
			sb.append("\n" + p2 + "<Actuated>");
				ArrayList<String> actuatedNames = new ArrayList<String>(Actuated.Items.keySet());
				Collections.sort(actuatedNames);
				for(String name:actuatedNames) {
					sb.append("\n" + p3 + Actuated.Items.get(name).ToXMLString(true, includeHeader, p2));
				}
			sb.append("\n" + p2 + "</Actuated>");		
			sb.append("\n" + p2 + "<FreeRunning>");
				ArrayList<String> freeRunningNames = new ArrayList<String>(FreeRunning.Items.keySet());
				Collections.sort(freeRunningNames);
				for(String name:freeRunningNames) {
					sb.append("\n" + p3 + FreeRunning.Items.get(name).ToXMLString(true, includeHeader, p2));
				}				
			sb.append("\n" + p2 + "</FreeRunning>");
			sb.append("\n" + p2 + "<Gevas>");
				ArrayList<String> gevasNames = new ArrayList<String>(Gevas.Items.keySet());
				Collections.sort(gevasNames);
				for(String name:gevasNames) {
					sb.append("\n" + p3 + Gevas.Items.get(name).ToXMLString(true, includeHeader, p2));
				}
			sb.append("\n" + p2 + "</Gevas>");
			if (ErrorMsg.length() > 0) {
				// escapeXml10 turns markup characters such as < and & into entities so the message
				// cannot break the surrounding element.
				sb.append("\n" + p2 + "<ErrorMsg>" + StringEscapeUtils.escapeXml10(ErrorMsg) + "</ErrorMsg>");
			}
		if (includeHeader) {
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}

	public static PSAReadIntersectionTypeResponse ParseXMLString(String src) {
		// Starts as null and stays null unless parsing reaches ParseXML, so any exception along
		// the way, including a null src, malformed XML or a DOCTYPE, produces a null result; the
		// catch discards the exception.
		PSAReadIntersectionTypeResponse rv = null;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// XInclude processing is off and entity references are not expanded, in addition to
			// the DOCTYPE ban above.
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);		
			Element rootNode;
			// getElementsByTagName searches the whole document in document order, so the root may
			// be nested inside other markup; only the first match is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAReadIntersectionTypeResponse.class.getSimpleName());
				if ((rootNodeList == null) || (rootNodeList.getLength() == 0)) {
					rootNode = null;
				} else {
					rootNode = (Element)rootNodeList.item(0);
				}
			if (rootNode == null) {
				// Thrown only to reach the catch below, which turns a missing root into a null
				// return.
				throw new Exception("rootnode '" + PSAReadIntersectionTypeResponse.class.getSimpleName() + "' could not be found");
			}
			rv = ParseXML(rootNode);
		} catch(Exception e) {
			
		}
		return rv;
	}
	public static PSAReadIntersectionTypeResponse ParseXML(Element src) {
		PSAReadIntersectionTypeResponse rv;
		Element requestNode;
		Element fixedTimeNode;
		Element[] regionTargetsNodes;
		Element actuatedNode;
		Element freeRunningNode;
		Element gevasNode;
		Element[] errorMsgNodeList;
		Element[] requestNodeList;
		Element[] fixedTimeNodeList;
		Element[] actuatedNodeList;
		Element[] freeRunningNodeList;
		Element[] gevasNodeList;
		Element errorMsgNode;
		// A null element gives null; otherwise each section is optional and a missing one leaves
		// that part of the new instance empty.
		if (src == null) {
			rv = null;
		} else {
			rv = new PSAReadIntersectionTypeResponse();
				// Only the first Request match is used; any further ones are ignored, and the same
				// holds for each later section.
				requestNodeList = StringOperations.SelectNodes(src, "Request");
					if ((requestNodeList == null) || (requestNodeList.length == 0)) {
						requestNode = null;
					} else {
						requestNode = requestNodeList[0];
					}
				if (requestNode != null) {
					rv.Request.CopyFrom(PSAReadIntersectionTypeRequest.ParseXML(requestNode));
				}
				fixedTimeNodeList = StringOperations.SelectNodes(src, "FixedTime");
					if ((fixedTimeNodeList == null) || (fixedTimeNodeList.length == 0)) {
						fixedTimeNode = null;
					} else {
						fixedTimeNode = fixedTimeNodeList[0];
					}
				if (fixedTimeNode != null) {
					// Every PSARegionTargets element under the section is parsed; ones that
					// ParseXML returns as null are skipped.
					regionTargetsNodes = StringOperations.SelectNodes(fixedTimeNode, "PSARegionTargets");
						if (regionTargetsNodes != null) {
							for(Element regionTargetsNode:regionTargetsNodes) {
								PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNode);
									if (nRegion != null) {
										// Entries are keyed by the parsed Region value, which is
										// the name GetIntersectionType receives as regionName.
										rv.FixedTime.Items.put(nRegion.Region, nRegion);
									}
							}
						}
				}					
				// Actuated, FreeRunning and Gevas repeat the FixedTime steps, each filling its own
				// collection.
				actuatedNodeList = StringOperations.SelectNodes(src, "Actuated");
					if ((actuatedNodeList == null) || (actuatedNodeList.length == 0)) {
						actuatedNode = null;
					} else {
						actuatedNode = actuatedNodeList[0];
					}
				if (actuatedNode != null) {
					regionTargetsNodes = StringOperations.SelectNodes(actuatedNode, "PSARegionTargets");
						if (regionTargetsNodes != null) {
							for(Element regionTargetsNode:regionTargetsNodes) {
								PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNode);
									if (nRegion != null) {
										rv.Actuated.Items.put(nRegion.Region, nRegion);
									}
							}
						}
				}
				freeRunningNodeList = StringOperations.SelectNodes(src, "FreeRunning");
					if ((freeRunningNodeList == null) || (freeRunningNodeList.length == 0)) {
						freeRunningNode = null;
					} else {
						freeRunningNode = freeRunningNodeList[0];
					}
				if (freeRunningNode != null) {
					regionTargetsNodes = StringOperations.SelectNodes(freeRunningNode, "PSARegionTargets");
						if (regionTargetsNodes != null) {
							for(Element regionTargetsNode:regionTargetsNodes) {
								PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNode);
									if (nRegion != null) {
										rv.FreeRunning.Items.put(nRegion.Region, nRegion);
									}
							}
						}
				}
				gevasNodeList = StringOperations.SelectNodes(src, "Gevas");
					if ((gevasNodeList == null) || (gevasNodeList.length == 0)) {
						gevasNode = null;
					} else {
						gevasNode = gevasNodeList[0];
					}
				if (gevasNode != null) {
					regionTargetsNodes = StringOperations.SelectNodes(gevasNode, "PSARegionTargets");
						if (regionTargetsNodes != null) {
							for(Element regionTargetsNode:regionTargetsNodes) {
								PSARegionTargets nRegion = PSARegionTargets.ParseXML(regionTargetsNode);
									if (nRegion != null) {
										rv.Gevas.Items.put(nRegion.Region, nRegion);
									}
							}
						}
				}
				errorMsgNodeList = StringOperations.SelectNodes(src, "ErrorMsg");
					if ((errorMsgNodeList == null) || (errorMsgNodeList.length == 0)) {
						errorMsgNode = null;
					} else {
						errorMsgNode = errorMsgNodeList[0];
					}
				if (errorMsgNode != null) {
					// getTextContent includes the text of any nested elements, and trim drops
					// whitespace left by indented output.
					rv.ErrorMsg = errorMsgNode.getTextContent().trim();
				}
		}
		return rv;
	}
	//</editor-fold>	
}
