/*
 * Sends the M8701W's queries and commands to the cloud server and turns its replies and pushes
 * into callbacks and listener events. Each query or command checks the device id and the socket
 * connection on the caller's thread. It then builds its body on the shared executor and hands the
 * CallbackData, tagged with a numeric callback id, to dataCallback. Replies pass through
 * parseRespone, which fills the result by message type. Pushes pass through parsePost, which
 * notifies the four listener lists or, for upgrade progress, calls back under the upgrade id. The
 * single instance registers itself as a callback when built.
 */
package com.pelrerex.sdk.m8701w;

import android.content.Context;
import android.text.TextUtils;

import com.pelrerex.sdk.core.heartbreath.domain.EnvironmentData;
import com.pelrerex.sdk.interfs.IBaseCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.m8701w.M8701WDataPacket.MsgType;
import com.pelrerex.sdk.m8701w.domain.SleepState;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.manager.socket.SocketFrame;
import com.pelrerex.sdk.manager.socket.SocketManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.z400twp.domain.CollectState;
import com.pelrerex.sdk.z400twp.domain.RealTimeData;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The M8701W on the cloud server: queries, notices and pushes as its siblings send them, under
 * the message types of {@link M8701WDataPacket} and the helper's callback ids.
 */
public class M8701WManager extends SocketManager implements IBaseCallback {

	/**
	 * Built on the first getInstance call and kept afterwards; release does not clear it, so a
	 * later getInstance returns this same object.
	 */
	private static M8701WManager instance;
	private static final byte[] mLock = new byte[0];
	private Context mContext;
	/**
	 * The listener lists are copy-on-write, so parsePost can iterate them while other threads
	 * register or unregister; each regist method refuses null and duplicates.
	 */
	private CopyOnWriteArrayList<OnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<OnlineStateListener>();
	private CopyOnWriteArrayList<SleepReportUploadStateListener> mSleepReportStateListeners = new CopyOnWriteArrayList<SleepReportUploadStateListener>();
	private CopyOnWriteArrayList<RealtimeDataListener> mRealtimeDataListeners = new CopyOnWriteArrayList<RealtimeDataListener>();
	private CopyOnWriteArrayList<RealtimeSleepStateListener> mRealtimeSleepStateListeners = new CopyOnWriteArrayList<RealtimeSleepStateListener>();

	private M8701WManager(Context context) {
		mContext = context;
		// Adds itself to the manager's own callbacks; release removes it again.
		registCallBack(this);
	}

	/**
	 * The context is used only by the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static M8701WManager getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new M8701WManager(context);
				}
			}
		}
		return instance;
	}

	@Override
	public IDeviceManager getMaster() {
		// The manager is its own master.
		return this;
	}

	public interface OnlineStateListener {
		void onlineStateChanged(short deviceType, String deviceId, byte state);
	}

	public interface SleepReportUploadStateListener {
		void onStateChanged(byte state);
	}

	public interface RealtimeDataListener {
		void onReceive(RealTimeData realTimeData);
	}

	public interface RealtimeSleepStateListener {
		void onReceive(SleepState state);
	}

	public void registOnlineStateListener(OnlineStateListener onlineState) {
		if (onlineState != null && !mOnlineStateListeners.contains(onlineState)) {
			mOnlineStateListeners.add(onlineState);
		}
	}

	public void unregistOnlineStateListener(OnlineStateListener onlineState) {
		mOnlineStateListeners.remove(onlineState);
	}

	public void registSleepReportUploadStateListener(SleepReportUploadStateListener sleepReportUploadState) {
		if (sleepReportUploadState != null && !mSleepReportStateListeners.contains(sleepReportUploadState)) {
			mSleepReportStateListeners.add(sleepReportUploadState);
		}
	}

	public void unregistSleepReportUploadStateListener(SleepReportUploadStateListener sleepReportUploadState) {
		mSleepReportStateListeners.remove(sleepReportUploadState);
	}

	public void registRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		if (realtimeDataListener != null && !mRealtimeDataListeners.contains(realtimeDataListener)) {
			mRealtimeDataListeners.add(realtimeDataListener);
		}
	}

	public void unregistRealtimeDataListener(RealtimeDataListener realtimeDataListener) {
		mRealtimeDataListeners.remove(realtimeDataListener);
	}

	public void registRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
		if (realtimeSleepStateListener != null && !mRealtimeSleepStateListeners.contains(realtimeSleepStateListener)) {
			mRealtimeSleepStateListeners.add(realtimeSleepStateListener);
		}
	}

	public void unregistRealtimeSleepStateListener(RealtimeSleepStateListener realtimeSleepStateListener) {
		mRealtimeSleepStateListeners.remove(realtimeSleepStateListener);
	}

	/** Logs in with the session id under this family's login message. */
	@Override
	public boolean loginBySid(String sessionId) {
		return loginBySid(MsgType.LOGIN, sessionId);
	}

	/** 查询设备在线状态 */
	public void queryDeviceOnlineState(short deviceType, String deviceId) {
		// Body of 16 bytes, id then type; the reply's state byte becomes the result in
		// parseRespone.
		request((short) 1016, MsgType.QUERY_ONLINE_STATE, deviceType, deviceId, 16, 0);
	}

	/** 查询采集状态 */
	public void queryCollectState(short deviceType, String deviceId, int num) {
		// Body of 17 bytes, with num in the last byte; the reply becomes a CollectState.
		request((short) 2003, MsgType.QUERY_COLLECT_STATE, deviceType, deviceId, 17, num);
	}

	/** 查询睡眠状态 */
	public void querySleepState(short deviceType, String deviceId, int num) {
		request((short) 1017, MsgType.QUERY_SLEEP_STATE, deviceType, deviceId, 17, num);
	}

	/** 查询环境数据 */
	public void queryEnvironmentData(String deviceId) {
		// Empty body: the device id is only checked and handed to requestServer, and the device
		// type is not sent.
		request((short) 1018, MsgType.QUERY_ENVIRONMENT_DATA, (short) 0, deviceId, 0, 0);
	}

	/**
	 * A request whose body is empty (len 0), or the device id and type (len 16), or those and the
	 * number (len 17).
	 */
	private void request(final short cbType, final short msgType, final short deviceType, final String deviceId,
			final int len, final int num) {
		// The checks run on the caller's thread, so an empty id or a missing connection is
		// reported before anything is queued.
		if (!ready(cbType, deviceId)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Example: len 17 gives bytes 0 to 13 for the id, 14 and 15 for the type and 16
				// for num.
				byte[] buf = len == 0 ? new byte[0] : idAndType(deviceType, deviceId, len);
				if (len > 16) {
					// Only the low 8 bits of num are kept, so 300 goes out as 44.
					buf[16] = (byte) num;
				}
				// requestServer blocks this pool thread until the reply or the timeout, so the
				// request does not run on the caller's thread; the callback id set next lets the
				// app tell the answers apart.
				CallbackData data = requestServer(buf, msgType, deviceId);
				data.setCallbackType(cbType);
				dataCallback(data);
			}
		});
	}

	/** 开启实时无线传输数据通道 */
	public void startRealTimeData(short deviceType, String deviceId, int num) {
		postCommand((short) 2006, MsgType.REALTIME_DATA_OPEN, deviceType, deviceId, num, new byte[0], null);
	}

	/** 关闭实时无线传输数据通道 */
	public void stopRealTimeData(short deviceType, String deviceId, int num) {
		postCommand((short) 2007, MsgType.REALTIME_DATA_CLOSE, deviceType, deviceId, num, new byte[0], null);
	}

	/** 停止采集: user id and timestamp follow the command */
	public void stopCollection(int userId, short deviceType, String deviceId, int num, int timestamp) {
		// An 8-byte tail, user id at 0 to 3 and timestamp at 4 to 7, each as ByteUtil.int2byte
		// lays it out; the notice is then 27 bytes.
		byte[] tail = new byte[8];
		System.arraycopy(ByteUtil.int2byte(userId), 0, tail, 0, 4);
		System.arraycopy(ByteUtil.int2byte(timestamp), 0, tail, 4, 4);
		postCommand((short) 2005, MsgType.COLLECT_STOP, deviceType, deviceId, num, tail, null);
	}

	/** 设备远程升级: progress comes later as pushes under 1004 */
	public void upgradeDevice(float deviceVersion, short deviceType, String deviceId) {
		// A negative version is rejected with -5 before the id or the connection is checked.
		if (deviceVersion < 0) {
			parameterErr((short) 1004);
			return;
		}
		// version in hundredths after the fixed 3
		short version = (short) Math.round(deviceVersion * 100);
		// Example: version 2.5 becomes 250 and goes out as two bytes after num 3, making a 21-byte
		// notice; above 327.67 the rounded value no longer fits a short and wraps when cast.
		// Integer 0 replaces the ack's result, and progress follows as pushes under the same id
		// 1004.
		postCommand((short) 1004, MsgType.DEVICE_UPGRADE, deviceType, deviceId, 3, ByteUtil.short2byte(version), 0);
	}

	/**
	 * A notice: 2-byte command, 14-byte device id, 2-byte device type, one byte, then the tail.
	 * A non-null result replaces the ack's.
	 */
	private void postCommand(final short cbType, final short cmd, final short deviceType, final String deviceId,
			final int num, final byte[] tail, final Object result) {
		// The same caller-thread checks as request; tail must not be null, since its length is
		// read on the pool thread.
		if (!ready(cbType, deviceId)) {
			return;
		}
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Layout for stopCollection: command at 0 and 1, id at 2 to 15, type at 16 and 17,
				// num at 18, user id and timestamp at 19 to 26.
				byte[] buf = new byte[19 + tail.length];
				System.arraycopy(ByteUtil.short2byte(cmd), 0, buf, 0, 2);
				System.arraycopy(idAndType(deviceType, deviceId, 16), 0, buf, 2, 16);
				buf[18] = (byte) num;
				System.arraycopy(tail, 0, buf, 19, tail.length);
				CallbackData data = postNotice(buf, deviceId);
				data.setCallbackType(cbType);
				// Only the upgrade passes a result; the other commands keep whatever postNotice
				// put there.
				if (result != null) {
					data.setResult(result);
				}
				dataCallback(data);
			}
		});
	}

	/** The device id zero-padded to 14 bytes and the device type after it, in a body of len bytes. */
	private static byte[] idAndType(short deviceType, String deviceId, int len) {
		byte[] buf = new byte[len];
		byte[] id = ByteUtil.str2Byte(deviceId);
		// The id bytes must fit in len, or arraycopy throws; an id longer than 14 bytes has its
		// bytes 14 and 15 overwritten by the type below.
		System.arraycopy(id, 0, buf, 0, id.length);
		System.arraycopy(ByteUtil.short2byte(deviceType), 0, buf, 14, 2);
		return buf;
	}

	/** False, with -5 for an empty device id or -1 when not connected reported, if nothing may be sent. */
	private boolean ready(short cbType, String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			parameterErr(cbType);
			return false;
		}
		return checkSocketConnectState(mContext, cbType, (short) 0, null);
	}

	/**
	 * Reports a bad argument on the caller's thread, with no result set.
	 */
	private void parameterErr(short cbType) {
		CallbackData data = new CallbackData();
		data.setCallbackType(cbType);
		data.setStatus((short) -5);
		dataCallback(data);
	}

	@Override
	public void onResultCallback(CallbackData data) {
	}

	@Override
	public void release() {
		// The parent releases first; then the self-registration made in the constructor is
		// removed.
		super.release();
		unRegistCallBack(this);
	}

	@Override
	protected void parseRespone(CallbackData data, SocketFrame frame) {
		// ByteBuffer reads big-endian by default; a reply shorter than the offsets below throws a
		// buffer exception and yields no result.
		ByteBuffer buf = ByteBuffer.wrap(frame.getMsgContent());
		short status = frame.getMsgStatus();
		int msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse response msgType:" + msgType + ",status:" + status + ",data:"
				+ Arrays.toString(frame.getMsgContent()));
		// replies start with the 2-byte status
		switch (msgType) {
		case MsgType.LOGIN:
			// The channel from the login reply goes into a static field of SocketFrame, so it is
			// shared by every user of that class.
			SocketFrame.ChannelID = frame.getGallery();
			data.setResult(status);
			break;
		case MsgType.QUERY_ONLINE_STATE:
			// device id, device type, online state
			buf.position(2 + 14 + 2);
			// Offset 18 skips the status (2), id (14) and type (2); the state byte becomes the
			// result as a Byte.
			data.setResult(buf.get());
			break;
		case MsgType.QUERY_COLLECT_STATE:
			// Offset 19 also skips the number byte; next come the state byte and a 4-byte start
			// time.
			buf.position(2 + 14 + 2 + 1);
			CollectState collectState = new CollectState();
			collectState.setState(buf.get());
			collectState.setStartTime(buf.getInt());
			data.setResult(collectState);
			break;
		case MsgType.QUERY_SLEEP_STATE:
			buf.position(2 + 14 + 2 + 1);
			SleepState sleepState = new SleepState();
			sleepState.setAsleepFlag(buf.get());
			sleepState.setWakeupFlag(buf.get());
			sleepState.setOutOfBedFlag(buf.get());
			// Byte 22 is skipped; the sit-up flag at 23 is read only when the reply is long
			// enough, so shorter replies leave it unset.
			buf.get();
			if (buf.hasRemaining()) {
				sleepState.setSitupFlag(buf.get());
			}
			data.setResult(sleepState);
			break;
		case MsgType.QUERY_ENVIRONMENT_DATA:
			// No device fields here: temperature and humidity are the two signed bytes right after
			// the status.
			buf.position(2);
			EnvironmentData envirData = new EnvironmentData();
			envirData.setTemperature(buf.get());
			envirData.setHumidity(buf.get());
			data.setResult(envirData);
			break;
		default:
			// Any other reply type gets the bare status as its result.
			data.setResult(status);
			break;
		}
	}

	@Override
	protected void parsePost(SocketFrame frame) {
		ByteBuffer buf = ByteBuffer.wrap(frame.getMsgContent());
		short msgType = frame.getMsgType();
		SdkLog.log(TAG + " parse post msgType:" + msgType + ",status:" + frame.getMsgStatus());
		// pushes start with the 14-byte device id and the device type, notices with their code
		switch (msgType) {
		case 0x0100:
			// getShort consumes the 2-byte notice code and leaves the position at 2.
			switch (buf.getShort()) {
			case 0x0021: // upgrade progress
				// Offset 18 skips the code, id and type; progress is a signed byte, so values
				// above 127 read as negative.
				buf.position(2 + 14 + 2);
				byte upgradeState = buf.get();
				int upgradeProgress = buf.get();
				CallbackData<Integer> data = new CallbackData<Integer>();
				// State 2 maps to -3 and any other state to 0; id 1004 is the one upgradeDevice
				// used, so the app sees progress under the same callback type.
				data.setStatus(upgradeState == 2 ? (short) -3 : (short) 0);
				data.setCallbackType((short) 1004);
				data.setResult(upgradeProgress);
				dataCallback(data);
				break;
			case 0x0050: // sleep report upload state
				// Read at position 2, straight after the code; this notice has no id or type.
				byte state = buf.get();
				for (SleepReportUploadStateListener l : mSleepReportStateListeners) {
					l.onStateChanged(state);
				}
				break;
			default:
				// Unknown notice codes are dropped.
				break;
			}
			break;
		case MsgType.QUERY_ONLINE_STATE:
			byte[] did = new byte[14];
			buf.get(did);
			// trim removes the zero padding, since it strips every char up to the space; the bytes
			// are decoded in the platform's default charset.
			String deviceId = new String(did).trim();
			short dType = buf.getShort();
			byte lineState = buf.get();
			for (OnlineStateListener l : mOnlineStateListeners) {
				l.onlineStateChanged(dType, deviceId, lineState);
			}
			break;
		case MsgType.REALTIME_DATA:
			// Offset 17 skips the id, the type and one byte; count is signed, so a count above 127
			// reads as negative and nothing is delivered.
			buf.position(14 + 2 + 1);
			byte count = buf.get();
			// only the first sample reaches the listeners, as with the siblings
			if (count > 0 && buf.hasRemaining()) {
				RealTimeData realTimeData = RealTimeData.byteBuffer2RealTimeData(buf);
				for (RealtimeDataListener l : mRealtimeDataListeners) {
					l.onReceive(realTimeData);
				}
			}
			break;
		case MsgType.QUERY_SLEEP_STATE:
			// The same layout as the sleep-state reply without the 2-byte status, hence 17 instead
			// of 19.
			buf.position(14 + 2 + 1);
			SleepState sleepState = new SleepState();
			sleepState.setAsleepFlag(buf.get());
			sleepState.setWakeupFlag(buf.get());
			sleepState.setOutOfBedFlag(buf.get());
			buf.get();
			if (buf.hasRemaining()) {
				sleepState.setSitupFlag(buf.get());
			}
			for (RealtimeSleepStateListener l : mRealtimeSleepStateListeners) {
				l.onReceive(sleepState);
			}
			break;
		default:
			break;
		}
	}

	// ********************** IDeviceManager **********************//

	@Override
	public void deviceOper(byte cmdMain, byte cmdChild, byte[] data, int timeout, IResultCallback callback) {
	}

	/**
	 * Device operations do not apply to this server-side manager: these overrides do nothing, and
	 * this one returns null.
	 */
	@Override
	public CallbackData deviceOper(byte cmdMain, byte cmdChild, byte[] data, int timeout) {
		return null;
	}

	@Override
	public void getDeviceVersion(int timeout) {
	}

	@Override
	public void getDeviceInfo(int timeout) {
	}

	@Override
	public void connectDevice(String address, DeviceType deviceType, int timeout) {
	}

	/** A heartbeat: one frame of type 1 with an empty body and a fresh serial code. */
	@Override
	public byte[] getHeartbeatData() {
		List<SocketFrame> frames = SocketFrame.createFrames(new byte[0], (byte) 1, (short) 0, (short) 0,
				SocketFrame.createNewSerialCode(), "");
		return SocketFrame.frame2Byte(frames.get(0));
	}
}
