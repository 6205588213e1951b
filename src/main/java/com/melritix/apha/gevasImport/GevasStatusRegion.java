/*
 * Holds one region's name and its intersection statuses, and moves them between JSON, XML and
 * in-memory forms. ToXMLString writes the name as text and the intersections as a Base64 string of
 * their byte stream. ParseXML reverses this by decoding that string and handing the bytes to the
 * intersection collection's parser with the same Versioning. Update merges another region's
 * intersections into this one, keyed by the collection's map keys.
 */
package com.melritix.apha.gevasImport;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class GevasStatusRegion {
	
	/**
	 * Escaped on output by both ToJSONString and ToXMLString, so it may hold quotes or markup
	 * characters.
	 */
	public String Name = "";
	public GevasIntersectionStatusCollection Intersections = new GevasIntersectionStatusCollection();
	
	public static String DefaultXMLTag = "Region";
	
	public GevasStatusRegion() {
	}
	
	public GevasStatusRegion(GevasStatusRegion src) {
		CopyFrom(src);
	}
	
	public GevasStatusRegion(String _name) {
		Name = _name;
	}
	
	public void CopyFrom(GevasStatusRegion src) {
		Clear();
		if(src != null) {
			Name = src.Name;
			Intersections.CopyFrom(src.Intersections);
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * A partial clear keeps the name and passes the same flag down to the intersections, so what
	 * survives there is decided by their own Clear.
	 */
	public void Clear(Boolean complete) {
		
		if(complete) Name = "";
		Intersections.Clear(complete);
		
	}
	
	public String ToJSONString() {
		
		String sKey = "";
		String sValue = "";
		
		sKey = "\"Name\":";
		sValue = "\"" + StringEscapeUtils.escapeJson(Name) + "\"";
		String nameJson = sKey + sValue;
		
		sKey = ",\"Intersections\":";
		sValue = Intersections.ToJSONString();
		String intersectionsJson = sKey + sValue;
		
		return "{" + nameJson + intersectionsJson + "}";
		
	}
	
	public String ToXMLString(Versioning v, Boolean prettyPrint) {
		return ToXMLString(v, prettyPrint, true, "");
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader) {
		return ToXMLString(v, prettyPrint, includeHeader, "");
	}
	public String ToXMLString(Versioning v, Boolean prettyPrint, String prefix) {
		return ToXMLString(v, prettyPrint, true, prefix);
	}
	/**
	 * Without pretty printing, prefix is ignored and the whole element is on one line. With
	 * includeHeader false the Region tags are left out, so the caller must wrap the Name and
	 * IntersectionData elements itself.
	 */
	public String ToXMLString(Versioning v, Boolean prettyPrint, Boolean includeHeader, String prefix) {
		
		String indent = prettyPrint ? prefix : "";
		String lineBreak = prettyPrint ? "\n" : "";
		String indent2 = prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "";
		
		StringBuilder sb = new StringBuilder();
		
		if(includeHeader) sb.append(indent + "<" + DefaultXMLTag + ">");
		sb.append(lineBreak + indent2 + "<Name>" + StringEscapeUtils.escapeXml10(Name) + "</Name>");
		
		// An empty collection writes no IntersectionData element, and ParseXML then leaves the
		// intersections empty.
		if(Intersections.Items.size() > 0) {
			
			// the intersection data is written as a Base64-encoded byte stream
			ArrayList<Byte> bList = new ArrayList<Byte>();
			bList.addAll(Arrays.asList(Intersections.ToByteStream(v)));
			
			// The boxed bytes are unboxed to a byte array because the Base64 encoder takes
			// primitives.
			String eData = org.apache.commons.codec.android.binary.Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
			sb.append(lineBreak + indent2 + "<IntersectionData>" + eData + "</IntersectionData>");
			
		}
		
		if(includeHeader) sb.append(lineBreak + indent + "</" + DefaultXMLTag + ">");
		
		return sb.toString();
		
	}
	
	public Boolean Update(GevasStatusRegion src) {
		return Update(src, null);
	}
	/**
	 * A key present only in src gets a copy, and a key present in both is updated in place through
	 * the intersection's own Update. Keys present only here are never removed. A null src is
	 * logged and yields false. An exception partway through returns false but keeps the entries
	 * merged so far.
	 */
	public Boolean Update(GevasStatusRegion src, Logger log) {
		
		Boolean rv;
		
		try {
			
			if(src == null) throw new Exception("source is null");
			
			for(int scNr : src.Intersections.Items.keySet()) {
				
				if(!Intersections.Items.containsKey(scNr)) {
					
					Intersections.Items.put(
							scNr,
							new GevasIntersectionStatus(src.Intersections.Items.get(scNr))
					);
					
				}
				else {
					
					Intersections.Items.get(scNr).Update(src.Intersections.Items.get(scNr), log);
					
				}
				
			}
			
			rv = true;
			
		}
		catch(Exception e) {
			
			String message = (e != null && e.getMessage() != null) ? (e.getMessage()) : ("null");
			if(log != null) log.Print("ERROR in " + getClass().getSimpleName() + "::Update() -- " + message);
			
			rv = false;
			
		}
		
		return rv;
		
	}
	
	public static GevasStatusRegion ParseXML(Element src, Versioning v) {
		return ParseXML(src, v, null);
	}
	/**
	 * Returns null only for a null element. Otherwise it returns a region even when decoding
	 * fails; that failure is only logged, and the name read before it is kept.
	 */
	public static GevasStatusRegion ParseXML(Element src, Versioning v, Logger log) {
		
		GevasStatusRegion rv = null;
		
		if(src == null) {
			
		}
		else {
			
			rv = new GevasStatusRegion();
			
			Element[] nodeList = null;
			Element node = null;
			
			nodeList = StringOperations.SelectNodes(src, "Name");
			// Only the first matching child is read, and its text is trimmed.
			node = ((nodeList == null) || (nodeList.length == 0)) ? (null) : (nodeList[0]);
			if(node != null) rv.Name = node.getTextContent().trim();
			
			nodeList = StringOperations.SelectNodes(src, "IntersectionData");
			node = ((nodeList == null) || (nodeList.length == 0)) ? (null) : (nodeList[0]);
			if(node != null) {
				
				String encodedData = node.getTextContent().trim();
				
				// Both malformed Base64 and a failure inside the byte-stream parsing land in this
				// catch.
				try {
					
					Byte[] bData = ArrayUtils.toObject(org.apache.commons.codec.android.binary.Base64.decodeBase64(encodedData));
					rv.Intersections.CopyFrom(GevasIntersectionStatusCollection.ParseByteStream(bData, v, log));
					
				}
				catch(Exception e) {
					
					String message = (e != null && e.getMessage() != null) ? (e.getMessage()) : ("null");
					if(log != null) log.Print("ERROR in " + GevasStatusRegion.class.getSimpleName() + "::ParseXML() -- " + message);
					
				}
				
			}
			
		}
		
		return rv;
		
	}
	
}
