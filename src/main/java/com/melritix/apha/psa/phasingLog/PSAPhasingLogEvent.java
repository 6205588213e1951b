/*
 * Represents one phasing-log event: a TimeString plus the approaches it covers, keyed by approach
 * ID. It writes itself as JSON, XML or bytes, and reads itself back from XML or bytes. Every form
 * nests PSAPhasingLogApproachCollection for the approach list. In the binary form the TimeString
 * is not stored as text. ToByteArray reduces it to a 4-byte seconds count, and ParseByteArray
 * rebuilds a TimeString from that count, so the text read back need not match what was written.
 */
package com.melritix.apha.psa.phasingLog;

import com.melritix.util.data.Pair;
import com.melritix.util.data.StringOperations;
import com.melritix.util.data.Validation;
import com.melritix.util.logging.Logger;
import com.melritix.util.time.TimeOperations;
import com.melritix.util.time.TimeSpan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSAPhasingLogEvent {
	public String TimeString;
	public PSAPhasingLogApproachCollection Approaches;
	
	public PSAPhasingLogEvent()
	{
		Approaches = new PSAPhasingLogApproachCollection();
		Clear();
	}
	
	public PSAPhasingLogEvent(PSAPhasingLogEvent src)
	{
		Approaches = new PSAPhasingLogApproachCollection();
		CopyFrom(src);
	}
	
	public void CopyFrom(PSAPhasingLogEvent src)
	{
		this.Clear();
		if(src != null)
		{
			this.TimeString = src.TimeString;
			this.Approaches.CopyFrom(src.Approaches);
		}
	}
	
	public void Clear()
	{
		this.Clear(true);
	}
	
	public void Clear(Boolean complete)
	{
		// A fresh or cleared event has an empty TimeString, not null.
		this.TimeString = "";
		this.Approaches.Clear();
	}
	
	public String ToJSONString()
	{
		String s = "\"TimeString\":\"" + this.TimeString + "\"";
		String s1 = ",\"Approaches\":" + this.Approaches.ToJSONString();
		return "{" + s + s1 + "}";		
	}
	
	public String ToXMLString(){return ToXMLString(true, "");}
	public String ToXMLString(Boolean includeHeader){return ToXMLString(includeHeader, "");}
	public String ToXMLString(String prefix){return ToXMLString(true, prefix);}
	public String ToXMLString(Boolean includeHeader, String prefix)
	{
		String p1 = prefix;
		String p2 = p1 + StringOperations.SkinnyIndentation;
		
		StringBuilder sb = new StringBuilder();
		
		if(includeHeader)
		{
			sb.append(prefix + "<" + this.getClass().getSimpleName() + ">"); 
		}
		sb.append("\n" + p2 + "<TimeString>" + this.TimeString + "</TimeString>");
		
		if(this.Approaches.Items.size() > 0)
		{
			ArrayList<Integer>sList = new ArrayList<Integer>(this.Approaches.Items.keySet());
			// Approaches appear in ascending ID order, each inside an Approach tag written without
			// its own header.
			Collections.sort(sList);
			for(int num : sList)
			{
				sb.append("\n" + p2 + "<Approach>" + this.Approaches.Items.get(num).ToXMLString(false, p2) + "\n" + p2 + "</Approach>");
			}
		}
		
		if(includeHeader)
		{
			sb.append("\n" + prefix + "</" + this.getClass().getSimpleName() + ">");
		}
		
		return sb.toString();
	}
	
	public Byte[] ToByteArray()
	{
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		Pair<Boolean, Long> dtVal = new Pair<Boolean, Long>();
		
		// If TimeString does not validate as a date-time, 0 is written, so an empty or malformed
		// string encodes the same as 0 seconds.
		int totalTime = 0;
		dtVal = Validation.ValidateDateTimeStamp(this.TimeString);
		if(dtVal.Obj1)
		{
			totalTime = TimeOperations.GetSecondsSinceMidnight(dtVal.Obj2);
		}
		
		// 4 bytes of seconds, then the approach collection's count and items. ParseByteArray reads
		// them in this order.
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(4).order(PSACreatePhasingLogRequest.DefaultByteOrder).putInt(totalTime).array())));
		rv.addAll(Arrays.asList(this.Approaches.ToByteArray()));
		
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static PSAPhasingLogEvent ParseByteArray(Byte[] src){return ParseByteArray(src, null);}
	public static PSAPhasingLogEvent ParseByteArray(Byte[] src, Logger log)
	{
		PSAPhasingLogEvent rv = new PSAPhasingLogEvent();
		
		try
		{
			ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
			
			if(bList.size() >= 4)
			{
				int seconds = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 4).toArray(new Byte[4]))).order(PSACreatePhasingLogRequest.DefaultByteOrder).asIntBuffer().get();
				
				// The seconds become a TimeSpan with zero hours and minutes. GetCalendarToday
				// turns that into the value whose toString becomes TimeString.
				TimeSpan span = new TimeSpan(0, 0, seconds);
				
				String timestring = TimeOperations.GetCalendarToday(span).toString();
				
				rv.TimeString = timestring;
				
				bList.subList(0, 4).clear();
				
				PSAPhasingLogApproachCollection iData = PSAPhasingLogApproachCollection.ParseByteArray(bList.toArray(new Byte[bList.size()]), log);
				
				if(iData != null)
				{
					rv.Approaches.CopyFrom(iData);
					
					// Consumed bytes are measured by re-encoding the parsed approaches. Anything
					// past them is left for the enclosing parser.
					Byte[] nBytesNeeded = iData.ToByteArray();
					if(bList.size() >= nBytesNeeded.length)
					{
						bList.subList(0, nBytesNeeded.length).clear();
					}
					else throw new Exception("unable to remove consumed bytes from the approach data");
				}
				else throw new Exception("unable to parse approach data");
			}
			else throw new Exception("not long enough to parse the number");
		}
		catch(Exception e)
		{
			String s = (e != null && e.getMessage() != null) ? e.getMessage() : "null";
			if(log != null)log.Print("ERROR in PSAPhasingLogEvent::ParseByteArray() -- " + s);
			rv = null;
		}
		
		return rv;
	}
	
	/**
	 * The TimeString text is trimmed but not validated here. Invalid text only matters later, when
	 * ToByteArray turns it into 0. Approaches that fail to parse are skipped, and a repeated ID
	 * keeps the first one.
	 */
	public static PSAPhasingLogEvent ParseXML(Element src)
	{
		PSAPhasingLogEvent rv = null;
		
		if(src != null)
		{
			rv = new PSAPhasingLogEvent();
			
			Element timeStringNode = null;
			Element[] timeStringNodeList = StringOperations.SelectNodes(src, "TimeString");
			if(timeStringNodeList != null && timeStringNodeList.length != 0)timeStringNode = timeStringNodeList[0];
			if(timeStringNode != null)
			{
				rv.TimeString = timeStringNode.getTextContent().trim();
			}
			
			Element approachNodeList[] = StringOperations.SelectNodes(src, "Approach");
			if(approachNodeList != null)
			{
				for(Element approachNode: approachNodeList)
				{
					PSAPhasingLogApproach nApproach = PSAPhasingLogApproach.ParseXML(approachNode);
					if(nApproach != null)
					{
						if(!rv.Approaches.Items.containsKey(nApproach.ID))
						{
							rv.Approaches.Items.put(nApproach.ID, nApproach);
						}
					}
				}
			}
		}
		
		return rv;
	}
}
