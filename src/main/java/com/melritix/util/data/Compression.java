package com.melritix.util.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * In-memory gzip helpers. Failures return null instead of throwing.
 */
public class Compression
{
    public static int DefaultBufferSize = 4096;

    /*** [ Compress Data ] ***/
    /** compress data in input stream **/
    public static byte[] Compress(ByteArrayInputStream src)
    {
        ArrayList<Byte> byteList = new ArrayList<Byte>();
        // For a ByteArrayInputStream, available() is the count of unread bytes, so this consumes
        // the whole stream.
        while(src.available() > 0) { byteList.add( (byte) src.read()); }
        return Compress(ArrayUtils.toPrimitive(byteList.toArray(new Byte[byteList.size()])));
    }//Compress

    /** compress string **/
    public static byte[] Compress(String src) { return Compress(src.getBytes()); }

    /** Compress array of bytes **/
    public static byte[] Compress(byte[] src)
    {
        byte[] rv = null;

        try
        {
            GZIPOutputStream gzip = null;

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(byteOut);
            gzip.write(src, 0, src.length);
            // close() writes the gzip trailer, so it must come before toByteArray or the output is
            // incomplete.
            gzip.close();
            rv = byteOut.toByteArray();
        } catch (Exception e) { rv = null;}

        return rv;
    }//Compress

    /** compress contents of file **/
    public static byte[] CompressFile(String src)
    {
        byte[] rv = null;

        File file = new File(src);
        // A missing file or a read failure returns null.
        if(file.exists()) { try { Path path = Paths.get(src); byte[] fileBytes = Files.readAllBytes(path); rv = Compress(fileBytes); } catch(Exception ignore) { } }

        return rv;
    }//CompressFile


    /*** [ Decompress Data ] ***/


    public static byte[] DecompressBase64String(String src) { return DecompressBase64String(src, DefaultBufferSize); }
    /** decode base 64 string and decompress **/
    public static byte[] DecompressBase64String(String src, int bufferSize)
    {
        return Decompress( DatatypeConverter.parseBase64Binary(src), bufferSize);
    }//DecompressBase64String

    /** Decompress an array of bytes **/
    public static byte[] Decompress(byte[] src) { return Decompress(src, DefaultBufferSize); }

    /** Decompress an array of bytes with buffer size to use for decompression **/
    public static byte[] Decompress(byte[] src, int bufferSize) { return Decompress(new ByteArrayInputStream(src), bufferSize); }

    /** Decompress gzip data in memory with default buffer size **/
    public static byte[] Decompress(ByteArrayInputStream src) { return Decompress(src, DefaultBufferSize); }

    /** Decompress gzip data in memory, reading in chunks of bufferSize **/
    public static byte[] Decompress(ByteArrayInputStream src, int bufferSize)
    {
        byte[] rv = null;

        try
        {
            // A bufferSize of 0 makes read return 0, which gives an empty result. A negative size
            // throws and returns null.
            byte[] buffer = new byte[bufferSize];
            GZIPInputStream gzip = new GZIPInputStream(src);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            while(true)
            {
                int length = gzip.read(buffer);
                // read returns -1 at the end of the stream, so the loop stops on anything not
                // positive.
                if(length > 0)
                {
                    byteOut.write(buffer, 0, length);
                }
                else { break; }
            }//while

            gzip.close();
            rv = byteOut.toByteArray();
        } catch (Exception e) { rv = null;}

        return rv;
    }//Decompress

}//end of Compression
