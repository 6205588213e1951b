package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

/**
 * One signal controller approach: an ID plus its phases keyed by maneuver. The binary form is the
 * 4-byte ID in PSACreatePhasePropertyLogRequest.DefaultByteOrder, followed directly by the phase
 * collection bytes.
 */
public class PSAPhasePropertyLogApproach {

	//properties
	/**
	 * Signal controller approach ID
	 */
	public int ID = 0;
	/**
	 * Signal phase information
	 */
	public PSAPhasePropertyLogPhaseCollection Phases = new PSAPhasePropertyLogPhaseCollection();


	/**
	 * Constructor - default
	 */
	public PSAPhasePropertyLogApproach(){}

	/**
	 * Constructor - copy 
	 * @param src Source phase property log approach
	 */
	public PSAPhasePropertyLogApproach(PSAPhasePropertyLogApproach src){
		CopyFrom(src);
	}


	/**
	 * Copy the properties of the input phase property approach log into the current instance. All properties are cleared before being copied. 
	 * @param src Source phase property log approach
	 */
	public void CopyFrom(PSAPhasePropertyLogApproach src){
		// Clearing first means a null source leaves this instance with ID 0 and no phases, not
		// with its old values.
		Clear();
		if(src != null){
			ID = src.ID;
			Phases.CopyFrom(src.Phases);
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
		ID = 0;
		Phases.Clear();
	}


	/**
	 * Get a JSON string representation of the current instance. 
	 * @return JSON string
	 */
	public String ToJSONString(){
		String s = "";
		//ID
		s = "\"ID\":" + ID;
		//Phases
		s += ",\"Phases\":" + Phases.ToJSONString();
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
		//ID
		sb.append("\n" + indent1 + "<ID>" + ID + "</ID>");
		//Phases
		if(Phases.Items.size() > 0){
			//sort the maneuvers present in the current instance
			ArrayList<PSATopoLane.PSAManeuverImage> sList = new ArrayList<>(Phases.Items.keySet());
			// Maneuver keys are sorted so the XML lists phases in the same order every time,
			// whatever order the map iterates in.
			Collections.sort(sList);
			for(PSATopoLane.PSAManeuverImage maneuver : sList){
				sb.append("\n" + indent1 + "<Phase>" + Phases.Items.get(maneuver).ToXMLString(false, indent1) + "\n" + indent1 + "</Phase>");
			}
		}
		//complete
		if(includeHeader == true){
			sb.append("\n" + indentPrefix + "</" + getClass().getSimpleName() + ">");
		}
		return sb.toString();
	}


	/**
	 * Get a byte array representation of the current instance
	 * @return Byte array
	 */
	public Byte[] ToByteArray(){
		// The field order here must match ParseByteArray: ID first, then phases.
		ArrayList<Byte> rv = new ArrayList<Byte>();
		//ID
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).putInt(ID).array())));
		//Phases
		rv.addAll(Arrays.asList(Phases.ToByteArray()));
		//complete 
		return rv.toArray(new Byte[rv.size()]);
	}


	/**
	 * Parse an array of bytes into an instance of PSAPhasePropertyLogApproach
	 * @param src Source array of bytes
	 * @return Phase property approach log or null if the conversion failed
	 */
	public static PSAPhasePropertyLogApproach ParseByteArray(Byte[] src){
		return ParseByteArray(src, null);
	}


	/**
	 * Parse an array of bytes into an instance of PSAPhasePropertyLogApproach
	 * @param src Source array of bytes
	 * @param log TTS logger
	 * @return Phase property approach log or null if the conversion failed
	 */
	public static PSAPhasePropertyLogApproach ParseByteArray(Byte[] src, Logger log){
		// Any exception, including a null source array, makes this return null instead of
		// throwing.
		PSAPhasePropertyLogApproach rv = new PSAPhasePropertyLogApproach();
		try{
			//create a list to track the remaining bytes
			ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
			//ID
			if(bList.size() < 4){
				throw new Exception("not long enough to parse the id");
			}
			// The first 4 bytes are read as the ID, in the same byte order used by ToByteArray.
			rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).asIntBuffer().get();
			//trim bytes
			bList.subList(0, 4).clear();
			//Phases
			PSAPhasePropertyLogPhaseCollection iData = PSAPhasePropertyLogPhaseCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
			if(iData == null){
				throw new Exception("unable to parse phase data");
			}
			rv.Phases.CopyFrom(iData);
			//trim bytes
			Byte[] nBytesNeeded = iData.ToByteArray();
			if(bList.size() < nBytesNeeded.length){
				throw new Exception("unable to remove consumed bytes from the phase data");
			}
			bList.subList(0, nBytesNeeded.length).clear();
		}catch(Exception e){
			// A message is still logged when the exception has no message text.
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){
				log.Print("ERROR in PSAPhasePropertyLogApproach::ParseByteArray() -- " + s);
			}
			rv = null;
		}
		return rv;
	}


	/**
	 * Parse an XML element into an instance of PSAPhasePropertyLogApproach
	 * @param src Source XML data
	 * @return Phase property approach log or null if the conversion failed
	 */
	public static PSAPhasePropertyLogApproach ParseXML(Element src){
		// Null is returned only for a null element. A missing or non-integer ID stays 0, and
		// phases that fail to parse are skipped.
		PSAPhasePropertyLogApproach rv = null;
		if(src == null){
			return rv;
		}
		rv = new PSAPhasePropertyLogApproach();
		Pair<Boolean, Integer> iVal = new Pair<>();
		//XML
		//ID
		Element[] idNodeList = StringOperations.SelectNodes(src, "ID");
		Element element = null;
		if(idNodeList != null && idNodeList.length != 0){
			// Only the first ID element is read; any others are ignored.
			element = idNodeList[0];
		}
		if(element != null){
			iVal = Validation.ValidateIntegerString(element.getTextContent().trim());
			if(iVal.Obj1 == true){
				rv.ID = iVal.Obj2;
			}
		}
		//Phase
		Element[] phaseNodeList = StringOperations.SelectNodes(src, "Phase");
		if(phaseNodeList != null){
			for(Element phaseNode : phaseNodeList){
				PSAPhasePropertyLogPhase nPhase = PSAPhasePropertyLogPhase.ParseXML(phaseNode);
				if(nPhase != null){
					// If two phases share a maneuver, the first one is kept and the later ones are
					// dropped without error.
					if(rv.Phases.Items.containsKey(nPhase.Maneuver) == false){
						rv.Phases.Items.put(nPhase.Maneuver, nPhase);
					}
				}
			}
		}
		return rv;
	}


}
