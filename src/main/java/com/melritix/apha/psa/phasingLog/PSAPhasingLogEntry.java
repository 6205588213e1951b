/*
 * Represents one phasing-log entry, an int SCNr and a long Timestamp plus its events keyed by
 * TimeString. It moves the entry between JSON, indented XML, a binary layout and Base64 text of
 * that layout. The binary layout is 4 bytes of SCNr, 8 bytes of Timestamp, then the event
 * collection's own bytes, all in PSACreatePhasingLogRequest.DefaultByteOrder. ParseEncodedData
 * decodes Base64 and hands off to ParseByteArray, and ParseXMLString locates the root element and
 * hands off to ParseXML. The parsers return null on failure instead of throwing.
 */
package com.melritix.apha.psa.phasingLog;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.android.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PSAPhasingLogEntry {
	public int SCNr;
	public long Timestamp;
	public PSAPhasingLogEventCollection Events;
	
	public PSAPhasingLogEntry()
	{
		Events = new PSAPhasingLogEventCollection();
		// Events must be created before Clear runs, since Clear empties it.
		Clear();
	}
	
	public PSAPhasingLogEntry(PSAPhasingLogEntry src)
	{
		Events = new PSAPhasingLogEventCollection();
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAPhasingLogEntry src)
	{
		this.Clear();
		if(src != null)
		{
			this.SCNr = src.SCNr;
			this.Timestamp = src.Timestamp;
			this.Events.CopyFrom(src.Events);
		}
	}
	
	public void Clear()
	{
		this.Clear(true);
	}
	
	public void Clear(Boolean complete)
	{
		this.SCNr = 0;
		this.Timestamp = 0;
		this.Events.Clear();
	}
	
	public String ToJSONString()
	{
		String s = "\"SCNr\":" + this.SCNr;
		// Timestamp is written as a quoted string, while SCNr is a bare number.
		String s1 = ",\"Timestamp\":\"" + this.Timestamp + "\"";
		String s2 = ",\"Events\":" + this.Events.ToJSONString();
		return "{" + s + s1 + s2 + "}";		
	}
	
	public String ToXMLString(){return ToXMLString(true, "");}
	public String ToXMLString(Boolean includeHeader){return ToXMLString(includeHeader, "");}
	public String ToXMLString(String prefix){return ToXMLString(true, prefix);}
	/**
	 * With includeHeader false no wrapping element is written, but children still get one extra
	 * indentation level. Events are nested inside their Event tags this way.
	 */
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		String p1 = prefix;
		String p2 = p1 + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();
		
		if(includeHeader)
		{
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); 
		}
		sb.append("\n" + p2 + "<SCNr>" + this.SCNr + "</SCNr>");
		sb.append("\n" + p2 + "<Timestamp>" + this.Timestamp + "</Timestamp>");
		
		if(this.Events.Items.size() > 0)
		{
			ArrayList<String>sList = new ArrayList<String>(this.Events.Items.keySet());
			// Events are written in string order of their TimeString keys, not in insertion order.
			Collections.sort(sList);
			for(String ts : sList)
			{
				sb.append("\n" + p2 + "<Event>" + this.Events.Items.get(ts).ToXMLString(false, p2) + "\n" + p2 + "</Event>");
			}
		}
		
		if(includeHeader)
		{
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	public String ToByteString()
	{
		Byte[] bData = ToByteArray();
		
		String encodedData = Base64.encodeBase64String(ArrayUtils.toPrimitive(bData));
		
		return encodedData;
	}
	
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		// SCNr takes 4 bytes and Timestamp 8, matching the reads in ParseByteArray. The field
		// order must stay the same on both sides.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(PSACreatePhasingLogRequest.DefaultByteOrder).putInt(this.SCNr).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(PSACreatePhasingLogRequest.DefaultByteOrder).putLong(this.Timestamp).array())));
		rv.addAll(Arrays.asList(this.Events.ToByteArray()));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static PSAPhasingLogEntry ParseXMLString(String src)
	{
		PSAPhasingLogEntry rv = null;
		
		try
		{
			// The text is encoded as UTF-8 for the parser.
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				// These settings keep the parser from loading external entity content referenced
				// by the input text.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(ParserConfigurationException fe)
			{
				// not every parser implementation supports these features
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			// The first element with this class's name is used wherever it sits in the document,
			// so the entry may be wrapped in other markup.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAPhasingLogEntry.class.getSimpleName());
			Element rootNode = rootNodeList == null || rootNodeList.getLength() == 0 ? null : ((Element)rootNodeList.item(0));
			
			if(rootNode != null)
			{
				rv = ParseXML(rootNode);
			}
			else throw new Exception("root node '" + PSAPhasingLogEntry.class.getSimpleName() + "' could not be found");
		}
		catch(Exception e)
		{
			
		}
		
		// A parse error, an encoding error or a missing root all leave rv null, with nothing
		// logged.
		return rv;
	}
	
	public static PSAPhasingLogEntry ParseByteArray(Byte[] src){return ParseByteArray(src, null);}
	public static PSAPhasingLogEntry ParseByteArray(Byte[] src, Logger log)
	{
		PSAPhasingLogEntry rv = new PSAPhasingLogEntry();
		
		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			
			if(bList.size() >= 4)
			{
				rv.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(PSACreatePhasingLogRequest.DefaultByteOrder).asIntBuffer().get();
				bList.subList(0, 4).clear();
				
				if(bList.size() >= 8)
				{
					rv.Timestamp = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(PSACreatePhasingLogRequest.DefaultByteOrder).asLongBuffer().get();
					bList.subList(0, 8).clear();
					
					PSAPhasingLogEventCollection iData = PSAPhasingLogEventCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
					
					if(iData != null)
					{
						// CopyFrom deep-copies the parsed events, so rv does not share objects
						// with iData.
						rv.Events.CopyFrom(iData);
						
						// The event collection's consumed length is found by re-encoding it, as
						// the collection parsers do. Bytes after the events are left unread.
						Byte[] nBytesNeeded = iData.ToByteArray();
						if(bList.size() >= nBytesNeeded.length)
						{
							bList.subList(0, nBytesNeeded.length).clear();
						}
						else throw new Exception("unable to remove consumed bytes from the event data");
					}
					else throw new Exception("unable to parse event data");
				}
				else throw new Exception("not long enough to parse the timestamp");
			}
			else throw new Exception("not long enough to parse the number");
		}
		catch(Exception e)
		{
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)log.Print("ERROR in PSAPhasingLogEntry::ParseByteArray() -- " + s);
			rv = null;
		}
		
		return rv;
	}
	
	public static PSAPhasingLogEntry ParseEncodedData(String src){return ParseEncodedData(src, null);}
	public static PSAPhasingLogEntry ParseEncodedData(String src, Logger log)
	{
		PSAPhasingLogEntry rv = null;
		
		try
		{
			// Base64 decode errors are caught here and logged under ParseEncodedData. Errors
			// inside ParseByteArray are logged there and reach the caller as null.
			Byte[] bData = ArrayUtils.toObject(Base64.decodeBase64(src));
			
			rv = ParseByteArray(bData, log);
		}
		catch(Exception e)
		{
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)log.Print("ERROR in PSAPhasingLogEntry::ParseEncodedData() -- " + s);
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * Missing or non-numeric SCNr or Timestamp text leaves that field at 0. Events that fail to
	 * parse are skipped. Of two events with the same TimeString only the first is kept, whereas
	 * the binary parser rejects duplicates.
	 */
	public static PSAPhasingLogEntry ParseXML(Element src)
	{
		PSAPhasingLogEntry rv = null;
		
		if(src != null)
		{
			rv = new PSAPhasingLogEntry();
			
			Pair<Boolean, Integer>iVal = new Pair<Boolean, Integer>();
			Pair<Boolean, Long>tVal = new Pair<Boolean, Long>();
			
			Element scnrNode = null;
			Element[] scnrNodeList = StringOperations.SelectNodes(src, "SCNr");
			if(scnrNodeList != null && scnrNodeList.length != 0)scnrNode = scnrNodeList[0];
			if(scnrNode != null)
			{
				// Trimming lets whitespace from indented XML, as ToXMLString produces, pass the
				// integer check.
				iVal = Validation.ValidateIntegerString(scnrNode.getTextContent().trim());
				if(iVal.Obj1)rv.SCNr = iVal.Obj2;
			}
			Element timestampNode = null;
			Element[] timestampNodeList = StringOperations.SelectNodes(src, "Timestamp");
			if(timestampNodeList != null && timestampNodeList.length != 0)timestampNode = timestampNodeList[0];
			if(timestampNode != null)
			{
				tVal = Validation.ValidateLongString(timestampNode.getTextContent().trim());
				if(tVal.Obj1)rv.Timestamp = tVal.Obj2;
			}
			
			Element eventNodeList[] = StringOperations.SelectNodes(src, "Event");
			if(eventNodeList != null)
			{
				for(Element eventNode: eventNodeList)
				{
					PSAPhasingLogEvent nEvent = PSAPhasingLogEvent.ParseXML(eventNode);
					if(nEvent != null)
					{
						if(!rv.Events.Items.containsKey(nEvent.TimeString))
						{
							rv.Events.Items.put(nEvent.TimeString, nEvent);
						}
					}
				}
			}
		}
		
		return rv;
	}
}
