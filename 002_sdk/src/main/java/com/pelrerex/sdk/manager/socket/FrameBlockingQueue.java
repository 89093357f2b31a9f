/*
 * Matches response frames to sent requests by serial number: addSendPack records a serial as a
 * string, offer stores a frame only if its serial is recorded and then unregisters it, and peek
 * removes and returns the stored frame. All three methods lock the same instance.
 */
package com.pelrerex.sdk.manager.socket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds response frames keyed by serial number, accepting only frames whose
 * serial number was previously registered as sent.
 */
public class FrameBlockingQueue extends HashMap<Short, SocketFrame> {
	private String owner;
	private ArrayList<String> mSendPackHeadSeq = new ArrayList<String>();

	public FrameBlockingQueue(String owner) {
		super();
		this.owner = owner;
	}

	public synchronized void addSendPack(SocketFrame frame) {
		if (frame == null) return;
		String sendReq = String.valueOf(frame.getSerailNo());
		if (!mSendPackHeadSeq.contains(sendReq)) {
			mSendPackHeadSeq.add(sendReq);
		}
	}

	public synchronized boolean offer(SocketFrame frame) {
		boolean result = false;
		String receiveSeq = String.valueOf(frame.getSerailNo());
		// Once a frame is accepted, a later frame with the same serial is ignored unless
		// addSendPack registers that serial again.
		if (mSendPackHeadSeq.contains(receiveSeq)) {
			put(frame.getSerailNo(), frame);
			mSendPackHeadSeq.remove(receiveSeq);
		}
		return result;
	}

	public synchronized SocketFrame peek(short serailNo) {
		SocketFrame pack = get(serailNo);
		if (pack != null) {
			remove(serailNo);
		}
		return pack;
	}

}
