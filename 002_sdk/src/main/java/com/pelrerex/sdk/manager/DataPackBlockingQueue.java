package com.pelrerex.sdk.manager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds replies by the key of the request they answer, accepting only replies whose key was
 * registered as sent. Keys are compared by value, whatever number type or String carries them,
 * so a reply offered under a Byte sequence number matches a request registered under the same
 * int.
 */
public class DataPackBlockingQueue<T> extends HashMap<String, T> {
	private static final long serialVersionUID = 1L;

	private ArrayList<String> mSendPackKeys = new ArrayList<String>();

	private static String key(Object key) {
		// Byte 5, Integer 5 and "5" all become "5", and null becomes "null".
		return String.valueOf(key);
	}

	public synchronized void addSendPack(Object key) {
		String sendKey = key(key);
		// Duplicate keys are stored once, so one reply answers both requests that share a key.
		if (!mSendPackKeys.contains(sendKey)) {
			mSendPackKeys.add(sendKey);
		}
	}

	/**
	 * A reply whose key was never registered, or was already answered, is dropped.
	 */
	public synchronized boolean offer(T pack, Object key) {
		String receiveKey = key(key);
		// A null pack leaves its key registered; the key is consumed only when a reply is stored.
		if (pack != null && mSendPackKeys.remove(receiveKey)) {
			put(receiveKey, pack);
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored reply at most once, or null when none has arrived; never blocks.
	 */
	public synchronized T peek(Object key) {
		return remove(key(key));
	}
}
