/*
 * Represents a request carrying a session code, a client address and a collection of supplier maps
 * keyed by string, and converts it to and from XML and JSON. ParseXMLString builds a DOM from
 * text, finds the element named after this class and hands it to ParseXML. ParseXML fills the
 * fields and adds each parsed supplier map under its GetKey value. ToXMLString writes the same
 * element names, with supplier maps sorted by key.
 */
package com.melritix.apha.supplierMap;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSACUSupplierMapRequest {
	public static String DefaultCreateServiceName = "CreateSupplierMap";
	public static String DefaultUpdateServiceName = "UpdateSupplierMap";
	public static int DefaultBasePort = 6441;
	
	public PSASupplierMapCollection SupplierMap = new PSASupplierMapCollection();
	
	public String SessionCode = "";
	public String ClientAddress = "";
	
	
	
	public PSACUSupplierMapRequest() {
	}

	public PSACUSupplierMapRequest(PSACUSupplierMapRequest src) {
		this.CopyFrom(src);
	}

	//---------------------------------------------------------------------------
	//--- Copy PSACUSupplierMapRequest src in this object
	public void CopyFrom(PSACUSupplierMapRequest src) {
		// Clearing first makes CopyFrom(null) leave an empty request instead of keeping earlier
		// values.
		this.Clear();
		if (src != null) {
			this.SupplierMap.CopyFrom(src.SupplierMap);
			this.SessionCode = src.SessionCode;
			this.ClientAddress = src.ClientAddress;
		}
	}

	//***************************************************************************
	//*** Clear (reset) the contents of this object
	//***************************************************************************
	public void Clear() {
		this.Clear(true);
	}

	//---------------------------------------------------------------------------
	//--- Clear (reset) the contents of this object
	public void Clear(Boolean complete) {
		this.SupplierMap.Clear();
		this.SessionCode = "";
		this.ClientAddress = "";
	}

	//***************************************************************************
	//*** XML and JSON Conversion Methods
	//***************************************************************************

	public String ToJSONString() {
		// Strings are JSON-escaped; the supplier maps are embedded as the collection's own JSON.
		String t1 = "\"SupplierMap\":" + this.SupplierMap.ToJSONString();
		String t2 = ",\"SessionCode\":\"" + StringEscapeUtils.escapeJson(this.SessionCode) + "\"";
		String t3 = ",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(this.ClientAddress) + "\"";
		return "{" + t1 + t2 + t3 + "}";
	}
	
	public String ToXMLString() {
		return this.ToXMLString(Boolean.valueOf(true), Boolean.valueOf(true), "");
	}
	
	public String ToXMLString(Boolean prettyPrint) {
		return this.ToXMLString(prettyPrint, Boolean.valueOf(true), "");
	}
	
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
		return this.ToXMLString(prettyPrint, includeHeader, "");
	}
	
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return this.ToXMLString(prettyPrint, Boolean.valueOf(true), prefix);
	}
	
	public String ToXMLString(Boolean prettyPrint, 
			Boolean includeHeader,
			String prefix) {
		
		// With prettyPrint false, all prefixes and newlines collapse to empty strings, giving
		// single-line XML that ignores the prefix argument.
		String p1 = (prettyPrint) ?  prefix : "";
		String p2 = (prettyPrint) ?  prefix + StringOperations.SkinnyIndentation : "";
		String h2 = (prettyPrint) ? "\n" : "";
		
		StringBuilder sb = new StringBuilder();
		if (includeHeader)
			sb.append(
					p1 + "<" + this.getClass().getSimpleName() + ">");		
		// SessionCode is always written, even when empty, while ClientAddress is written only when
		// non-empty. ParseXML leaves a missing ClientAddress at the empty default, so both cases
		// read back the same.
		sb.append(h2 + p2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		if (this.ClientAddress.length() > 0)
			sb.append(h2 + p2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(this.ClientAddress) + "</ClientAddress>");
		
		// Keys are copied into a list and sorted so the output order does not depend on the map's
		// iteration order. For example, keys "B" and "A" are written as A then B.
		ArrayList<String> sList = new ArrayList<String>(this.SupplierMap.Items.keySet());
		Collections.sort(sList);
		for (String key : sList) {
			// Each supplier map writes only its inner elements (includeHeader false), indented
			// from p2, and this method supplies the PSASupplierMap wrapper around them.
			sb.append(h2 + p2 + "<PSASupplierMap>"
					+ this.SupplierMap.Items.get(key).ToXMLString(prettyPrint, Boolean.valueOf(false), p2)
					+ h2 + p2 + "</PSASupplierMap>");
		}
		
		if (includeHeader)
			sb.append(h2 + p1 + "</" + this.getClass().getSimpleName() + ">");
    	
    	return (sb.toString());
	}
	
	public static PSACUSupplierMapRequest ParseXML(Element src) {
		// This method has no catch of its own, so an exception raised while reading elements
		// propagates; when called from ParseXMLString it is caught there.
		if (src == null) return null;
		
		PSACUSupplierMapRequest rv = new PSACUSupplierMapRequest();
		
		Element[] sessionCodeNodeList = StringOperations.SelectNodes(src, "SessionCode");
		Element sessionCodeNode = (sessionCodeNodeList != null && sessionCodeNodeList.length != 0) ? sessionCodeNodeList[0] : null;
		if (sessionCodeNode != null)
			rv.SessionCode = sessionCodeNode.getTextContent().trim();
		
		Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
		Element clientAddressNode = (clientAddressNodeList != null && clientAddressNodeList.length != 0) ? clientAddressNodeList[0] : null;
		if (clientAddressNode != null)
			rv.ClientAddress = clientAddressNode.getTextContent().trim();
				
		Element[] sMapNodes = StringOperations.SelectNodes(src, "PSASupplierMap");
		if (sMapNodes != null) {
			// Supplier maps that parse to null are skipped. When two share a key, the first one
			// read is kept and later ones are dropped.
			for (Element cMapNode : sMapNodes) {
				PSASupplierMap nMap = PSASupplierMap.ParseXML(cMapNode);
				if (nMap != null) {
					String key = nMap.GetKey();
					if (!rv.SupplierMap.Items.containsKey(key))
						rv.SupplierMap.Items.put(key, nMap);
				}
			}
		}
		return rv;
	}
	
	public static PSACUSupplierMapRequest ParseXMLString(String src) {
		return ParseXMLString(src, null);
	}
	
	//---------------------------------------------------------------------------
	//--- Parse a PSACUSupplierMapRequest object from an XML string
	//---------------------------------------------------------------------------
	public static PSACUSupplierMapRequest ParseXMLString(String src,
				Logger log) {
		
		PSACUSupplierMapRequest rv = null;
		
		try {
			// A null src throws here and is caught, so the result is null. The text is encoded
			// as UTF-8 for the parser.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
		    Document xDoc = builder.parse(stream);

			// getElementsByTagName searches the whole document, so the first element named after
			// this class is used even when it is not the document root.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSACUSupplierMapRequest.class.getSimpleName());
			Element rootNode = (rootNodeList != null && rootNodeList.getLength() != 0) ? (Element) rootNodeList.item(0) : null;
			// A missing element becomes an exception so it follows the same log-and-return-null
			// path as parse errors.
			if (rootNode == null)
				throw new Exception("rootnode '" + PSACUSupplierMapRequest.class.getSimpleName() + "' could not be found");
			
			rv = ParseXML(rootNode);
			
		} catch (Exception ex) {
			String msg = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();
			// Without a logger the failure is silent, and only the null result signals it.
			if (log != null)
				log.Print("ERROR in " + ImportStatusObject.class.getSimpleName() + "::ParseXMLString() -- " + msg);
			rv = null;
		}
		
		// All done
		return rv;
	}
}
