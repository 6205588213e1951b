/*
 * Pairs a PSAIntersectionHostMap with two long timestamps, a request time and a receipt time, and
 * renders both times as formatted strings in JSON.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.time.TimeOperations;

public class PSATimedSCHostMap {
	public long RequestTime = 0;
	public long ReceiptTime = 0;
	public PSAIntersectionHostMap Data = new PSAIntersectionHostMap();

	public PSATimedSCHostMap() { }

	public PSATimedSCHostMap(PSAIntersectionHostMap src) {
		CopyFrom(src);
	}

	public PSATimedSCHostMap(PSATimedSCHostMap src) {
		CopyFrom(src);
	}

	/**
	 * Only the host map is copied; after Clear both times stay at 0.
	 */
	public void CopyFrom(PSAIntersectionHostMap src) {
		Clear();
		if (src == null) return;
		Data.CopyFrom(src);
	}

	public void CopyFrom(PSATimedSCHostMap src) {
		Clear();
		if (src == null) return;
		RequestTime = src.RequestTime;
		ReceiptTime = src.ReceiptTime;
		Data.CopyFrom(src.Data);
	}

	public void Clear() {
		Clear(true);
	}

	public void Clear(Boolean complete) {
		RequestTime = 0;
		ReceiptTime = 0;
		Data.Clear(complete);
	}

	public String ToJSONString() {
		// The times are written through TimeOperations.GetTimeString, so the JSON holds formatted
		// time strings and not the raw numbers.
		String requestTimeStr = "\"RequestTime\":\"" + TimeOperations.GetTimeString(RequestTime) + "\"";
		String receiptTimeStr = ",\"ReceiptTime\":\"" + TimeOperations.GetTimeString(ReceiptTime) + "\"";
		String dataStr = ",\"Data\":" + Data.ToJSONString();

		return "{" + requestTimeStr + receiptTimeStr + dataStr + "}";
	}

	/**
	 * It is valid only when both timestamps pass TimeOperations.IsValid and the host map is valid;
	 * the first check that fails returns false.
	 */
	public Boolean IsValid() {
		if (!TimeOperations.IsValid(RequestTime)) return false;
		if (!TimeOperations.IsValid(ReceiptTime)) return false;
		if (!Data.IsValid()) return false;

		return true;
	}
}
