/*
 * Carries one real-time reading and can build itself from a ByteBuffer. The reading holds heart
 * rate, breath rate, status, status value, sleep and wake flags, temperature and humidity.
 * byteBuffer2RealTimeData reads these fields in a fixed order from the buffer's current position
 * and advances that position, so the caller must place the buffer at the start of a record.
 */
package com.pelrerex.sdk.z400twp.domain;

import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class RealTimeData extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * When parsed, heartRate and breathRate hold an unsigned byte, 0 to 255, widened to short.
	 */
	private short heartRate;
	private short breathRate;
	private byte status; //当前呼吸，心跳状态标志位
	private short statusValue;
	private byte temp;
	private byte humidity;
	private int sleepFlag;
	private int wakeFlag;
	
	public short getStatusValue() {
		return statusValue;
	}
	public void setStatusValue(short statusValue) {
		this.statusValue = statusValue;
	}
	public byte getTemp() {
		return temp;
	}
	public void setTemp(byte temp) {
		this.temp = temp;
	}
	public byte getHumidity() {
		return humidity;
	}
	public void setHumidity(byte humidity) {
		this.humidity = humidity;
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
	
	
	// 数据格式：时间戳(4字节，跳过)、心率、呼吸率、状态、状态值(2字节)、睡眠标志、清醒标志、温度、湿度
	public static RealTimeData byteBuffer2RealTimeData(ByteBuffer buffer){
		RealTimeData bean=new RealTimeData();
		// The first 4 bytes are read and dropped, and nothing of them is stored in the bean.
		buffer.getInt();
		// Masking with 0xFF reads the byte as unsigned, so a raw 0xC8 gives 200 rather than -56.
		bean.heartRate=(short) (buffer.get()&0xFF);
		bean.breathRate=(short) (buffer.get()&0xFF);
		// Status, temperature and humidity stay signed bytes, so a raw 0xC8 here reads as -56.
		bean.status=buffer.get();
		// getShort follows the buffer's byte order, which is big-endian unless the caller changed
		// it.
		bean.statusValue=buffer.getShort();
		// The sleep and wake flags widen a signed byte to int, so they range from -128 to 127.
		bean.sleepFlag=buffer.get();
		bean.wakeFlag=buffer.get();
		bean.temp=buffer.get();
		bean.humidity=buffer.get();
		// One record uses 4+1+1+1+2+1+1+1+1 = 13 bytes; with fewer remaining, a get throws
		// BufferUnderflowException.
		return bean;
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
		return "RealTimeBean [heartRate=" + heartRate + ", breathRate=" + breathRate + ", status=" + status + ", statusValue=" + statusValue + ", sleepFlag="
				+ sleepFlag + ", wakeFlag=" + wakeFlag + "]";
	}

	
	
}
