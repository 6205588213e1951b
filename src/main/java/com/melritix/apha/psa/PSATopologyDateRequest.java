package com.melritix.apha.psa;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class PSATopologyDateRequest
{
// ###############################################################################################
// ################################### Public Static#Vars ########################################
// ###############################################################################################
	/**
	 * Listed in the coverage branch of Communication.GetPSAServicePort, so it is asked on the
	 * regional hosts' coverage port.
	 */
	public static String DefaultServiceName = "TopologyDate";

	
// ###############################################################################################
// ################################# Constructors / Specializers #################################
// ###############################################################################################
	public PSATopologyDateRequest()
	{
	}
	
	public PSATopologyDateRequest(PSATopologyDateRequest src)
	{
		CopyFrom(src);
	}
	
	/**
	 * Clear runs first, so a null source resets the request to its defaults.
	 */
	public void CopyFrom(PSATopologyDateRequest src)
	{
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode;
			ReturnJSON = src.ReturnJSON;
		}
	}
	
	public void Clear() { Clear(true); }
	
	public void Clear(Boolean complete)
	{
		SessionCode = "";
		ReturnJSON = false;
	}
	
	/**
	 * Booleans go out as the quoted strings "yes" and "no", as in the parameter form, not as JSON
	 * true and false.
	 */
	public String ToJSONString()
	{
		String rv = "{";
		
		rv += "\"SessionCode\":" + "\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		rv += ",\"ReturnJSON\":" + "\"" + (ReturnJSON ? "yes" : "no") + "\"";
		
		rv += "}";
		
		return rv;
	}
	
	/**
	 * The result begins with "?", so it is meant to follow a URL that has no query yet. Only
	 * SessionCode is URL-encoded. ParseQueryParameters reads the same names back.
	 */
	public String ToParameterString()
	{
		String rv = "";
		
		StringBuilder sBld = new StringBuilder();

		sBld.append("?sessionCode=" + HTTPSender.EncodeURLParameter(SessionCode));
		sBld.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
		
		rv =  sBld.toString();
		
		return rv;
	}

 
// ###############################################################################################
// ##################################### Public Variables ########################################
// ###############################################################################################
	public String SessionCode = "";
	public Boolean ReturnJSON = false;
	
// ###############################################################################################
// ########################## Public Static Loose Parsers () #####################################
// ###############################################################################################
	/**
	 * Keys are matched without regard to case and unknown keys are ignored. src must not be null.
	 */
	public static PSATopologyDateRequest ParseQueryParameters(HashMap<String, String> src)
	{
		PSATopologyDateRequest rv = new PSATopologyDateRequest();
		
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;
		
		String mVal;
		
		for (String key : src.keySet()) 
		{
			mVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "sessioncode" :
					// Taken as given, without trimming.
					rv.SessionCode = mVal;
					break;
				case "returnjson" :
					// An unrecognised boolean string leaves the current value.
					bVal = Validation.ValidateBooleanString(mVal);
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
