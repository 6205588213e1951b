/*
 * Holds the status of one intersection (SCNr, PlanNr, CycleSecond, Preemption and timestamps)
 * together with its signal group, detector and transit collections. It converts that status to
 * JSON and to and from a binary stream. ToByteStream writes fixed-width header fields in
 * GevasImportStatusObject.DefaultByteOrder and then appends each collection's own block.
 * ParseByteStream reads the same order back and uses each parsed collection's re-serialized length
 * to find where the next block starts. CopyFrom rebuilds the object from scratch, while Update
 * overwrites the fields and lets the collections merge.
 */
package com.melritix.apha.gevasImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class GevasIntersectionStatus
{
	//PUBLIC PROPERTIES
	public int SCNr = 0;
	/**
	 * Stored as a single byte and parsed back unsigned, so only 0 to 255 survive a round trip; for
	 * example 300 comes back as 44.
	 */
	public int PlanNr = 0;
	/**
	 * Written and read as a signed 16-bit value; IsValid rejects negative values.
	 */
	public int CycleSecond = 0;
	public int Preemption = 0;
	/**
	 * RequestTS and ReceiptTS each take eight bytes in the stream.
	 */
	public long RequestTS = 0;
	public long ReceiptTS = 0;
	/**
	 * RecordTS is kept only in memory and JSON, and is not part of the binary layout, so it stays
	 * 0 after parsing.
	 */
	public long RecordTS = 0;
	/**
	 * The shown methods change the contents of these collections in place and never replace them.
	 */
	public GevasSGStatusCollection SignalGroups = new GevasSGStatusCollection();
	public GevasDetStatusCollection Detectors = new GevasDetStatusCollection();
	public GevasTransitStatusCollection Transit = new GevasTransitStatusCollection();

	//CONSTRUCTOR
	public GevasIntersectionStatus()
	{
	}

	//CONSTRUCTOR
	public GevasIntersectionStatus(int _scNr)
	{
		SCNr = _scNr;
	}

	//COPY CONSTRUCTOR
	public GevasIntersectionStatus(GevasIntersectionStatus src)
	{
		this.CopyFrom(src);
	}

	//COPY FROM
	public void CopyFrom(GevasIntersectionStatus src)
	{
		// Clearing first means no old value survives; when src is null the result is a fully
		// zeroed status.
		this.Clear();

		if(src != null)
		{
			this.SCNr = src.SCNr;
			this.PlanNr = src.PlanNr;
			this.CycleSecond = src.CycleSecond;
			this.Preemption = src.Preemption;
			this.RequestTS = src.RequestTS;
			this.ReceiptTS = src.ReceiptTS;
			this.RecordTS = src.RecordTS;
			this.SignalGroups.CopyFrom(src.SignalGroups);
			this.Detectors.CopyFrom(src.Detectors);
			this.Transit.CopyFrom(src.Transit);
		}
	}

	//CLEAR
	public void Clear()
	{
		this.Clear(true);
	}
	//CLEAR
	public void Clear(Boolean complete)
	{
		// With complete false, SCNr is kept so the object still names its intersection while its
		// readings reset. The flag is passed on so the collections can decide whether to keep
		// their entries.
		if(complete == true)
		{
			this.SCNr = 0;
		}

		this.PlanNr = 0;
		this.CycleSecond = 0;
		this.Preemption = 0;
		this.RequestTS = 0;
		this.ReceiptTS = 0;
		this.RecordTS = 0;
		this.SignalGroups.Clear(complete);
		this.Detectors.Clear(complete);
		this.Transit.Clear(complete);
	}

	//TOJSONSTRING
	public String ToJSONString()
	{
		String s = "\"SCNr\":" + this.SCNr;
		s += ",\"PlanNr\":" + this.PlanNr;
		s += ",\"CycleSecond\":" + this.CycleSecond;
		s += ",\"Preemption\":" + this.Preemption;
		// Timestamps appear as strings from TimeOperations.GetTimeString, not as raw numbers.
		s += ",\"RequestTS\":\"" + TimeOperations.GetTimeString(this.RequestTS)	+ "\"";
		s += ",\"ReceiptTS\":\"" + TimeOperations.GetTimeString(this.ReceiptTS)	+ "\"";
		s += ",\"RecordTS\":\"" + TimeOperations.GetTimeString(this.RecordTS) + "\"";
		s += ",\"SignalGroups\":" + this.SignalGroups.ToJSONString();
		s += ",\"Detectors\":" + this.Detectors.ToJSONString();
		s += ",\"Transit\":" + this.Transit.ToJSONString();
		// The braces are added last because s is built as a bare list of members.
		return "{" + s + "}";
	}

	//UPDATE
	public void Update(GevasIntersectionStatus src)
	{
		Update(src, null);
	}
	//UPDATE
	public void Update(GevasIntersectionStatus src, Logger log)
	{
		// Unlike CopyFrom, nothing is cleared first and src must be non-null. The scalar fields
		// are overwritten, then each collection merges src into its current entries.
		this.SCNr = src.SCNr;
		this.PlanNr = src.PlanNr;
		this.CycleSecond = src.CycleSecond;
		this.Preemption = src.Preemption;
		this.RequestTS = src.RequestTS;
		this.ReceiptTS = src.ReceiptTS;
		this.RecordTS = src.RecordTS;

		this.SignalGroups.Update(src.SignalGroups, log);
		this.Detectors.Update(src.Detectors, log);
		this.Transit.Update(src.Transit, log);
	}

	//TO BYTE STREAM
	public Byte[] ToByteStream(Versioning v)
	{
		return ToByteStream(v, null);
	}
	//TO BYTE STREAM
	public Byte[] ToByteStream(Versioning v, Logger log)
	{
		// Layout: SCNr 2 bytes, PlanNr 1, CycleSecond 2, Preemption 4, RequestTS 8 and ReceiptTS
		// 8, which makes 25 header bytes. The signal group, detector and transit blocks follow,
		// and ParseByteStream must read in exactly this order.
		ArrayList<Byte> rv = new ArrayList<Byte>();

		// SCNr is narrowed to a short and read back signed, so 40000 comes back as -25536.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Short.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putShort((short) this.SCNr).array())));
		rv.add((byte) this.PlanNr);
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Short.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putShort((short) this.CycleSecond).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Integer.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putInt(this.Preemption).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Long.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putLong(this.RequestTS).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer
				.allocate(Long.SIZE / Byte.SIZE)
				.order(GevasImportStatusObject.DefaultByteOrder)
				.putLong(this.ReceiptTS).array())));
		// No length is written for these blocks, so the parser finds where each one ends by
		// re-serializing what it parsed.
		rv.addAll(Arrays.asList(this.SignalGroups.ToByteStream(v, log)));
		rv.addAll(Arrays.asList(this.Detectors.ToByteStream(v, log)));
		rv.addAll(Arrays.asList(this.Transit.ToByteStream(v, log)));

		return rv.toArray(new Byte[rv.size()]);
	}
	
	//IS VALID
	public Boolean IsValid()
	{
		// The status is valid only when SCNr and PlanNr are positive, RequestTS and ReceiptTS pass
		// TimeOperations.IsValid, and CycleSecond is not negative. RecordTS and the collections
		// are not checked. For example, SCNr 12 with PlanNr 0 fails at the plan test.
		return (this.SCNr <= 0) ? false : ((this.PlanNr <= 0) ? false : (TimeOperations.IsValid(this.RequestTS) == false) ? false : (TimeOperations.IsValid(this.ReceiptTS) == false) ? false : (this.CycleSecond < 0) ? false : true);
	}

	//PARSE BYTE STREAM
	public static GevasIntersectionStatus ParseByteStream(Byte[] src, Versioning v)
	{
		return ParseByteStream(src, v, null);
	}
	//PARSE BYTE STREAM
	public static GevasIntersectionStatus ParseByteStream(Byte[] src, Versioning v, Logger log)
	{
		GevasIntersectionStatus rv = new GevasIntersectionStatus();

		// This working copy is consumed from the front as each field is read; the caller's array
		// is left unchanged.
		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));

		try
		{
			if(bList.size() < 2)
			{
				throw new Exception("not long enough to include the intersection id");
			}
			// Reads the first two bytes as a signed short, then removes them so the next field
			// starts at index 0.
			rv.SCNr = (int) ByteBuffer
					.wrap(ArrayUtils.toPrimitive(bList.subList(0, Short.SIZE / Byte.SIZE).toArray(new Byte[Short.SIZE / Byte.SIZE])))
					.order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			bList.subList(0, Short.SIZE / Byte.SIZE).clear();

			if(bList.size() < 1)
			{
				throw new Exception("not long enough to include the plan number");
			}
			// Masking with 0xff reads the byte unsigned, so a stored 200 stays 200 instead of
			// becoming -56.
			rv.PlanNr = bList.get(0).byteValue() & 0xff;
			// remove(Object) drops the first element equal to the head, which is the head itself,
			// so this acts as removing index 0.
			bList.remove(bList.get(0));

			if(bList.size() < 2)
			{
				throw new Exception("not long enough to include the cycle second");
			}
			rv.CycleSecond = (int) ByteBuffer
					.wrap(ArrayUtils.toPrimitive(bList.subList(0, Short.SIZE / Byte.SIZE).toArray(new Byte[Short.SIZE / Byte.SIZE])))
					.order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			bList.subList(0, Short.SIZE / Byte.SIZE).clear();

			if(bList.size() < 4)
			{
				throw new Exception("not long enough to include the preemption status");
			}
			rv.Preemption = ByteBuffer
					.wrap(ArrayUtils.toPrimitive(bList.subList(0, Integer.SIZE / Byte.SIZE).toArray(new Byte[Integer.SIZE / Byte.SIZE])))
					.order(GevasImportStatusObject.DefaultByteOrder).asIntBuffer().get();
			bList.subList(0, Integer.SIZE / Byte.SIZE).clear();

			if(bList.size() < 8)
			{
				throw new Exception("not long enough to include the request timestamp");
			}
			rv.RequestTS = ByteBuffer
					.wrap(ArrayUtils.toPrimitive(bList.subList(0, Long.SIZE / Byte.SIZE).toArray(new Byte[Long.SIZE / Byte.SIZE])))
					.order(GevasImportStatusObject.DefaultByteOrder).asLongBuffer().get();
			bList.subList(0, Long.SIZE / Byte.SIZE).clear();

			if(bList.size() < 8)
			{
				throw new Exception("not long enough to include the receipt timestamp");
			}
			rv.ReceiptTS = ByteBuffer
					.wrap(ArrayUtils.toPrimitive(bList.subList(0, Long.SIZE / Byte.SIZE).toArray(new Byte[Long.SIZE / Byte.SIZE])))
					.order(GevasImportStatusObject.DefaultByteOrder).asLongBuffer().get();
			bList.subList(0, Long.SIZE / Byte.SIZE).clear();

			// The signal group parser reads only what it needs from the remaining bytes and does
			// not report how many bytes it used.
			GevasSGStatusCollection sgData = GevasSGStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
			if(sgData == null)
			{
				throw new Exception("failed to parse the signal group data");
			}
			rv.SignalGroups.CopyFrom(sgData);

			// Re-serializing the parsed collection gives the number of bytes it took. For example,
			// three signal groups encode as 1 + 3*2 = 7 bytes, and these are stripped before the
			// detectors are read.
			Byte[] nBytesNeeded = sgData.ToByteStream(v, log);
			if(bList.size() < nBytesNeeded.length)
			{
				throw new Exception("not long enough to include the data for the signal groups");
			}
			bList.subList(0, nBytesNeeded.length).clear();

			GevasDetStatusCollection detData = GevasDetStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
			if(detData == null)
			{
				throw new Exception("failed to parse the detector data");
			}
			rv.Detectors.CopyFrom(detData);

			nBytesNeeded = detData.ToByteStream(v, log);
			if(bList.size() < nBytesNeeded.length)
			{
				throw new Exception("not long enough to include the data for the detectors");
			}
			bList.subList(0, nBytesNeeded.length).clear();

			GevasTransitStatusCollection transitData = GevasTransitStatusCollection.ParseByteStream(bList.toArray(new Byte[bList.size()]), v, log);
			if(transitData == null)
			{
				throw new Exception("failed to parse the transit data");
			}
			rv.Transit.CopyFrom(transitData);

			// Transit is the last block, so after it is stripped only bytes beyond this
			// intersection remain, and they are dropped with bList.
			nBytesNeeded = transitData.ToByteStream(v, log);
			if(bList.size() < nBytesNeeded.length)
			{
				throw new Exception("not long enough to include the data for transit");
			}
			bList.subList(0, nBytesNeeded.length).clear();
		}
		catch(Exception e)
		{
            // Any failure, including index or conversion errors from the steps above, is logged
            // when a logger is given and turns the result into null, so callers must check for
            // null.
            String s = ((e == null) ? "null" : ((e.getMessage() == null) ? "null" : e.getMessage()));
            if(log != null)
            {
                log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + s);
            }
			rv = null;
		}

		return rv;
	}

}
