/*
 * Wraps a WiFi sleep-aid device behind callback-style calls for its light, music, aroma, alarm,
 * sleep-scene, time-sync and upgrade functions. Each public request stores its IResultCallback in
 * the callbacks map under a fixed type string. It then either sends a command through
 * SA1001Manager or reads or writes a JSON config through WiFiDeviceSdkHelper, and resultCallback
 * later removes and calls the entry whose key matches the reply's callback type name, so a second
 * request of a type is dropped while one is pending. In the server path authorize runs first: it
 * stores the session id and turns on autoLogin, and the connection listener logs in with that id
 * once the link is up. Upgrade replies are handled apart: their callback stays registered across
 * progress reports, which are scaled into 0–80%, guarded by a 30-second timeout and finished by a
 * timed 80–100% run on a background thread.
 */
package com.pelrerex.sdk.sa1001_wan;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.sa1001_wan.constants.AlarmCtrl;
import com.pelrerex.sdk.sa1001_wan.constants.AromaCtrl;
import com.pelrerex.sdk.sa1001_wan.constants.AromaOptMode;
import com.pelrerex.sdk.sa1001_wan.constants.AromaSpeed;
import com.pelrerex.sdk.sa1001_wan.constants.CycleMode;
import com.pelrerex.sdk.sa1001_wan.constants.LightCtrl;
import com.pelrerex.sdk.sa1001_wan.constants.LightMode;
import com.pelrerex.sdk.sa1001_wan.constants.LightOptMode;
import com.pelrerex.sdk.sa1001_wan.constants.MusicCtrl;
import com.pelrerex.sdk.sa1001_wan.constants.MusicFrom;
import com.pelrerex.sdk.sa1001_wan.constants.MusicOptMode;
import com.pelrerex.sdk.sa1001_wan.domain.AromaAlarm;
import com.pelrerex.sdk.sa1001_wan.domain.AromaTimer;
import com.pelrerex.sdk.sa1001_wan.domain.CenterKey;
import com.pelrerex.sdk.sa1001_wan.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.sa1001_wan.domain.SPTimeInfo;
import com.pelrerex.sdk.sa1001_wan.domain.SleepAidConfig;
import com.pelrerex.sdk.sa1001_wan.domain.UpgradeStatus;
import com.pelrerex.sdk.sa1001_wan.domain.WorkStatus;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.Alarm;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.AlarmDelOpt;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.AlarmListOpt;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.AromaTimerDelOpt;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.AromaTimerEditOpt;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.AromaTimerListOpt;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.SleepSceneConfig;
import com.pelrerex.sdk.sa1001_wan.domain.httparam.SleepSceneConfigList;
import com.pelrerex.sdk.sa1001_wan.interfs.OnlineStateListener;
import com.pelrerex.sdk.sa1001_wan.interfs.WorkStatusListener;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.wifidevice.WiFiDeviceSdkHelper;
import com.pelrerex.sdk.wifidevice.bean.IdentificationBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class SA1001Helper {
	/**
	 * Prefix for the SdkLog lines written by this class.
	 */
	private static final String TAG = SA1001Helper.class.getSimpleName();

	/**
	 * Chooses which result key connection events use: true reports them under "login_server",
	 * false under "connect_server". It becomes true when authorize succeeds, or through
	 * setAutoLogin.
	 */
	private boolean autoLogin = false;
	/**
	 * Channel for direct device commands; its events arrive in the callback field that the
	 * constructor registers.
	 */
	private SA1001Manager deviceMgr;
	/**
	 * Monitor for the double-checked creation in getInstance.
	 */
	private static final byte[] mLock = new byte[0];
	private static SA1001Helper instance;

	/**
	 * Session id from the last successful authorize; loginBySid sends it once the connection
	 * reports CONNECTED.
	 */
	private String sid;
	/**
	 * Pending callbacks keyed by result type string. Public methods skip the request when the key
	 * is present, and resultCallback removes the entry before calling it, so a callback fires
	 * once; "device_upgrade" is the exception and stays registered across progress reports.
	 */
	private Map<String, IResultCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Server-side channel used by authorize and by the JSON config reads and writes in getData and
	 * updateData.
	 */
	private WiFiDeviceSdkHelper wifiDeviceSdkHelper;

	/**
	 * true:login server(wifiDeviceSdkHelper.authorize) false:connect
	 * device(deviceMgr.connectDevice)
	 * 
	 * @return
	 */
	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * Changing this while a connection is pending changes which key the next CONNECTED or
	 * DISCONNECT event is reported under.
	 */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/**
	 * Field initializers, including callback, handler and the Runnable fields declared further
	 * down, run before this body, so the listener registered with deviceMgr here is already
	 * non-null.
	 */
	private SA1001Helper(Context mContext) {
		deviceMgr = SA1001Manager.getInstance(mContext);
		deviceMgr.registCallBack(callback);

		wifiDeviceSdkHelper = WiFiDeviceSdkHelper.getInstance(mContext);
	}

	/**
	 * Only the first caller's Context builds the instance; Context arguments of later calls are
	 * ignored.
	 */
	public static SA1001Helper getInstance(Context mContext) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new SA1001Helper(mContext);
				}
			}
		}
		return instance;
	}

	/**
	 * 注册在线状态监听
	 * 
	 * @param onlineStateListener
	 */
	public void registOnlineStateListener(OnlineStateListener onlineStateListener) {
		deviceMgr.registOnlineStateListener(onlineStateListener);
	}

	/**
	 * 取消注册在线状态监听
	 * 
	 * @param onlineStateListener
	 */
	public void unregistOnlineStateListener(OnlineStateListener onlineStateListener) {
		deviceMgr.unregistOnlineStateListener(onlineStateListener);
	}

	/**
	 * Work status listeners are held by deviceMgr; this helper keeps no copy of them.
	 */
	public void registWorkStatusListener(WorkStatusListener workStatusListener) {
		deviceMgr.registWorkStatusListener(workStatusListener);
	}

	public void unregistWorkStatusListener(WorkStatusListener workStatusListener) {
		deviceMgr.unregistWorkStatusListener(workStatusListener);
	}

	/**
	 * 授权后连接服务器并登录
	 *
	 * @param callback
	 */
	public void authorize(String channelId, String token, IResultCallback callback) {
		// While a login is pending the call is ignored, so the callback stored first receives the
		// single login result.
		if (!callbacks.containsKey("login_server")) {
			callbacks.put("login_server", callback);

			HashMap<String, Object> args = new HashMap<>();
			args.put("channelId", channelId);
			args.put("token", token);
			// The authorize reply is not the final result: on success the helper connects to the
			// returned address, and the login status is reported later from onStateChanged.
			wifiDeviceSdkHelper.authorize(args, new IResultCallback<IdentificationBean>() {

				@Override
				public void onResultCallback(CallbackData<IdentificationBean> cd) {
					if (cd.isSuccess()) {
						IdentificationBean bean = cd.getResult();
						// Stored on the singleton, which is this object, for use by loginBySid
						// when CONNECTED arrives.
						instance.sid = bean.getSid();

						// Set before connecting so that the coming CONNECTED or DISCONNECT event
						// is routed to the "login_server" entry.
						setAutoLogin(true);

						// 连接设备
						deviceMgr.connectDevice(bean.getIp(), bean.getPort());
					} else {
						// A failed authorize ends the login with status -3; resultCallback removes
						// the pending entry, so authorize can be called again.
						CallbackData data = new CallbackData();
						data.setCallbackType("login_server");
						data.setStatus((short) -3);
						resultCallback(data);
					}
				}
			});
		}
	}

	/**
	 * 校时
	 * 
	 */
	public void syncTime(String deviceId, SPTimeInfo time, IResultCallback cb) {
		// The same string is stored as the map key and passed to deviceMgr; resultCallback later
		// finds the entry by the reply's callback type name, so the two must match.
		if (!callbacks.containsKey("sync_time")) {
			callbacks.put("sync_time", cb);
			deviceMgr.syncTime("sync_time", (short) 0, deviceId, time);
		}

	}

	// 向设备查询在线状态
	public void queryDeviceOnlineState(short deviceType, String deviceId, IResultCallback<Byte> cb) {
		// The reply comes through the generic path in callback.onResultCallback and is handed over
		// as it arrives.
		if (!callbacks.containsKey("online_state_get")) {
			callbacks.put("online_state_get", cb);
			deviceMgr.queryDeviceOnlineState("online_state_get", deviceType, deviceId);
		}
	}

	// 向设备查询工作状态
	public void queryWorkStatus(String deviceId, IResultCallback<WorkStatus> cb) {
		if (!callbacks.containsKey("work_status_get")) {
			callbacks.put("work_status_get", cb);
			deviceMgr.queryWorkStatus("work_status_get", (short) 0, deviceId);
		}
	}

	/**
	 * 注意：會有兩次異步回調，第一次進度爲模組的升級進度，達到100時認爲模組升級完了；第二次是模擬的單片機升級過程，爲模擬數據，不是真的升級2次
	 * 
	 * @param internetDeviceId
	 *            internetDeviceId
	 * @param upgradeDeviceId
	 *            deviceId: imeil / macAddress
	 * @param deviceType
	 * @param curVersion
	 * @param targetVersion
	 * @param upgradeMode
	 *            升級模式
	 * @param url
	 *            url
	 * @param cb
	 */
	public void upgradeDevice(String internetDeviceId, String upgradeDeviceId, short deviceType, short curVersion,
			short targetVersion, byte upgradeMode, String url, IResultCallback<UpgradeStatus> cb) {
		// Unlike other requests, this entry is not removed by a successful reply; only a failure,
		// the 30-second timeout or the end of the timed 80–100% run removes it.
		if (!callbacks.containsKey("device_upgrade")) {
			callbacks.put("device_upgrade", cb);
			this.upgradeMode = upgradeMode;
			deviceMgr.upgradeDevice(internetDeviceId, upgradeDeviceId, deviceType, curVersion, targetVersion,
					upgradeMode, url);
		}
	}

	public void turnOnWhiteLight(String deviceId, byte brightness, IResultCallback cb) {
		if (!callbacks.containsKey("white_light_open")) {
			callbacks.put("white_light_open", cb);
			// White is sent as full red, green and blue, 0xFF each, alongside LightMode.WHITE.
			SPLight light = new SPLight();
			light.setR((byte) 0xFF);
			light.setG((byte) 0xFF);
			light.setB((byte) 0xFF);

			deviceMgr.lightCtrl("white_light_open", (short) 0, deviceId, LightCtrl.OPEN, LightOptMode.COMMON,
					LightMode.WHITE, brightness, light);
		}
	}

	public void turnOnColorLight(String deviceId, SPLight light, byte brightness, IResultCallback cb) {
		// Uses its own key, separate from the white and stream requests, so these light requests
		// can be pending at the same time.
		if (!callbacks.containsKey("color_light_open")) {
			callbacks.put("color_light_open", cb);
			deviceMgr.lightCtrl("color_light_open", (short) 0, deviceId, LightCtrl.OPEN, LightOptMode.COMMON,
					LightMode.COLOR, brightness, light);
		}
	}

	public void turnOnStreamLight(String deviceId, byte brightness, IResultCallback cb) {
		if (!callbacks.containsKey("stream_light_open")) {
			callbacks.put("stream_light_open", cb);
			// Streamer mode sends no color object (null).
			deviceMgr.lightCtrl("stream_light_open", (short) 0, deviceId, LightCtrl.OPEN, LightOptMode.COMMON,
					LightMode.STREAMER, brightness, null);
		}
	}

	/**
	 * 设置灯光亮度
	 * 
	 * @param deviceId
	 * @param brightness
	 * @param cb
	 */
	public void setLightBrightness(String deviceId, byte brightness, IResultCallback cb) {
		if (!callbacks.containsKey("light_brightness_set")) {
			callbacks.put("light_brightness_set", cb);
			// A brightness change is sent with LightMode.WHITE as the mode argument and no color.
			deviceMgr.lightCtrl("light_brightness_set", (short) 0, deviceId, LightCtrl.BRIGHTNESS_CONTROL,
					LightOptMode.COMMON, LightMode.WHITE, brightness, null);
		}
	}

	public void turnOffLight(String deviceId, IResultCallback cb) {
		if (!callbacks.containsKey("light_close")) {
			callbacks.put("light_close", cb);
			// Closing sends brightness 0 and no color.
			deviceMgr.lightCtrl("light_close", (short) 0, deviceId, LightCtrl.CLOSE, LightOptMode.COMMON,
					LightMode.WHITE, (byte) 0, null);
		}
	}

	public void setAlbum(String deviceId, List<SPAlbum> list, MusicFrom musicFrom, IResultCallback cb) {
		if (!callbacks.containsKey("music_list_set")) {
			callbacks.put("music_list_set", cb);
			// The album list and its source go to deviceMgr unchanged.
			deviceMgr.albumSet("music_list_set", (short) 0, deviceId, list, musicFrom);
		}

	}

	/**
	 * 设置播放模式
	 *
	 * @param optMode
	 * @param musicId
	 * @param volume
	 * @param cycleMode
	 * @param cb
	 */
	public void setPlayMode(String deviceId, MusicOptMode optMode, int musicId, byte volume, CycleMode cycleMode,
			IResultCallback cb) {
		if (!callbacks.containsKey("music_playmode_set")) {
			callbacks.put("music_playmode_set", cb);
			// Uses MusicCtrl.PLAYMODE with the caller's optMode, while the other music calls fix
			// COMMON or SLEEPAID.
			deviceMgr.musicCtrl("music_playmode_set", (short) 0, deviceId, MusicCtrl.PLAYMODE, optMode, musicId,
					volume, cycleMode);
		}
	}

	public void turnOnMusic(String deviceId, int musicId, byte volume, CycleMode cycleMode, IResultCallback cb) {
		// Both turnOnMusic overloads share the "music_start" key, so only one start, of either
		// form, can be pending.
		if (!callbacks.containsKey("music_start")) {
			callbacks.put("music_start", cb);
			deviceMgr.musicCtrl("music_start", (short) 0, deviceId, MusicCtrl.START, MusicOptMode.COMMON, musicId,
					volume, cycleMode);
		}
	}

	/**
	 * @param deviceId
	 * @param album
	 * @param musicId
	 * @param volume
	 * @param cycleMode
	 * @param cb
	 */
	public void turnOnMusic(String deviceId, SPAlbum album, int musicId, byte volume, CycleMode cycleMode,
			IResultCallback cb) {
		if (!callbacks.containsKey("music_start")) {
			callbacks.put("music_start", cb);
			// Same as the overload above, but also passes an SPAlbum to deviceMgr with the track
			// id.
			deviceMgr.musicCtrl("music_start", (short) 0, deviceId, MusicCtrl.START, MusicOptMode.COMMON, album,
					musicId, volume, cycleMode);

		}
	}

	public void turnOffMusic(String deviceId, IResultCallback cb) {
		if (!callbacks.containsKey("music_stop")) {
			callbacks.put("music_stop", cb);
			// Stop sends track 0, volume 0 and CycleMode.ONCE together with MusicCtrl.STOP.
			deviceMgr.musicCtrl("music_stop", (short) 0, deviceId, MusicCtrl.STOP, MusicOptMode.COMMON, 0, (byte) 0,
					CycleMode.ONCE);

		}
	}

	public void setMusicVolume(String deviceId, byte volume, IResultCallback cb) {
		// The key "music_voloume_set" appears in both the map and the command; the two strings
		// must change together or the reply will not find its entry.
		if (!callbacks.containsKey("music_voloume_set")) {
			callbacks.put("music_voloume_set", cb);
			deviceMgr.musicCtrl("music_voloume_set", (short) 0, deviceId, MusicCtrl.VOLOUM, MusicOptMode.COMMON, 0,
					volume, CycleMode.ONCE);
		}

	}

	public void aromaControl(String deviceId, AromaOptMode aromaOptMode, AromaSpeed aromaSpeed, IResultCallback cb) {
		if (!callbacks.containsKey("aroma_opt")) {
			callbacks.put("aroma_opt", cb);
			// Mode and speed go straight to deviceMgr as a command; no config JSON is involved.
			deviceMgr.aromaOpt("aroma_opt", (short) 0, deviceId, aromaOptMode, aromaSpeed);
		}
	}

	public void editAromaTimer(String deviceId, AromaTimer timer, IResultCallback cb) {
		// Edit, delete-one and delete-all share the "aroma_timer_set" key, so only one timer
		// change of any kind can be pending.
		if (!callbacks.containsKey("aroma_timer_set")) {
			callbacks.put("aroma_timer_set", cb);
			AromaTimerEditOpt editOpt = new AromaTimerEditOpt();
			// UPDATE_LIST carries the whole AromaTimer; config message type 823 is the same one
			// getAromaTimerList reads.
			editOpt.setOperateFlag(AromaCtrl.UPDATE_LIST.getValue());
			editOpt.setAromatherapy(timer);
			updateData("aroma_timer_set", (short) 823, deviceId, editOpt);
		}
	}

	public void getAromaTimerList(String deviceId, IResultCallback<List<AromaTimer>> cb) {
		if (!callbacks.containsKey("aroma_timer_get")) {
			callbacks.put("aroma_timer_get", cb);
			// The raw JSON reply is parsed here. The list passed on is empty when the read fails,
			// the string is empty or parsing yields null, and the original status is copied so the
			// caller can tell a failed read from an empty list.
			getData((short) 823, deviceId, new IResultCallback<String>() {

				@Override
				public void onResultCallback(CallbackData<String> cd) {
					List<AromaTimer> list = new ArrayList<>();
					String str = cd.getResult();
					if (cd.isSuccess() && (!TextUtils.isEmpty(str))) {
						AromaTimerListOpt aromatherapyListOpt = GSON.fromJson(str, AromaTimerListOpt.class);
						if (aromatherapyListOpt != null) {
							list.addAll(aromatherapyListOpt.getAromatherapyList());
						}
					}

					CallbackData<List<AromaTimer>> data = new CallbackData<List<AromaTimer>>();
					data.setCallbackType("aroma_timer_get");
					data.setStatus(cd.getStatus());
					data.setResult(list);
					resultCallback(data);
				}
			});
		}
	}

	public void deleteAromaTimer(String deviceId, long timerId, IResultCallback cb) {
		if (!callbacks.containsKey("aroma_timer_set")) {
			callbacks.put("aroma_timer_set", cb);
			AromaTimerDelOpt aromatherapyOpt = new AromaTimerDelOpt();
			// DELETE_ONE sends only the timer id, not a timer body.
			aromatherapyOpt.setOperateFlag(AromaCtrl.DELETE_ONE.getValue());
			aromatherapyOpt.setAromatherapyId(timerId);
			updateData("aroma_timer_set", (short) 823, deviceId, aromatherapyOpt);
		}
	}

	public void removeAllAromaTimer(String deviceId, IResultCallback cb) {
		if (!callbacks.containsKey("aroma_timer_set")) {
			callbacks.put("aroma_timer_set", cb);
			AromaTimerDelOpt aromatherapyOpt = new AromaTimerDelOpt();
			// DELETE_ALL carries no id.
			aromatherapyOpt.setOperateFlag(AromaCtrl.DELETE_ALL.getValue());
			updateData("aroma_timer_set", (short) 823, deviceId, aromatherapyOpt);
		}
	}

	public void turnOnSleepAidMusic(String deviceId, int musicId, byte volume, CycleMode cycleMode,
			IResultCallback cb) {
		// Sleep-aid keys are separate from the common music keys, so a sleep-aid request and a
		// normal music request can be pending together.
		if (!callbacks.containsKey("sleepaid_music_start")) {
			callbacks.put("sleepaid_music_start", cb);
			deviceMgr.musicCtrl("sleepaid_music_start", (short) 0, deviceId, MusicCtrl.START, MusicOptMode.SLEEPAID,
					musicId, volume, cycleMode);
		}
	}

	public void turnOnSleepAidMusic(String deviceId, SPAlbum album, int musicId, byte volume, CycleMode cycleMode,
			IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_music_start")) {
			callbacks.put("sleepaid_music_start", cb);
			// Same as the overload above with an SPAlbum passed along.
			deviceMgr.musicCtrl("sleepaid_music_start", (short) 0, deviceId, MusicCtrl.START, MusicOptMode.SLEEPAID,
					album, musicId, volume, cycleMode);
		}
	}

	public void turnOffSleepAidMusic(String deviceId, IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_music_stop")) {
			callbacks.put("sleepaid_music_stop", cb);
			// Stop for the sleep-aid channel sends track 0, volume 0 and CycleMode.ONCE.
			deviceMgr.musicCtrl("sleepaid_music_stop", (short) 0, deviceId, MusicCtrl.STOP, MusicOptMode.SLEEPAID, 0,
					(byte) 0, CycleMode.ONCE);
		}
	}

	public void setSleepAidMusicVolume(String deviceId, byte volume, IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_volume_set")) {
			callbacks.put("sleepaid_volume_set", cb);
			deviceMgr.musicCtrl("sleepaid_volume_set", (short) 0, deviceId, MusicCtrl.VOLOUM, MusicOptMode.SLEEPAID, 0,
					volume, CycleMode.ONCE);
		}
	}

	public void turnOnSleepAidLight(String deviceId, SPLight light, byte brightness, IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_light_on")) {
			callbacks.put("sleepaid_light_on", cb);
			// The sleep-aid light always opens in COLOR mode with the caller's SPLight.
			deviceMgr.lightCtrl("sleepaid_light_on", (short) 0, deviceId, LightCtrl.OPEN, LightOptMode.SLEEPAID,
					LightMode.COLOR, brightness, light);
		}
	}

	public void turnOffSleepAidLight(String deviceId, IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_light_off")) {
			callbacks.put("sleepaid_light_off", cb);
			// Closing the sleep-aid light sends brightness 0 and no color.
			deviceMgr.lightCtrl("sleepaid_light_off", (short) 0, deviceId, LightCtrl.CLOSE, LightOptMode.SLEEPAID,
					LightMode.WHITE, (byte) 0, null);
		}
	}

	public void setSleepAidLightBrightness(String deviceId, byte brightness, IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_brightness_set")) {
			callbacks.put("sleepaid_brightness_set", cb);
			// Brightness for the sleep-aid light is sent with LightMode.WHITE and no color.
			deviceMgr.lightCtrl("sleepaid_brightness_set", (short) 0, deviceId, LightCtrl.BRIGHTNESS_CONTROL,
					LightOptMode.SLEEPAID, LightMode.WHITE, brightness, null);
		}
	}

	public void sleepSceneConfigSet(String deviceId, short monitorDeviceType, String monitorDeviceId,
			SleepAidConfig config, IResultCallback cb) {
		if (!callbacks.containsKey("sleepaid_config_set")) {
			callbacks.put("sleepaid_config_set", cb);
			// Builds a fixed scene record: id 100, which sleepSceneConfigGet looks for, with
			// scene, aid and master flags set to 1 and scene type 0; only the sound, light, color,
			// aroma, duration and smart wake-up values come from config.
			SleepSceneConfig sleepSceneConfig = new SleepSceneConfig();
			sleepSceneConfig.setSceneId(100);
			sleepSceneConfig.setSceneFlag((byte) 0x01);
			sleepSceneConfig.setSceneType((byte) 0x00);
			// Monitoring is on only when the device type is positive and the id is non-empty; type
			// 0 with any id gives flag 0, and both values are still stored.
			if (monitorDeviceType > 0 && !TextUtils.isEmpty(monitorDeviceId)) {
				sleepSceneConfig.setMonitorFlag((byte) 0x01);
			} else {
				sleepSceneConfig.setMonitorFlag((byte) 0x00);
			}
			sleepSceneConfig.setMonitorType(monitorDeviceType);
			sleepSceneConfig.setMonitorDeviceId(monitorDeviceId);
			sleepSceneConfig.setAidFlag((byte) 0x01);
			sleepSceneConfig.setMasterFlag((byte) 0x01);
			// Aroma counts as on whenever its speed is anything other than the CLOSE value.
			byte aromaFlag = (byte) (config.getAromaSpeed() != AromaSpeed.CLOSE.getValue() ? 1 : 0);
			// bit2: 香薰, bit1: 灯光, bit0: 音乐
			byte flag = (byte) ((aromaFlag << 2) | (config.getLightFlag() << 1) | config.getMusicFlag());
			// Example: aroma on, light flag 1, music flag 0 gives (1<<2)|(1<<1)|0 = 6. The OR
			// expects light and music flags of 0 or 1; a larger value would reach into the
			// neighbouring bit.
			sleepSceneConfig.setDefaultFlag(flag);
			sleepSceneConfig.setVolum(config.getVolum());
			sleepSceneConfig.setBrightness(config.getBrightness());
			sleepSceneConfig.setColorR(config.getColorR());
			sleepSceneConfig.setColorG(config.getColorG());
			sleepSceneConfig.setColorB(config.getColorB());
			sleepSceneConfig.setColorW(config.getColorW());
			sleepSceneConfig.setAromatherapyRate(config.getAromaSpeed());
			// The scene's smart flag is fixed at 0, while the config's smart flag is written to
			// SmartWakeUp below.
			sleepSceneConfig.setSmartFlag((byte) 0x00);
			sleepSceneConfig.setAidTimeRange(config.getSleepAidDuration());
			sleepSceneConfig.setSmartWakeUp(config.getSmartFlag());
			updateData("sleepaid_config_set", (short) 817, deviceId, sleepSceneConfig);
		}
	}

	/**
	 * A fresh SleepAidConfig is passed on in every case; its fields keep their defaults when the
	 * read fails, the JSON is empty or no scene with id 100 exists, and the status is copied from
	 * the read.
	 */
	public void sleepSceneConfigGet(String deviceId, IResultCallback<SleepAidConfig> cb) {
		if (!callbacks.containsKey("sleepaid_config_get")) {
			callbacks.put("sleepaid_config_get", cb);
			getData((short) 817, deviceId, new IResultCallback<String>() {

				@Override
				public void onResultCallback(CallbackData<String> cd) {
					SleepAidConfig sleepAidConfig = new SleepAidConfig();
					String str = cd.getResult();
					if (cd.isSuccess() && (!TextUtils.isEmpty(str))) {
						SleepSceneConfigList configList = GSON.fromJson(str, SleepSceneConfigList.class);
						SleepSceneConfig config = null;
						if (configList != null && configList.getScenes() != null) {
							// Only the first scene with id 100 is used.
							for (SleepSceneConfig con : configList.getScenes()) {
								if (con.getSceneId() == 100) {
									config = con;
									break;
								}
							}
						}
						if (config != null) {

							sleepAidConfig.setVolum(config.getVolum());
							byte flag = config.getDefaultFlag();
							// Decodes the bits written by sleepSceneConfigSet: flag 6 gives music
							// 6&1 = 0, light (6>>1)&1 = 1 and aroma 6>>2 = 1.
							byte musicFlag = (byte) (flag & 0x01);
							byte lightFlag = (byte) ((flag >> 1) & 0x01);
							byte aromFlag = (byte) (flag >> 2);
							sleepAidConfig.setMusicFlag(musicFlag);
							sleepAidConfig.setLightFlag(lightFlag);
							sleepAidConfig.setColorR(config.getColorR());
							sleepAidConfig.setColorG(config.getColorG());
							sleepAidConfig.setColorB(config.getColorB());
							sleepAidConfig.setColorW(config.getColorW());
							sleepAidConfig.setBrightness(config.getBrightness());
							// The stored aroma rate is reported only when the bits above bit 1
							// equal exactly 1; otherwise speed 0 is reported.
							sleepAidConfig.setAromaSpeed(aromFlag == 1 ? config.getAromatherapyRate() : (byte) 0);
							sleepAidConfig.setSleepAidDuration(config.getAidTimeRange());
						}
					}

					CallbackData<SleepAidConfig> data = new CallbackData<SleepAidConfig>();
					data.setCallbackType("sleepaid_config_get");
					data.setStatus(cd.getStatus());
					data.setResult(sleepAidConfig);
					resultCallback(data);
				}
			});
		}
	}

	public void setCenterKey(String deviceId, boolean lightEnable, boolean musicEnable, boolean aromaEnable,
			IResultCallback cb) {
		if (!callbacks.containsKey("center_key_set")) {
			callbacks.put("center_key_set", cb);
			// CenterKey is sent as the config object under message type 821, the type getCenterKey
			// reads.
			CenterKey centerKey = new CenterKey(lightEnable, musicEnable, aromaEnable);
			updateData("center_key_set", (short) 821, deviceId, centerKey);
		}
	}

	public void getCenterKey(String deviceId, IResultCallback<CenterKey> cb) {
		if (!callbacks.containsKey("center_key_get")) {
			callbacks.put("center_key_get", cb);
			getData((short) 821, deviceId, new IResultCallback<String>() {

				@Override
				public void onResultCallback(CallbackData<String> cd) {
					// Defaults to all three keys enabled when the read fails or returns an empty
					// string; on success the parsed object replaces this default.
					CenterKey centerKey = new CenterKey(true, true, true);
					String str = cd.getResult();
					SdkLog.log(TAG + " getCenterKey str:" + str);
					if (cd.isSuccess() && (!TextUtils.isEmpty(str))) {
						centerKey = GSON.fromJson(str, CenterKey.class);
						SdkLog.log(TAG + " getCenterKey centerKey:" + centerKey);
					}

					CallbackData<CenterKey> data = new CallbackData<CenterKey>();
					data.setCallbackType("center_key_get");
					data.setStatus(cd.getStatus());
					data.setResult(centerKey);
					resultCallback(data);
				}
			});
		}
	}

	/**
	 * 闹钟设置
	 * 
	 */
	public void alarmConfig(String deviceId, AromaAlarm alarm, IResultCallback callback) {
		if (!callbacks.containsKey("alarm_update")) {
			callbacks.put("alarm_update", callback);
			// Converts the caller's AromaAlarm into the wire Alarm bean; loop flag is always LOOP,
			// music source always LOCAL and oscillator 0, whatever the caller set.
			Alarm arm = new Alarm();
			arm.setAlarmFlag((byte) (alarm.isOpen() ? 1 : 0));
			arm.setAlarmId(alarm.getAlarmId());
			arm.setAromatherapyRate(alarm.getAromaSpeed());
			arm.setHour(alarm.getHour());
			arm.setLazyTime(alarm.getSnoozeLength());
			arm.setLazyTimes(alarm.getSnoozeCount());
			arm.setLightStrength(alarm.getBrightness());
			arm.setLoopFlag(CycleMode.LOOP.getValue());
			arm.setMin(alarm.getMinute());
			// The cast to short keeps only the low 16 bits of the music id.
			arm.setMusicId((short) alarm.getMusicId());
			arm.setMusicType(MusicFrom.LOCAL.getValue());
			arm.setOscillator((byte) 0);
			// The smart flag is derived from the offset: offset 10 gives flag 1, offset 0 or below
			// gives 0.
			arm.setSmartFlag((byte) (alarm.getSmartOffset() > 0 ? 1 : 0));
			arm.setSmartOffset(alarm.getSmartOffset());
			arm.setTimeStamp(alarm.getTimestamp());
			arm.setVolum(alarm.getVolume());
			arm.setWeek(alarm.getRepeat());

			// Message type 819 is also the one getAlarmList reads.
			updateData("alarm_update", (short) 819, deviceId, arm);
		}
	}

	public void getAlarmList(String deviceId, IResultCallback<List<AromaAlarm>> cb) {
		if (!callbacks.containsKey("alarm_get")) {
			callbacks.put("alarm_get", cb);
			// Maps each wire Alarm back to AromaAlarm, the reverse of alarmConfig; loop flag,
			// music source and smart flag are not copied back, and the list is empty when the read
			// fails or the string is empty.
			getData((short) 819, deviceId, new IResultCallback<String>() {

				@Override
				public void onResultCallback(CallbackData<String> cd) {
					List<AromaAlarm> list = new ArrayList<>();
					String str = cd.getResult();

					if (cd.isSuccess() && (!TextUtils.isEmpty(str))) {
						AlarmListOpt alarmListOpt = GSON.fromJson(str, AlarmListOpt.class);
						Alarm item = null;
						if (alarmListOpt != null) {
							// Reads as many entries as getNum() reports, by index into
							// getAlarms().
							for (int i = 0; i < alarmListOpt.getNum(); i++) {
								item = alarmListOpt.getAlarms().get(i);
								AromaAlarm alarm = new AromaAlarm();
								alarm.setAlarmId(item.getAlarmId());
								alarm.setOpen(item.getAlarmFlag() == 1);
								alarm.setSmartOffset(item.getSmartOffset());
								alarm.setHour(item.getHour());
								alarm.setMinute(item.getMin());
								alarm.setRepeat(item.getWeek());
								alarm.setSnoozeCount(item.getLazyTimes());
								alarm.setSnoozeLength(item.getLazyTime());
								alarm.setVolume(item.getVolum());
								alarm.setBrightness(item.getLightStrength());
								alarm.setAromaSpeed(item.getAromatherapyRate());
								alarm.setMusicId(item.getMusicId());
								alarm.setTimestamp(item.getTimeStamp());
								list.add(alarm);
							}
						}
					}

					CallbackData<List<AromaAlarm>> data = new CallbackData<List<AromaAlarm>>();
					data.setCallbackType("alarm_get");
					data.setStatus(cd.getStatus());
					data.setResult(list);
					resultCallback(data);
				}
			});
		}
	}

	/**
	 * One shared parser for every config read; used from the reply callbacks.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * 用于查询设备配置
	 *
	 * @param msgType
	 */
	private void getData(short msgType, String deviceId, IResultCallback<String> callback) {
		HashMap<String, Object> args = new HashMap<>();
		args.put("deviceId", deviceId);
		args.put("messageType", msgType);
		args.put("leftRight", 0);
		wifiDeviceSdkHelper.commonConfigGet(args, new IResultCallback<String>() {

			@Override
			public void onResultCallback(CallbackData<String> cd) {
				if (callback != null) {
					callback.onResultCallback(cd);
				}
			}
		});
	}

	/**
	 * 用于更新设备配置
	 *
	 * @param msgType
	 * @param configJson
	 */
	private void updateData(final String callbackType, short msgType, String deviceId, Object configJson) {
		HashMap<String, Object> args = new HashMap<>();
		args.put("deviceId", deviceId);
		args.put("deviceType", deviceMgr.getDeviceType().getType());
		args.put("messageType", msgType);
		args.put("configJson", configJson);
		wifiDeviceSdkHelper.commonConfigSet(args, new IResultCallback() {

			@Override
			public void onResultCallback(CallbackData cd) {
				cd.setCallbackType(callbackType);
				resultCallback(cd);
			}
		});
	}

	/**
	 * @param deviceId
	 * @param alarmId
	 *            对应Alarm bean中alarmId
	 */
	public void turnOnAlarm(String deviceId, long alarmId, IResultCallback cb) {
		// Start, stop, enable and disable go through deviceMgr.alarmOpt with only the alarm id
		// set: volume and brightness 0, no speed and music 0.
		if (!callbacks.containsKey("alarm_start")) {
			callbacks.put("alarm_start", cb);
			deviceMgr.alarmOpt("alarm_start", deviceId, AlarmCtrl.START, alarmId, (byte) 0, (byte) 0, null, 0);
		}
	}

	/**
	 * @param deviceId
	 * @param alarmId
	 *            对应Alarm bean中alarmId
	 */
	public void turnOffAlarm(String deviceId, long alarmId, IResultCallback cb) {
		// Its key is separate from "alarm_start", so a start and a stop can be pending together.
		if (!callbacks.containsKey("alarm_stop")) {
			callbacks.put("alarm_stop", cb);
			deviceMgr.alarmOpt("alarm_stop", deviceId, AlarmCtrl.STOP, alarmId, (byte) 0, (byte) 0, null, 0);
		}
	}

	/**
	 * 删除闹钟
	 * 
	 * @param alarmId
	 *            对应Alarm bean中alarmId
	 */
	public void delAlarm(String deviceId, long alarmId, IResultCallback cb) {
		if (!callbacks.containsKey("alarm_delete")) {
			callbacks.put("alarm_delete", cb);

			// Deletion goes through the config write rather than alarmOpt, with message type 256
			// and message code 0x0053 in the body.
			AlarmDelOpt alarmOpt = new AlarmDelOpt();
			alarmOpt.setMessageCode((short) 0x0053);
			alarmOpt.setOperateCode(AlarmCtrl.DELETE.getValue());
			alarmOpt.setAlarmId(alarmId);
			updateData("alarm_delete", (short) 256, deviceId, alarmOpt);
		}
	}

	/**
	 * 闹钟预览
	 * 
	 * @param volume
	 * @param brightness
	 * @param speed
	 * @param musicId
	 */
	public void startAlarmPreview(String deviceId, byte volume, byte brightness, AromaSpeed speed, int musicId,
			IResultCallback cb) {
		if (!callbacks.containsKey("alarm_preview_start")) {
			callbacks.put("alarm_preview_start", cb);
			// Preview sends the caller's volume, brightness, aroma speed and music id with alarm
			// id 0.
			deviceMgr.alarmOpt("alarm_preview_start", deviceId, AlarmCtrl.PREVIEW_START, 0L, volume, brightness,
					speed, musicId);
		}
	}

	/**
	 * @param deviceId
	 */
	public void stopAlarmPreview(String deviceId, IResultCallback cb) {
		if (!callbacks.containsKey("alarm_preview_stop")) {
			callbacks.put("alarm_preview_stop", cb);
			// Stopping the preview sends alarm id 0 and zeroed values.
			deviceMgr.alarmOpt("alarm_preview_stop", deviceId, AlarmCtrl.PREVIEW_STOP, 0L, (byte) 0, (byte) 0, null,
					0);
		}
	}

	/**
	 * 闹钟开启
	 * 
	 * @param alarmId
	 */
	public void enableAlarm(String deviceId, long alarmId, IResultCallback cb) {
		if (!callbacks.containsKey("alarm_enable")) {
			callbacks.put("alarm_enable", cb);
			// Turns on a stored alarm by id with AlarmCtrl.ENABLE; disableAlarm sends
			// AlarmCtrl.DISABLE the same way.
			deviceMgr.alarmOpt("alarm_enable", deviceId, AlarmCtrl.ENABLE, alarmId, (byte) 0, (byte) 0, null, 0);
		}
	}

	/**
	 * 闹钟关闭
	 * 
	 * @param alarmId
	 */
	public void disableAlarm(String deviceId, long alarmId, IResultCallback cb) {
		if (!callbacks.containsKey("alarm_disable")) {
			callbacks.put("alarm_disable", cb);
			deviceMgr.alarmOpt("alarm_disable", deviceId, AlarmCtrl.DISABLE, alarmId, (byte) 0, (byte) 0, null, 0);
		}
	}

	/**
	 * The one listener on deviceMgr: connection changes become login or connect results, upgrade
	 * replies get special handling, and every other reply is matched to its pending entry by
	 * callback type name.
	 */
	private IBaseCallback callback = new IBaseCallback() {

		@Override
		public void onStateChanged(IDeviceManager manager, CONNECTION_STATE state) {
			// In the server path a disconnect fails only a login that is still pending; in the
			// direct path it is always reported under "connect_server", and reaches a caller only
			// if an entry exists under that key.
			if (state == CONNECTION_STATE.DISCONNECT) {

				if (isAutoLogin()) {//自动登录
					if (callbacks.containsKey("login_server")) {
						resultCallback("login_server", (short) -3, null);
					}
				} else {//手动连接
					resultCallback("connect_server", (short) -3, null);
				}

			} else if (state == CONNECTION_STATE.CONNECTED) {
				if (isAutoLogin()) {
					// Message type 517 with the stored sid; the boolean result becomes status 0 or
					// -3 for the pending login.
					boolean res = deviceMgr.loginBySid((short) 517, instance.sid);
					resultCallback("login_server", (res ? (short) 0 : (short) -3), null);

				} else {
					// Without autoLogin a successful connection ends a direct connect with status
					// 0.
					resultCallback("connect_server", (short) 0, null);
				}

			}
		}

		@Override
		public void onResultCallback(CallbackData cd) {
			SdkLog.log(TAG + " onDataCallback " + cd);
			// The device_upgrade type is matched by string value; a failed status goes through
			// the generic resultCallback below, which removes the entry.
			if ("device_upgrade".equals(cd.getCallbackTypeName())) {
				// Every upgrade reply, success or failure, cancels the pending timeout first; it
				// is posted again only after a progress report below 100.
				handler.removeCallbacks(waitUpgradeProgressTimeoutTask);

				IResultCallback cb = callbacks.get("device_upgrade");
				if (cb != null && cd.isSuccess()) {
					// The accepted order comes first, without an UpgradeStatus; the callback stays
					// for the progress reports that follow.
					if (!(cd.getResult() instanceof UpgradeStatus)) {
						cd.setResult(null);
						cb.onResultCallback(cd);
						return;
					}
					UpgradeStatus status = (UpgradeStatus) cd.getResult();
					int progress = status.getProgress();
					// Scales module progress into the first 80%: 50 becomes 40, 100 becomes 80;
					// the rest is supplied by rebootProgressTask.
					byte realPro = (byte) (progress * 0.8f);
					status.setProgress(realPro);
					cd.setResult(status);
					// Compares the raw value, not the scaled one, so only a report of exactly 100
					// starts the timed 80–100% run.
					if (progress == 100) {
						// Runs on a new thread because the task sleeps 2 seconds between steps,
						// and its reports reach the callback on that thread.
						new Thread(rebootProgressTask).start();
					} else {
						// If no further report arrives within 30 seconds,
						// waitUpgradeProgressTimeoutTask fails the upgrade.
						handler.postDelayed(waitUpgradeProgressTimeoutTask, TIME_WAIT_UPGRADE_PROGRESS);
					}
					if (cb != null) {
						cb.onResultCallback(cd);
					}
					return;
				}
			}
			// Unsuccessful upgrade replies, upgrade replies with no stored callback and every
			// other type take the generic path, which removes and calls the pending entry.
			resultCallback(cd);
		}
	};

	/**
	 * 等待升级进度回调的超时时间
	 */
	private static final long TIME_WAIT_UPGRADE_PROGRESS = 30000L;
	/**
	 * Created during construction, so timeout tasks run on the looper of the thread that first
	 * called getInstance; that thread must have a Looper for the constructor to succeed.
	 */
	private Handler handler = new Handler();
	private byte upgradeMode;// 升级模式

	private Runnable waitUpgradeProgressTimeoutTask = new Runnable() {

		@Override
		public void run() {
			// Removes the upgrade entry and reports status -3 to it; does nothing when a failure
			// or the end of the timed run has already removed it.
			IResultCallback cb = callbacks.remove("device_upgrade");
			if (cb != null) {
				CallbackData callbackData = new CallbackData();
				callbackData.setCallbackType("device_upgrade");
				callbackData.setStatus((short) -3);
				cb.onResultCallback(callbackData);
			}
		}
	};

	/**
	 * 模块升级完成后模拟80%->100%的进度，每2秒增加1%
	 */
	private Runnable rebootProgressTask = new Runnable() {

		@Override
		public void run() {
			// Reports 81 through 100, one step every 2 seconds, about 40 seconds in all, each time
			// to whatever upgrade callback is registered then.
			UpgradeStatus status = new UpgradeStatus();
			status.setState((byte) 0);
			// The single UpgradeStatus object is passed in every report, so a callback that keeps
			// it sees later progress values.
			byte progress = 80;
			while (progress < 100) {
				SystemClock.sleep(2000);
				status.setProgress(++progress);
				IResultCallback cb = callbacks.get("device_upgrade");
				if (cb != null) {
					CallbackData callbackData = new CallbackData();
					callbackData.setCallbackType("device_upgrade");
					callbackData.setStatus((short) 0);
					callbackData.setResult(status);
					cb.onResultCallback(callbackData);
				}
				if (progress == 100) {
					// The entry is removed only after 100 has been reported, so another upgrade
					// cannot start until the run ends.
					callbacks.remove("device_upgrade");
				}
			}
		}
	};

	/**
	 * 轮询升级进度
	 */
	private Runnable upgradeProgressTask = new Runnable() {

		@Override
		public void run() {
			byte queryFailCount = 0;
			while (true) {
				CallbackData<UpgradeStatus> cd = deviceMgr.queryUpgradeProgressSync(null);
				SdkLog.log(TAG + " queryUpgradeProgress queryFailCount:" + queryFailCount + ",cd:" + cd);
				if (cd.isSuccess()) {
					UpgradeStatus status = cd.getResult();
					byte state = status.getState();
					if (state == 1) {
						queryFailCount = 0;
						int progress = status.getProgress();
						byte realPro = (byte) (progress * 0.8f);
						status.setProgress(realPro);

						IResultCallback cb = callbacks.get("device_upgrade");
						if (cb != null) {
							CallbackData callbackData = new CallbackData();
							callbackData.setCallbackType("device_upgrade");
							callbackData.setStatus((short) 0);
							callbackData.setResult(status);
							cb.onResultCallback(callbackData);
						}
						if (realPro >= 80) {
							// 模拟80~100的进度
							while (realPro < 100) {
								SystemClock.sleep(1500);
								status.setProgress(++realPro);
								if (cb != null) {
									CallbackData callbackData = new CallbackData();
									callbackData.setCallbackType("device_upgrade");
									callbackData.setStatus((short) 0);
									callbackData.setResult(status);
									cb.onResultCallback(callbackData);
								}
							}
							callbacks.remove("device_upgrade");
							break;
						}
						SystemClock.sleep(1500);
					} else {
						IResultCallback cb = callbacks.remove("device_upgrade");
						if (cb != null) {
							CallbackData callbackData = new CallbackData();
							callbackData.setCallbackType("device_upgrade");
							callbackData.setStatus((short) -3);
							cb.onResultCallback(callbackData);
						}
						break;
					}
				} else {
					queryFailCount++;
					IResultCallback cb = callbacks.get("device_upgrade");
					if (cb != null) {
						CallbackData callbackData = new CallbackData();
						callbackData.setCallbackType("device_upgrade");
						callbackData.setStatus((short) -3);
						cb.onResultCallback(callbackData);
					}
					if (queryFailCount > 3) {
						callbacks.remove("device_upgrade");
						break;
					}
				}

			}
		}
	};

	/**
	 * Builds a CallbackData from the parts and delivers it through the overload below.
	 */
	private synchronized void resultCallback(String callbackType, short status, Object result) {
		CallbackData data = new CallbackData();
		data.setCallbackType(callbackType);
		data.setStatus(status);
		data.setResult(result);
		resultCallback(data);
	}

	private synchronized void resultCallback(CallbackData data) {
		// Removing before calling lets a callback start a new request of the same type from inside
		// itself; the result is dropped when no entry exists for the type. Both overloads lock
		// this helper, so deliveries do not interleave.
		IResultCallback cb = callbacks.remove(data.getCallbackTypeName());
		if (cb != null) {
			cb.onResultCallback(data);
		}
	}
}
