/*
 * Holds JSON-carrying intersections keyed by ID and writes them as JSON or as a json_ints XML
 * element. It reads them back either from an Element or from a whole XML string. ParseXMLString
 * builds a DOM, finds the first json_ints element anywhere in it and hands that to ParseXML, which
 * turns each isect child into an entry. Writers walk keys in ascending order, so output is stable
 * across HashMap ordering.
 */
package com.melritix.apha.psa.psaTopology;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Items holds one entry per ID, and Add keeps the first entry seen for a key.
 */
public class PSATopoJSONIntersectionCollection {
	
	public static String DefaultXMLHeader = "json_ints";

	// Public Variables/Objects
	public HashMap<Integer, PSATopoJSONIntersection> Items = new HashMap<Integer, PSATopoJSONIntersection>();

	// Constructors
	public PSATopoJSONIntersectionCollection() {
	}

	public PSATopoJSONIntersectionCollection(PSATopoJSONIntersectionCollection src) {
		this.CopyFrom(src);
	}

	// Methods
	public void CopyFrom(PSATopoJSONIntersectionCollection src) {
		this.Clear();
		if (src != null) {
			for (int key : src.Items.keySet()) {
				// Copies through the copy constructor, so each entry is a separate object; a null
				// source leaves the collection empty because Clear ran first.
				this.Items.put(key, new PSATopoJSONIntersection(src.Items.get(key)));
			}
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * The flag is not read; both overloads just empty Items.
	 */
	public void Clear(Boolean Complete) {
		this.Items.clear();
	}


	/**
	 * Gives {"Items":[...]} in ascending ID order, or {"Items":[]} when empty.
	 */
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();

		sb.append("{");

		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);

		sb.append("\"Items\":[");
		for (int i = 0; i < sList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}

			sb.append(this.Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("]");

		sb.append("}");
		return sb.toString();
	}

	////////// toString() Equivalents
	public String ToXMLString() {
		return this.ToXMLString(true, "");
	}

	public String ToXMLString(Boolean includeHeader) {
		return this.ToXMLString(includeHeader, "");
	}

	public String ToXMLString(String prefix) {
		return this.ToXMLString(true, prefix);
	}

	/**
	 * Each child isect sits one SkinnyIndentation step deeper and starts on a new line; with
	 * includeHeader false the children are written without the json_ints wrapper.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix) {
		String p2 = prefix + StringOperations.SkinnyIndentation;

		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append(prefix + "<" + DefaultXMLHeader + ">");
		}
		if (this.Items.size() > 0) {
			ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
			Collections.sort(sList);

			for (int key : sList) {
				sb.append("\n" + this.Items.get(key).ToXMLString(true, p2));
			}
		}
		if (includeHeader) {
			sb.append("\n" + prefix + "</" + DefaultXMLHeader + ">");
		}
		return sb.toString();
	}
	
	// Public Methods -- Add/Remove
	public Boolean Add(PSATopoJSONIntersection src) {
		// Returns false for null or for an ID already present, leaving the existing entry
		// unchanged.
		if (src == null) {
			return false;
		}

		int nKey = src.GetKey();
		if (this.Items.containsKey(nKey)) {
			return false;
		}

		this.Items.put(nKey, src);
		return true;
	}


	// Public Methods -- IsValid
	public Boolean IsValid() {
		// An empty collection counts as valid; the first entry with an ID of zero or below makes
		// the result false.
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		Collections.sort(sList);

		for (int i = 0; i < sList.size(); i++) {
			if (!this.Items.get(sList.get(i)).IsValid()) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Returns null for a null src, unparsable XML or a missing json_ints element. The text is
	 * encoded as UTF-8 for the parser.
	 */
	public static PSATopoJSONIntersectionCollection ParseXMLString(String src) {
		PSATopoJSONIntersectionCollection rv = null;
		try {
			// A null src throws here, and the result stays null.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse external entities and external DTDs where the parser supports it
			String[] unsafeFeatures = { "http://xml.org/sax/features/external-general-entities",
					"http://xml.org/sax/features/external-parameter-entities",
					"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
			// Each feature is set separately, so a parser that rejects one still receives the
			// others.
			for (String feature : unsafeFeatures) {
				try {
					factory.setFeature(feature, false);
				} catch (Exception fe) {
					// parser does not know this feature
				}
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);

			// Searches the whole document in document order, so a json_ints element nested deeper
			// is still found, and only the first match is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(DefaultXMLHeader);

			Element rootNode = null;
			if ((rootNodeList != null) && (rootNodeList.getLength() != 0)) {
				rootNode = (Element) rootNodeList.item(0);
			}

			if (rootNode == null) {
				throw new Exception("root node '" + DefaultXMLHeader + "' could not be found");
			}

			// This overload passes no logger, so failures on single nodes inside are not reported.
			rv = PSATopoJSONIntersectionCollection.ParseXML(rootNode);
		} catch (Exception e) {
			// unparsable input yields null
		}

		return rv;
	}

	public static PSATopoJSONIntersectionCollection ParseXML(Element src) {
		return PSATopoJSONIntersectionCollection.ParseXML(src, null);
	}

	/**
	 * Returns null only for a null element; an element with no isect children gives an empty
	 * collection.
	 */
	public static PSATopoJSONIntersectionCollection ParseXML(Element src, Logger log) {
		if (src == null) {
			return null;
		}

		PSATopoJSONIntersectionCollection rv = new PSATopoJSONIntersectionCollection();

		Element[] intersectionNodeList = StringOperations.SelectNodes(src, PSATopoJSONIntersection.DefaultXMLHeader);
		if (intersectionNodeList != null) {
			for (int i = 0; i < intersectionNodeList.length; i++) {
				try {
					PSATopoJSONIntersection nIntersection = PSATopoJSONIntersection
							.ParseXML(intersectionNodeList[i]);

					// Entries whose ID is zero or below are dropped, and a repeated ID keeps the
					// first one.
					if ((nIntersection != null) && nIntersection.IsValid()) {
						rv.Add(nIntersection);
					}
				} catch (Exception e) {
					// A failing node is logged with its 1-based position and skipped, so later
					// nodes still load.
					String s = (((e == null) || (e.getMessage() == null)) ? "null" : e.getMessage());
					if (log != null) {
						log.Print("ERROR in PSATopoJSONIntersectionCollection::ParseXML(" + (i + 1) + " of "
								+ intersectionNodeList.length + ") -- " + s);
					}
				}
			}
		}
		return rv;
	}
}
