/*
 * A singleton Bluetooth LE manager for a light device that reassembles incoming bytes into frames
 * and turns app commands into request packets. handleData keeps a partly built frame in
 * mReceivePack between calls. Reply frames are queued by sequence number, and direct notifications
 * are wrapped and passed to dataCallback. Most command methods share one pattern:
 * checkBluetoothState with a callback code, then on sTheadExecutor build a BleLightPacket request,
 * call requestDevice with a message type, stamp the callback type and deliver through
 * dataCallback. getInstance must create the instance before use, and release clears it so the next
 * call builds a new one.
 */
package com.pelrerex.sdk.core.light;

import android.content.Context;

import com.pelrerex.sdk.core.light.domain.AlarmInfo;
import com.pelrerex.sdk.core.light.domain.LightWorkStatus;
import com.pelrerex.sdk.core.light.domain.LogInfo;
import com.pelrerex.sdk.core.light.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPMusic;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.light.domain.SleepAidInfo;
import com.pelrerex.sdk.core.light.interfs.ILightManager;
import com.pelrerex.sdk.domain.Device;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.ble.BleManager;
import com.pelrerex.sdk.manager.ble.DataPacket;
import com.pelrerex.sdk.util.SdkLog;

import java.util.List;

public class BleLightManager extends BleManager implements ILightManager {
	/**
	 * The lazily created singleton. It is set by getInstance and reset to null by release.
	 */
	private static BleLightManager sManager;

	protected BleLightManager(Context context) {
		super(context);
	}

	@Override
	public void release() {
		// The base class is released first, then the singleton is cleared, so a later getInstance
		// builds a fresh manager instead of returning the released one.
		super.release();
		sManager = null;
	}

	/**
	 * Get manager instance use to connect device
	 */
	public static synchronized BleLightManager getInstance(Context context) {
		// The method is synchronized so that concurrent first calls create only one instance. The
		// context is used only on that first call; later calls ignore their argument.
		if (sManager == null) {
			sManager = new BleLightManager(context);
		}
		return sManager;
	}

	@Override
	public BleManager getMaster() {
		return this;
	}

	/**
	 * Holds the frame being assembled. It survives across handleData calls, so a frame split over
	 * several BLE notifications is joined here.
	 */
	private BleLightPacket mReceivePack = new BleLightPacket();
	public void handleData(byte[] data) {
		// Bytes are handled one at a time, so a single chunk may finish one frame and start the
		// next, or end partway through a frame whose remainder arrives in a later call.
		for (int i = 0; i < data.length; i++) { 
			mReceivePack.buffer.put(data[i]);
			// a frame is complete once its last four bytes match the frame tail marker
			if (mReceivePack.buffer.position() >= 4 && mReceivePack.buffer.getInt(mReceivePack.buffer.position() - 4) == 610222125) {
				// Capping the limit at the current position makes check and parse see only the
				// bytes of this frame, tail included.
				mReceivePack.buffer.limit(mReceivePack.buffer.position());
				// A frame that fails check or parse is dropped without any callback, but the
				// buffer is still reset below.
				if (mReceivePack.check() && mReceivePack.parse(mReceivePack.buffer)) {
					// Type 3 frames are offered to mReceiveDataPack under the header sequence
					// number, not delivered through dataCallback.
					if (mReceivePack.head.type == 3) {
						mReceiveDataPack.offer(mReceivePack, mReceivePack.head.senquence);
					} else if (mReceivePack.head.type == 1) {
						CallbackData callbackData = new CallbackData();
						callbackData.setMsgType(mReceivePack.msg.type);
						callbackData.setFrameType(mReceivePack.head.type);
						callbackData.setData(mReceivePack.msg.getPacketBody());
						// Message type 65 is also what workStatusGet requests. Here the
						// WorkModeRsp is unwrapped to its LightWorkStatus in the same way, but it
						// is reported under callback type 5025 instead of 5024.
						if(mReceivePack.msg.type == 65){
							callbackData.setCallbackType((short) 5025);
							BleLightPacket.WorkModeRsp rsp = (BleLightPacket.WorkModeRsp)mReceivePack.msg.content;
							LightWorkStatus workStatus = rsp.workMode;
							callbackData.setResult(workStatus);
						}else{
							// Only type 69 gets an explicit callback type (4009). Every other
							// message type keeps whatever default CallbackData has and carries the
							// parsed content object unchanged.
							if(mReceivePack.msg.type == 69){
								callbackData.setCallbackType((short) 4009);
							}
							callbackData.setResult(mReceivePack.msg.content);								
						}
						// Status is set to 0 for every frame that reaches this point, because a
						// frame that failed check or parse never gets here.
						callbackData.setStatus((short) 0);
						dataCallback(callbackData);
					}
				}
				// A fresh packet and head replace the old one after every completed frame,
				// accepted or not. This keeps the bytes of the next frame from being appended
				// after an old tail.
				mReceivePack = new BleLightPacket();
				mReceivePack.head = new BleLightPacket.LightPacketHead();
			}
		}
	}

	public DataPacket buildDataPacket(byte packetType, byte msgType, DataPacket.BasePacket basePack) {
		// Takes the next sequence number from the shared DataPacket.BasePacketHead counter and
		// sends a sub-sequence of 0.
		byte senquence = DataPacket.BasePacketHead.getSenquence();
		return buildDataPacket(packetType, senquence, msgType, (short) 0, basePack);
	}

	public DataPacket buildDataPacket(byte packetType, byte senquence, byte msgType, short subSenquence, DataPacket.BasePacket basePack) {
		BleLightPacket packet = new BleLightPacket();
		// The caller's body is wrapped with its message type, then fill stamps the frame type and
		// sequence onto the packet.
		packet.msg = new BleLightPacket.LightPacketBody(msgType, basePack);
		packet.fill(packetType, senquence);
		return packet;
	}

	public void sendUpdateSummary(DataPacket.BaseUpdateSummary summary, int timeout) {
	}

	public boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary summary, int timeout) {
		return false;
	}

	public void sendUpdateDetail(DataPacket.UpdateDetail detail, int timeout) {
	}

	public boolean sendUpdateDetailSync(DataPacket.UpdateDetail detail, int timeout) {
		return false;
	}

	public void getDeviceVersion(int timeout) {
	}

	/**
	 * get device basic infomation: deviceId, version name and address.
	 */
	public void getDeviceInfo(final int timeout) {
		if (!checkBluetoothState((short) 1003)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Message 17 is sent with no body. On success the DeviceInfoRsp fields are copied
				// into a new Device. On failure the CallbackData is forwarded as is, with its
				// status, still under 1003.
				CallbackData data = requestDevice((byte) 17, timeout);
				if (data.isSuccess()) {
					Device deviceInfo = new Device();
					BleLightPacket.DeviceInfoRsp rsp = (BleLightPacket.DeviceInfoRsp) data.getResult();
					deviceInfo.setDeviceId(rsp.xDeviceInfo.deviceId);
					deviceInfo.setVersionName(rsp.xDeviceInfo.versionName);
					deviceInfo.setAddress(rsp.xDeviceInfo.btAddress);
					data.setResult(deviceInfo);
				}
				data.setCallbackType((short) 1003);
				dataCallback(data);
			}
		});
	}

	/**
	 * calibration device current time
	 */
	public void syncTime(final SPTimeInfo time, final int timeout, IResultCallback callback) {
		if (!checkBluetoothState((short) 1007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// All four SPTimeInfo fields are copied into the request, which goes out as
				// message 16. The time object is read on the worker thread, so later changes the
				// caller makes to it can affect what is sent.
				BleLightPacket.TimeSyncReq req = new BleLightPacket.TimeSyncReq(time.getTimestamp(), time.getTimezone(), time.getSeason(),
						time.getOffset());
				CallbackData data = requestDevice((byte) 16, req, timeout);
				data.setCallbackType((short) 1007);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidLightOpen(final SPLight light, final byte brightness, final int timeout) {
		if (!checkBluetoothState((short) 6003)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// LightCtrlReq starts with an operation byte. Open passes 1, brightness-only calls
				// pass 2 with a null colour, and lightClose passes 0. This call fixes the mode to
				// SLEEPAID and the light mode to 1.
				BleLightPacket.LightCtrlReq req = new BleLightPacket.LightCtrlReq((byte) 1, LightOptMode.SLEEPAID,
						(byte) 1, brightness, light);
				CallbackData data = requestDevice((byte) 48, req, timeout);
				data.setCallbackType((short) 6003);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidMusicStart(final int musicID, final byte volume, final byte playMode, final int timeout) {
		if (!checkBluetoothState((short) 6005)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// MusicCtrlReq also starts with an operation byte. Start passes 1, stop 0, pause
				// 2, volume 3 and play mode 4, all sent as message 49. Fields the operation does
				// not use are zero.
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 1, LightOptMode.SLEEPAID, musicID, volume,
						playMode);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 6005);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidMusicStop(final int timeout) {
		if (!checkBluetoothState((short) 6006)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stop needs no track, volume or play mode, so those fields are zero.
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 0, LightOptMode.SLEEPAID, 0, (byte) 0, (byte) 0);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 6006);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidBrightnessSet(final byte brightness, final int timeout) {
		if (!checkBluetoothState((short) 6007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Only the brightness changes: light mode 0 and a null colour are sent with
				// operation 2 under the sleep-aid mode.
				BleLightPacket.LightCtrlReq req = new BleLightPacket.LightCtrlReq((byte) 2, LightOptMode.SLEEPAID, (byte) 0,
						brightness, null);
				CallbackData data = requestDevice((byte) 48, req, timeout);
				data.setCallbackType((short) 6007);
				dataCallback(data);
			}
		});

	}

	@Override
	public void sleepAidVolumeSet(final byte volume, final int timeout) {
		if (!checkBluetoothState((short) 6008)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Volume is sent on its own with operation 3, and the music ID and play mode are
				// zero.
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 3, LightOptMode.SLEEPAID, 0, volume, (byte) 0);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 6008);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidConfig(final SleepAidInfo config, final int timeout) {
		if (!checkBluetoothState((short) 6000)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The scene configuration is encoded together with getDeviceType(), so the same
				// SleepAidInfo may be encoded differently for different device types. It goes out
				// as message 33.
				BleLightPacket.SceneConfigReq req = new BleLightPacket.SceneConfigReq(config, getDeviceType());
				CallbackData data = requestDevice((byte) 33, req, timeout);
				data.setCallbackType((short) 6000);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidStop(final boolean isSlowlyStop) {
		if (!checkBluetoothState((short) 6009)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Example: isSlowlyStop true sends operation 5, false sends 2, both with zero
				// light and music controls. This overload of requestDevice takes no timeout,
				// unlike most callers.
				byte mode = (byte) (isSlowlyStop ? 5 : 2);
				BleLightPacket.SleepAidOperationReq req = new BleLightPacket.SleepAidOperationReq(mode, (byte) 0, (byte) 0);
				CallbackData data = requestDevice((byte) 51, req);
				data.setCallbackType((short) 6009);
				dataCallback(data);
			}
		});

	}

	@Override
	public void sleepAidPause() {
		if (!checkBluetoothState((short) 6010)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Pause (3) and resume (4) share message 51 with stop, and both pass -1 for the
				// light and music control bytes.
				BleLightPacket.SleepAidOperationReq req = new BleLightPacket.SleepAidOperationReq((byte) 3, (byte) -1, (byte) -1);
				CallbackData data = requestDevice((byte) 51, req);
				data.setCallbackType((short) 6010);
				dataCallback(data);
			}
		});

	}

	@Override
	public void sleepAidResume() {
		if (!checkBluetoothState((short) 6011)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.SleepAidOperationReq req = new BleLightPacket.SleepAidOperationReq((byte) 4, (byte) -1, (byte) -1);
				CallbackData data = requestDevice((byte) 51, req);
				data.setCallbackType((short) 6011);
				dataCallback(data);
			}
		});
	}

	@Override
	public void sleepAidIsRunning() {

	}

	@Override
	public boolean sleepAidIsRunningSync() {

		return false;
	}

	@Override
	public boolean sleepAidIsSmartStop() {
		return false;
	}

	/**
	 * get alarm list
	 */
	@Override
	public void alarmGet(final int timeout) {
		if (!checkBluetoothState((short) 3000)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// alarmGet and alarmUpdate both use message 35. The empty GetReq body here
				// separates a read from a write carrying AlarmConfigReq.
				BleLightPacket.GetReq req = new BleLightPacket.GetReq();
				CallbackData cbData = requestDevice((byte) 35, req, timeout);
				cbData.setCallbackType((short) 3000);
				if (cbData.isSuccess()) {
					BleLightPacket.AlarmGetRsp rsp = (BleLightPacket.AlarmGetRsp) cbData.getResult();
					// On success the AlarmGetRsp is replaced by its list, so listeners for 3000
					// receive the list itself, not the response object.
					cbData.setResult(rsp.list);
				}
				dataCallback(cbData);
			}
		});
	}

	/**
	 * update one alarm to device
	 */
	@Override
	public void alarmAdd(AlarmInfo alarm) {
		// Delegates with a fixed 5000 timeout, so an added alarm is reported under alarmUpdate's
		// callback type 3002.
		this.alarmUpdate(alarm, 5000);
	}

	@Override
	public void alarmUpdate(final AlarmInfo alarm, final int timeout) {
		if (!checkBluetoothState((short) 3002)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The alarm is encoded together with getDeviceType(), the same way sleepAidConfig
				// encodes its scene.
				BleLightPacket.AlarmConfigReq req = new BleLightPacket.AlarmConfigReq(alarm, getDeviceType());
				CallbackData cbData = requestDevice((byte) 35, req, timeout);
				cbData.setCallbackType((short) 3002);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmUpdate(List<AlarmInfo> alarms) {

	}

	@Override
	public void alarmDelete(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short) 3003)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Alarm control commands all use message 52 and differ only in the first byte.
				// Delete sends -27, start 1, stop 0, enable -25 and disable -26, always with the
				// alarm ID.
				BleLightPacket.AlarmCtrlReq req = new BleLightPacket.AlarmCtrlReq((byte) -27, alarmID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3003);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmStart(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short) 3004)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.AlarmCtrlReq req = new BleLightPacket.AlarmCtrlReq((byte) 1, alarmID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3004);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmStop(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short) 3005)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.AlarmCtrlReq req = new BleLightPacket.AlarmCtrlReq((byte) 0, alarmID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3005);
				dataCallback(cbData);
			}
		});
	}

	public void alarmPreviewStart(final byte volume, final byte brightness, final int musicID, final int timeout) {
		if (!checkBluetoothState((short) 3006)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Preview shares message 52 with alarm control but sends an AlarmPreviewReq. Start
				// uses operation 3 with the given volume, brightness and music ID.
				BleLightPacket.AlarmPreviewReq req = new BleLightPacket.AlarmPreviewReq(getDeviceType(), (byte) 3, volume,
						brightness, musicID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3006);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmPreviewStop(final int timeout) {
		if (!checkBluetoothState((short) 3007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Stop uses operation 4 and fills every other field with zero.
				BleLightPacket.AlarmPreviewReq req = new BleLightPacket.AlarmPreviewReq(getDeviceType(), (byte) 4, (byte) 0,
						(byte) 0, (byte) 0, 0);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3007);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmEnable(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short) 3008)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.AlarmCtrlReq req = new BleLightPacket.AlarmCtrlReq((byte) -25, alarmID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3008);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void alarmDiable(final long alarmID, final int timeout) {
		if (!checkBluetoothState((short) 3009)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.AlarmCtrlReq req = new BleLightPacket.AlarmCtrlReq((byte) -26, alarmID);
				CallbackData cbData = requestDevice((byte) 52, req, timeout);
				cbData.setCallbackType((short) 3009);
				dataCallback(cbData);
			}
		});
	}

	@Override
	public boolean musicIsPlaying() {
		return false;
	}

	@Override
	public void musicStart(final byte operationCmd, final int musicID, final byte volume, final byte playMode,
			final int timeout) {

		if (!checkBluetoothState((short) 4000)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Unlike the sleep-aid music calls, which are fixed to SLEEPAID, these convert the
				// caller's operationCmd byte with LightOptMode.value2Type.
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 1,
						LightOptMode.value2Type(operationCmd), musicID, volume, playMode);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 4000);
				dataCallback(data);
			}
		});
	}

	@Override
	public void musicVolumeSet(final byte operationCmd, final byte volume, final int timeout) {
		if (!checkBluetoothState((short) 4002)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 3,
						LightOptMode.value2Type(operationCmd), 0, volume, (byte) 0);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 4002);
				dataCallback(data);
			}
		});
	}

	@Override
	public void musicStop(final byte operationCmd, final int timeout) {
		if (!checkBluetoothState((short) 4001)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 0,
						LightOptMode.value2Type(operationCmd), 0, (byte) 0, (byte) 0);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 4001);
				dataCallback(data);
			}
		});

	}

	@Override
	public void musicPause(final byte operationCmd, final int timeout) {

		if (!checkBluetoothState((short) 4004)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 2,
						LightOptMode.value2Type(operationCmd), 0, (byte) 0, (byte) 0);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 4004);
				dataCallback(data);
			}
		});
	}

	@Override
	public void musicDelete(SPMusic spMusic) {

	}

	@Override
	public void musicListSet(final SPAlbum spAlbum) {
		if (!checkBluetoothState((short) 4006)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.MusicListReq req = new BleLightPacket.MusicListReq(spAlbum);
				// The album is sent as message 39 through the requestDevice overload without a
				// timeout.
				CallbackData data = requestDevice((byte) 39, req);
				data.setCallbackType((short) 4006);
				dataCallback(data);
			}
		});
	}

	@Override
	public void musicPlayModeSet(final byte playMode, final int musicID, final byte volume, final int timeout) {
		if (!checkBluetoothState((short) 4007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Operation 4 passes the play mode together with the current music ID and volume,
				// and the mode is fixed to SLEEPAID whatever the caller is doing.
				BleLightPacket.MusicCtrlReq req = new BleLightPacket.MusicCtrlReq((byte) 4, LightOptMode.SLEEPAID, musicID, volume,
						playMode);
				CallbackData data = requestDevice((byte) 49, req, timeout);
				data.setCallbackType((short) 4007);
				dataCallback(data);
			}
		});
	}

	@Override
	public void musicPlayNext() {

	}

	@Override
	public void musicPlayPre() {

	}

	@Override
	public void musicStateGet() {

	}

	@Override
	public void preview(byte operFlag, byte exitFlag, byte rebootFlag) {

	}

	@Override
	public void lightOpen(final byte lightMode, final byte brightness, final SPLight light, final int timeout) {
		// Only the callback type depends on lightMode. For example, 0 gives 5001, 1 gives 5002 and
		// 2 gives 5003, while any other value keeps the 5001 default. The raw lightMode is still
		// sent unchanged in the request.
		short methodType = 5001;
		switch (lightMode) {
		case 0:
			methodType = 5001;
			break;
		case 1:
			methodType = 5002;
			break;
		case 2:
			methodType = 5003;
			break;
		default:
		}

		if (!checkBluetoothState(methodType)) {
			return;
		}

		// The switch reassigns methodType, so it is copied into a final local that the anonymous
		// Runnable can capture.
		final short type = methodType;
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.LightCtrlReq req = new BleLightPacket.LightCtrlReq((byte) 1, LightOptMode.COMMON, lightMode, brightness,
						light);
				CallbackData data = requestDevice((byte) 48, req, timeout);
				data.setCallbackType(type);
				dataCallback(data);
			}
		});
	}

	public void whiteLightOpen(final byte lightMode, final byte brightness, final int timeout) {
		final short methodType = 5001;
		if (!checkBluetoothState(methodType)) {
			return;
		}

		// The colour is built on the calling thread before the task is submitted: R, G and B are
		// -1 and W is 100. 0x30 is the same message 48 used by lightOpen, and the result is always
		// reported under 5001, whatever lightMode is.
		final SPLight light = new SPLight();
		light.setR((byte) -1);
		light.setG((byte) -1);
		light.setB((byte) -1);
		light.setW((byte) 100);
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.LightCtrlReq req = new BleLightPacket.LightCtrlReq((byte) 1, LightOptMode.COMMON, lightMode, brightness,
						light);
				CallbackData data = requestDevice((byte) 0x30, req, timeout);
				data.setCallbackType(methodType);
				dataCallback(data);
			}
		});
	}

	@Override
	public void lightClose(final int timeout) {
		if (!checkBluetoothState((short) 5004)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Closing sends operation 0 with zero light mode and brightness and no colour.
				BleLightPacket.LightCtrlReq req = new BleLightPacket.LightCtrlReq((byte) 0, LightOptMode.COMMON, (byte) 0, (byte) 0, null);
				CallbackData data = requestDevice((byte) 48, req, timeout);
				data.setCallbackType((short) 5004);
				dataCallback(data);
			}
		});

	}

	@Override
	public void lightBrightness(final byte brightness, final int timeout) {
		if (!checkBluetoothState((short) 5005)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.LightCtrlReq req = new BleLightPacket.LightCtrlReq((byte) 2, LightOptMode.COMMON, (byte) 0, brightness,
						null);
				CallbackData data = requestDevice((byte) 48, req, timeout);
				data.setCallbackType((short) 5005);
				dataCallback(data);
			}
		});
	}

	public void getstureGet(final int timeout) {
		if (!checkBluetoothState((short) 5007)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.GetReq req = new BleLightPacket.GetReq();
				// Message 36 with an empty body. On success the GesttureGetRsp is unwrapped to its
				// list before reporting under 5007.
				CallbackData data = requestDevice((byte) 36, req, timeout);
				data.setCallbackType((short) 5007);
				if (data.isSuccess()) {
					BleLightPacket.GesttureGetRsp rsp = (BleLightPacket.GesttureGetRsp) data.getResult();
					data.setResult(rsp.list);
				}
				dataCallback(data);
			}
		});
	}

	public void nightLightGet(final int timeout) {
		if (!checkBluetoothState((short) 5010)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.GetReq req = new BleLightPacket.GetReq();
				// Message 38 with an empty body. On success the reported result is the response's
				// light field, not the whole NightLightRsp.
				CallbackData cbData = requestDevice((byte) 38, req, timeout);
				cbData.setCallbackType((short) 5010);
				if (cbData.isSuccess()) {
					BleLightPacket.NightLightRsp rsp = (BleLightPacket.NightLightRsp) cbData.getResult();
					cbData.setResult(rsp.light);
				}
				dataCallback(cbData);
			}
		});
	}

	@Override
	public void restoreDefaultSetting(final ILightManager.RecoveryMode mode, final int timeout) {
		if (!checkBluetoothState((short) 5027)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				BleLightPacket.RecoveryModeReq req = new BleLightPacket.RecoveryModeReq(mode);
				// The recovery mode is encoded by RecoveryModeReq and sent as message 19, reported
				// under 5027.
				CallbackData data = requestDevice((byte) 19, req, timeout);
				data.setCallbackType((short) 5027);
				dataCallback(data);
			}
		});
	}

	@Override
	public void logGet(final int timeout) {
		if (!checkBluetoothState((short) 5023)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The loop always runs at least once, so data is non-null after it and holds the
				// last response. A failed round keeps that failure's status, yet the text gathered
				// before it is still delivered.
				CallbackData data = null;
				StringBuilder builder = new StringBuilder();
				// keep requesting log lines until the device answers "04" or fails
				while (true) {
					// Every round sends the same LogGetReq(0), so the device is asked for the next
					// line each time rather than a particular offset.
					BleLightPacket.LogGetReq req = new BleLightPacket.LogGetReq((short) 0);
					data = requestDevice((byte) 95, req, timeout);
					if (!data.isSuccess()) {
						break;
					}
					BleLightPacket.LogGetRsp rsp = (BleLightPacket.LogGetRsp) data.getResult();
					if (rsp.msg == null || rsp.msg.equals("04")) {
						break;
					} else {
						// Example: replies "a", "b", then "04" produce the log "a\nb\n". The
						// terminating reply and any null message are not appended.
						builder.append(rsp.msg + "\n");
					}
				}
				LogInfo log = new LogInfo();
				// finished is set to true even when the loop ended on a failed request, so callers
				// must check the status to tell a full log from a partial one.
				log.setFinished(true);
				log.setLog(builder.toString());
				data.setCallbackType((short) 5023);
				data.setResult(log);
				dataCallback(data);
			}
		});

	}

	@Override
	public void workStatusGet(final int timeout) {
		if (!checkBluetoothState((short) 5024)) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Message 65 with no body. On success the WorkModeRsp is unwrapped to its
				// LightWorkStatus, matching how handleData reports a pushed type 65 frame, but
				// under 5024.
				CallbackData data = requestDevice((byte) 65, timeout);
				if (data.isSuccess()) {
					BleLightPacket.WorkModeRsp rsp = (BleLightPacket.WorkModeRsp) data.getResult();
					data.setResult(rsp.workMode);
				}
				data.setCallbackType((short) 5024);
				dataCallback(data);
			}
		});

	}

	/**
	 * This overload runs on the caller's thread and returns directly instead of using
	 * checkBluetoothState and dataCallback. Status -4 means Bluetooth is off and -1 means not
	 * connected. Otherwise the status, raw data and result of sendDevice are copied into a new
	 * CallbackData tagged 1008.
	 */
	public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType((short) 1008);
		cd.setMsgType(msgType);
		if (!isBluetoothOpen()) {
			cd.setStatus((short) -4);
			return cd;
		}

		if (!isConnected()) {
			cd.setStatus((short) -1);
			return cd;
		}

		// The payload is sent as an opaque CommonReq with the caller's own frame and message
		// types, so no BleLightPacket encoding is applied here.
		DataPacket.CommonReq packet = new DataPacket.CommonReq(payload);
		CallbackData data = sendDevice(frameType, msgType, packet, timeout);
		cd.setStatus(data.getStatus());
		cd.setData(data.getData());
		cd.setResult(data.getResult());
		return cd;
	}

	/**
	 * This overload does the same checks, but reports to the given callback instead of
	 * dataCallback, and does it synchronously for the -4 and -1 cases. When callback is null,
	 * every outcome is dropped.
	 */
	public void deviceOper(final byte frameType, final byte msgType, final byte[] payload, final int timeout, final IResultCallback callback) {
		if (!isBluetoothOpen()) {
			if (callback != null) {
				CallbackData<Object> cd = new CallbackData();
				cd.setMsgType(msgType);
				cd.setStatus((short) -4);
				callback.onResultCallback(cd);
			}
			return;
		}

		if (!isConnected()) {
			if (callback != null) {
				CallbackData<Object> cd = new CallbackData();
				cd.setMsgType(msgType);
				cd.setStatus((short) -1);
				callback.onResultCallback(cd);
			}
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				DataPacket.CommonReq packet = new DataPacket.CommonReq(payload);
				CallbackData data = sendDevice(frameType, msgType, packet, timeout);
				// Logs the request parameters and the full response before the callback fields are
				// overwritten.
				SdkLog.log("" + TAG + " deviceOper frameType:" + frameType + ",msgType:" + msgType + ",packet:"
						+ packet + ",timeout:" + timeout + ",data:" + data);
				data.setCallbackType((short) 1008);
				data.setMsgType(msgType);
				if (callback != null) {
					callback.onResultCallback(data);
				}
			}
		});
	}

	@Override
	public void sleepAidControl(final byte operation, final byte lightControl, final byte musicContrl) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The operation and control bytes are passed through unchanged, so this can
				// express any SleepAidOperationReq that stop, pause and resume build with fixed
				// values. It is reported under 5034.
				BleLightPacket.SleepAidOperationReq req = new BleLightPacket.SleepAidOperationReq(operation, lightControl, musicContrl);
				CallbackData data = requestDevice((byte) 51, req);
				data.setCallbackType((short) 5034);
				dataCallback(data);
			}
		});

	}
	
	public byte[] getHeartbeatData() {
		return null;
	}  
	
}
