/*
 * Holds a named region and the intersections in it, keyed by integer number, and converts it to
 * JSON, XML and a length-prefixed binary form, and back from binary and XML. ToByteArray writes a
 * two-byte name length, the UTF-8 name, then the intersection collection's own bytes.
 * ParseByteArray reads that same sequence starting at a caller-supplied offset and returns the
 * offset just past it, so a caller can walk several regions packed one after another. Update
 * merges another region's intersections into this one, while CopyFrom replaces everything. The
 * simplified JSON and the XML output sort intersection keys, so their order never depends on hash
 * map iteration.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.PSAPredictionsRequest;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

public class PSAPredictionRegion {

	public String Name = "";
	/**
	 * Map of intersections keyed by intersection number; ParseXML fills it using each parsed
	 * intersection's SCNr as the key.
	 */
	public PSAPredictionIntersectionCollection Intersections = new PSAPredictionIntersectionCollection();

	/**
	 * Element name for the opening and closing tags that ToXMLString writes when includeHeader is
	 * true.
	 */
	public static String DefaultXMLTag = "Region";

	public PSAPredictionRegion() {

	}

	/**
	 * Delegates to CopyFrom, so a null source gives a region with an empty name and cleared
	 * intersections.
	 */
	public PSAPredictionRegion(PSAPredictionRegion src) {

		this.CopyFrom(src);
	}

	public PSAPredictionRegion(String _name) {

		this.Name = _name;
	}

	public void CopyFrom(PSAPredictionRegion src) {

		// Clearing first means a null source still resets this object instead of leaving stale
		// name or intersection data behind.
		this.Clear();

		if (src != null) {

			this.Name = src.Name;
			this.Intersections.CopyFrom(src.Intersections);
		}
	}

	public void Clear() {
		this.Clear(true);
	}

	/**
	 * A partial clear (complete false) keeps the Name and passes false on to the intersection
	 * collection.
	 */
	public void Clear(Boolean complete) {

		if (complete) {
			this.Name = "";
		}
		this.Intersections.Clear(complete);
	}

	public String ToJSONString() {
		return this.ToJSONString(false, PSAPredictionsRequest.PredictionResponseTypes.Full);
	}

	public String ToJSONString(Boolean includeTopology) {
		return this.ToJSONString(includeTopology, PSAPredictionsRequest.PredictionResponseTypes.Full);
	}

	public String ToJSONString(Boolean includeTopology, PSAPredictionsRequest.PredictionResponseTypes format) {

		StringBuilder sb = new StringBuilder();

		sb.append("{");

		// The simplified format uses short keys "nm" and "sc" and writes intersections as an array
		// in ascending key order, e.g. keys {12, 3} give 3 then 12; every other format uses long
		// keys and the collection's own JSON.
		if (format == PSAPredictionsRequest.PredictionResponseTypes.Simplified) {

			sb.append("\"nm\":\"" + StringEscapeUtils.escapeJson(this.Name) + "\"");
			sb.append(",\"sc\":[");

			ArrayList<Integer> sList = new ArrayList<Integer>(this.Intersections.Items.keySet());

			Collections.sort(sList);

			for (int i = 0; i < sList.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(this.Intersections.Items.get(sList.get(i)).ToJSONString(includeTopology, format));
			}
			sb.append("]");

		} else {

			sb.append("\"Name\":\"" + StringEscapeUtils.escapeJson(this.Name) + "\"");
			sb.append(",\"Intersections\":" + this.Intersections.ToJSONString(includeTopology));
		}

		sb.append("}");

		return sb.toString();
	}

	public String ToXMLString() {
		return this.ToXMLString(true, false, true, "");
	}

	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology) {
		return this.ToXMLString(prettyPrint, includeTopology, true, "");
	}

	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader) {
		return this.ToXMLString(prettyPrint, includeTopology, includeHeader, "");
	}

	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, String prefix) {
		return this.ToXMLString(prettyPrint, includeTopology, true, prefix);
	}

	public String ToXMLString(Boolean prettyPrint, Boolean includeTopology, Boolean includeHeader, String prefix) {

		// Without prettyPrint, all three strings are empty, so the whole element comes out on one
		// line with no indentation.
		String x2 = (prettyPrint) ? prefix : "";
		// Child elements sit one SkinnyIndentation deeper than the region's own tag, and that
		// deeper prefix is passed down to each intersection.
		String p2 = (prettyPrint) ? prefix + StringOperations.SkinnyIndentation : "";
		String h2 = (prettyPrint) ? "\n" : "";

		StringBuilder sb = new StringBuilder();

		// With includeHeader false, the Region wrapper is left out, so the Name and intersection
		// elements can be embedded directly in a caller's element.
		if (includeHeader) {
			sb.append(x2 + "<" + DefaultXMLTag + ">");
		}

		sb.append(h2 + p2 + "<Name>" + StringEscapeUtils.escapeXml10(this.Name) + "</Name>");

		ArrayList<Integer> sList = new ArrayList<Integer>(this.Intersections.Items.keySet());

		// Sorting makes the XML order of intersections the same for the same content.
		Collections.sort(sList);

		for (int key : sList) {
			sb.append(h2 + this.Intersections.Items.get(key).ToXMLString(prettyPrint, includeTopology, true, p2));
		}

		if (includeHeader) {
			sb.append(h2 + x2 + "</" + DefaultXMLTag + ">");
		}

		return sb.toString();
	}

	public Byte[] ToByteArray(Versioning v) {
		return this.ToByteArray(false, v);
	}

	/**
	 * Layout matches ParseByteArray. For the name "North", the output is a two-byte length of 5 in
	 * PSAPredictionObject.DefaultByteOrder, then 5 UTF-8 bytes, then the intersection bytes.
	 */
	public Byte[] ToByteArray(Boolean includeTopology, Versioning v) {

		ArrayList<Byte> rv = new ArrayList<Byte>();

		try {

			Byte[] rName = ArrayUtils.toObject(this.Name.getBytes("UTF-8"));

			// ---------------------------------------------------------------------------------------------------------------------------------
			// First Two Bytes
			// ---------------------------------------------------------------------------------------------------------------------------------
			// The number of bytes in the region's name
			// ---------------------------------------------------------------------------------------------------------------------------------
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short) rName.length).array())));
			// ---------------------------------------------------------------------------------------------------------------------------------
			// The region's Name
			// ---------------------------------------------------------------------------------------------------------------------------------
			rv.addAll(Arrays.asList(rName));
			// ---------------------------------------------------------------------------------------------------------------------------------
			// The Intersections in this region
			// ---------------------------------------------------------------------------------------------------------------------------------
			rv.addAll(Arrays.asList(this.Intersections.ToByteArray(includeTopology, v)));

		} catch (Exception e) {

			// Any exception, including one from the intersection serializer, discards the partial
			// output, and the method returns a single zero byte instead.
			rv.clear();
			rv.add((byte) 0);
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	public Boolean Update(PSAPredictionRegion src) {
		return this.Update(src, null);
	}

	/**
	 * Merges intersections from src: ones missing here are added, and ones already present are
	 * updated in place through CopyFrom with false. Intersections that exist only in this region
	 * are kept, and Name is never changed. Returns false and logs, when a logger is given, on a
	 * null source or any exception.
	 */
	public Boolean Update(PSAPredictionRegion src, Logger log) {

		try {

			if (src == null) {
				throw new Exception("source is null");
			} else {

				for (int scNr : src.Intersections.Items.keySet()) {

					if (!this.Intersections.Items.containsKey(scNr)) {

						// New intersections are built from the source's through the
						// PSAPredictionIntersection constructor, rather than the source's own
						// object being stored in this map.
						this.Intersections.Items.put(scNr, new PSAPredictionIntersection(src.Intersections.Items.get(scNr)));

					} else {

						this.Intersections.Items.get(scNr).CopyFrom(src.Intersections.Items.get(scNr), false);
					}
				}
			}
		} catch (Exception e) {

			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";

			if (log != null) {
				log.Print("ERROR in " + this.getClass().getSimpleName() + "::Update() -- " + s);
			}

			return false;
		}

		return true;
	}

	public void RemoveZeroConfidencePredictions() {
		this.RemoveZeroConfidencePredictions(null);
	}

	/**
	 * Asks each intersection to drop its zero-confidence predictions. An exception stops the loop,
	 * so intersections after the failing one are left untouched, and it is only logged.
	 */
	public void RemoveZeroConfidencePredictions(Logger log) {

		try {

			for (int scNr : this.Intersections.Items.keySet()) {
				this.Intersections.Items.get(scNr).RemoveZeroConfidencePredictions(log);
			}

		} catch (Exception e) {

			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";

			if (log != null) {
				log.Print("ERROR in " + this.getClass().getSimpleName() + "::RemoveZeroConfidencePredictions() -- " + s);
			}
		}
	}

	public static Pair<Integer, PSAPredictionRegion> ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, int cOffset) {
		return ParseByteArray(src, includeTopology, v, null, cOffset);
	}

	/**
	 * Parses one region starting at cOffset. It returns the offset after the region's last byte
	 * together with the region, or null on any failure. Example: at offset 10 with a name length
	 * of 5, the name occupies bytes 12 to 16 and the intersections start at 17.
	 */
	public static Pair<Integer, PSAPredictionRegion> ParseByteArray(Byte[] src, Boolean includeTopology, Versioning v, Logger log, int cOffset) {

		Pair<Integer, PSAPredictionRegion> rv = new Pair<Integer, PSAPredictionRegion>();

		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionRegion();

		try {

			// The two-byte name length must fit within src from the current offset before it is
			// read.
			if (src.length < (rv.Obj1 + 2)) {
				throw new Exception("not long enough to include the region's name length");
			} else {

				// ---------------------------------------------------------------------------------------------------------------------------------
				// First Two Bytes
				// ---------------------------------------------------------------------------------------------------------------------------------
				// The number of bytes in the region's name
				// ---------------------------------------------------------------------------------------------------------------------------------
				short nameLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
				// Moves past the length field to the first byte of the name.
				rv.Obj1 += 2;

				// Checks that the declared name length fits in the remaining bytes before slicing.
				if (src.length < (rv.Obj1 + nameLen)) {
					throw new Exception("not long enough to include the region's name - len=" + nameLen);
				} else {

					// ---------------------------------------------------------------------------------------------------------------------------------
					// The region's Name
					// ---------------------------------------------------------------------------------------------------------------------------------
					rv.Obj2.Name = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + nameLen)), "UTF-8");
					rv.Obj1 += nameLen;

					// ---------------------------------------------------------------------------------------------------------------------------------
					// The Intersections in this region
					// ---------------------------------------------------------------------------------------------------------------------------------
					Pair<Integer, PSAPredictionIntersectionCollection> iData = PSAPredictionIntersectionCollection.ParseByteArray(src, includeTopology, v, log, rv.Obj1);
					// Continues from wherever the intersection collection stopped reading, so the
					// returned offset covers the whole region.
					rv.Obj1 = iData.Obj1;

					if (iData.Obj2 == null) {
						throw new Exception("unable to parse intersection data");
					} else {
						// The parsed collection's contents are copied into the new region's
						// existing Intersections object.
						rv.Obj2.Intersections.CopyFrom(iData.Obj2);
					}
				}
			}

		} catch (Exception e) {

			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";

			if (log != null) {
				log.Print("ERROR in PSAPredictionRegion::ParseByteArray() -- " + s);
			}

			rv = null;
		}

		return rv;
	}

	public static PSAPredictionRegion ParseXML(Element src) {
		return ParseXML(src, null);
	}

	/**
	 * Returns null for a null element. Otherwise, it takes the first Name child's trimmed text and
	 * parses each Intersection child. Intersections that fail to parse are skipped, and for
	 * duplicate SCNr values only the first one is kept.
	 */
	public static PSAPredictionRegion ParseXML(Element src, Logger log) {

		PSAPredictionRegion rv = (src == null) ? null : new PSAPredictionRegion();

		if (rv != null) {

			// ---------------------------------------------------------------------------------------------------------------------------------
			// Region Name
			// ---------------------------------------------------------------------------------------------------------------------------------
			Element[] nameNodeList = StringOperations.SelectNodes(src, "Name");

			Element nameNode = ((nameNodeList == null) || (nameNodeList.length == 0)) ? null : nameNodeList[0];

			if (nameNode != null) {
				rv.Name = nameNode.getTextContent().trim();
			}

			// ---------------------------------------------------------------------------------------------------------------------------------
			// Intersections
			// ---------------------------------------------------------------------------------------------------------------------------------
			Element[] intersectionNodeList = StringOperations.SelectNodes(src, PSAPredictionIntersection.DefaultXMLTag);

			if (intersectionNodeList != null) {
				for (int i = 0; i < intersectionNodeList.length; i++) {

					PSAPredictionIntersection nIntersection = PSAPredictionIntersection.ParseXML(intersectionNodeList[i], log);

					if (nIntersection != null) {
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
