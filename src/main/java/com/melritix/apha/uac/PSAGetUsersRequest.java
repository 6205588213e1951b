package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

/**
 * Request for the GetUsers service, which lists the user accounts, with their coverage when
 * IncludeCoverage is set. It is sent as a query string.
 */
public class PSAGetUsersRequest {
	public static String DefaultServiceName = "GetUsers";
	
	public String SessionCode;
	public String ClientAddress;
	public Boolean IncludeCoverage;
	public Boolean ReturnJSON;

	public PSAGetUsersRequest() {
		SessionCode = "";
		ClientAddress = "";
		IncludeCoverage = false;
		ReturnJSON = false;
	}
	
	/**
	 * A null source is allowed: CopyFrom resets all fields to defaults before copying.
	 */
	public PSAGetUsersRequest(PSAGetUsersRequest src) {
		super();
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAGetUsersRequest src) {
		Clear();
		if(src != null) {
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			IncludeCoverage = src.IncludeCoverage;
			ReturnJSON = src.ReturnJSON;
		}
	}

	public void Clear() {
		Clear(true);
	}
	
	public void Clear(Boolean complete) {
		SessionCode = "";
		ClientAddress = "";
		IncludeCoverage = false;
		ReturnJSON = false;
	}

	/**
	 * Returns text beginning with "?" for appending to a URL without a query. ClientAddress is not
	 * sent, matching ParseQueryParameters, which ignores it.
	 */
	public String ToParameterString() {
		StringBuilder sb = new StringBuilder();
		sb.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sb.append("&includeCoverage=" + ((IncludeCoverage) ? "yes" : "no"));
		sb.append("&returnJSON=" + ((ReturnJSON) ? "yes" : "no"));
		return sb.toString();
	}

	/**
	 * Keys are compared in lower case, unknown ones are dropped, and values are not trimmed. src
	 * must not be null.
	 */
	public static PSAGetUsersRequest ParseQueryParameters(HashMap<String, String> src) {
		PSAGetUsersRequest rv = new PSAGetUsersRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;

		String cVal;

		for (String cKey : src.keySet()) {
			cVal = src.get(cKey);
			switch (cKey.toLowerCase()) {
				case "sessioncode":
					rv.SessionCode = cVal;
					break;

				case "includecoverage":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.IncludeCoverage = bVal.Obj2;
					break;

				case "returnjson":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
					
			default:
				break;
			}
		}

		return rv;
	}
}
