/*
 * Byte identifiers, numbered 0 to 3, for four protocol kinds.
 */
package com.pelrerex.sdk.constant;

public class ProtocolType {
	public static final byte RESTON = 0;
	public static final byte SLEEPDOT = 1;
	public static final byte TCP_OLD = 2;
	public static final byte TCP_NEW = 3;

}
