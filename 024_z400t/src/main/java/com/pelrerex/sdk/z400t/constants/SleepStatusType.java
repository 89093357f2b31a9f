/*
 * Plain byte codes running from -1 to 7 in steps of one, so unlike SleepConfig's flags they cannot
 * be combined as bits.
 */
package com.pelrerex.sdk.z400t.constants;

public class SleepStatusType {

	public static final byte SLEEP_INVALID=-1;

	public static final byte SLEEP_OK=0;

	public static final byte SLEEP_INIT=1;

	public static final byte SLEEP_B_STOP=2;

	public static final byte SLEEP_H_STOP=3;

	public static final byte SLEEP_BODYMOVE=4;

	public static final byte SLEEP_LEAVE=5;

	public static final byte SLEEP_TURN_OVER=6;

	public static final byte SLEEP_BODYMOVE_TEMP=7;
}
