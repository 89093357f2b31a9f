/*
 * Sleep state codes numbered 0 to 3: none, out of bed, awake, asleep.
 */
package com.pelrerex.sdk.binatone.util;

public class SleepState {
	
	/**
	 * 无状态
	 *  
	 */
	public static final int SLEEP_STATE_NONE = 0x00;
	
	/**
	 * 未在床
	 *  
	 */
	public static final byte SLEEP_STATE_OUT_OF_BED = 0x01;
	
	/**
	 * 清醒
	 */
	public static final int SLEEP_STATE_AWAKE = 0x02;
	
	/**
	 * 入睡
	 */
	public static final byte SLEEP_STATE_ASLEEP = 0x03;
	

}
