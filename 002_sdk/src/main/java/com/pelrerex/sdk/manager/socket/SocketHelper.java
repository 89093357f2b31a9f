/*
 * Keeps one TCP link to a server and moves bytes over it on two worker threads. connect makes up
 * to six attempts to open the socket, then starts a write thread and a read thread. The write
 * thread drains a bounded send queue, and the read thread hands each chunk it reads to every
 * registered IDeviceCallback. When the queue stays idle for HEARTBEAT_WAIT_TIME, the write thread
 * sends the master's heartbeat bytes, and it drops the link after three such spans with nothing
 * read. disConnect stops both loops, empties the queues and closes the socket, and when asked it
 * reports DISCONNECT to the listeners through onStateChange.
 */
package com.pelrerex.sdk.manager.socket;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.util.SdkLog;
import com.pelrerex.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class SocketHelper {
	private static final String TAG = SocketHelper.class.getSimpleName();

	private Socket mSocket;

	private InputStream mInputStream;

	private OutputStream mOutputStream;

	/**
	 * Loop flags for the read and write threads: connect sets both before starting the threads,
	 * and disConnect clears both.
	 */
	private boolean isReading, isWriting;

	/**
	 * Each worker loop runs only while it is the thread stored here, so threads left from an
	 * earlier link stop once connect replaces these fields.
	 */
	private volatile Thread mWriteThread, mReadThread;

	/**
	 * Holds at most 20 outgoing buffers; sendByteBuffer2Server uses offer, so a buffer given while
	 * the queue is full is not kept.
	 */
	private BlockingQueue<ByteBuffer> mSendMsgQueue;

	private BlockingQueue<ByteBuffer> mRecivedMsgQueue;

	private String serverIP;

	private int serverPort;

	/**
	 * Connect timeout per attempt, in milliseconds: 6000.
	 */
	private static final short CONN_TIMEOUT = 6 * 1000;

	private static final byte CONNECT_RETRY_COUNT = 6;

	/**
	 * Copy-on-write, so worker threads can iterate the listeners while callers register or
	 * unregister them.
	 */
	private List<IDeviceCallback> mListeners;

	// 最后心跳时间
	private long lastHeartJumpTime;
	// 心跳等待时间
	public static final short HEARTBEAT_WAIT_TIME = 20 * 1000;

	/**
	 * Last state passed to onStateChange; null until the first change.
	 */
	private CONNECTION_STATE mConnectionState;

	private DeviceManager master;

	public void setMaster(DeviceManager master) {
		this.master = master;
	}

	public DeviceManager getMaster() {
		return this.master;
	}

	public byte getConnectRetryCount() {
		return CONNECT_RETRY_COUNT;
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Returns true only when the listener is non-null and not already registered.
	 */
	public boolean registCallback(IDeviceCallback listener) {
		if (listener != null && !mListeners.contains(listener)) {
			return mListeners.add(listener);
		}
		return false;
	}

	public boolean unregistCallback(IDeviceCallback listener) {
		return mListeners.remove(listener);
	}

	private static SocketHelper sInstance;

	/**
	 * One link shared by the families that don't own their own helper.
	 */
	public static synchronized SocketHelper getInstance() {
		// Lazily creates one shared instance; synchronized so concurrent first callers get the
		// same object, while the public constructor still allows separate helpers.
		if (sInstance == null) {
			sInstance = new SocketHelper();
		}
		return sInstance;
	}

	public SocketHelper() {
		mListeners = new CopyOnWriteArrayList<IDeviceCallback>();
		mSendMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
		mRecivedMsgQueue = new ArrayBlockingQueue<ByteBuffer>(20);
	}

	public void sendByteBuffer2Server(ByteBuffer bean) {
		mSendMsgQueue.offer(bean);
	}

	/**
	 * socket 连接,默认回调连接状态
	 */
	public void connect(DeviceManager manager) {
		// Reconnects to the address stored by the last connect; does nothing while no valid IP is
		// stored.
		if (StringUtil.checkIP(serverIP)) {
			connect(manager, serverIP, serverPort, true);
		}
	}

	/**
	 * socket 连接,默认回调连接状态
	 * 
	 * @param ip
	 * @param port
	 */
	public void connect(DeviceManager manager, String ip, int port) {
		connect(manager, ip, port, true);
	}

	/**
	 * socket 连接
	 * 
	 * @param ip
	 * @param port
	 * @param needCallback
	 *            是否需要回调状态
	 */
	public void connect(DeviceManager manager, String ip, int port, boolean needCallback) {
		connect(manager, ip, port, needCallback, CONN_TIMEOUT);
	}

	/**
	 * socket 连接
	 * 
	 * @param ip
	 * @param port
	 * @param needCallback
	 *            是否需要回调状态
	 */
	public synchronized void connect(DeviceManager manager, String ip, int port, boolean needCallback,
			int timeout) {
		try {
			// An invalid IP tears down the current link instead of connecting.
			if (!StringUtil.checkIP(ip)) {
				disConnect(needCallback);
				return;
			}
			// Already linked to the same address and port: CONNECTED is reported again, whatever
			// needCallback says, and no new socket is made.
			if (mSocket != null && mSocket.isConnected() && ip.equals(mSocket.getInetAddress().getHostAddress())
					&& port == mSocket.getPort()) {
				onStateChange(CONNECTION_STATE.CONNECTED);
				return;
			}
			if (mSocket != null) {
				// The old link is closed without a callback, so listeners see no DISCONNECT
				// between two connects.
				disConnect(false);
			}
			setMaster(manager);
			this.serverIP = ip;
			this.serverPort = port;
			int count = 0;
			SdkLog.log(TAG + " start connect ip:" + ip + ",port:" + port + ",connS:" + mConnectionState);
			// Each attempt builds a fresh Socket and is bounded by timeout; if every attempt times
			// out at 6000 ms, this blocks about 6 × 6000 = 36000 ms.
			while (count < CONNECT_RETRY_COUNT) {
				try {
					if (mSocket != null) {
						mSocket.close();
					}
					mSocket = new Socket();
					SocketAddress socAddress = new InetSocketAddress(ip, port);
					mSocket.connect(socAddress, timeout);
					if (mSocket.isConnected()) {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				count++;
			}
			// If every attempt threw, mSocket is the last unconnected Socket, so control takes the
			// else branch.
			if (mSocket.isConnected()) {// 连接成功
				mInputStream = mSocket.getInputStream();
				mOutputStream = mSocket.getOutputStream();
				isReading = true;
				isWriting = true;
				mWriteThread = new Thread(mWriteRunnable);
				mWriteThread.start();
				mReadThread = new Thread(mReadRunnable);
				mReadThread.start();
				// Starts the idle clock now, so time spent before connecting is not counted as
				// silence.
				lastHeartJumpTime = System.currentTimeMillis();
				if (needCallback) {
					onStateChange(CONNECTION_STATE.CONNECTED);
				}
			} else {
				disConnect(needCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.log(TAG + " connect fail err:" + e.getMessage());
			if (needCallback) {
				disConnect(needCallback);
			}
		}
	}

	/**
	 * Socket.isConnected stays true after a successful connect even once the peer closes, so this
	 * turns false only after disConnect nulls mSocket.
	 */
	public boolean isSocketConnected() {
		boolean bFlag = false;
		if (mSocket != null) {
			bFlag = mSocket.isConnected();
		}
		return bFlag;
	}

	public CONNECTION_STATE getConnectState() {
		return mConnectionState;
	}

	/**
	 * Records the state first, then notifies each listener on the calling thread, with the master
	 * as source.
	 */
	private void onStateChange(CONNECTION_STATE newState) {
		this.mConnectionState = newState;
		for (IDeviceCallback listener : mListeners) {
			listener.onStateChanged(getMaster(), newState);
		}
	}

	public void disConnect() {
		disConnect(true);
	}

	public synchronized void disConnect(boolean needCallback) {
		isReading = false;
		isWriting = false;
		mRecivedMsgQueue.clear();
		mSendMsgQueue.clear();
		// Interrupting wakes a write thread blocked in poll or sleep; a read thread blocked in
		// read ends when the socket below is closed.
		if (mReadThread != null && mReadThread.isAlive()) {
			mReadThread.interrupt();
		}
		if (mWriteThread != null && mWriteThread.isAlive()) {
			mWriteThread.interrupt();
		}
		try {
			if (mSocket != null && mSocket.isConnected()) {
				mSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With the socket null, isSocketConnected returns false, which also ends the write loop.
		mSocket = null;
		SdkLog.log(TAG + " disConnect needCallback:" + needCallback);
		if (needCallback) {
			onStateChange(CONNECTION_STATE.DISCONNECT);
		}
	}

	private void handleData(byte[] values) {
		for (IDeviceCallback listener : mListeners) {
			listener.handleData(values);
		}
	}

	private Runnable mWriteRunnable = new Runnable() {

		@Override
		public void run() {
			while (isWriting && isSocketConnected() && Thread.currentThread() == mWriteThread) {
				try {
					// Waits up to 20000 ms for a buffer; null means the link was idle for that
					// span.
					ByteBuffer bean = mSendMsgQueue.poll(SocketHelper.HEARTBEAT_WAIT_TIME,
							TimeUnit.MILLISECONDS);
					if (bean == null) {
						if (isSocketConnected()) {
							long time = System.currentTimeMillis() - lastHeartJumpTime;
							// If no data has been read for over 60000 ms, the link is closed, and
							// otherwise one heartbeat is sent. Example with no reads from t=0:
							// heartbeats go out at 20 s and 41 s, each followed by a 1 s sleep,
							// and the poll ending at 62 s disconnects.
							if (time > SocketHelper.HEARTBEAT_WAIT_TIME * 3) {// 心跳错误超过三次，断开链接
								disConnect(true);
							} else if (master != null && master.getHeartbeatData() != null) {
								writeBytes(master.getHeartbeatData());
							}

							Thread.sleep(1000);
						}
						continue;
					}
					// Copies from index 0 to limit, ignoring position; for a buffer made by
					// ByteBuffer.wrap that is the whole array.
					byte[] data = new byte[bean.limit()];
					System.arraycopy(bean.array(), 0, data, 0, bean.limit());
					writeBytes(data);

				} catch (Exception e) {
					// Write failures and interrupts are only printed; the loop condition then
					// decides whether to go on.
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Writes on the caller's thread; with no output stream it disconnects with a callback instead
	 * of throwing.
	 */
	public void writeBytes(byte[] bb) throws IOException {
		if (mOutputStream != null) {
			mOutputStream.write(bb);
		} else {
			SdkLog.log(TAG + " writeBytes mOutputStream null-------");
			disConnect();
		}
	}

	private Runnable mReadRunnable = new Runnable() {

		@Override
		public void run() {
			// Reads at most 1024 bytes at a time, so one chunk may hold part of a message or
			// several; listeners do the framing.
			byte[] bb = new byte[1024];
			int bufferNum;
			while (isReading && Thread.currentThread() == mReadThread) {
				if (mInputStream != null) {
					try {
						bufferNum = mInputStream.read(bb);
						if (bufferNum != -1) {
							byte[] data = new byte[bufferNum];
							System.arraycopy(bb, 0, data, 0, bufferNum);
							// Any received bytes reset the idle clock, not only heartbeat replies.
							lastHeartJumpTime = System.currentTimeMillis();
							handleData(data);
						} else {
							disConnect();
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						SdkLog.log(TAG + " mReadRunnable err:" + e.getMessage());
						// Re-checked under the lock, so a read failure caused by disConnect
						// closing the socket, or by a newer connect, reports no second disconnect.
						synchronized (SocketHelper.this) {
							if (isReading && Thread.currentThread() == mReadThread) {
								disConnect();
							}
						}
						break;
					}
				} else {
					SdkLog.log(TAG + " mReadRunnable inputStream null");
					disConnect();
				}
			} // while end
		} // run end

	};

}
