/*
 * Sends framed request and post packets to a BLE device through a shared BleHelper and waits for
 * matching responses. A caller's packet is built by the subclass's buildDataPacket, registered
 * with mReceiveDataPack and offered to mWaitSendQueue. A single writer thread, started on a
 * CONNECTED state, drains that queue and writes each packet in chunks of at most 20 bytes.
 * Meanwhile the calling thread polls mReceiveDataPack by sequence number until a response arrives
 * or the timeout passes, and reports the outcome as a CallbackData status. Connection state flows
 * in from the helper through onStateChanged into callbackState, and disconnect stops the writer
 * and empties the queue.
 */
package com.pelrerex.sdk.manager;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.interfs.IBleCallBack;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.manager.DataPacket.BasePacket;
import com.pelrerex.sdk.manager.DataPacket.BaseRspPack;
import com.pelrerex.sdk.manager.DataPacket.BaseUpdateSummary;
import com.pelrerex.sdk.manager.DataPacket.UpdateDetail;
import com.pelrerex.sdk.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BleManager extends DeviceManager implements IBleCallBack{

	protected static final int SEND_DATA_TRY_COUNT = 5;
	protected BleHelper mBleHelper;
	protected Context mContext;
	/**
	 * Shared between the sending threads and the response side: sendPacket registers each outgoing
	 * packet here and then looks up its response by the packet's sequence number.
	 */
	protected final DataPackBlockingQueue mReceiveDataPack = new DataPackBlockingQueue();

	/**
	 * Passed to BleHelper.sendData with every chunk written by sendPurePack, so a change applies
	 * from the next chunk written.
	 */
	protected int mSendDuration = 30;
	
	public void setSendDuration(int sendDuration){
		mSendDuration = sendDuration;
	}
	
	public int getSendDuration(){
		return mSendDuration;
	}
 
	/**
	 * Registers this manager as a listener on the BleHelper singleton, which is how connection
	 * events reach onStateChanged; release unregisters it.
	 */
	protected BleManager(Context context) {
		mContext = context;
		mBleHelper = BleHelper.getInstance(context);
		registerBleListener();
	}
	
	protected Thread mWriteThread;
	
	/**
	 * This is called on every CONNECTED callback. While the current writer thread is still
	 * running it is kept; otherwise the queue is replaced and a new writer thread is started.
	 */
	public void start(){
		if (mWriteThread != null && mWriteThread.isAlive()) {
			return;
		}
		mWaitSendQueue = new ArrayBlockingQueue<>(50);
		mWriteThread = new Thread(mSendRunable);
		mWriteThread.start();
	}

	protected void registerBleListener() {
		mBleHelper.registListener(this);
	}

	public boolean checkBluetoothState(int CallbackType) {
		return checkBluetoothState(CallbackType, true);
	}

	protected boolean checkBluetoothState() {
		return checkBluetoothState(0, false);
	}

	/**
	 * Returns true only when Bluetooth is on and this device is connected. With needCallback set,
	 * a failure is also sent to dataCallback with the given type and status 4 when Bluetooth is
	 * off, or 3 when not connected, the same 3 that sendPacket returns.
	 */
	private boolean checkBluetoothState(int CallbackType, boolean needCallback) {
		if (!isBluetoothOpen()) {
			if (needCallback) {
				CallbackData<Object> cd = new CallbackData<Object>();
				cd.setType(CallbackType);
				cd.setStatus(4);
				dataCallback(cd);
			}
			return false;
		}

		if (!isConnected()) {
			if (needCallback) {
				CallbackData<Object> cd = new CallbackData<Object>();
				cd.setType(CallbackType);
				cd.setStatus(3);
				dataCallback(cd);
			}
			return false;
		}

		return true;
	}

	/**
	 * The state is passed on first; only a CONNECTED state then starts the writer thread, or keeps
	 * the one already running.
	 */
	protected void callbackState(CONNECTION_STATE state) {
		onStateChangeCallBack(state);
		if (state == CONNECTION_STATE.CONNECTED) {
			start();
		}
	}
	
	@Override
	public void release() {
		// Unregisters from the helper first, then disconnects with needCallback false.
		mBleHelper.unRegistListener(this);
		disconnect(false);
	}

	/**
	 * The requestDevice overloads send packet type 2 and the postDevice overloads type 1. Where
	 * not given, each fills in an empty BasePacket, needCheckLogin true and a 5000 ms timeout, and
	 * blocks the caller until sendPacket returns.
	 */
	public CallbackData requestDevice(byte messageType) {
		return requestDevice(messageType, 5000);
	}

	public CallbackData requestDevice(byte messageType, int timeout) {
		return requestDevice(messageType, true, timeout);
	}

	public CallbackData requestDevice(byte messageType, boolean needCheckLogin) {
		return requestDevice(messageType, needCheckLogin, 5000);
	}

	public CallbackData requestDevice(byte messageType, boolean needCheckLogin, int timeout) {
		return requestDevice(messageType, new BasePacket(), needCheckLogin, timeout);
	}

	public CallbackData requestDevice(byte messageType, BasePacket basePack) {
		return requestDevice(messageType, basePack, true);
	}

	public CallbackData requestDevice(byte messageType, BasePacket basePack, int timeout) {
		return requestDevice(messageType, basePack, true, timeout);
	}

	public CallbackData requestDevice(byte messageType, BasePacket basePack, boolean needCheckLoin) {
		return requestDevice(messageType, basePack, needCheckLoin, 5000);
	}

	public CallbackData requestDevice(byte messageType, BasePacket basePack, boolean needCheckLoin, int timeout) {
		return sendDevice((byte) 2, messageType, basePack, needCheckLoin, timeout);
	}

	public CallbackData postDevice(byte messageType) {
		return postDevice(messageType, new BasePacket());
	}

	public CallbackData postDevice(byte messageType, BasePacket basePack) {
		return postDevice(messageType, basePack, true);
	}

	public CallbackData postDevice(byte messageType, BasePacket basePack, int timeout) {
		return postDevice(messageType, basePack, true, timeout);
	}

	public CallbackData postDevice(byte messageType, BasePacket basePack, boolean needCheckLogin) {
		return postDevice(messageType, basePack, needCheckLogin, 5000);
	}

	public CallbackData postDevice(byte messageType, BasePacket basePack, boolean needCheckLogin, int timeout) {
		return sendDevice((byte) 1, messageType, basePack, needCheckLogin, timeout);
	}

	public void postAsycDevice(final byte messageType) {
		postAsycDevice(messageType, new BasePacket());
	}

	public void requestAsycDevice(final byte messageType, final boolean needCheckLogin) {
		requestAsycDevice(messageType, new BasePacket(), needCheckLogin);
	}

	/**
	 * Runs the blocking send on sTheadExecutor and hands the resulting CallbackData, whatever its
	 * status, to dataCallback, so this method returns at once.
	 */
	public void requestAsycDevice(final byte messageType, final BasePacket basePack, final boolean needCheckLogin) {
		sTheadExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				CallbackData result = sendDevice((byte) 2, messageType, basePack, needCheckLogin);
				dataCallback(result);
			}
		});
	}

	public void requestPureDevice(byte messageType) {
		requestPureDevice(messageType, new BasePacket());
	}

	/**
	 * Writes the packet directly on the calling thread, bypassing the writer queue and response
	 * tracking; nothing is sent when not connected.
	 */
	public void requestPureDevice(byte messageType, BasePacket basePack) {
		sendPureDevice((byte) 2, messageType, basePack);
	}

	public void postAsycDevice(final byte messageType, final BasePacket basePack, final boolean needCheckLoin) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData result = sendDevice((byte) 1, messageType, basePack, needCheckLoin);
				dataCallback(result);
			}
		});
	}

	public void postAsycDevice(final byte messageType, final BasePacket basePack) {
		sTheadExecutor.execute(new Runnable() {

			@Override
			public void run() {
				CallbackData result = sendDevice((byte) 1, messageType, basePack, true);
				dataCallback(result);
			}
		});
	}

	protected CallbackData sendDevice(byte packetType, byte messageType, BasePacket basePack, int timeout) {
		return sendDevice(packetType, messageType, basePack, true, timeout);
	}

	protected CallbackData sendDevice(byte packetType, byte messageType, BasePacket basePack, boolean needCheckLogin) {
		return sendDevice(packetType, messageType, basePack, needCheckLogin, 5000);
	}

	/**
	 * Every blocking send ends here: the subclass frames the packet, then sendPacket queues it and
	 * waits for the reply.
	 */
	protected CallbackData sendDevice(byte packetType, byte messageType, BasePacket basePack, boolean needCheckLogin,
			int timeout) {
		DataPacket pack = buildDataPacket(packetType, messageType, basePack);
		return sendPacket(pack, timeout, needCheckLogin);
	}

	protected void sendPureDevice(byte packetType, byte messageType, BasePacket basePack) {
		if (isConnected()) {
			DataPacket pack = buildDataPacket(packetType, messageType, basePack);
			sendPurePack(pack);
		}
	}

	public abstract DataPacket buildDataPacket(byte packetType, byte messageType, BasePacket basePack);

	public abstract void sendUpdateSummary(final BaseUpdateSummary summary, final int timeout);

	public abstract boolean sendUpdateSummarySync(final BaseUpdateSummary summary, final int timeout);

	public abstract void sendUpdateDetail(final UpdateDetail detail, final int timeout);

	public abstract boolean sendUpdateDetailSync(final UpdateDetail detail, final int timeout);

	public abstract void getDeviceVersion(int msgType);

	protected BlockingQueue<DataPacket> mWaitSendQueue;

	/**
	 * The writer thread checks the connection on every pass and stops once it is no longer the
	 * current writer. Each poll waits up to a minute for a packet, and the 50 ms sleep spaces
	 * consecutive packets apart.
	 */
	private Runnable mSendRunable = new Runnable() {
		
		@Override
		public void run() {
			boolean isConnected = isConnected();
			while (isConnected && Thread.currentThread() == mWriteThread) {
				try {
					DataPacket pack = mWaitSendQueue.poll(1, TimeUnit.MINUTES);
					if (pack != null) {
						sendPurePack(pack);
						SystemClock.sleep(50);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isConnected = isConnected();
			}
		}
	};
	
	@Override
	public boolean isConnected() {
		// Forces the state to DISCONNECT when the helper has no link or is linked to a different
		// address, so the superclass result below reflects the helper's actual connection to this
		// device.
		if(!mBleHelper.checkConnectState() || !mBleHelper.getBtAddress().equals(getAddress())){
			mConnectionState = CONNECTION_STATE.DISCONNECT;
		}
		return super.isConnected();
	}

	/**
	 * Returns status 0 when the response's rspCode is 0, 1 for any other rspCode, 2 when timeout
	 * milliseconds pass without a response, and 3 when not connected. In cases 0 and 1 the
	 * response itself is set as the result.
	 */
	public CallbackData sendPacket(DataPacket pack, int timeout, boolean needCheckLogin) {
		CallbackData callbackData = new CallbackData<>();
		callbackData.setType(pack.msg.type);

		if (isConnected()) {
			// Registered before queueing so a response that arrives right after the write can
			// already be matched to this sequence. offer does not block: with 50 packets already
			// waiting it returns false, the packet is never written, and the call ends with status
			// 2.
			mReceiveDataPack.addSendPack(pack);
			mWaitSendQueue.offer(pack);
			
			long startTime = System.currentTimeMillis();
			while (true) {
				// Checks every 10 ms, so with the default 5000 ms timeout that is about 500
				// lookups before status 2. The matched content is cast to BaseRspPack, so
				// responses found here must carry that type.
				DataPacket result = mReceiveDataPack.peek(pack.head.senquence);
				if (result != null) {
					BaseRspPack rsp = (BaseRspPack) result.msg.content;
					if (rsp.rspCode == 0) {
						callbackData.setStatus(0);
					} else {
						LogUtil.log(TAG + " sendPacket err:" + rsp.rspCode);
						callbackData.setStatus(1);
					}
					callbackData.setResult(rsp);
					break;
				} else if (System.currentTimeMillis() - startTime >= timeout) {//超时，结束流程
					callbackData.setStatus(2);
					break;
				}

				SystemClock.sleep(10);
			}

		} else {//设备未连接
			callbackData.setStatus(3);
		}

		return callbackData;
	}

	protected void sendPurePack(DataPacket pack) {
		if (pack == null || pack.buffer == null) {
			return;
		}

		// array() returns the whole backing array, so limit decides how many bytes are sent,
		// counted from index 0.
		byte[] buf = pack.buffer.array();
		int totalLength = pack.buffer.limit();
		int offset = 0;
		int remaining = totalLength - offset;
		int countWrite = 0;

		// write the packet in chunks of at most 20 bytes
		do {
			// Example: a 45-byte packet goes out as 20, 20 and 5 bytes in three sendData calls.
			// With a limit of 0, the do-while still runs once and sends an empty array.
			countWrite = remaining < 20 ? remaining : 20;
			byte[] send_buf = new byte[countWrite];
			System.arraycopy(buf, offset, send_buf, 0, countWrite);
			mBleHelper.sendData(send_buf, this, mSendDuration);
			offset += countWrite;
			remaining -= countWrite;
		} while (remaining > 0);
	}
	
	public boolean isBluetoothOpen() {
		return mBleHelper.isBluetoothOpen();
	}

	public boolean isSupportBle() {
		return mBleHelper.isSupportBle();
	}

	@Override
	public void connectDevice(String address, DeviceType deviceType, int timeout) {
		LogUtil.log(TAG + " connectDevice connS:" + getConnectionState() + ",address:" + address);

		if (!isBluetoothOpen()) {
			callbackState(CONNECTION_STATE.DISCONNECT);
		} else {
			// Address and device type are stored before the isConnected check, because isConnected
			// compares the helper's address against this manager's address.
			mConnectType = ConnectType.BLE;
			this.address = address;
			this.deviceType = deviceType;
			if (isConnected()) {
				// Already linked to this address, so CONNECTED is reported again; through
				// callbackState this also makes sure the writer thread runs.
				callbackState(CONNECTION_STATE.CONNECTED);
				return;
			} 

			// When the helper is in any other state, such as connecting, no new connection is
			// started here.
			if (mBleHelper.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) { //未连接
				boolean res = mBleHelper.connectDevice(address, timeout, this);
				LogUtil.log(TAG + " connectDevice res:" + res);
				if (!res) {// 未连接成功，立刻回调连接断开
					callbackState(CONNECTION_STATE.DISCONNECT);
				}
			}
		}
	}

	@Override
	public void disconnect() {
		disconnect(true);
	}

	/**
	 * needCallback is passed straight to the helper: disconnect() passes true and release passes
	 * false.
	 */
	public void disconnect(boolean needCallback) {
		mBleHelper.disconnect(this, needCallback);
		// Interrupting and dropping the reference stops the running thread. Clearing the queue
		// discards packets not yet written, and their senders then time out with status 2.
		if (mWriteThread != null) {
			mWriteThread.interrupt();
		}
		mWriteThread = null;
		if (mWaitSendQueue != null) {
			mWaitSendQueue.clear();
		}
	}

	@Override
	public void onStateChanged(IDeviceManager deviceManager, CONNECTION_STATE state) {
		// Every state change from the helper goes through callbackState, so a CONNECTED event is
		// what starts the writer thread.
		callbackState(state);
	}
}
