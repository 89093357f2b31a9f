/*
 * Singleton socket manager that turns app commands for one device family into binary payloads and
 * routes the server's replies and pushes back to the app. Public methods follow one pattern:
 * validate arguments, check the socket with checkSocketConnectState, then on sTheadExecutor build
 * a big-endian ByteBuffer payload, send it with requestServer or postNotice, stamp the returned
 * CallbackData with a callback type and hand it to dataCallback. Incoming frames arrive through
 * two overrides: parseRespone fills the result of a pending request by message type, and parsePost
 * handles unsolicited pushes. Pushes fan out to the registered OnlineStateListener and
 * WorkStatusListener lists, or, for upgrade progress, become a "device_upgrade" callback.
 * Work-status bytes are decoded in one place, parseWorkStatus, which serves both replies and
 * pushes with a different start offset.
 */
package com.pelrerex.sdk.sa1001_wan;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.sa1001_wan.constants.AlarmCtrl;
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
import com.pelrerex.sdk.sa1001_wan.domain.NightLightConfig;
import com.pelrerex.sdk.sa1001_wan.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPMusic;
import com.pelrerex.sdk.sa1001_wan.domain.SPTimeInfo;
import com.pelrerex.sdk.sa1001_wan.domain.SleepAidConfig;
import com.pelrerex.sdk.sa1001_wan.domain.UpgradeStatus;
import com.pelrerex.sdk.sa1001_wan.domain.WorkStatus;
import com.pelrerex.sdk.sa1001_wan.interfs.OnlineStateListener;
import com.pelrerex.sdk.sa1001_wan.interfs.WorkStatusListener;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SA1001Manager extends SocketManager {
	/**
	 * Zero-length array used only as the monitor that guards creation of the singleton in
	 * getInstance.
	 */
	private static final byte[] mLock = new byte[0];
	private static SA1001Manager instance;

	/**
	 * Used only as the context argument of checkSocketConnectState; it comes from whichever
	 * getInstance call created the instance.
	 */
	protected Context mContext;
	/**
	 * Copy-on-write lists let the notify loops walk a snapshot while other threads register or
	 * unregister, so a listener removed mid-dispatch can still receive the event in progress.
	 */
	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<OnlineStateListener>();
	private CopyOnWriteArrayList<WorkStatusListener> mWorkStatusListeners = new CopyOnWriteArrayList<WorkStatusListener>();

	/**
	 * Fixes the inherited deviceType to DEVICE_TYPE_NOX_SAW; methods that take no device type
	 * argument send deviceType.getType() instead.
	 */
	private SA1001Manager(Context context) {
		this.mContext = context;
		deviceType = DeviceType.DEVICE_TYPE_NOX_SAW;
	}

	/**
	 * Double-checked creation: only the first call's context is stored, and later calls return the
	 * existing instance and ignore their context.
	 */
	public static SA1001Manager getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new SA1001Manager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Null and already-registered listeners are ignored, so a listener is notified at most once
	 * per event.
	 */
	public void registOnlineStateListener(OnlineStateListener listener) {
		if (listener != null && !mOnlineStateListeners.contains(listener)) {
			this.mOnlineStateListeners.add(listener);
		}
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void unregistOnlineStateListener(OnlineStateListener listener) {
		this.mOnlineStateListeners.remove(listener);
	}

	public void registWorkStatusListener(WorkStatusListener listener) {
		if (listener != null && !mWorkStatusListeners.contains(listener)) {
			this.mWorkStatusListeners.add(listener);
		}
	}

	public void unregistWorkStatusListener(WorkStatusListener listener) {
		this.mWorkStatusListeners.remove(listener);
	}

	@Override
	public void deviceOper(byte frameType, byte msgType, byte[] data,
			int resendCount, IResultCallback rc) {
	}

	@Override
	public CallbackData deviceOper(byte frameType, byte msgType, byte[] data,
			int resendCount) {
		return null;
	}

	@Override
	public void getDeviceVersion(int resendCount) {
	}

	@Override
	public void getDeviceInfo(int resendCount) {
	}

	@Override
	public void connectDevice(String address, DeviceType type, int resendCount) {
	}

	@Override
	public byte[] getHeartbeatData() {
		// Heartbeat is one frame with empty content and a fresh serial code; only the first frame
		// from createFrames is serialized, which is enough because an empty payload needs no
		// splitting.
		List<SocketFrame> frames = SocketFrame.createFrames(new byte[0],
				(byte) 1, (short) 0, (short) 0,
				SocketFrame.createNewSerialCode(), "");
		SocketFrame frame = frames.get(0);
		byte[] data = SocketFrame.frame2Byte(frame);
		return data;
	}

	public void queryDeviceOnlineState(final String callbackType,
			final short deviceType, final String deviceId) {
		// An empty id is rejected before the socket check, so the caller gets status -5 under its
		// callback type and nothing is sent.
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr(callbackType);
			return;
		}
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 16-byte payload: the id is copied from offset 0 and the type fills bytes 14 and
				// 15, so the id field is 14 bytes and a shorter id is zero-padded by the fresh
				// array.
				byte[] buf = new byte[16];
				byte[] didBytes = ByteUtil.str2Byte(deviceId);
				System.arraycopy(didBytes, 0, buf, 0, didBytes.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
				// The reply comes back as type 1025 in parseRespone, which sets the result to the
				// device's single status byte.
				CallbackData<?> cd = requestServer(buf,
						(short) 1025, deviceType,
						deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void queryWorkStatus(final String callbackType,
			final short deviceType, final String deviceId) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Sends no payload, only the type and id; parseRespone decodes the 1044 reply into
				// a WorkStatus with parseWorkStatus.
				CallbackData<?> cd = requestServer(
						(short) 1044, deviceType,
						deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void upgradeDevice(final short msgType,
			final float upgradeToVersion, final short deviceType,
			final String deviceId) {
		// A negative version or empty id reports status -5 under "device_upgrade" without touching
		// the socket.
		if (upgradeToVersion < 0 || TextUtils.isEmpty(deviceId)) {
			parameterErr("device_upgrade");
			return;
		}

		if (!checkSocketConnectState(mContext, "device_upgrade",
				(short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// 21 bytes: msgType (2), device id (14, offsets 2-15), device type (2), upgrade
				// mode (1), version (2). The version is scaled by 100 and rounded, so 1.23
				// becomes 123 and 1.05 becomes 105.
				byte[] content = new byte[21];
				System.arraycopy(ByteUtil.short2byte(msgType), 0, content, 0, 2);
				byte[] didBytes = ByteUtil.str2Byte(deviceId);
				System.arraycopy(didBytes, 0, content, 2, didBytes.length);

				System.arraycopy(ByteUtil.short2byte(deviceType), 0, content,
						16, 2);
				byte upgradeMode = 3;
				content[18] = upgradeMode;
				short version = (short) Math.round(upgradeToVersion * 100);
				System.arraycopy(ByteUtil.short2byte(version), 0, content, 19, 2);
				CallbackData cd = postNotice(content, deviceId);
				cd.setCallbackType("device_upgrade");
				// The result is set to 0 regardless of the reply; progress later arrives as push
				// 256 with sub-type 33 in parsePost under the same "device_upgrade" type.
				cd.setResult(0);
				dataCallback(cd);
			}
		});
	}

	public void syncTime(final String callbackType, final short deviceType,
			final String deviceId, final SPTimeInfo time) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Fields in order: timestamp (4), timezone (4), season (1), offset (4), time style
				// (1), which is 14 bytes, exactly filling the buffer, so out.array() needs no
				// trimming.
				ByteBuffer out = ByteBuffer.allocate(14);
				out.putInt(time.getTimestamp());
				out.putInt(time.getTimezone());
				out.put(time.getSeason());
				out.putInt(time.getOffset());
				out.put(time.getTimeStyle());
				CallbackData<?> cd = requestServer(out.array(),
						(short) 513, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void lightCtrl(final String callbackType, final short deviceType,
			final String deviceId, final LightCtrl lightCtrl,
			final LightOptMode lightOptMode, final LightMode lightMode,
			final byte brightness, final SPLight light) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Built by lightOpt with message type 82 and sent as a notice addressed by the
				// caller's device type rather than this manager's.
				byte[] data = lightOpt((short) 82,
						lightCtrl, lightOptMode, brightness, lightMode, light);
				CallbackData<?> cd = postNotice(data, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void albumSet(final String callbackType, final short deviceType,
			final String deviceId, final List<SPAlbum> list,
			final MusicFrom musicFrom) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A 100 KiB working buffer; only the bytes written up to position() are copied
				// into the payload.
				ByteBuffer buffer = ByteBuffer.allocate(100 * 1024);
				buffer.put(musicFrom.getValue());
				int size = list == null ? 0 : list.size();// 专辑数量
				// The album count is written as one byte, while the loop below walks the whole
				// list.
				buffer.put((byte) size);
				for (int i = 0; i < size; i++) {
					SPAlbum spAlbum = list.get(i);
					// Bit 7 of the type byte carries the sound-light flag and the lower bits the
					// source; with flag 1 and a source value of 2 the byte is 0x80 | 0x02 = 0x82.
					int soundlight = spAlbum.getSoundLightFlag() << 7;// bit7表示绑定灯效
					// 专辑音乐类型
					byte musicType = (byte) (soundlight | musicFrom.getValue());
					buffer.put(musicType);
					buffer.putInt(spAlbum.getAlbumId());
					// Each album takes 1 + 4 + 2 bytes plus 4 per song, so an album of 3 songs
					// adds 19 bytes after the 2-byte header.
					int musicNum = (short) (spAlbum.getMusicList() == null ? 0
							: spAlbum.getMusicList().size());// 专辑歌曲数量

					buffer.putShort((short) musicNum);

					for (int j = 0; j < musicNum; j++) {
						buffer.putInt(spAlbum.getMusicList().get(j).getMusicId());
					}

				}
				int len = buffer.position();
				byte[] data = new byte[len];
				System.arraycopy(buffer.array(), 0, data, 0, len);
				CallbackData<?> cd = requestServer(data,
						(short) 815, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});

	}

	public void musicCtrl(final String callbackType, final short deviceType,
			final String deviceId, final MusicCtrl musicCtrl,
			final MusicOptMode optMode, final int musicId, final byte volume,
			final CycleMode cycleMode) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Message type 84 with a single local track; the payload shape depends on the
				// control, see singleMusicOpt.
				byte[] data = singleMusicOpt(
						(short) 84, musicCtrl,
						optMode, musicId, volume, cycleMode);
				CallbackData<?> cd = postNotice(data, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void musicCtrl(final String callbackType, final short deviceType,
			final String deviceId, final MusicCtrl musicCtrl,
			final MusicOptMode optMode, final SPAlbum album, final int musicId,
			final byte volume, final CycleMode cycleMode) {

		// The album form needs a non-empty song list, a play mode and one of the four album
		// sources; otherwise the caller gets status -5 and nothing is sent.
		if (album == null
				|| album.getMusicList() == null
				|| album.getMusicList().size() <= 0
				|| album.getPlayMode() == null
				|| (album.getMusicFrom() != MusicFrom.PELREREX_ALBUM
						&& album.getMusicFrom() != MusicFrom.XMLY_ALBUM
						&& album.getMusicFrom() != MusicFrom.CUSTOM_LOCAL_ALBUM && album
							.getMusicFrom() != MusicFrom.CUSTOM_XMLY_ALBUM)) {
			parameterErr(callbackType);
			return;
		}
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = albumMusicOpt((short) 84,
						musicCtrl, optMode, album, musicId, volume, cycleMode);
				CallbackData<?> cd = postNotice(data, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void nigthLightConfig(final String callbackType,
			final short deviceType, final String deviceId,
			final short msgType, final NightLightConfig nightLightInfo) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Seven bytes: brightness, R, G, B, W, then a 2-byte duration; the message type
				// comes from the caller instead of being fixed here.
				ByteBuffer out = ByteBuffer.allocate(7);
				out.put(nightLightInfo.getBrightness());
				out.put(nightLightInfo.getLight().getR());
				out.put(nightLightInfo.getLight().getG());
				out.put(nightLightInfo.getLight().getB());
				out.put(nightLightInfo.getLight().getW());
				out.putShort(nightLightInfo.getDuration());
				CallbackData<?> cd = requestServer(out.array(), msgType,
						deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	/**
	 * Payload starts with the 2-byte message type and a control byte; the rest depends on the
	 * light control, so the length varies from 3 to 9 bytes within the 10-byte buffer.
	 */
	private byte[] lightOpt(short msgType, LightCtrl lightCtrl,
			LightOptMode lightOptMode, byte brightness, LightMode lightMode,
			SPLight light) {
		ByteBuffer out = ByteBuffer.allocate(10);
		out.putShort(msgType);
		// Control in the low nibble, option mode in the high nibble: control 1 with option mode 2
		// gives 0x21.
		byte swCtrl = (byte) (lightCtrl.getValue() | (lightOptMode.getValue() << 4));
		out.put(swCtrl);
		// Lengths: brightness adjust is 4 bytes, close is 3, on with WHITE or COLOR is 9
		// (brightness, mode, RGBW), and on with any other mode is 6 with a single zero byte in
		// place of the colour.
		if (lightCtrl == LightCtrl.BRIGHTNESS_CONTROL) {// 亮度调节
			out.put(brightness);
		} else if (lightCtrl == LightCtrl.CLOSE) {// 关灯

		} else {
			// 灯开启
			out.put(brightness);
			out.put(lightMode.getValue());
			if (lightMode == LightMode.WHITE || lightMode == LightMode.COLOR) {
				out.put(light.getR());
				out.put(light.getG());
				out.put(light.getB());
				out.put(light.getW());
			} else {
				out.put((byte) 0);
			}
		}
		int len = out.position();
		byte[] data = new byte[len];
		System.arraycopy(out.array(), 0, data, 0, len);
		return data;
	}

	/**
	 * Same control-byte layout as lightOpt; STOP and PAUSE send only 3 bytes, any other control
	 * sends 8.
	 */
	private byte[] singleMusicOpt(short msgType, MusicCtrl musicCtrl,
			MusicOptMode optMode, int musicId, byte volume, CycleMode cycleMode) {
		ByteBuffer out = ByteBuffer.allocate(20);
		out.putShort(msgType);
		byte swCtrl = (byte) (musicCtrl.getValue() | (optMode.getValue() << 4));
		out.put(swCtrl);
		if (musicCtrl == MusicCtrl.STOP || musicCtrl == MusicCtrl.PAUSE) {

		} else {
			out.put(volume);
			out.put(MusicFrom.LOCAL.getValue());
			// The track id is narrowed to 16 bits here, unlike albumMusicOpt, which writes the
			// full 4 bytes.
			out.putShort((short) musicId);
			out.put(cycleMode.getValue());
		}
		int len = out.position();
		byte[] data = new byte[len];
		System.arraycopy(out.array(), 0, data, 0, len);
		return data;
	}

	/**
	 * For a playing control the payload is 17 bytes: type, control, volume, source, album id (4),
	 * music id (4), index (2), play mode, cycle mode.
	 */
	private byte[] albumMusicOpt(short msgType, MusicCtrl musicCtrl,
			MusicOptMode optMode, SPAlbum album, int musicId, byte volume,
			CycleMode cycleMode) {
		ByteBuffer out = ByteBuffer.allocate(20);
		out.putShort(msgType);
		byte swCtrl = (byte) (musicCtrl.getValue() | (optMode.getValue() << 4));
		out.put(swCtrl);
		if (musicCtrl == MusicCtrl.STOP || musicCtrl == MusicCtrl.PAUSE) {

		} else {
			out.put(volume);
			out.put(album.getMusicFrom().getValue());
			out.putInt(album.getAlbumId());
			out.putInt(musicId);
			// Index of the first song whose id matches; if none matches the index stays 0.
			short index = 0;
			for (int i = 0; i < album.getMusicList().size(); i++) {
				if (album.getMusicList().get(i).getMusicId() == musicId) {
					index = (short) i;
					break;
				}
			}
			out.putShort(index);
			out.put(album.getPlayMode().getValue());
			out.put(cycleMode.getValue());
		}
		int len = out.position();
		byte[] data = new byte[len];
		System.arraycopy(out.array(), 0, data, 0, len);
		return data;
	}

	/**
	 * Fills the pending request's result from the reply frame, chosen by message type; unknown
	 * types fall back to the frame status.
	 */
	@Override
	protected void parseRespone(CallbackData cd, SocketFrame sf) {
		ByteBuffer buffer = ByteBuffer.wrap(sf.getMsgContent());
		short status = sf.getMsgStatus();
		int msgType = sf.getMsgType();
		SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:"
				+ status + ",data:"
				+ Arrays.toString(sf.getMsgContent()));
		switch (msgType) {
		case 517:
			// The reply's gallery value is stored in a static field of SocketFrame, so it is
			// shared by every frame built afterwards.
			SocketFrame.ChannelID = sf.getGallery();
			cd.setResult(status);
			break;
		case 1044:
			// Replies carry a 2-byte prefix, so it is consumed first and parseWorkStatus is told
			// to start at offset 2.
			buffer.getShort();
			WorkStatus ws = parseWorkStatus(buffer, 2);
			cd.setResult(ws);
			break;
		case 1025:
			// Layout after the 2-byte prefix: 14-byte id, 2-byte type, 1-byte status; only the
			// status becomes the result, id and type are just logged.
			int pos = 2;
			buffer.position(pos);
			byte[] idBytes = new byte[14];
			buffer.get(idBytes, 0, idBytes.length);
			String deviceId = new String(idBytes).trim();
			pos += idBytes.length;
			buffer.position(pos);
			short dType = buffer.getShort();// 设备类型
			pos += 2;
			buffer.position(pos);
			byte deviceStatus = buffer.get();
			cd.setResult(deviceStatus);
			SdkLog.log(TAG + " parse response online deviceId:" + deviceId
					+ ",dType:" + dType + ",lineState:" + deviceStatus);
			break;
		case 79:
			UpgradeStatus us = new UpgradeStatus();
			// Layout: state (1), version (2), progress (4).
			byte state = buffer.get();// 1
			short version = buffer.getShort();// 2
			// Only the low byte of the 4-byte progress field is kept.
			byte progress = (byte) buffer.getInt();// 4
			us.setState(state);
			us.setVersionCode(version);
			us.setProgress(progress);
			cd.setResult(us);
			break;
		default:
			cd.setResult(status);
			break;
		}
	}

	@Override
	protected void parsePost(SocketFrame sf) {
		// Handles server pushes that match no request; results go to listeners or to dataCallback
		// with a new CallbackData rather than to a pending one.
		ByteBuffer buffer = ByteBuffer.wrap(sf.getMsgContent());
		short status = sf.getMsgStatus();
		short msgType = sf.getMsgType();
		SdkLog.log(TAG + " parse post msgType:" + msgType + ",status:"
				+ status);
		switch (msgType) {
		case 1044:
			// Pushes have no 2-byte prefix, so parsing starts at offset 0, unlike the 1044 reply.
			WorkStatus ws = parseWorkStatus(buffer, 0);
			onWorkStatusChanged(ws);
			break;
		case 256:
			// The first two bytes select a sub-type; only 33, upgrade progress, is handled and
			// others are dropped.
			short postType = buffer.getShort();
			switch (postType) {
			case 33:
				byte[] idBytes = new byte[14];
				buffer.get(idBytes, 0, idBytes.length);
				String deviceId = new String(idBytes).trim();
				short dType = buffer.getShort();
				byte upgradeState = buffer.get();
				byte progress = buffer.get();
				SdkLog.log(TAG + "post upgradeInfo deviceId:" + deviceId
						+ ",deviceType:" + dType + ",upgradeState:"
						+ upgradeState + ",progress:" + progress);
				// Reported with status 0 and the "device_upgrade" type, so apps see the send
				// result of upgradeDevice and its progress under one callback type.
				UpgradeStatus us = new UpgradeStatus();
				us.setDeviceId(deviceId);
				us.setDeviceType(dType);
				us.setState(upgradeState);
				us.setProgress(progress);
				CallbackData<UpgradeStatus> cd = new CallbackData<UpgradeStatus>();
				cd.setStatus((short) 0);
				cd.setCallbackType("device_upgrade");
				cd.setResult(us);
				dataCallback(cd);
				break;
			default:
				break;
			}

			break;
		case 1025:
			// Same fields as the 1025 reply but starting at offset 0; positioning to 14 places the
			// buffer right after the id, where the 2-byte type is read.
			byte[] idBytes = new byte[14];
			buffer.get(idBytes, 0, idBytes.length);
			String deviceId = new String(idBytes).trim();
			buffer.position(idBytes.length);
			short dType = buffer.getShort();
			byte deviceStatus = buffer.get();
			SdkLog.log(TAG + " parse parsePost deviceId:" + deviceId
					+ ",dType:" + dType + ",online:" + deviceStatus);
			onlineStateChanged(deviceId, deviceStatus);
			break;
		default:
			break;
		}
	}

	/**
	 * Called from parsePost, so listeners run on whatever thread delivers the push.
	 */
	private void onlineStateChanged(String deviceId, byte deviceStatus) {
		for (OnlineStateListener listener : mOnlineStateListeners) {
			listener.onlineStateChanged(deviceId, deviceStatus);
		}
	}

	/**
	 * Protected, so subclasses may reuse the same fan-out.
	 */
	protected void onWorkStatusChanged(WorkStatus ws) {
		for (WorkStatusListener listener : mWorkStatusListeners) {
			listener.onWorkStatusChanged(ws);
		}
	}

	public void queryUpgradeProgress(final String deviceId) {
		if (!checkSocketConnectState(mContext,
				"upgrade_progress_get", (short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs the synchronous variant on the executor and forwards its CallbackData to
				// dataCallback.
				CallbackData cd = queryUpgradeProgressSync(deviceId);
				dataCallback(cd);
			}
		});
	}

	public CallbackData queryUpgradeProgressSync(String deviceId) {
		// Uses this manager's own device type instead of a caller-supplied one; the type 79 reply
		// is parsed in parseRespone into an UpgradeStatus.
		CallbackData cd = requestServer((short) 79, deviceType.getType(), deviceId);
		cd.setCallbackType("upgrade_progress_get");
		return cd;
	}

	public void sleepSceneConfigSet(final String callbackType,
			final String deviceId, final short monitorDeviceType,
			final String monitorDeviceId, final SleepAidConfig config) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				ByteBuffer out = ByteBuffer.allocate(100);
				// SleepAidConfig writes its own layout, including the monitoring device's type and
				// id, into a 100-byte buffer that is then trimmed to the written length.
				config.fillBuffer(monitorDeviceType, monitorDeviceId, out);

				int len = out.position();
				byte[] data = new byte[len];
				System.arraycopy(out.array(), 0, data, 0, len);

				CallbackData<?> cd = requestServer(data,
						(short) 817,
						deviceType.getType(), deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void aromaOpt(final String callbackType, final short deviceType,
			final String deviceId, final AromaOptMode optMode,
			final AromaSpeed speed) {
		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Built by the private aromaOpt with message type 85 and sent as a notice.
				byte[] data = aromaOpt((short) 85, optMode,
						speed);
				CallbackData<?> cd = postNotice(data, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void setCenterKey(final String deviceId,
			final boolean lightOpereate, final boolean musicOpereate,
			final boolean aromaOpereate) {
		if (!checkSocketConnectState(mContext, "center_key_set",
				(short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Three flag bytes in the order light, music, aroma, each 1 for true and 0 for
				// false.
				byte lightByte = (byte) (lightOpereate ? 1 : 0);
				byte musicOperate = (byte) (musicOpereate ? 1 : 0);
				byte aromaOperate = (byte) (aromaOpereate ? 1 : 0);
				ByteBuffer out = ByteBuffer.allocate(3);
				out.put(lightByte);
				out.put(musicOperate);
				out.put(aromaOperate);
				CallbackData<?> cd = requestServer(out.array(),
						(short) 821,
						deviceType.getType(), deviceId);
				cd.setCallbackType("center_key_set");
				dataCallback(cd);
			}
		});

	}

	public void alarmConfig(final String deviceId, final AromaAlarm alarm) {
		if (!checkSocketConnectState(mContext, "alarm_update",
				(short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ByteBuffer out = ByteBuffer.allocate(100);
				// A leading byte of 1 is written before AromaAlarm.fillConfig adds its fields; the
				// array it returns is what gets sent.
				out.put((byte) 1);
				byte[] data = alarm.fillConfig(out);
				CallbackData<?> cd = requestServer(data,
						(short) 819, deviceType.getType(),
						deviceId);
				cd.setCallbackType("alarm_update");
				dataCallback(cd);
			}
		});
	}

	public void alarmOpt(final String callbackType, final String deviceId,
			final AlarmCtrl ctrl, final long alarmId, final byte volume,
			final byte brightness, final AromaSpeed speed, final int musicId) {

		if (!checkSocketConnectState(mContext, callbackType, (short) 0,
				null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Sent as a notice using this manager's device type, not a caller-supplied one.
				byte[] data = alarmOpt(ctrl, alarmId, volume, brightness,
						speed, musicId);
				CallbackData<?> cd = postNotice(data, deviceType.getType(),
						deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	/**
	 * Base payload is 11 bytes: type 83 (2), control (1), alarm id (8).
	 */
	private byte[] alarmOpt(AlarmCtrl ctrl, long alarmId, byte volume,
			byte brightness, AromaSpeed speed, int musicId) {
		ByteBuffer out = ByteBuffer.allocate(21);
		out.putShort((short) 83);
		out.put(ctrl.getValue());
		out.putLong(alarmId);
		// Preview adds volume, brightness, speed, source, a zero byte, a 4-byte music id and
		// another zero byte, 10 more bytes for 21 in total, exactly the buffer size.
		if (ctrl == AlarmCtrl.PREVIEW_START) {
			out.put(volume);
			out.put(brightness);
			out.put(speed.getValue());
			out.put(MusicFrom.PELREREX_SINGLE.getValue());
			out.put((byte) 0);
			out.putInt(musicId);
			out.put((byte) 0);
		}
		int len = out.position();
		byte[] data = new byte[len];
		System.arraycopy(out.array(), 0, data, 0, len);

		SdkLog.log(TAG + " alarmOpt len:" + len + ",data:"
				+ Arrays.toString(data));
		return data;
	}

	private byte[] aromaOpt(short msgType, AromaOptMode optMode,
			AromaSpeed speed) {
		// The switch bit is 0 only for AromaSpeed.CLOSE and 1 for any other speed; the option mode
		// goes into the high nibble, so switch 1 with mode 1 gives 0x11.
		byte aromaSwitch = 1;
		if (speed == AromaSpeed.CLOSE) {
			aromaSwitch = 0;
		}
		ByteBuffer out = ByteBuffer.allocate(4);
		out.putShort(msgType);
		byte swCtrl = (byte) (aromaSwitch | (optMode.getValue() << 4));
		out.put(swCtrl);
		out.put(speed.getValue());
		int len = out.position();
		byte[] data = new byte[len];
		System.arraycopy(out.array(), 0, data, 0, len);
		SdkLog.log(TAG + " aromaOpt msgType:" + msgType + ",len:" + len
				+ ",data:" + Arrays.toString(data));
		return data;
	}

	public void upgradeDevice(final String internetDeviceId,
			final String upgradeDeviceId, final short deviceType,
			final short curVersionCode, final short toVersionCode,
			final byte upgradeMode, final String upgradeUrl) {

		if (!checkSocketConnectState(mContext, "device_upgrade",
				(short) 0, null)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Header is 23 bytes: type 4624 (2), id field (14), device type, current and
				// target version (2 each), mode (1); the URL follows, so up to 177 URL bytes fit
				// in 200.
				ByteBuffer out = ByteBuffer.allocate(200);
				out.putShort((short) 4624);
				byte[] idBytes = upgradeDeviceId.getBytes();
				out.put(idBytes);
				// Jumping to 16 pads a short id with the zeros from allocation so the type always
				// starts at offset 16.
				out.position(16);
				out.putShort(deviceType);
				out.putShort(curVersionCode);
				out.putShort(toVersionCode);
				out.put(upgradeMode);
				byte[] urlBytes = upgradeUrl.getBytes();
				out.put(urlBytes);

				int len = out.position();
				byte[] data = new byte[len];
				System.arraycopy(out.array(), 0, data, 0, len);
				// The notice is addressed to internetDeviceId while upgradeDeviceId travels inside
				// the payload; SA1001Manager.this is needed because the parameter deviceType
				// shadows the field.
				CallbackData<?> cd = postNotice(data, SA1001Manager.this.deviceType.getType(), internetDeviceId);
				cd.setCallbackType("device_upgrade");
				dataCallback(cd);
			}
		});

	}

	/**
	 * Delivers status -5 with no result through the same dataCallback path, so callers see the
	 * error under their own callback type.
	 */
	private void parameterErr(String callbackType) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(callbackType);
		cd.setStatus((short) -5);
		dataCallback(cd);
	}

	/**
	 * Expects the buffer's position to equal pos: it peeks one byte there and rewinds, so that
	 * byte is both the check value and, when present, the first byte of the 14-byte id.
	 */
	private WorkStatus parseWorkStatus(ByteBuffer buffer, int pos) {
		WorkStatus workstatus = new WorkStatus();
		String deviceId = null;
		short deviceType = 0;
		byte fProtocolVersion = buffer.get();
		buffer.position(pos);
		// Below 0x30 there is no id or type block, and deviceId stays null and deviceType 0 in the
		// result.
		if (fProtocolVersion >= 0x30) {
			byte[] idBytes = new byte[14];
			buffer.get(idBytes);
			deviceId = new String(idBytes).trim();
			deviceType = buffer.getShort();
		}

		SdkLog.log(TAG + " parseWorkStatus fVal:" + fProtocolVersion
				+ ",deviceId:" + deviceId + ",deviceType:" + deviceType
				+ ",data:" + Arrays.toString(buffer.array()));

		workstatus.setDeviceId(deviceId);
		workstatus.setDeviceType(deviceType);

		// One byte is skipped before the scene count; in the no-id case this is the byte that was
		// peeked.
		buffer.get();
		byte sceneNum = buffer.get();
		// 每个场景占 8 + 1 字节，跳过
		for (int i = 0; i < sceneNum; i++) {
			buffer.getLong();
			buffer.get();
		}

		byte sleepAidStatus = buffer.get();
		workstatus.setSleepAidStatus(sleepAidStatus);

		byte sleepAidLeftTime = buffer.get();
		workstatus.setSleepAidLeftTime(sleepAidLeftTime);

		byte alarmStatus = buffer.get();
		workstatus.setAlarmStatus(alarmStatus);

		// Alarm id is 8 bytes, matching the long written by alarmOpt.
		long alarmId = buffer.getLong();
		workstatus.setAlarmId(alarmId);

		byte lightStatus = buffer.get();
		workstatus.setLightStatus(lightStatus);

		byte brightness = buffer.get();
		workstatus.setBrightness(brightness);

		byte lightMode = buffer.get();
		workstatus.setLightMode(lightMode);

		SPLight light = new SPLight();
		// STREAMER mode carries one byte instead of four colour bytes; it is consumed and the
		// light keeps SPLight's defaults.
		if (lightMode == LightMode.STREAMER.getValue()) {
			byte streamerMode = buffer.get();
		} else {
			light.setR(buffer.get());
			light.setG(buffer.get());
			light.setB(buffer.get());
			light.setW(buffer.get());
		}
		workstatus.setLight(light);

		byte aromaSpeed = buffer.get();
		workstatus.setAromaSpeed(aromaSpeed);

		byte musicStatus = buffer.get();
		workstatus.setMusicStatus(musicStatus);

		byte volume = buffer.get();
		workstatus.setVolume(volume);

		byte musicFrom = buffer.get();
		SdkLog.log("post workstatus musicFrom:" + musicFrom);

		// The music block length depends on the source: LOCAL has a 2-byte id, PELREREX_SINGLE has
		// a skipped byte and a 4-byte id, and the album sources have album id, music id and index.
		// Any other source reads nothing more.
		if (musicFrom == MusicFrom.LOCAL.getValue()) {
			short mId = buffer.getShort();
			workstatus.setMusicId(mId);
			byte playMode = buffer.get();
			workstatus.setPlayMode(playMode);
		} else if (musicFrom == MusicFrom.PELREREX_SINGLE.getValue()) {
			buffer.get();
			int mId = buffer.getInt();
			workstatus.setMusicId(mId);
			byte playMode = buffer.get();
			workstatus.setPlayMode(playMode);
		} else if (musicFrom == MusicFrom.PELREREX_ALBUM.getValue()
				|| musicFrom == MusicFrom.CUSTOM_LOCAL_ALBUM.getValue()) {
			// The album id is read only to advance the buffer; WorkStatus keeps just the music id
			// and play mode.
			int albumId = buffer.getInt();
			int mId = buffer.getInt();
			workstatus.setMusicId(mId);
			short mIndex = buffer.getShort();
			byte playMode = buffer.get();
			workstatus.setPlayMode(playMode);
		}
		return workstatus;
	}

}
