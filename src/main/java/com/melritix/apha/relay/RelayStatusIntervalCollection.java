package com.melritix.apha.relay;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Intervals keyed by TimeString. ParseByteArray and Update key by each item's TimeString while
 * CopyFrom keeps the source's keys, so keys should equal TimeStrings.
 */
public class RelayStatusIntervalCollection
{
	/**
	 * Items - map containing RelayStatusIntervalObject objects
	 */
	public HashMap<String, RelayStatusIntervalObject> Items = new HashMap<String, RelayStatusIntervalObject>();

	/**
	 *  default constructor
	 */
	public RelayStatusIntervalCollection()
	{
	}

	/**
	 * Copy constructor
	 *
	 * @param src RelayStatusIntervalCollection source object
	 */
	public RelayStatusIntervalCollection(RelayStatusIntervalCollection src)
	{
		this.CopyFrom(src);
	}

	/**
	 * CopyFrom - copy data from a source object
	 *
	 * @param src RelayStatusIntervalCollection source object
	 */
	public void CopyFrom(RelayStatusIntervalCollection src)
	{
		this.Clear();

		if (src != null) {
			// iterate
			ArrayList<String> keys = new ArrayList<String>(src.Items.keySet());
			for (String key : keys) {
				// Each entry is a new RelayStatusIntervalObject built from the source entry, and a
				// null src leaves this collection empty.
				this.Items.put(key, new RelayStatusIntervalObject(src.Items.get(key)));
			}
		}
	}

	/**
	 * Clear - wrapper function for Clear(bool)
	 */
	public void Clear()
	{
		this.Clear(true);
	}

	/**
	 * Clear - function to clear all data in the object
	 *
	 * @param complete  Boolean that dictates whether to clear everything or not
	 */
	public void Clear(Boolean complete)
	{
		this.Items.clear();
	}

	/**
	 * Update - function to update this object with data from another source
	 *
	 * @param src source object containing updated data
	 */
	public void Update(RelayStatusIntervalCollection src)
	{
		// iterate on the source items
		for (RelayStatusIntervalObject cObj : src.Items.values())
		{
			// if the key does not exist in the current map, add it
			if (!this.Items.containsKey(cObj.TimeString))
			{
				// New keys get a new RelayStatusIntervalObject built from the source entry, not
				// the source object itself.
				this.Items.put(cObj.TimeString, new RelayStatusIntervalObject(cObj));
			}
			else
			{
				// Existing keys merge users through RelayStatusIntervalObject.Update, which acts
				// only when the TimeStrings match.
				this.Items.get(cObj.TimeString).Update(cObj);
			}
		}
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

		// iterate
		ArrayList<String> keys = new ArrayList<String>(this.Items.keySet());
		// Entries follow HashMap order, which is unspecified; unlike RelayStatusObjectCollection,
		// keys are not sorted.
		int count = keys.size();
		for (int i=0; i < count; ++i) {
			String key = keys.get(i);
			if (i > 0) {
				sb.append(',');
			}

			sb.append("\"" + key + "\":" + this.Items.get(key).ToJSONString());
		}

		sb.append('}');

		sb.append("}");

		return sb.toString();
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

		// add the length of the map
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)this.Items.size()).array())));

		// iterate on the collection
		for (RelayStatusIntervalObject cInterval : this.Items.values())
		{
			// Each item carries its own TimeString, so HashMap order does not matter on the wire.
			// The count above is a short: more than 32767 items turn it negative (40000 becomes
			// -25536), and parsing then yields an empty collection.
			rv.addAll(Arrays.asList(cInterval.ToByteArray()));
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusIntervalCollection data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusIntervalCollection> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusIntervalCollection data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusIntervalCollection> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		// initialize return value
		Pair<Integer, RelayStatusIntervalCollection> rv = new Pair<Integer, RelayStatusIntervalCollection>();
		// Any failure ends in the catch and returns null rather than a partial collection. This
		// covers a null src, a negative cOffset, or a failed interval parse, which returns null,
		// so reading its Obj2 throws.
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusIntervalCollection();

		// try to parse the object
		try
		{
			// get the interval count in the map
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the interval count");
			short intervalCount = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;

			// iterate on the intervals
			for (int i=0; i < intervalCount; i++)
			{
				// get the RelayStatusIntervalObject object for this interval
				Pair<Integer, RelayStatusIntervalObject> nInterval = RelayStatusIntervalObject.ParseByteArray(src, rv.Obj1, log);

				// null check
				if (nInterval.Obj2 == null) throw new Exception("unable to parse interval object at index " + i);

				// add this interval to the map; the returned offset is absolute
				rv.Obj2.Items.put(nInterval.Obj2.TimeString, nInterval.Obj2);
				// A repeated TimeString replaces the earlier entry while the offset still moves
				// past both, so the map can hold fewer items than the count.
				rv.Obj1 = nInterval.Obj1;
			}

		}
		catch (Exception ex)
		{
			// define the error message content
			String s = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();

			// attempt to log this error
			if (log != null)
			{
				log.Print("ERROR in RelayStatusIntervalCollection::ParseByteArray() -- " + s);
			}

			// clear the return value
			rv = null;
		}

		return rv;
	}
}
