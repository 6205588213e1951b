package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Approaches keyed by approach ID. The key must equal the approach's own ID, because copying and
 * parsing both key by that ID.
 */
public class PSAPhasePropertyLogApproachCollection {


	//properties
	/**
	 * Signal controller approach dictionary
	 */
	public HashMap<Integer, PSAPhasePropertyLogApproach> Items = new HashMap<>();//[ID, Approach]


	/**
	 * Constructor - default
	 */
	public PSAPhasePropertyLogApproachCollection(){}

	/**
	 * Constructor - copy
	 * @param src Source collection of phase property log approaches
	 */
	public PSAPhasePropertyLogApproachCollection(PSAPhasePropertyLogApproachCollection src){
		CopyFrom(src);
	}


	/**
	 * Copy the properties of the input phase property log approach collection into the current instance. All properties are cleared before being copied. 
	 * @param src Source collection of phase property log approaches
	 */
	public void CopyFrom(PSAPhasePropertyLogApproachCollection src){
		Clear();
		if(src != null){
			for(PSAPhasePropertyLogApproach cApproach : src.Items.values()){
				// Each approach is deep-copied and keyed again by its ID, so the copy shares no
				// approach objects with the source.
				Items.put(cApproach.ID, new PSAPhasePropertyLogApproach(cApproach));
			}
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
		Items.clear();
	}


	/**
	 * Get a JSON string representation of the current instance. 
	 * @return JSON string
	 */
	public String ToJSONString(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		//Items
		sb.append("\"Items\":{");
		//sort the approaches present in the current instance
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
		// IDs are sorted so the JSON output is stable. Each ID is written as a string key, for
		// example "3".
		Collections.sort(sList);
		for(int i = 0; i < sList.size(); i++){
			if(i > 0){
				sb.append(",");
			}
			sb.append("\"" + String.valueOf(sList.get(i)) + "\":");
			sb.append(Items.get(sList.get(i)).ToJSONString());
		}
		sb.append("}");
		sb.append("}");
		return sb.toString();
	}


	/**
	 * Get a byte array representation of the current instance
	 * @return Byte array
	 */
	public Byte[] ToByteArray(){
		ArrayList<Byte> rv = new ArrayList<Byte>();
		//number of items
		short nItems = (short) Items.size();
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).putShort(nItems).array())));
		//Items
		//sort the approaches present in the current instance
		ArrayList<Integer> sList = new ArrayList<>(Items.keySet());
		// Approaches are written in ascending ID order. The count prefix plus each approach's
		// bytes is what ParseByteArray expects.
		Collections.sort(sList);
		for(int key : sList){
			rv.addAll(Arrays.asList(Items.get(key).ToByteArray()));
		}
		//complete 
		return rv.toArray(new Byte[rv.size()]);
	}


	/**
	 * Parse an array of bytes into an instance of PSAPhasePropertyLogApproachCollection
	 * @param src Source array of bytes
	 * @return Phase property approach log collection or null if the conversion failed
	 */
	public static PSAPhasePropertyLogApproachCollection ParseByteArray(Byte[] src){
		return ParseByteArray(src, null);
	}


	/**
	 * Parse an array of bytes into an instance of PSAPhasePropertyLogApproachCollection
	 * @param src Source array of bytes
	 * @param log TTS logger
	 * @return Phase property approach log collection or null if the conversion failed
	 */
	public static PSAPhasePropertyLogApproachCollection ParseByteArray(Byte[] src, Logger log){
		PSAPhasePropertyLogApproachCollection rv = new PSAPhasePropertyLogApproachCollection();
		try{
			//create a list to track the remaining bytes
			ArrayList<Byte> bList = new ArrayList<>(Arrays.asList(src));
			//number of items
			if(bList.size() < 2){
				throw new Exception("not long enough to parse the approach count");
			}
			// A negative count read here means the loop below runs zero times.
			int nApproaches = (int) ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).asShortBuffer().get();
			//trim bytes
			bList.subList(0, 2).clear();
			//Items
			for(int i = 0; i < nApproaches; i++){
				// Each approach is parsed from everything that remains. Its re-serialized length
				// is trimmed afterwards, so the next pass starts at the following approach.
				PSAPhasePropertyLogApproach cApproach = PSAPhasePropertyLogApproach.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				if(cApproach == null){
					throw new Exception("unable to parse approach at index: " + i);
				}
				// A repeated ID makes the whole collection fail to parse and return null.
				if(rv.Items.containsKey(cApproach.ID) == true){
					throw new Exception("approach id " + cApproach.ID + " already exists in the event");
				}
				rv.Items.put(cApproach.ID, cApproach);
				//trim bytes
				Byte[] nBytesNeeded = cApproach.ToByteArray();
				if(bList.size() < nBytesNeeded.length){
					throw new Exception("unable to remove consumed bytes from approach at index: " + i);
				}
				bList.subList(0, nBytesNeeded.length).clear();
			}
		}catch(Exception e){
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null){
				log.Print("ERROR in PSAPhasePropertyLogApproachCollection::ParseByteArray() -- " + s);
			}
			rv = null;
		}
		return rv;
	}


}
