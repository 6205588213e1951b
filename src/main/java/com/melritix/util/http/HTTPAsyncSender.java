/*
 * Sends HTTP data without blocking the caller by handing the request to a new thread.
 * SendAsynchronousData packs the target, payload, timeout and content type into an instance, which
 * is the Runnable that thread runs. run passes those fields to HTTPSender.SendSynchronousData. The
 * caller gets no result or error back.
 */
package com.melritix.util.http;

public class HTTPAsyncSender implements Runnable {
	
	/* DEFAULTS */
	public static int DefaultTimeout = 5000;
	public static String DefaultContentType = "application/x-www-form-urlencoded";
	
	/* CORE DATA */
	public String TargetURL;
	public String Payload;
	public int Timeout;
	public String ContentType;
	
	/* CTOR/DTOR/CONVERSION */
	public HTTPAsyncSender() {
		this.TargetURL = "";
		this.Payload = "";
		this.Timeout = DefaultTimeout;
		this.ContentType = DefaultContentType;
	}
	public HTTPAsyncSender(HTTPAsyncSender src) {
		this();
		this.CopyFrom(src);
	}
	public HTTPAsyncSender(String _targetURL, String _payload, int _timeout, String _contentType) {
		this();
		this.TargetURL   = _targetURL;
		this.Payload     = _payload;
		this.Timeout     = _timeout;
		this.ContentType = _contentType;
	}
	public HTTPAsyncSender(String _targetURL, String _payload) {
		this(
			_targetURL,
			_payload,
			DefaultTimeout,
			DefaultContentType
		);
	}
	public HTTPAsyncSender(String _targetURL, String _payload, int _timeout) {
		this(
			_targetURL,
			_payload,
			_timeout,
			DefaultContentType
		);
	}
	public HTTPAsyncSender(String _targetURL, String _payload, String _contentType) {
		this(
			_targetURL,
			_payload,
			DefaultTimeout,
			_contentType
		);
	}
	public void CopyFrom(HTTPAsyncSender src) {
		this.Clear();
		if (src != null) {
			this.TargetURL = src.TargetURL;
			this.Payload = src.Payload;
			this.Timeout = src.Timeout;
			this.ContentType = src.ContentType;
		}
	}
	public void Clear() {
		this.TargetURL = "";
		this.Payload = "";
		this.Timeout = DefaultTimeout;
		this.ContentType = DefaultContentType;
	}

	/* UTILITY */
	public void run() {
		// Exceptions from the send are discarded, so a failed request leaves no trace on this
		// thread.
		try {
			HTTPSender.SendSynchronousData(
				this.TargetURL,
				this.Payload,
				this.Timeout,
				this.ContentType
			);
		} catch (Exception e) {
		}
	}
	
	/* STATIC */
	public static void SendAsynchronousData(String targetURL, String payload) {
		SendAsynchronousData(
			targetURL,
			payload,
			DefaultTimeout,
			DefaultContentType
		);
	}
	public static void SendAsynchronousData(String targetURL, String payload, int timeout) {
		SendAsynchronousData(
			targetURL,
			payload,
			timeout,
			DefaultContentType
		);
	}
	public static void SendAsynchronousData(String targetURL, String payload, int timeout, String contentType) {
		try {

			HTTPAsyncSender tInfo = new HTTPAsyncSender(
				targetURL,
				payload,
				timeout, 
				contentType
			);
			// A fresh thread for each call; nothing joins it or limits how many run at once.
			Thread t = new Thread(tInfo);
			t.start();
		
		} catch (Exception e) {
		}
	}
	
}
