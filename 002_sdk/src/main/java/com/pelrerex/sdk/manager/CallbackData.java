package com.pelrerex.sdk.manager;

/**
 * One result or pushed datum as it reaches the app. Callback type ids are numbered from
 * TYPE_DEVICE_ID (device operations) and TYPE_MONITOR_ID (monitor operations); the interfaces
 * that declare them post-increment these counters.
 */
public class CallbackData<T> {

	/**
	 * Not final: the interfaces that declare callback ids increment these counters.
	 */
	public static short TYPE_DEVICE_ID = 1000;
	public static short TYPE_MONITOR_ID = 2000;

	private short status;
	private short callbackType;
	/**
	 * Callback types of the families that name them with a String.
	 */
	private String callbackTypeName;
	private short msgType;
	private short notifyType;
	private byte frameType;
	private byte[] data;
	private T result;

	/**
	 * 0 is success; -1 not connected, -2 timeout, -3 refused by the peer, -4 Bluetooth off, -5 bad
	 * argument.
	 */
	public boolean isSuccess() {
		// status starts at 0, so a new CallbackData counts as a success until setStatus is called.
		return status == 0;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getCallbackType() {
		return callbackType;
	}

	public void setCallbackType(short callbackType) {
		this.callbackType = callbackType;
	}

	public String getCallbackTypeName() {
		return callbackTypeName;
	}

	/**
	 * An overload that sets the name, not the numeric type. toString shows the name whenever one
	 * is set.
	 */
	public void setCallbackType(String callbackTypeName) {
		this.callbackTypeName = callbackTypeName;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public short getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(short notifyType) {
		this.notifyType = notifyType;
	}

	public byte getFrameType() {
		return frameType;
	}

	public void setFrameType(byte frameType) {
		this.frameType = frameType;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public T getResult() {
		return result;
	}

	@SuppressWarnings("unchecked")
	public void setResult(Object result) {
		this.result = (T) result;
	}

	@Override
	public String toString() {
		return "CallbackData{status=" + status + ", callbackType=" + (callbackTypeName != null ? callbackTypeName : callbackType)
				+ ", msgType=" + msgType + ", notifyType=" + notifyType + ", frameType=" + frameType + ", result=" + result + "}";
	}
}
