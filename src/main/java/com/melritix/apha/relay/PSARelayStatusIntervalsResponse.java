/*
 * Wraps the generic web-service response together with the request that was made and the
 * collection of relay status intervals that resulted. In JSON, the base response's fields are
 * merged into the same object as Request and Statuses. In XML, the output holds the base fields, a
 * Request element containing the request's own Data, and a Data element with the status bytes
 * compressed and Base64-encoded. ParseXML reads these back by the same element names, while
 * ParseXMLString reports failures through SetError on the returned response instead of returning
 * null.
 */
package com.melritix.apha.relay;

import com.melritix.util.data.Compression;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSARelayStatusIntervalsResponse extends WSGenericResponse {

	//instance variables
	public PSARelayStatusIntervalsRequest Request = new PSARelayStatusIntervalsRequest();
	public RelayStatusIntervalCollection Statuses = new RelayStatusIntervalCollection();

	public PSARelayStatusIntervalsResponse () { super(); }
	public PSARelayStatusIntervalsResponse (PSARelayStatusIntervalsResponse src) { super(); CopyFrom(src); }

	//methods to clear the data on this object
	@Override public void CopyFrom (WSGenericResponse src) {
		super.CopyFrom(src);
		// The exact class comparison means an instance of a subclass contributes only its base
		// fields; Request and Statuses are left unchanged.
		if (src != null && src.getClass() == PSARelayStatusIntervalsResponse.class) {
			PSARelayStatusIntervalsResponse _src = (PSARelayStatusIntervalsResponse)src;
			this.Request.CopyFrom(_src.Request);
			this.Statuses.CopyFrom(_src.Statuses);
		}
	}
	@Override public void Clear() { Clear(true); }
	@Override public void Clear (Boolean complete) {
		super.Clear(complete);
		Request.Clear(complete);
		Statuses.Clear(complete);
	}

	//method that returns this object as JSON
	@Override public String ToJSONString() {

		StringBuilder rv = new StringBuilder();

		// The outer braces of the base JSON are removed so its fields can be spliced in; for
		// example {"A":1} produces {"A":1,"Request":…}. An empty base produces no leading comma.
		String baseStr = super.ToJSONString().trim();
		if (baseStr.startsWith("{")) { baseStr = baseStr.substring(1).trim(); }
		if (baseStr.endsWith("}")) { baseStr = baseStr.substring(0, baseStr.length()-1).trim(); }

		rv.append("{");
		if (baseStr.length() > 0) {
			rv.append(baseStr);
			rv.append(",");
		}
		rv.append("\"Request\":" + Request.ToJSONString());
		rv.append(",\"Statuses\":" + Statuses.ToJSONString());
		rv.append("}");

		return rv.toString();
	}

	//methods that render this object as XML
	@Override public String ToXMLString() { return ToXMLString(true, true, ""); }
	@Override public String ToXMLString (Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
	@Override public String ToXMLString (Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
	@Override public String ToXMLString (Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
	@Override public String ToXMLString (Boolean prettyPrint, Boolean includeHeader, String prefix) {
		String p1 = (prettyPrint ? prefix : "");
		String p2 = (prettyPrint ? (prefix + StringOperations.SkinnyIndentation) : "");
		String s = (prettyPrint ? "\n" : "");

		StringBuilder rv = new StringBuilder();
		//add the root node, if directed
		if (includeHeader) { rv.append(p1+s+"<"+getClass().getSimpleName()+">"); }

		//add the parent data elements
		rv.append(super.ToXMLString(prettyPrint, false, p1));

		//add this data to the response
		rv.append(s+p2+"<Request>"+Request.ToXMLString(false, false, p2)+s+p2+"</Request>");

		//add the payload data elements
		byte[] bytes = Compression.Compress(ArrayUtils.toPrimitive(this.Statuses.ToByteArray()));
		String encodedData = Base64.encodeBase64String(bytes);
		rv.append(s+p2+"<Data>"+encodedData+"</Data>");

		//finish off the XML and return
		if (includeHeader) { rv.append(s+p1+"</"+getClass().getSimpleName()+">"); }
		return rv.toString();

	}

	//methods that parse this object from an XML string
	public static WSGenericResponse ParseXMLString (String src) {

		PSARelayStatusIntervalsResponse rv = new PSARelayStatusIntervalsResponse();
		Element rootNode;
		NodeList nl1;

		// When verbose is set, the raw XML is logged before parsing.
		if (verbose) {
			LOG.Info(src);
		}

		//catch any other errors that may occur
		try {

			//get the root node
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//refuse document type declarations where the parser supports it
			try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); }
			catch (ParserConfigurationException pce) { }
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document xDoc = db.parse(stream);
			nl1 = xDoc.getElementsByTagName(PSARelayStatusIntervalsResponse.class.getSimpleName());
			rootNode = (nl1 == null || nl1.getLength() == 0 ? null : (Element) nl1.item(0));
			if (rootNode == null) { throw new Exception("root node '" + PSARelayStatusIntervalsResponse.class.getSimpleName() + "' could not be found"); }

			// rootNode is non-null here, so ParseXML returns a filled response, and its fields are
			// copied onto rv.
			rv.CopyFrom(ParseXML(rootNode));

		}
		catch (Exception e) {
			//an error has occurred
			String s = (e == null ? "null" : (e.getMessage() == null ? "null" : e.getMessage()));
			// The error is recorded on the returned response rather than thrown, so callers must
			// check its error state.
			rv.SetError("ERROR in " + PSARelayStatusIntervalsResponse.class.getSimpleName() + "::ParseXMLString() -- " + s);
		}

		//return the parsed data structure
		return rv;

	}
	public static WSGenericResponse ParseXML (Element src) {

		PSARelayStatusIntervalsResponse rv;
		if (src == null) { return null; }

		//parse the data obtained from the call
		rv = new PSARelayStatusIntervalsResponse();
		// The base response fields are parsed first and copied in; Request and Statuses are filled
		// separately below.
		rv.CopyFrom(WSGenericResponse.ParseXML(src));

		Element[] subnodes;
		Element subnode;
		subnodes = StringOperations.SelectNodes(src, "Request");
		subnode = (subnodes == null || subnodes.length == 0 ? null : subnodes[0]);
		if (subnode != null) {
			// If the request cannot be parsed, CopyFrom receives null and leaves an empty request.
			rv.Request.CopyFrom(PSARelayStatusIntervalsRequest.ParseXML(subnode));
		}

		//extract the data
		subnodes = StringOperations.SelectNodes(src, "Data");
		subnode = (subnodes == null || subnodes.length == 0 ? null : subnodes[0]);
		// Without a Data element, Statuses keeps the empty collection created with the object.
		if (subnode != null) {
			Byte[] databytes = ArrayUtils.toObject(Compression.DecompressBase64String(subnode.getTextContent().trim()));
			Pair<Integer, RelayStatusIntervalCollection> Obj = RelayStatusIntervalCollection.ParseByteArray(databytes, 0);
			if ((Obj.Obj2) != null) {
				rv.Statuses = Obj.Obj2;
			}
		}

		return rv;

	}
}
