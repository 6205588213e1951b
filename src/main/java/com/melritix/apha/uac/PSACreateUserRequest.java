package com.melritix.apha.uac;

import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;

import java.util.HashMap;

/**
 * Represents a request to create a user account in the PSA system. It needs no session.
 */
public class PSACreateUserRequest
{
	/**
	 * Service name for create user requests. Nothing in this class reads it.
	 */
	public static String DefaultServiceName = "CreateUser";

	/**
	 * The user name of the new account.
	 */
	public String Username = "";

	/**
	 * The password of the new account.
	 */
	public String Password = "";

	/**
	 * The email address of the new account.
	 */
	public String EmailAddress = "";

	/**
	 * The IP address from which the request originated.
	 */
	public String ClientAddress = "";

	/**
	 * The flag to indicate if the caller wants a JSON string as a return value.
	 */
	public Boolean ReturnJSON = false;

	/**
	 * Initializes a new instance of the PSACreateUserRequest class.
	 */
	public PSACreateUserRequest() { }

	/**
	 * Initialize a new instance of the PSACreateUserRequest class.
	 *
	 * @param src A reference to an existing PSACreateUserRequest object.
	 */
	public PSACreateUserRequest(PSACreateUserRequest src)
	{
		CopyFrom(src);
	}

	/**
	 * Sets this object's properties to that of the specified object.
	 *
	 * @param src A reference to the PSACreateUserRequest object to read into this object.
	 */
	public void CopyFrom(PSACreateUserRequest src)
	{
		// Clearing first means a null source leaves this object fully reset rather than unchanged.
		Clear();

		if (src != null)
		{
			this.Username = src.Username;
			this.Password = src.Password;
			this.EmailAddress = src.EmailAddress;
			this.ClientAddress = src.ClientAddress;
			this.ReturnJSON = src.ReturnJSON;
		}
	}

	/**
	 * Clears the properties of this object.
	 */
	public void Clear() { Clear(true); }

	/**
	 * Clears the properties of this object.
	 *
	 * @param complete Not used; all properties are always cleared.
	 */
	public void Clear(Boolean complete)
	{
		Username = "";
		Password = "";
		EmailAddress = "";
		ClientAddress = "";
		ReturnJSON = false;
	}

	/**
	 * Converts this object into a single parameter string that can be used on the query string in an HTTP URL.
	 *
	 * @return A parameter string that can be used on a query string.
	 */
	public String ToParameterString()
	{
		StringBuilder sb = new StringBuilder();

		// The string starts with "?" so it can be appended straight to a URL. ClientAddress is not
		// included, matching ParseQueryParameters, which does not read it.
		sb.append("?username=" + HTTPSender.EncodeURLParameter(Username));
		sb.append("&password=" + HTTPSender.EncodeURLParameter(Password));
		sb.append("&emailAddress=" + HTTPSender.EncodeURLParameter(EmailAddress));
		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));

		return sb.toString();
	}

	/**
	 * Initializes a new instance of the PSACreateUserRequest class based on a map of query string parameters.
	 *
	 * @param src An map containing values to parse.
	 * @return A new PSACreateUserRequest object.
	 */
	public static PSACreateUserRequest ParseQueryParameters(HashMap<String, String> src)
	{
		// Keys are matched case-insensitively and unknown keys are ignored. Values are taken as
		// given, without trimming.
		PSACreateUserRequest rv = new PSACreateUserRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;

		// extract data
		for (String key : src.keySet())
		{
			String cVal = src.get(key);
			switch (key.toLowerCase())
			{
				case "username":
					rv.Username = cVal;
					break;
				case "password":
					rv.Password = cVal;
					break;
				case "emailaddress":
					rv.EmailAddress = cVal;
					break;
				case "returnjson":
					bVal = Validation.ValidateBooleanString(cVal);
					if (bVal.Obj1)
						rv.ReturnJSON = bVal.Obj2;
					break;
			}
		}

		return rv;
	}
}
