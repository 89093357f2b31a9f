/*
 * Static helpers that convert between primitive values, primitive arrays and byte arrays, with no
 * shared state. Multi-byte integers are written and read big-endian (most significant byte first),
 * so int2byte/byte2Int, long2byte/byte2long and short2byte/byte2short are inverse pairs. Array
 * conversions narrow each element by keeping its low bits, and methods returning arrays build a
 * new one.
 */
package com.pelrerex.sdk.util;

import java.nio.charset.StandardCharsets;

/**
 * byte array data type conversion
 * 
 */
public class ByteUtil {
    
    /**
     * int[] -> byte[]
     * @param intAry int[]
     * @return byte[]
     */
    public static byte[] int2ByteArray(int[] intAry){
        byte[] byteAry = new byte[intAry.length];
        for(int i=0;i<byteAry.length;i++){
            // The cast keeps the low 8 bits, so 300 (0x12C) becomes 44 and 200 becomes -56.
            byteAry[i] = (byte)intAry[i];
        }
        return byteAry;
    }
    
    /**
     * short[] -> byte[], keeping the low 8 bits of each value as int2ByteArray does
     */
    public static byte[] short2ByteArray(short[] shortAry){
        byte[] byteAry = new byte[shortAry.length];
        for(int i=0;i<byteAry.length;i++){
            byteAry[i] = (byte)shortAry[i];
        }
        return byteAry;
    }
    
    public static short[] int2ShortArray(int[] intAry){
        short[] shortAry = new short[intAry.length];
        for(int i=0;i<shortAry.length;i++){
            // Keeps the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
            shortAry[i] = (short)intAry[i];
        }
        return shortAry;
    }
    
    public static char[] int2CharArray(int[] intAry){
        char[] charAry = new char[intAry.length];
        for(int i=0;i<charAry.length;i++){
            charAry[i] = (char)intAry[i];
        }
        return charAry;
    }

    /**
     * 4 bytes -> int
     * @param souce
     * @param begin
     * @return int
     */
    public static int byte2Int(byte[] souce, int begin){
        int iOutcome = 0;
        // Masking with 0xFF stops sign extension: byte 0x80 is -128, and unmasked it would set
        // every upper bit. Reads souce[begin] to souce[begin+3] and throws
        // ArrayIndexOutOfBoundsException if fewer remain. For example, {0,0,1,2} gives 258.
        iOutcome|= (souce[begin++]&0xFF)<<24;
        iOutcome|= (souce[begin++]&0xFF)<<16;
        iOutcome|= (souce[begin++]&0xFF)<<8;
        iOutcome|= (souce[begin++]&0xFF);
        return iOutcome;
    }

    /**
     * 8 bytes -> long
     * @param souce
     * @param begin
     * @return
     */
    public static long byte2long(byte[] souce, int begin){
        long iOutcome = 0l;
        // The cast to long must come before the shift, because an int shifted by 56 only moves 24
        // places (56 mod 32).
        iOutcome|= (long)(souce[begin++]&0xFF)<<56;
        iOutcome|= (long)(souce[begin++]&0xFF)<<48;
        iOutcome|= (long)(souce[begin++]&0xFF)<<40;
        iOutcome|= (long)(souce[begin++]&0xFF)<<32;
        iOutcome|= (long)(souce[begin++]&0xFF)<<24;
        iOutcome|= (long)(souce[begin++]&0xFF)<<16;
        iOutcome|= (long)(souce[begin++]&0xFF)<<8;
        iOutcome|= (long)(souce[begin++]&0xFF);
        return iOutcome;
    }

    /**
     * int -> 4 bytes
     * @param source
     * @return byte[]
     */
    public static byte[] int2byte(int source)
    {
        byte[] bLocalArr = new byte[4];
        long lSource = source&0xFFFFFFFFl;
        int i = 0;
        // For example, 258 gives {0,0,1,2} and -1 gives four 0xFF bytes.
        bLocalArr[i++] = (byte) (lSource>>24&0xFF);
        bLocalArr[i++] = (byte) (lSource>>16&0xFF);
        bLocalArr[i++] = (byte) (lSource>>8&0xFF);
        bLocalArr[i++] = (byte) (lSource>>0&0xFF);
        return bLocalArr;
    }

    /**
     * long -> 8 bytes
     * @param source
     * @return
     */
    public static byte[] long2byte(long source)
    {
        byte[] bLocalArr = new byte[8];
        long lSource = source;
        int i = 0;
        // Each step takes one byte, from the highest down to the lowest, so 1L gives seven zeros
        // followed by 1.
        bLocalArr[i++] = (byte) (lSource>>56&0xFF);
        bLocalArr[i++] = (byte) (lSource>>48&0xFF);
        bLocalArr[i++] = (byte) (lSource>>40&0xFF);
        bLocalArr[i++] = (byte) (lSource>>32&0xFF);
        bLocalArr[i++] = (byte) (lSource>>24&0xFF);
        bLocalArr[i++] = (byte) (lSource>>16&0xFF);
        bLocalArr[i++] = (byte) (lSource>>8&0xFF);
        bLocalArr[i++] = (byte) (lSource>>0&0xFF);
        return bLocalArr;
    }

    /**
     * bytes -> a field of n bytes: zero-padded, or cut to n
     */
    public static byte[] toNBytes(int n, byte[] source) {
        byte[] field = new byte[n];
        if (source != null) {
            // A longer source is cut to its first n bytes, and a shorter one is padded with
            // trailing zeros. A null source yields n zero bytes, and a negative n throws
            // NegativeArraySizeException.
            System.arraycopy(source, 0, field, 0, Math.min(n, source.length));
        }
        return field;
    }

    public static byte[] to32Bytes(byte[] source) {
        return toNBytes(32, source);
    }

    public static byte[] to64Bytes(byte[] source) {
        return toNBytes(64, source);
    }

	/** 
	 * convert short (16 bits) to two bytes */
	public static byte[] short2byte(short source){
		int iSource = (int)(source&0xFFFF);
		byte[] bb = new byte[2];
		bb[0] = (byte)(iSource >> 8&0xFF);
		bb[1] = (byte)(iSource >> 0&0xFF);
		return bb;
	}
    
	/** 
	 * convert 2 bytes into a short  (16 bits) */
	public static short byte2short(byte[] bb,int index){
		short sOutcome = 0;
		// Bytes 0xFF,0xFF give -1 and 0x01,0x00 give 256.
		sOutcome|= (short)((bb[index++]&0xFF)<<8);
		sOutcome|= (short)(bb[index++]&0xFF);
		return sOutcome;
	}

	/**
	 * convert a String to its UTF-8 bytes */
	public static byte[] str2Byte(String str) {
		// A null str throws NullPointerException.
		return str.getBytes(StandardCharsets.UTF_8);
	}
}
