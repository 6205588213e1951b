package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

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

/**
 * One phase property log entry. The binary layout is a 4-byte SCNr, an 8-byte Timestamp and then
 * the approach collection, all in DefaultByteOrder. An entry with no approaches is 4 + 8 + 2
 * (count) = 14 bytes.
 */
public class PSAPhasePropertyLogEntry {

	//properties
	/**
	 * Signal cycle number when the entry was created
	 */
	public int SCNr = 0;
	/**
	 * Timestamp of this phase property log entry
	 */
	public long Timestamp = 0;
	/**
	 * Signal controller approach dictionary
	 */
	public PSAPhasePropertyLogApproachCollection Approaches = new PSAPhasePropertyLogApproachCollection();


	/**
	 * Constructor - default
	 */
	public PSAPhasePropertyLogEntry(){}


	/**
	 * Constructor - copy 
	 * @param src Source instance of phase property log entry
	 */
	public PSAPhasePropertyLogEntry(PSAPhasePropertyLogEntry src){
		CopyFrom(src);
	}


	/**
	 * Copy the properties of the input phase property log entry into the current instance. All properties are cleared before being copied. 
	 * @param src Source phase property log entry
	 */
	public void CopyFrom(PSAPhasePropertyLogEntry src){
		Clear();
		if(src != null){
			SCNr = src.SCNr;
			Timestamp = src.Timestamp;
			Approaches.CopyFrom(src.Approaches);
		}
	}


	/**
	 * Clear the properties of the current instance 
	 */
	public void Clear(){
		Clear(true);
	}


	/**
	 * Clear the properties of the current instance 
	 * @param complete Not used
	 */
	public void Clear(Boolean complete){
		SCNr = 0;
		Timestamp = 0;
		Approaches.Clear();
	}


	/**
	 * Get a JSON string representation of the current instance. 
	 * @return JSON string
	 */
	public String ToJSONString(){
		String s = "";
		//SCNr
		s = "\"SCNr\":" + SCNr;
		//Timestamp
		s += ",\"Timestamp\":\"" + TimeOperations.GetTimeString(Timestamp) + "\"";
		//Approaches
		s += ",\"Approaches\":" + Approaches.ToJSONString();
		//complete
		return "{" + s + "}";
	}


	/**
	 * Get an XML string representation of the current instance, including the xml root tag.
	 * @return XML string
	 */
	public String ToXMLString(){
		return ToXMLString(true, "");
	}


	/**
	 * Get an XML string representation of the current instance. Optionally include the xml root tag. 
	 * @param includeHeader Whether or not to include the element root name in the XML string. 
	 * @return XML string
	 */
	public String ToXMLString(Boolean includeHeader){
		return ToXMLString(includeHeader, "");
	}


	/**
	 * Get an XML string representation of the current instance, including the xml root tag, with an indent prefix. 
	 * @param indentPrefix Prefix, ie, tab spaces, to add before the string. Note: a skinny indentation string is automatically added
	 * @return XML string
	 */
	public String ToXMLString(String indentPrefix){
		return ToXMLString(true, indentPrefix);
	}


	/**
	 * Get an XML string representation of the current instance. Optionally include the xml root tag and indent prefix. 
	 * @param includeHeader Whether or not to include the element root name in the XML string. 
	 * @param indentPrefix Prefix, ie, tab spaces, to add before the string. Note: a skinny indentation string is automatically added
	 * @return XML string
	 */
	public String ToXMLString(Boolean includeHeader, String indentPrefix){
		String indent1 = indentPrefix + StringOperations.SkinnyIndentation;
		//complete
		StringBuilder sb = new StringBuilder();
		if(includeHeader == true){
			sb.append(indentPrefix + "<" + getClass().getSimpleName() + ">");
		}
		//SCNr
		sb.append("\n" + indent1 + "<SCNr>" + SCNr + "</SCNr>");
		//Timestamp
		sb.append("\n" + indent1 + "<Timestamp>" + TimeOperations.GetTimeString(Timestamp) + "</Timestamp>");
		//Approaches
		if(Approaches.Items.size() > 0){
			//sort the approaches present in the current instance
			ArrayList<Integer> sList = new ArrayList<>(Approaches.Items.keySet());
			Collections.sort(sList);
			for(int id : sList){
				sb.append("\n" + indent1 + "<Approach>" + Approaches.Items.get(id).ToXMLString(false, indent1) + "\n" + indent1 + "</Approach>");
			}
		}
		//complete
		if(includeHeader == true){
			sb.append("\n" + indentPrefix + "</" + getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}


	/**
	 * Get a base 64 encoded string representation of the current instance.
	 * @return base 64 encoded string
	 */
	public String ToByteString(){
		// This is Base64 of ToByteArray; ParseEncodedData reverses it.
		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(ToByteArray()));
		String encodedData = Base64.encodeBase64String(ArrayUtils.toPrimitive(bList.toArray(new Byte[bList.size()])));
		//complete
		return encodedData;
	}


	/**
	 * Get a byte array representation of the current instance
	 * @return Byte array
	 */
	public Byte[] ToByteArray(){
		ArrayList<Byte> rv = new ArrayList<Byte>();
		//SCNr
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).putInt(SCNr).array())));
		//Timestamp
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).putLong(Timestamp).array())));
		//Approaches
		rv.addAll(Arrays.asList(Approaches.ToByteArray()));
		//complete 
		return rv.toArray(new Byte[rv.size()]);
	}


	/**
	 * Parse an array of bytes into an instance of PSAPhasePropertyLogEntry
	 * @param src Source array of bytes
	 * @return Phase property log entry or null if the conversion failed
	 */
	public static PSAPhasePropertyLogEntry ParseByteArray(Byte[] src){
		return ParseByteArray(src, null);
	}


	/**
	 * Parse an array of bytes into an instance of PSAPhasePropertyLogEntry
	 * @param src Source array of bytes
	 * @param log TTS logger
	 * @return Phase property log entry or null if the conversion failed
	 */
	public static PSAPhasePropertyLogEntry ParseByteArray(Byte[] src, Logger log){
		// Bytes left over after the approach data are not checked. Any failure, including a null
		// source, logs when a logger is given and returns null.
		PSAPhasePropertyLogEntry rv = new PSAPhasePropertyLogEntry();
		try{
			//create a list to track the remaining bytes
			ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
			//SCNr
			if(bList.size() < 4){
				throw new Exception("not long enough to parse the number");
			}
			// SCNr must be read before Timestamp, because each read consumes bytes from the front
			// of the list.
			rv.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).asIntBuffer().get();
			//trim bytes
			bList.subList(0, 4).clear();
			//Timestamp
			if(bList.size() < 8){
				throw new Exception("not long enough to parse the timestamp");
			}
			rv.Timestamp = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 8).toArray(new Byte[8]))).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).asLongBuffer().get();
			//trim bytes
			bList.subList(0, 8).clear();
			//Approaches
			PSAPhasePropertyLogApproachCollection iData = PSAPhasePropertyLogApproachCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if(iData == null){
				throw new Exception("unable to parse approach data");
			}
			rv.Approaches.CopyFrom(iData);
			//trim bytes
			Byte[] nBytesNeeded = iData.ToByteArray();
			if(bList.size() < nBytesNeeded.length){
				throw new Exception("unable to remove consumed bytes from the approach data");
			}
			bList.subList(0, nBytesNeeded.length).clear();
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){
				log.Print("ERROR in PSAPhasePropertyLogEntry::ParseByteArray() -- " + s);
			}
			rv = null;
		}
		return rv;
	}


	/**
	 * Parse a base 64 encoded string into an instance of PSAPhasePropertyLogEntry
	 * @param src Base 64 encoded string
	 * @return Phase property log entry or null if the conversion failed
	 */
	public static PSAPhasePropertyLogEntry ParseEncodedData(String src){
		return ParseEncodedData(src, null);
	}


	/**
	 * Parse a base 64 encoded string into an instance of PSAPhasePropertyLogEntry
	 * @param src Base 64 encoded string
	 * @param log TTS logger
	 * @return Phase property log entry or null if the conversion failed
	 */
	public static PSAPhasePropertyLogEntry ParseEncodedData(String src, Logger log){
		PSAPhasePropertyLogEntry rv = null;
		try{
			// Base64 decoding and byte parsing errors both end in a null result.
			ArrayList<Byte> bData = new ArrayList<>(Arrays.asList(ArrayUtils.toObject(Base64.decodeBase64(src))));
			rv = ParseByteArray(bData.toArray(new Byte[bData.size()]), log);
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){
				log.Print("ERROR in PSAPhasePropertyLogEntry::ParseEncodedData() -- " + s);
			}
			rv = null;
		}
		return rv;
	}


	/**
	 * Parse an XML string into an instance of PSAPhasePropertyLogEntry
	 * @param src Source XML string
	 * @return Phase property log entry or null if the conversion failed
	 */
	public static PSAPhasePropertyLogEntry ParseXMLString(String src){
		// Every failure here returns null without logging, including a null string, malformed XML
		// or a missing root element.
		PSAPhasePropertyLogEntry rv = null;
		try{
			//XML
			ByteArrayInputStream stream = new ByteArrayInputStream(src.getBytes("UTF-8"));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
			try{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}catch(ParserConfigurationException pce){}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xDoc = builder.parse(stream);
			// The document is searched at any depth for the root tag, and the first match in
			// document order is used.
			NodeList rootNodeList = xDoc.getElementsByTagName(PSAPhasePropertyLogEntry.class.getSimpleName());
			Element rootNode = null;
			if(rootNodeList != null && rootNodeList.getLength() != 0){
				rootNode = (Element)rootNodeList.item(0);
			}
			if(rootNode == null){
				throw new Exception("root node '" + PSAPhasePropertyLogEntry.class.getSimpleName() + "' could not be found");
			}
			rv = ParseXML(rootNode);
		}catch(Exception e){}
		return rv;
	}


	/**
	 * Parse an XML element into an instance of PSAPhasePropertyLogEntry
	 * @param src Source XML data
	 * @return Phase property log entry or null if the conversion failed
	 */
	public static PSAPhasePropertyLogEntry ParseXML(Element src){
		// Null is returned only for a null element. A missing or invalid SCNr or Timestamp keeps
		// its default of 0.
		PSAPhasePropertyLogEntry rv = null;
		if(src == null){
			return rv;
		}
		rv = new PSAPhasePropertyLogEntry();
		Pair<Boolean, Integer> iVal = new Pair<>();
		Pair<Boolean, Long> tVal = new Pair<>();
		//XML
		//SCNr
		Element[] scnrNodeList = StringOperations.SelectNodes(src, "SCNr");
		Element scnrNode = null;
		if(scnrNodeList != null && scnrNodeList.length != 0){
			scnrNode = scnrNodeList[0];
		}
		if(scnrNode != null){
			iVal = Validation.ValidateIntegerString(scnrNode.getTextContent().trim());
			if(iVal.Obj1 == true){
				rv.SCNr = iVal.Obj2;
			}
		}
		//Timestamp
		Element[] timestampNodeList = StringOperations.SelectNodes(src, "Timestamp");
		Element element = null;
		if(timestampNodeList != null && timestampNodeList.length != 0){
			element = timestampNodeList[0];
		}
		if(element != null){
			// Timestamp text must be in the form ValidateDateTimeStamp accepts; otherwise the
			// field stays 0.
			tVal = Validation.ValidateDateTimeStamp(element.getTextContent().trim());
			if(tVal.Obj1 == true){
				rv.Timestamp = tVal.Obj2;
			}
		}
		//Approach
		Element[] approachNodeList = StringOperations.SelectNodes(src, "Approach");
		if(approachNodeList != null){
			for(Element approachNode : approachNodeList){
				PSAPhasePropertyLogApproach nApproach = PSAPhasePropertyLogApproach.ParseXML(approachNode);
				if(nApproach != null){
					// Duplicate approach IDs keep the first occurrence here. The binary parser
					// instead rejects the whole collection on a duplicate.
					if(rv.Approaches.Items.containsKey(nApproach.ID) == false){
						rv.Approaches.Items.put(nApproach.ID, nApproach);
					}
				}
			}
		}
		return rv;
	}


}
