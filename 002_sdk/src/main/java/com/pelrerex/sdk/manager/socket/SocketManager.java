/*
 * Sends framed requests to a server over its own SocketHelper link, waits for the matching replies
 * and reassembles incoming frames. Outgoing data goes through sendMsg2Server, which splits it into
 * SocketFrames, registers the first frame's serial number with mReceiveQueue, queues the bytes on
 * the helper, and then polls the queue for up to 3 s for a reply under that number. The helper's
 * read thread calls handleData, which buffers bytes until the "$_@-" marker and checks a CRC32. It
 * then joins multi-frame messages and either answers server heartbeats, passes other pushes to
 * parsePost, or files replies in mReceiveQueue. Helper state changes arrive through callbackState,
 * which logs in first when needLogin is set.
 */
package com.pelrerex.sdk.manager.socket;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.ByteUtil;
import com.pelrerex.sdk.util.SdkLog;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.zip.CRC32;

public abstract class SocketManager extends DeviceManager implements IDeviceCallback {
	private SocketHelper mHelper;

	// 当前接收的报文帧组合
	private SocketFrame mFrame = null;

	/**
	 * Replies are filed here by handleData under their serial number; sendMsg2Server registers
	 * each key with addSendPack before sending, and waitReply peeks under the same key.
	 */
	protected DataPackBlockingQueue<SocketFrame> mReceiveQueue;

	/**
	 * Marker that closes every received frame; handleData matches it byte by byte.
	 */
	private static final byte[] mEndValues = "$_@-".getBytes();

	/**
	 * When true, a CONNECTED report from the helper causes a login before it is passed on.
	 */
	private boolean needLogin = true;

	protected boolean isNeedLogin() {
		return needLogin;
	}

	protected void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	@Override
	protected void callbackState(CONNECTION_STATE connectionState) {
		CONNECTION_STATE callbackState = connectionState;
		// Login runs on the thread that reported the state and blocks up to 3 s for the reply; a
		// failed or timed-out login is passed on as DISCONNECT while the socket itself stays open.
		if (connectionState == CONNECTION_STATE.CONNECTED && isNeedLogin()) {
			if (login()) {
				callbackState = CONNECTION_STATE.CONNECTED;
			} else {
				callbackState = CONNECTION_STATE.DISCONNECT;
			}
		}
		super.callbackState(callbackState);
	}

	protected SocketManager() {
		// Each manager has a helper of its own rather than the shared getInstance one;
		// socketCallback routes that helper's data and state changes back here.
		mHelper = new SocketHelper();
		mHelper.registCallback(socketCallback);
		mReceiveQueue = new DataPackBlockingQueue<SocketFrame>();
	}

	@Override
	public void onStateChanged(IDeviceManager master, CONNECTION_STATE newState) {

	}

	@Override
	public IDeviceManager getMaster() {
		return this;
	}

	@Override
	public void release() {
		SocketFrame.ChannelID = 0;
		mHelper.disConnect(false);
		mHelper.unregistCallback(socketCallback);
		mReceiveQueue = null;
	}

	@Override
	public void disconnect() {
		SocketFrame.ChannelID = 0;
		mHelper.disConnect();
	}

	@Override
	public void connectDevice(final String ip, final int port) {
		SdkLog.log(TAG + " connectDevice----------ip:" + ip + ",port:" + port + ",connS:" + mConnectionState);
		// A connect starts only from DISCONNECT; any other state is just reported again to
		// callers.
		if (mConnectionState != CONNECTION_STATE.DISCONNECT) {
			callbackState(mConnectionState);
			return;
		}
		mConnectType = ConnectType.TCP;
		callbackState(CONNECTION_STATE.CONNECTING);
		// The helper's connect blocks through its retries, so it runs on the executor after
		// CONNECTING has been reported.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				mHelper.connect(SocketManager.this, ip, port);
			}
		});
	}

	/**
	 * Adapter between the helper and this manager; the manager's own onStateChanged is left empty
	 * because state arrives here instead.
	 */
	private final IDeviceCallback socketCallback = new IDeviceCallback() {

		@Override
		public void handleData(byte[] values) {
			SocketManager.this.handleData(values);
		}

		@Override
		public void onStateChanged(IDeviceManager master, CONNECTION_STATE newState) {
			SocketManager.this.callbackState(newState);
		}

		@Override
		public IDeviceManager getMaster() {
			return SocketManager.this;
		}
	};

	// 获取socket服务器地址
	public boolean getSocketAddress() {
		boolean result = false;
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		byteBuffer.put((byte) 0x01);
		byteBuffer.put("".getBytes());
		byte[] sendValue = toArray(byteBuffer);
		CallbackData cd = requestServer(sendValue, (short) 1028);
		if (cd.isSuccess()) {
			byte[] bytes = (byte[]) cd.getResult();
			byteBuffer = ByteBuffer.wrap(bytes);
			// The reply starts with a 2-byte status; after status 0 come four address bytes and a
			// 2-byte port.
			short rspCode = byteBuffer.getShort();
			if (rspCode == 0) {
				StringBuffer strBuffer = new StringBuffer();
				// Masking turns each signed byte into 0..255, e.g. byte -64 becomes 192.
				strBuffer.append(byteBuffer.get() & 0xff);
				strBuffer.append(".");
				strBuffer.append(byteBuffer.get() & 0xff);
				strBuffer.append(".");
				strBuffer.append(byteBuffer.get() & 0xff);
				strBuffer.append(".");
				strBuffer.append(byteBuffer.get() & 0xff);
				String ip = strBuffer.toString();
				int port = byteBuffer.getShort();
				result = true;
			}
		}
		return result;
	}

	public boolean loginByUser() {
		String pwd = "";
		try {
			Thread.sleep(2 * 1000);
			if (pwd == null) {
				pwd = "";
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] pwdByte = pwd.getBytes();
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		// Body: one zero byte, the int 100 as 4 big-endian bytes (ByteBuffer's default order),
		// then the password bytes.
		byteBuffer.put((byte) 0x00);
		byteBuffer.putInt(100);
		byteBuffer.put(pwdByte);

		byte[] value = toArray(byteBuffer);
		CallbackData cd = requestServer(value, (short) 512);
		return cd.isSuccess();
	}

	// 用sessionid登录服务器
	public boolean login() {
		// Logs in with an empty session id, so the body is a single zero byte.
		return loginBySid((short) 517, "");
	}

	public boolean loginBySid(String sessionId) {
		return loginBySid((short) 517, sessionId);
	}

	public boolean loginBySid(short msgType, String sessionId) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
		// Body: one zero byte followed by the session id bytes in the platform default charset.
		byteBuffer.put((byte) 0);
		byteBuffer.put(sessionId.getBytes());

		byte[] value = toArray(byteBuffer);
		CallbackData cd = requestServer(value, msgType);
		SdkLog.log(TAG + " login by sid cd:" + cd);
		return cd.isSuccess();
	}

	protected byte[] toArray(ByteBuffer byteBuffer) {
		// Returns the bytes from 0 up to the current position, i.e. what has been put so far; e.g.
		// one byte plus one int gives 5 bytes. The buffer's limit is changed as a side effect.
		byteBuffer.limit(byteBuffer.position());
		byte[] bb = new byte[byteBuffer.limit()];
		byte[] array = byteBuffer.array();
		System.arraycopy(array, 0, bb, 0, bb.length);
		return bb;
	}

	@Override
	public CONNECTION_STATE getConnectionState() {
		// Overwrites mConnectionState from the socket alone, so states such as CONNECTING, or
		// DISCONNECT after a failed login, are replaced by what the socket reports.
		if (!mHelper.isSocketConnected()) {
			mConnectionState = CONNECTION_STATE.DISCONNECT;
		} else {
			mConnectionState = CONNECTION_STATE.CONNECTED;
		}
		return mConnectionState;
	}

	// 将组帧内容，发送出去
	protected void sendFrameList(List<SocketFrame> frames) {
		for (SocketFrame mFrameBean : frames) {
			// Each frame is serialized separately and queued on the helper in list order.
			sendData(SocketFrame.frame2Byte(mFrameBean));
		}
	}

	/**
	 * Sends bytes already framed; a family with another link overrides it.
	 */
	protected void sendData(byte[] data) {
		// Only queues the bytes; the helper's write thread does the sending.
		mHelper.sendByteBuffer2Server(ByteBuffer.wrap(data));
	}

	public void requestServerAync(byte[] data, short serviceType) {
		requestServerAync(data, serviceType, (short) 0);
	}

	public void requestServerAync(short serviceType) {
		requestServerAync(new byte[0], serviceType, (short) 0);
	}

	public void requestServerAync(byte[] data, short serviceType, short notifyType) {
		// Requests use msgType 2, while posts use msgType 1 with serviceType 256.
		sendMsg2ServerSync(data, (byte) 2, serviceType, (short) 0, notifyType);
	}

	public CallbackData requestServer(byte[] data, short serviceType) {
		return requestServer(data, serviceType, (short) 0);
	}

	public CallbackData requestServer(short serviceType) {
		return requestServer(new byte[0], serviceType, (short) 0);
	}

	public CallbackData requestServer(short serviceType, short notifyType) {
		return requestServer(new byte[0], serviceType, notifyType);
	}

	public CallbackData requestServer(byte[] data, short serviceType, short notifyType) {
		return requestServer(data, serviceType, notifyType, (byte) 3);
	}

	public CallbackData requestServer(byte[] data, short serviceType, short notifyType, byte encryType) {
		// encryType is passed on as sendMsg2Server's protocolType; overloads without it pass 3.
		return sendMsg2Server(data, (byte) 2, serviceType, (short) 0, notifyType, encryType);
	}

	public CallbackData requestServer(short serviceType, String deviceId) {
		return requestServer(new byte[0], serviceType, (short) 0, deviceId);
	}

	public CallbackData requestServer(short serviceType, short deviceType, String deviceId) {
		return requestServer(new byte[0], serviceType, deviceType, deviceId);
	}

	public CallbackData requestServer(byte[] data, short serviceType, String deviceId) {
		return requestServer(data, serviceType, (short) 0, deviceId);
	}

	/**
	 * The device type goes to the frame's extended head and the device id to its gallery field.
	 */
	public CallbackData requestServer(byte[] data, short serviceType, short deviceType, String deviceId) {
		return sendMsg2Server(data, (byte) 2, serviceType, (short) 0, deviceType, (byte) 3, deviceId);
	}

	public void postServerAync(byte[] data, short notifyType) {
		postServerAync(data, notifyType, (short) 0);
	}

	public void postServerAync(byte[] data, short notifyType, short notifyTo) {
		sendMsg2ServerSync(data, (byte) 1, (short) 256, notifyType, notifyTo);
	}

	public CallbackData postServer(byte[] data, short notifyType) {
		return postServer(data, notifyType, (short) 0);
	}

	public CallbackData postServer(byte[] data, short notifyType, short notifyTo) {
		return sendMsg2Server(data, (byte) 1, (short) 256, notifyType, notifyTo, (byte) 3);
	}

	public CallbackData postServer(byte[] data, short notifyType, String deviceId) {
		return sendMsg2Server(data, (byte) 1, (short) 256, notifyType, (short) 0, (byte) 3, deviceId);
	}

	/**
	 * A notice: the content starts with its 2-byte notify code.
	 */
	public CallbackData postNotice(byte[] data) {
		return postNotice(data, (short) 0, "");
	}

	public CallbackData postNotice(byte[] data, String deviceId) {
		return postNotice(data, (short) 0, deviceId);
	}

	public CallbackData postNotice(byte[] data, short deviceType, String deviceId) {
		return sendMsg2Server(data, (byte) 1, (short) 256, (short) 0, deviceType, (byte) 3, deviceId);
	}

	public CallbackData postMsg(byte[] data, short deviceType, String deviceId) {
		return postNotice(data, deviceType, deviceId);
	}

	/**
	 * 在线程池中发送数据，并回调结果
	 * 
	 * @param data
	 * @param msgType
	 * @param serviceType
	 * @param msgContentType
	 * @param notifyTo
	 */
	public void sendMsg2ServerSync(final byte[] data, final byte msgType, final short serviceType,
			final short msgContentType, final short notifyTo) {
		// Runs the blocking request on the executor and delivers the result through dataCallback
		// instead of returning it.
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData cd = sendMsg2Server(data, msgType, serviceType, msgContentType, notifyTo, (byte) 3);
				dataCallback(cd);
			}

		});
	}

	private boolean isLoginCmd(short serviceType) {
		if (serviceType == 1028 || serviceType == 512 || serviceType == 517 || serviceType == 928) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isConnected() {
		return mHelper.isSocketConnected();
	}

	public CallbackData sendMsg2Server(byte[] data, byte msgType, short serviceType, short msgContentType,
			short notifyTo, byte protocolType) {
		return sendMsg2Server(data, msgType, serviceType, msgContentType, notifyTo, protocolType, "");
	}

	public CallbackData sendMsg2Server(byte[] data, byte msgType, short serviceType, short msgContentType,
			short notifyTo, byte protocolType, String deviceId) {
		// Status values set here: -1 when not connected, -2 when no reply comes within 3 s, and
		// otherwise the reply's first two content bytes. After an exception, the status keeps
		// CallbackData's default.
		CallbackData cd = new CallbackData();
		cd.setCallbackType(serviceType);
		try {
			if (!isConnected()) {
				cd.setStatus((short) -1);
				return cd;
			}
			// sendData returns 0 when nothing was framed, and the wait below then uses key 0.
			int serailNo = sendData(data, msgType, serviceType, msgContentType, notifyTo, protocolType, deviceId);

			SocketFrame frame = waitReply(serailNo);
			// 等待应答超时
			if (frame == null) {
				cd.setStatus((short) -2);
				return cd;
			}
			byte[] origin = frame.getMsgContent();
			// Status 0 means success; the result keeps the full content, including these two
			// status bytes.
			short status = ByteUtil.byte2short(origin, 0);
			cd.setStatus(status);
			if (status == 0) {
				cd.setResult(frame.getMsgContent());
				// Type 0 replies go to parseAck and type 3 to parseRespone; other types keep only
				// status and content.
				switch (frame.getType()) {
				case 0:
					parseAck(cd, frame);
					break;
				case 3:
					parseRespone(cd, frame);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cd;
	}

	/**
	 * Sends a packet the family framed itself and waits for the reply queued under its sequence;
	 * the result is the reply's parsed body.
	 */
	public CallbackData sendMsg2Server(byte[] data, byte frameSeq) {
		CallbackData cd = new CallbackData();
		// The key is registered before sending, in the same order sendData uses for serial
		// numbers.
		mReceiveQueue.addSendPack(frameSeq);
		sendData(data);
		SocketFrame frame = waitReply(frameSeq);
		if (frame == null) {
			cd.setStatus((short) -2);
			return cd;
		}
		// Status and result come from the frame's own parsed fields, not from its first content
		// bytes as in the other overload.
		cd.setStatus(frame.getMsgStatus());
		cd.setResult(frame.getResObj());
		return cd;
	}

	/**
	 * Polls every 10 ms for up to 3 seconds; null means no reply in time.
	 */
	private SocketFrame waitReply(Object key) {
		// Busy-waits on the caller's thread, checking about 300 times (3000 ms / 10 ms) at most.
		long time = System.currentTimeMillis();
		while (System.currentTimeMillis() - time < 3000) {
			SocketFrame frame = mReceiveQueue.peek(key);
			if (frame != null) {
				return frame;
			}
			SystemClock.sleep(10);
		}
		return null;
	}

	/**
	 * @param deviceID
	 * @param ntfDeviceType
	 */
	public void attendDeviceNetWork(String deviceID, short ntfDeviceType) {

		// When not connected, this reports status -1 through dataCallback with service 256 and
		// notify type 66, and sends nothing.
		if (!checkSocketConnectState((short) 256, (short) 66)) {
			return;
		}

		// Layout: 2-byte code 66, the device id bytes, then the 2-byte device type; a 14-byte id
		// fills the 18 bytes exactly, and a shorter id leaves zero bytes at the end.
		byte[] sendValue = new byte[18];
		int i = 0;
		byte[] idbyte = deviceID.getBytes();

		byte[] shortByte = ByteUtil.short2byte((short) 66);
		System.arraycopy(shortByte, 0, sendValue, i, 2);
		i += 2;
		System.arraycopy(idbyte, 0, sendValue, i, idbyte.length);
		i += idbyte.length;
		shortByte = ByteUtil.short2byte(ntfDeviceType);
		System.arraycopy(shortByte, 0, sendValue, i, 2);
		i += 2;

		postServerAync(sendValue, (short) 66);
	}

	/**
	 * @param deviceID
	 * @param ntfDeviceVersion
	 * @param ntfDeviceType
	 * @param appVersion
	 */
	public void updateFireware(String deviceID, short ntfDeviceVersion, short ntfDeviceType,
			int appVersion) {

		if (!checkSocketConnectState((short) 256, (short) 32)) {
			return;
		}

		int i = 0;
		// Layout: 2-byte code 32, id, 2-byte device type, 1 app-version byte, 2-byte device
		// version; a 14-byte id fills the 21 bytes exactly.
		byte[] sendValue = new byte[21];

		byte[] shortByte = ByteUtil.short2byte((short) 32);
		System.arraycopy(shortByte, 0, sendValue, i, 2);
		i += 2;

		byte[] idbyte = deviceID.getBytes();
		System.arraycopy(idbyte, 0, sendValue, i, idbyte.length);
		i += idbyte.length;

		shortByte = ByteUtil.short2byte(ntfDeviceType);
		System.arraycopy(shortByte, 0, sendValue, i, 2);
		i += 2;

		// Only the low 8 bits of appVersion are kept, e.g. 260 becomes 4.
		sendValue[i++] = (byte) appVersion;

		shortByte = ByteUtil.short2byte(ntfDeviceVersion);
		System.arraycopy(shortByte, 0, sendValue, i, 2);
		i += 2;

		postServerAync(sendValue, (short) 32);
	}

	/**
	 * Bytes of the frame being received, kept across calls because a frame may arrive split over
	 * several reads; at most 1024 bytes.
	 */
	private ByteBuffer receivedBytes;

	@Override
	public void handleData(byte[] values) {
		CRC32 mCrc32 = new CRC32();

		// 每次接收到的报文流，可能包括多条报文
		int temLen = ((values == null) ? 0 : values.length);

		if (receivedBytes == null) {
			receivedBytes = ByteBuffer.allocate(1024);
		}

		for (int i = 0; i < temLen; i++) {
			byte b = values[i];
			// After 1024 bytes without a complete frame, the buffer is emptied and collection
			// restarts from this byte.
			if (!receivedBytes.hasRemaining()) {
				// 缓冲区已满仍未收到结尾标志，丢弃不完整的报文
				receivedBytes.clear();
			}
			receivedBytes.put(b);

			// Only a byte equal to the marker's last byte triggers the full check.
			if (b == mEndValues[mEndValues.length - 1]) {
				// 当前字节与结尾标志的最后一个字节相同
				boolean isEnd = true;
				// The terminator is matched on the buffered bytes, so it may span two reads.
				int last = receivedBytes.position() - 1;
				// At least four bytes must be buffered before the whole marker can match.
				if (last >= mEndValues.length - 1) {
					// 检测最后字节是否为结尾
					for (int j = 1; j < mEndValues.length; j++) {
						// Compares backwards from the last byte: j=1 against '@', j=2 against '_',
						// j=3 against '$'.
						if (receivedBytes.get(last - j) != mEndValues[mEndValues.length - 1 - j]) {
							isEnd = false;
							break;
						}
					}
				} else {
					isEnd = false;
				}

				if (isEnd) {
					// 一个完整的报文结尾
					byte[] temp = new byte[receivedBytes.position()];
					System.arraycopy(receivedBytes.array(), 0, temp, 0, temp.length);
					long c = 0;
					mCrc32.reset();
					// A frame of 8 bytes or fewer is dropped together with the buffer, and the
					// rest of this read is ignored.
					if (temp.length <= 8) {
						receivedBytes = null;
						return;
					}
					// The CRC covers everything except the last 8 bytes, which hold the 4-byte CRC
					// followed by the 4-byte marker.
					mCrc32.update(temp, 0, temp.length - 8);
					c = mCrc32.getValue();
					// Masked to unsigned so it compares with CRC32.getValue(), which lies in
					// 0..2^32-1.
					long temCrc32 = ByteUtil.byte2Int(temp, temp.length - 8) & 0xFFFFFFFFL;

					// On a CRC mismatch the buffer is kept: the content may hold the end marker
					// itself, so the frame may go on past it.
					if (c == temCrc32) {
						// 清除缓冲报文流
						receivedBytes = ByteBuffer.allocate(1024);
						SocketFrame bean = SocketFrame.byte2Frame(temp);
						// Frame numbers start at 0. Example with frameCount 3: frame 0 becomes
						// mFrame; frame 1 is appended because 0 < 2, giving number 1; frame 2 is
						// appended because 1 < 2, giving number 2, and the message is complete. A
						// frame that arrives after a complete message starts a new one.
						if (mFrame == null || bean.getFrameNum() == 0) {
							mFrame = bean;
						} else if (mFrame != null && mFrame.getFrameNum() < mFrame.getFrameCount() - 1) {
							byte[] copyContent = new byte[mFrame.getMsgContent().length
									+ bean.getMsgContent().length];
							System.arraycopy(mFrame.getMsgContent(), 0, copyContent, 0,
									mFrame.getMsgContent().length);
							System.arraycopy(bean.getMsgContent(), 0, copyContent, mFrame.getMsgContent().length,
									bean.getMsgContent().length);
							mFrame.setFrameNum(bean.getFrameNum());
							mFrame.setMsgContent(copyContent);
						} else {
							mFrame = bean;
						}
						// 接收到最后一帧报文
						if (mFrame.getFrameNum() + 1 == mFrame.getFrameCount()) {
							// Type 1 is a server push; any other type is a reply filed under its
							// serial number for waitReply.
							if (mFrame.getType() == 1) {
								// serverPush 类型中, msgType==0, 服务器下发的心跳包,客户端应该响应
								if (mFrame.getMsgType() == 0) {
									// A push with msgType 0 is a server heartbeat; it is answered
									// with response frames carrying the same serial number.
									sendFrameList(SocketFrame
											.getResponeHeartFrames(mFrame.getSerailNo()));
								} else {
									parsePost(mFrame);
								}
							} else {
								mReceiveQueue.offer(mFrame, mFrame.getSerailNo());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * parseRespone, parseAck and parsePost do nothing by default; subclasses override them to
	 * decode replies and pushes.
	 */
	protected void parseRespone(CallbackData cd, SocketFrame frame) {

	}

	protected void parseAck(CallbackData cd, SocketFrame frame) {

	}

	protected void parsePost(SocketFrame frame) {

	}

	public boolean checkSocketConnectState(short serviceType) {
		return checkSocketConnectState(serviceType, (short) 0);
	}

	public boolean checkSocketConnectState(short serviceType, short notifyType) {
		return checkSocketConnectState(serviceType, notifyType, null);
	}

	public boolean checkSocketConnectState(short serviceType, short notifyType, Object result) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(serviceType);
		return checkSocketConnectState(cd, notifyType, result);
	}

	public boolean checkSocketConnectState(Context context, short serviceType, short notifyType, Object result) {
		return checkSocketConnectState(serviceType, notifyType, result);
	}

	public boolean checkSocketConnectState(Context context, String callbackType, short notifyType, Object result) {
		CallbackData cd = new CallbackData();
		cd.setCallbackType(callbackType);
		return checkSocketConnectState(cd, notifyType, result);
	}

	/**
	 * When not connected, this reports status -1 with the given notify type and result through
	 * dataCallback and returns false; when connected, it reports nothing.
	 */
	private boolean checkSocketConnectState(CallbackData cd, short notifyType, Object result) {
		if (!mHelper.isSocketConnected()) {
			cd.setNotifyType(notifyType);
			cd.setResult(result);
			cd.setStatus((short) -1);
			dataCallback(cd);
			return false;
		}
		return true;
	}

	private int sendData(byte[] data, byte msgType, short serviceType, short msgContentType, short notifyTo,
			byte protocolType, String deviceId) {
		// A TCP manager whose link is down reconnects synchronously to the last address, with up
		// to six attempts, before framing.
		if (!isConnected() && mConnectType == ConnectType.TCP) {
			mHelper.connect(this);
		}

		int serailNo = 0;
		try {
			if (isConnected()) {
				List<SocketFrame> frames = SocketFrame.createFrames(data, msgType, serviceType, notifyTo,
						deviceId);
				if (frames.size() > 0) {
					SocketFrame first = frames.get(0);
					// The first frame's serial number identifies the whole message when its reply
					// is matched.
					serailNo = first.getSerailNo();
					mReceiveQueue.addSendPack(serailNo);
				}
				sendFrameList(frames);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays 0 when not connected, when no frames were made, or when framing threw.
		return serailNo;
	}

}
