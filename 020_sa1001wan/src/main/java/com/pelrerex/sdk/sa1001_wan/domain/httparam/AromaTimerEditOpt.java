/*
 * Parameters for adding or editing one aroma timer: an operate flag plus an AromaTimer reference.
 * The reference is held as given, so it is null until set.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

import com.pelrerex.sdk.sa1001_wan.domain.AromaTimer;

/**
 * 添加/编辑香薰定时
 * 
 */
public class AromaTimerEditOpt {
	/** 操作标识 （ 0=关，编辑定时关，1=编辑定时开*/
	private byte operateFlag;
	/**定时对象*/
	private AromaTimer aromatherapy;
	
	
	public byte getOperateFlag() {
		return operateFlag;
	}
	public void setOperateFlag(byte operateFlag) {
		this.operateFlag = operateFlag;
	}
	public AromaTimer getAromatherapy() {
		return aromatherapy;
	}
	public void setAromatherapy(AromaTimer aromatherapy) {
		this.aromatherapy = aromatherapy;
	}
	
	
	
}
