/*
 * Defines status codes; AnalysisUtil masks each status to its low three bits, so only the codes
 * from 0x00 to 0x07 can ever match there.
 */
package com.pelrerex.sdk.p401m.util;

public class SleepStatusType {
	public static final byte SLEEP_OK = 0x00;
	public static final byte SLEEP_INIT = 0x01;
	public static final byte SLEEP_B_STOP = 0x02;
	public static final byte SLEEP_H_STOP = 0x03;
	public static final byte SLEEP_BODYMOVE = 0x04;
	public static final byte SLEEP_LEAVE = 0x05;
	public static final byte SLEEP_TURN_OVER = 0x06;
	public static final byte SLEEP_BODYMOVE_TEMP = 0x07;
	/**
	 * Casting 0xFF to byte gives -1.
	 */
	public static final byte SLEEP_INVALID = (byte) 0xFF;
}
