/*
 * Sends commands to Wi-Fi lights and their music players over a socket connection, and decodes the
 * frames that come back. The command methods check the connection first. Each then builds any
 * payload as a big-endian byte array on the shared executor and sends it through requestServer,
 * postNotice or postMsg. It tags the returned CallbackData with a callback code and passes it to
 * dataCallback. Replies are decoded in parseRespone. Unsolicited pushes go through parsePost,
 * which passes online-state changes to the registered listeners and turns upgrade progress into
 * callbacks under code 1020. Bad arguments end early through parameterErr with status -5.
 */
package com.pelrerex.sdk.core.light;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.core.light.domain.LightWorkStatus;
import com.pelrerex.sdk.core.light.domain.NightLightConfig;
import com.pelrerex.sdk.core.light.domain.SPAlbum;
import com.pelrerex.sdk.core.light.domain.SPLight;
import com.pelrerex.sdk.core.light.domain.SPMusic;
import com.pelrerex.sdk.core.light.domain.SPTimeInfo;
import com.pelrerex.sdk.core.light.domain.UpgradeStatus;
import com.pelrerex.sdk.core.light.interfs.ILightManager;
import com.pelrerex.sdk.core.light.interfs.IMusicManager;
import com.pelrerex.sdk.core.light.interfs.OnlineStateListener;
import com.pelrerex.sdk.core.light.interfs.WorkStatusListener;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WiFiLightManager extends SocketManager {

	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<WorkStatusListener> mWorkStatusListeners = new CopyOnWriteArrayList<>();

	/**
	 * Context that every command passes to checkSocketConnectState before it queues any work.
	 */
	protected Context mContext;

	protected WiFiLightManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns this instance, so a caller that needs the IDeviceManager view gets the same manager
	 * and socket.
	 */
	public IDeviceManager getMaster() {
		return this;
	}

	/**
	 * Null listeners and listeners already in the list are skipped, so registering twice does not
	 * double the notifications.
	 */
	public void registOnlineStateListener(OnlineStateListener listener) {
		if (listener != null && !mOnlineStateListeners.contains(listener)) {
			mOnlineStateListeners.add(listener);
		}
	}

	public void unregistOnlineStateListener(OnlineStateListener listener) {
		mOnlineStateListeners.remove(listener);
	}

	public void registWorkStatusListener(WorkStatusListener listener) {
		if (listener != null && !mWorkStatusListeners.contains(listener)) {
			mWorkStatusListeners.add(listener);
		}
	}

	public void unregistWorkStatusListener(WorkStatusListener listener) {
		mWorkStatusListeners.remove(listener);
	}

	/**
	 * 查询设备在线状态
	 */
	public void queryDeviceOnlineState(final short msgType, final short deviceType, final String deviceId) {
		// A null or empty id is rejected with a -5 parameter error under code 1016 before any
		// socket work is done.
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1016);
			return;
		}
		boolean conn = checkSocketConnectState(mContext, (short) 1016, (short) 0, null);
		if (!conn) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The 16-byte payload holds the device id from offset 0 and the device type in
				// bytes 14 and 15.
				byte[] buf = new byte[(16)];
				byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceIdArr, 0, buf, 0, deviceIdArr.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
				CallbackData<?> data = requestServer(buf, msgType, deviceType, deviceId);
				data.setCallbackType((short) 1016);
				dataCallback(data);
			}
		});
	}

	/**
	 * 查询设备工作状态
	 */
	public void queryWorkStatus(final short msgType, final short deviceType, final String deviceId) {
		// This query does not check the device id and sends no payload, only the message type,
		// device type and id.
		boolean conn = checkSocketConnectState(mContext, (short) 5024, (short) 0, null);
		if (!conn) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData<?> data = requestServer(msgType, deviceType, deviceId);
				data.setCallbackType((short) 5024);
				dataCallback(data);
			}
		});
	}

	/**
	 * 设备升级
	 */
	public void upgradeDevice(final short msgType, final float deviceVersion, final short deviceType, final String deviceId) {
		// A negative version or an empty id ends the call with a parameter error under code 1004.
		if (deviceVersion < 0 || TextUtils.isEmpty(deviceId)) {
			parameterErr((short) 1004);
			return;
		}
		boolean conn = checkSocketConnectState(mContext, (short) 1004, (short) 0, null);
		if (!conn) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Layout: message type in bytes 0 and 1, device id from byte 2, device type in
				// bytes 16 and 17, module id in byte 18, version in bytes 19 and 20.
				byte[] buf = new byte[(21)];
				System.arraycopy(ByteUtil.short2byte(msgType), 0, buf, 0, 2);
				byte[] deviceIdArr = ByteUtil.str2Byte(deviceId);
				System.arraycopy(deviceIdArr, 0, buf, 2, deviceIdArr.length);
				System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 16, 2);
				buf[18] = 0x03;// 设备模块id
				// The version is sent as hundredths rounded to a short, e.g. 1.25 becomes 125; a
				// version above 327.67 wraps negative.
				short versionCode = (short) Math.round(deviceVersion * 100);

				System.arraycopy(ByteUtil.short2byte(versionCode), 0, buf, 19, 2);
				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType((short) 1004);
				// The result is set to 0 after the notice is posted, whatever postNotice put
				// there.
				data.setResult(0);
				dataCallback(data);
			}
		});
	}


	public void syncTime(final short callbackType, final short deviceType, final String deviceId, final short msgType, final SPTimeInfo time) {
		boolean conn = checkSocketConnectState(mContext, callbackType, (short) 0, null);
		if (!conn) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				//0-3下发当前时间，传的是系统时间戳秒）
				//4-7时间戳时区(传8，代表0800，偏移8个时区)
				//8是否夏令时(如果不想传，就置0，传1代表要校准夏令时)
				//9-12夏令时偏移时间(以秒为单位传递)
				//13    //时间格式，0:24小时，1：12小时
				ByteBuffer buffer = ByteBuffer.allocate(4 + 4 + 1 + 4 + 1);
				// ByteBuffer writes big-endian, and the fields must keep this order so that each
				// one sits at the offset listed above.
				buffer.putInt(time.getTimestamp());
				buffer.putInt(time.getTimezone());
				buffer.put(time.getSeason());
				buffer.putInt(time.getOffset());
				buffer.put(time.getTimeStyle());
				CallbackData<?> cd = requestServer(buffer.array(), msgType, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void lightCtrl(final short callbackType, final short deviceType, final String deviceId, final short msgType, final byte lightCtrl, final ILightManager.LightOptMode lightOptMode, final byte lightMode, final byte brightness, final SPLight light) {
		boolean conn = checkSocketConnectState(mContext, callbackType, (short) 0, null);
		if (!conn) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The payload starts with its own message type because lightOpt writes msgType
				// into the buffer, and it is sent as a notice rather than a request.
				byte[] msg = lightOpt(msgType, lightCtrl, lightOptMode, brightness, lightMode, light);
				CallbackData<?> data = postNotice(msg, deviceType, deviceId);
				data.setCallbackType(callbackType);
				dataCallback(data);
			}
		});
	}

	public void albumSet(final short callbackType, final short deviceType, final String deviceId, final short msgType, final List<SPAlbum> list, final IMusicManager.MusicFrom musicFrom) {
		boolean conn = checkSocketConnectState(mContext, callbackType, (short) 0, null);
		if (!conn) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The 100 KiB buffer is scratch space, and only the bytes written up to the final
				// position are copied out and sent.
				ByteBuffer buffer = ByteBuffer.allocate(100 * 1024);
				buffer.put(musicFrom.getValue());
				int albumCount = list == null ? 0 : list.size();
				// The album count takes a single byte, and then each album adds a type byte, a
				// 4-byte album id, a 2-byte track count and one 4-byte id per track.
				buffer.put((byte) albumCount);
				for (int i = 0; i < albumCount; i++) {
					SPAlbum album = list.get(i);
					// The sound-light flag goes in the top bit and the source in the low bits, so
					// a flag of 1 with a source value of 2 gives 0x82.
					byte albumType = (byte) (album.getSoundLightFlag() << 7 | musicFrom.getValue());
					buffer.put(albumType);
					buffer.putInt(album.getAlbumId());
					short musicCount = (short) (album.getMusicList() == null ? 0 : album.getMusicList().size());
					buffer.putShort(musicCount);
					for (int j = 0; j < musicCount; j++) {
						buffer.putInt(album.getMusicList().get(j).getMusicId());
					}
				}
				int len = buffer.position();
				byte[] data = new byte[len];
				System.arraycopy(buffer.array(), 0, data, 0, len);
				CallbackData<?> cd = requestServer(data, msgType, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	public void musicCtrl(final short callbackType, final short deviceType, final String deviceId, final short msgType, final byte ctrl, final IMusicManager.MusicOptMode optMode, final int musicId, final byte volume, final IMusicManager.CycleMode cycleMode) {
		boolean conn = checkSocketConnectState(mContext, callbackType, (short) 0, null);
		if (!conn) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// For a single track the source byte is always LOCAL, and the reply comes from
				// postMsg.
				byte[] msg = singleMusicOpt(msgType, ctrl, optMode, musicId, volume, cycleMode);
				CallbackData<?> data = postMsg(msg, deviceType, deviceId);
				data.setCallbackType(callbackType);
				dataCallback(data);
			}
		});
	}

	public void musicCtrl(final short callbackType, final short deviceType, final String deviceId, final short msgType, final byte ctrl, final IMusicManager.MusicOptMode optMode, final SPAlbum album, final int musicId, final byte volume, final IMusicManager.CycleMode cycleMode) {
		// An album must be present, hold at least one track, have a play mode and come from one of
		// the four album sources. If not, a -5 parameter error is reported before the connection
		// is checked.
		if (album == null || album.getMusicList() == null || album.getMusicList().size() <= 0 || album.getPlayMode() == null ||
				(album.getMusicFrom() != IMusicManager.MusicFrom.PELREREX_ALBUM &&
						album.getMusicFrom() != IMusicManager.MusicFrom.XMLY_ALBUM &&
						album.getMusicFrom() != IMusicManager.MusicFrom.CUSTOM_LOCAL_ALBUM &&
						album.getMusicFrom() != IMusicManager.MusicFrom.CUSTOM_XMLY_ALBUM)) {
			parameterErr(callbackType);
			return;
		}
		boolean conn = checkSocketConnectState(mContext, callbackType, (short) 0, null);
		if (!conn) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] msg = albumMusicOpt(msgType, ctrl, optMode, album, musicId, volume, cycleMode);
				CallbackData<?> data = postMsg(msg, deviceType, deviceId);
				data.setCallbackType(callbackType);
				dataCallback(data);
			}
		});
	}

	public void nigthLightConfig(final short callbackType, final short deviceType, final String deviceId, final short msgType, final NightLightConfig nightLightInfo) {
		boolean conn = checkSocketConnectState(mContext, callbackType, (short) 0, null);
		if (!conn) {
			return;
		}

		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The 7-byte payload holds brightness, then R, G, B and W, then the duration as a
				// big-endian short.
				ByteBuffer buffer = ByteBuffer.allocate(1 + 1 + 1 + 1 + 1 + 2);
				buffer.put(nightLightInfo.getBrightness());
				buffer.put(nightLightInfo.getLight().getR());
				buffer.put(nightLightInfo.getLight().getG());
				buffer.put(nightLightInfo.getLight().getB());
				buffer.put(nightLightInfo.getLight().getW());
				buffer.putShort(nightLightInfo.getDuration());
				CallbackData<?> cd = requestServer(buffer.array(), msgType, deviceType, deviceId);
				cd.setCallbackType(callbackType);
				dataCallback(cd);
			}
		});
	}

	private byte[] lightOpt(short msgType, byte action, ILightManager.LightOptMode lightOptMode, byte brightness, byte lightMode, SPLight light) {

		// The header byte puts the operation mode in the high nibble and the action in the low
		// nibble, so mode 1 with action 1 gives 0x11.
		ByteBuffer buffer = ByteBuffer.allocate(2 + 1 + 1 + 1 + 4);
		buffer.putShort(msgType);
		buffer.put((byte) (lightOptMode.getValue() << 4 | action));// 操作模式
		// Action 2 adds only brightness and action 0 adds nothing. Any other action adds
		// brightness, the light mode and colour data.
		if (action == (byte) 2) {
			buffer.put(brightness);
		} else if (action == (byte) 0) {
			// light off: no payload
		} else {
			buffer.put(brightness);
			buffer.put(lightMode);
			// The colour of light is read only for modes 0 and 1, so light may be null for other
			// modes and actions. Other modes send one zero byte in place of the colour.
			if (lightMode == (byte) 0 || lightMode == (byte) 1) {
				buffer.put(light.getR());
				buffer.put(light.getG());
				buffer.put(light.getB());
				buffer.put(light.getW());
			} else {
				buffer.put((byte) 0x00);
			}
		}

		int len = buffer.position();
		byte[] data = new byte[len];
		System.arraycopy(buffer.array(), 0, data, 0, len);
		SdkLog.log(TAG + " lightOpt msgType:" + msgType + ",len:" + len + ",data:" + Arrays.toString(data));
		return data;
	}

	/**
	 * Controls 0 and 2 send only the 3-byte header. Any other control adds volume, the source, the
	 * track id and the cycle mode.
	 */
	private byte[] singleMusicOpt(short msgType, byte ctrl, IMusicManager.MusicOptMode optMode, int musicId, byte volume, IMusicManager.CycleMode cycleMode) {
		ByteBuffer buffer = ByteBuffer.allocate(2 + 1 + 1 + 1 + 4 + 1 + 2 + 1);
		buffer.putShort(msgType);
		buffer.put((byte) (optMode.getValue() << 4 | ctrl));
		if (ctrl != 0x00 && ctrl != 0x02) {
			buffer.put(volume);
			buffer.put(IMusicManager.MusicFrom.LOCAL.getValue());
			// Only the low 16 bits of musicId are kept, so 70000 is sent as 4464.
			buffer.putShort((short) musicId);
			buffer.put(cycleMode.getValue());
		}

		int len = buffer.position();
		byte[] data = new byte[len];
		System.arraycopy(buffer.array(), 0, data, 0, len);
		return data;
	}

	private byte[] albumMusicOpt(short msgType, byte ctrl, IMusicManager.MusicOptMode optMode, SPAlbum album, int musicId, byte volume, IMusicManager.CycleMode cycleMode) {
		ByteBuffer buffer = ByteBuffer.allocate(2 + 1 + 1 + 1 + 4 + 4 + 2 + 1 + 1);
		buffer.putShort(msgType);
		buffer.put((byte) (optMode.getValue() << 4 | ctrl));
		if (ctrl != 0x00 && ctrl != 0x02) {
			buffer.put(volume);
			buffer.put(album.getMusicFrom().getValue());
			buffer.putInt(album.getAlbumId());
			buffer.putInt(musicId);
			// The position is the index of musicId in the album's track list, so in the list [11,
			// 22, 33] id 33 gives 2. An id that is not found also gives 0, the same as the first
			// track.
			short pos = 0;
			for (int i = 0; i < album.getMusicList().size(); i++) {
				if (album.getMusicList().get(i).getMusicId() == musicId) {
					pos = (short) i;
					break;
				}
			}
			buffer.putShort(pos);
			buffer.put(album.getPlayMode().getValue());

			buffer.put(cycleMode.getValue());
		}

		int len = buffer.position();
		byte[] data = new byte[len];
		System.arraycopy(buffer.array(), 0, data, 0, len);
		return data;
	}

	/**
	 * Runs on the calling thread, so callbacks for bad arguments arrive at once rather than from
	 * the executor.
	 */
	private void parameterErr(short callbackType) {
		CallbackData data = new CallbackData<>();
		data.setCallbackType(callbackType);
		data.setStatus((short) -5);
		dataCallback(data);
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * Fills the result of a pending request's CallbackData from a reply frame. LOGIN and
	 * online-state replies have their own handling, and every other type takes the frame status.
	 */
	protected void parseRespone(CallbackData data, SocketFrame frame) {
		ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
		short status = frame.getMsgStatus();
		int msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:" + status + ",data:" + Arrays.toString(frame.getMsgContent()));
		switch (msgType) {
			case WiFiLightPacket.MsgType.LOGIN:
				// The channel id sits in a static field of SocketFrame, so the login reply sets it
				// for every frame built afterwards.
				SocketFrame.ChannelID = frame.getGallery();
				data.setResult(status);
				break;
			case WiFiLightPacket.MsgType.QUERY_ONLINE_STATE: {
				// A reply carries two bytes before the id, so the id is read from bytes 2 to 15,
				// the device type from bytes 16 and 17, and the online byte from byte 18. That
				// byte becomes the result.
				byte idx = 2;
				buffer.position(idx);
				byte[] idBytes = new byte[14];
				buffer.get(idBytes, 0, idBytes.length);
				// The id bytes are decoded with the platform charset, and trim removes NUL or
				// space padding at both ends.
				String id = new String(idBytes).trim();
				idx = (byte) (idx + idBytes.length);
				buffer.position(idx);
				short deviceType = buffer.getShort();
				idx += 2;
				buffer.position(idx);
				byte onlineState = buffer.get();
				data.setResult(onlineState);
				SdkLog.log(TAG + " parse response online deviceId:" + id + ",dType:" + deviceType + ",lineState:" + onlineState);
			}
			break;
			default:
				data.setResult(status);
				break;
		}
	}

	/**
	 * Handles frames the device pushes without a request. Online-state frames go to the listeners,
	 * and type 256 frames carry a sub-type of which only 33 (upgrade progress) is handled.
	 * Anything else is logged and dropped.
	 */
	protected void parsePost(SocketFrame frame) {
		ByteBuffer buffer = ByteBuffer.wrap(frame.getMsgContent());
		short status = frame.getMsgStatus();
		short msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse post msgType:" + msgType + ",status:" + status);
		switch (msgType) {
			case WiFiLightPacket.MsgType.QUERY_ONLINE_STATE: {
				// Unlike the reply, a pushed online-state frame starts its id at offset 0, so the
				// device type is in bytes 14 and 15 and the state in byte 16.
				byte[] idBytes = new byte[14];
				buffer.get(idBytes, 0, idBytes.length);
				String deviceId = new String(idBytes).trim();
				buffer.position(idBytes.length);
				short deviceType = buffer.getShort();
				byte onlineState = buffer.get();
				SdkLog.log(TAG + " parse parsePost deviceId:" + deviceId + ",dType:" + deviceType + ",online:" + onlineState);
				onlineStateChanged(deviceId, onlineState);
			}
			break;

			case 256: {
				// The first short of the content selects the push sub-type, and the fields read
				// after it start at offset 2.
				short postType = buffer.getShort();
				switch (postType) {
					// upgrade progress notification
					case 33: {
						byte[] idBytes = new byte[14];
						buffer.get(idBytes, 0, idBytes.length);
						String deviceId = new String(idBytes).trim();
						short deviceType = buffer.getShort();
						byte upgradeState = buffer.get();
						byte progress = buffer.get();
						SdkLog.log(TAG + "post upgradeInfo deviceId:" + deviceId + ",deviceType:" + deviceType + ",upgradeState:" + upgradeState + ",progress:" + progress);
						UpgradeStatus upgradeStatus = new UpgradeStatus();
						upgradeStatus.setDeviceId(deviceId);
						upgradeStatus.setDeviceType(deviceType);
						upgradeStatus.setState(upgradeState);
						upgradeStatus.setProgress(progress);
						// Progress is delivered as a fresh CallbackData with status 0 under code
						// 1020, not tied to any pending request.
						CallbackData<UpgradeStatus> data = new CallbackData<>();
						data.setStatus((short) 0);
						data.setCallbackType((short) 1020);
						data.setResult(upgradeStatus);
						dataCallback(data);
					}
					break;
				}
			}
			break;
		}
	}

	private void onlineStateChanged(String deviceId, byte onlineState) {
		// Listeners are invoked in registration order; the copy-on-write list lets them register
		// or unregister from any thread during a push.
		for (OnlineStateListener l : mOnlineStateListeners) {
			l.onlineStateChanged(deviceId, onlineState);
		}
	}

	/**
	 * Passes the work status to each registered listener in registration order, on the caller's
	 * thread.
	 */
	protected void onWorkStatusChanged(LightWorkStatus workStatus) {
		for (WorkStatusListener l : mWorkStatusListeners) {
			l.onWorkStatusChanged(workStatus);
		}
	}

	public void deviceOper(byte frameType, byte msgType, byte[] payload, int timeout, IResultCallback callback) {

	}

	public CallbackData deviceOper(byte frameType, byte msgType, byte[] payload, int timeout) {
		return null;
	}

	public void getDeviceVersion(int timeout) {

	}

	public void getDeviceInfo(int timeout) {

	}

	public void connectDevice(String address, DeviceType deviceType, int timeout) {

	}

	public byte[] getHeartbeatData() {
		// The heartbeat is built from an empty payload with a new serial code and an empty id, and
		// only the first frame returned is serialised.
		List<SocketFrame> frames = SocketFrame.createFrames(new byte[0], (byte) 1, (short) 0, (short) 0, SocketFrame.createNewSerialCode(), "");
		SocketFrame frame = frames.get(0);
		byte[] data = SocketFrame.frame2Byte(frame);
		return data;
	}
}
