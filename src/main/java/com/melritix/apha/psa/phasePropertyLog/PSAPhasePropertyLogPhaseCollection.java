/*
 * Groups phases by maneuver, with at most one phase per maneuver, and serializes the group to JSON
 * and to a length-prefixed byte form. The byte form is a two-byte phase count in
 * PSACreatePhasePropertyLogRequest.DefaultByteOrder, followed by each phase's two bytes in enum
 * declaration order. ParseByteArray walks that layout back and hands each phase to
 * PSAPhasePropertyLogPhase.ParseByteArray.
 */
package com.melritix.apha.psa.phasePropertyLog;

import com.melritix.apha.psa.psaTopology.PSATopoLane;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

public class PSAPhasePropertyLogPhaseCollection
{
	public HashMap<PSATopoLane.PSAManeuverImage, PSAPhasePropertyLogPhase> Items;

	public PSAPhasePropertyLogPhaseCollection()
	{
		Items = new HashMap<PSATopoLane.PSAManeuverImage, PSAPhasePropertyLogPhase>();
	}

	public PSAPhasePropertyLogPhaseCollection(PSAPhasePropertyLogPhaseCollection src)
	{
		this();
		CopyFrom(src);
	}

	public void CopyFrom(PSAPhasePropertyLogPhaseCollection src)
	{
		Clear();
		if (src != null)
		{
			// Each phase is deep-copied and re-keyed by its own Maneuver, so two source entries
			// holding the same maneuver collapse into one.
			for (PSAPhasePropertyLogPhase cPhase : src.Items.values()) Items.put(cPhase.Maneuver, new PSAPhasePropertyLogPhase(cPhase));
		}
	}

	public void Clear()
	{
		Clear(true);
	}

	public void Clear(Boolean complete)
	{
		Items.clear();
	}

	public String ToJSONString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		{
			sb.append("\"Items\":{");
			// Keys are sorted in enum declaration order, so the output does not depend on HashMap
			// iteration order. Each key is written as the lower-cased maneuver name.
			ArrayList<PSATopoLane.PSAManeuverImage> sList = new ArrayList<PSATopoLane.PSAManeuverImage>(Items.keySet());
			Collections.sort(sList);
			for (int i = 0; i < sList.size(); i++)
			{
				if (i > 0) sb.append(",");
				sb.append("\"" + sList.get(i).name().toLowerCase() + "\":");
				sb.append(Items.get(sList.get(i)).ToJSONString());
			}
			sb.append("}");

		}
		sb.append("}");
		return sb.toString();
	}

	public Byte[] ToByteArray()
	{
		// first map the number of phases in our HashMap into 2 bytes
		// second, take those bytes and add them to the start of our to-be-returned array
		// then, run through the array populating it as normal
		final ArrayList<Byte> rv = new ArrayList<Byte>();
		// The count is cast to short. For example, three phases give two header bytes followed by
		// six phase bytes, eight in all.
		Short phases = (short)Items.size();
		byte[] nBytes = ByteBuffer.allocate(2).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).putShort(phases).array();
		rv.addAll(Arrays.asList(ArrayUtils.toObject(nBytes)));
		ArrayList<PSATopoLane.PSAManeuverImage> sList = new ArrayList<PSATopoLane.PSAManeuverImage>(Items.keySet());
		Collections.sort(sList);
		for (PSATopoLane.PSAManeuverImage key : sList)
		{
			Byte[] cBytes = Items.get(key).ToByteArray();
			rv.addAll(Arrays.asList(cBytes));
		}
		return rv.toArray(new Byte[rv.size()]);
	}

	public static PSAPhasePropertyLogPhaseCollection ParseByteArray(Byte [] src)
	{
		return ParseByteArray(src, null);
	}

	/**
	 * A count of zero or less reads no phases and yields an empty collection, and bytes left after
	 * the last counted phase are ignored. Any failure, such as too few bytes, an unparsable phase
	 * or a maneuver that appears twice, is logged when log is given and returns null.
	 */
	public static PSAPhasePropertyLogPhaseCollection ParseByteArray(Byte [] src, Logger log)
	{
		PSAPhasePropertyLogPhaseCollection rv = new PSAPhasePropertyLogPhaseCollection();
		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			if(bList.size() < 2) throw new Exception("not long enough to parse the phase count");
			ShortBuffer sBuffer = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(PSACreatePhasePropertyLogRequest.DefaultByteOrder).asShortBuffer();
			short nPhases = sBuffer.get();
			bList.subList(0, 2).clear();
			for(int i = 0; i < nPhases; ++i)
			{
				PSAPhasePropertyLogPhase cPhase = PSAPhasePropertyLogPhase.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				if(cPhase == null) throw new Exception("unable to parse phase at index: " + i);
				if(rv.Items.containsKey(cPhase.Maneuver)) throw new Exception("event: " + cPhase.Maneuver.name() + " already exists in the group");
				rv.Items.put(cPhase.Maneuver, cPhase);
				// The phase parser does not report how much it read, so the parsed phase is
				// serialized again. Its length, two bytes, is then dropped from the front before
				// the next iteration.
				Byte[] nBytesNeeded = cPhase.ToByteArray();
				if(bList.size() < nBytesNeeded.length) throw new Exception("unable to remove consumed bytes from phase at index: " + i);
				bList.subList(0, nBytesNeeded.length).clear();
			}
		}
		catch(Exception e)
		{
			String s = (e != null) ? ((e.getMessage() != null) ? (e.getMessage()) : ("null")) : ("null");
			if(log != null) log.Print("ERROR in PSAPhasePropertyLogPhaseCollection::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
}
