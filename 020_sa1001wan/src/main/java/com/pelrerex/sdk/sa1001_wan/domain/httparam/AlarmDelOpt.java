/*
 * Request parameters for deleting an alarm: a message code, an operate code and the 64-bit id of
 * the target alarm, each stored unchecked behind a getter and setter.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

/**
 * 闹钟删除请求参数
 * 
 */
public class AlarmDelOpt {
	private short messageCode;
	/** 操作码：00-关闭闹钟*/
	private byte operateCode;
	/**闹钟Id*/
	private long alarmId;
	
	
	public short getMessageCode() {
		return messageCode;
	}
	public void setMessageCode(short messageCode) {
		this.messageCode = messageCode;
	}
	public byte getOperateCode() {
		return operateCode;
	}
	public void setOperateCode(byte operateCode) {
		this.operateCode = operateCode;
	}
	public long getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}
	
	
}
