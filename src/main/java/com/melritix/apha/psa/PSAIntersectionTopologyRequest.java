/*
 * Holds a session code and one region's target set and converts them to JSON and XML and back.
 * ParseXMLString encodes the text, builds a DOM with DOCTYPE declarations refused, finds the root
 * element by the class's simple name and hands it to ParseXML. ParseXML fills a new object from
 * the first SessionCode and Targets children. Any failure on that path is caught and yields null,
 * logged only when a Logger is passed.
 */
package com.melritix.apha.psa;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * POSTed as XML to ask for the raw topology file of a region's intersections. An empty target
 * list stands for the whole region.
 */
public class PSAIntersectionTopologyRequest {
	/**
	 * Listed in the coverage branch of Communication.GetPSAServicePort.
	 */
	public static String DefaultServiceName = "IntersectionTopology";
	
	public String SessionCode;
	public PSARegionTargets Targets;

	public PSAIntersectionTopologyRequest() {
		SessionCode = "";
		Targets = new PSARegionTargets();
	}
	/**
	 * this() creates Targets before CopyFrom runs, because CopyFrom's Clear calls Targets.Clear
	 * and would fail on a null field.
	 */
	public PSAIntersectionTopologyRequest(PSAIntersectionTopologyRequest src) { this(); CopyFrom(src); }

	public void CopyFrom(PSAIntersectionTopologyRequest src) {
		// Clear runs first, so a null src leaves this request at its defaults.
		Clear();
		if ( src == null )
			return;
		SessionCode = src.SessionCode;
		// Targets is copied into this request's own instance rather than sharing the source
		// object.
		Targets.CopyFrom(src.Targets);
	}

	public void Clear() { Clear(true); }
	public void Clear(Boolean complete) {
		SessionCode = "";
		Targets.Clear();
	}

	public String ToJSONString() {
		String s = "\"SessionCode\":\""+StringEscapeUtils.escapeJson(SessionCode)+"\"";
		// Targets goes in as a quoted string holding its toString text, not as a nested JSON
		// object.
		s += ",\"Targets\":\""+Targets.toString()+"\"";
		return "{"+s+"}";
	}

	public String ToXMLString() { return ToXMLString(true, ""); }
	public String ToXMLString(Boolean includeHeader) { return ToXMLString(includeHeader, ""); }
	public String ToXMLString(String prefix) { return ToXMLString(true, prefix); }
	/**
	 * Targets is written as its toString text, e.g. "R:[1-3,7]" or "R:[]" for a whole region,
	 * which ParseXML reads back with PSARegionTargets.ParseString.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String indent = prefix+StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		// Without the header there is no root element, and ParseXMLString requires that element.
		if ( includeHeader )
			sb.append(prefix + "<"+getClass().getSimpleName()+">");
		sb.append("\n" + indent + "<SessionCode>" + StringEscapeUtils.escapeXml10(SessionCode) + "</SessionCode>");
		sb.append("\n" + indent + "<Targets>" + Targets.toString() + "</Targets>");
		if ( includeHeader )
			sb.append("\n" + prefix + "</"+getClass().getSimpleName()+">");
		return sb.toString();
	}

	public static PSAIntersectionTopologyRequest ParseXMLString(String src) { return ParseXMLString(src, null); }
	public static PSAIntersectionTopologyRequest ParseXMLString(String src, Logger log) {
		try {
			// The bytes are the text encoded as UTF-8.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// With this feature set, a document containing a DOCTYPE makes parse throw, and the
			// catch below turns that into a null result.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(stream);
			// getElementsByTagName searches the whole tree, so the first element with this name at
			// any depth is taken as the root.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAIntersectionTopologyRequest.class.getSimpleName());
			Element rootNode = ( rootNodeList != null && rootNodeList.getLength() != 0 ) ? (Element) rootNodeList.item(0) : null;
			if ( rootNode == null ) throw new Exception("rootnode '"+PSAIntersectionTopologyRequest.class.getSimpleName()+"' could not be found");
			PSAIntersectionTopologyRequest rv = ParseXML(rootNode);
			return rv;
		} catch (Exception err) {
			// getMessage may be null, in which case the text "null" is logged; a null src also
			// ends up here, through the NullPointerException thrown by getBytes.
			String eMsg = ( err != null && err.getMessage() != null ) ? err.getMessage() : "null";
			if ( log != null )
				log.Print("ERROR in "+PSAIntersectionTopologyRequest.class.getSimpleName()+"::ParseXMLString() -- "+eMsg);
		}
		return null;
	}

	public static PSAIntersectionTopologyRequest ParseXML(Element src) {
		if ( src == null ) return null;
		PSAIntersectionTopologyRequest rv = new PSAIntersectionTopologyRequest();

		Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
		Element sessionCodeNode = ( sessionCodeNodeList != null && sessionCodeNodeList.length != 0 ) ? sessionCodeNodeList[0] : null;
		// Only the first SessionCode element is read; when none exists, SessionCode stays "".
		if ( sessionCodeNode != null )
			rv.SessionCode = sessionCodeNode.getTextContent().trim();

		Element[] targetsNodeList = StringOperations.SelectNodes(src, "Targets");
		Element targetsNode = ( targetsNodeList != null && targetsNodeList.length != 0 ) ? targetsNodeList[0] : null;
		if ( targetsNode != null ) {
			PSARegionTargets tRegion = PSARegionTargets.ParseString(targetsNode.getTextContent().trim());
			// When the text does not parse, Targets keeps the empty set made by the constructor.
			if ( tRegion != null )
				rv.Targets.CopyFrom(tRegion);
		}

		return rv;
	}
}
