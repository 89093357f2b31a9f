/*
 * Parameters for deleting aroma timers: an operate flag that picks which timers go (0, 1 or 2 per
 * its comment) and a timer id, stored without checks.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

/**
 * 删除香薰定时
 * 
 */
public class AromaTimerDelOpt {
	/** 操作标识 （ 0=关，删除定时关，1=删除定时开，2=全部删除*/
	private byte operateFlag;
	/**定时ID*/
	private long aromatherapyId;
	
	
	public byte getOperateFlag() {
		return operateFlag;
	}
	public void setOperateFlag(byte operateFlag) {
		this.operateFlag = operateFlag;
	}
	public long getAromatherapyId() {
		return aromatherapyId;
	}
	public void setAromatherapyId(long aromatherapyId) {
		this.aromatherapyId = aromatherapyId;
	}
	
	
	
}
