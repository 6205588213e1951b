/*
 * Holds one region: an input path, its region info and its groups keyed by group number. It can be
 * built from another instance or from a PSARegionIntersectionObject, whose ComputeGroupData
 * supplies the groups. ToXMLString writes InputPath, RegionInfo and Group elements, the names
 * ParseXML reads back, while ParseXMLString wraps ParseXML with string parsing. Update merges
 * another instance group by group, and ComputeIntersectionData and ComputeSCNumbers flatten the
 * groups into one intersection per SC number.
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

public class PSARegionGroupObject {
	//<editor-fold desc="Instance Fields">
	public String InputPath = "";
	public PSARegionInfo Region = new PSARegionInfo();
	/**
	 * Group map keyed by the integer group number.
	 */
	public PSAGroupInfoCollection Groups = new PSAGroupInfoCollection();
	//</editor-fold>
	//<editor-fold desc="Constructor">
	public PSARegionGroupObject() {
		
	}
	public PSARegionGroupObject(PSARegionGroupObject src) {
		CopyFrom(src);
	}
	public PSARegionGroupObject(PSARegionIntersectionObject src) {
		CopyFrom(src);
	}
	//</editor-fold>
	//<editor-fold desc="State Related">
	public void CopyFrom(PSARegionIntersectionObject src) {
		// Clear first so a null src leaves an empty object.
		Clear();
		if (src != null) {
			InputPath = src.InputPath;
			Region.CopyFrom(src.Region);
			// Groups take whatever src.ComputeGroupData returns at copy time; they are not kept in
			// step with src afterwards.
			Groups.CopyFrom(src.ComputeGroupData());
		}
	}
	public void CopyFrom(PSARegionGroupObject src) {
		Clear();
		if (src != null) {
			InputPath = src.InputPath;
			Region.CopyFrom(src.Region);
			Groups.CopyFrom(src.Groups);
		}
	}
	public void Clear() {
		Clear(true);
	}
	public void Clear(Boolean complete) {
		InputPath = "";
		Region.Clear(complete.booleanValue());
		Groups.Clear(complete);
	}
	public String ToJSONString() {
		return ToJSONString(false);
	}
	public String ToJSONString(Boolean includePath) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
			sb.append("\"Region\":" + Region.ToJSONString());
			if (includePath) {
				// Backslashes are doubled so a Windows-style path stays a valid JSON string, e.g.
				// C:\data becomes C:\\data.
				sb.append(",\"InputPath\":\"" + InputPath.replace("\\", "\\\\") + "\"");
			}
			sb.append(",\"Groups\":" + Groups.ToJSONString());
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
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
			if (InputPath.length() > 0) {
				sb.append("\n" + p2 + "<InputPath>" + StringEscapeUtils.escapeXml10(InputPath) + "</InputPath>");
			}
			// Region writes its fields without its own header, inside a RegionInfo element.
			sb.append("\n" + p2 + "<RegionInfo>" + Region.ToXMLString(false,p2) + "\n" + p2 + "</RegionInfo>");
			if (Groups.Items.size() > 0) {
				// Groups are written in ascending number order, each in its own Group element; an
				// empty map writes none.
				ArrayList<Integer> sList = new ArrayList<Integer>(Groups.Items.keySet());
				Collections.sort(sList);
				for(int groupNumber:sList) {
					sb.append("\n" + p2 + "<Group>" + Groups.Items.get(groupNumber).ToXMLString(false,p2) + "\n" + p2 + "</Group>");
				}
			}
		if (includeHeader) {
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}
	//</editor-fold>
	//<editor-fold desc="Methods">
	public void Update(PSARegionGroupObject src) {
		Update(src, false);
	}
	public void Update(PSARegionGroupObject src, Boolean fullReplacement) {
		if (src != null) {
			// With fullReplacement, groups missing from src are removed first, so afterwards the
			// group numbers match src's exactly.
			if (fullReplacement) {
				ArrayList<Integer> origGroups = new ArrayList<Integer>(Groups.Items.keySet());
				Collections.sort(origGroups);
				for(int groupNum:origGroups) {
					if (!src.Groups.Items.containsKey(groupNum)) {
						//Remove group
						Groups.Items.remove(groupNum);
					}
				}
			}
			ArrayList<Integer> groupNums = new ArrayList<Integer>(src.Groups.Items.keySet());
			Collections.sort(groupNums);
			for(int groupNum:groupNums) {
				// Existing groups merge through PSAGroupInfo.Update with the same flag; new ones
				// are added as copies, not as src's objects.
				if (Groups.Items.containsKey(groupNum)) {
					//Populate
					Groups.Items.get(groupNum).Update(src.Groups.Items.get(groupNum), fullReplacement);
				} else {
					//Add group
					Groups.Items.put(groupNum, new PSAGroupInfo(src.Groups.Items.get(groupNum)));
				}
			}
		}
	}
	public PSAIntersectionInfoCollection ComputeIntersectionData() {
		// Intersections are keyed by SCNr, so one listed in several groups appears once, copied
		// from the first group met in the map's iteration order; e.g. SC 12 in groups 1 and 2
		// yields a single entry.
		PSAIntersectionInfoCollection rv = new PSAIntersectionInfoCollection();
		for(PSAGroupInfo cGroup:Groups.Items.values()) {
			for(PSAIntersectionInfo cIntersection:cGroup.Intersections.Items.values()) {
				if (!rv.Items.containsKey(cIntersection.SCNr)) {
					rv.Items.put(cIntersection.SCNr, new PSAIntersectionInfo(cIntersection));
				}
			}
		}
		return rv;
	}
	public Integer[] ComputeSCNumbers() {
		ArrayList<Integer> rv = new ArrayList<>();
		PSAIntersectionInfoCollection scData = ComputeIntersectionData();
			if (scData != null) {
				rv.addAll(scData.Items.keySet());
			}
		// Sorted ascending, so groups holding 5, 2 and 5 yield [2, 5].
		Collections.sort(rv);
		return rv.toArray(new Integer[rv.size()]);
	}
	//</editor-fold>
	//<editor-fold desc="Parsing Methods">
	public static PSARegionGroupObject ParseXMLString(String src) {
		// Null unless parsing reaches ParseXML; every exception, including a null src, malformed
		// XML or a DOCTYPE, is caught and discarded.
		PSARegionGroupObject rv = null;
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// XInclude is off and entity references are not expanded.
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);		
			Element rootNode;
			// The first element with the class name anywhere in the document is taken as the root.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSARegionGroupObject.class.getSimpleName());
				if ((rootNodeList == null) || (rootNodeList.getLength() == 0)) {
					rootNode = null;
				} else {
					rootNode = (Element)rootNodeList.item(0);
				}
			if (rootNode == null) {
				// Thrown only to land in the catch, turning a missing root into null.
				throw new Exception("root node '" + PSARegionGroupObject.class.getSimpleName() + "' could not be found");
			}
			rv = ParseXML(rootNode);
		} catch(Exception e) {
			
		}
		return rv;
	}
	public static PSARegionGroupObject ParseXML(Element src) {
		PSARegionGroupObject rv;
		Element inputPathNode;
		Element[] inputPathNodeList;
		Element regionInfoNode;
		Element[] regionInfoNodeList;
		Element[] groupNodeList;
		// Null input gives null; each child section is optional.
		if (src == null) {
			rv = null;
		} else {
			rv = new PSARegionGroupObject();
				inputPathNodeList = StringOperations.SelectNodes(src, "InputPath");
					if ((inputPathNodeList == null) || (inputPathNodeList.length == 0)) {
						inputPathNode = null;
					} else {
						inputPathNode = inputPathNodeList[0];
					}
				if (inputPathNode != null) {
					// trim drops whitespace left by indented output.
					rv.InputPath = inputPathNode.getTextContent().trim();
				}
				regionInfoNodeList = StringOperations.SelectNodes(src, "RegionInfo");
					if ((regionInfoNodeList == null) || (regionInfoNodeList.length == 0)) {
						regionInfoNode = null;
					} else {
						regionInfoNode = regionInfoNodeList[0];
					}
				if (regionInfoNode != null) {
					// Only the first RegionInfo element is used.
					rv.Region.CopyFrom(PSARegionInfo.ParseXML(regionInfoNode));
				}
				groupNodeList = StringOperations.SelectNodes(src, "Group");
					if (groupNodeList != null) {
						for(int i=0;i<groupNodeList.length;i++) {
							PSAGroupInfo nGroup = PSAGroupInfo.ParseXML(groupNodeList[i]);
								if (nGroup != null) {
									// When two Group elements share an ID, the first parsed is
									// kept and later ones are ignored; group elements ParseXML
									// returns as null are skipped.
									if (!rv.Groups.Items.containsKey(nGroup.ID)) {
										rv.Groups.Items.put(nGroup.ID, nGroup);
									}
								}
						}
					}
		}
		return rv;
	}
	//</editor-fold>
}
