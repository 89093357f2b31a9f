/*
 * Gathers the light device's commands: it inherits the sleep-aid, alarm and music operations and
 * adds light, preview, factory-reset, log and work-status calls. The short METHOD_ and
 * TYPE_METHOD_ constants are operation codes in the 5000–5042 range. That range sits apart from
 * the 3000, 4000 and 6000 blocks of the inherited interfaces, so an implementing class sees one
 * code space without clashes. Nested holder classes give byte values for command fields. Nested
 * enums pair each constant with a byte and turn a received byte back into a constant through
 * value2Type.
 */
package com.pelrerex.sdk.core.light.interfs;

import com.pelrerex.sdk.core.light.domain.SPLight;

/**
 * @ClassName: ILightManager
 * @Description: 氛围灯管理接口
 */
public interface ILightManager extends ISleepAidManager, IAlarmManager, IMusicManager{
	/**
	 * 预览
	 */
	short METHOD_LIGHT_PREVIEW = 5000;
	/**
	 * 打开白光灯
	 */
	short METHOD_WHITE_LIGHT_OPEN = 5001;
	/**
	 * 打开彩光灯
	 */
	short METHOD_COLOR_LIGHT_OPEN = 5002;
	/**
	 * 打开流光套组灯
	 */
	short METHOD_STREAM_LIGHT_OPEN = 5003;
	/**
	 * 关灯
	 */
	short METHOD_LIGHT_CLOSE = 5004;
	/**
	 * 亮度设置
	 */
	short METHOD_LIGHT_BRIGHTNESS_SET = 5005;
	/**
	 * 手势设置
	 */
	short METHOD_GESTURE_SET = 5006;
	/**
	 * 手势获取
	 */
	short METHOD_GESTURE_GET = 5007;
	/**
	 * 设置交互模式
	 */
	short METHOD_BLUETOOTH_PLAYMODE_SET = 5008;
	/**
	 * 夜灯设置
	 */
	short METHOD_NIGHT_LIGHT_SET = 5009;
	/**
	 * 夜灯获取
	 */
	short METHOD_NIGHT_LIGHT_GET = 5010;
	/**
	 * 手势灯设置
	 */
	short METHOD_GESTURE_LIGHT_LIST_SET = 5011;
	/**
	 * 设置手势专辑列表
	 */
	short METHOD_GESTURE_ALBUM_LIST_SET = 5012;
	/**
	 * 获取手势专辑列表
	 */
	short METHOD_GESTURE_ALBUM_LIST_GET = 5013;
	/**
	 * 配置课程
	 */
	short METHOD_COURSE_SET = 5014;
	/**
	 * 香薰操作
	 */
	short METHOD_AROMA_OPT = 5015;
	/**
	 * 中控按键设置
	 */
	short METHOD_CENTER_KEY_SET = 5016;
	/**
	 * 中控按键获取
	 */
	short METHOD_CENTER_KEY_GET = 5017;
	/**
	 * 香薰定时配置
	 */
	short METHOD_AROMA_TIMER_SET = 5018;
	/**
	 * 香薰定时获取
	 */
	short METHOD_AROMA_TIMER_GET = 5019;
	/**
	 * 一键开灯指令
	 */
	short METHOD_ONEKEY_START = 5020;
	/**
	 * 一键关灯指令
	 */
	short METHOD_ONEKEY_STOP = 5021;
	/**
	 * 设置联网(读写)
	 */
	short METHOD_NET_SET = 5022;
	/**
	 * 获取日志
	 */
	short METHOD_LOG_GET = 5023;
	/**
	 * 获取工作状态信息
	 */
	short METHOD_WORKSTATUS_GET = 5024;
	/**
	 * 主动上报工作状态信息
	 */
	short METHOD_WORKSTATUS_POST = 5025;
	/**
	 * 删除手势灯光授权
	 */
	short METHOD_GESTURE_DELETE = 5026;
	/**
	 * 恢复出厂设置
	 */
	short METHOD_RESTORE_DEFAULT_SETTING = 5027;
	
	/**
	 * 设置参数(读写)
	 */
	short METHOD_PIN_SET = 5028;
	/**
	 * 获取参数(获取)
	 */
	short METHOD_PIN_GET = 5029;
	
	
	
	/**
	 * 设置联网
	 */
	short TYPE_METHOD_NET_SET = 5030;
	/**
	 * 设置WIFI
	 */
	short TYPE_METHOD_WIFI_SET = 5031;
	/**
	 * 绑定设备进度
	 */
	short TYPE_METHOD_BIND_DEVICE_PROGRESS = 5032;
	
	/**
	 * 更新设备状态
	 */
	short TYPE_METHOD_UPDATE_STATUS = 5033;
	/**
	 * 睡眠控制
	 */
	short TYPE_METHOD_SLEEP_CONTROL = 5034;
	
	/**
	 * Write code for clock dormancy; 5036 below is its read counterpart, following the SET/GET
	 * pairing used by other codes here.
	 */
	short TYPE_METHOD_CLOCK_DORMANCY_SET = 5035;
	
	short TYPE_METHOD_CLOCK_DORMANCY_GET = 5036;
	/**
	 * 灯总开关
	 */
	short METHOD_LIGHT_OPEN = 5037;
	/**
	 * 睡眠控制获取
	 */
	short TYPE_METHOD_SLEEP_CONTROL_GET = 5038;
	/**
	 * 升级
	 */
	short TYPE_METHOD_UPGRADE = 5039;
	/**
	 * 系统设置
	 */
	short TYPE_METHOD_SYSTEM_SET = 5040;
	/**
	 * 校准设备系统时间
	 */
	short TYPE_METHOD_TIME_SYS_SETTING = 5041;
	/**
	 * 开关设备时间同步开关并同步时间
	 */
	short TYPE_METHOD_TIME_SYN_SWITCH = 5042;
	
	/**
	 * 预览
	 * @param lightMode
	 * @param preOperFlag
	 * @param ctrl
	 */
	void preview(byte lightMode, byte preOperFlag, byte ctrl);
	
	/**
	 * 开灯
	 * @param brightness
	 * @param mode
	 * @param light
	 * @param requestId
	 */
	void lightOpen(byte brightness, byte mode, SPLight light, int requestId);
	
	/**
	 * 关灯
	 * @param requestId
	 */
	void lightClose(int requestId);
	
	/**
	 * 亮度控制
	 * @param brightness
	 * @param requestId
	 */
	void lightBrightness(byte brightness, int requestId);
	
	/**
	 * 恢复出厂设置
	 * @param mode
	 * @param requestId
	 */
	void restoreDefaultSetting(RecoveryMode mode, int requestId);
	
	/**
	 * 日志获取
	 * @param requestId
	 */
	void logGet(int requestId);
	
	/**
	 * 获取工作状态
	 * @param requestId
	 */
	void workStatusGet(int requestId);
	
	
	
	/**
	 *	灯光模式 
	 */
	class LightMode {
		/**
		 * 白灯
		 */
		public static final byte LIGHT_WHITE = 0;
		/**
		 * 彩灯
		 */
		public static final byte LIGHT_COLOR = 1;
		/**
		 * 固定流光
		 */
		public static final byte FIXED_STREAMER = 2;
	}
	
	/**
	 * Light control bytes; KEEP is -1, the byte 0xFF, which stays clear of the 0–2 action values
	 * so a command can leave the light as it is.
	 */
	class LightCtrl {
		/**
		 * 关灯
		 */
		public final static byte CLOSE = 0;
		/**
		 * 开灯
		 */
		public final static byte OPEN = 1;
		/**
		 * 保持灯光
		 */
		public final static byte KEEP = -1;
		/**
		 * 灯光变化
		 */
		public final static byte BRIGHTNESS_CONTROL = 2;
	}
	
	/**
	 * 恢复出厂设置模式
	 */
	public enum RecoveryMode {
		/**
		 * 所有设置全部恢复
		 */
		ALL((byte) 0x00), 
		/**
		 * 除WIFI外的设置恢复
		 */
		EXCEPT_WIFI((byte) 0x01);

		/**
		 * Byte code carried by the mode; only the constructor assigns it.
		 */
		private byte value;

		/**
		 * Returns the byte stored at construction, which value2Type maps back to the same constant
		 * for 0x00 and 0x01.
		 */
		public byte getValue() {
			return value;
		}

		RecoveryMode(byte value) {
			this.value = value;
		}

		/**
		 * Linear scan over values(); an unmatched byte such as 0x05 returns ALL rather than null,
		 * so the result is never null but an unknown code cannot be told apart from 0x00.
		 */
		public static RecoveryMode value2Type(byte value) {
			RecoveryMode[] types = RecoveryMode.values();
			for (RecoveryMode t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return ALL;
		}
	}
	
	
	/**
	 * 预览前的操作
	 */
	class PreOperFlag {
		/**
		 * 退出预览
		 */
		public static final byte EXIT_PREVIEW = 0;
		/**
		 * 进入预览
		 */
		public static final byte ENTER_PREVIEW = 1;
	}
	
	/**
	 * Flag for ending a preview: EXIT (0) only ends it, while SAVE_EXIT (1) also stores the
	 * previewed configuration.
	 */
	class ExitFlag {
		/**
		 * 结束预览
		 */
		public static final byte EXIT = 0;
		/**
		 * 保存预览配置
		 */
		public static final byte SAVE_EXIT = 1;
	}
	
	/**
	 * Whether the device should restart: 0 keeps it running, 1 reboots it.
	 */
	class RebootFlag {
		/**
		 * 不重启设备
		 */
		public static final byte UNREBOOT = 0;
		/**
		 * 重启设备
		 */
		public static final byte REBOOT = 1;
	}
	
	/**
	 * Network scope selector; value2Type maps any byte outside 0x00–0x02, for example 0x07, to
	 * WAN_LAN, the same result as 0x00.
	 */
	public enum NetType {
		/**
		 * 局域网及互联网
		 */
		WAN_LAN((byte) 0x00), 
		/**
		 * 局域网
		 */
		LAN((byte) 0x01),
		/**
		 * 互联网
		 */
		WAN((byte) 0x02);
		
		private byte value;

		public byte getValue() {
			return value;
		}

		NetType(byte value) {
			this.value = value;
		}

		public static NetType value2Type(byte value) {
			NetType[] types = NetType.values();
			for (NetType t : types) {
				if (t.value == value) {
					return t;
				}
			}
			return WAN_LAN;
		}
	}
	
	/**
	 * Light operation mode; codes 0, 2 and 3 line up with MusicOptMode's COMMON, SLEEPAID and
	 * PRE_SLEEPAID, while 1 means LIGHT here but NONE there.
	 */
	public enum LightOptMode {
		/**
		 * 普通模式
		 */
		COMMON((byte) 0x00), 
		/**
		 * 灯光模式
		 */
		LIGHT((byte) 0x01),
		/**
		 * 助眠模块
		 */
		SLEEPAID((byte) 0x02),
		/**
		 * 预览助眠模块
		 */
		PRE_SLEEPAID((byte) 0x03);
		
		private byte value;

		public byte getValue() {
			return value;
		}

		LightOptMode(byte value) {
			this.value = value;
		}

		public static LightOptMode value2Type(byte value) {
			LightOptMode[] types = LightOptMode.values();
			for (LightOptMode t : types) {
				if (t.value == value) {
					return t;
				}
			}
			// Unknown bytes fall back to COMMON, so this value2Type never returns null.
			return COMMON;
		}
	}
	
	
	/**
	 * 手势控制指令类型
	 */
	class GestureCtrl {
		/**
		 * 保留当前
		 */
		public final static byte NONE = 0;
		/**
		 * 全部删除
		 */
		public final static byte DELETE_ALL = 1;
		/**
		 * 删除
		 */
		public final static byte DELETE_ONE = 2;
		/**
		 * 更新或添加
		 */
		public final static byte UPDATE_OR_ADD = 3;
		/**
		 * 设置手势对应配置列表
		 */
		public final static byte SET_LIST = 4;
		/**
		 * 获取手势对应配置列表
		 */
		public final static byte GET_LIST = 5;
	}
	
}
