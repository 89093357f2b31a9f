/*
 * Holds the four single-byte frame type codes: ack, post, request and response.
 */
package com.pelrerex.sdk.manager;

public final class FrameType {

    public static final byte ACK=(byte)(0x00);

    public static final byte POST=(byte)(0x01);

    public static final byte REQUEST=(byte)(0x02);

    public static final byte RESPONSE=(byte)(0x03);
}
