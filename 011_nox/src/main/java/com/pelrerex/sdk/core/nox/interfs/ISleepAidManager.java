package com.pelrerex.sdk.core.nox.interfs;

import com.pelrerex.sdk.core.light.domain.SPLight;

/**
 * Sleep aid method codes use the 6000 range, which 6016 to 6018 extend.
 */
public interface ISleepAidManager {
	static final short METHOD_SLEEPAID_CONFIG = 6000; // 睡眠辅助配置
	/**
	 * Despite the "get config" comment, this code is separate from METHOD_SLEEPAID_CONFIG_GET
	 * (6011).
	 */
	static final short METHOD_SLEEPAID_RUNNING = 6001; // 获取睡眠辅助配置
	static final short METHOD_SLEEPAID_START = 6002; // 启动睡眠辅助
	static final short METHOD_SLEEPAID_LIGHT_OPEN = 6003; // 开灯
	static final short METHOD_SLEEPAID_MUSIC_START = 6004; // 开音乐
	static final short METHOD_SLEEPAID_MUSIC_STOP = 6005; // 关音乐
	static final short METHOD_SLEEPAID_BRIGHTNESS_SET = 6006; // 亮度设置
	static final short METHOD_SLEEPAID_VOLUME_SET = 6007; // 音量设置
	static final short METHOD_SLEEPAID_STOP = 6008; // 停止
	static final short METHOD_SLEEPAID_PAUSE = 6009; // 暂停
	static final short METHOD_SLEEPAID_RESUME = 6010; // 继续
	static final short METHOD_SLEEPAID_CONFIG_GET = 6011; // 获取睡眠辅助配置
	static final short METHOD_TIMER_TASK_SET = 6012; // 定时任务设置
	static final short METHOD_TIMER_TASK_GET = 6013; // 定时任务获取
	static final short METHOD_DELAY_CLOSE_SET = 6014; // 延时关闭
	static final short METHOD_DELAY_CLOSE_GET = 6015; // 获取延时关闭
        static final short METHOD_GESTURE_COLOR_SET = 6016; // 灯光设置
        static final short METHOD_GESTURE_COLOR_GET = 6017; // 灯光获取
        static final short METHOD_GESTURE_COLOR_PREVIEW = 6018; // 灯光预览


	/**
	 * 开灯
	 * 
	 * @param light
	 *           灯光列表
	 * @param sleepAidCtrlMode
	 *           睡眠模式
	 * @param seq
	 */
	void sleepAidLightOpen(SPLight light, byte sleepAidCtrlMode, int seq);

	/**
	 * 音乐开始
	 * 
	 * @param musicId
	 *           歌曲
	 * @param ctrlMode
	 * @param volume
	 *           音量
	 * @param seq
	 */
	void sleepAidMusicStart(int musicId, byte ctrlMode, byte volume, int seq);

	/**
	 * 音乐停止
	 * 
	 * @param seq
	 */
	void sleepAidMusicStop(int seq);

	/**
	 * 亮度设置
	 * 
	 * @param bright
	 * @param seq
	 */
	void sleepAidBrightnessSet(byte bright, int seq);

	/**
	 * 音量开启
	 * @param volume
	 *           音量
	 * @param seq
	 */
	void sleepAidVolumeSet(byte volume, int seq);

	/**
	 * 停止
	 * @param lowlyStop
	 *           是否为渐弱式停止
	 */
	void sleepAidStop(boolean lowlyStop);

	/**
	 * 暂停
	 */
	void sleepAidPause();

	/**
	 * 继续
	 */
	void sleepAidResume();

	/**
	 * 
	 * 睡眠辅助是否在运行
	 */
	void sleepAidIsRunning();
	
	/**
	 * 睡眠辅助是否在运行
	 */
	boolean sleepAidIsRunningSync();
	
	
	/**
	 * 
	 * 是否为… 类控制播放方式
	 */
	boolean sleepAidIsSmartStop();

	/**
	 * 睡眠辅助控制
	 * 
	 * @param ctrl
	 * @param volume
	 * @param brightness
	 * @param pause
	 * @param seq
	 */
	void sleepAidControl(byte ctrl, byte volume, byte brightness, byte pause, int seq);

	/**
	 * 睡眠辅助控制状态
	 * 
	 *
	 */
	enum SleepAidCtrlMode {
		COMMON((byte) 0x00), //
		LIGHT((byte) 0x01), //
		SLEEPAID((byte) 0x02),
		PRE_SLEEPAID((byte) 0x03);

		private byte value;

		SleepAidCtrlMode(byte value) {
			this.value = value;
		}

		public byte getValue() {
			return value;
		}

		/**
		 * Unknown bytes fall back to COMMON, never null.
		 */
		public static SleepAidCtrlMode value2Type(byte value) {
			for (SleepAidCtrlMode type : SleepAidCtrlMode.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}

			return COMMON;
		}
	}

	/**
	 * 命令控制
	 */
	static class SleepAidCtrl {
		/**
		 * These control bytes (0 to 5) are a separate set from SleepAidCtrlMode, which uses 0 to
		 * 3.
		 */
		public static final byte CONTROL = 0x00; // 睡眠辅助控制
		public static final byte RESTAET = 0x01; // 睡眠辅助重新开始
		public static final byte STOP = 0x02; // 睡眠辅助关闭
		public static final byte PAUSE = 0x03; // 睡眠辅助暂停
		public static final byte RESUME = 0x04; // 睡眠辅助继续
		/**
		 * sleepAidStop(boolean) is the method that chooses between STOP and this faded stop.
		 */
		public static final byte LOWLY_STOP = 0x05; // 渐弱式停止
	}
}
