package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.BleNoxAlarmInfo;

import java.util.List;

/**
 * 闹钟命令
 * 
 */
public interface IAlarmManager {
	/**
	 * Alarm method codes use the 3000 range; INoxManager also takes in the 4000, 5000 and 6000
	 * ranges, so codes must stay unique across all of them.
	 */
	static final short METHOD_ALARM_GET = 3000; // 获取闹钟
	static final short METHOD_ALARM_ADD = 3001; // 添加闹钟
	static final short METHOD_ALARM_UPDATE = 3002;// 更新闹钟
	static final short METHOD_ALARM_DELETE = 3003;// 删除闹钟
	static final short METHOD_ALARM_START = 3004; // 闹钟开启
	static final short METHOD_ALARM_STOP = 3005; // 闹钟关闭
	static final short METHOD_ALARM_PREVIEW_START = 3006; // 预览开启
	static final short METHOD_ALARM_PREVIEW_STOP = 3007; // 预览关闭
	static final short METHOD_ALARM_ENABLE = 3008; // 闹钟启用
	static final short METHOD_ALARM_DISABLE = 3009; // 闹钟禁用

	/**
	 * 获取闹钟
	 * 
	 * @param seq
	 */
	void alarmGet(int seq);

	/**
	 * 添加闹钟
	 * 
	 * @param alarmInfo
	 */
	void alarmAdd(BleNoxAlarmInfo alarmInfo);

	/**
	 * 更新闹钟
	 * 
	 * @param alarmInfo
	 * @param seq
	 */
	void alarmUpdate(BleNoxAlarmInfo alarmInfo, int seq);

	/**
	 * 重新设置所有闹钟
	 * 
	 * @param alarmList
	 */
	void alarmUpdate(List<BleNoxAlarmInfo> alarmList);

	/**
	 * 删除闹钟
	 * 
	 * @param alarmId
	 * @param seq
	 */
	void alarmDelete(long alarmId, int seq);

	/**
	 * 闹钟开始
	 * 
	 * @param alarmId
	 * @param seq
	 */
	void alarmStart(long alarmId, int seq);

	/**
	 * 闹钟停止
	 * 
	 * @param alarmId
	 * @param seq
	 */
	void alarmStop(long alarmId, int seq);

	/**
	 * 预览闹钟停止
	 * 
	 * @param seq
	 */
	void alarmPreviewStop(int seq);

	/**
	 * 闹钟启用
	 * 
	 * @param alarmId
	 * @param seq
	 */
	void alarmEnable(long alarmId, int seq);

	/**
	 * 闹钟禁用
	 * 
	 * @param alarmId
	 * @param seq
	 */
	void alarmDiable(long alarmId, int seq);

	/**
	 * These are control bytes, separate from the METHOD_ALARM_* codes above.
	 */
	static class AlarmCtrl {
		public static final byte STOP = 0x00;// 停止闹钟
		public static final byte START = 0x01;// 开始闹钟
		public static final byte LAYZY = 0x02;// 推迟
		public static final byte PREVIEW_START = 0x03;// 预览闹钟
		public static final byte PREVIEW_STOP = 0x04;// 停止预览
		/**
		 * The cast is needed because 0xe5 is above Byte.MAX_VALUE, so it is stored as -27, with
		 * DISABLE as -26 and ENABLE as -25.
		 */
		public static final byte DELETE = (byte) 0xe5;// 删除闹钟
		public static final byte DISABLE = (byte) 0xe6;// 禁用闹钟
		public static final byte ENABLE = (byte) 0xe7;// 启用闹钟
	}
}
