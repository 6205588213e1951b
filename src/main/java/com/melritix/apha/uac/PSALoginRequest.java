package com.melritix.apha.uac;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.http.HTTPSender;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Element;

/**
 * Represents a request to log into the PSA system.
 */
public class PSALoginRequest
{
	/**
	 * Service name for login requests. Nothing in this class reads it.
	 */
	public static String DefaultServiceName = "Login";
	
	/**
	 * The user name.
	 */
	public String Username = "";
	
	/**
	 * The password.
	 */
	public String Password = "";
	
	/**
	 * The IP address from which the request originated.
	 */
	public String ClientAddress = "";
	
	/**
	 * The flag to indicate if the caller wants a JSON string as a return value.
	 */
	public Boolean ReturnJSON = false;
	
	/**
	 * Initializes a new instance of the PSALoginRequest class.
	 */
	public PSALoginRequest() { }
	
	/**
	 * Initialize a new instance of the PSALoginRequest class.
	 * 
	 * @param src A reference to an existing PSALoginRequest object.
	 */
	public PSALoginRequest(PSALoginRequest src)
	{
		CopyFrom(src);
	}
	
	/**
	 * Initialize a new instance of the PSALoginRequest class.
	 * 
	 * @param src A reference to an existing PSAUserCredentials object.
	 */
	public PSALoginRequest(PSAUserCredentials src)
	{
		CopyFrom(src);
	}
	
	/**
	 * Clears this object and sets its properties to that of the specified object.
	 * 
	 * @param src A reference to an existing PSAUserCredentials object.
	 */
	public void CopyFrom(PSAUserCredentials src)
	{
		// Clearing first leaves ClientAddress empty and ReturnJSON false, because
		// PSAUserCredentials supplies only the user name and password.
		Clear();
		
		if (src != null)
		{
			this.Username = src.Username;
			this.Password = src.Password;
		}
	}
	
	/**
	 * Sets this object's properties to that of the specified object.
	 * 
	 * @param src A reference to the PSALoginRequest object to read into this object.
	 */
	public void CopyFrom(PSALoginRequest src)
	{
		// Clearing first means a null source leaves this object fully reset rather than unchanged.
		Clear();
		
		if (src != null)
		{
			this.Username = src.Username;
			this.Password = src.Password;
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
		ClientAddress = "";
		ReturnJSON = false;
	}
	
	/**
	 * Returns a string representation of this object as a JSON string.
	 * 
	 * @return A string representation of this object.
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		sb.append("\"Username\":\"" + StringEscapeUtils.escapeJson(Username) + "\"");
		sb.append(",\"Password\":\"" + StringEscapeUtils.escapeJson(Password) + "\"");
		sb.append(",\"ClientAddress\":\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"");
		// ReturnJSON is written as the string "yes" or "no", not as a JSON boolean.
		sb.append(",\"ReturnJSON\":\"" + (ReturnJSON ? "yes" : "no") + "\"");
		sb.append("}");
		
		return sb.toString();
	}
	
	/**
	 * Returns a string representation of this object in XML format.
	 * 
	 * @return A string representation of this object in XML format.
	 */
	public String ToXMLString() { return ToXMLString(true, true, ""); }
	
	/**
	 * Returns a string representation of this object in XML format.
	 * 
	 * @param prettyPrint Specify true to return a prettyprinted XML string (with new line characters and indentation) or false to return the XML string in one long string.
	 * @return A string representation of this object in XML format.
	 */
	public String ToXMLString(Boolean prettyPrint) { return ToXMLString(prettyPrint, true, ""); }
	
	/**
	 * Returns a string representation of this object in XML format.
	 * 
	 * @param prettyPrint Specify true to return a prettyprinted XML string (with new line characters and indentation) or false to return the XML string in one long string.
	 * @param includeHeader Specify true to include the root element header tag for this object or false to exclude it.
	 * @return A string representation of this object in XML format.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader) { return ToXMLString(prettyPrint, includeHeader, ""); }
	
	/**
	 * Returns a string representation of this object in XML format.
	 * 
	 * @param prettyPrint Specify true to return a prettyprinted XML string (with new line characters and indentation) or false to return the XML string in one long string.
	 * @param prefix An optional prefix string.
	 * @return A string representation of this object in XML format.
	 */
	public String ToXMLString(Boolean prettyPrint, String prefix) { return ToXMLString(prettyPrint, true, prefix); }
	
	/**
	 * Returns a string representation of this object in XML format.
	 * 
	 * @param prettyPrint Specify true to return a prettyprinted XML string (with new line characters and indentation) or false to return the XML string in one long string.
	 * @param includeHeader Specify true to include the root element header tag for this object or false to exclude it.
	 * @param prefix An optional prefix string.
	 * @return A string representation of this object in XML format.
	 */
	public String ToXMLString(Boolean prettyPrint, Boolean includeHeader, String prefix)
	{
		// When prettyPrint is false the prefix is dropped as well, so all output is on one
		// unindented line.
		String indent = ((prettyPrint) ? prefix : "");
		String childIndent = ((prettyPrint) ? (prefix + StringOperations.SkinnyIndentation) : "");
		String newLine = ((prettyPrint) ? "\n" : "");
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader)
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		
		sb.append(newLine + childIndent + "<Username>" + StringEscapeUtils.escapeXml10(Username) + "</Username>");
		sb.append(newLine + childIndent + "<Password>" + StringEscapeUtils.escapeXml10(Password) + "</Password>");
		
		// ClientAddress is written only when it is non-empty. ParseXML leaves it empty when the
		// element is absent, so the value still round-trips.
		if (ClientAddress.length() > 0)
			sb.append(newLine + childIndent + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		
		sb.append(newLine + childIndent + "<ReturnJSON>" + (ReturnJSON ? "yes" : "no") + "</ReturnJSON>");
		
		if (includeHeader)
			sb.append(newLine + indent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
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
		sb.append("&returnJSON=" + (ReturnJSON ? "yes" : "no"));
		
		return sb.toString();
	}
	
	/**
	 * Converts this object into a Base64 string.
	 * 
	 * @return A Base64 string representation of this object.
	 */
	public String ToByteString()
	{
		// Base64 form of ToByteArray, which is the input ParseEncodedData expects.
		return Base64.encodeBase64String(ArrayUtils.toPrimitive(ToByteArray()));
	}
	
	/**
	 * Converts this object into a byte array.
	 * 
	 * @return A byte array representation of this object.
	 */
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		try
		{
			// Layout: 2-byte username length, UTF-8 username, 2-byte password length, UTF-8
			// password, then one ReturnJSON byte. ClientAddress is not stored. For example, "ab",
			// "xyz" and true give 2+2+2+3+1 = 10 bytes.
			Byte[] rUsername = ArrayUtils.toObject(Username.getBytes("UTF-8"));
			// The length prefix is a signed 16-bit value, so each string must stay within 32767
			// UTF-8 bytes to be read back.
			rv.addAll(Arrays.asList( ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)rUsername.length).array()) ));
			rv.addAll(Arrays.asList(rUsername));
			
			Byte[] rPassword = ArrayUtils.toObject(Password.getBytes("UTF-8"));
			rv.addAll(Arrays.asList( ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)rPassword.length).array()) ));
			rv.addAll(Arrays.asList(rPassword));
			
			rv.add((byte)(ReturnJSON ? 1 : 0));
		}
		catch (Exception e)
		{
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	/**
	 * Initializes a new instance of the PSALoginRequest class based on a Base64 string and populates the properties of this object with values form it.
	 * 
	 * @param src A Base64 string containing properties of this type.
	 * @return A new PSALoginRequest object.
	 */
	public static PSALoginRequest ParseEncodedData(String src) { return ParseEncodedData(src, null); }
	
	/**
	 * Initializes a new instance of the PSALoginRequest class based on a Base64 string and populates the properties of this object with values form it.
	 * 
	 * @param src A Base64 string.
	 * @param log A Logger object with which to log status and error messages.
	 * @return A new PSALoginRequest object.
	 */
	public static PSALoginRequest ParseEncodedData(String src, Logger log)
	{
		PSALoginRequest rv = null;
		
		try
		{
			Byte[] bData = ArrayUtils.toObject(Base64.decodeBase64(src));
			// The encoded form holds one request starting at the first byte.
			int cOffset = 0;
			
			// ParseByteArray returns null on malformed data. Reading Obj2 from it then lands in
			// the catch below, so this method also returns null.
			Pair<Integer, PSALoginRequest> loginReq = ParseByteArray(bData, log, cOffset);
			rv = loginReq.Obj2;
		}
		catch (Exception e)
		{
			String message = ((e == null || e.getMessage() == null) ? "null" : e.getMessage());
			
			if (log != null)
				log.Print("ERROR in PSALoginRequest::ParseEncodedData() -- " + message);
			
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Extracts a PSALoginRequest object from the specified byte array starting at the specified offset into the array.
	 * 
	 * @param src A byte array.
	 * @param cOffset The current offset into the byte array from which to extract values.
	 * @return A new PSALoginRequest object.
	 */
	public static Pair<Integer, PSALoginRequest> ParseByteArray(Byte[] src, int cOffset) { return ParseByteArray(src, null, cOffset); }
	
	/**
	 * Extracts a PSALoginRequest object from the specified byte array starting at the specified offset into the array.
	 * 
	 * @param src A byte array.
	 * @param log A Logger object with which to log status and error messages.
	 * @param cOffset The current offset into the byte array from which to extract values.
	 * @return A new PSALoginRequest object.
	 */
	public static Pair<Integer, PSALoginRequest> ParseByteArray(Byte[] src, Logger log, int cOffset)
	{
		Pair<Integer, PSALoginRequest> rv = new Pair<Integer, PSALoginRequest>();
		// Obj1 tracks the read position as each field is consumed.
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSALoginRequest();
		
		try
		{
			// Each length is checked before it is read. Any shortfall makes the whole result null
			// rather than a partially filled request.
			if (src.length < (rv.Obj1 + 2))
				throw new Exception("not long enough to include the username length");
			// A negative length passes the bound check below, but copyOfRange then throws, which
			// also yields null.
			short usernameLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			
			if (src.length < (rv.Obj1 + usernameLen))
				throw new Exception("not long enough to include the username - len=" + usernameLen);
			rv.Obj2.Username = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+usernameLen)), "UTF-8");
			rv.Obj1 += usernameLen;
			
			if (src.length < (rv.Obj1 + 2))
				throw new Exception("not long enough to include the password length");
			short passwordLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;
			
			if (src.length < (rv.Obj1 + passwordLen))
				throw new Exception("not long enough to include the password - len=" + passwordLen);
			rv.Obj2.Password = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1+passwordLen)), "UTF-8");
			rv.Obj1 += passwordLen;
			
			if (src.length < (rv.Obj1 + 1))
				throw new Exception("not long enough to include the ReturnJSON flag");
			// Only a byte of exactly 1 means true. Every other value gives false.
			rv.Obj2.ReturnJSON = (src[rv.Obj1] == (byte)1);
			rv.Obj1 += 1;
		}
		catch (Exception e)
		{
			String message = ((e == null || e.getMessage() == null) ? "null" : e.getMessage());
			
			if (log != null)
				log.Print("ERROR in PSALoginRequest::ParseByteArray() -- " + message);
			
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Initializes a new instance of the PSALoginRequest class based on an XML element and populates the properties of this object with values form it.
	 * 
	 * @param src An XML element.
	 * @return A new PSALoginRequest object.
	 */
	public static PSALoginRequest ParseXML(Element src)
	{
		PSALoginRequest rv = null;
		
		// A null element gives a null result, not an empty request.
		if (src == null)
			rv = null;
		else
		{
			rv = new PSALoginRequest();
			Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
			bVal.Obj2 = false;
			
			// extract username
			Element[] usernameNodeList = StringOperations.SelectNodes(src, "Username");
			// Only the first matching element is used, and its text is trimmed. A missing element
			// leaves the default value.
			Element usernameNode = ((usernameNodeList == null || usernameNodeList.length == 0) ? null : usernameNodeList[0]);
			if (usernameNode != null)
				rv.Username = usernameNode.getTextContent().trim();
			
			// extract password
			Element[] passwordNodeList = StringOperations.SelectNodes(src, "Password");
			Element passwordNode = ((passwordNodeList == null || passwordNodeList.length == 0) ? null : passwordNodeList[0]);
			if (passwordNode != null)
				rv.Password = passwordNode.getTextContent().trim();
			
			// extract client address
			Element[] clientAddressNodeList = StringOperations.SelectNodes(src, "ClientAddress");
			Element clientAddressNode = ((clientAddressNodeList == null || clientAddressNodeList.length == 0) ? null : clientAddressNodeList[0]);
			if (clientAddressNode != null)
				rv.ClientAddress = clientAddressNode.getTextContent().trim();
			
			// extract return json
			Element[] returnJSONNodeList = StringOperations.SelectNodes(src, "ReturnJSON");
			Element returnJSONNode = ((returnJSONNodeList == null || returnJSONNodeList.length == 0) ? null : returnJSONNodeList[0]);
			if (returnJSONNode != null)
			{
				// ReturnJSON changes only when the text is a recognised boolean string. Otherwise
				// it stays false.
				bVal = Validation.ValidateBooleanString(returnJSONNode.getTextContent().trim());
				if (bVal.Obj1)
					rv.ReturnJSON = bVal.Obj2;
			}
		}
		
		return rv;
	}
	
	/**
	 * Initializes a new instance of the PSALoginRequest class based on a map of query string parameters.
	 * 
	 * @param src An map containing values to parse.
	 * @return A new PSALoginRequest object.
	 */
	public static PSALoginRequest ParseQueryParameters(HashMap<String, String> src)
	{
		// Keys are matched case-insensitively and unknown keys are ignored. Values are taken as
		// given, without trimming.
		PSALoginRequest rv = new PSALoginRequest();
		Pair<Boolean, Boolean> bVal = new Pair<Boolean, Boolean>();
		bVal.Obj2 = false;
		
		// extract data
		for (String key : src.keySet())
		{
			String cVal = src.get(key);
			// If the map holds both "Username" and "username", HashMap iteration order decides
			// which one wins.
			switch (key.toLowerCase())
			{
				case "username":
					rv.Username = cVal;
					break;
				case "password":
					rv.Password = cVal;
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
