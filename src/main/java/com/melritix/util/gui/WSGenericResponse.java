/*
 * Represents a web-service result as a status plus an optional message, and converts it to and
 * from JSON and XML text. ParseXMLString turns raw text into a DOM, finds the first element named
 * WSGenericResponse and hands it to ParseXML, which reads the first Status and Message children.
 * ParseStatus maps the status text back to the enum. Serialising leaves out Message when it is
 * empty. Parse failures surface as a null result, reported only to a caller-supplied logger, while
 * the static verbose flag echoes raw input to the shared LOG.
 */
package com.melritix.util.gui;

import com.melritix.util.data.StringOperations;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WSGenericResponse {
	
	/* DEBUG */
	public static Boolean verbose = false;
	public static Logger LOG = new Logger(WSGenericResponse.class);
	
	/* STATUS TYPES */
	public enum WSStatusTypes {
		OK,
		Fail,
		Count,
		Unknown,
		;
	}
	
	/* CORE DATA */
	public WSStatusTypes Status;
	public String Message;
	
	/* CTOR/DTOR/CONVERSION */
	public WSGenericResponse() {
		super();
		Status  = WSStatusTypes.Unknown;
		Message = "";
	}
	public WSGenericResponse(WSStatusTypes iStatus){
		this();
		this.Status = iStatus;
	}
	public WSGenericResponse(WSGenericResponse src) {
		this();
		this.CopyFrom(src);
	}
	public void CopyFrom(WSGenericResponse src) {
		this.Clear();
		if (src != null) {
			this.Status  = src.Status;
			this.Message = src.Message;
		}
	}
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(Boolean complete) {		
		this.Status  = WSStatusTypes.Unknown;
		this.Message = "";
	}	
	public String ToJSONString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Writes the enum name, e.g. {"Status":"Fail","Message":"..."}, and the message part is
		// JSON-escaped.
		sb.append("\"Status\":\""+
			Enum.<WSStatusTypes>valueOf(WSStatusTypes.class, this.Status.toString() )+
			"\""
		);
		if (this.Message.length() > 0) {
			sb.append(",\"Message\":\""+StringEscapeUtils.escapeJson(this.Message)+"\"");
		}
		sb.append("}");
		return sb.toString();
	}
	public String ToXMLString(){
		return ToXMLString(true, true, "");
	}
	public String ToXMLString(Boolean prettyPrint) {
		return ToXMLString(prettyPrint, true, "");
	}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) {
		return ToXMLString(prettyPrint, includeHeader, "");
	}
	public String ToXMLString(Boolean prettyPrint, String prefix) {
		return ToXMLString(prettyPrint, true, prefix);
	}
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix) {
		// With prettyPrint false all three become empty, so Status OK with no message renders as
		// <WSGenericResponse><Status>OK</Status></WSGenericResponse> on one line; p2 indents
		// children one step beyond prefix.
		final String p1 = (prettyPrint ? prefix								        : "");
		final String p2 = (prettyPrint ? prefix+StringOperations.SkinnyIndentation	: "");
		final String s  = (prettyPrint ? "\n"										: "");
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			// The tag uses the runtime class name, so a subclass writes its own name, while
			// ParseXMLString searches for WSGenericResponse.
			sb.append(p1+"<"+this.getClass().getSimpleName()+">");
		}
		sb.append(""
				+s       +p2+"<" +"Status"+">"+
					Enum.<WSStatusTypes>valueOf(WSStatusTypes.class, this.Status.toString() )+
				"</"+"Status"+">"
		);
		if (this.Message.length() > 0) {
			sb.append(""
					+s       +p2+"<" +"Message"+">"+
						StringEscapeUtils.escapeXml10(this.Message)+
					"</"+"Message"+">"
			);
		}
		if (includeHeader) {
			sb.append(""+s+p1+"</"+this.getClass().getSimpleName()+">");
		}
		return sb.toString();	
	}

	/* UTILITY */
	public void SetError(String errMsg) {
		this.Status  = WSStatusTypes.Fail;
		this.Message = errMsg;
	}
	
	/* STATIC UTILITY */
	public static WSStatusTypes ParseStatus(String src) {
		WSStatusTypes rv = WSStatusTypes.Unknown;
		// Matching ignores case, so "ok" gives OK; null or unmatched text gives Unknown.
		for (WSStatusTypes iWST : WSStatusTypes.values()) {
			if (iWST.name().equalsIgnoreCase(src)) {
				rv = iWST;
				break;
			}
		}
		return rv;
	}
	public static WSGenericResponse ParseXMLString(String src) {
		return ParseXMLString(
			src,
			(Logger)null
		);
	}
	public static WSGenericResponse ParseXMLString(String src, Logger log) {
		WSGenericResponse rv = new WSGenericResponse();
		if (verbose) {
			LOG.Info(src);
		}
		try {
			// getBytes("UTF-8") encodes the text as UTF-8.
			ByteArrayInputStream stream = new ByteArrayInputStream( src.getBytes("UTF-8") );
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// external entities and DTDs resolve to empty content
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document xDoc = builder.parse( stream );
			// The search covers the whole document, not only the root, and the first match is
			// used.
			NodeList rootNodeList = xDoc.getElementsByTagName( WSGenericResponse.class.getSimpleName() );
			Element rootNode = (rootNodeList == null || rootNodeList.getLength() == 0 ? null : (Element)rootNodeList.item(0));
			if (rootNode == null) {
				throw (new Exception("rootnode '"+WSGenericResponse.class.getSimpleName()+"' could not be found"));
			}
			rv = ParseXML(rootNode, log);			
		} catch (Exception e) {
			String s = (e == null || e.getMessage() == null ? "null" : e.getMessage() );
			if (log != null) {
				log.Print("ERROR in "+WSGenericResponse.class.getSimpleName()+"::ParseXMLString() -- " + s);
			}
			// Any failure, including a missing root element, makes the result null rather than a
			// default response.
			rv = null;
		}
		return rv;
	}
	public static WSGenericResponse ParseXML(Element src) {
		return ParseXML(
			src,
			(Logger)null
		);
	}
	public static WSGenericResponse ParseXML(Element src, Logger log) {
		WSGenericResponse rv = null;
		if (src != null) {
			rv = new WSGenericResponse();

			/* STATUS */
			Element statusNode     = null;
			Element[] statusNodeList = StringOperations.SelectNodes(src, "Status");
			statusNode = (statusNodeList == null || statusNodeList.length == 0 ? null : statusNodeList[0]);
			// A missing Status child leaves Unknown from the constructor; likewise a missing
			// Message leaves the empty string.
			if (statusNode != null) {
				rv.Status = ParseStatus(statusNode.getTextContent().trim());
			}
	
			/* MESSAGE */
			Element messageNode     = null;
			Element[] messageNodeList = StringOperations.SelectNodes(src, "Message");
			messageNode = (messageNodeList == null || messageNodeList.length == 0 ? null : messageNodeList[0]);
			if (messageNode != null) {
				rv.Message = messageNode.getTextContent().trim();
			}	
		}
		return rv;
	}	
}
