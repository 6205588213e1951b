/*
 * Holds the status of one transit vehicle as four ints and converts it to JSON or to a fixed
 * 8-byte record. ToByteStream writes ID, Route, Line and Course as 16-bit shorts in
 * GevasImportStatusObject.DefaultByteOrder. ParseByteStream reads them back in the same order, and
 * the collection class re-encodes a parsed record to learn how many bytes it used.
 */
package com.melritix.apha.gevasImport;

import com.melritix.util.gui.Versioning;
import com.melritix.util.logging.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class GevasTransitStatus {
	
	public int ID;
	public int Route;
	public int Line;
	public int Course;
	
	public GevasTransitStatus() {
		ID = 0;
		Route = 0;
		Line = 0;
		Course = 0;
	}
	
	/**
	 * Route, Line and Course keep Java's default of 0.
	 */
	public GevasTransitStatus(int _id) {
		ID = _id;
	}
	
	public GevasTransitStatus(GevasTransitStatus src) {
		CopyFrom(src);
	}
	
	public void CopyFrom(GevasTransitStatus src) {
		Clear();
		if(src != null) {
			ID = src.ID;
			Route = src.Route;
			Line = src.Line;
			Course = src.Course;
		}
	}
	
	public void Clear() {
		Clear(true);
	}
	/**
	 * A partial clear keeps the ID and zeroes only the three data fields.
	 */
	public void Clear(Boolean complete) {
		
		if(complete) ID = 0;
		Route = 0;
		Line = 0;
		Course = 0;
		
	}
	
	public String ToJSONString() {
		
		String sKey = "";
		String sValue = "";
		
		sKey = "\"ID\":";
		sValue = ID + "";
		String idJson = sKey + sValue;
		
		sKey = ",\"Route\":";
		sValue = Route + "";
		String routeJson = sKey + sValue;
		
		sKey = ",\"Line\":";
		sValue = Line + "";
		String lineJson = sKey + sValue;
		
		sKey = ",\"Course\":";
		sValue = Course + "";
		String courseJson = sKey + sValue;
		
		return "{" + idJson + routeJson + lineJson + courseJson + "}";
		
	}
	
	public Byte[] ToByteStream(Versioning v) {
		return ToByteStream(v, null);
	}
	/**
	 * Each field is cast to short, so only its low 16 bits are kept; for example, 70000 is written
	 * as 4464. The result is always 8 bytes long.
	 */
	public Byte[] ToByteStream(Versioning v, Logger log) {
		
		ArrayList<Byte> rv = new ArrayList<Byte>();
		
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(GevasImportStatusObject.DefaultByteOrder).putShort((short)ID).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(GevasImportStatusObject.DefaultByteOrder).putShort((short)Route).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(GevasImportStatusObject.DefaultByteOrder).putShort((short)Line).array())));
		rv.addAll(Arrays.asList(ArrayUtils.toObject(ByteBuffer.allocate(2).order(GevasImportStatusObject.DefaultByteOrder).putShort((short)Course).array())));
		
		return rv.toArray(new Byte[rv.size()]);
		
	}
	public static GevasTransitStatus ParseByteStream(Byte[] src, Versioning v) {
		return ParseByteStream(src, v, null);
	}
	/**
	 * Returns null, with a log message, when fewer than 8 bytes are given. Bytes after the first 8
	 * are ignored, which lets callers pass the rest of a longer stream.
	 */
	public static GevasTransitStatus ParseByteStream(Byte[] src, Versioning v, Logger log) {
		
		GevasTransitStatus rv = new GevasTransitStatus();
		// src must not be null, since Arrays.asList is called before the try block.
		ArrayList<Byte> bList = new ArrayList<Byte>(Arrays.asList(src));
		
		try {
			
			if(bList.size() < 2) throw new Exception("not long enough to include the station id");
			// The short is read as signed, so a value such as 40000 that was written comes back as
			// -25536.
			rv.ID = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			// Removing the consumed pair keeps the next field at index 0.
			bList.subList(0, 2).clear();
			
			if(bList.size() < 2) throw new Exception("not long enough to include the route");
			rv.Route = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			bList.subList(0, 2).clear();
			
			if(bList.size() < 2) throw new Exception("not long enough to include the line");
			rv.Line = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			bList.subList(0, 2).clear();
			
			if(bList.size() < 2) throw new Exception("not long enough to include the course");
			rv.Course = ByteBuffer.wrap(ArrayUtils.toPrimitive(bList.subList(0, 2).toArray(new Byte[2]))).order(GevasImportStatusObject.DefaultByteOrder).asShortBuffer().get();
			bList.subList(0, 2).clear();
			
		}
		catch(Exception e) {
			
			String message = (e != null && e.getMessage() != null) ? (e.getMessage()) : ("null");
			if(log != null) log.Print("ERROR in " + rv.getClass().getSimpleName() + "::ParseByteStream() -- " + message);
			
			rv = null;
			
		}
		
		return rv;
		
	}

}
