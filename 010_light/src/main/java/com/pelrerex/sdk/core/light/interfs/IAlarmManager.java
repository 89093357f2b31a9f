package com.pelrerex.sdk.core.light.interfs;

import com.pelrerex.sdk.core.light.domain.AlarmInfo;

import java.util.List;

/**
 * @ClassName: IAlarmManager
 * @Description:闹钟管理接口
 */
public interface IAlarmManager {
	/**
	 * 查
	 */
	short METHOD_ALARM_GET = 3000; 
	/**
	 * 新增
	 */
	short METHOD_ALARM_ADD = 3001;
	/**
	 * 更新
	 */
	short METHOD_ALARM_UPDATE = 3002;
	/**
	 * 删除
	 */
	short METHOD_ALARM_DELETE = 3003;
	/**
	 * 开启闹钟
	 */
	short METHOD_ALARM_START = 3004;
	/**
	 * 关闭闹钟
	 */
	short METHOD_ALARM_STOP = 3005;
	/**
	 * 预览开启闹钟
	 */
	short METHOD_ALARM_PREVIEW_START = 3006;
	/**
	 * 预览关闭闹钟
	 */
	short METHOD_ALARM_PREVIEW_STOP = 3007;
	/**
	 * 打开闹钟开关
	 */
	short METHOD_ALARM_ENABLE = 3008;
	/**
	 * 关闭闹钟开关
	 */
	short METHOD_ALARM_DISABLE = 3009;
	
	/**
	 * @Description: 闹钟控制指令类型
	 */
	class AlarmCtrl {
		/**
		 * 关闭已开启的闹钟
		 */
		public static final byte STOP = 0x00;
		/**
		 * 开启闹钟
		 */
		public static final byte START = 0x01;
		/**
		 * 闹钟延时
		 */
		public static final byte LAYZY = 0x02;
		/**
		 * 闹钟预览开启
		 */
		public static final byte PREVIEW_START = 0x03;
		/**
		 * 闹钟预览结束
		 */
		public static final byte PREVIEW_STOP = 0x04;
		/**
		 * 删除闹钟
		 */
		public static final byte DELETE = (byte) 0xe5;
		/**
		 * 关闭闹钟开关
		 */
		public static final byte DISABLE = (byte) 0xe6;
		/**
		 * 打开闹钟开关
		 */
		public static final byte ENABLE = (byte) 0xe7;
	}
	
	/**
	 * 查
	 * @param requestId
	 */
	void alarmGet(int requestId);
	
	/**
	 * 新增
	 * @param alarm
	 */
	void alarmAdd(AlarmInfo alarm);
	
	/**
	 * 更新
	 * @param alarm
	 * @param requestId
	 */
	void alarmUpdate(AlarmInfo alarm, int requestId);
	
	/**
	 * Batch overload of the update above: takes the whole list and no request id, so its reply
	 * cannot be told apart by id the way the single-alarm update can. Per-alarm state is still
	 * carried inside each AlarmInfo.
	 */
	void alarmUpdate(List<AlarmInfo> alarms);
	
	/**
	 * 删除
	 * @param id
	 * @param requestId
	 */
	void alarmDelete(long id, int requestId);
	
	
	/**
	 * 开启闹钟
	 * @param id
	 * @param requestId
	 */
	void alarmStart(long id, int requestId);
	
	/**
	 * 关闭闹钟
	 * @param id
	 * @param requestId
	 */
	void alarmStop(long id, int requestId);
	
	/**
	 * 关闭预览闹钟
	 * @param requestId
	 */
	void alarmPreviewStop(int requestId);
	
	/**
	 * 打开闹钟开关
	 * @param id
	 * @param requestId
	 */
	void alarmEnable(long id, int requestId);
	
	/**
	 * 关闭闹钟开关
	 * @param id
	 * @param requestId
	 */
	void alarmDiable(long id, int requestId);
	
}
