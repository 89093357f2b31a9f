/*
 * Holds one real-time reading for a device: heart rate, breath rate, a status byte, a status
 * value, and sleep and wake flags. The static factory fills these from a ByteBuffer. The deviceId,
 * deviceType and leftRight fields are left for callers to set through their setters.
 */
package com.pelrerex.sdk.sdc100.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class RealTimeData extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String deviceId;
	private short deviceType;
	private byte leftRight;
	// 心率
	private short heartRate;
	// 呼吸率
	private short breathRate;
	private byte status;
	// 体动状态值
	private short statusValue;
	private int sleepFlag;
	private int wakeFlag;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public short getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}

	public byte getLeftRight() {
		return leftRight;
	}

	public void setLeftRight(byte leftRight) {
		this.leftRight = leftRight;
	}

	public short getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(short statusValue) {
		this.statusValue = statusValue;
	}

	public short getBreathRate() {
		return breathRate;
	}

	public void setBreathRate(short breathRate) {
		this.breathRate = breathRate;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public short getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(short heartRate) {
		this.heartRate = heartRate;
	}

	/**
	 * Reads 11 bytes from the buffer's current position and advances it past them. If fewer
	 * remain, the relative gets throw BufferUnderflowException. The status value is read as a
	 * short in the buffer's own byte order. The fields deviceId, deviceType and leftRight stay
	 * null or 0 here.
	 */
	public static RealTimeData byteBuffer2RealTimeData(ByteBuffer buffer) {
		RealTimeData data = new RealTimeData();
		buffer.getInt();// leading 4 bytes are skipped
		// Masking with 0xff keeps the value unsigned, so a byte 0xC8 becomes 200 instead of -56.
		// Breath rate is masked the same way.
		data.heartRate = (short) (buffer.get() & 0xff);
		data.breathRate = (short) (buffer.get() & 0xff);
		// Status and the two flags are not masked, so a byte 0xFF gives -1, not 255.
		data.status = buffer.get();
		data.statusValue = buffer.getShort();
		data.sleepFlag = (int) buffer.get();
		data.wakeFlag = (int) buffer.get();
		return data;
	}

	public int getSleepFlag() {
		return sleepFlag;
	}

	public void setSleepFlag(int sleepFlag) {
		this.sleepFlag = sleepFlag;
	}

	public int getWakeFlag() {
		return wakeFlag;
	}

	public void setWakeFlag(int wakeFlag) {
		this.wakeFlag = wakeFlag;
	}

	@Override
	public String toString() {
		// Leaves out deviceId, deviceType and leftRight, so log lines cannot tell devices or sides
		// apart.
		return "RealTimeBean [heartRate=" + heartRate
				+ ", breathRate=" + breathRate + ", status=" + status + ", statusValue=" + statusValue
				+ ", sleepFlag=" + sleepFlag + ", wakeFlag=" + wakeFlag + "]";
	}

}
