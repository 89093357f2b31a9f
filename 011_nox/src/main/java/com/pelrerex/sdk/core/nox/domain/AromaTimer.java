/*
 * Describes an aroma timer and packs it into a byte buffer. A new timer starts from the defaults
 * set by init, and callers adjust fields through setters. fillbuffer then writes the fields in a
 * fixed order. equals and hashCode compare the schedule, not seqId.
 */
package com.pelrerex.sdk.core.nox.domain;

import com.pelrerex.sdk.core.nox.interfs.INoxManager;
import com.pelrerex.sdk.domain.BaseBean;

import java.nio.ByteBuffer;

public class AromaTimer extends BaseBean {

	private static final long serialVersionUID = 1L;
	//时间戳
	private long seqId;
	//定时开关，默认开
	private boolean isOpen;
	//开启时，默认21
	private byte startHour;
	//默认0
	private byte startMin;
	//表示星期的位，0~6，默认127
	private byte repeat;
	//持续时间，默认90
	private short continueTime;
	//风扇转速，默认设置普通
	private INoxManager.AromaSpeed aromaSpeed; 
	
	
	/**
	 * The constructor relies on init, so every new timer is on, starts at 21:00, repeats on all
	 * seven days, has a continueTime of 90 and uses the COMMON speed; seqId stays 0.
	 */
	public AromaTimer() {
		init();
	}
	
	/**
	 * init is public and can be called again later; it resets every schedule field to its default
	 * but leaves seqId untouched.
	 */
	public void init() {
		isOpen = true;
		startHour = 21;
		startMin = 0;
		repeat = 127;
		continueTime = 90;
		aromaSpeed = INoxManager.AromaSpeed.COMMON;
	}
	
	/**
	 * Writes 15 bytes in the buffer's own byte order: 8 for seqId, one each for the switch, hour,
	 * minute and repeat mask, 2 for continueTime and one for the speed. The buffer needs 15 bytes
	 * free, and a null aromaSpeed throws a NullPointerException at the last put.
	 */
	public void fillbuffer(ByteBuffer buffer) {
		buffer.putLong(seqId);
		// The boolean becomes one byte, 1 when open and 0 when closed.
		byte swf = 0;
		if(isOpen)
			swf = 1;
		buffer.put(swf);
		buffer.put(startHour);
		buffer.put(startMin);
		buffer.put(repeat);
		buffer.putShort(continueTime);
		buffer.put(aromaSpeed.getValue());
	}
	
	/**
	 * seqId is left out on purpose, so two timers with the same schedule and different ids compare
	 * equal. hashCode uses the same fields to match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AromaTimer other = (AromaTimer)obj;
		if (isOpen != other.isOpen) return false;
		if (startHour != other.startHour) return false;
		if (startMin != other.startMin) return false;
		if (repeat != other.repeat) return false;
		if (continueTime != other.continueTime) return false;
		if (aromaSpeed != other.aromaSpeed) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// With the defaults, the running value goes 1, 52, 1612, 50099, 1553159 before the speed's
		// hash is folded in.
		int result = (isOpen ? 1 : 0);
		result = 31 * result + startHour;
		result = 31 * result + startMin;
		result = 31 * result + repeat;
		result = 31 * result + continueTime;
		result = 31 * result + (aromaSpeed != null ? aromaSpeed.hashCode() : 0);
		return result;
	}
	
	
	
	
	
	public long getSeqId() {
		return seqId;
	}


	public void setSeqId(long seqId) {
		this.seqId = seqId;
	}


	public boolean isOpen() {
		return isOpen;
	}


	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}


	public byte getStartHour() {
		return startHour;
	}


	public void setStartHour(byte startHour) {
		this.startHour = startHour;
	}


	public byte getStartMin() {
		return startMin;
	}


	public void setStartMin(byte startMin) {
		this.startMin = startMin;
	}


	public byte getRepeat() {
		return repeat;
	}


	public void setRepeat(byte repeat) {
		this.repeat = repeat;
	}


	public short getContinueTime() {
		return continueTime;
	}


	public void setContinueTime(short continueTime) {
		this.continueTime = continueTime;
	}


	public INoxManager.AromaSpeed getAromaSpeed() {
		return aromaSpeed;
	}


	public void setAromaSpeed(INoxManager.AromaSpeed aromaSpeed) {
		this.aromaSpeed = aromaSpeed;
	}


	@Override
	public String toString() {
		return "AromaTimer [seqId=" + seqId + ", isOpen=" + isOpen + ", startHour=" + startHour
				+ ", startMin=" + startMin + ", repeat=" + repeat + ", continueTime=" + continueTime
				+ ", aromaSpeed=" + aromaSpeed + "]";
	}
	

	
	
}
