package com.melritix.apha.relay;

import com.melritix.apha.prediction.psa.PSAPredictionObject;
import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * One time interval and its user statuses, encoded as a 2-byte length, the TimeString in UTF-8,
 * then the Users bytes.
 */
public class RelayStatusIntervalObject
{
	/**
	 * TimeString - time interval of the status object
	 */
	public String TimeString = "";

	/**
	 * Users - collection of user status objects
	 */
	public RelayStatusUserCollection Users = new RelayStatusUserCollection();

	/**
	 *  default constructor
	 */
	public RelayStatusIntervalObject()
	{
	}

	/**
	 * Copy constructor
	 *
	 * @param src RelayStatusIntervalObject source object
	 */
	public RelayStatusIntervalObject(RelayStatusIntervalObject src)
	{
		this.CopyFrom(src);
	}

	/**
	 * Intended Constructor
	 *
	 * @param _TimeString time interval
	 */
	public RelayStatusIntervalObject(String _TimeString)
	{
		this.TimeString = _TimeString;
	}

	/**
	 * CopyFrom - copy data from a source object
	 *
	 * @param src RelayStatusIntervalObject source object
	 */
	public void CopyFrom(RelayStatusIntervalObject src)
	{
		// Clearing first means a null src leaves an empty TimeString and cleared Users.
		this.Clear();

		if (src != null) {
			this.TimeString = src.TimeString;
			this.Users.CopyFrom(src.Users);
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
		this.TimeString = "";
		this.Users.Clear();
	}

	/**
	 * ToJSONString - returns a JSON formatted string
	 *
	 * @return JSON string containg data
	 */
	public String ToJSONString()
	{
		String s = "\"TimeString\":\"" + this.TimeString + "\"";
		s += ",\"Users\":" + this.Users.ToJSONString();

		return "{" + s + "}";
	}

	/**
	 * Update - function to update this object with data from another source
	 *
	 * @param src source object containing updated data
	 */
	public void Update(RelayStatusIntervalObject src)
	{
		// if these two are for the same interval
		if (src.TimeString.equals(this.TimeString))
		{
			// Different TimeStrings make this a silent no-op, so merging needs matching intervals;
			// a null src throws NullPointerException.
			this.Users.Update(src.Users);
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

		// getBytes("UTF-8") declares UnsupportedEncodingException, hence the try.
		try
		{
			// get bytes from time string
			Byte[] rTimeString = ArrayUtils.toObject(this.TimeString.getBytes("UTF-8"));

			// first, add the TimeString length to the return value
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)rTimeString.length).array())));
			rv.addAll(Arrays.asList(rTimeString));

			// attempt to add the users byte array
			rv.addAll(Arrays.asList(this.Users.ToByteArray()));
		}
		catch (Exception ex)
		{
			// clear the return list
			rv.clear();
			// On failure the caller gets the single byte 0, which ParseByteArray on its own
			// rejects as too short for the 2-byte length.
			rv.add((byte)0);
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusIntervalObject data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusIntervalObject> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusIntervalObject data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusIntervalObject> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		// initialize return value
		Pair<Integer, RelayStatusIntervalObject> rv = new Pair<Integer, RelayStatusIntervalObject>();
		// A null src or a negative cOffset throws inside the try and so also returns null.
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusIntervalObject();

		// try to parse the object
		try
		{
			// get the time string length
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the time string length");
			// The length counts UTF-8 bytes and is read little-endian, while ToByteArray writes it
			// with PSAPredictionObject.DefaultByteOrder. A negative value passes the check below
			// but makes copyOfRange throw, so the parse returns null.
			short timeStringLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;

			// get the time string
			if (src.length < rv.Obj1 + timeStringLen) throw new Exception("not long enough to include the time string");
			rv.Obj2.TimeString = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + timeStringLen)), "UTF-8");
			rv.Obj1 += timeStringLen;

			// now need to parse out the RelayStatusUserCollection objects; the returned offset is absolute
			Pair<Integer, RelayStatusUserCollection> relayStatusUsers = RelayStatusUserCollection.ParseByteArray(src, rv.Obj1, log);
			rv.Obj2.Users = relayStatusUsers.Obj2;
			// Obj1 ends just past the users bytes. For example, with offset 0 and a 5-byte
			// TimeString, the users start at 7.
			rv.Obj1 = relayStatusUsers.Obj1;

		}
		catch (Exception ex)
		{
			// define the error message content
			String s = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();

			// attempt to log this error
			if (log != null)
			{
				log.Print("ERROR in RelayStatusIntervalObject::ParseByteArray() -- " + s);
			}

			// clear the return value
			rv = null;
		}

		return rv;
	}
}
