/*
 * Holds a request to delete hosts (a session code, a client address and a list of integer IDs) and
 * converts it to and from JSON and XML text. ToJSONString and the ToXMLString overloads write the
 * fields, with IDs turned into the text NumericSequence.GenerateSequence builds from the list.
 * ParseXML reverses the XML form by reading each child element and rebuilding the list through
 * Validation.ValidateSequenceString. WriteToFile, ReadFromFile and ParseXMLString wrap that XML
 * round trip with a DOM parser that refuses DOCTYPE declarations, and report failure as a false or
 * null result plus a logged line when a Logger is given.
 */
package com.melritix.apha.serverMap;

import com.melritix.util.data.NumericSequence;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSADeleteHostsRequest 
{
	// Variables
	public String SessionCode;
	public String ClientAddress;
	/**
	 * Created by the constructor and afterwards only emptied by Clear or refilled by CopyFrom and
	 * ParseXML, so the serializers call IDs.size() without a null check.
	 */
	public ArrayList<Integer> IDs;
	
	// Constructor(s)
	public PSADeleteHostsRequest ()
	{
		SessionCode = "";
		ClientAddress = "";
		IDs = new ArrayList<Integer>();
	}
	
	public PSADeleteHostsRequest (PSADeleteHostsRequest src)
	{
		// The no-argument constructor runs first so IDs exists before CopyFrom clears and fills
		// it.
		this();
		CopyFrom(src);
	}
	
	// Methods
	public void CopyFrom (PSADeleteHostsRequest src)
	{
		// Clearing first means a null source leaves an empty request rather than keeping the old
		// values.
		Clear();
		if (src != null)
		{
			SessionCode = src.SessionCode;
			ClientAddress = src.ClientAddress;
			// The Integer elements are added to this object's own list, so later adds or removes
			// on src.IDs do not change this request.
			IDs.addAll(src.IDs);
		}
	}
	public void Clear ()
	{
		Clear(true);
	}
	public void Clear (Boolean complete)
	{
		SessionCode = "";
		ClientAddress = "";
		IDs.clear();
	}
	
	/**
	 * tab1, tab2 and ln stay empty, so the result is one compact line; SessionCode abc with no
	 * address gives {"SessionCode":"abc","ClientAddress":"","IDs":"..."}, and unlike the XML form
	 * ClientAddress is written even when empty.
	 */
	public String ToJSONString ()
	{
		String rv = "";
		String tab1 = "";
		String tab2 = "";
		String ln = "";
		
		rv = tab1 + "\"SessionCode\":" + "\"" + StringEscapeUtils.escapeJson(SessionCode) + "\"";
		rv += ln + tab2 + ",\"ClientAddress\":" + "\"" + StringEscapeUtils.escapeJson(ClientAddress) + "\"";
		
		// IDs goes out as a quoted JSON string holding the generated sequence text, not as a JSON
		// array.
		String idStr = NumericSequence.GenerateSequence(IDs.toArray(new Integer[IDs.size()]), true).toString();
		rv += ln + tab2 + ",\"IDs\":" + "\"" + idStr + "\"";
		
		rv = "{" + rv + ln + tab1 + "}";
		
		return rv;
	}
	
	public String ToXMLString ()
	{
		return ToXMLString(true, false, "");
	}
	public String ToXMLString (Boolean includeHeader, Boolean consolidated)
	{
		return ToXMLString(includeHeader, consolidated, "");
	}
	public String ToXMLString (String prefix)
	{
		return ToXMLString(true, false, prefix);
	}
	/**
	 * With includeHeader false the wrapper tags are dropped, but each field still starts with a
	 * newline and prefix2; PSADeleteHostsResponse relies on this to embed the fields inside its
	 * own Request element. No XML declaration is written here.
	 */
	public String ToXMLString (Boolean includeHeader, Boolean consolidated, String prefix)
	{
		String rv = "";
		String prefix2 = prefix + StringOperations.SkinnyIndentation;
		
		// header
		StringBuilder output = new StringBuilder();
		if (includeHeader)
		{
			output.append(prefix + "<" + this.getClass().getSimpleName() + ">");
		}
		
		output.append("\n" + prefix2 + "<SessionCode>" + StringEscapeUtils.escapeXml10(this.SessionCode) + "</SessionCode>");
		
		// An empty ClientAddress is left out; ParseXML then keeps its default empty string, so the
		// round trip gives back the same value.
		if (ClientAddress.length() > 0)
		{
			output.append("\n" + prefix2 + "<ClientAddress>" + StringEscapeUtils.escapeXml10(ClientAddress) + "</ClientAddress>");
		}
		
		// An empty list still writes an IDs element, holding whatever GenerateSequence yields for
		// no values.
		String idStr = NumericSequence.GenerateSequence(IDs.toArray(new Integer[IDs.size()]), true).toString();
		output.append("\n" + prefix2 + "<IDs>" + idStr + "</IDs>");
		
		// footer
		if (includeHeader)
		{
			output.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}

		rv = output.toString();
		
		return rv;
	}
	
	public static Boolean WriteToFile (String filespec, PSADeleteHostsRequest src)
	{
		return WriteToFile(filespec, src, null);
	}
	public static Boolean WriteToFile (String filespec, PSADeleteHostsRequest src, Logger log)
	{
		Boolean rv = false;
		
		if (src == null)
		{
			rv = false;
		}
		else
		{
			rv = true;				// assume success
			
			// output XML string
			String data = src.ToXMLString();
			
			// write to file
			//    this is to prevent an empty file from being created if ToXMLString() fails
			PrintWriter outfile = null;
			try
			{
				// The PrintWriter(String) constructor creates or truncates the file, and a path it
				// cannot open throws and becomes a false return. ToXMLString runs before this try,
				// so an exception from it reaches the caller instead.
				outfile = new PrintWriter(filespec);
				outfile.println(data);
			}
			catch (Exception ex)
			{
				// set default error message
				String eMsg = "null";
				
				// update error message, if available, from exception
				if ((ex != null) && (ex.getMessage() != null))
				{
					eMsg = ex.getMessage();
				}
				
				// log error, if possible
				if (log != null)
				{
					log.Print("ERROR in " + PSADeleteHostsRequest.class.getSimpleName() + "::WriteToFile(" + filespec + ") -- " + eMsg);
				}
				
				rv = false;
			}
			finally
			{
				if (outfile != null)
				{
					try
					{
						// Closing flushes the buffered text to the file; an exception on close is
						// ignored and does not change the result.
						outfile.close();
					}
					catch (Exception ex)
					{
						
					}
				}
			}
		}
		
		return rv;
	}
	
	public static PSADeleteHostsRequest ReadFromFile (String filespec)
	{
		return ReadFromFile(filespec, null);
	}
	public static PSADeleteHostsRequest ReadFromFile (String filespec, Logger log)
	{
		PSADeleteHostsRequest rv = null;
		
		try 
		{
			// Load input file
			File xmlFile = new File(filespec);
			// If the parser implementation does not support the feature set below, setFeature
			// throws and the catch turns that into a null return.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to keep external entities out
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(xmlFile);
			
			// Get root node
			Element rootNode = null;
			// getElementsByTagName searches the whole document in document order, so the first
			// element with this class name is used even when it is nested.
			NodeList nList = xDoc.getElementsByTagName(PSADeleteHostsRequest.class.getSimpleName());
			// When no such element exists rootNode stays null and ParseXML returns null with
			// nothing logged, whereas ParseXMLString throws so the miss is logged.
			if ((nList != null) && (nList.getLength() != 0))
			{
				rootNode = (Element) nList.item(0);
			}
			
			// Process records
			rv = ParseXML(rootNode);
		}
		catch (Exception ex)
		{
			// set default error message
			String eMsg = "null";
			
			// update error message, if available, from exception
			if ((ex != null) && (ex.getMessage() != null))
			{
				eMsg = ex.getMessage();
			}
			
			// log error, if possible
			if (log != null)
			{
				log.Print("ERROR loading input file: '" + filespec + "' -- " + eMsg);
			}
			
			// Any failure, such as a missing file or malformed XML, ends as null.
			rv = null;
		}
		
		return rv;
	}
	
	public static PSADeleteHostsRequest ParseXMLString (String src, Logger log)
	{
		PSADeleteHostsRequest rv = null;
		
		// The text is encoded as UTF-8 bytes before parsing; a null src throws inside the try and
		// also ends as a null return.
		try 
		{
			// Import String as input stream
			InputStream instr = new ByteArrayInputStream(src.getBytes("UTF-8"));
			
			// Build XML document
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to keep external entities out
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document xDoc = dBuilder.parse(instr);
			
			// Get root node
			Element rootNode = null;
			NodeList nList = xDoc.getElementsByTagName(PSADeleteHostsRequest.class.getSimpleName());
			if ((nList != null) && (nList.getLength() != 0))
			{
				rootNode = (Element) nList.item(0);
			}
			if (rootNode == null)
			{
				throw new Exception("root node '" + PSADeleteHostsRequest.class.getSimpleName() + "' could not be found");
			}
			
			// Process records
			rv = PSADeleteHostsRequest.ParseXML(rootNode);
		}
		catch (Exception ex)
		{
			// set default error message
			String eMsg = "null";
			
			// update error message, if available, from exception
			if ((ex != null) && (ex.getMessage() != null))
			{
				eMsg = ex.getMessage();
			}
			
			// log error, if possible
			if (log != null)
			{
				log.Print("ERROR loading input string: '" + src + "' -- " + eMsg);
			}
			
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Each child is found with StringOperations.SelectNodes and only the first match is used. A
	 * missing child leaves the default empty string or list, so a root with no children yields an
	 * empty request, not null.
	 */
	public static PSADeleteHostsRequest ParseXML (Element src)
	{
		PSADeleteHostsRequest rv = null;
		
		if (src == null)
		{
			rv = null;
		}
		else
		{
			rv = new PSADeleteHostsRequest();

			Pair<Boolean, NumericSequence> nSeq;
			Element n;
			
			// SessionCode
			n = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "SessionCode");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					// Text is trimmed so whitespace from indented XML does not become part of the
					// value.
					rv.SessionCode = n.getTextContent().trim();
				}
			}
			
			// ClientAddress
			n = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "ClientAddress");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					rv.ClientAddress = n.getTextContent().trim();
				}
			}
			
			// IDs
			n = null; nSeq = null;
			{
				Element[] nList = StringOperations.SelectNodes(src, "IDs");
				if ((nList != null) && (nList.length != 0))
				{
					n = nList[0];
				}
				if (n != null)
				{
					// When ValidateSequenceString reports failure in Obj1, IDs stays empty and no
					// error is raised.
					nSeq = Validation.ValidateSequenceString(n.getTextContent().trim(), false, false);
					if (nSeq.Obj1)
					{
						rv.IDs.addAll(Arrays.asList(nSeq.Obj2.ToArray()));
					}
				}
			}
		}
		
		return rv;
	}
	
	// Class Variables
	public static String DefaultServiceName = "DeleteHosts";
	/**
	 * Public, static and not final, so any code can change these shared defaults while running.
	 */
	public static int DefaultBasePort = 6711;
}
