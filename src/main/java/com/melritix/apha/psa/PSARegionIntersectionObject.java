/*
 * Holds one region's info, its intersections keyed by SCNr, and a convex outline built around
 * their locations, and converts that data to and from bytes, JSON and XML. A merge through Update
 * changes the intersection map and then always rebuilds the outline from the merged locations, so
 * Outline follows Intersections after each update. The group helpers scan the same intersection
 * map to collect group numbers and the SCNr values in each group. The byte layout written by
 * ToByteArray has no length fields, so ParseByteArray must read the sections in the same order it
 * was written.
 */
package com.melritix.apha.psa;

import com.melritix.apha.psa.psaTopology.PSATopoRegion;
import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.StringOperations;
import com.melritix.util.graphics.ConvexShape3d;
import com.melritix.util.graphics.GPSLocation;
import com.melritix.util.graphics.Point3d;
import com.melritix.util.graphics.VertexList3d;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSARegionIntersectionObject {
	
	public String 								InputPath = "";
	public PSARegionInfo						Region = new PSARegionInfo();
	public PSAIntersectionInfoCollection		Intersections = new PSAIntersectionInfoCollection();
	/**
	 * After ReconstructRegionOutline, each vertex holds longitude in X and latitude in Y.
	 */
	public ConvexShape3d						Outline = new ConvexShape3d();
	
	public PSARegionIntersectionObject() {
	}
	
	public PSARegionIntersectionObject(PSARegionGroupObject src) {
		CopyFrom(src);
	}
	
	public PSARegionIntersectionObject(PSARegionIntersectionObject src) {
		CopyFrom(src);
	}
	
	/**
	 * Outline is cleared and not copied from a group object; the intersections come from
	 * src.ComputeIntersectionData() instead of a field.
	 */
	public void CopyFrom(PSARegionGroupObject src) {
		Clear();
		if (src != null) {
			InputPath = src.InputPath;
			Region.CopyFrom(src.Region);
			Intersections.CopyFrom(src.ComputeIntersectionData());
		}
	}
	
	public void CopyFrom(PSARegionIntersectionObject src) {
		Clear();
		if (src != null) {
			InputPath = src.InputPath;
			Region.CopyFrom(src.Region);
			Intersections.CopyFrom(src.Intersections);
			Outline.CopyFrom(src.Outline);
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * InputPath is reset whatever the flag is; only the member objects receive complete.
	 */
	public void Clear(boolean complete) {
		InputPath = "";
		Region.Clear(complete);
		Intersections.Clear(complete);
		Outline.Clear(complete);
	}
	
	/* Base Methods */
	
	public Byte[] ToByteArray() {
		// Region, then Intersections, then Outline; ParseByteArray reads them back in exactly this
		// order.
		ArrayList<Byte> rv = new ArrayList<Byte>();
		rv.addAll(Arrays.asList(Region.ToByteArray()));
		rv.addAll(Arrays.asList(Intersections.ToByteArray()));
		rv.addAll(Arrays.asList(Outline.ToByteArray()));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public String ToString() {
		// Gives the region name followed by the sorted group numbers, passed through
		// NumericSequence.GenerateSequence inside square brackets.
		return Region.Name + ":[" + NumericSequence.GenerateSequence(ComputeGroupNumbers(), false).toString() + "]";
	}
	
	public String ToJSONString() {
		return ToJSONString(false);
	}
	public String ToJSONString(Boolean includePath) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Region\":" + Region.ToJSONString());
		
		if (includePath) {
			// Backslashes are doubled so a path such as C:\data comes out as C:\\data inside the
			// JSON string.
			sb.append(",\"InputPath\":\"" + InputPath.replace("\\", "\\\\") + "\"");
		}
		
		// Empty intersection or outline sections are left out of the JSON instead of written as
		// empty values.
		if (Intersections.Items.size() > 0) {
			sb.append(",\"Intersections\":" + Intersections.ToJSONString());
		}
		if (Outline.Vertices.Items.size() > 0) {
			sb.append(",\"Outline\":" + Outline.ToJSONString());
		}
		sb.append("}");
		
		return sb.toString();
	}
	
	public String ToXMLString() {
		return ToXMLString(true, "");
	}
	public String ToXMLString(Boolean includeHeader) {
		return ToXMLString(includeHeader, "");
	}
	public String ToXMLString(String prefix) {
		return ToXMLString(true, prefix);
	}
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader) {
			// The root tag is the runtime simple class name, which is the tag ParseXMLString
			// searches for.
			sb.append(prefix + "<" + getClass().getSimpleName() + ">");
		}
		
		if (InputPath.length() > 0) {
			sb.append("\n" + p2 + "<InputPath>" + StringEscapeUtils.escapeXml10(InputPath) + "</InputPath>");
		}
		
		sb.append("\n" + p2 + "<RegionInfo>" + Region.ToXMLString(false, p2) + "\n" + p2 + "</RegionInfo>");
		
		if (Intersections.Items.size() > 0) {
			// Sorting the SCNr keys gives a fixed order of Intersection elements regardless of the
			// map's own ordering.
			ArrayList<Integer> sList = new ArrayList<Integer>(Intersections.Items.keySet());
			Collections.sort(sList);
			
			for (int scNr : sList) {
				sb.append("\n" + p2 + "<Intersection>" + Intersections.Items.get(scNr).ToXMLString(false, p2) + "\n" + p2 + "</Intersection>");
			}
		}
		
		if (Outline.Vertices.Items.size() > 0) {
			// Only the vertex list is written, and ParseXML restores only Outline.Vertices from
			// it.
			sb.append("\n" + p2 + "<Outline>" + Outline.Vertices.ToXMLString(false, false, p2) + "\n" + p2 + "</Outline>");
		}
		
		if (includeHeader) {
			sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	public void Update(PSARegionIntersectionObject src) {
		Update(src, false);
	}
	/**
	 * Merges src into this object, leaving Region and InputPath unchanged. With keys {1,2,3} here
	 * and {2,4} in src, fullReplacement gives {2,4} with 2 updated and 4 copied; without it the
	 * result is {1,2,3,4}.
	 */
	public void Update(PSARegionIntersectionObject src, Boolean fullReplacement) {
		if (src != null) {
			if (fullReplacement) {
				ArrayList<Integer> origSCs = new ArrayList<Integer>(Intersections.Items.keySet());
				Collections.sort(origSCs);
				
				for (int scNr : origSCs) {
					if (!src.Intersections.Items.containsKey(scNr)) {
						Intersections.Items.remove(scNr);
					}
				}
			}
			
			ArrayList<Integer> scNrs = new ArrayList<Integer>(src.Intersections.Items.keySet());
			Collections.sort(scNrs);
			
			for (int scNr : scNrs) {
				if (Intersections.Items.containsKey(scNr)) {
					Intersections.Items.get(scNr).Update(src.Intersections.Items.get(scNr));
				} else {
					Intersections.Items.put(scNr, new PSAIntersectionInfo(src.Intersections.Items.get(scNr)));
				}
			}
			
			// The outline is rebuilt with the default expansion after every non-null merge.
			ReconstructRegionOutline();
		}
	}
	
	public void ReconstructRegionOutline() {
		ReconstructRegionOutline(PSATopoRegion.DefaultOutlineExpansion, null);
	}
	public void ReconstructRegionOutline(Logger log) {
		ReconstructRegionOutline(PSATopoRegion.DefaultOutlineExpansion, log);
	}
	public void ReconstructRegionOutline(Double expansion) {
		ReconstructRegionOutline(expansion, null);
	}
	/**
	 * Intersections with valid locations become points, and each point is turned into an offset
	 * from their center. ConstructOutline then builds the expanded outline in those local units,
	 * using the same expansion on both axes. Each outline vertex is then offset from the center
	 * again to turn it back into longitude and latitude.
	 */
	public void ReconstructRegionOutline(Double expansion, Logger log) {
		if (log != null) {log.Print("Reconstructing Outlines...");}
		
		ConvexShape3d tShape = new ConvexShape3d();
		
		for (PSAIntersectionInfo tIntersection : Intersections.Items.values()) {
			if (tIntersection.Location.IsValid()) {
				Point3d nPoint = new Point3d(tIntersection.Location.Longitude, tIntersection.Location.Latitude, 0.0);
				tShape.Vertices.Items.add(nPoint);
			}
		}
		
		tShape.GetWeightedCenter();
		
		Point3d tCenter = tShape.GetCenter();
		// If no center is available, the existing Outline is kept as it is.
		if (tCenter != null) {
			// Points store longitude in X and latitude in Y, so the values are swapped back when
			// GPSLocation objects are built.
			GPSLocation centerLocation = new GPSLocation(tCenter.Y, tCenter.X);
			VertexList3d vList = new VertexList3d();
			
			for (Point3d cPoint : tShape.Vertices.Items) {
				Point3d nPoint = new Point3d(GPSLocation.GetOffset(centerLocation, new GPSLocation(cPoint.Y, cPoint.X)));
				vList.Items.add(nPoint);
			}
			
			Outline.CopyFrom(ConvexShape3d.ConstructOutline(vList, expansion, expansion, log));
			
			// Vertices are changed in place, with X set to longitude and Y to latitude, matching
			// the layout used above.
			for (Point3d cPoint : Outline.Vertices.Items) {
				GPSLocation nPoint = centerLocation.Offset(cPoint.X, cPoint.Y);
				
				cPoint.X = nPoint.Longitude;
				cPoint.Y = nPoint.Latitude;
			}
		}
	}
	
	/**
	 * Returns true when there are no intersections at all, and false as soon as any intersection
	 * is not FixedTime.
	 */
	public Boolean HasOnlyFixedTimeSignals() {
		ArrayList<Integer> scnrs = new ArrayList<Integer>(Intersections.Items.keySet());
		for (int scnr : scnrs) {
			if (Intersections.Items.containsKey(scnr)) {
				PSAIntersectionInfo cInt = Intersections.Items.get(scnr);
				
				if (cInt.IntersectionType != PSACoverageInfoRequest.IntersectionTypes.FixedTime) { return false; }
			}
		}
		
		return true;
	}
	
	/**
	 * Builds a new map from Group to PSAGroupInfo holding copies of the intersections, so changing
	 * the result does not touch this object's intersections. If an SCNr appears twice in one
	 * group, the first one seen is kept.
	 */
	public PSAGroupInfoCollection ComputeGroupData() {
		PSAGroupInfoCollection rv = new PSAGroupInfoCollection();
		
		for (PSAIntersectionInfo cIntersection : Intersections.Items.values()) {
			if (!rv.Items.containsKey(cIntersection.Group)) {
				rv.Items.put(cIntersection.Group, new PSAGroupInfo(cIntersection.Group));
			}
			PSAGroupInfo cGroup = rv.Items.get(cIntersection.Group);
			
			if (!cGroup.Intersections.Items.containsKey(cIntersection.SCNr)) {
				cGroup.Intersections.Items.put(cIntersection.SCNr, new PSAIntersectionInfo(cIntersection));
			}
		}
		
		return rv;
	}
	
	/**
	 * The group numbers are returned in ascending order, and each number appears once because they
	 * come from map keys.
	 */
	public Integer[] ComputeGroupNumbers() {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		
		PSAGroupInfoCollection gData = ComputeGroupData();
		
		if (gData != null) {
			rv.addAll(gData.Items.keySet());
		}
		Collections.sort(rv);
		
		return rv.toArray(new Integer[rv.size()]);
	}
	
	/**
	 * Does a linear scan of all intersections; the SCNr values are returned in ascending order,
	 * and the result is empty if none match.
	 */
	public Integer[] GetSCNrsForGroup(int gNr) {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		
		for (PSAIntersectionInfo cIntersection : Intersections.Items.values()) {
			if (cIntersection.Group == gNr) {
				rv.add(cIntersection.SCNr);
			}
		}
		
		Collections.sort(rv);
		
		return rv.toArray(new Integer[rv.size()]);
	}
	/**
	 * allGroups must not be null, because Arrays.asList throws on a null array. Membership is
	 * tested with List.contains, so each intersection costs one scan of the group list.
	 */
	public Integer[] GetSCNrsForGroups(Integer[] allGroups) {
		ArrayList<Integer> rv = new ArrayList<Integer>();
		ArrayList<Integer> allGroupsList = new ArrayList<Integer>(Arrays.asList(allGroups));
		
		for (PSAIntersectionInfo cIntersection : Intersections.Items.values()) {
			if (allGroupsList.contains(cIntersection.Group)) {
				rv.add(cIntersection.SCNr);
			}
		}
		
		Collections.sort(rv);
		
		return rv.toArray(new Integer[rv.size()]);
	}
	
	/* Parsing Methods */
	
	public static PSARegionIntersectionObject ParseByteArray(Byte[] src) {
		return ParseByteArray(src, null);
	}
	/**
	 * Each section has no length field, so after one section is parsed it is serialized again to
	 * learn how many bytes it used. Those bytes are then removed before the next section is read.
	 * For example, if the region info serializes to 40 bytes, the intersections are parsed
	 * starting at byte 40. Any parse or length failure logs a message and returns null, and any
	 * bytes left after the outline are ignored.
	 */
	public static PSARegionIntersectionObject ParseByteArray(Byte[] src, Logger log) {
		PSARegionIntersectionObject rv = new PSARegionIntersectionObject();
		
		try {
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			
			PSARegionInfo regionInfo = PSARegionInfo.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if (regionInfo == null) { throw new Exception("failed to parse the region info"); }
			rv.Region.CopyFrom(regionInfo);
			Byte[] nBytesNeeded = regionInfo.ToByteArray();
			if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the Region Info"); }
			bList.subList(0, nBytesNeeded.length).clear();
			
			PSAIntersectionInfoCollection intersections = PSAIntersectionInfoCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if (intersections == null) { throw new Exception("failed to parse the intersections"); }
			rv.Intersections.CopyFrom(intersections);
			nBytesNeeded = intersections.ToByteArray();
			if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the intersections"); }
			bList.subList(0, nBytesNeeded.length).clear();
			
			ConvexShape3d outline = ConvexShape3d.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if (outline == null) { throw new Exception("failed to parse the outline"); }
			rv.Outline.CopyFrom(outline);
			nBytesNeeded = outline.ToByteArray();
			if (bList.size() < nBytesNeeded.length) { throw new Exception("not long enough to include the data for the outline"); }
			bList.subList(0, nBytesNeeded.length).clear();
		} catch (Exception e) {
			// Uses the text "null" when there is no exception message.
			String s = (e != null) ? (e.getMessage() != null) ? e.getMessage() : "null" : "null";
			if (log != null) {log.Print("ERROR in PSARegionIntersectionObject::ParseByteArray() -- " + s);}
			rv = null;
		}
		
		return rv;
	}
	
	public static PSARegionIntersectionObject ParseXMLString(String src) {
		PSARegionIntersectionObject rv = null;
		
		try {
			// Every failure, including a missing root element, is caught silently and makes this
			// method return null.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities and DTDs from being resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			
			NodeList rootNodeList = xDoc.getElementsByTagName(PSARegionIntersectionObject.class.getSimpleName());
			// getElementsByTagName searches the whole document, so the first matching element is
			// used even if it is nested.
			Element rootNode = (rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0);
			if (rootNode == null) { throw new Exception("root node '" + PSARegionIntersectionObject.class.getSimpleName() + "' could not be found"); } 
			
			rv = ParseXML(rootNode);
		} catch (Exception e) {}
		
		return rv;
	}
	/**
	 * Child elements that are missing leave their defaults in place. When two Intersection
	 * elements share an SCNr, the first one is kept, and elements that fail to parse are skipped.
	 */
	public static PSARegionIntersectionObject ParseXML(Element src) {
		PSARegionIntersectionObject rv = null;
		
		if (src == null) {
			rv = null;
		} else {
			rv = new PSARegionIntersectionObject();
			
			Element[] inputPathNodeList = StringOperations.SelectNodes(src, "InputPath");
			Element inputPathNode = (inputPathNodeList == null || inputPathNodeList.length == 0) ? null : inputPathNodeList[0];
			if (inputPathNode != null) {
				rv.InputPath = inputPathNode.getTextContent().trim();
			}
			
			Element[] regionInfoNodeList = StringOperations.SelectNodes(src, "RegionInfo");
			Element regionInfoNode = (regionInfoNodeList == null || regionInfoNodeList.length == 0) ? null : regionInfoNodeList[0];
			if (regionInfoNode != null) {
				rv.Region.CopyFrom(PSARegionInfo.ParseXML(regionInfoNode));
			}
			
			Element[] intersectionNodeList = StringOperations.SelectNodes(src, "Intersection");
			if (intersectionNodeList != null) {
				for (int i = 0; i < intersectionNodeList.length; i++) {
					PSAIntersectionInfo nIntersection = PSAIntersectionInfo.ParseXML(intersectionNodeList[i]);
					if (nIntersection != null) {
						if (!rv.Intersections.Items.containsKey(nIntersection.SCNr)) {
							rv.Intersections.Items.put(nIntersection.SCNr, nIntersection);
						}
					}
				}
			}
			
			Element[] outlineNodeList = StringOperations.SelectNodes(src, "Outline");
			Element outlineNode = (outlineNodeList == null || outlineNodeList.length == 0) ? null : outlineNodeList[0];
			if (outlineNode != null) {
				// Only the vertex list is restored, matching what ToXMLString writes inside
				// Outline.
				rv.Outline.Vertices.CopyFrom(VertexList3d.ParseXML(outlineNode));
			}
		}
		
		return rv;
	}
}
