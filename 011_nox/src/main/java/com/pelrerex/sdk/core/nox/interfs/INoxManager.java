package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.nox.domain.BleNoxNightLightInfo;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.manager.CallbackData;

/**
 * A single implementation must provide all the sleep aid, alarm and music methods as well as the
 * ones declared here, so the inherited code ranges share one namespace.
 */
public interface INoxManager extends ISleepAidManager, IAlarmManager, IMusicManager {
	/**
	 * Light and device method codes use the 5000 range; from 5030 onward they carry a TYPE_ prefix
	 * but still sit in the same range.
	 */
	static final short METHOD_LIGHT_PREVIEW = 5000; // 灯光预览
	static final short METHOD_WHITE_LIGHT_OPEN = 5001; // 开启白光
	static final short METHOD_COLOR_LIGHT_OPEN = 5002; // 开启彩光
	static final short METHOD_STREAM_LIGHT_OPEN = 5003; // 开启流光
	static final short METHOD_LIGHT_CLOSE = 5004;// 关闭灯光
	static final short METHOD_LIGHT_BRIGHTNESS_SET = 5005;// 亮度调节
	static final short METHOD_GESTURE_SET = 5006;// 设置手势
	static final short METHOD_GESTURE_GET = 5007;// 获取手势列表
	static final short METHOD_BLUETOOTH_PLAYMODE_SET = 5008;// 发次音乐的播放模式
	static final short METHOD_NIGHT_LIGHT_SET = 5009;// 夜灯设置
	static final short METHOD_NIGHT_LIGHT_GET = 5010;// 夜灯获取
	static final short METHOD_GESTURE_LIGHT_LIST_SET = 5011;// 手势设置光色列表
	static final short METHOD_GESTURE_ALBUM_LIST_SET = 5012;// 撤销设置手势列表歌单
	static final short METHOD_GESTURE_ALBUM_LIST_GET = 5013;// 撤销获取歌单
	static final short METHOD_COURSE_SET = 5014;// 课程设置
	static final short METHOD_AROMA_OPT = 5015;// 雾化机设置
	static final short METHOD_CENTER_KEY_SET = 5016;// 中心键设置
	static final short METHOD_CENTER_KEY_GET = 5017;// 中心键获取
	static final short METHOD_AROMA_TIMER_SET = 5018;// 雾化机定时时间设置
	static final short METHOD_AROMA_TIMER_GET = 5019;// 雾化机定时时间获取
	static final short METHOD_ONEKEY_START = 5020;// 一键启动
	static final short METHOD_ONEKEY_STOP = 5021;// 一键关闭
	static final short METHOD_NET_SET = 5022;// 网络设置
	static final short METHOD_LOG_GET = 5023;// 日志获取
	static final short METHOD_WORKMODE_GET = 5024;// 工作模式获取
	static final short METHOD_WORKMODE_POST = 5025;// 工作模式上报
	static final short METHOD_GESTURE_DELETE = 5026;// 删除手势
	static final short METHOD_RESTORE_DEFAULT_SETTING = 5027;// 恢复出厂设置
	static final short METHOD_PIN_SET = 5028;// 设备PIN码设置
	static final short METHOD_PIN_GET = 5029;// 查询设备PIN码状态
	static final short TYPE_METHOD_NET_SET = 5030;// 网络设置，网络类型：0 自动 1 局域网 2 外网
	static final short TYPE_METHOD_WIFI_SET = 5031;// 上报外网Wifi模块信息,没有传0
	static final short TYPE_METHOD_BIND_DEVICE_PROGRESS = 5032;// 绑定设备进度
	static final short TYPE_METHOD_UPDATE_STATUS = 5033;// 设备升级状态
	static final short TYPE_METHOD_SLEEP_CONTROL = 5034;// 睡眠辅助上报
	static final short TYPE_METHOD_CLOCK_DORMANCY_SET = 5035;// 设置设备闹钟休眠
	static final short TYPE_METHOD_CLOCK_DORMANCY_GET = 5036;// 获取设备闹钟休眠
	static final short METHOD_LIGHT_OPEN = 5037;// 打开灯光
	static final short TYPE_METHOD_SLEEP_CONTROL_GET = 5038;// 睡眠辅助获取
	static final short TYPE_METHOD_UPGRADE = 5039;// 设备升级
	static final short TYPE_METHOD_SYS_SETTING_SET = 5040;// 系统设置
	static final short TYPE_METHOD_SYS_SETTING_GET = 5041;// 系统获取
	static final short TYPE_METHOD_TIME_SYS_SETTING = 5042;// 时间系统设置
	static final short TYPE_METHOD_TIME_SYN_SWITCH = 5043;// 时间同步开关

	/**
	 * 灯打开
	 */
	class LightMode {
		/**
		 * LightMode only names 0 to 2, while lightOpen documents values up to 12 for fixed
		 * colours.
		 */
		public static final byte LIGHT_WHITE = 0x00;
		public static final byte LIGHT_COLOR = 0x01;
		public static final byte FIXED_STREAMER = 0x02;// 单色流光
	}

	/**
	 * 打开灯执行标志
	 */
	static class RebootFlag {
		public static final byte UNREBOOT = 0x00; // 不重启手势
		public static final byte REBOOT = 0x01; // 重启手势
	}

	/**
	 * 关闭
	 */
	static class ExitFlag {
		public static final byte EXIT = 0; // 退出预览
		public static final byte SAVE_EXIT = 1; //亮度保存退出
	}
	
	/**
	 * 进入预览 或 退出
	 */
	static class PreOperFlag {
		public static final byte EXIT_PREVIEW = (byte)0x00; // 退出预览
		public static final byte ENTER_PREVIEW = (byte)0x01; // 进入预览
	}

	/**
	 * 命令控制
	 */
	static class LightCtrl {
		public static final byte CLOSE = 0x00; // 关闭灯
		public static final byte OPEN = 0x01; // 打开灯
		/**
		 * -1 is the byte 0xFF and is kept apart from the real commands 0 to 2.
		 */
		public static final byte KEEP = -1;// 保持当前状态
		public static final byte BRIGHTNESS_CONTROL = 0x02;//调节亮度(控制亮度，开启流光)
	}

	/**
	 * 手势
	 */
	static class GestureCtrl {
		public static final byte NONE = 0; // 保持不动
		public static final byte DELETE_ALL = 1; // 无，对应删除所有
		public static final byte DELETE_ONE = 2; // 无，删除某个手势
		public static final byte UPDATE_OR_ADD = 3; // 更新或添加
		public static final byte SET_LIST = 4; // 无，保持所有手势设置过的歌单
		public static final byte GET_LIST = 5; // 无，查询所有的歌单
	}

	/**
	 * 雾化机控制
	 */
	enum AromaCtrlMode {
		/**
		 * INVALID is also what value2Type returns for any unknown byte.
		 */
		INVALID((byte) 0x00), //
		DELETE_ALL((byte) 0x01), //
		DELETE_ONE((byte) 0x02), //
		UPDATE_LIST((byte) 0x03), //
		ADD_LIST((byte) 0x04), //
		ENABLE_ONE((byte) 0x05), //
		DISABLE_ONE((byte) 0x06);

		private byte value;

		AromaCtrlMode(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Never returns null; any unmatched byte gives INVALID.
		 */
		public static AromaCtrlMode value2Type(byte value) {
			for (AromaCtrlMode type : AromaCtrlMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return INVALID;
		}
	}

	/**
	 * 雾化机速度
	 */
	enum AromaSpeed {
		CLOSE((byte) 0x00), //
		SLOW((byte) 0x01), //
		COMMON((byte) 0x02), //
		FAST((byte) 0x03), //
		/**
		 * -1 is the byte 0xFF and means the speed is left unchanged.
		 */
		STAY((byte) -1);

		private byte value;

		AromaSpeed(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Unknown bytes fall back to COMMON, not STAY or CLOSE, so a bad value turns into a real
		 * speed.
		 */
		public static AromaSpeed value2Type(byte value) {
			for (AromaSpeed type : AromaSpeed.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return COMMON;
		}
	}

	/**
	 * WIFI网络类型
	 */
	enum NetType {
		/**
		 * 0x00 covers both WAN and LAN, which matches the "automatic" network type in
		 * TYPE_METHOD_NET_SET.
		 */
		WAN_LAN((byte) 0x00), //
		LAN((byte) 0x01), //
		WAN((byte) 0x02), //

		;

		private byte value;

		NetType(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Unknown bytes fall back to WAN_LAN.
		 */
		public static NetType value2Type(byte value) {
			for (NetType type : NetType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return WAN_LAN;
		}
	}
	
	/**
	 * 恢复出厂设置模式 0：全部恢复 1: 仅恢复除了 WIFI 连接信息以外的设置
	 */
	enum RecoveryMode {
		ALL((byte) 0x00), //
		EXCEPT_WIFI((byte) 0x01); //

		private byte value;

		public byte getValue() {
			return value;
		}

		RecoveryMode(byte value) {
			this.value = value;
		}

		/**
		 * Unknown bytes fall back to ALL, the wider reset, which also clears the WIFI settings.
		 */
		public static RecoveryMode value2Type(byte value) {
			for (RecoveryMode type : RecoveryMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return ALL;
		}
	}

	/**
	 * 预览夜灯
	 * 
	 * @param previewFlag     预览标志
	 * @param lightMode     模式 0x00、灯光模式：白 0x01、灯光模式：彩 0x02、灯光模式：流光
         * @param lightBrightness 0-100
	 */
	void preview(byte previewFlag, byte lightMode, byte lightBrightness);

	/**
	 * 打开灯
	 * 
	 * @param lightMode
	 *           灯光模式 0.白灯 
	 *           固定彩光：1-RGB 2-RBG 3-GBR 4-GRB 5-BRG 6-BGR
	 *           7-R 8-G 9-B 10-RG 11-RB 12-GB
	 * @param lightBrightness    亮度
	 * @param slpLight lightMode 0：{red} 1：{red:*, green:*} 2：{red:*, green:*, blue:*}
	 * @param seq
	 */
	void lightOpen(byte lightMode, byte lightBrightness, SPLight slpLight, int seq);

	/**
	 * 关闭灯
	 * 
	 * @param seq
	 */
	void lightClose(int seq);

	/**
	 * 亮度调节
	 * 
	 * @param lightBrightness
	 *           灯亮度
	 * @param seq
	 */
	void lightBrightness(byte lightBrightness, int seq);

	/**
	 * 设置监测设备信息
	 * 
	 * @param device
	 */
	void setMonitorDevice(Device device);

	/**
	 * 手势设置
	 * 
	 * @param ctrl
	 *           控制
	 * @param gestureType
	 *           手势类型
	 * @param seq
	 */
	void gestrureSet(byte ctrl, byte gestureType, int seq);

	/**
	 * 手势删除
	 * 
	 * @param delGesture 删除类型 0: 删除全部手势, 1: 开挥手 2: 关挥手 3: 下 4: 左 5: 右 6: 横 7: 竖 8: 摔 9:双击 10: 长约10秒以上三边以上的不规则 11 -254 为铁弟手势 255:
	 *           非法
	 * @param seq
	 */
	void gestrureDelete(byte delGesture, int seq);

	/**
	 * 播放方式通知
	 * 
	 * @param connect
	 */
	void bluthoothPlayModeCtrl(boolean connect);

	/**
	 * 设置夜灯
	 * 
	 * @param nightLightInfo
	 * @param seq
	 */
	void nightLightSet(BleNoxNightLightInfo nightLightInfo, int seq);

	/**
	 * Unlike most methods here, this returns its result directly instead of taking a seq argument.
	 */
	CallbackData upgradeStatusGet();

	/**
	 * 课程包设置
	 * 
	 * @param courseCode
	 *           课程代码
	 */
	void courseSet(String courseCode);

	/**
	 * 中心键手势(单击、双击、长按)设置
	 * @param single
	 *           单击 1:响应打开关闭夜灯 0：不响应
	 * @param dblie
	 *           双击 1:响应打开关闭夜灯 0：不响应
	 * @param longPress
	 *           长按 1:响应打开关闭夜灯 0：不响应
	 * @param seq
	 */
	void centerKeySet(boolean single, boolean dblie, boolean longPress, int seq);

	/**
	 * 获取中心键手势设置
	 * 
	 * @param seq
	 */
	void getCenterKey(int seq);

	/**
	 * 使用网络来与设备进行通讯
	 * 
	 * @param netType
	 * @param host
	 * @param port
	 * @param dev
	 */
	void netSet(NetType netType, String host, int port, String dev);

	/**
	 * 设置恢复出厂设置
	 * 
	 * @param mode
	 * @param seq
	 */
	void restoreDefaultSetting(RecoveryMode mode, int seq);

	/**
	 * 获取设备日志
	 * 
	 * @param seq
	 */
	void logGet(int seq);

	/**
	 * 获取工作模式
	 * 
	 * @param seq
	 */
	void workModeGet(int seq);

	/**
	 * 配置 PIN 码
	 * 
	 * @param enable
	 *           开关(false:关闭，true:开启)
	 * @param seq
	 */
	void configurePIN(boolean enable, int seq);

	/**
	 * 获取 PIN 码状态
	 * 
	 * @param seq
	 */
	void getPINStatus(int seq);
}
