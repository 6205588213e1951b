package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * One group of a region: its number and its intersections keyed by SCNr.
 */
public class PSAGroupInfo {
	
	public int									ID = 0;
	public PSAIntersectionInfoCollection		Intersections = new PSAIntersectionInfoCollection();
	
	public PSAGroupInfo() {
	}
	
	public PSAGroupInfo(int _id) {
		ID = _id;
	}
	
	public PSAGroupInfo(PSAGroupInfo src) {
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAGroupInfo src) {
		Clear();
		if (src != null) {
			ID = src.ID;
			Intersections.CopyFrom(src.Intersections);
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * ID is always reset; only the intersections receive the complete flag.
	 */
	public void Clear(Boolean complete) {
		ID = 0;
		Intersections.Clear(complete);
	}
	
	/* Base Methods */
	
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"ID\":" + ID);
		sb.append(",\"Intersections\":" + Intersections.ToJSONString());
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
	/**
	 * Callers write this without the header inside their own Group element. Each intersection
	 * keeps its own Group child, which ParseXML does not confuse with the wrapper because only
	 * direct children are read.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String p2 = prefix + StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader) {
			sb.append(prefix + "<" + getClass().getSimpleName() + ">");
		}
		
		sb.append("\n" + p2 + "<ID>" + ID + "</ID>");
		
		if (Intersections.Items.size() > 0) {
			// Writing in ascending SCNr order keeps the output independent of map iteration order.
			ArrayList<Integer> sList = new ArrayList<Integer>(Intersections.Items.keySet());
			Collections.sort(sList);
			
			for (int scNr : sList) {
				sb.append("\n" + p2 + "<Intersection>" + Intersections.Items.get(scNr).ToXMLString(false, p2) + "\n" + p2 + "</Intersection>");
			}
		}
		
		if (includeHeader) {
			sb.append("\n" + prefix + "</" + getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	/**
	 * Only the intersections change; ID keeps its value. With fullReplacement, intersections whose
	 * SCNr is absent from src are dropped first. Otherwise existing entries are kept and only
	 * merged or added.
	 */
	public void Update(PSAGroupInfo src, Boolean fullReplacement) {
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
					// New entries are copied, so later edits to src do not reach this object.
					Intersections.Items.put(scNr, new PSAIntersectionInfo(src.Intersections.Items.get(scNr)));
				}
			}
		}
	}
	
	/* Parsing Methods */
	
	/**
	 * Returns null for a null element. A missing or unreadable ID stays 0.
	 */
	public static PSAGroupInfo ParseXML(Element src) {
		PSAGroupInfo rv = null;
		
		if (src == null) {
			rv = null;
		} else {
			rv = new PSAGroupInfo();
			
			Element[] idNodeList = StringOperations.SelectNodes(src, "ID");
			Element idNode = (idNodeList == null || idNodeList.length == 0) ? null : idNodeList[0];
			if (idNode != null) {
				Pair<Boolean, Integer> iVal = Validation.ValidateIntegerString(idNode.getTextContent().trim());
				if (iVal.Obj1) {
					rv.ID = iVal.Obj2;
				}
			}
			
			Element[] intersectionNodeList = StringOperations.SelectNodes(src, "Intersection");
			if (intersectionNodeList != null) {
				for (int i = 0; i < intersectionNodeList.length; i++) {
					PSAIntersectionInfo nIntersection = PSAIntersectionInfo.ParseXML(intersectionNodeList[i]);
					if (nIntersection != null) {
						// For duplicate SCNr entries, the first one in document order is kept.
						if (!rv.Intersections.Items.containsKey(nIntersection.SCNr)) {
							rv.Intersections.Items.put(nIntersection.SCNr, nIntersection);
						}
					}
				}
			}
		}
		
		return rv;
	}
}
