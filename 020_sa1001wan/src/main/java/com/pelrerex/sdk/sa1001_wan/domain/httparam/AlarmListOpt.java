/*
 * Getter-only holder of an alarm count and the alarm list. num is a signed byte, kept apart from
 * the list's size.
 */
package com.pelrerex.sdk.sa1001_wan.domain.httparam;

import java.util.List;

/**
 * 闹钟列表
 * 
 */
public class AlarmListOpt {
	/** 闹钟数量*/
	private byte num;
	/**闹钟列表*/
	private List<Alarm> alarms;

	public byte getNum() {
		return num;
	}
	public List<Alarm> getAlarms() {
		return alarms;
	}
}
