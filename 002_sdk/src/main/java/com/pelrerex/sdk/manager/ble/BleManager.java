/*
 * Base for BLE device managers that turns typed requests into framed packets, queues them for a
 * writer thread and blocks the caller until the matching reply appears in mReceiveDataPack or a
 * timeout passes. The shared BleHelper carries the link: this class registers bleCallback with it,
 * so link changes reach onStateChanged, which on CONNECTED starts the writer thread and asks for
 * the MTU. Families supply the frame layout by overriding buildDataPacket. Result statuses are 0
 * ok, -1 not connected, -2 timed out, -3 reply without a zero response code, -4 Bluetooth off.
 */
package com.pelrerex.sdk.manager.ble;

import android.content.Context;
import android.os.SystemClock;

import com.pelrerex.sdk.interfs.IDeviceCallback;
import com.pelrerex.sdk.interfs.IDeviceManager;
import com.pelrerex.sdk.interfs.IResultCallback;
import com.pelrerex.sdk.manager.CONNECTION_STATE;
import com.pelrerex.sdk.manager.CallbackData;
import com.pelrerex.sdk.manager.DataPackBlockingQueue;
import com.pelrerex.sdk.manager.DeviceManager;
import com.pelrerex.sdk.manager.DeviceType;
import com.pelrerex.sdk.util.SdkLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class BleManager extends DeviceManager implements 
										IDeviceCallback {	
	
	/**
	 * sendPacket registers a key from DataPacket.buildCallbackKey here before queuing and then
	 * polls peek(key) until a reply sits under that key.
	 */
	protected final DataPackBlockingQueue<DataPacket> mReceiveDataPack = new DataPackBlockingQueue<DataPacket>();	
	
	private Context mContext;
	private BleHelper mBleHelper;
	/**
	 * Created anew by each start() with room for 100 packets; offer in sendPacket returns false
	 * without waiting when it is full.
	 */
	private BlockingQueue<DataPacket> mWaitSendQueue;
	/**
	 * Runs mSendRunable; disconnect drops this reference and empties the queue, and the loop
	 * itself ends at its next isConnected() check once the link is down.
	 */
	private Thread mWriteThread;
	/**
	 * Zero or less means no MTU request is made on connect.
	 */
	private int mMtu;
	private IResultCallback<Integer> mMtuCallback;
	/**
	 * Written by setReconnect and disconnect() and read in onStateChanged, which is reached
	 * through BleHelper's callback; volatile so a change from another thread is seen.
	 */
	private volatile boolean mReconnect;
	/**
	 * Held across the whole chunk loop of sendPurePack so the pieces of two frames sent from
	 * different threads do not interleave on the link.
	 */
	private final Object mSendLock = new Object();
	
	protected BleManager(Context context) {
		mContext = context;
		// BleHelper is shared, so the listener registered here has to be removed again in
		// release().
		mBleHelper = BleHelper.getInstance(context);
		mBleHelper.registListener(bleCallback);
	}
	
	@Override
	public IDeviceManager getMaster() {		
		return this;
	}
	
	public void start() {
		SdkLog.log(TAG + " start----------");
		// A fresh queue per connection; packets queued before start() are not carried over.
		mWaitSendQueue = new ArrayBlockingQueue<DataPacket>(100);
		mWriteThread = new Thread(mSendRunable);
		mWriteThread.start();
	}
	
	@Override
	public void release() {
		mBleHelper.unRegistListener(bleCallback);
		// Passes needCallback false on to BleHelper for this manager's link.
		disconnect(false);
	}
	
	public boolean checkBluetoothState(short callbackType) {		
		return checkBluetoothState(callbackType, true);
	}
	
	/**
	 * As checkBluetoothState(short), for the families that name callback types with a String.
	 */
	public boolean checkBluetoothState(String callbackType) {
		// The failure result is both sent to dataCallback and used as the return, so true means
		// the link is usable and nothing was sent.
		CallbackData cd = checkBluetoothState4Callback(callbackType);
		if (cd != null) {
			dataCallback(cd);
		}
		return cd == null;
	}

	/**
	 * The failure result (-4 Bluetooth off, -1 not connected) under callbackType without sending
	 * it, or null when the link is usable.
	 */
	public CallbackData checkBluetoothState4Callback(String callbackType) {
		// Bluetooth off is checked first, so with the radio off the status is -4 even though the
		// link is also down.
		short status = !isBluetoothOpen() ? (short) -4 : !isConnected() ? (short) -1 : 0;
		if (status == 0) {
			return null;
		}
		CallbackData cd = new CallbackData();
		cd.setCallbackType(callbackType);
		cd.setStatus(status);
		return cd;
	}

	/**
	 * The MTU to ask for each time the link comes up; cb gets the MTU the device agreed.
	 */
	public void setMtu(int mtu, IResultCallback<Integer> cb) {
		mMtu = mtu;
		mMtuCallback = cb;
	}

	/**
	 * When set, a link that goes down is connected again.
	 */
	public void setReconnect(boolean reconnect) {
		mReconnect = reconnect;
	}

	protected boolean checkBluetoothState() {
		return checkBluetoothState((short)0, false);
	}
	
	/**
	 * Same order as checkBluetoothState4Callback; the protected no-argument form passes
	 * needCallback false and only gets the boolean.
	 */
	private boolean checkBluetoothState(short callbackType, boolean needCallback) {
		if(!isBluetoothOpen()) {
			if(needCallback) {
				CallbackData cd = new CallbackData();
				cd.setCallbackType(callbackType);
				cd.setStatus((short) -4);
				dataCallback(cd);
			}
			return false;
		}
		
		if(!isConnected()) {
			if(needCallback) {
				CallbackData cd = new CallbackData();
				cd.setCallbackType(callbackType);
				cd.setStatus((short) -1);
				dataCallback(cd);
			}
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onStateChanged(IDeviceManager manager,
			CONNECTION_STATE connectionState) {
		if(connectionState == CONNECTION_STATE.CONNECTED) {
			// the write thread runs only while connected, so the state is set before it starts
			mConnectionState = connectionState;
			start();
			// Asked on every CONNECTED, after the writer thread is running, passing this so the
			// reply is tied to this manager.
			if (mMtu > 0) {
				mBleHelper.requestMtu(mMtu, mMtuCallback, this);
			}
		}
		// Listeners hear every state, CONNECTED included, only after the writer thread has
		// started.
		callbackState(connectionState);
		// Reconnects to the stored address with timeout 0; disconnect() clears mReconnect first,
		// so a user disconnect does not trigger this.
		if (connectionState == CONNECTION_STATE.DISCONNECT && mReconnect && isBluetoothOpen()) {
			mBleHelper.connectDevice(getAddress(), 0, this);
		}
	}
	
	/**
	 * Handed to BleHelper; forwards data and state to this manager and names it as master, so
	 * helper callbacks reach subclass overrides of handleData and onStateChanged.
	 */
	private final IDeviceCallback bleCallback = new IDeviceCallback() {
		
		@Override
		public void handleData(byte[] data) {
			BleManager.this.handleData(data);
		}

		@Override
		public void onStateChanged(IDeviceManager manager,
				CONNECTION_STATE internalConnectionState) {
			BleManager.this.onStateChanged(manager, internalConnectionState);
		}

		@Override
		public IDeviceManager getMaster() {			
			return BleManager.this;
		}
	};
	
	/**
	 * Request forms all send frame type 2 and wait 3000 ms by default; posts use type 1 and acks
	 * type 0.
	 */
	public CallbackData requestDevice(byte messageType) {
		return requestDevice(messageType, 3000);
	}	

	public CallbackData requestDevice(byte messageType, int timeout) {
		return requestDevice(messageType, new DataPacket.BasePacket(), timeout);
	}
	
	public CallbackData requestDevice(byte messageType, 
			DataPacket.BasePacket basePack) {
		return requestDevice(messageType, basePack, 3000);
	}

	public CallbackData requestDevice(byte messageType, 
			DataPacket.BasePacket basePack, int timeout) {
		return sendDevice((byte) 2, messageType, basePack, timeout);
	}
	
	/**
	 * The forms with a short message type, for the 13-byte head formats.
	 */
	public CallbackData requestDevice(short messageType) {
		return requestDevice(messageType, 3000);
	}

	public CallbackData requestDevice(short messageType, int timeout) {
		return requestDevice(messageType, new DataPacket.BasePacket(), timeout);
	}

	public CallbackData requestDevice(short messageType, DataPacket.BasePacket basePack) {
		return requestDevice(messageType, basePack, 3000);
	}

	public CallbackData requestDevice(short messageType, DataPacket.BasePacket basePack, int timeout) {
		return sendDevice((byte) 2, messageType, basePack, timeout);
	}

	public CallbackData postDevice(short messageType, DataPacket.BasePacket basePack) {
		return postDevice(messageType, basePack, 3000);
	}

	public CallbackData postDevice(short messageType, DataPacket.BasePacket basePack, int timeout) {
		return sendDevice((byte) 1, messageType, basePack, timeout);
	}

	/**
	 * Answers a request the device started (frame type 2) with a response frame carrying code 0.
	 */
	public void responseDevice(short frameNum, short frameSeq, short msgType) {
		// Goes straight to sendPurePack, bypassing the queue, and waits for no reply.
		sendPurePack(buildDataPacket((byte) 3, frameNum, msgType, frameSeq, new DataPacket.BaseRspPacket(0, true)));
	}

	/**
	 * Sends a notice of the given type and waits for its acknowledgement.
	 */
	public CallbackData sendNotice(short noticeType, DataPacket.BasePacket basePack) {
		return sendNotice(new DataPacket.NoticePacket(noticeType, basePack), 3000);
	}

	protected CallbackData sendNotice(DataPacket.NoticePacket packet, int timeout) {
		// Through the default short-to-byte cast in buildDataPacket, 256 would become 0, so this
		// needs a family that overrides the short forms.
		return sendDevice((byte) 1, (short) 256, packet, timeout);
	}

	public CallbackData postDevice(byte messageType) {
		return postDevice(messageType, new DataPacket.BasePacket());
	}
	
	public CallbackData postDevice(byte messageType, 
			DataPacket.BasePacket basePack) {
		return postDevice(messageType, basePack, 3000);
	}

	public CallbackData postDevice(byte messageType, 
			DataPacket.BasePacket basePack, int timeout) {
		return sendDevice((byte) 1, messageType, basePack, timeout);
	}
		
	public void ackDevice(byte frameSenquence, byte msgType, short msgSenquence,
			DataPacket.BasePacket basePack) {
		sendDevice((byte) 0, frameSenquence, msgType, msgSenquence, basePack);
	}
	
	/**
	 * As above, for heads whose frame number is a short.
	 */
	public void ackDevice(short frameNum, byte msgType, short msgSenquence, DataPacket.BasePacket basePack) {
		sendPurePack(buildDataPacket((byte) 0, frameNum, (short) msgType, msgSenquence, basePack));
	}

	public void postAsycDevice(byte messageType) {
		postAsycDevice(messageType, new DataPacket.BasePacket()); 
	}
	
	public void requestAsycDevice(final byte messageType) {
		requestAsycDevice(messageType, new DataPacket.BasePacket());
	}
	
	public void requestAsycDevice(final byte messageType, final DataPacket.BasePacket basePack) {
		// Runs on the shared executor and hands the result, failure included, to dataCallback
		// instead of returning it.
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData result = sendDevice((byte) 2, messageType, basePack);
				dataCallback(result);
			}
		});
	}
	
	public void requestPureDevice(byte messageType) {
		requestPureDevice(messageType, new DataPacket.BasePacket());
	}
	
	public void requestPureDevice(byte messageType, DataPacket.BasePacket basePack) {
		sendPureDevice((byte) 2, messageType, basePack);
	}

	public void postAsycDevice(final byte messageType, final DataPacket.BasePacket basePack) {
		sTheadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				CallbackData result = sendDevice((byte) 1, messageType, basePack);
				dataCallback(result);
			}
		});
	}

	protected CallbackData sendDevice(byte packetType, 
			byte messageType, DataPacket.BasePacket basePack) {
		return sendDevice(packetType, messageType, basePack, 3000);
	}

	protected CallbackData sendDevice(byte packetType, 
			byte messageType, DataPacket.BasePacket basePack, int timeout) {		
		DataPacket pack = buildDataPacket(packetType, messageType, basePack);
		return sendPacket(pack, timeout);
	}	

	protected CallbackData sendDevice(byte frameType, short msgType, DataPacket.BasePacket basePack, int timeout) {
		return sendPacket(buildDataPacket(frameType, msgType, basePack), timeout);
	}

	protected void sendDevice(byte packetType, byte frameSenquence, 
			byte msgType,short msgSenquence, DataPacket.BasePacket basePack) {
		DataPacket pack = buildDataPacket(packetType, frameSenquence, msgType, msgSenquence, basePack);
		sendPurePack(pack);
	}
	
	protected void sendPureDevice(byte packetType, byte messageType, DataPacket.BasePacket basePack) {		
		// When not connected the packet is dropped without any result.
		if(isConnected()) {
			DataPacket pack = buildDataPacket(packetType, messageType, basePack);
			sendPurePack(pack);
		} 
	}
	
	
	@Override
	public boolean isConnected() {
		// The helper is shared, so its link must also be to this manager's address; a mismatch
		// forces DISCONNECT before the base check reads the state.
		if(!mBleHelper.isConnected() || !(mBleHelper.getBtAddress().equals(getAddress()))) {
			mConnectionState = CONNECTION_STATE.DISCONNECT;			
		}	
		return super.isConnected();
	}
	
	private Runnable mSendRunable = new Runnable() {
		
		@Override
		public void run() {
			// The link is re-checked after each 10 ms poll, so the thread ends about one poll
			// after the link drops.
			boolean isConnected = isConnected();
			while(isConnected) {
				try {
					DataPacket dataPacket = mWaitSendQueue.poll(10, TimeUnit.MILLISECONDS);
					if(dataPacket != null) {
						sendPurePack(dataPacket);
					}
				} catch (InterruptedException e) {					
					// An interrupt is logged and the loop continues; only the connection check
					// ends the thread.
					e.printStackTrace();
				}
				isConnected = isConnected();
			}
		}
	};
	
	
	public CallbackData sendPacket(DataPacket pack, int timeout) {
		
		CallbackData callbackData = new CallbackData();
		// Both callback type and message type take the frame's message type, so listeners can tell
		// results apart.
		callbackData.setCallbackType(pack.msg.type);
		callbackData.setMsgType(pack.msg.type);		
		
		if(isConnected()) {		
			
			// A timeout of 0 means the default 3000 ms.
			if(timeout == 0) {
				timeout = 3000;
			}
			
			Object key = pack.buildCallbackKey();
			// The key is registered before the packet is queued so a fast reply already has a slot
			// to land in.
			mReceiveDataPack.addSendPack(key);			
			mWaitSendQueue.offer(pack);
			
			
			long startTime = System.currentTimeMillis();
			// Waits on the caller's thread in 10 ms steps; with 3000 ms that is about 300 checks
			// before status -2.
			while(true) {
				DataPacket result = mReceiveDataPack.peek(key);				
				if(result != null) {
					callbackData.setData(result.msg.getPacketBody());	
					DataPacket.BaseRspPack rsp = null;
					// A reply whose content is not a BaseRspPack, or whose rspCode is not 0, gives
					// -3; the body is still set as data and the result may then be null.
					if(result.msg.content instanceof DataPacket.BaseRspPack) {
						rsp = (DataPacket.BaseRspPack)result.msg.content;
					}					
					if(rsp != null && rsp.rspCode == 0) {
						callbackData.setStatus((short) 0);
					} else {					
						callbackData.setStatus((short) -3);
					}					
					callbackData.setResult(rsp);		
					break;
				}				
				if(System.currentTimeMillis() - startTime >= timeout) {
					callbackData.setStatus((short) -2);
					break;
				}
				
				SystemClock.sleep(10);	
			}								
		} else {			
			callbackData.setStatus((short) -1);
		}

		return callbackData;
	}
	
	protected void sendPurePack(DataPacket pack) {  //线程的同步问题也要注意
		if (pack!=null&&pack.buffer!=null) {
			// Reads the backing array from index 0, so the frame has to start at the array's
			// beginning.
			byte[] buf = pack.buffer.array();
			// The older fills set the limit to the frame's end; the 13-byte head fill leaves the limit
			// at the capacity and the position at the frame's end.
			int totalLength = pack.buffer.limit() < pack.buffer.capacity() ? pack.buffer.limit() : pack.buffer.position();
			int offset = 0;
			int remaining  = totalLength - offset;
			int countWrite = 0;			
			// BLE writes go out in chunks of at most 20 bytes
			synchronized (mSendLock) {
			do{
				// Example: a 45-byte frame goes out as 20, 20 and 5 bytes; a zero-length frame
				// still makes one empty write, since the loop body runs once.
				countWrite = remaining < 20 ? remaining : 20;
				byte send_buf[] = new byte[countWrite];					
				System.arraycopy(buf, offset, send_buf, 0, countWrite);
				mBleHelper.sendData(send_buf, this);
				offset+=countWrite;
				remaining = totalLength - offset;
			}while(remaining>0);				
			}
		}
	}	
	
	public boolean isBluetoothOpen() {		
		return mBleHelper.isBluetoothOpen();
	}
	
	public boolean isSupportBle() {
		return mBleHelper.isSupportBle();
	}
	
	@Override
	public final void connectDevice(String address, int timeout) {
		connectDevice(address, null, timeout);
	}
	
	@Override
	public void connectDevice(String address, DeviceType deviceType, int timeout) {
		SdkLog.log(TAG + " connectDevice connS:" + getConnectionState() + ",address:" + address);
		// With Bluetooth off the caller hears DISCONNECT and the address is not stored.
		if(!isBluetoothOpen()) {
			callbackState(CONNECTION_STATE.DISCONNECT);
			return;
		}
		mConnectType = ConnectType.BLE;
		this.address = address;
		this.deviceType = deviceType;		
		// Already linked to this address, so CONNECTED is reported without a new connection.
		if(isConnected()) {
			callbackState(CONNECTION_STATE.CONNECTED);
			return;
		}		
				
		// Drops whichever manager holds the shared helper's link, without a callback, before
		// connecting.
		disconnect(mBleHelper.getMaster(), false);
		boolean res = mBleHelper.connectDevice(address, timeout, this);
		SdkLog.log(TAG + " connectDevice res:" + res);
		if(!res) {
			// Only an immediate refusal is reported here; a later success or failure arrives
			// through bleCallback.
			callbackState(CONNECTION_STATE.DISCONNECT);
		}
	}	
	
	@Override
	public void disconnect() {
		// Cleared first so the DISCONNECT that follows starts no reconnect.
		mReconnect = false;
		disconnect(true);
	}	
	
	public void disconnect(boolean needCallback) { 
		disconnect(this, needCallback);
	}
	
	public void disconnect(DeviceManager master, boolean needCallback) { 
		mBleHelper.disconnect(master, needCallback);
		// The writer thread is not stopped here; it ends on its own once isConnected() turns
		// false.
		mWriteThread = null;
		if(mWaitSendQueue != null) {
			mWaitSendQueue.clear();
		}
	}	
	
	@Override
	public abstract void getDeviceVersion(int timeout);
	
	/****************Send*************/
	/**
	 * Each family overrides the byte forms (older heads) or the short forms (13-byte head); each
	 * form hands on to the other.
	 */
	public DataPacket buildDataPacket(byte packetType, 
			byte messageType, DataPacket.BasePacket basePack) {
		// Byte forms widen to the short forms and the short forms narrow back, so a byte value
		// such as -123 comes back unchanged.
		return buildDataPacket(packetType, (short) messageType, basePack);
	}
	
	public DataPacket buildDataPacket(byte packetType, byte frameSenquence,
			byte msgType,short msgSenquence, DataPacket.BasePacket basePack) {
		return buildDataPacket(packetType, (short) frameSenquence, (short) msgType, msgSenquence, basePack);
	}

	public DataPacket buildDataPacket(byte frameType, short msgType, DataPacket.BasePacket basePack) {
		return buildDataPacket(frameType, (byte) msgType, basePack);
	}

	public DataPacket buildDataPacket(byte frameType, short frameNum, short msgType, short frameSeq,
			DataPacket.BasePacket basePack) {
		return buildDataPacket(frameType, (byte) frameNum, (byte) msgType, frameSeq, basePack);
	}
	
	public abstract void sendUpdateSummary(DataPacket.BaseUpdateSummary updateSummary, int timeout);
	
	public abstract boolean sendUpdateSummarySync(DataPacket.BaseUpdateSummary updateSummary, int timeout);
	
	public abstract void sendUpdateDetail(DataPacket.UpdateDetail updateDetail, int timeout);
	
	public abstract boolean sendUpdateDetailSync(DataPacket.UpdateDetail updateDetail, int timeout);
	
	
}
