/*
 * Holds a timer count and a list of AromaTimer objects. Nothing ties num to the list's size, a
 * byte count tops out at 127, and the list is null until set.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

import com.pelrerex.sdk.sa1001_wan.domain.AromaTimer;

import java.util.List;

/**
 * 香薰定时列表
 * 
 */
public class AromaTimerListOpt {
	/** 定时数量*/
	private byte num;
	/**定时对象列表*/
	private List<AromaTimer> aromatherapyList;
	
	
	public byte getNum() {
		return num;
	}
	public void setNum(byte num) {
		this.num = num;
	}
	public List<AromaTimer> getAromatherapyList() {
		return aromatherapyList;
	}
	public void setAromatherapyList(List<AromaTimer> aromatherapyList) {
		this.aromatherapyList = aromatherapyList;
	}
	
	
}
