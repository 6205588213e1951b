package com.melritix.apha.relay;

import com.melritix.util.data.Pair;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Per-SCNr message counters and times, encoded as a fixed 32 bytes: four 4-byte ints then two
 * 8-byte longs, all little-endian.
 */
public class RelayStatusObject
{
	/**
	 * SCNr object SCNr
	 */
	public int SCNr;

	/**
	 * MessagesSent number of messages sent
	 */
	public long MessagesSent;

	/**
	 * MessagesReceived number of messages received
	 */
	public long MessagesReceived;

	/**
	 * EmptyMessages number of empty messages
	 */
	public long EmptyMessages;

	/**
	 * LastSent time of the last message sent
	 */
	public long LastSent;

	/**
	 * LastReceived time of the last message received
	 */
	public long LastReceived;

	/**
	 *  default constructor
	 */
	public RelayStatusObject()
	{
		this.SCNr = 0;
		this.MessagesSent = 0;
		this.MessagesReceived = 0;
		this.EmptyMessages = 0;
		this.LastSent = 0;
		this.LastReceived = 0;
	}

	/**
	 * Primary Constructor
	 *
	 * @param _SCNr SCNr for this status object
	 */
	public RelayStatusObject(int _SCNr)
	{
		// RelayStatusObjectCollection.ParseByteArray keys objects by this SCNr.
		this.SCNr = _SCNr;
		this.MessagesSent = 0;
		this.MessagesReceived = 0;
		this.EmptyMessages = 0;
		this.LastSent = 0;
		this.LastReceived = 0;
	}

	/**
	 * Copy constructor
	 *
	 * @param src RelayStatusObject source object
	 */
	public RelayStatusObject(RelayStatusObject src)
	{
		this.CopyFrom(src);
	}

	/**
	 * CopyFrom - copy data from a source object
	 *
	 * @param src RelayStatusObject source object
	 */
	public void CopyFrom(RelayStatusObject src)
	{
		// Clearing first means a null src leaves every field 0.
		this.Clear();

		if (src != null) {
			this.SCNr = src.SCNr;
			this.MessagesSent = src.MessagesSent;
			this.MessagesReceived = src.MessagesReceived;
			this.EmptyMessages = src.EmptyMessages;
			this.LastSent = src.LastSent;
			this.LastReceived = src.LastReceived;
		}
	}

	/**
	 * Clear - function to clear all data in the object
	 */
	public void Clear()
	{
		this.SCNr = 0;
		this.MessagesSent = 0;
		this.MessagesReceived = 0;
		this.EmptyMessages = 0;
		this.LastSent = 0;
		this.LastReceived = 0;
	}

	/**
	 * ToJSONString - returns a JSON formatted string
	 *
	 * @return JSON string containg data
	 */
	public String ToJSONString()
	{
		// first, build in parts (with commas)
		String s = "\"SCNr\":" + this.SCNr + ",";
		String s1 = "\"MessagesSent\":" + this.MessagesSent;
		String s2 = ",\"MessagesReceived\":" + this.MessagesReceived;
		String s3 = ",\"EmptyMessages\":" + this.EmptyMessages;
		String s4 = ",\"LastSent\":\"" + TimeOperations.GetTimeString(this.LastSent, "yyyy-MM-dd_HH:mm:ss") + "\"";
		String s5 = ",\"LastReceived\":\"" + TimeOperations.GetTimeString(this.LastReceived, "yyyy-MM-dd_HH:mm:ss") + "\"";

		// return the object string
		return "{" + s + s1 + s2  +s3 + s4 + s5+ "}";
	}

	/**
	 * IsValid - determines if this status object is a valid one
	 *
	 * @return Boolean indicating whether this status object is valid not
	 */
	public Boolean IsValid()
	{
		// SCNr must be positive. The default constructor, Clear and CopyFrom(null) leave it 0,
		// which fails this check.
		if (this.SCNr <= 0) return false;

		return true;
	}

	/**
	 * Update - function to update this object with data from another source
	 *
	 * @param src source object containing updated data
	 */
	public void Update(RelayStatusObject src)
	{
		// Counters add up, while SCNr, LastSent and LastReceived keep this object's values; a null
		// src throws NullPointerException.
		this.MessagesSent += src.MessagesSent;
		this.MessagesReceived += src.MessagesReceived;
		this.EmptyMessages += src.EmptyMessages;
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

		// first, add the SCNr
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.SCNr).array())));

		// add the MessagesSent
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)this.MessagesSent).array())));

		// add the MessagesReceived
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)this.MessagesReceived).array())));

		// add the EmptyMessages
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)this.EmptyMessages).array())));

		// add the LastSent time
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.LastSent).array())));

		// add the LastReceived time
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(this.LastReceived).array())));

		// The long counters are cut to 32 bits on write: MessagesSent 4294967297 is written as 1,
		// and values above 2147483647 come back negative.
		return rv.toArray(new Byte[rv.size()]);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusObject data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusObject> ParseByteArray(Byte[] src, int cOffset)
	{
		return ParseByteArray(src, cOffset, null);
	}

	/**
	 * ParseByteArray - parse a byte array for RelayStatusObject data
	 *
	 * @param src Byte array object
	 * @param cOffset offset within array to begin parsing
	 *
	 * @return Pair containing byte array offset and object, or null (depending on success)
	 */
	public static Pair<Integer, RelayStatusObject> ParseByteArray(Byte[] src, int cOffset, Logger log)
	{
		// initialize return value
		Pair<Integer, RelayStatusObject> rv = new Pair<Integer, RelayStatusObject>();
		// Any failure, including a null src or a negative cOffset, lands in the catch, so the
		// parse returns null and never a partly filled object.
		rv.Obj1 = cOffset;
		rv.Obj2 = new RelayStatusObject();

		// try to parse the object
		try
		{
			// get the SCNr
			if (src.length < rv.Obj1 + 4) throw new Exception("not long enough to include the SCNr");
			// Each check runs before its read because copyOfRange past the end would pad with
			// nulls instead of failing; the message names the missing field.
			rv.Obj2.SCNr = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			rv.Obj1 += 4;

			// get the MessagesSent
			if (src.length < rv.Obj1 + 4) throw new Exception("not long enough to include the messages sent");
			// The 4-byte int widens to long with its sign, so counters round-trip only up to
			// 2147483647.
			rv.Obj2.MessagesSent = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			rv.Obj1 += 4;

			// get the MessagesReceived
			if (src.length < rv.Obj1 + 4) throw new Exception("not long enough to include the messages received");
			rv.Obj2.MessagesReceived = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			rv.Obj1 += 4;

			// get the EmptyMessages
			if (src.length < rv.Obj1 + 4) throw new Exception("not long enough to include the empty messages");
			rv.Obj2.EmptyMessages = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 4))).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
			rv.Obj1 += 4;

			// get the LastSent time
			if (src.length < rv.Obj1 + 8) throw new Exception("not long enough to include the last sent time");
			// Relative to cOffset the fields sit at 0-3, 4-7, 8-11 and 12-15, then LastSent at
			// 16-23 and LastReceived at 24-31.
			rv.Obj2.LastSent = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
			rv.Obj1 += 8;

			// get the LastReceived time
			if (src.length < rv.Obj1 + 8) throw new Exception("not long enough to include the last received time");
			rv.Obj2.LastReceived = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 8))).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get();
			// On success Obj1 is cOffset + 32, the start of the next record.
			rv.Obj1 += 8;

		}
		catch (Exception ex)
		{
			// define the error message content
			String s = (ex == null || ex.getMessage() == null) ? "null" : ex.getMessage();

			// attempt to log this error
			if (log != null)
			{
				log.Print("ERROR in RelayStatusObject::ParseByteArray() -- " + s);
			}

			// clear the return value
			rv = null;
		}

		return rv;
	}
}
