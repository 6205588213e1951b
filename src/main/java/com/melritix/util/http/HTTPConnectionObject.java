/*
 * Describes an HTTP endpoint as address, port, path and a secure-connection flag, with conversions
 * to URL text, JSON and XML and parsing from XML. Most constructors funnel into the four-argument
 * form, which validates the address with Validation.ValidateURIString and joins path and service
 * name. The connection-string constructor instead copies the result of
 * Validation.ValidateHTTPConnectionString when it validates. Invalid address or port input does
 * not throw here; it leaves the default values in place.
 */
package com.melritix.util.http;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;

import org.w3c.dom.Element;

public class HTTPConnectionObject {
	
	/**
	 * Defaults shared by all instances; Clear resets to them, but the constructors build Path as
	 * "/" while Clear sets DefaultPath.
	 */
	public static String DefaultURI          = "127.0.0.1";
	public static int DefaultPort            = 8080;
	public static String DefaultPath         = "";
	public static Boolean DefaultSecureConnection = false;
	
	public String Address;
	public int Port;
	public String Path;
	public Boolean SecureConnection; // https
	
	
	public HTTPConnectionObject() {
		this(
			HTTPConnectionObject.DefaultURI,
			HTTPConnectionObject.DefaultPort,
			HTTPConnectionObject.DefaultPath,
			""
		);
	}
	
	public HTTPConnectionObject(int _port) {
		this(
			HTTPConnectionObject.DefaultURI,
			_port,
			HTTPConnectionObject.DefaultPath,
			""
		);
	}
	
	public HTTPConnectionObject(String _uriAddress, int _port) {
		this(
			_uriAddress,
			_port,
			HTTPConnectionObject.DefaultPath,
			""
		);
	}
	
	public HTTPConnectionObject(String _uriAddress, int _port, String _path) {
		this(
			_uriAddress,
			_port,
			_path,
			""
		);
	}
	
	public HTTPConnectionObject(String _connStr) {
		this();
		Pair<Boolean,HTTPConnectionObject> tConn = Validation.ValidateHTTPConnectionString(_connStr);
		if (tConn.Obj1 == true) {
			this.CopyFrom( tConn.Obj2 );
		}
	}
	
	/**
	 * Strips one trailing slash or backslash from the path and one leading one from the service
	 * name before joining them with "/", e.g. "svc/" and "/run" give "svc/run", while "" and ""
	 * give "/". SecureConnection always starts from the default here.
	 */
	public HTTPConnectionObject(String _uriAddress, int _port, String _path, String _serviceName) {
		this.Address = HTTPConnectionObject.DefaultURI;
		this.SecureConnection = HTTPConnectionObject.DefaultSecureConnection;
		this.Port = _port;
		String tPath = _path;
		if (tPath.endsWith("/") || tPath.endsWith("\\")) {
			tPath = tPath.substring(0,tPath.length() - 1);
		}
		this.Path = tPath + "/" + (_serviceName.startsWith("/") || _serviceName.startsWith("\\") ? _serviceName.substring(1) : _serviceName);
		// An address that fails validation keeps DefaultURI.
		Pair<Boolean,String> tAddress = Validation.ValidateURIString(_uriAddress);
		if (tAddress.Obj1 == true) {
			this.Address = tAddress.Obj2;
		}
	}	
	
	public HTTPConnectionObject(HTTPConnectionObject src) {
		this();
		this.CopyFrom(src);		
	}
	
	public void CopyFrom(HTTPConnectionObject src) {
		this.Clear();
		if (src != null) {
			this.Address          = src.Address;
			this.Port             = src.Port;
			this.Path             = src.Path;
			this.SecureConnection = src.SecureConnection;
		}
	}
	
	public void Clear() {
		this.Clear(true);
	}
	
	public void Clear(boolean complete) {
		this.Address          = DefaultURI;
		this.Port             = DefaultPort;		
		this.Path             = DefaultPath;
		this.SecureConnection   = DefaultSecureConnection;		
	}
	
	public int GetAddressOctet(int idx) {
		int cVal = 0;
		Pair<Boolean,Integer[]> octets = Validation.ValidateIPAddressOctets(this.Address);
		if (octets.Obj1 == false) {
			cVal = 0;
		} else if (idx < octets.Obj2.length && idx >= 0) {
			cVal = octets.Obj2[idx];
			if (cVal < 0 || cVal > 255) {
				cVal = 0;
			}
		} else {
			cVal = 0;
		}
		return cVal;
	}
	
	public String toString() {
		return toString(
			true,
			true,
			true
		);
	}
	
	public String toString(boolean includePrefix, boolean includePort, boolean includePath) {
		StringBuilder sb = new StringBuilder();
		String s = (this.SecureConnection ? "https://" : "http://");
		// The scheme is skipped if Address already starts with it, avoiding a doubled prefix.
		if (includePrefix && !this.Address.startsWith(s)) { sb.append(s); }
		sb.append(this.Address);
		if (includePort && this.Port > 0) { sb.append(":"+this.Port); }
		if (includePath) {
			if (!this.Path.startsWith("/")) {
				sb.append("/");
			}
			sb.append(this.Path);
		}
		return sb.toString();
	}
	
	public String ToJSONString() {
		String s1 = "\"Address\":\""+this.Address+"\"";
		String s2 = ",\"Port\":"+this.Port;
		String s3 = ",\"Path\":\""+this.Path+"\"";
		return "{"+s1+s2+s3+"}";
	}
	
	public String ToXMLString() {
		return ToXMLString(true, "");
	}
	public String ToXMLString(Boolean includeHeader) {
		return ToXMLString(includeHeader, "");
	}
	
	public String ToXMLString(String prefix) {
		return ToXMLString(
			true,
			prefix
		);
	}
	
	public String ToXMLString(Boolean includeHeader, String prefix) {
		// Unlike the response class, this always uses newlines and indentation; SecureConnection
		// is not written here or in the JSON form.
		final String p2 = prefix+StringOperations.SkinnyIndentation;
		StringBuilder sb = new StringBuilder();
		if (includeHeader) {
			sb.append(prefix+"<"+this.getClass().getSimpleName()+">");
		}
		sb.append("\n" + p2 + "<Address>"+this.Address+"</Address>");
		sb.append("\n" + p2 + "<Port>"+this.Port+"</Port>");
		sb.append("\n" + p2 + "<Path>"+this.Path+"</Path>");
		if (includeHeader) {
			sb.append("\n" + prefix + "</"+this.getClass().getSimpleName()+">");
		}
		return sb.toString();
	}	
	
	public static HTTPConnectionObject ParseXML(Element src) {
		HTTPConnectionObject rv = null;
		if (src != null) {
			rv = new HTTPConnectionObject();
			
			/* ADDRESS */
			Element[] addressNodeList = StringOperations.SelectNodes(src, "Address");		
			// Falls back to an IPAddress element when no Address element exists.
			if (addressNodeList == null || addressNodeList.length == 0) {
				addressNodeList = StringOperations.SelectNodes(src, "IPAddress"); // fallback tag name
			}
			if (addressNodeList != null && addressNodeList.length > 0) {
				Element addressNode = addressNodeList[0];
				String cStr = addressNode.getTextContent();
				if (cStr == null) { cStr = ""; }
				Pair<Boolean,String> cAddress = Validation.ValidateURIString(cStr.trim());
				if (cAddress.Obj1 == true) { 
					rv.Address = cAddress.Obj2; 
				}
			}
			
			/* PORT */
			Element[] portNodeList = StringOperations.SelectNodes(src, "Port");		
			if (portNodeList != null && portNodeList.length > 0) {
				Element portNode = portNodeList[0];
				String cStr = portNode.getTextContent();
				if (cStr == null) { cStr = ""; }
				// A port that does not validate as an integer keeps the constructor value; the
				// path, by contrast, is taken as trimmed text with no slash handling.
				Pair<Boolean,Integer> cPort = Validation.ValidateIntegerString(cStr.trim());
				if (cPort.Obj1 == true) { rv.Port = cPort.Obj2; }
			}
	
			/* PATH */
			Element[] pathNodeList = StringOperations.SelectNodes(src, "Path");		
			if (pathNodeList != null && pathNodeList.length > 0) {
				Element pathNode = pathNodeList[0];
				String cStr = pathNode.getTextContent();
				if (cStr == null) { cStr = ""; }
				rv.Path = cStr.trim();
			}
			
		}
		return rv;
	}
	
}
