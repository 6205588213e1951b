/*
 * Represents one predicted signal change (bulb color, time until it happens and a confidence
 * value) and converts it among JSON, XML attributes and a fixed five-byte binary form. JSON comes
 * in a full form with spelled-out keys and a simplified form with short keys and an abbreviated
 * color. ToByteArray and ParseByteArray share one layout and PSAPredictionObject.DefaultByteOrder,
 * so the two must change together. ParseXML reads the same attribute names that
 * GetXMLAttributeString writes and matches the color by enum name.
 */
package com.melritix.apha.prediction.psa;

import com.melritix.apha.psa.PSAPredictionsRequest;
import com.melritix.apha.status.APIConstants;
import com.melritix.util.data.Pair;
import com.melritix.util.data.Validation;
import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Element;

public class PSAPredictionChange {
	public static String DefaultXMLTag = "Change";
	public int TimeToChange;
	public int Confidence;
	public APIConstants.SignalState BulbColor;
	
	public PSAPredictionChange() {
		TimeToChange = 0;
		Confidence = 0;
		BulbColor = APIConstants.SignalState.Unknown;
	}
	
	/**
	 * Relies on CopyFrom to set every field; a null source gives the defaults set by Clear.
	 */
	public PSAPredictionChange(PSAPredictionChange src) {
		CopyFrom(src);
	}
	
	public PSAPredictionChange(APIConstants.SignalState _BulbColor, int _TimeToChange, int _Confidence) {
		BulbColor = _BulbColor;
		TimeToChange = _TimeToChange;
		Confidence = _Confidence;
	}
	
	public void CopyFrom(PSAPredictionChange src) {
		Clear();
		if (src != null) {
			TimeToChange = src.TimeToChange;
			Confidence = src.Confidence;
			BulbColor = src.BulbColor;
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	
	public void Clear(Boolean complete) {
		TimeToChange = 0;
		Confidence = 0;
		BulbColor = APIConstants.SignalState.Unknown;
	}
	
	public String ToJSONString() { return ToJSONString(PSAPredictionsRequest.PredictionResponseTypes.Full); }
	/**
	 * Any format other than Simplified, including null, produces the full key names.
	 */
	public String ToJSONString(PSAPredictionsRequest.PredictionResponseTypes format) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("{");
		if (format == PSAPredictionsRequest.PredictionResponseTypes.Simplified) {
			sb.append("\"tc\":" + TimeToChange);
			sb.append(",\"cf\":" + Confidence);
			sb.append(",\"ns\":\"" + APIConstants.Abbreviation(BulbColor) + "\"");
		}
		else {
			sb.append("\"TimeToChange\":" + TimeToChange);
			sb.append(",\"Confidence\":" + Confidence);
			sb.append(",\"BulbColor\":\"" + BulbColor.name() + "\"");
		}
		sb.append("}");
		
		return sb.toString();
	}
	
	public String GetXMLAttributeString() {
		String s1 = "timeToChange=\"" + TimeToChange + "\"";
		String s2 = " confidence=\"" + Confidence + "\"";
		String s3 = " bulbColor=\"" + BulbColor.name() + "\"";
		return s1 + s2 + s3;
	}
	
	public String ToXMLString() { return ToXMLString(DefaultXMLTag, ""); }
	/**
	 * Produces one self-closing element after the prefix, e.g. <Change timeToChange="5"
	 * confidence="80" bulbColor="..." /> with the color written as its enum name.
	 */
	public String ToXMLString(String header, String prefix) {
		StringBuilder sb = new StringBuilder();
		String attStr = GetXMLAttributeString();
		if (attStr.length() > 0) attStr = " " + attStr;
		sb.append(prefix + "<" + header + attStr + " />");
		
		return sb.toString();
	}
	
	/**
	 * Writes exactly five bytes: time to change and confidence as 16-bit shorts, then the color's
	 * ordinal as one byte. Values are narrowed to short, so only the low 16 bits are kept; e.g.
	 * 300 is 0x012C, written as the bytes 0x01 and 0x2C arranged per DefaultByteOrder.
	 */
	public Byte[] ToByteArray(Versioning v) {
		ArrayList<Byte> rv = new ArrayList<Byte>();
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)TimeToChange).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(PSAPredictionObject.DefaultByteOrder).putShort((short)Confidence).array())));
		rv.add((byte)BulbColor.ordinal());
		return rv.toArray(new Byte[rv.size()]);
	}
	
	public static Pair<Integer, PSAPredictionChange> ParseByteArray(Byte[] src, Versioning v, int cOffset) {
		return ParseByteArray(src, v, null, cOffset);
	}
	
	/**
	 * Reads the five bytes that ToByteArray writes, starting at cOffset, and returns the offset
	 * just past them with the decoded change. A short buffer or an out-of-range color makes it log
	 * (when a logger is given) and return null.
	 */
	public static Pair<Integer, PSAPredictionChange> ParseByteArray(Byte[] src, Versioning v, Logger log, int cOffset) {
		Pair<Integer, PSAPredictionChange> rv;
		rv = new Pair<Integer, PSAPredictionChange>();
		rv.Obj1 = cOffset;
		rv.Obj2 = new PSAPredictionChange();
		try {
			int tByte;
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to parse the time to change");
			// The short is sign-extended when widened to int, so a stored 0xFFFF reads back as -1.
			rv.Obj2.TimeToChange = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;
			
			if (src.length < rv.Obj1 + 2) throw new Exception("not long enough to parse the confidence");
			rv.Obj2.Confidence = ByteBuffer.wrap(ArrayUtils.toPrimitive(Arrays.copyOfRange(src, rv.Obj1, rv.Obj1 + 2))).order(PSAPredictionObject.DefaultByteOrder).asShortBuffer().get();
			rv.Obj1 += 2;
			
			if (src.length < rv.Obj1 + 1) throw new Exception("not long enough to parse the bulb color");
			tByte = (int)src[rv.Obj1];
			// Only ordinals below Count are accepted, so Count itself and anything after it are
			// rejected. The byte is signed, so encoded values above 127 arrive negative and fail
			// as well.
			if ((tByte < 0) || (tByte >= APIConstants.SignalState.Count.ordinal())) throw new Exception("unexpected bulb color: " + tByte);
			rv.Obj2.BulbColor = APIConstants.SignalState.values()[tByte];
			rv.Obj1++;
		} catch (Exception e) {
			String s = ((e != null) && (e.getMessage() != null)) ? e.getMessage() : "null";
			if (log != null) log.Print("ERROR in PSAPredictionChange::ParseByteArray() -- " + s);
			rv = null;
		}
		return rv;
	}
	
	/**
	 * Compares the trimmed text with enum names exactly, case included, and checks only ordinals
	 * below Count; anything else gives Unknown.
	 */
	public static APIConstants.SignalState ParseSignalState(String src) {
		APIConstants.SignalState rv;
		String _src = src.trim();
		int i;
		for (i=0 ; i<APIConstants.SignalState.Count.ordinal() ; i++) {
			rv = APIConstants.SignalState.values()[i];
			if (rv.name().equals(_src)) return rv;
		}
		return APIConstants.SignalState.Unknown;
	}
	
	public static PSAPredictionChange ParseXML(Element src) {
		return ParseXML(src, null);
	}
	
	/**
	 * Returns null for a null element. Otherwise each attribute overrides its default only when
	 * present. A number is taken only when ValidateIntegerString reports it valid, so a bad value
	 * leaves that field at zero.
	 */
	public static PSAPredictionChange ParseXML(Element src, Logger log) {
		PSAPredictionChange rv;
		Pair<Boolean, Integer> iVal;
		if (src == null) rv = null;
		else {
			String dTemp;
			iVal = new Pair<Boolean, Integer>();
			rv = new PSAPredictionChange();
			dTemp = src.getAttribute("timeToChange");
			if (dTemp != null) {
				iVal = Validation.ValidateIntegerString(dTemp);
				if (iVal.Obj1) rv.TimeToChange = iVal.Obj2;
			}
			dTemp = src.getAttribute("confidence");
			if (dTemp != null) {
				iVal = Validation.ValidateIntegerString(dTemp);
				if (iVal.Obj1) rv.Confidence = iVal.Obj2;
			}
			dTemp = src.getAttribute("bulbColor");
			if (dTemp != null) rv.BulbColor = ParseSignalState(dTemp);
		}
		return rv;
	}
}
