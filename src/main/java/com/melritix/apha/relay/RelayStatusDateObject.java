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
 * A date and the user statuses under it. ToByteArray and ParseByteArray share one layout: a 2-byte
 * length, the DateString in UTF-8, then the Users bytes.
 */
public class RelayStatusDateObject
{
	/**
	 * DateString - date string
	 */
	public String DateString = "";

	/**
	 * Users - collection of user status objects
	 */
	public RelayStatusUserCollection Users = new RelayStatusUserCollection();

	/**
	 *  default constructor
	 */
	public RelayStatusDateObject()
	{
	}

	/**
	 * Copy constructor
	 *
	 * @param src RelayStatusDateObject source object
	 */
	public RelayStatusDateObject(RelayStatusDateObject src)
	{
		this.CopyFrom(src);
	}

	/**
	 * Intended Constructor
	 *
	 * @param _DateString date string
	 */
	public RelayStatusDateObject(String _DateString)
	{
		this.DateString = _DateString;
	}

	/**
	 * CopyFrom - copy data from a source object
	 *
	 * @param src RelayStatusDateObject source object
	 */
	public void CopyFrom(RelayStatusDateObject src)
	{
		// Clearing first means a null src leaves this object empty.
		this.Clear();

		if (src != null) {
			this.DateString = src.DateString;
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
		this.DateString = "";
		this.Users.Clear();
	}

	/**
	 * ToJSONString - returns a JSON formatted string
	 *
	 * @return JSON string containg data
	 */
	public String ToJSONString()
	{
		String s = "\"DateString\":\"" + this.DateString + "\"";
		s += ",\"Users\":" + this.Users.ToJSONString();

		return "{" + s + "}";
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

		// getBytes("UTF-8") declares UnsupportedEncodingException, so the encoding needs this try.
		try
		{
			// get bytes from date string
			Byte[] rDateString = ArrayUtils.toObject(this.DateString.getBytes("UTF-8"));

			// first, add the DateString length to the return value
			rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)rDateString.length).array())));
			rv.addAll(Arrays.asList(rDateString));

			// attempt to add the users byte array
			rv.addAll(Arrays.asList(this.Users.ToByteArray()));
		}
		catch (Exception ex)
		{
			// clear the return list
			rv.clear();
			// On failure the caller gets the single byte 0, not a partial encoding.
			rv.add((byte)0);
		}

		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusDateObject data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusDateObject> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusDateObject data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusDateObject> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		// initialize return value
		Pair<Integer, RelayStatusDateObject> rv = new Pair<Integer, RelayStatusDateObject>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusDateObject();

		// try to parse the object
		try
		{
			// get the date string length
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to include the date string length");
			// The length counts UTF-8 bytes, not characters, and is read little-endian;
			// ToByteArray writes it with PSAPredictionObject.DefaultByteOrder, so the two orders
			// must agree for a round trip.
			short dateStringLen = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get();
			rv.Obj1 += 2;

			// get the date string
			if (src.length < rv.Obj1 + dateStringLen) throw new Exception("not long enough to include the date string");
			rv.Obj2.DateString = new String(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + dateStringLen)), "UTF-8");
			rv.Obj1 += dateStringLen;

			// now need to parse out the RelayStatusUserCollection objects
			Pair<Integer, RelayStatusUserCollection> relayStatusUsers = RelayStatusUserCollection.ParseByteArray(src, rv.Obj1, log);
			if (relayStatusUsers.Obj2 == null) throw new Exception("");
			rv.Obj2.Users = relayStatusUsers.Obj2;
			// Obj1 is an absolute offset into src and ends just past this object. For example,
			// with cOffset 10 and a 10-byte DateString, the length sits at 10-11, the string at
			// 12-21 and the users from 22.
			rv.Obj1 = relayStatusUsers.Obj1;

		}
		catch (Exception ex)
		{
			// define the error message content
			String s = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();

			// attempt to log this error
			if (log != null)
			{
				log.Print("ERROR in RelayStatusDateObject::ParseByteArray() -- " + s);
			}

			// clear the return value
			rv = null;
		}

		return rv;
	}
}
