package com.melritix.apha.relay;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Status objects keyed by SCNr. ParseByteArray keys by each object's SCNr while Update and
 * CopyFrom use the existing map keys, so the two must match.
 */
public class RelayStatusObjectCollection
{
	/**
	 * Items - collection of status objects
	 */
	public HashMap<Integer, RelayStatusObject> Items = new HashMap<Integer, RelayStatusObject>();

	/**
	 *  default constructor
	 */
	public RelayStatusObjectCollection()
	{
	}

	/**
	 * Copy constructor
	 *
	 * @param src RelayStatusObjectCollection source object
	 */
	public RelayStatusObjectCollection(RelayStatusObjectCollection src)
	{
		this.CopyFrom(src);
	}

	/**
	 * CopyFrom - copy data from a source object
	 *
	 * @param src RelayStatusObjectCollection source object
	 */
	public void CopyFrom(RelayStatusObjectCollection src)
	{
		this.Clear();

		if (src != null) {
			// iterate
			for (int key : src.Items.keySet()) {
				this.Items.put(key, new RelayStatusObject(src.Items.get(key)));
			}
		}
	}

	/**
	 * Clear - function to clear all data in the object
	 */
	public void Clear()
	{
		this.Items.clear();
	}

	/**
	 * ToJSONString - returns a JSON formatted string
	 *
	 * @return JSON string containg data
	 */
	public String ToJSONString()
	{
		StringBuilder sb = new StringBuilder();

		// build the object
		sb.append("{");
		sb.append("\"Items\":{");

		// sort the collection
		ArrayList<Integer> sList = new ArrayList<Integer>(this.Items.keySet());
		// Keys are sorted numerically so the JSON order is stable, unlike ToByteArray, which
		// follows HashMap order.
		Collections.sort(sList);

		// iterate
		for (int i =0; i<sList.size(); i++) {
			int key = sList.get(i);

			if (i > 0) {
				sb.append(",");
			}

			sb.append("\"" + key + "\":" + this.Items.get(key).ToJSONString());
		}

		sb.append("}");

		sb.append("}");

		return sb.toString();
	}

	/**
	 * Update - function to update this object with data from another source
	 *
	 * @param src source object containing updated data
	 */
	public void Update(RelayStatusObjectCollection src)
	{
		// get a list of the source keys
		ArrayList<Integer> keys = new ArrayList<Integer>(src.Items.keySet());

		// iterate on the keys
		for (int key : keys)
		{
			// if the key exists here
			if (this.Items.containsKey(key))
			{
				// Existing SCNrs add their counters through RelayStatusObject.Update; new ones get
				// a new object built from the source entry.
				this.Items.get(key).Update(src.Items.get(key));
			}
			else
			{
				this.Items.put(key, new RelayStatusObject(src.Items.get(key)));
			}
		}
	}

	/**
	 * ToByteArray - convert this object to a byte array
	 *
	 * @return Byte array containing object data
	 */
	public Byte[] ToByteArray()
	{
		// declare list to hold values
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// add the object count
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)this.Items.size()).array())));

		// iterate
		for (RelayStatusObject cObj : this.Items.values()) {
			// Order does not matter on the wire, since each record carries its SCNr. The count is
			// a short, so more than 32767 items turn it negative (40000 becomes -25536), and
			// parsing then yields an empty collection.
			rv.addAll(Arrays.asList(cObj.ToByteArray()));
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusObjectCollection data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusObjectCollection> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusObjectCollection data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 * @param log			Logger object to log any error messages to
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusObjectCollection> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		// initialize return value
		Pair<Integer, RelayStatusObjectCollection> rv = new Pair<Integer, RelayStatusObjectCollection>();
		// Any failure returns null rather than a partial collection. This includes a null src, a
		// negative cOffset, or a failed object parse, which returns null, so reading its Obj2
		// throws.
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusObjectCollection();

		// try to parse the object
		try
		{
			// get the object count
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the object count");
			short objectCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;

			// iterate on the objects
			for (int i=0; i < objectCount; i++)
			{
				// get the object
				Pair<Integer, RelayStatusObject> nObj = RelayStatusObject.ParseByteArray(src, rv.Obj1, log);

				// null check
				if (nObj.Obj2 == null) throw new Exception("unable to parse object at index " + i);

				// add this object; the returned offset is absolute
				rv.Obj2.Items.put(nObj.Obj2.SCNr, nObj.Obj2);
				// A repeated SCNr replaces the earlier entry while the offset still advances, so
				// the map can end with fewer items than the count.
				rv.Obj1 = nObj.Obj1;
			}
		}
		catch (Exception ex)
		{
			// define the error message content
			String s = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();

			// attempt to log this error
			if (log != null)
			{
				log.Print("ERROR in RelayStatusObjectCollection::ParseByteArray() -- " + s);
			}

			// clear the return value
			rv = null;
		}

		return rv;
	}
}
