package com.melritix.apha.uac;

import com.melritix.apha.actuatedImport.ImportStatusObject;
import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents the response to a log in request to the PSA system.
 */
public class PSALoginResponse extends WSGenericResponse
{
	/**
	 * The access rights for this user account.
	 */
	public PSAUserAccount.PSAAccessTypes AccountType = PSAUserAccount.PSAAccessTypes.Unknown;
	
	/**
	 * Information about the user's session.
	 */
	public PSASessionInfo SessionInfo = new PSASessionInfo();
	
	/**
	 * The coverage that the user has access to.
	 */
	public PSAUserCoverage Coverage = new PSAUserCoverage();
	
	/**
	 * Initializes a new instance of the PSALoginResponse class.
	 */
	public PSALoginResponse() { }
	
	/**
	 * Initializes a new instance of the PSALoginResponse class.
	 * 
	 * @param iStatus The enumerated status of this object.
	 */
	public PSALoginResponse(WSStatusTypes iStatus) { super(iStatus); }
	
	/**
	 * Initializes a new instance of the PSALoginResponse class.
	 * 
	 * @param src A reference to the WSGenericResponse object to read into this object.
	 */
	public PSALoginResponse(WSGenericResponse src) { CopyFrom(src); }
	
	/**
	 * Sets this object's properties to that of the specified object.
	 * 
	 * @param src A reference to the WSGenericResponse object to read into this object.
	 */
	public void CopyFrom(WSGenericResponse src)
	{
		super.CopyFrom(src);
		
		// This is an exact class match, not instanceof. A subclass source contributes only the
		// base response fields.
		if (src != null && src.getClass() == PSALoginResponse.class)
		{
			PSALoginResponse _src = (PSALoginResponse)src;
			this.AccountType = _src.AccountType;
			// Nested objects are copied into this object's own instances, so this object does not
			// share them with the source.
			this.SessionInfo.CopyFrom(_src.SessionInfo);
			this.Coverage.CopyFrom(_src.Coverage);
		}
	}
	
	/**
	 * Clears the properties of this object.
	 * 
	 * @param complete Set to true to clear all properties or to false to leave the account type intact.
	 */
	public void Clear(Boolean complete)
	{
		super.Clear(complete);
		
		// With complete false, only AccountType survives. The nested session and coverage objects
		// get the same flag.
		if (complete)
			AccountType = PSAUserAccount.PSAAccessTypes.Unknown;
		
		SessionInfo.Clear(complete);
		Coverage.Clear(complete);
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
		
		// The base class's braces are stripped so its fields merge into this object. For example,
		// "{\"Status\":\"OK\"}" becomes "\"Status\":\"OK\"".
		String baseStr = super.ToJSONString();
		
		if (baseStr.startsWith("{")) baseStr = baseStr.substring(1).trim();
		if (baseStr.endsWith("}")) baseStr = baseStr.substring(0, baseStr.length()-1).trim();
		
		sb.append(baseStr);
		// The comma is added only when the base contributed fields, so an empty base does not
		// produce a leading comma.
		if (baseStr.length() > 0) sb.append(",");
		
		sb.append("\"SessionInfo\":" + SessionInfo.ToJSONString());
		sb.append(",\"AccountType\":\"" + AccountType.name() + "\"");
		sb.append(",\"Coverage\":" + Coverage.ToJSONString());
		sb.append("}");
		
		return sb.toString();
	}
	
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
		String indent = ((prettyPrint) ? prefix : "");
		String childIndent = ((prettyPrint) ? (prefix + StringOperations.SkinnyIndentation) : "");
		String newLine = ((prettyPrint) ? "\n" : "");
		StringBuilder sb = new StringBuilder();
		
		if (includeHeader)
			sb.append(indent + "<" + this.getClass().getSimpleName() + ">");
		
		// Base fields are written without their own header so they sit directly inside this
		// element.
		sb.append(super.ToXMLString(prettyPrint, false, prefix));
		// Nested objects receive childIndent as their prefix, so their children indent one level
		// deeper.
		sb.append(newLine + childIndent + "<SessionInfo>" + SessionInfo.ToXMLString(prettyPrint, false, childIndent) + newLine + childIndent + "</SessionInfo>");
		sb.append(newLine + childIndent + "<AccountType>" + AccountType.name() + "</AccountType>");
		sb.append(newLine + childIndent + "<Coverage>" + Coverage.ToXMLString(prettyPrint, false, childIndent) + newLine + childIndent + "</Coverage>");
		
		if (includeHeader)
			sb.append(newLine + indent + "</" + this.getClass().getSimpleName() + ">");
		
		return sb.toString();
	}
	
	/**
	 * Initializes a new instance of the PSALoginResponse class based on an XML string and populates the properties of this object with values form it.
	 * 
	 * @param src An XML string.
	 * @return A new PSALoginResponse object.
	 */
	public static PSALoginResponse ParseXMLString(String src)
	{
		// Failures are reported through SetError on the returned object, so the result is never
		// null.
		PSALoginResponse rv = new PSALoginResponse();
		
		if (verbose)
			LOG.Info(src);
		
		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			
			// The first element with this class's name anywhere in the document is taken as the
			// root.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSALoginResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));
			
			if (rootNode == null)
				throw new Exception("root node '" + PSALoginResponse.class.getSimpleName() + "' could not be found");
			
			rv.CopyFrom(ParseXML(rootNode));
		}
		catch (Exception e)
		{
			String message = ((e == null || e.getMessage() == null) ? "null" : e.getMessage());
			
			rv.SetError("ERROR in " + PSALoginResponse.class.getSimpleName() + "::ParseXMLString() -- " + message);
		}
		
		return rv;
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
			// Enums are stored by ordinal, so reordering PSAAccessTypes or WSStatusTypes changes
			// the encoding. The field order here must match ParseByteArray.
			rv.add((byte)AccountType.ordinal());
			
			// add the session info
			rv.addAll(Arrays.asList( SessionInfo.ToByteArray() ));
			
			// add the coverage
			rv.addAll(Arrays.asList( Coverage.ToByteArray() ));
			
			// status
			rv.add((byte)Status.ordinal());
			
			// message
			Byte[] rMessage = ArrayUtils.toObject(Message.getBytes("UTF-8"));
			rv.addAll(Arrays.asList( ArrayUtils.toObject(ByteBuffer.allocate(2).order(ImportStatusObject.DefaultByteOrder).putShort((short)rMessage.length).array()) ));
			rv.addAll(Arrays.asList(rMessage));
		}
		catch (Exception e)
		{
		}
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	/**
	 * Extracts a PSALoginResponse object from the specified byte array starting at the specified offset into the array.
	 * 
	 * @param src A byte array.
	 * @param cOffset The current offset into the byte array from which to extract values.
	 * @return A new PSALoginResponse object.
	 */
	public static Pair<Integer, PSALoginResponse> ParseByteArray(Byte[] src, int cOffset) { return ParseByteArray(src, null, cOffset); }
	
	/**
	 * Extracts a PSALoginResponse object from the specified byte array.
	 * 
	 * @param src A byte array.
	 * @param log A Logger object with which to log status and error messages.
	 * @param cOffset The current offset into the byte array from which to extract values.
	 * @return A new PSALoginResponse object.
	 */
	public static Pair<Integer, PSALoginResponse> ParseByteArray(Byte[] src, Logger log, int cOffset)
	{
		Pair<Integer, PSALoginResponse> rv = new Pair<Integer, PSALoginResponse>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSALoginResponse();
		
		try
		{
			if (src.length < (rv.Obj1 + 1))
				throw new Exception("not long enough to include the account type");
			// The byte is used directly as an enum index. A value outside the constants throws and
			// yields null.
			rv.Obj2.AccountType = PSAUserAccount.PSAAccessTypes.values()[src[rv.Obj1]];
			rv.Obj1 += 1;
			
			// extract the session info
			Pair<Integer, PSASessionInfo> sData = PSASessionInfo.ParseByteArray(src, log, rv.Obj1);
			if (sData.Obj2 == null)
				throw new Exception("unable to parse session info");
			// The offset is taken from the nested result, not computed here, so the nested formats
			// can vary in length.
			rv.Obj1 = sData.Obj1;
			rv.Obj2.SessionInfo = sData.Obj2;
			
			// extract the PSAUserCoverage
			Pair<Integer, PSAUserCoverage> cData = PSAUserCoverage.ParseByteArray(src, log, rv.Obj1);
			if (cData.Obj2 == null)
				throw new Exception("unable to parse coverage");
			rv.Obj1 = cData.Obj1;
			rv.Obj2.Coverage = cData.Obj2;
			
			// status
			if (src.length < (rv.Obj1 + 1))
				throw new Exception("not long enough to include the status");
			rv.Obj2.Status = WSStatusTypes.values()[src[rv.Obj1]];
			rv.Obj1 += 1;
			
			// message
			if (src.length < (rv.Obj1 + 2))
				throw new Exception("not long enough to include the message length");
			short messageLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1 , rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;			
			
			if (src.length < (rv.Obj1 + messageLen))
				throw new Exception("not long enough to include the message - len=" + messageLen);
			rv.Obj2.Message = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + messageLen)), "UTF-8");
			// Obj1 ends just past the message, so a caller can continue reading the next object
			// from the same array.
			rv.Obj1 += messageLen;
		}
		catch (Exception e)
		{
			String message = ((e == null || e.getMessage() == null) ? "null" : e.getMessage());
			
			if (log != null)
				log.Print("ERROR in PSALoginResponse::ParseByteArray() -- " + message);
			
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Initializes a new instance of the PSALoginResponse class based on an XML element and populates the properties of this object with values form it.
	 * 
	 * @param src An XML element.
	 * @return A new PSALoginResponse object.
	 */
	public static PSALoginResponse ParseXML(Element src)
	{
		PSALoginResponse rv = null;
		
		if (src == null)
			rv = null;
		else
		{
			// Base response fields are read first. The elements below then fill in this class's
			// own fields, and any missing element leaves its default.
			rv = new PSALoginResponse(WSGenericResponse.ParseXML(src));
			
			// extract general session info
			Element[] sessionInfoNodeList = StringOperations.SelectNodes(src, "SessionInfo");
			Element sessionInfoNode = ((sessionInfoNodeList == null || sessionInfoNodeList.length == 0) ? null : sessionInfoNodeList[0]);
			if (sessionInfoNode != null)
			{
				rv.SessionInfo.CopyFrom(PSASessionInfo.ParseXML(sessionInfoNode));
			}
			
			// extract account type
			Element[] accountTypeNodeList = StringOperations.SelectNodes(src, "AccountType");
			Element accountTypeNode = ((accountTypeNodeList == null || accountTypeNodeList.length == 0) ? null : accountTypeNodeList[0]);
			if (accountTypeNode != null)
			{
				rv.AccountType = PSAUserAccount.ParseAccessTypes(accountTypeNode.getTextContent().trim());
			}
			
			// extract the coverage
			Element[] coverageNodeList = StringOperations.SelectNodes(src, "Coverage");
			Element coverageNode = ((coverageNodeList == null || coverageNodeList.length == 0) ? null : coverageNodeList[0]);
			if (coverageNode != null)
			{
				rv.Coverage.CopyFrom(PSAUserCoverage.ParseXML(coverageNode));
			}
		}
		
		return rv;
	}
}
