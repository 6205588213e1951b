package com.melritix.apha.uac;

import com.melritix.util.data.StringOperations;
import com.melritix.util.gui.WSGenericResponse;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents the response to a get users request to the PSA system.
 */
public class PSAGetUsersResponse extends WSGenericResponse
{
	/**
	 * The user accounts keyed by user name. Entries are PSAExtendedUser objects, carrying their
	 * coverage, when the request asked for coverage, and PSASimpleUser objects otherwise.
	 */
	public PSASimpleUserCollection Users = new PSASimpleUserCollection();

	/**
	 * Initializes a new instance of the PSAGetUsersResponse class.
	 */
	public PSAGetUsersResponse() { }

	/**
	 * Initializes a new instance of the PSAGetUsersResponse class.
	 *
	 * @param iStatus The enumerated status of this object.
	 */
	public PSAGetUsersResponse(WSStatusTypes iStatus) { super(iStatus); }

	/**
	 * Initializes a new instance of the PSAGetUsersResponse class.
	 *
	 * @param src A reference to the WSGenericResponse object to read into this object.
	 */
	public PSAGetUsersResponse(WSGenericResponse src) { CopyFrom(src); }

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
		if (src != null && src.getClass() == PSAGetUsersResponse.class)
		{
			PSAGetUsersResponse _src = (PSAGetUsersResponse)src;
			// The collection copy keeps each entry's class, PSAExtendedUser or PSASimpleUser.
			this.Users.CopyFrom(_src.Users);
		}
	}

	/**
	 * Clears the properties of this object.
	 *
	 * @param complete Passed on to the base response and the user collection.
	 */
	public void Clear(Boolean complete)
	{
		super.Clear(complete);

		Users.Clear(complete);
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

		// The base class's braces are stripped so its fields merge into this object.
		String baseStr = super.ToJSONString();

		if (baseStr.startsWith("{")) baseStr = baseStr.substring(1).trim();
		if (baseStr.endsWith("}")) baseStr = baseStr.substring(0, baseStr.length()-1).trim();

		sb.append(baseStr);
		// The comma is added only when the base contributed fields, so an empty base does not
		// produce a leading comma.
		if (baseStr.length() > 0) sb.append(",");

		sb.append("\"Users\":" + Users.ToJSONString());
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

		// Each user is written with its own header, which is its runtime class name:
		// PSASimpleUser or PSAExtendedUser. ParseXML tells the two apart by that name. Users are
		// sorted by name for stable output.
		ArrayList<String> sList = new ArrayList<String>(Users.Items.keySet());
		Collections.sort(sList);
		for (String cKey : sList)
			sb.append(newLine + Users.Items.get(cKey).ToXMLString(prettyPrint, true, childIndent));

		if (includeHeader)
			sb.append(newLine + indent + "</" + this.getClass().getSimpleName() + ">");

		return sb.toString();
	}

	/**
	 * Initializes a new instance of the PSAGetUsersResponse class based on an XML string and populates the properties of this object with values form it.
	 *
	 * @param src An XML string.
	 * @return A new PSAGetUsersResponse object.
	 */
	public static PSAGetUsersResponse ParseXMLString(String src)
	{
		// Failures are reported through SetError on the returned object, so the result is never
		// null.
		PSAGetUsersResponse rv = new PSAGetUsersResponse();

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
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAGetUsersResponse.class.getSimpleName());
			Element rootNode = ((rootNodeList == null || rootNodeList.getLength() == 0) ? null : (Element)rootNodeList.item(0));

			if (rootNode == null)
				throw new Exception("root node '" + PSAGetUsersResponse.class.getSimpleName() + "' could not be found");

			rv.CopyFrom(ParseXML(rootNode));
		}
		catch (Exception e)
		{
			String message = ((e == null || e.getMessage() == null) ? "null" : e.getMessage());

			rv.SetError("ERROR in " + PSAGetUsersResponse.class.getSimpleName() + "::ParseXMLString() -- " + message);
		}

		return rv;
	}

	/**
	 * Initializes a new instance of the PSAGetUsersResponse class based on an XML element and populates the properties of this object with values form it.
	 *
	 * @param src An XML element.
	 * @return A new PSAGetUsersResponse object.
	 */
	public static PSAGetUsersResponse ParseXML(Element src)
	{
		PSAGetUsersResponse rv = null;

		if (src == null)
			rv = null;
		else
		{
			// Base response fields are read first. The users below are then added; when a user
			// name repeats, the first entry is kept.
			rv = new PSAGetUsersResponse(WSGenericResponse.ParseXML(src));

			// extract the users without coverage
			Element[] simpleUserNodeList = StringOperations.SelectNodes(src, PSASimpleUser.class.getSimpleName());
			for (Element cNode : simpleUserNodeList)
			{
				PSASimpleUser nUser = PSASimpleUser.ParseXML(cNode);
				if (nUser != null && !rv.Users.Items.containsKey(nUser.Username))
					rv.Users.Items.put(nUser.Username, nUser);
			}

			// extract the users with coverage
			Element[] extendedUserNodeList = StringOperations.SelectNodes(src, PSAExtendedUser.class.getSimpleName());
			for (Element cNode : extendedUserNodeList)
			{
				PSAExtendedUser nUser = PSAExtendedUser.ParseXML(cNode);
				if (nUser != null && !rv.Users.Items.containsKey(nUser.Username))
					rv.Users.Items.put(nUser.Username, nUser);
			}
		}

		return rv;
	}
}
