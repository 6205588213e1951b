package com.melritix.util.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class BitwiseOperations
{
    /* Operands Ops */

    public static byte And(byte lhs, byte rhs) { return (byte) (lhs & rhs); }
    public static byte Or(byte lhs, byte rhs) { return (byte) (lhs | rhs); }

    /* Bit-Order Manipulations */

    //Reverse the order of the bits in a byte
    public static byte ReverseByte (byte src)
    {
        // Swaps bits 0↔7, 1↔6, 2↔5 and 3↔4. For example 0b00000110 becomes 0b01100000, and 0x01
        // becomes 0x80.
        byte rv = (byte) (((src & 0x01) << 7) | ((src & 0x80) >> 7) | ((src & 0x02) << 5) | ((src & 0x40) >> 5) | ((src & 0x04) << 3) | ((src & 0x20) >> 3) | ((src & 0x08) << 1) | ((src & 0x10) >> 1));
        return rv;
    }//ReverseByte

    //Reverse the order of the Bytes in an array of bytes (bits within each byte are unchanged)
    public static Byte[] ReverseBytes(Byte[] src)
    {
        // The copy into a new ArrayList leaves the caller's array in its original order.
        ArrayList<Byte> Result = new ArrayList<Byte>(Arrays.asList(src));
        Collections.reverse(Result);
        return Result.toArray(new Byte[Result.size()]);
    }//ReverseBytes

    /* Bitwise Status Test */

    /**
     * Find the most significant position with a `1` (from left)
     * Right justified
     **/
    public static int FindLeadingNonZeroBitPosition(byte src)
    {
        int rv = 0;

        final byte[] bitMasks = new byte[] { (byte) 0b10000000, (byte) 0b01000000, (byte) 0b00100000, (byte) 0b00010000, (byte) 0b00001000, (byte) 0b00000100, (byte) 0b00000010, (byte) 0b00000001 };
        for(int i=0;i<bitMasks.length;i++)
        {
            // Position counts from bit 0 on the right, so 0x10 gives 4 and 0x80 gives 7. An input
            // of 0 returns 0, the same as 0x01.
            if( (bitMasks[i] & src) != 0) { rv = bitMasks.length - (i+1); break; }
        }//for

        return rv;
    }//FindLeadingNonZeroBitPosition

    /* Bitwise Decoding */

    //Decode a single byte (1) or several bytes into an array of flags (represented as bits in the byte utility)
    public static Boolean[] DecodeByte(byte src)
    {
        ArrayList<Boolean> rv = new ArrayList<Boolean>();
        byte[] bitMasks = new byte[] { 0b00000001, 0b00000010, 0b00000100, 0b00001000, 0b00010000, 0b00100000, 0b01000000, (byte) 0b10000000 };
        // Always returns 8 flags, and index i is bit i, so index 0 is the least significant bit.
        for(int i=0;i<bitMasks.length;i++) { rv.add( (bitMasks[i] & src) != 0 ); }
        return rv.toArray(new Boolean[rv.size()]);
    }//DecodeByte
    public static Boolean[] DecodeBytes(Byte[] src) { return DecodeBytes(src, src.length, 0); }
    public static Boolean[] DecodeBytes(Byte[] src, int nBytes) { return DecodeBytes(src, nBytes, 0); }
    public static Boolean[] DecodeBytes(Byte[] src, int nBytes, int index)
    {
        ArrayList<Boolean> rv = new ArrayList<Boolean>();
        // Each byte adds 8 flags. Stops after nBytes bytes or at the array end. With 3 bytes,
        // nBytes 2 and index 1, it returns 16 flags from bytes 1 and 2. An index past the end
        // gives an empty array.
        for(int i=index;i<src.length && (i - index) < nBytes;i++) { rv.addAll(Arrays.asList(DecodeByte(src[i]))); }
        return rv.toArray(new Boolean[rv.size()]);
    }//DecodeBytes

    /* Bitwise Encoding */

    //Encode up to 8 flags to a single byte
    public static byte EncodeByte(Boolean[] src)
    {
        int rv = 0;
        byte[] bitMasks = new byte[] { 0b00000001, 0b00000010, 0b00000100, 0b00001000, 0b00010000, 0b00100000, 0b01000000, (byte) 0b10000000 };

        // Flag i sets bit i. Flags past the eighth are ignored, missing ones leave bits 0, and a
        // null flag throws on unboxing.
        for(int i=0;i<bitMasks.length && i < src.length;i++) { if(src[i]) { rv |= bitMasks[i]; } }
        return (byte) rv;
    }//EncodeByte
    //Encode any number of flags to bytes (8 flags per byte)
    public static Byte[] EncodeBytes(Boolean[] src)
    {
        ArrayList<Byte> rv = new ArrayList<Byte>();
        byte[] bitMasks = new byte[] { 0b00000001, 0b00000010, 0b00000100, 0b00001000, 0b00010000, 0b00100000, 0b01000000, (byte) 0b10000000 };

        int cByte = 0;
        for(int i=0;i<src.length;i++)
        {
            // Flag i goes to bit i % 8 of byte i / 8.
            if(src[i]) { cByte |= bitMasks[i % bitMasks.length]; }
            // A byte is emitted every 8 flags and at the last flag. So 10 flags give 2 bytes, the
            // second holding flags 8–9 in bits 0–1. An empty input gives an empty array.
            if( ((i + 1) % bitMasks.length == 0) || i+1 == src.length) { rv.add( (byte) cByte); cByte = 0; }
        }//for

        return rv.toArray(new Byte[rv.size()]);
    }//EncodeBytes

    /* Boolean Helper Utilities */

    //Output bytes as hex values
    public static String toString(Byte[] src) { return toString(src, 0, ""); }
    public static String toString(Byte[] src, String linePrefix) { return toString(src, 0, linePrefix); }
    public static String toString(Byte[] src, int lineWidth) { return toString(src, lineWidth, ""); }
    public static String toString(Byte[] src, int lineWidth, String linePrefix)
    {
        StringBuilder sb = new StringBuilder();

        int col = 0;
        for(int i=0;i<src.length;i++, col++)
        {
            //start new line on line break
            if(col == lineWidth) { col = 0; }

            if(col >0)
            {
                sb.append(", ");
            }
            else
            {
                if(i > 0) { sb.append("\n"); }
                sb.append(linePrefix);
            }

            // Masking with 0xFF prints negative bytes as two hex digits, so -1 gives 0xff.
            sb.append("0x" + String.format("%02x", src[i] & 0xFF));
        }//for

        return sb.toString();
    }//toString
    //Output boolean values as bits
    public static String toString(Boolean[] src) { return toString(src, 0); }
    public static String toString(Boolean[] src, int colWidth)
    {
        StringBuilder sb = new StringBuilder();

        int col = 0;
        for(int i=0;i<src.length;i++, col++)
        {
            if(col == colWidth) { col = 0; }
            // A colWidth of 0 adds no spaces. With colWidth 4, eight flags print as "1010 0011",
            // in index order.
            if(colWidth > 0 && col == 0 && i > 0) { sb.append(" "); }
            sb.append(src[i] ? "1" : "0");
        }

        return sb.toString();
    }//toString
}//end of BitwiseOperations
