/*
 * Carries a username, password and payload for an HTTP message, with copy, reset and JSON
 * conversion. ToJSONString emits the three keys in fixed order, passing only Username through
 * escapeJson.
 */
package com.melritix.util.http;

import org.apache.commons.lang3.StringEscapeUtils;

public class HTTPMessageInfo {
	
	/* CORE DATA */
	public String Username;
	public String Password;
	public String Payload;
	
		
	/* CTOR/DTOR/CONVERSION */
	public HTTPMessageInfo() {
		this.Username = "";
		this.Password = "";
		this.Payload  = "";
	}
	public HTTPMessageInfo(HTTPMessageInfo src) {
		this();
		this.CopyFrom(src);
	}
	public void CopyFrom(HTTPMessageInfo src) {
		// Clearing first means a null source resets all three fields to empty strings.
		this.Clear();
		if (src != null) {
			this.Username = src.Username;
			this.Password = src.Password;
			this.Payload  = src.Payload;
		}
	}
	public void Clear() {
		this.Clear(true);
	}
	public void Clear(boolean complete) {
		this.Username = "";
		this.Password = "";
		this.Payload  = "";
	}
	public String ToJSONString() {
		String s1 = "\"Username\":\""+StringEscapeUtils.escapeJson(this.Username)+"\"";
		String s2 = ",\"Password\":\""+this.Password+"\"";
		String s3 = ",\"Payload\":\""+this.Payload+"\"";
		return "{"+s1+s2+s3+"}";
	}	
	
}
