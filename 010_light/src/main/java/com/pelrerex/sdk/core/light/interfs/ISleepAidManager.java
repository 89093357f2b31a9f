package com.pelrerex.sdk.core.light.interfs;

import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SleepAidInfo;

/**
 * @ClassName: ISleepAidManager
 * @Description:助眠接口方法
 */
public interface ISleepAidManager {
	/**
	 * 助眠参数配置
	 */
	short METHOD_SLEEPAID_CONFIG = 6000;
	/**
	 * 获取助眠状态
	 */
	short METHOD_SLEEPAID_RUNNING = 6001;
	/**
	 * 助眠开始
	 */
	short METHOD_SLEEPAID_START = 6002;
	/**
	 * 助眠开灯
	 */
	short METHOD_SLEEPAID_LIGHT_ON = 6003;
	/**
	 * 助眠关灯
	 */
	short METHOD_SLEEPAID_LIGHT_OFF = 6004;
	/**
	 * 助眠播放音乐
	 */
	short METHOD_SLEEPAID_MUSIC_START = 6005;
	/**
	 * 助眠关闭音乐
	 */
	short METHOD_SLEEPAID_MUSIC_STOP = 6006;
	/**
	 * 助眠改变亮度
	 */
	short METHOD_SLEEPAID_BRIGHTNESS_SET = 6007;
	/**
	 * 助眠改变音量
	 */
	short METHOD_SLEEPAID_VOLUME_SET = 6008;
	/**
	 * 助眠结束
	 */
	short METHOD_SLEEPAID_STOP = 6009;
	/**
	 * 助眠暂停
	 */
	short METHOD_SLEEPAID_PAUSE = 6010;
	/**
	 * 助眠恢复
	 */
	short METHOD_SLEEPAID_RESUME = 6011;
	
	

	
	/**
	 * @Description: 助眠功能控制指令类型
	 */
	public class SleepAidCtrl {
		/**
		 * 恢复到上一次工作状态
		 */
		public final static byte CONTROL = 0;
		/**
		 * 助睡重启
		 */
		public final static byte RESTAET = 1;
		/**
		 * 助睡停止
		 */
		public final static byte STOP = 2;
		/**
		 * 助睡暂停
		 */
		public final static byte PAUSE = 3;
		/**
		 * 助睡恢复
		 */
		public final static byte RESUME = 4;
		/**
		 * 助睡缓慢停止
		 */
		public final static byte LOWLY_STOP = 5;
	}

	/**
	 * 设置助眠
	 * @param info
	 * @param requestId
	 */
	void sleepAidConfig(SleepAidInfo info, int requestId);
	
	/**
	 * 助眠开灯
	 * @param light
	 * @param brightness
	 * @param requestId
	 */
	void sleepAidLightOpen(SPLight light, byte brightness, int requestId);
	
	/**
	 * 助眠听音乐
	 * @param id
	 * @param channelId
	 * @param cycleMode
	 * @param requestId
	 */
	void sleepAidMusicStart(int id, byte channelId, byte cycleMode, int requestId);
	
	
	/**
	 * 助眠关闭音乐
	 * @param requestId
	 */
	void sleepAidMusicStop(int requestId);

	/**
	 * 助眠变化亮度
	 * @param brightness
	 * @param requestId
	 */
	void sleepAidBrightnessSet(byte brightness, int requestId);
	
	/**
	 * 助眠变化音量
	 * @param volume
	 * @param requestId
	 */
	void sleepAidVolumeSet(byte volume, int requestId);
	
	/**
	 * 助眠模式停止
	 * @param lowlyStop 平缓结束助眠
	 */
	void sleepAidStop(boolean lowlyStop);
	
	/**
	 * 助眠模式暂停
	 */
	void sleepAidPause();
	/**
	 * 助眠恢复
	 */
	void sleepAidResume();
	
	
	/**
	 * 查询助眠
	 */
	void sleepAidIsRunning();
	
	/**
	 * Blocking form of sleepAidIsRunning: it returns the state directly instead of reporting it
	 * later through a callback.
	 */
	boolean sleepAidIsRunningSync();
	
	/**
	 * 是否为平滑结束助眠
	 * @return
	 */
	boolean sleepAidIsSmartStop();
	
	
	/**
	 * 0:恢复到上一次工作状态  1：重启助睡功能模块  2：关闭助睡功能模块
	 * 3：助睡功能暂停  4：助睡功能恢复   5: 低音量缓慢关闭音量关闭助睡功能模块
	 * 控制助睡功能
	 * @param ctrl
	 * @param light
	 * @param music
	 */
	void sleepAidControl(byte ctrl, byte light, byte music);
	
	
}
